/*
 * Report type whose saved entries are kept in the sent list and whose save icon is the sent-list
 * icon. It offers the generic report wizard for saving.
 */
package welrenix.framework.xtend.report;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.group.GenericReportWizard;

import org.garret.perst.Storage;

public class XtendSaveReport extends XtendReport
{
	public XtendSaveReport()
	{
		super();
	}

	public XtendSaveReport(Storage db)
	{
		super(db);
	}

	public void setViewSaveIcon(String saveIcon)
	{
		this.setViewSentIcon(saveIcon);
	}

	public String getViewSaveIcon()
	{
		return reportManager.getViewSentIcon();
	}

	public void addSavedReport(XtendReportInfo report)
	{
		super.addSentReport(report);
	}
	/**
	 * Final and routed through addSavedReport, so both method names store the entry in the sent
	 * list and subclasses cannot change one without the other.
	 */
	@Override
	public final void addSentReport(XtendReportInfo report)
	{
		addSavedReport(report);
	}

	public Class getSaveWizard()
	{
		return GenericReportWizard.class;
	}
}
