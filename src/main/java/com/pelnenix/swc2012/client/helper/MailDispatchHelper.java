package com.pelnenix.swc2012.client.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.util.CCLogger;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * This class is an application scoped helper for launching mail dispatch
 * functionality.
 * 
 * This helper is primarily used for composing emails to be sent with in the application.
 * 
 */
public class MailDispatchHelper extends Activity {


    /**
     * Filled from the data URL's query parameters, or else from the intent extras. It stays null
     * if the intent is null or has neither.
     */
    protected Bundle _intentExtras;
    
    
    public MailDispatchHelper() { }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This activity shows no UI of its own. It hands the mail off to a chooser and finishes at
        // once.
        super.onCreate(savedInstanceState);
        parseParameters();
        // parseParameters must run first because setupEmailIntent reads _intentExtras.
        startActivity(Intent.createChooser(setupEmailIntent(), "Send mail..."));
        finish();
    }

    protected Intent setupEmailIntent() {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Reads _intentExtras, which parseParameters sets. A null bundle is treated as empty.
        final Bundle extras = _intentExtras != null ? _intentExtras : new Bundle();
        final String recipient = extras.getString("recipient");
        final String subject = extras.getString("subject");
        final String messageBody = extras.getString("messageBody");
    
        // Set up the data, we are creating a plain text type mail.
        intent.setType("plain/text");
        
        // Setup the email.
        if (recipient != null && recipient.trim().length() > 0) {
            // EXTRA_EMAIL takes an array of addresses. Blank or whitespace-only values are left
            // out of the intent entirely.
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
        }
        
        // Setup the subject for the email.
        if (subject != null && subject.trim().length() > 0) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        
        // Send the message in.
        if (messageBody != null && messageBody.trim().length() > 0) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
        }
        return intent;
    }

    protected void parseParameters() {
        
        final Intent intent = getIntent();
        
        Hashtable<String, String> params = null;
        
        if (intent == null) {
            CCLogger.log("MailDispatachHelper:parseParameters no intent found");
            finish();
        } else {
            String urlString = intent.getDataString();
            if (urlString == null) {
                CCLogger.log("MailDispatchHelper:parseParameters no data string url");
            } else {
                params = Navigator.parseQueryParameters(urlString);
            }
            
            // Query parameters replace the extras completely. If the URL has even one parameter,
            // every intent extra is ignored.
            if (params != null && !params.isEmpty()) {
                _intentExtras = new Bundle();
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String,String> nextEntry : entries) {
                    String name = nextEntry.getKey();
                    String value = nextEntry.getValue();
                    _intentExtras.putString(name, value);
                }
            } else {
                _intentExtras = intent.getExtras();
            }
        }
        
    }
    
    /**
     * This will generate a toast message and tear down the activity
     * that was created exclusively to handle the request.
     */
    protected void dismissWithErrorMessage (String errorMessage) {
        // Only the log line gets the prefix. The toast shows the bare message.
        String errorText = "MailDispatchHelper:onCreate " + errorMessage;
        CCLogger.error(errorText);
        final Toast toast = Toast.makeText( getApplicationContext(), errorMessage,  Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 20);
        toast.show();
        finish();
    }
}
