/*
 * Base for report input steps. It reads the open-last, validation, template and save-between-steps
 * flags from the intent, and closing with a successful result must first pass validateReportInfo.
 * Subclasses supply the validation and may call saveTempToPending to store the report in the
 * pending list between steps.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

public abstract class XtendInputWizard extends XtendWizard {

	private boolean openLast;
	private boolean validate = true;
	private boolean templateInput;
	private boolean saveToPendingBetweenWizards;
	
	public static final String OPEN_LAST = "welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard.openLast";
	public static final String VALIDATE = "welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard.validate";
	public static final String TEMPLATE_INPUT = "welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard.templateInput";
	public static final String SAVE_BETWEEN_WIZARDS = "welrenix.framework.xtend.ui.android.wizard.report.group.XtendInputWizard.saveBetweenWizards";

	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
		super.extractIntentValues(intent, savedInstanceState);
		// Defaults: open on the first page, validate, no template input and no saving between
		// steps.
		openLast = intent.getBooleanExtra(OPEN_LAST, false);
		validate = intent.getBooleanExtra(VALIDATE, true);
		templateInput = intent.getBooleanExtra(TEMPLATE_INPUT, false);
		saveToPendingBetweenWizards = intent.getBooleanExtra(SAVE_BETWEEN_WIZARDS, false);
	}
	
	protected void saveTempToPending() {
	    // Does nothing unless the intent asked for saving between steps.
	    if (saveToPendingBetweenWizards) {
            try {
                // If not already in PENDING list - add it
                if (!isFromPending()) {
                    System.out.println("Temp saving ReportID: " + getReportInfo().getId());
                    // This is a 'temporary' save
                    setFromPending(true);
                    currentReportInfo.setDate(new Date());
                    currentReportInfo.modify();
                    parentReport.addPendingReport(currentReportInfo);
                    PerstProvider.getInstance().commit();
                }
                // Otherwise update in PENDING list
                else {
                    System.out.println("Temp saving existing pending: " + getReportInfo().getId());
                    currentReportInfo.setDate(new Date());
                    currentReportInfo.modify();

                    // Removing before adding keeps repeated saves from adding the same report
                    // twice.
                    parentReport.getPendingList().remove(currentReportInfo);
                    parentReport.addPendingReport(currentReportInfo);
                    PerstProvider.getInstance().commit();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Problem saving
            }            
        }

	}

	public void setOpenLast(boolean openLastPage) {
		openLast = openLastPage;		
	}

	public boolean getOpenLast() {
		return openLast;
	}
	
	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public boolean getValidate() {
		return validate;
	}
	
	/**
	 * Returns whether the report may leave this step. A false result or an exception keeps the
	 * screen open.
	 */
	public abstract boolean validateReportInfo(XtendReportInfo reportInfo);
	
	public void closeScreen(int resultCode) {
		// Only closing with -1 is validated first
		if (resultCode == CLOSE_OK) {
			if (validate) {
				try {
					// An invalid report leaves the screen open with no result. An exception is
					// shown to the user and also keeps the screen open.
					boolean valid = validateReportInfo(getReportInfo());
					if (valid) {
						super.closeScreen(resultCode);
					}
				}
				catch (Exception e) {
					displayException("", e);
				}
			}
			else {
				super.closeScreen(resultCode);
			}
		}
		else {
			super.closeScreen(resultCode);
		}
	}

	public void setTemplateInput(boolean templateInput) {
		this.templateInput = templateInput;
	}

	public boolean getTemplateInput() {
		return templateInput;
	}
	
}
