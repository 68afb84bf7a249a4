package xtend.noah;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Help for LocationSelectActivity: how to zoom, pin a point and find a location. Closed with the
 * back key.
 */
public class InstructionsDialog extends Dialog {
	
	public InstructionsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle b) {
		setTitle("Instructions");
		setContentView(R.layout.instructions_layout);
	}
}
