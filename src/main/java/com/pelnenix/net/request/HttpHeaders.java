/*
 * Holds request header values in a map keyed by name; adding an existing key replaces its earlier
 * value.
 */
package com.pelnenix.net.request;

import java.util.HashMap;

public class HttpHeaders {

	private HashMap<String, String> _headers = new HashMap<String, String>();

	public void addProperty(String propertyKey, String propertyValue) {
		_headers.put(propertyKey, propertyValue);
	}

	public String getPropertyValue(String propertyKey) {
		return _headers.get(propertyKey);
	}
}
