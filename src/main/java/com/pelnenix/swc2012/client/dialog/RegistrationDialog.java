package com.pelnenix.swc2012.client.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.IRegisteredResource;
import com.pelnenix.swc2012.client.model.User;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;

/**
 * Pairs the device with a user by a registration code, or emails the code on request. Cancelling
 * this dialog finishes the host activity, because onCancel calls finishController.
 */
public class RegistrationDialog extends DialogFragment implements DialogInterface.OnCancelListener,
                                                                    DialogInterface.OnDismissListener {
	
	Contact _registeredContact = null;
	
	protected EditText _regCodeField;
	protected EditText _emailField;
	
	// Id of this dialog.
	public static final int DIALOG_ID = 972021;

	//empty constructor required for dialog fragments
	public RegistrationDialog() {
		
		// Allow the user to dismiss the dialog.
		setCancelable(true);
	}

	// The dialog title is set here.
	@Override
	public void onResume() {
		super.onResume();
		
		getDialog().setTitle("Confirm Registration");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		LayoutInflater factory = LayoutInflater.from(getActivity());
		View theView = factory.inflate(R.layout.dialog_registration, null);
		
		// Handler to dismiss the dialog
		Button cancelButton = (Button)theView.findViewById(R.id.dialog_registration_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	getDialog().cancel(); }
	    });
		
		// Handler to authenticate the user.
		Button confirmButton = (Button)theView.findViewById(R.id.dialog_registration_button_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { authenticateUser();}
	    });
		
		// Handler to request the code by email.
		Button sendButton = (Button)theView.findViewById(R.id.dialog_registration_button_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { sendConfirmationEmail(); }
	    });
		
		// Keylistener for the registration code field.
		_regCodeField = (EditText)theView.findViewById(R.id.dialog_registration_view_code);
        // Caps the code at five characters and treats Enter as confirm.
        _regCodeField.setKeyListener(new LimitedTextKeyListener());
		
        // Get a reference to the email field.
		_emailField = (EditText)theView.findViewById(R.id.dialog_registration_view_email);
		_emailField.setKeyListener(new ReturnKeyEmailListener());
        
		return theView;
	}
	
	
	/**
	 * Dismisses the dialog and finishes the hosting activity.
	 */
	public void finishController() {
		dismiss();
		getActivity().finish();		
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
		return ( theTextField == null ? null : theTextField.getText().toString());
	}
	
	/**
	 * Confirm that the registration code is valid, and if so then send a request 
	 * to finalize it.
	 */
	protected void authenticateUser()
	{
		String authCode = getTextFromEditTextField(_regCodeField);
		CCLogger.log("RegistrationDialog:authenticateUser with code: " + authCode);
		
		// A null or empty code is rejected locally: no request is sent and input stays enabled.
		if((authCode == null) || (authCode.length() == 0))
		{
			//TODO:  This should make the first box red or something.  Then return.
			showAlertDialogWithTitleAndMessage("Error", "A registration code must be entered", null);
		}
		else
		{
			// Inactivate the widgets
			setNoInputMode(true);
			
			// For event oid 42 and code AB12C, the path ends in
			// "e/42/users/pair_with_device/AB12C.js". The code is inserted exactly as typed.
			String pairingUrlString = Event.getRemoteSite() + "e/" + Event.getSelectedEvent().getOid() + "/users/pair_with_device/"+authCode+".js";
			
			// Instantiate and start the asynchronous task :  
			TaskAuthenticateUser authenticateTask = new TaskAuthenticateUser();
			String[] urlStrings = {pairingUrlString};
			authenticateTask.execute(urlStrings);
		}
	}
	
	/**
	 * Post a request to email the registration code to the user.
	 */
	protected void sendConfirmationEmail()
	{
		String email = getTextFromEditTextField(_emailField);
		CCLogger.log("RegistrationDialog:sendConfirmationEmail email="+email);
		
		if((email == null) || (email.length() == 0))
		{
			//TODO:  This should make the first box red or something.  Then return.
			showAlertDialogWithTitleAndMessage("Error", "Please provide an email to send the reminder to", null);
		}
		else
		{
			// Inactivate the widgets
			setNoInputMode(true);
			
			// Create reminder url string
			String emailUrlString = Event.getRemoteSite() + "e/" + Event.getSelectedEvent().getOid() + "/users/request_reminder.js";
			
			// Prepare email data to be posted to this url, escaping quotes and backslashes
			String escapedEmail = email.replace("\\", "\\\\").replace("'", "\\'");
			String jsonPostData = "{'email':'" + escapedEmail + "'}";
			
			// A handler for the reminder response.  Anything but 200 is reported as an error.
			BasicResponseHandler hdlr = new BasicResponseHandler() {
				@Override
				public String handleResponse(HttpResponse response) 
												throws HttpResponseException, IOException 
				{
	            	// A non-200 status shows the server's reason phrase. A 200 shows a toast and
	            	// cancels the dialog, which through onCancel also finishes the host activity.
	            	if(response.getStatusLine().getStatusCode() != 200) {
	            		String statusMessage = response.getStatusLine().getReasonPhrase();
	            		String message = "There was an error requesting a reminder (" + statusMessage + ")";
	            		showAlertDialogWithTitleAndMessage("Error", message, null);
	            		setNoInputMode(false);
	            	}
	            	else {
	            		Toast.makeText(RegistrationDialog.this.getActivity(), "Your code has been emailed to you", Toast.LENGTH_SHORT).show();
	            		getDialog().cancel();
	                	setNoInputMode(false);
	            	}

	                 // BasicResponseHandler throws HttpResponseException for statuses of 300 and
	                 // above, and returns the body otherwise.
	                 return super.handleResponse(response);
				}
			};
			
			// Start the request
			try{
				RemoteRequester.postAsynchronousToUrlWithData(emailUrlString, jsonPostData, hdlr);
			} catch(Exception e) {
				CCLogger.error("sendConfirmationEmail error " + e.getMessage());
				showAlertDialogWithTitleAndMessage("Error", "There was an error requesting a reminder", null);
				setNoInputMode(false);
			}
		}
	}
	
	
	/**
	 * During authenticateUser the pairing code from the webservice should have returned a contact.
	 * Here we take that contact and archive an appropriate user data based on the fields returned
	 * on the object.
	 * 
	 * @param contact
	 */
	protected void saveRegistrationStateForContact(Contact contact) {
		// A null contact does nothing.
		if(contact != null) {
			// The contact is marked as the device user before saving. A failed save is only
			// logged, and registration carries on.
			contact.setIsMe(1);
			contact.setUpdatedBy("S");
			try {
				contact.save();
			} catch (Exception e) {
				CCLogger.error("RegistrationDialog:saveRegStateForContact error (contact) " + e.getMessage());
				CCLogger.trace(e);
			}
			_registeredContact = contact;
			
			// If we don't already have an authenticated user record then create one.
			User localUser = UserSyncHelper.getInstance().sharedUserFetchLocal();
			// A new User is created only when none is stored locally or the stored one has no
			// authentication date. An already authenticated user is left unchanged and only
			// logged.
			if((localUser == null) || (localUser.getAuthenticatedOn() == null)) {
				Date authenticateDate = new Date();
				User user = new User();
				// The new user takes the contact's oid.
				user.setOid(contact.getOid());
				user.setAuthenticatedOn(authenticateDate);
				user.setUpdatedBy("S");
				
				try {
					user.save();
					UserSyncHelper.getInstance().setSharedUserLocal(user);
				} catch (Exception e) {
					CCLogger.error("RegistrationDialog:saveRegStateForContact error (local user) " + e.getMessage());
					CCLogger.trace(e);
				}
			} else {
				CCLogger.error("RegistrationDialog:saveRegistrationStateForContact we didn't expect a user to be found!");
			}
			
			if(_registeredContact != null)
			{
				finalizeUserRegistration();
			}
		}
	}
	
	/**
	 * Tasks to perform after registration succeeds 
	 */
	protected void finalizeUserRegistration(){
		// Hosts that do not implement IRegisteredResource are not told that registration finished.
		dismiss();

		// Update the flag that registration for the event is no longer required.
		if(getActivity() instanceof IRegisteredResource) {
			((IRegisteredResource)getActivity()).setNeedsRegistration(false);
		}		
		String welcomeString = "Welcome " + _registeredContact.getDisplayName() + "! You are logged in.";
		showAlertDialogWithTitleAndMessage("Success", welcomeString, null);
	}
	
	//-------------------------------------------------------------------------------
	// Additional utility methods
	//-------------------------------------------------------------------------------
	
	protected void showAlertDialogWithTitleAndMessage(String title, String message, DialogInterface.OnClickListener handler)
	{
		CCLogger.log("RegistrationDialog:showAlert " + title + ", " + message);
		AlertDialog alert = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.setCancelable(true)
			.setNegativeButton("OK", handler)
			.create();
		
		// Every alert reports its dismissal to this fragment's onDismiss, which only logs.
		alert.setOnDismissListener(this);
		alert.show();
	}
	
	protected void alertDialogDismissed()
	{
		setNoInputMode(false);
	}
	
	protected void setNoInputMode(boolean yesOrNo)
	{
		final boolean isBlocked = yesOrNo;
		// Requires the fragment's view to exist. The lookups happen on the calling thread, and
		// only the view changes are posted.
		final Button confirmButton = (Button)getView().findViewById(R.id.dialog_registration_button_confirm);
		final RelativeLayout progressLayout = (RelativeLayout)getView().findViewById(R.id.layout_progress_indicator);
		final ProgressBar progressIndicator = (ProgressBar)getView().findViewById(R.id.view_progress_indicator);
		
		// Posted to the UI thread so that the response handler can call it as well as UI code.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_regCodeField.setFocusable(!isBlocked);
				_regCodeField.setFocusableInTouchMode(!isBlocked);
				_regCodeField.invalidate();
				
				_emailField.setFocusable(!isBlocked);
				_emailField.setFocusableInTouchMode(!isBlocked);
				_emailField.invalidate();
				
				confirmButton.setVisibility((isBlocked ? View.GONE : View.VISIBLE));
				// The confirm button and the progress layout are swapped: exactly one of them is
				// visible.
				progressLayout.setVisibility((isBlocked ? View.VISIBLE : View.GONE));
				progressIndicator.setIndeterminate(true);
				
				if(isBlocked) {
					_regCodeField.requestFocus();
					_regCodeField.setSelected(true);
				}
			}
		});
	}
	
	//-------------------------------------------------------------------------------
	// Callbacks and task methods
	//-------------------------------------------------------------------------------
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Every cancel path ends the host activity: the Cancel button, the back key, and a
		// successful reminder request.
		finishController();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		CCLogger.log("RegistrationDialog:onDismiss");
	}

	//-------------------------------------------------------------------------------
	// Utility (Inner) Classes
	//-------------------------------------------------------------------------------
	
	/**
	 * Applies special formatting text input to the registration code, is applied to _regCodeField
	 */
	private class LimitedTextKeyListener extends TextKeyListener {
		
		public LimitedTextKeyListener() {
			super(TextKeyListener.Capitalize.NONE, false);
		}

		public LimitedTextKeyListener(Capitalize cap, boolean autotext) {
			super(cap, autotext);
		}
		
		@Override
		public boolean onKeyDown(View view, final Editable content, int keyCode, KeyEvent event) {
			// The check runs before the key is applied, so five is the maximum length. At five
			// characters only Delete and Enter get through.
			if(content.length() == 5 && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER)
				 return true; // The code is limited to five characters; further keys are swallowed.
			 else {
				 // Enter confirms only on ACTION_DOWN and is consumed, so no newline reaches the
				 // field.
				 if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
					 authenticateUser();
					 return true;
				 } else {
					return super.onKeyDown(view, content, keyCode, event);
				 }
			 }
		 }
	} 
	
	/**
	 * A listener aplied to the _emailField which sends the user an email when they hit enter.
	 */
	private class ReturnKeyEmailListener extends TextKeyListener {
		
		public ReturnKeyEmailListener() {
			super(TextKeyListener.Capitalize.NONE, false);
		}

		public ReturnKeyEmailListener(Capitalize cap, boolean autotext) {
			super(cap, autotext);
		}
		
		@Override
		public boolean onKeyDown(View view, final Editable content, int keyCode, KeyEvent event) {
			
			boolean isApplied = false;
		
			 // Enter in the email field sends the reminder and is consumed.
			 if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
				 sendConfirmationEmail();
				 isApplied = true;
			 } else {
				isApplied = super.onKeyDown(view, content, keyCode, event);
			 }
		
			 return isApplied;
		 }
	} 

	/**
	 * Runs the pairing request off the UI thread. Every caught failure becomes a null result,
	 * which onPostExecute reports as an authentication error.
	 */
	private class TaskAuthenticateUser extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... urls) {
			
			Object result = null;
			
			// With no URL the result is null, the same as a failed request.
			if(urls.length == 0)
			{
				result = null;
			}
			else
			{
				String pairingUrlString = urls[0];
				
				try {
					result = RemoteRequester.fetchObjectsFromUrl(pairingUrlString);
				} catch (IOException e) {
					CCLogger.error("TaskAuthenticateUser IOException: " + e.getLocalizedMessage());
					result = null;
				} catch (JSONException e) {
					CCLogger.error("TaskAuthenticateUser JSONException: " + e.getLocalizedMessage());
					result = null;
				} catch (Fragment.InstantiationException e) {
					CCLogger.error("TaskAuthenticateUser InstantiationException: " + e.getLocalizedMessage());
					result = null;
				} catch (IllegalAccessException e) {
					CCLogger.error("TaskAuthenticateUser IllegalAccessException: " + e.getLocalizedMessage());
					result = null;
				} catch (java.lang.InstantiationException e) {
					CCLogger.error("TaskAuthenticateUser InstantiationException: " + e.getLocalizedMessage());
					result = null;
				}
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(Object theContactObject) {
			
			// Any result that is not a Contact, including null, counts as a failure.
			if((theContactObject != null) && (theContactObject instanceof Contact))
			{
				CCLogger.log("RegistrationDialog:authenticateUser request sent, sync response = " + theContactObject);

				Contact theContact = (Contact)theContactObject;
				saveRegistrationStateForContact(theContact);
				dismiss();
			}
			else
			{
				CCLogger.log("authenticateUser request FAIL");
				showAlertDialogWithTitleAndMessage("Authentication Error", "We couldn't authenticate you", null);
			}
			
			// Runs for both outcomes, so the inputs are always restored after the task finishes.
			setNoInputMode(false);
		}
	}
}
