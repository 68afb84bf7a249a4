/*
 * Accepts every report and every template report by returning true from both checks.
 */
package welrenix.framework.xtend.report.reportinfo;

import android.content.Context;

public class GenericReportValidator implements ReportInfoValidator {
  public boolean validateReportInfo(Context c, XtendReportInfo r) {
    return true;
  }
  public boolean validateTemplateReportInfo(Context c, XtendReportInfo r) {
    return true;
  }


}
