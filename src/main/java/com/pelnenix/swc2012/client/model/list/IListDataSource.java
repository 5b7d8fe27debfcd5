/*
 * Contract for a list data source that also acts as a DatabaseQueryDelegate. It holds the query
 * text, the table and title field names, and optional filter, section and group rules. It has
 * lifecycle hooks and produces the async query task.
 */
package com.pelnenix.swc2012.client.model.list;

import android.widget.ListAdapter;

import com.pelnenix.swc2012.client.model.DatabaseQueryDelegate;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;

public interface IListDataSource extends DatabaseQueryDelegate {

	public void setupCursor();
	
	public void onStart();
	
	public void onDestroy();
	
	public String query();
	
	public String tableName();
	
	public String displayTitleFieldName();
	
	public IDataSourceFilterRule filterRule();
	
	public void setFilterRule(IDataSourceFilterRule filterRule);
	
	public IDataSourceSectionRule sectionRule();
	
	public void setSectionRule(IDataSourceSectionRule sectionRule);
	
	public IDataSourceGroupRule groupRule();
	
	public void setGroupRule(IDataSourceGroupRule groupRule);
	
	/**
	 * ListAggregatedDataSource builds a new task on every call, passing itself as the task's
	 * delegate.
	 */
	public AbstractDatabaseQueryAsync<?> getQueryTask();

	@Override
	public void adapterReady(ListAdapter adapter);

	@Override
	public void fetchingAdapter();
}
