package com.pelnenix.swc2012.client.service;

import android.app.Service;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.util.CCLogger;

/**
 * A service that works on the app database. The database is opened when the service is created
 * and is left open afterwards, since it is shared with the rest of the app.
 */
public abstract class ADatabaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            StorageManager.getWritableDatabase();
        } catch (Exception e) {
            CCLogger.error(getClass().getSimpleName() + ":onCreate failed to open the database " + e.getMessage());
        }
    }
}
