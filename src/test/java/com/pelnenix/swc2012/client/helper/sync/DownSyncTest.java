/*
 * Exercises down sync against the test server. Rows put on the server reach local tables and
 * home's launch buttons. A failing pass leaves the database unchanged until a later pass succeeds.
 * A full database download replaces the conference data and keeps the user's own rows and
 * settings. A truncated archive unzips to nothing. Launch item icons are fetched from the asset
 * host. Each sync test starts a new process on a new device, opens home with focus, delivers the
 * started service commands, and forces a pass with passNow. The After method ends the sync threads
 * so none outlive a test.
 */
package com.pelnenix.swc2012.client.helper.sync;

import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.homeWithFocus;
import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.newProcessOnNewDevice;
import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.passNow;
import static com.pelnenix.swc2012.client.helper.sync.SyncServiceTest.runStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.DetailController;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.AssetSaveQueue;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.Activity;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.Favorite;
import com.pelnenix.swc2012.client.model.LaunchItem;
import com.pelnenix.swc2012.client.model.ListTemplate;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.swc2012.client.model.Note;
import com.pelnenix.swc2012.client.model.Organization;
import com.pelnenix.swc2012.client.model.Rating;
import com.pelnenix.swc2012.client.model.SharedContact;
import com.pelnenix.swc2012.client.model.Tagging;
import com.pelnenix.swc2012.client.model.Track;
import com.pelnenix.swc2012.client.model.User;
import com.pelnenix.util.Paths;
import com.pelnenix.util.date.DateUtility;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DownSyncTest extends AppHost {

    @After
    public void endProcessSync() throws Exception {
        // Stopping and clearing both sync threads here keeps a running pass from writing into the
        // next test's database.
        SyncServiceTest.endSync();
    }

    /**
     * Builds an insertion-ordered row from alternating key and value arguments, so row("oid", "x",
     * "name", "y") gives {oid=x, name=y}. An odd count fails with an index error on the last key,
     * and a non-String key fails the cast.
     */
    private static java.util.Map<String, Object> row(Object... keysAndValues) {
        java.util.Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static TextView launchButton(HomeController home, String label) {
        // The waits below treat a null result as the label not being shown yet.
        return findText(home.getWindow().getDecorView(), label);
    }

    @Test
    public void aPassBringsTheServersChangesAndHomeShowsThem() throws Exception {
        newProcessOnNewDevice();
        // Saving the push setting keeps the push question from interrupting home before the sync
        // starts.
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        HomeController home = homeWithFocus().get();
        // This delivers the queued start commands, so the down-sync thread exists before passNow
        // reads it.
        runStartedService();
        // The returned row is kept because the server fills in its updated_at, which the sync
        // dates are checked against below.
        java.util.Map<String, Object> party = server().putRow("launch_items", row("oid", "lauSync001", "name", "party",
                "display_name", "Closing Party", "url", "nx://whatsOn", "sequence_number", 27, "event_oid", "swc2012evt"));
        server().putRow("tracks", row("oid", "trkSync001", "name", "Hallway", "color", "10,20,30", "event_oid", "swc2012evt"));
        server().putRow("organizations", row("oid", "orgSync001", "organization_name", "Fjord Labs",
                "website_url_two", "http://fjord.example/jobs", "event_oid", "swc2012evt"));
        server().putRow("list_templates", row("oid", "ltpSync001", "list_name", "rooms", "list_level", 3, "event_oid", "swc2012evt"));
        server().putRow("activities", row("oid", "actSync001", "name", "Hack Day", "is_all_day", true,
                "updated_at", "2012-04-20 10:00:00", "event_oid", "swc2012evt"));

        // passNow cuts the thread's initial wait short and returns once the pass and its
        // notifications are done.
        passNow();
        // Home redraws its launch buttons after the pass, so this waits for the new label rather
        // than asserting at once.
        waitFor(() -> launchButton(home, "Closing Party") != null);
        // These three checks come from changes the server already holds: a renamed activity, a
        // changed summary and a deleted tagging.
        assertEquals("Sync Without Tears", Activity.findFirstByOid(Activity.class, "act0000007").getName());
        assertEquals("Timing, caching and compression", Activity.findFirstByOid(Activity.class, "act0000003").getSummary());
        assertNull(Tagging.findFirstByOid(Tagging.class, "tgg0000004"));
        assertEquals("10,20,30", Track.findFirstByOid(Track.class, "trkSync001").getColor());
        assertEquals("http://fjord.example/jobs", Organization.findFirstByOid(Organization.class, "orgSync001").getWebsiteUrlTwo());
        // The numeric list_level comes back as the string "3".
        assertEquals("3", ListTemplate.findFirstByOid(ListTemplate.class, "ltpSync001").getListLevel());
        assertTrue(Activity.findFirstByOid(Activity.class, "actSync001").isAllDay());
        // The per-table date is the latest updated_at the pass saw for activities. The new
        // activity's own stamp is earlier, so the value comes from another activity row.
        assertEquals("2012-05-02 09:30:00", AppSetting.settingValueForName("activitiesLastDownSyncDateForTableUTC"));
        assertEquals(party.get("updated_at"), AppSetting.settingValueForName("launch_itemsLastDownSyncDateForTableUTC"));
        // Dates are kept as SQL datetime strings, which order the same way as the times they hold,
        // so compareTo works as a time comparison.
        assertTrue(AppSetting.settingValueForName("lastDownSyncDateUTC").compareTo((String) party.get("updated_at")) >= 0);
    }

    @Test
    public void anErrorReplyLeavesTheDatabaseAsItWasUntilTheNextPass() throws Exception {
        newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        ActivityController<HomeController> home = homeWithFocus();
        runStartedService();
        // This is kept to show that a failing pass does not advance the overall sync date.
        String lastSync = AppSetting.settingValueForName("lastDownSyncDateUTC");
        server().putRow("launch_items", row("oid", "lauSync002", "name", "hall2", "display_name", "Hall 2",
                "url", "nx://imageMap/?mapOid=maphall002", "sequence_number", 28, "event_oid", "swc2012evt"));
        server().putRow("maps", row("oid", "maphall002", "name", "Hall 2", "display_name", "Hall 2", "map_type", "IMAGE",
                "height", 512, "width", 512, "tile_size", 256, "image_updated_at", "2012-05-10 08:00:00",
                "remote_tile_path", "events/swc2012evt/map_tiles/hall2", "event_oid", "swc2012evt"));

        // The map row points at a tile package the server does not have yet. The whole pass is
        // dropped: neither the map nor the launch item nor any other change is stored.
        passNow();
        assertNull(LaunchItem.findFirstByOid(LaunchItem.class, "lauSync002"));
        assertNull(Map.findFirstByOid(Map.class, "maphall002"));
        assertNull(Activity.findFirstByOid(Activity.class, "act0000007"));
        assertEquals(lastSync, AppSetting.settingValueForName("lastDownSyncDateUTC"));

        // The bundled floor1 package is served under the hall2 map's path, so the next pass finds
        // the tile archive it needs.
        server().addAsset("events/swc2012evt/map_tiles/hall2/package-maphall002.zip", RuntimeEnvironment.getApplication()
                .getAssets().open("events/swc2012evt/map_tiles/floor1/package-mapfloor01.zip").readAllBytes());
        SyncServiceTest.endSync();
        // Bringing home back to the front starts the sync service again, as a later return to the
        // app would; runStartedService then delivers that command.
        home.pause().stop().restart().start().resume();
        runStartedService();
        passNow();
        assertNotNull(LaunchItem.findFirstByOid(LaunchItem.class, "lauSync002"));
        assertNotNull(Map.findFirstByOid(Map.class, "maphall002"));
        assertNotNull(Activity.findFirstByOid(Activity.class, "act0000007"));
        // The new map's tiles land in the file cache under the map's remote path, with the zoom
        // and tile names taken from the package.
        assertTrue(new File(FileCacheHelper.getInstance()
                .getFullLocalPathFor("events/swc2012evt/map_tiles/hall2/tiles100/z0x0y0.png")).isFile());
    }

    @Test
    public void aFullDatabaseReplacesTheConferenceAndKeepsTheUsersData() throws Exception {
        newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        HomeController home = homeWithFocus().get();
        runStartedService();
        Favorite.toggleFavorite("activities", "act0000002");
        Contact scanned = new Contact();
        scanned.setDisplayName("Otto Scan");
        scanned.setSource("scan");
        scanned.save();
        Rating rating = new Rating();
        rating.setEntityTableName("activities");
        rating.setEntityRecordOid("act0000002");
        rating.setRating(5);
        rating.save();
        // Waiting for the up sync to stamp the rating means the rating that survives the swap is
        // an already synced one.
        waitFor(() -> Rating.findFirstByOid(Rating.class, rating.getOid()).getLastSync() != null);
        // What a registration keeps: the attendee's card as mine, and the user of the same oid.
        Contact mine = new Contact();
        mine.setOid("att0000005");
        mine.setIsMe(1);
        mine.save();
        User registered = new User();
        registered.setOid("att0000005");
        registered.setAuthenticatedOn(new Date());
        registered.save();
        String favoriteOid = Favorite.favoriteWithTableNameAndEntityOid("activities", "act0000002").getOid();
        Note.createNoteWithTableNameAndEntityOidAndText("activities", "act0000002", "bring questions").save();
        AppSetting.saveSettingValueForName("2012-05-14 08:00:00", "eventUnlockDate", true);

        // builtAt serves both as the date the server announces for the full database and as the
        // last sync date stored inside it.
        String builtAt = DateUtility.sqlRepresentationOfDatetime(new Date());
        File built = new File(RuntimeEnvironment.getApplication().getCacheDir(), "full/" + StorageManager.DB_NAME);
        built.getParentFile().mkdirs();
        // VACUUM INTO writes a consistent copy of the live database to a new file while the app
        // keeps its own connection open.
        StorageManager.getWritableDatabase().execSQL("VACUUM INTO ?", new Object[] {built.getPath()});
        SQLiteDatabase full = SQLiteDatabase.openDatabase(built.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        full.execSQL("INSERT INTO launch_items (oid, name, display_name, url, sequence_number, event_oid) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {"lauFull001", "lounge", "Speaker Lounge", "nx://whatsOn", 29, "swc2012evt"});
        full.execSQL("UPDATE app_settings SET attribute_value = ? WHERE attribute_name = ?", new Object[] {builtAt, "lastDownSyncDateUTC"});
        // User tables and user settings are emptied in the copy, so any such data seen after the
        // swap must have been kept from the device.
        for (String table : new String[] {"favorites", "contacts", "ratings", "notes", "users"}) {
            full.execSQL("DELETE FROM " + table);
        }
        full.execSQL("DELETE FROM app_settings WHERE is_user_setting = 1");
        full.close();
        // The zip holds a single entry named like the app's database, which is the name the unzip
        // step looks for.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(StorageManager.DB_NAME));
            out.write(Files.readAllBytes(built.toPath()));
        }
        server().addAsset("events/swc2012evt/db/full.zip", zip.toByteArray());
        try {
            // This announces the full database dated builtAt; the finally block clears it so later
            // tests get ordinary passes.
            server().setFullDatabase("http://s3.amazonaws.com/app.crowdc/assets/events/swc2012evt/db/full.zip", builtAt, null);
            passNow();
            // The launch item exists only in the downloaded copy, so seeing it proves the swapped
            // database is in use.
            waitFor(() -> launchButton(home, "Speaker Lounge") != null);
        } finally {
            server().setFullDatabase(null, null, null);
            // Stands for the next start of the process: home refreshes the map tiles once after a swap.
            HomeController.setDidMigrateDb(false);
        }
        // The stored date is the downloaded database's own date, not the time the pass ran.
        assertEquals(builtAt, AppSetting.settingValueForName("lastDownSyncDateUTC"));
        // The favorite keeps its oid, so it is the same row carried over, not one recreated.
        assertEquals(favoriteOid, Favorite.favoriteWithTableNameAndEntityOid("activities", "act0000002").getOid());
        Contact otto = Contact.findFirstByCriteria(Contact.class, "display_name = ?", new String[] {"Otto Scan"});
        assertEquals(scanned.getOid(), otto.getOid());
        assertEquals("scan", otto.getSource());
        assertEquals(5, Rating.findFirstByOid(Rating.class, rating.getOid()).getRating());
        // A criteria of "1=1" returns the first user row; only the kept registered user is
        // expected.
        assertEquals("att0000005", User.findFirstByCriteria(User.class, "1=1").getOid());
        assertEquals("att0000005", Contact.fetchMyContactInfo().getOid());
        // A share made after the swap is sent with the kept user as sender, so the user's identity
        // survived the swap.
        new SharedContact("att0000002").save();
        waitFor(() -> server().rows("shared_contacts").stream().anyMatch(row -> "att0000005".equals(row.get("from_user_oid"))
                && "att0000002".equals(row.get("to_attendee_oid"))));
        assertEquals("bring questions", Note.findFirstByCriteria(Note.class, "entity_record_oid = ?", new String[] {"act0000002"}).getNoteText());
        assertEquals("2012-05-14 08:00:00", AppSetting.settingValueForName("eventUnlockDate"));
    }

    @Test
    public void anArchiveCutShortUnzipsToNothingToSwapIn() throws Exception {
        // The archive has a small text entry first, then a database entry of 65536 random bytes.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("whole".getBytes());
            out.putNextEntry(new ZipEntry(StorageManager.DB_NAME));
            byte[] data = new byte[65536];
            // A fixed seed makes the bytes repeat from run to run. Random data barely compresses,
            // so the database entry stays near 64 KiB and cutting the archive at half its size
            // lands inside that entry.
            new Random(1).nextBytes(data);
            out.write(data);
        }
        // A download cut short, where the database download is kept.
        File cut = new File(Paths.getTempDatabaseDownloadPath());
        cut.getParentFile().mkdirs();
        Files.write(cut.toPath(), Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        // null means no database file came out of the unzip, so there is nothing to swap in.
        assertNull(FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(cut.getPath(), FileManager.getTempAbsolutePath(), StorageManager.DB_NAME));
    }

    @Test
    public void aSyncedAssetIsFetchedFromTheAssetHostAndAMissingOneLeavesNoIcon() throws Exception {
        newProcessOnNewDevice();
        AppSetting.saveSettingValueForName("0", "enablePushNotifs", true);
        ActivityController<HomeController> home = homeWithFocus();
        runStartedService();
        // A detail page with gallery images stops the download thread while it fetches them.
        Thread queue = AssetSaveQueue.getInstance();
        findText(home.get().getWindow().getDecorView(), "Sponsor").performClick();
        ActivityController<DetailController> sponsor = Robolectric.buildActivity(DetailController.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // This waits up to 10 seconds for the stopped queue thread to end, so the icon below is
        // fetched after that thread is gone.
        queue.join(10000);
        sponsor.pause().stop().destroy();
        // The raffle icon is a full URL on the asset host. The quiz icon is a relative path for
        // which the server has no file.
        String icon = server().getBaseUrl() + "/assets/events/swc2012evt/images/launch_items/party.png";
        server().addAsset("events/swc2012evt/images/launch_items/party.png", RuntimeEnvironment.getApplication()
                .getAssets().open("events/swc2012evt/images/launch_items/whatson.png").readAllBytes());
        server().putRow("launch_items", row("oid", "lauSync003", "name", "raffle", "display_name", "Raffle",
                "url", "nx://whatsOn", "sequence_number", 30, "asset_file_name", icon, "event_oid", "swc2012evt"));
        server().putRow("launch_items", row("oid", "lauSync004", "name", "quiz", "display_name", "Quiz",
                "url", "nx://whatsOn", "sequence_number", 31, "asset_file_name", "events/swc2012evt/images/launch_items/quiz.png",
                "event_oid", "swc2012evt"));

        passNow();
        File cached = new File(FileCacheHelper.getInstance().getFullLocalPathFor(icon));
        // The file cache stores the asset under a local path derived from the same URL, so its
        // presence shows the download finished.
        waitFor(cached::isFile);
        // Pausing and resuming makes home read its launch items again, now with the cached icon on
        // disk.
        home.pause().resume();
        waitFor(() -> launchButton(home.get(), "Raffle") != null);
        // Index 1 of getCompoundDrawables is the top drawable, where the launch button shows its
        // icon.
        assertNotNull(launchButton(home.get(), "Raffle").getCompoundDrawables()[1]);
        assertNull(launchButton(home.get(), "Quiz").getCompoundDrawables()[1]);
        // The failed fetch leaves no local file, so the quiz button has no icon.
        assertFalse(FileCacheHelper.getInstance().assetExistsLocally("events/swc2012evt/images/launch_items/quiz.png"));
    }
}
