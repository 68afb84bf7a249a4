/*
 * Drives a report's input as a series of editor screens, one per data item in the report info's
 * default bean order. cloneReportDone picks the starting page, runs the parent report's
 * pre-initialization check and opens the first editor. onNextWizard and onPreviousWizard move
 * currentBeanIndex and reopen an editor, and past either end they close this wizard with a next or
 * previous event. Each editor intent carries the page position, navigation flags and read-only
 * state. An optional validator named in the intent checks the report info.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.data.Editable;
import welrenix.framework.xtend.report.reportinfo.ReportInfoValidator;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import android.content.Intent;
import android.os.Bundle;

public class GenericInputWizard extends XtendInputWizard {	
	public static final String BEAN_ORDER = 
		"welrenix.framework.xtend.ui.android.wizard.report.group.GenericInputWizard.beanOrder";
	public static final String VALIDATOR = 
		"welrenix.framework.xtend.ui.android.wizard.report.group.GenericInputWizard.validator";

	/**
	 * Index into both beanOrder and the report info's data vector, which are expected to line up.
	 */
	protected int currentBeanIndex=0;
	private String beanOrder[];
	
	// ReportInfo Validator
	private ReportInfoValidator validator;
	
    @Override
    protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
        super.extractIntentValues(intent, savedInstanceState);
        String validatorName = intent.getStringExtra(VALIDATOR);
        if (validatorName != null) {
        	validator = getDataModel().getValidator(validatorName);
        }
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.initializeWizard(savedInstanceState);
		extractReport();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void cloneReportDone() {
		beanOrder = currentReportInfo.getDefaultBeanOrder();
		// With openLast set, input resumes at the last page, so 4 beans start at index 3.
		if (getOpenLast()) {
			currentBeanIndex = beanOrder.length-1;
		} else {
			currentBeanIndex = 0;
		}
		
		try {
			getParentReport().preInitializationCheck(this);
			openInputWizard();
		} catch (Exception e) {
			// A failed check or editor launch shows the exception and closes this wizard with
			// EVENT_CANCEL_REPORT.
			displayException("", e);
			closeScreen(EVENT_CANCEL_REPORT);
		}
	}
	
	protected void openInputWizard() {
		// The editor class comes from the bean's name, while the data item is taken from the data
		// vector by the same index.
		String beanName = beanOrder[currentBeanIndex];
		Class wizardClass = getReportInfo().
			getDataEditorForName(beanName);
		openEditorWizard(wizardClass, (Editable) getReportInfo().
			getData().elementAt(currentBeanIndex));
	}
	
	protected void openEditorWizard(Class editorWizard, Editable data){
		Intent intent = new Intent(this, editorWizard);
    	// All extras of this wizard's intent are copied on, so the editor sees the same report
    	// keys.
    	intent.putExtras(getIntent());
    	intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext", true);
    	// allowPrevious is set only on the first page, from this wizard's own allowPrevious; later
    	// pages keep whatever value was copied over.
    	if (currentBeanIndex==0) {
    		if (getAllowPrevious() || currentBeanIndex>0) {
    			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious", true);
    		} else {
    			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious", false);
    		}
    	}

    	addPerstObjectToIntent(data.getIntentID(), data, intent);
    	addWizardParameters(currentBeanIndex, beanOrder.length, intent);
    	openScreen(intent, OPEN_CHILD_WIZARD);
	}
	
	private void addWizardParameters(int pageIndex, int total, Intent intent){
		// hasNext and hasPrevious are only added when true and are never put as false. With 3
		// beans at page index 2, hasNext is added only if allowNext is set, and currentPage 3 with
		// totalPages 3 reads as 3 of 3.
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.inWizard", true);
		
		// Has next?
		if (pageIndex < beanOrder.length - 1 ||
				(
				 pageIndex == beanOrder.length - 1 && getAllowNext()
				)
			) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasNext", true);
		}
		
		// Has previous?
		if (pageIndex > 0 || (pageIndex==0 && getAllowPrevious()) ) {
			intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.hasPrevious", true);
		}
		
		// current and total (also used for displaying screen in "1 of x" format)
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.totalPages", total);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.GenericWizard.currentPage", pageIndex+1);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report", parentReport.getReportName());
		
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly", !editable);
    }
	
	@Override
	public void onNextWizard() {
		// Only forward moves call saveTempToPending; moving back does not save.
		if (currentBeanIndex<beanOrder.length-1) {
			// Move forward
			saveTempToPending();
			currentBeanIndex++;
			openInputWizard();
		} else {
			// End input 
			closeScreen(EVENT_NEXT_PAGE);
		}
	}

	@Override
	public void onPreviousWizard() {
		// On the first page, going back closes this wizard only when allowPrevious is set;
		// otherwise the call does nothing.
		if (currentBeanIndex>0){
			currentBeanIndex--;
			openInputWizard();
		} else if (getAllowPrevious()) {
			closeScreen(EVENT_PREVIOUS_PAGE);
		}		
	}

	public ReportInfoValidator getValidator() {
		return validator;
	}

	/**
	 * Checks for ReportinfoValidator.
	 */
	@Override
	public boolean validateReportInfo(XtendReportInfo reportInfo) {
		if (validator!=null) {
			// Template input uses the template check. Without a validator, every report info
			// passes.
			return getTemplateInput() ? validator.validateTemplateReportInfo(this, reportInfo) :
				validator.validateReportInfo(this, reportInfo);		// Check report information
		} else {
			return true;						// No validator
		}
	}
}
