package com.pelnenix.swc2012.client.model;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * This interface registers and unregisters broadcast receivers
 * on behalf of another object.
 *
 */
public interface IBroadcastReceiverDelegate
{

	/**
	 * Register a receiver for the given filter.
	 *
	 * @param receiver
	 * @param filter
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
	
	/**
	 * Unregister a previously registered receiver.
	 *
	 * @param receiver
	 */
	public void unregisterReceiver(BroadcastReceiver receiver);
	
}
