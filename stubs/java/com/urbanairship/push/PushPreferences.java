// Stand-in for the Urban Airship push library's preferences (the library is not served by any
// registry): the device's push id and the user's push flags, kept in SharedPreferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

    private static final String PREFERENCES_NAME = "com.urbanairship.push";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_SOUND_ENABLED = "sound_enabled";
    private static final String KEY_VIBRATE_ENABLED = "vibrate_enabled";
    private static final String KEY_QUIET_TIME_ENABLED = "quiet_time_enabled";

    /** Null before take-off: the values are then kept in memory only. */
    private final SharedPreferences _store;
    private String _pushId;
    private boolean _pushEnabled;
    private boolean _soundEnabled;
    private boolean _vibrateEnabled;
    private boolean _quietTimeEnabled;

    PushPreferences(Context context) {
        _store = context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (_store != null) {
            _pushId = _store.getString(KEY_PUSH_ID, null);
            _pushEnabled = _store.getBoolean(KEY_PUSH_ENABLED, false);
            _soundEnabled = _store.getBoolean(KEY_SOUND_ENABLED, false);
            _vibrateEnabled = _store.getBoolean(KEY_VIBRATE_ENABLED, false);
            _quietTimeEnabled = _store.getBoolean(KEY_QUIET_TIME_ENABLED, false);
        }
    }

    /** The id this device is registered under for pushes, or null before registration. */
    public String getPushId() {
        return _pushId;
    }

    void setPushId(String pushId) {
        _pushId = pushId;
        if (_store != null) {
            _store.edit().putString(KEY_PUSH_ID, pushId).commit();
        }
    }

    public boolean isPushEnabled() {
        return _pushEnabled;
    }

    void setPushEnabled(boolean enabled) {
        _pushEnabled = enabled;
        save(KEY_PUSH_ENABLED, enabled);
    }

    public boolean isSoundEnabled() {
        return _soundEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        _soundEnabled = enabled;
        save(KEY_SOUND_ENABLED, enabled);
    }

    public boolean isVibrateEnabled() {
        return _vibrateEnabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        _vibrateEnabled = enabled;
        save(KEY_VIBRATE_ENABLED, enabled);
    }

    public boolean isQuietTimeEnabled() {
        return _quietTimeEnabled;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        _quietTimeEnabled = enabled;
        save(KEY_QUIET_TIME_ENABLED, enabled);
    }

    private void save(String key, boolean value) {
        if (_store != null) {
            _store.edit().putBoolean(key, value).commit();
        }
    }
}
