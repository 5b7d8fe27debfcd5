/*
 * Builds and runs a SQLite SELECT from parameters that a JavaScript list template supplies under
 * Rhino, then turns each result row into a display map through a JavaScript callback.
 * createUsingListTemplateAndBindVariables wraps the template text in a function and runs it. The
 * template calls queryCursor, which converts the JavaScript parameter objects to Java maps with
 * toJava and stores them with the table name and callback. query() then joins selectClause,
 * joinClause, whereClause and orderClause, each reading its own keys from the stored query
 * parameters. Those builders dereference the stored table name and parameters, so initialize must
 * run before any of them.
 */
package com.pelnenix.swc2012.client.model.list;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.helper.DatabaseQueryHelper;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.model.ListTemplate;
import com.pelnenix.swc2012.client.model.MdEntityRelationship;
import com.pelnenix.swc2012.client.model.MdJoinTable;
import com.urbanairship.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Extends ScriptableObject so that Rhino's defineClass can expose it to scripts as a constructor,
 * with each jsFunction_ method callable from JavaScript without the prefix.
 */
public class JavaScriptListQueryCursor extends ScriptableObject {

	
	/**
	 * Static and built lazily by columnNameReplacements, so every instance shares one map from
	 * regex pattern to SQLite strftime replacement.
	 */
	private static Map<String, String> _columnNameReplacements = null;
	Map<String, Object> _listParams;
	/**
	 * Keys read from this map include includeColumnsFrom, includeOnlyColumns, includeExtraColumns,
	 * whereExistsIn, orderBy and the where* keys used by the clause builders.
	 */
	Map<String, Object> _queryParams;
	String _tableName;
	Function _callback;
	
	static final long serialVersionUID = 5847392086459011284L;
	
	
	/**
	 * Rhino's defineClass needs a public no-argument constructor; scripts reach it through new
	 * JavaScriptListQueryCursor().
	 */
	public JavaScriptListQueryCursor() { }
	
	
	public Map<String, Object> getListParams() {
		return _listParams;
	}
	public void setListParams(Map<String, Object> listParams) {
		_listParams = listParams;
	}
	public String getTableName() {
		return _tableName;
	}
	public void setTableName(String tableName) {
		_tableName = tableName;
	}
	public Map<String, Object> getQueryParams() {
		return _queryParams;
	}
	public void setQueryParams(Map<String, Object> queryParams) {
		_queryParams = queryParams;
	}
	public Function getCallback() {
		return _callback;
	}
	public void setCallback(Function callback) {
		_callback = callback;
	}
	
	
	/**
	 * Returns null for a null template, and treats null bind variables as an empty map. The result
	 * is the cursor the template script returns, not the instance created below.
	 */
	public static JavaScriptListQueryCursor createUsingListTemplateAndBindVariables(ListTemplate theTemplate, Map<String, String> bindVariables) {
		if (theTemplate == null) { return null; }
		
		if (bindVariables == null) { bindVariables = new HashMap<String, String>(); }
		
		JavaScriptListQueryCursor queryCursor = new JavaScriptListQueryCursor();
		
		// Context.enter binds a Rhino context to the current thread; the finally block pairs it
		// with Context.exit even when compiling or calling throws.
		Context cx = Context.enter();
		
		try {
			// Level -1 runs scripts in interpreted mode, so Rhino does not generate JVM bytecode
			// at run time.
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_1_7);
			
			// Initialize our standard objects for interop
			Scriptable scope = cx.initStandardObjects();
			
			// Define our JavaScriptListQueryCursor class
			try {
				// Registers the constructor in this scope so the wrapper below can run new
				// JavaScriptListQueryCursor(). Failures are only logged, and execution continues.
				ScriptableObject.defineClass(scope, JavaScriptListQueryCursor.class);
			} catch (InvocationTargetException e) {
				Logger.debug(e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Logger.debug(e.getLocalizedMessage());
			} catch (InstantiationException e) {
				Logger.debug(e.getLocalizedMessage());
			}

			
			// Wrap the template script in a function that creates the cursor
			String scriptTextString = theTemplate.getJavascriptTemplate().replaceFirst("queryCursor", "cursor.queryCursor");
			// The template becomes the body of a function with a params argument and a fresh
			// cursor variable. The function returns only what the template itself returns.
			scriptTextString = "function createQueryCursor(params) { var cursor = new JavaScriptListQueryCursor();" + scriptTextString + "}";
	
			// Compile our function object from strings
			Function createQueryCursorFunction = cx.compileFunction(scope, scriptTextString, "createQueryCursor", 0, null);

			// Each bind variable becomes a string property of the params object that the template
			// sees.
			NativeObject param = new NativeObject();

			for (String bindVariableName : bindVariables.keySet()) {
				String bindVariableValue = bindVariables.get(bindVariableName);
				param.put(bindVariableName, param, bindVariableValue);
			}

			// Make an Object[] from the arguments
			Object[] functionParams = new Object[] { param };
			
			// The queryCursor instance created above is passed only as the this value. The cast
			// requires the template to return the cursor object that queryCursor gives back.
			queryCursor = (JavaScriptListQueryCursor)createQueryCursorFunction.call(cx, scope, queryCursor, functionParams);
			
		} finally {
			// Lets get out of dodge
			Context.exit();
		}

		return queryCursor;

	}

