/*
 * A button that shows one field's stored value, or "<press to select>" when it is empty, and opens
 * an editing dialog when clicked. Subclasses build that dialog in createDialog, and the hosting
 * GenericScreen shows it. setXtendTableField binds either a row (rowData plus a field index) or a
 * standalone field, and it must run before a click, because the dialog and finalizeValue read that
 * binding. A picked value goes through finalizeValue, which writes it to the row or the field,
 * marks it modified and notifies the matching listener.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.GenericScreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

public abstract class AbstractDialogView extends Button implements
		XtendDialogView {
	/**
	 * Only one of the two listeners is used per bind: the row listener when rowData is set, the
	 * bean listener otherwise.
	 */
	private RowChangedListener	rowChangedListener;
	private BeanChangedListener	beanChangedListener;

	public static final String	PRESS_TO_SELECT	= "<press to select>";
	private View				parent;
	/**
	 * Stays -1 until setXtendTableField stores the row's field index, which finalizeValue and
	 * getListIndex then use.
	 */
	protected int				listIndex		= -1;
	protected XtendTableField	field;
	protected PerstItemData		rowData;

	public AbstractDialogView(Context context) {
		super(context);
		setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (parent instanceof ExpandableListView) {
				}
				else if (parent instanceof ListView) {
				}
				System.out.println(v + " focus = " + hasFocus);
			}
		});
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Clicked");
				// The constructor's context is captured here, so a click throws ClassCastException
				// if that context is not a GenericScreen.
				openDialog(context);
			}

		});
	}

	@Override
	public void setXtendTableField(XtendTableField field, PerstItemData rowData,
			int fieldIndex) {
		this.field = field;
		this.rowData = rowData;
		this.listIndex = fieldIndex;
		// A bound row takes precedence over the field's own value. For example, a row whose value
		// at fieldIndex is "" shows PRESS_TO_SELECT even if the field holds a value.
		if (rowData != null) {
			String value = rowData.getFieldAt(fieldIndex);
			if (value == null || value.equals(""))
				setText(PRESS_TO_SELECT);
			else
				setText(value);
		}
		else {
			String value = field.getValue();
			if (value == null || value.equals(""))
				setText(PRESS_TO_SELECT);
			else
				setText(value);
		}
	}

	/**
	 * Assumes the context is a GenericScreen. This view is registered on the screen before dialog
	 * DIALOG_VIEW is shown, and the dismiss listener removes the same id.
	 */
	private void openDialog(Context context) {
		GenericScreen screen = (GenericScreen) context;
		screen.setDialogView(this);
		screen.showDialog(GenericScreen.DIALOG_VIEW);
	}

	@Override
	public void setParentView(View parent) {
		this.parent = parent;
	}

	/**
	 * field must be bound even when writing to a row, because the log line reads its display name.
	 */
	protected void finalizeValue(String value) {
		System.out.println("Setting " + field.getDisplayName() + " to " + value);
		if (rowData == null) {
			field.setValue(value);
			field.modify();
			fireChangeEvent();
		}
		else {
			// The row path writes at listIndex, which is the fieldIndex given to
			// setXtendTableField.
			rowData.setFieldAt(listIndex, value);
			rowData.modify();
			fireChangeEvent();
		}
		// Only an ExpandableListView parent is redrawn, so rows showing the changed data pick up
		// the new value.
		if (parent instanceof ExpandableListView) {
			((ExpandableListView) parent).invalidateViews();
		}
	}

	@Override
	abstract public Dialog createDialog(Bundle bundle);

	@Override
	public void setRowChangedListener(RowChangedListener rcl) {
		this.rowChangedListener = rcl;
	}

	@Override
	public void setBeanChangedListener(BeanChangedListener bcl) {
		this.beanChangedListener = bcl;
	}

	private void fireChangeEvent() {
		if (this.rowData != null) {
			if (this.rowChangedListener != null) {
				// The list argument is always null and the row argument always -1, so listeners
				// get only the changed row data.
				this.rowChangedListener.onRowChanged(null, this.rowData, -1);
			}
		}
		else {
			if (this.beanChangedListener != null) {
				this.beanChangedListener
						.onBeanChanged(null, this.field);
			}
		}
	}

	/**
	 * Removes dialog DIALOG_VIEW on dismiss, which is the id openDialog shows.
	 */
	public class XtendDialogDismissListener implements
			DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			((GenericScreen) getContext()).removeDialog(GenericScreen.DIALOG_VIEW);
		}
	};

	/**
	 * Cancelling counts as clearing the value: the empty string is stored and a change event
	 * fires.
	 */
	public class XtendDialogCancelListener implements
			DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			setText(PRESS_TO_SELECT);
			finalizeValue("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

	}
	
	/* (non-Javadoc)
	 * @see welrenix.framework.xtend.ui.android.wizard.editor.XtendDialogView#setFocusChangedListener(android.view.View.OnFocusChangeListener)
	 */
	@Override
	public void setFocusChangedListener(OnFocusChangeListener fcl) {
		// A View holds a single focus listener, so this replaces the logging listener set in the
		// constructor.
		this.setOnFocusChangeListener(fcl);
		
	}
	
	/**
	 * @return the listIndex
	 */
	@Override
	public int getListIndex() {
		return listIndex;
	}
}
