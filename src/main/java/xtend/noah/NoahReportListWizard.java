/*
 * Report list that opens each report with the same two wizard flags set to false that
 * NoahMenuSystem sets on new reports. Everything else is inherited from ReportListWizard.
 */
package xtend.noah;

import welrenix.framework.xtend.ui.android.wizard.report.reportlist.ReportListWizard;

import android.content.Intent;
import android.os.Bundle;

public class NoahReportListWizard extends ReportListWizard
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	protected Intent createOpenReportIntent(int index,boolean readOnly,boolean clone,Class reportClass)
	{
		Intent intent = super.createOpenReportIntent(index,readOnly,clone,reportClass);
		// Added after the superclass builds the intent, so these values replace any it set under
		// the same keys.
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard.saveBetweenWizards",false);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.group.XtendSendWizard.allowInput",false);
		return intent;
	}
}
