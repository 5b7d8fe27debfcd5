/*
 * Shows a fixed set of records in sections, one per table name, each section listing the records
 * whose oids it was given. The section names and per-section oid lists come from the bundle, from
 * the second constructor, or from initWithItemsAndSections. setupCursor runs the query task, and
 * its setupCursorFromQuery selects each section's rows by oid and turns them into title, subtitle
 * and URL maps in _items. setupListAdapter then makes a SeparatedListAdapter with one
 * HighlightListAdapter per section, pairing _sections and _items by index.
 */
package com.pelnenix.swc2012.client.model.list;

import android.content.ContentValues;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.AListViewController;
import com.pelnenix.swc2012.client.helper.DatabaseQueryHelper;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.ObjectUtils;

public class SimpleSectionedListDataSource extends ListSectionedDataSource
{
	/**
	 * Parallel to _sections: entry i holds the oids for section i.
	 */
	protected List<List<?>> _oids;
	protected List<String> _sections;

	/**
	 * Built on the first query run; while it is non-null, later runs keep it and skip the
	 * database.
	 */
	protected List<List<?>> _items;

	// init
	public SimpleSectionedListDataSource(AListViewController controller, Bundle bundle)
	{
		super(controller, bundle);

		// This key lists the section names, and each name is itself a bundle key for that
		// section's oid list.
		_sections = bundle.getStringArrayList("list_table_values");

		_controller = controller;
		_oids = new ArrayList<List<?>>();

		_oids = new ArrayList<List<?>>();
		for (String section : _sections)
		{
			_oids.add(bundle.getStringArrayList(section));
		}
	}

	/**
	 * The items are oid lists, one per section and in section order, as the query task expects of
	 * _oids.
	 */
	public SimpleSectionedListDataSource(AListViewController _controller, Bundle bundle, List<String> sections, List<List<?>> items)
	{
		super(null, bundle);

		_oids = items;
		_sections = sections;
	}

	@Override
	protected void initialize(AListViewController _controller, Bundle bundle)
	{
		// The table and field names are taken from the bundle.
		_tableName = bundle.getString("tableName");
		_displayTitleFieldName = bundle.getString("displayTitleFieldName");
		_displaySubtitleFieldName = bundle.getString("displaySubtitleFieldName");
	}

	@Override
	public void setupCursor()
	{
		AbstractDatabaseQueryAsync<?> queryTask = getQueryTask();
		// Both query arguments are null because setupCursorFromQuery writes its own SQL and does
		// not read them.
		queryTask.execute((String) null, (String) null);
	}

	@Override
	public IDataSourceSectionRule sectionRule()
	{
		return super.sectionRule();
	}

	/**
	 * Null arguments are ignored, and lists of unequal size are logged and dropped, leaving the
	 * previous lists in place. Because _items is built only once, lists set after a run do not
	 * change the rows.
	 */
	public void initWithItemsAndSections(List<String> sections, List<List<?>> items)
	{
		if (sections != null && items != null)
		{
			if (sections.size() == items.size())
			{
				_oids = items;
				_sections = sections;
			} else
			{
				CCLogger.error("Sections and Items are not equal!");
			}
		}
	}

