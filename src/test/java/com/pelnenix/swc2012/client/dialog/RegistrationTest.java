/*
 * Drives the registration dialog that opens when Attendees is reached on a new device with no
 * signed-in user. One test tries a wrong pairing code, then a reminder request for an unknown and
 * a known email, then reopens Attendees and signs in with a good code. Results are read from alert
 * dialogs, toasts, the local User and Contact tables and the server's reminders rows.
 */
package com.pelnenix.swc2012.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.ListController;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.sync.SyncServiceTest;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.User;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppHost {

    /**
     * Runs after every test, whether it passed or failed, so sync started by the test is ended.
     */
    @After
    public void endProcessSync() throws Exception {
        SyncServiceTest.endSync();
    }

    /**
     * The dialog fragment is found by its "dialog" tag; the result is null when no fragment has
     * that tag.
     */
    private static RegistrationDialog registration(ListController list) {
        return (RegistrationDialog) list.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * The text is set before the click so the button's handler sees the new value.
     */
    private static void enter(RegistrationDialog dialog, int field, String text, int button) {
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
        dialog.getDialog().findViewById(button).performClick();
    }

    /**
     * Returns null when there is no alert or it has been dismissed, so the constant-first equals
     * checks in the waits are safe against null.
     */
    private static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void aPairingCodeSignsTheUserInAWrongOneIsRefusedAndTheReminderPostsTheEmail() throws Exception {
        // A new device and push notifications enabled must be in place before home starts, since
        // the Attendees screen is opened afterwards.
        SyncServiceTest.newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        HomeController home = startToHome();
        ListController attendees = tapLaunchItem(home, "Attendees");
        RegistrationDialog dialog = registration(attendees);
        assertTrue(dialog.getDialog().isShowing());

        // A wrong code shows the authentication alert but leaves the dialog open and stores no
        // user.
        enter(dialog, R.id.dialog_registration_view_code, "ZZZZZ", R.id.dialog_registration_button_confirm);
        waitFor(() -> "We couldn't authenticate you".equals(latestAlertMessage()));
        assertTrue(dialog.getDialog().isShowing());
        assertNull(User.findFirstByCriteria(User.class, "1=1"));

        // An address the server does not know yields the "Not Found" alert, and the confirm button
        // stays visible so a code can still be entered.
        enter(dialog, R.id.dialog_registration_view_email, "nobody@harborlabs.example", R.id.dialog_registration_button_send);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There was an error requesting a reminder (Not Found)", latestAlertMessage());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.dialog_registration_button_confirm).getVisibility());

        // A known address shows a toast, adds a server reminders row for it and finishes the
        // Attendees screen.
        enter(dialog, R.id.dialog_registration_view_email, "nora@harborlabs.example", R.id.dialog_registration_button_send);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your code has been emailed to you", ShadowToast.getTextOfLatestToast());
        assertTrue(server().rows("reminders").stream().anyMatch(r -> "nora@harborlabs.example".equals(r.get("email"))));
        assertTrue(attendees.isFinishing());

        // Attendees is opened again to get a new registration dialog; the good code stores the
        // user with its authentication time and makes the matching contact the user's own.
        attendees = tapLaunchItem(home, "Attendees");
        enter(registration(attendees), R.id.dialog_registration_view_code, "ABCDE", R.id.dialog_registration_button_confirm);
        waitFor(() -> "Welcome Nora Devereux! You are logged in.".equals(latestAlertMessage()));
        User user = User.findFirstByCriteria(User.class, "1=1");
        assertEquals("att0000004", user.getOid());
        assertNotNull(user.getAuthenticatedOn());
        Contact me = Contact.fetchMyContactInfo();
        assertEquals("att0000004", me.getOid());
        assertEquals("nora@harborlabs.example", me.getEmailOne());
    }
}
