/*
 * Shows an XtendMediaList in a ListView with one MediaListRowView per entry. An empty list shows a
 * single placeholder row instead: an instruction row with a camera icon when editable, otherwise a
 * "no pictures" text. getView builds a new view on every call and never reuses convertView.
 */
package welrenix.framework.xtend.ui.android.wizard.report.camera;

import welrenix.framework.xtend.data.media.XtendMediaList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import xtend.demo.R;

public class MediaListAdapter extends BaseAdapter {

	private XtendMediaList currentList;

	private Context context;

	private ListView list;

	/**
	 * Picks which placeholder is shown when the list is empty.
	 */
	private boolean editable;

	public MediaListAdapter(Context context, ListView list,
			XtendMediaList currentList, boolean editable) {

		super();
		this.list = list;
		this.currentList = currentList;
		this.context = context;
		this.editable = editable;
	}

	public int getCount() {
		// An empty list still reports one row so the placeholder appears; 3 entries give 3.
		return this.currentList.size() == 0 ? 1 : this.currentList.size();
	}

	public Object getItem(int position) {
		// The placeholder row has no item, so it returns null.
		return this.currentList.size() == 0 ? null : this.currentList
				.elementAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public android.view.View getView(int position, View convertView,
			ViewGroup parent) {
		View view;
		if (this.currentList.size() == 0 && position == 0) {
			if (this.editable) {
				// add little instruction but only if the thing is editable
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(R.layout.xtend_menurow, null);
				TextView text = (TextView) view.findViewById(R.id.title);
				text.setText(R.string.take_pictures);
				ImageView image = (ImageView) view.findViewById(R.id.icon);

				// The icon is found by name within the package named by the appPackage string
				// resource.
				int iconId = context.getResources().getIdentifier(
						"camera_icon", "drawable",
						context.getResources().getString(R.string.appPackage));
				image.setImageResource(iconId);

			} else {
				// empty row.
				view = new TextView(context);
				((TextView)view).setText(R.string.no_pictures);
			}

		} else {
			// Each row view decodes its own thumbnail unless the entry already holds one.
			view = new MediaListRowView(this.context, this.currentList
					.elementAt(position));
		}
		return view;
	}

}
