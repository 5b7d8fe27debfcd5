/*
 * Robolectric tests of the area map screen opened from home's "Area Map" item. The first test
 * checks the starting center and zoom, then taps a marker to fill the description panel whose URL
 * link opens a browser intent. It also checks that a tap with no marker hides the panel, that a
 * double tap zooms in one level, and that a floor-map URL gets only an alert. The second test adds
 * restaurant markers through the location-type dialog, opens that dialog again from the title's
 * accessory button, and removes the added markers from the menu while the venue marker stays. A
 * colour setting the screen cannot use falls back to the default marker colour.
 */
package com.pelnenix.swc2012.client.controller.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.ListTest;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.dialog.MapPOIDialog;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GeoMapControllerTest extends AppHost {

    @Test
    public void theAreaMapShowsItsPlacesAndTheirDetails() {
        GeoMapController area = tapLaunchItem(startToHome(), "Area Map");
        MapView map = (MapView) area.findViewById(R.id.map_view);
        assertEquals(15, map.getZoomLevel());
        // The center is held in microdegrees: 45528000 is 45.528° north and -122663500 is
        // 122.6635° west.
        assertEquals(45528000, map.getMapCenter().getLatitudeE6());
        assertEquals(-122663500, map.getMapCenter().getLongitudeE6());

        View panel = area.findViewById(R.id.location_description);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tapPlace(map, 45528900, -122662500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Convention Center", text(area, R.id.location_description_title));
        assertEquals("777 Example Blvd", text(area, R.id.location_description_address));
        assertEquals("503-555-0100", text(area, R.id.location_description_phone));
        TextView url = (TextView) area.findViewById(R.id.location_description_url);
        assertEquals("http://swc2012.example/venue", url.getText().toString());
        Spanned link = (Spanned) url.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(url);
        Intent browser = shadowOf(area).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://swc2012.example/venue", browser.getDataString());

        // No marker stands at this point yet, since restaurants are added only in the other test,
        // so the tap hides the panel.
        tapPlace(map, 45527500, -122664000);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Two down/up pairs at the same pixel, with the main looper idled 60 ms after each event,
        // reach the map as a double tap and raise the zoom from 15 to 16.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40, 40, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        assertEquals(16, map.getZoomLevel());

        // A floor map opened here has no map view; the screen only says that it is coming.
        ListTest.openUrl(area, "nx://geoMap/?mapOid=mapfloor01");
        assertEquals("Floor maps coming soon!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theLocationTypeDialogAddsAndTheMenuRemovesMarkers() {
        GeoMapController area = tapLaunchItem(startToHome(), "Area Map");
        MapView map = (MapView) area.findViewById(R.id.map_view);
        View panel = area.findViewById(R.id.location_description);

        shadowOf(area).clickMenuItem(R.id.menu_geomap_locations);
        // The menu click shows the dialog through the main looper, so the looper is idled before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MapPOIDialog dialog = (MapPOIDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        pick(dialog, "RESTAURANT");
        dialog.findViewById(R.id.dialog_geomap_location_types_done).performClick();
        assertFalse(dialog.isShowing());
        // This is the same point that had no marker in the first test; after RESTAURANT is picked
        // and Done is pressed, Cafe Uno's marker stands there.
        tapPlace(map, 45527500, -122664000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Cafe Uno", text(area, R.id.location_description_title));
        // The RESTAURANT colour read back here is rgb(230, 120, 30).
        assertEquals(Color.rgb(230, 120, 30), area.colorForLocationType("RESTAURANT"));

        View button = area.findViewById(R.id.title_image_button_accessory);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancel closes the reopened dialog, and the added markers stay until the menu removes
        // them.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_geomap_location_types_cancel).performClick();

        // Removing markers drops the restaurant marker, so its tap hides the panel again, while
        // the venue marker still answers a tap.
        shadowOf(area).clickMenuItem(R.id.menu_geomap_remove_markers);
        tapPlace(map, 45527500, -122664000);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tapPlace(map, 45528900, -122662500);
        assertEquals("Convention Center", text(area, R.id.location_description_title));
    }

    @Test
    public void aTypeWithoutAUsableColourGetsTheDefaultMarkerColour() throws Exception {
        HomeController home = startToHome();
        // The setting is written after home starts and before the map opens. RESTAURANT gets a
        // colour value the screen does not use and FACILITY has no entry, so both come out as
        // map_default_icon_color.
        setSetting("locationMarkerColors", "{\"RESTAURANT\":{\"color\":\"0.9,0.5,0.1\"}}");
        GeoMapController area = tapLaunchItem(home, "Area Map");
        int fallback = area.getResources().getColor(R.color.map_default_icon_color);
        assertEquals(fallback, area.colorForLocationType("RESTAURANT"));
        assertEquals(fallback, area.colorForLocationType("FACILITY"));
    }

    /** Taps just above the given point, on the marker that stands there if there is one. */
    private static void tapPlace(MapView map, int latitudeE6, int longitudeE6) {
        // toPixels maps the point through the map's current center and zoom; null asks it for a
        // new Point.
        Point point = map.toPixels(new GeoPoint(latitudeE6, longitudeE6), null);
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y - 20, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y - 20, 0));
        // The main clock is moved a second forward so any delayed handling of the tap has run
        // before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pick(Dialog dialog, String locationType) {
        ListView list = (ListView) dialog.findViewById(R.id.dialog_geomap_location_types_list_view);
        // findText gives the text view that shows the type, and its parent is the row. The row's
        // position and item id make performItemClick call the list's item-click listener as a tap
        // on that row would.
        View row = (View) findText(list, locationType).getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static String text(GeoMapController area, int id) {
        return ((TextView) area.findViewById(id)).getText().toString();
    }
}
