/*
 * Application object that, on creation, registers the app's name, package, icon, logo and
 * framework class and file settings as properties read from string resources. It also holds a
 * flood list that screens can share through it.
 */
package xtend.noah;

import welrenix.framework.xtend.ui.android.XtendApplication;

import java.util.LinkedList;

public class NoahApplication extends XtendApplication {

	/**
	 * Null until setFloodList is called; the getter hands back the stored reference itself.
	 */
	private LinkedList<FloodDetail> floodList = null;

	
	public void onCreate() {
		super.onCreate();
		addProperty("app_name", getResources().getString(R.string.app_name));
		addProperty("appPackage", getResources().getString(R.string.appPackage));
		addProperty("app_icon", getResources().getString(R.string.app_icon));
		addProperty("app_logo", getResources().getString(R.string.app_logo));
		addProperty("dataModelClass", getResources().getString(R.string.dataModelClass));
		addProperty("editorFactoryClass", getResources().getString(R.string.editorFactoryClass));
		addProperty("dataModelFile", getResources().getString(R.string.dataModelFile));
		addProperty("menuClass", getResources().getString(R.string.menuClass));
		addProperty("menuFileName", getResources().getString(R.string.menuFileName));		
	}

	public LinkedList<FloodDetail> getFloodList() {
	
		return floodList;
	}

	public void setFloodList(LinkedList<FloodDetail> floodList) {
		this.floodList = floodList;
	}
}
