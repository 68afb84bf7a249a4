/*
 * Lets callers read and write field values by position instead of name.
 */
package welrenix.framework.xtend.data.bean;

public interface IndexedFieldAccess {

	String getFieldValueAsString(int index);
	void setFieldValueAt(int index, String value);
	
}
