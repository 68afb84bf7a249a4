package welrenix.framework.xtend.data.bean;

import welrenix.framework.android.ui.Prototypable;

import org.garret.perst.Persistent;

/**
 * One field of a GenericBean: its display name, editor type (the GenericBean.EDITOR_* codes),
 * editor parameters, current value and validation rules. Unset strings stay null; a new field is
 * enabled and uses editor type 0 (text field).
 */
public class XtendTableField extends Persistent implements Prototypable
{
	private String displayName;
	private int editorType;
	private String params;
	private String value;
	private String validation;
	private boolean enabled = true;

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public int getEditorType()
	{
		return editorType;
	}

	public void setEditorType(int editorType)
	{
		this.editorType = editorType;
	}

	public String getParams()
	{
		return params;
	}

	public void setParams(String params)
	{
		this.params = params;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
		// As in XtendString, only the value setter marks this object for storing.
		modify();
	}

	public String getValidation()
	{
		return validation;
	}

	public void setValidation(String validation)
	{
		this.validation = validation;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * A new, not yet stored field with every property of this one, the value included.
	 */
	public Prototypable createPrototype()
	{
		XtendTableField prototype = new XtendTableField();
		prototype.displayName = this.displayName;
		prototype.editorType = this.editorType;
		prototype.params = this.params;
		prototype.value = this.value;
		prototype.validation = this.validation;
		prototype.enabled = this.enabled;
		return prototype;
	}
}
