package com.pelnenix.swc2012.client.model.list;

import android.database.Cursor;

import java.text.SimpleDateFormat;

/**
 * Container for the group rule kinds. Base targets a field, and the other rules extend it.
 */
public class DataSourceGroupRule
{

  /**
   * the group rule that divides the full set into one group.
   * 
   */
  public static class AllRows extends DataSourceGroupRule.Base
  {

    private String _groupFieldDisplayName;
    
    public String groupFieldDisplayName()
    {
      return _groupFieldDisplayName;
    }
    
    public void setGroupFieldDisplayName(String groupFieldDisplayName)
    {
      this._groupFieldDisplayName = groupFieldDisplayName;
    }

    /**
     * The label ignores the cursor, so every row gets the same "By <name>" text. This is what puts
     * the whole set in one group.
     */
    public String rowDisplayValue(Cursor theCursor)
    {
      String toReturn = "By " + groupFieldDisplayName();
      
      return toReturn;
    }
    
  }
  
  /**
   * the group rule that's specifically for grouping by a date and includes a pattern to allow formatting of
   * the date.
   * 
   */
  public static class GroupByDate extends DataSourceGroupRule.Base
  {
    private String _groupRuleDatePattern;
    
    // format built from the group rule date pattern, used for the display value
    private SimpleDateFormat _groupRuleDatePatternFormat;

    // format for the order value ("yyyy-MM-dd")
    private SimpleDateFormat _dayFormat;
    
    public String groupRuleDatePattern()
    {
      return _groupRuleDatePattern;
    }
    
    public void setGroupRuleDatePattern(String groupRuleDatePattern)
    {
      this._groupRuleDatePattern = groupRuleDatePattern;
    }

    /**
     * Returns null for a null field value or an unparseable date. AggregatedRow sorts null order
     * values first.
     */
    public String rowDisplayValue(Cursor theCursor)
    {
      String toReturn;
      
      int groupColumnIndex = theCursor.getColumnIndex(groupFieldName());
      String fieldValue = theCursor.getString(groupColumnIndex);
      if(fieldValue == null)
      {
        toReturn = null;
      }
      else
      {
        // The display format is built from the pattern on first use and then kept for later calls.
        if(_groupRuleDatePatternFormat == null && _groupRuleDatePattern != null)
        {
          _groupRuleDatePatternFormat = new SimpleDateFormat(_groupRuleDatePattern);
        }
        // this call returns null if there was a problem parsing the date
        toReturn = ListDataSourceHelper.formattedStringForDateStringUsingFormat(fieldValue.toString(), _groupRuleDatePatternFormat);
      }
      
      return toReturn;
    }



    public String rowOrderValue(Cursor theCursor)
    {
      String toReturn;
      
      int groupColumnIndex = theCursor.getColumnIndex(groupFieldName());
      String fieldValue = theCursor.getString(groupColumnIndex);

      if(fieldValue == null)
      {
        toReturn = null;
      }
      else
      {
        if(_dayFormat == null)
        {
          // Order values in yyyy-MM-dd sort chronologically as plain strings, which is what
          // AggregatedRow.compareTo relies on.
          _dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        // note: that this call returns null if there was a problem parsing the date
        toReturn = ListDataSourceHelper.formattedStringForDateStringUsingFormat(fieldValue.toString(), _dayFormat);
      }

      return toReturn;
    }
    
    /**
     * The detail filter uses the yyyy-MM-dd day, which is the one pattern
     * DataSourceFilterRule.DateTime accepts.
     */
    public String rowDetailFilterFieldValue(Cursor theCursor)
    {
      String toReturn = rowOrderValue(theCursor); 
      
      return toReturn;
    }
    
  }
  

  /**
   * the default base group rule that targets a field name (it's left up to the client user of this class to "do the
   * right thing" in specifying a field that this class can group sections by.
   * 
   */
  public static class Base implements IDataSourceGroupRule
  {
    
    // attributes of the group rule
    private String _groupRuleName;
    private String _groupFieldName;
    private String _groupOrderFieldName;
    
    public String groupRuleName()
    {
      return _groupRuleName;
    }
    
    public void setGroupRuleName(String groupRuleName)
    {
      this._groupRuleName = groupRuleName;
    }
    
    public String groupFieldName()
    {
      return _groupFieldName;
    }
    
    public void setGroupFieldName(String groupFieldName)
    {
      this._groupFieldName = groupFieldName;
    }
    
    public String groupOrderFieldName()
    {
      return _groupOrderFieldName;
    }
    
    public void setGroupOrderFieldName(String groupOrderFieldName)
    {
      this._groupOrderFieldName = groupOrderFieldName;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IDataSourceGroupRule#selectClause()
     */
    public String selectClause()
    {
      String toReturn;
      
      if(groupFieldName() == null)
      {
        // Without a group field the result is a marker message, not SQL.
        toReturn = "NO GROUP FIELD NAME SPECIFIED.";
      }
      else
      {
        // No FROM or WHERE here; the caller appends them. pk becomes _id for cursor adapters, and
        // the order field is selected so rowOrderValue can read it.
        toReturn = " SELECT pk AS _id, " + groupFieldName();
        if(groupOrderFieldName() != null)
        {
          toReturn += "," + groupOrderFieldName();
        }
      }
      
      return toReturn;
    }

    public String rowDisplayValue(Cursor theCursor)
    {
      int groupColumnIndex = theCursor.getColumnIndex(groupFieldName());
      String toReturn = theCursor.getString(groupColumnIndex);
      return toReturn;
    }

    public String rowOrderValue(Cursor theCursor)
    {
      String toReturn;
      
      // Without a separate order field, rows sort by their display text.
      if(groupOrderFieldName() != null)
      {
        // if we've stored a separate field for ordering results, we use that here.
        toReturn = theCursor.getString(theCursor.getColumnIndex(groupOrderFieldName()));
      }
      else
      {
        // if we don't have an order field name then use the display value
        toReturn = rowDisplayValue(theCursor);
      }
      
      return toReturn;
    }

    /**
     * The detail filter value is the display value. GroupByDate overrides this to use the day
     * instead.
     */
    public String rowDetailFilterFieldValue(Cursor theCursor)
    {
      String toReturn = rowDisplayValue(theCursor); 
      
      return toReturn;
    }
    
  }
  


}
