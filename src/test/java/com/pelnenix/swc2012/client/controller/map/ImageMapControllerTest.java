/*
 * Robolectric tests of the tiled floor-plan screen. Tiles are drawn for the current zoom; the zoom
 * buttons and a pinch move the zoom between -2 and 0, and a drag scrolls. A tap marks the rooms
 * under it, and each marker opens a list or a detail of what the room holds. A detail page's
 * location link opens the plan with that room marked, and missing tiles are downloaded from the
 * test server or an alert reports no network. Each test clears the tile folder and runs real view
 * animations. The helpers send synthetic touches, idling the main looper after each, and draw the
 * window onto a canvas whose Robolectric description shows which tile and marker images were
 * drawn.
 */
package com.pelnenix.swc2012.client.controller.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.DetailController;
import com.pelnenix.swc2012.client.controller.ListTest;
import com.pelnenix.swc2012.client.controller.SimpleListController;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.view.map.ImageMapView;
import com.pelnenix.swc2012.client.view.map.LocationOverlayItem;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The shadow class below replaces Robolectric's ZoomButtonsController shadow for every test in
 * this class.
 */
@Config(shadows = ImageMapControllerTest.DeviceZoomButtonsController.class)
public class ImageMapControllerTest extends AppHost {

    /** Robolectric's own shadow skips the constructor that builds the zoom buttons; a device runs it. */
    @Implements(ZoomButtonsController.class)
    public static class DeviceZoomButtonsController {
        /**
         * Robolectric injects the ZoomButtonsController that this shadow stands for.
         */
        @RealObject private ZoomButtonsController _real;

        @Implementation
        protected void __constructor__(View ownerView) {
            // The framework constructor is run on the real object with its owner view, so the
            // zoom-button window exists for zoomButton to find.
            Shadow.invokeConstructor(ZoomButtonsController.class, _real, ClassParameter.from(View.class, ownerView));
        }
    }

    /** A device runs view animations, and a zoom takes effect when its animation ends. */
    @Before
    public void runViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    /** A fresh install has no tiles yet; the app's files of earlier tests are still there. */
    @Before
    public void noTilesYet() {
        // The tiles are deleted, so the first start's migration has to refresh them, and
        // waitForTiles waits for that refresh.
        FileManager.deletePath(ImageMapHelper.absoluteTileBaseFolderForAllMaps());
    }

    @After
    public void stopViewAnimations() {
        // setUseRealViewAnimations is a static switch, so it is turned off again to keep later
        // test classes in the run on the default.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void theFloorPlanShowsItsTilesZoomsAndPans() {
        ImageMapController floor = openFloorPlan(startToHome());
        ImageMapView map = mapView(floor);
        // The plan opens at zoom -2, which is the lowest level; the frame then draws the first
        // tile of the tiles25 set.
        assertEquals(-2, map.getZoomLevel());
        waitFor(() -> frame(floor).contains("floor1/tiles25/z-2x0y0.png"));

        // The tap comes before the first zoomButton lookup, which throws an AssertionError when no
        // window holds the button.
        tap(map, 200, 300);
        zoomButton(floor, "zoomIn").performClick();
        // A zoom takes effect only when its animation ends, so settle draws frames past the end
        // before the level is read.
        settle(floor);
        assertEquals(-1, map.getZoomLevel());
        zoomButton(floor, "zoomIn").performClick();
        settle(floor);
        assertEquals(0, map.getZoomLevel());
        // At level 0 the zoom-in button is disabled, so 0 is the top level.
        assertFalse(zoomButton(floor, "zoomIn").isEnabled());

        // A drag of +100 px in x and y moves the scroll by -100 each. For example, a scrollX of
        // 300 becomes 200, so the content follows the finger.
        int scrollX = map.getScrollX();
        int scrollY = map.getScrollY();
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 150, 150);
        touch(map, MotionEvent.ACTION_MOVE, 200, 200);
        touch(map, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(scrollX - 100, map.getScrollX());
        assertEquals(scrollY - 100, map.getScrollY());
        // After the pan, a tile of the tiles100 set, the one for level 0, comes into the frame.
        waitFor(() -> frame(floor).contains("floor1/tiles100/z0x1y1.png"));

        zoomButton(floor, "zoomOut").performClick();
        settle(floor);
        assertEquals(-1, map.getZoomLevel());
        // The fingers around (160, 200) close from 200 px apart to 50 px apart, and the shrinking
        // span zooms out from -1 to -2. At -2 zoom-out is disabled, the bottom level.
        pinch(map, 160, 200, 200, 50);
        settle(floor);
        assertEquals(-2, map.getZoomLevel());
        assertFalse(zoomButton(floor, "zoomOut").isEnabled());
    }

