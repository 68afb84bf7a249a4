/*
 * Supplies the rows for the report list screen. getView first asks each report info object for its
 * own row; only when that returns null does it build or reuse a default row holding an id field
 * and a date field. The template list type fills only the id field, with the template name, and
 * every other type fills it with a trimmed id and a formatted date. getCount, getItem and
 * getItemId read straight from the shared ReportList, and a row's id is its position.
 */
package welrenix.framework.xtend.ui.android.wizard.report.reportlist;

import welrenix.framework.xtend.report.ReportList;
import welrenix.framework.xtend.report.reportinfo.Templatable;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import xtend.demo.R;

public class ReportListAdapter extends BaseAdapter {
	
	/**
	 * Pattern letter HH gives hours 00 to 23, so a time just after midnight shows as 00.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	

	private Context context;
	
	private ReportList reportList;
	/**
	 * Compared against ReportListWizard's list type constants, and also handed to each report info
	 * so that it can pick its own row.
	 */
	private int reportListType;
	

	public ReportListAdapter(Context context, ReportList reportList, int reportListType) {
		this.context=context;
		this.reportList = reportList;
		this.reportListType = reportListType;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XtendReportInfo reportInfo = reportList.get(position);
		View view = reportInfo.getReportListRowView(context, reportListType, position, convertView, parent);
		// Null means the report info supplies no row of its own, so the default row is built or
		// reused and then filled.
		if(view==null) {
			LinearLayout reportRow = new LinearLayout(context);
			// A recycled convertView is taken as the row only when it is a default row, a
			// LinearLayout holding report_id and date; a custom row is not reused here.
			if(!(convertView instanceof LinearLayout) || convertView.findViewById(R.id.report_id)==null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				inflater.inflate(R.layout.xtend_reportrow,reportRow);
				
			} else {
				reportRow = (LinearLayout)convertView;
			}
			switch(reportListType) {
				
				case ReportListWizard.REPORT_LIST_TEMPLATE:
					// This cast requires every entry in a template list to implement Templatable.
					// The date field is left as inflated.
					Templatable template = (Templatable)reportInfo;
					TextView idField = (TextView)reportRow.findViewById(R.id.report_id);
					idField.setText(template.getTemplateName());
					break;
				default:
					// show the part of the id after the first '-'
					Date date = reportInfo.getDate();
					// For "A-12-3" this shows "12-3". An id with no '-' gives indexOf -1, so
					// substring(0) shows the whole id.
					String reportId = reportInfo.getId().substring(reportInfo.getId().indexOf('-')+1);
					String dateText = sdf.format(date);
					
					idField = (TextView)reportRow.findViewById(R.id.report_id);
					idField.setText(reportId);
					
					TextView dateField = (TextView)reportRow.findViewById(R.id.date);
					dateField.setText(dateText);
					
					break;
			}
			view = reportRow;
		}
		return view;
	}
	

	@Override
	public int getCount() {
		return reportList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The wizard's context menu reads this id as the row index, so it must stay equal to the
		// position.
		return position;
	}
}
