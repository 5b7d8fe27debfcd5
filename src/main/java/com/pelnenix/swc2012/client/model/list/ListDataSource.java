/*
 * Builds a SQL query for a list screen from intent extras, then turns the query result into an
 * adapter for the controller. initialize reads the extras and creates a ListDataSourceHelper,
 * which installs section and filter rules back on this object through the setters. query() joins
 * select, from, where and order fragments, and the where and order parts are partly delegated to
 * those rules. setupCursor hands the query to the helper, which executes the task from
 * getQueryTask; that task's setupListAdapter turns a cursor into the adapter. fetchingAdapter and
 * adapterReady drive the controller's progress dialog, and onDestroy drops the helper and
 * controller and raises the willBeDestroyed flag.
 */
package com.pelnenix.swc2012.client.model.list;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.AListViewController;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;
import com.pelnenix.swc2012.client.service.DatabaseQueryAsyncBase;
import com.pelnenix.util.BooleanUtility;

public class ListDataSource implements IListDataSource {

    /**
     * Table queried; it is used in FROM and also emitted as a literal tableName column on each
     * row.
     */
    protected String _tableName;
    protected String _displayTitleFieldName;
    protected String _displaySubtitleFieldName;
    protected String _cellStyle;
    /**
     * Raw cellFavoriting extra; when BooleanUtility converts it to true, the query also selects
     * favorite_oid as favorite.
     */
    protected String _cellFavoriting;
    protected boolean _metricsEnabled;
    /**
     * Both rules are installed by the helper during initialize; orderClause and whereClause
     * delegate to them.
     */
    protected IDataSourceSectionRule _sectionRule;
    protected IDataSourceFilterRule _filterRule;
    protected AListViewController _controller;
    protected ListDataSourceHelper _helper;
    /**
     * Set only by onDestroy and reported through willBeDestroyed.
     */
    protected boolean _willBeDestroyed = false;

    public ListDataSource(AListViewController controller, Bundle intentExtras) {
        initialize(controller, intentExtras);
    }

