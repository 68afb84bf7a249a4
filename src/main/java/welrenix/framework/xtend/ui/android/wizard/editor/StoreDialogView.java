/*
 * Lets the user search and pick from an updatable store of values named by the field's params. The
 * dialog layout has a search box, a result-count prompt and a list. The adapter shows a Perst
 * search Index; each search-box edit runs the filter, which fetches a new Index and swaps it in.
 * Each Index is deallocated when replaced or when the dialog is dismissed. Tapping a row stores
 * its displayed name.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.perst.PerstLOVStore;
import welrenix.framework.xtend.ui.android.GenericScreen;
import welrenix.framework.xtend.ui.android.XtendApplication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.garret.perst.Index;

import xtend.demo.R;

class StoreDialogView extends AbstractDialogView implements
		XtendDialogView {

	private TextView prompt;

	public StoreDialogView(Context context) {
		super(context);
	}
	
	@Override
	public Dialog createDialog(Bundle bundle) {
		final Dialog d = new Dialog(getContext());
        d.setTitle(field.getDisplayName()); 
		d.setContentView(R.layout.xtend_list_dialog);
        final StoreAdapter adapter = new StoreAdapter();
        ListView list = (ListView)d.findViewById(R.id.list);
        // prompt must be assigned before adapter.setLOV below, because setLOV writes the first
        // result count into it.
        prompt = (TextView)d.findViewById(R.id.prompt);
        XtendApplication app = (XtendApplication)((GenericScreen)getContext()).getApplication();
        PerstLOVStore lov = (PerstLOVStore)app.getDataModel().getUpdatableLOV(field.getParams());
        adapter.setLOV(lov);
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String)((TextView)view).getText();
				finalizeValue(s);
				setText(s);
				d.dismiss();
			}
        	
        });
        d.setOnDismissListener(new XtendDialogDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				super.onDismiss(dialog);
				// Releases whichever index is current when the dialog closes. Earlier ones were
				// released as they were replaced.
				adapter.index.deallocate();
			}
        	
        });
        d.setOnCancelListener(new XtendDialogCancelListener());
		EditText filter = (EditText)d.findViewById(R.id.search_box);
		filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters. Clearing the box filters with empty text, which the filter
				// turns into a null criterion.
				adapter.getFilter().filter(s);
			}
		});

 		return d;
	}

	class StoreAdapter extends BaseAdapter implements Filterable {

		private PerstLOVStore	lov;
		/**
		 * The adapter's current result set. Positions in the list are positions in this index.
		 */
		private Index<PerstItemData>	index;
		private Filter	filter;

		public void setLOV(PerstLOVStore lovStore) {
			this.lov = lovStore;
			// The first index is fetched with "" as its criterion, unlike the filter, which passes
			// null for empty text.
			this.index = lov.getSearchIndex("");
			// One match shows "Found 1 result"; zero or two show "Found 0 results" or "Found 2
			// results".
			prompt.setText("Found " + index.size() + " result" + (index.size() == 1 ? "" : "s"));
		}

		@Override
		public int getCount() {
			return index.size();
		}

		@Override
		public Object getItem(int position) {
			return index.getAt(position);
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
		           view =  inflater.inflate(R.layout.xtend_list_dialog_row, null);
		           // Each row shows the store's name column of the item at this index position.
		           PerstItemData data = index.getAt(position);
		           ((TextView)view).setText(data.getFieldValueAsString(lov.getNameIndex()));
			}
			else {
				PerstItemData data = index.getAt(position);
				((TextView)convertView).setText(data.getFieldValueAsString(lov.getNameIndex()));
				view = convertView;
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			// One filter serves every call, so its passes run in turn and the newest text's
			// results are published last.
			if (filter == null) {
				filter = new PerstLOVNameFilter();
			}
			return filter;
		}
		
		private class PerstLOVNameFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String criteria = constraint.toString();
				// For example, name field "title" and typed text "ab" give the criterion
				// "title,ab". Empty text sends null instead.
				Index<PerstItemData> results = lov.getSearchIndex(criteria.equals("") ? 
							null : lov.getNameField() + "," + criteria);
				FilterResults r = new FilterResults();
				// Only the Index and its size are passed on; publishResults reads the size from
				// the Index again.
				r.count = results.size();
				r.values = results;
				return r;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The index being replaced is released here; dismiss releases the last one.
				index.deallocate();
				// The new index becomes the adapter's data before the prompt and the list are
				// refreshed from it.
				index = (Index<PerstItemData>) results.values;
				prompt.setText("Found " + index.size() + " result" + (index.size() == 1 ? "" : "s"));
				// Makes the list redraw from the new index, since getCount and getView read it
				// directly.
				notifyDataSetChanged();
			}
			
		}
	}
	
}
