/*
 * Holds one named string value of a report, along with an optional parameter string and a
 * semicolon-separated list of validation rules, and persists through Perst. Editors reach it
 * through the wizard class and the intent id it returns. validate checks the current value against
 * each rule in turn and throws on the first one that fails. The data model is transient, so it
 * must be set again after the object is loaded.
 */
package welrenix.framework.xtend.data.xstring;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.DataValidator;
import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.string.XtendStringWizard;

import java.util.Vector;

import org.garret.perst.Persistent;

public class XtendString extends Persistent implements Editable
{
	/**
	 * Not persisted. createPrototype passes this same reference to each copy.
	 */
	private transient XtendDataModelIF dataModel;
	private String name;
	private String params;
	private XtendReportInfo parent;
	private String validation;
	private String value;
	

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
		// Only value changes call modify(), which flags the object so Perst writes it on the next
		// commit; the other setters do not flag it.
		modify();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}


	public Class createEditorWizard()
	{
		return XtendStringWizard.class;
	}

	public Prototypable createPrototype()
	{
		// Copies name, value, params, validation and the data model reference. parent is left null
		// on the copy.
		XtendString prototype = new XtendString();
		prototype.name = this.name;
		prototype.value = this.value;
		prototype.params = this.params;
		prototype.dataModel = this.dataModel;
		prototype.validation = this.validation;
		return prototype;
	}

	public Object cloneInstance()
	{
		return createPrototype();
	}

	public void delete()
	{
	}

	public void setDataModel(XtendDataModelIF dataModel)
	{
		this.dataModel = dataModel;
	}

	public XtendDataModelIF getDataModel()
	{
		return dataModel;
	}

	public void updateStoreValues(String lovName, Vector added, Vector edited, Vector deleted)
	{
	}

	public String getValidation()
	{
		return validation;
	}

	public void setValidation(String validation)
	{
		this.validation = validation;
	}
	public void validate()
	{
		System.out.println(this.validation);
		String rules[] = null;
		// rules are separated by ';'
		if(this.validation!=null)
		{
			// Rules are matched exactly as written, with case and spaces kept. For example,
			// "REQUIRED;MAXLENGTH=10" gives the rules "REQUIRED" and "MAXLENGTH=10". Rules that
			// match none of the branches below are skipped.
			rules = this.validation.split(";");
		}

		if(rules!=null)
		{
			for(int i=0;i<rules.length;i++)
			{
				String rule = rules[i];
				System.out.println("XtendString rule=" + rule);
				if(rule.equals("REQUIRED"))
				{
					// Both null and the empty string fail this rule.
					if(this.value==null||this.value.equals(""))
					{
						throw new RuntimeException(getName() + " must have at value.");
					}
				}
				else if(rule.startsWith("CUSTOM="))
				{
					DataValidator.processCustomValidation(rule, this);
				}
				else if(rule.startsWith("MAXLENGTH="))
				{
					String limitText = rule.substring("MAXLENGTH=".length());
					// A limit that is not an integer makes parseInt throw NumberFormatException. A
					// null value passes this check.
					int max = Integer.parseInt(limitText);
					if(this.value!=null&&this.value.length()>max)
					{
						throw new RuntimeException(getName() + " can only have a maximum of " + max + " row(s)");
					}
				}
				else if(rule.startsWith("MINLENGTH="))
				{
					String limitText = rule.substring("MINLENGTH=".length());
					int min = Integer.parseInt(limitText);
					// A null value counts as length 0. With "MINLENGTH=5", both null and "abc" (3
					// < 5) throw.
					if((this.value==null?0:this.value.length())<min)
					{
						throw new RuntimeException(getName() + " must have a minimum of " + min + " row(s)");
					}
				}
			}
		}
	}

	public XtendReportInfo getParent()
	{
		return this.parent;
	}

	public void setParent(XtendReportInfo p)
	{
		this.parent = p;
	}

	public void close()
	{
	}

	public String getIntentID()
	{
		return "welrenix.framework.xtend.ui.android.wizard.editor.XtendStringWizard.string";
	}
}
