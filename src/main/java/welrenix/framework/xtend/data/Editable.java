package welrenix.framework.xtend.data;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import java.util.Vector;

/**
 * Validation strings from getValidation are made of the tags below, separated by ';'. Tags ending
 * in '=' are prefixes that take a value, such as "MAXLENGTH=5" or "CUSTOM=a,b"; the others must
 * match a whole segment.
 */
public interface Editable extends XtendDataModelAware, Prototypable {

	// Validation Tags
	public final static String REQUIRED = "REQUIRED";
	public final static String NONEMPTY = "NONEMPTY";
	public final static String MAXLENGTH = "MAXLENGTH=";
	public final static String MINLENGTH = "MINLENGTH=";
	/**
	 * Only bean validation reads this tag; a '+' in the rule allows more than one filled field.
	 */
	public final static String REQUIRE = "REQUIRE=";
	public final static String CHECKCELLS = "CHECKCELLS";

	/**
	 * Takes comma-separated names, each looked up through the data model's getBeanValidator.
	 */
	public final static String CUSTOM = "CUSTOM=";
	
	void setDataModel(XtendDataModelIF dataModel);
	XtendDataModelIF getDataModel();

	/**
	* Returns the name of the editable item (report instance, task list, etc.)
	* @return String name for the item
	**/
	String getName();

	/**
	* Reset the name of the item.
	* @param newName The new name for the item (report instance, task list, etc.)
	**/
	void setName(String newName);

	/**
	* Get the parent for this Editable.
	* @return The XtendReportInfo that contains this item.
	**/
	XtendReportInfo getParent();

	/**
	* Set the parent for this Editable.
	* @param parent The XtendReportInfo that this item belongs to.
	**/
	void setParent(XtendReportInfo parent);

	/**
	* Gets the intentID for this Editable; the intentID will be launched to do the editing.
	* @return The intentID for this Editable; the intentID will be launched to do the editing.
	**/
	String getIntentID();

	/**
	 * Provides a means to validate the data as it is entered by a user.
	**/
	void validate();

	/**
	 * Create an appropriate Wizard for editing this data.
	 * @return The editor wizard class for this data.
	 */
	Class createEditorWizard();

	/**
	 * Update store values (during Reset Report or Reset Store of a Store Wizard).
	**/
	void updateStoreValues(String wizardID, Vector fieldMappings, Vector definitions, Vector storeValues);

	/**
	* Creates a clone of this instance.
	* @return A clone of this instance.
	**/
	Object cloneInstance();

	/**
	 * Closes all open resources.
	**/
	void close();

	/**
	 * Remove the underlying stored object.
	**/
	void delete();

	/**
	 * Null means no rules, and DataValidator then skips the rule checks.
	 */
	public String getValidation();
	public void setValidation(String validation);

}
