/*
 * Tests the question that asks to share the signed-in user's contact info with a tapped attendee.
 * A shared helper registers a new device from the Attendees list and returns its
 * ActivityController, so tests can pause, stop, restart or recreate the screen. The tests cover a
 * yes that posts a share row to the server and a second yes that is refused, a no that does not
 * come back after the screen restarts or is recreated, and a user with no contact card being sent
 * to the contact editor.
 */
package com.pelnenix.swc2012.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.EditContactController;
import com.pelnenix.swc2012.client.controller.ListController;
import com.pelnenix.swc2012.client.controller.ListTest;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.sync.SyncServiceTest;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.SharedContact;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.model.User;
import java.util.Date;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareContactTest extends AppHost {

    @After
    public void endProcessSync() throws Exception {
        SyncServiceTest.endSync();
    }

    /**
     * Scans every adapter item, not only visible rows; items that are not maps are skipped, and a
     * match is clicked with a view built for that position, then the main looper is idled so the
     * click's work runs.
     */
    private static void tapAttendee(ListController list, String oid) {
        ListView rows = ListTest.listOf(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Map && oid.equals(((Map<?, ?>) item).get("_OID_"))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no attendee " + oid);
    }

    private static ShareContactInfoDialog shareDialog(ListController list) {
        return (ShareContactInfoDialog) list.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * True when the server's shared_contacts table has a row from the given user to the given
     * attendee.
     */
    private static boolean sharedOnServer(String from, String to) {
        return server().rows("shared_contacts").stream()
                .anyMatch(row -> from.equals(row.get("from_user_oid")) && to.equals(row.get("to_attendee_oid")));
    }

    /** The list of attendees, opened from home by an attendee who then registers this device. */
    private static ActivityController<ListController> registeredAttendees() throws Exception {
        // Built by hand with an ActivityController, rather than a launch helper, so callers can
        // drive the list's lifecycle.
        SyncServiceTest.newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        HomeController home = startToHome();
        tap(findText(home.getWindow().getDecorView(), "Attendees"));
        ActivityController<ListController> attendees = Robolectric.buildActivity(ListController.class,
                shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RegistrationDialog registration = (RegistrationDialog) attendees.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) registration.getDialog().findViewById(R.id.dialog_registration_view_code)).setText("KTHEO");
        registration.getDialog().findViewById(R.id.dialog_registration_button_confirm).performClick();
        // Waits until the confirm click has stored a user, so callers start signed in.
        waitFor(() -> User.findFirstByCriteria(User.class, "1=1") != null);
        return attendees;
    }

    @Test
    public void yesSharesMyContactWithTheAttendeeAndASecondTimeIsRefused() throws Exception {
        ActivityController<ListController> screen = registeredAttendees();
        ListController attendees = screen.get();
        // The welcome alert from sign-in is kept so later checks can tell whether a newer alert
        // appeared.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();

        tapAttendee(attendees, "att0000001");
        ShareContactInfoDialog share = shareDialog(attendees);
        assertEquals("Share your contact info with Hana Ito?",
                ((TextView) share.getDialog().findViewById(R.id.dialog_share_contact_info_text_view)).getText().toString());
        share.getDialog().findViewById(R.id.dialog_share_contact_info_button_confirm).performClick();
        waitFor(() -> sharedOnServer("att0000005", "att0000001") && !share.isAdded());
        assertNotNull(SyncObject.findFirstByCriteria(SharedContact.class, "to_attendee_oid = ?", new String[] {"att0000001"}));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == welcome);

        tapAttendee(attendees, "att0000001");
        ShareContactInfoDialog again = shareDialog(attendees);
        again.getDialog().findViewById(R.id.dialog_share_contact_info_button_confirm).performClick();
        // The user leaves the screen while the post runs.
        screen.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != welcome && !again.isAdded());
        assertEquals("There was a problem sharing the contact. Have you already shared contact info with this person?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noClosesTheQuestionForGoodAndAListMadeAgainDropsIt() throws Exception {
        ActivityController<ListController> attendees = registeredAttendees();
        tapAttendee(attendees.get(), "att0000002");
        // Cancelling and then stopping and restarting the screen must not bring the question back.
        shareDialog(attendees.get()).getDialog().findViewById(R.id.dialog_share_contact_info_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        attendees.pause().stop().restart().start().resume();
        assertNull(shareDialog(attendees.get()));

        tapAttendee(attendees.get(), "att0000002");
        // The question is left open and the activity recreated; the rebuilt screen must not
        // restore it, and nothing is shared.
        attendees.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shareDialog(attendees.get()));
        assertFalse(sharedOnServer("att0000005", "att0000002"));
    }

    @Test
    public void withoutMyOwnContactTappingAnAttendeeOpensMyCard() throws Exception {
        SyncServiceTest.newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        // A signed-in user is saved directly, without a contact card of its own, so tapping an
        // attendee hits the missing-contact case: a toast and the contact editor.
        User registered = new User();
        registered.setOid("att0000005");
        registered.setAuthenticatedOn(new Date());
        registered.save();
        ListController attendees = tapLaunchItem(startToHome(), "Attendees");

        tapAttendee(attendees, "att0000002");
        assertEquals("You'll need to set up your contact info before sharing", ShadowToast.getTextOfLatestToast());
        Intent editor = shadowOf(attendees).getNextStartedActivity();
        assertEquals(EditContactController.class.getName(), editor.getComponent().getClassName());
    }
}
