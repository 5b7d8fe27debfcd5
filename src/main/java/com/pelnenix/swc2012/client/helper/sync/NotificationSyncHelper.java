/*
 * Registers this device with the notification server for the selected event, and pulls that
 * event's notifications into local storage. subscribeToNotificationsAsPlatform picks a device
 * token by platform and posts it with the event oid. On a 201 reply it stores the token in the
 * "apid" app setting. listNotifications reads that stored "apid" back, so it fetches nothing until
 * a subscribe call has succeeded. It also keeps a "lastNotificationsSyncDate" setting, so each
 * fetch asks only for notifications since the previous successful save.
 */
package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.Notification;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Paths;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.http.HttpResponse;

/**********
 * NotificationSyncHelper helps with the sync of push notifications
 **********/
public class NotificationSyncHelper {
        
    /**********
     * PRIVATE VARS
     **********/
    private static NotificationSyncHelper _instance;
    
    /**********
     * getInstance(): singleton access
     * @return A NotificationSyncHelper instance
     **********/
    public static NotificationSyncHelper getInstance() {
            // The instance is built on the first call and reused afterwards; the class holds no
            // fields of its own, so any instance behaves the same.
            if (_instance == null) {
                    _instance = new NotificationSyncHelper();
            }

            return _instance;
    }
    
    /**********
     * Constructor should never be called externally, use getInstance()
     **********/
    private NotificationSyncHelper() {}
    
    /**********
     * subscribeToNotificationsAsPlatform registers the device for notifications of the selected event
     * @param platform
     **********/
    public void subscribeToNotificationsAsPlatform(String platform) {
        // A null platform makes the whole call do nothing: nothing is sent or saved.
        if (platform != null) {
            String deviceToken = null;
            if (platform.equals("android")) {
                // For "android" the token is the push id from the push library's preferences; if
                // the preferences are null the token stays null and the empty check below ends the
                // call.
                PushPreferences prefs = PushManager.shared().getPreferences();
                if (prefs != null) {
                    deviceToken = prefs.getPushId();
                }
            }
            else if (platform.equals("generic")) {
                // For "generic" the device UDID from the web service helper serves as the token.
                deviceToken = WebServiceClientHelper.getInstance().getDeviceUdid();
            }
            else {
                //Return! Unknown platform, don't know what to register as!!!
                return;
            }
            
            //Get the selected event's oid
            Event selectedEvent = Event.getSelectedEvent();
            // With no selected event the oid is null, which stops the call at the check below.
            String eventOid = (selectedEvent != null) ? selectedEvent.getCoid() : null;
            
            //Create the string to pass as data to logging up
            if (StringUtility.isNullOrEmpty(deviceToken) || StringUtility.isNullOrEmpty(eventOid)) {
                // Both a token and an event oid are required; an empty string is treated the same
                // as null here.
                return;
            }
            // Example: token "abc", platform "android" and oid "e1" yield {device_token: 'abc',
            // platform: 'android', resource_type: 'Event', resource_oid: 'e1'}.
            String jsonToPost = String.format("{device_token: '%s', platform: '%s', resource_type: 'Event', resource_oid: '%s'}", 
                                               deviceToken, platform, eventOid);
            HttpResponse response = null;
            try {
                // A failed post is only logged; the response stays null, the status code stays 0,
                // and the stored setting below is left unchanged.
                response = RemoteRequester.postSynchronousToUrlWithData(Paths.NOTIFICATION_SYNC_BASE_URL, jsonToPost);
            } catch (Exception e) {
                CCLogger.log("NotificationSyncHelper: Error on postSyncToUrlWithData in subscribeToNotifsAsPlatform!");
            }
            AppSetting didRegister = AppSetting.settingForName("apid");            
            int responseCode = 0;
            if (response != null) {
                responseCode = response.getStatusLine().getStatusCode();
            }
            
            // The token is saved only when the server answered 201 and the stored "apid" is
            // missing or differs from the token, compared case-insensitively, so a repeat
            // registration with the same token writes nothing.
            if ((didRegister == null || didRegister.getAttributeValue() == null || !didRegister.getAttributeValue().equalsIgnoreCase(deviceToken)) && responseCode == 201) {
                // On first registration the setting row named "apid" is created before its value
                // is set.
                if (didRegister == null) {
                    didRegister = new AppSetting();
                    didRegister.setAttributeName("apid");                
                }
                didRegister.setAttributeValue(deviceToken);
                try {
                    // A save failure is logged and not rethrown, so the caller sees no error and
                    // listNotifications may still find no token.
                    didRegister.save();
                } catch (Exception e) {
                    CCLogger.log("NotificationSyncHelper: Error trying to save didRegister appSetting!");
                }
            }
        }
    }
    
