/*
 * Checks home's check for a newer app version against the test server. With latest version 1.1, a
 * prompt appears, and its positive button starts a view intent for the download URL. With 1.0, the
 * check finishes and no prompt shows. Each start clears the helper's checked flag so the check
 * runs again. The finally block resets the server's latest app to 1.0 so later tests see no
 * update.
 */
package com.pelnenix.swc2012.client.helper.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.AppUpdateHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppUpdateTest extends AppHost {

    private static final String UPDATE_PROMPT = "A new version is available. Get it now?";

    private static boolean updatePromptShowing() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Matching on the message text means some other dialog shown last is not mistaken for the
        // update prompt.
        return alert != null && alert.isShowing() && UPDATE_PROMPT.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    /** Home in a new process: its update check has not run yet. */
    private static HomeController homeOfANewProcess() throws Exception {
        // Without clearing this flag, home would treat the check as done and skip it.
        AppUpdateHelper.getInstance().setDidCheckForNewVersion(false);
        // The push setting is saved first so home starts with that question already answered.
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        return startToHome();
    }

    @Test
    public void aNewerVersionPromptsOnHomeAndNowOpensItsUrlAnEqualOneDoesNot() throws Exception {
        String apk = server().getBaseUrl() + "/assets/apps/swc2012-1.1.apk";
        try {
            server().setLatestApp("1.1", apk);
            HomeController home = homeOfANewProcess();
            waitFor(AppUpdateTest::updatePromptShowing);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click's posted work start the download activity before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(apk, download.getDataString());

            server().setLatestApp("1.0", apk);
            homeOfANewProcess();
            // No dialog is expected here, so the wait is on the checked flag; asserting only after
            // the check ran keeps the negative result meaningful.
            waitFor(() -> AppUpdateHelper.getInstance().didCheckForNewVersion());
            assertFalse(updatePromptShowing());
        } finally {
            // This runs even when an assertion fails, so later tests still start with no newer
            // version on the server.
            server().setLatestApp("1.0", "market://details?id=com.pelnenix.swc2012");
        }
    }
}
