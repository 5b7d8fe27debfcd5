package com.pelnenix.swc2012.client.view.map;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnenix.util.ResourceProxy;

/**
 * Something drawn over the image map that may also take part in its input. The canvas given to
 * the draw methods is already scrolled, so overlays draw in map pixels at the current zoom level.
 * <p>
 * The OverlayManager offers each event to the overlays topmost first and stops at the first one
 * that returns true. All event methods here return false, so an overlay handles only what it
 * overrides.
 */
public abstract class Overlay {

    protected final ResourceProxy _resourceProxy;

    public Overlay(final ResourceProxy pResourceProxy) {
        _resourceProxy = pResourceProxy;
    }

    /**
     * Draws the overlay; overlays are drawn bottom first.
     */
    protected abstract void onDraw(Canvas c, ImageMapView mapView);

    /**
     * Called after every overlay has drawn.
     */
    protected void onDrawFinished(final Canvas c, final ImageMapView mapView) {
    }

    /**
     * Called when the map view goes away.
     */
    public void onDetach(final ImageMapView mapView) {
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event, final ImageMapView mapView) {
        return false;
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event, final ImageMapView mapView) {
        return false;
    }

    public boolean onTrackballEvent(final MotionEvent event, final ImageMapView mapView) {
        return false;
    }

    /**
     * Sees every touch event first. Returning true keeps the event from the pinch zoom and the
     * gesture detector of the map view.
     */
    public boolean onTouchEvent(final MotionEvent event, final ImageMapView mapView) {
        return false;
    }

    public boolean onDown(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onSingleTapUp(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onSingleTapConfirmed(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onDoubleTap(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onDoubleTapEvent(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onLongPress(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onShowPress(final MotionEvent e, final ImageMapView mapView) {
        return false;
    }

    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY,
            final ImageMapView mapView) {
        return false;
    }

    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY,
            final ImageMapView mapView) {
        return false;
    }
}
