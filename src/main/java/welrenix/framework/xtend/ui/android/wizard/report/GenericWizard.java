package welrenix.framework.xtend.ui.android.wizard.report;

import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.ui.android.GenericScreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import xtend.demo.R;

/**
 * The GenericWizard class is storing the various properties used to configure 
 * an wizard. A wizard can run stand alone or be bound into another report
 * wizard as one of its pages.
 * <p>
 */
public abstract class GenericWizard extends GenericScreen {
	
	/**
	 * When this extra is set, its text replaces "Editing" or "Confirming" in the page label.
	 */
	public static final String ACTION = "welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.action";
	
    /**
     * Closing signal to return that the 'Save As Template' Button was pressed on
     * the wizard.  Each wizard should handle several event code in its parent or 
     * invoker method.
     */
	public static final int EVENT_SAVE_AS_TEMPLATE = 1;

    /**
     * Closing signal to return that the 'Save As Pending' Button was pressed on
     * the wizard.  Each wizard should handle several event code in its parent or 
     * invoker method.
     */
	public static final int EVENT_SAVE_AS_PENDING = 2;

    /**
     * Closing signal to return that the 'Cancel' button was pressed on
     * the wizard.  Each wizard should handle several event code in 
     * its parent or invoker method.
     */
	public static final int EVENT_CANCEL_REPORT = 3;
	    
    /**
     * Closing signal to return that sending is complete.
     */
	public static final int EVENT_SENDING_COMPLETE = 4;
	
    /**
     * Closing signal to return that the 'Next' button was pressed on
     * the wizard.  Each wizard should handle several event code in its parent or 
     * invoker method.
     */
	public static final int EVENT_NEXT_PAGE = 5;

    /**
     * Closing signal to return that the 'Previous' button was pressed on
     * the wizard.  Each wizard should handle several event code in its parent or 
     * invoker method.
     */
	public static final int EVENT_PREVIOUS_PAGE = 6;

    /**
     * Closing signal to return that the 'Save' button was pressed on
     * the wizard.  Each wizard should handle several event code in its parent or 
     * invoker method.
     */
	public static final int EVENT_SAVE_REPORT = 7;
	
    /**
     * Closing signal to return that the back button was pressed on
     * the wizard.
     */
	public static final int EVENT_BACK_PRESSED = 0;
	
    /**
     * This is a request code matched in onActivityResult. It shares the value 0 with
     * EVENT_BACK_PRESSED but is a separate namespace.
     */
    public static final int OPEN_CHILD_WIZARD    = 0;

    /**
     * Identifier for the Root report loaded by the base wizard.
     */
    public static final String CURRENT_REPORT      = "welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report";

   /**
    * Tell the wizard that current state it will be treated as a child of another 
    * wizard.
    */
   public static final String IN_WIZARD  = "welrenix.framework.xtend.ui.android.wizard.GenericWizard.inWizard";
   
   
   /**
    * When set to true, the wizard is set to be in read only mode, otherwise, 
    * it is set to be editable.
    */
   public static final String READ_ONLY = "welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly";
   
   
   /**
    * When set to true, the wizard has next page in the workflow, otherwise, 
    * this is the last page.
    */
   public static final String HAS_NEXT  = "welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasNext";

   /**
    * When set to true, the wizard has previous wizard in the workflow, otherwise, 
    * this is the first page.
    */
   public static final String HAS_PREVIOUS  = "welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasPrevious";
   
   
   /**
    * The total number if pages in this work wizard flow
    */
   public static final String TOTAL_PAGES  = "welrenix.framework.xtend.ui.android.wizard.GenericWizard.totalPages";
   
   /**
    * The current page in the work flow
    */
   public static final String CURRENT_PAGE  = "welrenix.framework.xtend.ui.android.wizard.GenericWizard.currentPage";
    
	/**
	 * Save as template menu item
	 */
	private static final int OPTION_SAVE_AS_TEMPLATE = 0;
	
	/**
	 * Save as pending menu item
	 */
	private static final int OPTION_SAVE_AS_PENDING = 1;
	
	/**
	 * Save menu item
	 */
	private static final int OPTION_SAVE = 2;

	/**
	 * Cancel menu item
	 */
	private static final int OPTION_CANCEL = 3;
	
	/**
	 * Open next wizard menu item
	 */
	private static final int OPTION_NEXT_WIZARD = 4;
	
	/**
	 * Open previous wizard menu item
	 */
	private static final int OPTION_PREVIOUS_WIZARD = 5;

    /**
     * Distances are MotionEvent pixels and velocity is pixels per second. A fling moving 150 px
     * left, drifting under 250 px vertically and faster than 100 px/s counts as "next".
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private GestureDetector gestureScanner;

	public static final int DIALOG_CANCEL_REPORT = 101;

	/**
	 * This calls super.onCreate itself, so subclasses call this instead of super.onCreate. It sets
	 * no layout or soft keys and calls neither initialize hook.
	 */
	public void initializeWizard(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		extractIntentValues(intent, null);
    }
	
