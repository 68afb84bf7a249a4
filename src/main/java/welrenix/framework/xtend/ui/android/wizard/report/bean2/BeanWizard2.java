/*
 * Activity screen that edits one GenericBean, read from the intent under the same key as
 * BeanWizard, by adding one RowView per table field directly into a LinearLayout instead of a
 * ListView. Soft keys, Save, Cancel and Next behave as in BeanWizard: save validates, modifies,
 * commits the Perst store and notifies the data model; cancel invalidates and reloads. After a
 * field change the existing rows are rebound from the bean in place. Activity results go to the
 * open dialog view if there is one.
 */
package welrenix.framework.xtend.ui.android.wizard.report.bean2;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.ui.android.wizard.editor.BeanChangedListener;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import xtend.demo.R;

public class BeanWizard2 extends EditorWizard implements BeanChangedListener {
	public final static String CURRENT_BEAN = "welrenix.framework.xtend.ui.android.wizard.editor.BeanWizard.bean";
	private GenericBean currentBean;

	public void onCreate(Bundle savedInstanceState) {
		initializeWizard(savedInstanceState, R.layout.xtend_bean_wizard2);

		currentBean = (GenericBean) readPerstObjectFromIntent(CURRENT_BEAN);
		final TextView prompt = (TextView) findViewById(R.id.prompt);
		prompt.setText(currentBean.getBeanName());
		
		initViews();
	}

	/**
	 * Rebinds by index, so child i of view_holder must still be the row built for field i by
	 * initViews; getChildAt returns null past the last child.
	 */
	private void resetValuesFromBean(){
		System.out.println("RESETTING VALUES");
		Vector fields = currentBean.getTableFields();
		LinearLayout viewHolder = (LinearLayout) findViewById(R.id.view_holder);
		for (int i = 0; i < fields.size(); i++) {
			XtendTableField field = (XtendTableField) currentBean
					.getTableFields().elementAt(i);
			RowView row = (RowView)viewHolder.getChildAt(i);
			row.setField(field, null, i, editable);
		}
	}
	
	private void initViews() {
		Vector fields = currentBean.getTableFields();
		LinearLayout viewHolder = (LinearLayout) findViewById(R.id.view_holder);
		for (int i = 0; i < fields.size(); i++) {
			XtendTableField field = (XtendTableField) currentBean
					.getTableFields().elementAt(i);
			// Rows are added in field order, which is the order resetValuesFromBean relies on;
			// each row fills the holder's width.
			RowView row = new RowView(this);
			row.setField(field, null, i, editable);
			
			LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			viewHolder.addView(row,params);
		}
	}

	@Override
	protected void initializeAsStandAlone() {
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
			if (enableValidation)
				currentBean.validate();
			// Next only validates and hands the launching intent back with EVENT_NEXT_PAGE;
			// nothing is stored on this path.
			setResult(EVENT_NEXT_PAGE, getIntent());
			finish();
		} catch (Exception e) {
			displayException("", e);
		}
	}

	@Override
	protected void initializeAsSubwizard() {
		if (hasNext) {
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNextWizard();
				}
			});
		} else {
			// INVISIBLE keeps the missing key's space so the other key does not move.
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
		// Back outside a wizard cancels and reverts the bean; inside a wizard the default handling
		// runs.
		if (!inWizard) {
			cancelAction();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Validate before writing, commit after modify, and notify the data model after the commit. An
	 * exception is shown and the screen stays open.
	 */
	private void saveAction() {
		try {
			if (enableValidation)
				currentBean.validate();
			currentBean.modify();
			PerstProvider.getInstance().commit();
			getDataModel().beanChanged(currentBean);
			displayInfoScreen("", currentBean.getBeanName() + " saved", 1000);
			finish();
		} catch (Exception e) {
			displayException("", e);
		}
	}

	private void cancelAction() {
		displayInfoScreen("", "Changes canceled", 1000);
		// Drops unsaved edits by invalidating the bean, then reloading it, before closing.
		currentBean.invalidate();
		currentBean.load();
		finish();
	}

	@Override
	public void onBeanChanged(final GenericBean bean, XtendTableField beanField) {
		System.out.println("BeanWizard2 listener");
		// The parent report receives currentBean rather than the bean argument; its errors are
		// printed only.
		if (parentReport instanceof BeanChangedListener) {
			try {
				((BeanChangedListener) parentReport).onBeanChanged(
						currentBean, beanField);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		// Runs whether or not a parent report listened, so the rows always show the bean's current
		// values.
		resetValuesFromBean();
	}
	
	
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
	    // Results that arrive with no open dialog view are ignored.
	    if(getDialogView()!=null){
	    	getDialogView().onActivityResult(requestCode, resultCode, data);
	    }
	}
}
