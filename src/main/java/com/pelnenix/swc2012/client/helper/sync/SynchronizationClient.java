/*
 * Owns one down-sync thread and one up-sync thread and starts, re-arms or stops them on request.
 * Each start call leaves a thread that is syncing alone, creates and starts it when absent, and
 * re-arms a live one by clearing its kill flag and updating its delay. A dead one is replaced by
 * stopping it and recursing with a 20 second delay. Only the down-sync thread is given the shared
 * SyncHandler, which carries sync state to its observers.
 */
package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.util.CCLogger;

public class SynchronizationClient {
    // =============
    // = Singleton =
    // =============
    private static final SynchronizationClient _instance = new SynchronizationClient();

    public synchronized static SynchronizationClient getInstance() {
        return _instance;
    }
    // ==============
    // = Properties =
    // ==============
    private DownSyncClientThread _downSyncThread = null;
    private UpSyncClientThread _upSyncThread = null;
    /**
     * Created once here and handed to every down-sync thread built later, so observers registered
     * on it stay attached across thread replacements.
     */
    protected SyncHandler _handler;

    // ================
    // = Construction =
    // ================
    private SynchronizationClient() {
        super();
        _handler = new SyncHandler();
    }

    // ===========================
    // = Sync thread abstraction =
    // ===========================
    public void startDownSyncThread(long delay) {
		CCLogger.log("SyncClient:startDownSyncThread");

        // A thread already in the middle of a sync is left alone, and its delay is not changed.
        if (_downSyncThread != null && _downSyncThread.isSyncing()) {
			CCLogger.log(" !!!!! Already DOWN syncing in another thread -- leaving !!!!!");
        } else if (_downSyncThread == null) { // not yet created
            _downSyncThread = new DownSyncClientThread();
            _downSyncThread.setKillThread(false);
            // The delay is set before start, so the thread's first wait reads it.
            _downSyncThread.setStartDelay(delay);
            _downSyncThread.setSyncHandler(_handler);
            _downSyncThread.start();            
            _downSyncThread.setStartDelay(delay);
        } else if (_downSyncThread.isAlive()) {
            // A live thread that is idle between passes is re-armed: clearing the kill flag keeps
            // its loop running, and the new delay applies to its next pass.
            _downSyncThread.setKillThread(false);
            _downSyncThread.setStartDelay(delay);
        } else { // The thread is dead: stop it and create a new one
            try {
                // A Thread object cannot be started twice, so a dead thread is flagged,
                // interrupted and dropped, and a fresh one is built through the null branch. The
                // 200 ms pause and the fixed 20 second delay apply to the replacement whatever
                // delay was passed in.
                stopDownSyncThread();               
            
                Thread.sleep(200);
                _downSyncThread = null;
                startDownSyncThread(20*1000);
            } catch (Exception e) {
				CCLogger.log("SyncClient: --- Interrupt in startDownSyncThread ---");
            }
        }
    }    
    
    public SyncHandler getSyncHandler() {
        return _handler;
    }
    
    public void stopDownSyncThread() throws InterruptedException {
		CCLogger.log("stopDownSyncThread");
        
        // The kill flag lets the loop exit at its next check, and the interrupt can wake the
        // thread from a sleep so that check comes sooner.
        if (_downSyncThread != null)  
            _downSyncThread.setKillThread(true);                    
            
        // Both branches interrupt, so any existing thread is interrupted whatever its syncing
        // state.
        if (_downSyncThread != null && _downSyncThread.isAlive() && _downSyncThread.isSyncing())
            _downSyncThread.interrupt();
        else if (_downSyncThread != null) 
            _downSyncThread.interrupt();                        
    }

    public void startUpSyncThread(long delay) {  
		CCLogger.log("SyncClient:startUpSyncThread");                

        if (_upSyncThread != null && _upSyncThread.isSyncing()) {
			CCLogger.log(" !!!!! Already UP syncing in another thread -- leaving !!!!!");
        } else if (_upSyncThread == null) { // not yet created
            _upSyncThread = new UpSyncClientThread();         
            _upSyncThread.setKillThread(false);
            _upSyncThread.setStartDelay(delay);
            _upSyncThread.start();
        } else if (_upSyncThread.isAlive()) {
            _upSyncThread.setKillThread(false);
            _upSyncThread.setStartDelay(delay);
			// The up-sync thread also needs its upload flag set again, because it clears that flag
			// after each pass.
			_upSyncThread.setDoUpSync(true);
        } else { // The thread is dead for some reason
            try {
                stopUpSyncThread();
                
                Thread.sleep(200);
                _upSyncThread = null;
                startUpSyncThread(20*1000);
            } catch (Exception e) {
				CCLogger.log("SyncClient: --- Interrupt in startUpSyncThread ---");
            }
        }
    }
    
    public void stopUpSyncThread() throws InterruptedException {  
		CCLogger.log("SyncClient:stopUpSyncThread");
        
        if (_upSyncThread != null)
            _upSyncThread.setKillThread(true);
            
        if (_upSyncThread != null && _upSyncThread.isAlive() && _upSyncThread.isSyncing())
            _upSyncThread.interrupt();
        else if (_upSyncThread != null)
            _upSyncThread.interrupt();        
    }
    
    public void stopSync() throws InterruptedException {
        this.stopDownSyncThread();
        this.stopUpSyncThread();
    }

    public void startSync(long delay) {
        this.startDownSyncThread(delay);
        this.startUpSyncThread(delay);
    }

    public void backgroundSync() {

    }

    public boolean isSyncing() {
        boolean _isSyncing = false;
        // Reports whether either thread is alive, not whether data is moving; a thread idle
        // between polls counts as syncing.
        if (_downSyncThread == null && _upSyncThread == null) {
            return _isSyncing;
        }
        if (_downSyncThread != null && _downSyncThread.isAlive())
            _isSyncing = true;
        else if (_upSyncThread != null && _upSyncThread.isAlive())
             _isSyncing = true;
        return _isSyncing;
    }
}
