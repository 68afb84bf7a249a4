package welrenix.framework.xtend.ui.android;

import welrenix.framework.xtend.data.XtendDataModelAware;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.perst.PerstXmlDrivenDataModel;
import welrenix.framework.xtend.ui.android.wizard.editor.XtendDialogView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;

import org.garret.perst.IPersistent;

import xtend.demo.R;

/**
 * Base screen for Xtend Android applications.
 *
 */
public abstract class GenericScreen extends Activity {
  /**
   * The close states are the standard Activity result codes, so a caller's onActivityResult can
   * test them directly.
   */
  public static final int CLOSE_CANCEL = RESULT_CANCELED;
  public static final int CLOSE_OK = RESULT_OK;
  
  /**
   * The framework's dialog ids are negative so they stay apart from subclass ids such as
   * LoginScreen's 2.
   */
  protected static final int DIALOG_EXIT_CONFIRM = -1001;  
  
  public static final int DIALOG_VIEW = -1002;  
  private XtendDialogView dialogView;
  
  /**
   * Save a PERST base object in the intent.
   * Note that this stores the PERST OID of the object.
   * 
   * @param name the name of the intent property
   * @param object the object to serialize
   * @param intent the intent to store the object in
   */
  protected void addPerstObjectToIntent(String name, IPersistent object, Intent intent) {
    // Only the int OID goes into the intent. The reader resolves it against the same storage, with
    // -1 meaning absent.
    intent.putExtra(name, object.getOid());
  }
  
  /**
   * Read a PERST base object from the intent
   * 
   * @param name name of the PERST object in the intent
   * @return the object from the intent
   */ 
  protected IPersistent readPerstObjectFromIntent(String name) {
    return readPerstObjectFromIntent(getIntent(), name);
  }
  
  /**
   * Read a PERST base object from a Java intent.
   * 
   * @param intent the intent
   * @param name name of the PERST object in the intent
   * @return the object from the intent
   */
  protected IPersistent readPerstObjectFromIntent(Intent intent, String name) {
    IPersistent object = null;
    // A missing extra gives -1, and any negative OID is treated as absent, so the method returns
    // null.
    int oid = intent.getIntExtra(name, -1);

    // if no OID found, return null
    if(oid > -1) {
      System.out.println("retrieving OID: " + oid);
      object = (IPersistent) PerstProvider.getInstance().getStorage().getObjectByOID(oid);
      PerstXmlDrivenDataModel dataModel = ((XtendApplication)getApplication()).getDataModel();
      // An object read this way gets the application's current data model attached, for objects
      // that implement XtendDataModelAware.
      if(object instanceof XtendDataModelAware) {
        (( XtendDataModelAware ) object).setDataModel(dataModel);
      }
      System.out.println("retrieved OID: " + oid + " " + (object == null ? null : object.getClass().getSimpleName()));
    }
    
    return object;
  }
  
  /**
   * Display an information screen with the given title, text, and timeout. 
   * 
   * @param title the screen title
   * @param text the text on the screen
   * @param timeout time-out in milliseconds.
   */
  public void displayInfoScreen(String title, String text, int timeout) {
    displayInfoScreen(title, text, timeout, -1);
  }

