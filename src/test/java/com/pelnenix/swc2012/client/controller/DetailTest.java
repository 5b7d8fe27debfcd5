package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.model.Rating;
import com.pelnenix.swc2012.client.model.SyncObject;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppHost {

    /**
     * Casts straight to TextView, so an id that is missing or not a text view ends the test with
     * an exception instead of an assertion message.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; GONE and INVISIBLE views both read as not shown.
     */
    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the data of the last loadDataWithBaseURL call recorded by the shadow, so HTML loaded
     * in any other way is not seen here.
     */
    static String html(Activity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The tap's Intent is not used here; open takes the list's next started Intent and builds the
     * detail activity from it.
     */
    static DetailController detailFromList(HomeController home, String launchItem, String row) {
        Activity list = tapLaunchItem(home, launchItem);
        ListTest.tapRow(list, row);
        return open(list);
    }

    /** Taps a link the way the WebView hands it to its client. */
    static Intent tapWebLink(Activity screen, int id, String url) {
        WebView web = (WebView) screen.findViewById(id);
        // Calls the client directly because Robolectric's WebView renders nothing, so there is no
        // real link to click.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Peeks rather than takes the Intent, so it stays queued and a later open on the same
        // screen can still build it, as the gallery test does.
        return shadowOf(screen).peekNextStartedActivity();
    }

    @Test
    public void aSessionShowsItsTimePlaceDescriptionAndRelatedItems() {
        DetailController session = detailFromList(startToHome(), "Sessions", "Opening Keynote");
        assertEquals("Session", ListTest.titleOf(session));
        assertEquals("Opening Keynote", text(session, R.id.view_detail_title));
        // The time row puts the day and the start and end times on one line, separated by a space.
        assertEquals("Monday, May 14 9:00 AM - 10:00 AM", text(session, R.id.view_detail_time));
        assertTrue(html(session, R.id.view_detail_description).contains("Where mobile and web meet in 2012."));
        String related = html(session, R.id.view_detail_related);
        assertTrue(related.contains("<a href=\"nx://webDetail/?tableName=people&oid=per0000001\">Ada Brooks</a>"));
        assertTrue(related.contains("<b>Related Sessions</b><br/>Closing Keynote"));
        // The document link points at the asset's path with an 800x size suffix.
        assertTrue(related.contains("/e/swc2012evt/documents/ast0000007/800x\">Opening Keynote slides</a>"));

        Intent speaker = tapWebLink(session, R.id.view_detail_related, "nx://webDetail/?tableName=people&oid=per0000001");
        // Only the oid is checked; the Intent comes from the queue without being opened.
        assertEquals("per0000001", speaker.getStringExtra("oid"));

        TextView location = (TextView) session.findViewById(R.id.view_detail_location);
        assertEquals("Hall A", location.getText().toString());
        Spanned link = (Spanned) location.getText();
        // Calls the first ClickableSpan's onClick directly to stand for a tap on the linked
        // location text.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(location);
        // getNextStartedActivity removes the map Intent from the queue, so it cannot be mistaken
        // for a later start.
        Intent map = shadowOf(session).getNextStartedActivity();
        assertEquals("com.pelnenix.swc2012.client.helper.map.MapDispatchHelper", map.getComponent().getClassName());
        assertEquals("locations", map.getStringExtra("tableName"));
        assertEquals("locflr0001", map.getStringExtra("oid"));

        // A session that a sync has since removed opens an empty page.
        DetailController gone = ListTest.openUrl(session, "nx://webDetail/?tableName=activities&oid=act0009999");
        // The title view still exists and reads as an empty string, so the screen is built even
        // though no row matches the oid.
        assertEquals("", text(gone, R.id.view_detail_title));
    }

    @Test
    public void aSpeakerShowsContactRowsAndATagOpensItsList() {
        // The speaker list shows "Last, First", while the detail title is "First Last".
        DetailController speaker = detailFromList(startToHome(), "Speakers", "Diaz, Carl");
        assertEquals("Carl Diaz", text(speaker, R.id.view_detail_title));
        // Job title and organisation go on separate lines of the subtitle.
        assertEquals("Mobile Lead\nAcme Coffee Co", text(speaker, R.id.view_detail_subtitle));
        assertEquals("carl@acme-coffee.example", text(speaker, R.id.view_detail_email));
        assertTrue(shown(speaker, R.id.view_email_content));
        // Rows whose data is empty are hidden: this speaker has an e-mail address but no work
        // phone and no time.
        assertTrue(!shown(speaker, R.id.view_phone_work_content) && !shown(speaker, R.id.detail_header_time_content));
        assertEquals("Seattle, WA\nUSA", text(speaker, R.id.view_detail_address));
        String related = html(speaker, R.id.view_detail_related);
        assertTrue(related.contains("Offline-first Mobile Apps") && related.contains("Publishing for Small Screens"));

        // Each tag is a text view in the tag area, so findText locates the "Mobile" tag by its
        // label.
        findText(speaker.findViewById(R.id.view_tag_area), "Mobile").performClick();
        ListController tagged = open(speaker);
        assertEquals("Mobile", ListTest.titleOf(tagged));
        // The tag list groups rows under initial letters, and each row reads "Last, First | job
        // title".
        assertEquals(Arrays.asList("D", "Diaz, Carl | Mobile Lead", "F", "Fox, Erin | Editor"),
                ListTest.rows(ListTest.listOf(tagged)));
    }

    @Test
    public void anExhibitorAContactAndATableWithoutALayoutOfItsOwn() {
        // home is kept because openUrl starts the track detail from it later in the test.
        HomeController home = startToHome();
        // The Sponsor launch item goes straight to the detail screen without a list in between.
        DetailController exhibitor = tapLaunchItem(home, "Sponsor");
        assertEquals("Exhibitor", ListTest.titleOf(exhibitor));
        assertEquals("Northwind Systems", text(exhibitor, R.id.view_detail_title));
        assertEquals("Booth 1", text(exhibitor, R.id.view_detail_location));
        assertEquals("http://northwind.example/", text(exhibitor, R.id.view_detail_website));
        assertEquals("503-555-0110", text(exhibitor, R.id.view_detail_phone_work));
        assertEquals("100 Harbor Way\nPortland, OR\n97201\nUSA", text(exhibitor, R.id.view_detail_address));
        View tags = exhibitor.findViewById(R.id.view_tag_area);
        assertTrue(findText(tags, "Sponsor") != null && findText(tags, "Exhibitor") != null);

        // The tracks table has no layout of its own, so its columns appear as name and value pairs
        // in the description HTML.
        DetailController track = ListTest.openUrl(home, "nx://webDetail/?tableName=tracks&oid=trk0000002");
        assertEquals("Track", ListTest.titleOf(track));
        String values = html(track, R.id.view_detail_description);
        // The HTML is passed as the failure message so that a mismatch shows what was actually
        // rendered.
        assertTrue(values, values.contains("<p><b>name:</b> <i>Mobile</i></p>")
                && values.contains("<i>Building apps for phones and tablets</i>"));
    }

    @Test
    public void ratingASessionStoresTheRatingAndStartsTheUpSync() {
        DetailController session = detailFromList(startToHome(), "Sessions", "Offline-first Mobile Apps");
        RatingBar indicator = (RatingBar) session.findViewById(R.id.rating_bar_indicator);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same spot make the tap that opens the rating dialog; the
        // test then takes the newest dialog.
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3.6f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the save posted, such as the toast and the indicator
        // update, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The rating row is found by the rated item's table name and oid, not by its own key.
        Rating stored = SyncObject.findFirstByCriteria(Rating.class,
                "entity_table_name = ? and entity_record_oid = ?", new String[] {"activities", "act0000002"});
        assertEquals(4, stored.getRating());
        assertEquals("Rating saved as: 4", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, indicator.getRating(), 0f);
        // The upload runs on the app's own threads, so the test polls the server's ratings rows
        // and fails after waitFor's 30-second limit.
        waitFor(() -> {
            for (Map<String, Object> row : server().rows("ratings")) {
                // String.valueOf lets a rating stored as a number or as text both compare equal to
                // "4".
                if ("act0000002".equals(row.get("entity_record_oid")) && "4".equals(String.valueOf(row.get("rating")))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theNoteRowsSendTheNotesAppsIntents() {
        // A notes app is installed that answers note searches.
        ComponentName notesApp = new ComponentName("com.example.notes", "com.example.notes.SearchNotes");
        // Registers a notes activity with an ACTION_SEARCH filter so that the package manager
        // resolves the all-notes Intent to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notesApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(notesApp, new IntentFilter(Intent.ACTION_SEARCH));
        DetailController exhibitor = tapLaunchItem(startToHome(), "Sponsor");

        exhibitor.findViewById(R.id.view_new_note_content).performClick();
        Intent newNote = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, newNote.getAction());
        // The note text starts with the event's hashtag and the organisation line, followed by a
        // blank line for the user to type into.
        assertEquals("#SWC 2012\nOrganization: Northwind Systems\n\n", newNote.getStringExtra(Intent.EXTRA_TEXT));

        exhibitor.findViewById(R.id.view_all_notes_content).performClick();
        Intent allNotes = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, allNotes.getAction());
        // The search Intent must name the registered component, so the app resolves the handler
        // itself instead of leaving the choice to the system.
        assertEquals(notesApp, allNotes.getComponent());
        // The query is the hashtag that new notes start with, so the search finds the notes
        // written from this screen.
        assertEquals("#SWC 2012", allNotes.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void theTwitterRowsFollowTheProfileAndMessageTheHandle() {
        DetailController speaker = detailFromList(startToHome(), "Speakers", "Diaz, Carl");
        speaker.findViewById(R.id.view_twitter_follow_content).performClick();
        // The follow Intent appears on the application's queue, not the activity's, so it is
        // started through the application context.
        Intent follow = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("http://twitter.com/carldiaz", follow.getDataString());

        speaker.findViewById(R.id.view_twitter_message_content).performClick();
        Intent message = shadowOf(speaker).getNextStartedActivity();
        assertEquals(TwitterPostController.class.getName(), message.getComponent().getClassName());
        // The handle is passed in the "TWITTER" extra without the leading '@'.
        assertEquals("carldiaz", message.getStringExtra("TWITTER"));
    }

    @Test
    public void theGalleryShowsTheDetailImagesOfARow() {
        DetailController exhibitor = tapLaunchItem(startToHome(), "Sponsor");
        String galleryUrl = "nx://imageGallery/?tableName=organizations&oid=org0000001";
        waitFor(() -> html(exhibitor, R.id.view_detail_related).contains("<a href=\"" + galleryUrl + "\"><img src=\"file:///"));
        // The peeked Intent stays queued, which lets open(exhibitor) build the gallery from it.
        tapWebLink(exhibitor, R.id.view_detail_related, galleryUrl);

        ImageGalleryController gallery = open(exhibitor);
        Gallery images = (Gallery) gallery.findViewById(R.id.image_gallery);
        assertEquals(1, images.getAdapter().getCount());
        // Checks that getView returns an ImageView with a drawable set, meaning the stored image
        // could be decoded.
        assertNotNull(((ImageView) images.getAdapter().getView(0, null, images)).getDrawable());
    }
}
