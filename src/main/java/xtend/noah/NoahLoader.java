/*
 * Splash screen that, once loading finishes, shows two timed steps with changing logos and then
 * opens the menu activity named by the application's "menuClass" property. Each logo and message
 * change is posted through runOnUiThread, with two-second sleeps between them.
 */
package xtend.noah;

import welrenix.framework.xtend.ui.android.LoadingScreen;
import welrenix.framework.xtend.ui.android.XtendApplication;
import welrenix.framework.xtend.ui.android.XtendMenuSystem;

import android.content.Intent;
import android.os.Bundle;

public class NoahLoader extends LoadingScreen {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	setLogoImage(R.drawable.dost);
	}
	
	@Override
	public void loadDone()
	{
		try
		{
			// Two tasks, matching the two nextTask calls posted below.
			setNumTasks(2);
			Thread.sleep(2000);
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					setMessageText("Preparing Application");
					setLogoImage(R.drawable.pagasa);
					nextTask(null,null);
				}
			});
			Thread.sleep(2000);
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					setLogoImage(R.drawable.noah);
					nextTask(null,null);
				}
			});
			Thread.sleep(2000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		String menuName = ((XtendApplication)getApplication()).getStringProperty("menuClass");
		Class menuClass;
		try
		{
			// A missing property makes forName throw too, and that lands in the same catch.
			menuClass = Class.forName(menuName);
		}
		catch (Exception e)
		{
			// Any name that cannot be loaded falls back to the framework's default menu.
			menuClass = XtendMenuSystem.class;
		}
		Intent intent = new Intent(this,menuClass);
		openScreen(intent);
	}
}