  /**
   * Display an information screen with the given title, text, icon, and timeout. 
   * 
   * @param title the screen title
   * @param text the text on the screen
   * @param timeout time-out in milliseconds.
   */
  public void displayInfoScreen(String title, String text, int timeout, int id) {
    // The timeout only chooses between the two toast lengths: 1000 ms gives short and 1001 ms
    // gives long.
    Toast.makeText(this, text, timeout > 1000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }

  /**
   * Display the exception screen with the given title and Exception
   * 
   * @param title the screen title
   * @param e the Exception
   */
  public void displayException(String title, Exception e) {
    displayException(title, e, -1);
  }

  /**
   * Display the exception screen with the given title and Exception
   * 
   * @param title the screen title
   * @param e the Exception
   * @param id the icon id
   */
  public void displayException(String title, Exception e, int id) {
    String text = e.getMessage();
    // A null or whitespace-only message falls back to the exception's class name, for example
    // java.lang.NullPointerException.
    if((text == null) || e.getMessage().trim().equals("")) {
      text = e.getClass().getName();
    }
    
    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
  }
  
  public void openScreen(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }
    
  public void openScreen(Intent intent) {
    startActivity(intent);
  }
  
  /**
   * Close this screen and return the given result code to the caller. 
   * 
   * @param closeState the result code
   */
  public void closeScreen(int closeState) {
    // The launching intent goes back as the result data, so the caller gets back the extras it
    // sent, such as stored OIDs.
    setResult(closeState, getIntent());
    finish();
  }
  
  public void closeScreen() {
    setResult(RESULT_OK, getIntent());
    finish();
  }

  /**
   * If shutdown throws, the failure is only printed and finish is skipped, so the screen stays
   * open.
   */
  protected void exitApplication() {
    try {
      Toast.makeText(this, R.string.closing_database, Toast.LENGTH_SHORT).show();
      ((XtendApplication)getApplication()).getDataModel().shutdown();
      finish();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }  

  public XtendDialogView getDialogView() {
    return dialogView;
  }

  public void setDialogView(XtendDialogView dialogView) {
    this.dialogView = dialogView;
  }
  
  /**
   * Unknown ids give null. DIALOG_VIEW builds a dialog only if setDialogView was called before
   * showDialog. Android keeps a created dialog per id and does not call this again for it until
   * removeDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id, Bundle b) {
    Dialog d = null;

    switch(id) {
      case DIALOG_EXIT_CONFIRM:
        d = new AlertDialog.Builder(this).setIcon(R.drawable.dialog_warning).setTitle(R.string.confirm_exit)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            exitApplication();
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Nothing to do.
          }
        })
        .create();
        break;
      case DIALOG_VIEW:
        if(dialogView != null) {
          d = dialogView.createDialog(b);
          System.out.println("CREATED: " + d);
        }
        break;
      default:
        break;
      }
    return d;
  }

  public PerstXmlDrivenDataModel getDataModel() {
    return ((XtendApplication)getApplication()).getDataModel();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * After inflating the layout, this fills R.id.logo from the app_logo property. It is tried first
   * as an ImageView and then as an ImageSwitcher, because an ImageSwitcher is not an ImageView.
   * Any failure (wrong view type, missing property, unknown drawable) is swallowed and the logo is
   * left as it was.
   */
  @Override
  public void setContentView(int resid) {
    super.setContentView(resid);
    // logo
    try {
      ImageView icon = (ImageView) findViewById(R.id.logo);
      if(icon != null) {
        // getIdentifier returns 0 when the name is unknown, and getDrawable(0) then throws into
        // the empty catch.
        int theId = getResources().getIdentifier(decamelCase(((XtendApplication)getApplication()).getStringProperty("app_logo")), "drawable", ((XtendApplication)getApplication()).getStringProperty("appPackage"));
        Drawable d = getResources().getDrawable(theId);
        icon.setImageDrawable(d);
      }
    } catch(Exception e) {}

    try {
      ImageSwitcher is = (ImageSwitcher) findViewById(R.id.logo);
      if(is != null) {
        int theId = getResources().getIdentifier(decamelCase(((XtendApplication)getApplication()).getStringProperty("app_logo")), "drawable", ((XtendApplication)getApplication()).getStringProperty("appPackage"));
        Drawable d = getResources().getDrawable(theId);
        is.setImageDrawable(d);
      }
    } catch(Exception e) {}
  }


  /**
   * Turns camel case into a resource-style name: "mainLogo" gives "main_logo", and "MainLogoHD"
   * gives "main_logo_h_d". A leading capital gets no underscore, and an empty string stays empty.
   */
  protected String decamelCase(String value) {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if(Character.isUpperCase(c)) {
        if(i > 0) {
          sb.append('_');
        }
        sb.append(Character.toLowerCase(c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }  
  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
  }  
}
