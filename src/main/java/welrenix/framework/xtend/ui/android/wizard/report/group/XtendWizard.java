/*
 * Base wizard screen that reads its settings from intent extras, prepares the report it edits, and
 * offers save-as-pending and save-as-template actions. extractReport takes one of three paths: for
 * a new report it reuses or creates and persists a report info; for an existing one it either
 * edits it directly or copies it on a background thread behind a spinner that cannot be cancelled.
 * Every path ends in the subclass's cloneReportDone. On the copy path that call comes through a
 * Handler, after the copy has been persisted and stored back in the intent. Navigation callbacks
 * close the screen with next, previous or cancel events, and the Perst storage is committed after
 * each save.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.reportinfo.Templatable;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.GenericWizard;
import welrenix.framework.xtend.ui.android.wizard.report.reportlist.ReportListWizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import xtend.demo.R;

/**
 * 
 * The base class for all the Inspection Wizards. Provides the following functionality: <br>
 * - provides current and old report references<br>
 * - provides clone code (with progress bar) to create the new current report<br>
 * - provides "save as template" functionality<br>
 * - provides overridable code to create new report when wizard starts
 * 
 *
 */
public abstract class XtendWizard extends GenericWizard {
	/**
	 * Intent extra keys. Each is read in extractIntentValues or extractReport, and
	 * REPORT_LIST_TYPE and CURRENT_REPORT_INFO are also written back into the intent.
	 */
	public static final String CLONE = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.clone";
	public static final String NEW_REPORT = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.newReport";
	public static final String CURRENT_REPORT_INFO = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo";

	public static final String REPORT_LIST_TYPE = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportListType";
	
	public static final String ALLOW_NEXT = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext";
	public static final String ALLOW_PREVIOUS = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious";
	public static final String WIZARD_NAME = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.wizardName";
	
	public static final String CURRENT_NEXT_OPTION = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.currentNextOption";
	public static final String CURRENT_PREVIOUS_OPTION = "welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.currentPreviousOption";
	
	/**
	 * Dialog id passed to showDialog in onSaveTemplate and matched in onCreateDialog.
	 */
	private static final int DIALOG_INPUT_TEMPLATE = 102;		
	
	/**
	 * Report info read from the intent when an existing report is opened; stays unset on the
	 * new-report path.
	 */
	protected XtendReportInfo originalReportInfo;
	/**
	 * Report info the wizard works on: the same object as originalReportInfo when editing
	 * directly, a persisted copy when cloning, or a newly created info for a new report.
	 */
	protected XtendReportInfo currentReportInfo;
	
	protected boolean clone;
	/**
	 * Holds one of the ReportListWizard list constants, or -1 when the extra is absent;
	 * ClonerThread.run switches on it to pick how the copy is made.
	 */
	protected int reportListType;
	/**
	 * The true initial value does not survive extractIntentValues, which sets it to false when the
	 * extra is missing.
	 */
	private boolean allowNext = true;
	private boolean allowPrevious;
	private String wizardName;
	private String currentNextOption;
	private String currentPreviousOption;
	
	public XtendReportInfo getReportInfo() {
		return currentReportInfo;
	}

