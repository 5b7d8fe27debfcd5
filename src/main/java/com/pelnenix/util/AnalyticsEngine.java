package com.pelnenix.util;

import android.os.SystemClock;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Records user actions. There is no analytics service, so each action is written to the log with
 * its properties and the up time since startAnalytics, or since a session_start logged while
 * stopped (a visit after the user came back).
 */
public class AnalyticsEngine {

    private static AnalyticsEngine _instance = null;

    // SystemClock.elapsedRealtime() at startAnalytics; 0 while analytics are stopped.
    private long _startTime = 0L;

    private AnalyticsEngine() {
    }

    public static synchronized AnalyticsEngine getInstance() {
        if (_instance == null) {
            _instance = new AnalyticsEngine();
        }
        return _instance;
    }

    public synchronized void startAnalytics() {
        _startTime = SystemClock.elapsedRealtime();
        CCLogger.log("AnalyticsEngine:startAnalytics");
    }

    public synchronized void stopAnalytics() {
        _startTime = 0L;
        CCLogger.log("AnalyticsEngine:stopAnalytics");
    }

    /**
     * Logs the app exit action with the time since startAnalytics. Does nothing while stopped.
     */
    public synchronized void logAppUpTime() {
        if (_startTime == 0L) {
            CCLogger.log("AnalyticsEngine:logAppUpTime analytics not started");
            return;
        }

        String action;
        try {
            action = ApplicationDelegate.resourceStringNamed(R.string.analytics_app_exit);
        } catch (Exception e) {
            CCLogger.warn("AnalyticsEngine:logAppUpTime no app exit action name " + e.getMessage());
            action = "app_exit";
        }

        HashMap<String, String> properties = new HashMap<String, String>(1);
        properties.put("up_time", String.valueOf(upTimeSeconds()));
        logActionWithProperties(action, properties);
    }

    public void logAction(String action) {
        logActionWithProperties(action, null);
    }

    public synchronized void logActionWithProperties(String action, Map<String, String> properties) {
        if (_startTime == 0L && "session_start".equals(action)) {
            _startTime = SystemClock.elapsedRealtime();
        }
        StringBuilder line = new StringBuilder("AnalyticsEngine:action ").append(action);
        if (properties != null) {
            line.append(' ').append(properties);
        }
        if (_startTime != 0L) {
            line.append(" up_time=").append(upTimeSeconds()).append('s');
        }
        CCLogger.log(line.toString());
    }

    private long upTimeSeconds() {
        return (SystemClock.elapsedRealtime() - _startTime) / 1000L;
    }
}
