/*
 * Base for wizards that hand a report to an XtendSender. It reads whether input is allowed from
 * the intent, with true as the default, and declares the completion and failure callbacks for
 * sending.
 */
package welrenix.framework.xtend.ui.android.wizard.report.group;

import welrenix.framework.xtend.ui.sender.XtendSender;

import android.content.Intent;
import android.os.Bundle;

public abstract class XtendSendWizard extends XtendWizard {
	
	public static final String ALLOW_INPUT = "welrenix.framework.xtend.ui.android.wizard.report.group.XtendSendWizard.allowInput";

	private boolean allowInput = true;
	private XtendSender sender;

	public void setAllowInput(boolean allowInput) {
		this.allowInput = allowInput;
	}

	public boolean getAllowInput() {
		return allowInput;
	}
	
	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
		super.extractIntentValues(intent, savedInstanceState);
		allowInput = intent.getBooleanExtra(ALLOW_INPUT, true);
	}

	public XtendSender getSender() {
		return sender;
	}

	public void setSender(XtendSender sender) {
		this.sender = sender;
		// The link runs both ways: the sender is also given this wizard.
		sender.setSendWizard(this);
	}

	public abstract void sendingComplete();

	public abstract void sendingFailed(String errorMessage);

	public boolean hasMore() {
		return false;
	}

}
