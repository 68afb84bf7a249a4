/*
 * Wizard screen that loads a report for viewing and, once the report is cloned, opens
 * ConfirmWizard as a single-page, read-only child wizard with validation off. The child's intent
 * starts as a copy of this screen's extras, then gains navigation flags, the current report info
 * and page data. Next and previous close this screen with the matching event only when the flags
 * allow them.
 */
package xtend.noah;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.group.XtendWizard;

import android.content.Intent;
import android.os.Bundle;

public class GenericViewWizard2 extends XtendWizard {

    
    protected void extractIntentValues(Intent intent, Bundle b) {
        super.extractIntentValues(intent, b);
    }

    public static final String BEAN_ORDER = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.beanOrder";
    public static final String OPEN_LAST = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.openLast";
    public static final String VALIDATOR = "welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard.validator";

    
    /**
     * Prepares the wizard through the framework before extractReport runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.initializeWizard(savedInstanceState);
        System.out.println("LOADING IN VIEW");
        extractReport();
    }
    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void cloneReportDone() {
        openInputWizard();
    }
    
    
    protected void openInputWizard() {
    	openConfirmWizard(ConfirmWizard.class, currentReportInfo);
    }

    
    
	protected void openConfirmWizard(Class editorWizard, XtendReportInfo reportInfo) {
		Intent intent = new Intent(this, editorWizard);

		
		// Copied first so that the extras set below override any inherited key with the same name.
		intent.putExtras(getIntent());
		// allowNext is added only when true, while allowPrevious is always written, so a false
		// allowNext can still arrive through the copied extras.
		if (getAllowNext()) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext", true);
		}
		
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious", getAllowPrevious());
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo", reportInfo, intent);
		// Page index 0 of 1 produces currentPage 1 and totalPages 1.
		addWizardParameters(0, 1, intent);
		openScreen(intent, OPEN_CHILD_WIZARD);
	}
	
	private void addWizardParameters(int index, int numPages, Intent intent) {
        intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.inWizard", true);
        if (getAllowPrevious()) {
            intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasPrevious", true);
        } else {
            intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasPrevious", false);
        }
        if (getAllowNext()) {
            intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasNext", true);
        } else {
            intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasNext", false);
        }
        intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.totalPages", numPages);
        intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.currentPage", index+1);
        // parentReport must already be set here, since its name is read for the child wizard.
        intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report", parentReport.getReportName());
        intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly", true);
        intent.putExtra("welrenix.framework.xtend.ui.android.wizard.EditorWizard.enableValidation", false);
    }

	@Override
	public void onNextWizard() {
		// When next is not allowed, the call does nothing.
		if (getAllowNext()) {
			closeScreen(EVENT_NEXT_PAGE);
		}
	}

	@Override
	public void onPreviousWizard() {
		if (getAllowPrevious()) {
			closeScreen(EVENT_PREVIOUS_PAGE);
		}
	}
	


}
