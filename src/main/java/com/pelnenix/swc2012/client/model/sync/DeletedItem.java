/*
 * Records that a row of another table was deleted, holding that table's name, the row's oid and a
 * deleted-at date as columns of a syncable model registered through propertyNamesAndTypes.
 * deleteLocalItem turns the stored table name into a model class, loads the row with the stored
 * oid and deletes it locally, so one DeletedItem removes at most one matching local record.
 */
package com.pelnenix.swc2012.client.model.sync;

import android.content.ContentValues;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.swc2012.client.model.DatabaseTable;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = DeletedItem.TABLE_NAME)
public class DeletedItem extends SyncObject {

	public static final String TABLE_NAME = "deleted_items";
	
	public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
	public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
	public static final String COL_DELETED_AT = "deleted_at";
	
	public DeletedItem(){}
	public DeletedItem(ContentValues values){
		this.initialize(values);
	}
	
    @Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes(){
		// Starts from the parent's column map and appends the three deletion columns, so inherited
		// columns come first in iteration order.
		LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
		
		toReturn.put(COL_ENTITY_TABLE_NAME, String.class);
		toReturn.put(COL_ENTITY_RECORD_OID, String.class);
		toReturn.put(COL_DELETED_AT, Date.class);
		
		return toReturn;
	}
	
	@Override
	public Set<String> propertyNames() {
		// Rebuilds the full column map on each call and returns its keys, so these names match
		// what propertyNamesAndTypes reports.
		return this.propertyNamesAndTypes().keySet();
	}

	@Override
	public Class<? extends Object> propertyType(String columnName) {
		// Returns null for a column name that is not in the map.
		return this.propertyNamesAndTypes().get(columnName);
	}	
	
	// getters/setters
	public String getEntityTableName(){
		return this.getAsString(COL_ENTITY_TABLE_NAME);
	}
	
	public void setEntityTableName(String tableName){
		this.put(COL_ENTITY_TABLE_NAME, tableName);
	}
	
	public String getEntityRecordOid(){
		return this.getAsString(COL_ENTITY_RECORD_OID);
	}
	
	public void setEntityRecordOid(String recordOid){
		this.put(COL_ENTITY_RECORD_OID, recordOid);
	}
	
	public Date getDeletedAt(){
		return this.getAsDate(COL_DELETED_AT);
	}
	
	public void setDeletedAt(Date date){
		this.put(COL_DELETED_AT, date);
	}
	
	@SuppressWarnings("unchecked")
	public void deleteLocalItem(boolean forReal){
		CCLogger.log("deleteLocalItem: " + this.toString());
		
		// figure out what class to load
		String itemTableName = this.getEntityTableName();
		String modelClassNameToDelete = ClassUtility.modelClassNameForTableName(itemTableName);
		Class<? extends SyncObject> itemClassToDelete = ClassUtility.classWithRelativeString(modelClassNameToDelete);
		// A table name with no model class, or an oid with no stored record, ends the method
		// without deleting anything or throwing.
		if (itemClassToDelete != null) {
			// load the item
			SyncObject objectToDelete = SyncObject.findFirstByOid(itemClassToDelete, this.getEntityRecordOid());
			// delete the item locally
			if (objectToDelete != null) {
				objectToDelete.delete();
			}
		}
	}
	
	public void writeObject(OutputStream stream) {
			
	}
	
    public void readObject(InputStream stream){
		
	}
	
	@Override
	public String toString(){
		return "DeletedItem: " + this.getEntityTableName() + " -- " + this.getEntityRecordOid() + ": " + this.getDeletedAt();
	}
}
