/*
 * Contract that describes a sectioned list view: its section and row counts, the mapping between
 * objects and IndexPath positions, items by path or absolute index, and its index titles.
 */
package com.pelnenix.swc2012.client.model.list;

public interface IListViewDataSource {

	public int numberOfSectionsAndRowsForListView();

	public int numberOfSectionsForListView();
	
	public int numberOfRowsInSectionForListView(int sectionIndex);
	
	public IndexPath indexPathForObject(Object entity);

	public ListItem itemForRowAtIndexPathOfListView(IndexPath indexPath);

	public Object[] sectionIndexTitlesForListView();

	public Object objectForRowAtAbsoluteIndexOfListView(int indexRow);

	public Object[] objectsForListView();

}
