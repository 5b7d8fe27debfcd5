package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Transient data used by the app for keeping track of app state and current values of 
 * things in the app.
 */
@DatabaseTable(tableName = "app_settings")
public class AppSetting extends SyncObject {

    public static final String TABLE_NAME = "app_settings";
    public static final String COL_ATTRIBUTE_NAME = "attribute_name";
    public static final String COL_ATTRIBUTE_VALUE = "attribute_value";
    public static final String COL_ASSET_FILE_NAME = "asset_file_name";
    public static final String COL_IS_USER_SETTING = "is_user_setting";
    
    public AppSetting() {
        super();
    }
    
    public AppSetting(ContentValues contentValues) {
        initialize(contentValues);
    }
    
    /**
     * Useful for debugging.
     */
    public String toString() {
        return "AppSetting: Name: " + getAttributeName() + " Value: " + getAttributeValue();
    }

    @Override
    /**
     * We need an ordered collection of property names so the content values can bind the fields
     * in the proper order. The return value is a map of name to datatype for each property.
     */
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>>toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_ATTRIBUTE_NAME, String.class);
        toReturn.put(COL_ATTRIBUTE_VALUE, String.class);
        toReturn.put(COL_ASSET_FILE_NAME, String.class);
        toReturn.put(COL_IS_USER_SETTING, Boolean.class);
        return toReturn;
    }

    /**
     * For use when enumerating over all the properties
     */
    public Set<String> propertyNames() {
        // TODO Should be cached somewhere if we use it frequently
        return propertyNamesAndTypes().keySet();
    }
    
    /**
     * For use when binding properties to a prepared statement or result set
     */
    public Class<? extends Object> propertyType(String columnName) {
        // TODO Should be cached somewhere if we use it frequently
        return propertyNamesAndTypes().get(columnName);
    }
    
    public String getAttributeName() {
        return this.getAsString(AppSetting.COL_ATTRIBUTE_NAME);
    }
    
    public void setAttributeName(String attributeName) {
        this.put(AppSetting.COL_ATTRIBUTE_NAME, attributeName);
    }
    
    public String getAttributeValue() {
        return this.getAsString(AppSetting.COL_ATTRIBUTE_VALUE);
    }
    
    public void setAttributeValue(String attributeValue) {
        this.put(AppSetting.COL_ATTRIBUTE_VALUE, attributeValue);
    }
    
    public String getAssetFileName() {
        return this.getAsString(AppSetting.COL_ASSET_FILE_NAME);
    }
    
    public void setAssetFileName(String assetFileName) {
        this.put(AppSetting.COL_ASSET_FILE_NAME, assetFileName);
    }
    
    public boolean getIsUserSetting() {
        return Boolean.TRUE.equals(this.getAsBoolean(AppSetting.COL_IS_USER_SETTING));
    }
    
    public void setIsUserSetting(Boolean isUserSetting) {
        put(COL_IS_USER_SETTING, isUserSetting);
    }
    
    /**
     * This keeps at most one row per attribute name: any row already stored under this name is
     * deleted before this one is saved. The delete happens first, so if the save then throws, the
     * earlier value is already gone.
     */
    @Override
    public long saveWithUpdatedAt(Date updatedAtUTC) throws Exception {
        // Collapse setting values to 1 per attribute name.  
        AppSetting existingSetting = AppSetting.findFirstByCriteria(AppSetting.class, COL_ATTRIBUTE_NAME + " = ?", new String[] {this.getAttributeName()});
        if (existingSetting != null) {
            existingSetting.delete();
        }
        
        return super.saveWithUpdatedAt(updatedAtUTC);
    } 
    
    public static AppSetting settingForName(String attributeName) {
        String criteria = AppSetting.COL_ATTRIBUTE_NAME + " = ?";
        AppSetting setting = null;
        // String.valueOf turns a null name into the text "null". The query then looks for a row
        // literally named that, instead of matching nothing.
        setting = findFirstByCriteria(AppSetting.class, criteria, new String[] {String.valueOf(attributeName)});
        return setting;
    }
    
    public static String settingValueForName(String attributeName){
        String value = null;
        AppSetting setting = AppSetting.settingForName(attributeName);
        if (setting != null) {
            value = setting.getAttributeValue();
        }
        return value;
    }
    
    /**
     * This returns null when there is no setting or the setting has no value. Otherwise the stored
     * text is parsed by DateUtility.
     */
    public static Date settingValueAsDateForName(String attributeName) {
        Date settingValue = null;
        AppSetting setting = AppSetting.settingForName(attributeName);
        if (setting != null) {
            String stringValue = setting.getAttributeValue();
            if (stringValue != null) {
                settingValue = DateUtility.stringToDate(stringValue);
            }
        }
        return settingValue;
    }
    
    public static String settingAssetFilenameForName(String attributeName){
        String value = null;
        AppSetting setting = AppSetting.settingForName(attributeName);
        if (setting != null) {
            value = setting.getAssetFileName();
        }
        return value;
    }
    
    /**
     * This does nothing and returns null when the value or the name is null. An existing setting
     * is updated in place; otherwise a new one is created. If saving throws, the error is only
     * logged and the unsaved setting is still returned, so a non-null result does not prove the
     * value was stored.
     */
    public static AppSetting saveSettingValueForName(String value, String attributeName, boolean asUserSetting) {
        AppSetting setting = null;
        if((value != null) && 
           (attributeName != null)) {
            setting = AppSetting.settingForName(attributeName);
            try {
                // If there is an existing one in the database, update it.
                if (setting != null) {
                    setting.setAttributeValue(value);
                    setting.setIsUserSetting(asUserSetting);
                    setting.save();
                }
                // Otherwise create one
                else {
                    setting = new AppSetting();
                    setting.setAttributeName(attributeName);
                    setting.setIsUserSetting(asUserSetting);
                    setting.setAttributeValue(value);
                    setting.save();
                }
            }
            catch(Exception ex) {
                CCLogger.error("AppSetting:saveSettingValueForName errror on " + attributeName + ", " + value + " " + ex.getMessage());
            }
        }
        
        return setting;
    }

    /**
     * Values saved through this overload are always marked as not being user settings.
     */
    public static AppSetting saveSettingValueForName(String value, String attributeName) {
        return saveSettingValueForName(value, attributeName, false);
    }
}
