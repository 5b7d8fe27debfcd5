/*
 * Collects the app's fixed file names, asset folders, storage locations and remote URLs as static
 * strings, plus helpers that build per-event paths and package-name prefixes. Most values are
 * computed once, when the class is first loaded, from whatever Event.getSelectedEvent() returns at
 * that moment, so an event has to be selected before anything touches Paths if the event-specific
 * values are to point at it. Static fields initialize top to bottom, and the URL fields rely on
 * baseSyncUrl() and the setup methods declared below them. The helper methods, by contrast, read
 * the selected event or the application package name on every call.
 */
package com.pelnenix.util;

import android.os.Environment;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.model.Event;

public class Paths {

    // ANDROID
    public static final String BEARING_ANDROID_PACKAGE = "com.pelnenix.swc2012";

    public static final String PATH_BUILD_VERSION_FILE = "buildversion.properties";
    public static final String LOG_FILENAME = "ccbearinglog.txt";
    public static final String PATH_COMMON_IMAGES = "common/images/";
    public static final String PATH_ASSET_ROOT = "";
    /**
     * Non-final and evaluated once at class load; the four paths below are concatenated from it at
     * that same time, so assigning it a new value later does not change them.
     */
    public static String PATH_SELECTED_EVENT = getSelectedEventPath();
    public static String PATH_LAUNCHITEMS = PATH_SELECTED_EVENT + "images/launch_items/";
    public static String PATH_EVENT_IMAGES = PATH_SELECTED_EVENT + "images/";
    public static String PATH_MAP_ICONS = PATH_SELECTED_EVENT + "images/map_icons/";
    public static String PATH_TEMPLATES = PATH_SELECTED_EVENT + "templates/";

    // Shared PrefsFilenames
    public static final String SHARED_PREFERENCES_FILENAME = "pelnenix_preferences";

    // SD Card Path
    public static final String SD_FILE_PATH_PERSISTENT_STORAGE = Environment.getExternalStorageDirectory().toString() + "/data/pelnenix/shared_prefs/";
    public static final String SD_FILE_PATH_PREFERENCES = SD_FILE_PATH_PERSISTENT_STORAGE + "pelnenix_preferences.bak";
    public static final String SD_FILE_PATH_LOG = SD_FILE_PATH_PERSISTENT_STORAGE + "ccbearinglog.txt";
    public static final String FILE_EXTENSION_BACKUP = "bak";
    public static final String FILE_EXTENSION_ZIP = "zip";

    // Location marker images
    public static final String LOCATION_MARKER_RESTAURANT = PATH_COMMON_IMAGES+"icons/restaurantMarker.png";
    public static final String LOCATION_MARKER_FACILITY = PATH_COMMON_IMAGES+"icons/facilityMarker.png";
    public static final String LOCATION_MARKER_PARKING = PATH_COMMON_IMAGES+"icons/parkingMarker.png";
    public static final String LOCATION_MARKER_ACCOMMODATION = PATH_COMMON_IMAGES+"icons/hotelMarker.png";

    /**
     * Calls getSelectedEventPath() again rather than reading PATH_SELECTED_EVENT, which gives the
     * same folder at load time; being final, it keeps that folder afterwards.
     */
    public static final String PATH_TWITTER_ICON = getSelectedEventPath() + "images/detail/icon_twitter_new.png";

    // Remote Asset paths
    public static final String REMOTE_SERVER_URL = "http://s3.amazonaws.com/";
    public static final String REMOTE_ASSET_FIXED_PREFIX = ".crowdc/assets/";
    public static final String REMOTE_ASSET_VARIABLE_PREFIX_PROD = "app";
    public static final String REMOTE_ASSET_VARIABLE_PREFIX_DEV = "pdev";
    public static final String REMOTE_ASSET_VARIABLE_PREFIX_STAGING = "staging";
    public static final String REMOTE_TWITTER_URL = "http://twitter.com";

    public static final String REMOTE_BASE_URL = setupRemoteBaseUrl();

    public static final String WEB_SERVICE_CLIENT_VERSION_CHECK_URL = setupVersionCheckUrl();
    public static final String NOTIFICATION_SYNC_BASE_URL = baseSyncUrl() + "/notifications";

