/*
 * Builds a list screen's rows from a JavaScript-backed query cursor that a list template
 * describes, and builds the URLs for a tapped row. The constructor reads the list name and level
 * from the bundle and treats every other bundle key as a bind variable. It then creates the cursor
 * and reads the title from the cursor's list parameters. setupCursorAsync hands the cursor to the
 * task from getQueryTask, whose setupCursor fetches the rows and whose setupListAdapter groups
 * them by sectionTitle into adapters. onDestroy clears the controller and raises the flag that
 * willBeDestroyed reports.
 */
package com.pelnenix.swc2012.client.model.list;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.MultilevelListController;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.model.DatabaseQueryDelegate;
import com.pelnenix.swc2012.client.model.ListTemplate;
import com.pelnenix.swc2012.client.service.AbstractJavaScriptCursorAsync;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultilevelListDataSource implements DatabaseQueryDelegate
{
	/**
	 * Stays null when the bundle lacks listName or listLevel, and setupCursorAsync then starts no
	 * task.
	 */
	protected ListTemplate _listTemplate;
	protected Map<String, String> _bindVariables;
	protected JavaScriptListQueryCursor _javaScriptQueryCursor;

	protected String _cellFavoriting;
	protected String _cellStyle;

	protected MultilevelListController _controller;

	protected String _listTitle;

	@SuppressWarnings("unused")
	protected boolean _metricsEnabled;

	protected boolean _willBeDestroyed = false;

	protected DataState _dataState = DataState.notStarted;
	/**
	 * Set true once setupListAdapter has built an adapter from a non-null row list.
	 */
	protected boolean _dataReady = false;

	public enum DataState
	{
		notStarted, loading, finished
	}

	public MultilevelListDataSource(MultilevelListController controller, Bundle bundle)
	{
		initialize(controller, bundle);
	}

	public String getListTitle()
	{
		return _listTitle;
	}

	@SuppressWarnings("unchecked")
	protected void initialize(MultilevelListController controller, Bundle bundle)
	{
		String listName = bundle.getString("listName");
		String listLevel = bundle.getString("listLevel");

		_bindVariables = new HashMap<String, String>();

		// Both keys are needed to look up the template; without them the bind map stays empty and
		// no cursor is made.
		if (listName != null && listLevel != null)
		{
			ListTemplate myListTemplate = ListTemplate.findByListName(listName, listLevel);
			_listTemplate = myListTemplate;

			// Bundle.getString gives null for a key whose value is not a String, so such keys
			// enter the map with null values.
			for (Iterator iter = bundle.keySet().iterator(); iter.hasNext();)
			{
				String key = (String) iter.next();

				// if the key isn't listName or listLevel, then it's a bind variable so
				// put it into our bind variable map
				if (!key.equals("listName") && !key.equals("listLevel"))
				{
					_bindVariables.put(key, bundle.getString(key));
				}
			}

			// The cursor is created only after the loop, because it takes the completed
			// bind-variable map.
			JavaScriptListQueryCursor jsCursor = JavaScriptListQueryCursor.createUsingListTemplateAndBindVariables(_listTemplate, _bindVariables);
			_javaScriptQueryCursor = jsCursor;

			Map<String, Object> listParams = _javaScriptQueryCursor.getListParams();
			if (listParams != null)
			{
				Object favoritingString = listParams.get("cellFavoriting");
				boolean favoriting = false;
				if (favoritingString != null && favoritingString.toString().equals("1"))
				{
					favoriting = true;
				}
				
				// A missing title leaves _listTitle null.
				_listTitle = (String)listParams.get("title");
			}
		}

		// The controller is stored even when no template was found.
		_controller = controller;
	}

	public JavaScriptListQueryCursor getJavaScriptQueryCursor()
	{
		return _javaScriptQueryCursor;
	}

	public void onStart()
	{

	}

	public void onDestroy()
	{
		_controller = null;
		_willBeDestroyed = true;
	}

	public void setupCursor()
	{
		setupCursorAsync();
	}

	/**
	 * A call made while a load is running only logs a warning and then starts a second task on the
	 * same cursor.
	 */
	public void setupCursorAsync()
	{
		if (_listTemplate != null)
		{
			if (_dataState == DataState.loading)
				CCLogger.warn("ListDataSourceHelper: already loading cursor from query");

			_dataState = DataState.loading;
			AbstractJavaScriptCursorAsync<?> cursorTask = getQueryTask();
			cursorTask.execute(_javaScriptQueryCursor);
		}
	}

	public AbstractJavaScriptCursorAsync<?> getQueryTask()
	{
		AbstractJavaScriptCursorAsync<List<Map<String, String>>> task = new AbstractJavaScriptCursorAsync<List<Map<String, String>>>(this)
		{
			// Set from the cursor on the background step, then applied to every row adapter that
			// setupListAdapter creates.
			String _tableName = null;

			@Override
			protected List<Map<String, String>> setupCursor(JavaScriptListQueryCursor jsCursor)
			{
				List<Map<String, String>> list;
				// A null cursor yields null rows, and setupListAdapter then returns a null
				// adapter.
				if (jsCursor == null)
				{
					list = null;
				} else
				{
					_tableName = jsCursor.getTableName();
					list = jsCursor.listItemResults();
				}
				return list;
			}

			// setupListAdapter has to be implemented by the specific
			// implementation
			@Override
			protected ListAdapter setupListAdapter(List<Map<String, String>> theRows)
			{

				// process rows
				ListAdapter toReturn = null;

				if (theRows == null)
				{
					toReturn = null;
				} else
				{

					List<String> sections = new ArrayList<String>();
					List<List<Map<String, ?>>> items = new ArrayList<List<Map<String, ?>>>();
					List<Map<String, ?>> currentSectionItems = new ArrayList<Map<String, ?>>();

					String previousSectionTitle = null;
					String currentSectionTitle = null;

					// Separate the items based on the section
					for (Map<String, String> currentRow : theRows)
					{
						currentSectionTitle = currentRow.get("sectionTitle");
						if (currentSectionTitle != null)
						{
							if (!currentSectionTitle.equals(previousSectionTitle))
							{
								if (currentSectionItems.size() > 0)
								{
									sections.add(previousSectionTitle);
									items.add(currentSectionItems);

									currentSectionItems = new ArrayList<Map<String, ?>>();
								}
								previousSectionTitle = currentSectionTitle;
							}
						}

						currentSectionItems.add(currentRow);

						/*
						 * at the end of the adding, we need to add the last section
						 */
					}
					// The final run is always added, and it is empty when theRows is empty.
					items.add(currentSectionItems);
					// The last run's header is added only when some row has carried a title.
					if (items.size() > sections.size() && previousSectionTitle != null)
					{
						sections.add(previousSectionTitle);
					}

					// No sections means no row carried a sectionTitle, so currentSectionItems
					// holds every row in one plain adapter. An empty row list also lands here.
					if (sections.size() == 0)
					{
						// return a non-separated list
						toReturn = new HighlightListAdapter(_controller, currentSectionItems, R.layout.list_item_complex, new String[] { "title", "subtitle", }, new int[] {
								R.id.list_item_title, R.id.list_item_subtitle });
						((HighlightListAdapter) toReturn).setTableName(_tableName);
					} else
					{
						// return a separated list
						if (_controller == null)
							return null;
						else
							toReturn = new SeparatedListAdapter(_controller);

						// Here sections and items have equal length, because any flush sets
						// previousSectionTitle, and that makes the check above add the last
						// header.
						for (int index = 0; index < (sections).size(); index++)
						{
							String currentHeader = sections.get(index);
							List<Map<String, ?>> currentRows = items.get(index);

							ListAdapter newAdapter = new HighlightListAdapter(_controller, currentRows, R.layout.list_item_complex, new String[] { "title", "subtitle", }, new int[] {
									R.id.list_item_title, R.id.list_item_subtitle });
							((HighlightListAdapter) newAdapter).setTableName(_tableName);

							((SeparatedListAdapter) toReturn).addSection(currentHeader, newAdapter);
						}
					}

					_dataReady = true;
				}

				return toReturn;
			}
		};

		return task;
	}

	@Override
	public void fetchingAdapter()
	{
		_controller.startProgressDialog();

	}

	@Override
	public void adapterReady(ListAdapter adapter)
	{
		_controller.stopProgressDialog(adapter);
	}

	@Override
	public boolean willBeDestroyed()
	{
		return _willBeDestroyed;
	}

	/**
	 * Rows below the last level link to the same list at the next level, carrying that level's
	 * bind variables taken from the tapped row. For example, bind variables "track_oid, day" give
	 * ...&listLevel=2&track_oid=<row value>&day=<row value>. On the last level, the row links to
	 * its detail page instead.
	 */
	public String nextUrl(Map<String, String> rowValues)
	{
		ListTemplate listTemplate = _listTemplate;
		String toReturn;
		if (listTemplate.hasMoreLevels())
		{
			String currentListName = listTemplate.getListName();
			listTemplate.getListLevel();

			ListTemplate nextListTemplate = listTemplate.nextListTemplate();

			StringBuffer urlFormat = new StringBuffer();
			urlFormat.append(String.format("nx://multilevelList/?listName=%s&listLevel=%s", currentListName, nextListTemplate.getListLevel()));

			String bindVariablesString = nextListTemplate.getBindVariables();
			if (!StringUtility.isNullOrEmpty(bindVariablesString))
			{
				// Names are comma-separated and trimmed, then looked up in rowValues; both name
				// and value are percent-escaped before being appended.
				String[] bindVariables = bindVariablesString.split(",");
				for (String currentBindVariable : bindVariables)
				{
					// Clean up var
					currentBindVariable = currentBindVariable.trim();

					String currentValue = rowValues.get(currentBindVariable);
					currentValue = StringUtility.stringByAddingPercentEscapes(currentValue);
					currentBindVariable = StringUtility.stringByAddingPercentEscapes(currentBindVariable);

					String toAppend = String.format("&%s=%s", currentBindVariable, currentValue);
					urlFormat.append(toAppend);
				}
			}

			toReturn = urlFormat.toString();
		} else
		{
			// The detail URL uses the base table name of the cursor's table together with the
			// row's oid.
			String tableName = _javaScriptQueryCursor.getTableName();
			tableName = EntityMetadata.baseTableNameFor(tableName);

			String oid = rowValues.get("oid");

			// nx://webDetail/?tableName=m_attendees&oid=0001-0001-0001-0001
			toReturn = String.format("%s/?tableName=%s&oid=%s", "nx://webDetail", tableName, oid);
		}
		return toReturn;
	}
}
