/*
 * Shows a read-only summary of a flood report as the last step of a report wizard before it is
 * sent. onCreate sets up the wizard layout, loads the report object passed in through the intent,
 * and cloneReportDone copies its date, location, first picture, flood height and details into the
 * screen's views. The soft keys are wired in initializeAsSubwizard from the wizard's next and
 * previous flags. When the intent's action extra is "Viewing", both the right key and onCancel
 * simply close the screen instead of asking about cancelling.
 */
package xtend.noah;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.media.MediaEntry;
import welrenix.framework.xtend.data.media.XtendMediaList;
import welrenix.framework.xtend.report.reportinfo.GenericReportInfo;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class is used to display the final report to send.
 * 
 */
public class ConfirmWizard extends EditorWizard {
	
	public static final String OPEN_LAST = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.openLast";
	public static final String VALIDATOR = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.validator";

	/**
	 * Report loaded in onCreate; cloneReportDone reads every displayed value from it, so it must
	 * be set before that call.
	 */
	private XtendReportInfo currentReport;
	
	protected void extractIntentValues(Intent callerIntent, Bundle savedInstanceState) {
		super.extractIntentValues(callerIntent, savedInstanceState);
	}

	
	/** Called when the activity is first created. */
	public void onCreate(Bundle b) 
	{
		// Sets up the wizard with its layout first, so the view lookups in cloneReportDone can
		// find their widgets.
		super.initializeWizard (b, R.layout.xtend_bean_wizard3);
		
		System.out.println("LOADING IN CONFIRM VIEW");

		// The report comes from the intent under the wizard's report-info key and is cast to
		// XtendReportInfo, so the caller has to put an object of that type there.
		currentReport = (XtendReportInfo)readPerstObjectFromIntent("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo");

		cloneReportDone();
	}
	
	/**
	 * Initialize the wizard as a subwizard.
	 * 
	 */
	protected void initializeAsSubwizard() {
		// With no next step the right key is hidden, but the "Viewing" check below can make it
		// visible again.
		if (hasNext) {
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener (new View.OnClickListener() {
					
				public void onClick (View v) {
					onNextWizard();
				}
			});
		}
		else {
			rightSoftKey.setVisibility (View.INVISIBLE);
		}
		
		String action = getIntent().getStringExtra ("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.action");
		
		// Runs after the hasNext branch, so in viewing mode it overrides it: the right key always
		// shows Back and cancels, whatever hasNext says.
		if (action != null && action.equals ("Viewing")) {
			rightSoftKey.setVisibility(View.VISIBLE);
			rightSoftKey.setText (R.string.back);
			rightSoftKey.setOnClickListener(new View.OnClickListener () {
				public void onClick (View v) {
					closeScreen (EVENT_CANCEL_REPORT);		
				}
			});
		}
		
		// The left key follows hasPrevious alone and is not affected by the viewing mode.
		if (hasPrevious) {
			leftSoftKey.setText (R.string.previous);
			leftSoftKey.setOnClickListener (new View.OnClickListener() {
					
				public void onClick (View v) {
					onPreviousWizard();
				}
			});			
		}
		else {
			leftSoftKey.setVisibility (View.INVISIBLE);
		}	
	}
	
	protected void initializeAsStandAlone() {}
	
	public void onSaveInstanceState (Bundle b) {
		super.onSaveInstanceState (b);
	}
	
	/**
	 * Get the values from the current report and display them.
	 */
	
	public void cloneReportDone() {
		
		TextView date = (TextView)findViewById(R.id.date);
		TextView coords = (TextView)findViewById(R.id.coords);
		TextView picLabel = (TextView)findViewById(R.id.picLabel);
		ImageView pic = (ImageView)findViewById(R.id.picture);
		
		TextView floodHeight = (TextView)findViewById(R.id.floodHeight);
		TextView details = (TextView)findViewById(R.id.details);
		
		//Date...
		GenericReportInfo reportInfo = (GenericReportInfo)currentReport;
		// Report sections are looked up by their display names ("When?", "Where?", "Picture of
		// Location", "Details"), and fields by name within each bean, so these strings must match
		// the report definition exactly.
		GenericBean when = (GenericBean)reportInfo.getDataForName("When?");
		date.setText("Date: "+when.getFieldValueAsString("Date")+" "+when.getFieldValueAsString("Time"));
		
		//Coordinates...
		GenericBean where = (GenericBean)reportInfo.getDataForName("Where?");
		coords.setText("Location: "+where.getFieldValueAsString("GPS Editor"));
		
		//Pictures...
		XtendMediaList picList = (XtendMediaList)reportInfo.getDataForName("Picture of Location");
		// With no pictures both the label and the image are set to GONE, so they take up no layout
		// space.
		if(picList.size() == 0){
			picLabel.setVisibility(View.GONE);
			pic.setVisibility(View.GONE);
		}else{
			try{
				picLabel.setVisibility(View.VISIBLE);
				pic.setVisibility(View.VISIBLE);
				// Only the first media entry is shown, even when the list holds several pictures.
				MediaEntry entry = picList.elementAt(0);
	            String pathName = entry.getFileLocator();
	            
	            BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each side, so a 2000x1500 photo decodes to 1000x750, a
                // quarter of the pixels, which keeps memory use down for a preview.
                options.inSampleSize = 2;
                options.inDither=false;                     //Disable Dithering mode
                options.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
	            
	            Bitmap bitMap = BitmapFactory.decodeFile(pathName, options);
	            
	            pic.setImageBitmap(bitMap);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//Other details...
		GenericBean misc = (GenericBean)reportInfo.getDataForName("Details");
		floodHeight.setText("Flood Height: " + misc.getFieldValueAsString("Flood Height"));
		details.setText("Details: "+misc.getFieldValueAsString("Details"));
	}
	
	/**
	 * In viewing mode cancelling closes the screen at once; in any other mode it shows the
	 * cancel-report dialog so the user confirms before the report is dropped.
	 */
	public void onCancel() {
		String action = getIntent().getStringExtra ("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.action");
		
		if(action != null && action.equals("Viewing")) {
			closeScreen (EVENT_CANCEL_REPORT);	
		}
		else {
			showDialog (DIALOG_CANCEL_REPORT);
		}
	}
	
}
