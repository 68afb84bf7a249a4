/*
 * Button-based editor that shows a GPS value as "latitude,longitude" text and lets the user pick a
 * new one on a map. A click checks the GPS provider; if it is off, a framework dialog offers the
 * location settings, and declining, or the provider already being on, opens
 * LocationSelectActivity. The chosen coordinates come back through onActivityResult, and
 * finalizeValue writes them to the field and notifies the bean listener.
 */
package xtend.noah;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.GenericScreen;
import welrenix.framework.xtend.ui.android.wizard.editor.BeanChangedListener;
import welrenix.framework.xtend.ui.android.wizard.editor.RowChangedListener;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendDialogView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GPSEditorView3 extends Button implements XtendDialogView {

	/**
	 * This is the same placeholder text the form validators treat as an unset field.
	 */
	private static final String PRESS_TO_CHANGE = "<press to change>";
	protected XtendTableField field;
	protected PerstItemData rowData;

	private static final String DIALOG_MODE = "dialog";

	/**
	 * Stored under DIALOG_MODE in the dialog bundle and matched again in createDialog to choose
	 * which dialog to build.
	 */
	private static final int DIALOG_PROMPT_GPS_ON = 20001;
	
	private Context context;
	
	public GPSEditorView3(Context context) {
		super(context);
	
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.context = context;
		setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus){
				System.out.println(v+" focus = " + hasFocus);
			}
			
		});

		setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("Clicked");
				checkGPSProvider(context);
			}
		});

	}

	
	/**
	 * Shows the row's cell at index when a row is given, otherwise the field's own value; null or
	 * empty text shows the placeholder, which has no comma, so openMap sends no coordinates for
	 * it.
	 */
	public void setXtendTableField(XtendTableField field, PerstItemData rowData, int index) {
		this.field = field;
		this.rowData = rowData;
		if (rowData != null) {
			String text = rowData.getFieldAt(index);
			if (text != null && !text.equals("")) {
				setText(text);
			} else {
				setText(PRESS_TO_CHANGE);
			}
		} else {
			String value = field.getValue();
			if (value != null && !value.equals("")) {
				setText(value);
			} else {
				setText(PRESS_TO_CHANGE);
			}
		}

	}

	

	/**
	 * The context must be a GenericScreen; this view is registered as its dialog view before
	 * DIALOG_VIEW is shown with the bundle that createDialog reads.
	 */
	private void openDialog(Context context, Bundle bundle) {
		GenericScreen screen = (GenericScreen)context;
		screen.setDialogView(this);
		screen.showDialog(GenericScreen.DIALOG_VIEW, bundle);
	}

	
	private View parent;
	public void setParentView(View parent){
		this.parent = parent;
	}
	
	
	public Dialog createDialog(Bundle bundle) {
		System.out.println("CREATE DIALOG");
		AlertDialog dialog;
		switch (bundle.getInt(DIALOG_MODE)) {
		case DIALOG_PROMPT_GPS_ON: {
			dialog = new AlertDialog.Builder(context).setIcon(R.drawable.web_icon).setTitle(R.string.confirm_gps_settings)
			.setPositiveButton(R.string.yes,

					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					openGpsSettings();
				}
			})
			.setNegativeButton(R.string.no,

					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Declining the settings still opens the map, only without GPS being switched
					// on.
					openMap(context);
				}
			}).create();
			break;
		}
		// Any mode other than DIALOG_PROMPT_GPS_ON yields a null dialog.
		default: {
			dialog = null;
		}
		}
		return dialog; 
	}

	private void openGpsSettings(){
		System.out.println("OPEN GPS SETTINGS");
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}


	private void checkGPSProvider(Context context) {
		LocationManager locMgr = (LocationManager)context. getSystemService(Context.LOCATION_SERVICE);
		if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			System.out.println("GPS NOT ON");
			Bundle dialogData = new Bundle();
			dialogData.putInt(DIALOG_MODE, DIALOG_PROMPT_GPS_ON);
			openDialog(context, dialogData);
		} else {
			openMap(context);
		}

	}

	private void openMap(Context context) {

		Intent intent = new Intent(context, LocationSelectActivity.class);
		String value = getText().toString();
		// Text "14.5,121.0" splits into latitude "14.5" and longitude "121.0"; without a comma, no
		// extras go out and the map opens at its default point.
		if (value.indexOf(",") > -1) {
			String[] data = value.split(",");
			intent.putExtra("latitude", data[0]);
			intent.putExtra("longitude", data[1]);
		} else {
			System.out.println(value);
		}
		GenericScreen screen = (GenericScreen)context;
		screen.setDialogView(this);
		screen.startActivityForResult(intent, 0);
	}

	
	/**
	 * Writes the value only when a bean field is being edited; with rowData set, nothing is stored
	 * or fired.
	 */
	protected void finalizeValue(String value) {
		System.out.println("Setting " + field.getDisplayName() + " to " + value);


		if (rowData == null) {
			field.setValue(value);
			field.modify();
			fireChangeEvent();
		} 
	}


	public int getListIndex() {
		return 0;
	}

	public void setRowChangedListener(RowChangedListener listener) {
		rowChangedListener = listener;
	}

	public void setBeanChangedListener(BeanChangedListener listener) {
		beanChangedListener = listener;
	}

	/**
	 * Picks the row listener when a row is edited and the bean listener otherwise; a listener that
	 * was never set is skipped.
	 */
	private void fireChangeEvent() {
		if (rowData != null) {
			if (rowChangedListener != null) {
				rowChangedListener.onRowChanged(null, rowData, -1);
			}
		} else {
			if (beanChangedListener != null) {
				beanChangedListener.onBeanChanged(null, field);
			}
		}
	}

	private RowChangedListener rowChangedListener;
	private BeanChangedListener beanChangedListener;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LocationSelectActivity sets result 0 with "gpsCoords" when a pin is confirmed and -1
		// with no intent on cancel; the null check also drops any result without data.
		if (resultCode == 0 && data != null) {
			finalizeValue(data.getStringExtra("gpsCoords"));
		}
	}

	
	public void setFocusChangedListener(View.OnFocusChangeListener listener) {
		setOnFocusChangeListener(listener);
		
	}


}
