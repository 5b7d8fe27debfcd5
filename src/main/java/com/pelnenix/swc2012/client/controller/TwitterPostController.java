/*
 * Screen for writing and posting one tweet. onCreate prefills the text box with the optional
 * "TWITTER" intent extra followed by the event hashtag from AppSetting. If TwitterEngine already
 * has an authenticated session, it shows the keyboard; otherwise it opens the login dialog, whose
 * failure dialog can reopen it or close the screen. sendTweet cuts the text to 140 characters,
 * shows a progress dialog and posts on a background AsyncTask. onTweetResult then dismisses the
 * dialog and closes the screen on success. The class also carries out the title bar controller
 * interface against views in its own layout.
 */
package com.pelnenix.swc2012.client.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.ITitleBarController;
import com.pelnenix.swc2012.client.model.social.TwitterEngine;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import org.apache.commons.lang3.ObjectUtils;

import twitter4j.Twitter;

public class TwitterPostController extends FragmentActivity implements ITitleBarController {

  /**
   * Set by sendTweet and dismissed by onTweetResult. onDestroy also dismisses it and sets it to
   * null, so a dialog still open when the activity dies is not left attached to a dead window.
   */
  protected ProgressDialog _infiniteProgress;
  /**
   * sendTweet keeps only the first 140 characters of longer text.
   */
  protected static final int TWEET_MAX_LENGTH = 140;
  /**
   * Put in front of the hashtag in the text box; stays empty unless the launching intent carries
   * extras.
   */
  protected String _extraTwitterPrefix = "";
  
  /**
   * Dialog ids passed to showDialog and mapped to builders in onCreateDialog.
   */
  public static final int DIALOG_LOGIN_ID = 0;
  public static final int DIALOG_LOGIN_FAILED_ID = 1;
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView (R.layout.view_twitter_post);
    
    final Bundle parameters = getIntent().getExtras();
    if (parameters != null) {
      _extraTwitterPrefix = (String) parameters.get("TWITTER");
     }

    setTitleBarTitleFromParameters();
    
    final EditText tweetArea = (EditText) findViewById(R.id.tweet_area);
    
    // Example: prefix "Great talk " with hashtag "#event" gives "Great talk #event".
    tweetArea.setText(_extraTwitterPrefix + getDefaultHashtag());
    
    // Unauthenticated users get the login dialog first; the user can type only once a session
    // exists.
    if (isAuthenticated())
      showKeyboard();
    else
      showDialog(DIALOG_LOGIN_ID);
    