    @Test
    public void aTapMarksTheRoomsThereAndTheirMarkersOpenWhatTheyHold() {
        ImageMapController floor = openFloorPlan(startToHome());
        ImageMapView map = mapView(floor);
        // Pixel (36, 20) lies in a room holding two sessions and an exhibitor, and the tap places
        // one marker titled with those counts.
        tap(map, 36, 20);
        assertEquals(Arrays.asList("2 sessions, 1 exhibitor"), titles(floor));
        assertTrue(frame(floor).contains("drawable/marker_default"));
        // org0000002 is made a sponsor before the marker is tapped again, so its row in the list
        // that tap opens is highlighted.
        StorageManager.getWritableDatabase().execSQL("UPDATE organizations SET is_sponsor = ? WHERE oid = ?",
                new Object[] {1, "org0000002"});
        // A second tap on the same marker opens a SimpleListController with an activities header
        // and an organizations header, each followed by its rows.
        tap(map, 36, 20);
        SimpleListController list = open(floor);
        ListView rows = ListTest.listOf(list);
        assertEquals(Arrays.asList("activities", "Opening Keynote | Hall A", "Closing Keynote | Hall A",
                "organizations", "Acme Coffee Co | Hall A"), ListTest.rows(rows));
        // The last row is org0000002's. getView with a null convertView builds it afresh, and its
        // highlight view shows the sponsor flag.
        View sponsor = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
        assertNotNull(sponsor.findViewById(R.id.list_item_highlight_complex));

        // A tap at (28, 85) adds a second marker named after a single organization. Tapping that
        // marker opens a DetailController for org0000001 instead of a list.
        tap(map, 28, 85);
        assertEquals(Arrays.asList("2 sessions, 1 exhibitor", "Northwind Systems"), titles(floor));
        tap(map, 28, 85);
        Intent detail = shadowOf(floor).getNextStartedActivity();
        assertEquals(DetailController.class.getName(), detail.getComponent().getClassName());
        assertEquals("org0000001", detail.getStringExtra("oid"));

        // The remove-markers menu item clears every active item, and the default marker drawable
        // no longer appears in the frame.
        shadowOf(floor).clickMenuItem(R.id.menu_image_map_remove_markers);
        assertTrue(titles(floor).isEmpty());
        assertFalse(frame(floor).contains("drawable/marker_default"));
    }

    @Test
    public void aDetailPagesLocationLinkMarksItOnTheFloorPlan() {
        HomeController home = startToHome();
        // The tiles are awaited before the sponsor page opens, so the plan its link leads to can
        // draw at once.
        waitForTiles();
        Activity sponsor = tapLaunchItem(home, "Sponsor");
        TextView location = (TextView) sponsor.findViewById(R.id.view_detail_location);
        assertEquals("Booth 1", location.getText().toString());
        Spanned link = (Spanned) location.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(location);
        // The link starts a screen that in turn starts the floor plan, so the next started
        // activity is opened twice.
        ImageMapController floor = open(open(sponsor));
        assertEquals(Arrays.asList("Northwind Systems"), titles(floor));
        assertTrue(frame(floor).contains("drawable/marker_default"));
    }

