/*
 * Checks the helper that turns a map or place launch item into the screen for that map's type. A
 * floor map opens the image map screen and a place on a geographic map opens the geo map screen
 * with the place's oid; that screen is then built and tapped to show the place's title. When the
 * map or location rows are deleted, the helper finishes without starting anything and shows a
 * toast instead.
 */
package com.pelnenix.swc2012.client.helper.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.google.android.maps.MapView;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.controller.map.GeoMapController;
import com.pelnenix.swc2012.client.controller.map.ImageMapController;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MapDispatchHelperTest extends AppHost {

    @Test
    public void aMapOrPlaceOpensTheScreenOfItsMapType() {
        HomeController home = startToHome();

        Activity dispatch = tapLaunchItem(home, "Venue Map");
        // The helper finishes itself after dispatching, so the test reads the intent it started.
        assertTrue(dispatch.isFinishing());
        Intent floor = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(ImageMapController.class.getName(), floor.getComponent().getClassName());
        assertEquals("mapfloor01", floor.getStringExtra("mapOid"));

        dispatch = tapLaunchItem(home, "Hotel");
        Intent area = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(GeoMapController.class.getName(), area.getComponent().getClassName());
        assertEquals("mapgeo0001", area.getStringExtra("mapOid"));
        // A place sends its map oid plus a list of location oids, here holding only the one place.
        assertEquals(Arrays.asList("locgeo0004"), area.getStringArrayListExtra("locations"));

        // The geo screen is built from the dispatched intent so it loads the same map and
        // location.
        GeoMapController hotel = Robolectric.buildActivity(GeoMapController.class, area).setup().get();
        MapView map = (MapView) hotel.findViewById(R.id.map_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap on the map, which must show the place's
        // description title.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 - 20, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 20, 0));
        assertEquals("Riverside Hotel",
                ((TextView) hotel.findViewById(R.id.location_description_title)).getText().toString());
    }

    @Test
    public void anUnknownMapOrPlaceIsReported() {
        HomeController home = startToHome();
        // Deleting the rows makes both lookups fail, giving the two error toasts.
        StorageManager.getWritableDatabase().execSQL("DELETE FROM maps WHERE oid = ?", new Object[] {"mapfloor01"});
        StorageManager.getWritableDatabase().execSQL("DELETE FROM locations WHERE oid = ?", new Object[] {"locgeo0004"});

        Activity dispatch = tapLaunchItem(home, "Venue Map");
        assertTrue(dispatch.isFinishing());
        // Nothing is started when the lookup fails; the toast is the only result.
        assertNull(shadowOf(dispatch).getNextStartedActivity());
        assertEquals("area map not found", ShadowToast.getTextOfLatestToast());

        dispatch = tapLaunchItem(home, "Hotel");
        assertTrue(dispatch.isFinishing());
        assertNull(shadowOf(dispatch).getNextStartedActivity());
        assertEquals("no locations and no map found", ShadowToast.getTextOfLatestToast());
    }
}
