package com.pelnenix.swc2012.client.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MigrationManager;
import com.pelnenix.util.OidGenerator;
import com.pelnenix.util.Paths;
import com.pelnenix.util.Url;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper for data service client needs
 */
public class WebServiceClientHelper  {
    
    // http header fields
    public final String HTTP_CONTENT_TYPE               = "text/javascript";
    public final String HTTP_USER_AGENT_KEY             = "User-Agent";
    // device guid key in shared preferences
    public static final String DEVICE_GUID_KEY = "device_guid";

    
    public static final String CONTENT_TYPE_APPLICATION_JSON         = "application/json";
    
    /**
     * Guarantees that there will be a unique device id
     * present.
     */
    private WebServiceClientHelper() {
        
        // The GUID is resolved in this order: shared preferences, then the backup file on external
        // storage, then the telephony device id, then a generated oid.
        SharedPreferences prefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);
        
        // getDeviceId() can return null, for example on devices without telephony, which leads to
        // the generated oid below.
        TelephonyManager tManager = (TelephonyManager)ApplicationDelegate.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        
        //Get the GUID or produce one if necessary
        _deviceGuid = prefs.getString(DEVICE_GUID_KEY, tManager.getDeviceId());
        
        // try getting it from the saved location if the shared preferences thing isn't there.
        boolean forceFileUpdate = false;
        // This block runs only when preferences hold no GUID, such as on first launch or after app
        // data is cleared.
        if (!prefs.contains(DEVICE_GUID_KEY)) {
            // this will keep track of whether we had to tax the file system
            boolean defaultValueWasNeeded = false;
            
            // Guarantee that there is a value.
            if (getPreferencesFromExternalStorage()) {
                // The restore succeeded but the file had no GUID entry, so the device id default
                // is kept.
                if (prefs.contains(DEVICE_GUID_KEY)) {
                    _deviceGuid = prefs.getString(DEVICE_GUID_KEY, null);
                } else {
                    defaultValueWasNeeded = true;
                }
            } else {
                // No file was saved, use default value
                defaultValueWasNeeded = true;
            }
            
            // The device id was unavailable, so a fresh oid becomes the permanent GUID.
            if (_deviceGuid == null) {
                // No id available yet, generate one
                _deviceGuid = OidGenerator.generateOidString();
            }
            
            // Save it out immediately in shared preferences in memory.
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(DEVICE_GUID_KEY, _deviceGuid);
            // The commit must finish before the backup below, because the backup reads the
            // preferences back with getAll().
            prefsEditor.commit(); 
            
            // If only defaultValueWasNeeded, then we know there wasn't a file present 
            // on the SD card, we also need to know if there was a situation where
            // we needed to save it out.
            forceFileUpdate = defaultValueWasNeeded;
        }
        
        // Save the preferences to the SD card if needed or not yet present there.
        if ((forceFileUpdate) || (!FileCacheHelper.fileExistsAtPath(Paths.SD_FILE_PATH_PERSISTENT_STORAGE))) {
            // The file is rewritten when the GUID did not come from it, or when the checked file
            // is absent.
            savePreferencesToExternalStorage();
        }
        
        // OS version and device name
        _deviceSoftwareVersion = Build.VERSION.RELEASE;
    
