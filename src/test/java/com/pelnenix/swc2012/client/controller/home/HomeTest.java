/*
 * Covers the home screen and the parts other screens share with it: the paged launch grid and what
 * its items open, the title bar with its home button and sync indicator, the push prompt, the app
 * lock that holds home until the event password is entered, and the Back dialog that closes the
 * app and logs its up time. Tests start home through AppHost helpers, or build HomeController with
 * Robolectric when they must drive its lifecycle. They check results through started Intents,
 * stored AppSetting values, dialogs, toasts and the Robolectric log.
 */
package com.pelnenix.swc2012.client.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.ListController;
import com.pelnenix.swc2012.client.dialog.AppLockDialog;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationService;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.service.SyncState;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppHost {

    /**
     * Collects launch buttons depth-first in view-tree order; a button that is not shown,
     * including one under a hidden parent, is skipped, but the search still goes through its
     * children.
     */
    private static void launchButtons(View view, List<Button> found) {
        if (view.getId() == R.id.launch_button && view.isShown()) {
            found.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                launchButtons(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void launchGridShowsTheItemsInOrderOnPagesAndOpensTheirUrls() {
        HomeController home = startToHome();
        // The padding that the grid sets in its first layout pass takes effect in the window's next one.
        home.findViewById(R.id.view_pagination_layout).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        List<Button> buttons = new ArrayList<>();
        launchButtons(home.getWindow().getDecorView(), buttons);
        List<String> labels = new ArrayList<>();
        // The expected labels are all launch items in sequence_number order, which the grid must
        // reproduce page by page.
        Cursor items = StorageManager.getReadableDatabase().rawQuery(
                "SELECT display_name FROM launch_items ORDER BY sequence_number", null);
        while (items.moveToNext()) {
            labels.add(items.getString(0));
        }
        items.close();
        assertEquals(26, labels.size());
        // Read page by page, each page row by row; no button crosses the edge of its page.
        TreeMap<Long, String> shown = new TreeMap<>();
        for (Button button : buttons) {
            assertNotNull(button.getCompoundDrawables()[1]);
            int left = 0;
            int top = 0;
            View view = button;
            // Summing offsets up to the HorizontalScrollView gives the button's position on the
            // whole strip of pages.
            for (; !(view instanceof HorizontalScrollView); view = (View) view.getParent()) {
                left += view.getLeft();
                top += view.getTop();
            }
            // Each page is one scroll-view width wide; e.g. with a 480-pixel view, a button at
            // left 500 is on page 1 and must end by 960.
            int page = left / view.getWidth();
            assertTrue(button.getText() + " crosses a page's edge", left + button.getWidth() <= (page + 1) * view.getWidth());
            // The key packs page, then top, then left into one number so that the TreeMap orders
            // buttons by page, row and column; e.g. page 1, top 200, left 500 gives 102000500.
            // Each part must stay below 10000, and two buttons at one spot would share a key,
            // losing one and failing the comparison.
            shown.put((page * 10000L + top) * 10000L + left, button.getText().toString());
        }
        assertEquals(labels, new ArrayList<>(shown.values()));
        ViewGroup circles = home.findViewById(R.id.page_indicator_center);
        // The first page shows several indicator circles, a hidden left arrow and a visible right
        // arrow.
        assertTrue(circles.getChildCount() > 1);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.page_indicator_left).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.page_indicator_right).getVisibility());

        ListController sessions = tapLaunchItem(home, "Sessions");
        // The Sessions item opens the list on the v_activities view with cellFavoriting turned on.
        assertEquals("v_activities", sessions.getIntent().getStringExtra("tableName"));
        assertEquals("1", sessions.getIntent().getStringExtra("cellFavoriting"));

        findText(home.getWindow().getDecorView(), "Help Desk").performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // The Help Desk item opens the dialer with a tel: URI rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15035550100", dial.getDataString());

        Navigator.getInstance().openUrl("www.example.org/program", home);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.org/program", web.getDataString());

        // A relative path to a PDF opens with type application/pdf on a file that must exist on
        // the device.
        Navigator.getInstance().openUrl("events/swc2012evt/documents/program.pdf", home);
        Intent pdf = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(new File(pdf.getData().getPath()).exists());
    }

    @Test
    public void titleBarShowsTheTitleGoesHomeAndShowsSyncing() {
        ListController sessions = tapLaunchItem(startToHome(), "Sessions");
        assertEquals("Sessions", ((TextView) sessions.findViewById(R.id.view_title_bar_text)).getText().toString());

        View indicator = sessions.findViewById(R.id.view_title_progress_indicator);
        // Messages with what 0 and a SyncState sent to the sync handler drive the indicator:
        // VISIBLE while Syncing, GONE once Inactive.
        Message syncing = Message.obtain(SynchronizationClient.getInstance().getSyncHandler(), 0, SyncState.Syncing);
        syncing.sendToTarget();
        waitFor(() -> indicator.getVisibility() == View.VISIBLE);
        Message.obtain(SynchronizationClient.getInstance().getSyncHandler(), 0, SyncState.Inactive).sendToTarget();
        waitFor(() -> indicator.getVisibility() == View.GONE);

        sessions.findViewById(R.id.button_home).performClick();
        Intent home = shadowOf(sessions).getNextStartedActivity();
        assertEquals(HomeController.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the existing home screen instead of stacking a new
        // one on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
    }

    @Test
    public void pushPromptStoresTheAnswer() throws Exception {
        // Clearing the static flag lets this startup show the push prompt.
        HomeController._isDisplayingPushDialog = false; // a new process
        HomeController home = startToHome();
        AlertDialog yes = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(yes.isShowing());
        assertEquals("SWC 2012 wants to send you push notifications.", shadowOf(yes).getTitle().toString());
        tap(yes.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1", AppSetting.settingValueForName("enablePushNotifs"));

        // Deleting the stored answer makes the next home screen ask again.
        AppSetting.settingForName("enablePushNotifs").delete();
        ActivityController<HomeController> turning = Robolectric.buildActivity(HomeController.class, home.getIntent()).setup();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked != yes && asked.isShowing());
        // Turning the device closes the question with its screen, and the new screen asks again.
        turning.recreate();
        // recreate closes the old screen's dialog, and the new screen shows its own prompt.
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(no != asked && no.isShowing());
        tap(no.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("0", AppSetting.settingValueForName("enablePushNotifs"));
    }

    @Test
    public void appLockHoldsHomeUntilTheRightPassword() throws Exception {
        SplashController splash = launch(launcherIntent());
        // Setting eventPassword before the splash opens home turns the lock on for that home
        // screen.
        setSetting("eventPassword", "badge42");
        open(splash);
        // The lock is picked from all shown dialogs by type, because another dialog may be the
        // latest one.
        Dialog lock = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AppLockDialog).findFirst().get();
        assertTrue(lock.isShowing());
        EditText password = lock.findViewById(R.id.dialog_app_lock_edit_text);

        password.setText("badge41");
        tap(lock.findViewById(R.id.dialog_app_lock_confirm));
        assertTrue(lock.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_wrong_password), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the lock showing, shows the wrong-password toast and records no
        // unlock date.
        assertNull(AppSetting.settingValueForName("eventUnlockDate"));

        password.setText("badge42");
        tap(lock.findViewById(R.id.dialog_app_lock_confirm));
        assertFalse(lock.isShowing());
        assertNotNull(AppSetting.settingValueForName("eventUnlockDate"));
    }

    /**
     * Returns the last app_exit analytics line logged under the tag "Bearing", or null if there is
     * none.
     */
    private static String lastUpTimeLogged() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bearing")) {
            last = item.msg.startsWith("AnalyticsEngine:action app_exit") ? item.msg : last;
        }
        return last;
    }

    @Test
    public void backOnHomeAsksClosesTheAppAndLogsEachVisitsUpTime() {
        // Home is built from the Intent the splash started, so the test can drive its lifecycle.
        ActivityController<HomeController> visit = Robolectric.buildActivity(HomeController.class,
                shadowOf(launch(launcherIntent())).getNextStartedActivity()).setup();
        HomeController home = visit.get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close the Spring Web Conference 2012 app?", shadowOf(ask).getMessage().toString());
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the dialog stops the sync service and moves the task to the back instead of
        // finishing it.
        assertEquals(SynchronizationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // The first visit logs up_time=0 because no time has passed on the idle looper's clock.
        assertEquals("AnalyticsEngine:action app_exit {up_time=0} up_time=0s", lastUpTimeLogged());

        // A full stop-and-return cycle begins a new visit; idling 95 seconds advances the clock,
        // and the next exit logs only that visit's 95 seconds.
        visit.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        home.onBackPressed();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("AnalyticsEngine:action app_exit {up_time=95} up_time=95s", lastUpTimeLogged());
    }
}
