/*
 * Runs a report through its steps as a chain of child activities: an input step first, then a
 * confirm step, then sending or saving. Each child is started for a result, and onActivityResult
 * copies back the report id and turns the child's result code into closing this screen, moving on
 * or going back. Every child gets this activity's extras, so the report id stored there travels
 * along. Sending hands the report to an XtendSender, and sendingComplete or sendingFailed then
 * record the report and commit storage, or reopen the confirm step.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.XtendSaveReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.ui.android.XtendApplication;
import welrenix.framework.xtend.ui.android.wizard.report.reportlist.ReportListWizard;
import welrenix.framework.xtend.ui.sender.XtendSender;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import xtend.demo.R;

public class GenericReportWizard extends XtendSendWizard {

	/**
	 * Request codes for the two child steps. onActivityResult, onNextWizard and onPreviousWizard
	 * branch on them to know which step returned.
	 */
	private static final int OPEN_INPUT = 0;
	private static final int OPEN_VIEW = 1;

	/**
	 * Index of the sender picked in the selection dialog. Null means the user has not touched the
	 * list, and the OK handler treats that as the first entry.
	 */
	private Integer selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initializeWizard(savedInstanceState);
		// Registers this report with the application. finish reports the end to the same object,
		// so each reportCreated is paired with a reportFinished.
		XtendApplication app = (XtendApplication) getApplication();
		app.reportCreated(this);
		// openLast is false, so the first step opens on its first page.
		openInputWizard(false);
	}
	
	@Override
	public void finish() {
		super.finish();
		XtendApplication app = (XtendApplication) getApplication(); 
		app.reportFinished(this);
	    
	}

	public void cloneReportDone() {

	}

	/**
	 * requestCode names the step that just finished. Leaving input opens the confirm
	 * step, leaving the view opens the sender, and any other value is ignored.
	 */
	public void onNextWizard(int requestCode, int resultCode) {
		switch (requestCode) {
		case OPEN_INPUT:
			Toast.makeText(this, "Please confirm your data", Toast.LENGTH_LONG).show();
			openViewWizard(false);
			break;
		case OPEN_VIEW:
			openSender();
			break;
		}
	}

	/**
	 * Only going back from the confirm step does anything: the input step reopens with openLast
	 * true, so it starts on its last page. Going back from the input step is ignored.
	 */
	public void onPreviousWizard(int requestCode, int resultCode) {
		switch (requestCode) {
		case OPEN_VIEW:
			openInputWizard(true);
			break;

		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned report id is copied into this activity's intent, because every later child
		// copies these extras. -1 is stored when the child sent no id; with no data the intent is
		// left as it was.
		if (data != null) {
			System.out.println("Returned OID from subwizard: "
					+ data.getIntExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo", -1));
			getIntent().putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo",
					data.getIntExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo", -1));
		}
		// Result codes other than the five handled below, and request codes other than the two
		// steps, leave this wizard as it is.
		switch (requestCode) {
		case OPEN_INPUT:
		case OPEN_VIEW:
			// Codes 1 to 3 close this screen with the same code, 5 moves on, 6 goes back
			switch (resultCode) {
			case EVENT_SAVE_AS_TEMPLATE:
				closeScreen(EVENT_SAVE_AS_TEMPLATE);
				break;
			case EVENT_SAVE_AS_PENDING:
				closeScreen(EVENT_SAVE_AS_PENDING);
				break;
			case EVENT_CANCEL_REPORT:
				closeScreen(EVENT_CANCEL_REPORT);
				break;
			case EVENT_NEXT_PAGE:
				onNextWizard(requestCode, resultCode);
				break;
			case EVENT_PREVIOUS_PAGE:
				onPreviousWizard(requestCode, resultCode);
				break;
			}
			break;
		}
	}

	protected void openInputWizard(boolean openLast) {
		Intent intent = new Intent(this, parentReport.getInputWizard());
		// The extras are copied first, so the flags below override any extras with the same name.
		// Previous is off because input is the first step.
		intent.putExtras(getIntent());
		intent.putExtra(XtendInputWizard.OPEN_LAST, openLast);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious", false);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext", true);
		startActivityForResult(intent, OPEN_INPUT);
	}

	protected void openViewWizard(boolean openLast) {
		Intent intent = null;
		// When input is allowed, the input wizard class itself serves as the confirm step and is
		// marked with the Confirming action. Otherwise the report's view wizard is used. Either
		// way the child answers to OPEN_VIEW.
		if (getAllowInput()) {
			intent = new Intent(this, parentReport.getInputWizard());
			intent.putExtra(XtendInputWizard.OPEN_LAST, openLast);
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.action", "Confirming");
		}
		else {
			intent = new Intent(this, parentReport.getViewWizard());
			intent.putExtra(GenericViewWizard.OPEN_LAST, openLast);
		}
		// This copy comes after OPEN_LAST and the action, so extras with the same name already in
		// this activity's intent win over them. The three flags after this line always win.
		intent.putExtras(getIntent());
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious", true);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext", true);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.clone", false);
		startActivityForResult(intent, OPEN_VIEW);
	}


	public void openSender() {
		if (parentReport instanceof XtendSendReport) {
			XtendSendReport sendReport = (XtendSendReport) parentReport;
			List senderList = sendReport.getSenderList();
			// A single sender is used without asking. Any other count, including zero, shows the
			// selection dialog.
			if (senderList.size() == 1) {
				String senderName = (String) senderList.get(0);
				XtendSender sender = getDataModel().getSender(senderName);
				sendReport(sender);
			}
			else {
				showDialog(DIALOG_SELECT_SENDER);
			}
		}
		else if (parentReport instanceof XtendSaveReport) {
			System.out.println("SAVE REPORT");
			sendingComplete();
		}
	}


	/**
	 * Dialog id handled by onCreateDialog below. Other ids go to the superclass.
	 */
	private static final int DIALOG_SELECT_SENDER = 100;

	/**
	 * Builds the sender dialog from the current report's sender names, with the first entry
	 * checked. The activity creates the dialog once for this id and shows it again later, which is
	 * why the OK handler resets its state.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_SENDER:
			
			XtendSendReport sendReport = (XtendSendReport) parentReport;
			List senderList = sendReport.getSenderList();
			String[] items = new String[senderList.size()];
			senderList.toArray(items);
			dialog = new AlertDialog.Builder(this)
		       .setTitle(R.string.select_sender)
		       .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton) {
		        	   // This only remembers the index. Nothing is sent until OK is pressed.
		        	   selected = whichButton;
		           }
		       })
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           
		    	   public void onClick(DialogInterface dialog, int whichButton) {
		    		   if (selected == null) selected = 0;
		    		   XtendSendReport sendReport = (XtendSendReport) parentReport;
		    		   List senderList = sendReport.getSenderList();
		    		   // selected indexes the same list the dialog items were built from, so the
		    		   // positions match.
		    		   String senderName = (String) senderList.get(selected);
		    	       XtendSender sender = getDataModel().getSender(senderName);
		    	       sendReport(sender);
		    	       // Cleared after sending, and the reused dialog checks the first item again, so
		    	       // the next choice starts from the default again.
		    	       selected = null;
		    	       ((AlertDialog) dialog).getListView().setItemChecked(0, true);
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		       })
		       .create();
		    break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		
		
		
		
        return dialog;
    }
	
	
	public void sendReport(XtendSender sender) {
		// The clone flag is cleared before the report data is extracted. Bulk mode is off because
		// one report is sent. The sender is given this wizard before processing starts.
		clone = false;
    	extractReport();
    	sender.setBulkMode(false);
    	sender.setSendWizard(this);
    	sender.processReport();
	}

	public void sendingComplete() {
		// 1 marks a report opened from the pending list
		if (reportListType == ReportListWizard.REPORT_LIST_PENDING) {
			System.out.println("Removing from pending");
			System.out.println("Before: " + parentReport.getPendingList().size());
			// Removes originalReportInfo, while currentReportInfo below is the one that gets dated
			// and stored as sent. modify marks the pending list as changed before the commit.
			parentReport.getPendingList().remove(originalReportInfo);
			parentReport.getPendingList().modify();
			System.out.println("After : " + parentReport.getPendingList().size());
		}
		currentReportInfo.setDate(new Date());
		currentReportInfo.modify();
		parentReport.addSentReport(currentReportInfo);
		
		// One commit persists the pending removal, the new date and the sent entry together,
		// before the screen closes.
		PerstProvider.getInstance().commit();
		finish();

		// The message is posted to the UI thread, so this method can be called off that thread.
		// The text depends on the report type.
		runOnUiThread(new Runnable() {
			public void run() {
				if (parentReport instanceof XtendSendReport) {
					displayInfoScreen("", "Report saved to SENT", 2000);
				}
				else {
					displayInfoScreen("", "Report saved to SAVED", 2000);
				}
			}
		});
	}

	public void sendingFailed(final String errorMessage) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Reopens the confirm step on its last page and then shows the error, both on the
				// UI thread, as in sendingComplete.
				openViewWizard(true);
				if (parentReport instanceof XtendSendReport) {
					displayInfoScreen("", "Error sending: " + errorMessage, 2000);
				}
				else {
					displayInfoScreen("", "Error saving: " + errorMessage, 2000);
				}
			}
		});
	}

}
