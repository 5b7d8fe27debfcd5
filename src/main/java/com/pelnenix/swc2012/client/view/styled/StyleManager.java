package com.pelnenix.swc2012.client.view.styled;

import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.swc2012.client.helper.sync.SyncHandler;
import com.pelnenix.swc2012.client.helper.sync.SyncObservable;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * A Styles helper object for Views so that they can observe the SyncObservable object
 * using Android's built in Observable object and thereby refresh the colors of all of
 * the styled components below the given view.
 */
public class StyleManager implements Observer{

	View _view;
	
	/**
	 * Use this constructor to have the StyleManager behave on the subviews of the 
	 * passed in View.
	 * 
	 * @param view  The View to apply the StyleManager's behavior to.
	 */
	public StyleManager(View view) {
		// Registers with the sync observable immediately. That observable keeps this object and
		// the view reachable until onDestroy is called.
		_view = view;
		SyncHandler syncHandler = SynchronizationClient.getInstance().getSyncHandler();
		syncHandler.getObservable().addObserver(this);
	}
	
	/**
	 * Remove the StyleManager before destroying it.
	 * Call this method when the application layer no longer needs this object. 
	 */
	public void onDestroy() {
		SyncHandler syncHandler = SynchronizationClient.getInstance().getSyncHandler();
		syncHandler.getObservable().deleteObserver(this);
		// After this, refreshColorValues does nothing, because a null view matches neither
		// instanceof check.
		_view = null;
	}

	/**
	 * Recursively calls refreshColorValues() on all IStyleable children of
	 * the passed in view.
	 *
	 * @param view View to refresh colors on (recurse down)
	 */
	private void refreshColorValues(View view) {

		// Depth-first: every child subtree is refreshed before the view itself.
		if (view instanceof ViewGroup) {
			//Refresh all children
			int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; i++) {
				refreshColorValues(((ViewGroup) view).getChildAt(i));
			}
		}

		//Refresh our own colors after the children.
		try {
			if (view instanceof IStyleable) {
				((IStyleable) view).refreshColorValues();
			}
		}
		catch (Exception e) {
			CCLogger.error(toString()+ ":refreshColorValues encountered error "+ e.getMessage());
		}
	}

	/**
	 * Relay to refreshColorValues(View view).
	 * This method exists so that external sources can trigger a refresh of the
	 * color values.
	 */
	public void refreshColorValues() {
		refreshColorValues(_view);
	}

	/**
	 * Refreshes the colors when a sync touched the app_settings table.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Notifications from any other observable, or without a table list, are ignored.
		final SyncObservable syncObservable = (observable instanceof SyncObservable ? (SyncObservable)observable : null);
		final ArrayList<String> tables = (syncObservable == null ? null : syncObservable.getTables());

		if (tables != null && tables.contains("app_settings")) {
			// We got a refresh colors message 
			refreshColorValues(_view);
		}
	}
}
