/*
 * Shows a password prompt that cannot be cancelled and blocks the user until the entered text
 * matches the stored "eventPassword" setting. The confirm button calls authenticatePassword. It
 * reads the edit text and compares it with the setting. On a match it records the unlock time
 * under "eventUnlockDate", shows a toast and dismisses. Otherwise it shows a wrong-password toast
 * and stays open. The message text above the field comes from the "eventUnlockText" setting.
 */
package com.pelnenix.swc2012.client.dialog;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.util.CCLogger;

import java.util.Date;

public class AppLockDialog extends Dialog implements   DialogInterface.OnClickListener,
                                                      SearchManager.OnCancelListener, 
                                                      SearchManager.OnDismissListener {
	
	
	public AppLockDialog(Context context)
	{	
		super(context);
		
		CCLogger.log("Constructing the app lock dialog.");
		setContentView(R.layout.dialog_app_lock);
		setTitle(R.string.enter_password);
		// With cancelling off, the back key cannot close the dialog, so the ways out here are a
		// correct password in authenticatePassword or a call to finishController.
		setCancelable(false);
		
		Button submitButton = (Button)findViewById(R.id.dialog_app_lock_confirm);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				authenticatePassword();
			}
		});
		
		EditText text = (EditText)findViewById(R.id.dialog_app_lock_edit_text);
		text.setFocusableInTouchMode(true);
		
		// Set the text for the text view.
		TextView textview = (TextView)findViewById(R.id.dialog_app_lock_text_view);
		textview.setText(AppSetting.settingValueForName("eventUnlockText"));
	}
		
	@Override
	protected void onStart() 
	{
        super.onStart();

	}

	
	@Override
	public void onDismiss() 
	{
		CCLogger.log("dismissing");
	}

	
	@Override
	public void onCancel() 
	{
		
	}


	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		CCLogger.log("dialog was clicked");
		
	}
	
	
	private void authenticatePassword()
	{
		CCLogger.log("authenticating password");
		EditText passwordBox    = (EditText)findViewById(R.id.dialog_app_lock_edit_text);
		String   userPassword   = getTextFromEditTextField(passwordBox);
		String   eventPassword = AppSetting.settingValueForName("eventPassword");

		// When no event password is stored the check fails, so the dialog stays open. The
		// comparison is exact and case-sensitive, so "abc" does not match "ABC".
		if((eventPassword != null) && userPassword.equals(eventPassword))
		{
			// The unlock time is stored as the text of Date.toString(), not as a number.
			AppSetting.saveSettingValueForName((new Date()).toString(), "eventUnlockDate", true);
			Toast.makeText(getContext(), R.string.message_right_password, Toast.LENGTH_SHORT).show();
			dismiss();
		}
		else
		{
			Toast.makeText(getContext(), R.string.message_wrong_password, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dismisses the dialog and then finishes the owning activity, skipping the finish when no
	 * owner activity is set.
	 */
	public void finishController()
	{
		dismiss();
		if(this.getOwnerActivity() != null)
			this.getOwnerActivity().finish();		
	}	

	/**
	 * Convenience (static) method for getting the String content of an EditText field.
	 * Discards contextual text.
	 * 
	 * @param theTextField  The EditText to extract the content string from.
	 * @return the text content
	 */
	public static String getTextFromEditTextField(EditText theTextField)
	{
		// A null field gives null. Otherwise the text is returned as a plain String with any spans
		// dropped.
		return ( theTextField == null ? null : theTextField.getText().toString());
	}

}
