/*
 * Turns a report into a Vector of requests to send, configured with a report keyword and a
 * Context; DefaultHttpHandler returns a single HttpRequest.
 */
package welrenix.framework.xtend.ui.sender.http;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import android.content.Context;

import java.util.Vector;

public interface HttpRequestGenerator
{
	public Vector generateReportRequest(XtendReportInfo reportInfo);
	
	public void setReportKeyword(String keyword);
	
	public void setContext(Context context);

}
