/*
 * Lets an object get and set the data model it works with.
 */
package welrenix.framework.xtend.data;

public interface XtendDataModelAware
{
	public XtendDataModelIF getDataModel();
	public void setDataModel(XtendDataModelIF dataModel);
}
