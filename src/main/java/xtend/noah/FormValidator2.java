/*
 * Rejects an entry bean whose "GPS Editor" field is empty or still shows the "<press to change>"
 * placeholder, throwing a RuntimeException with a message for the user.
 */
package xtend.noah;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.bean.BeanValidator;
import welrenix.framework.xtend.data.bean.GenericBean;

public class FormValidator2 implements BeanValidator
{

    /**
     * Same unset test as the other form validators: the placeholder or an empty string both count
     * as unset.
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

        // check that the GPS coordinates are set
        if (fieldNotSet(entryBean, "GPS Editor"))
        {
            throw new RuntimeException("GPS Coordinates must be set");
        }
    }
}
