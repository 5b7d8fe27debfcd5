package com.pelnenix.swc2012.client.model.list;

/**
 * simple data structure to represent a row in the aggregated result set. this is called a "row" rather than a "section"
 * because this class can be used as a row with the same data structure.
 * 
 */
public class AggregatedRow implements Comparable<AggregatedRow>
{
  
  /**
   * Sort key used by compareTo. May be null when never set.
   */
  private String _rowOrderValue;
  private String _rowDisplayValue;
  private String _rowDetailUrl;
  // this is the number of children on the sublist represented by this section
  private int _rowCount = 0;
  
  public String getRowOrderValue()
  {
    return _rowOrderValue;
  }
  
  public void setRowOrderValue(String rowOrderValue)
  {
    _rowOrderValue = rowOrderValue;
  }
  
  public String getRowDisplayValue()
  {
    return _rowDisplayValue;
  }
  
  public void setRowDisplayValue(String rowDisplayValue)
  {
    _rowDisplayValue = rowDisplayValue;
  }
  
  public String getRowDetailUrl()
  {
    return _rowDetailUrl;
  }
  
  public void setRowDetailUrl(String rowDetailUrl)
  {
    _rowDetailUrl = rowDetailUrl;
  }
  
  public int getRowCount()
  {
    return _rowCount;
  }
  
  public void setRowCount(int rowCount)
  {
    _rowCount = rowCount;
  }

  @Override
  public String toString()
  {
    // this method will return the display value as the string representation of this object...
    return getRowDisplayValue();
  }
  

  /**
   * Order is case-insensitive on the order value. Example: null < "apple" < "Banana" < "cherry".
   * Two rows with null order values compare equal.
   */
  @Override
  public int compareTo(AggregatedRow another)
  {
    int toReturn = 0;
    
    // lame to check this for null but handle instances where user hasn't checked it when setting.
    if(this.getRowOrderValue() == null && another.getRowOrderValue() == null)
    {
      return 0;
    }
    // rows without an order value sort first
    if(this.getRowOrderValue() == null)
    {
      return -1;
    }
    if(another.getRowOrderValue() == null)
    {
      return 1;
    }
    
    // compareToIgnoreCase keeps "apple" before "Banana". A plain compareTo would put every
    // upper-case letter first.
    toReturn = this.getRowOrderValue().compareToIgnoreCase(another.getRowOrderValue());
    
    return toReturn;
  }
  

}
