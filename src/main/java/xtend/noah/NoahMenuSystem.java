/*
 * Extends the framework menu with phone-call, SMS, about and flood-history actions, and with help
 * text for three menu names. It also changes the report intents the superclass builds. Sent and
 * pending lists open in NoahReportListWizard, and new reports get two wizard flags turned off.
 * processAction lets the superclass try each action first and only looks at the prefixes here when
 * the superclass reports it unhandled.
 */
package xtend.noah;

import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.ui.android.XtendMenuSystem;

import android.content.Intent;
import android.net.Uri;

public class NoahMenuSystem extends XtendMenuSystem 
{
	public boolean processAction(String action)
	{
		// Stays true when the superclass processed the action, so that case also returns true.
		boolean handled = true;
		boolean processed = super.processAction(action);
		if (!processed)
		{
			if (action.startsWith("call:")) {
		      	  Intent intent = new Intent(Intent.ACTION_CALL);
		          // For example "call:639171234567" becomes "tel:+639171234567"; a number not
		          // starting with 63 is dialled unchanged.
		          String phoneNumber = action.substring("call:".length());
		          if (phoneNumber.startsWith("63"))
		        	  phoneNumber = "+" + phoneNumber; // prefix the 63 country code with +
		          intent.setData(Uri.parse("tel:" + phoneNumber));
		          startActivity(intent);
		        }   
			else if (action.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				// Opens the messaging app by MIME type, with the recipient passed in the "address"
				// extra rather than in the data URI.
				sendIntent.setType("vnd.android-dir/mms-sms");
				String phoneNumber = action.substring("sms:".length());
				if (phoneNumber.startsWith("63"))
		        	  phoneNumber = "+" + phoneNumber; // prefix the 63 country code with +
		         sendIntent.putExtra("address",  phoneNumber);
		         startActivity(sendIntent);
		       } 
			else if (action.equals("action:about"))
			{
				Intent intent = new Intent(this,About.class);
				startActivity(intent);
			}
			else if (action.equals("action:floodHistory"))
			{
				Intent intent = new Intent(this,FloodDataActivity.class);
				startActivity(intent);
			}
			else
				handled = false;
		}
		// False only when neither the superclass nor any branch above matched the action.
		return handled;
	}
	
	public String getHelpText(String menuName)
	{
		// Any other menu name falls through to the superclass text.
		return (menuName.equals("Emergency Hot Lines")) ? "Call PAGASA, PNP, etc." 
				: (menuName.equals("View Flood History")) ? "View map of past flood reports"
				: (menuName.equals("About")) ? "Learn more about Flood Patrol"
				: super.getHelpText(menuName);
	}
	
	protected Intent createViewSentListIntent(XtendSendReport report)
	{
		Intent intent =  super.createViewSentListIntent(report);
		// Only the target class changes; the extras the superclass put on the intent are kept.
		intent.setClass(this,NoahReportListWizard.class);
		return intent;
	}
	
	protected Intent createViewPendingListIntent(XtendReport report)
	{
		Intent intent =  super.createViewPendingListIntent(report);
		intent.setClass(this,NoahReportListWizard.class);
		return intent;
	}
	
	protected Intent createOpenNewReportIntent(XtendReport report,Class activity)
	{
		Intent intent =  super.createOpenNewReportIntent(report,activity);
		// Both flags are forced off for every new report opened from the menu.
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard.saveBetweenWizards",false);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.group.XtendSendWizard.allowInput",false);
		return intent;
	}
}
