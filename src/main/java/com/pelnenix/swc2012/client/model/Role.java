/*
 * Represents a row of the roles table with name, display name and description strings, declared by
 * adding them to the parent's ordered name-to-type map. propertyNames and propertyType rebuild
 * that map on every call, and toString gives a short one-line summary of the role.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Role.TABLE_NAME)
public class Role extends SyncObject {
    
    public static final String TABLE_NAME = "roles";
    
    public static final String COL_NAME = "name";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_ROLE_DESCRIPTION = "role_description";

    public Role() { }
    
    public Role(ContentValues contentValues) {
        super();
        // Fills the new object from the given values through the inherited initialize.
        initialize(contentValues);
    }
    
    @Override
    public LinkedHashMap<String, Class<?extends Object>> propertyNamesAndTypes() {
        // Parent columns stay first; name, display name and description follow in insertion order.
        LinkedHashMap<String, Class<?extends Object>> toReturn = super.propertyNamesAndTypes();
        
        toReturn.put(COL_NAME, String.class);
        toReturn.put(COL_DISPLAY_NAME, String.class);
        toReturn.put(COL_ROLE_DESCRIPTION, String.class);
        
        return toReturn;
    }

    @Override
    public Set<String> propertyNames() { return this.propertyNamesAndTypes().keySet(); }

    @Override
    public Class<?extends Object> propertyType(String columnName) {
        // Yields null for a column name that is not in the map.
        return this.propertyNamesAndTypes().get(columnName);
    }
    
    public String getName() {
        return getAsString(COL_NAME);
    }
    
    public void setName(String name) {
        put(COL_NAME, name);
    }
    
    public String getDisplayName() {
        return getAsString(COL_DISPLAY_NAME);
    }
    
    public void setDisplayName(String displayName) {
        put(COL_DISPLAY_NAME, displayName);
    }
    
    public String getRoleDescription() {
        return getAsString(COL_ROLE_DESCRIPTION);
    }
    
    public void setRoleDescription(String roleDescription) {
        put(COL_ROLE_DESCRIPTION, roleDescription);
    }

    @Override
    public String toString() {
        StringBuffer returnString = new StringBuffer();
        
        // Each field is prefixed with a space, so the result starts with a leading space.
        returnString.append(" oid=" + this.getCoid());
        returnString.append(" name=" + this.getName());
        // The "role=" label prints the description column, not the display name.
        returnString.append(" role=" + this.getRoleDescription());
        
        return returnString.toString();
    }

}
