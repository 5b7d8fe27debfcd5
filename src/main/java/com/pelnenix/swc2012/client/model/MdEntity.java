/*
 * Models a row of md_entities describing another table: its database table name, a model class
 * base name, singular and plural display names, and an is_upsync flag. Columns are registered in
 * propertyNamesAndTypes, and the accessors read and write them by column name through the
 * inherited getAs* and put. isUpsync turns the stored Boolean into a primitive so that an unset
 * flag reads as false.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = MdEntity.TABLE_NAME)
public class MdEntity extends SyncObject {
    public static final String TABLE_NAME = "md_entities";

    /**
     * Registered as a String column and read by getDbTableName, which sits ahead of the overrides.
     */
    public static final String COL_DB_TABLE_NAME = "db_table_name";
    public static final String COL_MODEL_CLASS_BASE_NAME = "model_class_base_name";
    public static final String COL_SINGULAR_DISPLAY_NAME = "singular_display_name";
    public static final String COL_PLURAL_DISPLAY_NAME = "plural_display_name";
    public static final String COL_IS_UPSYNC = "is_upsync";

    public MdEntity() {
        //No-op
    }

    public MdEntity(ContentValues contentValues) {
        this.initialize(contentValues);
    }

    public String getDbTableName() {
        return this.getAsString(COL_DB_TABLE_NAME);
    }

    // ********************************************************************************************
    // Overrides from SyncObject
    // ********************************************************************************************
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Adds the four String columns and the Boolean is_upsync column after the parent's, in the
        // order listed.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_DB_TABLE_NAME, String.class);

        toReturn.put(COL_MODEL_CLASS_BASE_NAME, String.class);

        toReturn.put(COL_SINGULAR_DISPLAY_NAME, String.class);

        toReturn.put(COL_PLURAL_DISPLAY_NAME, String.class);

        toReturn.put(COL_IS_UPSYNC, Boolean.class);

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

    // ********************************************************************************************
    // Accessors
    // ********************************************************************************************

    public void setDbTableName(String dbTableName) {
        this.put(COL_DB_TABLE_NAME, dbTableName);
    }

    public String getModelClassBaseName() {
        return this.getAsString(COL_MODEL_CLASS_BASE_NAME);
    }

    public void setModelClassBaseName(String modelClassBaseName) {
        this.put(COL_MODEL_CLASS_BASE_NAME, modelClassBaseName);
    }

    public String getSingularDisplayName() {
        return this.getAsString(COL_SINGULAR_DISPLAY_NAME);
    }

    public void setSingularDisplayName(String singularDisplayName) {
        this.put(COL_SINGULAR_DISPLAY_NAME, singularDisplayName);
    }

    public String getPluralDisplayName() {
        return this.getAsString(COL_PLURAL_DISPLAY_NAME);
    }

    public void setPluralDisplayName(String pluralDisplayName) {
        this.put(COL_PLURAL_DISPLAY_NAME, pluralDisplayName);
    }

    /**
     * Returns a primitive; a missing Boolean from getAsBoolean reads as false.
     */
    public boolean isUpsync() {
        // null and Boolean.FALSE both give false, and only Boolean.TRUE gives true. Using equals
        // instead of unboxing means a null never throws here.
        return Boolean.TRUE.equals(this.getAsBoolean(COL_IS_UPSYNC));
    }

    public void setIsUpsync(Boolean isUpsync) {
        // Accepts null. isUpsync will then report false.
        this.put(COL_IS_UPSYNC, isUpsync);
    }

}
