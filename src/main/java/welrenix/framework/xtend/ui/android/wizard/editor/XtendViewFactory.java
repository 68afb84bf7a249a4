/*
 * Creates editor views and rebinds existing ones: one pair works from a table field with an
 * optional row at an index, the other from a view name with arbitrary data.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.content.Context;
import android.view.View;

public interface XtendViewFactory
{
	public View createView(Context context, XtendTableField field, PerstItemData rowData, int fieldIndex);

	public void reinitializeView(View view, Context context, XtendTableField field,PerstItemData rowData, int fieldIndex);

	public View createView(Context context, String viewName, Object data);

	public void reinitializeView(View view, Context context, String viewName, Object data);

}
