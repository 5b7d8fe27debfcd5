/*
 * Runs a full-text search over the full_text_search table for the query in an ACTION_SEARCH
 * intent. The result cursor is bound directly to an alphabet-indexed adapter instead of a data
 * source. The search runs again on restart, and tapping a row opens the detail url built from the
 * row's entity table name and record oid.
 */
package com.pelnenix.swc2012.client.controller;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.list.AlphabetIndexedDataAdapter;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

public class FullTextSearchListController extends AListViewController {
	
	private String _searchQuery;
	protected boolean _needsRegistration = false;
	protected Bundle _parameters = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent != null) {
			_parameters = intent.getExtras();
		}

		// Other intents set no query, so no search runs at creation.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			_searchQuery = intent.getStringExtra(SearchManager.QUERY);
			doSearch();
		}		
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The base onRestart clears the adapter, so the search is run again to rebuild it.
		doSearch();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object theObject = getListFragment().getListView().getItemAtPosition(position);
		String navigateUrl = null;
		if(theObject instanceof Cursor) {
			Cursor c = (Cursor)theObject;

			String tableName = c.getString(c.getColumnIndex("entity_table_name"));
			String oid = c.getString(c.getColumnIndex("entity_record_oid"));
			navigateUrl = Navigator.detailUrlWithTableNameAndOid(tableName, oid);
		}
		CCLogger.log("Got the object: " + theObject);
		Navigator.getInstance().openUrl(navigateUrl, this);
	}

	protected void doSearch() {
		SQLiteDatabase db = StorageManager.getReadableDatabase();

		String sqlQuery = sqlQuery();

		// a null bind argument is rejected by SQLite, so bind an empty string instead
		Cursor theCursor = db.rawQuery(sqlQuery, new String[] {_searchQuery == null ? "" : _searchQuery});
		AlphabetIndexedDataAdapter adapter = new AlphabetIndexedDataAdapter(this, R.layout.list_item_simple, theCursor, new String[]{ "title" }, new int[] { R.id.list_item_title }, "title");
		getListFragment().setListAdapter(adapter);
		// The title bar is renamed each time results are loaded.
		TitleBarFragment titleBar = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		if(titleBar != null) {
			titleBar.setTitleBarTitle(getString(R.string.search));
		}
	}

	/**
	 * An empty query gives "WHERE 0=1 AND content MATCH ?", which returns no rows but keeps the
	 * one placeholder that doSearch always binds. For a query such as "keynote", the SQL is "WHERE
	 * content MATCH ?" ordered by title.
	 */
	protected String sqlQuery() {
		StringBuffer toReturn = new StringBuffer();
		toReturn.append("SELECT rowid AS _id, entity_table_name, entity_record_oid, title");
		toReturn.append(" FROM full_text_search");
		if(StringUtility.isNullOrEmpty(_searchQuery)) {
			toReturn.append(" WHERE 0=1");
			toReturn.append(" AND content MATCH ?");
		} else {	
			toReturn.append(" WHERE content MATCH ?");
		}
		toReturn.append(" ORDER BY title");
		return toReturn.toString();
	}

	@Override
	public boolean needsRegistration() {
		return _needsRegistration;
	}

	@Override
	public void setNeedsRegistration(boolean isRegRequired) {
		_needsRegistration = isRegRequired;
	}

	@Override
	protected void setupDataSource(Bundle theParamMap) {
	}

	@Override
	protected int specifyContentViewId() {
		return R.layout.view_list_layout;
	}

}