    /**
     * Dereferences the selected event directly, so loading Paths needs a selected event; the
     * result has the form <base sync URL>/e/<oid>/documents, with /named added for the named
     * variant.
     */
    public static final String DOCUMENT_VIEWER_NAMED_BASE_URL = baseSyncUrl() + "/e/" + Event.getSelectedEvent().getOid() + "/documents/named";
    public static final String DOCUMENT_VIEWER_BASE_URL = baseSyncUrl() + "/e/" + Event.getSelectedEvent().getOid() + "/documents";

    public static final String PROPERTY_DB_MODIFIED = "db.modifiedDateTime";

    protected final static String baseSyncUrl()
    {
        // Returns null rather than throwing when no event is selected; the two setup methods below
        // test for that null.
        return (Event.getSelectedEvent() != null) ? Event.getSelectedEvent().getBaseSyncUrl() : null;
    }

    protected static String setupVersionCheckUrl()
    {
        String syncUrl = baseSyncUrl();
        if (syncUrl == null) return null;

        // Builds <sync URL>/e/<oid>/apps/latest.js from the selected event's own sync URL and oid.
        String selectedEventUrl = Event.getSelectedEvent().getBaseSyncUrl() + "/e/" + Event.getSelectedEvent().getOid();
        return selectedEventUrl + "/apps/latest.js";
    }

    protected static String setupRemoteBaseUrl()
    {
        String syncUrl = baseSyncUrl();
        // Starts from the production infix, which a null sync URL also keeps. The dev test runs
        // before the staging test, so a URL containing both markers gets the dev infix. Example: a
        // sync URL containing "staging.pelnenix" yields REMOTE_SERVER_URL + "staging" +
        // REMOTE_ASSET_FIXED_PREFIX.
        String appInfix = Paths.REMOTE_ASSET_VARIABLE_PREFIX_PROD;
        if (syncUrl == null)
        {
            appInfix = Paths.REMOTE_ASSET_VARIABLE_PREFIX_PROD;
        }
        else if (syncUrl.indexOf("dev.pelnenix") != -1)
        {
            appInfix = Paths.REMOTE_ASSET_VARIABLE_PREFIX_DEV;
        }
        else if (syncUrl.indexOf("staging.pelnenix") != -1)
        {
            appInfix = Paths.REMOTE_ASSET_VARIABLE_PREFIX_STAGING;
        }

        return REMOTE_SERVER_URL + appInfix + REMOTE_ASSET_FIXED_PREFIX;
    }

    public static String getSelectedEventPath()
    {
        Event selectedEvent = Event.getSelectedEvent();
        // Produces "events/<coid>/"; with no selected event a fixed literal segment takes the
        // coid's place, so the path keeps the same shape.
        return "events/" + (selectedEvent == null ? "AAAAAAAAAA" : selectedEvent.getCoid()) + "/";
    }

    public static String getTempDatabaseDownloadPath()
    {
        String toReturn;
        Event selectedEvent = Event.getSelectedEvent();
        // Computed on each call, so unlike the static fields it follows the currently selected
        // event; a coid X gives "db-X.zip", appended straight onto the temp path with no separator
        // added.
        String dbTempFilename = "db-" + (selectedEvent == null ? "AAAAAAAAAA" : selectedEvent.getCoid()) + ".zip";
        toReturn = FileManager.getTempAbsolutePath() + dbTempFilename;
        return toReturn;
    }

    public static String PKG_MODEL()
    {
        // Each PKG_ method reads the package name from the shared app delegate on every call and
        // appends a sub-package ending in a dot, ready for a simple class name to follow; a
        // package p gives "p.model.".
        return ApplicationDelegate.getSharedAppDelegate().getPackageName() + ".model.";
    }

    public static String PKG_CONTROLLER()
    {
        return ApplicationDelegate.getSharedAppDelegate().getPackageName() + ".controller.";
    }

    public static String PKG_CONTROLLER_HOME()
    {
        return ApplicationDelegate.getSharedAppDelegate().getPackageName() + ".controller.home.";
    }

    public static String PKG_VIEW()
    {
        return ApplicationDelegate.getSharedAppDelegate().getPackageName() + ".view.";
    }

    public static String PKG_HELPER()
    {
        return ApplicationDelegate.getSharedAppDelegate().getPackageName() + ".helper.";
    }

    public static String PKG_MODEL_LIST()
    {
        // Yields "<package>.list.", a sibling of the model package rather than a sub-package of
        // it.
        return ApplicationDelegate.getSharedAppDelegate().getPackageName() + ".list.";
    }
}
