/*
 * Callback for a tap on a row, giving the list, row view, position and row id.
 */
package com.pelnenix.swc2012.client.controller;

import android.view.View;
import android.widget.ListView;

public interface IListItemTappable {
	
	public void onListItemClick(ListView l, View v, int position, long id);
	
}