	/**
	 * Compiles the file with its bare file name as the source name, then executes it in the given
	 * scope so its definitions become visible there. Returns null in every case, and does nothing
	 * if any argument is null.
	 */
	public static Object initContextWithContentsOfFile(Context cx, Scriptable scope, String absoluteFileName) throws IOException, EvaluatorException {

		if ((cx == null) || (scope == null) || (absoluteFileName == null)) { return null; }

		File scriptFile	= new File(absoluteFileName);
		String fileName = scriptFile.getName();
		FileReader fileReader = new FileReader(scriptFile);

		// Compile the script written in Javascript
		Script script = cx.compileReader(fileReader, fileName, 1, null);
		
		// Execute the script 
		script.exec(cx, scope);

		return null;
	}
	
	/**
	 * Converts Rhino values to Java values recursively. A NativeObject becomes a HashMap with
	 * string keys, a NativeArray becomes an ArrayList, and Undefined throws. Any other value, such
	 * as a string, number or Boolean, is returned unchanged.
	 */
	public static Object toJava(Object jsObject) {
		Object result = jsObject;

		if (jsObject instanceof NativeObject) {

			HashMap<String, Object> theMap = new HashMap<String, Object>();
			// Inside a map, a failing key is logged and skipped, and a null value is omitted. For
			// example, {a: 1, b: undefined} converts to a map holding only a, because the
			// recursive call for b throws and that throw is caught here.
			result = theMap;

			for (Object id : ((NativeObject)jsObject).getIds()) {

				String key = id.toString();

				try {
					Object currentValue = toJava(((NativeObject)jsObject).get(key, null));
					if (currentValue != null) {
						theMap.put(key, currentValue);
					}
				} catch (RuntimeException e) {
					String errorMessage = e.getLocalizedMessage() + ": Exception in Map, key '" + key + "'";
					Logger.error("Logger.error(String): " + errorMessage);
					Logger.error(e);
				}

			}

		} else if (jsObject instanceof NativeArray) {

			ArrayList<Object> theList = new ArrayList<Object>();
			// Array ids are assumed to be Integer indices. A failure for any element is rethrown,
			// so one bad element fails the whole array, unlike a bad key in a map.
			Object[] ids = ((NativeArray)jsObject).getIds();

			for (Object indexValue : ids) {
				int index = ((Integer)indexValue).intValue();
				try {
					Object currentValue = toJava(((NativeArray)jsObject).get(index, null));
					theList.add(currentValue);
				} catch (RuntimeException e) {
					String errorMessage = e.getLocalizedMessage() + ": Exception in List, index '" + index + "'";
					Logger.error("Logger.error(String): " + errorMessage);
					Logger.error(e);
					throw new RuntimeException(errorMessage);
				}
			}

			result = theList;

		} else if (jsObject instanceof Undefined) {

			// Reaching this branch from the top level, or from inside an array, propagates to the
			// caller. Inside a map it only drops that key.
			throw new RuntimeException("Throwing Exception: A variable in the params array was undefined");

		}

		return result;

	}


	/**
	 * Exposed to scripts as queryCursor. If either parameter object converts to something other
	 * than a Map, the ClassCastException leaves it null, and initialize then substitutes an empty
	 * map. Returns this so the template can return the cursor.
	 */
	public JavaScriptListQueryCursor jsFunction_queryCursor(ScriptableObject listParams, String tableName, ScriptableObject queryParams, Function callback) {

		Logger.debug("JavaScriptListQueryCursor.jsFunction_queryCursor");

		Map<String, Object> listParamsJava = null;
		Map<String, Object> queryParamsJava = null;

		try {
			listParamsJava = (Map<String, Object>) toJava(listParams);
		} catch (ClassCastException e) { }

		try {
			queryParamsJava = (Map<String, Object>) toJava(queryParams);
		} catch (ClassCastException e) { }

		initialize(listParamsJava, tableName, queryParamsJava, callback);

		return this;

	}
	
	/**
	 * Null parameter maps become empty maps, so the later getQueryParams().get calls in the clause
	 * builders never see a null map. The table name and callback are stored exactly as given.
	 */
	protected void initialize(Map<String, Object> listParams, String tableName, Map<String, Object> queryParams, Function callback) {
		Logger.debug("JavaScriptListQueryCursor.initialize");

		if (listParams == null) {
			_listParams = new HashMap<String, Object>();
		} else {
			_listParams = listParams;
		}
		
		if (queryParams == null) {
			_queryParams = new HashMap<String, Object>();
		} else {
			_queryParams = queryParams;
		}

		_tableName = tableName;
		_callback = callback;

	}

