/*
 * Android activity that edits a BeanList read from the launching intent and shows it through
 * BeanListAdapter as expandable groups. Rows are added, inserted or deleted from the options and
 * context menus. Each such change goes through updateWizard, which refreshes the prompt, marks the
 * list modified, commits storage and notifies the adapter. When it runs stand-alone the soft keys
 * are Save (validate, modify, commit) and Cancel (invalidate, reload, commit). As a subwizard they
 * are Next and Previous, and Next validates before returning EVENT_NEXT_PAGE. Row field changes
 * are forwarded to the parent report when that report listens for them.
 */
package welrenix.framework.xtend.ui.android.wizard.report.beanlist;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.perst.PerstXtendBeanList2;
import welrenix.framework.xtend.ui.android.wizard.editor.RowChangedListener;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.garret.perst.Storage;

import xtend.demo.R;

public class BeanListWizard extends EditorWizard implements RowChangedListener 
{
	/**
	 * Intent extra key under which the launching code passes the BeanList; onCreate reads it.
	 */
	public static final String CURRENT_BEANLIST = "welrenix.framework.xtend.ui.android.wizard.editor.BeanListWizard.beanList";
	
	/**
	 * Option menu ids. They live in a different menu from the context ids below, so 100 and 0 do
	 * not collide.
	 */
	private static final int OPTION_ADD_ROW = 100;
	private static final int OPTION_DELETE_ROWS = 101;
	private static final int CONTEXT_MENU_INSERT_ROW = 0;
	private static final int CONTEXT_MENU_DELETE_ROW = 1;
	
	/**
	 * Dialog ids handled in onCreateDialog; any other id falls through to the superclass.
	 */
	public static final int DIALOG_DELETE_CONFIRM = 100;
	public static final int DIALOG_DELETE_ROWS_CONFIRM = 101;
	
	// The current bean list we are editing.
	
	private BeanList currentBeanList;
	
	// UI Widgets
	
	private TextView prompt;
	private ExpandableListView list;
	private BaseExpandableListAdapter adapter;
	
	/**
	 * Group chosen from the context menu and kept across the delete confirmation dialog; -1 means
	 * no group.
	 */
	private int selectedGroup = -1;
	
	private XtendTableField createField(
				String fieldName,
				int    editorType,
				String params,
				String value,
				String validation
				)
	{
		XtendTableField field = new XtendTableField();
		
		field.setDisplayName(fieldName);
		field.setEditorType(editorType);
		field.setParams(params);
		field.setValue(value);
		field.setValidation(validation);
		
		return field;
	}
	
	/**
	 * Builds a stored list with a required Product field (store list-of-values editor) and a
	 * required numeric Qty field of up to 7 characters. It adds five rows with no product and
	 * quantities 0, 100, 1000, 10000 and 100000.
	 */
	private PerstXtendBeanList2 createTestList()
	{
		Storage storage = PerstProvider.getInstance().getStorage();
		
		GenericBean prototype = 
			new GenericBean(storage);
		
		prototype.putField(
				createField(
					"Product",
					GenericBean.EDITOR_XTEND_STORE_LOV,
					"Sales List",
					"",
					"REQUIRED"));
		
		prototype.putField(
				createField(
					"Qty",
					GenericBean.EDITOR_TEXTFIELD,
					"NOSYM;NUMERIC;LENGTH=7",
					"",
					"REQUIRED"));
		
		PerstXtendBeanList2 currentBeanList = 
			new PerstXtendBeanList2(storage);
		
		currentBeanList.setName("Test List");
		
		currentBeanList.setPrototype(prototype);

		PerstItemData rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		// The first field is left null, so the group header shows its edit placeholder.
		rowData.setFieldAt(0, null);
		rowData.setFieldAt(1, "0");
		currentBeanList.addElement(rowData);
		
		rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		rowData.setFieldAt(0, null);
		rowData.setFieldAt(1, "100");
		currentBeanList.addElement(rowData);

		rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		rowData.setFieldAt(0, null);
		rowData.setFieldAt(1, "1000");
		currentBeanList.addElement(rowData);

		rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		rowData.setFieldAt(0, null);
		rowData.setFieldAt(1, "10000");
		currentBeanList.addElement(rowData);

		rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		rowData.setFieldAt(0, null);
		rowData.setFieldAt(1, "100000");
		currentBeanList.addElement(rowData);

		return currentBeanList;
	}
	
