/*
 * A ListDataSource that overrides the clause hooks: the select clause comes from the group rule,
 * the where clause from the filter rule, and the order is the filter field folded to upper case.
 * Query rows are collapsed by each row's group-rule display value into AggregatedRow entries that
 * carry a count and a detail URL built by _helper. Groups are kept in first-seen order in a
 * LinkedHashMap and then sorted by AggregatedRow's natural order. getQueryTask runs this grouping
 * in an AbstractDatabaseQueryAsync task and sets an ArrayAdapter on the controller's list
 * fragment; listAdapterAsync does the same with query().
 */
package com.pelnenix.swc2012.client.model.list;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.AListViewController;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

public class ListAggregatedDataSource extends ListDataSource {

	protected IDataSourceGroupRule _groupRule;
	
	public ListAggregatedDataSource(AListViewController controller, Bundle intentExtras) {
		super(controller, intentExtras);
	}
	
	@Override
	protected String selectClause() {
		// With no group rule the select clause is empty. The grouping loops, however, call
		// groupRule() without a check, so with no group rule the first row throws, the exception
		// is caught, and the result is an empty list.
		return (_groupRule == null ? "" : groupRule().selectClause());
	}

	@Override
	protected String whereClause() {
		// With no filter rule the where clause is an empty string.
		return (_filterRule == null ? "" : _filterRule.whereClause());
	}
	
	@Override
	protected String orderClause() {
		String toReturn = "";
		
		if(_filterRule == null) {
			toReturn = "";
		} else {
			 String filterField = _filterRule.filterFieldName();
			 
			 if(filterField != null &&
					 filterField.length() > 0) {
				// sort case insensitively
				 toReturn = " ORDER BY UPPER(" + filterField + ")";
			 }
		}
		
		return toReturn;
	}

	@Deprecated
	public void listAdapterAsync(){
		// The grouping runs off the UI thread in doInBackground. onPostExecute then sorts the rows
		// and sets the adapter on the UI thread.
		new AsyncTask<ObjectUtils.Null,ObjectUtils.Null,List<AggregatedRow>>(){
			@Override
			protected List<AggregatedRow> doInBackground(ObjectUtils.Null ... empty){
				return rows(_controller);
			}
			
			@Override
			protected void onPostExecute(List<AggregatedRow> theRows){
				// Collections.sort is stable, so rows that compare equal keep the first-seen order
				// produced by the LinkedHashMap.
				Collections.sort(theRows);
				ArrayAdapter<AggregatedRow> result = new ArrayAdapter<AggregatedRow>(_controller,
		                   R.layout.list_item_simple,
		                   theRows);
				
				_controller.getListFragment().setListAdapter(result);
			}
		}.execute((ObjectUtils.Null) null);
	}
	

	private List<AggregatedRow> rows(Context context){
		ArrayList<AggregatedRow> toReturn = new ArrayList<AggregatedRow>();
		
		SQLiteDatabase db = StorageManager.getReadableDatabase();
		
		Cursor cursor = null;
		// The LinkedHashMap keys each group by its display value and keeps the order in which
		// groups first appear.
		LinkedHashMap<String, AggregatedRow> groupedRows = new LinkedHashMap<String, AggregatedRow>();
		AggregatedRow aggregateRow = null;
		
		try {
			String theQuery = query();
			cursor = db.rawQuery(theQuery, null);
			
			while(cursor.moveToNext()) {
				//Aggregate the rows in this cursor
				String rowDisplayValue = groupRule().rowDisplayValue(cursor);
				// For example, display values "A", "B", "A" give two groups: A with a count of 2
				// and B with a count of 1. Each group's order value and detail URL come only from
				// its first row.
				aggregateRow = groupedRows.get(rowDisplayValue);
				
				if(aggregateRow == null) {
					String rowOrderValue = groupRule().rowOrderValue(cursor);
					String rowDetailFilterFieldValue = groupRule().rowDetailFilterFieldValue(cursor);
					
					String rowDetailUrl = 
							_helper.sectionedListUrlWithFilterValue(rowDetailFilterFieldValue);
					aggregateRow = new AggregatedRow();
					aggregateRow.setRowDetailUrl(rowDetailUrl);
					aggregateRow.setRowDisplayValue(rowDisplayValue);
					aggregateRow.setRowOrderValue(rowOrderValue);
					
					// A row whose display value is null gets a fresh AggregatedRow that is never
					// stored, so that row is left out of the result.
					if(rowDisplayValue != null) {
						groupedRows.put(rowDisplayValue, aggregateRow);
					}
				}
				
				aggregateRow.setRowCount(aggregateRow.getRowCount() + 1);
			}
			
			// Rows are copied out only after the loop finishes. An exception while reading
			// therefore leaves the returned list empty rather than partly filled.
			Set<Map.Entry<String,AggregatedRow>> entrySet = groupedRows.entrySet();
			for(Map.Entry<String, AggregatedRow> currentEntry : entrySet) {
				AggregatedRow currentRow = currentEntry.getValue();
				toReturn.add(currentRow);
			}
			
		} catch( Throwable e ){
			// On failure, return whatever rows were collected
		} finally {
			try {
				// The cursor is null if rawQuery threw. The inner catch absorbs that case, and any
				// failure from close itself.
				cursor.close();
			} catch( Throwable r ){}
		}
		
		
		return toReturn;
	
	}

