/*
 * Models a row of md_views that associates an entity table name with a view name, both stored as
 * strings and accessed by column name through the inherited getAs* and put.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = MdView.TABLE_NAME)
public class MdView extends SyncObject {
    public static final String TABLE_NAME = "md_views";

    public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
    public static final String COL_VIEW_NAME = "view_name";

    public MdView() {
        //NO-OP
    }

    public MdView(ContentValues contentValues) {
        this.initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        // Adds the two columns after the parent's, entity table name first.
        toReturn.put(COL_ENTITY_TABLE_NAME, String.class);
        toReturn.put(COL_VIEW_NAME, String.class);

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

    public String getEntityTableName() {
        return this.getAsString(COL_ENTITY_TABLE_NAME);
    }

    public void setEntityTableName(String entityTableName) {
        this.put(COL_ENTITY_TABLE_NAME, entityTableName);
    }

    public String getViewName() {
        return this.getAsString(COL_VIEW_NAME);
    }

    public void setViewName(String viewName) {
        this.put(COL_VIEW_NAME, viewName);
    }
}
