package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This is a class representing an item on a custom list.
 *
 */
@DatabaseTable(tableName = CustomListItem.TABLE_NAME)
public class CustomListItem extends Navigable
{
    	/**
	 * Table name information for this class
	 */
	public static final String     TABLE_NAME       = "custom_list_items";
	public static final String     COL_LIST_NAME    = "list_name";
	public static final String     COL_LIST_ITEM_NAME	= "list_item_name";
	public static final String     COL_SORT_INDEX	= "sort_index";
	public static final String 	   COL_PLATFORM = "platform";

    public CustomListItem()
    {
    	super();
    }

	public CustomListItem(ContentValues contentValues)
	{
		initialize(contentValues);
	}

	/**
	 * Define all the property names and types so the object can read a list of typed properties
	 * and initialize itself into the object - given JSON data from a server, ContentValues from
	 * an expected list of types, etc.
	 *
	 * Adds the columns of this class to the result from the superclass.
	 *
	 * @return a list of all property names and corresponding types
	 */
	@Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
	{
		// The map keeps superclass columns first, then these four in this order.
		LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
		toReturn.put(COL_LIST_NAME, String.class);
		toReturn.put(COL_LIST_ITEM_NAME, String.class);
		toReturn.put(COL_SORT_INDEX, Integer.class);
		toReturn.put(COL_PLATFORM, String.class);
		return toReturn;
	}

	/**
	 * @return the names of the properties this class has
	 */
	@Override
	public Set<String> propertyNames()
	{
		// Each call rebuilds the whole property map through the superclass chain.
		return propertyNamesAndTypes().keySet();
	}

	/**
	 * @param columnName
	 * @return the Class associated with a particular property name for this object
	 */
	@Override
	public Class<? extends Object> propertyType(String columnName)
	{
		return propertyNamesAndTypes().get(columnName);
	}



	/**
	 * @return the name of the set/list this item is in
	 */
	public String getListName()
	{
		return getAsString(COL_LIST_NAME);
	}

	/**
	 * @param value the name of the list
	 */
	public void setListName(String value)
	{
		put(COL_LIST_NAME, value);
	}

	/**
	 * @return the name of this list item
	 */
	public String getListItemName()
	{
		return getAsString(COL_LIST_ITEM_NAME);
	}

	/**
	 * @param	value the name of the list item
	 */
	public void setListItemName(String value)
	{
		put(COL_LIST_ITEM_NAME, value);
	}

	/**
	 * @return the sort index of this item
	 */
	public Integer getSortIndex()
	{
		// Boxed Integer, so this is null when no sort index is stored.
		return getAsInteger(COL_SORT_INDEX);
	}

	/**
	 * @param	value the sort index of the list item
	 */
	public void setSortIndex(Integer value)
	{
		put(COL_SORT_INDEX, value);
	}

	/**
	 * @return the platform this custom list is displayed on
	 */
	public String getPlatform()
	{
		return getAsString(COL_PLATFORM);
	}

	/**
	 * @param 	value the platform this custom list is displayed on
	 */
	public void setPlatform(String value)
	{
		put(COL_PLATFORM, value);
	}

	public String toString()
    {
        // May return null when no item name is set.
        return this.getListItemName();
    }

}
