/*
 * Checks how a sync pass finds the app's user, first from the saved My Card and then, after a
 * reinstall, from the device alone. The test starts the app with sync, runs a pass and compares
 * the local User, My Card contact and the server's users row for this device's udid. The helpers
 * start the app with sync and look up the server row, and every test ends sync afterwards.
 */
package com.pelnenix.swc2012.client.helper.sync;

import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.newProcessOnNewDevice;
import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.passNow;
import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.runStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.EditContactController;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.User;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

public class UserSyncTest extends AppHost {

    /**
     * JUnit runs this after each test, even a failing one, so a sync started by startWithSync
     * never carries into the next test.
     */
    @After
    public void endProcessSync() throws Exception {
        SyncServiceTest.endSync();
    }

    /**
     * Matches the server's users rows on this device's udid and gives the first match, or null
     * when no row has it.
     */
    private static Map<String, Object> serverUserOfThisDevice() {
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        return server().rows("users").stream().filter(user -> udid.equals(user.get("udid"))).findFirst().orElse(null);
    }

    /**
     * The app is brought to home before the started sync service is run.
     */
    private static HomeController startWithSync() {
        HomeController home = startToHome();
        runStartedService();
        return home;
    }

    @Test
    public void eachPassFindsTheUserFromMyCardOrFromTheDevice() throws Exception {
        newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        HomeController home = startWithSync();
        passNow();
        // With My Card still empty, a pass creates no user, either locally or on the server.
        assertNull(User.findFirstByCriteria(User.class, "1=1"));
        assertNull(serverUserOfThisDevice());

        EditContactController card = tapLaunchItem(home, "My Card");
        ((EditText) card.findViewById(R.id.edit_contact_display_name)).setText("Uma Sync");
        ((EditText) card.findViewById(R.id.edit_contact_first_name)).setText("Uma");
        ((EditText) card.findViewById(R.id.edit_contact_email_one)).setText("uma@sync.example");
        card.findViewById(R.id.edit_contact_save).performClick();
        // Sync is ended and started again, so a new pass sees the card saved above.
        SyncServiceTest.endSync();
        startWithSync();
        passNow();
        Map<String, Object> onServer = serverUserOfThisDevice();
        assertEquals("uma@sync.example", onServer.get("email_one"));
        String userOid = User.findFirstByCriteria(User.class, "1=1").getOid();
        // The server row, the local User and My Card must all share one oid.
        assertEquals(onServer.get("oid"), userOid);
        assertEquals(userOid, Contact.fetchMyContactInfo().getOid());

        // The app installed again on the same device: no card, no user.
        SyncServiceTest.endSync();
        // Both the app's data and UserSyncHelper's shared user are cleared, but the device udid is
        // kept, so this pass can find the user only through the device.
        freshInstall();
        UserSyncHelper.getInstance().setSharedUserLocal(null);
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        startWithSync();
        passNow();
        // The same oid and card fields come back from the server's row for this device.
        assertEquals(userOid, User.findFirstByCriteria(User.class, "1=1").getOid());
        assertEquals("Uma", Contact.fetchMyContactInfo().getFirstName());
        assertEquals("uma@sync.example", Contact.fetchMyContactInfo().getEmailOne());
    }
}
