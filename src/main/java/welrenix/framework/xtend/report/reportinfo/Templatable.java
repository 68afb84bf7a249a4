/*
 * Declares the template operations: naming, creating a report from a template, parsing template
 * text and applying store updates.
 */
package welrenix.framework.xtend.report.reportinfo;

import java.util.Vector;

public interface Templatable {
  String getTemplateName();
  XtendReportInfo createFromTemplate();
  void setTemplateName(String s);
  void parseFromTemplateString(String s);
  void updateTemplate(String store, Vector added, Vector edited, Vector deleted);
}
