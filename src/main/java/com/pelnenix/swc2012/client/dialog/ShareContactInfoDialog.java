package com.pelnenix.swc2012.client.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.model.Attendee;
import com.pelnenix.swc2012.client.model.SharedContact;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Dialog that asks whether to share the user's contact info with one attendee. On confirm it posts
 * a SharedContact in the background and dismisses itself when the post finishes.
 */
public class ShareContactInfoDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	public static final int DIALOG_ID = 972022;
	
	Attendee _toAttendee = null;
	SharedContact _sharedContact = null;
	
	//empty constructor required for dialog fragments. A dialog made again this way has no
	// attendee, so initWithAttendee dismisses it.
	public ShareContactInfoDialog() {
		super();
	}
	
	public ShareContactInfoDialog(Attendee toAttendee) {
		super();
		
		_toAttendee = toAttendee;
	}
	
	public ShareContactInfoDialog(String attendeeOid) {
		super();
		
		// The lookup by oid may give null. initWithAttendee then asks for the dialog to be
		// dismissed.
		_toAttendee = Attendee.findFirstByOid(Attendee.class, attendeeOid);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// Inflated without a parent, so the container argument is not used. The DialogFragment
		// places the returned view into its dialog.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_contact_info, null);
    	
        return view;
    } 
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// the view is available here, so the buttons can be wired up
    	initWithAttendee(_toAttendee);    	
    }
    
    /**
     * Needs getView() and getDialog() to be non-null, so it is called only after onCreateView has
     * run (from onStart).
     */
    protected void initWithAttendee(Attendee toAttendee) {
    	if (toAttendee == null) {
    		dismiss();
    		return;
    	}
    	
    	getDialog().setTitle("Share?");
    	setCancelable(true);
    	
    	Button cancelButton = (Button) getView().findViewById(R.id.dialog_share_contact_info_button_cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View theView) {
    			getDialog().cancel();
    		}
    	});

    	Button confirmButton = (Button) getView().findViewById(R.id.dialog_share_contact_info_button_confirm);
    	confirmButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View theView) {
    			shareContactInfo();
    		}
    	});
    	
    	setupShareText();
    }
    
    protected void setupShareText() {
    	if (_toAttendee != null) {
    		TextView descriptionView = (TextView) getView().findViewById(R.id.dialog_share_contact_info_text_view);
    		// Falls back to the word "contact" when there is no display name, giving "Share your
    		// contact info with contact?".
    		descriptionView.setText("Share your contact info with " + (_toAttendee.getDisplayName() == null ? "contact" : _toAttendee.getDisplayName()) + "?");
    	}
    }

	@Override
	public void onClick(View theView) {
		CCLogger.log("onClick");
	}
	
	/**
	 * The progress indicator is shown and the buttons are hidden first, so confirm cannot be
	 * pressed again while the post is running.
	 */
	protected void shareContactInfo() {
		View progressIndicator = getView().findViewById(R.id.layout_progress_indicator);
		progressIndicator.setVisibility(View.VISIBLE);
		
		View buttonLayout = getView().findViewById(R.id.dialog_share_contact_buttons);
		buttonLayout.setVisibility(View.GONE);
		
		_sharedContact = new SharedContact(_toAttendee.getCoid());
		// A failed local save is only logged. The post still goes ahead with the same object.
		try {
			_sharedContact.save();
		} catch (Exception e) {
			CCLogger.error("ShareContactInfoDialog:shareContactInfo error " + e.getMessage());
			CCLogger.trace(e);
		}
		
		String shareUrlString = _sharedContact.getRemoteCollectionPath();
		
		new TaskShareContactInfo().execute(shareUrlString);
		
		// Logged when the share starts, whether or not the post later succeeds.
		AnalyticsEngine.getInstance().logAction("shared_contact_add");
	}
	
	protected void showAlertDialogWithTitleAndMessage(String title, String message, DialogInterface.OnClickListener doneButtonListener) {
		CCLogger.log("ShareContactInfoDialog:showAlert " + title + ", " + message);
		
		AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setCancelable(true).setNegativeButton("OK", doneButtonListener).create();
		alert.show();
	}
	
	public Attendee getToAttendee() {
		return _toAttendee;
	}

	public void setToAttendee(Attendee toAttendee) {
		_toAttendee = toAttendee;
		// Before the view exists, onStart sets the dialog up with this attendee.
		if (getView() != null) {
			initWithAttendee(toAttendee);
		}
	}
	
	public void setSharedContactWithOid(String toAttendeeOid) {
		Attendee contact = Attendee.findFirstByOid(Attendee.class, toAttendeeOid);
		setToAttendee(contact);
	}

    /** Inner class for posting the shared contact asynchronously */
	private class TaskShareContactInfo extends AsyncTask<String, Void, Object> {
		/**
		 * Runs off the UI thread. Returns null when no URL is given or when serializing or posting
		 * throws.
		 */
		protected Object doInBackground(String... urls) {
			if (urls.length == 0) return null;

			HttpResponse returnResponse = null;
			String shareUrlString = urls[0];

			try {
				String serializedObject = ObjectJSONSerializer.serializeJSONObject(_sharedContact);
				returnResponse = RemoteRequester.postSynchronousToUrlWithData(shareUrlString, serializedObject);
			} catch (Exception e) {
				CCLogger.error("TaskShareContactInfo Exception: "+e.getLocalizedMessage());
			}
			return returnResponse;
		}

		// Called when asynchronous thread completes.
		protected void onPostExecute(Object theResult) {
			
	    	HttpResponse httpResult = (HttpResponse)theResult;
	    	// Without a dialog, closed or gone with its screen while the post ran, there is nothing
	    	// to dismiss or alert on.
	    	if (getDialog() == null) {
	    		return;
	    	}
	    	// This dialog is dismissed before any error alert, so the alert is not left underneath
	    	// it. Dismissing the dialog itself lets onDismiss remove this fragment even after the
	    	// activity has saved its state.
	    	getDialog().dismiss();
	    	
	    	// A null response shows no error. Only a response whose status is not 200 shows the
	    	// alert.
	    	if ( (httpResult != null) && (httpResult.getStatusLine().getStatusCode() != HttpStatus.SC_OK)) {
		        String errorMessage = "There was a problem sharing the contact. Have you already shared contact info with this person?";
	    		showAlertDialogWithTitleAndMessage("Error", errorMessage, null);
	    	}
		}
	}	

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel closes the dialog, and onDismiss then removes this fragment.
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		CCLogger.log("RegistrationDialog:onDismiss");
		super.onDismiss(dialog);
	}	
}
