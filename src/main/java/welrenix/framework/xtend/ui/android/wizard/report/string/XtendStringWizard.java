/*
 * Android screen for editing the value of one persisted XtendString that the launching Intent
 * supplies. Every text change is written straight into that object and marked modified, so how the
 * screen is left decides what is kept. Save and Next validate the object when enableValidation is
 * set and then commit through PerstProvider. Cancel calls invalidate and load on the object
 * without committing. The soft keys act as Save/Cancel when the screen runs alone and as
 * Next/Previous inside a wizard.
 */
package welrenix.framework.xtend.ui.android.wizard.report.string;

import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.xstring.XtendString;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import xtend.demo.R;

public class XtendStringWizard extends EditorWizard
{
	private XtendString currentString;
	/**
	 * Intent extra key under which the caller passes the XtendString to edit; onCreate reads it
	 * with readPerstObjectFromIntent.
	 */
	public static final String CURRENT_STRING = "welrenix.framework.xtend.ui.android.wizard.editor.XtendStringWizard.string";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		initializeWizard(savedInstanceState, R.layout.xtend_string_wizard);

		currentString = (XtendString) readPerstObjectFromIntent(CURRENT_STRING);

		TextView prompt = (TextView) this.findViewById(R.id.prompt);
		prompt.setText(currentString.getName());
		EditText editText = (EditText) findViewById(R.id.edit);
		// When the inherited editable flag is false, the field still shows the value but takes no
		// clicks or focus.
		editText.setClickable(editable);
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		if (currentString.getValue() != null)
		{
			editText.setText(currentString.getValue());
		}
		// The watcher is attached after the initial setText, so loading the stored value does not
		// mark the object modified; after that, each change writes the whole text back.
		editText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
				currentString.setValue(s.toString());
				currentString.modify();
			}
		});

	}

	@Override
	protected void initializeAsStandAlone()
	{
		rightSoftKey.setText(R.string.cancel);
		rightSoftKey.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancelAction();
			}
		});
		leftSoftKey.setText(R.string.save);
		leftSoftKey.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveAction();
			}
		});
	}

	@Override
	public void onNextWizard()
	{
		try
		{
			// A validation exception skips commit and finish; the catch shows the exception and
			// the screen stays open.
			if (enableValidation)
			{
				currentString.validate();
			}
			currentString.modify();
			PerstProvider.getInstance().commit();
			this.setResult(EVENT_NEXT_PAGE, getIntent());
			finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			displayException("", e);
		}
	}

	@Override
	protected void initializeAsSubwizard()
	{
		if (hasNext)
		{
			rightSoftKey.setText(R.string.next);
			rightSoftKey.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onNextWizard();
				}
			});
		}
		else
		{
			rightSoftKey.setVisibility(View.INVISIBLE);
		}
		if (hasPrevious)
		{
			leftSoftKey.setText(R.string.previous);
			leftSoftKey.setOnClickListener(new View.OnClickListener()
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

	@Override
	public void onBackPressed()
	{
		// Outside a wizard, Back acts as Cancel; inside one, it uses the default Activity
		// handling.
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
				currentString.validate();
			}
			displayInfoScreen("", currentString.getName() + " saved", 1000);
			currentString.modify();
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
		currentString.invalidate();
		currentString.load();
		finish();
	}

}
