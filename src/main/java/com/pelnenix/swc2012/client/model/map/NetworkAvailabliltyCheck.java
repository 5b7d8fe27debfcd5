package com.pelnenix.swc2012.client.model.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers connectivity questions from the system's ConnectivityManager.
 */
public class NetworkAvailabliltyCheck implements INetworkAvailablityCheck {

    private final ConnectivityManager _connectivityManager;

    public NetworkAvailabliltyCheck(final Context aContext) {
        _connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return true if the active network is connected
     */
    @Override
    public boolean getNetworkAvailable() {
        final NetworkInfo info = _connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean getWiFiNetworkAvailable() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public boolean getCellularDataNetworkAvailable() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Routes to single hosts cannot be asked for any more, so any path counts as reachable while
     * a network is connected.
     */
    @Override
    public boolean getRouteToPathExists(final int aPath) {
        return getNetworkAvailable();
    }

    private boolean isConnected(final int aNetworkType) {
        final NetworkInfo info = _connectivityManager.getNetworkInfo(aNetworkType);
        return info != null && info.isConnected();
    }
}
