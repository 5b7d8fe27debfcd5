package com.pelnenix.swc2012.client.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.View;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.util.BitmapDrawableUtility;

/**
 * Draws a map marker: a rounded rectangle with a pointed tip below it and an icon inset inside it.
 */
public class MapMarkerView extends View
{
	protected PaintDrawable _drawable;
	protected Path _path;
	protected BitmapDrawable _markerIcon;
	protected Paint _fill;
	protected Paint _stroke;
	protected Context _context;	
	protected int radius;
	protected int _color;
	
	protected static final float STROKE_WIDTH = 2;
	/**
	 * Read once when the class loads, so the app delegate and its context must exist before the
	 * first marker is created.
	 */
	protected static final float MULTIPLIER = ApplicationDelegate.getSharedAppDelegate().getDisplayMetrics().density; 
	protected static final float ICON_PREFERED_SIZE = ApplicationDelegate.getContext().getResources().getDimension(R.dimen.marker_icon_size);
	protected static final float ICON_WIDTH = ICON_PREFERED_SIZE;
	protected static final float ICON_HEIGHT = ICON_PREFERED_SIZE;
	protected static final float ICON_BUFFER_HEIGHT = MULTIPLIER *10; //The amount of space around the icon inside the rounded rectangle
	protected static final float ICON_BUFFER_WIDTH = MULTIPLIER * 10; //The amount of space around the icon inside the rounded rectangle
	/**
	 * E.g. density 2 and a 48px icon give a buffer of 20 and an 88 by 88 frame; the tip is 50 high
	 * and 40 wide.
	 */
	protected static final float MAX_FRAME_HEIGHT = ICON_HEIGHT + (ICON_BUFFER_HEIGHT*2); // The total height of the rounded rectangle
	protected static final float MAX_FRAME_WIDTH  = ICON_WIDTH + (ICON_BUFFER_WIDTH*2); // The total width of the rounded rectangle
	protected static final float ICON_POINT_HEIGHT = 25*MULTIPLIER; //The tip that dips below the bottom of the rectangle
	protected static final float ICON_POINT_WIDTH = 20*MULTIPLIER; //The width of the bottom point
	
	public MapMarkerView(Context context) 
	{
		super(context);		
		// Builds the initial path so onDraw never sees a null _path; 0 gives square corners.
		setRounding(0);

		//Fill
		_fill = new Paint();
		_fill.setAntiAlias(true);
		_fill.setStyle(Paint.Style.FILL);

		//Stroke
		_stroke = new Paint();
		_stroke.setAntiAlias(true);
		_stroke.setStyle(Paint.Style.STROKE);
		_stroke.setColor(Color.BLACK);
		_stroke.setStrokeWidth(STROKE_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawPath(_path, _fill);
		canvas.drawPath(_path, _stroke);
		if (_markerIcon != null && _markerIcon.getBitmap() != null)
		{
			// Offset by the buffer plus the stroke so the icon sits inside the outline.
			canvas.drawBitmap(_markerIcon.getBitmap(), ICON_BUFFER_WIDTH + STROKE_WIDTH, ICON_BUFFER_HEIGHT + STROKE_WIDTH, null);
		}
	}

	public void setMarkerIcon(BitmapDrawable markerIcon)
	{
		// A null icon or one without a bitmap is ignored and the previous icon stays.
		if( markerIcon != null && markerIcon.getBitmap() != null)
		{
			Bitmap originalBitmap = markerIcon.getBitmap(); 
			// Bitmaps of the exact target size are used as they are; any other size is scaled to
			// the icon size.
			if( originalBitmap.getHeight() == ICON_HEIGHT && originalBitmap.getWidth() == ICON_WIDTH)
			{

				_markerIcon = markerIcon;
			}
			else
			{
				_markerIcon = BitmapDrawableUtility.resize(ICON_WIDTH, ICON_HEIGHT, markerIcon);
			}
		}
	}

	public void setFillColor(int color)
	{
		_fill.setColor(color);
	}

	public void setRounding(float rounding)
	{
		// Rounding is given in dp and scaled by density.
		float actualRoundedEdge = rounding * MULTIPLIER;  //Make rounding resolution independent
		_path = new Path();
		_path.moveTo(actualRoundedEdge, STROKE_WIDTH); //Top left 

		//Top
		_path.lineTo(MAX_FRAME_WIDTH - actualRoundedEdge, STROKE_WIDTH); //From top left to top right 

		//Right
		_path.quadTo(MAX_FRAME_WIDTH, STROKE_WIDTH, MAX_FRAME_WIDTH, actualRoundedEdge); //Top right
		_path.lineTo(MAX_FRAME_WIDTH, MAX_FRAME_HEIGHT - actualRoundedEdge); //From top right to bottom right

		//Bottom
		_path.quadTo(MAX_FRAME_WIDTH, MAX_FRAME_HEIGHT, MAX_FRAME_WIDTH - actualRoundedEdge, MAX_FRAME_HEIGHT); //Bottom right
		// With an 88 frame and a 40 tip: round(44 - 20) = 24, so the tip runs from x=24 to x=64
		// with its apex at x=44.
		float pointFromRight = Math.round(MAX_FRAME_WIDTH/2 - ICON_POINT_WIDTH/2); //Width of the bottom edge on each side of the point
		_path.lineTo(MAX_FRAME_WIDTH - pointFromRight,MAX_FRAME_HEIGHT); //To right of icon point
		_path.lineTo(Math.round(MAX_FRAME_WIDTH/2), MAX_FRAME_HEIGHT + ICON_POINT_HEIGHT); //To point of icon
		_path.lineTo(pointFromRight, MAX_FRAME_HEIGHT); //To left side of icon point
		_path.lineTo(actualRoundedEdge, MAX_FRAME_HEIGHT); //To bottom left

		//Left
		_path.quadTo(STROKE_WIDTH, MAX_FRAME_HEIGHT,STROKE_WIDTH,MAX_FRAME_HEIGHT - actualRoundedEdge); //Bottom left 
		_path.lineTo(STROKE_WIDTH,actualRoundedEdge); //To top left
		_path.quadTo(STROKE_WIDTH,STROKE_WIDTH,actualRoundedEdge,STROKE_WIDTH); //Close top left corner
	}

	@Override
	protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec)
	{
		// The parent's result is overwritten; the size is fixed by the marker shape, whatever the
		// measure specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// E.g. 88 + 2 + 50 = 140 high and 88 + 2 = 90 wide, leaving room for the stroke and the
		// tip.
		int measuredHeight = (int)Math.ceil(MAX_FRAME_HEIGHT + STROKE_WIDTH + ICON_POINT_HEIGHT); //Measure height
		int measuredWidth = (int)Math.ceil(MAX_FRAME_WIDTH + STROKE_WIDTH); //Measure width
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
