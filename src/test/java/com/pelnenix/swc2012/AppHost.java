package com.pelnenix.swc2012;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.controller.home.SplashController;
import com.pelnenix.swc2012.client.controller.notification.BannerManager;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.AppSetting;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.ConferenceServer;

/**
 * Plays the host's part for the tests: starts the app from its launcher, hands on the Intents the
 * app starts, and turns the main looper while the app's own background threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    private static ConferenceServer _server;

    /**
     * The conference's web service, asset host and Twitter, one for the whole run: the app reads
     * the event's base_sync_url once per process, and twitter4j its settings.
     */
    public static ConferenceServer server() {
        if (_server == null) {
            try {
                _server = ConferenceServer.start(null, null);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            _server.configureJvm();
        }
        return _server;
    }

    /**
     * Each test starts as a fresh install: no files of the app's left, the bundled database, and
     * the event pointed at the server stand-in.
     */
    @Before
    public void freshInstall() {
        synchronized (StorageManager.DB_MUTEX) {
            FileManager.deletePath(FileManager.getInstance().getExternalStorageAvailable()
                    ? FileManager.getAppSDCardRoot() : FileManager.getAppInternalStorageRoot());
            StorageManager.forceReloadDatabase();
            StorageManager.getWritableDatabase().execSQL("UPDATE events SET base_sync_url = ?",
                    new Object[] {server().getBaseUrl()});
        }
    }

    /**
     * The end of the test's process: the banner timer and sync stop and the queued background
     * tasks finish, as they would not outlive the process; threads that still do have their late
     * crashes go to the log.
     */
    @After
    public void endProcess() throws InterruptedException {
        BannerManager.getInstance().stopBannerEngine();
        SynchronizationClient.getInstance().stopSync();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(20, TimeUnit.SECONDS);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's Intent, as the system starts the app. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the splash from the given Intent and waits until it opens the next screen. */
    public static SplashController launch(Intent intent) {
        SplashController splash = Robolectric.buildActivity(SplashController.class, intent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** From the launcher to the home screen. */
    public static HomeController startToHome() {
        return open(launch(launcherIntent()));
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no screen started: " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under root showing this text, as a user finds it on screen. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view and lets the main looper deliver what the tap posts. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home screen's launch button with this label and shows the screen it opens. */
    public static <T extends Activity> T tapLaunchItem(Activity home, String label) {
        TextView button = findText(home.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no launch button " + label);
        }
        tap(button);
        return open(home);
    }

    public static void setSetting(String name, String value) throws Exception {
        AppSetting setting = AppSetting.settingForName(name);
        if (setting == null) {
            setting = new AppSetting();
            setting.setAttributeName(name);
        }
        setting.setAttributeValue(value);
        setting.save();
    }
}
