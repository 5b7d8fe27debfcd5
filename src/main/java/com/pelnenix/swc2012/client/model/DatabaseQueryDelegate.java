package com.pelnenix.swc2012.client.model;

import android.widget.ListAdapter;

/**
 * This interface is implemented on an object to make itself a delegate.  It specifies
 * callback methods that will be invoked during the lifetime of a query.
 *
 */
public interface DatabaseQueryDelegate {

	
	/**
	 * This method should return true if the delegate is no longer interested in data
	 * presented by the adapter for this query.
	 */
	public boolean willBeDestroyed();
	
	/**
	 * Called when the adapter is being fetched.
	 */
	public void fetchingAdapter();
	
	/**
	 * Called with the adapter once it is ready.
	 */
	public void adapterReady(ListAdapter adapter);
	

	 
}
