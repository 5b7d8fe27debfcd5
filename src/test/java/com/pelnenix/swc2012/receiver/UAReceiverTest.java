/*
 * Checks that opening a push notification starts the app on the push's nx URL. A
 * notification-opened broadcast goes to UAReceiver, and the test checks that the splash screen is
 * started in a new task. After launching that intent through to home, it checks that home opens
 * the detail screen for the URL's oid.
 */
package com.pelnenix.swc2012.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.DetailController;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.controller.home.SplashController;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.urbanairship.push.PushManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UAReceiverTest extends AppHost {

    @Test
    public void anOpenedPushStartsTheAppOnItsUrl() throws Exception {
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        Application app = RuntimeEnvironment.getApplication();
        // What the push service hands the app's intent receiver when the user opens a push.
        app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClass(app, UAReceiver.class)
                .putExtra(PushManager.EXTRA_ALERT, "Web Performance Basics moves to Hall A")
                .putExtra(UAReceiver.PUSH_KEY_NX_URL, "nx://webDetail/?tableName=activities&oid=act0000003"));
        // Under Robolectric the broadcast reaches UAReceiver only once the main looper runs its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashController.class.getName(), start.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK for an activity started from a non-activity
        // context, such as a receiver.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The splash is launched with the receiver's intent and carried through to home, which is
        // expected to act on the URL.
        HomeController home = open(launch(start));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailController.class.getName(), detail.getComponent().getClassName());
        // "act0000003" is the oid parameter of the push's nx URL.
        assertEquals("act0000003", detail.getStringExtra("oid"));
    }
}
