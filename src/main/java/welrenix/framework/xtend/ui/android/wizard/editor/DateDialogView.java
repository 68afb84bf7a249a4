package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date picker button that stores values as month/day/year text.
 */
public class DateDialogView extends AbstractDialogView implements
		DatePickerDialog.OnDateSetListener, XtendDialogView {

	public final static String PRESS_TO_CHANGE = "<press to change>";
	
	public DateDialogView(Context context) {
		super(context);
	}

	/**
	 * @see AbstractDialogView#setXtendTableField(XtendTableField, PerstItemData, int)
	 */
	@Override
	public void setXtendTableField(XtendTableField field,
			PerstItemData rowData, int fieldIndex) {
		// For a field with no row, the base placeholder is replaced with PRESS_TO_CHANGE, which
		// createDialog recognises.
		super.setXtendTableField(field, rowData, fieldIndex);
		if (rowData == null) {
			if (field.getValue() == null || field.getValue().equals(""))
				setText(PRESS_TO_CHANGE);
			else
				setText(field.getValue());
		}
	}

	@Override
	public Dialog createDialog(Bundle bundle) {
		// Either placeholder (a row's empty value shows the base one) means no date is set yet, so
		// today's date is offered. Otherwise the text must be month/day/year: "3/7/Y" gives year
		// Y, month index 2 and day 7.
		String currentText = getText().toString();
		if (currentText.equals(PRESS_TO_CHANGE) || currentText.equals(PRESS_TO_SELECT)) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			currentText = sdf.format(new Date());
		}
		String[] dateComponents = currentText.split("/");
		DatePickerDialog d = new DatePickerDialog(
				getContext(),
				this,
				Integer.parseInt(dateComponents[2]),
				Integer.parseInt(dateComponents[0]) - 1,
				Integer.parseInt(dateComponents[1])
				);
        d.setOnDismissListener(new XtendDialogDismissListener());
        // Cancel shows the stored value again and leaves it unchanged, unlike the base cancel
        // listener.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setXtendTableField(field, rowData, listIndex);
			}
        	
        });
 		return d;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based and nothing is zero-padded: month 0, day 5 becomes "1/5/Y".
		String value = ((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
		setText(value, TextView.BufferType.NORMAL);
		finalizeValue(value);
	}

}
