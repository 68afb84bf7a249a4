/*
 * Declares what a data model provides: registration and lookup by name for senders, updaters, LOV
 * stores, beans, reports, queries and validators, plus the init hooks. It also covers LOV lookup,
 * saving and loading, with a temporary layer and a cache. Load, save, change notification and
 * shutdown close out the model's life cycle.
 */
package welrenix.framework.xtend.data;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.xtend.data.bean.BeanValidator;
import welrenix.framework.xtend.data.bean.XtendBean;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.ReportInfoValidator;
import welrenix.framework.xtend.ui.sender.XtendSender;
import welrenix.framework.xtend.ui.updater.XtendUpdater;

import java.util.List;
import java.util.Vector;

public interface XtendDataModelIF
{
	// Manager methods
	public void addSender(String name, XtendSender sender);
	public XtendSender getSender(String name);
	public void addUpdater(String name, XtendUpdater updater);
	public XtendUpdater getUpdater(String name);
	// LOV methods
	public void addUpdatableLOV(String name, XtendLOVStore updatableLOV);
	public XtendLOVStore getUpdatableLOV(String name);
	/**
	 * Returns the stores in the order they were added.
	 */
	public Vector getUpdatebleLOVList();
	// Bean methods
	public void addBean(String name, XtendBean bean);
	public XtendBean getBean(String name);
	public Vector getBeanList();
	// Report methods
	public void addReport(String name, XtendReport report);
	public XtendReport getReport(String name);
	public Vector getReportList();
	// Query/Statistics methods
	public void addQuery(String name, XtendSendReport query);
	public XtendSendReport getQuery(String name);
	public Vector getQueryList();
	// Data Validator methods
	public void addValidator(String name, ReportInfoValidator validator);
	/**
	 * The key is the name that was passed to addValidator.
	 */
	public ReportInfoValidator getValidator(String fieldName);
	// Bean Validator methods
	public void addBeanValidator(String name, BeanValidator validator);
	public BeanValidator getBeanValidator(String name);
	// Data model initialization methods
	public void initBeanValidators(TaskMonitor monitor);
	public void initBeans(TaskMonitor monitor);
	public void initEditors(TaskMonitor monitor);
	public void initLOVs(TaskMonitor monitor);
	public void initManagers(TaskMonitor monitor);
	public void initQueries(TaskMonitor monitor);
	public void initReportValidators(TaskMonitor monitor);
	public void initReports(TaskMonitor monitor);
	public void initSenderUpdaters(TaskMonitor monitor);
	// Data model load/save methods
	public void saveDataModel(TaskMonitor monitor);
	// Bean data model code
	public XtendReport getReportForBean(XtendBean listBean);
	// LOV initialization
	public String getLovTextFile();
	public void setLovTextFile(String lovTextFile);
	public String getLoginPassword();
	// LOV methods
	public void addTempLOV(String name, List lovItems);
	public void clearTempLOVs();
	/**
	 * A temporary list of the same name takes precedence over a cached or stored one.
	 */
	public List getLOV(String name);
	public void saveLOV(String name, List lovItems);
	// LOV cache control
	public void setUseCache(boolean useCache);
	// LOV initialization
	public void loadLOVs(String fileName);
	// LOV load delimiters
	public String getDataDelimiter();
	public void setDataDelimiter(String dataDelimiter);
	public String getItemDelimiter();
	public void setItemDelimiter(String ItemDelimiter);
	// StoreUpdateListener methods
	public void storeChanged(String lovName, Vector addedItems, Vector editedItems, Vector deletedTitles);
	/**
	 * Calls the init hooks in a fixed order; the implementation's loadDataModel relies on it
	 * running first.
	 */
	public void init(TaskMonitor monitor);
	public void shutdown();
	/**
	 * Keys starting with this prefix are temporary LOVs; clearTempLOVs removes exactly those keys,
	 * and normal entries stay.
	 */
	public static final String TEMP_PREFIX = "TeMp_";
}
