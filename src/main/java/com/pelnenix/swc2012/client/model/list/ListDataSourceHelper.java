/*
 * Does the work behind a list data source: it turns intent extras into a parameter table, then
 * chooses and configures section, filter and group rules from that table. setupParams must run
 * first because each rule setup reads _params. Queries run either through the data source's async
 * task or synchronously under the storage mutex, and this helper owns and closes the resulting
 * cursors. parseInlineValues takes a result cursor and, for rows marked _INLINE_, merges in
 * cursors for other lists described by URL parameters. _dataState tracks loading, the progress
 * methods forward to the data source, and static helpers format URLs, SQL fields and dates.
 */
package com.pelnenix.swc2012.client.model.list;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.acra.ErrorReporter;

public class ListDataSourceHelper {

    /**
     * Moves to loading when a query task is launched and to finished in stopProgressIndicator.
     */
    public enum DataState {
        notStarted, loading, finished
    }
    
    protected IListDataSource _dataSource;
    /**
     * String extras copied from the intent plus a derived sectionOrderColumns; null until
     * setupParams receives non-null extras.
     */
    protected Hashtable<String, String> _params;
    /**
     * Main result cursor, owned and closed by this helper.
     */
    protected Cursor _cursor;
    /**
     * Set only by parseInlineValues when inline rows exist; getCursor prefers it over _cursor.
     */
    protected MergeCursor _cursors;
    /**
     * Maps each inline table name to the URL parameters of its _INLINE_ row; reset on every new
     * query.
     */
    protected Hashtable<String, Hashtable<String, String>> _inlineFieldQueries;
    protected DataState _dataState = DataState.notStarted;

    public ListDataSourceHelper(IListDataSource dataSource) {

        _dataSource = dataSource;
    }

    public void onStart() {
        // override to perform onStart behaviors.
    }

    /**
     * Each cursor is closed in its own try block, so a failure closing one still lets the other
     * close; errors are only logged.
     */
    public void onDestroy() {

        try {
            if (_cursor != null) {
                _cursor.close();
            }
        } catch (Exception e) {
            CCLogger.error(toString() + ":encountered error " + e.getMessage());
        }
        
        try {
            if (_cursors != null) {
                _cursors.close();
            }
        } catch (Exception e) {
            CCLogger.error(toString() + ":encountered error " + e.getMessage());
        }
    }

    public void setupParams(Bundle intentExtras) {

        if (intentExtras != null) {
            _params = new Hashtable<String, String>();
            // Bundle.getString yields null for non-string values, and Hashtable rejects null keys
            // and values, so those entries are skipped.
            for (String currentKey : intentExtras.keySet()) {

                String currentValue = intentExtras.getString(currentKey);

                if (currentValue != null && currentKey != null) {
                    _params.put(currentKey, currentValue);
                }
            }

            // initialize sectionOrderColumns from sectionFieldName if needed
            if (_params.get("sectionOrderColumns") == null) {
                // Example: sectionFieldName day with no sectionOrderColumns yields
                // sectionOrderColumns UPPER(day), so the section rule gets order columns even when
                // only the field was given.
                String sectionFieldName = _params.get("sectionFieldName");
                if (sectionFieldName != null) {
                    String sectionOrderColumns = "UPPER(" + sectionFieldName + ")";
                    _params.put("sectionOrderColumns", sectionOrderColumns);
                }
            }
        }
    }

