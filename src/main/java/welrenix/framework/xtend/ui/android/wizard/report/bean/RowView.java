/*
 * Row layout for one bean field: a title with the field's display name, a smaller help line, and
 * an editor view made by EditorViewFactory, all fixed to the width given at construction. Each
 * setField call removes the previous editor and adds a fresh one for the field, so a row can be
 * rebound without stacking editors. setParent passes the list to the editor once it exists.
 */
package welrenix.framework.xtend.ui.android.wizard.report.bean;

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

public class RowView extends RelativeLayout {

	private TextView title;
	private TextView help;
	private TextView editor;
	private int maxWidth;
	private View parent;
	private boolean editable;
	
	public RowView(Context context, int maxWidth) {
		super(context);
		this.maxWidth = maxWidth;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.xtend_beanrow2, this);

		float subtitleResizeFactor = 0.5f;

		title = (TextView) findViewById(R.id.title);
		title.setMaxWidth(maxWidth);
		title.setMinWidth(maxWidth);

		help = (TextView) findViewById(R.id.help);
		// Help text is half the title's pixel size, e.g. a 24 px title gives 12 px help.
		help.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * subtitleResizeFactor);
		help.setMaxWidth(maxWidth);
		help.setMinWidth(maxWidth);
	}

	public void setParent(View parent) {
		this.parent = parent;
		// The adapter calls setParent after setField, so the editor created there first gets a
		// null parent and receives the list here.
		if (editor instanceof XtendView) {
			((XtendView) editor).setParentView(parent);
		}
	}

	private String getHelpText(XtendTableField field) {
		return "";
	}
	
	private void addEditorView(XtendTableField field, PerstItemData rowData,int fieldPosition,
			LinearLayout layout) {
		editor = (TextView) EditorViewFactory.getInstance().createView(
				this.getContext(), field, rowData,fieldPosition);
		if(editor instanceof XtendView) {
			((XtendView)editor).setParentView(parent);
		}

		// A disabled field's editor is disabled outright; an enabled one is clickable and
		// focusable only when the row is editable.
		if (field.isEnabled()) {
			editor.setClickable(editable);
			editor.setFocusable(editable);
			editor.setFocusableInTouchMode(editable);
		} else {
			editor.setEnabled(false);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editor.setMaxWidth(maxWidth);
		editor.setMinWidth(maxWidth);

		// Dialog-style editors show one centred line that scrolls as a marquee without limit (-1)
		// when the text is too long.
		if(editor instanceof XtendDialogView){
			editor.setGravity(Gravity.CENTER);
			editor.setSingleLine();
			editor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			editor.setMarqueeRepeatLimit(-1);
			editor.setHorizontallyScrolling(true);
		}
		layout.addView(editor, params);
		layout.requestLayout();
	}
	
	/**
	 * This overload leaves the editable flag as it was, false unless an earlier four-argument call
	 * set it.
	 */
	public void setField(XtendTableField field, int fieldPosition) {
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));

		LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
		layout.removeView(editor);
		addEditorView(field, null, fieldPosition, layout);
	}
	
	public void setField(XtendTableField field,PerstItemData rowData, int fieldPosition,boolean editable) {
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		this.editable=editable;
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
		layout.removeView(editor);
		addEditorView(field, rowData, fieldPosition, layout);
	}
}
