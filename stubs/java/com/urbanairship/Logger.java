// Stand-in for the Urban Airship push library's logger (the library is not served by any
// registry): writes to the Android log, accepting null messages.
package com.urbanairship;

import android.util.Log;

public class Logger {

    public static final String TAG = "UALib";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
