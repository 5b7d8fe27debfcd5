/*
 * Robolectric tests of how the app starts. They cover the process-wide setup, meaning the default
 * zone, a crash reporter that writes to the app's log file, and the push client. They cover the
 * splash screen, which initializes the data and hands its launch intent's nxUrl extra to the home
 * screen, which then opens the screen that URL names. A splash recreated during its wait finishes
 * only once. Finally, an upgrade from an older appVersion re-copies the bundled data but carries
 * the user's settings and favorites over, or leaves the old database in place when the user data
 * cannot be saved.
 */
package com.pelnenix.swc2012.client.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.controller.WhatsOnController;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Favorite;
import com.pelnenix.util.MigrationManager;
import com.pelnenix.util.Paths;
import com.urbanairship.UAirship;
import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHost {

    @Test
    public void processStartSetsUpTheZoneCrashReportsAndPush() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationDelegate);
        assertEquals("UTC", TimeZone.getDefault().getID());
        assertTrue(UAirship.shared().isFlying());

        // A silent exception is reported without crashing the test, and its message is the marker
        // the log is searched for.
        ErrorReporter.getInstance().handleSilentException(new IllegalStateException("boom at the booth"));
        // The log is looked for under the SD-card root when external storage is reported
        // available, and under the internal-storage root otherwise.
        File log = new File((FileManager.getInstance().getExternalStorageAvailable()
                ? FileManager.getAppSDCardRoot() : FileManager.getAppInternalStorageRoot()) + "/" + Paths.LOG_FILENAME);
        // The report may land after handleSilentException returns, so the test waits for the
        // message before it checks the header line that goes with it.
        waitFor(() -> log.exists() && read(log).contains("boom at the booth"));
        assertTrue(read(log).contains("crash report, build BUILD=dev"));
    }

    @Test
    public void splashStartsTheAppAndPassesItsUrlOnToHome() {
        SplashController splash = Robolectric.buildActivity(SplashController.class,
                launcherIntent().putExtra("nxUrl", "nx://whatsOn")).setup().get();
        assertNotNull(splash.findViewById(R.id.layout_splash));
        // Nothing further is checked until the splash has started its next activity, since the
        // dialog text, the stored version and the copied templates belong to the finished start.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Initializing...", shadowOf(progress).getMessage().toString());
        assertTrue(splash.isFinishing());
        assertEquals("1.0", AppSetting.settingValueForName("appVersion"));
        assertTrue(new File(FileCacheHelper.getInstance()
                .getFullLocalPathFor(Paths.PATH_TEMPLATES + "html/about_view.html")).exists());

        Intent toHome = shadowOf(splash).peekNextStartedActivity();
        assertEquals(HomeController.class.getName(), toHome.getComponent().getClassName());
        assertEquals("nx://whatsOn", toHome.getStringExtra("nxUrl"));
        HomeController home = open(splash);
        assertTrue(home.isFinishing());
        assertEquals(WhatsOnController.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashMadeAgainDuringItsWaitStartsTheAppOnce() {
        // _waited is static and outlives earlier tests in the same run, so it is reset before this
        // splash is built.
        SplashController._waited = 0;
        ActivityController<SplashController> controller = Robolectric.buildActivity(SplashController.class,
                launcherIntent()).setup();
        SplashController first = controller.get();
        // recreate() destroys the first instance and returns a new one; only the new one finishes,
        // so the start is made once and not by both.
        SplashController splash = controller.recreate().get();
        waitFor(splash::isFinishing);
        assertFalse(first.isFinishing());
    }

    @Test
    public void anUpgradeRecopiesTheDataButKeepsTheUsers() throws Exception {
        // An older install is staged: version 0.9, a user setting, a favorite, and a data setting
        // with an old value. After the start the version and eventHashtag come from the bundled
        // data, while the user setting and favorite survive.
        setSetting("appVersion", "0.9");
        AppSetting.saveSettingValueForName("1", "enablePushNotifs", true);
        Favorite.toggleFavorite("activities", "act0000001");
        setSetting("eventHashtag", "#old");

        startToHome();
        assertEquals("1.0", AppSetting.settingValueForName("appVersion"));
        assertEquals("1", AppSetting.settingValueForName("enablePushNotifs"));
        assertNotNull(Favorite.favoriteWithTableNameAndEntityOid("activities", "act0000001"));
        assertEquals("#swc2012", AppSetting.settingValueForName("eventHashtag"));
    }

    @Test
    public void anUpgradeThatCannotSaveTheUsersKeepsTheOldDatabase() throws Exception {
        setSetting("appVersion", "0.9");
        Favorite.toggleFavorite("activities", "act0000001");
        // A file is created inside the directory that userDataFile() names, so that path already
        // holds content. The upgrade then keeps version 0.9 and the favorite instead of switching
        // databases.
        File inTheWay = new File(MigrationManager.getInstance().userDataFile(), "in-the-way");
        assertTrue(inTheWay.getParentFile().mkdirs() && inTheWay.createNewFile());

        startToHome();
        assertEquals("0.9", AppSetting.settingValueForName("appVersion"));
        assertNotNull(Favorite.favoriteWithTableNameAndEntityOid("activities", "act0000001"));
    }

    /**
     * Any read failure, such as a log that does not exist yet, gives "", so a waitFor condition
     * built on it stays false instead of throwing; bytes are decoded with the platform's default
     * charset.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
