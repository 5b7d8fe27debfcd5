/*
 * Holds a list definition as one row of named string columns in the SyncObject value store: a
 * table name, group, section and filter rules with their field names, values and date patterns, an
 * aggregate filter pair, title and subtitle field names, and cell style and favoriting. Apart from
 * property keys, each getter and setter pair reads and writes one column key through getAsString
 * and put. propertyNamesAndTypes lists every column with its type on top of the parent's columns.
 * Property keys are kept in a plain field outside that store.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The model class for list definitions
 *
 */
@DatabaseTable(tableName = ListDefinition.TABLE_NAME)
public class ListDefinition extends SyncObject
{
    // ================================================================
    // CONSTANTS
    // ================================================================

    public static final String TABLE_NAME = "list_definitions";

    /**
     * Snake-case column keys; each of these twenty is also registered in propertyNamesAndTypes, so
     * stored values and the column list use the same names.
     */
    public static final String COL_TABLE_NAME = "table_name";
    public static final String COL_GROUP_RULE = "group_rule";
    public static final String COL_GROUP_FIELD_DISPLAY_NAME = "group_field_display_name";
    public static final String COL_GROUP_RULE_DATE_PATTERN = "group_rule_date_pattern";
    /**
     * Section columns: a rule, the field it applies to, ordering columns, a date pattern and a
     * magnitude, all held as text.
     */
    public static final String COL_SECTION_RULE = "section_rule";
    public static final String COL_SECTION_FIELD_NAME = "section_field_name";
    public static final String COL_SECTION_ORDER_COLUMNS = "section_order_columns";
    public static final String COL_SECTION_RULE_DATE_PATTERN = "section_rule_date_pattern";
    public static final String COL_SECTION_RULE_MAGNITUDE = "section_rule_magnitude";
    /**
     * Filter columns; the aggregate pair below is a second field name and value, stored apart from
     * the plain filter name and value.
     */
    public static final String COL_FILTER_RULE = "filter_rule";
    public static final String COL_FILTER_FIELD_NAME = "filter_field_name";
    public static final String COL_FILTER_FIELD_VALUE = "filter_field_value";
    public static final String COL_AGGREGATE_FILTER_FIELD_NAME = "aggregate_filter_field_name";
    public static final String COL_AGGREGATE_FILTER_FIELD_VALUE = "aggregate_filter_field_value";
    public static final String COL_FILTER_RULE_DATE_PATTERN = "filter_rule_date_pattern";
    public static final String COL_DISPLAY_TITLE_FIELD_NAME = "display_title_field_name";
    public static final String COL_DISPLAY_SUBTITLE_FIELD_NAME = "display_subtitle_field_name";
    public static final String COL_CELL_STYLE = "cell_style";
    public static final String COL_CELL_FAVORITING = "cell_favoriting";
    public static final String COL_PARAMS = "params";

    /**
     * Camel-case names that pair with the column keys above, for example groupRule with
     * group_rule; table_name and params have no pair in this list.
     */
    public static final String DISPLAY_TITLE_FIELD_NAME = "displayTitleFieldName";
    public static final String CELL_FAVORITING = "cellFavoriting";
    public static final String CELL_STYLE = "cellStyle";
    public static final String DISPLAY_SUBTITLE_FIELD_NAME = "displaySubtitleFieldName";
    public static final String FILTER_RULE_DATE_PATTERN = "filterRuleDatePattern";
    public static final String AGGREGATE_FILTER_FIELD_VALUE = "aggregateFilterFieldValue";
    public static final String FILTER_FIELD_VALUE = "filterFieldValue";
    public static final String FILTER_FIELD_NAME = "filterFieldName";
    public static final String FILTER_RULE = "filterRule";
    public static final String SECTION_RULE_MAGNITUDE = "sectionRuleMagnitude";
    public static final String SECTION_RULE_DATE_PATTERN = "sectionRuleDatePattern";
    public static final String SECTION_ORDER_COLUMNS = "sectionOrderColumns";
    public static final String SECTION_FIELD_NAME = "sectionFieldName";
    public static final String SECTION_RULE = "sectionRule";
    public static final String GROUP_RULE_DATE_PATTERN = "groupRuleDatePattern";
    public static final String GROUP_FIELD_DISPLAY_NAME = "groupFieldDisplayName";
    public static final String GROUP_RULE = "groupRule";
    public static final String AGGREGATE_FILTER_FIELD_NAME = "aggregateFilterFieldName";

    /**
     * Held in a plain field rather than through put, so it is not among the columns
     * propertyNamesAndTypes lists and is not part of the stored row.
     */
    protected String[] _propertyKeys;

    // ================================================================
    // CONSTRUCTORS
    // ================================================================

    public ListDefinition()
    {
    }

    /**
     * Fills the store from the given values through the inherited initialize, after the parent
     * constructor has run.
     */
    public ListDefinition(ContentValues contentValues)
    {
        super();
        this.initialize(contentValues);
    }