	public void initializeWizard(Bundle savedInstanceState,int viewResId){
    	super.onCreate(savedInstanceState);
    	// The content view must be set before findViewById. The layout needs R.id.next and
    	// R.id.previous, and R.id.label when in a wizard.
    	this.setContentView(viewResId);
    	this.rightSoftKey = (Button)this.findViewById(R.id.next);
    	this.leftSoftKey = (Button)this.findViewById(R.id.previous);
		Intent intent = this.getIntent();
		extractIntentValues(intent, null);
		if(this.inWizard){
			String parentReportName = intent.getStringExtra(GenericWizard.CURRENT_REPORT);
			this.parentReport = this.getDataModel().getReport(parentReportName);
			// Any exception from setting the soft key text is swallowed, so page setup continues.
			try{
				this.rightSoftKey.setText(R.string.next);
				this.leftSoftKey.setText(R.string.previous);
			}catch(Exception e){}
			TextView label = (TextView)this.findViewById(R.id.label);
			// For example, page 2 of 5 shows "Editing 2/5" when editable, or "Review 2/5" when the
			// action is "Review".
			if(this.action == null){
				label.setText((this.editable?"Editing ":"Confirming ") + this.currentPage + "/" + this.totalPage);
			}else{
				label.setText(this.action + " " + this.currentPage + "/" + this.totalPage);
			}
			initializeAsSubwizard();
		}else{
			initializeAsStandAlone();
		}
	}
	
	abstract protected void initializeAsStandAlone();
	
	abstract protected void initializeAsSubwizard();

	
	/**
	 * Subclasses that override this must call super, as EditorWizard does. Missing extras give
	 * page 1 of 1, editable, and not in a wizard. The parent report name is read from getIntent(),
	 * not the intent argument. A gesture detector exists only in wizard mode.
	 */
	protected void extractIntentValues(Intent intent, Bundle message){
		this.inWizard = intent.getBooleanExtra(IN_WIZARD, false);
		this.hasNext = intent.getBooleanExtra(HAS_NEXT, false);
		this.hasPrevious = intent.getBooleanExtra(HAS_PREVIOUS, false);
		this.totalPage = intent.getIntExtra(TOTAL_PAGES, 1);
		this.currentPage = intent.getIntExtra(CURRENT_PAGE, 1);
		this.editable = !intent.getBooleanExtra(READ_ONLY, false);
		String parentReportName = this.getIntent().getStringExtra(GenericWizard.CURRENT_REPORT);
		if(parentReportName != null){
			this.parentReport = this.getDataModel().getReport(parentReportName);
		}
		if(this.inWizard){
			this.gestureScanner = new GestureDetector(new WizardGestureHandler());
		}
		this.action = intent.getStringExtra(ACTION);
	}

