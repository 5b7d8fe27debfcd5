/*
 * Downloads the tiles of one map on a background thread and then tells a delegate whether that
 * worked. doInBackground records the outcome in _success, and onPostExecute, which AsyncTask runs
 * on the main thread after the background work ends, reads that flag to call either onSuccess or
 * onFailure.
 */
package com.pelnenix.swc2012.client.model.map;

import android.os.AsyncTask;

import com.pelnenix.swc2012.client.helper.sync.DownSyncHelper;
import com.pelnenix.swc2012.client.model.ISuccessFailure;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.util.CCLogger;

/**
 * Asynchronously fetches a single map's tiles and reports success or failure to the delegate.
 */
public class FetchSingleMapAsync extends AsyncTask<Void, Integer, Void> {

	private Map _mapRef;
	private ISuccessFailure _delegate;
	/**
	 * Written only in doInBackground and read in onPostExecute; it stays false unless the fetch
	 * returns without an exception.
	 */
	private boolean _success;
	
	public FetchSingleMapAsync(Map mapToFetch, ISuccessFailure delegate)
	{
		this._mapRef = mapToFetch;
		_delegate = delegate;
	}
	
	@Override
	protected Void doInBackground(Void... nothing) 
	{
		// A null map is reported as a failure without calling the download helper.
		if (_mapRef == null) {
			_success = false;
			return null;
		}
		String debugMsg = String.format("---- FetchSingleMapAsync: here we go!  fetching map %s ----", _mapRef.displayName());
		CCLogger.log(debugMsg);
		
		try 
		{
			DownSyncHelper.fetchMapTilesForMap(_mapRef,true);
		}
		catch (Exception e)
		{
			_success = false;
			e.printStackTrace();
			return null;
		}
		
		CCLogger.log("---- FetchSingleMapAsync: fetch finished with no exceptions! ----");
		_success = true;
		return null;
		
	}
	
	 @Override
	 protected void onPostExecute(Void nothing)
	 {
		 super.onPostExecute(null);
		 
		 if (_success)
		 {
			 _delegate.onSuccess();
		 }
		 else
		 {
			 _delegate.onFailure();
		 }
	 }
}
