package com.pelnenix.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MigrationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Owns the app database: one shared SQLiteDatabase, opened on first use and kept open, which the
 * read and the write accessors both return. The database file is built from the SQL text bundled
 * as an asset when it is missing, and again on upgrade.
 */
public class StorageManager {

    /**
     * Held by code that writes to the database or swaps the database file.
     */
    public static final Object DB_MUTEX = new Object();

    public static final String DB_NAME = "bearing.db";

    /**
     * The bundled database: SQL statements, each ended by a line whose trimmed end is ';'.
     */
    private static final String DB_BUNDLE_SQL = "bearing.sql";

    /**
     * Fixed when the class loads, like FileManager's storage check.
     */
    public static final String DB_FULL_PATH = getDatabaseAbsolutePath() + DB_NAME;

    private static final Object _openLock = new Object();
    private static volatile SQLiteDatabase _database = null;

    /**
     * The database folder sits under the same storage root as FileManager's temp folder, so a file
     * built or unzipped in the temp folder can be renamed into place.
     * @return the folder path, ending with "/"
     */
    public static String getDatabaseAbsolutePath() {
        String toReturn;

        if (FileManager.getInstance().getExternalStorageAvailable()) {
            toReturn = FileManager.getAppSDCardRoot() + "/databases/";
        } else {
            toReturn = FileManager.getAppInternalStorageRoot() + "/databases/";
        }

        return toReturn;
    }

    public static SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    private static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = _database;

        if (db == null || !db.isOpen()) {
            synchronized (_openLock) {
                db = _database;
                if (db == null || !db.isOpen()) {
                    db = openDatabase();
                    _database = db;
                }
            }
        }

        return db;
    }

    /**
     * Opens DB_FULL_PATH, building it from the bundled SQL first when the file is missing.
     */
    private static SQLiteDatabase openDatabase() {
        File dbFile = new File(DB_FULL_PATH);

        if (!dbFile.exists()) {
            CCLogger.log("StorageManager:openDatabase no database at " + DB_FULL_PATH + ", creating it from " + DB_BUNDLE_SQL);
            try {
                createDatabaseFromBundle(DB_FULL_PATH);
            } catch (IOException e) {
                throw new SQLiteException("StorageManager:could not create database " + DB_FULL_PATH + ": " + e.getMessage(), e);
            }
        }

        CCLogger.log("StorageManager:openDatabase opening " + DB_FULL_PATH);
        return SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Builds a new database file at path by running the bundled SQL statements in one transaction.
     * A file already at path is replaced; on failure no file is left there.
     */
    private static void createDatabaseFromBundle(String path) throws IOException {
        File dbFile = new File(path);

        if (!FileManager.getInstance().ensureDirectoryExistsForFile(path)) {
            throw new IOException("failed to make the folder for " + path);
        }
        if (dbFile.exists() && !dbFile.delete()) {
            throw new IOException("failed to delete old file " + path);
        }

        SQLiteDatabase db = null;
        BufferedReader reader = null;
        boolean success = false;
        int count = 0;

        try {
            Context appContext = ApplicationDelegate.getContext();
            InputStream inStream = appContext.getAssets().open(DB_BUNDLE_SQL);
            reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));

            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            db.beginTransaction();
            try {
                StringBuilder statement = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.startsWith("--")) {
                        continue;
                    }

                    statement.append(line).append('\n');

                    if (trimmed.endsWith(";")) {
                        execStatement(db, statement.toString());
                        statement.setLength(0);
                        count++;
                    }
                }

                if (statement.toString().trim().length() > 0) {
                    execStatement(db, statement.toString());
                    count++;
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            success = true;
        } catch (android.database.SQLException e) {
            throw new IOException("failed to run " + DB_BUNDLE_SQL + ": " + e.getMessage(), e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CCLogger.error("StorageManager:failed to close " + DB_BUNDLE_SQL + " " + e.getMessage());
                }
            }
            if (!success) {
                SQLiteDatabase.deleteDatabase(dbFile);
            }
        }

        CCLogger.log("StorageManager:createDatabaseFromBundle ran " + count + " statements into " + path);
    }

    private static void execStatement(SQLiteDatabase db, String statement) {
        if (statement.trim().length() > 0) {
            db.execSQL(statement);
        }
    }

    /**
     * Replaces the database with a fresh one built from the bundle, keeping the user data through
     * MigrationManager, and records the manifest version as the database version.
     */
    public static void upgradeDatabase() throws IOException {
        CCLogger.log("StorageManager:upgradeDatabase");

        synchronized (DB_MUTEX) {
            MigrationManager.getInstance().saveUserData();

            // Built beside the temp files first, so a failed build leaves the current database
            // in place.
            String newDatabasePath = FileManager.getTempAbsolutePath() + DB_NAME;
            createDatabaseFromBundle(newDatabasePath);

            boolean moved = FileManager.getInstance().moveFileSafely(newDatabasePath, DB_FULL_PATH);
            if (!moved) {
                throw new IOException("StorageManager:upgradeDatabase failed to move " + newDatabasePath + " to " + DB_FULL_PATH);
            }

            forceReloadDatabase();
            MigrationManager.getInstance().restoreUserData();
            MigrationManager.getInstance().setDatabaseVersionEqualToManifestVersion();

            HomeController.setDidMigrateDb(true);
        }
    }

    /**
     * Makes the folders the asset cache uses. The event folder needs the database, for the
     * selected event.
     */
    public static void initAssetFileSystem() {
        String[] folders = new String[] {
                FileManager.getAssetAbsolutePath(),
                FileManager.getEventAssetAbsolutePath(),
                FileManager.getTempAbsolutePath() };

        for (String folderPath : folders) {
            File folder = new File(folderPath);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                CCLogger.error("StorageManager:initAssetFileSystem failed to make " + folderPath);
            }
        }
    }

    /**
     * Opens DB_FULL_PATH again, after the file was replaced. The old connection is left open, so
     * cursors that other threads are still reading from it stay valid.
     */
    public static void forceReloadDatabase() {
        CCLogger.log("StorageManager:forceReloadDatabase");

        synchronized (_openLock) {
            EntityMetadata.invalidateCache();

            _database = openDatabase();
        }
    }
}
