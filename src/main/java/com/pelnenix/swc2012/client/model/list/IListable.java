/*
 * Marks a model that reports whether its list row is highlighted.
 */
package com.pelnenix.swc2012.client.model.list;

public interface IListable {
	public static final String EXTRA_LIST_QUERY_COLUMNS = "";
	
	public boolean highlightInList();
}
