/*
 * Shows a static About screen: it inflates the about layout, then fills its title and body text
 * views with fixed strings describing the application and how to get in touch.
 */
package xtend.noah;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity{
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout has to be set before the lookups below, because findViewById searches only
		// the current content view and would find neither text view otherwise.
		setContentView(R.layout.about_layout);
		
		TextView aboutTitle = (TextView)this.findViewById(R.id.about_title);
		TextView about = (TextView)this.findViewById(R.id.about);
		aboutTitle.setText("About");
		about.setText("Flood Patrol is an Android mobile phone application developed by the Example Wireless Development Center (EWDC).\n\n"+
				"The application extends the flood monitoring and flood mapping service of Project Noah spearheaded by Dr. "+
				"Jane Doe by allowing people to report floods via the mobile phone and send it to NOAH for mapping (http://noah.dost.gov.ph/ ).\n\n"+
				"For inquiries, please get in touch with us.\n\n"+
				"Email: contact@devcenter.example\n"+
				"Trunk Line: 5550100 loc 1234");
		
		
	}

}
