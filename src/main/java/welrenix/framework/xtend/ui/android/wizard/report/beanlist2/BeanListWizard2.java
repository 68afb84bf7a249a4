/*
 * An editing screen for a BeanList handed over in the launching intent. Rows are shown through
 * BeanListAdapter2, and taps open RowDataWizard2 to view, edit, create or insert a row. Results
 * come back through onActivityResult. Each row change is written at once through updateWizard,
 * which marks the list modified, commits the store and refreshes the list. Save validates when
 * enabled and then commits, while cancel invalidates and reloads the list from storage. Deletes go
 * through confirmation dialogs, and the long-pressed row waits in selectedRow between the context
 * menu and the dialog's Yes button.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist2;

import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.ui.android.wizard.editor.RowChangedListener;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import xtend.demo.R;

public class BeanListWizard2 extends EditorWizard implements RowChangedListener, View.OnClickListener {
	/**
	 * Options menu ids, kept apart from the context menu ids below because each menu has its own
	 * switch.
	 */
	private final static int OPTION_ADD_ROW = 100;
	private final static int OPTION_DELETE_ROWS = 101;
	private final static int CONTEXT_MENU_INSERT_ROW = 0;
	private final static int CONTEXT_MENU_DELETE_ROW = 1;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public final static int DIALOG_DELETE_CONFIRM = 10000;
	public final static int DIALOG_DELETE_ROWS_CONFIRM = 10001;
	private BeanList currentBeanList;
	private BeanListAdapter2 adapter;
	private ListView list;
	/**
	 * Intent extra key under which the launching screen passes the bean list.
	 */
	public static final String CURRENT_BEANLIST = "welrenix.framework.xtend.ui.android.wizard.editor.beanlist.BeanListWizard2.beanList";
	/**
	 * Row chosen from the context menu, held until the delete dialog is answered. -1 means no row
	 * is pending.
	 */
	private int selectedRow = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The layout has to be in place before the findViewById lookups below.
			initializeWizard(savedInstanceState, R.layout.xtend_beanlist2_wizard);
			
			// The list is read from the intent only when this instance does not already hold one.
			if (currentBeanList == null) {
				currentBeanList = (BeanList) readPerstObjectFromIntent(CURRENT_BEANLIST);
				// Immediate save is turned off, so changes reach storage only through the explicit
				// modify and commit calls in this class.
				currentBeanList.setImmediateSave(false);
			}

			TextView label = (TextView) findViewById(R.id.label);
			label.setText(currentBeanList.getName());
			list = (ListView) findViewById(R.id.list);
			// The adapter shares currentBeanList, so later row changes show up after
			// notifyDataSetChanged.
			adapter = new BeanListAdapter2(this, currentBeanList, editable);
			list.setAdapter(adapter);
			// Long-pressing a row opens the insert and delete menu built in onCreateContextMenu.
			registerForContextMenu(list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClicked(position);
				}
			});
			list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					System.out.println("Nothing Selected " + parent);
				}

			});
		} catch (Exception e) {
			// Any setup failure is only printed, which can leave the screen partly built.
			e.printStackTrace();
		}
	}

	/**
	 * A data row opens in edit or view mode depending on editable. The position just past the last
	 * row is the adapter's add button and starts a new row. Any other position is ignored.
	 */
	private void itemClicked(int position) {
		if (position < currentBeanList.size()) {
			PerstItemData data = ((PerstItemData) currentBeanList.elementAt(position));
			if (editable) {
				editRow(position, data);
			} else {
				viewRow(position, data);
			}
		} else if (position == currentBeanList.size()) {
			newRow();
		}
	}

	protected void initializeAsStandAlone() {
		// When standalone, the right key cancels and the left key saves.
		rightSoftKey.setText(R.string.cancel);
		rightSoftKey.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancelAction();
			}

		});
		leftSoftKey.setText(R.string.save);
		leftSoftKey.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveAction();
			}

		});
	}

	public void onNextWizard() {
		try {
			// A validation failure is shown through displayException and keeps the screen open.
			// Otherwise the original intent is returned with EVENT_NEXT_PAGE.
			if (enableValidation) {
				currentBeanList.validate();
			}
			setResult(EVENT_NEXT_PAGE, getIntent());
			finish();
		} catch (Exception e) {
			displayException("", e);
		}
	}

	protected void initializeAsSubwizard() {
		if (hasNext) {
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onNextWizard();
				}

			});
		} else {
			// Keys for a missing next or previous page are hidden rather than left without a
			// listener.
			rightSoftKey.setVisibility(View.INVISIBLE);
		}
		if (hasPrevious) {
			leftSoftKey.setText(R.string.previous);
			leftSoftKey.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onPreviousWizard();
				}

			});
		} else {
			leftSoftKey.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Outside a wizard, back works as cancel and discards changes.
		if (!inWizard) {
			cancelAction();
		} else {
			super.onBackPressed();
		}
	}

	private void saveAction() {
		try {
			// Validation runs before modify and commit, so an invalid list is never committed. On
			// success a one-second message reads, for example, "<name> saved 3 entries".
			if (enableValidation) {
				currentBeanList.validate();
			}
			currentBeanList.modify();
			PerstProvider.getInstance().commit();
			displayInfoScreen("", currentBeanList.getName() + " saved " + currentBeanList.size() + " entries", 1000);
			closeScreen(RESULT_OK);
		} catch (Exception e) {
			displayException("", e);
		}
	}

	private void cancelAction() {
		// Invalidating and then reloading replaces the in-memory edits with the stored state
		// before the screen closes as canceled.
		currentBeanList.invalidate();
		currentBeanList.load();
		PerstProvider.getInstance().commit();
		displayInfoScreen("", "Changes canceled", 1000);
		closeScreen(RESULT_CANCELED);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Add appears only for editable lists that allow add and delete. Delete-all needs at least
		// one row, so an empty list offers only Add.
		if (currentBeanList.getAllowAddDelete() && editable) {
			MenuItem m = menu.add(Menu.NONE, OPTION_ADD_ROW, Menu.NONE, R.string.add_row);
			m.setIcon(R.drawable.add_row_icon);

			if (currentBeanList.size() > 0) {
				m = menu.add(Menu.NONE, OPTION_DELETE_ROWS, Menu.NONE, R.string.delete_rows);
				m.setIcon(R.drawable.delete_all_rows_icon);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case OPTION_ADD_ROW:
			newRow();
			break;

		case OPTION_DELETE_ROWS:
			// Deleting every row waits for the Yes answer in the dialog built in onCreateDialog.
			showDialog(DIALOG_DELETE_ROWS_CONFIRM);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.list && editable) {
			menu.add(Menu.NONE, CONTEXT_MENU_INSERT_ROW, Menu.NONE, R.string.insert_row);
			menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ROW, Menu.NONE, R.string.delete_row);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed adapter position is stored before the switch so the delete dialog can
		// read it later.
		selectedRow = info.position;
		switch (item.getItemId()) {

		case CONTEXT_MENU_INSERT_ROW:
			insertRow(selectedRow);
			// Insert opens the row editor immediately, so nothing stays pending.
			selectedRow = -1;
			break;

		case CONTEXT_MENU_DELETE_ROW:
			showDialog(DIALOG_DELETE_CONFIRM);
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DELETE_CONFIRM:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.dialog_warning).setTitle(R.string.confirm_delete_row)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Only a row stored by onContextItemSelected is deleted. The index is
							// then cleared so a later dialog cannot reuse it.
							if (selectedRow > -1) {
								deleteRow(selectedRow);
							}
							selectedRow = -1;
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel. */
						}
					}).create();
			break;
		case DIALOG_DELETE_ROWS_CONFIRM:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.dialog_warning).setTitle(R.string.confirm_delete_rows)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteAllRows();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel. */
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id, savedInstanceState);
			break;
		}
		return dialog;
	}

	protected void deleteRow(int row) {
		System.out.println("DELETE " + row);
		// The removal is persisted and shown through updateWizard.
		currentBeanList.removeElementAt(row);
		updateWizard();
	}

	protected void deleteAllRows() {
		System.out.println("DELETE ALL");
		currentBeanList.removeAllElements();
		updateWizard();
	}

	private void updateWizard() {
		// Called after every add, insert, delete or edit. It marks the list modified, commits the
		// store, then tells the adapter to redraw.
		currentBeanList.modify();
		PerstProvider.getInstance().commit();
		System.out.println("onActivityResult " + currentBeanList.size() + " items");
		adapter.notifyDataSetChanged();
	}

	public void onRowChanged(BeanList beanList, PerstItemData rowData, int index) {
		// Forwards the change to the parent report when it listens. The list passed on is this
		// screen's list, not the beanList argument.
		if (parentReport instanceof RowChangedListener) {
			((RowChangedListener) parentReport).onRowChanged(currentBeanList, rowData, index);
		}
	}

	private void editRow(int position, PerstItemData data) {
		// Opens RowDataWizard2 with the original extras plus the row, its index and the list.
		// Request code MODE_EDIT routes the result to onActivityResult.
		Intent intent = new Intent(this, RowDataWizard2.class);
		intent.putExtras(getIntent());
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData", data, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowIndex", position);
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.beanList", currentBeanList, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.mode", RowDataWizard2.MODE_EDIT);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly", false);
		openScreen(intent, RowDataWizard2.MODE_EDIT);
	}

	private void viewRow(int position, PerstItemData data) {
		// Same as editRow but read-only. MODE_VIEW results fall to the default case and change
		// nothing.
		Intent intent = new Intent(this, RowDataWizard2.class);
		intent.putExtras(getIntent());
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData", data, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowIndex", position);
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.beanList", currentBeanList, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.mode", RowDataWizard2.MODE_VIEW);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly", true);
		openScreen(intent, RowDataWizard2.MODE_VIEW);
	}

	private void newRow() {
		Intent intent = new Intent(this, RowDataWizard2.class);
		// The new row comes from the list's prototype and is made persistent and committed before
		// the editor opens, but it is not yet in the list. onActivityResult adds it on SAVE or
		// deallocates it on CANCEL. No rowIndex extra is set here.
		PerstItemData entry = (PerstItemData) currentBeanList.getRowPrototype().createPrototype();
		entry.makePersistent(PerstProvider.getInstance().getStorage());
		PerstProvider.getInstance().commit();
		intent.putExtras(getIntent());
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData", entry, intent);
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.beanList", currentBeanList, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.mode", RowDataWizard2.MODE_NEW);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly", false);
		openScreen(intent, RowDataWizard2.MODE_NEW);
	}

	protected void insertRow(int position) {
		Intent intent = new Intent(this, RowDataWizard2.class);
		// Like newRow, but it sends the target position and MODE_APPEND as the mode. The request
		// code is MODE_NEW, so the result takes newRow's path, where a real index means insert.
		PerstItemData entry = (PerstItemData) currentBeanList.getRowPrototype().createPrototype();
		entry.makePersistent(PerstProvider.getInstance().getStorage());
		intent.putExtras(getIntent());
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData", entry, intent);
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.beanList", currentBeanList, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowIndex", position);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.mode", RowDataWizard2.MODE_APPEND);
		openScreen(intent, RowDataWizard2.MODE_NEW);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult " + currentBeanList.size() + " items");
		switch (requestCode) {
		case RowDataWizard2.MODE_APPEND:
		case RowDataWizard2.MODE_NEW:
			// A rowIndex of -1 appends the row. Any other index inserts there, e.g. index 2 in a
			// 5-row list moves the old rows 2..4 to 3..5.
			if (resultCode == RowDataWizard2.SAVE) {
				int position = data.getIntExtra("welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowIndex", -1);
				PerstItemData entry = (PerstItemData) readPerstObjectFromIntent(data, "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData");
				entry.modify();
				if (position == -1) {
					System.out.println("ADDING");
					currentBeanList.addElement(entry);
				} else {
					System.out.println("INSERTING at " + position);
					currentBeanList.insertElementAt(entry, position);
				}
				updateWizard();
			} else if (resultCode == RowDataWizard2.CANCEL) {
				// The unsaved row was already stored by newRow or insertRow, so it is deallocated
				// and the store committed.
				PerstItemData entry = (PerstItemData) readPerstObjectFromIntent(data, "welrenix.framework.xtend.ui.android.wizard.editor.RowDataWizard.rowData");
				entry.deallocate();
				PerstProvider.getInstance().commit();
			}
			break;

		case RowDataWizard2.MODE_EDIT:
			// The editor changed the stored row object itself, so only a persist and refresh are
			// needed here.
			updateWizard();
			break;

		default:
			break;
		}
	}

	public void onSave() {
		saveAction();
	}

	public void onClick(View v) {
		// Reached from the adapter's add button, which forwards its clicks to this activity.
		newRow();
	}
}