    // ================================================================
    // DATABASE STUFF
    // ================================================================

    //region Initialization Code
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
    {
        // Adds this class's own columns to those the parent returns.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        // Insertion order here fixes the order propertyNames reports, since a LinkedHashMap keeps
        // insertion order; the parent's own columns come before these.
        toReturn.put(COL_TABLE_NAME, String.class);
        toReturn.put(COL_GROUP_RULE, String.class);
        toReturn.put(COL_GROUP_FIELD_DISPLAY_NAME, String.class);
        toReturn.put(COL_GROUP_RULE_DATE_PATTERN, String.class);
        toReturn.put(COL_SECTION_RULE, String.class);
        toReturn.put(COL_SECTION_FIELD_NAME, String.class);
        toReturn.put(COL_SECTION_ORDER_COLUMNS, String.class);
        toReturn.put(COL_SECTION_RULE_DATE_PATTERN, String.class);
        // Registered as String like every other column here, so any numeric use of the magnitude
        // needs parsing by the caller.
        toReturn.put(COL_SECTION_RULE_MAGNITUDE, String.class);
        toReturn.put(COL_FILTER_RULE, String.class);
        toReturn.put(COL_FILTER_FIELD_NAME, String.class);
        toReturn.put(COL_FILTER_FIELD_VALUE, String.class);
        toReturn.put(COL_AGGREGATE_FILTER_FIELD_NAME, String.class);
        toReturn.put(COL_AGGREGATE_FILTER_FIELD_VALUE, String.class);
        toReturn.put(COL_FILTER_RULE_DATE_PATTERN, String.class);
        toReturn.put(COL_DISPLAY_TITLE_FIELD_NAME, String.class);
        toReturn.put(COL_DISPLAY_SUBTITLE_FIELD_NAME, String.class);
        toReturn.put(COL_CELL_STYLE, String.class);
        toReturn.put(COL_CELL_FAVORITING, String.class);
        // Last of the twenty columns this class adds to the parent's map.
        toReturn.put(COL_PARAMS, String.class);
        return toReturn;
    }

    public Set<String> propertyNames()
    {
        // Derived from a freshly built map on each call, so it matches propertyNamesAndTypes.
        return this.propertyNamesAndTypes().keySet();
    }

    public Class<? extends Object> propertyType(String columnName)
    {
        // Gives String for every column this class adds, the parent's type for inherited columns,
        // and null for a name that is not registered.
        return this.propertyNamesAndTypes().get(columnName);
    }
    //endregion

    // ================================================================
    // FUNCTIONALITY
    // ================================================================

    public void initWithTableNameAndParams(String tableName, Hashtable<?, ?> params)
    {

    }

    public void setupParamsFromProperties()
    {

    }

    // ================================================================
    // MISC
    // ================================================================

    public String toString()
    {
        StringBuffer returnString = new StringBuffer();

        // Reports only the oid, table name and group rule, not every column.
        returnString.append(" oid=" + this.getCoid());
        returnString.append(" tableName=" + this.getTableName());
        returnString.append(" groupRule=" + this.getGroupRule());

        return returnString.toString();
    }

    // ================================================================
    // SIMPLE ATTRIBUTE ACCESSORS
    // ================================================================

    public String getTableName()
    {
        // Reads the same table_name key that setTableName writes.
        return this.getAsString(COL_TABLE_NAME);
    }

    public void setTableName(String tableName)
    {
        this.put(COL_TABLE_NAME, tableName);
    }

    /**
     * Group settings come as three columns: the rule, a display name for the grouping field and a
     * date pattern.
     */
    public String getGroupRule()
    {
        return this.getAsString(COL_GROUP_RULE);
    }

    public void setGroupRule(String groupRule)
    {
        this.put(COL_GROUP_RULE, groupRule);
    }

    public String getGroupFieldDisplayName()
    {
        return this.getAsString(COL_GROUP_FIELD_DISPLAY_NAME);
    }

    public void setGroupFieldDisplayName(String groupFieldDisplayName)
    {
        this.put(COL_GROUP_FIELD_DISPLAY_NAME, groupFieldDisplayName);
    }

    public String getGroupRuleDatePattern()
    {
        return this.getAsString(COL_GROUP_RULE_DATE_PATTERN);
    }

    public void setGroupRuleDatePattern(String groupRuleDatePattern)
    {
        this.put(COL_GROUP_RULE_DATE_PATTERN, groupRuleDatePattern);
    }

    /**
     * Section accessors follow the same pattern: one string column per getter and setter.
     */
    public String getSectionRule()
    {
        return this.getAsString(COL_SECTION_RULE);
    }

    public void setSectionRule(String sectionRule)
    {
        this.put(COL_SECTION_RULE, sectionRule);
    }

    public String getSectionFieldName()
    {
        return this.getAsString(COL_SECTION_FIELD_NAME);
    }

