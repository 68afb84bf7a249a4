/*
 * Builds the input view for a report field from the custom parameter string stored on the field.
 * The field-based createView matches that string against six known editor names and returns a date
 * or time dialog view from the shared EditorViewFactory, a text field set up with parameter flags
 * and integer validators, or a GPS editor view. It returns null for any other name. The second
 * createView and both reinitializeView methods do nothing.
 */
package xtend.noah;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.wizard.editor.EditorViewFactory;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendTableFieldEditText;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendViewFactory;
import welrenix.framework.xtend.ui.android.wizard.validator.IntValidator;

import android.content.Context;
import android.view.View;

/**
 * This is the factory that will generate the views corresponding to the various data types.
 * 
 * 
 */
public class CustomEditorFactory implements XtendViewFactory {
	
	/**
	 * Compares the field's parameter with exact, case-sensitive string matches, and for each match
	 * binds the field, its stored value and the index to the new view.
	 */
	public View createView(Context context, XtendTableField field, PerstItemData value, int index) {
		String customParam = field.getParams();
		System.out.println("Parameter: " + customParam);
		View tempView = null;
		
		// Date and time editors come from the singleton EditorViewFactory rather than being built
		// here.
		if (customParam.equals("DateEditor")){
			EditorViewFactory factory = EditorViewFactory.getInstance();
			tempView = factory.createDateDialogView(context, field, value, index);
					
		}else if (customParam.equals("TimeEditor")){
			EditorViewFactory factory = EditorViewFactory.getInstance();
			tempView = factory.createTimeDialogView(context, field, value, index);
					
		}else if (customParam.equals("PasswordEditor")){
			// The password editor passes "NOSYM;PASSWORD" to the text field as its parameter
			// string and adds no validators.
			XtendTableFieldEditText view = new XtendTableFieldEditText (context);
			view.setCustomParameterString("NOSYM;PASSWORD");
			view.setXtendTableField(field, value, index);
			tempView = view;
		}else if (customParam.equals("TimeoutEditor")){
			// Takes numeric input with two IntValidators: one with type 3 and bound 180, and one
			// with type 5 and bound 600. Neither accepts a blank value.
			XtendTableFieldEditText view = new XtendTableFieldEditText (context);
			view.setCustomParameterString("NOSYM;NUMERIC");
			IntValidator minValidator = new IntValidator();
			minValidator.setAllowBlank(false);
			minValidator.setType(3);
			minValidator.setBound(180);

			IntValidator maxValidator = new IntValidator();
			maxValidator.setAllowBlank(false);
			maxValidator.setType(5);
			maxValidator.setBound(600);
			
			view.addFieldValidator(minValidator);
			view.addFieldValidator(maxValidator);
			view.setXtendTableField(field, value, index);
			tempView = view;
		}else if (customParam.equals("PortEditor")){
			// Set up the same way as the timeout editor, but with bounds 16000 and 16999 and blank
			// input allowed, so an empty port passes both validators.
			XtendTableFieldEditText view = new XtendTableFieldEditText (context);
			view.setCustomParameterString("NOSYM;NUMERIC");
			IntValidator minValidator = new IntValidator();
			minValidator.setAllowBlank(true);
			minValidator.setType(3);
			minValidator.setBound(16000);

			IntValidator maxValidator = new IntValidator();
			maxValidator.setAllowBlank(true);
			maxValidator.setType(5);
			maxValidator.setBound(16999);
			
			view.addFieldValidator(minValidator);
			view.addFieldValidator(maxValidator);
			view.setXtendTableField(field, value, index);
			tempView = view;
		}else if (customParam.equals("GpsEditor")){
			// The GPS editor is a custom view built directly and bound to the field like the text
			// editors.
			GPSEditorView3 view = new GPSEditorView3(context);
			view.setXtendTableField(field, value, index);
			tempView = view;
			
		}else{
			// Any unmatched parameter, including a name with different case, gives null, and the
			// caller has to handle that.
			tempView = null;
		}
		return tempView;
	}


	/**
	 * The parameter-string variant is not supported here and returns null for any input.
	 */
	public View createView(Context context, String customParam, Object customData) {
		return null;
	}


	/**
	 * Leaves the view unchanged, so a reused view keeps the field and value it was first bound to.
	 */
	public void reinitializeView(View view, Context context, XtendTableField field, PerstItemData value, int index) {
		
	}


	public void reinitializeView(View view, Context context, String customParam, Object customData) {
		
	}
	
	
	
}