    @Test
    public void missingTilesAreDownloadedOrTheMapSaysThereIsNoNetwork() throws Exception {
        HomeController home = startToHome();
        waitForTiles();
        // The plan's remote_tile_path is pointed at floor2, which has no local tiles, and the
        // server holds a package for it, so opening the plan needs a download.
        StorageManager.getWritableDatabase().execSQL("UPDATE maps SET remote_tile_path = ? WHERE oid = ?",
                new Object[] {"events/swc2012evt/map_tiles/floor2", "mapfloor01"});
        server().addAsset("events/swc2012evt/map_tiles/floor2/package-mapfloor01.zip", archiveOfTwoChunks());

        // The active network is kept so it can be restored; a null active network makes the device
        // look offline.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ImageMapController offline = tapLaunchItem(home, "Floor Plan");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This map must be downloaded over the internet, but there is no network connection!",
                shadowOf(alert).getMessage().toString());
        // The neutral button dismisses the alert, and the screen then finishes and starts
        // HomeController.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        assertEquals(HomeController.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The launch item is tapped again with the network back, and the intent it starts is built
        // into a controller so newIntent can later be sent to the same activity.
        findText(home.getWindow().getDecorView(), "Floor Plan").performClick();
        ActivityController<ImageMapController> floor = Robolectric.buildActivity(ImageMapController.class,
                shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> shadowOf(floor.get()).peekNextStartedActivity() != null);
        // After the download the screen shows a toast and starts a reload intent with forceReload
        // "1". Delivering it through newIntent redraws the plan from the floor2 tiles.
        assertEquals("Download successful!  Reloading the map.", ShadowToast.getTextOfLatestToast());
        Intent reload = shadowOf(floor.get()).getNextStartedActivity();
        assertEquals("1", reload.getStringExtra("forceReload"));
        floor.newIntent(reload);
        waitFor(() -> frame(floor.get()).contains("floor2/tiles25/z-2x0y0.png"));