	@Override
	public String getClassName() {
		// Rhino uses this name as the JavaScript constructor name when defineClass registers the
		// class.
		return "JavaScriptListQueryCursor";
	}
	
	/**
	 * Returns null when the key is absent or holds a non-List value. The cast checks only the List
	 * type, not the element types.
	 */
	protected List<String> includeColumnsFromTables() {
		List<String> toReturn = null;
		
		try {
			toReturn = (List<String>)getQueryParams().get("includeColumnsFrom");
		} catch (ClassCastException e) { }
		
		return toReturn;
	}
	
	protected List<String> includeOnlyColumns() {
		List<String> toReturn = null;
		
		try {
			toReturn = (List<String>)getQueryParams().get("includeOnlyColumns");
		} catch (ClassCastException e) { }
		
		return toReturn;		
	}
	
	protected List<String> includeExtraColumns() {
		List<String> toReturn = null;
		
		try {
			toReturn = (List<String>)getQueryParams().get("includeExtraColumns");
		} catch (ClassCastException e) { }
		
		return toReturn;		
	}
	
	protected List<String> columnsForTable(String tableName, String columnAliasPrefix) {
		List<String> toReturn = null;
		if (tableName == null) { return null; }
		
		toReturn = new ArrayList<String>();
		
		String metadataQuery = "PRAGMA table_info('" + tableName + "')";
		List<ContentValues> resultSet = DatabaseQueryHelper.resultsForQuery(metadataQuery);
		
		if (resultSet == null) { return null; }
		
		for (ContentValues values : resultSet) {
			String columnName = values.getAsString("name");
			
			String columnAlias = columnName;
			if (columnAliasPrefix != null) {
				columnAlias = columnAliasPrefix + columnName;
			}
			
			String nameWithAlias = tableName + "." + columnName + " AS " + columnAlias;
			
			toReturn.add(nameWithAlias);
		}
		
		
		
		return toReturn;
	}

	/**
	 * Each key is an unanchored regex whose group captures the argument text. For example, MONTH
	 * (due) matches MONTH *\((.*)\) and becomes strftime('%m', due).
	 */
	protected static Map<String, String> columnNameReplacements() {
		if (_columnNameReplacements == null) {
			_columnNameReplacements = new HashMap<String, String>();
			_columnNameReplacements.put("YEAR *\\((.*)\\)", "strftime('%Y', $1)");
			_columnNameReplacements.put("MONTH *\\((.*)\\)", "strftime('%m', $1)");
			_columnNameReplacements.put("DAY *\\((.*)\\)", "strftime('%d', $1)");
			_columnNameReplacements.put("HOUR *\\((.*)\\)", "strftime('%H', $1)");
			_columnNameReplacements.put("MINUTE *\\((.*)\\)", "strftime('%M', $1)");
			_columnNameReplacements.put("DAYOFWEEK *\\((.*)\\)", "strftime('%w', $1)");	
			_columnNameReplacements.put("DATE *\\((.*)\\)", "strftime('%Y-%m-%d', $1)");	
			_columnNameReplacements.put("TIME *\\((.*)\\)", "strftime('%H:%M:%S', $1)");		
		}
		return _columnNameReplacements;
	}

	/**
	 * Runs every pattern through replaceAll over the whole string, in map iteration order. Text
	 * with no matching function name comes back unchanged.
	 */
	protected String translateSqlFunctionInColumn(String queryColumn) {
		Map<String, String> columnNameReplacements = columnNameReplacements();
		String toReturn = queryColumn;
		for (String currentRegexMatch : columnNameReplacements.keySet()) {
			String currentReplacement = columnNameReplacements.get(currentRegexMatch);
			toReturn = toReturn.replaceAll(currentRegexMatch, currentReplacement);
		}		
		return toReturn;
	}

