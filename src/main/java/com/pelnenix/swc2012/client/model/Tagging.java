/*
 * Models one row of the taggings table, which links a tag oid to a record named by its table name
 * and record oid. Each getter and setter pair reads and writes one stored value through the
 * inherited getAsString and put calls, keyed by the column constants. propertyNamesAndTypes adds
 * three String columns to the superclass schema, and propertyNames and propertyType answer by
 * calling it again each time.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = "taggings")
public class Tagging extends SyncObject
{
  public static final String TABLE_NAME = "taggings";
  
  public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
  public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
  public static final String COL_TAG_OID = "tag_oid";


  @Override
  public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
  {
    // The superclass entries go in first, and LinkedHashMap keeps insertion order, so these three
    // columns iterate after them.
    LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
    toReturn.put(Tagging.COL_ENTITY_TABLE_NAME, String.class);
    toReturn.put(Tagging.COL_ENTITY_RECORD_OID, String.class);
    toReturn.put(Tagging.COL_TAG_OID, String.class);
    return toReturn;
  }
  
  public Set<String> propertyNames()
  {
    // Returns the map's key view, so names iterate in the same order propertyNamesAndTypes builds
    // them.
    return propertyNamesAndTypes().keySet();
  }
  
  public Class<? extends Object> propertyType(String columnName)
  {
    // A column name that is not in the map gives null.
    return propertyNamesAndTypes().get(columnName);
  }
  
  // no-arg constructor
  public Tagging()
  {
    super();
  }
  
  // constructor taking content values
  public Tagging(ContentValues contentValues)
  {
    // Unlike Track, this hands the values straight to the superclass constructor instead of
    // calling initialize after super().
    super(contentValues);
  }
  
  
  public String getEntityTableName()
  {
    return getAsString(COL_ENTITY_TABLE_NAME);
  }
  
  public void setEntityTableName(String entityTableName)
  {
    put(COL_ENTITY_TABLE_NAME, entityTableName);
  }
  
  public String getEntityRecordOid()
  {
    return getAsString(COL_ENTITY_RECORD_OID);
  }
  
  public void setEntityRecordOid(String entityRecordOid)
  {
    put(COL_ENTITY_RECORD_OID, entityRecordOid);
  }


  public String getTagOid()
  {
    return getAsString(COL_TAG_OID);
  }
  
  public void setTagOid(String tagOid)
  {
    put(COL_TAG_OID, tagOid);
  }

  /**
   * diagnostics - return a string representation of this Tagging
   * @return String representation of this Tagging
   */
  public String toString()
  {
    StringBuffer returnString = new StringBuffer("Tagging");
    returnString.append(" oid=" + getCoid());
    returnString.append(" entityTableName=" + getEntityTableName());
    returnString.append(" entityRecordOid=" + getEntityRecordOid());
    returnString.append(" tagOid=" + getTagOid());
    
    return returnString.toString();
  }
  
}
