/*
 * Contract for editors bound to one table field: each takes the field with an optional row and
 * index, a parent view, change and focus listeners, and reports its list index.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.view.View;

public interface XtendView
{
	
	public void setXtendTableField(XtendTableField field, PerstItemData rowData, int fieldIndex);
	

	public void setParentView(View view);

	public void setRowChangedListener(RowChangedListener listener);

	public void setFocusChangedListener(View.OnFocusChangeListener listener);

	public void setBeanChangedListener(BeanChangedListener listener);
	
	public int getListIndex();

}
