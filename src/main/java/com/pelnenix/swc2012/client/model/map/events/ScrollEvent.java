package com.pelnenix.swc2012.client.model.map.events;

import com.pelnenix.swc2012.client.view.map.ImageMapView;

/**
 * Sent to a MapListener when the map view has scrolled; x and y are the new scroll position in
 * map pixels at the current zoom level.
 */
public class ScrollEvent {

    protected final ImageMapView _source;
    protected final int _x;
    protected final int _y;

    public ScrollEvent(final ImageMapView aSource, final int aX, final int aY) {
        _source = aSource;
        _x = aX;
        _y = aY;
    }
}
