package com.pelnenix.swc2012.client.model.list;

import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Base class for various filter rule implementations.
 * 
 */
public class DataSourceFilterRule
{
  /**
   * Filter data source to show only records that match the specified filter
   * 
   */
  public static class Base implements IDataSourceFilterRule
  {
    // data contained in each rule
    private String _filterRuleName;
    /**
     * All four fields stay null until set. whereClause only adds a condition for a name/value pair
     * whose two parts are both set.
     */
    private String _filterFieldName;
    private String _filterFieldValue;
    private String _aggregateFilterFieldName;
    private String _aggregateFilterFieldValue;
    
    @Override
    public String filterRuleName()
    {
      return _filterRuleName;
    }
    
    @Override
    public void setFilterRuleName(String filterRuleName)
    {
      this._filterRuleName = filterRuleName;
    }
    
    @Override
    public String filterFieldName()
    {
      return _filterFieldName;
    }
    
    @Override
    public void setFilterFieldName(String filterFieldName)
    {
      this._filterFieldName = filterFieldName;
    }
    
    @Override
    public String filterFieldValue()
    {
      return _filterFieldValue;
    }
    
    @Override
    public void setFilterFieldValue(String filterFieldValue)
    {
      this._filterFieldValue = filterFieldValue;
    }
    
    @Override
    public String aggregateFilterFieldName()
    {
      return _aggregateFilterFieldName;
    }
    
    @Override
    public void setAggregateFilterFieldName(String aggregateFilterFieldName)
    {
      this._aggregateFilterFieldName = aggregateFilterFieldName;
    }
    
    @Override
    public String aggregateFilterFieldValue()
    {
      return _aggregateFilterFieldValue;
    }
    
    @Override
    public void setAggregateFilterFieldValue(String aggregateFilterFieldValue)
    {
      this._aggregateFilterFieldValue = aggregateFilterFieldValue;
    }

    /**
     * return a sqlite "where clause" for this section. This is a base implementation that will include the aggregate
     * filter rule if one is specified for this data source.
     * 
     * @return String - sqlLite "where clause"
     */
    @Override
    public String whereClause()
    {
      // "0 = 0" is always true, so each condition can be appended with AND whether or not one came
      // before. With no filters set, the clause matches every row.
      String toReturn = " WHERE 0 = 0 ";
      
      if(aggregateFilterFieldName() != null && aggregateFilterFieldValue() != null)
      {
        // Only the value is escaped and quoted. The field name is inserted as given, so it must be
        // a valid column expression. Example: name status, value open gives " WHERE 0 = 0  AND
        // status = 'open'".
        String filterFieldValue = ListDataSourceHelper.sqlEscapeSingleQuotes(aggregateFilterFieldValue());
        toReturn += " AND " + aggregateFilterFieldName() + " = '" + filterFieldValue + "'";
      }
      return toReturn;
    }
    
  }

  /**
   * Filter data source to show only records that match the specified filter and match the value for the specified
   * filter. This filter assumes that the filter field is a date time expressed like this: "yyyy-MM-dd" and will match
   * all records between the start of the specified day and the start of the next day.
   * 
   */
  public static class DateTime extends DataSourceFilterRule.Base
  {
    private String _filterRuleDatePattern;
    
    public String filterRuleDatePattern()
    {
      return _filterRuleDatePattern;
    }
    
    // note that not all formats that a date could be expressed as are supported here.
    public void setFilterRuleDatePattern(String filterRuleDatePattern)
    {
      // Only "yyyy-MM-dd" (in any case) is accepted and stored in that exact case. Any other
      // pattern leaves the old value. While the value is null, whereClause skips the date
      // condition.
      if("yyyy-MM-dd".equalsIgnoreCase(filterRuleDatePattern))
      {
        this._filterRuleDatePattern = "yyyy-MM-dd";
      }
    }

    
    @Override
    public String whereClause()
    {
      String toReturn = super.whereClause();

      // All three of pattern, field name and value are needed. Otherwise only the aggregate filter
      // from Base applies.
      if (filterRuleDatePattern() != null && filterFieldName() != null && filterFieldValue() != null)
      {
        // A new SimpleDateFormat on each call, so no format instance is shared. Parsing uses the
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(filterRuleDatePattern());
        Date fromDate;
        try
        {
          fromDate = dateFormat.parse(filterFieldValue());
        }
        catch (ParseException e)
        {
          return " PARSE EXCEPTION IN DataSourceFilterRule.DateTime.whereClause() ";
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fromDate);
        // The range spans from the parsed day's midnight to the next midnight. Adding DAY_OF_MONTH
        // rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date toDate = calendar.getTime();

        String fromDateString = DateUtility.sqlRepresentationOfDatetime(fromDate);
        String toDateString = DateUtility.sqlRepresentationOfDatetime(toDate);

        toReturn += " AND " + filterFieldName() + " BETWEEN '" + fromDateString + "' AND '" + toDateString + "' ";
      }

      return toReturn;
    }
  }

