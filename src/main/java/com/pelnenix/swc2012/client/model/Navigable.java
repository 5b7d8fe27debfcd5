/*
 * Keeps a url value in the SyncObject record it inherits and reports it as one more typed
 * property. The property map starts from the base class's map, so propertyNames and propertyType
 * see the inherited columns plus url.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

public class Navigable extends SyncObject implements INavigable {

	public Navigable() {
		super();
	}

	public Navigable(ContentValues values) {
		initialize(values);
	}
	
	/**
	 * setUrl writes and getUrl reads under this key, and the property map declares it as String.
	 */
	public static final String COL_URL = "url";

	public String getUrl() {
		return getAsString(COL_URL);
	}
	
	public void setUrl(String url) {
		put(COL_URL, url);
	}
	
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        
        toReturn.put(COL_URL, String.class);

        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }
    
    @Override
    public Class<? extends Object> propertyType(String propertyName) {
        return this.propertyNamesAndTypes().get(propertyName);
    }
	
}
