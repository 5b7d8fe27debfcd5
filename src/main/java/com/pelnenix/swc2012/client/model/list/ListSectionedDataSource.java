/*
 * Builds a sectioned list adapter from a database table whose name and display columns come from
 * intent extras. initialize reads the extras and has a ListDataSourceHelper set up the params and
 * the section, filter and group rules. setupCursor then gives the helper the SQL built by query(),
 * and the task from getQueryTask turns the resulting cursor into a SeparatedListAdapter.
 * fetchingAdapter and adapterReady start and stop the controller's progress dialog around that
 * work. onDestroy clears the helper and controller, so the cursor and start methods need to run
 * before it.
 */
package com.pelnenix.swc2012.client.model.list;

import akme.mobile.util.StringUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.AListViewController;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;
import com.pelnenix.swc2012.client.service.DatabaseQueryAsyncBase;
import com.pelnenix.util.BooleanUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListSectionedDataSource implements IListDataSource {

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

	protected Hashtable<String, String> _params;
	protected ListDataSourceHelper _helper;
	protected String _tableName;
	protected String _displayTitleFieldName;
	protected String _displaySubtitleFieldName;
	protected String _cellStyle;
	protected String _cellFavoriting;
	protected IDataSourceSectionRule _sectionRule;
	protected IDataSourceFilterRule _filterRule;
	protected AListViewController _controller;

	protected boolean _metricsEnabled;
	/**
	 * Set by onDestroy and reported through willBeDestroyed.
	 */
	protected boolean _willBeDestroyed = false;
	/**
	 * Becomes true only after the query task has built a complete adapter.
	 */
	protected boolean _dataReady = false;

	// Public API

	// Creates a data source on the listTableView controller with the specified
	// intentExtras
	public ListSectionedDataSource(AListViewController controller, Bundle intentExtras) {
		initialize(controller, intentExtras);
	}

	// Initialization

	// basic init method that handles initialization for all ctors
	protected void initialize(AListViewController controller, Bundle intentExtras) {
		_tableName = intentExtras.getString("tableName");
		_displayTitleFieldName = intentExtras.getString("displayTitleFieldName");
		_displaySubtitleFieldName = intentExtras.getString("displaySubtitleFieldName");
		_cellStyle = intentExtras.getString("cellStyle");
		_controller = controller;
		_helper = new ListDataSourceHelper(this);

		_helper.setupParams(intentExtras);
		_helper.setupSectionRule();
		_helper.setupFilterRule();
		_helper.setupGroupRule();

		_cellFavoriting = intentExtras.getString("cellFavoriting");
	}

	// data source notifications

	public void onStart() {
		_helper.onStart();
	}

	/**
	 * The null check lets a second call pass without error. After this call, onStart, setupCursor
	 * and adapterReady would dereference the cleared fields.
	 */
	public void onDestroy() {
		if (_helper != null) {
			_helper.onDestroy();
		}

		_helper = null;
		_controller = null;

		_willBeDestroyed = true;
	}

	// Data

	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	/**
	 * Returns a fixed two-section sample adapter built from literal strings, without touching the
	 * database.
	 */
	public ListAdapter listAdapterTest() {

		List<Map<String, ?>> security = new LinkedList<Map<String, ?>>();
		security.add(createItem("Remember passwords", "Save usernames and passwords for Web sites"));
		security.add(createItem("Clear passwords", "Save usernames and passwords for Web sites"));
		security.add(createItem("Show security warnings", "Show warning if there is a problem with a site's security"));

		SeparatedListAdapter toReturn = new SeparatedListAdapter(_controller);
		toReturn.addSection("Array test", new ArrayAdapter<String>(_controller, R.layout.list_item, new String[] { "First item", "Item two" }));
		toReturn.addSection("Security", new SimpleAdapter(_controller, security, R.layout.list_item_complex, new String[] { ITEM_TITLE, ITEM_CAPTION }, new int[] { R.id.list_item_title, R.id.list_item_subtitle }));

		return toReturn;
	}

	public void setupCursor() {
		_helper.setupCursorWithQueryAsync(query());
	}

	/**
	 * Copies every key and value of the row into a plain HashMap, which the section adapters take
	 * as a row.
	 */
	protected Map<String, Object> contentValuesToValueMap(ContentValues contentValues) {
		Map<String, Object> toReturn = new HashMap<String, Object>();
		Set<Map.Entry<String,Object>> currentValueSet = contentValues.valueSet();
		for (Map.Entry<String, Object> currentEntry : currentValueSet) {
			String currentKey = currentEntry.getKey();
			Object currentValue = currentEntry.getValue();
			toReturn.put(currentKey, currentValue);
		}
		return toReturn;
	}
	
	/**
	 * The clauses are joined with nothing between them, so the filter and section rules must
	 * supply their own leading space and WHERE or ORDER BY keyword. fromClause adds its own
	 * leading space.
	 */
	public String query() {

		String toReturn = selectClause() + fromClause() + whereClause() + orderClause();
		return toReturn;
	}

	/**
	 * The first five columns are always pk, oid, title, subtitle and section, in that order. Each
	 * name is passed through formatAsSQLSelectField first.
	 */
	public String selectClause() {
		String titleFieldName = ListDataSourceHelper.formatAsSQLSelectField(this.displayTitleFieldName());
		String subtitleFieldName = ListDataSourceHelper.formatAsSQLSelectField(this.displaySubtitleFieldName());
		String sectionFieldName = null;
		if (this.sectionRule() != null) {
			sectionFieldName = ListDataSourceHelper.formatAsSQLSelectField(this.sectionRule().sectionFieldName());
		}

		String toReturn = "SELECT distinct " 
		    + "pk" + ", " 
		    + "oid" + ", " 
		    + titleFieldName + ", " 
		    + subtitleFieldName + ", " 
		    + sectionFieldName;

	    // Add in extra query columns from IListable interface if present
	    String baseTableName = EntityMetadata.baseTableNameFor(_tableName);
	    Class<?> modelClass = EntityMetadata.modelClassForTableName(baseTableName);
	    if ((modelClass != null) && 
	        (Arrays.asList(modelClass.getInterfaces()).contains(IListable.class))) {
	      try {
	        Field field = modelClass.getField("EXTRA_LIST_QUERY_COLUMNS");
	        String queryColumns = (String)field.get(modelClass);
	        if (!StringUtil.isBlank(queryColumns)) {
	          toReturn += (", " + queryColumns);
	        }
	      } catch (Exception e) {
	        CCLogger.error(e.getMessage());
	      }
	    }
	    
		// The favorite column is added only when the cellFavoriting extra is present and converts
		// to true.
		if (_cellFavoriting != null) {
			if (BooleanUtility.toBooleanValue(_cellFavoriting)) {
				toReturn += ", favorite_oid AS favorite ";
			}
		}

		return toReturn;
	}

	public String fromClause() {
		return " FROM " + _tableName;
	}

	public String whereClause() {
		return (_filterRule != null) ? _filterRule.whereClause() : "";
	}

	public String orderClause() {
		return (_sectionRule != null) ? _sectionRule.orderClause() : "";
	}

	// Data source properties

	public String tableName() {
		return _tableName;
	}

	public void setTableName(String tableName) {
		this._tableName = tableName;
	}

	public String displayTitleFieldName() {
		return _displayTitleFieldName;
	}

	public void setDisplayTitleFieldName(String displayTitleFieldName) {
		this._displayTitleFieldName = displayTitleFieldName;
	}

	public String displaySubtitleFieldName() {
		return _displaySubtitleFieldName;
	}

	public void setDisplaySubtitleFieldName(String displaySubtitleFieldName) {
		this._displaySubtitleFieldName = displaySubtitleFieldName;
	}

	public IDataSourceSectionRule sectionRule() {
		return _sectionRule;
	}

	public void setSectionRule(IDataSourceSectionRule sectionRule) {
		this._sectionRule = sectionRule;
	}

	public IDataSourceFilterRule filterRule() {
		return _filterRule;
	}

	public void setFilterRule(IDataSourceFilterRule filterRule) {
		this._filterRule = filterRule;
	}

	public IDataSourceGroupRule groupRule() {
		return null;
	}

	public void setGroupRule(IDataSourceGroupRule groupRule) {
		// groups are not supported by this data source
	}

	public Hashtable<String, String> params() {
		return _params;
	}

	@Override
	public void fetchingAdapter() {
		if (_controller != null) {
			_controller.startProgressDialog();
		}
	}
	
	@Override
	public AbstractDatabaseQueryAsync<?> getQueryTask() {
		
	    AbstractDatabaseQueryAsync<?> task = new DatabaseQueryAsyncBase(this) {
	      @Override
	      protected ListAdapter setupListAdapter(Cursor cursor) {

		        SeparatedListAdapter toReturn = new SeparatedListAdapter(_controller);
		        List<String> allSectionHeaders = new LinkedList<String>();
		        List<List<Map<String, ?>>> allSectionRows = new LinkedList<List<Map<String, ?>>>();
		        // Starts empty, so the first non-empty header always opens a new section. Because
		        // previousSectionHeader is still empty, that first header flushes nothing.
		        String previousSectionHeader = "";
		        List<Map<String, ?>> currentSectionRows = new LinkedList<Map<String, ?>>();

		        boolean cursorExists = (cursor != null);
		        while (cursorExists && cursor.moveToNext()) {
		          ContentValues currentRow = new ContentValues();
		          DatabaseUtils.cursorRowToContentValues(cursor, currentRow);

		          // sectionRule() is dereferenced for every row, so this task needs a section
		          // rule. Rows whose header is null or empty are dropped from the list.
		          String sectionFieldName = sectionRule().sectionFieldName();
		          Object sectionFieldValue = currentRow.get(sectionFieldName);
		          String currentSectionHeader = sectionRule().sectionHeaderForValue(sectionFieldValue);
		          if ((currentSectionHeader != null) && (!StringUtility.isNullOrEmpty(currentSectionHeader))) {
		            // Only consecutive rows share a section, and headers compare without regard to
		            // case. For headers A, A, B, A the result is sections A(2), B(1) and A(1), so
		            // the order clause must sort rows by section.
		            if (!currentSectionHeader.equalsIgnoreCase(previousSectionHeader)) {
		              allSectionHeaders.add(currentSectionHeader);
		              if (previousSectionHeader.length() > 0) {
		                allSectionRows.add(currentSectionRows);
		                currentSectionRows = new LinkedList<Map<String, ?>>();
		              }
		            }
		            previousSectionHeader = currentSectionHeader;

		            String displayTitleFieldValue = currentRow.getAsString(displayTitleFieldName());

		            // Add URL field to item map
		            String detailUrlString = _helper.detailUrlForOid(currentRow.getAsString("oid"));

		            currentRow.put("_URL_", detailUrlString);
		            currentRow.put("_TABLE_NAME_", tableName());
		            currentRow.put("_OID_", currentRow.getAsString("oid"));
		            currentRow.put("_TITLE_", displayTitleFieldValue);
		            if (displaySubtitleFieldName() != null) {
		              String subtitle = currentRow.getAsString(displaySubtitleFieldName());
		              currentRow.put("_SUBTITLE_", subtitle);
		            }

		            Map<String, Object> currentRowMap = contentValuesToValueMap(currentRow);
		            currentSectionRows.add(currentRowMap);
		          }
		        }

		        if (cursorExists) {
		          // The cursor is closed here, once all its rows have been read.
		          cursor.close();
		        }
		        // Flushes the last open section. It is added only when it has rows and its header
		        // still lacks a matching row list.
		        if ((currentSectionRows.size() > 0) && (allSectionRows.size() < allSectionHeaders.size())) {
		          allSectionRows.add(currentSectionRows);
		        }

		        // Every header must pair with exactly one row list before the sections are added
		        // to the adapter.
		        if (allSectionRows.size() != allSectionHeaders.size()) {
		          throw new RuntimeException("Headers and sections not the same size: " 
		              + allSectionHeaders.size() + " headers and " 
		              + allSectionRows.size() + " sections.");
		        }

		        for (int index = 0; index < allSectionHeaders.size(); index++) {
		          String currentHeader = allSectionHeaders.get(index);
		          List<Map<String, ?>> currentRows = allSectionRows.get(index);

		          // Binds the configured title and subtitle column values of each row map to the
		          // two text views of the complex list item layout.
		          ListAdapter newAdapter = new HighlightListAdapter(_controller, 
		                                                            currentRows, 
		                                                            R.layout.list_item_complex, 
		                new String[] { displayTitleFieldName(), displaySubtitleFieldName() }, 
		                new int[] { R.id.list_item_title, R.id.list_item_subtitle });

		          toReturn.addSection(currentHeader, newAdapter);
		        }

				_dataReady = true;
		        return toReturn;
	      }
	    };

	    return task;
	}
	
	@Override
	public void adapterReady(ListAdapter adapter) {
		_controller.stopProgressDialog(adapter);
	}

	@Override
	public boolean willBeDestroyed() {
		return _willBeDestroyed;
	}
}