	/**
	 * Null in gives null out; otherwise each column is translated, keeping the same order.
	 */
	protected List<String> translateSqlFunctionsInColumns(List<String> queryColumns) {
		List<String> translatedColumns = null;
		
		if (queryColumns == null) { return null; }
		
		translatedColumns = new ArrayList<String>();
		
		int arrayCount = queryColumns.size();
		for (int index = 0; index < arrayCount; index++) {
			String currentColumn = queryColumns.get(index);
			currentColumn = translateSqlFunctionInColumn(currentColumn);
			if (currentColumn != null) {
				translatedColumns.add(currentColumn);
			}
		}
		

		return translatedColumns;	
	}
	
	
	/**
	 * includeOnlyColumns, when present, replaces the whole list after translation. Otherwise the
	 * list holds the base table's columns without aliases, then each includeColumnsFrom table's
	 * columns prefixed with tablename_ so names don't collide in the row, then the translated
	 * includeExtraColumns.
	 */
	protected List<String> queryColumns() {
		List<String> toReturn = new ArrayList<String>();
		List<String> includeOnlyColumns = null;
		
		includeOnlyColumns = includeOnlyColumns();
		if (includeOnlyColumns != null) {
			return translateSqlFunctionsInColumns(includeOnlyColumns);
		} else {
			toReturn.addAll(columnsForTable(getTableName(), null));

			List<String> columnsFromTables = includeColumnsFromTables();
			if (columnsFromTables != null) {
				for (String tableName : columnsFromTables) {
					String columnAliasPrefix = tableName + "_";
					toReturn.addAll(columnsForTable(tableName, columnAliasPrefix));
				}
			}

			List<String>  includeExtraColumns = includeExtraColumns();
			if (includeExtraColumns != null) {
				List<String> translatedIncludeColumns = translateSqlFunctionsInColumns(includeExtraColumns);
				toReturn.addAll(translatedIncludeColumns);
			}


		}
		
		return toReturn;
	}
	
	/**
	 * Joins the columns with ", ". A null list yields an empty string.
	 */
	protected String queryColumnString() {
		List<String> queryColumns = queryColumns();
		
		boolean isFirst = true;
		
		StringBuffer toReturn = new StringBuffer();
		
		if (queryColumns != null) {
			for (String currentString : queryColumns) {
				if (!isFirst) {
					toReturn.append(", ");
				}
				isFirst = false;
				toReturn.append(currentString);
			}
		}
		return toReturn.toString();
		
	}
	
	public String selectClause() {
		// DISTINCT removes duplicate rows that the outer joins can produce. The trailing space
		// lets joinClause follow directly.
		String toReturn = "SELECT DISTINCT " + queryColumnString() + " FROM " + getTableName() + " ";
		return toReturn;
	}

	/**
	 * Returns null if any part is null. For example, (LEFT OUTER, Account, id, Contact, accountId)
	 * yields " LEFT OUTER JOIN Contact ON Account.id = Contact.accountId ".
	 */
	protected String formatJoin(String joinType, 
			String fromTable, String fromColumn, 
			String toTable, String toColumn) 
	{
		if ((joinType == null) || (fromTable == null) || (fromColumn == null) ||
			(toTable == null) || (toColumn == null)) 
		{ 
			return null;				
		}
		
		StringBuffer toReturn = new StringBuffer();
		toReturn.append(" " + joinType + " JOIN " + toTable + " ON " + fromTable + "." + fromColumn + " = " + toTable + "." + toColumn + " ");
		return toReturn.toString();
		
	}

	/**
	 * Joins through a many-to-many join table in two steps: from the cursor's table to the join
	 * table, then from the join table to the other table. The join table name is read before the
	 * swap.
	 */
	protected String formatJoinOfTypeForJoinTable(String joinType, MdJoinTable joinTable) {
		if ((joinType == null) || (joinTable == null)) { return null; }
		
		String joinTableName = joinTable.getJoinTableName();
		
		// Swapping makes table one the cursor's table. If neither side matches even after the
		// swap, the check below fails and the method returns null.
		if (!getTableName().equals(joinTable.getTableOneName())) {
			joinTable = joinTable.cloneBySwappingTablesOneAndTwo();
		}
		
		if (getTableName().equals(joinTable.getTableOneName())) {
			
			StringBuffer toReturn = new StringBuffer();
			
			toReturn.append(" " + joinType + " JOIN " + joinTableName + " ON " + 
					joinTable.getTableOneName() + "." + joinTable.getTableOneKeyColumnName() + " = " +
					joinTable.getJoinTableName() + "." + joinTable.getTableOneJoinColumnName() + " ");
			
			toReturn.append(" " + joinType + " JOIN " + joinTable.getTableTwoName() + " ON " +
					joinTable.getJoinTableName() + "." + joinTable.getTableTwoJoinColumnName() + " = " + 
					joinTable.getTableTwoName() + "." + joinTable.getTableTwoKeyColumnName() + " ");

			
			return toReturn.toString();			
		}
		
		return null;
	}
	
	
	/**
	 * Looks for a parent/child relationship in each direction between the cursor's table and the
	 * given table. Returns null instead of an empty list when neither exists, so callers test for
	 * null.
	 */
	protected List<MdEntityRelationship>  oneToManyRelationshipsForTable(String joinTableName) {
		List<MdEntityRelationship> toReturn = new ArrayList<MdEntityRelationship>();
		
		MdEntityRelationship relationship = EntityMetadata.childRelationshipBetween(getTableName(), joinTableName);
		
		if (relationship != null) {
			toReturn.add(relationship);
		}
			
		relationship = EntityMetadata.childRelationshipBetween(joinTableName, getTableName());
		
		if (relationship != null) {
			toReturn.add(relationship);
		}

		if (toReturn.size() <= 0) {
			toReturn = null;
		}
		
		return toReturn;
	}
	
