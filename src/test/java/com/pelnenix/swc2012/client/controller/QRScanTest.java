package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class QRScanTest extends AppHost {

    @Test
    public void aScannedUrlOpensItsScreen() {
        HomeController home = startToHome();
        QRScanController scan = scan(home, Activity.RESULT_OK, "nx://webDetail/?tableName=people&oid=per0000001");
        // The scan screen finishes itself once it has handled the result.
        assertTrue(scan.isFinishing());
        DetailController detail = open(scan);
        assertEquals("per0000001", detail.getIntent().getStringExtra("oid"));

        // The spaces around the scanned text are trimmed before it is opened as a web URL.
        scan = scan(home, Activity.RESULT_OK, " http://www.example.com/swc2012 ");
        Intent browser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.example.com/swc2012"), browser.getData());
    }

    @Test
    public void aScannedCardBecomesAContactOnce() {
        HomeController home = startToHome();
        // A MECARD with name, phone, email and note fields, where N gives the last name first.
        String card = "MECARD:N:Doe,Jane;TEL:+15035550123;EMAIL:jane@example.com;NOTE:Met at the booth;;";
        QRScanController scan = scan(home, Activity.RESULT_OK, card);
        assertEquals("added contact", ShadowToast.getTextOfLatestToast());
        DetailController detail = open(scan);
        String oid = detail.getIntent().getStringExtra("oid");
        assertEquals("contacts", detail.getIntent().getStringExtra("tableName"));
        // The stored display name puts the first name before the last, and the mobile phone and
        // notes come from TEL and NOTE.
        assertEquals("Jane Doe|+15035550123|Met at the booth", contact(oid));
        assertEquals("+15035550123", ((TextView) detail.findViewById(R.id.view_detail_phone_mobile)).getText().toString());
        assertEquals("Met at the booth", ((TextView) detail.findViewById(R.id.view_detail_mecard_note)).getText().toString());

        // Scanning the same card again adds no row: the toast says so, the detail opened is the
        // first contact's, and the email is still stored once.
        scan = scan(home, Activity.RESULT_OK, card);
        assertEquals("contact already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(oid, shadowOf(scan).getNextStartedActivity().getStringExtra("oid"));
        assertEquals("1", contactCount("jane@example.com"));
    }

    @Test
    public void otherTextIsShownAndACancelledScanJustCloses() {
        HomeController home = startToHome();
        QRScanController scan = scan(home, Activity.RESULT_OK, "Booth 12, ask for Nora");
        assertEquals("Nothing to do with result: 'Booth 12, ask for Nora'", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());

        ShadowToast.reset();
        // A cancelled scan delivers RESULT_CANCELED with no data Intent.
        scan = scan(home, Activity.RESULT_CANCELED, null);
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
        // A cancel starts no screen and shows no toast; the reset above keeps a toast from the
        // earlier scan from being seen here.
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Taps Scan on home; the scanner app covers the screen and returns its result as Android does:
     * restart, start, onActivityResult, resume.
     */
    private static QRScanController scan(HomeController home, int resultCode, String contents) {
        findText(home.getWindow().getDecorView(), "Scan").performClick();
        // setup runs the scan screen from create through resume, using the Intent that home
        // started.
        ActivityController<QRScanController> controller = Robolectric.buildActivity(QRScanController.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // On start the screen asks the scanner app for a result, and that request is also recorded
        // as a plain start, which the next checks consume.
        IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals("com.google.zxing.client.android", request.intent.getPackage());
        // Taking the Intent off the started-activity queue means that later getNextStartedActivity
        // calls in the tests see only what the screen starts after the result arrives.
        assertEquals(request.intent, shadowOf(controller.get()).getNextStartedActivity());

        // The scanner covers the screen, so the scan screen is paused and stopped and then
        // restarted before its result is delivered.
        controller.pause().stop().restart();
        // A null contents stands for a cancel, which delivers no data Intent.
        Intent result = contents == null ? null : new Intent(request.intent.getAction())
                .putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(controller.get()).receiveResult(request.intent, resultCode, result);
        controller.resume();
        // Idling runs any work posted while the result was handled, such as toasts and navigation,
        // before the tests look at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String contact(String oid) {
        return query("SELECT display_name || '|' || phone_mobile || '|' || notes FROM contacts WHERE oid = ?", oid);
    }

    private static String contactCount(String email) {
        return query("SELECT count(*) FROM contacts WHERE email_one = ?", email);
    }

    private static String query(String sql, String arg) {
        Cursor cursor = StorageManager.getReadableDatabase().rawQuery(sql, new String[] {arg});
        try {
            // moveToFirst's result is not checked, so each query must return a row; count(*)
            // always does, but contact needs an existing oid.
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            // Closing in finally releases the cursor even when getString throws.
            cursor.close();
        }
    }
}
