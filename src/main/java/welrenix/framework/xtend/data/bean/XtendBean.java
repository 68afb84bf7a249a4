/*
 * Contract for editable beans with an icon, a name, a password-protect value, a data model and a
 * change listener; GenericBean implements it.
 */
package welrenix.framework.xtend.data.bean;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModelIF;

public interface XtendBean extends Editable {

	public String getBeanIcon();

	public String getBeanName();

	public XtendDataModelIF getDataModel();

	public String getPasswordProtect();

	public boolean isConfigurable();

	public void setBeanListener(BeanChangedListener listener);

	public void setDataModel(XtendDataModelIF dataModel);

}
