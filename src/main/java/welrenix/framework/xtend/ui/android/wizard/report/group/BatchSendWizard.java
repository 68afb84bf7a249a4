/*
 * Sends a list of stored reports one after another through a single sender, with no user input per
 * report. onCreate reads the list, sets reportIndex to the last entry and calls openSender, which
 * picks the sender either directly or through a dialog. sendReport skips invalid reports via
 * getNextValidReport and starts the sender. sendingComplete and sendingFailed count the outcome,
 * step reportIndex down and then, on the UI thread, either send the next report or call endSend to
 * show a summary and close. Reports are walked from the end of the list toward index 0.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.ReportList;
import welrenix.framework.xtend.report.XtendSaveReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.reportlist.ReportListWizard;
import welrenix.framework.xtend.ui.sender.XtendSender;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import xtend.demo.R;

/**
 * Wizard to send a batch of reports
 */
public class BatchSendWizard extends XtendSendWizard {
	private static final int DIALOG_SELECT_SENDER = 100;

	/**
	 * These are intent keys: the list is read as a stored Perst object, and the report as a name
	 * that is looked up in the data model.
	 */
	public static final String CURRENT_REPORTLIST = 
		"welrenix.framework.xtend.ui.android.wizard.editor.group.BatchSendWizard.reportList";
	public static final String CURRENT_REPORT = 
		"welrenix.framework.xtend.ui.android.wizard.editor.group.BatchSendWizard.currentReport";
	private ReportList currentReportList;
	
	/**
	 * Position of the report being sent; it counts down, and -1 means none are left.
	 */
	private int reportIndex;
	private int failedReports=0;
	private int sentReports=0;
	/**
	 * Row picked in the sender dialog; it stays null until the user taps a choice.
	 */
	private Integer selected;
	private XtendSender selectedSender;
	
