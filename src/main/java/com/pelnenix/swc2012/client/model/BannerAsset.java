package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Extends asset with a URL for banners.
 */
@DatabaseTable(tableName = "banner_assets")
public class BannerAsset extends Asset implements INavigable {

    public static final String TABLE_NAME = "banner_assets";
    public static final String COL_URL = "url";

    public BannerAsset() {
        super();
    }

    public BannerAsset(ContentValues contentValues) {
        initialize(contentValues);
    }

    @Override
    /**
     * We need an ordered collection of property names so the content values can bind the fields
     * in the proper order. The return value is a map of name to datatype for each property.
     */
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // The url column is added after all of Asset's columns, so Asset's binding order is left
        // unchanged.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_URL, String.class);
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

    public String getUrl() {
        return this.getAsString(COL_URL);
    }

    public void setUrl(String url) {
        this.put(COL_URL, url);
    }

    /**
     * Overridden equals, which does not depend on OID, but assumes the fileName is a unique
     * identifier.
     */
    public boolean equals(Object object) {
        boolean toReturn = false;

        if ((object != null) && (object instanceof BannerAsset)) {
            String myAssetFileName = this.getAssetFileName();
            String theirAssetFileName = ((BannerAsset) object).getAssetFileName();
            // Two assets with no file name count as equal. Otherwise file names match ignoring
            // case, so "Banner.PNG" equals "banner.png". Name, URL and OID are not compared.
            if (myAssetFileName == null) {
                toReturn = (theirAssetFileName == null);
            }
            else {
                toReturn = myAssetFileName.equalsIgnoreCase(theirAssetFileName);
            }
        }

        return toReturn;
    }

    /**
     * Null banners sort first. Banners whose name and file name both match, ignoring case, compare
     * as 0. Otherwise names are compared case-sensitively, so "Beta" sorts before "alpha". A
     * banner without a name sorts before one with a name, and two without names compare as 0.
     */
    public static class BannerComparator implements Comparator<BannerAsset> {
        public int compare(BannerAsset object1, BannerAsset object2) {
            int toReturn = 0;
            if (object1 == null) {
                if (object2 != null) {
                    toReturn = -1;
                }
            }
            else if (object2 == null) {
                toReturn = 1;
            }
            else {
                String object1Name = object1.getName();
                String object2Name = object2.getName();
                String object1AssetFileName = object1.getAssetFileName();
                String object2AssetFileName = object2.getAssetFileName();
                if ((object1Name != null) &&
                    (object2Name != null) &&
                    object1Name.equalsIgnoreCase(object2Name) &&
                    (object1AssetFileName != null) &&
                    (object2AssetFileName != null) &&
                    object1AssetFileName.equalsIgnoreCase(object2AssetFileName)) {
                    toReturn = 0;
                }
                else if ((object1Name != null) && object2Name != null) {
                    toReturn = object1Name.compareTo(object2Name);
                }
                else {
                    if (object1Name == null) {
                        toReturn = -1;
                    }
                    else if (object2Name == null) {
                        toReturn = 1;
                    }
                }
            }
            return toReturn;
        }
    }
}
