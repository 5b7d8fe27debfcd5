/*
 * Draws a filled triangle pointing left, right or up, with an optional black outline. The
 * constructor first reads the direction, stroke width, fill color name and length from the layout
 * attributes, then builds the two paints and the outline path from those fields. onMeasure makes
 * the view a square of the given length plus padding, and onSizeChanged rebuilds the path once the
 * real width and height are known. StyleManager can later call refreshColorValues to re-resolve
 * the fill color by name.
 */
package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;

import org.apache.commons.lang3.StringUtils;

public class Arrow extends View implements IStyleable {

	public enum Direction {
		LEFT,
		RIGHT,
		UP
	}

	/**
	 * Layout values for the direction attribute, compared case-insensitively.
	 */
	private static final String LEFT = "left";
	private static final String RIGHT = "right";
	private static final String UP = "up";

	private String _backgroundColor;
	private Paint _fill;
	private float _length;
	/**
	 * Stays LEFT when the direction attribute is absent or matches none of the three names.
	 */
	private Direction _direction = Direction.LEFT;
	private Path _path;
	private float _strokeWidth;
	private Paint _stroke;

	public Arrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeColors(context, attrs);
		initialize();
	}

	/**
	 * The fill is drawn first so the outline lands on top of it; a stroke width of zero or less
	 * skips the outline.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(_path, _fill);

		if (_strokeWidth > 0) {
			canvas.drawPath(_path, _stroke);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildPath();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the measure specs and forces a square, e.g. length 5.5 with padding 2 on every
		// side gives 5 + 4 = 9 by 9.
		setMeasuredDimension((int) _length + getPaddingLeft() + getPaddingRight(), (int) _length + getPaddingBottom() + getPaddingTop());
	}

	private void buildPath() {
		// Left and right are pulled in by the stroke width so the outline is not cut off at the
		// sides, e.g. width 20, no padding, stroke 2 gives left 2 and right 18; top and bottom use
		// padding only.
		int left = (int) Math.floor(getPaddingLeft() + _strokeWidth);
		int top = getPaddingTop();
		int right = (int) Math.floor(getWidth() - getPaddingRight() - _strokeWidth);
		int bottom = getHeight() - getPaddingBottom();

		_path = new Path();

		switch (_direction) {
		case LEFT:
			_path.moveTo(left, getHeight() / 2.f);
			_path.lineTo(right, top);
			_path.lineTo(right, bottom);
			_path.lineTo(left, getHeight() / 2.f);
			break;
		case RIGHT:
			_path.moveTo(right, getHeight() / 2.f);
			_path.lineTo(left, top);
			_path.lineTo(left, bottom);
			_path.lineTo(right, getHeight() / 2.f);
			break;
		case UP:
			_path.moveTo(getWidth() / 2.0f, top);
			_path.lineTo(right, bottom);
			_path.lineTo(left, bottom);
			_path.lineTo(getWidth() / 2.0f, top);
			break;
		default:
			CCLogger.warn("Arrow: arrow direction in invalid state.  path could not be drawn.");
			break;
		}
	}

	private void initialize() {
		_fill = new Paint();
		_fill.setStyle(Paint.Style.FILL);
		_fill.setColor(ResourceProxy.getInstance().getColor(_backgroundColor));
		_fill.setAntiAlias(true);

		_stroke = new Paint();
		_stroke.setStyle(Paint.Style.STROKE);
		_stroke.setColor(Color.BLACK);
		_stroke.setStrokeWidth(_strokeWidth);
		_stroke.setAntiAlias(true);

		buildPath();
	}

	/**
	 * Recreates both paints and the path from the current fields, so the new direction takes
	 * effect in the next draw.
	 */
	public void setDirection(Direction direction) {
		_direction = direction;
		initialize();
	}

	public void setBackgroundColorResource(String backgroundColor) {
		_backgroundColor = backgroundColor;
		refreshColorValues();
	}

	/**
	 * Only the fill color is re-resolved; the outline stays black.
	 */
	public void refreshColorValues() {
		if (_backgroundColor != null) {
			this._fill.setColor(ResourceProxy.getInstance().getColor(_backgroundColor));
		}
	}

	/**
	 * With a null context or attribute set nothing is read and the fields keep their values;
	 * otherwise stroke width and length fall back to 2 and 5 when absent.
	 */
	public void initializeColors(Context context, AttributeSet attrs) {
		if (context != null && attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Arrow);

			String direction = arr.getString(R.styleable.Arrow_direction);
			if (StringUtils.equalsIgnoreCase(direction, LEFT)) {
				_direction = Direction.LEFT;
			}
			if(StringUtils.equalsIgnoreCase(direction, RIGHT)) {
				_direction = Direction.RIGHT;
			}
			if (StringUtils.equalsIgnoreCase(direction, UP)) {
				_direction = Direction.UP;
			}

			_strokeWidth = arr.getDimension(R.styleable.Arrow_strokeWidth, 2);
			_backgroundColor = arr.getString(R.styleable.Arrow_fillColor);
			_length = arr.getDimension(R.styleable.Arrow_length, 5);

			arr.recycle();
		}
	}
}
