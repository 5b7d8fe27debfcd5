package com.pelnenix.swc2012.client.controller.map;

import android.view.MotionEvent;

/**
 * Turns touch pointers into moves and scales of an object on a canvas. A gesture starts when
 * enough pointers are down (two, or one when single touches are handled): the canvas names the
 * object under the pointers, which is selected and whose position and scale are read. While the
 * pointers move, the canvas gets the start position moved by the travel of the pointers' centre
 * and, with two pointers, the start scale times the change of their distance. When too few
 * pointers are left, the object is deselected with a null object and the last centre.
 * <p>
 * Without single-touch handling only moves during a gesture are consumed: pointers going down or
 * up are left to the view's other handlers too, since a gesture detector has to see every pointer
 * change to keep its own tracking right (otherwise a pinch could end as a long press, or the
 * remaining finger would scroll by the jump from the pinch centre).
 */
public class MultiTouchController<T> {

    /**
     * The canvas holding the objects this controller moves and scales.
     */
    public interface MultiTouchObjectCanvas<T> {

        /**
         * @return the object under the touch point, or null to ignore this gesture
         */
        public T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Puts the object's current position and scale into objPosAndScaleOut.
         */
        public void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * @return true if the object took the new position and scale
         */
        public boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /**
         * Called with the object when a gesture starts and with null when it ends.
         */
        public void selectObject(T obj, PointInfo touchPoint);
    }

    /**
     * The centre of the pointers of a gesture, in view coordinates.
     */
    public static class PointInfo {
        private float _x;
        private float _y;

        public float getX() {
            return _x;
        }

        public float getY() {
            return _y;
        }
    }

    /**
     * A position offset and scale of an object.
     */
    public static class PositionAndScale {
        private float _xOff;
        private float _yOff;
        private boolean _updateScale;
        private float _scale = 1.0f;

        /**
         * Objects are scaled evenly and not rotated here, so the per-axis scales and the angle are
         * not kept.
         * 
         * @param updateScale
         *            whether the object can be scaled
         */
        public void set(final float xOff, final float yOff, final boolean updateScale, final float scale,
                final boolean updateScaleXY, final float scaleX, final float scaleY, final boolean updateAngle,
                final float angle) {
            _xOff = xOff;
            _yOff = yOff;
            _updateScale = updateScale;
            _scale = scale;
        }

        public float getScale() {
            return _scale;
        }
    }

    private final MultiTouchObjectCanvas<T> _canvas;
    private final boolean _handleSingleTouchEvents;

    /** The object of the running gesture; null when no gesture runs. */
    private T _selectedObject;

    /** Centre of the pointers at the last event of the gesture. */
    private final PointInfo _point = new PointInfo();
    /** Distance between the first two pointers at the last event; 0 with one pointer. */
    private float _span;
    private int _pointerCount;

    private final PositionAndScale _startPosAndScale = new PositionAndScale();
    private final PositionAndScale _newPosAndScale = new PositionAndScale();
    private float _startX;
    private float _startY;
    private float _startSpan;

    /**
     * @param handleSingleTouchEvents
     *            true to move objects with one pointer as well; false to act on two or more
     *            pointers only and leave single touches alone
     */
    public MultiTouchController(final MultiTouchObjectCanvas<T> canvas, final boolean handleSingleTouchEvents) {
        _canvas = canvas;
        _handleSingleTouchEvents = handleSingleTouchEvents;
    }

    /**
     * @return true if the event was used by a gesture and should go no further
     */
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_MOVE) {
            if (_selectedObject == null) {
                return false;
            }
            readPoints(event, -1);
            float scale = _startPosAndScale._scale;
            if (_startPosAndScale._updateScale && _pointerCount >= 2 && _startSpan > 0) {
                scale = _startPosAndScale._scale * _span / _startSpan;
            }
            _newPosAndScale.set(_startPosAndScale._xOff + _point._x - _startX,
                    _startPosAndScale._yOff + _point._y - _startY, _startPosAndScale._updateScale, scale, false,
                    scale, scale, false, 0);
            _canvas.setPositionAndScale(_selectedObject, _newPosAndScale, _point);
            return true;
        }

        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN
                && action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_CANCEL) {
            return false;
        }

        // The pointers still down after this event; the one going up is still in the event.
        int liftedIndex = -1;
        int remaining = event.getPointerCount();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            remaining = 0;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            liftedIndex = event.getActionIndex();
            remaining--;
        }

        final boolean wasRunning = _selectedObject != null;
        if (remaining >= (_handleSingleTouchEvents ? 1 : 2)) {
            readPoints(event, liftedIndex);
            if (!wasRunning) {
                final T obj = _canvas.getDraggableObjectAtPoint(_point);
                if (obj != null) {
                    _selectedObject = obj;
                    _canvas.selectObject(obj, _point);
                    startFromCurrentPoints();
                }
            } else {
                // Another set of pointers: measure from here on, starting where the object is now.
                startFromCurrentPoints();
            }
        } else if (wasRunning) {
            _selectedObject = null;
            // _point still holds the centre of the last event of the gesture.
            _canvas.selectObject(null, _point);
        }

        return _handleSingleTouchEvents && (wasRunning || _selectedObject != null);
    }

    private void startFromCurrentPoints() {
        _canvas.getPositionAndScale(_selectedObject, _startPosAndScale);
        _startX = _point._x;
        _startY = _point._y;
        _startSpan = _span;
    }

    /**
     * Reads the centre and span of the first two pointers of the event, leaving out the pointer at
     * skipIndex (-1 for none).
     */
    private void readPoints(final MotionEvent event, final int skipIndex) {
        float x0 = 0;
        float y0 = 0;
        float x1 = 0;
        float y1 = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (count == 0) {
                x0 = event.getX(i);
                y0 = event.getY(i);
            } else {
                x1 = event.getX(i);
                y1 = event.getY(i);
            }
            count++;
        }
        _pointerCount = count;
        if (count >= 2) {
            _point._x = (x0 + x1) / 2;
            _point._y = (y0 + y1) / 2;
            _span = (float) Math.hypot(x1 - x0, y1 - y0);
        } else {
            _point._x = x0;
            _point._y = y0;
            _span = 0;
        }
    }
}