	@Override
	public AbstractDatabaseQueryAsync<?> getQueryTask()
	{
		AbstractDatabaseQueryAsync<?> task = new AbstractDatabaseQueryAsync<ObjectUtils.Null>(this)
		{
			@Override
			protected ObjectUtils.Null setupCursorFromQuery(String[] queries)
			{
				if (_items == null && _oids != null)
				{
					_items = new ArrayList<List<?>>();
					Map<String, List<Map<String, String>>> valuesByTable = new LinkedHashMap<String, List<Map<String, String>>>();
					// Only the activities, organizations and maps sections get a query built here.
					for (String table : _sections)
					{
						String query = null;
						String titleFieldName = null;
						String subtitleFieldName = null;

						if (table.equalsIgnoreCase("activities"))
						{
							titleFieldName = "activity_name";
							subtitleFieldName = "location_name";
							query = new StringBuilder().append("select oid, ").append(titleFieldName).append(", ").append(subtitleFieldName).append(" from ")
									.append("v_activity_tracks").toString();
						}

						if (table.equalsIgnoreCase("organizations"))
						{
							titleFieldName = "organization_name";
							subtitleFieldName = "location_name";
							query = new StringBuilder().append("select oid, ").append(titleFieldName).append(", ").append(subtitleFieldName).append(", is_sponsor").append(" from ")
									.append("v_organizations").toString();
						}

						if (table.equalsIgnoreCase("maps"))
						{
							titleFieldName = "display_name";
							query = new StringBuilder().append("select oid, ").append(titleFieldName).append(" from ").append("maps").toString();
						}

						// This takes the first section equal to the table name, ignoring case.
						int location = -1;
						for (int i = 0; i < _sections.size(); i++)
						{
							if (_sections.get(i).equalsIgnoreCase(table))
							{
								location = i;
								break;
							}
						}

						String toAppend = " where oid ";
						if (location >= 0)
						{
							// For example, oids [a] give " where oid = 'a'" and [a, b] give "
							// where oid in ('a','b')".
							if (_oids.get(location).size() == 1)
							{
								// quotes are doubled so an oid cannot end the SQL literal
								toAppend += "= '" + String.valueOf(_oids.get(location).get(0)).replace("'", "''") + "'";
							} else
							{
								Vector<String> escapedOids = new Vector<String>();
								for (Object oid : _oids.get(location))
									escapedOids.add(String.valueOf(oid).replace("'", "''"));
								String itemsAsString = StringUtility.componentsJoinedByString(escapedOids, "','");
								toAppend += "in ('" + itemsAsString + "')";
							}

							List<ContentValues> results = DatabaseQueryHelper.resultsForQuery(query + toAppend);
							List<Map<String, String>> itemsForTable = new ArrayList<Map<String, String>>();
							// A query with no rows gives null, and the table's section is left
							// empty, so _items still lines up with _sections by index.
							if (results != null)
							{
								for (ContentValues value : results)
								{
									HashMap<String, String> valueAsMap = new HashMap<String, String>();
									// For maps, subtitleFieldName is null and no subtitle column
									// is selected, so those rows get no subtitle entry.
									String thisTitle = value.getAsString(titleFieldName);
									if (thisTitle != null)
										valueAsMap.put("title", thisTitle);

									String thisSubtitle = value.getAsString(subtitleFieldName);
									if (thisSubtitle != null)
										valueAsMap.put("subtitle", thisSubtitle);

									// Keep the is_sponsor value if it exists
									String isSponsor = value.getAsString("is_sponsor");
									if (isSponsor != null)
										valueAsMap.put("is_sponsor", isSponsor);

									// For tapping on the row
									String thisOid = value.getAsString("oid");
									// The URL is built every time but is stored only when the row
									// has an oid.
									String url = Navigator.detailUrlWithTableNameAndOid(table, thisOid);
									if (thisOid != null)
										valueAsMap.put("_URL_", url);

									// Keep track of the table name
									valueAsMap.put("_TABLE_NAME_", table);

									itemsForTable.add(valueAsMap);
								}
							}
							_items.add(itemsForTable);
						}
					}
				}
				return null;
			}

			// setupListAdapter has to be implemented by the specific
			// implementation
			@Override
			protected ListAdapter setupListAdapter(ObjectUtils.Null object)
			{

				// Each row adapter reads the row maps by the keys that displayTitleFieldName() and
				// displaySubtitleFieldName() return, while the query step stores the text under
				// title and subtitle.
				SeparatedListAdapter toReturn = new SeparatedListAdapter(_controller);

				for (int x = 0; x < _sections.size(); x++)
				{
					String currentHeader = (String) _sections.toArray()[x];
					// _items must already hold one entry per section, so the query step has to run
					// before this one.
					List<Map<String, ?>> currentRows = (List<Map<String, ?>>) _items.toArray()[x];
					ListAdapter newAdapter = new HighlightListAdapter(_controller, currentRows, R.layout.list_item_complex, new String[] { displayTitleFieldName(),
							displaySubtitleFieldName(), }, new int[] { R.id.list_item_title, R.id.list_item_subtitle });
					toReturn.addSection(currentHeader, newAdapter);
				}
				_dataReady = true;

				return toReturn;
			}
		};

		return task;
	}
}