    /**
     * Rule names match case-insensitively; no name gives None and an unrecognized name falls back
     * to ColumnValue. Does nothing when _params is null, which leaves the section rule unset.
     */
    public void setupSectionRule() {
        if (_params != null) {
            String sectionRuleName = _params.get("sectionRule");
            if (sectionRuleName == null) {
                _dataSource.setSectionRule(new DataSourceSectionRule.None());
            } else if ("COLUMN_VALUE_FIRST_LETTER".equalsIgnoreCase(sectionRuleName)) {
                _dataSource.setSectionRule(new DataSourceSectionRule.ColumnValueFirstLetter());
            } else if ("COLUMN_VALUE".equalsIgnoreCase(sectionRuleName)) {
                _dataSource.setSectionRule(new DataSourceSectionRule.ColumnValue());
            } else if ("DATETIME".equalsIgnoreCase(sectionRuleName)) {
                _dataSource.setSectionRule(new DataSourceSectionRule.DateTime());
                // URL-style patterns carry spaces as '+', so EEEE+d becomes EEEE d; the cast reads
                // back the rule just stored, so the data source must keep it.
                String sectionRuleDatePatternParam = _params.get("sectionRuleDatePattern");
                if (sectionRuleDatePatternParam != null) {
                    String sectionRuleDatePatternDecoded = sectionRuleDatePatternParam.replaceAll("\\+", " ");
                    ((DataSourceSectionRule.DateTime) _dataSource.sectionRule()).setSectionRuleDatePattern(sectionRuleDatePatternDecoded);
                }
            } else {
                // unknown rule names fall back to sectioning by column value
                _dataSource.setSectionRule(new DataSourceSectionRule.ColumnValue());
            }

            // Copy properties that IDataSourceSectionRule implementations are expected to set
            _dataSource.sectionRule().setSectionFieldName(_params.get("sectionFieldName"));
            _dataSource.sectionRule().setSectionOrderColumns(_params.get("sectionOrderColumns"));
            // The raw rule name is stored, so a fallback ColumnValue still reports the unknown
            // name it was given.
            _dataSource.sectionRule().setSectionRuleName(_params.get("sectionRule"));
        }

    }

    /**
     * Always installs a filter rule, with Base for a null or unknown name; assumes _params was
     * already filled by setupParams.
     */
    public void setupFilterRule() {

        IDataSourceFilterRule filterRule;

        String filterRuleName = _params.get("filterRule");

        // DISCRETE_VALUE, DISCRETE_VALUE_EXCLUDE, DATETIME and the base case take the aggregate
        // filter field name and value; FAVORITES and OID_LIST get the table name instead.
        if ("DISCRETE_VALUE".equalsIgnoreCase(filterRuleName)) {
            filterRule = new DataSourceFilterRule.DiscreteValue();
            filterRule.setAggregateFilterFieldName(_params.get("aggregateFilterFieldName"));
            filterRule.setAggregateFilterFieldValue(_params.get("aggregateFilterFieldValue"));
            
        } else if ("DISCRETE_VALUE_EXCLUDE".equalsIgnoreCase(filterRuleName)) {
            filterRule = new DataSourceFilterRule.DiscreteValueExclude();
            filterRule.setAggregateFilterFieldName(_params.get("aggregateFilterFieldName"));
            filterRule.setAggregateFilterFieldValue(_params.get("aggregateFilterFieldValue"));

        } else if ("DATETIME".equalsIgnoreCase(filterRuleName)) {
            filterRule = new DataSourceFilterRule.DateTime();

            ((DataSourceFilterRule.DateTime) filterRule).setFilterRuleDatePattern(_params
                    .get("filterRuleDatePattern"));

            filterRule.setAggregateFilterFieldName(_params.get("aggregateFilterFieldName"));
            filterRule.setAggregateFilterFieldValue(_params.get("aggregateFilterFieldValue"));
            
        } else if ("FAVORITES".equalsIgnoreCase(filterRuleName)) {
            filterRule = new DataSourceFilterRule.Favorites();
            ((DataSourceFilterRule.Favorites) filterRule).setTableName(_dataSource.tableName());
        } else if ("OID_LIST".equalsIgnoreCase(filterRuleName)) {
            // setTableName is reached through a Favorites cast, which succeeds only if OidList is
            // a subtype of Favorites; the OID list comes from filterFieldValue.
            filterRule = new DataSourceFilterRule.OidList();
            ((DataSourceFilterRule.Favorites) filterRule).setTableName(_dataSource.tableName());
            ((DataSourceFilterRule.OidList) filterRule).setOidList(_params.get("filterFieldValue"));
        } else { // base case
            filterRule = new DataSourceFilterRule.Base();
            filterRule.setAggregateFilterFieldName(_params.get("aggregateFilterFieldName"));
            filterRule.setAggregateFilterFieldValue(_params.get("aggregateFilterFieldValue"));
        }
        // These settings apply to every rule, so for OID_LIST filterFieldValue serves as both the
        // OID list and the filter value.
        filterRule.setFilterRuleName(_params.get("filterRule"));
        filterRule.setFilterFieldName(_params.get("filterFieldName"));
        filterRule.setFilterFieldValue(_params.get("filterFieldValue"));

        _dataSource.setFilterRule(filterRule);
    }

