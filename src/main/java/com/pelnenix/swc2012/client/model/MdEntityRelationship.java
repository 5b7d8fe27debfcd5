/*
 * Models a row of md_entity_relationships that pairs a parent entity and column with a child
 * entity and column, all stored as strings. The columns are registered in propertyNamesAndTypes,
 * and the accessors read and write them by column name through the inherited getAs* and put.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = MdEntityRelationship.TABLE_NAME)
public class MdEntityRelationship extends SyncObject {
    public static final String TABLE_NAME = "md_entity_relationships";

    public static final String COL_PARENT_ENTITY_NAME = "parent_entity_name";
    public static final String COL_PARENT_COLUMN_NAME = "parent_column_name";
    public static final String COL_CHILD_ENTITY_NAME = "child_entity_name";
    public static final String COL_CHILD_COLUMN_NAME = "child_column_name";

    public MdEntityRelationship() {
        //NO-OP
    }

    public MdEntityRelationship(ContentValues cv) {
        // Loads the supplied values through the inherited initialize. The no-arg constructor
        // leaves every column unset.
        this.initialize(cv);
    }

    // ********************************************************************************************
    // Overriden from SyncObject
    // ********************************************************************************************
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Adds the four relationship columns after the parent's, parent pair first and then child
        // pair.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_PARENT_ENTITY_NAME, String.class);

        toReturn.put(COL_PARENT_COLUMN_NAME, String.class);

        toReturn.put(COL_CHILD_ENTITY_NAME, String.class);

        toReturn.put(COL_CHILD_COLUMN_NAME, String.class);

        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<? extends Object> propertyType(String columnName) {
        // Returns null for any column not registered above or by the parent.
        return this.propertyNamesAndTypes().get(columnName);
    }

    // ********************************************************************************************
    // Accessors
    // ********************************************************************************************
    public String getParentEntityName() {
        return this.getAsString(COL_PARENT_ENTITY_NAME);
    }

    public void setParentEntityName(String name) {
        this.put(COL_PARENT_ENTITY_NAME, name);
    }

    public String getParentColumnName() {
        return this.getAsString(COL_PARENT_COLUMN_NAME);
    }

    public void setParentColumnName(String name) {
        this.put(COL_PARENT_COLUMN_NAME, name);
    }

    public String getChildEntityName() {
        return this.getAsString(COL_CHILD_ENTITY_NAME);
    }

    public void setChildEntityName(String name) {
        this.put(COL_CHILD_ENTITY_NAME, name);
    }

    public String getChildColumnName() {
        return this.getAsString(COL_CHILD_COLUMN_NAME);
    }

    public void setChildColumnName(String name) {
        this.put(COL_CHILD_COLUMN_NAME, name);
    }
}
