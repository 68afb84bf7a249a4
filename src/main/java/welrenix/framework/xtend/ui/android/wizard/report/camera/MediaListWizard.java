/*
 * Reads the list from the intent, binds it to the adapter, and routes list clicks, options and
 * context menus to taking, picking, viewing or deleting photos. onActivityResult turns each
 * returned path into a MediaEntry and calls updateWizard, which resyncs the context menu, the
 * storage and the adapter. Stand-alone, the soft keys are Save and Cancel; as a subwizard they are
 * Next and Previous. selectedRow carries the row from the context menu to the delete dialog.
 */
package welrenix.framework.xtend.ui.android.wizard.report.camera;

import welrenix.framework.xtend.data.media.MediaEntry;
import welrenix.framework.xtend.data.media.XtendMediaList;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.garret.perst.Storage;

import xtend.demo.R;

/**
 * Editor for one XtendMediaList. It adds photos from the camera (through GenericCameraActivity) or
 * the gallery, views and deletes them; in a wizard it commits to Perst after each change.
 */
public class MediaListWizard extends EditorWizard {

	/**
	 * Row picked in the context menu and waiting for delete confirmation; -1 means none. It is
	 * cleared after a view or an answered delete.
	 */
	private int selectedRow = -1;

	private static final int CONTEXT_MENU_VIEW_ROW = 0;

	private static final int CONTEXT_MENU_DELETE_ROW = 1;

	/**
	 * Options-menu item ids. They live apart from the dialog ids below, so the shared values 200
	 * to 202 do not clash.
	 */
	private static final int OPTION_ADD_ROW = 200;

	private static final int OPTION_DELETE_ROWS = 201;

	public static final int DIALOG_DELETE_CONFIRM = 200;

	public static final int DIALOG_DELETE_ROWS_CONFIRM = 201;

	public static final int DIALOG_GALLERY_PHOTO = 202;

	
	private static final int OPTION_ADD_ROW_FROM_GALLERY = 202;

	private XtendMediaList currentMediaList;

	private MediaListAdapter adapter;

	private ListView list;

	public static final String CURRENT_MEDIA_LIST = "welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.list";

	public static final String INSTRUCTIONS = "welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.instructions";

	public static final String IMAGE_FILENAME = "welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.imagefilename";

	/**
	 * REQUEST_TAKE_PHOTO_DEFAULT covers GenericCameraActivity results, REQUEST_TAKE_PHOTO covers
	 * XtendCameraActivity results and PICK_IMAGE covers the gallery chooser.
	 */
	public static final int REQUEST_TAKE_PHOTO_DEFAULT = 1;

	public static final int REQUEST_TAKE_PHOTO = 0;

	public static final int PICK_IMAGE = 2;

	public void onStop() {

		super.onStop();
		System.out.println("ONSTOP - XtendCameraActivity");
	};

