package com.pelnenix.util;

import android.util.Log;

import com.pelnenix.persistence.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logging facade over android.util.Log. No method throws, since they are called from
 * catch and finally blocks.
 */
public class CCLogger {

    private static final String DEFAULT_TAG = "Bearing";

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        try {
            Log.i(tag, String.valueOf(msg));
        } catch (Throwable t) {
            // logging must never fail the caller
        }
    }

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        try {
            Log.w(tag, String.valueOf(msg));
        } catch (Throwable t) {
            // logging must never fail the caller
        }
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        try {
            Log.e(tag, String.valueOf(msg));
        } catch (Throwable t) {
            // logging must never fail the caller
        }
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void trace(Throwable throwable) {
        try {
            Log.e(DEFAULT_TAG, String.valueOf(throwable), throwable);
        } catch (Throwable t) {
            // logging must never fail the caller
        }
    }

    /**
     * Appends a line, and the stack trace of throwable if there is one, to the local log file
     * (Paths.LOG_FILENAME in the app's storage root, external when mounted as for FileManager's
     * folders).
     */
    public static synchronized void logLocal(String msg, String tag, Throwable throwable) {
        PrintWriter writer = null;
        try {
            String root = FileManager.getInstance().getExternalStorageAvailable()
                    ? FileManager.getAppSDCardRoot() : FileManager.getAppInternalStorageRoot();
            File logFile = new File(root + "/" + Paths.LOG_FILENAME);
            File folder = logFile.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                error(tag, "CCLogger:logLocal failed to make " + folder);
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            writer = new PrintWriter(new FileWriter(logFile, true));
            writer.println(format.format(new Date()) + " " + tag + ": " + msg);
            if (throwable != null) {
                throwable.printStackTrace(writer);
            }
        } catch (Throwable t) {
            error(tag, "CCLogger:logLocal failed to write the local log " + t.getMessage());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
