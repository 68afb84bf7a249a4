/*
 * Keeps a registry of named senders, updaters, updatable LOV stores, beans, reports, queries and
 * validators, each held in a name map and, for most kinds, an ordered vector. Subclasses fill
 * these registries through the abstract init hooks, which init calls in a fixed order.
 * loadDataModel runs init, then loads each LOV store and builds templates for reports that allow
 * them. LOV lists are looked up in a temporary layer, then an in-memory cache, then PerstProvider
 * storage under a "LOV-" key prefix; loadLOVs parses a text file into such lists. The model
 * registers as listener on every updatable LOV store, and storeChanged passes each change to the
 * templates of reports that allow templates.
 */
package welrenix.framework.xtend.data;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.android.util.FileReader;
import welrenix.framework.xtend.data.bean.BeanValidator;
import welrenix.framework.xtend.data.bean.XtendBean;
import welrenix.framework.xtend.data.lov.StoreUpdateListener;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.ReportList;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.ReportInfoValidator;
import welrenix.framework.xtend.report.reportinfo.Templatable;
import welrenix.framework.xtend.ui.sender.XtendSender;
import welrenix.framework.xtend.ui.updater.XtendUpdater;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class XtendDataModel implements StoreUpdateListener, XtendDataModelIF
{
	// Manager members
	private Hashtable<String, XtendSender> senderMap = new Hashtable<String, XtendSender>();
	/**
	 * Keeps senders in the order they were added, beside senderMap for lookup by name.
	 */
	private Vector<XtendSender> senderList = new Vector<XtendSender>();
	private Hashtable updaterMap = new Hashtable();
	private Vector updaterList = new Vector();
	// Data members
	protected Hashtable updatableLOVMap = new Hashtable();
	/**
	 * Kept in step with updatableLOVMap by addUpdatableLOV, so it holds at most one store per
	 * name.
	 */
	protected Vector updatableLOVList = new Vector();
	private Hashtable beanMap = new Hashtable();
	private Vector beanList = new Vector();
	// Report members
	private Hashtable reportMap = new Hashtable();
	private Vector reportList = new Vector();
	// Query/Statistics members
	private Hashtable queryMap = new Hashtable();
	private Vector queryList = new Vector();
	// Report Validator members
	private Hashtable validatorMap = new Hashtable();
	// Bean Validator members
	protected Hashtable beanValidatorMap = new Hashtable();
	// LOV source file
	private String lovTextFile = "lov.txt";
	// LOV cache controls
	private boolean useCache = true;
	/**
	 * Keys are LOV names; temporary lists use keys prefixed with TEMP_PREFIX so they can be told
	 * apart and cleared.
	 */
	private Hashtable cache = new Hashtable(); 
	// LOV load state and delimiters
	private String currentName;
	private List currentList;
	private String dataDelimiter = ";";
	private String itemDelimiter = ":";
	// LOV Store name prefix
	private static final String lovPrefix = "LOV-";
	// Manager methods
	public void addSender(String name, XtendSender sender)
	{
		// A repeated name replaces the map entry, but the list still gains the new sender, so the
		// earlier one stays in the list.
		senderMap.put(name, sender);
		senderList.addElement(sender);
	}
	public XtendSender getSender(String name)
	{
		return senderMap.get(name);
	}
	/**
	 * For internal use only
	 */
	Vector<XtendSender> getSenderList()
	{
		return senderList;
	}
	public void addUpdater(String name, XtendUpdater updater)
	{
		updaterMap.put(name, updater);
		updaterList.addElement(updater);
	}
	public XtendUpdater getUpdater(String name)
	{
		return (XtendUpdater)updaterMap.get(name);
	}
	/**
	 * For internal use, only
	 */
	Vector getUpdaterList()
	{
		return updaterList;
	}
	// LOV methods
	public void addUpdatableLOV(String name, XtendLOVStore updatableLOV)
	{
		// put returns the store that was under this name before, if any.
		Object replaced = updatableLOVMap.put(name, updatableLOV);
		// Registering this model is what routes the store's changes to storeChanged.
		updatableLOV.addStoreUpdateListener(this);
		updatableLOV.setDataModel(this);
		if (replaced != null)
		{
			// Drops the replaced store so the list mirrors the map; the new store goes to the end,
			// so a replacement changes list order.
			updatableLOVList.removeElement(replaced);
		}
		updatableLOVList.addElement(updatableLOV);
	}
	public XtendLOVStore getUpdatableLOV(String name)
	{
		return (XtendLOVStore)updatableLOVMap.get(name);
	}
	public Vector getUpdatebleLOVList()
	{
		return updatableLOVList;
	}
	// Bean methods
	public void addBean(String name, XtendBean bean)
	{
		bean.setDataModel(this);
		beanMap.put(name, bean);
		beanList.addElement(bean);
	}
	public XtendBean getBean(String name)
	{
		return (XtendBean)beanMap.get(name);
	}
	public Vector getBeanList()
	{
		return beanList;
	}
	// Report methods
	public void addReport(String name, XtendReport report)
	{
		report.setDataModel(this);
		reportMap.put(name, report);
		// The id is the report's index at add time: the first report gets 0, the third gets 2.
		report.setReportId(reportList.size());
		reportList.addElement(report);
		// Runs last, so init can already use the data model and the report id.
		report.init();
	}
	public XtendReport getReport(String name)
	{
		return (XtendReport)reportMap.get(name);
	}
	public Vector getReportList()
	{
		return reportList;
	}
	// Query/Statistics methods
	public void addQuery(String name, XtendSendReport query)
	{
		queryMap.put(name, query);
		query.setDataModel(this);
		// Queries are numbered from 0 in their own list, apart from reports.
		query.setReportId(queryList.size());
		queryList.addElement(query);
		query.init();
	}
	public XtendSendReport getQuery(String name)
	{
		return (XtendSendReport)queryMap.get(name);
	}
	public Vector getQueryList()
	{
		return queryList;
	}
	// Data Validator methods
	public void addValidator(String name, ReportInfoValidator validator)
	{
		validatorMap.put(name, validator);
	}
	public ReportInfoValidator getValidator(String fieldName)
	{
		return (ReportInfoValidator)validatorMap.get(fieldName);
	}
	// Bean Validator methods
	public void addBeanValidator(String name, BeanValidator validator)
	{
		beanValidatorMap.put(name, validator);
	}
	public BeanValidator getBeanValidator(String name)
	{
		return (BeanValidator)beanValidatorMap.get(name);
	}
	// Data model initialization methods
	abstract public void initBeanValidators(TaskMonitor monitor);
	abstract public void initBeans(TaskMonitor monitor);
	abstract public void initEditors(TaskMonitor monitor);
	abstract public void initLOVs(TaskMonitor monitor);
	abstract public void initManagers(TaskMonitor monitor);
	abstract public void initQueries(TaskMonitor monitor);
	abstract public void initReportValidators(TaskMonitor monitor);
	abstract public void initReports(TaskMonitor monitor);
	abstract public void initSenderUpdaters(TaskMonitor monitor);
	public void loadDataModel(TaskMonitor monitor)
	{
		// The monitor must not be null here, because init and the next line call it without a
		// check.
		this.init(monitor);
		monitor.nextTask("Loading lists", null);
		Vector<XtendLOVStore> updatebleLOVList = getUpdatebleLOVList();
		if (updatebleLOVList.size() > 0)
		{
			// A failure in one store is printed and the loop goes on, so the remaining stores
			// still load.
			for (int x = 0; x < updatebleLOVList.size(); x += 1)
			{
				XtendLOVStore updatableLOV = updatebleLOVList.elementAt(x);
				try
				{
					updatableLOV.load(monitor);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		if (reportList.size() > 0)
		{
			// A first pass only checks whether any report allows templates, so the template step
			// is shown only when at least one does.
			boolean templatesAllowed = false;
			for (Enumeration e = reportList.elements(); e.hasMoreElements(); )
			{
				XtendReport report = (XtendReport)e.nextElement();
				if (report.isAllowTemplates())
				{
					templatesAllowed = true;
					break;
				}
			}
			if (templatesAllowed)
			{
				if (monitor != null)
				{
					monitor.nextTask("Loading templates", null);
					// One progress step per report, templated or not; with 5 reports of which 2
					// allow templates, the monitor still advances 5 times.
					monitor.setNumTasks(reportList.size());
				}
				for (Enumeration e = reportList.elements(); e.hasMoreElements();)
				{
					XtendReport report = (XtendReport)e.nextElement();
					if (report.isAllowTemplates())
					{
						try
						{
							report.initializeTemplates();
						}
						catch (Exception ee)
						{
							// A failing report is printed and skipped, so the other reports still
							// get their templates.
							ee.printStackTrace();
						}
					}
					else
					{
						System.out.println(report.getReportName() + " " + report.isAllowTemplates());
					}
					if (monitor != null)
					{
						monitor.nextTask(null, null);
					}
				}
			}
		}
	}
	public void saveDataModel(TaskMonitor monitor)
	{
		// Only commits PerstProvider; the monitor is not used.
		PerstProvider.getInstance().commit();
	}
	// Bean data model code
	public XtendReport getReportForBean(XtendBean bean)
	{
		// Always returns null here.
		return null;
	}
	// StoreUpdateListener methods
	public void storeChanged(String lovName, Vector addedItems, Vector editedItems, Vector deletedTitles)
	{
		Vector reportList = getReportList();
		for (int x = 0; x < reportList.size(); x += 1)
		{
			XtendReport report = (XtendReport)reportList.elementAt(x);
			if (report.isAllowTemplates())
			{
				ReportList templateList = report.getTemplateList();
				for (int y = 0; y < templateList.size(); y += 1)
				{
					Templatable templatable = (Templatable)templateList.get(y);
					templatable.updateTemplate(lovName, addedItems, editedItems, deletedTitles);
				}
			}
		}
	}
	public String getLovTextFile()
	{
		return lovTextFile;
	}
	public void setLovTextFile(String lovTextFile)
	{
		this.lovTextFile = lovTextFile;
	}
	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}
	public void addTempLOV(String name, List tempLOV)
	{
		// Stored whatever useCache says, and kept apart from normal entries by the prefix.
		cache.put(TEMP_PREFIX + name, tempLOV);
	}
	public void clearTempLOVs()
	{
		for(Enumeration e = cache.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			if(name.startsWith(TEMP_PREFIX))
			{
				cache.remove(name);
			}
		}
	}
	public List getLOV(String name)
	{
		// Looks up TEMP_PREFIX + name, then name in the cache, then "LOV-" + name in
		// PerstProvider; for "colors" that is "TeMp_colors", then "colors", then "LOV-colors".
		return (cache.get(TEMP_PREFIX + name) != null) ?
				(List)cache.get(TEMP_PREFIX + name) :
				(cache.get(name) != null) ? 
					(List)cache.get(name) :
					PerstProvider.getInstance().getLOV(lovPrefix + name);
	}
	public void saveLOV(String name, List lovItems)
	{
		// The cache is filled only when useCache is on, but the list is persisted either way.
		if(useCache)
		{
			cache.put(name, lovItems);
		}
		System.out.println("SAVING: " + name);
		PerstProvider.getInstance().saveLOV(lovPrefix + name, lovItems);
	}
	/**
	 * Reads the file line by line: "#" lines and blank lines are skipped, "lov:NAME" starts a new
	 * list, "end:" saves it, and any other line is added as an item as is; for example "lov:
	 * colors", "red", "blue", "end:" saves [red, blue] as "colors".
	 */
	public void loadLOVs(String fileName)
	{
		// A null file name does nothing.
		if(fileName != null)
		{
			System.out.println("LOADING: " + fileName);
			String dataFromFile = FileReader.readFileAsString(fileName);
			String[] lovData = dataFromFile.split("\n");
			for(int x = 0; x < lovData.length; x += 1)
			{
				try
				{
					String currentLine = lovData[x];
					System.out.println(currentLine);
					if(currentLine.startsWith("#") || currentLine.trim().equals(""))
					{
						continue;
					}
					else if(currentLine.startsWith("lov:"))
					{
						// Takes the text between the first and second colon, trimmed, so "lov:
						// a:b" names the list "a".
						currentName = currentLine.split(":")[1].trim();
						currentList = new ArrayList();
					}
					else if(currentLine.startsWith("end:"))
					{
						if(useCache)
						{
							cache.put(currentName, currentList);
						}
						saveLOV(currentName, currentList);
					}
					else
					{
						// An item line before any "lov:" header meets a null list; the exception
						// is caught below and that line is lost.
						currentList.add(currentLine);
					}
				}
				catch(Exception e)
				{
					// Caught per line, so one bad line does not stop the rest of the file.
					e.printStackTrace();
				}
			}
		}
	}
	public String getLoginPassword()
	{
		// Always returns null here.
		return null;
	}
	public String getDataDelimiter()
	{
		return dataDelimiter;
	}
	public void setDataDelimiter(String dataDelimiter)
	{
		this.dataDelimiter = dataDelimiter;
	}
	public String getItemDelimiter()
	{
		return itemDelimiter;
	}
	public void setItemDelimiter(String itemDelimiter)
	{
		this.itemDelimiter = itemDelimiter;
	}
	/**
	 * Each hook runs after the previous one returns, so a hook can look up what earlier hooks
	 * registered. A RuntimeException is printed and rethrown, so the hooks after it never run.
	 */
	public void init(TaskMonitor monitor)
	{
		try
		{
			monitor.nextTask("Initializing Managers...", null);
			// Initialize Managers
			initManagers(monitor);
			// Initialize Beans
			monitor.nextTask("Initializing Beans...", null);
			initBeans(monitor);
			// Initialize Senders, Updaters
			monitor.nextTask("Initializing Senders and Updaters...", null);
			initSenderUpdaters(monitor);
			// Initialize Data Stores
			monitor.nextTask("Initializing LOV Stores...", null);
			initLOVs(monitor);
			// Initialize Reports, Queries, Editors, Report Validators, and Bean Validators
			monitor.nextTask("Initializing Reports...", null);
			initReports(monitor);
			monitor.nextTask("Initializing Queries...", null);
			initQueries(monitor);
			monitor.nextTask("Initializing Custom Editors...", null);
			initEditors(monitor);
			monitor.nextTask("Initializing Custom Report Validators...", null);
			initReportValidators(monitor);
			monitor.nextTask("Initializing Custom Bean Validators...", null);
			initBeanValidators(monitor);
		}
		catch (RuntimeException re)
		{
			re.printStackTrace();
			throw re;
		}
		
	}
	/**
	 * Closes every updatable LOV store in list order; nothing is committed here, which is
	 * saveDataModel's job.
	 */
	public void shutdown()
	{
		Vector updatebleLOVList = getUpdatebleLOVList();
		if (updatebleLOVList.size() > 0)
		{
			for (int x = 0; x < updatebleLOVList.size(); x += 1)
			{
				XtendLOVStore updatableLOV = (XtendLOVStore)updatebleLOVList.elementAt(x);
				updatableLOV.close();
			}
		}
	}
}
