/*
 * A persistent report made of named Editable data elements, kept in a Vector in the order they
 * were first added, plus a list of updatable LOV names the report depends on. Elements are found
 * by name with a linear search, and addData replaces an element of the same name in place.
 * Conversion to and from text is handed to a TextMarshaller, which is created lazily as a
 * GenericTextMarshaller bound to the current data model. Setting the data model also passes it to
 * every element. clone, createFromTemplate and createPrototype each build a new instance through
 * createInstance and copy the elements and dependencies into it.
 */
package welrenix.framework.xtend.report.reportinfo;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModelAware;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.lov.XtendLOVStore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.Vector;

import org.garret.perst.Persistent;

public class GenericReportInfo extends Persistent
implements XtendReportInfo, Templatable, XtendDataModelAware {
  /**
   * Transient, so it is not part of the stored state; setDataModel also passes it to each element.
   */
  private transient XtendDataModelIF dataModel;
  /**
   * Milliseconds since the epoch, as returned by Date.getTime.
   */
  private long date;
  /**
   * Names of updatable LOVs, with no duplicates; null until the first dependency is added.
   */
  private Vector lovDependencies;
  /**
   * Transient; when it is null, the conversion and parse methods rebuild it as a
   * GenericTextMarshaller.
   */
  private transient TextMarshaller marshaller;
  private String templateName;


  /**
   * Holds Editable elements in the order they were first added; names stay unique because addData
   * replaces a match.
   */
  protected Vector data = new Vector(1, 1);
  /**
   * Starts empty; equals compares reports by this value alone.
   */
  private String id = "";


  /**
   * A replacement keeps the old slot, so for elements [A, B] adding a new B gives [A, newB] and
   * getDefaultBeanOrder is unchanged. In either case the element gets the report's data model and
   * this report as its parent.
   */
  public void addData(Editable o) {
    o.setDataModel(dataModel);
    Editable e = (Editable) getDataForName(o.getName());
    if (e == null) {
      data.addElement(o);
    }
    else {
      int i = data.indexOf(e);
      data.setElementAt(o, i);
    }
    o.setParent(this);
  }


  /**
   * Creates the Vector on first use and ignores a name that is already listed.
   */
  public void addUpdatableLOVDependency(String lovName) {
    if (getLovDependencies() == null)
      setLovDependencies(new Vector());
    if (!getLovDependencies().contains(lovName))
      getLovDependencies().addElement(lovName);
  }

  /**
   * Checks every dependency against the data model in two passes: first for LOVs the model does
   * not define, then for defined ones that are not yet initialized. All collected names go into
   * one RuntimeException. It returns silently when there are no dependencies; otherwise a data
   * model must be set.
   */
  public void checkUpdatableLOVDependencies() {
    int i;
    String lovName;
    XtendLOVStore lovStore;
    StringBuffer sb = null;

    if (getLovDependencies() == null)
      return;

    XtendDataModelIF dataModel = getDataModel();
    for (i = 0; i < getLovDependencies().size(); i++) {
      lovName = (String) getLovDependencies().elementAt(i);
      lovStore = dataModel.getUpdatableLOV(lovName);
      if (lovStore == null) {
        if (sb == null) {
          sb = new StringBuffer();
          sb.append("Undefined dependent list(s):\n");
        }
        sb.append(lovName);
        sb.append("\n");
      }
      if (sb != null)
        sb.append("\n");
    }
    for (i = 0; i < getLovDependencies().size(); i++) {
      lovName = (String) getLovDependencies().elementAt(i);
      lovStore = dataModel.getUpdatableLOV(lovName);
      if (lovStore != null) {
        if (!lovStore.isInitialized()) {
          if (sb == null) {
            sb = new StringBuffer();
            sb.append("Empty dependent list(s):\n");
          }
          sb.append(lovName);
          sb.append("\n");
        }
      }
    }
    if (sb != null) {
      sb.append("\nYou will need to update the application first");
      throw new RuntimeException(sb.toString());
    }
  }

  /**
   * The copy shares the data model and marshaller, keeps the id, and gets each element through
   * cloneInstance. The data model is set before the elements are added so that addData hands it to
   * each one. createInstance decides the runtime class and must return a GenericReportInfo for the
   * cast to succeed.
   */
  public XtendReportInfo clone() {
    int i;
    GenericReportInfo g = (GenericReportInfo) createInstance();
    System.out.println("Cloning: " +g.getClass().getName());
    g.setDataModel(getDataModel());
    g.setMarshaller(marshaller);
    g.setId(id);

    Editable e;
    for (i = 0; i < data.size(); i++) {
      e = (Editable) data.elementAt(i);
      g.addData((Editable)e.cloneInstance());
    }
    if (getLovDependencies() != null) {
      for (i = 0; i < getLovDependencies().size(); i++) {
        g.addUpdatableLOVDependency((String)getLovDependencies().elementAt(i));
      }
    }
    return g;
  }

  /**
   * Lazily creates the marshaller bound to the current data model, then lets it build the string.
   */
  public String convertToDataString() {
    if (marshaller == null) {
      GenericTextMarshaller m = new GenericTextMarshaller();
      m.setDataModel(getDataModel());
      marshaller = m;
    }
    return marshaller.convertToDataString(this);
  }


  /**
   * Unlike clone, this copies elements with createPrototype and does not copy the id, so the
   * target keeps its own id.
   */
  protected void copyFieldsTo(GenericReportInfo r) {
    int i;
    r.setDataModel(getDataModel());
    r.setMarshaller(getMarshaller());

    Editable e;
    for (i = 0; i < data.size(); i++) {
      e = (Editable) data.elementAt(i);
      r.addData((Editable)e.createPrototype());
    }
    if (getLovDependencies() != null) {
      for (i = 0; i < getLovDependencies().size(); i++) {
        r.addUpdatableLOVDependency((String)getLovDependencies().elementAt(i));
      }
    }
  }

  /**
   * Works like clone but carries the template name instead of the id, so the new report starts
   * with an empty id.
   */
  public XtendReportInfo createFromTemplate() {
    int i;
    GenericReportInfo g = (GenericReportInfo) createInstance();
    g.setDataModel(getDataModel());
    g.setMarshaller(marshaller);
    g.setTemplateName(templateName);

    Editable e;
    for (i = 0; i < data.size(); i++) {
      e = (Editable) data.elementAt(i);
      g.addData((Editable)e.cloneInstance());
    }
    if (getLovDependencies() != null) {
      for (i = 0; i < getLovDependencies().size(); i++) {
        g.addUpdatableLOVDependency((String)getLovDependencies().elementAt(i));
      }
    }
    return g;
  }

  public XtendReportInfo createInstance() {
    return new GenericReportInfo();
  }

  public Prototypable createPrototype() {
    GenericReportInfo g = (GenericReportInfo) createInstance();
    copyFieldsTo(g);
    return g;
  }

  /**
   * Deletes each element; the report itself and its dependency list are left as they are.
   */
  public void delete() {
    for (int i = 0; i < data.size(); i++) {
      Editable e = (Editable) data.elementAt(i);
      e.delete();
    }
  }

  /**
   * Two reports are equal when their ids match, whatever their data.
   */
  public boolean equals(Object o) {
    if (o instanceof GenericReportInfo) {
      GenericReportInfo r = (GenericReportInfo) o;
      return r.id.equals(id);
    }
    else
      return false;
  }


  public Vector getData() {
    return data;
  }

  /**
   * Returns null when no element has that name.
   */
  public Class getDataEditorForName(String name) {
    Editable e = (Editable) getDataForName(name);
    return e != null ? e.createEditorWizard() : null;
  }


  /**
   * Linear search by name; the first match wins and null means no match. name must be non-null.
   */
  public Object getDataForName(String name) {
    for (int i = 0; i < data.size(); i++) {
      Editable e = (Editable) data.elementAt(i);
      if (name.equals(e.getName()))
        return e;
    }
    return null;
  }



  public XtendDataModelIF getDataModel() {
    return dataModel;
  }


  /**
   * True only for a BeanList that has a prepopulate store or a prepopulate LOV; other elements and
   * unknown names give false.
   */
  public boolean getDataRequiresBusyScreen(String beanName) {
    Object o = getDataForName(beanName);
    return o instanceof BeanList ?
        (((BeanList)o).getPrepopulateStore() != null || ((BeanList)o).getPrepopulateLov() != null) : false;
  }

  /**
   * Builds a new Date on each call; before setDate it is the epoch.
   */
  public Date getDate() {
    return new Date(date);
  }


  /**
   * Returns the names in data order, which is the order of first addition.
   */
  public String[] getDefaultBeanOrder() {
    String[] beanOrder = new String[data.size()];
    for (int i = 0; i < data.size(); i++) {
      Editable e = (Editable) data.elementAt(i);
      beanOrder[i] = e.getName();
    }
    return beanOrder;
  }

  public String getId() {
    return id;
  }

  public Vector getLovDependencies() {
    return lovDependencies;
  }

  /**
   * Returns null; this class builds no list row view.
   */
  public View getReportListRowView(Context c, int reportListType, int group, View convertView, ViewGroup parent) {
    return null;
  }

  public TextMarshaller getMarshaller() {
    return marshaller;
  }

  public String getTemplateName() {
    return templateName;
  }

  /**
   * Returns the same Vector as getLovDependencies, under the name the XtendReportInfo interface
   * uses.
   */
  public Vector getUpdatableLOVDependencies() {
    return lovDependencies;
  }

  /**
   * Fills the existing elements from a data string through the marshaller, which is created lazily
   * as in convertToDataString.
   */
  public void parseFromString(String s) {
    if (marshaller == null) {
      GenericTextMarshaller m = new GenericTextMarshaller();
      m.setDataModel(getDataModel());
      marshaller = m;
    }
    marshaller.parseFromString(this, s);
  }

  /**
   * Uses the same lazy marshaller set-up, then parses the line-based template format.
   */
  public void parseFromTemplateString(String s) {
    if (marshaller == null) {
      GenericTextMarshaller m = new GenericTextMarshaller();
      m.setDataModel(getDataModel());
      marshaller = m;
    }
    marshaller.parseFromTemplateString(this, s);
  };

  /**
   * Final, so every subclass passes the model to all elements already added.
   */
  public final void setDataModel(XtendDataModelIF m) {
    this.dataModel = m;
    for (int i = 0; i < data.size(); i++) {
      Editable e = (Editable) data.elementAt(i);
      e.setDataModel(m);
    }
  }

  /**
   * date must be non-null.
   */
  public void setDate(Date date) {
    this.date = date.getTime();
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLovDependencies(Vector lovDependencies) {
    this.lovDependencies = lovDependencies;
  }

  public void setMarshaller(TextMarshaller marshaller) {
    this.marshaller = marshaller;
  }

  public void setTemplateName(String s) {
    templateName = s;
  }

  /**
   * For a template named "all items", in any case, added items are passed on to each element. For
   * any other template, or none, added is passed as null, so only edits and deletions reach the
   * elements.
   */
  public void updateTemplate(String lovName, Vector added, Vector edited, Vector deleted) {
    for (int i = 0; i < data.size(); i++) {
      Editable e = (Editable) data.elementAt(i);
      if (getTemplateName() != null && getTemplateName().toLowerCase().equals("all items"))
        e.updateStoreValues(lovName, added, edited, deleted);
      else
        e.updateStoreValues(lovName, null, edited, deleted);
    }
  }

}
