/*
 * Main menu screen that builds its menus from line-based menu text, shows one menu at a time in a
 * list, and turns each tapped row's action string into navigation or a new screen. Menu text comes
 * from an optional menu file or a default root, followed by menus generated from the data model's
 * reports, queries, configurable beans and updatable lists. parseData and parseMenuLine collect
 * each "menu:" … "menuEnd:" block into a MenuEntry in menuList. currentMenuEntry is the menu on
 * display, and menuEntryStack holds the menus opened before it. XtendMenuAdapter reads
 * currentMenuEntry to fill the list, and onItemClick hands the row's action to processAction,
 * which opens a menu, goes back, or dispatches to the report, query, bean, update and template
 * checks.
 */
package welrenix.framework.xtend.ui.android;

import welrenix.framework.android.util.FileReader;
import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.data.XtendDataModel;
import welrenix.framework.xtend.data.bean.XtendBean;
import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.report.ReportList;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSaveReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.ui.android.wizard.report.reportlist.ReportListWizard;
import welrenix.framework.xtend.ui.updater.XtendUpdateWizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import xtend.demo.R;

/**
 * Main menu screen. Menus are described in a line based text format (menu:, name:, icon:Item = action lines,
 * menuEnd:) and are extended with menus built from the data model's reports, beans and updatable lists.
 */