    /**
     * _controller must be set before the helper is created, and the setup calls must run in this
     * order. setupParams fills the parameter table that the section, filter and group setups read,
     * and those setups call back into setSectionRule and setFilterRule here. The extras must be
     * non-null because they are dereferenced at once.
     */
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
        // Only selectClause uses this value, and it does so when query() runs, so reading it after
        // rule setup is enough.
        _cellFavoriting = intentExtras.getString("cellFavoriting");
    }

    @Override
    public void onStart() {
        _helper.onStart();
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#onDestroy()
     */
    @Override
    public void onDestroy() {
        
        // The helper closes its cursors; afterwards the helper and controller are null, so no
        // method that uses them may be called again.
        _helper.onDestroy();
        _helper = null;
        _controller = null;
        _willBeDestroyed = true;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#setupCursor()
     */
    @Override
    public void setupCursor() {
        _helper.setupCursorWithQueryAsync(query());
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#query()
     */
    @Override
    public String query() {
        // Example: table sessions, title field title, subtitle field room, no favoriting, a filter
        // rule adding no text and no section order columns give SELECT distinct pk AS _id, oid,
        // 'sessions' AS tableName, title, room  FROM sessions  ORDER BY UPPER(title).
        String toReturn = selectClause() + fromClause() + whereClause() + orderClause();
        return toReturn;
    }

    protected String selectClause() {
        String titleFieldName = ListDataSourceHelper.formatAsSQLSelectField(_displayTitleFieldName);
        String subtitleFieldName = ListDataSourceHelper.formatAsSQLSelectField(_displaySubtitleFieldName);
        // Blank field names become the SQL literal NULL through formatAsSQLSelectField; pk is
        // aliased to _id, the column Android cursor adapters require.
        String toReturn = "SELECT distinct pk AS _id, oid, '" + _tableName + "' AS tableName, "
                + titleFieldName + ", " + subtitleFieldName + " ";
        // The null check comes first so a missing extra simply means no favorite column.
        if (_cellFavoriting != null && BooleanUtility.toBooleanValue(_cellFavoriting)) {
            toReturn = toReturn + ", favorite_oid AS favorite ";
        }

        return toReturn;
    }

    protected String fromClause() {
        String toReturn = " FROM " + _tableName + " ";
        return toReturn;
    }

    protected String whereClause() {
        String toReturn = "";
        // A null rule, for example after setFilterRule(null), contributes nothing to the query.
        if (_filterRule != null) {
            toReturn = toReturn + _filterRule.whereClause();
        }
        return toReturn;
    }

    protected String orderClause() {
        String toReturn;
        // The section rule's ORDER BY is used only when it carries order columns, which
        // setupParams derives as UPPER(sectionFieldName) when none were given; otherwise rows sort
        // case-insensitively by title.
        if (_sectionRule != null && _sectionRule.sectionOrderColumns() != null) {
            toReturn = _sectionRule.orderClause();
        } else {
            toReturn = " ORDER BY UPPER(" + _displayTitleFieldName + ") ";
        }
        return toReturn;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#tableName()
     */
    @Override
    public String tableName() {
        return _tableName;
    }

    public void setTableName(String tableName) {
        _tableName = tableName;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#displayTitleFieldName()
     */
    @Override
    public String displayTitleFieldName() {
        return _displayTitleFieldName;
    }

    public void setDisplayTitleFieldName(String displayTitleFieldName) {
        _displayTitleFieldName = displayTitleFieldName;
    }

    public String displaySubtitleFieldName() {
        return _displaySubtitleFieldName;
    }

    public void setDisplaySubtitleFieldName(String displaySubtitleFieldName) {
        _displaySubtitleFieldName = displaySubtitleFieldName;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#sectionRule()
     */
    @Override
    public IDataSourceSectionRule sectionRule() {
        return _sectionRule;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#setSectionRule(com.pelnenix.swc2012.client.model.list.IDataSourceSectionRule)
     */
    @Override
    public void setSectionRule(IDataSourceSectionRule sectionRule) {
        _sectionRule = sectionRule;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#filterRule()
     */
    @Override
    public IDataSourceFilterRule filterRule() {
        return _filterRule;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#setFilterRule(com.pelnenix.swc2012.client.model.list.IDataSourceFilterRule)
     */
    @Override
    public void setFilterRule(IDataSourceFilterRule filterRule) {
        _filterRule = filterRule;
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#groupRule()
     */
    @Override
    public IDataSourceGroupRule groupRule() {
        // Group rules are not kept, so setGroupRule calls from the helper have no effect and this
        // is always null.
        return null; // not supported
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#setGroupRule(com.pelnenix.swc2012.client.model.list.IDataSourceGroupRule)
     */
    @Override
    public void setGroupRule(IDataSourceGroupRule groupRule) {
        // not supported
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#getQueryTask()
     */
    @Override
    public AbstractDatabaseQueryAsync<?> getQueryTask() {

        // A new task is built on every call and keeps a reference to this data source; the helper
        // executes it with the query string.
        DatabaseQueryAsyncBase task = new DatabaseQueryAsyncBase(this) {

            @Override
            protected ListAdapter setupListAdapter(Cursor cursor) {
                AlphabetIndexedDataAdapter toReturn = null;

                // A null cursor yields a null adapter.
                if (cursor != null) {
                    String displayTitleFieldName = ListDataSource.this.displayTitleFieldName();
                    String displaySubtitleFieldName = ListDataSource.this.displaySubtitleFieldName();

                    // Both display columns are bound only when both names are set; otherwise only
                    // the title column is bound to list_item_title.
                    if (displayTitleFieldName != null && displaySubtitleFieldName != null) {
                        toReturn = new AlphabetIndexedDataAdapter(ListDataSource.this._controller, R.layout.list_item_complex, cursor,
                                new String[] { displayTitleFieldName, displaySubtitleFieldName }, new int[] {
                                        R.id.list_item_title, R.id.list_item_subtitle }, ListDataSource.this.displayTitleFieldName());
                    } else {
                        toReturn = new AlphabetIndexedDataAdapter(ListDataSource.this._controller, R.layout.list_item_complex, cursor,
                                new String[] { displayTitleFieldName }, new int[] { R.id.list_item_title },
                                ListDataSource.this.displayTitleFieldName());
                    }
                }

                return toReturn;
            }

        };

        return task;
    }

    @Override
    public void fetchingAdapter() {
        // Reached through the helper's startProgressIndicator; it needs a live controller, so it
        // is only valid before onDestroy.
        _controller.startProgressDialog();
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#adapterReady(android.widget.ListAdapter)
     */
    @Override
    public void adapterReady(ListAdapter adapter) {
        // Reached through the helper's stopProgressIndicator, which marks loading finished first;
        // the adapter may be null when the cursor was null.
        _controller.stopProgressDialog(adapter);
    }

    /* (non-Javadoc)
     * @see com.pelnenix.swc2012.client.model.list.IListDataSource#willBeDestroyed()
     */
    @Override
    public boolean willBeDestroyed() {
        return _willBeDestroyed;
    }
}
