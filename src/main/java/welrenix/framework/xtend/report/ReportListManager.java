/*
 * Keeps a report's three persisted lists (pending, sent and templates) plus the icon names shown
 * for them. Templates are read once from a text file: initializeTemplates creates the template
 * list and then calls loadTemplates, and until then templateList is null. Each template entry is a
 * report info that also implements Templatable. createTemplateReportInfo copies one and gives the
 * copy a new id from the parent report's counter.
 */
package welrenix.framework.xtend.report;

import welrenix.framework.android.util.FileReader;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.reportinfo.Templatable;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class ReportListManager extends Persistent {
	private ReportList pendingList;
	private ReportList sentList;
	private ReportList templateList;

	private XtendReport parentReport;

	private String viewSentIcon = "viewLogsIcon";
	private String viewPendingIcon = "viewLogsIcon";
	private String templateIcon = "templateIcon";

	public ReportListManager() {
		super();
	}

	/**
	 * Only the pending and sent lists are built here. The template list is created later by
	 * initializeTemplates.
	 */
	public ReportListManager(Storage db, XtendReport parentReport) {
		super(db);
		this.parentReport = parentReport;
		this.pendingList = new ReportList(db);
		this.sentList = new ReportList(db);
	}

	public String getTemplateIcon() {
		return templateIcon;
	}

	public String getViewPendingIcon() {
		return viewPendingIcon;
	}

	public String getViewSentIcon() {
		return viewSentIcon;
	}

	public void setViewSentIcon(String viewSentIcon) {
		this.viewSentIcon = viewSentIcon;
	}

	public void setViewPendingIcon(String viewPendingIcon) {
		this.viewPendingIcon = viewPendingIcon;
	}

	public void setTemplateIcon(String templateIcon) {
		this.templateIcon = templateIcon;
	}

	public ReportList getSentList() {
		return sentList;
	}

	public ReportList getPendingList() {
		return pendingList;
	}

	/**
	 * Returns true for the three view actions and false for any other. The calls only read list
	 * sizes and change nothing.
	 */
	public boolean processAction(String action) {
		boolean handled = true;
		if (action.equals("viewSentReport")) {
			sentList.size();
		} else if (action.equals("viewPendingReport")) {
			pendingList.size();
		} else if (action.equals("viewTemplateReport")) {
			templateList.size();
		} else {
			handled = false;
		}
		return handled;
	}

	public void addTemplatedReportInfo(Templatable report, boolean replaceExisting) {
		// With replaceExisting, the first template with the same name is deleted and removed from
		// the list before the new one is added. Without it, entries with the same name can
		// coexist.
		if (replaceExisting) {
			String templateName = report.getTemplateName();
			for (int i = 0; i < templateList.size(); i++) {
				Templatable template = (Templatable) templateList.get(i);
				if (template.getTemplateName().equals(templateName)) {
					XtendReportInfo reportInfo = (XtendReportInfo) template;
					reportInfo.delete();
					templateList.remove(i);
					break;
				}
			}
		}

		templateList.add((XtendReportInfo) report);
		// Commits at once so the changed template list is written to storage.
		PerstProvider.getInstance().commit();
	}

	/**
	 * The id joins the install time and the parent's next counter with a dash. For example,
	 * install time 1000 and counter 7 give "1000-7". Each call advances and saves the counter.
	 */
	public XtendReportInfo createTemplateReportInfo(int templateListIndex) {
		// templateList entries are Templatable
		XtendReportInfo reportInfo = templateList.get(templateListIndex);

		// 1. create a copy
		reportInfo = ((Templatable) reportInfo).createFromTemplate();

		// 2. Add id
		reportInfo.setId(PerstProvider.getInstance().getInstallTime() + "-" + parentReport.getNextReportInfoCounter());

		return reportInfo;
	}

	public void loadTemplates(String templateFilename) {
		this.templateList.clear();
		System.out.println("LOADING TEMPLATE FILE: " + templateFilename);
		try {
			String fileText = FileReader.readFileAsString(templateFilename);
			String lines[] = fileText.split("\n");
			String line;

			// first line holds the line count after ':'
			int numLines = Integer.parseInt(lines[0].split(":")[1]);
			Templatable currentReportInfo = null;
			StringBuffer templateBuffer = null;
			for (int i = 1; i < numLines; i++) {
				line = lines[i];
				line = line.trim();
				// Lines are trimmed and matched without regard to case. "Template: Daily" starts a
				// template named "Daily", since substring(9) drops the nine characters of
				// "template:".
				if (line.toLowerCase().startsWith("template:")) {
					templateBuffer = new StringBuffer();
					// Each template starts as a copy of the parent report's prototype, which must
					// be Templatable.
					currentReportInfo = (Templatable) parentReport.getPrototype().createPrototype();
					String templateName = line.substring(9).trim();
					currentReportInfo.setTemplateName(templateName);

				} else if (line.toLowerCase().startsWith("{")) {
					// pass
				} else if (line.toLowerCase().startsWith("}")) {
					// The closing brace hands the collected body to the template and adds it to
					// the list. A brace with no open template throws, which ends the load in the
					// catch below.
					currentReportInfo.parseFromTemplateString(templateBuffer.toString());
					templateList.add((XtendReportInfo) currentReportInfo);
					currentReportInfo = null;
					templateBuffer = null;
				} else {
					// Lines outside a template are dropped. Body lines keep their order, and each
					// gets a trailing newline.
					if (currentReportInfo != null) {
						templateBuffer.append(line);
						templateBuffer.append("\n");
					}
				}
			}
		} catch (Exception e) {
			// Any exception lands here, including a bad header or a header count larger than the
			// file. Templates added before the failure stay in the list.
			System.out.println("No file: " + templateFilename);
		}

	}

	/**
	 * Compares names exactly, and returns false on an empty list.
	 */
	public boolean templateExists(String templateName) {
		for (int i = 0; i < templateList.size(); i++) {
			Templatable template = (Templatable) templateList.get(i);
			if (template.getTemplateName().equals(templateName))
				return true;
		}

		return false;
	}

	public void initializeTemplates(String templateFileName) {
		// A null templateList means templates were never loaded, so the file is read only once for
		// this persisted manager. Later calls only log.
		if (templateList == null) {
			templateList = new ReportList(getStorage());
			try {
				System.out.println(parentReport.getReportName() + " initializing templates");
				loadTemplates(templateFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// modify and commit make the new template list part of the stored state.
			this.modify();
			PerstProvider.getInstance().commit();
		} else {
			System.out.println(parentReport.getReportName() + " templates previously loaded");
		}

	}

	public void removePendingReport(XtendReportInfo report) {
		this.pendingList.remove(report);
	}

	public void removeSentReport(XtendReportInfo report) {
		this.sentList.remove(report);
	}

	public ReportList getTemplateList() {
		return this.templateList;
	}

}
