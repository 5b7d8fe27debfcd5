/*
 * Sets up the application process: on creation it switches the default time zone to UTC, starts
 * ACRA crash reporting with two report senders labelled by a build line read from a raw resource,
 * and starts Urban Airship push. Static lifecycle helpers reach the running application through a
 * shared static instance that the constructor records. Foregrounding starts the synchronization
 * service, while backgrounding and termination stop it and close analytics. It also supplies
 * cached display metrics, a width scale factor against a 320 pixel baseline for sizing drawables,
 * and a database path rooted in StorageManager's folder.
 */
package com.pelnenix.swc2012.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.ISplashControllerDelegate;
import com.pelnenix.swc2012.client.controller.home.SplashController;
import com.pelnenix.swc2012.client.helper.AssetSaveQueue;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationService;
import com.pelnenix.swc2012.receiver.UAReceiver;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLocalReporter;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CCReportSender;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads these settings when ACRA.init runs in onCreate; in NOTIFICATION mode a crash raises a
 * notification, and the dialog resources supply the prompt that collects the user comment field
 * listed above.
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY",
    customReportContent = { 
      ReportField.ANDROID_VERSION,
      ReportField.APP_VERSION_NAME,
      ReportField.PACKAGE_NAME,
      ReportField.STACK_TRACE,
      ReportField.AVAILABLE_MEM_SIZE,
      ReportField.TOTAL_MEM_SIZE,
      ReportField.PHONE_MODEL,
      ReportField.BRAND,
      ReportField.DUMPSYS_MEMINFO,
      ReportField.DISPLAY,
      ReportField.USER_COMMENT,
      ReportField.CUSTOM_DATA},
    mode = ReportingInteractionMode.NOTIFICATION,
    resToastText = R.string.crash_toast_text,
    resNotifTickerText = R.string.crash_notif_ticker_text,
    resNotifTitle = R.string.crash_notif_title,
    resNotifText = R.string.crash_notif_text,
    resNotifIcon = android.R.drawable.stat_notify_error,
    resDialogIcon = android.R.drawable.ic_dialog_info,
    resDialogTitle = R.string.crash_dialog_title,
    resDialogText = R.string.crash_dialog_text,
    resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
    resDialogOkToast = R.string.crash_dialog_ok_toast)
public class ApplicationDelegate extends Application implements ISplashControllerDelegate {

  // The constructor sets this when the platform creates the application, and
  // applicationWillTerminate clears it; volatile makes a write on one thread visible to static
  // helpers called from others.
  private static volatile ApplicationDelegate _sharedAppDelegate = null;
  // Null until getDisplayMetrics first runs, then reused for the life of this instance.
  private DisplayMetrics _displayMetrics;

  // 0.0f marks the value as not yet computed; getDisplaySizeMultiplier fills it on the first call.
  protected float _displaySizeMultiplier = 0.0f;

  public ApplicationDelegate() {
    super();
    // Recording this lets the static helpers and getContext reach the application without being
    // handed a Context.
    _sharedAppDelegate = this;
  }

