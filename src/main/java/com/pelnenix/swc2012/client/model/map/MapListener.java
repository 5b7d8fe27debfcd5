/*
 * Callbacks for map scroll and zoom events; each returns a boolean to its caller.
 */
package com.pelnenix.swc2012.client.model.map;

import com.pelnenix.swc2012.client.model.map.events.ScrollEvent;
import com.pelnenix.swc2012.client.model.map.events.ZoomEvent;

public interface MapListener {
	
	public boolean onScroll(final ScrollEvent event);

	public boolean onZoom(final ZoomEvent event);
	
}
