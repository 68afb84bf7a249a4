package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TimeDialogView extends AbstractDialogView implements TimePickerDialog.OnTimeSetListener, XtendDialogView
{
	public static final String PRESS_TO_CHANGE="<press to change>";
		
	public TimeDialogView(Context context)
	{
		super(context);
	}

	@Override
	public void setXtendTableField(XtendTableField field, PerstItemData rowData, int fieldIndex)
	{
		super.setXtendTableField(field, rowData, fieldIndex);
		if(rowData==null)
		{
			if(field.getValue()==null || field.getValue().equals(""))
			{
				setText(PRESS_TO_CHANGE);
			}
			else
			{
				setText(field.getValue());
			}
		}
	}

	@Override
	public Dialog createDialog(Bundle savedState)
	{
		String currentText=getText().toString();
		// Either placeholder (a row's empty value shows the base one) has no time to parse, so the
		// picker is seeded with the current time in the same "h:mm a" shape parsed below.
		if(currentText.equals(PRESS_TO_CHANGE) || currentText.equals(PRESS_TO_SELECT))
		{
			SimpleDateFormat sdf=new SimpleDateFormat("h:mm a");
			currentText=sdf.format(new Date());
		}
		String[] data=currentText.split(" ");
		String[] timeComponents=data[0].split(":");
		System.out.println(Arrays.toString(data)+" "+Arrays.toString(timeComponents));
		// Converts the shown 12-hour text to the picker's 24-hour hour: "3:05 PM" gives 15,
		// "12:30 PM" stays 12 and "12:30 AM" gives 0. The text must have the form "h:mm X", or the
		// parse and index below fail.
		Dialog d=new TimePickerDialog(getContext(), this,Integer.parseInt(timeComponents[0])%12+(data[1].equals("PM")?12:0), Integer.parseInt(timeComponents[1]), false);
		d.setOnDismissListener(new XtendDialogDismissListener());
		
		d.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling shows the stored value again, so the next open starts from it.
				TimeDialogView.this.setXtendTableField(field, rowData, listIndex);
			}
		});
		return d;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute)
	{
		StringBuilder sb=new StringBuilder();
		// Converts back to 12-hour text with minutes padded to two digits: hour 15 and minute 5
		// give "3:05 PM", and hour 12 gives PM.
		if(hour>12)
		{
			sb.append(hour-12);
			sb.append(":");
			sb.append(((minute<10)?"0":"")+minute);
			sb.append(" PM");
		}
		else
		{			
			sb.append(hour);
			sb.append(":");
			sb.append(((minute<10)?"0":"")+minute);
			if(hour==12)
			{
				sb.append(" PM");
			}
			else
			{
				sb.append(" AM");
			}
		}
		String value=sb.toString();
		setText(value, TextView.BufferType.NORMAL);
		finalizeValue(value);
	}

}
