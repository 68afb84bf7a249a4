/*
 * Row layout for one bean field that shows either a help question or, if there is none, the
 * field's display name, above an editor from EditorViewFactory. The help text is a string resource
 * whose name is derived from the display name and looked up in the package given by the
 * application's appPackage property. The editor is created on the first setField call and reused
 * afterwards. Later calls only refresh a dialog-style editor's text and reapply enabled, clickable
 * and focusable state.
 */
package welrenix.framework.xtend.ui.android.wizard.report.bean2;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.XtendApplication;
import welrenix.framework.xtend.ui.android.wizard.editor.EditorViewFactory;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendDialogView;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xtend.demo.R;

/**
 * Custom row view
 * for FieldObjects in a GenericBean.
 * Layout file: xtend_beanrow3.xml.
 * 
 * Help texts are looked up as
 * string resources.
 *
 */
public class RowView extends RelativeLayout {

	private TextView title;
	private TextView help;
	private TextView editor;
	private int maxWidth;
	private View parent;
	private boolean editable;

	public RowView(Context context) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.xtend_beanrow3, this);

		title = (TextView) findViewById(R.id.title);

		help = (TextView) findViewById(R.id.help);
	}

	private String generateHintName(String name) {
		// Lowercases the name and turns each space into an underscore, e.g. "First Name" becomes
		// "q_first_name".
		return "q_" + name.toLowerCase().replaceAll(" ", "_");
	}

	private String getHelpText(XtendTableField field) {

		String helpText = "";

		// Any failure yields empty help: a context that is not an Activity, or an application that
		// is not an XtendApplication, fails the casts, and an unknown name makes getIdentifier
		// return 0, which getString rejects with an exception.
		try {
			String hintIdName = generateHintName(field.getDisplayName());
			String packageName = ((XtendApplication) ((Activity) getContext())
					.getApplication())
					.getStringProperty("appPackage");
			int hintId = getResources().getIdentifier(hintIdName, "string",
					packageName);
			helpText = getResources().getString(hintId);
		} catch (Exception e) {
			// no help text resource for this field
		}

		return helpText;
	}

	private void addEditorView(XtendTableField field, PerstItemData rowData,
			int fieldPosition, LinearLayout layout) {
		editor = (TextView) EditorViewFactory.getInstance().createView(
				this.getContext(), field, rowData, fieldPosition);
		if (editor instanceof XtendView) {
			((XtendView) editor).setParentView(parent);
		}

		// An enabled field's editor accepts clicks and focus only when the row is editable; a
		// disabled field's editor is disabled whatever the flag.
		if (field.isEnabled()) {
			editor.setClickable(editable);
			editor.setFocusable(editable);
			editor.setFocusableInTouchMode(editable);
		} else {
			editor.setEnabled(false);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editor.setMaxWidth(maxWidth);
		editor.setMinWidth(maxWidth);

		// Dialog-style editors show a centred single line that scrolls as a marquee endlessly (-1)
		// when the text is too long.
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

	private String getLabelText(XtendTableField field) {
		String labelText = null;

		try {
			Context context = this.getContext();
			String labelIdName = field.getDisplayName();

			int labelId = context.getResources().getIdentifier(labelIdName,
					"string", context.getPackageName());
			labelText = context.getResources().getString(labelId);
		} catch (Exception e) {
			System.out.println("No custom label for: " + field.getDisplayName());
			labelText = field.getDisplayName();
		}

		return labelText;
	}

	/**
	 * sets a XtendTableField in the RowView
	 * 
	 * @param field the XtendTableField to set in the row
	 * @param fieldPosition the position of the field
	 */
	public void setField(XtendTableField field, int fieldPosition) {

		String helpText = getHelpText(field);
		// A help text replaces the title; GONE also removes the hidden view's space, so only one
		// of the two lines takes room.
		if (!helpText.equals("")) {
			System.out.println("help");
			title.setVisibility(View.GONE);
			help.setVisibility(View.VISIBLE);
			help.setText(helpText);
		} else {
			System.out.println("label");
			title.setVisibility(View.VISIBLE);
			help.setVisibility(View.GONE);
			title.setText(field.getDisplayName());
		}

		// Only the first call creates the editor; later calls update the existing view rather than
		// replacing it.
		if (editor == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
			layout.removeView(editor);
			addEditorView(field, null, fieldPosition, layout);
		} else {
			if (editor instanceof XtendDialogView) {
				// Only dialog-style editors get their text refreshed here; a null or empty value
				// shows the "<press to change>" prompt instead.
				if (field.getValue() != null && !field.getValue().equals("")) {
					editor.setText(field.getValue());
				} else {
					editor.setText("<press to change>");
				}
			}
			if (field.isEnabled()) {
				// Enabled is set back to true because an earlier bind may have disabled this
				// editor.
				editor.setEnabled(true);
				editor.setClickable(editable);
				editor.setFocusable(editable);
				editor.setFocusableInTouchMode(editable);
			} else {
				editor.setEnabled(false);
			}
		}
	}

	/**
	 * sets a XtendTableField in the RowView as editable
	 * (or non editable)
	 * 
	 * @param field the XtendTableField to set in the row
	 * @param rowData the rowData for the row
	 * @param fieldPosition the position of the field
	 * @param editable wether the field is editable or not
	 */
	public void setField(XtendTableField field, PerstItemData rowData,
			int fieldPosition, boolean editable) {

		String helpText = getHelpText(field);
		if (!helpText.equals("")) {
			System.out.println("help");
			title.setVisibility(View.GONE);
			help.setVisibility(View.VISIBLE);
			help.setText(helpText);
		} else {
			System.out.println("label");
			title.setVisibility(View.VISIBLE);
			help.setVisibility(View.GONE);
			title.setText(field.getDisplayName());
		}

		// Stored before the editor is created, since addEditorView reads it.
		this.editable = editable;

		if (editor == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_area);
			layout.removeView(editor);
			addEditorView(field, null, fieldPosition, layout);
		} else {
			// Other editor types keep whatever text they already show; only dialog-style ones are
			// refreshed from the field value.
			if (editor instanceof XtendDialogView) {
				if (field.getValue() != null && !field.getValue().equals("")) {
					editor.setText(field.getValue());
				} else {
					editor.setText("<press to change>");
				}
			}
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