	@Override
	public void cloneReportDone() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initializeWizard(savedInstanceState);
		System.out.println(parentReport);
		System.out.println(currentReportList);
		// An empty list closes at once. Otherwise sending starts at the last entry, so a list of 3
		// is sent in the order 2, 1, 0.
		if(currentReportList.size()==0){
			finish();
		}else {
			reportIndex=currentReportList.size()-1;
			openSender();
		}
	}
	
	@Override
	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
        super.extractIntentValues(intent, savedInstanceState);
        currentReportList = (ReportList) readPerstObjectFromIntent(CURRENT_REPORTLIST);
        // The list type defaults to pending, and it decides whether sendingComplete removes sent
        // reports from the pending list.
        reportListType = getIntent().getIntExtra(
        		"welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportListType", 
        		ReportListWizard.REPORT_LIST_PENDING);
        String reportName = getIntent().getStringExtra(CURRENT_REPORT);
        parentReport = getDataModel().getReport(reportName);
	}
	
	/**
	 * Open the selected Sender
	 *
	 */
	public void openSender() {		
		if (parentReport instanceof XtendSendReport) {
			XtendSendReport sendReport = (XtendSendReport) parentReport;
			List senderList = sendReport.getSenderList();
			// A single sender is used directly. Two or more need the dialog, whose OK button then
			// calls sendReport.
			if (senderList.size()==1) {
				String senderName = (String) senderList.get(0);
				selectedSender = getDataModel().getSender(senderName);
				sendReport(selectedSender);
			} else {
				// User must select
				showDialog(DIALOG_SELECT_SENDER);
			}			
		} else if (parentReport instanceof XtendSaveReport) {
			// Save-type reports go straight to sendingComplete without a sender.
			System.out.println("SAVE REPORT");
			sendingComplete();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_SELECT_SENDER :
				XtendSendReport sendReport = (XtendSendReport) parentReport;
				List senderList = sendReport.getSenderList();
				String[] senderArray = new String[senderList.size()];
				senderList.toArray(senderArray);
				dialog = new AlertDialog.Builder(this)	
					.setTitle(R.string.select_sender)
		            .setSingleChoiceItems(senderArray, 0,
		                    new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int whichButton) {
		                   // The OK handler falls back to 0, the row shown checked, when nothing
		                   // was tapped. It then clears selected so the next dialog starts fresh.
		                   selected = whichButton;
		                }
		            })
		            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	if (selected==null) selected=0;
			    			XtendSendReport sendReport = (XtendSendReport) parentReport;
			    			List senderList = sendReport.getSenderList();
							String senderName = (String) senderList.get(selected);
							selectedSender = getDataModel().getSender(senderName);										
							sendReport(selectedSender);
							selected = null;
			            }
			        })
			        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			            // Cancel only closes the dialog, so no send is started.
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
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
	
	private boolean checkReportValidity(XtendReportInfo reportInfo) {
		// Each data item is validated first, and any exception makes the report invalid. Only
		// after that is the report-level check consulted.
		reportInfo.setDataModel(getDataModel());
		try {
			Vector data = reportInfo.getData();
			for (int i=0;i<data.size();i++) {
				Editable e = (Editable) data.elementAt(i);
				e.validate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
		return parentReport.validateReportInfo(this, reportInfo);
	}
	
	private void getNextValidReport() {
		if (reportIndex>=0){
			// Scans down from reportIndex to the first valid report and leaves reportIndex on it.
			// For example, with reportIndex 2, an invalid report 2 and a valid report 1,
			// reportIndex becomes 1. If none pass, reportIndex is -1 and currentReportInfo is
			// null.
			for (int i=reportIndex; i>=0; i--) {
				XtendReportInfo reportInfo = currentReportList.get(i);
				if (checkReportValidity(reportInfo)) {
					reportIndex=i;
					currentReportInfo=reportInfo;	
					return;
				} else {
					System.out.println("Report "+reportInfo.getId()+" invalid");
				}
			}
		}
		reportIndex=-1;	
		currentReportInfo=null;
	}
	
	/**
	 * Send the next valid report with the given sender
	 *
	 */
	public void sendReport(XtendSender sender) {
		// Invalid reports are skipped here, so they are neither sent nor counted as failed.
		getNextValidReport();
		if (currentReportInfo==null) {
			endSend();
		} else {
			// The sender runs in bulk mode and is given this wizard as its send wizard before
			// processing the current report.
			sender.setBulkMode(true);
			sender.setSendWizard(this);
			sender.processReport();
		}
	}
	
	private void endSend() {
		if (failedReports>0) {
			// The summary counts only reports actually sent: 1 gives "1 valid report sent." and 3
			// gives "3 valid reports sent.". Any failure replaces it with the warning.
			displayInfoScreen("", "Some reports failed to send.  Please check them.", 2000);
		} else {
			displayInfoScreen("", sentReports+" valid report"+(sentReports==1?"":"s")+" sent.",
					2000);
		}
		closeScreen();
	}
	
	@Override
	public void sendingComplete() {
		// A report sent from the pending list is removed from it and the list is marked modified.
		// The report is then dated, added to the sent reports, and everything goes out in one
		// Perst commit.
		if (reportListType==ReportListWizard.REPORT_LIST_PENDING) {
			System.out.println("Removing from pending");
			System.out.println("Before: "+parentReport.getPendingList().size());
			parentReport.getPendingList().remove(currentReportInfo);
			parentReport.getPendingList().modify();
			System.out.println("After : "+parentReport.getPendingList().size());
		}
		
		currentReportInfo.setDate(new Date());
		currentReportInfo.modify();
		parentReport.addSentReport(currentReportInfo);
		PerstProvider.getInstance().commit();
		// The index is stepped past the finished report before the next step is scheduled, and
		// runOnUiThread makes the next sendReport start on the UI thread.
		sentReports++;
		reportIndex--;
		runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			if (BatchSendWizard.this.hasMore()) {
    				sendReport(selectedSender);
    			} else {
    				endSend();
    			}
    		}    		
        });
	}
	
	@Override
	public void sendingFailed(String errorMessage) {
		// Counted only for the summary in endSend. The index moves on as in sendingComplete, so
		// each report is tried once.
		failedReports++;
		reportIndex--;
		runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			if (BatchSendWizard.this.hasMore()) {
    				sendReport(selectedSender);
    			} else {
    				endSend();
    			}
    		}    		
        });
	}
	
	@Override
	public boolean hasMore() {
		// Returns true while an unsent index remains. getNextValidReport may still find none of
		// those valid, and then sendReport ends the batch.
		return reportIndex>=0;
	}
}