	@Override
	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
		super.extractIntentValues(intent, savedInstanceState);
		clone = getIntent().getBooleanExtra(CLONE, false);
		reportListType = getIntent().getIntExtra(REPORT_LIST_TYPE, -1);		
		allowNext = getIntent().getBooleanExtra(ALLOW_NEXT, false);
		allowPrevious = getIntent().getBooleanExtra(ALLOW_PREVIOUS, false);
		currentNextOption = getIntent().getStringExtra(CURRENT_NEXT_OPTION);
		currentPreviousOption = getIntent().getStringExtra(CURRENT_PREVIOUS_OPTION);
		wizardName = getIntent().getStringExtra(WIZARD_NAME);
	}

	protected boolean isFromPending() {
		System.out.println("isFromPending reportListType: " + reportListType);
		// Gives true only for the pending list type; -1 or any other value gives false.
		return (reportListType == ReportListWizard.REPORT_LIST_PENDING); 		
	}

	/**
	 * Can only switch pending mode on; passing false leaves both the field and the intent
	 * unchanged. The extra is written back so the value is kept in the intent as well as the
	 * field.
	 */
	protected void setFromPending(boolean fromPending) {
		if (fromPending) {
			reportListType = ReportListWizard.REPORT_LIST_PENDING;
			getIntent().putExtra(REPORT_LIST_TYPE, ReportListWizard.REPORT_LIST_PENDING);
		}
	}
		
	protected void extractReport() {
		boolean newReport = getIntent().getBooleanExtra(NEW_REPORT, false);
		if (newReport) {
			// A new report may already have an info in the intent, for instance after an earlier
			// call stored one below; it is then reused instead of creating another.
			currentReportInfo = (XtendReportInfo) readPerstObjectFromIntent(CURRENT_REPORT_INFO);
			if (currentReportInfo == null) {
				System.out.println("CREATING NEW REPORT");
				currentReportInfo = parentReport.createReportInfo();				
				// The info is made persistent before it is put into the intent and committed, so a
				// later read of CURRENT_REPORT_INFO from this intent finds it.
				currentReportInfo.makePersistent(PerstProvider.getInstance().getStorage());
								
				addPerstObjectToIntent(CURRENT_REPORT_INFO, currentReportInfo, getIntent());
				PerstProvider.getInstance().commit();
				
				cloneReportDone();						
			} else {
				System.out.println("NEW REPORT - using existing");
				cloneReportDone();						
			}

		} else { // Editing an existing report (either CLONE or directly)
			// In this branch the intent's info is only the source; currentReportInfo is set
			// afterwards by copying or by sharing the reference.
			originalReportInfo = (XtendReportInfo) readPerstObjectFromIntent(CURRENT_REPORT_INFO);
			if (clone) {
				System.out.println("OLD REPORT - cloning");

				// This is long-running, so start in a new thread
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Initializing report...");
				Runnable r = new ClonerThread(progressDialog);
				// The thread is started with a requested stack size of 512 * 1024 = 524288 bytes.
				// The dialog stays up until the Handler dismisses it.
				Thread t = new Thread(null, r, "ClonerThread", 512 * 1024);
				t.start();
				progressDialog.show();
			} else {
				System.out.println("OLD REPORT - using existing");
				// No copy is made, so edits go straight to the original object.
				currentReportInfo = originalReportInfo;				
				cloneReportDone();
			}			
		}	
	}
			
	@Override
	protected void initializeAsSubwizard() {		
	}

	/**
	 * Called once currentReportInfo is ready. On the cloning path it runs from ClonerThread's
	 * Handler, after run() has set the field.
	 */
	protected abstract void cloneReportDone();
	
	@Override
	protected void initializeAsStandAlone() {
	}
	
	public void setAllowNext(boolean enabled) {
		allowNext = enabled;
	}
	
	public boolean getAllowNext() {
		return allowNext;
	}
	
	public void setAllowPrevious(boolean enabled) {
		allowPrevious = enabled;
	}
	
	public boolean getAllowPrevious() {
		return allowPrevious;
	}
	
	public String getWizardName() {
		return wizardName;
	}
	
	public void setWizardName(String wizardName) {
		this.wizardName = wizardName;
	}
	
	public String getCurrentNextOption() {
		return currentNextOption;
	}

	public void setCurrentNextOption(String currentNextOption) {
		this.currentNextOption = currentNextOption;
	}

	public String getCurrentPreviousOption() {
		return currentPreviousOption;
	}

	public void setCurrentPreviousOption(String currentPreviousOption) {
		this.currentPreviousOption = currentPreviousOption;
	}
	
	
	
	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {			
		// don't use default menu
		return false;
	}

	@Override
	public void onNextWizard() {
		// 5: next action
		closeScreen(EVENT_NEXT_PAGE);
	}
	
	@Override
	public void onPreviousWizard() {
		// 6: previous action
		closeScreen(EVENT_PREVIOUS_PAGE);
	}

	public XtendReport getParentReport() {
		return parentReport;
	}
		

	
	
	////////////////////////////////////////////
	// SAVE AS TEMPLATE
	////////////////////////////////////////////
	
	@Override
	public void onSaveTemplate() {
		// The saving itself happens in the OK listener built in onCreateDialog.
		System.out.println("SAVE TEMPLATE HERE");
		showDialog(DIALOG_INPUT_TEMPLATE);				
	}

	
	
	////////////////////////////////////////////
	// SAVE AS PENDING
	////////////////////////////////////////////
	
	@Override
	public void onSavePending() {									
		// Modify report info
		System.out.println("SAVE AS PENDING");
		
		// Stamps the report with the save time and marks it modified before it is put back in the
		// pending list.
		currentReportInfo.setDate(new Date());
		currentReportInfo.modify();
		
		// Re-add report info to the pending list
		parentReport.getPendingList().remove(currentReportInfo);
		parentReport.addPendingReport(currentReportInfo);				
		
		// The commit comes before the confirmation and the superclass call, so the save is stored
		// first.
		PerstProvider.getInstance().commit();

		// And display confirmation
		displayInfoScreen("", "Report saved to PENDING", 2000);
		
		super.onSavePending();		
	}
	

	
	
	///////////////////////////////////////////////////////////
	// TASKS PERFORMED WHILE UPDATING (CLONING) REPORT
	///////////////////////////////////////////////////////////
	
	private final class ClonerThread implements Runnable {

		/**
		 * A Handler built without a Looper binds to the thread that creates ClonerThread, the one
		 * running extractReport, so handleMessage runs there and not on the cloning thread.
		 */
		Handler mHandler;
		ProgressDialog progressDialog;

		private ClonerThread(ProgressDialog dialog) {
			progressDialog = dialog;

			// Handler for finishing up on the UI thread once cloning is done.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					// run() always sends done as true; a message without it is ignored and leaves
					// the dialog open.
					boolean done = data.getBoolean("done");

					// We are done
					if (done) {
						cloneReportDone();

						// Close the progress dialog
						progressDialog.dismiss();
					}
				}
			};
		}

		/**
		 * Runs on the separate thread and picks the copy method from reportListType, then persists
		 * the result.
		 */
		public void run() {
			// 0: reports, 1: pending reports, 2: templates
			switch (reportListType) {
				// Sent and pending reports are copied with clone() and keep whatever id clone()
				// gives them.
				case ReportListWizard.REPORT_LIST_SENT:
				case ReportListWizard.REPORT_LIST_PENDING: {					
					System.out.println("CLONING REPORT");
					currentReportInfo = originalReportInfo.clone();
					break;
				}
				case ReportListWizard.REPORT_LIST_TEMPLATE: {
					System.out.println("CLONING TEMPLATE");
					// The original must implement Templatable or this cast throws
					// ClassCastException.
					currentReportInfo = ((Templatable) originalReportInfo).createFromTemplate();
					
					// The new id is the install time, a dash and the next counter value; install
					// time 1234 and counter 7 give "1234-7".
					currentReportInfo.setId(new StringBuilder().append(PerstProvider.getInstance().getInstallTime()).append("-")																	
							.append(parentReport.getNextReportInfoCounter()).toString());
					break;
				}
				default: {										
					// Any other list type, including -1, is copied with clone() and then given a
					// fresh id like the template case.
					currentReportInfo = originalReportInfo.clone();
					
					currentReportInfo.setId(new StringBuilder().append(PerstProvider.getInstance().getInstallTime()).append("-")																	
							.append(parentReport.getNextReportInfoCounter()).toString());
					break;
				}
			}
			// The copy is persisted and stored in the intent before the Handler is told, so
			// cloneReportDone sees the new reference in both places.
			currentReportInfo.makePersistent(PerstProvider.getInstance().getStorage());
			System.out.println("Clone OID: " + currentReportInfo.getOid());
			addPerstObjectToIntent(CURRENT_REPORT_INFO, currentReportInfo, getIntent());
							
			// Send message to handler so it can close the progress dialog
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("done", true);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result;
		
		switch (id) {
			case DIALOG_INPUT_TEMPLATE: {
				// The inflated view is kept so the OK listener can read the template_input field
				// from it.
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.xtend_template_entry, null);           
	            
	            result = new AlertDialog.Builder(this)	                	                
	                .setTitle(R.string.save_as_template)	                
		            .setView(textEntryView)		            
		            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {

		                	 TextView input = (TextView) textEntryView.findViewById(R.id.template_input);
		                	
		                	// Make a clone of the current report info
		                	XtendReportInfo template = currentReportInfo.clone();
		                	// The template is a separate object made by clone(), dated now and
		                	// named from the text field before it is added to the parent's
		                	// template list.
		                	template.setDate(new Date());
		                	
		                	((Templatable) template).setTemplateName(input.getText().toString());
		                	
		                	template.modify();
		                	parentReport.getTemplateList().add(template);
		                	parentReport.getPendingList().modify();
		                	PerstProvider.getInstance().commit();
		                	
		                	// The qualified call reaches the outer class's superclass; a plain
		                	// super inside the anonymous listener would refer to the listener's
		                	// own superclass.
		                	XtendWizard.super.onSaveTemplate();
		                	
		                	// And display confirmation
		                	displayInfoScreen("", "Report saved as TEMPLATE", 2000);
		                }
		            })		            
		            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	// Noop. Just don't do anything.
		                }
		            })
		            .create();
			            
			} break;
			// Dialog ids other than DIALOG_INPUT_TEMPLATE are handled by the superclass.
			default: {
				result = super.onCreateDialog(id, args);
			}
		}
		return result;
	}	
	
	

	  @Override
	  public void onBackPressed() {		  
		  // The back key is routed to onCancel, so it closes the screen with the cancel event.
		  onCancel();
	  }

    @Override
    public void onCancel() {
        // 3: cancel action
        closeScreen(EVENT_CANCEL_REPORT);
    }

    @Override
	public String toString() {
		// Also lists the inherited wizard state for logging.
		return "XtendWizard [originalReportInfo=" + originalReportInfo + ", currentReportInfo=" + currentReportInfo + ", clone=" + clone + ", reportListType=" + reportListType + ", allowNext=" + allowNext + ", allowPrevious=" + allowPrevious + ", wizardName=" + wizardName + ", currentNextOption=" + currentNextOption + ", currentPreviousOption=" + currentPreviousOption + ", editable=" + editable + ", leftSoftKey=" + leftSoftKey + ", rightSoftKey=" + rightSoftKey + ", inWizard=" + inWizard + ", hasNext=" + hasNext + ", hasPrevious=" + hasPrevious + ", currentPage=" + currentPage + ", totalPage=" + totalPage + ", action=" + action + ", parentReport=" + parentReport + "]";
	}	
}
