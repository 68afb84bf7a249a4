package welrenix.framework.xtend.ui.sender;

import welrenix.framework.xtend.ui.android.wizard.report.group.XtendSendWizard;

/**
 * This interface should be used by any class that is responsible for sending the
 * report to external applications or data resources (e.g local file system,
 * camera, external server, etc).
 * 
 *         When used an implementer is initialized <code>initialize()</code>
 *         method is invoked.
 *         
 *         @see	 XtendSendWizard
 */
public interface XtendSender
{

	/**
	 * Called when the sender is initialized for the first time.
	 */

	void initialize();

	/**
	 * Set the bulk mode
	 */
	void setBulkMode(boolean bulkMode);

	/**
	 * Set this sender icon.
	 */
	void setSenderIcon(String icon);

	/**
	 * Get the icon used in the Popup menu for sending a report
	 */
	String getSenderIcon();

	void setReplyHandler(Object replyHandler);

	void setMessageGenerator(Object messageGenerator);

	void setSendWizard(XtendSendWizard wizard);

	void processReport();
}
