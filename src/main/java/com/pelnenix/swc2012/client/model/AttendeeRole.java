package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Links an attendee, by its OID, to a role.
 */
@DatabaseTable(tableName = "attendee_roles")
public class AttendeeRole extends RoleRelationshipBase {
    
    public static final String TABLE_NAME = "attendee_roles";
    public static final String COL_ATTENDEE_OID = "attendee_oid";

    public AttendeeRole() {
        super();
    }

    public AttendeeRole(ContentValues contentValues) {
        initialize(contentValues);
    }

    @Override
    /**
     * We need an ordered collection of property names so the content values can bind the fields
     * in the proper order. The return value is a map of name to datatype for each property.
     */
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Columns from RoleRelationshipBase come first, so attendee_oid is always bound after the
        // role columns the base defines.
        LinkedHashMap<String, Class<? extends Object>>toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_ATTENDEE_OID, String.class);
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
    
    public String getAttendeeOid() {
        return this.getAsString(COL_ATTENDEE_OID);
    }
    
    public void setAttendeeOid(String attendeeOid) {
        this.put(COL_ATTENDEE_OID, attendeeOid);
    }
    
    /**
     * roleOid comes from RoleRelationshipBase, and attendeeOid is the only column this class adds.
     */
    public String toString() {
        StringBuffer returnString = new StringBuffer();
        returnString.append(" coid=" + getCoid());
        returnString.append(" roleOid=" + getRoleOid());
        returnString.append(" attendeeOid=" + getAttendeeOid());

        return returnString.toString();
    }
}