        // A second map row, mapfloor02, is copied from mapfloor01's sizes and type and points at
        // floor3, which also has a package on the server but no local tiles.
        StorageManager.getWritableDatabase().execSQL("INSERT INTO maps (oid, name, display_name, map_type, height, width, "
                + "tile_size, remote_tile_path, event_oid) SELECT ?, ?, ?, map_type, height, width, tile_size, ?, event_oid "
                + "FROM maps WHERE oid = ?", new Object[] {"mapfloor02", "Floor Two", "Floor Two",
                        "events/swc2012evt/map_tiles/floor3", "mapfloor01"});
        server().addAsset("events/swc2012evt/map_tiles/floor3/package-mapfloor02.zip", archiveOfTwoChunks());
        // The mapOid and a forceReload of "0" select mapfloor02. Its download shows a spinner
        // dialog, which is gone by the time the next activity starts.
        floor.newIntent(new Intent(reload).putExtra("mapOid", "mapfloor02").putExtra("forceReload", "0"));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        waitFor(() -> shadowOf(floor.get()).peekNextStartedActivity() != null);
        assertFalse(spinner.isShowing());
    }

    @Test
    public void aMarkerWhoseSessionsAreGoneListsTheRestUnderTheirOwnHeaders() {
        ImageMapController floor = openFloorPlan(startToHome());
        tap(mapView(floor), 36, 20);
        // The room's sessions are deleted after the first tap. The list that the second tap opens
        // still starts with the activities header, with no rows under it, and the exhibitor stays
        // under organizations.
        StorageManager.getWritableDatabase().execSQL("DELETE FROM activities WHERE location_oid = ?",
                new Object[] {"locflr0001"});
        tap(mapView(floor), 36, 20);
        ListView rows = ListTest.listOf(open(floor));
        assertEquals(Arrays.asList("activities", "organizations", "Acme Coffee Co | Hall A"), ListTest.rows(rows));
    }

    /** The floor plan's tile archive behind enough noise that its tiles come in the second Range request. */
    private static byte[] archiveOfTwoChunks() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out);
                ZipInputStream tiles = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets()
                        .open("events/swc2012evt/map_tiles/floor1/package-mapfloor01.zip"))) {
            // Random(1) gives the same 600 KiB on every run, and random bytes barely shrink under
            // deflate, so the noise entry keeps its size in the archive.
            byte[] noise = new byte[600 * 1024];
            new Random(1).nextBytes(noise);
            zip.putNextEntry(new ZipEntry("noise.bin"));
            zip.write(noise);
            // Every entry of the bundled floor1 package is copied under its own name. readAllBytes
            // on a ZipInputStream reads only the current entry, up to its end.
            for (ZipEntry entry = tiles.getNextEntry(); entry != null; entry = tiles.getNextEntry()) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(tiles.readAllBytes());
            }
        }
        return out.toByteArray();
    }

    /** Waits for the refresh of the tiles that the first start's migration begins. */
    static void waitForTiles() {
        File tiles = new File(ImageMapHelper.absoluteTileBaseFolderForAllMaps(), "floor1/tiles100");
        // Both must hold: the floor1 tiles100 folder exists, and the static _mapsAreRefreshing
        // flag is false.
        waitFor(() -> tiles.isDirectory() && !ImageMapController._mapsAreRefreshing);
    }

    static ImageMapController openFloorPlan(HomeController home) {
        waitForTiles();
        return tapLaunchItem(home, "Floor Plan");
    }

    static ImageMapView mapView(Activity floor) {
        // The map_view container holds the ImageMapView as its first child.
        return (ImageMapView) ((ViewGroup) floor.findViewById(R.id.map_view)).getChildAt(0);
    }

    private static List<String> titles(ImageMapController floor) {
        List<String> titles = new ArrayList<String>();
        for (LocationOverlayItem item : floor.getActiveOverlayItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Draws the screen as the display does, stamped with the frame time, and tells what was drawn. */
    static String frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Robolectric's view shadow keeps its own drawing time; it is set by reflection to the
        // main clock's uptime so this draw uses the current time.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(root), "setDrawingTime",
                ClassParameter.from(long.class, SystemClock.uptimeMillis()));
        // The bitmap matches the decor view's size. Bitmap.createBitmap throws when the width or
        // height is 0, so the window must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        // The shadow canvas records a description of each draw, which the tests search for tile
        // paths and marker drawable names.
        return shadowOf(canvas).getDescription();
    }

    /** Draws the frames of a zoom animation until it has ended. */
    static void settle(Activity activity) {
        // The first draw starts the zoom animation at the current time. After a second on the main
        // clock, the next draws find it past its end, and the last idle runs any work posted when
        // it ended.
        frame(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(activity);
        frame(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // The main looper is idled after every event so work the view posts in response runs
        // before the next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, and a pause long enough for the next one not to make a double tap. */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // With the platform's usual 300 ms double-tap timeout, the clock moves 400 ms, so two taps
        // in a row are never joined into a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /** Two fingers at the given distance around (x, y) move to another distance and lift. */
    static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        // For x = 160 and a 200 px span, the first finger goes down at 60 and the second at 260.
        // The middle move puts them at 97.5 and 222.5, and a 50 px span ends them at 135 and 185.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - fromSpan / 2, y, 0));
        // The index of the finger going down or up sits in the action bits above
        // ACTION_POINTER_INDEX_SHIFT, and index 1 names the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | second, x, y, fromSpan));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, x, y, (fromSpan + toSpan) / 2));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, x, y, toSpan));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | second, x, y, toSpan));
        // The first finger lifts last, where the final span left it.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x - toSpan / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent fingers(long down, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half the span left of x, and finger 1 sits half the span right of it,
            // both on row y.
            coords[i].x = x + (i == 0 ? -span : span) / 2;
            coords[i].y = y;
        }
        // The event has two finger pointers. Meta state, button state, device id, edge flags,
        // source and flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The zoom button with this framework id, in the window the map's zoom controls show in. */
    static View zoomButton(Activity activity, String name) {
        // zoomIn and zoomOut are looked up as framework ids in the android package, not as the
        // app's R ids.
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        // Every root view that the shadow window manager holds is searched, since the zoom buttons
        // show in a window of their own, apart from the activity's decor view.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        throw new AssertionError("no zoom buttons shown");
    }
}
