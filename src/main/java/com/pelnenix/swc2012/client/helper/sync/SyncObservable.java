/*
 * Holds the latest sync state and synced table names and tells registered observers when they
 * change. Setting the tables always marks a change, while setting the state marks one only when it
 * differs, and any state other than Inactive clears the table list. After each notification a
 * Failed state drops back to Inactive.
 */
package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.swc2012.client.service.SyncState;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SyncObservable extends Observable {

	protected SyncState _state = SyncState.Inactive;
	protected ArrayList<String> _syncedTables =  new ArrayList<String>();

	public void setSyncedTables(ArrayList<String> syncedTables) {
		if (this._syncedTables != syncedTables) {
			this._syncedTables = syncedTables;
		}
		// Marked as changed even when the same list is passed, so a resent table list still
		// notifies.
		setChanged();
	}

	public ArrayList<String> getTables() {
		return this._syncedTables;
	}

	public void setSyncState(Object obj) {
		if (obj != null && obj instanceof SyncState) {
			if (obj != this._state) {
				this._state = (SyncState) obj;
				// Table names belong only to the inactive state; entering any other state discards
				// them, so observers see null.
				if (this._state != SyncState.Inactive) {
					this._syncedTables = null;
				}
				setChanged();
			}
		}
	}

	public SyncState getSyncState() {
		return this._state;
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		CCLogger.log(this.toString()+":addObserver("+this.countObservers()+")"+observer.toString());
	}

	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
		CCLogger.log(this.toString()+":deleteObserver("+this.countObservers()+")"+observer.toString());
	}

	@Override
	public void notifyObservers() {
		super.notifyObservers();

		// Failed is reported once, then reset to Inactive
		if (this._state == SyncState.Failed) {
			// Observers see Failed for one notification only; the next state change is compared
			// against Inactive.
			this._state = SyncState.Inactive;
		}
	}

	
}
