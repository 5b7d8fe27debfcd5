// Stand-in for the Google Maps v1 add-on (retired, served by no registry): moves and zooms its
// MapView.
package com.google.android.maps;

public class MapController {

    private final MapView _mapView;

    MapController(MapView mapView) {
        _mapView = mapView;
    }

    /** Centres the map on point (at once: the stand-in has no animation). */
    public void animateTo(GeoPoint point) {
        _mapView.setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        _mapView.setCenter(point);
    }

    /** Sets the zoom level, kept within the map's levels, and returns the level set. */
    public int setZoom(int zoomLevel) {
        return _mapView.setZoom(zoomLevel);
    }

    /** One level closer; false when already at the closest. */
    public boolean zoomIn() {
        int before = _mapView.getZoomLevel();
        return _mapView.setZoom(before + 1) != before;
    }
}
