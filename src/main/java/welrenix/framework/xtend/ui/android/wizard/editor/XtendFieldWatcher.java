/*
 * Checks and stores the text of one edit field. afterTextChanged undoes keystrokes that break the
 * regex. finalizeValue runs on Enter, D-pad keys and every focus change, and checks the whole text
 * against the regex and the validators. It stores the text in the bean field when rowData is null,
 * or otherwise in rowData at listIndex, then notifies the matching change listener.
 * setInitialValue checks its value only when a regex is already set, so it must follow
 * setValidationRegEx.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.wizard.validator.FieldValidator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class XtendFieldWatcher implements TextWatcher,View.OnKeyListener,View.OnFocusChangeListener
{
	private String initialValue;

	/**
	 * Last text accepted while typing; a rejected keystroke restores it.
	 */
	private String oldValue;
	private String validationRegEx;
	/**
	 * Last text that passed finalizeValue or setInitialValue; rejected input is reset to it.
	 */
	private String lastValid;

	private PerstItemData rowData;
	private XtendTableField field;
	private XtendTableFieldEditText textField;
	private boolean noEmpty;
	private boolean plusMinus;
	private View.OnFocusChangeListener focusChangeListener;
	private View parent;
	private int listIndex=-1;
	private List<FieldValidator> validators=new ArrayList<FieldValidator>();
	private boolean allowPeriod;
	

	public XtendFieldWatcher(XtendTableFieldEditText textField, XtendTableField field, PerstItemData rowData, View parent, int index)
	{
		this.rowData=rowData;
		this.field=field;
		this.parent=parent;
		listIndex=index;
		this.textField=textField;
	}
	
	/**
	 * Lets non-matching text stand while typing when the regex holds an escaped period, so "12."
	 * survives under "\d*(\.\d+)?" until the decimals are typed.
	 */
	public void setAllowPeriod(boolean allow)
	{
		allowPeriod=allow;
	}
	
	public void setParentView(View view)
	{
		// view must be a ListView or null, or the cast throws ClassCastException.
		parent=(ListView)view;
	}
	
	public void setListIndex(int index)
	{
		listIndex=index;
	}

	public void setFieldValidators(List<FieldValidator> list)
	{
		validators=list;
	}

	/**
	 * Stops at the first failing validator; an empty list accepts any text.
	 */
	boolean validateInput(String s)
	{
		boolean valid=true;
		for(FieldValidator validator:validators)
		{
			valid=validator.validate(s);
			if(!valid)
			{
				break;
			}
		}
		return valid;
	}
	/**
	 * clear() empties the list given to setFieldValidators itself, not a copy.
	 */
	public void reset()
	{
		validationRegEx=null;
		initialValue=null;

		lastValid=null;
		oldValue=null;
		noEmpty=false;
		plusMinus=false;
		allowPeriod=false;
		validators.clear();
	}
	
	public void setNoEmptyInput(boolean b)
	{
		noEmpty=b;
	}

	
	public void setValidationRegEx(String re)
	{
		validationRegEx=re;
		// (-)? lets one leading minus through, so "\d*" becomes "(-)?\d*" and "-5" matches.
		if(plusMinus)validationRegEx="(-)?"+validationRegEx;
	}
	
	public void setPlusMinus(boolean b)
	{
		plusMinus=b;
		if(validationRegEx!=null)validationRegEx="(-)?"+validationRegEx;
	}
	public void setInitialValue(String value)
	{
		initialValue=value;
		// A null value or missing regex skips this check and leaves oldValue and lastValid null.
		if(initialValue!=null && validationRegEx!=null)
		{
			if(initialValue.matches(validationRegEx) && validateInput(initialValue))
			{
				oldValue=initialValue;
				lastValid=initialValue;
			}
			else
			{
				throw new RuntimeException("Initial value is not valid");
			}
		}
	}

	public void afterTextChanged(Editable s)
	{
		String text=s.toString();
		// With plusMinus, typing "-" at the end toggles the sign: "12-" becomes "-12" and "-12-"
		// becomes "12". text keeps the original string, so startsWith sees the sign before the
		// deletion.
		if(plusMinus && text.endsWith("-"))
		{
			s.delete(s.length()-1, s.length());
			if(text.startsWith("-"))
			{
				s.delete(0, 1);
			}
			else
			{
				s.insert(0,"-");
			}
		}
		else
		{
			if(validationRegEx!=null && !text.matches(validationRegEx))
			{
				if(validationRegEx.indexOf("\\.")>-1 && allowPeriod)
				{
					oldValue=s.toString();
				}
				else
				{
					// Reverts to the last text that matched, or to empty text if none has yet.
					s.replace(0, s.length(), oldValue==null?"":oldValue);
				}
			}
			else
			{
				oldValue=s.toString();
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				{
					finalizeValue(v);
					return true;
				}
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					// finalize value, return event to listeners if value is valid
					return !finalizeValue(v);
				}
			}
		}
		return false;
	}

	protected boolean finalizeValue(View v)
	{
		boolean valid;
		EditText editText=(EditText)v;
		Editable s=editText.getText();
		String text=s.toString();
		// Text that fails the regex or a validator reverts to lastValid and is not stored. Empty
		// input under NOEMPTY restores lastValid before storing.
		if(validationRegEx!=null && !text.matches(validationRegEx) || !validateInput(text))
		{
			// Validators run even with no regex, since && binds before ||.
			editText.setText(lastValid);
			valid=false;
		}
		else
		{
			if(noEmpty && text.equals(""))
			{
				editText.setText(lastValid);
				text=editText.getText().toString();
			}
			lastValid=text;
			System.out.println("Setting "+field.getDisplayName()+" to "+lastValid);
			if(rowData==null)
			{
				field.setValue(lastValid);
				field.modify();
				fireChangeEvent();
			}
			else
			{
				rowData.setFieldAt(listIndex, lastValid);
				rowData.modify();
				fireChangeEvent();

			}
			if(parent instanceof ExpandableListView)
			{
				((ExpandableListView)parent).invalidateViews();
			}
			valid=true;
		}
		return valid;
	}
	/**
	 * Passes null as the first argument; an unset listener means no event.
	 */
	private void fireChangeEvent()
	{
		if(rowData!=null)
		{
			if(textField.getRowChangedListener()!=null)
			{
				textField.getRowChangedListener().onRowChanged(null, rowData, listIndex);
			}
		}
		else
		{
			if(textField.getBeanChangedListener()!=null)
			{
				textField.getBeanChangedListener().onBeanChanged(null, field);
			}
			
		}
	}

	public void onFocusChange(View v, boolean hasFocus)
	{
		// Runs on both gaining and losing focus; a hint of "Amount" gives the error "Amount:
		// Invalid format".
		boolean valid=finalizeValue(v);
		EditText editText=(EditText)v;
		if(!valid)
		{
			editText.setError(editText.getHint()+": Invalid format");		
		}
		else
		{
			editText.setError(null);
		}


		// The chained listener runs after validation, so it sees the stored value.
		if(focusChangeListener!=null)
		{
			focusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	public void setFocusChangedListener(View.OnFocusChangeListener listener)
	{
		focusChangeListener=listener;
	}

}
