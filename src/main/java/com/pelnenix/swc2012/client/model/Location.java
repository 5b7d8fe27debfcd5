/*
 * Models one row of the locations table as a SyncObject whose values are stored and read by column
 * name through the inherited put and getAs* calls. propertyNamesAndTypes adds this class's columns
 * to the parent's map, and propertyNames and propertyType are both derived from that map, so a
 * column registered there shows up in both. The IDisplayable and IMappable methods are views over
 * the same stored values. bounds parses the coordinates column once and keeps the Rect in _bounds,
 * so a later setCoordinates does not change a Rect that is already cached.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;
import android.graphics.Rect;

import com.pelnenix.geometry.util.GeometryUtility;
import com.pelnenix.swc2012.client.model.map.IMappable;
import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = Location.TABLE_NAME)
public class Location extends SyncObject implements IDisplayable, IMappable {
    public static final String TABLE_NAME = "locations";

    public static final String COL_MAP_OID = "map_oid";
    public static final String COL_NAME = "name";
    public static final String COL_LOCATION_DESCRIPTION = "location_description";
    public static final String COL_MAIN_SPONSOR = "main_sponsor";
    public static final String COL_COLOR = "color";
    public static final String COL_MAP_NAME = "map_name";
    public static final String COL_LOCATION_TYPE = "location_type";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_COORDINATES = "coordinates";
    public static final String COL_PHONE = "phone";
    public static final String COL_ADDRESS = "address";
    public static final String COL_CITY = "city";
    public static final String COL_STATE = "state";
    public static final String COL_ZIPCODE = "zipcode";
    public static final String COL_URL = "url";
    public static final String COL_ASSET_FILE_NAME = "asset_file_name";

    /**
     * Registered as Boolean in propertyNamesAndTypes. Every other column here is String except
     * latitude and longitude.
     */
    public static final String COL_IS_PERSISTED = "is_persisted";

    /**
     * Filled lazily by bounds(). While it is null, the next bounds() call parses the coordinates
     * again, including when the parse itself returned null.
     */
    protected Rect _bounds = null;

    public Location() {
        //No-op
    }

    /**
     * Loads the supplied values through the inherited initialize. The no-arg constructor leaves
     * the object with no values.
     */
    public Location(ContentValues contentValues) {
        this.initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Starts from the parent's map so the inherited columns come first. Because it is a
        // LinkedHashMap, the order of the puts below is the order callers see when they iterate
        // propertyNames().
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_MAP_OID, String.class);

        toReturn.put(COL_NAME, String.class);

        toReturn.put(COL_LOCATION_DESCRIPTION, String.class);

        toReturn.put(COL_MAIN_SPONSOR, String.class);

        toReturn.put(COL_COLOR, String.class);

        toReturn.put(COL_MAP_NAME, String.class);

        toReturn.put(COL_LOCATION_TYPE, String.class);

        // Latitude and longitude are the only Double columns. The coordinates string below is a
        // separate column and is not derived from them.
        toReturn.put(COL_LATITUDE, Double.class);

        toReturn.put(COL_LONGITUDE, Double.class);

        toReturn.put(COL_COORDINATES, String.class);

        toReturn.put(COL_PHONE, String.class);

        toReturn.put(COL_ADDRESS, String.class);

        toReturn.put(COL_CITY, String.class);

        toReturn.put(COL_STATE, String.class);

        toReturn.put(COL_ZIPCODE, String.class);

        toReturn.put(COL_URL, String.class);

        toReturn.put(COL_ASSET_FILE_NAME, String.class);

        toReturn.put(COL_IS_PERSISTED, Boolean.class);

        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        // The key set follows the insertion order of propertyNamesAndTypes, so a column added
        // there appears here without further changes.
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<? extends Object> propertyType(String columnName) {
        // Returns null for a column name that was never registered, because LinkedHashMap.get
        // returns null for an absent key.
        return this.propertyNamesAndTypes().get(columnName);
    }

    public Boolean getIsPersisted() {
        // Returns getAsBoolean's result unconverted. There is no Boolean.TRUE.equals step as in
        // MdEntity.isUpsync, so a caller that unboxes this must cope with whatever getAsBoolean
        // returns for a missing value.
        return this.getAsBoolean(COL_IS_PERSISTED);
    }

    public void setIsPersisted(Boolean isPersisted) {
        this.put(COL_IS_PERSISTED, isPersisted);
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

    public String getLocationDescription() {
        return this.getAsString(COL_LOCATION_DESCRIPTION);
    }

    public void setLocationDescription(String locationDescription) {
        this.put(COL_LOCATION_DESCRIPTION, locationDescription);
    }

    public String getMainSponsor() {
        return this.getAsString(COL_MAIN_SPONSOR);
    }

    public void setMainSponsor(String mainSponsor) {
        this.put(COL_MAIN_SPONSOR, mainSponsor);
    }

    public String getColor() {
        return this.getAsString(COL_COLOR);
    }

    public void setColor(String color) {
        this.put(COL_COLOR, color);
    }

    public String getMapName() {
        return this.getAsString(COL_MAP_NAME);
    }

    public void setMapName(String mapName) {
        this.put(COL_MAP_NAME, mapName);
    }

    public String getLocationType() {
        return this.getAsString(COL_LOCATION_TYPE);
    }

    public void setLocationType(String locationType) {
        this.put(COL_LOCATION_TYPE, locationType);
    }

    public Double getLatitude() {
        Double toReturn = this.getAsDouble(COL_LATITUDE);
        return toReturn;
    }

    public void setLatitude(Double latitude) {
        this.put(COL_LATITUDE, latitude);
    }

    public Double getLongitude() {
        Double toReturn = this.getAsDouble(COL_LONGITUDE);
        return toReturn;
    }

    public void setLongitude(Double longitude) {
        this.put(COL_LONGITUDE, longitude);
    }

    public String getCoordinates() {
        return this.getAsString(COL_COORDINATES);
    }

    public void setCoordinates(String coordinates) {
        this.put(COL_COORDINATES, coordinates);
    }

    public String getPhone() {
        return this.getAsString(COL_PHONE);
    }

    public void setPhone(String phone) {
        this.put(COL_PHONE, phone);
    }

    public String getAddress() {
        return this.getAsString(COL_ADDRESS);
    }

    public void setAddress(String address) {
        this.put(COL_ADDRESS, address);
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

    public String getZipcode() {
        return this.getAsString(COL_ZIPCODE);
    }

    public void setZipcode(String zipcode) {
        this.put(COL_ZIPCODE, zipcode);
    }

    public String getUrl() {
        return this.getAsString(COL_URL);
    }

    public void setUrl(String url) {
        this.put(COL_URL, url);
    }

    public String getAssetFileName() {
        return this.getAsString(COL_ASSET_FILE_NAME);
    }

    public void setAssetFileName(String assetFileName) {
        this.put(COL_ASSET_FILE_NAME, assetFileName);
    }

    // ********************************************************************************************
    // IDisplayable implementation
    // ********************************************************************************************

    @Override
    public String displayName() {
        // Uses the name column, the same value that name() returns for IMappable.
        return this.getName();
    }

    // ********************************************************************************************
    // IMappable implementation
    // ********************************************************************************************

    @Override
    public Rect bounds() {
        // Parses only on the first call. After that the cached Rect is returned even if the
        // coordinates column has changed in the meantime.
        if (_bounds == null) {
            _bounds = GeometryUtility.rectangleFromString(this.getCoordinates());
        }
        return _bounds;
    }

    @Override
    public String coordinates() {
        // Returns the raw coordinates text, whereas bounds() returns the parsed Rect built from
        // that same column.
        return this.getCoordinates();
    }

    @Override
    public Double latitude() {
        return this.getLatitude();
    }

    @Override
    public Double longitude() {
        return this.getLongitude();
    }

    @Override
    public String mapOid() {
        return this.getMapOid();
    }

    @Override
    public String name() {
        return this.getName();
    }

    // ********************************************************************************************
    // Override inherited behavior
    // ********************************************************************************************

    @Override
    public String toString() {
        // Shows getCoid's value under the label oid, followed by the name. For example, coid 7 and
        // name Hall A give " oid=7 name=Hall A", with a leading space.
        StringBuffer returnString = new StringBuffer();
        returnString.append(" oid=" + this.getCoid());
        returnString.append(" name=" + this.getName());
        return returnString.toString();
    }

}