	/**
	 * Builds a join for each one-to-many relationship, oriented so the ON clause runs from the
	 * cursor's table to the other table. It then appends the join-table join when a join table
	 * links the two. Returns null if nothing was produced.
	 */
	protected String formatJoinOfTypeOnTable(String joinType, String joinTableName) {
		StringBuffer toReturn = new StringBuffer();
		List<MdEntityRelationship> oneToManyRelationships = oneToManyRelationshipsForTable(joinTableName);
		
		String joinForRelationship;
		
		if (oneToManyRelationships != null) {
			for (MdEntityRelationship relationship : oneToManyRelationships) {
				if (getTableName().equals(relationship.getParentEntityName())) {
					joinForRelationship = formatJoin(joinType, 
							relationship.getParentEntityName(), 
							relationship.getParentColumnName(), 
							relationship.getChildEntityName(), 
							relationship.getChildColumnName());
				} else {
					joinForRelationship = formatJoin(joinType, 
							relationship.getChildEntityName(), 
							relationship.getChildColumnName(), 
							relationship.getParentEntityName(), 
							relationship.getParentColumnName());
				}
				toReturn.append(joinForRelationship);	
			}
		}
		
		MdJoinTable joinTable = EntityMetadata.joinTableBetweenTables(getTableName(), joinTableName);
		if (joinTable != null) {
			String theJoin = formatJoinOfTypeForJoinTable(joinType, joinTable);
			toReturn.append(theJoin);
		}

		
		return (toReturn.length() > 0) ? toReturn.toString() : null;
	}
	
	/**
	 * Concatenates the joins for each listed table, skipping tables that yield none. Returns null
	 * when the list or join type is null or no table produced a join.
	 */
	protected String formatJoinsOfTypeOnTables(String joinType, List<String> joinTableNames) {
		if ((joinTableNames == null) || (joinType == null)) { return null; }
		
		StringBuffer toReturn = new StringBuffer();
		String currentJoin;
		
		for (String tableName : joinTableNames) {
			currentJoin = formatJoinOfTypeOnTable(joinType, tableName);
			if (currentJoin != null) {
				toReturn.append(currentJoin);
			}
		}
		
		if (toReturn.length() == 0) { return null; }
		
		return toReturn.toString();
	}
	
	protected String outerJoins() {
		List<String> outerJoinTables = includeColumnsFromTables();
		// The tables whose columns queryColumns adds are left outer joined, so base rows without a
		// matching row are still returned, with nulls in those columns.
		return formatJoinsOfTypeOnTables("LEFT OUTER", outerJoinTables);
	}
	
	protected String innerJoins() {
		// Always null, so joinClause holds only the outer joins.
		return null;
	}

	/**
	 * Returns an empty string when there are no joins, so query() can concatenate it without a
	 * null check.
	 */
	public String joinClause() {
		StringBuffer toReturn = new StringBuffer();

		String innerJoins = innerJoins();
		String outerJoins = outerJoins();

		if (innerJoins != null) { toReturn.append(innerJoins); }
		if (outerJoins != null) { toReturn.append(outerJoins); }

		return toReturn.toString();
	}
	
	protected List<String> whereExistsInTables() {
		// Lists the tables that each matching row must be related to; whereExistsInTablesClause
		// turns each into EXISTS subqueries.
		List<String> toReturn = getQueryParamListStringValue("whereExistsIn");
		return toReturn;
	}
	
	/**
	 * Shared typed getter. Returns null for a missing key or a value that is not a List.
	 */
	protected List<String> getQueryParamListStringValue(String theKey) {
		List<String> toReturn = null;
		
		try {
			toReturn = (List<String>)getQueryParams().get(theKey);
		} catch (ClassCastException e) { }
		
		return toReturn;
	}

	protected Map<String, String> getQueryParamMapStringStringValue(String theKey) {
		if (theKey == null) { return null; }
		
		Map<String, String> toReturn = null;
		
		try {
			toReturn = (Map<String, String>)getQueryParams().get(theKey);
		} catch (ClassCastException e) { }
		
		return toReturn;
	}

	protected Map<String, List<String>> getQueryParamMapStringListValue(String theKey) {
		if (theKey == null) { return null; }

		Map<String, List<String>> toReturn = null;
		
		try {
			toReturn = (Map<String, List<String>>)getQueryParams().get(theKey);
		} catch (ClassCastException e) { }
		
		return toReturn;
	}
	
