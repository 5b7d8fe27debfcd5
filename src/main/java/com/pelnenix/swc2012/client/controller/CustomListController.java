/*
 * List screen whose rows come from a CustomListDataSource built from the intent extras. Tapping a
 * row opens that row's url column, or a detail url built from its tableName and oid columns.
 */
package com.pelnenix.swc2012.client.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.list.CustomListDataSource;

public class CustomListController extends AListViewController {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupDataSource(Bundle theParamMap) {
		// Without extras no data source exists, and the base class sets no layout either.
		if(theParamMap != null) {
			_dataSource = new CustomListDataSource(this, theParamMap);
		}
	}

	@Override
	protected int specifyContentViewId() {
		return R.layout.view_list_layout;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) getListFragment().getListView().getItemAtPosition(position);
		// we need to find which column has the url
		String theUrl = null;
		// The row is read from the cursor at the tapped position; without a url column, the
		// tableName and oid columns must exist.
		if(c.getColumnIndex("url") > 0) {
			theUrl = c.getString(c.getColumnIndex("url"));
		} else {
			// no url column: build a detail url from tableName and oid
			String tableName = c.getString(c.getColumnIndex("tableName"));
			String oid = c.getString(c.getColumnIndex("oid"));
			theUrl = Navigator.detailUrlWithTableNameAndOid(tableName, oid);
		}
		navigateToUrl(theUrl, this);
	}

}
