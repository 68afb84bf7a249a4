/*
 * Edits a FloodFilter held by reference, so the caller's object changes in place. onCreate builds
 * two height spinners from the same array resource and ties each checkbox to enabling its control.
 * onStart reloads the controls from the filter on every showing through initFields. The Filter
 * button writes the controls back through filter() before dismissing, while Cancel writes nothing.
 * Height bounds are stored as the spinner's selected position, which the map screen compares
 * directly with report heights.
 */
package xtend.noah;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

public class FloodFilterDialog extends Dialog {
	private FloodFilter currentFilter = new FloodFilter();
	
	public FloodFilterDialog(Context context, FloodFilter f) {
		super(context);
		currentFilter = f;
	}
	
	/**
	 * Called before each showing, so initFields, run from onStart, reads the newest filter rather
	 * than the one given at construction.
	 */
	public void setFloodFilter(FloodFilter f) {
		currentFilter = f;
	}
	
	@Override
	public void onCreate(Bundle b) {
		setTitle("Filter Flood Results");
	    setContentView(R.layout.flood_filter_layout);
	    
	    // Set spinners
	    final Spinner minSpinner = (Spinner) findViewById(R.id.minHeight);
	    // Both spinners use the same array, so a position means the same height in each.
	    ArrayAdapter<CharSequence> minAdapter = ArrayAdapter.createFromResource(
	            getContext(), R.array.flood_heights, android.R.layout.simple_spinner_item);
	    minAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    minSpinner.setAdapter(minAdapter);
	    final Spinner maxSpinner = (Spinner) findViewById(R.id.maxHeight);
	    ArrayAdapter<CharSequence> maxAdapter = ArrayAdapter.createFromResource(
	            getContext(), R.array.flood_heights, android.R.layout.simple_spinner_item);
	    maxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    maxSpinner.setAdapter(maxAdapter);
	    
	    final DatePicker startDatePicker = (DatePicker) findViewById(R.id.startDate);	    
	    final DatePicker endDatePicker = (DatePicker) findViewById(R.id.endDate);	    
	    
	    // Set checkboxes
	    CheckBox minCheckBox = (CheckBox) findViewById(R.id.minCheckBox);	    
	    // Each checkbox only enables or disables its control; the values are read only when Filter
	    // is pressed.
	    minCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				minSpinner.setEnabled(isChecked);
			}
	    });
	    
	    CheckBox maxCheckBox = (CheckBox) findViewById(R.id.maxCheckBox);	    
	    maxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				maxSpinner.setEnabled(isChecked);
			}
	    });
	    
	    CheckBox startCheckBox = (CheckBox) findViewById(R.id.startCheckBox);	    
	    startCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				startDatePicker.setEnabled(isChecked);
			}
	    });
	    
	    CheckBox endCheckBox = (CheckBox) findViewById(R.id.endCheckBox);	    
	    endCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				endDatePicker.setEnabled(isChecked);
			}
	    });
	    
	    Button filter = (Button)findViewById(R.id.filter);
	    filter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// filter() must run before dismiss so the dismiss listener already sees the
				// updated bounds.
				filter();
				dismiss();
			}
	    	
	    });
	    
	    Button cancel = (Button)findViewById(R.id.cancel);
	    cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cancel();
			}
	    	
	    });
	}
	
	@Override
	public void onStart() {
		// Runs on every showing, so the controls reflect the filter and not leftover edits from a
		// cancelled showing.
		super.onStart();
		initFields();
	}
	
	private void initFields() {
		CheckBox minCheckBox = (CheckBox) findViewById(R.id.minCheckBox);
		CheckBox maxCheckBox = (CheckBox) findViewById(R.id.maxCheckBox);
		CheckBox startCheckBox = (CheckBox) findViewById(R.id.startCheckBox);
		CheckBox endCheckBox = (CheckBox) findViewById(R.id.endCheckBox);
		
	    Spinner minSpinner = (Spinner) findViewById(R.id.minHeight);
	    Spinner maxSpinner = (Spinner) findViewById(R.id.maxHeight);
	    
	    DatePicker startDatePicker = (DatePicker) findViewById(R.id.startDate);	    
	    DatePicker endDatePicker = (DatePicker) findViewById(R.id.endDate);
	    
	    // An unset bound leaves its spinner disabled at position 0; a set bound is used directly
	    // as the position.
	    if(currentFilter.getFilteredHeightMin() != null) {
	    	minCheckBox.setChecked(true);
	    	minSpinner.setEnabled(true);
	    	minSpinner.setSelection(currentFilter.getFilteredHeightMin());
	    } else {
	    	minCheckBox.setChecked(false);
	    	minSpinner.setEnabled(false);
	    	minSpinner.setSelection(0);
	    }
	    
	    if(currentFilter.getFilteredHeightMax() != null) {
	    	maxCheckBox.setChecked(true);
	    	maxSpinner.setEnabled(true);
	    	maxSpinner.setSelection(currentFilter.getFilteredHeightMax());
	    } else {
	    	maxCheckBox.setChecked(false);
	    	maxSpinner.setEnabled(false);
	    	maxSpinner.setSelection(0);
	    }
	    
	    if(currentFilter.getStartDate() != null) {
	    	startCheckBox.setChecked(true);
	    	startDatePicker.setEnabled(true);
	    	// Calendar months count from 0, as DatePicker.init expects, so no adjustment is
	    	// needed. An unset date leaves the picker showing whatever it held before, only
	    	// disabled.
	    	Calendar cal = Calendar.getInstance();
			cal.setTime(currentFilter.getStartDate());
			int year = cal.get(Calendar.YEAR); 
			int month = cal.get(Calendar.MONTH); 
			int day = cal.get(Calendar.DAY_OF_MONTH);
	    	startDatePicker.init(year, month, day, null);
	    } else {
	    	startCheckBox.setChecked(false);
	    	startDatePicker.setEnabled(false);
	    }
	    
	    if(currentFilter.getEndDate() != null) {
	    	endCheckBox.setChecked(true);
	    	endDatePicker.setEnabled(true);
	    	Calendar cal = Calendar.getInstance();
			cal.setTime(currentFilter.getEndDate());
			int year = cal.get(Calendar.YEAR); 
			int month = cal.get(Calendar.MONTH); 
			int day = cal.get(Calendar.DAY_OF_MONTH);
	    	endDatePicker.init(year, month, day, null);
	    } else {
	    	endCheckBox.setChecked(false);
	    	endDatePicker.setEnabled(false);
	    }
	}
	
	public FloodFilter getFloodFilter() {
		return currentFilter;
	}
	
	/**
	 * Writes checked bounds into the filter and clears unchecked ones.
	 */
	private void filter() {
		CheckBox minCheckBox = (CheckBox) findViewById(R.id.minCheckBox);
		CheckBox maxCheckBox = (CheckBox) findViewById(R.id.maxCheckBox);
		CheckBox startCheckBox = (CheckBox) findViewById(R.id.startCheckBox);
		CheckBox endCheckBox = (CheckBox) findViewById(R.id.endCheckBox);
		
	    Spinner minSpinner = (Spinner) findViewById(R.id.minHeight);
	    Spinner maxSpinner = (Spinner) findViewById(R.id.maxHeight);
	    
	    DatePicker startDatePicker = (DatePicker) findViewById(R.id.startDate);	    
	    DatePicker endDatePicker = (DatePicker) findViewById(R.id.endDate);
	    
	    if(minCheckBox.isChecked()) {
	    	// The position index is stored, so the third entry becomes 2; an unchecked box writes
	    	// null, which removes that bound.
	    	currentFilter.setFilteredHeightMin(minSpinner.getSelectedItemPosition());
	    } else {
	    	currentFilter.setFilteredHeightMin(null);
	    }
	    
	    if(maxCheckBox.isChecked()) {
	    	currentFilter.setFilteredHeightMax(maxSpinner.getSelectedItemPosition());
	    } else {
	    	currentFilter.setFilteredHeightMax(null);
	    }
	    
	    if(startCheckBox.isChecked()) {	    	
	    	int day   = startDatePicker.getDayOfMonth();
			int month = startDatePicker.getMonth();
			int year  = startDatePicker.getYear();
			
			// Cleared to midnight, the time at which floods are dated, so floods on the From day
			// pass. Only year, month and day come from the picker.
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			
			Date d = c.getTime();
			currentFilter.setStartDate(d);
	    } else {
	    	currentFilter.setStartDate(null);
	    }
	    
	    if(endCheckBox.isChecked()) {	     
	    	int day   = endDatePicker.getDayOfMonth();
			int month = endDatePicker.getMonth();
			int year  = endDatePicker.getYear();	    
			
			// This Calendar is not cleared, so the end bound keeps the current time of day.
			// Choosing 7 August at 15:30 gives 7 August 15:30, which passes a flood dated midnight
			// on the 7th and hides one dated the 8th.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			
			Date d = c.getTime();
			currentFilter.setEndDate(d);
	    } else {
	    	currentFilter.setEndDate(null);
	    }
	}
}
