package welrenix.framework.xtend.ui.android;

import welrenix.framework.android.ui.TaskMonitor;
import welrenix.framework.android.util.FileReader;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.perst.PerstXmlDrivenDataModel;
import welrenix.framework.xtend.ui.android.wizard.editor.EditorViewFactory;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendViewFactory;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import xtend.demo.R;

/**
 * Screen that loads the data model.
 * 
 */
public class LoadingScreen extends GenericScreen implements TaskMonitor, ViewSwitcher.ViewFactory {

  public void setLogoImage(int id) {
    ImageSwitcher is = (ImageSwitcher) findViewById(R.id.logo);
    is.setImageResource( id );
  }

  /**
   * @see android.widget.ViewSwitcher.ViewFactory#makeView()
   */
  @Override
  public View makeView() {
    return new ImageView(this);
  }
  
  /**
   * @see welrenix.framework.xtend.ui.android.GenericScreen#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xtend_loading);
    ImageSwitcher is = (ImageSwitcher) findViewById(R.id.logo);
    // The factory must be set before any image is given to the switcher. The attempt made inside
    // setContentView runs before this and fails quietly, so the logo is set again below.
    is.setFactory(this);
    
    try {
      int theId = getResources().getIdentifier(decamelCase(((XtendApplication)getApplication()).getStringProperty("app_logo")), "drawable", ((XtendApplication)getApplication()).getStringProperty("appPackage"));
      Drawable d = getResources().getDrawable(theId);
      is.setImageDrawable(d);
    } catch(Exception e) {}
    
    // The current auto-rotation setting is saved in the application under "oldRotation" before
    // rotation is switched off. Writing system settings needs the WRITE_SETTINGS permission.
    int oldRotationSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    
    // store old settings
    XtendApplication app = ((XtendApplication)getApplication());
    app.addProperty("oldRotation", oldRotationSetting);
    
    // do changes to environment
    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    
    // seed the file reader system
    FileReader.setContext(getApplicationContext());
    
    // loading screen 
    Runnable r = new LoaderThread();
    
    // big thread stack
    Thread t = new Thread(null, r, "LoaderThread", 512*1024);
    // Loading runs off the UI thread. Progress callbacks reach the views only through
    // runOnUiThread.
    t.start();
  }

  /**
   * Opens the login screen once loading has finished.
   */
  public void loadDone() {

    Intent i = new Intent(this, LoginScreen.class);
    openScreen(i);
  }
  

  /**
   * @see welrenix.framework.android.ui.TaskMonitor#nextTask(java.lang.String, java.lang.String)
   */
  @Override
  public void nextTask(final String msg,final  String res) {
    // we can only do this from within a UI thread.
    runOnUiThread(new Runnable(){
        public void run() {
          ProgressBar pb = (ProgressBar) findViewById(R.id.progress_horizontal);
          // Each task advances the bar by one: with setNumTasks(20), twenty nextTask calls fill
          // it. A null message keeps the previous status text.
          pb.incrementProgressBy(1);
          
          if(msg!=null)
          {
            TextView tv = (TextView) findViewById(R.id.status_text);
            tv.setText(msg);
          }
        }
    });
  }

  /**
   * Touches the view directly, so it must be called on the UI thread.
   */
  public void setMessageText(String s) {
    TextView tv = (TextView) findViewById(R.id.status_text);
    tv.setText(s);
  }
  
  /**
   * Set the number of tasks that the loading task list has assigned to it.
   * 
   * @param i the number of tasks
   */
  @Override
  public void setNumTasks(final int i) {
    runOnUiThread(new Runnable(){
      public void run() {
        ProgressBar pb = (ProgressBar) findViewById(R.id.progress_horizontal);
        // Resets progress along with the maximum, so a new task count restarts the bar from empty.
        pb.setMax(i);
        pb.setProgress(0);
      }
    });
  }

  /**
   * Thread in charge of running the loading processes - designed to be run as a separate thread to thread
   * that runs the UI.
   */
  private final class LoaderThread implements Runnable {
    
    public void run() {
      try {

        // load and initialise the perst layer

        String className = ((XtendApplication)getApplication()).getStringProperty("dataModelClass");
        // The model and editor factory classes are named by application properties and need public
        // no-argument constructors. Any failure in this block is shown and closes this screen;
        // loadDone is never reached.
        PerstXmlDrivenDataModel dm = (PerstXmlDrivenDataModel) Class.forName(className).newInstance();
        
        String editorFactoryName = ((XtendApplication)getApplication()).getStringProperty("editorFactoryClass");
        XtendViewFactory customViewFactory = (XtendViewFactory) Class.forName(editorFactoryName).newInstance();
        EditorViewFactory.getInstance().setCustomViewFactory(customViewFactory);
        
        AssetManager am = getAssets();
        
        InputStream is = am.open(((XtendApplication)getApplication()).getStringProperty("dataModelFile"));
        try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(is, "UTF-8");
        // load the data model and save it to the application.
        dm.loadDataModel(xpp, LoadingScreen.this);
        } finally {
          is.close();
        }
        ((XtendApplication)getApplication()).setDataModel(dm);
        
        try {
        // LOCALE holds an index into the "locales" property. A stored 3 with only two locales
        // throws, the counter is reset to 0, and no locale is applied on this run.
        int selected = (int) PerstProvider.getInstance().readCounter("LOCALE");
        String[] locales = ((XtendApplication)getApplication()).getArrayProperty("locales");
        
        Locale locale = new Locale(locales[ selected ]);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        // The locale is applied before the login screen opens, so that screen and everything after
        // it use it.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        } catch(Exception e) {
          PerstProvider.getInstance().saveCounter("LOCALE", 0);
        }
        
        loadDone();
        // Finishing this screen removes it from the back stack, so going back from the login
        // screen cannot return here.
        finish();
      } catch(final Throwable e) {
        e.printStackTrace();
        // Back is disabled here, so a failed load must not leave the user on this screen.
        runOnUiThread(new Runnable(){
          public void run() {
            displayException("", new Exception(e));
          }
        });
        finish();
      }
    }
  }


  /**
   * Disabled the back button on the loading screen
   */
  @Override
  public void onBackPressed() {
    // Do nothing for loading screen
  }
  

}
