/*
 * Background loop that uploads local changes to the server. Each pass waits the start delay,
 * uploads if the upload flag is set, then clears the flag and sleeps for the poll interval;
 * SynchronizationClient sets the flag again to ask for another upload. An upload runs in one
 * database transaction under the shared storage mutex. It sends tables that need a user first when
 * a user exists, then the general tables, and writes "lastUpSyncDateUTC" with the same sync date.
 */
package com.pelnenix.swc2012.client.helper.sync;

import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.util.CCLogger;

import java.util.Date;

public class UpSyncClientThread extends SynchronizationClientThread  {

    // ==============
    // = Properties =
    // ==============
    protected boolean _doUpSync = true;
    
	// ================
	// = Construction =
	// ================
	public UpSyncClientThread() {
		super("UpSyncClientThread");
	}
    
	// =================================
	// = Abstracted parent thread code =
	// =================================
	@Override
	public void run() {
        try {
            while (!_killThread) {
                // The start delay is waited before every pass, not only the first, and an
                // interrupt during it is only logged, so the pass still runs.
                if (_startDelay > 0) {
                    try {
                        Thread.sleep(_startDelay);
                    } catch (InterruptedException ie) {
                        CCLogger.warn("UpSyncClientThread:run interrupted while sleeping on start");
                    }
                }
                // Don't upsync if you don't want to
                if (_doUpSync) {
                    logStart();
					sendChangesToServer();
					
                    logEnd();
                }
                synchronized(this) {
                    _isSyncing = false;
                    // With the flag cleared, later passes stay idle until setDoUpSync(true) is
                    // called.
                    _doUpSync = false;
                }
                try {
                    Thread.sleep(_pollInterval);
                } catch (InterruptedException ie) {
                    CCLogger.warn("DownSyncClientThread:run interrupted while sleeping");
                    // An interrupt during the poll sleep is rethrown so the outer catch ends the
                    // thread; SynchronizationClient then finds it dead and builds a new one on its
                    // next start.
                    throw new InterruptedException("Call for interrupt while sync-sleeping");
                }
            }
        } catch (Exception ex) {
            logEnd();
            // The exception is not re-thrown: nothing higher up would catch it.
        } catch (Throwable t) {
            
        }
    }
	
	public void sendChangesToServer() {
		CCLogger.log("UpSyncClientThread:sendChangesToServer");
        // A caller arriving while an upload is running returns at once, so two uploads do not run
        // side by side.
        if (_isSyncing) {
			CCLogger.log(" !!!!! Already syncing in another thread -- leaving !!!!!");
			return;
		}
		synchronized (this) {
            // A kill request seen here cancels the pass before the thread is marked as syncing.
            if (_killThread) { interrupt(); return; }
			_isSyncing = true;
		}
		
		// All uploads run in one database transaction, guarded by the shared DB mutex
		SQLiteDatabase db = null;
        // Holding the shared mutex for the whole upload keeps other code that locks it from using
        // the database while this transaction is open.
        synchronized (StorageManager.DB_MUTEX) {			
            try {
                // Prepare for uploading local changes
                db = StorageManager.getWritableDatabase();
                UpSyncHelper helper = new UpSyncHelper();
        
                // One timestamp, taken before any table is sent, is used for every table and for
                // the stored last upsync date, so all tables in a pass share one sync point.
                Date syncEffectiveDateUTC = new Date();
        
                db.beginTransaction();
        
                // Tables that need a user are sent only when a user exists locally; general tables
                // are sent either way.
                if (UserSyncHelper.getInstance().userExists()) {
                    
                    String[] upsyncAuthorizedTables = helper.getUpSyncAuthenticatedTables();
					for (String currentTable : upsyncAuthorizedTables) 
                        helper.upSyncTableToServerWithSyncDate(currentTable, syncEffectiveDateUTC);
                    
					CCLogger.log("Upsynced authorized tables");
                }
        
                /* Up sync all other tables  */
                String[] generalTables = helper.getUpSyncGeneralTables();
				for (String currentTable : generalTables) 
                    helper.upSyncTableToServerWithSyncDate(currentTable, syncEffectiveDateUTC);
                
				CCLogger.log("Upsynced authorized tables");
        
                // Reached only if every table upload returned without throwing; any exception
                // jumps to the catch, and ending the transaction without this mark rolls it back.
                db.setTransactionSuccessful();            
        
                // Only update the upsync date if we were successful. 
                // Do this inside the transaction so that if something fails, everything gets rolled back.
                helper.persistSyncAppSetting("lastUpSyncDateUTC", syncEffectiveDateUTC);
                
            } catch (Exception e) {
				// The error is logged and not rethrown, so the loop goes on to its poll sleep.
				CCLogger.log("!!!!! UpSyncClientThread:sendChangesToServer Error in sync: rolling back !!!!!");                        
            }  finally {
                if (db !=null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        CCLogger.error("UpSyncClientThread:contactFromForm encountered error " + e.getMessage());
                    }
                }
                // Reset in finally so that a failed upload does not leave later passes stopped by
                // the check at the top.
                _isSyncing = false;
            }
        }
    }
	
    @Override
    public void logStart() {
		CCLogger.log(">>>>> Up Sync Start");
    }
    @Override
    public void logEnd() {
		CCLogger.log(">>>>> Down Sync Start");
    }
    
    public boolean isDoUpSync() {
        return _doUpSync;
    }
    
    /**
     * SynchronizationClient calls this to ask a live thread for another upload on its next pass.
     */
    public void setDoUpSync(boolean doUpSync) {
        _doUpSync = doUpSync;
    }
}
