/*
 * Tag model stored in the tags table: it adds name and tag_type columns to the base sync columns
 * and reads and writes them through the inherited ContentValues accessors.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "tags")
public class Tag extends SyncObject {

	public static final String TABLE_NAME = "tags";
	
	public static final String COL_NAME = "name";
	public static final String COL_TAG_TYPE = "tag_type";

	public Tag() {
	}
	
	public Tag(ContentValues contentValues) {
		super(contentValues);
	}

	@Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
		// Starts from the base columns so they come first in serialization, then appends the two
		// tag columns.
		LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
		toReturn.put(COL_NAME, String.class);
		toReturn.put(COL_TAG_TYPE, String.class);
		return toReturn;
	}

	@Override
	public Set<String> propertyNames() {
		return propertyNamesAndTypes().keySet();
	}

	@Override
	public Class<? extends Object> propertyType(String columnName) {
		// Returns null for a column that is not in the map.
		return propertyNamesAndTypes().get(columnName);
	}
	
	public String getName() {
		return this.getAsString(COL_NAME);
	}

	public void setName(String name) {
		this.put(COL_NAME, name);
	}

	public String getTagType() {
		return this.getAsString(COL_TAG_TYPE);
	}

	public void setTagType(String tagType) {
		this.put(COL_TAG_TYPE, tagType);
	}

	@Override
	public String toString() {
		// Builds a one-line debug description from oid, name and tag type; absent values print as
		// null.
		StringBuffer returnString = new StringBuffer("Tag");

		returnString.append(" oid=" + getCoid());
		returnString.append(" name=" + getName());
		returnString.append(" tagType=" + getTagType());

		return returnString.toString();
	}
}
