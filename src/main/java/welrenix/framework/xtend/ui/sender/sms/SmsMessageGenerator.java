/*
 * Contract for building SMS messages from a report's info once its report keyword is set.
 */
package welrenix.framework.xtend.ui.sender.sms;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import java.util.Vector;

public interface SmsMessageGenerator {
	public void setReportKeyword(String reportKeyword);
	public Vector generateReportMessages(XtendReportInfo reportInfo);
}
