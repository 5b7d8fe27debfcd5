// Stand-in for the Urban Airship push library's push manager (the library is not served by any
// registry): enabling push registers the device under a generated push id and tells the app's
// intent receiver, using the action and extra names below.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.Logger;
import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {

    /** A push has arrived; EXTRA_ALERT holds its text, and its own keys are further extras. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    /** The user opened a push's notification; the extras are those of the push. */
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    /** Registration ended; EXTRA_APID holds the push id and EXTRA_REGISTRATION_VALID the outcome. */
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";
    public static final String EXTRA_REGISTRATION_VALID = "com.urbanairship.push.REGISTRATION_VALID";

    private static PushManager _shared;

    private Class<? extends BroadcastReceiver> _intentReceiver;
    private PushPreferences _preferences;

    private PushManager() {
    }

    public static synchronized PushManager shared() {
        if (_shared == null) {
            _shared = new PushManager();
        }
        return _shared;
    }

    /**
     * Turns push on. The first time, the device is registered under a newly generated push id,
     * and the intent receiver gets ACTION_REGISTRATION_FINISHED with it.
     */
    public static void enablePush() {
        PushManager manager = shared();
        PushPreferences preferences = manager.getPreferences();
        preferences.setPushEnabled(true);
        if (preferences.getPushId() == null) {
            String pushId = UUID.randomUUID().toString();
            preferences.setPushId(pushId);
            Logger.debug("PushManager: registered with push id " + pushId);
            Intent registered = new Intent(ACTION_REGISTRATION_FINISHED);
            registered.putExtra(EXTRA_APID, pushId);
            registered.putExtra(EXTRA_REGISTRATION_VALID, true);
            manager.deliver(registered);
        }
    }

    /** The receiver class that gets the push, notification and registration intents. */
    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        _intentReceiver = receiver;
    }

    public synchronized PushPreferences getPreferences() {
        if (_preferences == null) {
            _preferences = new PushPreferences(UAirship.shared().getApplicationContext());
        }
        return _preferences;
    }

    private void deliver(Intent intent) {
        Context context = UAirship.shared().getApplicationContext();
        if (context != null && UAirship.shared().isFlying() && _intentReceiver != null) {
            intent.setClass(context, _intentReceiver);
            context.sendBroadcast(intent);
        }
    }
}
