/*
 * A child row in the bean list: a title and a smaller help line above an editor view, each held to
 * one fixed width. The layout is inflated once in the constructor. Each setField call swaps the
 * editor in the main_area LinearLayout for a fresh view from EditorViewFactory built for the given
 * field and row, so a recycled RowView can be rebound to any field. The parent view is kept so
 * that editors which are XtendViews receive it, and setParent also passes it to the editor already
 * present.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.wizard.editor.EditorViewFactory;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendDialogView;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendView;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xtend.demo.R;

public class RowView extends RelativeLayout
{
	/**
	 * The list hosting this row, handed to XtendView editors. It is null until setParent is first
	 * called.
	 */
	private View parent;
	private TextView title;
	private TextView help;
	/**
	 * The current editor, replaced on every setField; null before the first call.
	 */
	private TextView editor;
	private boolean editable;
	/**
	 * Used as both minimum and maximum width, so the title, help and editor are all exactly this
	 * wide, for example 240 px.
	 */
	private int maxWidth;

	public RowView(Context context, int maxWidth) 
	{
		super(context);
		this.maxWidth = maxWidth;
		
		LayoutInflater factory = LayoutInflater.from(context);

		// Inflating into this view makes the layout's children reachable through findViewById
		// below.
		factory.inflate(R.layout.xtend_beanrow2, this);
		
		float subtitleResizeFactor = 0.5f;
		
        title = (TextView)findViewById(R.id.title);
        title.setMaxWidth(maxWidth);
        title.setMinWidth(maxWidth);
        
        help = (TextView)findViewById(R.id.help);
        
        // Help text is half the title's pixel size, so a 32 px title gives 16 px help text.
        help.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * subtitleResizeFactor);
        help.setMaxWidth(maxWidth);
        help.setMinWidth(maxWidth);
	}
	
	public void setParent(View parent)
	{
		this.parent = parent;
		
		if (editor instanceof XtendView)
		{
			((XtendView)editor).setParentView(parent);
		}
	}
	
	/**
	 * Returns an empty string for every field, so the help line is blank.
	 */
	private String getHelpText(XtendTableField field)
	{
		return "";
	}
	
	private void addEditorView(XtendTableField field, 
			                   PerstItemData rowData, 
			                   int fieldposition,
			                   LinearLayout layout)
	{
		// The factory's view is used as a TextView for the width, gravity and marquee settings
		// below.
		editor = (TextView)
			EditorViewFactory.getInstance().createView(getContext(), field, rowData, fieldposition);

		System.out.println("editable field = " + field);
		
		// On a new RowView the parent is still null here; setParent, called after setField,
		// supplies it.
		if (editor instanceof XtendView)
		{
			((XtendView)editor).setParentView(parent);
		}
		
		// Enabled fields accept clicks and focus only when the row is editable. Disabled fields
		// are disabled whatever the flag.
		if (field.isEnabled())
		{
			editor.setClickable(editable);
			editor.setFocusable(editable);
			editor.setFocusableInTouchMode(editable);
		}
		else
		{
			editor.setEnabled(false);
		}
		
		LinearLayout.LayoutParams layoutParams =
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
					                      LayoutParams.WRAP_CONTENT);

		editor.setMaxWidth(maxWidth);
		editor.setMinWidth(maxWidth);
		
		// Dialog-style editors show their value centred on one line; a marquee limit of -1 keeps
		// the scrolling repeating.
		if (editor instanceof XtendDialogView)
		{
			editor.setGravity(Gravity.CENTER);
			editor.setSingleLine();
			editor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			editor.setMarqueeRepeatLimit(-1);
			editor.setHorizontallyScrolling(true);
		}

		// The editor is appended after the title and help inside main_area, following the order in
		// which removeView and addView are called.
		layout.addView(editor, layoutParams);

		layout.requestLayout();
	}
	
	/**
	 * This overload passes no row data and leaves editable unchanged, so a new view keeps its
	 * default of false.
	 */
	public void setField(XtendTableField field, int fieldposition)
	{
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.main_area);
		layout.removeView(editor);

		addEditorView(field, null, fieldposition, layout);
	}
	
	public void setField(XtendTableField field, PerstItemData rowData, int fieldposition, boolean editable)
	{
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		
		// Set before addEditorView, which reads the flag to decide whether the editor can be
		// clicked and focused.
		this.editable = editable;

		LinearLayout layout = (LinearLayout)findViewById(R.id.main_area);
		layout.removeView(editor);
		
		addEditorView(field, rowData, fieldposition, layout);
	}
}
