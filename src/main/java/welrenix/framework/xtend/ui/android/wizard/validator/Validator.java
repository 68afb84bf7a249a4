/*
 * Base for field validators: validate clears the reformatting state, runs the subclass's
 * validateAction, and turns any exception into false.
 */
package welrenix.framework.xtend.ui.android.wizard.validator;

public abstract class Validator implements FieldValidator
{
	protected boolean allowBlank;
	
	protected boolean reformated;
	
	protected String reformattedValue;
	
	public boolean getReformatted()
	{
		return reformated;
	}
	
	public String getReformattedValue()
	{
		return reformattedValue;
	}
	
	public void setAllowBlank(boolean allow)
	{
		allowBlank = allow;
	}
	
	public final boolean validate(String value)
	{
		boolean retStatus = false;
		try
		{
			// Clearing first means that a previous call's reformatting is never reported for this
			// value.
			reformated = false;
			reformattedValue = null;
			retStatus = validateAction(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retStatus;
	}
	
	public abstract boolean validateAction(String value);

}
