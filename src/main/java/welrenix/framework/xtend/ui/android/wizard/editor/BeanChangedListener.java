package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;

/**
 * Called for each committed edit to a field that is not part of a row. The views in this package
 * always pass a null container.
 */
public interface BeanChangedListener {

	/**
	 * Data for a bean or list has changed, this is called to indicate the change. If the
	 * data is within a list, the list is also identified. If the data has not been added to
	 * a list the list will be null.
	 * 
	 * @param container - The list containing the bean, or null if not part of a list
	 * @param field - The field in the bean that has changed
	 */
	public abstract void onBeanChanged(GenericBean container,
			XtendTableField field);

}
