/*
 * Turns sync messages, on the thread that owns its looper, into updates of one SyncObservable and
 * notifies that observable's observers after each one. The message object picks the change: null
 * or a table list sets the Inactive state, and a SyncState sets that state.
 */
package com.pelnenix.swc2012.client.helper.sync;

import android.os.Handler;
import android.os.Message;

import com.pelnenix.swc2012.client.service.SyncState;

import java.util.ArrayList;

public class SyncHandler extends Handler {

	protected SyncObservable _observable = new SyncObservable();

	public SyncObservable getObservable() {
		return this._observable;
	}

	public SyncHandler() {
		super();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) return;

		// Null object -- inactive state with no sync'd tables
		if (msg.obj == null){
			_observable.setSyncedTables(null);
			_observable.setSyncState(SyncState.Inactive);
			_observable.notifyObservers();
		}

		// ArrayList -- inactive state, sync'd tables
		if (msg.obj instanceof ArrayList){
			// The list is taken to hold table names as strings.
			_observable.setSyncedTables((ArrayList<String>)msg.obj);
			_observable.setSyncState(SyncState.Inactive);
			_observable.notifyObservers();
		}

		// SyncState State Change
		if (msg.obj instanceof SyncState){			
			// Observers are reached only if setSyncState marked a change, so a repeat of the
			// current state is not reported.
			_observable.setSyncState(msg.obj);
			_observable.notifyObservers();
		}
	}


}