public class XtendMenuSystem extends GenericScreen implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Menu ids for the generated menus; "sendQuery", "sendReport" and "editBean" are also the
	 * prefixes of "<prefix>-<name>" actions that the check methods compare against.
	 */
	public static final String SEND_QUERY_MENU_STRING = "sendQuery";
	public static final String SEND_REPORT_MENU_STRING = "sendReport";
	public static final String EDIT_BEAN_MENU_STRING = "editBean";
	public static final String UPDATE_LOV_MENU_STRING = "updateLOV";
	public static final String SPACER_TEXT = "--------------";
	/**
	 * onCreateDialog builds this dialog itself and passes every other id to GenericScreen.
	 */
	private static final int DIALOG_ENTER_PASSWORD = 100;
	
	/**
	 * Builds the subtitle shown under a row, keyed on the row's display name with a case-sensitive
	 * match. Reports with "A" and "B" give "Send A ,B". Options lists only configurable beans, and
	 * Update lists the updatable lists. Any other name gives "".
	 */
	public String getHelpText(String menuName) {
		if(menuName.equals("Reports")) {
			StringBuilder sb = new StringBuilder("Send ");
			Iterator i = dataModel.getReportList().iterator();
			while(i.hasNext()) {
				XtendReport report = (XtendReport) i.next();
				sb.append(report.getReportName());
				if(i.hasNext()) {
					sb.append(" ,");
				}
			}
			return sb.toString();
		}
		if(menuName.equals("Options")) {
			StringBuilder sb = new StringBuilder("Edit ");
			Iterator i = dataModel.getBeanList().iterator();
			while(i.hasNext()) {
				XtendBean bean = (XtendBean) i.next();
				if(bean.isConfigurable()) {
					// A separator goes in only once a name has been added, so skipped
					// non-configurable beans leave no stray separators; with no configurable beans
					// the result is just "Edit ".
					if(sb.length() > "Edit ".length()) {
						sb.append(" ,");
					}
					sb.append(bean.getBeanName());
				}
			}
			return sb.toString();
		}		
		if(menuName.equals("Update")) {
			StringBuilder sb = new StringBuilder("Update ");
			Iterator i = dataModel.getUpdatebleLOVList().iterator();
			while(i.hasNext()) {
				XtendLOVStore lov = (XtendLOVStore) i.next();
				sb.append(lov.getLovName());
				if(i.hasNext()) {
					sb.append(" ,");
				}
			}
			return sb.toString();
		}
		return "";
	}
	
	
	
	/**
	 * Every parsed MenuEntry in parse order; element 0 is the root that parseDataString shows.
	 */
	private Vector menuList = new Vector();
	/**
	 * Menu on display; the adapter reads its items on every count and view request, so it must be
	 * set before the list draws.
	 */
	protected MenuEntry currentMenuEntry;
	
	/**
	 * Menu being built between a "menu:" line and its "menuEnd:" line; lines that come before any
	 * "menu:" hit null and are dropped by parseData's catch.
	 */
	private MenuEntry currentParsedMenuEntry;
	
	
	private XtendDataModel dataModel;
	private ListView list;
	private Button exitButton;
	private XtendMenuAdapter adapter;
	
	
	/**
	 * Menus opened before the current one, newest on top; an empty stack means the root is on
	 * display, which sets the Exit/Back label and what back does.
	 */
	protected Stack menuEntryStack = new Stack();
	
	
	/**
	 * Parses the text and then resets the display to menuList element 0, so every call returns to
	 * the first menu ever parsed, not to the one just added.
	 */
	public void parseDataString(final String rawData) {
		parseData(rawData);
		currentMenuEntry = (MenuEntry) menuList.elementAt(0);
	}
	
	
	
	/**
	 * Looks up the menu by id without case; an unknown id leaves currentMenuEntry null.
	 */
	public void setInitialMenu(final String menuName) {
		this.currentMenuEntry = getMenuEntry(menuName);
	}
	
	/**
	 * Unlike parseDataString, it adds menus without changing the menu on display.
	 */
	public void addMenuItemFromMenuData(final String s) {
		parseData(s);
	}
	
	/**
	 * Each line is parsed in its own try block, so one malformed line is printed and skipped while
	 * the rest still load.
	 */
	private void parseData(final String rawData) {
		final String[] lines = rawData.split("\n");
		for(int i=0;i<lines.length;i++) {
			try {
				final String currentLine = lines[i];
				// Checked before trimming, so only a "#" in the first column marks a comment.
				if(currentLine.startsWith("#")) {
					continue; //skip comment
				}
				if(currentLine.trim().equals("")) {
					continue;
				}
				// Trimming here also strips a trailing "\r" left by CRLF text.
				parseMenuLine(currentLine.trim());
				
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Dispatches on the line's prefix. Key lines keep only the text between the first and second
	 * colon, so values cannot contain ":". Any line without a known prefix is a menu item.
	 */
	private void parseMenuLine(final String currentLine) {
		System.out.println(currentLine);
		if(currentLine.startsWith("menu:")) {
			final String[] data = currentLine.split(":");
			currentParsedMenuEntry = new MenuEntry();
			final String id = data[1].trim();
			currentParsedMenuEntry.setMenuId(id);
			// The id doubles as the title until a "name:" line overrides it.
			currentParsedMenuEntry.setMenuName(id);
		} else if(currentLine.startsWith("name:")) {
			final String[] data = currentLine.split(":");
			currentParsedMenuEntry.setMenuName(data[1].trim());
		} else if(currentLine.startsWith("rsk:")) {
			final String[] data = currentLine.split(":");
			currentParsedMenuEntry.setRskText(data[1].trim());
		} else if(currentLine.startsWith("rskAction:")) {
			final String[] data = currentLine.split(":");
			// The stored action gets an "action:" prefix, so "rskAction:exitApp" becomes
			// "action:exitApp".
			currentParsedMenuEntry.setRskAction("action:"+data[1].trim());
		} else if(currentLine.startsWith("lsk:")) {
			final String[] data = currentLine.split(":");
			currentParsedMenuEntry.setLskText(data[1].trim());
		} else if(currentLine.startsWith("dataPrompt:")) {
			final String[] data = currentLine.split(":");
			currentParsedMenuEntry.setDataPrompt(data[1].trim());
		} else if(currentLine.startsWith("menuEnd:")) {
			// The finished entry is added only here; a block with no "menuEnd:" never reaches
			// menuList.
			menuList.addElement(currentParsedMenuEntry);
		} else if(currentLine.startsWith("customAction:")) {
			final String[] data = currentLine.split(":");
			currentParsedMenuEntry.setCustomAction(data[1].trim());
		} else {
			// Item lines have the form "icon:Text = action". Splitting on "=" means neither the
			// text nor the action may contain "=", and a line with no "=" throws and is skipped.
			final String[] data = currentLine.split("=");
			final String menuString = data[0].trim();
			final String actionString = data[1].trim();
			String newMenuString;
			String iconName;
			
			// The part before "=" must contain "icon:Text". With no colon, the index step throws
			// and parseData skips the item. So "newReportIcon:Reports" gives icon "newReportIcon"
			// and text "Reports".
			final String[] iconSplit = menuString.split(":");
			iconName = iconSplit[0];
			newMenuString = iconSplit[1];
			
			// For example, "icon:Reports = menu:" stores the action "menu:Reports".
			if(actionString.equals("menu:")) {
				//a bare "menu:" action opens the menu named like the item
				currentParsedMenuEntry.addMenuItem(iconName, newMenuString, "menu:"+newMenuString);
			} else {
				//otherwise create as normal
				currentParsedMenuEntry.addMenuItem(iconName, newMenuString, actionString);
			}
		}
	}

	
	/**
	 * Linear scan that compares ids without case, so "SENDREPORT" finds "sendReport". With
	 * duplicate ids the earliest parsed wins, and it returns null when nothing matches.
	 */
	private MenuEntry getMenuEntry(final String name) {
		final int size = menuList.size();
		MenuEntry m;
		for(int i=0;i<size;i++) {
			m = (MenuEntry) menuList.elementAt(i);
			if(m.getMenuId().toLowerCase().equals(name.toLowerCase())) {
				return m;
			}
		}
		return null; //menu not found
	}
	
	public MenuEntry getCurrentMenuEntry() {
		return this.currentMenuEntry;
	}
	
	/**
	 * Peeking an empty Stack throws EmptyStackException, so this is valid only below the root.
	 */
	public MenuEntry getParentMenuEntry() {
		return (MenuEntry) this.menuEntryStack.peek();
	}
	
	public String getCurrentSelection() {
		return null;
	}
	
	
	/** Called when the activity is first created. */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xtend_mainmenu);
        
        dataModel = ((XtendApplication)getApplication()).getDataModel();
        
        list = (ListView) findViewById(R.id.list);
        
        // getIdentifier returns 0 when the app package has no "menuFileName" string resource, and
        // that is the case that gets the default root menu.
        final int fileNameId = this.getResources().getIdentifier("menuFileName", "string", ((XtendApplication) getApplication()).getStringProperty("appPackage"));
        if(fileNameId == 0) {
        	adapter = new XtendMenuAdapter(this, null);
        } else {
        	adapter = new XtendMenuAdapter(this, getResources().getString(fileNameId));
        }
        
        // The adapter constructor has already parsed every menu and set currentMenuEntry, so the
        // list can draw at once.
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        exitButton = (Button) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
    }
    
    /**
     * Builds the "sendReport" menu with one row per send or save report. Each row opens that
     * report's own submenu from addReportSubMenus. For example, send report "Visit" with icon
     * "visitIcon" gives "visitIcon:Visit=menu:sendReport-Visit". Reports without an icon produce a
     * line with no colon, which parseMenuLine skips.
     */
    private void addMainReportMenu() {
    	if(dataModel.getReportList().size() == 0) {
    		return;
    	}
    	final StringBuffer sb = new StringBuffer();
    	
    	sb.append("menu:"+SEND_REPORT_MENU_STRING);
    	sb.append("\n");
    	sb.append("name: "+"REPORT SELECTION");
    	sb.append("\n");
    	// openMenu passes "checkReports" to doCustomAction whenever this menu opens.
    	sb.append("customAction: checkReports");
    	sb.append("\n");
    	final Enumeration values = dataModel.getReportList().elements();
    	while(values.hasMoreElements()) {
    		final XtendReport report = (XtendReport) values.nextElement();
    		
    		if(report instanceof XtendSendReport) {
	    		if(report.getReportIcon() != null) {
					sb.append(report.getReportIcon());
					sb.append(":");
	    		}
				sb.append(report.getReportName());
				sb.append("=");
				sb.append("menu:sendReport-"+report.getReportName());
				sb.append("\n");
    		}
			
    		if(report instanceof XtendSaveReport) {
	    		if(report.getReportIcon() != null) {
	    			sb.append(report.getReportIcon());
					sb.append(":");
	    		}
				sb.append(report.getReportName());
				sb.append("=");
				sb.append("menu:saveReport-"+report.getReportName());
				sb.append("\n");
    		}
				
    	}
    	sb.append("menuEnd:");
    	sb.append("\n");

    	parseDataString(sb.toString());
    }

    /**
     * Builds one submenu per report, using a fresh buffer each time, whose ids match the
     * "menu:sendReport-<name>" and "menu:saveReport-<name>" rows from addMainReportMenu.
     */
    private void addReportSubMenus() {
    	if(dataModel.getReportList().size() != 0) {
	    	final Enumeration values = dataModel.getReportList().elements();
	    	while(values.hasMoreElements()) {
				final XtendReport report = (XtendReport) values.nextElement();
				final StringBuffer sb = new StringBuffer();				
				
				if(report instanceof XtendSendReport) {
					createDefaultSendReportSubMenu(report, sb);
					parseDataString(sb.toString());
				}
				
				if(report instanceof XtendSaveReport) {
					createDefaultSaveReportSubMenu(report, sb);
					parseDataString(sb.toString());
				}
				
	    	}
    	}
    }
    
    /**
     * Appends a save report's submenu block. For report "Visit" the first item's action is
     * "action:saveReport-Visit", which processAction trims to "saveReport-Visit" for
     * checkForReportAction. The cast means the report must be an XtendSaveReport.
     */
    protected void createDefaultSaveReportSubMenu(XtendReport report, StringBuffer sb) {
		sb.append("menu:saveReport-"+report.getReportName());
		sb.append("\n");
		sb.append("name: "+report.getReportName().toUpperCase());
		sb.append("\n");
		if(report.getReportIcon() != null) {
			sb.append(report.getReportIcon());
			sb.append(":");
		}
		sb.append("Save "+report.getReportName()+" = action:saveReport-"+report.getReportName());
		sb.append("\n");	
	
		// The template row's action "action:template-<name>" is matched by checkForTemplateAction.
		if(report.isAllowTemplates()) {
			sb.append(report.getTemplateIcon()+":Use Template = action:template-"+report.getReportName());
			sb.append("\n");
		}

		sb.append(((XtendSaveReport) report).getViewSaveIcon()+":View Saved Reports = action:viewSavedReport-"+report.getReportName());
		sb.append("\n");

		if(((XtendSaveReport) report).getAllowSavePending()) {
			sb.append(((XtendSaveReport) report).getViewSentIcon()+":View Pending Reports = action:viewPendingReport-"+report.getReportName());
			sb.append("\n");	
		}

		sb.append("menuEnd:");
		sb.append("\n");	
    }
    
    
    
	/**
	 * Appends a send report's submenu block, with menu id "sendReport-<name>" and item actions
	 * "sendReport-", "template-", "viewSentReport-" and "viewPendingReport-" plus the name, all
	 * matched in checkForReportAction or checkForTemplateAction. The casts need an
	 * XtendSendReport.
	 */
	protected void createDefaultSendReportSubMenu(XtendReport report, StringBuffer sb) {
		sb.append("menu:"+SEND_REPORT_MENU_STRING+"-"+report.getReportName());
		sb.append("\n");
		sb.append("name: "+report.getReportName().toUpperCase());
		sb.append("\n");
		if(report.getReportIcon() != null) {
			sb.append(report.getReportIcon());
			sb.append(":");
		}
		sb.append("Send "+report.getReportName()+" = action:"+SEND_REPORT_MENU_STRING+"-"+report.getReportName());
		sb.append("\n");	
	
		if(report.isAllowTemplates()) {
			sb.append(report.getTemplateIcon()+":Use Template = action:template-"+report.getReportName());
			sb.append("\n");
		}
	
		sb.append(((XtendSendReport) report).getViewSentIcon()+":View Sent Reports = action:viewSentReport-"+report.getReportName());
		sb.append("\n");

		sb.append(((XtendSendReport) report).getViewSentIcon()+":View Pending Reports = action:viewPendingReport-"+report.getReportName());
		sb.append("\n");	
		
		sb.append("menuEnd:");
		sb.append("\n");	
	}





	
	private void addQueryMenu() {
    	if(dataModel.getQueryList().size() == 0) {
    		return;
    	}
    	final StringBuffer sb = new StringBuffer();
    	// The default root's Inquiry item opens this menu. Each item's "sendQuery-<name>" action
    	// matches in checkForQueryAction.
    	sb.append("menu:"+SEND_QUERY_MENU_STRING);
    	sb.append("\n");
    	sb.append("name: "+"QUERY SELECTION");
    	sb.append("\n");
    	final Enumeration values = dataModel.getQueryList().elements();
    	while(values.hasMoreElements()) {
    		final XtendReport query = (XtendReport) values.nextElement();
    		if(query.getReportIcon() != null) {
    			sb.append(query.getReportIcon());
    			sb.append(":");
    		}
    		sb.append(query.getReportName());
    		sb.append("=");
    		// The part before "=" has an icon prefix only when the query has an icon, and
    		// parseMenuLine needs that prefix to keep the row.
    		sb.append("action:"+SEND_QUERY_MENU_STRING+"-"+query.getReportName());
    		sb.append("\n");
    	}
    	sb.append("menuEnd:");
    	sb.append("\n");

    	parseDataString(sb.toString());
    }

	/**
	 * Adds the "editBean" menu only when at least one bean is configurable. The default root
	 * applies the same test before it shows its Options row.
	 */
	private void addBeanMenu() {
    	if(dataModel.getBeanList().size() == 0) {
    		return;
    	}
    	
    	final boolean hasConfigurable = this.hasConfigurableBeans();
    	
    	if(hasConfigurable) {
    		final StringBuffer sb = new StringBuffer();
        	sb.append("menu:"+EDIT_BEAN_MENU_STRING);
        	sb.append("\n");
        	sb.append("name: "+"OPTIONS");
        	sb.append("\n");
        	
	    	final Enumeration values = dataModel.getBeanList().elements();
	    	while(values.hasMoreElements()) {
				final XtendBean bean = (XtendBean) values.nextElement();
				if(bean.isConfigurable()) {
					if(bean.getBeanIcon() != null) {
						sb.append(bean.getBeanIcon());
						sb.append(":");
					}
					sb.append(bean.getBeanName());
					sb.append("=");
					// Trimmed by processAction to "editBean-<name>", which matches
					// checkForBeanAction.
					sb.append("action:editBean-"+bean.getBeanName());
					sb.append("\n");
				}
	    	}
	    	
	    	sb.append("menuEnd:");
	    	sb.append("\n");

	    	parseDataString(sb.toString());
    	}
    }
	
	/**
	 * Stops at the first configurable bean; an empty bean list gives false.
	 */
	private boolean hasConfigurableBeans() {
    	final Enumeration values = dataModel.getBeanList().elements();
    	boolean hasConfigurable = false;
    	while(values.hasMoreElements()) {
			final XtendBean bean = (XtendBean) values.nextElement();
			if(bean.isConfigurable()) {
				hasConfigurable = true;
				break;
			}
    	}
    	return hasConfigurable;
    }
    
    /**
     * Builds the "updateLOV" menu. Its item actions use the lowercase "updateLov-" prefix that
     * checkForUpdateAction compares against, not the menu id's spelling.
     */
    private void addUpdateMenu() {
    	if(dataModel.getUpdatebleLOVList().size() == 0) {
    		return;
    	}
    	final StringBuffer sb = new StringBuffer();    	
    	sb.append("menu:"+UPDATE_LOV_MENU_STRING);
    	sb.append("\n");
    	sb.append("name: "+"UPDATE APPLICATION");
    	sb.append("\n");
    	final Enumeration values = dataModel.getUpdatebleLOVList().elements();
    	while(values.hasMoreElements()) {
			final XtendLOVStore lovStore = (XtendLOVStore) values.nextElement();
			if(lovStore.getLovIcon() != null) {
				sb.append(lovStore.getLovIcon());
				sb.append(":");
			}
			sb.append("Update "+lovStore.getLovName());
			sb.append("=");
			sb.append("action:updateLov-"+lovStore.getLovName());
			sb.append("\n");
    	}
    	sb.append("menuEnd:");
    	sb.append("\n");

    	parseDataString(sb.toString());
    }
    
    /**
     * processAction calls this for the "checkReports" target; it is protected so a subclass can
     * supply the check.
     */
    protected void checkReportsMenu() { 
    	
    }
   
   /**
    * processAction calls this for the "checkQueries" target.
    */
   protected void checkQueryMenu() {
    	
    }
    
    
	public void processSelected(final int position) {
		
	}
	
	/**
	 * Returns true when the action was handled. A "menu:" action whose menu is unknown is only
	 * logged and gives false. Any action that is not "menu:", "exitApp" or "menuBack" must carry a
	 * seven-character prefix such as "action:", which is cut off before matching.
	 */
	public boolean processAction(final String action) {
		if(action.startsWith("menu:")) {
			final String menu = action.substring(5);
			final MenuEntry entry = getMenuEntry(menu);
			if(entry == null) {
				System.out.println("Menu '"+menu+"' not found");
			} else {
				openMenu(menu);
				return true;
			}
		} else if (action.equals("exitApp")) {
			this.exitApplication();
			return true;
		} else if (action.equals("menuBack")) {
			closeMenu();
			return true;
		}else {
			// For example, "action:editBean-Colors" becomes "editBean-Colors". A string shorter
			// than seven characters throws StringIndexOutOfBoundsException.
			final String target = action.substring(7);
			if(target.equals("checkReports")) {
				checkReportsMenu();
				return true;
			} else if(target.equals("checkQueries")) {
				checkQueryMenu();
				return true;
			} else {
				// The checks run in a fixed order and the first match wins, so a report action
				// shadows an identical bean, update or template action.
				if(checkForReportAction(target)) {
					return true;
				} else if(checkForQueryAction(target)) {
					return true;
				} else if(checkForBeanAction(target)) {
					return true;
				} else if(checkForUpdateAction(target)) {
					return true;
				} else if(checkForTemplateAction(target)) {
					return true;
				}
			}
		}
		return false;
	}



	/**
	 * Every query in the list is cast to XtendSendReport, so the query list must hold only that
	 * type. A match whose openQuery returns false lets the loop try later queries.
	 */
	protected boolean checkForQueryAction(final String action) {
	final Enumeration values = dataModel.getQueryList().elements();
	while(values.hasMoreElements()) {
		final XtendSendReport report = (XtendSendReport) values.nextElement();
		if(action.equals(SEND_QUERY_MENU_STRING+"-"+report.getReportName())) {
			final boolean opened = openQuery(report);
			if(opened) {
				return true;
			}				
		}					
	}
	return false;
}
	
	/**
	 * Looks the query up by name and delegates to the object overload.
	 */
	public boolean openQuery(final String reportName) {
		final XtendSendReport report = dataModel.getQuery(reportName);		
		return openQuery(report);
	}
	
	public boolean openQuery(final XtendSendReport report) {
		return true;
	}
	
	
	/**
	 * Scans reports in list order and returns on the first action that matches this report's name.
	 * Open actions return true only if openReport launched a wizard. The view actions return true
	 * even when they only show the "no reports" message.
	 */
	protected boolean checkForReportAction(final String action) {
		final Enumeration values = dataModel.getReportList().elements();
		while(values.hasMoreElements()) {
			final XtendReport report = (XtendReport) values.nextElement();
			if(action.equals(SEND_REPORT_MENU_STRING+"-"+report.getReportName())) {
				final boolean opened = openReport(report);
				if(opened) {
					return true;
				}				
			}
			
			if(report instanceof XtendSendReport) {
				final XtendSendReport sendReport = (XtendSendReport) report;
				// Sent and pending actions are matched by their whole text, so a report whose name
				// ends another's does not catch its actions.
				if(action.equals("viewSentReport-"+report.getReportName())) {
					openSentReports(sendReport);
					return true;
				}
				
				if(action.equals("viewPendingReport-"+report.getReportName())) {
					openPendingReports(sendReport);
					return true;
				}
			}
			
			
			// Save reports use the "saveReport-" prefix but go through the same openReport
			// dispatch as send reports.
			if(action.equals("saveReport-"+report.getReportName())) {
				final boolean opened = openReport(report);
				if(opened) {
					return true;
				}				
			}
			if(report instanceof XtendSaveReport) {
				final XtendSaveReport saveReport = (XtendSaveReport) report;
				if(action.equals("viewSavedReport-"+report.getReportName())) {
					openSavedReports(saveReport);
					return true;
				}
				if(action.equals("viewPendingReport-"+report.getReportName())) {
					openPendingReports(saveReport);
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Looks the report up by name and delegates to the object overload.
	 */
	public boolean openReport(final String reportName) {
		final XtendReport report = dataModel.getReport(reportName);		
		return openReport(report);
	}
	
	/**
	 * Picks the wizard class from the report's type and returns false, opening nothing, for a
	 * report that is neither a send nor a save report.
	 */
	public boolean openReport(final XtendReport report) {
		if(report instanceof XtendSendReport) {
			final XtendSendReport sendReport = (XtendSendReport) report;
			openNewReport(report, sendReport.getSendWizard());
		} else if(report instanceof XtendSaveReport) {
			final XtendSaveReport saveReport = (XtendSaveReport) report;
			openNewReport(report, saveReport.getSaveWizard());
		} else {
			return false;
		}
		
		return true;
	}
	
	
	public void openSentReports(final String reportName) {
		// The named report must be an XtendSendReport, or the cast throws.
		final XtendSendReport sendReport = (XtendSendReport) dataModel.getReport(reportName);
		openSentReports(sendReport);
	}
	
	/**
	 * Opens the list screen only when the sent list is non-empty; otherwise it shows an error
	 * message for 2000.
	 */
	public void openSentReports(final XtendSendReport sendReport) {
		if(sendReport.getSentList().size() > 0) {
			openViewSentList(sendReport);
		} else {
			displayInfoScreen("Error", "There are no sent reports available.", 2000);
			
		}		
	}
	
	
	public void openSavedReports(final String reportName) {
		// The named report must be an XtendSaveReport, or the cast throws.
		final XtendSaveReport saveReport = (XtendSaveReport) dataModel.getReport(reportName);
		openSavedReports(saveReport);
	}
	
	public void openSavedReports(final XtendSaveReport saveReport) {
		if(saveReport.getSentList().size() > 0) {
			openViewSavedList(saveReport);
		} else {
			displayInfoScreen("Error", "There are no saved reports available.", 2000);
		}		
	}
		
	public void openPendingReports(final String reportName) {
		final XtendReport report = dataModel.getReport(reportName);
		openPendingReports(report);
	}
	
	/**
	 * Logs the report and pending-list oids, then opens the pending list when it has entries or
	 * shows an error message when it is empty.
	 */
	public void openPendingReports(final XtendReport report) {			
		System.out.println("REPORT OID:"+report.getOid());		
		System.out.println("REPORT PENDING OID:"+report.getPendingList().getOid());
		if(report.getPendingList().size() > 0) {
			openViewPendingList(report);
		} else {
			displayInfoScreen("Error", "There are no pending reports available.", 2000);
			
		}		
	}
	

	
	/**
	 * Matches "editBean-<name>". A bean with no password opens its editor at once. A
	 * password-protected bean goes through the password dialog with the bean in the dialog's
	 * Bundle, and onCreateDialog reads it from there.
	 */
	protected boolean checkForBeanAction(final String action) {
		final Enumeration values = dataModel.getBeanList().elements();
		while(values.hasMoreElements()) {
			final XtendBean bean = (XtendBean) values.nextElement();
			if(action.equals(EDIT_BEAN_MENU_STRING+"-"+bean.getBeanName())) {
				
				if(bean.getPasswordProtect() == null) {
					openEditor(bean);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("bean", bean);
					// the dialog keeps the bundle it was created with, so build it anew for this bean
					removeDialog(DIALOG_ENTER_PASSWORD);
					showDialog(DIALOG_ENTER_PASSWORD, b);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches "updateLov-<name>" against the updatable lists and opens the update wizard for the
	 * first match.
	 */
	protected boolean checkForUpdateAction(final String action) {
		final Enumeration values = dataModel.getUpdatebleLOVList().elements();
		while(values.hasMoreElements()) {
			final XtendLOVStore lovStore = (XtendLOVStore) values.nextElement();
			if(action.equals("updateLov-"+lovStore.getLovName())) {
				openUpdateWizard(lovStore);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches "template-<name>" against the report list and opens that report's template list.
	 */
	protected boolean checkForTemplateAction(final String action) {
		final Enumeration values = dataModel.getReportList().elements();
		while(values.hasMoreElements()) {
			final XtendReport report = (XtendReport) values.nextElement();
			if(action.equals("template-"+report.getReportName())) {
				openViewTemplateList(report);
				return true;
			}
		}
		return false;
	}

	/**
	 * A null filename skips the file but still adds the generated menus. Each generated menu goes
	 * through parseDataString, so the display returns to menu 0 after each.
	 */
	public void parseDataFile(final String filename) {
		if(filename != null) {
			final String rawData = FileReader.readFileAsString(filename);
			this.parseDataString(rawData);
		}

		// Main report menu, then report submenus, queries, beans, updates: this order fixes where
		// each menu sits in menuList. The root parsed earlier stays at index 0.
		addMainReportMenu();
		addReportSubMenus();		
		addQueryMenu();
        addBeanMenu();
        addUpdateMenu();		
	}
	
	
	/**
	 * The action comes from the tapped RowView, not from the position, so it always matches the
	 * row as drawn.
	 */
	public void onItemClick(final AdapterView<?> source, final View view, final int position, long id) {
		System.out.println(((RowView) view).getAction());
		processAction(((RowView) view).getAction());
	}
	
	/**
	 * Records the chosen index on the menu and follows a "menu:" action by opening the named menu
	 * when it exists. Item arrays keep the action at index 1.
	 */
	private void processSelectedAction(final int selected) {
		final String item[] = (String[]) currentMenuEntry.getMenuItems().elementAt(selected);
		currentMenuEntry.setLastIndex(selected);
		
		final String action = item[1];
		
		if(action.startsWith("menu:")) {
			final String menu = action.substring(5);
			final MenuEntry entry = getMenuEntry(menu);
			if(entry == null) {
				System.out.println("Menu '"+menu+"' not found");
			} else {
				openMenu(menu);
			}
			
		} else if(action.startsWith("action:")) {
			
		}
	}
	
	/**
	 * The menu must exist. An unknown name sets currentMenuEntry to null, and getCustomAction then
	 * throws, which is why processAction checks with getMenuEntry first.
	 */
	public void openMenu(final String menu) {
		if(currentMenuEntry != null) {
			// The menu being left is saved so closeMenu can return to it.
			menuEntryStack.push(currentMenuEntry);
		}
		currentMenuEntry = getMenuEntry(menu);
		final String customAction = currentMenuEntry.getCustomAction();
		if(customAction != null) {
			System.out.println("CUSTOM ACTION: "+customAction);
			doCustomAction(customAction);
		}
		// The adapter reads currentMenuEntry live, so this redraws the list with the new menu's
		// items.
		adapter.notifyDataSetChanged();
        System.out.println(menuEntryStack.size());
        // An empty stack means the root is showing, so the button reads Exit; below the root it
        // reads Back.
        if(menuEntryStack.size() == 0) {
        	exitButton.setText(R.string.exit);
        	exitButton.postInvalidate();
        } else {
        	exitButton.setText(R.string.back);
        	exitButton.postInvalidate();
        }
	}
	
	/**
	 * Pops the previous menu and refreshes the list and the Exit/Back label. Popping an empty
	 * stack throws, so callers must be below the root, as onBackPressed checks.
	 */
	public void closeMenu() {
		currentMenuEntry = (MenuEntry) menuEntryStack.pop();
		adapter.notifyDataSetChanged();
        System.out.println(menuEntryStack.size());
        if(menuEntryStack.size() == 0) {
        	exitButton.setText(R.string.exit);
        	exitButton.postInvalidate();
        } else {
        	exitButton.setText(R.string.back);
        	exitButton.postInvalidate();
        }
	}
	
	/**
	 * The only view that registers this listener is the Exit/Back button, so a tap acts like the
	 * back key.
	 */
	public void onClick(final View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		if(menuEntryStack.size() == 0) {
			// dialog id handled by GenericScreen
			showDialog(DIALOG_EXIT_CONFIRM);
		} else {
			closeMenu();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog alertDialog;

		switch (id) {
			case DIALOG_ENTER_PASSWORD:
				final LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.xtend_passwordprompt, null);
                alertDialog = new AlertDialog.Builder(XtendMenuSystem.this)
                .setIcon(R.drawable.dialog_warning)                
                .setTitle(R.string.password_required).setView(textEntryView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
            	        final EditText text = (EditText) textEntryView.findViewById(R.id.password_edit);
            	        final Editable currentBean = (Editable) args.get("bean");
            	        if(currentBean instanceof XtendBean) {
                	        final String password = ((XtendBean) currentBean).getPasswordProtect();
                	        // The field is cleared on both outcomes, so the next prompt starts
                	        // empty.
                	        if(text.getText().toString().equals(password)) {
                	        	openEditor(currentBean);
                	        	text.setText("");
                	        } else {
                	        	displayInfoScreen("", getResources().getString(R.string.incorrect_password), 2000);
                	        	text.setText("");
                	        }        
            	        } else {
            	        	// An Editable that is not an XtendBean carries no password, so it
            	        	// opens without a check.
            	        	openEditor(currentBean);
            	        }
            			        }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                    }
                })
                .create();
                break;
            default: alertDialog = super.onCreateDialog(id, args);
		}
	        
		return alertDialog;

	}
	
	/**
	 * openMenu calls this with a menu's "customAction:" value; it is public so a subclass can act
	 * on values such as "checkReports".
	 */
	public void doCustomAction(final String action) {
		
	}
	
	/**
	 * Starts the bean's editor screen, whose class comes from createEditorWizard, and passes the
	 * bean under the key from getIntentID.
	 */
	private void openEditor(final Editable currentBean) {
		System.out.println(currentBean);
		System.out.println(currentBean.createEditorWizard());
		final Intent intent = new Intent(this, currentBean.createEditorWizard());
		this.addPerstObjectToIntent(currentBean.getIntentID(), currentBean, intent);
		this.openScreen(intent);
	}
	
	private void openViewTemplateList(final XtendReport report) {
		final Intent intent = createViewTemplateListIntent(report);
		openScreen(intent);
	}
	
	/**
	 * The list object goes in through addPerstObjectToIntent, and the list type and report name go
	 * in as extras. These key strings must match exactly the ones ReportListWizard reads.
	 */
	protected Intent createViewTemplateListIntent(final XtendReport report) {
		final Intent intent = new Intent(this, ReportListWizard.class);
		final ReportList list = report.getTemplateList();
		this.addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportList", list, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportListType", ReportListWizard.REPORT_LIST_TEMPLATE);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.ReportListWizard.report", report.getReportName());
		return intent;
	}

	private void openViewSentList(final XtendSendReport report) {
		final Intent intent = createViewSentListIntent(report);		
		openScreen(intent);
	}
	
	/**
	 * Same layout as the template intent, with the report's sent list and REPORT_LIST_SENT.
	 */
	protected Intent createViewSentListIntent(final XtendSendReport report) {
		final Intent intent = new Intent(this, ReportListWizard.class);
		final ReportList list = report.getSentList();
		this.addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportList", list, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportListType", ReportListWizard.REPORT_LIST_SENT);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.ReportListWizard.report", report.getReportName());
		return intent;
	}
	
	private void openViewSavedList(final XtendSaveReport report) {
		final Intent intent = createViewSavedListIntent(report);		
		openScreen(intent);
	}
	
	/**
	 * Passes the save report's getSentList with REPORT_LIST_SENT under the same keys.
	 */
	protected Intent createViewSavedListIntent(final XtendSaveReport report) {
		final Intent intent = new Intent(this, ReportListWizard.class);
		final ReportList list = report.getSentList();
		this.addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportList", list, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportListType", ReportListWizard.REPORT_LIST_SENT);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.ReportListWizard.report", report.getReportName());
		return intent;
	}
	
	private void openViewPendingList(final XtendReport report) {
		final Intent intent = createViewPendingListIntent(report);		
		openScreen(intent);
	}
	
	/**
	 * Same layout as the other list intents, with the pending list and REPORT_LIST_PENDING; it
	 * accepts any XtendReport.
	 */
	protected Intent createViewPendingListIntent(final XtendReport report) {
		final Intent intent = new Intent(this, ReportListWizard.class);
		final ReportList list = report.getPendingList();
		this.addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportList", list, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportListType", ReportListWizard.REPORT_LIST_PENDING);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.ReportListWizard.report", report.getReportName());
		return intent;
	}
	
	
	
	private void openNewReport(final XtendReport report, final Class activity) {
		final Intent intent = createOpenNewReportIntent(report, activity);
		openScreen(intent);
	}
	
	/**
	 * Only the report's name and a newReport flag of true are passed, not the report object.
	 */
	protected Intent createOpenNewReportIntent(final XtendReport report, final Class activity) {
		final Intent intent = new Intent(this, activity);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report", report.getReportName());
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.newReport", true);		
		return intent;

	}
	
	public void openUpdateWizard(final XtendLOVStore lovStore) {
		final Intent intent = createOpenUpdateWizardIntent(lovStore);
		openScreen(intent);
	}
	
	/**
	 * The update wizard gets the list's name, not the store object.
	 */
	protected Intent createOpenUpdateWizardIntent(final XtendLOVStore lovStore) {
		final Intent intent = new Intent(this, XtendUpdateWizard.class);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.UpdateWizard.store", lovStore.getLovName());
		return intent;
	}
	
	/**
	 * If the app stored an "oldRotation" property, it is written back to the system
	 * accelerometer-rotation setting before the activity closes.
	 */
	@Override
	public void finish() {
		final Integer oldRotation = ((XtendApplication) getApplication()).getIntProperty("oldRotation");
		if(oldRotation != null) {
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, oldRotation);
		}
		super.finish();
	}
	
	/**
	 * One menu: its id for lookups, its display name, soft-key texts and actions, an optional
	 * custom action, and its items. Its fields are set line by line while parseMenuLine reads the
	 * block.
	 */
	public class MenuEntry {
		private String lskText = "Select";
		private String rskText = "Back";
		/**
		 * Defaults apply when a block has no "rsk:", "lsk:" or "rskAction:" line.
		 */
		private String rskAction = "action:menuBack";
		private String menuId;
		private String menuName;
		private String dataPrompt;
		private int lastIndex;
		private int passwordAttempts;
		private boolean passwordOk;

		private String customAction;
		
		/**
		 * Each element is a String[] with the display text at 0, the action at 1 and, for
		 * three-argument adds, the icon name at 2.
		 */
		private Vector menuItems = new Vector();
		
		public String getDataPrompt() {
			return dataPrompt;
		}
		
		public void setDataPrompt(final String dataPrompt) {
			this.dataPrompt = dataPrompt;
		}
		public int getLastIndex() {
			return lastIndex;
		}
		
		public void setLastIndex(final int lastIndex) {
			this.lastIndex = lastIndex;
		}
		
		public int getPasswordAttempts() {
			return passwordAttempts;
		}
		
		public void setPasswordAttempts(final int passwordAttempts) {
			this.passwordAttempts = passwordAttempts;
		}
		
		public boolean getPasswordOk() {
			return passwordOk;
		}
		
		public void setPasswordOk(final boolean passwordOk) {
			this.passwordOk = passwordOk;
		}
		
		public String getCustomAction() {
			return customAction;
		}
		
		public void setCustomAction(final String customAction) {
			this.customAction = customAction;
		}
		
		public String getLskText() {
			return lskText;
		}
		
		public void setLskText(final String lskText) {
			this.lskText = lskText;
		}
		public String getRskText() {
			return rskText;
		}
		
		public void setRskText(final String rskText) {
			this.rskText = rskText;
		}
		
		public String getRskAction() {
			return rskAction;
		}
		
		public void setRskAction(final String rskAction) {
			this.rskAction = rskAction;
		}
		
		public String getMenuId() {
			return menuId;
		}
		
		public void setMenuId(final String menuId) {
			this.menuId = menuId;
		}
		
		public String getMenuName() {
			return menuName;
		}
		
		public void setMenuName(final String menuName) {
			this.menuName = menuName;
		}
		
		public Vector getMenuItems() {
			return this.menuItems;
		}
		
		public void setMenuItems(final Vector menuItems) {
			this.menuItems = menuItems;
		}
		
		/**
		 * The first value is the name, the second is the action
		 * @param name
		 * @param actionName
		 */
		public void addMenuItem(final String name, final String actionName) {
			// Two-element entries have no icon, and RowView reads index 2, so rows built from them
			// throw.
			final String[] entry = {name, actionName};
			menuItems.addElement(entry);
		}
		
		/**
		 * The first value is the name, the second is the action, the third is the icon
		 * @param iconName
		 * @param name
		 * @param actionName
		 */		
		public void addMenuItem(final String iconName, final String name, final String actionName) {
			// The argument order differs from the stored order: the icon comes first here but is
			// stored last.
			final String[] entry = {name, actionName, iconName};
			menuItems.addElement(entry);
		}
		
		
		public void clearMenuItems() {
			menuItems.removeAllElements();
		}
	}

	/**
	 * Serves the rows of whichever menu is current, so switching menus only needs
	 * notifyDataSetChanged. Its constructor also parses every menu.
	 */
	private class XtendMenuAdapter extends BaseAdapter {
	    private Context mContext;

	    public XtendMenuAdapter(Context c, final String menuFile) {
	        mContext = c;
	        
	        if(menuFile == null) {
	        	// With no menu file, this default root is parsed first and so becomes menu 0. Each
	        	// item appears only when its list is non-empty, matching the checks in
	        	// addMainReportMenu, addQueryMenu, addBeanMenu and addUpdateMenu, so those targets
	        	// exist. The names "Reports", "Options" and "Update" are the keys getHelpText builds
	        	// subtitles for.
	        	String defaultMenu = 
	        		"menu:Main Menu\n"+
	        		"rsk:Exit\n"+
	        		"rskAction:exitApp\n"+
	        		(dataModel.getReportList().size() > 0?"newReportIcon:Reports     = menu:sendReport\n":"")+
	        		(dataModel.getQueryList().size() > 0?"viewReportIcon:Inquiry        = menu:sendQuery\n":"")+
	        		(hasConfigurableBeans()?"optionsIcon:Options     = menu:editBean\n":"")+
	        		(dataModel.getUpdatebleLOVList().size() > 0?"updateIcon:Update       = menu:updateLOV\n":"")+
	        		"menuEnd:";
	        	
	        	// parseDataString makes this root the displayed menu; the later parses in
	        	// parseDataFile reset to it, since it stays element 0.
	        	parseDataString(defaultMenu);
	        }
	        // Runs even when menuFile is null, so the generated menus always follow the root.
	        parseDataFile(menuFile);
	    }

	    public int getCount() {
	        // Reads currentMenuEntry at call time, so it must never be null while the list is
	        // attached.
	        return currentMenuEntry.getMenuItems().size();
	    }

	    public Object getItem(int position) {
	        return currentMenuEntry.getMenuItems().elementAt(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	RowView sv;
	        // A recycled row is refilled through setMenuItem instead of being inflated again.
	        if (convertView == null) {
	            sv = new RowView(mContext, (String[]) currentMenuEntry.getMenuItems().elementAt(position));
	        } else {
	            sv = (RowView) convertView;
	            sv.setMenuItem((String[]) currentMenuEntry.getMenuItems().elementAt(position));
	        }
	        return sv;
	    }
	}
	/**
	 * One list row: an icon resolved by name, a title, a help subtitle from getHelpText, and the
	 * action that onItemClick reads.
	 */
	private class RowView extends RelativeLayout {
		private String action;
		private ImageView icon;
		private TextView title, help;
		public RowView(Context context, String[] entry) {
			super(context);
			LayoutInflater factory = LayoutInflater.from(XtendMenuSystem.this);
			factory.inflate(R.layout.xtend_menurow, this);
			String menuName = entry[0];
			action = entry[1];
			String iconName = entry[2];
			System.out.println("Checking resource: "+Arrays.toString(entry));
			icon = (ImageView) findViewById(R.id.icon);
			// The icon name goes through decamelCase and is looked up as a drawable in the app
			// package. An unknown name gives id 0, and getDrawable then throws
			// Resources.NotFoundException.
			final int iconId = getResources().getIdentifier(decamelCase(iconName), "drawable", ((XtendApplication) getApplication()).getStringProperty("appPackage"));
			final Drawable drawable = getResources().getDrawable(iconId);
			icon.setImageDrawable(drawable);
			final float titleResizeFactor = .25f;
			final float subtitleResizeFactor = .15f;
			title = (TextView) findViewById(R.id.title);
			// Text size follows the icon's intrinsic height, with a floor: a 72-pixel icon gives
			// 72 × 0.25 = 18, while a 40-pixel icon gives 10 and is raised to 13.
			float size = Math.max(13, (drawable.getIntrinsicHeight()*titleResizeFactor));
			title.setTextSize(size);
			title.setText(menuName);
			help = (TextView) findViewById(R.id.help);
			String helpText = getHelpText(menuName);
			// Subtitle floor is 11: a 72-pixel icon gives 72 × 0.15 = 10.8, so the size is 11.
			float ssize = Math.max(11, (drawable.getIntrinsicHeight()*subtitleResizeFactor));
			help.setTextSize(ssize);
			help.setText(helpText);
		}
		
		/**
		 * Rebinds a recycled row to another item, keeping the text sizes chosen when the row was
		 * first built.
		 */
		public void setMenuItem(String[] entry) {
			String menuName = entry[0];
			action = entry[1];
			String iconName = entry[2];
			System.out.println("Checking resource: "+Arrays.toString(entry));
			final int iconId = getResources().getIdentifier(decamelCase(iconName), "drawable", ((XtendApplication) getApplication()).getStringProperty("appPackage"));
			final Drawable drawable = getResources().getDrawable(iconId);
			icon.setImageDrawable(drawable);
			title.setText(menuName);
			help.setText(getHelpText(menuName));
		}
		
		public String getAction() {
			return action;
		}
		
	}
	
	
}
