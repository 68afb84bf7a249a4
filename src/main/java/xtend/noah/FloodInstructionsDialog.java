package xtend.noah;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Help for FloodDataActivity: how to zoom, filter the reports and find a location. Closed with
 * the back key.
 */
public class FloodInstructionsDialog extends Dialog {
	
	public FloodInstructionsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle b) {
		setTitle("Instructions");
		setContentView(R.layout.flood_instructions_layout);
	}
}
