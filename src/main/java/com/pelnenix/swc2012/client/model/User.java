package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * User object model
 * 
 */
@DatabaseTable(tableName = "users")
public class User extends SyncObject
{
  public static final String TABLE_NAME = "users";
  
  /**
   * The key for both the column in the map and put/getAsDate. Changing it renames the stored
   * column.
   */
  public static final String COL_AUTHENTICATED_ON = "authenticated_on";
  
  // no-arg constructor
  public User()
  {
    super();
  }
  
  // constructor taking content values
  public User(ContentValues contentValues)
  {
    // Default construction first, then the values are applied through initialize.
    super();
    initialize(contentValues);
  }
  
  // ------------------------------------------------------------
  //
  //    Hydrators/Dehydrators
  // 
  /**
   * return the value of the "authenticated_on" column
   * @return Date representing the value of the "authenticated_on" column
   */
  public Date getAuthenticatedOn()
  {
    return getAsDate(COL_AUTHENTICATED_ON);
  }
  
  /**
   * set the authenticated on column
   * @param authenticatedOn represents the new authenticated on value
   */
  public void setAuthenticatedOn(Date authenticatedOn)
  {
    put(COL_AUTHENTICATED_ON, authenticatedOn);
  }
  
  @Override
  public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
  {
    LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
    toReturn.put(User.COL_AUTHENTICATED_ON, Date.class);
    return toReturn;
  }
  
  public Set<String> propertyNames()
  {
    return propertyNamesAndTypes().keySet();
  }
  
  public Class<? extends Object> propertyType(String columnName)
  {
    return propertyNamesAndTypes().get(columnName);
  }
  
}
