/*
 * Shows a list of reports or templates, chosen by an intent extra, and lets the user view, send,
 * resend or delete its entries. onCreate reads the parent report name, the list object and the
 * list type from the intent, writes a count prompt and binds a ReportListAdapter over the same
 * list. Context menu choices, which depend on the list type, either start a delete confirmation
 * dialog or build an intent that opens the parent report's view, save or send wizard with the
 * chosen entry. Deletions change the list in place and go through updateWizard to refresh the
 * prompt and rows. finish commits the Perst store before the screen closes.
 */
package welrenix.framework.xtend.ui.android.wizard.report.reportlist;

import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.ReportList;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.XtendSaveReport;
import welrenix.framework.xtend.report.XtendSendReport;
import welrenix.framework.xtend.report.reportinfo.Templatable;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.GenericScreen;
import welrenix.framework.xtend.ui.android.wizard.report.group.GenericReportWizard;
import welrenix.framework.xtend.ui.android.wizard.report.group.GenericViewWizard;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import xtend.demo.R;

public class ReportListWizard extends GenericScreen {
	/**
	 * Extra keys read in onCreate: the parent report name, the list object and the list type.
	 */
	public static final String CURRENT_REPORT = "welrenix.framework.xtend.ui.android.wizard.report.ReportListWizard.report";
	public static final String CURRENT_REPORTLIST = "welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportList";
	public static final String REPORT_LIST_TYPE = "welrenix.framework.xtend.ui.android.wizard.editor.ReportListWizard.reportListType";
	
	/**
	 * List type values. The adapter fills template rows only for REPORT_LIST_TEMPLATE, and
	 * onCreateContextMenu adds items only for these four values.
	 */
	public static final int REPORT_LIST_SENT = 0;
	public static final int REPORT_LIST_PENDING = 1;
	public static final int REPORT_LIST_TEMPLATE = 2;
	public static final int REPORT_LIST_CUSTOM = 3;
	
	private static final int OPTION_ADD_ROW = 100;
	/**
	 * Item id of the options menu entry that deletes every row.
	 */
	private static final int OPTION_DELETE_ROWS = 101;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. They are a separate set of
	 * ids from the menu item ids, so equal numbers do not clash.
	 */
	public static final int DIALOG_DELETE_CONFIRM = 100;
	public static final int DIALOG_DELETE_ROWS_CONFIRM = 101;
	
	/**
	 * Context menu item ids. Their numbers do not set the display order; the order of the menu.add
	 * calls does.
	 */
	private static final int CONTEXT_MENU_VIEW_REPORT = 0;
	private static final int CONTEXT_MENU_SEND_REPORT = 2;
	private static final int CONTEXT_MENU_DELETE_REPORT = 1;
	private static final int CONTEXT_MENU_RESEND_REPORT = 3;

	
	private int reportListType = REPORT_LIST_SENT;
	
	private ListView list;
	private BaseAdapter adapter;
	private TextView prompt;
	
	/**
	 * Row waiting for delete confirmation, or -1 when none is pending. It is set before the dialog
	 * is shown because the dialog's listener has no menu info to read.
	 */
	private int selectedPosition = -1;
	