    // Shows "@name" when logged in, or clears the label; login success calls it again.
    setupScreenNameDisplay();
  }
  
  @Override
  protected void onDestroy()
  {
    if (_infiniteProgress != null)
    {
      _infiniteProgress.dismiss();
      _infiniteProgress = null;
    }
    super.onDestroy();
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // Managed dialogs are built once per id and cached by the activity, so later showDialog calls
    // reuse the same instance and its typed text. Unknown ids give null.
    Dialog dialog = null;
    
    switch (id)
    {
      // login dialog
      case DIALOG_LOGIN_ID:
        dialog = createLoginDialog();
        break;

      case DIALOG_LOGIN_FAILED_ID:
        dialog = createLoginFailedDialog();
        break;
        
      default:
        break;
    }

    return dialog;
  }

  protected Dialog createLoginFailedDialog()
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Not cancelable, so the user must pick Retry or Cancel.
    builder.setMessage(R.string.twitter_retry_authenticate_dialog)
      .setCancelable(false)
      .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int id) {
          dialog.dismiss();
          // Reopens the cached login dialog.
          showDialog(DIALOG_LOGIN_ID);
        }
      })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int id) {
          // Leaving without logging in closes the whole screen, because nothing can be posted.
          TwitterPostController.this.finish();
          
        }
      });
    
    final AlertDialog alert = builder.create();
    
    return alert;
  }
  
  /**
   * The Login button checks the credentials on a background thread and handles the result on the UI thread.
   */
  protected Dialog createLoginDialog() {
    
    LayoutInflater factory = LayoutInflater.from(this);
    // Inflated without a parent because the AlertDialog supplies its own container for the custom
    // view.
    final View textEntryView = factory.inflate(R.layout.dialog_twitter_login, null);
    
    final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    
    alert.setTitle("Twitter Login");
    alert.setView(textEntryView);
    
    alert.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int whichButton) {
         
        // The boxes are looked up in the dialog's inflated view, not the activity layout.
        final EditText loginBox = (EditText) textEntryView.findViewById(R.id.twitter_login);
        final EditText passwordBox = (EditText) textEntryView.findViewById(R.id.twitter_password);
        // Missing boxes or text skip the login attempt silently.
        if (loginBox != null && passwordBox != null && loginBox.getText() != null && passwordBox.getText() != null) {
          
          final String loginString = loginBox.getText().toString();
          final String passwordString = passwordBox.getText().toString();
          
          new AsyncTask<ObjectUtils.Null, ObjectUtils.Null, Twitter>() {

            @Override
            protected Twitter doInBackground(ObjectUtils.Null... nothing)
            {
              // A null result is read as failed credentials in onPostExecute.
              return TwitterEngine.getAuthenticatedTwitter(loginString, passwordString);
            }

            @Override
            protected void onPostExecute(final Twitter twit)
            {
              // Runs on the UI thread; success refreshes the screen-name label and confirms with a
              // toast.
              if (twit != null) {
                dialog.dismiss();
                setupScreenNameDisplay();
                showToast(getString(R.string.twitter_authenticated));
              }
              else {
                // Failure swaps to the retry dialog, whose Retry button reopens this one.
                showDialog(DIALOG_LOGIN_FAILED_ID);
              }
            }
          }.execute((ObjectUtils.Null) null);
        }
      }
    });

    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int whichButton) {
        // Cancel closes the dialog and the activity together.
        dialog.cancel();
        TwitterPostController.this.finish();
        
      }
    });
    
    return alert.create();
  }  
  
  protected boolean isAuthenticated()
  {
    // The no-argument lookup returns an existing session; a non-null value counts as logged in.
    final Twitter toTest = TwitterEngine.getAuthenticatedTwitter();
    return toTest != null;
  }
  
  /**
   * Lazy cache for the event hashtag setting. A null setting stays null, so it is read again on
   * the next call.
   */
  protected String _defaultHashtag;
  protected String getDefaultHashtag()
  {
    if (_defaultHashtag == null)
    {
    	_defaultHashtag = AppSetting.settingValueForName("eventHashtag");
    }
    return _defaultHashtag;
  }
  
  protected void showToast(final String toastText)
  {
    // Null or empty text shows nothing; otherwise a short toast centered on screen.
    if (!StringUtility.isNullOrEmpty(toastText))
    {
      final Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }    
  }
  
  protected void dismissKeyboard()
  {
    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    final EditText tweetArea = (EditText) findViewById(R.id.tweet_area);    
    // Hiding needs a window token, taken from the tweet box.
    imm.hideSoftInputFromWindow(tweetArea.getWindowToken(), 0);
  }
  
  protected void showKeyboard()
  {
    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    final EditText tweetArea = (EditText) findViewById(R.id.tweet_area);    
    imm.showSoftInput(tweetArea, 0);
  }
  
  protected void setupScreenNameDisplay() {
    String screenName = "";
    // Example: login name "eventfan" gives "@eventfan". With no login, the label is set to empty
    // text.
    if (TwitterEngine.getAuthenticatedLoginName() != null) {
      screenName = "@" + TwitterEngine.getAuthenticatedLoginName();
    }
    
    final TextView screenNameText = (TextView) findViewById(R.id.tweet_screen_name);
    // The label is optional in the layout; a missing view is ignored.
    if (screenNameText != null) {
      screenNameText.setText(screenName);
    }
  }
  
  public void cancelTweet(final View view) {
    // Closes the screen without sending; the typed text is discarded.
    finish();
  }

  /**
   * Does nothing for a null view. It hides the keyboard, reads the box, ignores empty text, trims
   * it, shows the progress dialog, starts the async send and clears the box.
   */
  public synchronized void sendTweet(final View v)
  {
    if (v != null) {
      CCLogger.log("sending tweet from View " + v.toString());
      
      dismissKeyboard();
      
      final EditText tweetBox = (EditText) findViewById(R.id.tweet_area);
      if (tweetBox != null && tweetBox.getText() != null) {
        String tweetString = tweetBox.getText().toString();
  
        if (!StringUtility.isNullOrEmpty(tweetString)) {
  
          // trim the string to the twitter max length
          if (tweetString.length() > TWEET_MAX_LENGTH) {
            // Example: 150 characters in the box are cut to the first 140 before sending.
            tweetString = tweetString.substring(0, TWEET_MAX_LENGTH);
          }
          
          final String sendingTweet = getResources().getString( R.string.twitter_sending_tweet );
          
          // Indeterminate progress dialog with no title, kept in the field so onTweetResult and
          // onDestroy can dismiss it.
          _infiniteProgress = ProgressDialog.show( this, "", sendingTweet, true);
          _infiniteProgress.show();

          sendTweetAsync(tweetString);
          
          // The box is cleared as soon as the send starts, before the result is known.
          tweetBox.setText("");
        }
      }
    }
    
  }
  
  private void sendTweetAsync(final String tweetString)
  {
    new AsyncTask<ObjectUtils.Null, ObjectUtils.Null, Boolean>() {

      @Override
      protected Boolean doInBackground(ObjectUtils.Null... nothing) 
      {
        // Runs off the UI thread; TwitterEngine.sendTweet returns whether the post succeeded.
        return TwitterEngine.sendTweet(tweetString);
      }

      @Override
      protected void onPostExecute(final Boolean result) 
      {
        // onPostExecute runs on the UI thread, so onTweetResult may touch dialogs and toasts.
        TwitterPostController.this.onTweetResult(result);
      }
    }.execute((ObjectUtils.Null) null);
  }
  
  
  private void onTweetResult(final Boolean success)
  {
    // The field can already be null if onDestroy ran before the task finished.
    if (_infiniteProgress != null) 
    {
      synchronized (_infiniteProgress)
      {
        _infiniteProgress.dismiss();
      }
    }

    // Success toasts, logs a "tweet" analytics action and closes the screen; failure toasts and
    // keeps the screen open for another try.
    if (success)
    {
      showToast(getString(R.string.twitter_tweet_sent));
      AnalyticsEngine.getInstance().logAction("tweet");
      finish();
    }
    else
    {
      showToast(getString(R.string.twitter_tweet_not_sent));
    }
    
    CCLogger.log("Tweet succeeded? " + success);
  }
  
  @Override
  public String setTitleBarTitleFromParameters() 
  {
    // The title is fixed rather than taken from intent extras; the title is returned after it is
    // applied.
    String title = "Tweet";
    setTitleBarTitle(title);
    
    return title;
  }

  @Override
  public void navigateHome(final View theView) 
  {
    // CLEAR_TOP with SINGLE_TOP brings back an existing home activity and removes the activities
    // above it, rather than stacking a new one.
    Navigator.getInstance().openUrl("nx://home", this,
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
  }

  @Override
  public void setTitleBarTitle(final String title) 
  {
    // Null titles and layouts without the title text view are ignored.
    if (title != null) 
    {
      final TextView titleBarTextView = (TextView) findViewById(R.id.view_title_bar_text);
      if (titleBarTextView != null) 
      {
        titleBarTextView.setText(title);
      }
    }
  }
  
  /* (non-Javadoc)
   * @see com.pelnenix.swc2012.client.model.ITitleBarController#startActivityIndicator()
   */
  @Override
  public void startActivityIndicator() 
  {
    // Posted to the UI thread so background code can call it safely.
    runOnUiThread(new Runnable() 
    {

      @Override
      public void run() 
      {
        setProgressBarVisibility(true);
      }
    });
    
  }
  
  /* (non-Javadoc)
   * @see com.pelnenix.swc2012.client.model.ITitleBarController#stopActivityIndicator()
   */
  @Override
  public void stopActivityIndicator() 
  {
    runOnUiThread(new Runnable() 
    {

      @Override
      public void run() 
      {
        setProgressBarVisibility(false);
      }
    });
  }

  /* (non-Javadoc)
   * @see com.pelnenix.swc2012.client.model.ITitleBarController#hideWindowTitleBar()
   */
  @Override
  public void hideWindowTitleBar() 
  {
    // Android accepts window feature requests only before the content view is set, so this must
    // run before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
  }
  
  /* (non-Javadoc)
   * @see com.pelnenix.swc2012.client.model.ITitleBarController#hideTitleBar()
   */
  @Override
  public void hideTitleBar() 
  {
    // GONE also frees the layout space; a missing title bar view is ignored.
    final ViewGroup titleBar = (ViewGroup) findViewById(R.id.layout_title_bar);
    
    if (titleBar != null) 
    {
      titleBar.setVisibility(View.GONE);
    }
  }

  /* (non-Javadoc)
   * @see com.pelnenix.swc2012.client.model.ITitleBarController#showTitleBar()
   */
  @Override
  public void showTitleBar() 
  {
    // Reverses hideTitleBar; does nothing when the view is missing.
    final ViewGroup titleBar = (ViewGroup) findViewById(R.id.layout_title_bar);
    
    if (titleBar != null) 
    {
      titleBar.setVisibility(View.VISIBLE);
    }
  }
}
