/*
 * Shows one field of a data row as a title, a help line drawn at half the title's size, and an
 * editor view placed in the main area. The first setField call builds the editor through
 * EditorViewFactory and keeps it. Later calls reuse that editor and only refresh its text and its
 * enabled, clickable and focusable state, so one instance can be rebound to another field or row.
 * The displayed value is taken from the row at the field's position, or from the field itself when
 * no row is given.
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

public class RowDataView2 extends RelativeLayout {

	/**
	 * The editor is built lazily by addEditorView and stays null until the first setField call.
	 */
	private TextView title;
	private TextView help;
	private TextView editor;
	/**
	 * Handed to the editor when the factory returns an XtendView.
	 */
	private View parent;
	/**
	 * Decides whether an enabled editor takes clicks and focus. The four-argument setField sets
	 * it, while the three-argument one reads whatever value it already holds.
	 */
	private boolean editable;
	/**
	 * Applied as both the minimum and the maximum width of the editor, so the editor always has
	 * this one width.
	 */
	private int maxWidth;

	public RowDataView2(Context context) {
		super(context);
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.xtend_beanrow3, this);
		final float SUBTITLE_RESIZE_FACTOR = 0.5f;

		title = (TextView) findViewById(R.id.title);
		help = (TextView) findViewById(R.id.help);
		// Sizes are in pixels, so a 32px title gives a 16px help line.
		help.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * SUBTITLE_RESIZE_FACTOR);
	}

	private String getHelpText(XtendTableField f) {
		return "";
	}

	/**
	 * Builds the editor for the field, links it to the parent view and sets how it reacts from the
	 * field's enabled flag and the editable flag. It then adds the editor across the full width of
	 * the layout and asks for a new layout pass.
	 */
	private void addEditorView(XtendTableField field, PerstItemData rowData,
			int fieldPosition, LinearLayout layout) {
		editor = (TextView) EditorViewFactory.getInstance().createView(getContext(),
				field, rowData, fieldPosition);
		System.out.println("editable field = " + field);

		if (editor instanceof XtendView) {
			((XtendView) editor).setParentView(parent);
		}
		// A disabled field always gets a disabled editor, whatever editable holds. An enabled
		// field stays enabled but takes clicks and focus only when editable is true.
		if (field.isEnabled()) {
			editor.setClickable(editable);
			editor.setFocusable(editable);
			editor.setFocusableInTouchMode(editable);
		} else {
			editor.setEnabled(false);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editor.setMaxWidth(maxWidth);
		editor.setMinWidth(maxWidth);
		// Dialog-style editors keep their value on one centred line that scrolls as a marquee
		// instead of wrapping; -1 repeats the marquee without limit.
		if (editor instanceof XtendDialogView) {
			editor.setGravity(Gravity.CENTER);
			editor.setSingleLine();
			editor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			editor.setMarqueeRepeatLimit(-1);
			editor.setHorizontallyScrolling(true);
		}
		layout.addView(editor, lp);
		layout.requestLayout();
	}

	/**
	 * This form leaves the editable flag as it is.
	 */
	public void setField(XtendTableField field, PerstItemData rowData,
			int fieldPosition) {
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		// Only the first call creates the editor; every later call takes the else branch and
		// reuses it.
		if (editor == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
			layout.removeView(editor);
			addEditorView(field, rowData, fieldPosition, layout);
		} else {

			if (editor instanceof XtendDialogView) {
				// The placeholder stands for an empty value of the row, or of the field when there
				// is no row.
				String value = (rowData == null) ? field.getValue() : rowData.getFieldAt(fieldPosition);
				if ((value == null) || (value.equals(""))) {
					editor.setText("<press to change>");
				} else
					editor.setText(value);

			} else
				editor.setText((rowData == null) ? field.getValue() : rowData
						.getFieldAt(fieldPosition));
			// The editor is enabled again explicitly, because a reused editor may have been
			// disabled for an earlier, disabled field.
			if (field.isEnabled()) {
				editor.setEnabled(true);
				editor.setClickable(editable);
				editor.setFocusable(editable);
				editor.setFocusableInTouchMode(editable);
			} else {
				editor.setEnabled(false);
			}
		}

	}
		
	public void setField(XtendTableField field, PerstItemData rowData,
			int fieldPosition, boolean editable) {
		System.out.println("SETTING "+rowData);
		title.setText(field.getDisplayName());
		help.setText(getHelpText(field));
		
		// Stored before either branch runs, since both building and refreshing the editor read it.
		this.editable = editable; 		
		if (editor == null) {
			System.out.println("Editor null");
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
			layout.removeView(editor);
			addEditorView(field, rowData, fieldPosition, layout);
		} else {
			System.out.println("Editor " + editor);	

			if (editor instanceof XtendDialogView) {
				String value = (rowData == null) ? field.getValue() : rowData.getFieldAt(fieldPosition);
				if ((value == null) || (value.equals(""))) {
					editor.setText("<press to change>");
				} else
					editor.setText(value);
			} else
				editor.setText((rowData == null) ? field.getValue() : rowData
						.getFieldAt(fieldPosition));
			if (field.isEnabled()) {
				editor.setEnabled(true);
				editor.setClickable(editable);
				editor.setFocusable(editable);
				editor.setFocusableInTouchMode(editable);
			} else {
				editor.setEnabled(false);
			}
		}

	}
}
