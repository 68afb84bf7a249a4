/*
 * Declares conversion between a report and text in two forms, one data string and one line-based
 * template, both bound to a data model.
 */
package welrenix.framework.xtend.report.reportinfo;

import welrenix.framework.xtend.data.XtendDataModelIF;

public interface TextMarshaller {
  XtendDataModelIF getDataModel();
  void setDataModel(XtendDataModelIF dataModel);
  String convertToDataString(XtendReportInfo report);
  void parseFromString(XtendReportInfo report, String dataString);
  void parseFromTemplateString(XtendReportInfo report, String dataString);
}
