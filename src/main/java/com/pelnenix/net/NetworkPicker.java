/*
 * Lazily created single instance for network queries; it always reports no network choice and
 * always reports being in coverage.
 */
package com.pelnenix.net;

public class NetworkPicker
{
    /** Singleton instance */
    static NetworkPicker _instance;
    
    /** Allows representing what the previous network choice was */
    int _lastNetworkChoice = NetworkChoice.CONNECTION_NONE;

    private NetworkPicker() {
    }

    public static NetworkPicker getInstance()
    {
        if (_instance == null)
        {
            _instance = new NetworkPicker();
        }

        return _instance;
    }
    
    public int bestNetworkChoice()
    {
        return NetworkChoice.CONNECTION_NONE;
    }


    public static boolean isInCoverage() {
        boolean outOfCoverage = false;
        // outOfCoverage is fixed at false, so this always returns true.
        return false == outOfCoverage;
    }
    
    /**
     * The field is package-visible and starts at CONNECTION_NONE; no method in this class updates
     * it.
     */
    public int getLastNetworkChoice() {
        return _lastNetworkChoice;
    }

}
