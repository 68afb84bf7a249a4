/*
 * One field row made of a title, a smaller help line and an editor view from EditorViewFactory
 * placed in main_area. All three are held to the fixed width given at construction. Each setField
 * call replaces the previous editor with a new one. setParent hands the parent view to an editor
 * that is an XtendView, both the current editor and any built later.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist2;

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

public class RowDataView extends RelativeLayout {
	private View parent;
	private TextView title, help;
	private TextView editor;
	private boolean editable;
	private int maxWidth;

	public RowDataView(Context context, int width) {
		super(context);
		maxWidth = width;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.xtend_beanrow2, this);
		// Help text is half the title's size, e.g. a 20 px title gives 10 px help.
		float subtitleResizeFactor = 0.5f;
		title = (TextView) findViewById(R.id.title);
		title.setMaxWidth(width);
		title.setMinWidth(width);
		help = (TextView) findViewById(R.id.help);
		// getTextSize returns pixels, so the unit must be PX or the size would be scaled a second
		// time.
		help.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * subtitleResizeFactor);
		help.setMaxWidth(width);
		help.setMinWidth(width);
	}

	public void setParent(View parent) {
		this.parent = parent;
		if (editor instanceof XtendView) {
			((XtendView) editor).setParentView(parent);
		}
	}

	private String getHelpText(XtendTableField field) {
		return "";
	}

	private void addEditorView(XtendTableField field, PerstItemData rowData, int fieldPosition, LinearLayout layout) {
		// The cast assumes the factory returns a TextView for the field.
		editor = (TextView) EditorViewFactory.getInstance().createView(getContext(), field, rowData, fieldPosition);
		System.out.println("editable field = " + field);
		if (editor instanceof XtendView) {
			((XtendView) editor).setParentView(parent);
		}
		// An enabled field is interactive only when the row is editable. A disabled field is
		// switched off whatever editable says.
		if (field.isEnabled()) {
			editor.setClickable(editable);
			editor.setFocusable(editable);
			editor.setFocusableInTouchMode(editable);
		} else {
			editor.setEnabled(false);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		editor.setMaxWidth(maxWidth);
		editor.setMinWidth(maxWidth);
		// Dialog-type editors show one centred line that scrolls as an endless marquee (repeat
		// limit -1) instead of wrapping.
		if (editor instanceof XtendDialogView) {
			editor.setGravity(Gravity.CENTER);
			editor.setSingleLine();
			editor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			editor.setMarqueeRepeatLimit(-1);
			editor.setHorizontallyScrolling(true);
		}
		layout.addView(editor, params);
		layout.requestLayout();
	}

	public void setField(XtendTableField field, int fieldPosition) {
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
		// Drops any editor from an earlier call so the row holds a single editor.
		layout.removeView(editor);
		// Null row data builds the editor for the field alone, and the current editable value
		// stays as it is.
		addEditorView(field, null, fieldPosition, layout);
	}

	public void setField(XtendTableField field, PerstItemData rowData, int fieldPosition, boolean editable) {
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		this.editable = editable;
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
		layout.removeView(editor);
		addEditorView(field, rowData, fieldPosition, layout);
	}
}