	public void onCreate(Bundle savedInstanceState) {

		super.initializeWizard(savedInstanceState,
				R.layout.xtend_media_list_wizard);
		System.out.println("ONCREATE - XtendCameraActivity");
		// Every later add, delete, save or reload acts on this one object taken from the intent.
		this.currentMediaList = (XtendMediaList) super
				.readPerstObjectFromIntent(CURRENT_MEDIA_LIST);
		TextView prompt = (TextView) findViewById(R.id.prompt);
		prompt.setText(this.currentMediaList.getName());
		this.list = (ListView) findViewById(R.id.list);

		this.adapter = new MediaListAdapter(this, this.list,
				this.currentMediaList, this.editable);
		this.list.setAdapter(this.adapter);
		this.list.setItemsCanFocus(true);
		this.list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("Selected " + position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("Nothing Selected " + parent);
			}

		});

		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> source, View view,
					int position, long id) {
				// An empty list shows only the placeholder, so a click there starts adding a
				// photo; otherwise the clicked picture opens.
				if (currentMediaList.size() == 0) {
					if (currentMediaList.getAllowUseFile())
						showDialog(DIALOG_GALLERY_PHOTO);
					else
						takePicture();

				} else {

					viewRow(position);
				}
			}
		});
		// The context menu exists only while there are entries; updateWizard keeps this in step as
		// the list changes.
		if (this.currentMediaList.size() > 0)
			this.registerForContextMenu(this.list);

	}

	/**
	 * Creates an empty XtendMediaList on the shared Perst storage.
	 */
	private XtendMediaList createTestList() {
		Storage storage = PerstProvider.getInstance().getStorage();
		XtendMediaList mediaList = new XtendMediaList(storage);

		return mediaList;
	}

	protected void initializeAsStandAlone() {
		super.rightSoftKey.setText(R.string.cancel);
		super.rightSoftKey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelAction();
			}
		});
		super.leftSoftKey.setText(R.string.save);
		super.leftSoftKey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAction();
			}
		});

	}

	public void onNextWizard() {
		try {
			// If validation throws, the exception is shown and the screen stays open.
			if (super.enableValidation)
				this.currentMediaList.validate();
			super.closeScreen(EVENT_NEXT_PAGE);
		} catch (Exception e) {
			super.displayException("", e);
		}

	}

	/**
	 * Keys with no next or previous page are hidden, not disabled.
	 */
	protected void initializeAsSubwizard() {
		if (super.hasNext) {
			super.rightSoftKey.setText(R.string.next);
			super.rightSoftKey.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onNextWizard();
				}
			});
		} else {
			super.rightSoftKey.setVisibility(View.INVISIBLE);
		}
		if (super.hasPrevious) {
			super.leftSoftKey.setText(R.string.previous);
			super.leftSoftKey.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onPreviousWizard();
				}
			});
		} else {
			super.leftSoftKey.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Outside a wizard, back discards changes just as Cancel does.
	 */
	public void onBackPressed() {
		if (!super.inWizard)
			cancelAction();
		else
			super.onBackPressed();
	}

	private void saveAction() {
		try {
			if (super.enableValidation)
				this.currentMediaList.validate();
			super.displayInfoScreen("", this.currentMediaList.getName()+" saved",
					1000);
			// modify marks the list as changed for Perst and commit writes it; the screen closes
			// only if both succeed.
			this.currentMediaList.modify();
			PerstProvider.getInstance().commit();
			super.finish();
		} catch (Exception e) {
			super.displayException("", e);
		}
	}

	private void cancelAction() {
		super.displayInfoScreen("", "Changes canceled", 1000);
		// invalidate then load re-reads the stored state, dropping the in-memory adds and deletes.
		this.currentMediaList.invalidate();
		this.currentMediaList.load();
		PerstProvider.getInstance().commit();
		super.finish();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (super.editable) {
			// Adding is offered only below the limit, so with getMaxMedia 3 and three pictures
			// only delete remains.
			if (this.currentMediaList.size() < this.currentMediaList
					.getMaxMedia()) {

				MenuItem m = menu.add(Menu.NONE, OPTION_ADD_ROW, Menu.NONE, R.string.take_picture);
				m.setIcon(R.drawable.camera_icon);

				if (this.currentMediaList.getAllowUseFile()) {
					m = menu.add(Menu.NONE, OPTION_ADD_ROW_FROM_GALLERY, Menu.NONE,
							R.string.get_from_gallery);
					m.setIcon(R.drawable.media_flash);
				}
			}
			if (this.currentMediaList.size() > 0) {
				MenuItem m = menu.add(Menu.NONE, OPTION_DELETE_ROWS, Menu.NONE,
						R.string.delete_pictures);
				m.setIcon(R.drawable.delete_all_rows_icon);
			}

		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case OPTION_ADD_ROW:
			// Take picture still goes through the chooser dialog when files are allowed.
			if (this.currentMediaList.getAllowUseFile())
				this.showDialog(DIALOG_GALLERY_PHOTO);
			else
				takePicture();
			break;
		case OPTION_DELETE_ROWS:
			this.showDialog(DIALOG_DELETE_ROWS_CONFIRM);
			
			break;
		case OPTION_ADD_ROW_FROM_GALLERY:
			loadPicture();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		if (v.getId() == R.id.list && super.editable) {
			// only offer row actions for the list, and only when editable.
			menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ROW, Menu.NONE, R.string.view_picture);
			menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ROW, Menu.NONE, R.string.delete_picture);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// The menu is registered on the ListView, so the info is an AdapterContextMenuInfo whose
		// position is the list index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		this.selectedRow = info.position;

		switch (item.getItemId()) {
		case CONTEXT_MENU_VIEW_ROW:
			this.viewRow(this.selectedRow);
			// Viewing acts at once, so the selection is cleared here; deleting keeps it until the
			// dialog is answered.
			this.selectedRow = -1;
			break;
		case CONTEXT_MENU_DELETE_ROW:
			this.showDialog(DIALOG_DELETE_CONFIRM);
			break;
		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		Dialog result;
		switch (id) {
		// showDialog builds each dialog once and reuses it. That works because the row to delete
		// is read from selectedRow at click time, not captured here.
		case DIALOG_DELETE_CONFIRM:
			result = new AlertDialog.Builder(this).setIcon(
					R.drawable.dialog_warning).setTitle(
					R.string.confirm_delete_row).setPositiveButton(
					R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// A negative value means no row is pending, and nothing is deleted.
							if (selectedRow > -1)
								deleteRow(selectedRow);
							selectedRow = -1;
						}
					}).setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();

			break;
		case DIALOG_DELETE_ROWS_CONFIRM:
			result = new AlertDialog.Builder(this).setIcon(
					R.drawable.dialog_warning).setTitle(
					R.string.confirm_delete_rows).setPositiveButton(
					R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							deleteAllRows();
						}
					}).setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
			break;
			
		case DIALOG_GALLERY_PHOTO:
			// The positive button opens the camera and the negative one opens the gallery.
			result = new AlertDialog.Builder(this).setIcon(R.drawable.help)
					.setTitle(
							R.string.gallery_or_photo)

					.setPositiveButton(
							R.string.take_picture,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									takePicture();
								}
							})
					.setNegativeButton(
							R.string.get_from_gallery,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									loadPicture();
								}
							}).create();

			break;
			
		default:
			result = super.onCreateDialog(id, savedInstanceState);

		}

		return result;

	}

	protected void takePicture() {
		System.out.println("TAKE PICTURE");

		takePictureWithDefaultCameraApp();

	}

	protected void viewRow(int position) {
		Intent intent = new Intent(MediaListWizard.this, ImageViewActivity.class);
        // ImageViewActivity receives the file path under IMAGE_FILENAME.
        intent.putExtra(MediaListWizard.IMAGE_FILENAME, this.currentMediaList.elementAt(position).getFileLocator());
        super.openScreen(intent);
	}

	// takes a picture through GenericCameraActivity, which hands off to the
	// device's camera app.
	private void takePictureWithDefaultCameraApp() {
		System.out.println("TAKE PICTURE WITH DEF");
		Intent intent = new Intent(this, GenericCameraActivity.class);
		// The instructions go to the camera activity as an extra and are also shown here as a
		// toast.
		intent.putExtra(INSTRUCTIONS, this.currentMediaList.getInstructions());
		if (this.currentMediaList.getInstructions() != null) {
			Toast.makeText(this, this.currentMediaList.getInstructions(),
					Toast.LENGTH_LONG).show();
		}
		this.startActivityForResult(intent, REQUEST_TAKE_PHOTO_DEFAULT);
	}

	private void loadPicture() {
		System.out.println("Gallery");
		Intent intent = new Intent();
		intent.setType("image/*jpg");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		if (this.currentMediaList.getInstructions() != null) {
			Toast.makeText(this, this.currentMediaList.getInstructions(),
					Toast.LENGTH_LONG).show();
		}
		this.startActivityForResult(Intent.createChooser(intent,
				"Select Picture"), PICK_IMAGE);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_TAKE_PHOTO_DEFAULT:
			switch (resultCode) {

			// Only a saved result with a non-null path adds an entry; a cancel falls through to
			// default and changes nothing.
			case GenericCameraActivity.RESULT_SAVED:

				if (data != null
						&& data.getStringExtra(MediaListWizard.IMAGE_FILENAME) != null) {
					System.out.println(data
							.getStringExtra(MediaListWizard.IMAGE_FILENAME));
					MediaEntry entry = new MediaEntry();
					entry.setFileLocator(data
							.getStringExtra(MediaListWizard.IMAGE_FILENAME));
					entry.setContentType("image/jpg");
					this.currentMediaList.addElement(entry);
					this.updateWizard();
				}
				break;

			default:

			}

			break;
		case REQUEST_TAKE_PHOTO:
			switch (resultCode) {
			case XtendCameraActivity.RESULT_SAVED:
				if (data != null)
					if (data
							.getStringExtra(MediaListWizard.IMAGE_FILENAME) != null) {
						MediaEntry entry = new MediaEntry();
						entry.setFileLocator(data
								.getStringExtra(MediaListWizard.IMAGE_FILENAME));

						entry.setContentType("image/jpg");
						this.currentMediaList.addElement(entry);
						this.updateWizard();
					}

				break;

			// If XtendCameraActivity reports no rear camera, it retries through
			// GenericCameraActivity.
			case XtendCameraActivity.RESULT_NO_REAR_CAMERA:
				takePictureWithDefaultCameraApp();
			}

			break;
		case PICK_IMAGE:

			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The DATA column turns the content URI into a file path, because entries hold
					// file locators that are read with BitmapFactory.decodeFile and File.
					Cursor cursor = this.getContentResolver().query(uri,
							new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					// A provider may give no cursor or no row; then nothing is added.
					final String imageFilePath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;

					if (imageFilePath != null) {

						MediaEntry entry = new MediaEntry();
						entry.setFileLocator(imageFilePath);
						entry.setContentType("image/jpg");
						this.currentMediaList.addElement(entry);
						this.updateWizard();
					}
					if (cursor != null)
						cursor.close();
				}
			}

			break;
		default:

			break;
		}

	}

	protected void deleteRow(int row) {
		System.out.println("DELETE " + row);
		// Adapter positions equal list indices whenever the list has entries, because the
		// placeholder appears only when it is empty.
		this.currentMediaList.removeElementAt(row);
		this.updateWizard();
	}

	protected void deleteAllRows() {
		System.out.println("DELETE ALL");
		this.currentMediaList.removeAllElements();
		this.updateWizard();
	}

	private void updateWizard() {
		if (this.currentMediaList.size() > 0) {
			// Registers or drops the context menu as the list crosses empty. In a wizard every add
			// or delete is then persisted and committed at once (stand-alone, Save commits and
			// Cancel reloads the stored list), and the adapter refresh lets getCount fall back to
			// the placeholder when the list is empty.
			this.registerForContextMenu(this.list);
		} else {
			this.unregisterForContextMenu(this.list);
		}
		if (super.inWizard) {
			this.currentMediaList.modify();
			PerstProvider.getInstance().commit();
		}
		this.adapter.notifyDataSetChanged();
	}

}
