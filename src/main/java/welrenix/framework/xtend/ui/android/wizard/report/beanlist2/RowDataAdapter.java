/*
 * Shows the fields of one row as a list, one RowDataView per field. The count comes from the row
 * data, while each field's descriptor is the prototype bean's table field at the same index, so
 * the two are expected to line up. setRowData swaps in another row and refreshes the views.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist2;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RowDataAdapter extends BaseAdapter {
	private Context context;
	private PerstItemData currentRowData;
	private boolean editable;
	private ListView list;
	private GenericBean prototype;

	public RowDataAdapter(Context context, ListView list, GenericBean prototype, PerstItemData rowData, boolean editable) {
		this.list = list;
		this.currentRowData = rowData;
		this.context = context;
		this.editable = editable;
		this.prototype = prototype;
	}

	public void setRowData(PerstItemData rowData) {
		this.currentRowData = rowData;
		// Refreshing makes the list rebuild every field view against the new row.
		notifyDataSetChanged();
	}

	public int getCount() {
		return currentRowData.size();
	}

	public Object getItem(int position) {
		return currentRowData.getFieldAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(list.getWidth());
		// A new view is built on each call and sized to half the list's current width, e.g. a 480
		// px list gives 240 px. Before the list is laid out its width can still be 0.
		RowDataView rowView = new RowDataView(context, list.getWidth() / 2);
		XtendTableField field = (XtendTableField) prototype.getTableFields().elementAt(position);
		rowView.setField(field, currentRowData, position, editable);
		return rowView;
	}
}
