package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.ui.android.wizard.validator.FieldValidator;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Class allows generation of customized text field based on configuration
 * stored in related XtendTableField object.  Key and value pairs, specified as
 * semicolon separated entries (ie: NUMERIC;LENGTH=10)
 * are used to configure the field based on the specified values.  The following
 * are the supported configurable options:
 * 
 * LENGTH=<MAX_LENGTH> (set length max)
 * STARTOFFSET=<START OFFSET> (set the field offset to begin when field is loaded)
 * NUMERIC (only supports numeric data)
 * ALPHA (only supports alphabetic data)
 * PHONE (like numeric, but keyboard is laid out to be phone-like)
 * NOSYM (alpha + digits....no symbols, periods, commas)
 * DECIMAL (only supports decimal numbers)
 * MONEY (only supports money strings)
 * MONEY_NOCOMMA (same as MONEY)
 * PERCENT (only supports whole percentages 0-100)
 * PERCENT_DECIMAL (only supports percentages 0-100 with up to two decimals)
 * NOEMPTY (do not allow empty input)
 * PASSWORD (shows password representation of input)
 * CAPS (auto caps all input)
 * NOEDIT (prevents editing of field)
 * CAPFIRST = Capitalize first letter of each word
 * PLUSMINUS = allows leading - to be specified
 * 
 * Any other key causes a RuntimeException.
 */
public class XtendTableFieldEditText extends EditText implements XtendView,View.OnFocusChangeListener
{
	private static final String NUMERIC_REGEX="\\d*";
	private static final String NOSYM_REGEX="[a-zA-Z0-9\\s]*";
	private static final String ALPHA_ONLY_REGEX="[a-zA-Z\\s]*";
	/**
	 * Any decimal part needs exactly two digits, so "3.5" fails the full match.
	 */
	private static final String MONEY_REGEX="\\d*(\\.\\d{2})?";
	private static final String PERCENT_DECIMAL_REGEX="([0-9]?|[1-9][0-9]|100)(\\.\\d{0,2})?";
	/**
	 * Accepts empty, 0-9, 10-99 or 100; a leading zero such as "05" is rejected.
	 */
	private static final String PERCENT_REGEX="([0-9]?|[1-9][0-9]|100)";
	private static final String DECIMAL_REGEX="\\d*(\\.\\d+)?";


	protected int columnIndex;

	protected XtendTableField field;

	private String parameterString;
	private boolean isCustomEditor;

	private XtendFieldWatcher watcher;

	private ArrayList<FieldValidator> validators=new ArrayList<FieldValidator>();

	View parent;

	int listIndex=-1;

	protected PerstItemData rowData;
	private RowChangedListener rowChangedListener;
	private BeanChangedListener beanChangedListener;

	public XtendTableFieldEditText(Context context)
	{
		super(context);
		this.setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
	}

	public XtendTableField getXtendTableField()
	{
		return field;
	}

	/**
	 * initialize attaches the watcher before the row text is set. The row text then passes through
	 * afterTextChanged and is checked against the regex.
	 */
	public void setXtendTableField(XtendTableField tableField, PerstItemData rowData, int position)
	{
		this.rowData=rowData;
		this.field=tableField;
		this.listIndex=position;
		this.setHint(tableField.getDisplayName());
		initialize();
		if(rowData!=null)
		{
			this.setText(rowData.getFieldAt(position));
		}
	}

	/**
	 * Takes effect only if called before setXtendTableField; it replaces the field's own params.
	 */
	public void setCustomParameterString(String parameters)
	{
		parameterString=parameters;
		isCustomEditor=true;
	}
	
	private void initialize()
	{
		String initialValue=field.getValue();
		setText(initialValue);
		this.setSingleLine();
		if(!isCustomEditor)
		{
			parameterString=field.getParams();
		}
		// Without params no watcher is attached and the input type stays unchanged.
		if(parameterString!=null && !parameterString.equals(""))
		{
			parseFieldParameters(initialValue, parameterString);
		}
	}