	/**
	 * Yields an AND EXISTS subquery that checks the join table holds a row pointing at the current
	 * row. For example, Account(id) with join table AccountTag(accountId) yields " AND EXISTS
	 * (SELECT oid FROM AccountTag WHERE Account.id = AccountTag.accountId)".
	 */
	protected String formatExistsClauseForJoinTable(MdJoinTable joinTable) {
		if (joinTable == null) { return null; }
		
		String joinTableName = joinTable.getJoinTableName();
		
		if (!getTableName().equals(joinTable.getTableOneName())) {
			joinTable = joinTable.cloneBySwappingTablesOneAndTwo();
		}
		
		if (getTableName().equals(joinTable.getTableOneName())) {
			
			String toReturn = String.format(" AND EXISTS (SELECT oid FROM %s WHERE %s.%s = %s.%s)", 
					joinTableName, 
					joinTable.getTableOneName(),
					joinTable.getTableOneKeyColumnName(),
					joinTable.getJoinTableName(),
					joinTable.getTableOneJoinColumnName());
	
			
			return toReturn;			
		}
		
		return null;		
	}
	
	/**
	 * Accepts signed integers, decimals and exponents, after trimming. For example, 12, -3.5, .5
	 * and 1e10 match, while abc and the empty string do not.
	 */
	private static boolean isNumericLiteral(String value) {
		return (value != null) && value.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/**
	 * A numeric literal goes in unquoted, with its surrounding whitespace removed. Anything else
	 * is wrapped in single quotes.
	 */
	private static String numericValueForSql(String groomedValue) {
		return isNumericLiteral(groomedValue) ? groomedValue.trim() : "'" + groomedValue + "'";
	}
	
	protected String groomAlphaValueForSql(String alphaValue) {
		if (alphaValue == null) { return null; }

		alphaValue.trim();
		// Doubling single quotes keeps the value inside its SQL string literal; O'Brien becomes
		// O''Brien.
		alphaValue = alphaValue.replaceAll("'", "''");

		return alphaValue;
	}
	
	/**
	 * For each key with a non-empty list, appends " AND key OP (v1,v2)"; keys are not translated.
	 * In unquoted mode, empty values are skipped and non-numeric values are quoted. For example,
	 * {status: [1, 2, x]} yields " AND status IN (1,2,'x')".
	 */
	protected String multiValueRHSWhereClauseFor(String queryParamName, String operator, boolean singleQuoteValues) {
		StringBuffer toReturn = new StringBuffer();
		
		if ((queryParamName == null) || (operator == null)) { return toReturn.toString(); }
		
		Map<String, List<String>> whereDict = getQueryParamMapStringListValue(queryParamName);
		
		if (whereDict == null) { return toReturn.toString(); }

		// Now we need to loop through all of the keys
		for (String currentKey : whereDict.keySet()) {
			
			List<String> currentValueArray = whereDict.get(currentKey);

			if ((currentValueArray != null) && (currentValueArray.size() > 0)) {
				toReturn.append(" AND " + currentKey + " " + operator + " (");

				boolean isFirst = true;

				for (String currentValue : currentValueArray) {
					currentValue = groomAlphaValueForSql(currentValue);
					if (singleQuoteValues) {
						if (!isFirst) { toReturn.append(","); }
						toReturn.append("'" + currentValue + "'");	
						isFirst = false;
					} else if (currentValue.length() > 0) {
						if (!isFirst) { toReturn.append(","); }
						toReturn.append(numericValueForSql(currentValue));
						isFirst = false;
					}
				}

				toReturn.append(")");
			}

		}
		
		return toReturn.toString();

	}
	
	/**
	 * Reads a list of column expressions instead of a map. Each one is translated and followed by
	 * the operator; for example, [note] with IS NULL yields " AND note IS NULL ".
	 */
	protected String unaryValueWhereClauseFor(String queryParamName, String operator) {
		StringBuffer toReturn = new StringBuffer();
		
		if ((queryParamName == null) || (operator == null)) { return toReturn.toString(); }
		
		List<String> columns = getQueryParamListStringValue(queryParamName);
		
		if (columns == null) { return toReturn.toString(); }
		
		for (String currentColumn : columns) {
			String currentKeyTranslated = translateSqlFunctionInColumn(currentColumn);
			toReturn.append(" AND " + currentKeyTranslated + " " + operator + " ");
		}
		
		return toReturn.toString();		
		
	}
	
	
	/**
	 * Reads a map from column expression to value, and runs both through the function translation
	 * and quote doubling. In unquoted mode, the emptiness check uses the untranslated value and
	 * empty values are skipped; quoted mode still emits = ''. For example, whereEqualsNumeric
	 * {MONTH(due): 5} yields " AND strftime('%m', due) = 5".
	 */
	protected String singleValueRHSWhereClauseFor(String queryParamName, String operator, boolean singleQuoteValues) {
		StringBuffer toReturn = new StringBuffer();
		
		if ((queryParamName == null) || (operator == null)) { return toReturn.toString(); }
		
		Map<String, String> whereDict = getQueryParamMapStringStringValue(queryParamName);
		
		if (whereDict == null) { return toReturn.toString(); }

		
		// Now we need to loop through all of the keys
		for (String currentKey : whereDict.keySet()) {
			// Get the current value to compare
			String currentValue = whereDict.get(currentKey);
			String currentKeyTranslated = translateSqlFunctionInColumn(currentKey);
			String currentValueTranslated = translateSqlFunctionInColumn(currentValue);

			currentValueTranslated = groomAlphaValueForSql(currentValueTranslated);
			currentValue = groomAlphaValueForSql(currentValue);

			// Quote the value when requested
			if (singleQuoteValues) {
				// Add it to the buffer
				toReturn.append(" AND " + currentKeyTranslated + " " + operator + " '" + currentValueTranslated + "'");
			} else if (currentValue.length() > 0) {
				toReturn.append(" AND " + currentKeyTranslated + " " + operator + " " + numericValueForSql(currentValueTranslated));				
			}
		}		
		
		return toReturn.toString();
	}
	
	protected String whereLikeClause() {
		// Each wrapper ties one query parameter key to an operator and a quoting mode. The Alpha
		// and Like variants always quote; the Numeric variants quote only non-numeric values.
		return singleValueRHSWhereClauseFor("whereLike", "LIKE", true);
	}

	protected String whereNotLikeClause() {
		return singleValueRHSWhereClauseFor("whereNotLike", "NOT LIKE", true);
	}
	
	protected String whereEqualsNumericClause() {
		return singleValueRHSWhereClauseFor("whereEqualsNumeric", "=", false);
	}

	protected String whereNotEqualsNumericClause() {
		return singleValueRHSWhereClauseFor("whereNotEqualsNumeric", "<>", false);
	}

	protected String whereEqualsAlphaClause() {
		return singleValueRHSWhereClauseFor("whereEqualsAlpha", "=", true);
	}

	protected String whereNotEqualsAlphaClause() {
		return singleValueRHSWhereClauseFor("whereNotEqualsAlpha", "<>", true);
	}

	protected String whereNullClause() {
		// The null-test wrappers take a list of columns, since IS NULL and IS NOT NULL need no
		// right-hand value.
		return unaryValueWhereClauseFor("whereNull", "IS NULL");
	}

	protected String whereNotNullClause() {
		return unaryValueWhereClauseFor("whereNotNull", "IS NOT NULL");
	}
	
	protected String whereInNumericClause() {
		return multiValueRHSWhereClauseFor("whereInNumeric", "IN", false);
	}

	protected String whereNotInNumericClause() {
		return multiValueRHSWhereClauseFor("whereNotInNumeric", "NOT IN", false);
	}

	
	protected String whereInAlphaClause() {
		return multiValueRHSWhereClauseFor("whereInAlpha", "IN", true);
	}
	
	protected String whereNotInAlphaClause() {
		return multiValueRHSWhereClauseFor("whereNotInAlpha", "NOT IN", true);
	}
	
	/**
	 * For each table, adds an EXISTS subquery per one-to-many relationship, oriented so the
	 * subquery selects from the other table. It also adds the join-table form when a join table
	 * links the two tables. For example, Account as parent of Contact yields " AND EXISTS (SELECT
	 * oid FROM Contact WHERE Contact.accountId = Account.id) ".
	 */
	protected String whereExistsInTablesClause() {
		StringBuffer toReturn = new StringBuffer();

		List<String> tableNames = whereExistsInTables();
		if (tableNames == null) { return toReturn.toString(); }

		String clauseFormat = " AND EXISTS (SELECT oid FROM %s WHERE %s.%s = %s.%s) ";

		for (String tableName : tableNames) {
			List<MdEntityRelationship>  relationships = oneToManyRelationshipsForTable(tableName);
			if (relationships != null) {
				for (MdEntityRelationship relationship : relationships) {


					if (getTableName().equals(relationship.getParentEntityName())) {

						toReturn.append(String.format(clauseFormat,
								relationship.getChildEntityName(),
								relationship.getChildEntityName(),
								relationship.getChildColumnName(),
								relationship.getParentEntityName(),
								relationship.getParentColumnName()));						


					} else {
						toReturn.append(String.format(clauseFormat,
								relationship.getParentEntityName(),
								relationship.getParentEntityName(),
								relationship.getParentColumnName(),
								relationship.getChildEntityName(),
								relationship.getChildColumnName()));												
					}									
				}
			}
			
			MdJoinTable joinTable = EntityMetadata.joinTableBetweenTables(getTableName(), tableName);
			String existsClauseForManyToMany = formatExistsClauseForJoinTable(joinTable);
			if (existsClauseForManyToMany != null) {
				toReturn.append(existsClauseForManyToMany);
			}
			
			
		}

		return toReturn.toString();		
	}

	protected String whereClause() {
		StringBuffer toReturn = new StringBuffer();
		
		// The always-true 0=0 lets every fragment below start with " AND ", whichever fragments
		// are present. Each builder returns an empty string rather than null when its key is
		// absent.
		toReturn.append(" WHERE 0=0 ");
		
		toReturn.append(whereLikeClause());
		toReturn.append(whereNotLikeClause());
		toReturn.append(whereEqualsNumericClause());
		toReturn.append(whereNotEqualsNumericClause());
		toReturn.append(whereEqualsAlphaClause());
		toReturn.append(whereNotEqualsAlphaClause());
		toReturn.append(whereNullClause());
		toReturn.append(whereNotNullClause());
		toReturn.append(whereInNumericClause());
		toReturn.append(whereNotInNumericClause());
		toReturn.append(whereInAlphaClause());
		toReturn.append(whereNotInAlphaClause());
		toReturn.append(whereExistsInTablesClause());

		return toReturn.toString();
	}
		
	/**
	 * Returns null when orderBy is absent or not a List.
	 */
	protected List<String> orderByColumns() {
		List<String> toReturn = null;
		
		try {
			toReturn = (List<String>)getQueryParams().get("orderBy");
		} catch (ClassCastException e) { }
		
		return toReturn;
	}
	
	protected String orderClause() {
		List<String> orderColumns = orderByColumns();
		StringBuffer toReturn = new StringBuffer();
				
		if (orderColumns != null) {
			// ORDER BY NULL sorts by a constant, so it does not change the order, and each real
			// column can be prefixed with ", ". For example, [name, id DESC] yields " ORDER BY
			// NULL , name, id DESC"; these columns are not translated.
			toReturn.append(" ORDER BY NULL ");
			for (String currentColumn : orderColumns) {
				toReturn.append(", " + currentColumn);
			}
		}
		
		return toReturn.toString();
	}
	
	protected String query() {
		// Order matters: the select clause, then joins, then where, then order by. Only
		// orderClause can be empty.
		String toReturn = selectClause() + joinClause() + whereClause() + orderClause();
		
		return toReturn;
	}
	
	public List<ContentValues>queryResults() {
		String theQuery = query();
		// The result may be null, which listItemResults treats as no result at all.
		List<ContentValues> toReturn = DatabaseQueryHelper.resultsForQuery(theQuery);
		
		return toReturn;
	}
	
	/**
	 * For each row, copies the column values into a JavaScript object and calls the callback as
	 * callback(row, displayItem) with this cursor as this. The callback fills displayItem, and its
	 * return value is ignored. Returns null when the query returns null.
	 */
	public List<Map<String, String>> listItemResults() {
		List<ContentValues> queryResults = queryResults();
		List<Map<String, String>> toReturn = null;
		
		// If we don't get any query results, just bag out
		if (queryResults == null) { return null; }
		toReturn = new ArrayList<Map<String,String>>();
		
		
		Context cx = Context.enter();

		try {
			// A new context is entered here because the one from
			// createUsingListTemplateAndBindVariables was exited. Interpreted mode is used again.
			cx.setOptimizationLevel(-1);
			
			// Initialize our standard objects for interop
			Scriptable scope = cx.initStandardObjects();

			
			for (ContentValues currentRow : queryResults) {

				NativeObject param = new NativeObject();

				for (Map.Entry<String, Object> currentEntry : currentRow.valueSet()) {
					String columnName = currentEntry.getKey();
					Object columnValue = currentEntry.getValue();
					
					param.put(columnName, param, columnValue);

				}

				NativeObject displayItem = new NativeObject();
				Object[] functionParams = new Object[] { param, displayItem };

				getCallback().call(cx, scope, this, functionParams);
				// Converts only what the callback stored on displayItem; properties left undefined
				// are dropped with a logged error.
				Object displayItemJava = toJava(displayItem);
				
				if (displayItemJava instanceof Map) {
					
					try {
						
						// The cast checks only that the value is a Map; its values keep whatever
						// types toJava produced. Rows whose display item is not a Map are left out
						// of the result.
						Map<String, String> displayItemJavaMap = (Map<String, String>)displayItemJava;
						
						// Copies the row's oid when the callback did not set one, so each item can
						// still be traced back to its row.
						if (!displayItemJavaMap.containsKey("oid") && currentRow.containsKey("oid")) {
							displayItemJavaMap.put("oid", currentRow.getAsString("oid"));
						}
						
						toReturn.add(displayItemJavaMap);

					} catch (Exception e) { }				
					
				}
				
			}
			
		} finally {
			Context.exit();
		}
		
		return toReturn;
	}
	
}
