/*
 * Models one row of the tracks table: a name, description, color and sequence number, each stored
 * through the inherited put and getAs calls keyed by the column constants. propertyNamesAndTypes
 * adds these four columns to the superclass schema, with the sequence number typed Integer and the
 * rest String. propertyNames and propertyType read from that map. displayName meets IDisplayable
 * by returning the name.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Track object model
 * 
 */

@DatabaseTable(tableName = "tracks")
public class Track extends SyncObject implements IDisplayable
{
  public static final String TABLE_NAME = "tracks";
  
  @Override
  public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
  {
    // Superclass columns come first, then these four in insertion order, since LinkedHashMap keeps
    // that order for iteration.
    LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
    // These literals repeat the COL_ constants declared below, so renaming a column means changing
    // both places.
    toReturn.put("name", String.class);
    toReturn.put("track_description", String.class);
    toReturn.put("color", String.class);
    // This is the only non-String column here, and getSequenceNumber reads it back as a primitive
    // int.
    toReturn.put("sequence_number", Integer.class);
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
  
  public static final String COL_NAME = "name";
  public static final String COL_TRACK_DESCRIPTION = "track_description";
  public static final String COL_COLOR = "color";
  public static final String COL_SEQUENCE_NUMBER = "sequence_number";


  
  // no-arg constructor
  public Track()
  {
    super();
  }
  
  // constructor taking content values
  public Track(ContentValues contentValues)
  {
    super();
    // Builds the object empty through super() first, then loads the supplied values through
    // initialize.
    initialize(contentValues);
  }

  public String getName()
  {
    return getAsString(COL_NAME);
  }
  
  public void setName(String name)
  {
    put(COL_NAME, name);
  }
  
  public String getTrackDescription()
  {
    return getAsString(COL_TRACK_DESCRIPTION);
  }
  
  public void setTrackDescription(String trackDescription)
  {
    put(COL_TRACK_DESCRIPTION, trackDescription);
  }
  
  public String getColor()
  {
    return getAsString(COL_COLOR);
  }
  
  public void setColor(String color)
  {
    put(COL_COLOR, color);
  }
  
  public int getSequenceNumber()
  {
    return getAsIntPrimitive(COL_SEQUENCE_NUMBER);
  }
  
  /**
   * The setter takes an Integer, but getSequenceNumber returns the value as a primitive int.
   */
  public void setSequenceNumber(Integer sequenceNumber)
  {
    put(COL_SEQUENCE_NUMBER, sequenceNumber);
  }
  
  @Override
  public String displayName()
  {
    return getName();
  }
  
  /**
   * diagnostics - return a string representation of this Track
   * @return String representation of this Track
   */
  public String toString()
  {
    // Unlike Tagging, the buffer starts with no class label, so the output begins with " oid=".
    StringBuffer returnString = new StringBuffer();
    returnString.append(" oid=" + getCoid());
    returnString.append(" name=" + getName());
    returnString.append(" sequence=" + getSequenceNumber());
    
    return returnString.toString();
  }
  
}
