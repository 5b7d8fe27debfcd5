/*
 * Maps a launch item row onto named columns kept in the SyncObject value store. Each getter and
 * setter reads or writes one column key through getAsString, getAsIntPrimitive or put.
 * propertyNamesAndTypes adds the five launch item columns to the parent's map, and propertyNames
 * and propertyType derive their answers from that map. LaunchButtonDataSource loads these items
 * ordered by the sequence number column and builds buttons from the name, display name and asset
 * file name.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The model class for launch items
 *
 *
 */
   @DatabaseTable(tableName = LaunchItem.TABLE_NAME)
   public class LaunchItem extends SyncObject implements INavigable
   {
      /**
       * Table name that the DatabaseTable annotation on this class refers to.
       */
      public static final String TABLE_NAME = "launch_items";

      /**
       * Column keys, used both when registering columns in propertyNamesAndTypes and as keys for
       * the stored values.
       */
      public static final String COL_NAME = "name";
      public static final String COL_DISPLAY_NAME = "display_name";
      public static final String COL_URL = "url";
      public static final String COL_SEQUENCE_NUMBER = "sequence_number";
      public static final String COL_ASSET_FILE_NAME = "asset_file_name";

      public LaunchItem()
      {
      }

      /**
       * Builds an item from existing values; the inherited initialize runs after the parent
       * constructor has finished.
       */
      public LaunchItem(ContentValues contentValues)
      {
         super();
         this.initialize(contentValues);
      }

     // ================================================================================
     // DATABASE STUFF
     // ================================================================================
     //region Initialization Code
     public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
     {
        // Starts from the parent's columns, so inherited ones come first in the LinkedHashMap's
        // insertion order; the sequence number is the only Integer column this class adds.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_NAME, String.class);
        toReturn.put(COL_DISPLAY_NAME, String.class);
        toReturn.put(COL_URL, String.class);
        toReturn.put(COL_SEQUENCE_NUMBER, Integer.class);
        toReturn.put(COL_ASSET_FILE_NAME, String.class);

        return toReturn;
     }

     public Set<String> propertyNames()
     {
        // Rebuilds the map on each call, so the key set follows any change made to
        // propertyNamesAndTypes.
        return this.propertyNamesAndTypes().keySet();
     }

     public Class<? extends Object> propertyType(String columnName)
     {
        // Gives null for a column name that is not in the map, as LinkedHashMap.get does.
        return this.propertyNamesAndTypes().get(columnName);
     }
     //endregion

      public String getName()
      {
         return this.getAsString(COL_NAME);
      }
      public void setName(String name)
      {
         this.put(COL_NAME, name);
      }

      public String getDisplayName()
      {
         return this.getAsString(COL_DISPLAY_NAME);
      }
      public void setDisplayName(String displayName)
      {
         this.put(COL_DISPLAY_NAME, displayName);
      }

      public String getUrl()
      {
         return this.getAsString(COL_URL);
      }
      public void setUrl(String url)
      {
         this.put(COL_URL, url);
      }

      public int getSequenceNumber()
      {
         return this.getAsIntPrimitive(COL_SEQUENCE_NUMBER);
      }
      /**
       * Takes a boxed Integer, while getSequenceNumber hands back a primitive int.
       */
      public void setSequenceNumber(Integer sequenceNumber)
      {
         this.put(COL_SEQUENCE_NUMBER, sequenceNumber);
      }
      
      public String getAssetFileName()
      {
         return this.getAsString(COL_ASSET_FILE_NAME);
      }
      public void setAssetFileName(String assetFileName)
      {
         this.put(COL_ASSET_FILE_NAME, assetFileName);
      }

      public String toString()
      {
         StringBuffer returnString = new StringBuffer();

         // Prints the oid and all five columns on one line, each preceded by a space.
         returnString.append(" oid=" + this.getCoid());
         returnString.append(" name=" + this.getName());
         returnString.append(" displayName=" + this.getDisplayName());
         returnString.append(" url=" + this.getUrl());
         returnString.append(" asset=" + this.getAssetFileName());
         returnString.append(" sequence=" + this.getSequenceNumber());

         return returnString.toString();
      }

   }
