package welrenix.framework.xtend.ui.android.wizard.formatter;

/**
 * Implementations turn a raw stored field value into display text.
 */
public interface FieldFormatter {
	/**
	 * Format the input value into a human presentable value.
	 *  
	 * @param value the original value
	 * @return the presentable value
	 */
	public String format(String value);
}