    /**
     * Only ALL_BY_SECTION and GROUPED_BY_FILTER create a rule, and other names set nothing. Each
     * branch reads the rule back through groupRule(), so it relies on the data source storing it.
     */
    public void setupGroupRule() {

        String groupRuleName = _params.get("groupRule");

        if (groupRuleName != null) {
            if ("ALL_BY_SECTION".equalsIgnoreCase(groupRuleName)) {
                _dataSource.setGroupRule(new DataSourceGroupRule.AllRows());
                // ALL_BY_SECTION groups on the section field.
                _dataSource.groupRule().setGroupFieldName(_params.get("sectionFieldName"));

                ((DataSourceGroupRule.AllRows) _dataSource.groupRule()).setGroupFieldDisplayName(_params
                        .get("groupFieldDisplayName"));

            } else if ("GROUPED_BY_FILTER".equalsIgnoreCase(groupRuleName)) {
                String filterRuleName = _params.get("filterRule");
                // A DATETIME filter gets a date-aware group rule with its own pattern, and any
                // other filter gets Base; both group on the filter field.
                if ("DATETIME".equalsIgnoreCase(filterRuleName)) {
                    _dataSource.setGroupRule(new DataSourceGroupRule.GroupByDate());
                    ((DataSourceGroupRule.GroupByDate) _dataSource.groupRule())
                            .setGroupRuleDatePattern(_params
                                    .get("groupRuleDatePattern"));

                } else {
                    // only can handle DateTime filter rules for now
                    _dataSource.setGroupRule(new DataSourceGroupRule.Base());
                }
                _dataSource.groupRule().setGroupFieldName(_params.get("filterFieldName"));
            }

            // Null when no branch matched or when the data source keeps no group rule.
            if (_dataSource.groupRule() != null) {
                _dataSource.groupRule().setGroupRuleName(groupRuleName);
            }
        }
    }

    /**
     * Both fields are nulled so getCursor never returns a closed cursor. _cursor is not among the
     * merged cursors, so it needs its own close.
     */
    protected void ensureCursorsAreClosed() {
        if (_cursors != null) {
            _cursors.close();
            _cursors = null;
        }

        if (_cursor != null) {
            _cursor.close();
            _cursor = null;
        }
    }

    /**
     * Prefers the merged inline result from parseInlineValues over the raw cursor.
     */
    public Cursor getCursor() {
        return _cursors != null ? _cursors : _cursor;
    }
    
    @Deprecated
    public void setupCursorWithQuery(String sqlQuery) {
        setupCursorWithQuery(sqlQuery, null);
    }
    
    @Deprecated
    public void setupCursorWithQuery(String sqlQuery, String[] selectionArgs) {
        _inlineFieldQueries = null;
        
        ensureCursorsAreClosed();

        _cursor = cursorForQuery(sqlQuery, selectionArgs);
    }
    
    /**
     * Runs the query on the calling thread while holding StorageManager.DB_MUTEX; the caller owns
     * the returned cursor and must close it.
     */
    public Cursor setupCursorWithQuerySynchronous(String sqlQuery, String[] selectionArgs) {
        synchronized (StorageManager.DB_MUTEX) {
            SQLiteDatabase db = StorageManager.getReadableDatabase();
            Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
            return cursor;
        }
    }

    /**
     * Clears previous results before loading. A null query stops after closing, leaving _dataState
     * unchanged. A call made while already loading only logs a warning and still launches a new
     * task from the data source.
     */
    public void setupCursorWithQueryAsync(String sqlQuery) {
        _inlineFieldQueries = null;
        
        ensureCursorsAreClosed();

        if (sqlQuery != null) {

            if (_dataState == DataState.loading) {
                CCLogger.warn("ListDataSourceHelper: already loading cursor from query");
            }

            _dataState = DataState.loading;

            AbstractDatabaseQueryAsync<?> queryTask = _dataSource.getQueryTask();
            queryTask.execute(sqlQuery, null);
        }
    }

    @Deprecated
    private Cursor cursorForQuery(String query, String[] args) {
        if (query != null) {

            if (_dataState == DataState.loading) {
                CCLogger.warn("ListDataSourceHelper: already loading cursor from query");
            }

            // Append query to front of args.
            String[] queryWithArgs;
            if (args == null) {
                queryWithArgs = new String[1];
            } else {
                queryWithArgs = new String[args.length + 1];
            }
            queryWithArgs[0] = query;
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    queryWithArgs[i + 1] = args[i];
                }
            }

