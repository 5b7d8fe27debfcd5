/*
 * Runs push registration and notification sync end to end against the test server. A new process
 * on a new device answers yes to the push prompt, a pause and resume records the device's push id,
 * one sync pass pulls notifications, and the Messages screen lists them and opens a session's
 * detail when one is tapped. The @After hook ends the sync service the test started, so the next
 * test begins without it.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.sync.SyncServiceTest;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Notification;
import com.urbanairship.push.PushManager;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageCenterTest extends AppHost {

    @After
    public void endProcessSync() throws Exception {
        SyncServiceTest.endSync();
    }

    @Test
    public void pushYesSubscribesAndTheMessageCenterShowsWhatEachPassBrings() throws Exception {
        SyncServiceTest.newProcessOnNewDevice();
        // HomeController keeps a private static flag that marks a push prompt as already showing;
        // it is cleared by reflection so that startup shows the prompt here.
        Field prompting = HomeController.class.getDeclaredField("_isDisplayingPushDialog");
        prompting.setAccessible(true);
        // Stands for a new process: no push prompt of an earlier test is showing.
        prompting.set(null, false);
        ActivityController<HomeController> home = SyncServiceTest.homeWithFocus();
        // Yes stores enablePushNotifs as "1"; idling the main looper first runs the work the
        // button posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", AppSetting.settingValueForName("enablePushNotifs"));

        // After a pause and resume, the push library's id is expected both in the apid setting and
        // in a server subscription row whose device_token is that id and whose platform is
        // android.
        home.pause().resume();
        String pushId = PushManager.shared().getPreferences().getPushId();
        assertEquals(pushId, AppSetting.settingValueForName("apid"));
        assertEquals("android", server().rows("notification_subscriptions").stream()
                .filter(row -> pushId.equals(row.get("device_token"))).findFirst().get().get("platform"));

        // runStartedService runs the service that home started, and passNow drives one sync pass,
        // which sets lastNotificationsSyncDate.
        SyncServiceTest.runStartedService();
        SyncServiceTest.passNow();
        assertNotNull(AppSetting.settingValueForName("lastNotificationsSyncDate"));
        MessageCenterController center = tapLaunchItem(home.get(), "Messages");
        ListView list = center.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("New session: Sync Without Tears, Tuesday 1 PM in Room 101.", ((Notification) list.getItemAtPosition(0)).getMessage());
        assertEquals("Registration opens at 8:00 at the desk by Hall A.", ((Notification) list.getItemAtPosition(1)).getMessage());

        // The item click passes the freshly rendered first row; a notification about a session
        // opens that session's DetailController with its oid.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals(DetailController.class.getName(), detail.getComponent().getClassName());
        assertEquals("act0000007", detail.getStringExtra("oid"));
    }
}
