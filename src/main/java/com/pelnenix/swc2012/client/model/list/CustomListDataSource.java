package com.pelnenix.swc2012.client.model.list;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.AListViewController;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;
import com.pelnenix.swc2012.client.service.DatabaseQueryAsyncBase;

/**
 * CustomListDataSource - is an IListDataSource for use with the data source controller. It lists the text items of a
 * custom list, identified by its list name.
 * 
 */
public class CustomListDataSource implements IListDataSource
{

  // references to external classes
  protected AListViewController _controller;
  protected ListDataSourceHelper _helper;
  
  // state variables
  protected String _listName;

  protected boolean _willBeDestroyed = false;
  
  /**
   * intentExtras must not be null: initialize reads "listName" from it directly.
   */
  public CustomListDataSource(AListViewController controller, Bundle intentExtras)
  {
    super();
    initialize(controller, intentExtras);
  }

  // setup the cursor adapter
  protected void initialize(AListViewController controller, Bundle intentExtras)
  {
    // keep a reference to the controller
    _controller = controller;
    
    // init the helper class:
    _helper = new ListDataSourceHelper(this);
    _helper.setupParams(intentExtras);
    
    // here is where this class gets its data source specific args:
    _listName = intentExtras.getString("listName");
  }
  
  @Override
  public boolean willBeDestroyed()
  {
    return _willBeDestroyed;
  }
  
  @Override
  public String query()
  {
    String toReturn;

    // all items of the named list, ordered by their sort index:
    String listName = (_listName == null) ? null : ListDataSourceHelper.sqlEscapeSingleQuotes(_listName);
    // pk is aliased to _id because Android cursor adapters require an _id column. Single quotes in
    // the list name are escaped before it is put inside the quoted literal.
    toReturn = "SELECT pk AS _id, * FROM custom_list_items WHERE list_name = '" + listName + "' ";
    toReturn += " ORDER BY sort_index";
    
    return toReturn;
  }

  @Override
  public void setupCursor()
  {
    _helper.setupCursorWithQueryAsync(query());
  }

  @Override
  public void onStart()
  {
    _helper.onStart();
  }

  /**
   * Helper cleanup runs first. After that, willBeDestroyed reports true.
   */
  @Override
  public void onDestroy()
  {
    _helper.onDestroy();
    _willBeDestroyed = true;
  }
  
  /**
   * A custom list is not tied to one table. All rules read as null, and their setters ignore what
   * they are given.
   */
  @Override
  public String tableName()
  {
    return null;
  }
  
  // @see com.pelnenix.swc2012.client.model.list.IListDataSource#sectionRule()
  @Override
  public IDataSourceSectionRule sectionRule()
  {
    return null;
  }
  
  @Override
  public void setSectionRule(IDataSourceSectionRule sectionRule)
  {
  }
  
  @Override
  public IDataSourceFilterRule filterRule()
  {
    return null;
  }
  
  @Override
  public void setFilterRule(IDataSourceFilterRule filterRule)
  {
  }
  
  @Override
  public IDataSourceGroupRule groupRule()
  {
    return null;
  }
  
  @Override
  public void setGroupRule(IDataSourceGroupRule groupRule)
  {
  }
    
  /**
   * a custom list has no display title field name.
   * 
   * @return null
   */
  @Override
  public String displayTitleFieldName()
  {
    return null;
  }
  
  @Override
  public void adapterReady(ListAdapter adapter)
  {
    // Closes the progress dialog opened by fetchingAdapter and hands over the adapter, which may
    // be null.
    _controller.stopProgressDialog(adapter);
  }
  
  @Override
  public void fetchingAdapter()
  {
    _controller.startProgressDialog();
  }
  
  /**
   * this method is responsible for returning an instance of the data structure that performs the async work, but does
   * no more in terms of behavior than that.
   * 
   */
  @Override
  public AbstractDatabaseQueryAsync<?> getQueryTask()
  {
    // doInBackground runs off the UI thread. setupListAdapter receives the cursor it returns.
    AbstractDatabaseQueryAsync<?> task = new DatabaseQueryAsyncBase(this)
    {
      @Override
      protected Cursor doInBackground(String... sql)
      {
        // the superclass returns a cursor
        Cursor cursor = super.doInBackground(sql);
        // The helper parses inline values from the query cursor. The helper's cursor, not the raw
        // one, is passed on to setupListAdapter.
        CustomListDataSource.this._helper.parseInlineValues(cursor);
        return CustomListDataSource.this._helper.getCursor();
      }

      @Override
      protected ListAdapter setupListAdapter(Cursor cursor)
      {
        ListAdapter toReturn = null;

        // A null cursor yields a null adapter.
        if (cursor != null)
        {
          toReturn = new HighlightCursorAdapter(CustomListDataSource.this._controller,
                                                                      R.layout.list_item_simple,
                                                                      cursor,
                                                                      new String[] 
                                                                    { "list_item_name" },
                                                                      new int[] { R.id.list_item_title });
          ((HighlightCursorAdapter)toReturn).setInlineFieldQueries(CustomListDataSource.this._helper.getInlineFieldQueries());
        }

        return toReturn;
      }

    };
    return task;
  }
  
}
