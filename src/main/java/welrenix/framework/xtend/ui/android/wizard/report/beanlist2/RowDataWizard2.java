/*
 * Shows one row of a persisted bean list as a form with one editor view per table field, and lets
 * the user add, edit, insert, delete or view rows. The row, the bean list, the row index and a
 * mode come in as intent extras and fill the fields that every later step reads. In edit and view
 * mode, a list of more than one row gets Next/Previous keys that step through the rows; otherwise
 * the keys are Save and Cancel. Inserting opens a second copy of this activity in append mode, and
 * its result is merged back into the list in onActivityResult.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist2;

import welrenix.framework.xtend.data.DataValidator;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.perst.PerstXtendBeanList2;
import welrenix.framework.xtend.ui.android.wizard.editor.RowChangedListener;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import xtend.demo.R;

public class RowDataWizard2 extends EditorWizard implements RowChangedListener {
	/**
	 * Modes read from the CURRENT_MODE extra; MODE_APPEND also serves as the request code when a
	 * child wizard is opened for an inserted row.
	 */
	public static final int MODE_NEW = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_APPEND = 2;
	public static final int MODE_VIEW = 3;
	
	/**
	 * Result codes passed to closeScreen; onActivityResult acts only on these two values.
	 */
	public final static int SAVE = 0;
	public final static int CANCEL = 1;

	private final static int DIALOG_CONFIRM_CANCEL = 0;

	private final static int OPTION_INSERT_ROW = 100;
	private final static int OPTION_DELETE_ROW = 101;

	/**
	 * Intent extra keys; the row and bean list go through addPerstObjectToIntent and
	 * readPerstObjectFromIntent, while index and mode are plain ints.
	 */
	public final static String CURRENT_ROW_DATA = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData";
	public final static String CURRENT_BEAN_LIST = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.beanList";
	public final static String CURRENT_ROW_INDEX = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowIndex";
	public final static String CURRENT_MODE = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.mode";

	private GenericBean prototype;

	private PerstItemData rowData;
	private PerstXtendBeanList2 currentBeanList;
	private int currentRowIndex;
	private int mode;

	private String operation;

	/* Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// initializeWizard must run first, because it reads prototype and rowData from the intent
		// and initViews builds its views from them.
		initializeWizard(savedInstanceState, R.layout.xtend_row_data_wizard2);
		initViews();
	}

	// Reloads the existing row views with the values of the current row
	private void resetValuesFromBean() {
		System.out.println("RESETTING VALUES");
		XtendTableField field;
		RowDataView2 rowView;
		Vector fields = prototype.getTableFields();
		LinearLayout viewHolder = (LinearLayout) findViewById(R.id.view_holder);

		// Child i of view_holder must be the RowDataView2 that initViews built for field i, so
		// nothing else may be added to that layout.
		for (int i = 0; i < fields.size(); i++) {
			field = (XtendTableField) prototype.getTableFields().elementAt(i);
			rowView = (RowDataView2) viewHolder.getChildAt(i);

			// Passing editable keeps the refreshed views in the same edit state as the rest of the
			// wizard.
			rowView.setField(field, rowData, i, editable);
		}
	}

	/**
	 * Adds one full-width RowDataView2 per table field, in field order; resetValuesFromBean
	 * depends on this order to find each field's view by index.
	 */
	private void initViews() {
		XtendTableField field;
		RowDataView2 row;

		Vector fields = prototype.getTableFields();
		LinearLayout viewHolder = (LinearLayout) findViewById(R.id.view_holder);
		for (int i = 0; i < fields.size(); i++) {
			field = (XtendTableField) prototype.getTableFields().elementAt(i);
			row = new RowDataView2(this);
			row.setField(field, rowData, i, editable);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.addView(row, params);
		}
	}

	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
		super.extractIntentValues(intent, savedInstanceState);

		// The bean list must be present in the intent, since prototype is read from it straight
		// away; a missing index becomes -1 and a missing mode becomes MODE_NEW.
		rowData = (PerstItemData) readPerstObjectFromIntent(CURRENT_ROW_DATA);
		currentBeanList = (PerstXtendBeanList2) readPerstObjectFromIntent(CURRENT_BEAN_LIST);
		currentRowIndex = getIntent().getIntExtra(CURRENT_ROW_INDEX, -1);
		mode = getIntent().getIntExtra(CURRENT_MODE, MODE_NEW);
		prototype = (GenericBean) currentBeanList.getPrototype();
	}

	// Basic Inits
	// /////////////////////////////////////////////////////////////////////////
	public void initializeWizard(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		rightSoftKey = (Button) findViewById(R.id.next);
		leftSoftKey = (Button) findViewById(R.id.previous);

		Intent intent = getIntent();

		extractIntentValues(intent, null);

		String reportName = intent.getStringExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report");
		if (reportName != null) {
			parentReport = getDataModel().getReport(reportName);
		}

		// Edit and view mode use paging keys only when there is more than one row to page through;
		// a single row, or a new or appended row, gets Save and Cancel instead.
		switch (mode) {
		case MODE_NEW:
		case MODE_APPEND:
			initializeAsStandAlone();
			break;
		case MODE_EDIT:
		case MODE_VIEW:
			if (currentBeanList.size() > 1) {
				initializeAsSubwizard();
			} else {
				initializeAsStandAlone();
			}
			break;
		}
	}

	// Methods to intialize wizard for different modes
	// /////////////////////////////////////////////////////////////////////////
	private void initializeNextPreviousButtons(String operation) {
		this.operation = operation;
		TextView view = (TextView) findViewById(R.id.label);
		view.setText(this.operation);

		view = (TextView) findViewById(R.id.prompt);
		// The prompt shows a 1-based position: index 2 in a list of 5 reads "3/5".
		view.setText((currentRowIndex + 1) + "/" + currentBeanList.size());

		// Index 4 of 5 gives hasNext false and hides the right key; index 0 gives hasPrevious
		// false and hides the left key. Since a key is only shown when a neighbour exists, the
		// index stays within 0 to size-1.
		hasNext = currentRowIndex < (currentBeanList.size() - 1);

		if (hasNext) {
			rightSoftKey.setVisibility(View.VISIBLE);
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onNextWizard();
				}
			});
		} else {
			rightSoftKey.setVisibility(View.INVISIBLE);
		}

		hasPrevious = currentRowIndex > 0;
		if (hasPrevious) {
			leftSoftKey.setVisibility(View.VISIBLE);
			leftSoftKey.setText(R.string.previous);
			leftSoftKey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPreviousWizard();
				}
			});
		} else {
			leftSoftKey.setVisibility(View.INVISIBLE);
		}
	}

	public void initializeAsStandAlone() {
		switch (mode) {
		case MODE_NEW:
			initializeAsStandalone("Add Row");
			break;
		case MODE_EDIT:
			initializeAsStandalone("Edit Row");
			break;
		case MODE_APPEND:
			initializeAsStandalone("Insert Row");
			break;
		case MODE_VIEW:
			initializeAsStandalone("View Row");
			break;
		}
	}

	private void initializeAsStandalone(String operation) {
		try {
			this.operation = operation;
			TextView view = (TextView) findViewById(R.id.label);
			view.setText(this.operation);

			// In standalone mode the right key cancels and the left key saves.
			rightSoftKey.setVisibility(View.VISIBLE);
			rightSoftKey.setText(R.string.cancel);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelAction();
				}
			});

			leftSoftKey.setVisibility(View.VISIBLE);
			leftSoftKey.setText(R.string.save);
			leftSoftKey.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					saveAction();
				}
			});
		} catch (Exception e) {
			;
		}

		TextView labelView = (TextView) findViewById(R.id.label);
		labelView.setText(operation);
	}

	public void onNextWizard() {
		try {
			// In edit mode the row being left is saved and committed before moving, so stepping
			// through rows keeps every edit.
			if (mode == MODE_EDIT) {
				rowData.modify();
				PerstProvider.getInstance().commit();
			}

			currentRowIndex += 1;

			rowData = (PerstItemData) currentBeanList
					.elementAt(currentRowIndex);

			// The activity's own intent is updated so its row index and row extras match the row
			// now on screen.
			getIntent().putExtra(CURRENT_ROW_INDEX, currentRowIndex);
			addPerstObjectToIntent(CURRENT_ROW_DATA, rowData, getIntent());

			resetValuesFromBean();
			initializeNextPreviousButtons(operation);
		} catch (Exception e) {
			// Any failure, such as a bad index, is shown to the user and leaves the current views
			// unchanged.
			displayException("", e);
		}
	}	

	public void onPreviousWizard() {
		try {
			if (mode == MODE_EDIT) {
				rowData.modify();
				PerstProvider.getInstance().commit();
			}

			currentRowIndex -= 1;

			rowData = (PerstItemData) currentBeanList
					.elementAt(currentRowIndex);

			getIntent().putExtra(CURRENT_ROW_INDEX, currentRowIndex);
			addPerstObjectToIntent(CURRENT_ROW_DATA, rowData, getIntent());
			
			resetValuesFromBean();
			initializeNextPreviousButtons(operation);

			TextView view = (TextView) findViewById(R.id.prompt);
			view.setText((currentRowIndex + 1) + "/" + currentBeanList.size());

		} catch (Exception e) {
			displayException("", e);
		}
	}

	protected void initializeAsSubwizard() {
		switch (mode) {
		case MODE_EDIT:
			initializeNextPreviousButtons("Edit");
			break;
		case MODE_VIEW:
			initializeNextPreviousButtons("View");
			break;
		}
	}
	
	/**
	 * New, append and edit close with -1, which matches neither SAVE nor CANCEL, so a parent
	 * RowDataWizard2 neither merges nor deallocates the row; view mode closes with SAVE.
	 */
	public void onBackPressed() {
		switch (mode) {
		case MODE_NEW:
		case MODE_APPEND:
			closeScreen(-1);
			break;
		case MODE_EDIT:
			closeScreen(-1);
			break;
		case MODE_VIEW:
			closeScreen(SAVE);
			break;
		}
	}
	
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CONFIRM_CANCEL:
			// Yes runs cancelAction, the same path as the Cancel key; No leaves the dialog with
			// nothing changed.
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.dialog_warning).setTitle(
					R.string.confirm_cancel_row).setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							cancelAction();
						}
					}).setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							/* User declined, nothing to do */
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		return (dialog);
	}

	// Utility Methods
	// /////////////////////////////////////////////////////////////////////////
	private void saveAction() {
		try {
			// If validation throws, modify and closeScreen are skipped and the screen stays open
			// with the error shown.
			if (enableValidation) {
				DataValidator.validateRow(rowData, currentBeanList);
			}
			rowData.modify();
			closeScreen(SAVE);
		} catch (Exception e) {
			displayException("", e);
		}
	}

	private void cancelAction() {
		displayInfoScreen("", operation + " canceled", 1000);
		// The row is invalidated and loaded again before the screen closes with CANCEL.
		rowData.invalidate();
		rowData.load();
		closeScreen(CANCEL);
	}

	/**
	 * The event is forwarded with this wizard's bean list, not the one received, and the views are
	 * then refreshed from rowData; errors are only printed.
	 */
	public void onRowChanged(BeanList beanList, PerstItemData rowData, int index) {
		System.out.println("RowDataWizard listener");
		if (parentReport instanceof RowChangedListener) {
			try {
				((RowChangedListener) parentReport).onRowChanged(currentBeanList, rowData, index);
				resetValuesFromBean();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Options Menu
	// /////////////////////////////////////////////////////////////////////////
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem menuItem;
		switch (mode) {
		case MODE_EDIT:
		case MODE_VIEW:
			// Insert and delete are offered only in edit and view mode, and only when the list
			// allows adding and deleting and the wizard is editable.
			if (currentBeanList.getAllowAddDelete() == true && editable) {
				menuItem = menu.add(Menu.NONE, OPTION_INSERT_ROW, Menu.NONE,
						R.string.insert_row);
				menuItem.setIcon(R.drawable.add_row_icon);

				menuItem = menu.add(Menu.NONE, OPTION_DELETE_ROW, Menu.NONE,
						R.string.delete_row);
				menuItem.setIcon(R.drawable.delete_row_icon);
			}
			break;
		}

		return (true);
	}

	public void onSave() {
		saveAction();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case OPTION_DELETE_ROW:
			deleteRow();
			result = true;
			break;
		case OPTION_INSERT_ROW:
			insertRow();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Removes and deallocates the row at currentRowIndex and commits, then picks which row to show
	 * next.
	 */
	private void deleteRow() {
		PerstItemData currentData = (PerstItemData) currentBeanList
				.elementAt(currentRowIndex);

		currentBeanList.removeElement(currentData);
		currentData.deallocate();

		currentBeanList.modify();
		PerstProvider.getInstance().commit();

		if (currentBeanList.size() == 0) {
			// Deleting the only row leaves nothing to show, so the activity finishes.
			finish();
			return;
		} else {
			// Deleting the last row steps back one: with 3 rows at index 2, size becomes 2, which
			// equals the index, so index 1 is shown. Otherwise the next row slides into the same
			// index and is shown there.
			if (currentBeanList.size() == currentRowIndex) {
				currentRowIndex -= 1;
				rowData = (PerstItemData) currentBeanList
						.elementAt(currentRowIndex);
			} else {
				rowData = (PerstItemData) currentBeanList
						.elementAt(currentRowIndex);
			}
		}

		resetValuesFromBean();
		initializeNextPreviousButtons(operation);
	}

	/**
	 * The new row is made persistent before it is handed to the child, so it can be passed as a
	 * persistent object; the child inherits this intent's extras but runs in MODE_APPEND.
	 */
	private void insertRow() {
		Intent intent = new Intent(this, RowDataWizard2.class);

		PerstItemData newData = (PerstItemData) currentBeanList
				.getRowPrototype().createPrototype();
		newData.makePersistent(PerstProvider.getInstance().getStorage());
		intent.putExtras(getIntent());
		addPerstObjectToIntent(CURRENT_ROW_DATA, newData, intent);
		addPerstObjectToIntent(CURRENT_BEAN_LIST, currentBeanList, intent);
		// The child carries the current index, which onActivityResult reads back as the insertion
		// point.
		intent.putExtra(CURRENT_ROW_INDEX, currentRowIndex);
		intent.putExtra(CURRENT_MODE, MODE_APPEND);

		openScreen(intent, MODE_APPEND);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case MODE_APPEND: {
			if (resultCode == SAVE) {
				// An index of -1 appends the new row at the end; otherwise the row is inserted at
				// that index, ahead of the row that was there. For example, index 2 puts the new
				// row at 2, moves the old row 2 to 3, and shows the new row.
				int index = data.getIntExtra(CURRENT_ROW_INDEX, -1);
				PerstItemData newData = (PerstItemData) readPerstObjectFromIntent(
						data, CURRENT_ROW_DATA);
				if (index == -1) {
					currentBeanList.addElement(newData);
					currentRowIndex = currentBeanList.size() - 1;
				} else {
					currentBeanList.insertElementAt(newData, index);
					currentRowIndex = index;
				}
				try {

					// Save row and store values
					if (mode == MODE_EDIT) {
						rowData.modify();
					}
					rowData = (PerstItemData) currentBeanList
							.elementAt(currentRowIndex);
					getIntent().putExtra(CURRENT_ROW_INDEX, index);
					addPerstObjectToIntent(CURRENT_ROW_DATA, rowData,
							getIntent());

					resetValuesFromBean();
					initializeNextPreviousButtons(operation);

				} catch (Exception e) {
					displayException("", e);
				}

				// The commit runs even if refreshing the views failed, so the list change is
				// stored either way.
				PerstProvider.getInstance().commit();
			} else if (resultCode == CANCEL) {
				// A cancelled insert deallocates the row that insertRow made persistent, since it
				// never joined the list.
				PerstItemData unusedData = (PerstItemData) readPerstObjectFromIntent(data, CURRENT_ROW_DATA);
				unusedData.deallocate();
			}
			break;
		}
		}
	}
}
