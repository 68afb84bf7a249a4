package welrenix.framework.xtend.ui.android.wizard.report;

import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.XtendApplication;

import android.content.Intent;
import android.os.Bundle;

public abstract class EditorWizard extends GenericWizard {
	
	/**
	 * This Extra parameter is used to specify if validation is enabled for the
	 * wizard.  It is set to true by default.
	 */
	public static final String ENABLE_VALIDATION = "welrenix.framework.xtend.ui.android.wizard.EditorWizard.enableValidation";
	protected boolean enableValidation = true;
	
	/**
	 * The current report info managed by this wizard
	 */
	protected XtendReportInfo currentReportInfo;

	@Override
	protected void extractIntentValues(Intent intent, Bundle message) {
		// Super runs first so the shared page and mode extras are set before this class reads its
		// own. Validation stays on unless the extra is explicitly false.
		super.extractIntentValues(intent, message);
		enableValidation = intent.getBooleanExtra(ENABLE_VALIDATION, true);
		// The key names XtendWizard, not this class, so callers must store the report info under
		// exactly this string.
		currentReportInfo = (XtendReportInfo)this.readPerstObjectFromIntent("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo");
		XtendApplication app = (XtendApplication)this.getApplication();
		app.reportScreenCreated(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Registered with the application on create and deregistered on finish, so the two calls
		// stay paired.
		XtendApplication app = (XtendApplication)this.getApplication();
		app.reportScreenFinished(this);
	}

	public XtendReportInfo getCurrentReportInfo() {
		return currentReportInfo;
	}

	public void setCurrentReportInfo(XtendReportInfo reportInfo) {
		this.currentReportInfo = reportInfo;
	}
}
