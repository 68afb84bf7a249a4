/*
 * Activity that offers to update one list-of-values store and hands the work to an updater.
 * onCreate looks up the store named by the CURRENT_STORE intent extra and shows its name and
 * version with Update and Cancel buttons. Update opens the store's only updater directly, or shows
 * a single-choice dialog when the store lists another number of updaters. The chosen XtendUpdater
 * is fetched from the data model, given this wizard, and started. The updater reads the store back
 * through getStore and reports its outcome through updateComplete or updateFailed.
 */
package welrenix.framework.xtend.ui.updater;

import welrenix.framework.xtend.data.lov.XtendLOVStore;
import welrenix.framework.xtend.ui.android.GenericScreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import xtend.demo.R;

/**
 * Update Wizard
 */
public class XtendUpdateWizard extends GenericScreen {
	/**
	 * Intent extra key whose string value names the store to update; onCreate reads it first to
	 * look the store up, so the starting intent must carry it.
	 */
	public final static String CURRENT_STORE = "welrenix.framework.xtend.ui.android.wizard.UpdateWizard.store"; //$NON-NLS-1$
	
	private final static int DIALOG_SELECT_UPDATER = 100;
	private XtendLOVStore currentStore;
	/**
	 * Index picked in the updater dialog; null means no row has been tapped yet, which the OK
	 * handler treats as row 0, matching the preselected item.
	 */
	private Integer selected;
	
	/** Called when activity is first created. */
	    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String storeName = getIntent().getStringExtra(CURRENT_STORE);
		currentStore = getDataModel().getUpdatableLOV(storeName);
		setContentView(R.layout.xtend_update_wizard);
		TextView text = (TextView)findViewById(R.id.prompt);
		text.setText(currentStore.getLovName()+" is at version "+
				currentStore.getVersion()+".\n"+
				"Do you wish to update?"); //$NON-NLS-1$ //$NON-NLS-2$
		Button update = (Button)findViewById(R.id.update);
		update.setOnClickListener(new Button.OnClickListener() {

			
			public void onClick(View v) {
				updateAction();
			}
			
		});
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new Button.OnClickListener() {

			
			public void onClick(View v) {
				cancelAction();
			}
			
		});
	}


	protected void cancelAction() {
		finish();
	}

	protected void updateAction() {
		// Exactly one updater skips the dialog; any other count goes through
		// DIALOG_SELECT_UPDATER.
		if (this.currentStore.getUpdaterList().size() == 1) {
			this.openUpdater(0);
		} else {
			showDialog(DIALOG_SELECT_UPDATER);
		}
	}

	private void openUpdater(int index) {
		System.out.println(this.currentStore.getUpdaterList()); //$NON-NLS-1$
		String updaterName = this.currentStore.getUpdaterList().get(index);
		// The list holds names, which the data model resolves to updater instances; the wizard
		// must be set before processUpdate because the updater reads the store through it.
		XtendUpdater updater = getDataModel().getUpdater(updaterName);
		updater.setUpdateWizard(this);
		updater.processUpdate();
	}
	
    @Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        switch(id) {
        case DIALOG_SELECT_UPDATER:
        	List<String> updaterNames = this.currentStore.getUpdaterList();
        	String names[] = new String[updaterNames.size()];
        	updaterNames.toArray(names);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.select_sender)
            .setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	/* User picked an updater */
                	selected = whichButton;
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	if (selected == null) selected = 0;
                	/* User clicked OK so open the chosen updater */
                	openUpdater(selected);
                	// Clearing the choice and removing the dialog makes the next Update build a
                	// new dialog from the current updater list instead of reusing this one.
                	selected = null;
                	removeDialog(DIALOG_SELECT_UPDATER);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	/* User clicked Cancel */
                	removeDialog(DIALOG_SELECT_UPDATER);
                }
            })
            .create();
            break;
        default:
        	dialog = super.onCreateDialog(id, bundle);
        }
        return dialog;
    }


	/**
	 * Return the store being updated
	 * @return the store being updated
	 */
	public XtendLOVStore getStore() {
		return this.currentStore;
	}


	/**
	 * Called by an updater when it has finished, from its background thread, so the info screen is
	 * posted to the UI thread; the wizard is finished before that post.
	 */
	public void updateComplete(String completionMessage) {
		this.finish();
		this.runOnUiThread(new Runnable() {

			public void run() {
				XtendUpdateWizard.this.displayInfoScreen("", completionMessage, 3000);
			}});
		
	}


	/**
	 * Unlike updateComplete, this leaves the wizard open so Update can be pressed again, and
	 * passes 2000 instead of 3000 with the error text.
	 */
	public void updateFailed(String errorMessage) {
		this.runOnUiThread(new Runnable() {

			public void run() {
				XtendUpdateWizard.this.displayInfoScreen("", "Error updating: "+errorMessage, 2000);
			}});
	}
}
