/*
 * Runs a background thread that takes relative file names from a FIFO list one at a time and hands
 * each to FileCacheHelper to fetch and store locally, pausing between items. putToQueue and
 * getFromQueue share the list under its own monitor, so producers can add names from any thread.
 * The loop ends when the kill flag is set or the thread is interrupted. After that, getInstance
 * starts a fresh thread that takes over the same list.
 */
package com.pelnenix.swc2012.client.helper;

import com.pelnenix.util.CCLogger;

import java.util.LinkedList;

public class AssetSaveQueue extends Thread {
	/**
	 * Volatile, so every thread sees the latest thread stored here.
	 */
	private static volatile AssetSaveQueue _instance = null;

	private LinkedList<String> _fetchAndSaveQueue = new LinkedList<String>();

	private boolean _killThread = false;

	private AssetSaveQueue() {
	}
	
	/**
	 * The thread is started before it is stored in _instance. A thread that has ended (see
	 * setKillThread) is replaced by a new one that takes over what was queued.
	 */
	public static AssetSaveQueue getInstance() {
		if (_instance == null || !_instance.isAlive()) {
			AssetSaveQueue queue = new AssetSaveQueue();
			if (_instance != null) {
				// Hands over the same list object, so names queued before the old thread ended
				// still get fetched.
				queue._fetchAndSaveQueue = _instance._fetchAndSaveQueue;
			}
			queue.start();
			_instance = queue;
		}

		return _instance;
	}
	
	public void putToQueue(String relativeFileName) {
		if (relativeFileName != null) {
			synchronized (_fetchAndSaveQueue) {
				_fetchAndSaveQueue.add(relativeFileName);
			}
		}
	}

	protected String getFromQueue() {
		String toReturn = null;
		synchronized (_fetchAndSaveQueue) {
			if (_fetchAndSaveQueue.size() > 0) {
				toReturn = _fetchAndSaveQueue.get(0);
				// Removes from the head, so names are processed in the order they were added.
				_fetchAndSaveQueue.remove(0);
			}
			return toReturn;
		}
	}
	
	public void run() {
		CCLogger.log("AssetSaveThread: Starting.");
		try {
			while (!_killThread) {

				String currentFileName = getFromQueue();
				// The 100 ms default is also the pause when the queue is empty.
				long sleepTime = 100; // ms

				if (currentFileName != null) {
					try {

						long startTime = System.currentTimeMillis();
						FileCacheHelper.getInstance().synchronouslyFetchRemoteFileToLocal(currentFileName);

						// sleep for a fifth of the time the last fetch took, but at least 100 ms
						long fetchDuration = System.currentTimeMillis() - startTime;
						// For example, a 2000 ms fetch gives 400 ms; a 300 ms fetch gives 60,
						// which is below 100, so 100 ms is used.
						long sleepTimeTest = (long)(((double)fetchDuration) * 0.2);  

						if (sleepTimeTest > sleepTime) {
							sleepTime = sleepTimeTest;
						}
					} catch (Throwable e) {
						CCLogger.log("AssetSaveThread: Exception " + e.getClass() + " while fetching and saving." );
					}
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					CCLogger.log("SyncClientThread:run interrupted while sleeping");
					// Thrown again so the outer catch ends the loop and the thread.
					throw new InterruptedException("Call for interrupt while sync-sleeping");
				}
			}
		} catch (InterruptedException e) {
			CCLogger.error("AssetSaveQueue:run interrupted exception, " + e.getMessage());
		} catch (Throwable t) {
			CCLogger.error("AssetSaveQueue:run throwable, " + t.getMessage());
		}
		CCLogger.log("AssetSaveThread: Stopping.");
	}
	
	public boolean isKillThread() {
    	return _killThread;
	}
	
	public void setKillThread(boolean killThread) {
    	// The loop reads this only at the top of each pass, so the current fetch and sleep finish
    	// first.
    	_killThread = killThread;
	}
}
