/*
 * Checks the up sync of three kinds of user data: a rating made on an activity's detail page, the
 * user's own card edited from home, and a shared contact saved locally. The first round waits
 * until the rating is stamped as sent. It then checks that the server holds one rating for this
 * device, the card's title and the share, and that the share got a last sync date. After the sync
 * threads end, the card and rating are changed in a later second. The test then checks that the
 * server's rows are updated in place rather than added.
 */
package com.pelnenix.swc2012.client.helper.sync;

import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.newProcessOnNewDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RatingBar;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.DetailController;
import com.pelnenix.swc2012.client.controller.EditContactController;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.Rating;
import com.pelnenix.swc2012.client.model.SharedContact;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.date.DateUtility;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpSyncTest extends AppHost {

    @After
    public void endProcessSync() throws Exception {
        SyncServiceTest.endSync();
    }

    /**
     * The title parameter goes into the role field, which the server keeps as the user's title.
     */
    private static void editMyCard(HomeController home, String title) {
        EditContactController card = tapLaunchItem(home, "My Card");
        ((EditText) card.findViewById(R.id.edit_contact_display_name)).setText("Rita Upsync");
        ((EditText) card.findViewById(R.id.edit_contact_email_one)).setText("rita@upsync.example");
        ((EditText) card.findViewById(R.id.edit_contact_role)).setText(title);
        // Saving the card is what marks it as changed for the next up sync.
        card.findViewById(R.id.edit_contact_save).performClick();
    }

    private static void rate(DetailController detail, int stars) {
        long now = SystemClock.uptimeMillis();
        // A single up event on the indicator bar, at (1, 1) with no modifier state, is enough to
        // open the rating dialog.
        detail.findViewById(R.id.rating_bar_indicator).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the act0000001 rating only once it has the expected stars and its last sync equals
     * its updated date, meaning it was sent after its latest change. Otherwise it returns null,
     * which the waits poll for.
     */
    private static Rating ratingStampedAt(int stars) {
        Rating rating = SyncObject.findFirstByCriteria(Rating.class, "entity_record_oid = ?", new String[] {"act0000001"});
        boolean stamped = rating != null && rating.getRating() == stars && rating.getLastSync() != null
                && rating.getLastSync().equals(rating.getUpdatedAt());
        return stamped ? rating : null;
    }

    private static List<Map<String, Object>> serverRows(String table, String key, Object value) {
        // Comparing string forms lets a value stored as 4 on the server match "4", and a udid
        // match whatever type the row holds.
        return server().rows(table).stream().filter(row -> String.valueOf(value).equals(String.valueOf(row.get(key))))
                .collect(Collectors.toList());
    }

    @Test
    public void ratingsMyCardAndSharesGoUpNewOrChangedAndAreStamped() throws Exception {
        newProcessOnNewDevice();
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        HomeController home = startToHome();
        editMyCard(home, "Engineer");
        // A share the dialog saved while its own post failed.
        SharedContact share = new SharedContact("att0000002");
        share.save();
        // Opening the detail page through the app's own URL takes the same path a launch link
        // would.
        Navigator.getInstance().openUrl("nx://webDetail/?tableName=activities&oid=act0000001", home);
        DetailController detail = open(home);

        rate(detail, 4);
        waitFor(() -> ratingStampedAt(4) != null);
        Rating rating = ratingStampedAt(4);
        // The global up-sync date equals the rating's stamp, written in SQL datetime form.
        assertEquals(DateUtility.sqlRepresentationOfDatetime(rating.getLastSync()), AppSetting.settingValueForName("lastUpSyncDateUTC"));
        List<Map<String, Object>> ratings = serverRows("ratings", "udid", udid);
        // A new device gets a fresh udid, so exactly one rating row belongs to this test.
        assertEquals(1, ratings.size());
        assertEquals("4", String.valueOf(ratings.get(0).get("rating")));
        String userOid = Contact.fetchMyContactInfo().getOid();
        // The card's title reaches the server's users row under the oid of my contact.
        assertEquals("Engineer", serverRows("users", "oid", userOid).get(0).get("title"));
        assertEquals("att0000002", serverRows("shared_contacts", "from_user_oid", userOid).get(0).get("to_attendee_oid"));
        assertNotNull(SyncObject.findFirstByOid(SharedContact.class, share.getOid()).getLastSync());

        SyncServiceTest.endSync();
        // Dates are kept to the second: the user changes things in a later second than the stamp.
        waitFor(() -> System.currentTimeMillis() / 1000 > rating.getLastSync().getTime() / 1000);
        // A comma and non-ASCII letters check that the title arrives at the server unchanged.
        editMyCard(home, "Architect, Łódź");
        rate(detail, 2);
        // Both must hold: the local rating stamped at 2 and the server's row showing 2.
        waitFor(() -> ratingStampedAt(2) != null && "2".equals(String.valueOf(serverRows("ratings", "udid", udid).get(0).get("rating"))));
        // Still one row, so the changed rating updated the existing server row instead of adding
        // one.
        assertEquals(1, serverRows("ratings", "udid", udid).size());
        assertEquals("Architect, Łódź", serverRows("users", "oid", userOid).get(0).get("title"));
        Contact me = Contact.fetchMyContactInfo();
        // Equal dates mean the card was stamped after its second edit was sent.
        assertEquals(me.getUpdatedAt(), me.getLastSync());
    }
}
