package com.pelnenix.swc2012.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnenix.swc2012.client.controller.home.SplashController;
import com.pelnenix.util.CCLogger;
import com.urbanairship.push.PushManager;

/**
 * Receives the push intents (set by ApplicationDelegate through PushManager.setIntentReceiver).
 * Opening a notification starts the app at the splash screen; a push's "nx_url" (the same field
 * as in the notifications table) is passed on as the "nxUrl" extra, which startup forwards to
 * home and home opens.
 */
public class UAReceiver extends BroadcastReceiver {

    /** The push's key for the nx:// URL the notification leads to. */
    public static final String PUSH_KEY_NX_URL = "nx_url";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
            CCLogger.log("UAReceiver: push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT)
                    + " [" + intent.getStringExtra(PUSH_KEY_NX_URL) + "]");
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            String nxUrl = intent.getStringExtra(PUSH_KEY_NX_URL);
            CCLogger.log("UAReceiver: notification opened: " + intent.getStringExtra(PushManager.EXTRA_ALERT)
                    + " [" + nxUrl + "]");
            Intent launch = new Intent(context, SplashController.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (nxUrl != null && nxUrl.length() > 0) {
                launch.putExtra("nxUrl", nxUrl);
            }
            context.startActivity(launch);
        } else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
            CCLogger.log("UAReceiver: registration finished, push id "
                    + intent.getStringExtra(PushManager.EXTRA_APID) + ", valid "
                    + intent.getBooleanExtra(PushManager.EXTRA_REGISTRATION_VALID, false));
        }
    }
}
