package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ListTest extends AppHost {

    /** The list a list screen shows once its query has run. */
    public static ListView listOf(Activity screen) {
        // The casts need a FragmentActivity that hosts a ListFragment under the id listActivity;
        // any other screen makes them throw ClassCastException.
        ListFragment fragment = (ListFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.listActivity);
        // The query fills the list asynchronously, so this blocks until the fragment has an
        // adapter; before that the ListView has no rows to read.
        waitFor(() -> fragment.getListAdapter() != null);
        return fragment.getListView();
    }

    /** Each row's text as drawn: a section header, or "title | subtitle". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Every adapter position is rendered, not only the children on screen, so the result does
        // not depend on screen height; a null convertView makes each row freshly inflated.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.list_item_title);
            TextView subtitle = (TextView) row.findViewById(R.id.list_item_subtitle);
            // A row with no title view is taken as a section header and must carry
            // list_header_title; a row with neither view makes this chain throw
            // NullPointerException.
            if (title == null) {
                rows.add(((TextView) row.findViewById(R.id.list_header_title)).getText().toString());
            } else if (subtitle == null || subtitle.getVisibility() != View.VISIBLE
                    || subtitle.getText().length() == 0) {
                // A subtitle that is absent, not VISIBLE or empty is dropped, so a list opened
                // with an empty displaySubtitleFieldName reads as titles only, e.g. "Blue Lantern
                // Press".
                rows.add(title.getText().toString());
            } else {
                // Otherwise title and subtitle are joined with " | ", e.g. "Opening Keynote | Hall
                // A".
                rows.add(title.getText() + " | " + subtitle.getText());
            }
        }
        return rows;
    }

    /** Taps the first row showing this text and returns the Intent the screen started. */
    public static Intent tapRow(Activity screen, String text) {
        // Robolectric clicks the first item whose text contains the given text, so a text that
        // also occurs in an earlier row selects that earlier row.
        shadowOf(listOf(screen)).clickFirstItemContainingText(text);
        // Peeking leaves the Intent queued, so a later open(screen) can still start the screen it
        // names.
        return shadowOf(screen).peekNextStartedActivity();
    }

    static String titleOf(Activity screen) {
        return ((TextView) screen.findViewById(R.id.view_title_bar_text)).getText().toString();
    }

    /** Opens a URL that only data would carry, as a launch item holding it would. */
    public static <T extends Activity> T openUrl(Activity from, String url) {
        // Navigator routes the URL from the given screen; open then returns the activity that was
        // started, cast to whatever T the caller assigns it to.
        Navigator.getInstance().openUrl(url, from);
        return open(from);
    }

    @Test
    public void sessionsAreSectionedByDayAndATapOpensTheDetail() {
        ListController sessions = tapLaunchItem(startToHome(), "Sessions");
        assertEquals("Sessions", titleOf(sessions));
        // Day headers come between the "title | room" rows, with the sessions of each day in start
        // order under that day's header.
        assertEquals(Arrays.asList("Monday May 14", "Registration Open | Registration",
                "Opening Keynote | Hall A", "Offline-first Mobile Apps | Room 101",
                "Web Performance Basics | Room 101", "Tuesday May 15",
                "Publishing for Small Screens | Room 101", "Wednesday May 16",
                "Closing Keynote | Hall A"), rows(listOf(sessions)));

        // The detail Intent names the base table activities and the tapped row's oid, even though
        // the launch item opens the list on v_activities.
        Intent detail = tapRow(sessions, "Opening Keynote");
        assertEquals(DetailController.class.getName(), detail.getComponent().getClassName());
        assertEquals("activities", detail.getStringExtra("tableName"));
        assertEquals("act0000001", detail.getStringExtra("oid"));
    }

    @Test
    public void sectionsByFirstLetterAndByColumnValue() {
        HomeController home = startToHome();
        ListController speakers = tapLaunchItem(home, "Speakers");
        assertEquals(Arrays.asList("B", "Brooks, Ada | Chief Technology Officer", "D",
                "Diaz, Carl | Mobile Lead", "F", "Fox, Erin | Editor", "H", "Hale, Gus | Web Developer"),
                rows(listOf(speakers)));

        // COLUMN_VALUE makes one section for each distinct location_name, and that value is the
        // header text.
        ListController byRoom = openUrl(home, "nx://list/?tableName=v_activities&sectionRule=COLUMN_VALUE"
                + "&sectionFieldName=location_name&displayTitleFieldName=name&displaySubtitleFieldName=summary");
        List<String> rows = rows(listOf(byRoom));
        // Headers at positions 0, 3 and 5 mean that Hall A holds two sessions, Registration one
        // and Room 101 the rest: 3 headers plus 6 sessions give 9 rows.
        assertEquals(Arrays.asList("Hall A", "Registration", "Room 101"),
                Arrays.asList(rows.get(0), rows.get(3), rows.get(5)));
        assertEquals(9, rows.size());
    }

    @Test
    public void aGroupOfAGroupedListOpensItsRows() {
        HomeController home = startToHome();
        ListController days = tapLaunchItem(home, "By Day");
        // This list shows only the day groups, one row per day, with no session rows.
        assertEquals(Arrays.asList("Monday May 14", "Tuesday May 15", "Wednesday May 16"), rows(listOf(days)));
        tapRow(days, "Monday May 14");
        ListController monday = open(days);
        // The group row's Intent carries its day as filterFieldValue, and the opened list sections
        // that day's sessions by start time.
        assertEquals("2012-05-14", monday.getIntent().getStringExtra("filterFieldValue"));
        assertEquals(Arrays.asList("8:00 AM", "Registration Open | Registration", "9:00 AM",
                "Opening Keynote | Hall A", "10:30 AM", "Offline-first Mobile Apps | Room 101", "1:00 PM",
                "Web Performance Basics | Room 101"), rows(listOf(monday)));

        // With ALL_BY_SECTION the list shows a single group row, named "By " plus
        // groupFieldDisplayName; tapping it opens the whole list sectioned by the first letter of
        // last_name.
        ListController all = openUrl(home, "nx://list/?tableName=v_people&groupRule=ALL_BY_SECTION"
                + "&groupFieldDisplayName=Name&sectionRule=COLUMN_VALUE_FIRST_LETTER&sectionFieldName=last_name"
                + "&displayTitleFieldName=person_last_first_name&displaySubtitleFieldName=title");
        assertEquals(Arrays.asList("By Name"), rows(listOf(all)));
        tapRow(all, "By Name");
        assertEquals(Arrays.asList("B", "Brooks, Ada | Chief Technology Officer", "D", "Diaz, Carl | Mobile Lead",
                "F", "Fox, Erin | Editor", "H", "Hale, Gus | Web Developer"), rows(listOf(open(all))));
    }

    @Test
    public void filterRulesExcludeAndListOidsAndAnEmptyResultSaysSo() {
        HomeController home = startToHome();
        // DISCRETE_VALUE_EXCLUDE drops the rows whose is_sponsor equals 1, so only non-sponsors
        // remain.
        ListController notSponsors = openUrl(home, "nx://list/?tableName=v_organizations"
                + "&filterRule=DISCRETE_VALUE_EXCLUDE&filterFieldName=is_sponsor&filterFieldValue=1"
                + "&displayTitleFieldName=organization_name&displaySubtitleFieldName=category_name");
        assertEquals(Arrays.asList("Acme Coffee Co | Food and Drink", "Blue Lantern Press | Publisher"),
                rows(listOf(notSponsors)));

        // OID_LIST keeps only the rows whose oid is in the comma-separated filterFieldValue, and
        // the title parameter uses + for a space.
        ListController atBooth = openUrl(home, "nx://list/?tableName=organizations&filterRule=OID_LIST"
                + "&filterFieldValue=org0000003,org0000001&displayTitleFieldName=organization_name"
                + "&displaySubtitleFieldName=&title=Booth+1");
        assertEquals(Arrays.asList("Blue Lantern Press", "Northwind Systems"), rows(listOf(atBooth)));
        Intent detail = tapRow(atBooth, "Northwind Systems");
        assertEquals("organizations", detail.getStringExtra("tableName"));
        assertEquals("org0000001", detail.getStringExtra("oid"));

        // An oid that matches nothing gives an adapter with zero rows, and the ListView then shows
        // its empty view reading "No data".
        ListController none = openUrl(home, "nx://list/?tableName=organizations&filterRule=OID_LIST"
                + "&filterFieldValue=org9999999&displayTitleFieldName=organization_name&displaySubtitleFieldName=");
        ListView empty = listOf(none);
        assertEquals(0, empty.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getEmptyView().getVisibility());
        assertEquals("No data", ((TextView) empty.getEmptyView()).getText().toString());
    }
}
