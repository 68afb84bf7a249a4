package welrenix.framework.xtend.ui.android;

import welrenix.framework.xtend.data.perst.PerstXmlDrivenDataModel;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;
import welrenix.framework.xtend.ui.android.wizard.report.group.GenericReportWizard;

import android.app.Application;

import java.util.HashMap;
import java.util.LinkedList;

import xtend.demo.R;

/**
 * Application shared by all framework screens. It holds the loaded data model, named properties
 * published by the application (strings such as "appPackage", the Integer "oldRotation", the
 * String[] "locales"), and the report wizard and report screens that are currently open.
 */
public class XtendApplication extends Application {
	private HashMap<String, Object> properties = new HashMap<String, Object>();
	private PerstXmlDrivenDataModel dataModel;

	/**
	 * The report wizard that is running, or null.
	 */
	private GenericReportWizard currentReport;
	/**
	 * Report screens created and not yet finished, in creation order.
	 */
	private LinkedList<EditorWizard> reportScreens = new LinkedList<EditorWizard>();

	/**
	 * Publishes "locales", the language codes indexed by the LOCALE counter that the login
	 * screen's language list (R.array.languages) sets. Subclasses add their own properties after
	 * calling this.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		addProperty("locales", getResources().getStringArray(R.array.locales));
	}

	/**
	 * A property added again under the same name replaces the earlier value.
	 */
	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * Null when no property has that name.
	 */
	public String getStringProperty(String name) {
		return (String) properties.get(name);
	}

	/**
	 * Null when no property has that name.
	 */
	public Integer getIntProperty(String name) {
		return (Integer) properties.get(name);
	}

	/**
	 * Null when no property has that name.
	 */
	public String[] getArrayProperty(String name) {
		return (String[]) properties.get(name);
	}

	public PerstXmlDrivenDataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(PerstXmlDrivenDataModel dataModel) {
		this.dataModel = dataModel;
	}

	public void reportCreated(GenericReportWizard report) {
		currentReport = report;
	}

	/**
	 * Clears the current report only if it is the one finishing.
	 */
	public void reportFinished(GenericReportWizard report) {
		if (currentReport == report) {
			currentReport = null;
		}
	}

	public void reportScreenCreated(EditorWizard screen) {
		reportScreens.add(screen);
	}

	public void reportScreenFinished(EditorWizard screen) {
		reportScreens.remove(screen);
	}
}
