/*
 * Keeps the optional tiles overlay outside the modifiable list and builds a fresh ArrayList
 * snapshot on every pass. Drawing walks that snapshot bottom first, and every other callback walks
 * its reversed copy. The list methods write through to a CopyOnWriteArrayList, so changes made
 * from inside a callback land in the live list but not in the pass already running. The tiles
 * overlay can be null, and it is then left out of every pass.
 */
package com.pelnenix.swc2012.client.view.map;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The overlays of an image map view, and the list returned by ImageMapView.getOverlays(). The
 * tiles overlay is kept apart, below the list: it is drawn first and offered events last.
 * <p>
 * Overlays are drawn in list order, so the last one is on top. Events go to the topmost overlay
 * first and stop at the first overlay that returns true. Each pass works on a snapshot, so an
 * overlay may change the list while handling an event.
 */
public class OverlayManager extends AbstractList<Overlay> {

    /**
     * May be null. It is not an element of the list, so get, size and remove never see it.
     */
    private final TilesOverlay _tilesOverlay;
    /**
     * Copy-on-write, so the addAll in overlaysBottomFirst reads a consistent copy even if another
     * caller changes the list while it runs.
     */
    private final CopyOnWriteArrayList<Overlay> _overlayList = new CopyOnWriteArrayList<Overlay>();

    public OverlayManager(final TilesOverlay tilesOverlay) {
        _tilesOverlay = tilesOverlay;
    }

    /**
     * Together with size, add, set and remove, this makes the AbstractList modifiable;
     * AbstractList.add(element) calls add(size(), element), so a plain add puts the overlay on
     * top.
     */
    @Override
    public Overlay get(final int index) {
        return _overlayList.get(index);
    }

    @Override
    public int size() {
        return _overlayList.size();
    }

    @Override
    public void add(final int index, final Overlay element) {
        _overlayList.add(index, element);
    }

    @Override
    public Overlay set(final int index, final Overlay element) {
        return _overlayList.set(index, element);
    }

    @Override
    public Overlay remove(final int index) {
        return _overlayList.remove(index);
    }

    /**
     * @return the tiles overlay followed by the list, bottom first
     */
    private List<Overlay> overlaysBottomFirst() {
        // The capacity is one more than the list size, to leave room for the tiles overlay.
        final List<Overlay> result = new ArrayList<Overlay>(_overlayList.size() + 1);
        if (_tilesOverlay != null) {
            result.add(_tilesOverlay);
        }
        result.addAll(_overlayList);
        return result;
    }

    /**
     * @return the list, topmost first, followed by the tiles overlay
     */
    private List<Overlay> overlaysTopFirst() {
        // The reversal works on the snapshot, not the live list. With tiles T and list [A, B] the
        // bottom-first order is [T, A, B], and the result is [B, A, T].
        final List<Overlay> bottomFirst = overlaysBottomFirst();
        final List<Overlay> result = new ArrayList<Overlay>(bottomFirst.size());
        for (int i = bottomFirst.size() - 1; i >= 0; i--) {
            result.add(bottomFirst.get(i));
        }
        return result;
    }

    public void onDraw(final Canvas c, final ImageMapView mapView) {
        // Both loops use the same snapshot. All onDraw calls run before any onDrawFinished call,
        // so for [T, A, B] the order is T, A, B draw, then T, A, B finished. A bottom overlay's
        // finishing drawing therefore lands above every overlay's main drawing.
        final List<Overlay> overlays = overlaysBottomFirst();
        for (final Overlay overlay : overlays) {
            overlay.onDraw(c, mapView);
        }
        for (final Overlay overlay : overlays) {
            overlay.onDrawFinished(c, mapView);
        }
    }

    public void onDetach(final ImageMapView mapView) {
        // Every overlay is told, topmost first. There is no early exit, because detaching is not
        // an event that one overlay can consume.
        for (final Overlay overlay : overlaysTopFirst()) {
            overlay.onDetach(mapView);
        }
    }

    /**
     * This is the pattern every event method below follows. Overlays are offered the event topmost
     * first, and the first true ends the pass. The result is false only when every overlay, the
     * tiles overlay included, returned false.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onKeyDown(keyCode, event, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onKeyUp(keyCode, event, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onTrackballEvent(final MotionEvent event, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onTrackballEvent(event, mapView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tiles overlay is offered a touch only after every overlay in the list has declined it,
     * so an overlay above it can claim the gesture.
     */
    public boolean onTouchEvent(final MotionEvent event, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onTouchEvent(event, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onDown(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onDown(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onSingleTapUp(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onSingleTapUp(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onSingleTapConfirmed(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onSingleTapConfirmed(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onDoubleTap(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onDoubleTap(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onDoubleTapEvent(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onDoubleTapEvent(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onLongPress(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onLongPress(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    public boolean onShowPress(final MotionEvent e, final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onShowPress(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both events and both velocities are passed to each overlay unchanged.
     */
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY,
            final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onFling(e1, e2, velocityX, velocityY, mapView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The distances go unchanged to each overlay in turn. A false result tells the caller that no
     * overlay took the scroll.
     */
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY,
            final ImageMapView mapView) {
        for (final Overlay overlay : overlaysTopFirst()) {
            if (overlay.onScroll(e1, e2, distanceX, distanceY, mapView)) {
                return true;
            }
        }
        return false;
    }
}
