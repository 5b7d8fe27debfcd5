/*
 * Checks three screens that draw fixed content rather than lists: the schedule's hour grid, the
 * About page built as HTML, and a venue page loaded from an HTML file in the event's templates.
 * The About test reads the HTML handed to the WebView, and the Venue test reads the loaded file
 * back from disk.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class StaticPageTest extends AppHost {

    @Test
    public void theScheduleShowsItsHourGrid() {
        HomeController home = startToHome();
        // The favorites count is taken before the schedule opens and compared afterwards, so
        // opening the screen must neither add nor remove favorites rows.
        long favorites = DatabaseUtils.queryNumEntries(StorageManager.getWritableDatabase(), "favorites");
        ScheduleController schedule = tapLaunchItem(home, "Schedule");
        assertEquals(favorites, DatabaseUtils.queryNumEntries(StorageManager.getWritableDatabase(), "favorites"));
        // The walk goes from the content view to a ScrollView, then to a FrameLayout grid whose
        // first child is the ImageView holding the hour bitmap.
        ScrollView scroll = (ScrollView) ((ViewGroup) schedule.findViewById(android.R.id.content)).getChildAt(0);
        FrameLayout grid = (FrameLayout) scroll.getChildAt(0);
        Bitmap hours = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
        // The hour bitmap spans the display's width and is at least 1300 pixels tall, and the
        // grid's minimum height equals its height, so the scroll range matches the drawn hours.
        assertEquals(schedule.getWindowManager().getDefaultDisplay().getWidth(), hours.getWidth());
        assertTrue(hours.getHeight() >= 1300);
        assertEquals(hours.getHeight(), grid.getMinimumHeight());
    }

    @Test
    public void aboutTellsOfTheEventAndAStaticPageLoadsItsFile() throws Exception {
        HomeController home = startToHome();
        AboutController about = tapLaunchItem(home, "About");
        String html = shadowOf((WebView) about.findViewById(R.id.wv1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>Spring Web Conference 2012 app</h3>"));
        assertTrue(html.contains("<h4>Version 1.0</h4>"));
        assertTrue(html.contains("<b>May 14 - May 16, 2012</b>"));
        assertTrue(html.contains("Three days of talks on mobile and web development"));
        // The share link's download address is built from the test server's base URL, so the
        // expected text follows whatever base URL that server reports.
        assertTrue(html.contains("mailto:?subject=Spring Web Conference 2012 has an app&body=I am using the SWC 2012 app"
                + " to find sessions, speakers and exhibitors.\n\nDownload it here: " + server().getBaseUrl()
                + "/e/swc2012evt/apps\">Tell your friends!</a>"));

        StaticHtmlController venue = tapLaunchItem(home, "Venue");
        String url = shadowOf((WebView) venue.findViewById(R.id.wv1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("/events/swc2012evt/templates/html/venue.html"));
        String page = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("<h1>Convention Center</h1>"));
    }
}
