package welrenix.framework.xtend.ui.updater;

public interface XtendUpdater {
	/**
	 * Set the Update Wizard that is invoking this updater
	 * @param wizard
	 */
	public void setUpdateWizard(XtendUpdateWizard wizard);
	
	/**
	 * Process Update
	 */
	public void processUpdate();


	/**
	 * Initialize
	 */
	public void initialize();
}
