/*
 * Declares two boolean checks on a report, one for ordinary reports and one for templates.
 */
package welrenix.framework.xtend.report.reportinfo;

import android.content.Context;

public interface ReportInfoValidator {
  public boolean validateReportInfo(Context c, XtendReportInfo r);
  public boolean validateTemplateReportInfo(Context c, XtendReportInfo r);
}
