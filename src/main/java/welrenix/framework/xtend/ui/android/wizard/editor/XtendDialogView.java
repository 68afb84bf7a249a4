package welrenix.framework.xtend.ui.android.wizard.editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public interface XtendDialogView extends XtendView
{
	/**
	 * Builds the dialog that edits this view's value, given the saved state passed in.
	 */
	public Dialog createDialog(Bundle savedState);

	/**
	 * Method called back from ActivityResult to handle ActivityResult returned by Dialog View
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

}