	@Override
	public IDataSourceGroupRule groupRule() {
		return _groupRule;
	}

	@Override
	public void setGroupRule(IDataSourceGroupRule groupRule) {
		_groupRule = groupRule;
	}
	
	@Override
	public AbstractDatabaseQueryAsync<?> getQueryTask() {
		// The task's grouping matches rows(), except that the query text arrives as the task's
		// first argument instead of coming from query().
		AbstractDatabaseQueryAsync<List<AggregatedRow>> task = new AbstractDatabaseQueryAsync<List<AggregatedRow>>(this){

			@Override
			protected List<AggregatedRow> setupCursorFromQuery(String ... queryId) {
				String theQuery = null;
				// When no query argument is given, theQuery stays null.
				if( queryId != null && queryId.length > 0){
					theQuery = queryId[0];
				}
				ArrayList<AggregatedRow> toReturn = new ArrayList<AggregatedRow>();
				
				SQLiteDatabase db = StorageManager.getReadableDatabase();
				
				Cursor cursor = null;
				LinkedHashMap<String, AggregatedRow> groupedRows = new LinkedHashMap<String, AggregatedRow>();
				AggregatedRow aggregateRow = null;
				
				try {
					cursor = db.rawQuery(theQuery, null);
					
					while(cursor.moveToNext()) {
						//Aggregate the rows in this cursor
						String rowDisplayValue = groupRule().rowDisplayValue(cursor);
						aggregateRow = groupedRows.get(rowDisplayValue);
						
						if(aggregateRow == null) {
							String rowOrderValue = groupRule().rowOrderValue(cursor);
							String rowDetailFilterFieldValue = groupRule().rowDetailFilterFieldValue(cursor);
							
							String rowDetailUrl = 
									_helper.sectionedListUrlWithFilterValue(rowDetailFilterFieldValue);
							aggregateRow = new AggregatedRow();
							aggregateRow.setRowDetailUrl(rowDetailUrl);
							aggregateRow.setRowDisplayValue(rowDisplayValue);
							aggregateRow.setRowOrderValue(rowOrderValue);
							
							if(rowDisplayValue != null) {
								groupedRows.put(rowDisplayValue, aggregateRow);
							}
						}
						
						aggregateRow.setRowCount(aggregateRow.getRowCount() + 1);
					}
					
					// The key set iterates in insertion order, so this copy keeps the groups in
					// first-seen order, just as the entry-set copy in rows() does.
					Set<String> entrySet = groupedRows.keySet();
					for(String currentKey : entrySet) {
						AggregatedRow currentRow = groupedRows.get(currentKey);
						toReturn.add(currentRow);
					}
					
				} catch( Throwable e ){
					// On failure, return whatever rows were collected
				} finally {
					try {
						cursor.close();
					} catch( Throwable r ){}
				}	
				
				return toReturn;
			}

			@Override
			protected ListAdapter setupListAdapter(List<AggregatedRow> result) {
				ListAdapter adapter = null;
				// The adapter is built only when there is a result and a controller; otherwise the
				// method returns null and leaves the list fragment unchanged.
				if ((result != null) && (_controller != null)) {

					Collections.sort(result);
					// ArrayAdapter writes each AggregatedRow's toString into the list_item_title
					// view of list_item_simple.
					adapter = new ArrayAdapter<AggregatedRow>(_controller, R.layout.list_item_simple,
							R.id.list_item_title, result);

					_controller.getListFragment().setListAdapter(adapter);
				}
				
				return adapter;
			}
			
		};
		
		return task;
	}
	
}
