/*
 * Draws a filled circle centered in the view, with an optional black outline. The constructor
 * reads stroke width, fill color name and radius from the layout attributes, then builds the
 * paints and the path. onMeasure sizes the view to the diameter plus padding, and onSizeChanged
 * rebuilds the path around the new center. refreshColorValues re-resolves only the fill color by
 * name.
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
import com.pelnenix.util.ResourceProxy;

public class Circle extends View implements IStyleable {

	private float _radius;
	private float _strokeWidth;
	private String _backgroundColor;

	private Paint _fill;

	private Path _path;
	private Paint _stroke;

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeColors(context, attrs);
		initializeDrawables();
	}

	/**
	 * Fill first, then the outline on top; no outline when the stroke width is zero or less.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(this._path, this._fill);

		if (_strokeWidth > 0) {
			canvas.drawPath(this._path, this._stroke);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildPath();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The cast applies before doubling, so a radius of 5.7 gives 5 * 2 = 10 plus padding.
		int width = ((int) this._radius * 2) + getPaddingLeft() + getPaddingRight();
		int height = ((int) this._radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	/**
	 * Centered on the whole view rather than the padded area; the radius comes from the attribute,
	 * not the view size.
	 */
	private void buildPath() {
		this._path = new Path();
		this._path.addCircle(this.getWidth() / 2f, this.getHeight() / 2f, this._radius, Path.Direction.CW);
	}

	private void initializeDrawables() {
		this._fill = new Paint();
		this._fill.setStyle(Paint.Style.FILL);
		this._fill.setAntiAlias(true);
		this._fill.setColor(ResourceProxy.getInstance().getColor(_backgroundColor));

		this._stroke = new Paint();
		this._stroke.setStyle(Paint.Style.STROKE);
		this._stroke.setColor(Color.BLACK);
		this._stroke.setStrokeWidth(this._strokeWidth);
		this._stroke.setAntiAlias(true);

		// The null arguments fail the guard in initializeColors, so this call reads nothing.
		initializeColors(null, null);

		buildPath();
	}

	public void setBackgroundColorResource(String hex) {
		_backgroundColor = hex;
		refreshColorValues();
	}

	public void refreshColorValues() {
		if (_backgroundColor != null) {
			this._fill.setColor(ResourceProxy.getInstance().getColor(_backgroundColor));
		}
	}

	public void initializeColors(Context context, AttributeSet attrs) {
		if (context != null && attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Circle);
			this._strokeWidth = arr.getDimension(R.styleable.Circle_strokeWidth, 2);
			this._backgroundColor = arr.getString(R.styleable.Circle_fillColor);
			this._radius = arr.getDimension(R.styleable.Circle_radius, 5);
			arr.recycle();
		}
	}
}
