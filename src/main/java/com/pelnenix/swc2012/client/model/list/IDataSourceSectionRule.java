/*
 * Contract implemented by DataSourceSectionRule.Base and its subclasses: a named rule that maps a
 * column value to a section header string and supplies an ORDER BY fragment.
 */
package com.pelnenix.swc2012.client.model.list;

public interface IDataSourceSectionRule {

	public String sectionRuleName();
	
	public void setSectionRuleName(String sectionRuleName);
	
	public String sectionFieldName();
	
	public void setSectionFieldName(String sectionFieldName);
	
	public String sectionOrderColumns();
	
	public void setSectionOrderColumns(String sectionOrderColumns);
	
	public String sectionHeaderForValue(Object columnValues);
	
	public String orderClause();

}
