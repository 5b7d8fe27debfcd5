/*
 * Counts how many rows of one table were new, updated and deleted in a sync. The values live in
 * plain fields rather than in the column store, and the class describes them to the sync layer as
 * four columns. totalSyncCount sums the three counts, and toString prints them with the record's
 * coid.
 */
package com.pelnenix.swc2012.client.model.sync;

import com.pelnenix.swc2012.client.model.Persistent;
import com.pelnenix.swc2012.client.model.SyncObject;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class SyncRowCount extends SyncObject implements Persistent {

	String _tableName;
	/**
	 * Counts start at zero so totalSyncCount works on a fresh instance; setting any count to null
	 * makes that sum throw NullPointerException on unboxing.
	 */
	Integer _newCount = 0;
	Integer _updatedCount = 0;
	Integer _deletedCount = 0;
	
	public SyncRowCount(){
	}

    @Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes(){
		// Builds a new map without calling the parent's, so only these four columns are reported.
		LinkedHashMap<String, Class<? extends Object>> toReturn = new LinkedHashMap<String, Class<? extends Object>>();
		
		toReturn.put("table_name", String.class);
		toReturn.put("new_count", Integer.class);
		toReturn.put("updated_count", Integer.class);
		toReturn.put("deleted_count", Integer.class);
		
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

	public String getTableName() {
		return _tableName;
	}

	public void setTableName(String _tableName) {
		this._tableName = _tableName;
	}
	
	public Integer getNewCount() {
		return _newCount;
	}

	public void setNewCount(Integer _newCount) {
		this._newCount = _newCount;
	}

	public Integer getUpdatedCount() {
		return _updatedCount;
	}

	public void setUpdatedCount(Integer _updatedCount) {
		this._updatedCount = _updatedCount;
	}

	public Integer getDeletedCount() {
		return _deletedCount;
	}

	public void setDeletedCount(Integer _deletedCount) {
		this._deletedCount = _deletedCount;
	}

	public Integer totalSyncCount(){
		// For example 3 new, 2 updated and 1 deleted give 6.
		return (_deletedCount + _newCount + _updatedCount);
	}
	
	@Override
	public String toString(){
		StringBuffer returnString = new StringBuffer();
		
		returnString.append(" oid=" + this.getCoid());
		returnString.append(" table=" + this.getTableName());
		returnString.append(" new(" + this.getNewCount()).append(")" );
		returnString.append(" updated (").append(this.getUpdatedCount()).append(")");
		returnString.append(" deleted (").append(this.getDeletedCount()).append(")");
		
		return returnString.toString();
	}
	
}
