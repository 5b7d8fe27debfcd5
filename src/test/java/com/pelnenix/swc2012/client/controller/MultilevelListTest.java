/*
 * Checks the multi-level list screens, whose levels are built from list_templates rows that hold
 * one JavaScript template for each list name and level. The first test walks the Tracks list down
 * to a session detail and checks the extras that carry the chosen track into level 2. The second
 * inserts its own two-level template that uses date functions and a bind variable, then checks the
 * computed columns and that the bound value becomes the next level's title.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import java.util.Arrays;
import org.junit.Test;

public class MultilevelListTest extends AppHost {

    @Test
    public void aTrackLeadsToItsSessionsAndASessionToItsDetail() {
        MultilevelListController tracks = tapLaunchItem(startToHome(), "Tracks");
        assertEquals("Tracks", ListTest.titleOf(tracks));
        assertEquals(Arrays.asList("Keynotes | General sessions for all attendees",
                "Mobile | Building apps for phones and tablets", "Web | Servers, browsers and everything between"),
                ListTest.rows(ListTest.listOf(tracks)));

        Intent next = ListTest.tapRow(tracks, "Mobile");
        // The tap starts level 2, with listLevel "2" and the chosen track's oid as track_oid; only
        // that track's sessions then appear.
        assertEquals("2", next.getStringExtra("listLevel"));
        assertEquals("trk0000002", next.getStringExtra("track_oid"));
        MultilevelListController mobile = open(tracks);
        assertEquals("Sessions", ListTest.titleOf(mobile));
        // Level 2 sections sessions by their stored start date, so the headers are raw date
        // strings rather than formatted day names.
        assertEquals(Arrays.asList("2012-05-14", "Offline-first Mobile Apps | Room 101", "2012-05-15",
                "Publishing for Small Screens | Room 101"), ListTest.rows(ListTest.listOf(mobile)));

        Intent detail = ListTest.tapRow(mobile, "Publishing for Small Screens");
        assertEquals(DetailController.class.getName(), detail.getComponent().getClassName());
        assertEquals("activities", detail.getStringExtra("tableName"));
        assertEquals("act0000004", detail.getStringExtra("oid"));
    }

    @Test
    public void aTemplatesDateFunctionsBecomeSqliteOnesAndAJoinedStringBindsTheNextLevel() {
        HomeController home = startToHome();
        // Level 1 of "keynotes" queries track trk0000001's activities with DAYOFWEEK and TIME
        // extra columns and copies its subtitle into item.slot, with bind_variables null. Level 2
        // names "slot" as its bind variable and titles itself with params.slot.
        StorageManager.getWritableDatabase().execSQL("INSERT INTO list_templates (oid, list_name, list_level,"
                + " javascript_template, bind_variables) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", new Object[] {
                "ltp0000099", "keynotes", 1, "return queryCursor({title: \"Keynotes\"}, \"activities\","
                + " {includeExtraColumns: [\"DAYOFWEEK(start_datetime) AS weekday\", \"TIME(start_datetime) AS starts\"],"
                + " whereEqualsAlpha: {track_oid: \"trk0000001\"}, orderBy: [\"start_datetime\"]}, function(row, item) {"
                + " item.title = row.name; item.subtitle = row.weekday + \" \" + row.starts; item.slot = item.subtitle; });",
                null, "ltp0000100", "keynotes", 2, "return queryCursor({title: params.slot}, \"activities\", {},"
                + " function(row, item) { item.title = row.name; });", "slot"});
        MultilevelListController keynotes = ListTest.openUrl(home, "nx://multilevelList/?listName=keynotes&listLevel=1");
        // The subtitles show the template's date functions evaluated by the database: a weekday
        // number and then the time, e.g. "1 09:00:00" for the first keynote.
        assertEquals(Arrays.asList("Opening Keynote | 1 09:00:00", "Closing Keynote | 3 16:00:00"),
                ListTest.rows(ListTest.listOf(keynotes)));
        // The tapped item's slot value travels as an Intent extra of the same name and becomes
        // level 2's screen title.
        assertEquals("3 16:00:00", ListTest.tapRow(keynotes, "Closing Keynote").getStringExtra("slot"));
        assertEquals("3 16:00:00", ListTest.titleOf(open(keynotes)));
    }
}
