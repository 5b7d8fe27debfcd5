/*
 * Contract for a list filter rule that holds a name, a filter field and value, and an aggregate
 * field and value. Its whereClause is what ListAggregatedDataSource returns as its where clause.
 */
package com.pelnenix.swc2012.client.model.list;

public interface IDataSourceFilterRule {

	public String filterRuleName();
	
	public void setFilterRuleName(String rule);
	
	public String filterFieldName();
	
	public void setFilterFieldName(String filterFieldName);
	
	public String filterFieldValue();
	
	public void setFilterFieldValue(String filterFieldValue);	

	public String aggregateFilterFieldName();
	
	public void setAggregateFilterFieldName(String filterFieldName);
	
	public String aggregateFilterFieldValue();
	
	public void setAggregateFilterFieldValue(String filterFieldValue);
	
	public String whereClause();
}
