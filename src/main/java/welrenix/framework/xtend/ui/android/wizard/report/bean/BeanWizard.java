/*
 * Activity screen that shows one GenericBean, read from the launching intent under CURRENT_BEAN,
 * as a list of field rows through GenericBeanAdapter. Run standalone, its soft keys are Save and
 * Cancel; inside a wizard they become Previous and Next. Save validates, modifies, commits the
 * Perst store and notifies the data model. Cancel invalidates and reloads the bean. Field edits
 * reported through onBeanChanged go to the parent report and then redraw the list.
 */
package welrenix.framework.xtend.ui.android.wizard.report.bean;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.ui.android.wizard.editor.BeanChangedListener;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import xtend.demo.R;

public class BeanWizard extends EditorWizard implements BeanChangedListener {
	/**
	 * Intent extra key for the bean; BeanWizard2 uses the same string, so one intent extra can
	 * open either screen.
	 */
	public final static String CURRENT_BEAN = "welrenix.framework.xtend.ui.android.wizard.editor.BeanWizard.bean";
	private GenericBean currentBean;
	private ListView list;

	public void onCreate(Bundle savedInstanceState) {
		// The layout id is handed to initializeWizard before any findViewById lookup below.
		initializeWizard(savedInstanceState, R.layout.xtend_bean_wizard);

		currentBean = (GenericBean) readPerstObjectFromIntent(CURRENT_BEAN);
		final TextView prompt = (TextView) findViewById(R.id.label);
		prompt.setText(currentBean.getBeanName());

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(new GenericBeanAdapter(this, list, currentBean,
				editable));
		if (editable) {
			// Lets focus reach the editor views inside each row instead of stopping at the row
			// itself.
			list.setItemsCanFocus(true);
			list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("Selected " + position);
				}
				public void onNothingSelected(AdapterView<?> parent){
					
				}
			});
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
	
	public void onNextWizard(){
		try{
			// A validation failure stops here: the exception is shown and the screen stays open.
			// Nothing is committed on this path, unlike saveAction.
			if(enableValidation)currentBean.validate();
			setResult(EVENT_NEXT_PAGE, getIntent());
			finish();
		}catch(Exception e){
			displayException("", e);
		}
	}

	@Override
	protected void initializeAsSubwizard() {
		// A key with no next or previous page is made INVISIBLE, which keeps its space so the
		// other key stays in place.
		if(hasNext){
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNextWizard();
				}
			});
		}else{
			rightSoftKey.setVisibility(View.INVISIBLE);
		}
		
		
		if(hasPrevious){
			leftSoftKey.setText(R.string.previous);
			leftSoftKey.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPreviousWizard();
				}
			});
		}else{
			leftSoftKey.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed(){
		// Outside a wizard, Back behaves like Cancel and reverts the bean; inside one it keeps the
		// default Back handling.
		if(!inWizard){
			cancelAction();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Validate before anything is written, commit after modify, and notify the data model only
	 * after the commit. An exception is shown and the screen stays open.
	 */
	private void saveAction() {
		try {
			if(enableValidation)currentBean.validate();
			currentBean.modify();
			PerstProvider.getInstance().commit();
			getDataModel().beanChanged(currentBean);
			displayInfoScreen("", currentBean.getBeanName() + " saved",1000);
			finish();
		} catch (Exception e) {
			displayException("", e);
		}
	}

	private void cancelAction() {
		displayInfoScreen("", "Changes canceled",1000);
		// Edits are dropped by invalidating the bean and then reloading it, before the screen
		// closes.
		currentBean.invalidate();
		currentBean.load();
		finish();
	}

	@Override
	public void onBeanChanged(final GenericBean bean, XtendTableField beanField) {
		System.out.println("BeanWizard listener");
		// Forwards currentBean, not the bean argument, and refreshes the list only when the parent
		// report is a listener; errors are printed, not shown.
		if (parentReport instanceof BeanChangedListener) {
			try {
				((BeanChangedListener) parentReport).onBeanChanged(
						currentBean, beanField);
				((GenericBeanAdapter) list.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