	private void parseFieldParameters(String initialValue, String params)
	{
		// Keys apply in order, so later keys overwrite the regex and input class of earlier ones.
		// "NUMERIC;ALPHA" ends up as ALPHA.
		String[] paramList=params.split(";");
		LinkedList<InputFilter> filters=new LinkedList<InputFilter>();
		
		//define defaults
		String validationRegEx=null;
		boolean noEmpty=false;
		boolean plusMinus=false;
		int inputClass=InputType.TYPE_CLASS_TEXT;
		int inputModifier=InputType.TYPE_NULL;
		boolean allowPeriod=false;

		for(String s:paramList)
		{
			// Anything after a second "=" is dropped. LENGTH or STARTOFFSET without a value fails
			// in parseInt.
			String[] validatorData=s.split("=");
			String key=validatorData[0];
			String value=null;
			
			if(validatorData.length>1)
			{
				value=validatorData[1];
			}
			
			if(key.equals("LENGTH"))
			{
				int length=Integer.parseInt(value);				
				filters.add(new InputFilter.LengthFilter(length));
			}
			else if(key.equals("STARTOFFSET"))
			{
				int index=Integer.parseInt(value);
				// An offset at or past the text length is ignored.
				if(index<this.length())
				{
					this.setSelection(index);
				}
			}
			else if(key.equals("NUMERIC"))
			{
				validationRegEx=NUMERIC_REGEX;
				inputClass=InputType.TYPE_CLASS_NUMBER;
			}
			else if(key.equals("ALPHA"))
			{
				validationRegEx=ALPHA_ONLY_REGEX;
				inputClass=InputType.TYPE_CLASS_TEXT;
			}
			else if(key.equals("DECIMAL"))
			{
				validationRegEx=DECIMAL_REGEX;
				inputClass=InputType.TYPE_CLASS_NUMBER;
				inputModifier=inputModifier|InputType.TYPE_NUMBER_FLAG_DECIMAL;
				allowPeriod=true;
			}
			else if(key.equals("MONEY"))
			{
				validationRegEx=MONEY_REGEX;
				inputClass=InputType.TYPE_CLASS_NUMBER;
				inputModifier=inputModifier|InputType.TYPE_NUMBER_FLAG_DECIMAL;
				allowPeriod=true;
			}
			else if(key.equals("PERCENT_DECIMAL"))
			{
				validationRegEx=PERCENT_DECIMAL_REGEX;
				inputClass=InputType.TYPE_CLASS_NUMBER;
				inputModifier=inputModifier|InputType.TYPE_NUMBER_FLAG_DECIMAL;
				allowPeriod=true;
			}
			else if(key.equals("PERCENT"))
			{
				validationRegEx=PERCENT_REGEX;
				inputClass=InputType.TYPE_CLASS_NUMBER;
			}
			else if(key.equals("MONEY_NOCOMMA"))
			{
				validationRegEx=MONEY_REGEX;
				inputClass=InputType.TYPE_CLASS_NUMBER;
				inputModifier=inputModifier|InputType.TYPE_NUMBER_FLAG_DECIMAL;
				allowPeriod=true;
			}
			else if(key.equals("PASSWORD"))
			{
				this.setTransformationMethod(new PasswordTransformationMethod());
			}
			else if(key.equals("CAPS"))
			{
				filters.add(new InputFilter.AllCaps());
			}
			
			else if(key.equals("PLUSMINUS"))
			{
				plusMinus=true;
				inputModifier=InputType.TYPE_NUMBER_FLAG_SIGNED|inputModifier;
			}
			else if(key.equals("NOEMPTY"))
			{
				noEmpty=true;
			}
			else if(key.equals("PHONE"))
			{
				inputClass=InputType.TYPE_CLASS_PHONE;
				validationRegEx=NUMERIC_REGEX;
			}
			else if(key.equals("NOSYM"))
			{
				//ONLY SET IF not already have NUMERIC, ALPHA or DECIMAL params!!!
				if(validationRegEx!=NUMERIC_REGEX && validationRegEx!=ALPHA_ONLY_REGEX && validationRegEx!=DECIMAL_REGEX)
				{
					validationRegEx=NOSYM_REGEX;
				}
			}
			else if(key.equals("CAPFIRST"))
			{
				inputModifier=inputModifier|InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			}
			else if(key.equals("NOEDIT"))
			{
				this.setText(getText(), TextView.BufferType.NORMAL);
				field.setEnabled(false);
			}
			else
			{
				throw new RuntimeException("Invalid initialization key: "+key+" in "+getClass().getName());
			}
		}
		// Filters are replaced only when a key added one.
		if(filters.size()>0)
		{
			InputFilter[] f=new InputFilter[filters.size()];
			filters.toArray(f);
			this.setFilters(f);
		}

		watcher=new XtendFieldWatcher(this,field, rowData,parent,listIndex);

		
		this.addTextChangedListener(watcher);
		this.setOnKeyListener(watcher);
		this.setOnFocusChangeListener(watcher);
		
		//now watcher is set, set other watcher vars
		watcher.setParentView(parent);
		watcher.setListIndex(listIndex);
		// The regex is set before the initial value so the initial value is checked. plusMinus
		// comes after, so that check runs without the "(-)?" prefix.
		watcher.setValidationRegEx(validationRegEx);
		watcher.setInitialValue(initialValue);
		watcher.setNoEmptyInput(noEmpty);
		watcher.setPlusMinus(plusMinus);
		watcher.setAllowPeriod(allowPeriod);
		// The watcher keeps this same list, so later addFieldValidator calls reach it, and
		// watcher.reset() clears it.
		watcher.setFieldValidators(validators);
		
		//finalize field input typing
		this.setInputType(inputClass|inputModifier);
	}

	/**
	 * A validator already in the list (by equals) is not added twice.
	 */
	public void addFieldValidator(FieldValidator validator)
	{
		if(!validators.contains(validator))
		{
			validators.add(validator);
		}
	}
	
	public void clearFieldValidators()
	{
		validators.clear();
	}

	/**
	 * The view must be a ListView or a subclass such as ExpandableListView; any other type fails
	 * the cast.
	 */
	public void setParentView(View view)
	{
		parent=(ListView)view;
		if(watcher!=null)
		{
			watcher.setParentView(view);
		}
	}

	/**
	 * Only this view's fields change; an existing watcher keeps the row it was built with.
	 */
	public void setBeanListColumnData(PerstItemData rowData, int i)
	{
		this.rowData=rowData;
		columnIndex=i;
	}

	public void onFocusChange(View v, boolean hasFocus)
	{
		System.out.println(v+" focus = "+hasFocus);
	}

	public void setRowChangedListener(RowChangedListener listener)
	{
		this.rowChangedListener=listener;
	}
	
	public void setBeanChangedListener(BeanChangedListener listener)
	{
		this.beanChangedListener=listener;
	}

	RowChangedListener getRowChangedListener()
	{
		return rowChangedListener;
	}

	BeanChangedListener getBeanChangedListener()
	{
		return beanChangedListener;
	}
	
	public void setFocusChangedListener(View.OnFocusChangeListener listener)
	{
		// The watcher exists only after field parameters were parsed; without it the view itself
		// reports focus changes.
		if(watcher!=null)
		{
			watcher.setFocusChangedListener(listener);
		}
		else
		{
			this.setOnFocusChangeListener(listener);
		}
	}
	

	public int getListIndex()
	{
		return listIndex;
	}

}