	/**
	 * Called with the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState)
	{            
		// The layout has to be set up first, because every findViewById call below depends on it.
		initializeWizard(savedInstanceState, R.layout.xtend_beanlist_wizard);

		///////////////////////////////////////////////////////////
		// Initialize the Widgets
		///////////////////////////////////////////////////////////
		
		currentBeanList = (BeanList)readPerstObjectFromIntent(CURRENT_BEANLIST);
		
		// Immediate saving is switched off. Writes happen through the explicit modify and commit
		// calls in saveAction, cancelAction and updateWizard.
		currentBeanList.setImmediateSave(false);

		prompt = (TextView)findViewById(R.id.prompt);
		
		// Prompt shows the count with singular or plural wording, for example "Orders (1 entry)"
		// or "Orders (3 entries)".
		if (currentBeanList.size() > 0)
		{
			prompt.setText(currentBeanList.getName() + " (" +
					        currentBeanList.size() + 
					        " " +
					        (currentBeanList.size() == 1 ? "entry)": "entries)"));
		}
		else
		{
			// The empty-list hint points to Add Row only when editing is allowed, because that
			// menu item is offered only in that case.
			if (editable)
			{
				prompt.setText(currentBeanList.getName() + " (Click Add Row in the Menu)");
			}
			else
			{
				prompt.setText(currentBeanList.getName() + " (No rows)");
			}
		}

		list = (ExpandableListView)findViewById(R.id.list);
	
		// The editable flag is passed on to the adapter so that child editors accept clicks and
		// focus only when editing is allowed.
		adapter = new BeanListAdapter(this, list, currentBeanList, editable);
		list.setAdapter(adapter);

		// Lets the editor views inside child rows take focus, not only the rows themselves.
		list.setItemsCanFocus(true);

		// Makes a long press on the list call onCreateContextMenu with an
		// ExpandableListContextMenuInfo.
		registerForContextMenu(list);
		
        list.setOnItemSelectedListener(
        		new AdapterView.OnItemSelectedListener() 
        		{
		            public void onItemSelected(AdapterView<?> parent, 
		                                       View v, 
		                                       int position, 
		                                       long id) 
		            {  
		            	System.out.println("Selected " + position);
		            }

		            public void onNothingSelected(AdapterView<?> parent) 
		            {
		            	System.out.println("Nothing Selected " + parent);
		            }
		    });
		        
        list.setOnGroupClickListener(
    		new ExpandableListView.OnGroupClickListener() 
			{
				public boolean onGroupClick(ExpandableListView parent, 
						                    View v,
						                    int groupPosition, 
						                    long id) 
				{
					System.out.println("Group clicked: " + groupPosition + " " + id);
					// Returning false leaves the list's default expand and collapse in place.
					return false;
				}
            });
        
        list.setOnChildClickListener(
            		new ExpandableListView.OnChildClickListener() 
        			{
        				@Override
        				public boolean onChildClick(ExpandableListView parent, 
        						                    View v,
        						                    int groupPosition, 
        						                    int childPosition, 
        						                    long id) 
        				{
        					System.out.println("Child clicked: " + groupPosition + " " + childPosition + " " + id);
        					// Returning false leaves the click to the list's default handling and
        					// the editor view.
        					return false;
        				}
                    });
        
        list.setOnGroupCollapseListener(
        		new ExpandableListView.OnGroupCollapseListener() 
    			{
    				@Override
    				public void onGroupCollapse(int groupPosition) 
    				{
    					System.out.println("Group collapse: " + groupPosition);
    					// Keeps the toggled group selected after the list redraws.
    					list.setSelectedGroup(groupPosition);
    				}
                });
                
        list.setOnGroupExpandListener(
        		new ExpandableListView.OnGroupExpandListener() 
    			{
    				@Override
    				public void onGroupExpand(int groupPosition) 
    				{
    					System.out.println("Group expand: " + groupPosition);
    					list.setSelectedGroup(groupPosition);
    				}
                });
	}
	
	///////////////////////////////////////////////////////////
	// EditorWizard interface method implementations.
	///////////////////////////////////////////////////////////
	
	protected void initializeAsStandAlone()
	{
		rightSoftKey.setText(R.string.cancel);
		
		rightSoftKey.setOnClickListener(
				new View.OnClickListener() 
				{				
					public void onClick(View v) 
					{
						cancelAction();
					}
				});
		
		leftSoftKey.setText(R.string.save);
		
		leftSoftKey.setOnClickListener(
				new View.OnClickListener() 
				{				
					public void onClick(View v) 
					{
						saveAction();				
					}
				});
	}
	
	public void onNextWizard()
	{	
		try
		{
			// validate reports failure by throwing. The catch below shows the error and the
			// activity stays open.
			if (enableValidation)
			{
				currentBeanList.validate();
			}
	
			// Set the activity result to signal OK.
			
			setResult(EVENT_NEXT_PAGE, getIntent());
			
			finish();
		}
		catch (Exception e)
		{
			displayException("", e);
		}
	}
	
	protected void initializeAsSubwizard()
	{
		if (hasNext)
		{
			rightSoftKey.setText(R.string.next);
			
			rightSoftKey.setOnClickListener(
					new View.OnClickListener() 
					{				
						public void onClick(View v) 
						{
							onNextWizard();		
						}
					});
		}
		else
		{
			// INVISIBLE rather than GONE, so the other soft key keeps its position.
			rightSoftKey.setVisibility(View.INVISIBLE);
		}
		
		if (hasPrevious)
		{
			leftSoftKey.setText(R.string.previous);
			
			leftSoftKey.setOnClickListener(
					new View.OnClickListener() 
					{				
						public void onClick(View v) 
						{
							onPreviousWizard();					
						}
					});
		}
		else
		{
			leftSoftKey.setVisibility(View.INVISIBLE);	
		}
	}
	
	public void onBackPressed()
	{
		// Outside a wizard, Back discards changes like Cancel. Inside one it uses the normal
		// activity behaviour.
		if (!inWizard)
		{
			cancelAction();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	private void saveAction()
	{
		try
		{
			if (enableValidation)
			{
				currentBeanList.validate();
			}
	
			// If modify or commit throws after this message, the catch still shows the exception
			// and the activity stays open.
			displayInfoScreen("", currentBeanList.getName() + " saved", 1000);
			
			currentBeanList.modify();
			PerstProvider.getInstance().commit();
	
			finish();
		}
		catch (Exception e)
		{
			displayException("", e);
		}
	}
	
	private void cancelAction()
	{
		displayInfoScreen("", "Changes canceled", 1000);

		// Invalidating and then loading makes the list reread its stored state before the commit.
		currentBeanList.invalidate();
		currentBeanList.load();
		
		PerstProvider.getInstance().commit();

		finish();
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		
		// Add Row appears only when the list allows add and delete and the wizard is editable.
		// Delete Rows appears only when there is at least one row to remove.
		if (currentBeanList.getAllowAddDelete() && editable)
		{
			MenuItem item = menu.add(Menu.NONE, OPTION_ADD_ROW, Menu.NONE, R.string.add_row);
			item.setIcon(R.drawable.add_row_icon);
		
			if (currentBeanList.size() > 0)
			{
				item = menu.add(Menu.NONE, OPTION_DELETE_ROWS, Menu.NONE, R.string.delete_rows);
				item.setIcon(R.drawable.delete_all_rows_icon);
			}
		}
		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retValue = true;
			
		// Unknown items go to the superclass, whose result is returned.
		switch (item.getItemId()) 
		{
			case OPTION_ADD_ROW:
				addRow();
				break;
				
			case OPTION_DELETE_ROWS:
				showDialog(DIALOG_DELETE_ROWS_CONFIRM);
				break;
				
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}
			
		return retValue;
	}
	
	public void onCreateContextMenu(ContextMenu menu, 
			                        View v,
			                        ContextMenu.ContextMenuInfo menuInfo) 
	{
		// Only long presses on the list in editable mode get items. Otherwise only the superclass
		// adds to the menu.
		if ((v.getId() == R.id.list) && editable)
		{
			ExpandableListView.ExpandableListContextMenuInfo info  = 
				(ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
			
			// The packed position gives the group even when the long press was on a child row, so
			// the menu always acts on the whole row.
			int group = 
				ExpandableListView.getPackedPositionGroup(info.packedPosition);
			
			PerstItemData rowData = 
				(PerstItemData)currentBeanList.elementAt(group);
			
			String name = rowData.getFieldAt(0);
			
			// Rows with an empty first field get a generic header title.
			if (name == null) name = "New Item";
			
			menu.setHeaderTitle(name);
			
			menu.add(Menu.NONE, CONTEXT_MENU_INSERT_ROW, Menu.NONE, R.string.insert_row);
			menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ROW, Menu.NONE, R.string.delete_row);
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean retValue = true;
		
		ExpandableListView.ExpandableListContextMenuInfo info  = 
			(ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
		
		// Stored in a field because the delete confirmation dialog needs it after this menu has
		// closed.
		selectedGroup = 
			ExpandableListView.getPackedPositionGroup(info.packedPosition);
		
		switch (item.getItemId()) 
		{
			case CONTEXT_MENU_INSERT_ROW:
				insertRow(selectedGroup);
				// Insert acts right away, so the selection is cleared at once. Delete clears it in
				// the dialog's button handler instead.
				selectedGroup = -1;
				break;
				
			case CONTEXT_MENU_DELETE_ROW:
				showDialog(DIALOG_DELETE_CONFIRM);
				break;
				
			default:
				retValue = super.onContextItemSelected(item);
				break;
		}
		
		return retValue;
	}
	
	protected Dialog onCreateDialog(int id, Bundle b) 
	{
		Dialog dialog;
		
		switch(id) 
		{	
			case DIALOG_DELETE_CONFIRM:
				 
				 dialog = 
					new AlertDialog.Builder(this)
		            .setIcon(R.drawable.dialog_warning)
		            .setTitle(R.string.confirm_delete_row)
		            .setPositiveButton(R.string.yes, 
		            	new DialogInterface.OnClickListener() 
		            	{
		                	public void onClick(DialogInterface dialog, int whichButton) 
		                	{
		    					// Guards against a stale or missing selection, so confirming with
		    					// no chosen group removes nothing.
		    					if (selectedGroup > -1)
		    					{
		    						deleteRow(selectedGroup);
		    					}
		    					
		    					selectedGroup = -1;
		                	}
		            	})
		            .setNegativeButton(R.string.no, 
		        		new DialogInterface.OnClickListener() 
		            	{
		                	public void onClick(DialogInterface dialog, int whichButton) 
		                	{
		                        // No changes.
		            		}
		            	})
		        	.create();
				 break;
			
			case DIALOG_DELETE_ROWS_CONFIRM:
				
				dialog = 
					new AlertDialog.Builder(this)
		            .setIcon(R.drawable.dialog_warning)
		            .setTitle(R.string.confirm_delete_rows)
		            .setPositiveButton(R.string.yes, 
		            	new DialogInterface.OnClickListener() 
		            	{
		                	public void onClick(DialogInterface dialog, int whichButton) 
		                	{
		                		// Removes every row, so no selected group is needed.
		                		deleteAllRows();
		            		}
		            	})
		           .setNegativeButton(R.string.no, 
		        		new DialogInterface.OnClickListener() 
		            	{
		                	public void onClick(DialogInterface dialog, int whichButton) 
		                	{
		                        // No changes.
		            		}
		            	})
		        	.create();
				break;
				
			default:
				dialog = super.onCreateDialog(id, b);
				break;
		}
		
		return dialog;
	}
	
	///////////////////////////////////////////////////////////
	// Methods for adding and deleting rows.
	///////////////////////////////////////////////////////////

	protected void addRow()
	{
		PerstItemData rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		// Collapses every existing group so that only the new row ends up expanded.
		for (int i = 0; i < currentBeanList.size(); i++)
		{
			list.collapseGroup(i);
		}
		
		currentBeanList.addElement(rowData);
		
		// The adapter is notified before expanding, so the list already knows about the new group.
		updateWizard();
		
		// Expand the last group
		
		list.expandGroup(currentBeanList.size() - 1);
		
		list.setSelectedGroup(currentBeanList.size() - 1);
		// Child 0 is the editor for the row's first field.
		list.setSelectedChild(currentBeanList.size() - 1, 0, true);
	}
	
	protected void insertRow(int row)
	{
		PerstItemData rowData = 
			(PerstItemData)currentBeanList.getRowPrototype().createPrototype();
		
		for (int i = 0; i < currentBeanList.size(); i++)
		{
			list.collapseGroup(i);
		}
		
		// The new row takes index row and pushes the old one down. Inserting at 1 in a 3-row list
		// makes the new row group 1 and the old group 1 group 2.
		currentBeanList.insertElementAt(rowData, row);
		
		updateWizard();
		
		// Expand the inserted group
		
		list.expandGroup(row);
		
		list.setSelectedGroup(row);
		list.setSelectedChild(row, 0, true);
	}

	protected void deleteRow(int row)
	{
		System.out.println("DELETE " + row);
		
		// row comes from the context menu position, so it refers to an existing group.
		currentBeanList.removeElementAt(row);
		
		updateWizard();
	}
	
	protected void deleteAllRows()
	{
		System.out.println("DELETE ALL");
		
		currentBeanList.removeAllElements();
		
		updateWizard();
	}
	
	/**
	 * Shared by every row change: updates the prompt, persists the change at once and then redraws
	 * the list.
	 */
	private void updateWizard()
	{
		if (currentBeanList.size() > 0)
		{
			prompt.setText(currentBeanList.getName() + " (" +
					currentBeanList.size() + 
					" " +
					(currentBeanList.size() == 1 ? "entry)": "entries)"));
		}
		else
		{
			prompt.setText(currentBeanList.getName() + " (Click Add Row in the Menu)");
		}
		
		// Marks the list changed and commits it, so row additions and removals are stored without
		// waiting for Save.
		currentBeanList.modify();
		PerstProvider.getInstance().commit();
		
		// Runs last, so the list redraws from the committed contents.
		adapter.notifyDataSetChanged();
	}

	public void onRowChanged(BeanList beanList, PerstItemData itemData, int fieldIdx) 
	{
		// Forwards the change with this wizard's own list, not the beanList argument.
		if (parentReport instanceof RowChangedListener)
		{
			((RowChangedListener)parentReport).onRowChanged(currentBeanList, itemData, fieldIdx);
		}
	}
}
