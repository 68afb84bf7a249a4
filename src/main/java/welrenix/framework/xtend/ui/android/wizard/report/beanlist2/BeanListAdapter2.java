/*
 * Backs a list view with the rows of a BeanList. When editable, it adds one extra trailing "add
 * new row" button after the data rows. Each data row is drawn through EditorViewFactory with the
 * list's row view id, or as a plain TextView of the row's toString when no id is set. The button
 * passes its clicks to the context when the context is a click listener, so the hosting screen
 * decides what a new row means.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist2;

import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.wizard.editor.EditorViewFactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

public class BeanListAdapter2 extends BaseAdapter {

	private Context context;
	private BeanList beanList;	
	private boolean editable;
	/**
	 * Created on first use and then reused for the trailing slot, so repeated getView calls return
	 * the same button.
	 */
	private Button addView;

	public BeanListAdapter2(Context context, BeanList list, boolean editable) {
		this.context = context;
		this.beanList = list;
		this.editable = editable;
	}

	public BeanList getBeanList() {
		return beanList;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		View result;
		// This position exists only when getCount added the extra slot. For example, 3 rows give
		// data positions 0..2 and the button at 3.
		if (position == beanList.size()) {
			if (addView == null) {
				addView = new Button(context);
				addView.setText("<press to add new row>");
				addView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Delegating to the context keeps the adapter free of any reference to the
						// hosting screen's type.
						if (context instanceof View.OnClickListener) {
							((View.OnClickListener) context).onClick(v);
						}
					}

				});
			}
			result = addView;
		} else {
			PerstItemData rowData = (PerstItemData) beanList.elementAt(position);
			if (beanList.getRowViewId() != null) {
				// convertView is never reused, so a fresh view is built on each call.
				result = EditorViewFactory.getInstance().createView(context, beanList.getRowViewId(), rowData);
			} else {
				TextView tv = new TextView(context);
				result = tv;
				tv.setText(rowData.toString());
			}
		}
		return result;
	}

	public int getCount() {
		// Editable lists report one more than their size. For example, 3 rows report 4, and the
		// last position is the add button.
		return editable?beanList.size()+1:beanList.size();
	}

	public Object getItem(int position) {
		// The trailing button slot has no backing item, so it yields null.
		if (position < beanList.size()) {
			return beanList.elementAt(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

}