   /**
    * Swipes are ignored when the vertical drift is over SWIPE_MAX_OFF_PATH. Horizontal swipes only
    * move when hasNext or hasPrevious allows it. Vertical swipes do nothing, and any exception is
    * swallowed.
    */
   private class WizardGestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                   if(GenericWizard.this.hasNext){
                  	  GenericWizard.this.onNextWizard();
                   }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                   if(GenericWizard.this.hasPrevious){
                	   GenericWizard.this.onPreviousWizard();
                   }
                } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                   // bottom to top
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                   // top to bottom
                }
            } catch (Exception e) {
            }
            return true;
        }
    }
   
	/**
	 * The menu is cleared and rebuilt on each call, so the items always follow the current flags.
	 * In wizard mode parentReport must be non-null; it is only set when CURRENT_REPORT names a
	 * report. Cancel is always offered.
	 */
	public boolean onPrepareOptionsMenu(Menu menu){
		menu.clear();
		MenuItem item = null;
		if(this.inWizard){
			if(hasPrevious){
				item = menu.add(Menu.NONE, OPTION_PREVIOUS_WIZARD, Menu.NONE, R.string.previous);
				item.setIcon(R.drawable.previous_icon);
			}
			if(hasNext){
				item = menu.add(Menu.NONE, OPTION_NEXT_WIZARD, Menu.NONE, R.string.next);
				item.setIcon(R.drawable.next_icon);
			}
			if(this.parentReport.getAllowSaveTemplate()){
				item = menu.add(Menu.NONE, OPTION_SAVE_AS_TEMPLATE, Menu.NONE, R.string.save_as_template);
				item.setIcon(R.drawable.template_icon);
			}
			if(this.parentReport.getAllowSavePending()){
				item = menu.add(Menu.NONE, GenericWizard.OPTION_SAVE_AS_PENDING, Menu.NONE, R.string.save_as_pending);
				item.setIcon(R.drawable.view_pending_icon);
			}
			
			item = menu.add(Menu.NONE, OPTION_CANCEL, Menu.NONE, R.string.cancel);
			item.setIcon(R.drawable.cancel_icon);
		}else{
			item = menu.add(Menu.NONE, OPTION_SAVE, Menu.NONE, R.string.save);
			item.setIcon(R.drawable.update_icon);
			item = menu.add(Menu.NONE, OPTION_CANCEL, Menu.NONE, R.string.cancel);
			item.setIcon(R.drawable.cancel_icon);
		}
		return true;
	}

	/**
	 * Unknown ids are printed and passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case OPTION_SAVE_AS_TEMPLATE:
				this.onSaveTemplate();
				break;
			case OPTION_NEXT_WIZARD:
				this.onNextWizard();
				break;
			case OPTION_PREVIOUS_WIZARD:
				this.onPreviousWizard();
				break;
			case GenericWizard.OPTION_SAVE_AS_PENDING:
				this.onSavePending();
				break;
			case GenericWizard.OPTION_CANCEL:
				this.onCancel();
				break;
			case GenericWizard.OPTION_SAVE:
				this.onSave();
				break;
			default:
				System.out.println("Selected " + item.getItemId());
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	/**
	 * This maps event codes to the same handlers the menu uses. It returns false for codes it does
	 * not handle, including EVENT_BACK_PRESSED and EVENT_SENDING_COMPLETE.
	 */
	public boolean dispatchWizardEvent(int eventId){
		boolean handled = true;
		switch (eventId) {
			case GenericWizard.EVENT_SAVE_AS_TEMPLATE:
				this.onSaveTemplate();
				break;
			case GenericWizard.EVENT_NEXT_PAGE:
				this.onNextWizard();
				break;
			case GenericWizard.EVENT_PREVIOUS_PAGE:
				this.onPreviousWizard();
				break;
			case GenericWizard.EVENT_SAVE_AS_PENDING:
				this.onSavePending();
				break;
			case GenericWizard.EVENT_CANCEL_REPORT:
				this.onCancel();
				break;
			case GenericWizard.EVENT_SAVE_REPORT:
				this.onSave();
				break;
			default:
				handled = false;
		}
		return handled;
	}
	
	/**
	 * Each navigation action hands its event code to closeScreen. Overriding closeScreen changes
	 * all of them except the confirmed cancel.
	 */
	public void onNextWizard(){
		closeScreen(EVENT_NEXT_PAGE);
	}
	
	public void onPreviousWizard(){
		closeScreen(EVENT_PREVIOUS_PAGE);
	}
	
	public void onSave() {
		closeScreen(EVENT_SAVE_REPORT);
	}



	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog ;
		switch(id){
		case DIALOG_CANCEL_REPORT:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.dialog_warning)
			.setTitle(R.string.confirm_cancel_report)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				// GenericWizard.super goes straight to the superclass closeScreen, skipping any
				// override in this class's subclasses.
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User confirmed, so close the wizard as cancelled */
					GenericWizard.super.closeScreen(EVENT_CANCEL_REPORT);
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
				}
			})
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Only editable wizards ask for confirmation; read-only ones close as cancelled at once.
	 */
	public void onCancel(){
		if(this.editable){
			this.showDialog(GenericWizard.DIALOG_CANCEL_REPORT);
		}else{
			closeScreen(EVENT_CANCEL_REPORT);
		}
	}

	
	/**
	 * Back is routed through onCancel rather than closing with EVENT_BACK_PRESSED.
	 */
	@Override
	public void onBackPressed() {
		this.onCancel();
	}

	public void onSaveTemplate() {
		closeScreen(EVENT_SAVE_AS_TEMPLATE);
	}
	
	public void onSavePending() {
		closeScreen(EVENT_SAVE_AS_PENDING);
	}

	protected XtendReport parentReport;
	protected Button leftSoftKey;
	protected Button rightSoftKey;
	
	protected boolean editable;
	protected boolean inWizard;
	protected boolean hasNext;
	protected boolean hasPrevious;
	protected int currentPage;
	protected int totalPage;
	protected String action;
	
	/**
	 * A child wizard's result is replayed as if chosen here. So a child's cancel goes through
	 * onCancel and may prompt again when editable. Result 0 is both EVENT_BACK_PRESSED and
	 * Activity.RESULT_CANCELED, and it is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case OPEN_CHILD_WIZARD:
				switch (resultCode) {
					case GenericWizard.EVENT_SAVE_AS_TEMPLATE:
						this.onSaveTemplate();
						break;
					case GenericWizard.EVENT_NEXT_PAGE:
						this.onNextWizard();
						break;
					case GenericWizard.EVENT_PREVIOUS_PAGE:
						this.onPreviousWizard();
						break;
					case GenericWizard.EVENT_SAVE_AS_PENDING:
						this.onSavePending();
						break;
					case GenericWizard.EVENT_CANCEL_REPORT:
						this.onCancel();
						break;
					case GenericWizard.EVENT_SAVE_REPORT:
						this.onSave();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The gesture detector exists only in wizard mode; stand-alone screens use default touch
		// handling.
		return gestureScanner != null ? gestureScanner.onTouchEvent(me) : super.onTouchEvent(me);
	}

	@Override
	public String toString() {
		return "GenericWizard [editable=" + editable + ", leftSoftKey="
				+ leftSoftKey + ", rightSoftKey=" + rightSoftKey
				+ ", inWizard=" + inWizard + ", hasNext=" + hasNext
				+ ", hasPrevious=" + hasPrevious + ", currentPage="
				+ currentPage + ", totalPage=" + totalPage + ", action="
				+ action + ", parentReport=" + parentReport + "]";
	}

}
