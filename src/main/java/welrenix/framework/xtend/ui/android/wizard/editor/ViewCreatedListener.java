package welrenix.framework.xtend.ui.android.wizard.editor;

import android.view.View;

/**
 * Registrants get the view before its listeners can conflict.
 */
public interface ViewCreatedListener
{
	/**
	 * Called to notify registrants that the indicated XtendView has been created.
	 * The purpose of this listener is to allow event listeners that wish to "listen" to an
	 * XtendView to modify the XtendView's listeners prior to listener conflicts
	 * 
	 * @param view the created view
	 */
	public void viewCreated(View view);
}
