/*
 * List adapter that exposes each table field of one GenericBean as a row, in the bean's field
 * order, building a RowView for each position.
 */
package welrenix.framework.xtend.ui.android.wizard.report.bean;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class GenericBeanAdapter extends BaseAdapter {

	private Context context;
	private ListView list;
	private GenericBean currentBean;
	private boolean editable=false;

	public GenericBeanAdapter(Context context, ListView list,
			GenericBean currentBean,boolean editable) {
		this.list = list;
		this.currentBean = currentBean;
		this.context = context;
		this.editable=editable;
	}

	public int getCount() {
		return currentBean.getTableFields().size();
	}

	public Object getItem(int position) {
		return currentBean.getTableFields().elementAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new RowView is built on every call with half the list's current width, e.g. a 480-pixel
	 * list gives 240-pixel title, help and editor widths; setField runs before setParent, and
	 * setParent then hands the list to the editor.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		RowView rowView = new RowView(context,list.getWidth() / 2);
		rowView.setField(
				(XtendTableField) currentBean.getTableFields().elementAt(
						position),null, position,editable);
		rowView.setParent(this.list);
		return rowView;
	}
}
