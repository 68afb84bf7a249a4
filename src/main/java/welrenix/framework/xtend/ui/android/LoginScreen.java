/*
 * Shows a login form and checks the typed text against the data model's login password. On a
 * match, it closes itself and opens the menu activity named by the "menuClass" property. A
 * language button opens a single-choice list preset from the stored "LOCALE" counter, and OK
 * writes the picked index back to that counter. The exit button and the back key both show the
 * exit confirmation that GenericScreen builds.
 */
package welrenix.framework.xtend.ui.android;

import welrenix.framework.xtend.data.perst.PerstProvider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import xtend.demo.R;

/**
 * A basic login screen.
 * 
 */
public class LoginScreen extends GenericScreen implements View.OnClickListener {
  private static final int DIALOG_SELECT_LANGUAGE = 2;
  
  /**
   * Index clicked in the language list. It is null until a choice is made and is reset to null
   * after OK saves it, so pressing OK without a new pick saves nothing.
   */
  private Integer selected;
  
  /**
   * @see welrenix.framework.xtend.ui.android.GenericScreen#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xtend_login);

    Button loginButton = (Button) findViewById(R.id.login);
    loginButton.setOnClickListener(this);

    Button languageButton = (Button) findViewById(R.id.language);
    languageButton.setOnClickListener(this);
    
    Button exitButton = (Button) findViewById(R.id.exit);
    exitButton.setOnClickListener(this);
  }

  public void onClick(View v) {
    Intent i;

    if(v.getId() == R.id.login) {
      String password;
      
      password = ((XtendApplication)getApplication()).getDataModel().getLoginPassword();
      
      EditText pw = (EditText) findViewById(R.id.password);
      
      String val = pw.getText().toString();
      
      if(val.equals(password)) {
        // Finishing before opening the menu keeps the login screen off the back stack, so leaving
        // the menu does not return here.
        finish();
        
        String menuName = ((XtendApplication)getApplication()).getStringProperty("menuClass");
        Class menuClass;
        
        // Any exception while loading the named class, such as an unknown name, falls back to the
        // default menu.
        try {
          menuClass = Class.forName(menuName);
        } catch(Exception e) {
          menuClass = XtendMenuSystem.class;
        }
        
        i = new Intent(this, menuClass);
        openScreen(i);
      } else {
        // Login failed
        Toast.makeText(this, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
      }
    } else if(v.getId() == R.id.language) {
      showDialog(DIALOG_SELECT_LANGUAGE);
    } else if(v.getId() == R.id.exit) {
      // confirm shutdown
      showDialog(DIALOG_EXIT_CONFIRM);
    }    
  }
  

  @Override
  protected Dialog onCreateDialog(int id, Bundle b) {
    AlertDialog dialog;
    
    switch(id) {
      case DIALOG_SELECT_LANGUAGE:
        // Activity caches dialogs made through showDialog, so the preset choice is the counter
        // value read when this dialog is first shown.
        dialog =  new AlertDialog.Builder(LoginScreen.this)
            .setTitle(R.string.select_language)
            .setSingleChoiceItems(R.array.languages, (int) PerstProvider.getInstance().readCounter("LOCALE"), new DialogInterface.OnClickListener()  {
              public void onClick(DialogInterface dialog, int whichButton) {
                selected = whichButton;
              }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                if(selected != null) {
                  Toast.makeText(LoginScreen.this, R.string.app_restart, Toast.LENGTH_LONG).show();
                  // LoadingScreen uses this index into the "locales" property only at the next
                  // start, which is why the restart notice is shown.
                  PerstProvider.getInstance().saveCounter("LOCALE",selected); 
                  selected = null;
                }
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            })
            .create();
             break;
      default:
         // Other ids, including DIALOG_EXIT_CONFIRM, go to GenericScreen, which returns null for
         // any id it does not handle.
         return super.onCreateDialog(id, b);
    }
    
    return dialog;
  }

  /**
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    showDialog(DIALOG_EXIT_CONFIRM);
  }  
}