            _dataState = DataState.loading;
        }
        return null;
    }

    /**
     * Takes ownership of theCursor as _cursor. When any row is marked _INLINE_, getCursor returns
     * a merge: the main query rerun without inline rows, then one cursor per inline row that has a
     * tableName, in row order. Without inline rows _cursors stays null. Any throwable is logged
     * and ends parsing.
     */
    @SuppressWarnings("deprecation")
    public void parseInlineValues(Cursor theCursor) {
        
        _inlineFieldQueries = null;

        ensureCursorsAreClosed();
        
        _cursor = theCursor;

        if (_cursor != null) {
            try {
                if (_cursor.moveToFirst()) {

                    ArrayList<Cursor> cursors = null;
                    // Visits each row once: a count of 3 gives size 2, reading rows 0 to 2 and
                    // moving forward from the second.
                    int size = _cursor.getCount() - 1;

                    for (int i = 0; i <= size; i++) {
                        if (i > 0) {
                            _cursor.moveToNext();
                        }

                        String itemValue = null;

                        try {
                            // A failure reading this column is logged and reported silently
                            // through ErrorReporter, and the row is treated as a normal one.
                            int index = _cursor.getColumnIndex("list_item_name");
                            itemValue = _cursor.getString(index);
                        } catch (Exception e) {
                            CCLogger.error("Encountered An Error While Trying to Fetch custom list item name in helper");
                            ErrorReporter.getInstance().handleSilentException(e);
                        }

                        // if we have an _INLINE_ cursor we need to start parsing that query as well
                        if (itemValue != null && "_INLINE_".equals(itemValue)) {

                            // Only the first inline row adds the rerun base cursor.
                            if (cursors == null) {
                                cursors = new ArrayList<Cursor>();

                                // default case where inline values are part of the table: copy the query up to
                                // ORDER BY, add "list_item_name NOT LIKE '_INLINE_'", re-append the ORDER BY
                                // portion and re-run the query to get a new cursor

                                String query = _dataSource.query();
                                // The query must contain ORDER BY, or indexOf gives -1 and
                                // substring throws into the outer catch; the inserted AND needs a
                                // WHERE clause before it. Example: ...WHERE x=1 ORDER BY
                                // UPPER(title) becomes ...WHERE x=1 AND list_item_name NOT LIKE
                                // '_INLINE_' ORDER BY UPPER(title).
                                int index = query.indexOf("ORDER BY");
                                String endString = query.substring(index);
                                query = query.substring(0, index);
                                query += "AND list_item_name"
                                        + " NOT LIKE '_INLINE_' ";
                                query += endString;

                                // Runs synchronously on the current thread; a null cursor is
                                // simply not added.
                                Cursor cursor = setupCursorWithQuerySynchronous(query, null);
                                if (cursor != null) {
                                    cursors.add(cursor);
                                }

                            }

                            // The row's url is parsed into parameters that act as the intent
                            // extras of another list.
                            String url = _cursor.getString(_cursor.getColumnIndex("url"));
                            Hashtable<String, String> queryParamMap = Navigator.parseQueryParameters(url);

                            if (_inlineFieldQueries == null) {
                                _inlineFieldQueries = new Hashtable<String, Hashtable<String, String>>();
                            }

                            // Entries without tableName are logged and skipped; a repeated
                            // tableName replaces the earlier map entry but still adds another
                            // cursor.
                            String tableName = queryParamMap.get("tableName");

                            if (tableName != null) {
                                _inlineFieldQueries.put(tableName, queryParamMap);

                                // build a new query from the URL params and run it without modification

                                Bundle bundle = new Bundle();

                                // add parameters to Bundle
                                Set<Map.Entry<String, String>> entrySet = queryParamMap.entrySet();
                                for (Map.Entry<String, String> currentEntry : entrySet) {
                                    String currentKey = currentEntry.getKey();
                                    String currentValue = currentEntry.getValue();
                                    bundle.putString(currentKey, currentValue);
                                }

                                // A ListDataSource with a null controller is built only to
                                // generate SQL from the parameters, going through the same rule
                                // setup a real list screen would.
                                Cursor inlineCursor = setupCursorWithQuerySynchronous(new ListDataSource(
                                        null, bundle).query(), null);
                                if (inlineCursor != null) {
                                    cursors.add(inlineCursor);
                                }

                            } else {
                                CCLogger.error("Could not retrieve tablename from cursor query.  Unable to add values to list. (Url: "
                                        + url + ")");
                            }
                        }
                    }
                    // if we've added cursors to our array, create a MergeCursor to use in place of _cursor
                    if (cursors != null) {
                        // MergeCursor walks its cursors one after another, so merged rows appear
                        // in the order the cursors were added.
                        _cursors = new MergeCursor(cursors.toArray(new Cursor[0]));
                    }

                }
            } catch (Throwable t) {
                CCLogger.error("parseInlineValues error " + t.getMessage());
            }
        }
    }

    /**
     * Null until an inline row is parsed, and empty if no inline row had a tableName.
     */
    public Hashtable<String, Hashtable<String, String>> getInlineFieldQueries() {
        return _inlineFieldQueries == null ? null : _inlineFieldQueries;
    }

    public String sectionedListUrl() {
        StringBuffer detailUrlStringBuffer = new StringBuffer("nx://listWithSearch/?tableName="
                + _dataSource.tableName());
        Set<String> keySet = params().keySet();
        Iterator<String> keyIterator = keySet.iterator();
        while (keyIterator.hasNext()) {
            String currentParamName = keyIterator.next();
            if (!currentParamName.startsWith("group")) {
                String currentParamValue = params().get(currentParamName);
                if (currentParamValue != null) {
                    currentParamValue = StringUtility.stringByAddingPercentEscapes(currentParamValue);
                    detailUrlStringBuffer.append("&" + currentParamName + "="
                            + currentParamValue);
                }
            }
        }
        String toReturn = detailUrlStringBuffer.toString();
        return toReturn;
    }

    /**
     * A null value gives null; otherwise the escaped value is appended as filterFieldValue to
     * sectionedListUrl.
     */
    public String sectionedListUrlWithFilterValue(String filterFieldValue) {
        String toReturn = null;

        if (filterFieldValue != null) {
            String baseUrl = sectionedListUrl();
            String filterFieldValueEscaped = StringUtility.stringByAddingPercentEscapes(filterFieldValue);
            toReturn = baseUrl + "&filterFieldValue=" + filterFieldValueEscaped;
        }

        return toReturn;
    }

    /**
     * Maps the data source's table to its base table through EntityMetadata before Navigator
     * builds the URL.
     */
    public String detailUrlForOid(String oid) {
        String baseTableName = EntityMetadata.baseTableNameFor(_dataSource.tableName());
        return Navigator.detailUrlWithTableNameAndOid(baseTableName, oid);
    }

    /**
     * Null stays null; other text is trimmed, and blank text becomes the SQL literal NULL so the
     * select list stays valid: '  title ' gives 'title' and '   ' gives 'NULL'.
     */
    public static String formatAsSQLSelectField(String selectField) {
        String toReturn;
        if (selectField == null) {
            toReturn = null;
        } else {
            toReturn = selectField.trim();
            if (toReturn.length() <= 0) {
                toReturn = "NULL";
            }
        }
        return toReturn;
    }

    /**
     * Null when either argument is null or DateUtility yields no date for the text.
     */
    public static String formattedStringForDateStringUsingFormat(String columnValue, DateFormat dateFormat) {
        String toReturn = null;

        if (columnValue != null && dateFormat != null) {
            Date columnValueDate = DateUtility.stringToDate(columnValue);
            if (columnValueDate != null) {
                toReturn = dateFormat.format(columnValueDate);
            }
        }

        return toReturn;
    }

    /**
     * Doubles single quotes for SQL string literals, so it's becomes it''s; null passes through.
     */
    public static String sqlEscapeSingleQuotes(String nonescapedString) {
        return nonescapedString == null ? null : nonescapedString.replaceAll("'", "''");
    }

    public Hashtable<String, String> params() {
        return _params;
    }

    public DataState getDataState() {
        return _dataState;
    }

    public void setDataState(DataState _dataState) {
        this._dataState = _dataState;
    }
    
    /**
     * Forwards to the data source, which shows the controller's progress dialog.
     */
    public void startProgressIndicator() {
    	_dataSource.fetchingAdapter();
    }

    /**
     * Marks loading finished before handing the adapter on, so the next load does not log the
     * already-loading warning.
     */
    public void stopProgressIndicator(ListAdapter resultAdapter) {
    	_dataState = DataState.finished;
        _dataSource.adapterReady(resultAdapter);
    }
}
