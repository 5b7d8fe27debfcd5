// Stand-in for the Google Maps v1 add-on (retired, served by no registry): a layer that a
// MapView draws over the map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Draws this layer; the canvas is in view pixels (see MapView.toPixels). */
    public void draw(Canvas canvas, MapView mapView) {
    }

    /** A tap at p; true when this layer took it, which ends the offer to layers below. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
