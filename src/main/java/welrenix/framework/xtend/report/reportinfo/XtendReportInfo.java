/*
 * Declares a report as a set of named Editable data elements tied to a data model, with an id, a
 * date, LOV dependencies and conversion to and from text. It also covers copying through clone and
 * createInstance, lookup of elements and their editors by name, and a list row view for display.
 * GenericReportInfo implements it.
 */
package welrenix.framework.xtend.report.reportinfo;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModelAware;
import welrenix.framework.xtend.data.XtendDataModelIF;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.Vector;

public interface XtendReportInfo extends Prototypable, XtendDataModelAware {
  void delete();
  Date getDate();
  void setDate(Date date);
  String getId();
  void setId(String id);
  Vector getUpdatableLOVDependencies();
  View getReportListRowView(Context c, int listType, int group, View row, ViewGroup parent);
  XtendReportInfo clone();
  XtendReportInfo createInstance();
  void parseFromString(String s);
  String convertToDataString();
  Vector getData();
  Class getDataEditorForName(String name);
  Object getDataForName(String name);
  boolean getDataRequiresBusyScreen(String name);
  void addData(Editable o);
  String[] getDefaultBeanOrder();
  void addUpdatableLOVDependency(String lovName);
  void checkUpdatableLOVDependencies();
  XtendDataModelIF getDataModel();
  void setDataModel(XtendDataModelIF dataModel);
}
