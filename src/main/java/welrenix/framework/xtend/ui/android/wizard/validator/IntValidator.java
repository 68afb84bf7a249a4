/*
 * Checks that text is an integer, or a decimal when allowDecimalPoint is set, and compares it with
 * bound using the flags in type. It first normalizes the text by dropping commas, stripping
 * leading zeros and putting a zero before a bare decimal point, and keeps the result in
 * reformattedValue. Unparseable text, such as a blank value when blanks are not allowed, throws in
 * Long.parseLong or Double.parseDouble, and Validator.validate turns that into false.
 */
package welrenix.framework.xtend.ui.android.wizard.validator;

public class IntValidator extends Validator
{
	/**
	 * Bit flags that may be ORed in setType; for example, EQUALS|GREATER_THAN (3) accepts "10" and
	 * "12" against bound 10.
	 */
	public static final int VALIDATE_EQUALS = 1;
	public static final int VALIDATE_GREATER_THAN = 2;
	public static final int VALIDATE_LESS_THAN = 4;

	private int bound = 0;
	private int type = VALIDATE_EQUALS;
	private boolean allowDecimalPoint = false;

	public void setAllowDecimalPoint(boolean allow)
	{
		this.allowDecimalPoint = allow;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/*
	 * Set the boundary value
	 */
	public void setBound(int value)
	{
		this.bound = value;
	}

	@Override
	public boolean validateAction(String value)
	{
		boolean retStatus = false;
		if (allowBlank && value.equals(""))
		{
			retStatus = true;
		}
		else
		{
			// First remove any commas.
			if (value.indexOf(',') > -1)
			{
				// Each step passes its value to the next, so reformattedValue ends with the fully
				// normalized text; for example, "0,050" becomes "0050" and then "50".
				reformated = true;
				reformattedValue = value.replaceAll(",", "");
				value = reformattedValue;
			}
			if (value.startsWith("0") && value.length() > 1 || value.startsWith("-0") && value.length() > 2)
			{
				reformated = true;
				reformattedValue = removeLeadingZeros(value);
				value = reformattedValue;
			}
			if (allowDecimalPoint && value.startsWith("."))
			{
				reformated = true;
				reformattedValue = "0" + value;
				value = reformattedValue;
			}
			if (allowDecimalPoint && value.startsWith("-."))
			{
				reformated = true;
				if (value.length() > 2)
				{
					reformattedValue = "-0." + value.substring(2);
				}
				else
				{
					reformattedValue = "0.";
				}
				value = reformattedValue;
			}
			long intValue = 0;
			int decimalPoint = value.indexOf('.');
			if (decimalPoint > -1)
			{
				if (!allowDecimalPoint)
				{
					return false;
				}
				if (decimalPoint > 0)
				{
					// Only the integer part is parsed here, so "7.25" gives intValue 7; the full
					// number is compared later with Double.parseDouble.
					intValue = Long.parseLong(value.substring(0, decimalPoint));
				}
				else
				{
					intValue = 0;
				}
			}
			else
			{
				intValue = Long.parseLong(value);
			}
			
			// A match on the integer part still has its decimals checked: with bound 5, "5." and
			// "5.00" pass, while "5.3" passes only if GREATER_THAN is also set.
			if ((type & VALIDATE_EQUALS) == VALIDATE_EQUALS)
			{
				if (intValue == bound)
				{
					retStatus = true;
					if (decimalPoint == value.length() - 1)
					{
						return true;
					}
					else if (decimalPoint > -1)
					{
						if ((type & VALIDATE_GREATER_THAN) == VALIDATE_GREATER_THAN && Double.parseDouble(value) > bound
								|| (type & VALIDATE_LESS_THAN) == VALIDATE_LESS_THAN && Double.parseDouble(value) < bound)
						{
							return true;
						}
						String decimals = value.substring(decimalPoint + 1);
						for (int index = 0; index < decimals.length(); index++)
						{
							if (decimals.charAt(index) != '0')
							{
								return false;
							}
						}
						return true;
					}
				}
			}
			if ((type & VALIDATE_LESS_THAN) == VALIDATE_LESS_THAN && Double.parseDouble(value) < bound)
			{
				retStatus = true;
			}
			if ((type & VALIDATE_GREATER_THAN) == VALIDATE_GREATER_THAN && Double.parseDouble(value) > bound)
			{
				retStatus = true;
			}
		}
		return retStatus;
	}

	/**
	 * Reverses the text and scans from the end of the reversed buffer, which is the front of the
	 * original, deleting zeros and stepping over '-' until another character appears; then it
	 * repairs the result, so "000" becomes "0", "-007" becomes "-7" and "0.5" stays "0.5".
	 */
	private String removeLeadingZeros(String str)
	{
		StringBuffer tempStr = new StringBuffer(str);
		tempStr.reverse();
		for (int i = tempStr.length() - 1; i >= 0; i--)
		{
			if (tempStr.charAt(i) == '0')
			{
				tempStr.deleteCharAt(i);
			}
			else
			{
				if (tempStr.charAt(i) == '-')
				{
					;
				}
				else
				{
					break;
				}
			}
		}
		tempStr.reverse();
		if (tempStr.length() == 0)
		{
			tempStr.append('0');
		}
		else if (tempStr.charAt(0) == '.')
		{
			tempStr.insert(0, '0');
		}
		else if (tempStr.charAt(0) == '-' && tempStr.length() == 1)
		{
			tempStr.insert(1, '0');
		}
		else if ((tempStr.length() >= 2) && (tempStr.charAt(0) == '-' && tempStr.charAt(1) == '.'))
		{
			tempStr.insert(1, '0');
		}
		return tempStr.toString();
	}

}
