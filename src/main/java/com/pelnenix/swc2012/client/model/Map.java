/*
 * Models a row of the maps table as a SyncObject and adds lookups into the MapSetting rows whose
 * map_oid equals this map's getOid. settingAsStringForName returns the value of the first matching
 * setting, and the float and int variants parse that text, returning a minimum-value sentinel when
 * no setting exists. getHeight and getWidth read the map.height and map.width settings, not the
 * height and width columns that setHeight and setWidth write. Tile size works differently:
 * getTileSize reads the column, and tileSizeSetting reads the setting.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = Map.TABLE_NAME)
public class Map extends SyncObject {
    public static final String TABLE_NAME = "maps";

    public static final String COL_NAME = "name";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_MAP_TYPE = "map_type";
    /**
     * These columns are registered as Integer and written by setHeight and setWidth. Neither
     * getHeight nor getWidth reads them.
     */
    public static final String COL_HEIGHT = "height";
    public static final String COL_WIDTH = "width";
    public static final String COL_TILE_SIZE = "tile_size";
    public static final String COL_LOCATION_OID = "location_oid";
    public static final String COL_IMAGE_UPDATED_AT = "image_updated_at";
    public static final String COL_REMOTE_TILE_PATH = "remote_tile_path";

    public Map() {
        //NO-OP
    }

    public Map(ContentValues contentValues) {
        this.initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_NAME, String.class);

        toReturn.put(COL_DISPLAY_NAME, String.class);

        toReturn.put(COL_MAP_TYPE, String.class);

        toReturn.put(COL_HEIGHT, Integer.class);

        toReturn.put(COL_WIDTH, Integer.class);

        toReturn.put(COL_TILE_SIZE, Integer.class);

        toReturn.put(COL_LOCATION_OID, String.class);

        toReturn.put(COL_IMAGE_UPDATED_AT, Date.class);

        toReturn.put(COL_REMOTE_TILE_PATH, String.class);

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

    public String getName() {
        return this.getAsString(COL_NAME);
    }

    public void setName(String name) {
        this.put(COL_NAME, name);
    }

    public String getDisplayName() {
        return this.getAsString(COL_DISPLAY_NAME);
    }

    public void setDisplayName(String displayName) {
        this.put(COL_DISPLAY_NAME, displayName);
    }

    public String getMapType() {
        return this.getAsString(COL_MAP_TYPE);
    }

    public void setMapType(String mapType) {
        this.put(COL_MAP_TYPE, mapType);
    }

    /**
     * Delegates to heightSetting, so it returns Integer.MIN_VALUE when this map has no map.height
     * setting.
     */
    public int getHeight() {
        return this.heightSetting();
    }

    public int getWidth() {
        return this.widthSetting();
    }

    public int getTileSize() {
        // Reads the tile_size column as a primitive. This differs from tileSizeSetting, which
        // reads the map.tileSideLength setting.
        return this.getAsIntPrimitive(COL_TILE_SIZE);
    }

    public void setTileSizeWithInt(int tileSize) {
        // Boxes the int and writes the same column as setTileSize(Integer).
        this.put(COL_TILE_SIZE, Integer.valueOf(tileSize));
    }

    public void setHeight(Integer height) {
        this.put(COL_HEIGHT, height);
    }

    public void setWidth(Integer width) {
        this.put(COL_WIDTH, width);
    }

    public void setTileSize(Integer tileSize) {
        this.put(COL_TILE_SIZE, tileSize);
    }

    public String getLocationOid() {
        return this.getAsString(COL_LOCATION_OID);
    }

    public void setLocationOid(String locationOid) {
        this.put(COL_LOCATION_OID, locationOid);
    }

    public Date getImageUpdatedAt() {
        return this.getAsDate(COL_IMAGE_UPDATED_AT);
    }

    public void setImageUpdatedAt(Date value) {
        this.put(COL_IMAGE_UPDATED_AT, value);
    }

    public String getRemoteTilePath() {
        return this.getAsString(COL_REMOTE_TILE_PATH);
    }

    public void setRemoteTilePath(String value) {
        this.put(COL_REMOTE_TILE_PATH, value);
    }

    // ********************************************************************************************
    // Override inherited behavior
    // ********************************************************************************************

    @Override
    public String toString() {
        StringBuffer returnString = new StringBuffer();
        returnString.append(" oid=" + this.getCoid());
        returnString.append(" name=" + this.getName());
        returnString.append(" type=" + this.getMapType());
        return returnString.toString();
    }

    // ********************************************************************************************
    // Business logic
    // ********************************************************************************************

    public List<MapSetting> settings() {
        // Binds getOid to the single ? placeholder and returns every setting row for this map.
        return MapSetting.findByCriteria(MapSetting.class, MapSetting.COL_MAP_OID + " = ?",
                        new String[] { this.getOid() });
    }

    public String settingAsStringForName(String settingName) {
        String toReturn = null;

        // Both map_oid and name must match. If more than one row matches, the first row the finder
        // returns wins.
        MapSetting setting = MapSetting.findFirstByCriteria(MapSetting.class,
                        MapSetting.COL_MAP_OID + " = ? AND " + MapSetting.COL_NAME + " = ?", new String[] {
                                        this.getOid(), settingName });

        // Leaves toReturn null when no setting exists; a setting whose value is unset is also
        // passed on as-is.
        if (setting != null) {
            toReturn = setting.getValue();
        }

        return toReturn;
    }

    public float settingAsFloatForName(String settingName) {
        // Sentinel for a missing setting. Float.MIN_VALUE is the smallest positive float (about
        // 1.4E-45), so callers must compare against Float.MIN_VALUE itself rather than test for a
        // negative value.
        float toReturn = Float.MIN_VALUE;

        String stringSetting = this.settingAsStringForName(settingName);
        if (stringSetting != null) {
            // For example, "2.5" becomes 2.5f. Text that is not a float makes Float.parseFloat
            // throw NumberFormatException.
            toReturn = Float.parseFloat(stringSetting);
        }

        return toReturn;
    }

    public int settingAsIntegerForName(String settingName) {
        // Integer.MIN_VALUE (-2147483648) is returned when no setting exists.
        int toReturn = Integer.MIN_VALUE;

        String stringSetting = this.settingAsStringForName(settingName);
        if (stringSetting != null) {
            // For example, "256" becomes 256. Text such as "12.0" makes Integer.parseInt throw
            // NumberFormatException.
            toReturn = Integer.parseInt(stringSetting);
        }

        return toReturn;
    }

    public String displayName() {
        // Returns the name column, not display_name. getDisplayName is the accessor for that other
        // column.
        return this.getName();
    }

    public int widthSetting() {
        int width = this.settingAsIntegerForName("map.width");
        return width;
    }

    public int heightSetting() {
        int height = this.settingAsIntegerForName("map.height");
        return height;
    }

    public int tileSizeSetting() {
        // The setting name here is map.tileSideLength, which differs from the tile_size column
        // name.
        return this.settingAsIntegerForName("map.tileSideLength");
    }

}
