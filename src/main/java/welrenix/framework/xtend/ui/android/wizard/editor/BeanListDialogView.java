/*
 * Lets the user pick a value from a named bean list in the application's data model, showing one
 * column of each bean. The field's params supply the list name and the column name. Tapping a row
 * stores that row's displayed text through finalizeValue and closes the dialog.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.perst.PerstXtendBeanList2;
import welrenix.framework.xtend.ui.android.GenericScreen;
import welrenix.framework.xtend.ui.android.XtendApplication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

class BeanListDialogView extends AbstractDialogView implements
		XtendDialogView {

	public BeanListDialogView(Context context) {
		super(context);
	}
	
	private int nameIndex;
	
	@Override
	public Dialog createDialog(Bundle bundle) {
		final Dialog d = new Dialog(getContext());
        d.setTitle(field.getDisplayName()); 
        // Params must be "listName;columnName". For example, "customers;name" selects bean list
        // "customers" and column "name". With fewer than two parts, parameters[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] parameters = field.getParams().split(";");
        final String beanlistName = parameters[0];
        final String displayName = parameters[1];
        final BeanListAdapter adapter = new BeanListAdapter();
        ListView list = new ListView(getContext());
        XtendApplication app = (XtendApplication)((GenericScreen)getContext()).getApplication();
        PerstXtendBeanList2 beanlist = (PerstXtendBeanList2)app.getDataModel().getBean(beanlistName);
        // The column index comes from the list's prototype bean and is kept in a field because the
        // adapter's getView reads it for every row.
        nameIndex = ((GenericBean)beanlist.getPrototype()).getTableFieldIndex(displayName);
        adapter.setBeanList(beanlist);
        list.setAdapter(adapter);
        d.setContentView(list);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The stored value is the row's text, not the bean, so two beans with the same
				// display text store the same value.
				String s = (String)((TextView)view).getText();
				finalizeValue(s);
				setText(s);
				d.dismiss();
			}
        	
        });
        // The override only calls super, so dismissal removes DIALOG_VIEW as the base listener
        // does.
        d.setOnDismissListener(new XtendDialogDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				super.onDismiss(dialog);
			}
        	
        });
        // The base cancel listener clears the stored value.
        d.setOnCancelListener(new XtendDialogCancelListener());
 		return d;
	}

	/**
	 * Each list element is cast to PerstItemData when drawn, so the bean list must hold only that
	 * type.
	 */
	class BeanListAdapter extends BaseAdapter {

		private PerstXtendBeanList2	list;

		public void setBeanList(PerstXtendBeanList2 beanList) {
			this.list = beanList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// A new TextView with padding is built only when Android has no row view to recycle. A
			// recycled view just gets new text.
			if (convertView == null) {
				view = new TextView(getContext());
				((TextView)view).setPadding(10, 10, 10, 10);
				PerstItemData data = (PerstItemData)list.elementAt(position);
				((TextView)view).setText(data.getFieldValueAsString(nameIndex));
			}
			else {
				PerstItemData data = (PerstItemData)list.elementAt(position);
				((TextView)convertView).setText(data.getFieldValueAsString(nameIndex));
				view = convertView;
			}
			return view;
		}

	}
}
