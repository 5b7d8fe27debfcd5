// Stand-in for the Google Maps v1 add-on (retired, served by no registry): a layer of marked
// points, taken from the subclass by populate(), drawn as markers and tapped by index.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable _defaultMarker;
    private final List<Item> _items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        _defaultMarker = defaultMarker;
    }

    /**
     * Sets the marker's bounds so that its bottom centre sits on the point. A marker without an
     * intrinsic size gets empty bounds.
     */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = Math.max(0, marker.getIntrinsicWidth());
        int height = Math.max(0, marker.getIntrinsicHeight());
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** The item at index was tapped; true when that is handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** Re-reads the items through size() and createItem(); call after every change. */
    protected final void populate() {
        _items.clear();
        int count = size();
        for (int i = 0; i < count; i++) {
            _items.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        Point point = new Point();
        for (Item item : _items) {
            Drawable marker = markerFor(item);
            if (marker == null) {
                continue;
            }
            mapView.toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Offers the tap to the topmost item whose marker covers it (edges included).
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.toPixels(p, null);
        Point point = new Point();
        for (int i = _items.size() - 1; i >= 0; i--) {
            Drawable marker = markerFor(_items.get(i));
            if (marker == null) {
                continue;
            }
            mapView.toPixels(_items.get(i).getPoint(), point);
            Rect bounds = marker.getBounds();
            int x = tap.x - point.x;
            int y = tap.y - point.y;
            if (!bounds.isEmpty() && x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom) {
                return onTap(i);
            }
        }
        return false;
    }

    private Drawable markerFor(Item item) {
        Drawable marker = item.getMarker();
        return marker != null ? marker : _defaultMarker;
    }
}