  /**
   * Filter data source to show only records that match the specified filter and match the value for the specified filter
   * 
   */
  public static class DiscreteValue extends DataSourceFilterRule.Base
  {
    @Override
    public String whereClause()
    {
      String toReturn = super.whereClause();

      if(filterFieldName() != null && filterFieldValue() != null)
      {
        String filterFieldValue = ListDataSourceHelper.sqlEscapeSingleQuotes(filterFieldValue());
        toReturn += " AND " + filterFieldName() + " = '" + filterFieldValue + "' ";
      }
      return toReturn;
    }
  }

  /**
   * Same as @see DiscreteValue but excludes matches that match.
   * 
   */
  public static class DiscreteValueExclude extends DataSourceFilterRule.Base
  {
    @Override
    public String whereClause()
    {
      String toReturn = super.whereClause();

      if(filterFieldName() != null && filterFieldValue() != null)
      {
        String filterFieldValue = ListDataSourceHelper.sqlEscapeSingleQuotes(filterFieldValue());
        // Under SQL's <>, rows whose field is NULL do not match, so they are dropped along with
        // the equal ones.
        toReturn += " AND " + filterFieldName() + " <> '" + filterFieldValue + "' ";
      }
      return toReturn;
    }
  }
  
  /**
   * filter favorites (i.e., all records attached to the favorites table AND the source table
   * 
   */
  public static class Favorites implements IDataSourceFilterRule
  {
    /**
     * Only the table name takes part in the clause. Field names and values are ignored.
     */
    private String _filterRuleName;
    private String _tableName;
    
    @Override
    public String filterRuleName()
    {
      return _filterRuleName;
    }
    
    @Override
    public void setFilterRuleName(String filterRuleName)
    {
      this._filterRuleName = filterRuleName;
    }
    
    @Override
    public String filterFieldName()
    {
      // not implemented
      return null;
    }
    
    @Override
    public void setFilterFieldName(String filterFieldName)
    {
      // not implemented
    }
    
    @Override
    public String filterFieldValue()
    {
      // not implemented
      return null;
    }
    
    @Override
    public void setFilterFieldValue(String filterFieldValue)
    {
      // not implemented
      
    }
    
    @Override
    public String aggregateFilterFieldName()
    {
      // not implemented
      return null;
    }
    
    @Override
    public void setAggregateFilterFieldName(String aggregateFilterFieldName)
    {
      // not implemented
      
    }
    
    @Override
    public String aggregateFilterFieldValue()
    {
      // not implemented
      return null;
    }
    
    @Override
    public void setAggregateFilterFieldValue(String aggregateFilterFieldValue)
    {
      // not implemented
      
    }
    
    public String getTableName()
    {
      return _tableName;
    }
    
    public void setTableName(String tableName)
    {
      this._tableName = tableName;
    }

    /**
     * @see com.pelnenix.swc2012.client.model.list.IDataSourceFilterRule#whereClause()
     */
    @Override
    public String whereClause()
    {
      // EntityMetadata expands the table name into the list for IN. The clause begins with WHERE
      // and carries no aggregate filter.
      String tableNamesClause = EntityMetadata.tableNamesClauseForTableName(_tableName);
      String toReturn = " WHERE oid IN (SELECT entity_record_oid FROM favorites WHERE entity_table_name in ("
          + tableNamesClause + ")) ";
      return toReturn;
    }

  }
  
  /**
   * Inherits the no-op field accessors from Favorites but replaces the clause entirely, so the
   * table name plays no part here.
   */
  public static class OidList extends Favorites
  {
    private String _oidList;
    
    public String getOidList()
    {
      return _oidList;
    }
    
    public void setOidList(String oidList)
    {
      this._oidList = oidList;
    }
    
    public String whereClause()
    {
      String toReturn;
      
      // An empty string, not a WHERE clause, so the query runs unfiltered.
      if(_oidList == null)
      {
        // no oid list - no filtering at all
        toReturn = "";
      }
      else
      {
        // Escaping runs before the split. split never returns null: "a,b" gives " WHERE oid IN
        // ('a','b') ", "" gives one empty oid, and input made only of commas gives an empty array.
        String[] oids = ListDataSourceHelper.sqlEscapeSingleQuotes(_oidList).split(",");
        if(oids == null || oids.length <= 0)
        {
          // an empty oid list matches nothing
          toReturn = " WHERE 0=1 ";
        }
        else
        {
          String oidList;
          
          if(oids.length == 1)
          {
            // we're dealing with only one item
            oidList = oids[0];
          }
          else
          {
            oidList = StringUtility.componentsJoinedByString(oids, "','");
          }
          toReturn = " WHERE oid IN ('" + oidList + "') ";
        }
      }
      return toReturn;
    }
  }

}
