/*
 * Lets the user pick one string from a list of values held in the application's data model, named
 * by the field's params. Rows are inflated from the shared row layout. Tapping a row stores its
 * text through finalizeValue and dismisses the dialog. Cancelling clears the value through the
 * base cancel listener.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.ui.android.GenericScreen;
import welrenix.framework.xtend.ui.android.XtendApplication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import xtend.demo.R;

class LOVDialogView extends AbstractDialogView implements
		XtendDialogView {

	public LOVDialogView(Context context) {
		super(context);
	}
	
	@Override
	public Dialog createDialog(Bundle bundle) {
		final Dialog d = new Dialog(getContext());
        d.setTitle(field.getDisplayName()); 
        ListView list = new ListView(getContext());
        final LOVAdapter adapter = new LOVAdapter();
        XtendApplication app = (XtendApplication)((GenericScreen)getContext()).getApplication();
        // The list is looked up each time a dialog is created, so changes in the data model appear
        // the next time it opens.
        adapter.setLOV(app.getDataModel().getLOV(field.getParams()));
        list.setAdapter(adapter);
        d.setContentView(list);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row layout's root must be a TextView, because both this cast and getView
				// rely on it.
				String s = (String)((TextView)view).getText();
				finalizeValue(s);
				setText(s);
				d.dismiss();
			}
        	
        });
        d.setOnDismissListener(new XtendDialogDismissListener());
        d.setOnCancelListener(new XtendDialogCancelListener());
 		return d;
	}

	class LOVAdapter extends BaseAdapter {

		/**
		 * Elements are cast to String in getView, so the list must hold only strings.
		 */
		private List lov;

		public void setLOV(List lovList) {
			this.lov = lovList;
		}

		@Override
		public int getCount() {
			return lov.size();
		}

		@Override
		public Object getItem(int position) {
			return lov.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		           // Inflated with no parent, so the row gets no layout params from the list.
		           view =  inflater.inflate(R.layout.xtend_list_dialog_row, null);
		           ((TextView)view).setText((String)lov.get(position));
			}
			else {
				((TextView)convertView).setText((String)lov.get(position));
				view = convertView;
			}
			return view;
		}

	}
}
