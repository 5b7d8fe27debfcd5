/*
 * Supplies empty handlers for both MapListener callbacks, each returning false, so subclasses
 * override only the events they need.
 */
package com.pelnenix.swc2012.client.model.map;

import com.pelnenix.swc2012.client.model.map.events.ScrollEvent;
import com.pelnenix.swc2012.client.model.map.events.ZoomEvent;

public abstract class MapAdapter implements MapListener {

	@Override
	public boolean onScroll(ScrollEvent event) {
		// Do nothing
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent event) {
		// Do nothing
		return false;
	}

	
}
