package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * An attendee to the conference
 */
@DatabaseTable(tableName = "attendees")
public class Attendee extends SyncObject implements IDisplayable {

    public static final String TABLE_NAME = "attendees";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_ORGANIZATION_NAME = "organization_name";
    public static final String COL_CITY = "city";
    public static final String COL_STATE = "state";
    
    public Attendee() {
        super();
    }
    
    public Attendee(ContentValues contentValues) {
        initialize(contentValues);
    }
    
    @Override
    /**
     * We need an ordered collection of property names so the content values can bind the fields
     * in the proper order. The return value is a map of name to datatype for each property.
     */
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Base-class columns come first, then these four in the order they are bound. New columns
        // belong after them.
        LinkedHashMap<String, Class<? extends Object>>toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_DISPLAY_NAME, String.class);
        toReturn.put(COL_ORGANIZATION_NAME, String.class);
        toReturn.put(COL_CITY, String.class);
        toReturn.put(COL_STATE, String.class);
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
    
    public String getDisplayName() {
        return this.getAsString(COL_DISPLAY_NAME);
    }
    
    public void setDisplayName(String displayName) {
        this.put(COL_DISPLAY_NAME, displayName);
    }

    public String getOrganizationName() {
        return this.getAsString(COL_ORGANIZATION_NAME);
    }
    
    public void setOrganizationName(String organizationName) {
        this.put(COL_ORGANIZATION_NAME, organizationName);
    }

    public String getCity() {
        return this.getAsString(COL_CITY);
    }
    
    public void setCity(String city) {
        this.put(COL_CITY, city);
    }
    
    public String getState() {
        return this.getAsString(COL_STATE);
    }
    
    public void setState(String state) {
        this.put(COL_STATE, state);
    }
    
    /**
     * This returns the display_name column, so it is null when no display name was stored.
     */
    public String displayName() {
        return getDisplayName();
    }
    
    /**
     * The coid from the base record is included so that two attendees with the same display name
     * can still be told apart in the output.
     */
    public String toString() {
        StringBuffer returnString = new StringBuffer();
        returnString.append(" coid=" + getCoid());
        returnString.append(" displayName=" + getDisplayName());
        returnString.append(" organizationName=" + getOrganizationName());
        returnString.append(" city=" + getCity());
        returnString.append(" state=" + getState());

        return returnString.toString();
    }
}
