/*
 * List screen backed by WhatsOnNowDataSource. onCreate sets the list layout, creates the data
 * source and sets up its cursor, and sets the title bar fragment's text. Tapping a row reads its
 * "oid" column and opens the detail URL for that row in the "activities" table.
 */
package com.pelnenix.swc2012.client.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.list.WhatsOnNowDataSource;

public class WhatsOnController extends AListViewController 
{
  @Override
  public void onCreate(final Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    // The layout comes from specifyContentViewId; it is set before the title bar fragment lookup
    // below.
    setContentView (specifyContentViewId());

    // the datasource for this controller
    // is always the same, so no intent extras are passed
    setupDataSource(null);
    // The cursor is prepared right after the data source exists, before the list is shown.
    _dataSource.setupCursor();

    final TitleBarFragment titleBar = (TitleBarFragment) getSupportFragmentManager()
        .findFragmentById(R.id.titleBarActivity);
    
    titleBar.setTitleBarTitle(getResources().getString(R.string.whats_on_now));
  }
  
  @Override
  protected void setupDataSource(Bundle intentExtras) 
  {
    // Creates the data source only once; an existing one is kept.
    if(_dataSource == null) 
    {
      _dataSource = new WhatsOnNowDataSource(this, intentExtras);
    }
  }
  
  @Override
  protected int specifyContentViewId() 
  {
    return R.layout.view_list_layout;
  }
  
  /* (non-Javadoc)
   * @see com.pelnenix.swc2012.client.controller.AListViewController#onListItemClick(android.widget.ListView, android.view.View, int, long)
   */
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) 
  {
    final Object item = l.getItemAtPosition(position);
    
    // Rows that are not cursors are ignored, and so are rows with a null oid.
    if(item instanceof Cursor)
    {
      final Cursor c = (Cursor) item;
      final String oid = c.getString(c.getColumnIndex("oid"));
      
      if(oid != null)
      {
        // The oid is joined with the "activities" table name into a detail URL for the Navigator.
        final String urlToNavigateTo = Navigator.detailUrlWithTableNameAndOid("activities", oid);
        Navigator.getInstance().openUrl(urlToNavigateTo, this);
      }
    }
  }
}
