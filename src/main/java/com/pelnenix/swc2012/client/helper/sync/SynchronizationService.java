/*
 * An Android service that keeps the down-sync thread running. Each start command asks
 * SynchronizationClient to start or re-arm down-sync with a 20 second delay, and destroying the
 * service stops both sync threads. Binding returns null, so clients cannot bind to it.
 */
package com.pelnenix.swc2012.client.helper.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelnenix.swc2012.client.service.ADatabaseService;
import com.pelnenix.util.CCLogger;

public class SynchronizationService extends ADatabaseService {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startSync(intent);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and so starts down-sync again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSync();
	}

	private void startSync(Intent theIntent) {
		try {
			// Only down-sync is started here; up-sync is left to other callers of
			// SynchronizationClient.
			SynchronizationClient.getInstance().startDownSyncThread(1000 * 20);
		} catch (Exception e) {
			// Errors, including any Throwable, are logged so that a sync failure does not escape
			// the lifecycle callback.
			CCLogger.error("SyncService:startSync" + e.getMessage());
		} catch (Throwable t) {
			CCLogger.error("SyncService:startSync" + t.getMessage());
		}
	}

	private void stopSync() {
		try {
			SynchronizationClient.getInstance().stopSync();
		} catch (Exception e) {
			CCLogger.error("SyncService:stopSync" + e.getMessage());
		} catch (Throwable t) {
			CCLogger.error("SyncService:stopSync" + t.getMessage());
		}
	}
}
