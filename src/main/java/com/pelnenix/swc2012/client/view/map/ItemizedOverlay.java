package com.pelnenix.swc2012.client.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Constants;
import com.pelnenix.util.ResourceProxy;

import java.util.List;

/**
 * Draws a marker for each item of a list and reports taps and long presses on the markers. The
 * list is not copied: items the caller adds or removes show on the next draw.
 * <p>
 * A marker stands with its bottom centre on the centre of the item's anchor rectangle. Markers are
 * drawn in list order, so a tap goes to the last drawn marker under the finger.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /**
     * Receives taps and long presses on markers. Returning true consumes the event.
     */
    public interface OnItemGestureListener<T> {
        public boolean onItemSingleTapUp(int index, T item);

        public boolean onItemLongPress(int index, T item);
    }

    /** Name of the marker drawable resource. */
    private static final String MARKER_RESOURCE_NAME = "marker_default";

    private final List<Item> _itemList;
    private final OnItemGestureListener<Item> _onItemGestureListener;
    private final Drawable _marker;
    private final Rect _markerRect = new Rect();
    private final Point _markerPoint = new Point();
    private final Point _touchPoint = new Point();

    public ItemizedOverlay(final Context pContext, final List<Item> pList,
            final OnItemGestureListener<Item> pOnItemGestureListener, final ResourceProxy pResourceProxy) {
        super(pResourceProxy);
        _itemList = pList;
        _onItemGestureListener = pOnItemGestureListener;
        _marker = loadMarker(pContext);
    }

    @Override
    protected void onDraw(final Canvas c, final ImageMapView mapView) {
        for (int i = 0; i < _itemList.size(); i++) {
            if (markerBounds(_itemList.get(i), mapView, _markerRect)) {
                _marker.setBounds(_markerRect);
                _marker.draw(c);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e, final ImageMapView mapView) {
        final int index = indexOfItemAt(e, mapView);
        return index >= 0 && _onItemGestureListener.onItemSingleTapUp(index, _itemList.get(index));
    }

    @Override
    public boolean onLongPress(final MotionEvent e, final ImageMapView mapView) {
        final int index = indexOfItemAt(e, mapView);
        return index >= 0 && _onItemGestureListener.onItemLongPress(index, _itemList.get(index));
    }

    /**
     * @return the index of the topmost item whose marker is under the event, or -1
     */
    private int indexOfItemAt(final MotionEvent e, final ImageMapView mapView) {
        mapView.toMapPixels((int) e.getX(), (int) e.getY(), _touchPoint);
        for (int i = _itemList.size() - 1; i >= 0; i--) {
            if (markerBounds(_itemList.get(i), mapView, _markerRect)
                    && _markerRect.contains(_touchPoint.x, _touchPoint.y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts into out where the item's marker goes, in map pixels at the current zoom level.
     * 
     * @return false if the item has no anchor
     */
    private boolean markerBounds(final Item item, final ImageMapView mapView, final Rect out) {
        final Rect anchor = item.getAnchorRect();
        if (anchor == null) {
            return false;
        }
        _markerPoint.set(anchor.centerX(), anchor.centerY());
        mapView.normalizePoint(_markerPoint);
        final int width = _marker.getIntrinsicWidth();
        final int height = _marker.getIntrinsicHeight();
        final int left = _markerPoint.x - width / 2;
        out.set(left, _markerPoint.y - height, left + width, _markerPoint.y);
        return true;
    }

    /**
     * The marker drawable resource, or a drawn pin when there is no such resource.
     */
    private Drawable loadMarker(final Context pContext) {
        try {
            final Drawable marker = _resourceProxy.getDrawable(MARKER_RESOURCE_NAME);
            if (marker != null && marker.getIntrinsicWidth() > 0 && marker.getIntrinsicHeight() > 0) {
                return marker;
            }
        } catch (final RuntimeException e) {
            // The proxy throws for a missing resource.
            CCLogger.warn("ItemizedOverlay.java:loadMarker", "no " + MARKER_RESOURCE_NAME + " resource, drawing a pin");
        }
        return drawPin(pContext, _resourceProxy.getColor(Constants.COLOR_DEFAULT_MAP_ICON));
    }

    /**
     * A pin 20 by 32 dp: a round head in the given colour with a white dot, on a point whose tip is
     * the bottom centre.
     */
    private static Drawable drawPin(final Context pContext, final int color) {
        final float density = pContext.getResources().getDisplayMetrics().density;
        final int width = Math.round(20 * density);
        final int height = Math.round(32 * density);
        final float stroke = Math.max(1, density);
        final float radius = width / 2f - stroke;
        final float cx = width / 2f;
        final float cy = radius + stroke;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // One outline: from the tip up to the head, 45 degrees left of straight down, round the
        // top of the head to 45 degrees right of straight down, and back to the tip.
        final float side = (float) (radius * Math.sqrt(0.5));
        final Path pin = new Path();
        pin.moveTo(cx, height - stroke);
        pin.lineTo(cx - side, cy + side);
        pin.arcTo(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 135, 270);
        pin.close();

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(pin, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(pin, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 3f, paint);

        return new BitmapDrawable(pContext.getResources(), bitmap);
    }
}
