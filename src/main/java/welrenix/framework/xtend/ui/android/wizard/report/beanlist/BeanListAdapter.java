/*
 * Presents a BeanList as an expandable list in which each list element is a group and each table
 * field of the list's prototype bean is a child row. The number of children is read once from the
 * prototype at construction, so every group shows the same number of children. Group headers are
 * plain TextViews labelled with a 1-based index and the row's first field. Child rows are RowView
 * instances, created or recycled in getChildView and rebound each time to the field definition and
 * the row's data. Group and child ids are simply their positions.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class BeanListAdapter extends BaseExpandableListAdapter 
{
	/**
	 * Left padding in pixels for group labels, 24 + 12 = 36, applied once when a label is first
	 * built.
	 */
	private static final int LEFT_OFFSET = 24 + 12;
	/**
	 * Children per group, fixed at construction from the prototype's field count and not refreshed
	 * afterwards.
	 */
	private int childCount;
	private BeanList beanList;
	private ExpandableListView list;
	private Context context;
	private boolean editable;

	public BeanListAdapter(Context context,
			               ExpandableListView list, 
			               BeanList beanList,
			               boolean editable) 
	{
		super();
		
		this.list = list;
		this.context = context;
		this.beanList  = beanList;
		this.editable = editable;
		
		GenericBean prototype = (GenericBean)beanList.getPrototype();
		
		// Counted once here, and getChildrenCount returns this same value for every group.
		childCount = prototype.getTableFields().size();
	}

	public Object getChild(int groupPosition, int childPosition) 
	{	
		PerstItemData rowData = (PerstItemData)beanList.elementAt(groupPosition);
		
		// The child object is the row's stored value at the field index, so child N of any group
		// lines up with prototype field N.
		return rowData.getFieldAt(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		// Ids are plain positions, so they shift when rows are inserted or removed.
		return childPosition;
	}

	public View getChildView(int groupPosition, 
			                 int childPosition, 
			                 boolean isLastChild, 
			                 View convertView,
			                 ViewGroup parent) 
	{
		RowView rowView;
		
		GenericBean prototype = (GenericBean)beanList.getPrototype();
		
		XtendTableField tableField = 
			(XtendTableField)prototype.getTableFields().elementAt(childPosition);
		
		PerstItemData rowData = (PerstItemData)beanList.elementAt(groupPosition);
		
		// A new RowView gets half the list's current width as its fixed column width, so a 480 px
		// list gives 240 px.
		if (convertView == null)
		{
			rowView = new RowView(context, list.getWidth() / 2);
			rowView.setField(tableField, rowData, childPosition, editable);
		}
		else
		{
			// A recycled view can be cast to RowView because this adapter returns only RowViews
			// for children; setField swaps in a fresh editor for the new field.
			rowView = (RowView)convertView;
			rowView.setField(tableField, rowData, childPosition, editable);
		}

		System.out.println(tableField + " -> " + groupPosition + " " + childPosition);
		
		// This runs after setField, so the editor that setField just created also receives the
		// list as its parent view.
		rowView.setParent(list);
		
		return rowView;
	}

	public int getChildrenCount(int groupPosition) 
	{
		return childCount;
	}

	public Object getGroup(int groupPosition) 
	{
		return beanList.elementAt(groupPosition);
	}

	public int getGroupCount() 
	{
		return beanList.size();
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, 
			                 boolean isExpanded, 
			                 View convertView,
			                 ViewGroup parent) 
	{
		TextView label;
		
		if (convertView == null)
		{
			// Built only for new labels: full width, wrapped height, and text vertically centred
			// with 10 px top and bottom padding.
			AbsListView.LayoutParams layoutParams  = 
				new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
						AbsListView.LayoutParams.WRAP_CONTENT);

			label = new TextView(context);
			label.setLayoutParams(layoutParams);
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setPadding(LEFT_OFFSET, 10, 0, 10);
		}
		else
		{
			label = (TextView)convertView;
		}
		
		PerstItemData rowData = (PerstItemData)beanList.elementAt(groupPosition);

		// get the first entry as the group title...
		
		String title = rowData.getFieldAt(0);
		System.out.println("Group " + groupPosition + " : " + title);
		
		// A row whose first field is still null shows a placeholder, so group 0 reads "1) <Press
		// to edit>".
		if (title == null)
		{
			label.setText((groupPosition + 1) + ") <Press to edit>");
		}
		else 
		{
			label.setText((groupPosition + 1) + ") " +
		                  title);
		}
		
        return label;
	}

	public boolean hasStableIds() 
	{
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}
}
