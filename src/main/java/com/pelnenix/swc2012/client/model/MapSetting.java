/*
 * Holds one name/value pair in map_settings, tied to a map through map_oid. All three columns are
 * strings, so Map's settingAs*ForName methods do any numeric parsing. Map builds its query
 * criteria from COL_MAP_OID and COL_NAME, so renaming those constants or their columns changes
 * what Map finds.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = MapSetting.TABLE_NAME)
public class MapSetting extends SyncObject {
    public static final String TABLE_NAME = "map_settings";

    public static final String COL_MAP_OID = "map_oid";
    public static final String COL_NAME = "name";
    /**
     * The value is always kept as text. For example, "256" is only turned into an int by
     * Map.settingAsIntegerForName.
     */
    public static final String COL_VALUE = "value";

    public MapSetting() {
        //No-op
    }

    public MapSetting(ContentValues contentValues) {
        this.initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Adds this class's three columns after the parent's, in map_oid, name, value order.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_MAP_OID, String.class);

        toReturn.put(COL_NAME, String.class);

        toReturn.put(COL_VALUE, String.class);

        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<? extends Object> propertyType(String columnName) {
        return this.propertyNamesAndTypes().get(columnName);
    }

    public String getMapOid() {
        return this.getAsString(COL_MAP_OID);
    }

    public void setMapOid(String mapOid) {
        this.put(COL_MAP_OID, mapOid);
    }

    public String getName() {
        return this.getAsString(COL_NAME);
    }

    public void setName(String name) {
        this.put(COL_NAME, name);
    }

    public String getValue() {
        return this.getAsString(COL_VALUE);
    }

    public void setValue(String value) {
        this.put(COL_VALUE, value);
    }

    // ********************************************************************************************
    // Override inherited behavior
    // ********************************************************************************************

    @Override
    public String toString() {
        // Prints coid, mapOid, name and value, each prefixed with a space. For example: " oid=3
        // mapOid=9 name=map.width value=1024".
        StringBuffer returnString = new StringBuffer();
        returnString.append(" oid=" + this.getCoid());
        returnString.append(" mapOid=" + this.getMapOid());
        returnString.append(" name=" + this.getName());
        returnString.append(" value=" + this.getValue());
        return returnString.toString();
    }
}
