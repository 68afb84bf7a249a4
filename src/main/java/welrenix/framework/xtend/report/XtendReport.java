/*
 * Abstract base of a report type. It holds the prototype report info that new entries are copied
 * from, a counter for their ids, flags for what the user may do, the name of an optional
 * validator, and a ReportListManager that owns the pending, sent and template lists. Most list and
 * icon calls pass straight to the manager. init restores the counter from the value saved through
 * PerstProvider. setDataModel hands the transient data model on to the prototype, and validation
 * looks validators up through it.
 */
package welrenix.framework.xtend.report;

import welrenix.framework.xtend.data.XtendDataModelAware;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.reportinfo.ReportInfoValidator;
import welrenix.framework.xtend.report.reportinfo.Templatable;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.GenericScreen;
import welrenix.framework.xtend.ui.android.wizard.report.group.GenericInputWizard;
import welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard;
import welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard;

import android.content.Context;

import java.io.Serializable;

import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public abstract class XtendReport extends Persistent implements XtendDataModelAware, Serializable, ReportInfoValidator
{
	/**
	 * Prefix of the key each report's counter is saved under, giving "RPT_<reportId>_CNT".
	 */
	protected static final String REPORT_PREFIX = "RPT_";
	private boolean allowReedit = true;
	private boolean allowSavePending;
	private boolean allowSaveTemplate;
	private boolean allowTemplates;
	/**
	 * Not persisted, so it must be set again after loading.
	 */
	private transient XtendDataModelIF dataModel;
	private String reportValidator;
	private XtendReportInfo prototype;
	private int reportCounter = 0;
	private String reportIcon = "sendReportIcon";
	private int reportId = -1;
	private String reportName = "GENERIC";
	private String saveDateField;
	
	private String templateFilename;

	/**
	 * Only the Storage constructor creates the manager. The no-arg constructor leaves it null.
	 */
	protected ReportListManager reportManager;

	public XtendReport()
	{
		super();
	}

	public XtendReport(Storage db)
	{
		super(db);
		reportManager = new ReportListManager(db, this);
	}

	public String getTemplateIcon()
	{
		return reportManager.getTemplateIcon();
	}


	public String getViewPendingIcon()
	{
		return reportManager.getViewPendingIcon();
	}

	public String getViewSentIcon()
	{
		return reportManager.getViewSentIcon();
	}

	public void addPendingReport(XtendReportInfo report)
	{
		this.getPendingList().add(report);
		// modify flags the list so Perst writes the change on the next commit. No commit happens
		// here.
		this.getPendingList().modify();
	}

	public void addSentReport(XtendReportInfo report)
	{
		this.getSentList().add(report);
		this.getSentList().modify();
	}
	public void addTemplatedReportInfo(Templatable report, boolean replaceExisting)
	{
		reportManager.addTemplatedReportInfo(report, replaceExisting);
	}

	public synchronized XtendReportInfo createReportInfo()
	{
		// Shares the object lock with getNextReportInfoCounter, so concurrent calls get distinct
		// counter values. The prototype must be set before this is called. Example: install time
		// 1000 and counter 7 give the id "1000-7".
		XtendReportInfo report = (XtendReportInfo) this.prototype.createPrototype();
		report.checkUpdatableLOVDependencies();
		int id = this.getNextReportInfoCounter();
		report.setId(PerstProvider.getInstance().getInstallTime() + "-" + id);
		return report;

	}
	public XtendReportInfo createTemplateReportInfo(int templateListIndex)
	{
		return reportManager.createTemplateReportInfo(templateListIndex);
	}



	public boolean getAllowReedit()
	{
		return this.allowReedit;
	}

	public boolean getAllowSavePending()
	{
		return allowSavePending;
	}

	public boolean getAllowSaveTemplate()
	{
		return allowSaveTemplate;
	}


	public GenericScreen getConfirmWizard()
	{
		return null;
	}

	public XtendDataModelIF getDataModel()
	{
		return dataModel;
	}

	public Class getInputWizard()
	{
		return GenericInputWizard.class;
	}
	/**
	 * Returns the current value, then increments it and saves the new one, so the saved value is
	 * the next to hand out. With counter 7 and reportId 3, it returns 7 and saves 8 under
	 * "RPT_3_CNT".
	 */
	public synchronized int getNextReportInfoCounter()
	{
		int current;
		current = this.reportCounter;
		this.reportCounter++;
		PerstProvider.getInstance().saveCounter(REPORT_PREFIX + this.reportId + "_CNT", this.reportCounter);
		return current;
	}

	public ReportList getPendingList()
	{
		return reportManager.getPendingList();
	}

	public XtendReportInfo getPrototype()
	{
		return prototype;
	}

	public String getReportIcon()
	{
		return this.reportIcon;
	}

	public int getReportId()
	{
		return reportId;
	}

	public String getReportName()
	{
		return reportName;
	}

	public String getReportValidator()
	{
		return this.reportValidator;
	}

	public ReportList getSentList()
	{
		return reportManager.getSentList();
	}

	public ReportList getTemplateList()
	{
		return reportManager.getTemplateList();
	}
	public String getTemplateFilename()
	{
		return templateFilename;
	}

	public Class getViewWizard()
	{
		return GenericViewWizard.class;
	}
	public void init()
	{
		try
		{
			// Reads back the counter saved by getNextReportInfoCounter. If the read throws, the
			// counter keeps its current value.
			this.reportCounter = (int)PerstProvider.getInstance().readCounter(REPORT_PREFIX + this.getReportId() + "_CNT");
		}
		catch (Exception e)
		{
		}
		initReportListManager();
	}
	private void initReportListManager()
	{
	}
	public void initializeTemplates()
	{
		// Templates load only when allowed, and the manager then reads templateFilename just once.
		if(isAllowTemplates())
		{
			reportManager.initializeTemplates(templateFilename);
		}
	}

	public boolean isAllowTemplates()
	{
		return allowTemplates;
	}

	public void preInitializationCheck(XtendInputWizard wizard)
	{
	}

	public void removePendingReport(XtendReportInfo report)
	{
		reportManager.removePendingReport(report);
	}
	public void removeSentReport(XtendReportInfo report)
	{
		reportManager.removeSentReport(report);
	}

	public void setAllowReedit(boolean allowReedit)
	{
		this.allowReedit = allowReedit;
	}

	public void setAllowSavePending(boolean allowSavePending)
	{
		this.allowSavePending = allowSavePending;
	}

	public void setAllowSaveTemplate(boolean allowSaveTemplate)
	{
		this.allowSaveTemplate = allowSaveTemplate;
	}
	public void setAllowTemplates(boolean allowTemplates)
	{
		this.allowTemplates = allowTemplates;
	}

	public void setDataModel(XtendDataModelIF dataModel)
	{
		this.dataModel = dataModel;
		// The prototype may still be null here. setPrototype, which needs a non-null prototype,
		// passes it the current data model, so either call order leaves the prototype with the
		// data model.
		if(prototype!=null)
		{
			prototype.setDataModel(dataModel);
		}
	}

	public void setPrototype(XtendReportInfo prototype)
	{
		this.prototype = prototype;
		this.prototype.setDataModel(this.dataModel);
	}

	public void setReportIcon(String reportIcon)
	{
		this.reportIcon = reportIcon;
	}

	public void setReportId(int reportId)
	{
		this.reportId = reportId;
	}

	public void setReportName(String reportName)
	{
		this.reportName = reportName;
	}

	public void setReportValidator(String reportValidator)
	{
		this.reportValidator = reportValidator;
	}

	public void setSaveDateField(String saveDateField)
	{
		this.saveDateField = saveDateField;
	}
	public void setTemplateFilename(String templateFilename)
	{
		this.templateFilename = templateFilename;
	}
	public void setTemplateIcon(String templateIcon)
	{
		this.reportManager.setTemplateIcon(templateIcon);
	}

	public void setViewPendingIcon(String viewPendingIcon)
	{
		this.reportManager.setViewPendingIcon(viewPendingIcon);
	}

	public void setViewSentIcon(String viewSentIcon)
	{
		this.reportManager.setViewSentIcon(viewSentIcon);
	}
	public boolean templateExists(String templateName)
	{
		return reportManager.templateExists(templateName);
	}

	@Override
	public String toString()
	{
		return "XtendReport [allowReedit=" + allowReedit + ", allowSavePending=" + allowSavePending
				+ ", allowSaveTemplate=" + allowSaveTemplate + ", allowTemplates=" + allowTemplates + ", dataModel="
				+ dataModel + ", prototype=" + prototype + ", reportCounter=" + reportCounter + ", reportIcon="
				+ reportIcon + ", reportId=" + reportId + ", reportName=" + reportName + ", reportValidator="
				+ reportValidator + ", saveDateField=" + saveDateField + ", templateFilename=" + templateFilename + "]";
	}

	public boolean validateReportInfo(Context context,XtendReportInfo reportInfo)
	{
		// With no validator name set, every entry passes. Otherwise the named validator is fetched
		// from the data model on each call, so the data model must be set first.
		boolean validated = true;
		if(reportValidator!=null)
		{
			ReportInfoValidator validator = dataModel.getValidator(reportValidator);
			validated = validator.validateReportInfo(context, reportInfo);
		}
		return validated;
	}
	public boolean validateTemplateReportInfo(Context context,XtendReportInfo reportInfo)
	{
		boolean validated = true;
		if(reportValidator!=null)
		{
			ReportInfoValidator validator = dataModel.getValidator(reportValidator);
			validated = validator.validateTemplateReportInfo(context, reportInfo);
		}
		return validated;
	}
}
