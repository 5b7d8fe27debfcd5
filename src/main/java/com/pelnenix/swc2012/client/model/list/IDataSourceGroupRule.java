package com.pelnenix.swc2012.client.model.list;

import android.database.Cursor;

/**
 * Groups cursor rows. Rows with equal display values become one counted list row, which keeps the
 * order and detail values of the first such row.
 */
public interface IDataSourceGroupRule {

	public String groupRuleName();
	
	public void setGroupRuleName(String groupRuleName);
	
	public String groupFieldName();
	
	public void setGroupFieldName(String groupFieldName);
	
	/**
	 * The selectClause describes the fields from a cursor that you 
	 * expect returned when the rows from a list are filtered and aggregated
	 */
	public String selectClause();
	
	public String rowDisplayValue(Cursor cursor);
	
	public String rowOrderValue(Cursor cursor);
	
	public String rowDetailFilterFieldValue(Cursor cursor);
	
}