  // When the field was cleared, for example by applicationWillTerminate, this builds a new
  // instance with the constructor, which records itself.
  public static ApplicationDelegate getSharedAppDelegate() {
    if (_sharedAppDelegate == null) {
      _sharedAppDelegate = new ApplicationDelegate();
    }
    return _sharedAppDelegate;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate() {
    // Set up logging
    CCLogger.log("ApplicationDelegate:onCreate ----Bearing Created----");

    // Set up reporting
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

    // The senders are set up after init: setReportSender replaces ACRA's default sender and
    // addReportSender adds a second one, so every report goes to both.
    ACRA.init(this);
    // May be null when no line of the resource contains BUILD; both senders receive that value as
    // given.
    String buildSha = buildVersionFromBundle();
    CCReportSender ccReporter = new CCReportSender(buildSha);
    ErrorReporter.getInstance().setReportSender(ccReporter);
    CCLocalReporter ccLocalReporter = new CCLocalReporter(buildSha);
    ErrorReporter.getInstance().addReportSender(ccLocalReporter);



    super.onCreate();

    // Take off for Urban Airship
    AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
    // Options are read only at takeOff, so changes must come before it.
    options.iapEnabled = false;
    UAirship.takeOff(this, options);
    // Push intents from the library are delivered to UAReceiver from here on.
    PushManager.shared().setIntentReceiver(UAReceiver.class);
  }

  @Override
  public void onLowMemory() {
    CCLogger.warn("ApplicationDelegate:onLowMemory LOW MEMORY WARNING!");
    super.onLowMemory();
  }

  @Override
  public void onTerminate() {
    // Called only from emulated environment, clean up actions
    CCLogger.log("ApplicationDelegate:onTerminate");
    // Code 0 takes the path that stops sync and closes analytics instead of exiting the process,
    // so Airship landing below still runs.
    applicationWillTerminate(0);

    // Land for Urban Airship
    UAirship.land();

    super.onTerminate();
  }

  public void startSync() {
    Intent syncService = new Intent(this, SynchronizationService.class);
    // If the service is already running, startService delivers another start command to it rather
    // than creating a second instance.
    startService(syncService);
  }

  public void stopSync() {
    try {
      Intent syncService = new Intent(this, SynchronizationService.class);
      stopService(syncService);
    } catch (Exception e) {
      CCLogger.error("ApplicationDelegate:stopSync failed to stop sync" + e.getMessage());
    }
  }

  /*
   * **************** App Lifecycle ****************
   */
  public static void applicationDidBecomeActive(Context context,Bundle parameters) {
    // Stays null when no bundle is passed; the value is used only for the log line.
    String parent = null;
    if (parameters != null){
      parent = parameters.getString("sourceUrl");
    }
    CCLogger.log("ApplicationDelegate:applicationDidBecomeActive moving to foreground, parent = " + parent);

  }

  /*
   * Not part of Android but can be used to test background behavior
   */
  protected static void applicationWillResignActive(Activity resigningActivity) {
    CCLogger.log("ApplicationDelegate:applicationWillResignActive for " + resigningActivity);
  }


  /*
   * Kills application process
   */
  protected static void applicationWillTerminate(int code) {
    CCLogger.log("ApplicationDelegate:applicationWillTerminate code=" + code);
    // Sync is stopped through the shared instance before the field is cleared; in the other order
    // getSharedAppDelegate would construct a fresh instance just to stop the service.
    ApplicationDelegate.getSharedAppDelegate().stopSync();
    _sharedAppDelegate = null;

    // A non-zero code exits the process at once, without running the closing actions below
    if (code != 0) {
      CCLogger.error("ApplicationDelegate:applicationWillTerminate exiting in error with code = " + code);
      System.exit(code);
    }

    // Do application closing actions
    AnalyticsEngine.getInstance().logAppUpTime();
    AnalyticsEngine.getInstance().stopAnalytics();
  }


  /*
   * Called when the app activities are foregrounded after being backgrounded
   */
  public static void foregroundApplication() {
    // Restart sync service per lifecycle action
    CCLogger.log("ApplicationDelegate:foregroundApplication");
    // Pairs with backgroundApplication, which stops the same service and ends the analytics
    // session this one starts.
    ApplicationDelegate.getSharedAppDelegate().startSync();
    AnalyticsEngine.getInstance().logAction("session_start");
  }


  /*
   * Stops sync and analytics and moves the given activity's task to the back
   */
  public static void backgroundApplication(Activity controller) {
    // Stop sync service per lifecycle action
    CCLogger.log("ApplicationDelegate:backgroundApplication");

    ApplicationDelegate.getSharedAppDelegate().stopSync();
    AnalyticsEngine.getInstance().logAppUpTime();
    AnalyticsEngine.getInstance().stopAnalytics();
    // A null activity is allowed: sync and analytics still stop, but no task is moved.
    if (controller != null) {
      controller.moveTaskToBack(true);
    }

  }

  /*
   * Stops the asset save thread and terminates the application, with an optional exit code.
   */
  public static void shutdownApplication() {
    // Uses code 0, so shutdown runs the closing analytics actions rather than exiting the process.
    shutdownApplication(0);
  }

  public static void shutdownApplication(int code) {
    // Tells the asset save thread to stop before termination begins.
    AssetSaveQueue.getInstance().setKillThread(true);
    applicationWillTerminate(code);

  }

  @Override
  public File getDatabasePath(String name) {
    String databaseFolder = StorageManager.getDatabaseAbsolutePath();
    // The folder and name are joined with no separator, so the folder string must end with one;
    // for example "/data/db/" plus "app.db" gives "/data/db/app.db".
    String fullDatabaseFilename = databaseFolder + name;
    return new File(fullDatabaseFilename);
  }

  /**
   * Sent to the delegate when the splash has expired.
   * 
   * @param controller the SplashController sending the message.
   */
  @Override
  public void splashControllerDidExpire(SplashController controller) {
    CCLogger.log("ApplicationDelegate:splashControllerDidExpire");
    // Finishing the splash activity removes it from the back stack.
    controller.finish();
  }

  public static String resourceStringNamed(int resourceCode) {
    // getText returns a CharSequence, so the resource must be plain text for the cast to String to
    // succeed; styled text comes back as a Spanned type.
    return (String) ApplicationDelegate.getSharedAppDelegate().getResources().getText(resourceCode);
  }

  public static Context getContext() {
    return ApplicationDelegate.getSharedAppDelegate();
  }

  /**
   * @return the _displayMetrics
   */
  public DisplayMetrics getDisplayMetrics() {
    // The metrics are read once from the default display and not refreshed after a later rotation.
    if (_displayMetrics == null) {
      _displayMetrics = new DisplayMetrics();
      final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getMetrics(_displayMetrics);
    }

    return _displayMetrics;
  }

  /**
   * Returns the factor between the screen width and a 320 pixel wide baseline.
   * 
   * @return the _displaySizeMultiplier
   */
  public float getDisplaySizeMultiplier() {
    if (_displaySizeMultiplier == 0.0f) {
      DisplayMetrics displayMetrics = getSharedAppDelegate().getDisplayMetrics();
      // For a screen 720 pixels wide the factor is 720 / 320 = 2.25; a 320 pixel screen gives 1.0.
      _displaySizeMultiplier = 1.0f * displayMetrics.widthPixels / 320.0f;
    }

    return _displaySizeMultiplier;
  }

  public Rect getScaledBounds(Drawable theDrawable) {
    ApplicationDelegate myAppDelegate = ApplicationDelegate.getSharedAppDelegate();
    float sizeMultiplier = myAppDelegate.getDisplaySizeMultiplier();
    int left = 0;
    int top = 0;
    // With a factor of 2.25, a drawable of 48 by 32 intrinsic pixels gets bounds 0,0 to 108,72.
    int right = Math.round(theDrawable.getIntrinsicWidth() * sizeMultiplier);
    int bottom = Math.round(theDrawable.getIntrinsicHeight() * sizeMultiplier);
    Rect theRect = new Rect(left, top, right, bottom);
    return theRect;
  }

  public static String applicationShortName() {
    return resourceStringNamed(R.string.event_short_name);
  }

  public String buildVersionFromBundle(){
    InputStream is = null;
    BufferedReader reader = null;
    String line = null;
    String builtString = null;
    try {
      is = getResources().openRawResource(R.raw.buildversion);
      if(is != null){
        reader = new BufferedReader(new InputStreamReader(is));
        // Only the first line containing BUILD is kept, as the whole line; later matches are
        // ignored.
        while ((line=reader.readLine()) != null){
          if (line.contains("BUILD")){
            builtString = line;
            break;
          }
        }
      }
    } catch (FileNotFoundException e) {
      CCLogger.warn("ApplicationDelegate:buildversion file could not be found.");
    } catch (IOException e) {
      CCLogger.warn("ApplicationDelegate:encountered IOException while trying to read the buildversion file.");
    }
    finally{
      try {
        reader.close();
        is.close();
      } catch (IOException e) {
      }
    }
    return builtString;
  }

}
