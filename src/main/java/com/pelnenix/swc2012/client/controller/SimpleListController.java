/*
 * Gives the inherited ListController a SimpleSectionedListDataSource built from the intent extras
 * when it asks for a data source.
 */
package com.pelnenix.swc2012.client.controller;

import android.os.Bundle;

import com.pelnenix.swc2012.client.model.list.SimpleSectionedListDataSource;

public class SimpleListController extends ListController{
	
	@Override
	protected void setupDataSource(Bundle intentExtras){
		SimpleSectionedListDataSource dataSource = new SimpleSectionedListDataSource(this, intentExtras);
		setDataSource(dataSource);
	}
	
	/**
	 * Assigns the inherited _dataSource field that ListController reads from.
	 */
	public void setDataSource(SimpleSectionedListDataSource dataSource){
		_dataSource = dataSource;
	}
	
	
}
