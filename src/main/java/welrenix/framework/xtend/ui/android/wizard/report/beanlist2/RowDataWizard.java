/*
 * Activity that shows one row of a persisted bean list as a list of field editors; the mode, row,
 * list and index all come from intent extras. New and append modes, and edit or view on a list of
 * at most one row, show Save and Cancel keys. Edit and view on longer lists show Next and Previous
 * keys that step through the rows instead. Rows are committed through PerstProvider when stepping
 * in edit mode and when deleting or inserting. Inserting opens another instance of this activity
 * in append mode, and onActivityResult places or discards the row it returns.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist2;

import welrenix.framework.xtend.data.DataValidator;
import welrenix.framework.xtend.data.bean.GenericBean;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import xtend.demo.R;

public class RowDataWizard extends EditorWizard implements RowChangedListener {

	/**
	 * Modes are read from the CURRENT_MODE extra. MODE_APPEND is also the request code for the
	 * child screen that insertRow opens.
	 */
	public final static int MODE_NEW = 0;
	public final static int MODE_EDIT = 1;
	public final static int MODE_APPEND = 2;
	public final static int MODE_VIEW = 3;
	/**
	 * Result codes passed to closeScreen and checked in onActivityResult.
	 */
	public final static int SAVE = 0;
	public final static int CANCEL = 1;

	private final static int DIALOG_CONFIRM_CANCEL = 0;
	private final static int OPTION_INSERT_ROW = 100;
	private final static int OPTION_DELETE_ROW = 101;

	/**
	 * Keys for intent extras. The row and the list travel through addPerstObjectToIntent and are
	 * read back with readPerstObjectFromIntent.
	 */
	public final static String CURRENT_MODE = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard2.mode";
	public final static String CURRENT_ROW_DATA = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard2.rowData";
	public final static String CURRENT_BEAN_LIST = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard2.beanList";
	public final static String CURRENT_ROW_INDEX = "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard2.rowIndex";

	private PerstItemData rowData;
	private PerstXtendBeanList2 currentBeanList;
	private int mode;
	/**
	 * Zero-based position of rowData in currentBeanList, or -1 when the intent gives none.
	 */
	private int currentRowIndex;
	private String operation;
	private RowDataAdapter adapter;	
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first, because it reads from the intent the list and row that the adapter below
		// needs.
		initializeWizard(savedInstanceState, R.layout.xtend_row_data_wizard);
		list = (ListView) findViewById(R.id.list);
		adapter = new RowDataAdapter(this, list, (GenericBean) currentBeanList.getPrototype(), rowData, editable);
		list.setAdapter(adapter);
		// In editable mode, items may take focus so that the field editors inside the rows can be
		// focused.
		if (editable) {
			list.setItemsCanFocus(true);
			list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("Selected " + position);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * A missing index defaults to -1 and a missing mode defaults to MODE_NEW.
	 */
	protected void extractIntentValues(Intent intent, Bundle savedInstanceState) {
		super.extractIntentValues(intent, savedInstanceState);
		rowData = (PerstItemData) readPerstObjectFromIntent(CURRENT_ROW_DATA);
		currentBeanList = (PerstXtendBeanList2) readPerstObjectFromIntent(CURRENT_BEAN_LIST);
		currentRowIndex = getIntent().getIntExtra(
				CURRENT_ROW_INDEX, -1);
		mode = getIntent().getIntExtra(
				CURRENT_MODE, MODE_NEW);
	}

	@Override
	public void initializeWizard(Bundle savedInstanceState, int layoutId) {		
		// Goes straight to the parent's onCreate, because this class's own onCreate calls
		// initializeWizard and would start it over.
		super.onCreate(savedInstanceState);

		setContentView(layoutId);
		rightSoftKey = (Button) findViewById(R.id.next);
		leftSoftKey = (Button) findViewById(R.id.previous);

		Intent intent = getIntent();
		// Must run before the mode switch below, since it sets mode, currentBeanList and
		// currentRowIndex.
		extractIntentValues(intent, null);
		String reportName = intent.getStringExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report");
		if (reportName != null)
			parentReport = getDataModel().getReport(reportName);

		switch (mode) {
		case MODE_NEW:
		case MODE_APPEND:
			initializeAsStandAlone();
			break;
		case MODE_EDIT:
		case MODE_VIEW:
			// Paging is offered only when the list has more than one row; a single-row list is
			// handled like a standalone row.
			if (currentBeanList.size() > 1)
				initializeAsSubwizard();
			else
				initializeAsStandAlone();
			break;
		}
	}

	/**
	 * Sets the label and the position prompt, then shows each paging key only where a neighbouring
	 * row exists. It is called again after every move, delete or insert, so the keys follow the
	 * index.
	 */
	private void initializeNextPreviousButtons(String operation) {
		this.operation = operation;

		TextView label = (TextView) findViewById(R.id.label);
		label.setText(this.operation);

		TextView prompt = (TextView) findViewById(R.id.prompt);
		prompt.setText(new StringBuilder().append(
				(currentRowIndex + 1)).append("/").append(
				currentBeanList.size()).toString());

		// For example, index 0 in a list of 3 shows "1/3" with Next visible and Previous hidden,
		// while index 2 hides Next.
		hasNext = currentRowIndex < currentBeanList.size() - 1;
		if (hasNext) {
			rightSoftKey.setVisibility(View.VISIBLE);
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNextWizard();
				}
			});
		} else
			rightSoftKey.setVisibility(View.INVISIBLE);

		hasPrevious = currentRowIndex > 0;
		if (hasPrevious) {
			leftSoftKey.setVisibility(View.VISIBLE);
			leftSoftKey.setText(R.string.previous);
			leftSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPreviousWizard();
				}
			});
		} else
			leftSoftKey.setVisibility(View.INVISIBLE);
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

	/**
	 * Here the right key, which is Next in paging mode, cancels and the left key saves.
	 */
	private void initializeAsStandalone(String operation) {
		try {
			this.operation = operation;

			TextView label = (TextView) findViewById(R.id.label);
			label.setText(this.operation);

			rightSoftKey.setVisibility(View.VISIBLE);
			rightSoftKey.setText(R.string.cancel);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelAction();
				}
			});

			leftSoftKey.setVisibility(View.VISIBLE);
			leftSoftKey.setText(R.string.save);
			leftSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveAction();
				}
			});
		} catch (Exception e) {
		}

		TextView label = (TextView) findViewById(R.id.label);
		label.setText(operation);
	}

	/**
	 * In edit mode, the row being left is marked modified and committed first, so its edits
	 * survive the move. The intent extras then point at the new row and index, and the adapter
	 * rebinds the field views to it. Only the Next key calls this, and that key is shown only
	 * while a later row exists.
	 */
	public void onNextWizard() {
		try {
			if (mode == MODE_EDIT) {
				rowData.modify();
				PerstProvider.getInstance().commit();
			}
			currentRowIndex++;
			rowData = (PerstItemData) currentBeanList
					.elementAt(currentRowIndex);
			getIntent().putExtra(
					CURRENT_ROW_INDEX, currentRowIndex);
			addPerstObjectToIntent(
					CURRENT_ROW_DATA, rowData,
					getIntent());
			adapter.setRowData(rowData);
			initializeNextPreviousButtons(operation);
		} catch (Exception e) {
			displayException("", e);
		}
	}

	/**
	 * Same steps as onNextWizard, one row back; it is only reachable while a previous row exists.
	 */
	public void onPreviousWizard() {
		try {
			if (mode == MODE_EDIT) {
				rowData.modify();
				PerstProvider.getInstance().commit();
			}
			currentRowIndex--;
			rowData = (PerstItemData) currentBeanList
					.elementAt(currentRowIndex);
			getIntent().putExtra(
					CURRENT_ROW_INDEX, currentRowIndex);
			addPerstObjectToIntent(
					CURRENT_ROW_DATA, rowData,
					getIntent());
			adapter.setRowData(rowData);
			initializeNextPreviousButtons(operation);

			TextView prompt = (TextView) findViewById(R.id.prompt);
			prompt.setText(new StringBuilder().append(
					(currentRowIndex + 1)).append("/").append(
					currentBeanList.size()).toString());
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

	@Override
	public void onBackPressed() {
		// Modes that can change data ask for confirmation first, while view mode closes at once
		// with SAVE.
		switch (mode) {
		case MODE_NEW:
		case MODE_APPEND:
		case MODE_EDIT:
			showDialog(DIALOG_CONFIRM_CANCEL);
			break;
		case MODE_VIEW:
			closeScreen(SAVE);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CONFIRM_CANCEL:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.dialog_warning).setTitle(
							R.string.confirm_cancel_row).setPositiveButton(
							R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									cancelAction();
								}
							}).setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * When validation is on, a failing validateRow throws; the exception is displayed and the
	 * screen stays open. Otherwise the row is marked modified and the screen closes with SAVE.
	 */
	private void saveAction() {
		try {
			if (enableValidation)
				DataValidator.validateRow(rowData, currentBeanList);
			rowData.modify();
			closeScreen(SAVE);
		} catch (Exception e) {
			displayException("", e);
		}
	}

	/**
	 * Shows a one-second notice, resets the row with invalidate followed by load, then closes with
	 * CANCEL.
	 */
	private void cancelAction() {
		displayInfoScreen("", operation + " canceled", 1000);
		rowData.invalidate();
		rowData.load();
		closeScreen(CANCEL);
	}

	/**
	 * Forwards to the parent report only when it is a RowChangedListener, passing this screen's
	 * list rather than the one received, and then refreshes the field list. Failures are printed
	 * and do not reach the caller.
	 */
	public void onRowChanged(BeanList beanList, PerstItemData row, int index) {
		System.out.println("RowDataWizard listener");
		if (parentReport instanceof RowChangedListener)
			try {
				((RowChangedListener) parentReport).onRowChanged(currentBeanList,
						row, index);
				((RowDataAdapter) list.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * Insert and delete are added only in edit or view mode, when the list allows adding and
	 * deleting and the screen is editable. Returning true means the menu is shown in every mode.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem m;
		switch (mode) {
		case MODE_EDIT:
		case MODE_VIEW:
			if (currentBeanList.getAllowAddDelete() && editable) {
				m = menu.add(Menu.NONE, OPTION_INSERT_ROW, Menu.NONE,
						R.string.insert_row);
				m.setIcon(R.drawable.add_row_icon);
				m = menu.add(Menu.NONE, OPTION_DELETE_ROW, Menu.NONE,
						R.string.delete_row);
				m.setIcon(R.drawable.delete_row_icon);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onSave() {
		saveAction();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case OPTION_INSERT_ROW:
			insertRow();
			break;
		case OPTION_DELETE_ROW:
			deleteRow();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Removes and deallocates the current row and commits right away. If the list becomes empty
	 * the screen finishes. If the removed row was the last one, the index steps back: deleting
	 * index 2 of 3 leaves a size of 2, equal to the index, so index 1 is shown. Otherwise the row
	 * that moved into the same index is shown.
	 */
	private void deleteRow() {
		PerstItemData entry = (PerstItemData) currentBeanList
				.elementAt(currentRowIndex);
		currentBeanList.removeElement(entry);
		entry.deallocate();
		currentBeanList.modify();
		PerstProvider.getInstance().commit();

		if (currentBeanList.size() == 0) {
			finish();
			return;
		} else {
			if (currentBeanList.size() == currentRowIndex) {
				currentRowIndex--;
				rowData = (PerstItemData) currentBeanList
						.elementAt(currentRowIndex);
			} else
				rowData = (PerstItemData) currentBeanList
						.elementAt(currentRowIndex);
		}
		adapter.setRowData(rowData);
		initializeNextPreviousButtons(operation);
	}

	/**
	 * The new row is built from the list's row prototype and made persistent, but it is not added
	 * to the list here. onActivityResult adds it on SAVE or deallocates it on CANCEL, and the
	 * current index goes along as the place to insert it.
	 */
	private void insertRow() {
		Intent intent = new Intent(this, RowDataWizard.class);
		PerstItemData entry = (PerstItemData) currentBeanList
				.getRowPrototype().createPrototype();
		entry.makePersistent(PerstProvider.getInstance().getStorage());
		// Copies this screen's extras, such as the report name, into the child intent; the row,
		// list, index and mode set afterwards replace the copied ones.
		intent.putExtras(getIntent());
		addPerstObjectToIntent(
				CURRENT_ROW_DATA, entry, intent);
		addPerstObjectToIntent(
				CURRENT_BEAN_LIST, currentBeanList, intent);
		intent.putExtra(CURRENT_ROW_INDEX, currentRowIndex);
		intent.putExtra(CURRENT_MODE, MODE_APPEND);
		openScreen(intent, MODE_APPEND);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PerstItemData entry;
		int position;
		switch (requestCode) {
		case MODE_APPEND:
			if (resultCode == SAVE) {
				position = data.getIntExtra(
						CURRENT_ROW_INDEX, -1);
				entry = (PerstItemData) readPerstObjectFromIntent(
						data, CURRENT_ROW_DATA);
				// -1 means no position was given, so the row is appended. Otherwise it is inserted
				// there: position 1 in a 3-row list moves the old row 1 to index 2 and shows the
				// new row at index 1.
				if (position == -1) {
					currentBeanList.addElement(entry);
					currentRowIndex = currentBeanList.size() - 1;

				} else {
					currentBeanList.insertElementAt(entry, position);
					currentRowIndex = position;
				}

				try {
					// In edit mode, the row shown before the insert is marked modified before the
					// screen switches to the new row.
					if (mode == MODE_EDIT)
						rowData.modify();
					rowData = (PerstItemData) currentBeanList
							.elementAt(currentRowIndex);
					getIntent().putExtra(
							CURRENT_ROW_INDEX,
							position);
					addPerstObjectToIntent(
							CURRENT_ROW_DATA,
							rowData, getIntent());
					adapter.setRowData(rowData);
					initializeNextPreviousButtons(operation);
				} catch (Exception e) {
					displayException("", e);
				}

				// The commit runs even when rebinding the view threw, so the inserted row is
				// stored either way.
				PerstProvider.getInstance().commit();
			} else if (resultCode == CANCEL) {
				entry = (PerstItemData) readPerstObjectFromIntent(
						data, CURRENT_ROW_DATA);
				entry.deallocate();
			}
			break;
		}
	}
}