        // For example, "Android " followed by the Build.DEVICE codename.
        _deviceNameString = "Android " + Build.DEVICE;
    }
    
    /**
     * Optionally restores data from the SD card if there is anything there.
     * <p>
     * This includes settings like the last known GUID value that was used for
     * this device.
     * <p>
     * The data contained is always the values that were the last saved to the SD Card.
     * 
     * @return
     * True if the data was successfully pulled from the file system and repopulated
     * the shared preferences.
     * 
     * False if there was issues with reading the data from the file system or no data
     * read in.
     */
    protected boolean getPreferencesFromExternalStorage() {    
        
        // This is what we want to return
        boolean toReturn = true;
        
        // Restoring happens only while external storage is mounted. Otherwise false is returned.
        String state = Environment.getExternalStorageState();
        
        // SD card is here
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (FileCacheHelper.fileExistsAtPath(Paths.SD_FILE_PATH_PREFERENCES)) {
                // Load the data
                byte[] contents = FileCacheHelper.getInstance().readDataFromFile(Paths.SD_FILE_PATH_PREFERENCES);
                try {
                    // The file holds the JSON object written by savePreferencesToExternalStorage.
                    // Any parse or read exception skips the commit, so preferences stay unchanged
                    // and false is returned.
                    JSONObject obj = new JSONObject(new String(contents));
                    JSONArray allKeys = obj.names();
                    
                    SharedPreferences prefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    
                    // JSONObject.names() returns null for an empty object, which fails here and is
                    // reported as false.
                    for (int i = 0 ; i < allKeys.length() ; i++) {
                        String value = obj.getString((String)allKeys.get(i));
                        if (value != null) {
                            editor.putString((String)allKeys.get(i), value);
                        }
                    }   
                    editor.commit();
                    
                } catch ( Exception e ) {
                    toReturn = false;
                    CCLogger.error("Failed to retrieve data from persisted shared preferences." + e.toString());
                    
                }
            } else {
                toReturn = false;
            }
        } else {
            toReturn = false;
        }
        
        return toReturn;
    }
    
    /**
     * This will save to the SD this device's stored shared preferences
     * 
     * This includes settings like the last known GUID value that was used for
     * this device.
     * 
     * @return
     * True if the data was successfully saved to the file system.
     * 
     * False if there was issues with saving the data to the file system.
     */
    protected boolean savePreferencesToExternalStorage() {
        
        boolean toReturn = true;
        
        String state = Environment.getExternalStorageState();
        
        // SD card is here
        if (Environment.MEDIA_MOUNTED.equals(state)) {
             SharedPreferences prefs = ApplicationDelegate.getContext().getSharedPreferences("pelnenix_preferences", Context.MODE_PRIVATE);
             // Every preference is saved, not only the GUID. The bytes use the platform charset,
             // matching new String(contents) on restore.
             JSONObject jsonObj = new JSONObject(prefs.getAll());
             String stringData = jsonObj.toString();
             byte[] data = stringData.getBytes();
             String saveFile = FileCacheHelper.getInstance().saveDataToFile(data, Paths.SD_FILE_PATH_PREFERENCES);
             // Success means saveDataToFile returned a non-null path.
             toReturn = (saveFile != null);
            
        } else {
            // Otherwise we haven't updated it properly.
            toReturn = false;
        }
        
        return toReturn;
    }
    
    /**
     * The first call runs the constructor under the class lock, which can include disk access and
     * writing preferences.
     */
    public static WebServiceClientHelper getInstance() {
        synchronized (WebServiceClientHelper.class) {
            if (_instance == null) {
                _instance = new WebServiceClientHelper();
            }
        }
        return _instance;
    }
    
    public String getDeviceUdid() {
        return _deviceGuid;
    }
    
    /**
     * The setters change only the in-memory value. Nothing is written back to preferences or the
     * backup file.
     */
    public void setDeviceUdid(String deviceUdid) {
        _deviceGuid = deviceUdid;
    }
    
    public String getDeviceNameString() {
        return _deviceNameString;
    }
    
    public void setDeviceNameString(String deviceNameString) {
        _deviceNameString = deviceNameString;
    }
    
    public String getDeviceSoftwareVersion() {
        return _deviceSoftwareVersion;
    }
    
    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        _deviceSoftwareVersion = deviceSoftwareVersion;
    }
    
  // User agent
    public  String userAgent() {
        
        // For example: "PelneNix/Expo/1.2 android/480x800/4.0.4". Returns null when no event
        // is selected, and a null event name appears as "null".
        DisplayMetrics  metrics          = ApplicationDelegate
                                           .getSharedAppDelegate().getDisplayMetrics();
        int             deviceWidth      = metrics.widthPixels;
        int             deviceHeight     = metrics.heightPixels;
        
        String          toReturn         = null;
        Event           selectedEvent    = Event.getSelectedEvent();
    
        if (selectedEvent == null) {
            // No selected event, no user agent
            toReturn = null;
        } else {
            
            /* URL encode the event name */
            String rawEventName = selectedEvent.getName();
            String eventName = null;
            if (rawEventName == null) {
                
            } else {
                eventName = Url.encode(rawEventName); 
            }
            toReturn  = "PelneNix/" + eventName 
                        + "/" + MigrationManager.getInstance().getVersionFromManifest()
                        + " android/" + deviceWidth + "x" + deviceHeight
                        + "/" + getDeviceSoftwareVersion();
        }
        
        return toReturn;
    }
    
    public  String serverBaseUrl() {
        
        String      toReturn        = null;
        Event       selectedEvent   = Event.getSelectedEvent();
        
        if (selectedEvent != null) {
            toReturn = selectedEvent.getBaseSyncUrl();
        }
        return toReturn;
    }
    
    public  String remoteLoggingUrl() {
        
        // With no selected event, serverBaseUrl() is null and this yields the string
        // "null/logger".
        String      toReturn        = serverBaseUrl() + "/logger";
        return toReturn;
    }
  
    public String existingUserUrlPattern() {
    
        String  toReturn = null; 
        Event   selectedEvent   = Event.getSelectedEvent();
        
        if ((selectedEvent != null) && (selectedEvent.getEventOid() != null)) { 
            // For example, base "B", event oid "E1" and udid "D1" give "B/e/E1/users/D1/udid.js".
            toReturn = serverBaseUrl() + "/e/" + selectedEvent.getEventOid() + "/users/" + getDeviceUdid() + "/udid.js";
        }
        
        return toReturn;
    }
    
   
    public String createUserUrlPattern() {
        
        Event      selectedEvent    = Event.getSelectedEvent();
        String     toReturn         = null; 
        
        // Callers must ensure an event is selected before calling this.
        if (selectedEvent.getEventOid() == null) {
            // Null is returned when the selected event has no oid.
        } else {
            toReturn  = serverBaseUrl() + "/e/" + selectedEvent.getEventOid() + "/users.js"; 
        }
        
        return toReturn;
    }

    public String getContactInfoUrlPattern(String userOid) {
        String toReturn = null; 
        
        if (userOid != null) { 
           
            Event selectedEvent = Event.getSelectedEvent();
            if ((selectedEvent != null) && (selectedEvent.getEventOid() != null)) {
            
                // For example, base "B", event oid "E1" and user "U7" give "B/e/E1/users/U7.js". A
                // null user or a missing event or oid gives null.
                toReturn = serverBaseUrl() +"/e/"+ selectedEvent.getEventOid() 
                                             + "/users/" + userOid + ".js";
            }
        }
        return toReturn;
    }
   
/* ============================================================================================
 *                                  Class Data members 
 * ============================================================================================ */
    public static volatile WebServiceClientHelper _instance;
    /**
     * These fields are public, so they can be changed directly as well as through the setters.
     */
    public String _deviceGuid;
    public String _deviceNameString;
    public String _deviceSoftwareVersion;
    
}
