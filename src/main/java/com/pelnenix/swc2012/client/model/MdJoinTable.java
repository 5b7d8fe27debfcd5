/*
 * Models a row read from v_md_join_tables that describes a join table linking two tables. Each
 * side has a table name, a key column name and a join column name, and a single string holds the
 * join attribute column names. clone copies the object through setters, and
 * cloneBySwappingTablesOneAndTwo builds on that clone to give the same join seen from the other
 * side. Any field that clone does not copy is missing from both kinds of copy.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = MdJoinTable.TABLE_NAME)
public class MdJoinTable extends SyncObject implements Cloneable {
    public static final String TABLE_NAME = "v_md_join_tables";

    public static final String COL_JOIN_TABLE_NAME = "join_table_name";

    public static final String COL_TABLE_ONE_NAME = "table_one_name";
    public static final String COL_TABLE_ONE_KEY_COLUMN_NAME = "table_one_key_column_name";
    public static final String COL_TABLE_ONE_JOIN_COLUMN_NAME = "table_one_join_column_name";
    public static final String COL_TABLE_TWO_NAME = "table_two_name";
    public static final String COL_TABLE_TWO_KEY_COLUMN_NAME = "table_two_key_column_name";
    public static final String COL_TABLE_TWO_JOIN_COLUMN_NAME = "table_two_join_column_name";

    /**
     * Kept as one String column rather than a list. Nothing in this class splits it.
     */
    public static final String COL_JOIN_ATTRIBUTE_COLUMN_NAMES = "join_attribute_column_names";

    public MdJoinTable() {
        //NO-OP
    }

    public MdJoinTable(ContentValues contentValues) {
        this.initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Adds the join table name, the three columns for each side, and the attribute names, in
        // that order, after the parent's columns.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();

        toReturn.put(COL_JOIN_TABLE_NAME, String.class);

        toReturn.put(COL_TABLE_ONE_NAME, String.class);

        toReturn.put(COL_TABLE_ONE_KEY_COLUMN_NAME, String.class);

        toReturn.put(COL_TABLE_ONE_JOIN_COLUMN_NAME, String.class);

        toReturn.put(COL_TABLE_TWO_NAME, String.class);

        toReturn.put(COL_TABLE_TWO_KEY_COLUMN_NAME, String.class);

        toReturn.put(COL_TABLE_TWO_JOIN_COLUMN_NAME, String.class);

        toReturn.put(COL_JOIN_ATTRIBUTE_COLUMN_NAMES, String.class);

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

    public String getJoinTableName() {
        return this.getAsString(COL_JOIN_TABLE_NAME);
    }

    public void setJoinTableName(String name) {
        this.put(COL_JOIN_TABLE_NAME, name);
    }

    public String getTableOneName() {
        return this.getAsString(COL_TABLE_ONE_NAME);
    }

    public void setTableOneName(String name) {
        this.put(COL_TABLE_ONE_NAME, name);
    }

    public String getTableOneKeyColumnName() {
        return this.getAsString(COL_TABLE_ONE_KEY_COLUMN_NAME);
    }

    public void setTableOneKeyColumnName(String name) {
        this.put(COL_TABLE_ONE_KEY_COLUMN_NAME, name);
    }

    public String getTableOneJoinColumnName() {
        return this.getAsString(COL_TABLE_ONE_JOIN_COLUMN_NAME);
    }

    public void setTableOneJoinColumnName(String name) {
        this.put(COL_TABLE_ONE_JOIN_COLUMN_NAME, name);
    }

    public String getTableTwoName() {
        return this.getAsString(COL_TABLE_TWO_NAME);
    }

    public void setTableTwoName(String name) {
        this.put(COL_TABLE_TWO_NAME, name);
    }

    public String getTableTwoKeyColumnName() {
        return this.getAsString(COL_TABLE_TWO_KEY_COLUMN_NAME);
    }

    public void setTableTwoKeyColumnName(String name) {
        this.put(COL_TABLE_TWO_KEY_COLUMN_NAME, name);
    }

    public String getTableTwoJoinColumnName() {
        return this.getAsString(COL_TABLE_TWO_JOIN_COLUMN_NAME);
    }

    public void setTableTwoJoinColumnName(String name) {
        this.put(COL_TABLE_TWO_JOIN_COLUMN_NAME, name);
    }

    public String getJoinAttributeColumnNames() {
        return this.getAsString(COL_JOIN_ATTRIBUTE_COLUMN_NAMES);
    }

    public void setJoinAttributeColumnNames(String names) {
        this.put(COL_JOIN_ATTRIBUTE_COLUMN_NAMES, names);
    }

    public MdJoinTable cloneBySwappingTablesOneAndTwo() {
        // Starts from a full copy so that fields which are not swapped, such as the join table
        // name, attribute names, id and oid, carry over unchanged.
        MdJoinTable toReturn = (MdJoinTable) this.clone();
        // The values are read from this rather than from toReturn, so the order of the setters
        // below cannot overwrite a value before it is used. For example, one=(A, id, a_id) and
        // two=(B, id, b_id) become one=(B, id, b_id) and two=(A, id, a_id).
        String tableOneName = this.getTableOneName();
        String tableOneKeyColumnName = this.getTableOneKeyColumnName();
        String tableOneJoinColumnName = this.getTableOneJoinColumnName();
        String tableTwoName = this.getTableTwoName();
        String tableTwoKeyColumnName = this.getTableTwoKeyColumnName();
        String tableTwoJoinColumnName = this.getTableTwoJoinColumnName();

        toReturn.setTableOneName(tableTwoName);
        toReturn.setTableOneKeyColumnName(tableTwoKeyColumnName);
        toReturn.setTableOneJoinColumnName(tableTwoJoinColumnName);
        toReturn.setTableTwoName(tableOneName);
        toReturn.setTableTwoKeyColumnName(tableOneKeyColumnName);
        toReturn.setTableTwoJoinColumnName(tableOneJoinColumnName);

        return toReturn;
    }

    @Override
    public Object clone() {
        // Builds a new instance through setters instead of super.clone(). A column later added to
        // propertyNamesAndTypes must also be copied here, or clones and swapped copies will lack
        // it.
        MdJoinTable toReturn = new MdJoinTable();

        // Copies the inherited id, oid, timestamps and event oid first, and then every column this
        // class registers.
        toReturn.setId(this.getId());
        toReturn.setOid(this.getOid());
        toReturn.setCreatedAt(this.getCreatedAt());
        toReturn.setUpdatedAt(this.getUpdatedAt());
        toReturn.setEventOid(this.getEventOid());
        toReturn.setJoinTableName(this.getJoinTableName());

        toReturn.setTableOneName(this.getTableOneName());
        toReturn.setTableOneKeyColumnName(this.getTableOneKeyColumnName());
        toReturn.setTableOneJoinColumnName(this.getTableOneJoinColumnName());

        toReturn.setTableTwoName(this.getTableTwoName());
        toReturn.setTableTwoKeyColumnName(this.getTableTwoKeyColumnName());
        toReturn.setTableTwoJoinColumnName(this.getTableTwoJoinColumnName());

        toReturn.setJoinAttributeColumnNames(this.getJoinAttributeColumnNames());

        return toReturn;
    }

}
