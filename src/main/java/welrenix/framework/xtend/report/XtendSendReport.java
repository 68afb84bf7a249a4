/*
 * Report type that adds a keyword string and a list of senders to the base report, and offers the
 * generic report wizard as its send wizard. Its toString nests the base class output.
 */
package welrenix.framework.xtend.report;

import welrenix.framework.xtend.ui.android.wizard.report.group.GenericReportWizard;

import java.util.List;

import org.garret.perst.Storage;

public class XtendSendReport extends XtendReport {

	private String reportKeyword;

	/**
	 * Raw List, so this class does not fix the element type. The list is stored as given, not
	 * copied.
	 */
	private List senderList;

	public XtendSendReport() {
		super();
	}

	public XtendSendReport(Storage db) {
		super(db);
	}

	public String getReportKeyword() {
		return reportKeyword;
	}

	public void setReportKeyword(String reportKeyword) {
		this.reportKeyword = reportKeyword;
	}

	public void setSenderList(List list) {
		this.senderList = list;
	}

	public List getSenderList() {
		return this.senderList;
	}

	public Class getSendWizard() {
		return GenericReportWizard.class;
	}

	@Override
	public String toString() {
		return "XtendSendReport [reportKeyword=" + reportKeyword + ", senderList=" + senderList + ", toString()="
				+ super.toString() + "]";
	}

}
