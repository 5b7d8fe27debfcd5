// Stand-in for the Google Maps v1 add-on (retired, served by no registry): one marked point of
// an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    private final GeoPoint _point;
    private final String _title;
    private final String _snippet;
    private Drawable _marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        _point = point;
        _title = title;
        _snippet = snippet;
    }

    public GeoPoint getPoint() {
        return _point;
    }

    public String getTitle() {
        return _title;
    }

    public String getSnippet() {
        return _snippet;
    }

    /** The item's own marker, drawn at its bounds around the point; null means the overlay's default. */
    public void setMarker(Drawable marker) {
        _marker = marker;
    }

    public Drawable getMarker() {
        return _marker;
    }
}
