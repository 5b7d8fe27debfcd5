// Stand-in for the Google Maps v1 add-on (retired, served by no registry): a map view without
// imagery. It keeps a centre and zoom, places its overlays with a Web-Mercator projection,
// pans on drag and offers taps to the overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public static final int MIN_ZOOM_LEVEL = 1;
    public static final int MAX_ZOOM_LEVEL = 21;
    private static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final int BACKGROUND_COLOR = 0xFFE8E4DA;

    private final List<Overlay> _overlays = new ArrayList<Overlay>();
    private final MapController _controller = new MapController(this);
    private final int _touchSlop;
    private GeoPoint _center = new GeoPoint(0, 0);
    private int _zoomLevel = MIN_ZOOM_LEVEL;

    private boolean _touching;
    private boolean _dragging;
    private float _downX;
    private float _downY;
    private float _lastX;
    private float _lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapController getController() {
        return _controller;
    }

    /** The overlays, bottom first; the same live list every time. */
    public List<Overlay> getOverlays() {
        return _overlays;
    }

    public GeoPoint getMapCenter() {
        return _center;
    }

    public int getZoomLevel() {
        return _zoomLevel;
    }

    void setCenter(GeoPoint center) {
        _center = center;
        invalidate();
    }

    int setZoom(int zoomLevel) {
        _zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
        invalidate();
        return _zoomLevel;
    }

    /** The view pixel of point, stored in out (a new Point when out is null). */
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double worldSize = worldSize();
        double x = worldX(point.getLongitudeE6(), worldSize) - worldX(_center.getLongitudeE6(), worldSize);
        double y = worldY(point.getLatitudeE6(), worldSize) - worldY(_center.getLatitudeE6(), worldSize);
        out.set((int) Math.round(x + getWidth() / 2.0), (int) Math.round(y + getHeight() / 2.0));
        return out;
    }

    /** The point under view pixel (x, y). */
    public GeoPoint fromPixels(int x, int y) {
        double worldSize = worldSize();
        double worldX = worldX(_center.getLongitudeE6(), worldSize) + x - getWidth() / 2.0;
        double worldY = worldY(_center.getLatitudeE6(), worldSize) + y - getHeight() / 2.0;
        double longitude = worldX / worldSize * 360.0 - 180.0;
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double mercator = Math.PI * (1.0 - 2.0 * worldY / worldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(mercator)));
        latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2.0, _zoomLevel);
    }

    private static double worldX(int longitudeE6, double worldSize) {
        return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(int latitudeE6, double worldSize) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitudeE6 / 1E6));
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub paints only a flat background under the overlays, unlike the Maps add-on
        // MapView, which draws map tiles.
        canvas.drawColor(BACKGROUND_COLOR);
        for (Overlay overlay : new ArrayList<Overlay>(_overlays)) {
            overlay.draw(canvas, this);
        }
    }

    /**
     * A press that stays within the touch slop is a tap, offered to the overlays topmost first;
     * a longer move drags the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            _touching = true;
            _dragging = false;
            _downX = _lastX = event.getX();
            _downY = _lastY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!_touching) {
                return false;
            }
            if (!_dragging && Math.hypot(event.getX() - _downX, event.getY() - _downY) > _touchSlop) {
                _dragging = true;
            }
            if (_dragging) {
                int centerX = Math.round(getWidth() / 2.0f - (event.getX() - _lastX));
                int centerY = Math.round(getHeight() / 2.0f - (event.getY() - _lastY));
                setCenter(fromPixels(centerX, centerY));
                _lastX = event.getX();
                _lastY = event.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!_touching) {
                return false;
            }
            _touching = false;
            if (!_dragging) {
                GeoPoint tapped = fromPixels(Math.round(event.getX()), Math.round(event.getY()));
                for (int i = _overlays.size() - 1; i >= 0; i--) {
                    if (_overlays.get(i).onTap(tapped, this)) {
                        break;
                    }
                }
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            _touching = false;
            return true;
        default:
            return _touching;
        }
    }
}
