package com.pelnenix.swc2012.client.view.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Scroller;
import android.widget.ZoomButtonsController;

import com.pelnenix.swc2012.client.controller.map.ImageMapController;
import com.pelnenix.swc2012.client.controller.map.MultiTouchController;
import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.model.map.MapListener;
import com.pelnenix.swc2012.client.model.map.MapViewConstants;
import com.pelnenix.swc2012.client.model.map.events.ScrollEvent;
import com.pelnenix.swc2012.client.model.map.events.ZoomEvent;
import com.pelnenix.swc2012.client.model.map.tileprovider.ITileSource;
import com.pelnenix.swc2012.client.model.map.tileprovider.MapTileProviderBase;
import com.pelnenix.swc2012.client.model.map.tileprovider.MapViewInvalidationHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageMapView extends View implements MapViewConstants, MultiTouchController.MultiTouchObjectCanvas<Object> {
    // ===========================================================
    // Constants
    // ===========================================================

    /**
     * Multi-touch map zoom "sensitivity".
     */
    private static final double ZOOM_SENSITIVITY = 1.3;

    /**
     * Pre-calculated inverse of the logarithm base used to turn a multi-touch scale into a zoom level difference.
     */
    private static final double ZOOM_LOG_BASE_INV = 1.0 / Math.log(1.5384615384615383);

    // ===========================================================
    // Fields
    // ===========================================================
    protected ResourceProxy _resourceProxy;

    protected MapListener _mapListener;

    protected final ImageMapController _controller;

    protected final ImageMapHelper _mapHelper;

    protected final Scroller _scroller;

    protected final int _mapMaxWidth;
    protected final int _mapMaxHeight;
    protected final int _mapWidth_2;
    protected final int _mapHeight_2;
    protected final int _offsetX;
    protected final int _offsetY;
    protected int _maxWorldDimension = 0;
    protected int _tileSizePixels = 0;

    // Viewport / Camera variables
    protected int _viewWidth_2 = 0;
    protected int _viewHeight_2 = 0;

    protected int _zoomLevel;

    /**
     * Current or pending zoom level.
     * 
     * <pre>
     * Note: If an animated zoom is in progress (isAnimating() == true), then this will be the value we are zooming to.
     * If no animation is in progress, then it will match _zoomLevel.
     * </pre>
     * 
     */
    private final AtomicInteger _targetZoomLevel = new AtomicInteger();

    /** Is an animation currently in progress? */
    private final AtomicBoolean _isAnimating = new AtomicBoolean(false);

    // for auto hide zoom controller
    protected boolean _enableZoomController = false;
    protected boolean _viewIsReady = false;

    // for multi touch controller
    private MultiTouchController<Object> _multiTouchController;
    private float _multiTouchScale = 1.0f;

    protected final Matrix _matrix = new Matrix();

    protected Point _centerPoint;

    // ===========================================================
    // Constructors
    // ===========================================================

    private final Handler _tileRequestCompleteHandler;

    public ImageMapView(final ImageMapController controller, final int tileSizePixels,
            final ResourceProxy resourceProxy, final MapTileProviderBase aTileProvider, final ImageMapHelper mapHelper) {
        this(controller, tileSizePixels, resourceProxy, aTileProvider, null, mapHelper);
    }

    public ImageMapView(final ImageMapController controller, final int tileSizePixels,
            final ResourceProxy resourceProxy, final MapTileProviderBase aTileProvider,
            final Handler tileRequestCompleteHandler, final ImageMapHelper mapHelper) {
        this(controller, tileSizePixels, resourceProxy, aTileProvider, tileRequestCompleteHandler, null, mapHelper);
    }

    private ImageMapView(final ImageMapController controller, final int tileSizePixels,
            final ResourceProxy resourceProxy, final MapTileProviderBase tileProvider, final Handler tileRequestCompleteHandler,
            final AttributeSet attrs, final ImageMapHelper mapHelper) {
        // The controller serves as the View's Context and also as the context for the Scroller and
        // the GestureDetector.
        super(controller, attrs);
        _resourceProxy = resourceProxy;
        _controller = controller;
        _mapHelper = mapHelper;
        _scroller = new Scroller(controller);
        _tileSizePixels = tileSizePixels;
        _mapMaxWidth = _mapHelper.getMap().widthSetting();
        _mapMaxHeight = _mapHelper.getMap().heightSetting();
        _mapWidth_2 = _mapMaxWidth / 2;
        _mapHeight_2 = _mapMaxHeight / 2;
        _offsetX = -_mapWidth_2;
        _offsetY = -_mapHeight_2;
        _centerPoint = new Point(0, 0);

        // When no handler is given, a MapViewInvalidationHandler bound to this view is used, so
        // finished tile requests can redraw the map.
        _tileRequestCompleteHandler = (tileRequestCompleteHandler == null) ? new MapViewInvalidationHandler(this) : tileRequestCompleteHandler;

        /* Initialize the TileProvider */
        _tileProvider = tileProvider;
        _tileProvider.setTileRequestCompleteHandler(_tileRequestCompleteHandler);

        /* Add the overlays. */
        _mapOverlay = new TilesOverlay(_tileProvider, _resourceProxy);
        _overlayManager = new OverlayManager(_mapOverlay);

        _zoomController = new ZoomButtonsController(this);
        _zoomController.setOnZoomListener(new ImageMapViewZoomListener());

        _gestureDetector = new GestureDetector(controller, new ImageMapViewGestureDetectorListener());
        _gestureDetector.setOnDoubleTapListener(new ImageMapViewDoubleClickListener());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored. The first real size marks the view ready and applies the center
        // point stored by navigate calls made before layout.
        if (w > 0 && h > 0) {
            CCLogger.log("ImageMapView.java:onSizeChanged", String.format("Size is now %d %d", w, h));
            _viewWidth_2 = w / 2;
            _viewHeight_2 = h / 2;
            if (!_viewIsReady) {
                _viewIsReady = true;
                // update to center point
                navigateToXY(_centerPoint.x, _centerPoint.y, false);
            }
        }
    }

    public int getMapWidth() {
        return _mapHelper.widthAtZoomLevel(_zoomLevel);
    }

    public int getMapHeight() {
        return _mapHelper.heightAtZoomLevel(_zoomLevel);
    }

    public int getMapMaxWidth() {
        return _mapMaxWidth;
    }

    public int getMapMaxHeight() {
        return _mapMaxHeight;
    }

    public ImageMapController getController() {
        return _controller;
    }

    /** @return Returns a list of all the current overlays. */
    public List<Overlay> getOverlays() {
        return _overlayManager;
    }

    public OverlayManager getOverlayManager() {
        return _overlayManager;
    }

    public MapTileProviderBase getTileProvider() {
        return _tileProvider;
    }

    public Scroller getScroller() {
        return _scroller;
    }

    public Handler getTileRequestCompleteHandler() {
        return _tileRequestCompleteHandler;
    }

    protected final MapTileProviderBase _tileProvider;

    public void setTileSource(final ITileSource aTileSource) {
        this._tileProvider.setTileSource(aTileSource);
        // The tile size follows the new source, and the zoom buttons are rechecked because the
        // limits come from the tiles overlay.
        this._tileSizePixels = aTileSource.getTileSizePixels();
        // react to new source availability
        checkZoomButtons();
        setZoomLevel(_zoomLevel);
        postInvalidate();
    }

    protected final TilesOverlay _mapOverlay;

    protected final OverlayManager _overlayManager;

    public ResourceProxy getResourceProxy() {
        return _resourceProxy;
    }

    public int getTileSizePixels() {
        return _tileSizePixels;
    }

    public ImageMapHelper getMapHelper() {
        return _mapHelper;
    }

    public Rect boundingBox() {
        return boundingBox(this.getWidth(), this.getHeight());
    }
    public Rect boundingBox(int wid, int hei) {
        
        int mapWidth =  _mapHelper.widthAtZoomLevel(_zoomLevel);
        int mapHeight = _mapHelper.heightAtZoomLevel(_zoomLevel);
        // The rectangle's origin is moved by half the scaled map size. For example, with a map
        // width of 2000, scrollX 100 and wid 480, the result is left 860 and right 1340.
        int tp = mapHeight / 2 + this.getScrollY() - hei / 2;
        int bp = mapHeight / 2 + this.getScrollY() + hei / 2;
        int lp = mapWidth / 2 + this.getScrollX() - wid /2;
        int rp = mapWidth / 2 + this.getScrollX() + wid / 2;
        
        return new Rect(lp, tp, rp, bp);
    }

    public void navigateToMapCenter(boolean aSmoothTransition) {

        int w2 = _mapHelper.widthAtZoomLevel(_zoomLevel) / 2;
        int h2 = _mapHelper.heightAtZoomLevel(_zoomLevel) / 2;

        if (!_viewIsReady) {
            _centerPoint = new Point(w2, h2);
        } else {
            int dx = (w2 - _viewWidth_2) - getScrollX();
            int dy = (h2 - _viewHeight_2) - getScrollY();

            if (getAnimation() == null || getAnimation().hasEnded()) {
                CCLogger.log("ImageMapView.java:navigateToMapCenter", String.format("start scroll to %d x %d y", dx, dy));
                if (aSmoothTransition) {
                    _scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 500);
                } else {
                    // The same centering rule as in navigateToXY, with the point set to the middle
                    // of the map at the current level.
                    int nx = w2 - _viewWidth_2;
                    int ny = h2 - _viewHeight_2;
                    if (nx <= 0)
                        nx = 0;
                    if (ny <= 0)
                        ny = 0;

                    this.scrollTo(nx, ny);
                }
                postInvalidate();
            }
        }
    }

    public void navigateToXY(int x, int y, boolean aSmoothTransition) {
        if (!_viewIsReady) {
            // Before the first size change the half-view sizes are still 0, so the target is only
            // stored. onSizeChanged replays it.
            _centerPoint = new Point(x, y);
        } else {
            // dx and dy are relative to the current scroll, because Scroller.startScroll takes a
            // start position plus a distance.
            int dx = (x - _viewWidth_2) - getScrollX();
            int dy = (y - _viewHeight_2) - getScrollY();

            // Navigation is skipped while a view animation is active, so it cannot clash with a
            // running zoom.
            if (getAnimation() == null || getAnimation().hasEnded()) {
                CCLogger.log("ImageMapView.java:navigateToMapCenter", "start scroll");
                if (aSmoothTransition) {
                    _scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 500);
                } else {
                    // Without animation, (x, y) is placed at the view center. For example, x = 800
                    // with _viewWidth_2 = 240 scrolls to 560. Negative results are raised to 0,
                    // and scrollTo applies the upper bound.
                    int nx = x - _viewWidth_2;
                    int ny = y - _viewHeight_2;
                    if (nx <= 0)
                        nx = 0;
                    if (ny <= 0)
                        ny = 0;

                    this.scrollTo(nx, ny);
                }
                postInvalidate();
            }
        }
    }

    /**
     * Converts the view coordinates x, y into map pixel coordinates at the current zoom level by adding the current
     * scroll offset.
     * 
     * @return the map pixel coordinates, stored in reuse if it is not null.
     */
    public Point toMapPixels(int x, int y, final Point reuse) {
        Point out;
        if (reuse != null) {
            out = reuse;
        } else {
            out = new Point();
        }
        out.set(x, y);

        return toMapPixels(out);
    }

    public Rect toMapPixels(final Rect in, final Rect out) {
        Rect result;
        if (out != null) {
            result = out;
        } else {
            result = new Rect();
        }

        result.set(in.left + this.getScrollX(), in.top + this.getScrollY(), in.right + this.getScrollX(), in.bottom +
                this.getScrollY());
        return result;
    }

    public Point toMapPixels(final Point out) {
        Point result;
        if (out != null) {
            result = out;
        } else {
            result = new Point();
        }

        // This adds the scroll offset to the point's own x and y, so a view point becomes a map
        // pixel at the current zoom level.
        result.set(result.x + this.getScrollX(), result.y + this.getScrollY());
        return result;
    }

    public Point toAbsoluteMapPixels(final Point out) {
        // out must not be null: the result is written into it and it is read right after this
        // call.
        toMapPixels(out);

        final double scaleFactor = ImageMapHelper.scaleFactorForZoomLevel(_zoomLevel);
        // Division by the scale factor gives level-independent coordinates; the cast truncates
        // toward zero.
        final int ax = (int) (out.x / scaleFactor);
        final int ay = (int) (out.y / scaleFactor);
        out.set(ax, ay);

        return out;
    }

    public Point normalizePoint(Point absPoint) {
        return normalizePointForZoomLevel(absPoint, _zoomLevel);
    }

    public Point normalizePointForZoomLevel(Point absPoint, int zoomLevel) {
        Point result;
        if (absPoint != null) {
            result = absPoint;
        } else {
            result = new Point();
        }

        final double scaleFactor = ImageMapHelper.scaleFactorForZoomLevel(zoomLevel);
        // This rounds instead of truncating. For example, with a factor of 0.5, 1001 becomes 501
        // (500.5 rounded up).
        int resX = (int) Math.round(result.x * scaleFactor);
        int resY = (int) Math.round(result.y * scaleFactor);

        result.set(resX, resY);
        return result;
    }

    private class ImageMapViewZoomListener implements ZoomButtonsController.OnZoomListener {
        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onZoom(boolean zoomIn) {
            if (zoomIn) {
                getController().zoomIn();
            } else {
                getController().zoomOut();
            }
        }
    }

    protected final ZoomButtonsController _zoomController;

    /**
     * The Overlay Menu is the + - buttons that appear to zoom the map.
     * 
     * @param on
     *            set to true to enable, false to disable
     */
    public void setBuiltInZoomControls(boolean on) {
        _enableZoomController = on;
        this.checkZoomButtons();
    }

    private void checkZoomButtons() {
        _zoomController.setZoomInEnabled(canZoomIn());
        _zoomController.setZoomOutEnabled(canZoomOut());
    }

    /** To turn on/off multi touch controller. */
    public void setMultiTouchControls(boolean on) {
        if (on) {
            // A new controller is made on each enable. Setting it to null makes onTouchEvent skip
            // the multi-touch step.
            _multiTouchController = new MultiTouchController<Object>(this, false);
        } else {
            _multiTouchController = null;
        }
    }

    // ===========================================================
    // Methods for SuperClass/Interfaces
    // ===========================================================

    /**
     * Gets the current zoom level, ignoring any pending zoom animation.
     * 
     * @return the current zoom level
     */
    public int getZoomLevel() {
        return getZoomLevel(false);
    }

    /**
     * Gets the current zoom level, or the zoom level to which we are currently animating.
     * 
     * @param aPending
     *            If true, and there is a pending animation happening, will return the zoom level to which we are
     *            currently animating. If false, returns the current zoom level.
     * @return the current or pending zoom level
     */
    public int getZoomLevel(final boolean aPending) {
        return aPending && isAnimating() ? _targetZoomLevel.get() : _zoomLevel;
    }

    /**
     * Get the Map's lower zoom limit
     * 
     * @return the minimum zoom level
     */
    public int getMinZoomLevel() {
        return _mapOverlay.getMinimumZoomLevel();
    }

    /**
     * Get the Map's upper zoom limit
     * 
     * @return The maximum zoom level
     */
    public int getMaxZoomLevel() {
        return _mapOverlay.getMaximumZoomLevel();
    }

    /** @return True if we are not at the maximum zoom level and we are not currently animating a zoom-in operation. */
    public boolean canZoomIn() {
        final int maxZoomLevel = getMaxZoomLevel();
        // While a zoom is animating, the target also has to be below the maximum, so repeated taps
        // cannot queue past the limit.
        return _zoomLevel < maxZoomLevel && (!isAnimating() || _targetZoomLevel.get() < maxZoomLevel);
    }

    /** @return True if we are not at the minimum zoom level and we are not currently animating a zoom-out operation. */
    public boolean canZoomOut() {
        final int minZoomLevel = getMinZoomLevel();
        return _zoomLevel > minZoomLevel && (!isAnimating() || _targetZoomLevel.get() > minZoomLevel);
    }

    /**
     * Zoom the map to the desired zoom level, clamped to the map's limits. This instantly changes the zoom level
     * without any animation.
     * 
     * @return The new zoom level.
     */
    public int setZoomLevel(int aZoomLevel) {
        // When the level is unchanged, this returns at once: no clamping, no re-scroll and no
        // ZoomEvent.
        if (aZoomLevel == _zoomLevel) {
            return _zoomLevel;
        }

        final int minZoomLevel = getMinZoomLevel();
        final int maxZoomLevel = getMaxZoomLevel();
        // Clamped into [min, max]. For example, with limits 0..4, a request for 7 becomes 4 and a
        // request for −2 becomes 0.
        final int newZoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, aZoomLevel));
        final int curZoomLevel = _zoomLevel;

        // calculate map center
        final Point center = new Point(_viewWidth_2, _viewHeight_2);
        toAbsoluteMapPixels(center);

        _zoomLevel = newZoomLevel;
        this.checkZoomButtons();

        this.normalizePoint(center);
        this.scrollTo(center.x - _viewWidth_2, center.y - _viewHeight_2);

        // Clamping can leave the level where it was, so the event fires only on a real change.
        if (newZoomLevel != curZoomLevel && _mapListener != null) {
            ZoomEvent event = new ZoomEvent(this, newZoomLevel);
            _mapListener.onZoom(event);
        }

        return _zoomLevel;
    }

    /**
     * Zoom in by one whole zoom level. Same as zoomInFixing() except that this centers on the current center of the
     * map.
     * 
     * @return true if zoom was changed, false if already at maximum zoom level or animating.
     */
    public boolean zoomIn() {
        return zoomArbitrary(1);
    }

    /**
     * Zoom out by one whole zoom level. Same as zoomOutFixing() except that this centers on the current center of the
     * map.
     * 
     * @return true if zoom was changed, false if already at minimum zoom level or animating.
     */
    public boolean zoomOut() {
        return zoomArbitrary(-1);
    }
    protected final GestureDetector _gestureDetector;
    
    /**
     * The level is not changed here. Only the target is stored and the scale animation started;
     * onAnimationEnd applies the target through setZoomLevel, which clamps it.
     */
    public boolean zoomArbitrary(final int zoomLevel) {

        if (zoomLevel == 0) {
            return false;
        }
        // canZoomIn and canZoomOut only prove there is room for one more level. A larger amount
        // can give a target past the limit, and setZoomLevel clamps that target later.
        if (zoomLevel > 0 && !canZoomIn()) {
            return false;
        }
        if (zoomLevel < 0 && !canZoomOut()) {
            return false;
        }
        // Overlapping zooms are refused, so _targetZoomLevel always belongs to the animation that
        // is running.
        if (isAnimating()) {
            return false;
        }

        /*
         * Calculated now so that the current zoom level doesn't change part way through execution.
         */
        _targetZoomLevel.set(_zoomLevel + zoomLevel);

        final ScaleAnimation scaleAnimation = getZoomAnimation(zoomLevel);

        if (scaleAnimation != null) {
            startAnimation(scaleAnimation);
        }

        return true;
    }

    /**
     * Zoom in by one zoom level, but use xy as the fixed point in the center.
     * 
     * @return true if zoom was changed, false if already at maximum zoom level or animating.
     */
    public boolean zoomInFixing(final int xPixel, final int yPixel) {
        return zoomFixingArbitrary(xPixel, yPixel, 1);
    }

    /**
     * Zoom out by one zoom level, but use xy as the fixed point in the center.
     * 
     * @return true if zoom was changed, false if already at minimum zoom level or animating.
     */
    public boolean zoomOutFixing(final int xPixel, final int yPixel) {
        return zoomFixingArbitrary(xPixel, yPixel, -1);
    }

    /**
     * Scrolls so that the given view point becomes the center, then zooms by the given amount.
     * 
     * @return true if zoom was changed.
     */
    public boolean zoomFixingArbitrary(final int xPixel, final int yPixel, final int amount) {

        final Point p = new Point(xPixel, yPixel);
        this.toMapPixels(p);
        // The scale animation is centered on the view. Scrolling the chosen point to the center
        // first keeps that point fixed on screen while the zoom runs.
        scrollTo(p.x - _viewWidth_2, p.y - _viewHeight_2);

        return zoomArbitrary(amount);
    }

    /**
     * @return true if we're using a data connection
     */
    public boolean useDataConnection() {
        return _mapOverlay.useDataConnection();
    }

    public void setUseDataConnection(boolean aMode) {
        _mapOverlay.setUseDataConnection(aMode);
    }

    public void onDetach() {
        _overlayManager.onDetach(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = _overlayManager.onKeyDown(keyCode, event, this);

        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean result = _overlayManager.onKeyUp(keyCode, event, this);

        return result || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        if (_overlayManager.onTrackballEvent(event, this)) {
            return true;
        }

        // Trackball movement is small and fractional, so it is scaled by 25 to give whole pixels
        // of scroll.
        this.scrollBy((int) (event.getX() * 25), (int) (event.getY() * 25));

        return super.onTrackballEvent(event);
    }

    private class ImageMapViewGestureDetectorListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            CCLogger.log("ImageMapView.java:onDown", "onDown");
            // The zoom buttons are shown only when no overlay consumed the press; their visibility
            // follows _enableZoomController.
            if (!_overlayManager.onDown(e, ImageMapView.this)) {
                _zoomController.setVisible(_enableZoomController);
            }

            // Returning true from onDown is required for the detector to go on to report scrolls
            // and flings for this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            CCLogger.log("ImageMapView.java:onFling", "fling");
            if (!_overlayManager.onFling(e1, e2, velocityX, velocityY, ImageMapView.this)) {

                int w = _mapHelper.widthAtZoomLevel(_zoomLevel);
                int h = _mapHelper.heightAtZoomLevel(_zoomLevel);

                // The fling bounds allow −w..w, but each step goes through scrollTo, which clamps
                // negative positions to 0.
                _scroller.fling(ImageMapView.this.getScrollX(), ImageMapView.this.getScrollY(), (int) -velocityX,
                        (int) -velocityY, -w, w, -h, h);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            _overlayManager.onLongPress(e, ImageMapView.this);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            CCLogger.log("ImageMapView.java:onScroll", "onScroll");
            if (!_overlayManager.onScroll(e1, e2, distanceX, distanceY, ImageMapView.this)) {
                // distanceX and distanceY are the finger's travel since the last event. The
                // fractional part is cut off on each event.
                ImageMapView.this.scrollBy((int) distanceX, (int) distanceY);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            _overlayManager.onShowPress(e, ImageMapView.this);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return _overlayManager.onSingleTapUp(e, ImageMapView.this);
        }

    }

    // Gesture Detection
    private class ImageMapViewDoubleClickListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (_overlayManager.onDoubleTap(e, ImageMapView.this)) {
                return true;
            }

            int x = (int) e.getX();
            int y = (int) e.getY();

            return zoomInFixing(x, y);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return _overlayManager.onDoubleTapEvent(e, ImageMapView.this);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return _overlayManager.onSingleTapConfirmed(e, ImageMapView.this);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // 1. Overlays
        boolean r = _overlayManager.onTouchEvent(event, this);

        // 2. MultiTouch controller
        if (_multiTouchController != null) {
            // Short-circuit order: once the overlays have consumed an event, the multi-touch
            // controller and the gesture detector never see it.
            r = r || _multiTouchController.onTouchEvent(event);
        }
        
        // 3. standard onTouch event
        r = r || _gestureDetector.onTouchEvent(event);

        if (!r) {
            r = super.onTouchEvent(event);
        }

        return r;
    }

    @Override
    public void computeScroll() {
        // Scroller positions are applied through the overridden scrollTo, so they are clamped and
        // reported to the listener. postInvalidate keeps computeScroll being called until the
        // scroller stops.
        if (this._scroller.computeScrollOffset()) {
            if (_scroller.isFinished()) {
                this.setZoomLevel(_zoomLevel);
            } else {
                this.scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            }
            postInvalidate(); // Keep on drawing until the animation has
            // finished.
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scroller steps and flings, is clamped here to [0, map width] ×
        // [0, map height] at the current zoom level. The listener receives the clamped values.
        int w = _mapHelper.widthAtZoomLevel(_zoomLevel);
        int h = _mapHelper.heightAtZoomLevel(_zoomLevel);
        if (x > w)
            x = w;
        if (x < 0)
            x = 0;
        if (y > h)
            y = h;
        if (y < 0)
            y = 0;

        super.scrollTo(x, y);

        if (_mapListener != null) {
            ScrollEvent event = new ScrollEvent(this, x, y);
            _mapListener.onScroll(event);
        }
    }

    @Override
    public void setBackgroundColor(final int pColor) {
        this._mapOverlay.setLoadingBackgroundColor(pColor);
        invalidate();

    }

    @Override
    public void onDraw(final Canvas c) {
        System.currentTimeMillis();

        // Draw background color
        c.drawColor(getResources().getColor(android.R.color.darker_gray));

        this._overlayManager.onDraw(c, this);

        System.currentTimeMillis();
    }

    @Override
    protected void onDetachedFromWindow() {

        this._zoomController.setVisible(false);
        this.onDetach();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAnimationStart() {

        // Set when the animation starts rather than in zoomArbitrary, so isAnimating stays false
        // until the view really begins animating.
        _isAnimating.set(true);

        super.onAnimationStart();
    }

    @Override
    protected void onAnimationEnd() {

        // The flag is cleared and the animation removed before the level changes. This way
        // checkZoomButtons, called inside setZoomLevel, sees no pending zoom, and the scaled frame
        // is not drawn over the new level.
        _isAnimating.set(false);
        this.clearAnimation();
        this.setZoomLevel(_targetZoomLevel.get());
        isAnimating();
        super.onAnimationEnd();
    }

    /**
     * @return true if a zoom animation is currently in progress.
     */
    public boolean isAnimating() {
        return _isAnimating.get();
    }

    /**
     * Get the animation for a zoom operation. animate the map as if to the target zoom level
     * 
     * @param aZoomLevel
     *            zoom level difference
     * @return the scale animation, or null if the difference is 0
     */
    public ScaleAnimation getZoomAnimation(final int aZoomLevel) {
        if (aZoomLevel == 0) {
            return null;
        }

        float tt;
        // The scale grows in proportion to the difference: +1 gives 2.0, +2 gives 4.0 and −1 gives
        // 0.5. The animation runs from 1.0 to that value, around the view center.
        if (aZoomLevel < 0) {
            tt = 0.5f * Math.abs(aZoomLevel);
        } else {
            tt = 2.00f * aZoomLevel;
        }

        ScaleAnimation r = new ScaleAnimation(1.00f, tt, 1.00f, tt, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // This has the same 500 ms length as the smooth scrolls in the navigate methods.
        r.setDuration(500);

        return r;
    }

    // ===========================================================
    // MultiTouchObjectCanvas.
    // ===========================================================

    /** Returns the object under the touch point for the MT controller. */
    @Override
    public Object getDraggableObjectAtPoint(final MultiTouchController.PointInfo pt) {
        // We know that the only "selectable object" is the whole view!
        return this;
    }

    @Override
    public void getPositionAndScale(final Object obj, final MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // Only the scale is reported to the controller; the position stays at 0,0. Each gesture
        // therefore starts from the scale left by the last reset.
        objPosAndScaleOut.set(0, 0, true, _multiTouchScale, false, 0, 0, false, 0);
    }

    /**
     * Whenever we get two points, we do zoom gestures: <br/>
     * newScale < 1 means zoom out newScale > 1 means zoom in.
     */
    @Override
    public boolean setPositionAndScale(final Object obj, final MultiTouchController.PositionAndScale aNewObjPosAndScale,
            final MultiTouchController.PointInfo aTouchPoint) {
        // Only "obj" is notnull and we only have one "obj"
        float newScale = aNewObjPosAndScale.getScale();

        // Limit scale
        if (newScale > 1 && !canZoomIn()) {
            // Holding the scale at 1 stops a pinch past the limit from building up a level change
            // that would be clamped away later.
            newScale = 1;
        }
        if (newScale < 1 && !canZoomOut()) {
            newScale = 1;
        }

        _multiTouchScale = newScale;
        invalidate();
        return true;
    }

    /**
     * When the gesture ends, we zoom by the level difference matching the accumulated scale. <br/>
     * obj will be null when no point is selected (i.e. when we let up the finger).
     */
    @Override
    public void selectObject(final Object obj, final MultiTouchController.PointInfo pt) {
        // We are only interested in no object or all object.
        // Selecting in-between will confuse our class.
        // Unless both pointers are up, "obj" will always hold the single "this".
        if (obj == null) {

            // Runs only when obj is null, which happens once all pointers are up. A scale of
            // exactly 1 means the gesture was held or never left the limits, so no zoom is done.
            if (_multiTouchScale != 1.0f) {
                // The pinch scale becomes a signed level difference, and rounding means small
                // pinches do nothing. A scale of 0.5 gives ≈ −1.61, which rounds to −2. A scale
                // below 1 always gives a negative result, because its logarithm is negative.
                final float diffZoomLevelF = (float) (Math.log(_multiTouchScale) * ZOOM_LOG_BASE_INV);
                int diffZoomLevel = Math.round(diffZoomLevelF);

                if (diffZoomLevel != 0) {

                    // Clamp the difference so the target stays within the zoom limits
                    int scaledLevel = _zoomLevel + diffZoomLevel;
                    if (scaledLevel < getMinZoomLevel()) {
                        diffZoomLevel = getMinZoomLevel() - _zoomLevel;
                    }
                    if (scaledLevel > getMaxZoomLevel()) {
                        diffZoomLevel = getMaxZoomLevel() - _zoomLevel;
                    }

                    // The pinch point becomes the view center before zooming. This call may still
                    // return false if an animation is running or the clamped difference is 0.
                    zoomFixingArbitrary((int) pt.getX(), (int) pt.getY(), diffZoomLevel);
                }
            }
        }
        // This gets reset every time regardless.
        _multiTouchScale = 1.0f;
    }

}
