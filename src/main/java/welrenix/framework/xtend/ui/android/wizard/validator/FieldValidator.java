/*
 * Contract for checking one text field value; true means it passes.
 */
package welrenix.framework.xtend.ui.android.wizard.validator;

public interface FieldValidator
{
	public boolean validate(String value);

}