	/**
	 * The same object the adapter reads, so changes made here show in the rows after
	 * notifyDataSetChanged.
	 */
	protected ReportList currentReportList;
	protected XtendReport parentReport;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.xtend_reportlist_wizard);
        
        
        String reportName = this.getIntent().getStringExtra(ReportListWizard.CURRENT_REPORT);
		// The parent report is looked up by name in the data model. The open methods below branch
		// on whether it is null.
		parentReport = getDataModel().getReport(reportName);
        
        // Reads the list object stored in the intent under CURRENT_REPORTLIST and casts it to
        // ReportList.
        currentReportList = (ReportList)readPerstObjectFromIntent(ReportListWizard.CURRENT_REPORTLIST);
        
        // Without this extra the screen behaves as a sent-reports list.
        reportListType = this.getIntent().getIntExtra(ReportListWizard.REPORT_LIST_TYPE, ReportListWizard.REPORT_LIST_SENT);
        
        prompt = (TextView)this.findViewById(R.id.prompt);
        // Same prompt rules as updateWizard: three templates gives "Available Templates: 3", and
        // an empty list gives the "No ..." text.
        if(reportListType == REPORT_LIST_TEMPLATE) {
			if(currentReportList.size()>0) {
				prompt.setText("Available Templates: "+currentReportList.size());
			} else {
				prompt.setText("No templates available");
			}
		} else {
			if(currentReportList.size()>0) {
				prompt.setText("Available Reports: "+currentReportList.size());
			} else {
				prompt.setText("No reports available");
			}
        }
		
		list = (ListView) this.findViewById(R.id.list);
		
        adapter = new ReportListAdapter(this, currentReportList, reportListType);

		list.setAdapter(adapter);
		
		// Lets views inside the rows take focus.
		list.setItemsCanFocus(true);
		// Long-pressing a row now calls onCreateContextMenu with the list as v.
		registerForContextMenu(list);
		
		// The selection listener only logs; actions come from the context menu.
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("Selected "+position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("Nothing Selected "+parent);
			}
		});
		
		// Only one button is shown: Previous is hidden and Next is relabelled as back, which
		// closes the screen.
		Button b = (Button)this.findViewById(R.id.previous);
		b.setVisibility(View.GONE);
		
		b = (Button)this.findViewById(R.id.next);
        b.setText(R.string.back);
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelAction();
			}
		});
    }
	
	@Override
	public void onBackPressed() {
		cancelAction();
	}
	/**
	 * The back key and the back button both end here, so finish, and with it the commit, runs on
	 * both paths.
	 */
	private void cancelAction() {
		finish();
	}

	

	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so delete-all shows only while the list has
        // entries; after the last row is deleted the item disappears.
        menu.clear();
        if(currentReportList.size()>0) {
        	MenuItem m = menu.add(Menu.NONE, ReportListWizard.OPTION_DELETE_ROWS, Menu.NONE, R.string.delete_rows);
            m.setIcon(R.drawable.delete_all_rows_icon);
        }
        // The superclass may add items of its own. Its return value is ignored, and returning true
        // keeps the menu shown.
        super.onPrepareOptionsMenu(menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	    case ReportListWizard.OPTION_DELETE_ROWS:
	    	// The dialog is built in onCreateDialog and confirmed there before anything is
	    	// deleted.
	    	showDialog(ReportListWizard.DIALOG_DELETE_ROWS_CONFIRM);
            handled = true;
            break;
	    default:
	        handled = super.onOptionsItemSelected(item);
	        break;
	    }
	    return handled;
	}
	
	

	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

		if(v.getId() == R.id.list) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	        // The info id works as a row index only because the adapter's getItemId returns the
	        // position.
	        int selectedRow = (int)info.id;
	        
	        String reportId;
	        // Sent and custom lists offer view, resend and delete; pending and template lists
	        // offer send and delete. The template header uses the template name instead of the id.
	        switch(reportListType) {
	        	case REPORT_LIST_SENT:
	        	case REPORT_LIST_CUSTOM:
		        	reportId = currentReportList.get(selectedRow).getId();
		        	menu.setHeaderTitle( "Report " + reportId );
		            menu.add(Menu.NONE, CONTEXT_MENU_VIEW_REPORT, Menu.NONE, R.string.view_report);
		            menu.add(Menu.NONE, CONTEXT_MENU_RESEND_REPORT, Menu.NONE, R.string.resend_report);
		            menu.add(Menu.NONE, CONTEXT_MENU_DELETE_REPORT, Menu.NONE, R.string.delete_report);
		            break;
	        	case REPORT_LIST_PENDING:
	        		reportId = currentReportList.get(selectedRow).getId();
		        	menu.setHeaderTitle( "Report " + reportId );
		            menu.add(Menu.NONE, CONTEXT_MENU_SEND_REPORT, Menu.NONE, R.string.send_report);
		            menu.add(Menu.NONE, CONTEXT_MENU_DELETE_REPORT, Menu.NONE, R.string.delete_report);
		            break;
	        	case REPORT_LIST_TEMPLATE:
	        		reportId = ((Templatable)currentReportList.get(selectedRow)).getTemplateName();
		        	menu.setHeaderTitle( "Report " + reportId );
		            menu.add(Menu.NONE, CONTEXT_MENU_SEND_REPORT, Menu.NONE, R.string.send_report);
		            menu.add(Menu.NONE, CONTEXT_MENU_DELETE_REPORT, Menu.NONE, R.string.delete_report);
		            break;
	        }
	        
		}
        
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Starts as true and is replaced only when the item is passed to the superclass.
    	boolean handled = true;
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()) {
            case CONTEXT_MENU_VIEW_REPORT:
                openViewReport(menuInfo.position);
                break;
            case CONTEXT_MENU_DELETE_REPORT:
            	// The position is kept in a field for the confirmation dialog's listener.
            	selectedPosition = menuInfo.position;
            	showDialog(DIALOG_DELETE_CONFIRM);
                break;
            // Send and resend both open an editable clone of the entry in the parent report's save
            // or send wizard.
            case CONTEXT_MENU_SEND_REPORT:
            	openReport(menuInfo.position, false, true);
                break;
            case CONTEXT_MENU_RESEND_REPORT:
            	openReport(menuInfo.position, false, true);
                break;
            default:
            	handled = super.onContextItemSelected(item);
            	break;
        }
        return handled;
    }
    
    @Override
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		Dialog dialog;
		switch(id) {
			case ReportListWizard.DIALOG_DELETE_CONFIRM:
				dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.dialog_warning)
				.setTitle(R.string.confirm_delete_row)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Deletes only when a row is pending, then clears the field so that a
		            	// later confirmation cannot delete a row by mistake.
		            	if(selectedPosition > -1) {
		            		deleteReport(selectedPosition);
		            	}
		            	selectedPosition=-1;
		            }
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        })
		        .create();
				break;
			case ReportListWizard.DIALOG_DELETE_ROWS_CONFIRM:
				dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.dialog_warning)
				.setTitle(R.string.confirm_delete_rows)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Clears the whole list; no position is needed.
		            	deleteAllReports();
		            }
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {

		            }
		        })
		        .create();
				break;
			default:
				dialog = super.onCreateDialog(id, savedInstanceState);
				break;
		}
		return dialog;
	}
    
    protected void deleteReport(int row) {
    	System.out.println("DELETE "+row);
    	// Removes the entry by its row index. The change is committed to the store later, in
    	// finish.
    	currentReportList.remove(row);
    	updateWizard();
	}
    
    protected void deleteAllReports() {
    	System.out.println("DELETE ALL");
    	currentReportList.clear();
    	updateWizard();
    }

	/**
	 * Rewrites the count prompt for the current size. notifyDataSetChanged makes the list view
	 * query getCount and getView again.
	 */
	private void updateWizard() {
    	if(reportListType == REPORT_LIST_TEMPLATE) {
			if(currentReportList.size()>0) {
				prompt.setText("Available Templates: "+currentReportList.size());
			} else {
				prompt.setText("No templates available");
			}
		} else {
			if(currentReportList.size()>0) {
				prompt.setText("Available Reports: "+currentReportList.size());
			} else {
				prompt.setText("No reports available");
			}
        }
    	
    	adapter.notifyDataSetChanged();
	}

	/**
	 * Shortcut for an editable clone, the same arguments the send and resend menu items pass.
	 */
	protected void openReport(int index) {
		openReport(index,false,true);
	}

	protected void openViewReport(int index) {
		Class reportClass;
		// Falls back to GenericViewWizard when the data model had no report of that name.
		if(parentReport==null) {
			System.out.println("WARNING: no parent report");
			reportClass = GenericViewWizard.class;
		} else {
			reportClass = parentReport.getViewWizard();
		}
		Intent intent = createViewReportIntent(index,reportClass);
		openScreen(intent);
	}
	/**
	 * Builds an intent that opens the entry read-only, as a plain viewer: no clone, no validation,
	 * the action label "Viewing", and Previous and Next disabled.
	 */
	protected Intent createViewReportIntent(int index,Class reportClass) {
		Intent intent = new Intent(ReportListWizard.this, reportClass);
		XtendReportInfo reportInfo = currentReportList.get(index);
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo", reportInfo, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report",parentReport.getReportName());
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly",true);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.clone",false);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.EditorWizard.enableValidation",false);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.action","Viewing");
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowPrevious",false);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.allowNext",false);
		return intent;
	}

	//opens the save or send wizard of the parent report for the report at index
	protected void openReport(int index, boolean readOnly, boolean clone) {
		// GenericReportWizard is used when there is no parent report. Otherwise a save report
		// opens its save wizard, and any other parent is cast to XtendSendReport for its send
		// wizard, so it must be one or the cast throws.
		Class reportClass;
		if(parentReport==null) {
			reportClass = GenericReportWizard.class;
		} else {
			if(parentReport instanceof XtendSaveReport) {
				reportClass = ((XtendSaveReport)parentReport).getSaveWizard();
			} else {
				reportClass = ((XtendSendReport)parentReport).getSendWizard();
			}
		}
		Intent intent = createOpenReportIntent(index, readOnly, clone,reportClass);
		openScreen(intent);
	}
	

	/**
	 * Unlike the view intent, this one passes on the caller's readOnly and clone flags and the
	 * list type, so the opened wizard knows which list the entry came from.
	 */
	protected Intent createOpenReportIntent(int index, boolean readOnly, boolean clone, Class reportClass) {
		Intent intent = new Intent(ReportListWizard.this,reportClass);
		XtendReportInfo reportInfo = currentReportList.get(index);
		
		
		addPerstObjectToIntent("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportInfo", reportInfo, intent);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.GenericWizard.report",parentReport.getReportName());
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.GenericWizard.readOnly",readOnly);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.clone",clone);
		intent.putExtra("welrenix.framework.xtend.ui.android.wizard.report.XtendWizard.reportListType",reportListType);
		return intent;
	}
	
	@Override
    public void onResume() {
        super.onResume();

        // Refreshes the prompt and rows each time the screen comes to the front, including right
        // after onCreate.
        updateWizard();
    }
	
	@Override
	public void finish() {
	    // Commits before closing, so removals and clears made on this screen are written to the
	    // Perst store.
	    PerstProvider.getInstance().commit();
	    super.finish();
	}
}
