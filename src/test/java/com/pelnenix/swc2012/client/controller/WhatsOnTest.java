/*
 * Checks that the What's On screen lists sessions that start soon and labels each with its start
 * time in the event's zone. The test moves the event into a zone whose clock reads about noon, so
 * the hour ahead stays within one day. It then sets two sessions to start 20 and 90 minutes from
 * that local time and expects only the 20-minute one to appear. The @After hook clears the
 * selected event so that the next test reads it again.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.model.Event;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;

public class WhatsOnTest extends AppHost {

    /** The selected event is read once per process: the next test's process reads it afresh. */
    @After
    public void newProcess() {
        Event.setSelectedEvent(null);
    }

    @Test
    public void sessionsStartingWithinTheIntervalShowWithTheirStartTime() throws Exception {
        HomeController home = startToHome();
        // The event's zone puts its clock at noon, so the hour ahead stays within one day.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Example: at 15:00 UTC offsetHours is -3 and the zone becomes "GMT-03:00"; at 02:00 UTC
        // it is 10 and the zone becomes "GMT+10:00"; either way localNow reads about noon.
        int offsetHours = 12 - utc.get(Calendar.HOUR_OF_DAY);
        long localNow = utc.getTimeInMillis() + offsetHours * 3600000L;
        // Formatting in UTC writes localNow's fields unchanged, so the stored start times read as
        // the event's local wall-clock time.
        SimpleDateFormat db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        db.setTimeZone(TimeZone.getTimeZone("UTC"));
        String soon = db.format(new Date(localNow + 20 * 60000L));
        String later = db.format(new Date(localNow + 90 * 60000L));
        Event event = Event.getSelectedEvent();
        event.setTimeZone(String.format("GMT%+03d:00", offsetHours));
        event.save();
        StorageManager.getWritableDatabase().execSQL("UPDATE activities SET start_datetime = ? WHERE oid = ?",
                new Object[] {soon, "act0000003"});
        StorageManager.getWritableDatabase().execSQL("UPDATE activities SET start_datetime = ? WHERE oid = ?",
                new Object[] {later, "act0000004"});

        WhatsOnController whatsOn = tapLaunchItem(home, "On Now");
        assertEquals("What's on now", ListTest.titleOf(whatsOn));
        SimpleDateFormat time = new SimpleDateFormat("h:mm a");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected label is formatted from the same stored string parsed back in UTC, so it
        // matches the event's local start time.
        assertEquals(Arrays.asList("Web Performance Basics | " + time.format(db.parse(soon))),
                ListTest.rows(ListTest.listOf(whatsOn)));

        Intent detail = ListTest.tapRow(whatsOn, "Web Performance Basics");
        assertEquals("activities", detail.getStringExtra("tableName"));
        assertEquals("act0000003", detail.getStringExtra("oid"));
    }
}
