/*
 * Home screen activity. onCreate sets the main layout, shows or hides the notification fragment
 * from isTwitterEnabled, and subscribes to the sync observable. Each onResume rebuilds the launch
 * area fragment and follows an "nxUrl" extra by navigating and finishing. It also prompts for or
 * applies the push-notification choice, checks for app updates, refreshes map tiles after a
 * database migration and may show the app lock dialog. update() rebuilds the notification and
 * launch areas when a sync changes "launch_items" or "app_settings". Two static flags are shared
 * by every instance: one pending map refresh and one open push prompt.
 */
package com.pelnenix.swc2012.client.controller.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.AViewController;
import com.pelnenix.swc2012.client.controller.TitleBarFragment;
import com.pelnenix.swc2012.client.controller.map.ImageMapController;
import com.pelnenix.swc2012.client.dialog.AppLockDialog;
import com.pelnenix.swc2012.client.helper.AppUpdateHelper;
import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.helper.map.MapUnpackAsync;
import com.pelnenix.swc2012.client.helper.sync.NotificationSyncHelper;
import com.pelnenix.swc2012.client.helper.sync.SyncHandler;
import com.pelnenix.swc2012.client.helper.sync.SyncObservable;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HomeController extends AViewController implements DialogInterface.OnClickListener, Observer {

	/**
	 * Lets reloadLaunchAreaFragment find the current launch fragment and replace it, rather than
	 * adding another.
	 */
	private static final String LAUNCH_AREA_TAG = "launchArea";
	private AppLockDialog lockScreen;
	private AlertDialog registerPushDialog;
	/**
	 * Set through setDidMigrateDb. While true, onResume refreshes map tiles in the background,
	 * which clears it, and startMapUnpack unpacks tiles even if the folder exists.
	 */
	static boolean _didMigrateDb;
	/**
	 * Stops a second push prompt while one is open. onClick resets it, as does onDestroy when the
	 * prompt is still open.
	 */
	static boolean _isDisplayingPushDialog;

	public static void setDidMigrateDb(boolean didMigrateDb) {
		_didMigrateDb = didMigrateDb;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CCLogger.log("onCreate");

		hideWindowTitleBar();
		boolean twitterEnabled = isTwitterEnabled();
		loadHomeView(twitterEnabled);
		// Visibility follows isTwitterEnabled at creation; onResume and update() check it again.
		toggleNotificationArea(twitterEnabled);

		View shadow = findViewById(R.id.shadow_view);
		if (shadow != null) {
			shadow.setVisibility(View.GONE);
		}
		
		final SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
		if (handler != null) {
			// Registered here and removed in onDestroy. With no sync handler, the screen gets no
			// change notices.
			handler.getObservable().addObserver(this);
		}
	}

	@Override
	protected void onStart() {
		CCLogger.log("HomeController:onStart");
		super.onStart();
		// A sync is started every time the screen becomes visible.
		ApplicationDelegate.getSharedAppDelegate().startSync();

		// Also checked in onResume. showAppLockDialog skips when the dialog is already showing, so
		// both calls open only one.
		if (shouldDisplayAppLockDialog()) {
			showAppLockDialog();
		}
		
		TitleBarFragment titleFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.titleBarActivity);
		// Assumes the layout holds the title bar fragment.
		titleFragment.hideTitleBar();
	}

	@Override
	protected void onResume() {
		CCLogger.log("HomeController:onResume");
		super.onResume();

		// A fresh launch fragment is built on every resume, so the latest launch items show up.
		reloadLaunchAreaFragment();

		Event.getSelectedEvent(); // result unused; called for its side effects
		ApplicationDelegate.foregroundApplication();
		
		boolean enableNotificationArea = isTwitterEnabled();
		toggleNotificationArea(enableNotificationArea);

		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// A deep-link extra sends the user on and finishes home. The rest of onResume still
			// runs, but dialogs guarded by isFinishing will not appear.
			String nxUrl = extras.getString("nxUrl");
			if (nxUrl != null) {
				CCLogger.log("HomeController: being sent to " + nxUrl);
				Navigator.getInstance().openUrl(nxUrl, this);
				this.finish();
			}
		}

		final AppSetting wantsPushSetting = AppSetting.settingForName("enablePushNotifs");
		// No saved choice yet means the user has never answered, so the prompt is shown.
		if (wantsPushSetting == null) {
			showRegisterForPushDialog();
		} else {
			final String didWantPushString = wantsPushSetting.getAttributeValue();
			// Checked as a substring, "1" first: a value of "10" takes the push branch. Any value
			// without "1" or "0" leaves push untouched.
			if (didWantPushString != null && didWantPushString.contains("1")) {
				// add push setup
				PushManager.enablePush();
				// Push arrives with sound and vibration, and quiet time is turned off.
				PushManager.shared().getPreferences().setSoundEnabled( true );
				PushManager.shared().getPreferences().setVibrateEnabled( true );
				PushManager.shared().getPreferences().setQuietTimeEnabled( false );
				NotificationSyncHelper.getInstance().subscribeToNotificationsAsAndroid();
				
			}
			else if(didWantPushString != null && didWantPushString.contains("0"))
			{
				NotificationSyncHelper.getInstance().subscribeToNotificationsAsGeneric();
			}
		}

		// check for new app versions
		AppUpdateHelper.getInstance()
		.checkAndPromptIfNewAppVersionAvailable(this);
		
		if (_didMigrateDb)
		{
		  Void nothing = null;
		  new AsyncTask<Void, Void, Void>() {

        @Override
        public Void doInBackground(Void... nothing)
        {
          // Sets ImageMapController's shared flag for the length of the tile refresh.
          ImageMapController._mapsAreRefreshing = true;
          ImageMapHelper.refreshMapTiles();
          // Cleared on the background thread once the refresh ends, so later resumes skip it.
          _didMigrateDb = false;
          ImageMapController._mapsAreRefreshing = false;
          return null;
        }
		  }.execute(nothing);
		}

		if (shouldDisplayAppLockDialog()) {
			showAppLockDialog();
		}
	}

	@Override
	protected void onPause() {
		CCLogger.log("HomeController:onPause");
		super.onPause();
	}

	@Override
	protected void onStop () {
		CCLogger.log("HomeController:onStop");
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// ask the user before closing the app
		
		CCLogger.log("HomeController:onBackPressed");
		
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		// The prompt names the currently selected event.
		String closeMessage = "Do you want to close the " + Event.getSelectedEvent().getName() + " app?";
		alertBuilder.setMessage(closeMessage)
		.setCancelable(true)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				// when closing the application we force a check
				// for a new app version on its next start
				AppUpdateHelper.getInstance().setDidCheckForNewVersion(false);

				// Sends the app to the background after the update-check flag is reset.
				ApplicationDelegate.backgroundApplication(HomeController.this);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});

		final AlertDialog alert = alertBuilder.create();

		// Showing a dialog on a finishing activity would attach a window to a closing screen, so
		// it is skipped.
		if (!isFinishing()) {
			alert.show();
		}
	}


	@Override
	protected void onDestroy() {
		CCLogger.log("HomeController:onDestroy");

		super.onDestroy();
		if (lockScreen != null) {
			lockScreen.dismiss();
		}
		// The shared flag is reset only if the prompt was still open; onClick resets it otherwise.
		if (registerPushDialog != null && registerPushDialog.isShowing()) {
			registerPushDialog.dismiss();
			_isDisplayingPushDialog = false;
		}

		final SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
		if (handler != null) {
			// Unregisters so the observable no longer points at this destroyed activity.
			handler.getObservable().deleteObserver(this);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CCLogger.log("HomeController:onLowMemory!!");
	}

	private void loadHomeView(boolean twitterEnabled) {

		CCLogger.log("HomeController:loadHomeView");

		// Inflated without a parent and set as the whole content view.
		final View main = getLayoutInflater().inflate(R.layout.main, null);
		setContentView(main);
	}
	
	/**
	 * Empty hook; sync status changes do nothing on this screen.
	 */
	protected void updateSyncStatus() 
	{
		// no-op
	}

	/*
	 * AppLock Dialog
	 */
	protected Boolean shouldDisplayAppLockDialog() {
		// AppLock dialog should show whenever there is no value of eventUnlockDate and 
		// eventPassword is not null or empty
		Boolean passwordVerified = AppSetting.settingValueForName("eventUnlockDate") != null;
		// Example: with no unlock date and any non-empty password, the dialog shows. Once an
		// unlock date exists, it never shows.
		Boolean passwordExists = !StringUtility.isNullOrEmpty(AppSetting.settingValueForName("eventPassword"));
		Boolean shouldDisplay = false;

		if (!passwordVerified && passwordExists) {
			shouldDisplay = true;
		}

		return shouldDisplay;
	}

	public void showAppLockDialog() {
		
		CCLogger.log("bringing up show app lockScreen dialog");

		// Created lazily, once per activity, with this activity as owner.
		if (lockScreen == null) {
		CCLogger.log("initializing lockScreen");		
			this.lockScreen = new AppLockDialog(this);
			CCLogger.log(String.format("lockScreen isShowing %s","" + lockScreen.getOwnerActivity()));
			this.lockScreen.setOwnerActivity(this);
		}

		// do not ever show
		// locked dialog if there
		// is already one showing.
		boolean isShowing = this.lockScreen.isShowing();
		
		CCLogger.log(String.format("lockScreen isShowing %s", Boolean.toString(isShowing)));
		
		// Shown only when the activity is not finishing and no lock dialog is already up.
		if (!isFinishing() && !isShowing) {
			this.lockScreen.show();
		}
	}

	// Push Registration Dialog
	public void showRegisterForPushDialog() {
		// The static flag blocks a second prompt, even from another HomeController instance.
		if (!_isDisplayingPushDialog) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setCancelable(false);
			builder.setPositiveButton("Yes",  this);
			builder.setNegativeButton("No",  this);

			String eventShortName = Event.getSelectedEvent().getShortName();

			// Empty short and full event names both fall back to "EventApp" in the prompt.
			if (StringUtility.isNullOrEmpty(eventShortName))
				eventShortName = "EventApp";

			builder.setTitle(String.format("%s wants to send you push notifications.", eventShortName));


			String eventName = Event.getSelectedEvent().getName();

			if (StringUtility.isNullOrEmpty(eventName))
				eventName = "EventApp";

			String promptString = String.format("Would you like to receive push notifications from %s? ", eventName);

			builder.setMessage(promptString);  

			final AlertDialog pushDialog = builder.create();

			// The flag and field are set only when the dialog is actually shown.
			if (pushDialog != null && (!isFinishing())) {
				_isDisplayingPushDialog = true;
				registerPushDialog = pushDialog;
				pushDialog.show();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		AppSetting wantsPushSetting = AppSetting.settingForName("enablePushNotifs");

		// First answer: the setting row is created here and named before it is saved.
		if (wantsPushSetting == null) {
			wantsPushSetting = new AppSetting();
			wantsPushSetting.setAttributeName("enablePushNotifs");
		} 

		// Other button codes leave any existing value unchanged.
		if (which ==  DialogInterface.BUTTON_POSITIVE) {
			wantsPushSetting.setAttributeValue("1");
		} else if (which ==  DialogInterface.BUTTON_NEGATIVE) {
			wantsPushSetting.setAttributeValue("0");
		}

		try {        
			wantsPushSetting.setIsUserSetting(true);
			// A failed save is only logged. The flag is still cleared and map unpacking still
			// starts, so the prompt returns on the next resume.
			wantsPushSetting.save();
		} catch (Exception e) {
			CCLogger.log("------ WARNING: wantsPushSetting failed to save!!!! -------");
		}

		_isDisplayingPushDialog = false;

		// Map unpacking begins only after the push prompt has been answered.
		startMapUnpack();

	}

	private void startMapUnpack() {

		File unzippedMapTilesDir = new File(ImageMapHelper.absoluteTileBaseFolderForAllMaps());
		// Unpacks when the tile folder is missing or a migration happened, and only if the bundled
		// zip exists.
		if ((!unzippedMapTilesDir.exists() || _didMigrateDb) 
				&& FileManager.fileExistsAtBundlePath("map_tiles.zip")) {
			Void[] nothing = null;
			new MapUnpackAsync().execute(nothing);
		}
	}
	
  /* (non-Javadoc)
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  @Override
  public void update(final Observable observable, final Object arg)
  {
    // Assumes any non-null observable is a SyncObservable.
    final ArrayList<?> tablesChanged = (observable == null 
                                          ? null 
                                          : ((SyncObservable) observable)
                                              .getTables());

    // && binds tighter than ||, so this returns for null lists or when neither table changed.
    // Example: ["app_settings"] continues; ["sessions"] returns.
    if (tablesChanged == null ||
        !tablesChanged.contains("launch_items") &&
        !tablesChanged.contains("app_settings")) return;
    
    // Changes are dropped while unfocused; the next onResume rebuilds both areas anyway.
    if (!hasWindowFocus())
    {
      CCLogger.log("Home controller lacks focus");
      
      return;
    }
    
    CCLogger.log(this.toString()
        + " received notification of changes");
      
    toggleNotificationArea(isTwitterEnabled());
    reloadLaunchAreaFragment();
  }
    
  private void toggleNotificationArea(final boolean enable)
  {
    final Fragment notificationArea = getSupportFragmentManager()
        .findFragmentById(R.id.notificationActivity);

    // Visibility is taken from isTwitterEnabled() here; a missing notification fragment is
    // skipped.
    if (!isTwitterEnabled()) {
      if (notificationArea != null) {
        notificationArea.getView().setVisibility(View.GONE);
      }
    }
    else {
      if (notificationArea != null) {
        notificationArea.getView().setVisibility(View.VISIBLE);
      }
    }
  }  
  
  /**
   * Basic refresh behavior of the launch area when we detect new launch items.
   */
  private void reloadLaunchAreaFragment() {
    
    final FragmentTransaction transaction = getSupportFragmentManager()
        .beginTransaction();

    // An existing fragment with the tag means replace; otherwise add the first one.
    final Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(LAUNCH_AREA_TAG);
    
    if (oldFragment != null)
    {
      transaction.replace(R.id.launchActivityArea, new LaunchAreaFragment(),
          LAUNCH_AREA_TAG);
    }
    else
    {
      transaction.add(R.id.launchActivityArea, new LaunchAreaFragment(),
          LAUNCH_AREA_TAG);
    }

    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
    // Allows the commit even after the activity state is saved, as can happen from update(), at
    // the cost of losing it if the state is restored.
    transaction.commitAllowingStateLoss();
  }

  /**
   * <i>implements</i> {@linkplain AViewController#getParentLayout()}
   */
  @Override
  public View getParentLayout() 
  {
    // The root layout of the home view, looked up on each call.
    return findViewById(R.id.homeLinearLayout);
  }
}
