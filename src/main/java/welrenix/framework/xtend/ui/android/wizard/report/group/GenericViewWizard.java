/*
 * Shows a report's data read-only, one bean at a time, each in its own editor activity.
 * cloneReportDone loads the default bean order and starts at the first bean. onNextWizard and
 * onPreviousWizard move currentBeanIndex and open the next editor. Past either end they close this
 * screen with a next or previous result for the parent. Each editor gets this activity's extras
 * plus paging flags, a read-only flag and validation turned off.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.data.Editable;

import android.content.Intent;
import android.os.Bundle;

public class GenericViewWizard extends XtendWizard {
	
	public static final String OPEN_LAST = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.openLast";
	public static final String BEAN_ORDER = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.beanOrder";
	public static final String VALIDATOR = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.validator";

	/**
	 * Index into both beanOrder and the report data. The navigation methods keep it between 0 and
	 * beanOrder.length - 1.
	 */
	protected int currentBeanIndex = 0;
	/**
	 * Null until cloneReportDone runs, so openInputWizard and the navigation methods need that
	 * call first.
	 */
	private String[] beanOrder;

	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
		super.extractIntentValues(intent, savedInstanceState);
	}

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.initializeWizard(savedInstanceState);

		System.out.println("LOADING IN VIEW");
		extractReport();
		
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	public void cloneReportDone() {
		beanOrder = currentReportInfo.getDefaultBeanOrder();
		currentBeanIndex = 0;
		openInputWizard();
	}

	protected void openInputWizard() {
		String beanName = beanOrder[currentBeanIndex];
		Class wizardClass = getReportInfo().getDataEditorForName(beanName);
		// The editable is taken at the same index as the bean name, which assumes the report data
		// is stored in bean order.
		openEditorWizard(wizardClass, (Editable) getReportInfo().getData().elementAt(currentBeanIndex));
	}
	
	protected void openEditorWizard(Class editorWizard, Editable editable) {
		Intent intent = new Intent(this, editorWizard);
		intent.putExtras(getIntent());
		// allowNext is only ever put as true. On the last bean with next not allowed, the value
		// copied from this activity's intent stays. With 3 beans, indexes 0 and 1 always allow
		// next, and index 2 allows it only if getAllowNext() is true.
		if (currentBeanIndex < beanOrder.length - 1) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext", true);
		}
		else if (getAllowNext()) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext", true);
		}
		if (currentBeanIndex == 0) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious",
					getAllowPrevious());
		}
		else {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious", true);
		}
		addPerstObjectToIntent(editable.getIntentID(), editable, intent);
		addWizardParameters(currentBeanIndex, beanOrder.length, intent);
		openScreen(intent, OPEN_CHILD_WIZARD);
	}

	private void addWizardParameters(int currentPage, int totalPages, Intent intent) {
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.inWizard", true);
		// currentPage is zero-based here and is sent one-based. For example, index 1 of 3 beans
		// gives currentPage 2 and totalPages 3.
		if (currentPage > 0 || (currentPage == 0 && getAllowPrevious())) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasPrevious", true);
		}
		else {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasPrevious", false);
		}
		if (currentPage < beanOrder.length - 1 || (currentPage == beanOrder.length - 1 && getAllowNext())) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasNext", true);
		}
		else {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasNext", false);
		}
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.totalPages", totalPages);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.currentPage", currentPage + 1);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report",
				parentReport.getReportName());
		// Editors opened from here never edit and never validate.
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly", true);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.EditorWizard.enableValidation", false);
	}
	
	public void onNextWizard() {
		if (currentBeanIndex < beanOrder.length - 1) {
			currentBeanIndex++;
			openInputWizard();
		}
		else if (getAllowNext()) {
			closeScreen(EVENT_NEXT_PAGE);
		}
	}

	public void onPreviousWizard() {
		if (currentBeanIndex > 0) {
			currentBeanIndex--;
			openInputWizard();
		}
		else if (getAllowPrevious()) {
			closeScreen(EVENT_PREVIOUS_PAGE);
		}
	}
}
