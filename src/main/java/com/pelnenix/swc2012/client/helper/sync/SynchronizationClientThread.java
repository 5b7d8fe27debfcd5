/*
 * Base for the polling sync threads. It holds the start delay, poll interval, kill flag and
 * syncing flag, which SynchronizationClient sets and reads from another thread, and logs the
 * timing around one pass. Subclasses supply run and decide how these fields drive their loop.
 */
package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.util.CCLogger;

import java.util.Date;

public abstract class SynchronizationClientThread extends Thread  {

	// ==============
	// = Properties =
	// ==============
	protected long _startDelay = 0; // in milliseconds
	protected boolean _isSyncing;
	protected long _startTime;
	/**
	 * Default wait between passes is one minute.
	 */
	protected long _pollInterval = 60 * 1000; // in milliseconds
	protected boolean _killThread = false;


	// ================
	// = Construction =
	// ================
	public SynchronizationClientThread(String name) {
		super(name);
	}	

	// =================================
	// = Abstracted parent thread code =
	// =================================
	@Override
	public abstract void run();

	@Override
	public void interrupt() {
		// Logs whether a pass was running when the interrupt arrived, then delivers it.
		CCLogger.log("SynchronizationClientThread:interrupt thread " + (_isSyncing?"WAS":"WAS NOT") + " syncing");
		super.interrupt();
	}

	// ======================
	// = Abstracted getters =
	// ======================
	public boolean isKillThread() {
		return _killThread;
	}
	public void setKillThread(boolean killThread) {
		_killThread = killThread;
	}
	public void logStart() {
		CCLogger.log("========== Sync Start ==========");
		synchronized (this) {
			// The start time is written under the thread's own lock; logEnd reads it without
			// taking the lock.
			_startTime = (new Date()).getTime();
		}
	}
	public void logEnd() {
		long _endTime = (new Date()).getTime();
		long syncTime = _endTime - _startTime;
		int minutes = (int)(syncTime/(60*1000));
		// Example: 125000 ms gives minutes 2 and seconds (125000 % 60000) / 1000 = 5, logged as
		// "2m:5s".
		int seconds = (int)((syncTime%(60*1000))/1000);
		String formattedTime = minutes + "m:" + seconds + "s";
		CCLogger.log("========== Sync END " + formattedTime + "==========");
	}

	// ======================
	// = Abstracted setters =
	// ======================
	public long getStartDelay() {
		return _startDelay;
	}
	public void setStartDelay(long startDelay) {
		_startDelay = startDelay;
	}

	public boolean isSyncing() {
		return this._isSyncing;
	}

	public long getPollInterval() {
		return _pollInterval;
	}

	public void setPollInterval(long pollInterval) {
		this._pollInterval = pollInterval;
	}
}