    public void setSectionFieldName(String sectionFieldName)
    {
        this.put(COL_SECTION_FIELD_NAME, sectionFieldName);
    }

    public String getSectionOrderColumns()
    {
        return this.getAsString(COL_SECTION_ORDER_COLUMNS);
    }

    public void setSectionOrderColumns(String sectionOrderColumns)
    {
        this.put(COL_SECTION_ORDER_COLUMNS, sectionOrderColumns);
    }

    public String getSectionRuleDatePattern()
    {
        return this.getAsString(COL_SECTION_RULE_DATE_PATTERN);
    }

    public void setSectionRuleDatePattern(String sectionRuleDatePattern)
    {
        this.put(COL_SECTION_RULE_DATE_PATTERN, sectionRuleDatePattern);
    }

    public String getSectionRuleMagnitude()
    {
        return this.getAsString(COL_SECTION_RULE_MAGNITUDE);
    }

    public void setSectionRuleMagnitude(String sectionRuleMagnitude)
    {
        this.put(COL_SECTION_RULE_MAGNITUDE, sectionRuleMagnitude);
    }

    /**
     * Filter accessors read and write the plain filter columns, not the aggregate ones.
     */
    public String getFilterRule()
    {
        return this.getAsString(COL_FILTER_RULE);
    }

    public void setFilterRule(String filterRule)
    {
        this.put(COL_FILTER_RULE, filterRule);
    }

    public String getFilterFieldName()
    {
        return this.getAsString(COL_FILTER_FIELD_NAME);
    }

    public void setFilterFieldName(String filterFieldName)
    {
        this.put(COL_FILTER_FIELD_NAME, filterFieldName);
    }

    public String getFilterFieldValue()
    {
        return this.getAsString(COL_FILTER_FIELD_VALUE);
    }

    public void setFilterFieldValue(String filterFieldValue)
    {
        this.put(COL_FILTER_FIELD_VALUE, filterFieldValue);
    }

    public String getAggregateFilterFieldName()
    {
        return this.getAsString(COL_AGGREGATE_FILTER_FIELD_NAME);
    }

    /**
     * The parameter is named filterFieldName, but the value is written to
     * aggregate_filter_field_name, not to filter_field_name.
     */
    public void setAggregateFilterFieldName(String filterFieldName)
    {
        this.put(COL_AGGREGATE_FILTER_FIELD_NAME, filterFieldName);
    }

    public String getAggregateFilterFieldValue()
    {
        return this.getAsString(COL_AGGREGATE_FILTER_FIELD_VALUE);
    }

    /**
     * Likewise writes aggregate_filter_field_value, leaving filter_field_value unchanged.
     */
    public void setAggregateFilterFieldValue(String filterFieldValue)
    {
        this.put(COL_AGGREGATE_FILTER_FIELD_VALUE, filterFieldValue);
    }

    public String getFilterRuleDatePattern()
    {
        return this.getAsString(COL_FILTER_RULE_DATE_PATTERN);
    }

    public void setFilterRuleDatePattern(String filterRuleDatePattern)
    {
        this.put(COL_FILTER_RULE_DATE_PATTERN, filterRuleDatePattern);
    }

    /**
     * Title and subtitle columns store field names as text.
     */
    public String getDisplayTitleFieldName()
    {
        return this.getAsString(COL_DISPLAY_TITLE_FIELD_NAME);
    }

    public void setDisplayTitleFieldName(String displayTitleFieldName)
    {
        this.put(COL_DISPLAY_TITLE_FIELD_NAME, displayTitleFieldName);
    }

    public String getDisplaySubtitleFieldName()
    {
        return this.getAsString(COL_DISPLAY_SUBTITLE_FIELD_NAME);
    }

    public void setDisplaySubtitleFieldName(String displaySubtitleFieldName)
    {
        this.put(COL_DISPLAY_SUBTITLE_FIELD_NAME, displaySubtitleFieldName);
    }

    /**
     * Cell style and favoriting are stored as strings; nothing here parses them.
     */
    public String getCellStyle()
    {
        return this.getAsString(COL_CELL_STYLE);
    }

    public void setCellStyle(String cellStyle)
    {
        this.put(COL_CELL_STYLE, cellStyle);
    }

    public String getCellFavoriting()
    {
        return this.getAsString(COL_CELL_FAVORITING);
    }

    public void setCellFavoriting(String cellFavoriting)
    {
        this.put(COL_CELL_FAVORITING, cellFavoriting);
    }

    public String[] getPropertyKeys()
    {
        // Returns the stored array itself, not a copy, so changes a caller makes to it alter this
        // object's keys.
        return _propertyKeys;
    }
    public void setPropertyKeys(String[] _propertyKeys)
    {
        // Keeps the caller's array reference, so later edits to that array show through
        // getPropertyKeys.
        this._propertyKeys = _propertyKeys;
    }
}
