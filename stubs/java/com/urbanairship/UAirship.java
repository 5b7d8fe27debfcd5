// Stand-in for the Urban Airship push library's entry point (the library is not served by any
// registry): takeOff keeps the application that the push manager works with.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    private static final UAirship _shared = new UAirship();

    private Context _applicationContext;
    private boolean _flying;

    private UAirship() {
    }

    public static UAirship shared() {
        return _shared;
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        _shared._applicationContext = application.getApplicationContext();
        _shared._flying = true;
        Logger.debug("UAirship: take off, app key " + options.getAppKey() + ", transport " + options.transport);
    }

    public static void land() {
        _shared._flying = false;
        Logger.debug("UAirship: landed");
    }

    /** The application given to takeOff, or null before it. */
    public Context getApplicationContext() {
        return _applicationContext;
    }

    /** True between takeOff and land. */
    public boolean isFlying() {
        return _flying;
    }
}
