/*
 * Requires "Flood Height", then normalizes "Details": an unset value becomes "none", and every "!"
 * becomes ".", with the result written back onto the bean.
 */
package xtend.noah;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.bean.BeanValidator;
import welrenix.framework.xtend.data.bean.GenericBean;

public class FormValidator3 implements BeanValidator
{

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

        // first check that the flood height is set
        if (fieldNotSet(entryBean, "Flood Height"))
        {
            throw new RuntimeException("Flood Height must be set.");
        }
        
        if (fieldNotSet(entryBean, "Details"))
        {
            entryBean.setField("Details", "none");
        }
        
        // The field is read back after any default is written, so "none" passes through the
        // replace unchanged; "!" has no regex meaning, so "Rising fast!!" becomes "Rising fast..".
        String value = entryBean.getFieldValueAsString("Details");
        value = value.replaceAll("!", ".");
        entryBean.setField("Details", value);
    }
}
