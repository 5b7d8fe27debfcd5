/*
 * Forwards broadcast receiver registration and unregistration to a wrapped Context. Code written
 * against IBroadcastReceiverDelegate can then register receivers without holding the Context
 * itself.
 */
package com.pelnenix.swc2012.client.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// ------------------------------------------------------------------------
// Default delegate to wrap up Context methods
// ------------------------------------------------------------------------

public class SimpleBroadcastDelegate implements IBroadcastReceiverDelegate {

    /**
     * Held for the delegate's lifetime; Android requires a receiver to be unregistered on the same
     * Context it was registered on.
     */
    private final Context _context;

    public SimpleBroadcastDelegate(Context pContext) {
        _context = pContext;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver aReceiver, IntentFilter aFilter) {
        // Returns the Context's result, which is a sticky intent matching the filter or null.
        return _context.registerReceiver(aReceiver, aFilter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver aReceiver) {
        // Android throws IllegalArgumentException if this receiver was not registered on this
        // Context.
        _context.unregisterReceiver(aReceiver);
    }

}
