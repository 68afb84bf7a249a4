/*
 * Rejects an entry bean unless its "Date" and "Time" fields are filled and together name a moment
 * no later than now; each failure leaves as a RuntimeException whose message describes the
 * problem.
 */
package xtend.noah;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.bean.BeanValidator;
import welrenix.framework.xtend.data.bean.GenericBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormValidator implements BeanValidator
{

    /**
     * The "<press to change>" placeholder, the text GPSEditorView3 shows for an empty value,
     * counts as unset just like an empty string.
     */
    private boolean fieldNotSet(GenericBean bean, String field)
    {
        String value = bean.getFieldValueAsString(field);
        if (value.equals("<press to change>") || value.equals(""))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void validate(Editable bean) throws RuntimeException
    {
        GenericBean entryBean = ((GenericBean) bean);

        // first check that the date is set
        if (fieldNotSet(entryBean, "Date"))
        {
            throw new RuntimeException("Date must be set");
        }

        // then check that time is set
        if (fieldNotSet(entryBean, "Time"))
        {
            throw new RuntimeException("Time must be set");
        }

        // finally, check to ensure that the date/time is not past the current
        // date/time
        String date = entryBean.getFieldValueAsString("Date");
        String time = entryBean.getFieldValueAsString("Time");
        // Date and time are joined with one space, so the pair must read as "MM/dd/yyyy" followed
        // by a 12-hour time such as "2:30 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        try
        {
            Date d = sdf.parse(date + " " + time);
            // A time equal to the current millisecond passes; only a later one is rejected.
            if (d.getTime() > System.currentTimeMillis())
            {
                throw new RuntimeException(
                        "Cannot use a future date and time");
            }
        }
        catch (ParseException ex)
        {
            // Only the parse message is kept, so every failure leaves validate as the same
            // exception type.
            throw new RuntimeException(ex.getMessage());
        }
    }
}
