package com.pelnenix.swc2012.client.model.map.events;

import com.pelnenix.swc2012.client.view.map.ImageMapView;

/**
 * Sent to a MapListener when the zoom level of the map view has changed.
 */
public class ZoomEvent {

    protected final ImageMapView _source;
    protected final int _zoomLevel;

    public ZoomEvent(final ImageMapView aSource, final int aZoomLevel) {
        _source = aSource;
        _zoomLevel = aZoomLevel;
    }
}