    /**********
     * subscribeToNotificationsAsGeneric()
     **********/
    public void subscribeToNotificationsAsGeneric() {
        // Registers under the "generic" platform, using the device UDID as the token.
        subscribeToNotificationsAsPlatform("generic");
    }
    
    /**********
     * subscribeToNotificationsAsAndroid
     * Activates the notification service for the device using the apid and platform
     **********/
    public void subscribeToNotificationsAsAndroid() {
        // Registers under the "android" platform, using the push id as the token.
        subscribeToNotificationsAsPlatform("android");
    }
    
    /**********
     * listNotifications: Gets the notifications from the server
     **********/
    public void listNotifications() {
        //Use the stored apid as the device token
        String deviceToken = AppSetting.settingValueForName("apid");
        
        //Check to make sure the token exists
        if (deviceToken == null || deviceToken.length() < 1) {
            // Without a token stored by a successful subscribe there is nothing to ask for, so no
            // request is made.
            return;
        }
        
        //Make a call to the server!
        String lastSyncDateString = AppSetting.settingValueForName("lastNotificationsSyncDate");
        if (lastSyncDateString == null || lastSyncDateString.length() < 1) {
            //No previous sync: start from the epoch
            lastSyncDateString = DateUtility.formatDatetimeForRESTURL(new Date(0));
        }
        String eventOid = Event.getSelectedEventOid(); //Hope we have an event selected
        if (eventOid == null || eventOid.length() < 1) {
            return;
        }
        // Example: base sync url "B", token "abc", since "S" and oid "e1" give
        // "B/notifications?device_token=abc&since=S&resource_oid=e1".
        String urlString = String.format(Event.getSelectedEvent().getBaseSyncUrl() + "/notifications?device_token=%s&since=%s&resource_oid=%s", deviceToken, lastSyncDateString, eventOid);
        
        Object response = null;
        boolean success = false;
        try {
            // A failed fetch is logged and leaves the response null, which falls to the final else
            // branch and leaves the sync date untouched.
            response = RemoteRequester.fetchObjectsFromUrl(urlString);
        } catch (Exception e) {
            CCLogger.log("NotificationSyncHelper: Error trying to get notifications from server!!!");
        }
        // The reply may come back as a list of notifications or as a single one; both forms are
        // saved locally.
        if (response instanceof Vector) {
            Enumeration<Notification> iter = ((Vector)response).elements();
            while (iter.hasMoreElements()) {
                Notification current = iter.nextElement();
                // success reflects the last item saved, so an earlier failure followed by a
                // successful save still counts as success and advances the sync date.
                try {
                    current.save();
                    success = true;
                } catch (Exception e) {
                    CCLogger.log("NotificationSyncHelper: There was a problem trying to save a notification in a Vector of listNotifications()!!!!!");
                    success = false;
                }
            }
        }
        else if (response instanceof Notification) {
            try {
                ((Notification)response).save();
                success = true;
            } catch (Exception e) {
                CCLogger.log("NotificationSyncHelper: There was a problem trying to save a notification in listNotifications()!!!!!");
                success = false;
            }
        }
        else {
            CCLogger.log("NotificationSyncHelper: listNotifications() response it's not a Vector, it's not a Notifications, what is it?????");
        }
        
        //Remember when we last got Notifications
        if (success) {
            // Stamped with the current time after saving, in the same format as the epoch fallback
            // above, so the next request's since parameter reads it back directly.
            Date lastSyncDate = new Date();
            AppSetting lastNotifSyncDate = AppSetting.settingForName("lastNotificationsSyncDate");
            if (lastNotifSyncDate == null) {
                lastNotifSyncDate = new AppSetting();
                lastNotifSyncDate.setAttributeName("lastNotificationsSyncDate");                
            }
            lastNotifSyncDate.setAttributeValue(DateUtility.formatDatetimeForRESTURL(lastSyncDate));
            try {
                lastNotifSyncDate.save();
            } catch (Exception e) {
                CCLogger.log("NotificationSyncHelper: listNotifications() had a problem saving the last notificationSyncDate!!!!!");
            }
        }
    }
}
