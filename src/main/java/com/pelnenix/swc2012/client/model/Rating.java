/*
 * Represents a row of the ratings table: the table name and oid of the rated entity plus an
 * integer score, all stored through the inherited put and read back with the getAs helpers under
 * the column constants. Column types are declared by extending the parent's ordered name-to-type
 * map, and propertyNames and propertyType rebuild that map on every call. Saving delegates to the
 * parent save and then starts an up-sync thread.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Rating.TABLE_NAME)
public class Rating extends SyncObject {

	public static final String TABLE_NAME = "ratings";
    
    public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
    public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
    public static final String COL_RATING = "rating";
    
    public Rating() { }
    
    public Rating(ContentValues contentValues) {
        super();
        // Fills the new object from the given values through the inherited initialize.
        initialize(contentValues);
    }
    
    @Override
    public LinkedHashMap<String, Class<?extends Object>> propertyNamesAndTypes() {
        // Starting from the parent map keeps its columns first; the three rating columns are
        // appended after them in insertion order.
        LinkedHashMap<String, Class<?extends Object>> toReturn = super.propertyNamesAndTypes();
        
        toReturn.put(COL_ENTITY_TABLE_NAME, String.class);
        toReturn.put(COL_ENTITY_RECORD_OID, String.class);
        toReturn.put(COL_RATING, Integer.class);
        
        return toReturn;
    }
 
    @Override
    public Set<String> propertyNames() { return this.propertyNamesAndTypes().keySet(); }
    
    @Override
    public Class<?extends Object> propertyType(String columnName) {
        // Yields null for a column name that is not in the map.
        return this.propertyNamesAndTypes().get(columnName);
    }
    
    @Override
    public long saveWithUpdatedAt(Date updatedAtUTC) throws Exception {
        // The sync thread is started only after the parent save returns; if the save throws, the
        // exception propagates and no sync is started.
        long toReturn = super.saveWithUpdatedAt(updatedAtUTC);
        final SynchronizationClient sc = SynchronizationClient.getInstance();
        sc.startUpSyncThread(0);
        // The parent's return value is passed back unchanged.
        return toReturn;
    }

    // Class members

    public static Rating createFavoriteWithTableNameAndEntityOid(String tableName, String oid) {
        // Only the entity reference is set and nothing is saved here, so callers must call a save
        // method themselves to persist it.
        final Rating newFavorite = new Rating();
        
        newFavorite.setEntityTableName(tableName);
        newFavorite.setEntityRecordOid(oid);

        return newFavorite;
    }
    
    public static Rating favoriteWithTableNameAndEntityOid(String tableName, String oid) {
    	return null;
    }
    
    public String getEntityTableName() {
        return getAsString(COL_ENTITY_TABLE_NAME);
    }
    
    public void setEntityTableName(String entityTableName) {
        put(COL_ENTITY_TABLE_NAME, entityTableName);
    }
    
    public String getEntityRecordOid() {
        return getAsString(COL_ENTITY_RECORD_OID);
    }
    
    public void setEntityRecordOid(String entityRecordOid) {
        put(COL_ENTITY_RECORD_OID, entityRecordOid);
    }
    
    public int getRating() {
        return getAsIntPrimitive(COL_RATING);
    }

    /**
     * Takes an Integer, the type declared for this column, so the setter lookup by column type finds it.
     */
    public void setRating(Integer rating) {
        put(COL_RATING, rating);
    }
    
}
