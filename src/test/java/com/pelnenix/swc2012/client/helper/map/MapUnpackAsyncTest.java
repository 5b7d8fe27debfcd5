/*
 * Checks that the map tiles bundled with the app are unpacked into the floor1 tile folder after
 * home starts, in two cases: a start that must first answer the push-notification question, and a
 * start after a migration. Before each test, the whole tile base folder is deleted. Each test then
 * waits until the map controller's refresh flag is down and the folder exists, and lists every
 * zoom folder.
 */
package com.pelnenix.swc2012.client.helper.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.controller.map.ImageMapController;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MapUnpackAsyncTest extends AppHost {

    private File _tiles;

    /** A fresh install has no tiles yet; the app's files of earlier tests are still there. */
    @Before
    public void noTilesYet() {
        // Deleting here means the later existence check can only pass if this test unpacked the
        // tiles, not an earlier one.
        FileManager.deletePath(ImageMapHelper.absoluteTileBaseFolderForAllMaps());
        _tiles = new File(ImageMapHelper.absoluteTileBaseFolderForAllMaps(), "floor1");
    }

    @Test
    public void theBundledTilesAreUnpackedOnceThePushQuestionIsAnswered() throws Exception {
        // A start with a current database, in a new process: no migration, no push prompt shown yet.
        setSetting("appVersion", "1.0");
        HomeController.setDidMigrateDb(false);
        // The flag is static, so an earlier test could leave it set and stop the prompt from
        // showing; reflection clears it.
        ReflectionHelpers.setStaticField(HomeController.class, "_isDisplayingPushDialog", false);

        startToHome();
        // No tiles may appear while the push question is still waiting for an answer.
        assertFalse(_tiles.exists());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the wait starts polling.
        shadowOf(Looper.getMainLooper()).idle();
        // The flag must also be down, so the listing below does not race a refresh that is still
        // writing files.
        waitFor(() -> !ImageMapController._mapsAreRefreshing && _tiles.exists());
        assertTiles();
    }

    @Test
    public void aMigrationRefreshesTheTilesOfTheMaps() {
        startToHome();
        waitFor(() -> !ImageMapController._mapsAreRefreshing && _tiles.exists());
        assertTiles();
    }

    private void assertTiles() {
        // Each zoom folder holds a fixed grid: one tile at 25 and at 50, and a 2x2 grid of four at
        // 100. Only the four-entry list is sorted, because File.list gives no set order.
        assertEquals(Arrays.asList("z-2x0y0.png"), Arrays.asList(new File(_tiles, "tiles25").list()));
        assertEquals(Arrays.asList("z-1x0y0.png"), Arrays.asList(new File(_tiles, "tiles50").list()));
        String[] full = new File(_tiles, "tiles100").list();
        Arrays.sort(full);
        assertEquals(Arrays.asList("z0x0y0.png", "z0x0y1.png", "z0x1y0.png", "z0x1y1.png"), Arrays.asList(full));
    }
}
