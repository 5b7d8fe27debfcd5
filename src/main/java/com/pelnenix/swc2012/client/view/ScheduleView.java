/*
 * Builds a full-day schedule grid (hour labels with AM/PM, solid hour lines, dashed lines between
 * hours and a red current-time marker) and paints it once into a bitmap sized to the display width
 * and a computed height. initialize fixes the hour range and the paints, and preferredHeight
 * measures the text, so they must run before anything is drawn. drawTimeLines fills the shared
 * _coordinates map with one point per hour row while drawing. pointForHour, activityViewFrame and
 * drawCurrentTime then read that map, so they only give real positions after getScheduleBitmap has
 * run.
 */
package com.pelnenix.swc2012.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class ScheduleView extends View {
	/**
	 * Created and drawn on the first getScheduleBitmap call and returned unchanged afterwards, so
	 * the grid and the current-time marker show the moment of that first call.
	 */
	private Bitmap _scheduleBitmap;

	/**
	 * Hour-of-day range of the grid; after initialize it is 0 to 23.
	 */
	private int _startTime;
	private int _endTime;
	/**
	 * Number of dashed lines drawn between two consecutive hour lines; it also sets how many
	 * sections each row adds to preferredHeight.
	 */
	private int _intervalCount;
	private int _itemMarginHeight;
	private int _fontSize;
	private int _lineWeight;
	private boolean _showsTitles;
	private int _topMargin;
	private int _bottomMargin;
	private int _viewWidth;
	private int _viewHeight;
	private static final int TOP_MARGIN_HEIGHT = 10;
	private static final int ITEM_MARGIN_HEIGHT = 25;
	private static final int BOTTOM_MARGIN_HEIGHT = 10;
	private static final int TITLE_COLOR = Color.BLACK;
	private static final int AMPM_COLOR = Color.LTGRAY;
	private static final String INDEX_KEY = "index";
	private static final String POINT_KEY = "point";
	private static final int BACKGROUND_COLOR = Color.WHITE;

	private static final int CURRENT_TIME_LINE_COLOR = Color.RED;
	private static final int LINE_WIDTH = 1;
	private static final int HOUR_LINE_COLOR = Color.LTGRAY;
	private static final int TITLE_RIGHT_MARGIN = 22;
	private static final int TITLE_AMPM_MARGIN = 5;
	private static final int COLUMN_RIGHT_MARGIN = 10;
	private static final int EVENT_RIGHT_MARGIN = 10;
	private static final int STARTING_Y = 0;
	private static final int STARTING_X = 0;
	private static final int LINE_RECT_HEIGHT = 16;
	private static final int CURRENT_TIME_START_X = 0;
	private static final int CURRENT_TIME_DIMENSIONS = 10;
	
	/**
	 * Keyed by the hour as a decimal string ("0".."23"); each value holds the row's line start
	 * under POINT_KEY (x after the labels, y at the label's vertical middle) and its row index
	 * under INDEX_KEY. It stays empty until drawTimeLines runs.
	 */
	private HashMap<String, HashMap<String, Object>> _coordinates;
	private Paint _topHourLinePaint;
	private Paint _midHourLinePaint;
	private Paint _currentTimePaint;

	/**
	 * When false, drawCurrentTime draws nothing.
	 */
	private boolean _drawsCurrentTime;

	private TextPaint _textPaint;
	
	public ScheduleView(Context context) {
		super(context);
		initialize();
	}
	
	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	/**
	 * The text paint has to exist before preferredHeight runs, because preferredHeight measures
	 * text with it.
	 */
	protected void initialize () {
		_fontSize = 14;
		_topHourLinePaint = getHourLinePaint(false);
		_midHourLinePaint = getHourLinePaint(true);
		_currentTimePaint = getCurrentTimePaint();
		_textPaint = getTextPaint(_fontSize);

		_startTime = 0;
		_endTime = 23;
		_intervalCount = 1;

		// Make sure that the start time is less than end time.
		if(_startTime > _endTime) {
			_startTime = 0;
			_endTime = 23;
		}

		// Caps an end hour past 23 at 24; with the fixed 0 to 23 range this branch is not taken.
		if(_endTime > 23) {
			_endTime = 24;
		}

		_itemMarginHeight = ITEM_MARGIN_HEIGHT;

		_lineWeight = LINE_WIDTH;
		// The width comes from the default display rather than from layout, and onMeasure later
		// forces the view to this width.
		_viewWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		_viewHeight = preferredHeight();
		_showsTitles = true;

		_topMargin = TOP_MARGIN_HEIGHT;
		_coordinates = new HashMap<String, HashMap<String,Object>>();
		_drawsCurrentTime = true;
	}
	
	public int getViewHeight() {
		return _viewHeight;
	}

	public int getViewWidth() {
		return _viewWidth;
	}

	/**
	 * Height in pixels for the grid: one text height per row plus (item margin + line weight) for
	 * each section. With 0 to 23, one interval and item margin 25, that is 25 rows and 50
	 * sections, so 25 * textHeight + 26 * 50 = 25 * textHeight + 1300, plus the margins.
	 */
	protected int preferredHeight() {
		int toReturn = _topMargin + _bottomMargin;
		int numberOfItems = 0;
		// Each row counts as the hour line plus one section per dashed interval line; zero
		// intervals gives zero sections.
		int sectionsPerItem = _intervalCount == 0 ? 0 : _intervalCount + 1;

		if(usesTimes()) {
			// One row for each hour from start to end, plus the closing row drawn after the last
			// hour.
			numberOfItems = _endTime - _startTime + 2; // For the extra
		}

		Rect testRect = getTextBounds("test");
		toReturn += (numberOfItems * testRect.height());

		int numberOfSections = numberOfItems * sectionsPerItem;
		toReturn += (_itemMarginHeight + _lineWeight) * numberOfSections;

		return toReturn;
	}

	/**
	 * A range whose start equals its end counts as no times, so nothing is laid out or drawn.
	 */
	protected boolean usesTimes() {
		return (_startTime != _endTime);
	}

	/**
	 * Converts a 0 to 24 hour to a 12-hour label: 0 gives "12", 12 gives "12", 13 gives "1", 24
	 * gives "12".
	 */
	protected String stringForTimeHour(int timeHour) {
		if(timeHour > 12) {
			timeHour = timeHour - 12;
		}
		String toReturn = Integer.toString(timeHour == 0 ? 12 : timeHour);
		return toReturn;
	}

	protected String amPmForTimeHour(int timeHour) {
		return timeHour < 12 ? "AM" : "PM";
	}
	
	protected Paint getHourLinePaint(boolean hasDashes) {
		Paint toReturn = new Paint();
		toReturn.setColor(HOUR_LINE_COLOR);
		toReturn.setStrokeWidth(LINE_WIDTH);
		if(hasDashes) {
			// Dash pattern of one pixel on and one pixel off with phase 1, which gives the dotted
			// look of the between-hour lines.
			PathEffect dashEffect = new DashPathEffect(new float[]{LINE_WIDTH, LINE_WIDTH}, 1);
			toReturn.setPathEffect(dashEffect);
		}
		return toReturn;
	}
	
	protected Paint getCurrentTimePaint() {
		Paint toReturn = getHourLinePaint(false);
		toReturn.setColor(CURRENT_TIME_LINE_COLOR);
		toReturn.setStyle(Paint.Style.FILL_AND_STROKE);
		toReturn.setAntiAlias(true);

		return toReturn;
	}
	
	protected TextPaint getTextPaint(int aFontSize) {
		TextPaint toReturn = new TextPaint();
		toReturn.setTextSize(aFontSize);
		toReturn.setTypeface(Typeface.SANS_SERIF);
		toReturn.setAntiAlias(true);
		return toReturn;
	}
	
	/**
	 * Returns null for null text; otherwise gives the tight pixel bounds of the text in the
	 * current font size.
	 */
	protected Rect getTextBounds(String aText) {
		Rect toReturn = null;
		if(aText != null) {
			toReturn = new Rect();
			_textPaint.getTextBounds(aText, 0, aText.length(), toReturn);
		}
		return toReturn;
	}

	protected void drawBackgroundRectangle(Canvas canvas) {
		ShapeDrawable backgroundRect = new ShapeDrawable(new RectShape());
		backgroundRect.getPaint().setColor(BACKGROUND_COLOR);
		backgroundRect.setBounds(0, 0, _viewWidth, _viewHeight);
		backgroundRect.draw(canvas);
	}
	
	/**
	 * Returns null when drawTimeLines has not stored a row for that hour.
	 */
	protected HashMap<String, Object> coordinatesForHour(int hour) {
		HashMap<String, Object> itemInfo = _coordinates.get(Integer.toString(hour));
		return itemInfo;
	}

	/**
	 * The title argument is the map key, so drawTimeLines passes the hour as a string; a second
	 * save for the same hour replaces the first.
	 */
	protected void savePoint(Point currentPoint, int index, String title) {
		HashMap<String, Object> currentInfo = new HashMap<String, Object>();
		currentInfo.put(POINT_KEY, currentPoint);
		currentInfo.put(INDEX_KEY, index);
		_coordinates.put(title, currentInfo);
	}

	/**
	 * Falls back to (STARTING_X, STARTING_Y), the top-left corner, when the hour has no stored
	 * row.
	 */
	protected Point pointForHour(int hour) {
		HashMap<String, Object> timeInfo = coordinatesForHour(hour);
		Point toReturn = (timeInfo != null) ? (Point)timeInfo.get(POINT_KEY) : new Point(STARTING_X, STARTING_Y);
		return toReturn;
	}
	
	/**
	 * Maps an event's start and end times onto the grid using the stored row positions. With
	 * oneHeight 60, a 9:15 to 10:45 event starts at y(9) + 15 and ends at y(10) + 45. A 9:00 to
	 * 9:10 event is stretched to end at 9:30, giving 30 pixels.
	 */
	protected Rect activityViewFrame(Date startDate, Date endDate) {
		Calendar startDateCalendar = new GregorianCalendar();
		Calendar endDateCalendar = new GregorianCalendar();
		startDateCalendar.setTime(startDate);
		endDateCalendar.setTime(endDate);

		int startHour = startDateCalendar.get(Calendar.HOUR_OF_DAY);
		int startMinute = startDateCalendar.get(Calendar.MINUTE);
		int endHour = endDateCalendar.get(Calendar.HOUR_OF_DAY);
		int endMinute = endDateCalendar.get(Calendar.MINUTE);

		if(startHour == endHour && endMinute < 30) {
			// If the event times start and end in the same hour block
			// then ensure that the height of the event is at least
			// 30 min so the event is not too small to see.
			endMinute = 30;
		}

		Point startPoint = pointForHour(startHour);
		Point endPoint = pointForHour(endHour);

		Point firstPoint = pointForHour(_startTime);
		Point nextPoint = pointForHour(_startTime + 1);

		// Pixel height of one hour, taken from the spacing of the first two rows; every row is
		// assumed to be this tall.
		float oneHeight = nextPoint.y - firstPoint.y;

		int startPointY = startPoint.y + Math.round(((float)startMinute / 60.0f) * oneHeight);
		Point newStartPoint = new Point(startPoint.x, startPointY);

		int height = endPoint.y - newStartPoint.y;
		height += Math.round((float)endMinute / 60.0f * oneHeight);

		// The third argument is the right edge, not a width: the display width less the left x and
		// EVENT_RIGHT_MARGIN.
		Rect toReturn = new Rect(newStartPoint.x, 
				newStartPoint.y, 
				_viewWidth - (newStartPoint.x) - EVENT_RIGHT_MARGIN, 
				newStartPoint.y + height);

		return toReturn;
	}
	
	protected void drawCurrentTimeTriangle(Canvas canvas, Point point1, Point point2, Point point3) {
		Path path = new Path();
		path.moveTo(point1.x, point1.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(point3.x, point3.y);
		path.lineTo(point1.x, point1.y);
		canvas.drawPath(path, _currentTimePaint);
	}
	
	/**
	 * Finds the current hour's row and the next one, and places the marker between them in
	 * proportion to the minute.
	 */
	protected void drawCurrentTime(Canvas canvas) {
		if(_drawsCurrentTime && usesTimes()) {
			Calendar calendar = new GregorianCalendar();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String currentHourString = Integer.toString(hour);
			String nextHourString = Integer.toString(hour + 1);

			HashMap<String, Object> timeInfo = _coordinates.get(currentHourString);
			HashMap<String, Object> nextTimeInfo = _coordinates.get(nextHourString);

			// For hour 23 there is no row keyed "24", so the bottom of the view stands in as the
			// next row's y.
			boolean shouldContinue = (timeInfo != null) && (nextTimeInfo != null || hour >= 23);

			if(shouldContinue) {
				Point timePoint = (Point)timeInfo.get(POINT_KEY);
				Point nextTimePoint = (nextTimeInfo != null) ? (Point)nextTimeInfo.get(POINT_KEY) : new Point(STARTING_X, _viewHeight);
				int offsetY = timePoint.y;
				int nextY = nextTimePoint.y;

				float offsetMultiplier = (float)minute / 60.0f;
				// With rows at y 100 and 160 and minute 30, lineOffset is 100 + round(60 * 0.5) =
				// 130.
				int lineOffset = offsetY + Math.round((nextY - offsetY) * offsetMultiplier);

				// Half of the 10-pixel marker height, i.e. 5, so the triangle spans 5 pixels above
				// and below the line.
				int yTriangleOffset = Math.round((float)CURRENT_TIME_DIMENSIONS / 2.0f) ;
				
				Point point1 = new Point(CURRENT_TIME_START_X, lineOffset - yTriangleOffset);
				Point point2 = new Point(CURRENT_TIME_START_X, lineOffset + yTriangleOffset);
				Point point3 = new Point(CURRENT_TIME_START_X + CURRENT_TIME_DIMENSIONS, lineOffset);

				drawCurrentTimeTriangle(canvas, point1, point2, point3);

				// The line starts 2 pixels left of the triangle's tip at x 10, so line and
				// triangle join without a gap.
				Point lineStart = new Point(point3.x - 2, lineOffset);
				drawHourLine(canvas, lineStart.x, lineOffset, _currentTimePaint);
			}
		}
	}

	/**
	 * Lays out one row per hour from _startTime through count() inclusive; the final pass is the
	 * closing row. Each row draws the right-aligned hour number, the grey AM/PM and a solid line
	 * across the rest of the width. It saves that line's start point for the hour, then draws the
	 * dashed interval lines below it and moves offsetY down.
	 */
	protected void drawTimeLines(Canvas canvas) {
		if(usesTimes()) {
			int timeItem = _startTime;
			int offsetX = STARTING_X;
			int offsetY = _topMargin;
			int topMargin = _topMargin;
			Rect titleSize = getTextBounds("placeholder"); // Just throwing this in so we don't have to check if it exists.

			for(int index = 0; index <= count(); index++) {
				String title;
				String amPm;

				if(_showsTitles) {
					title = stringForTimeHour(timeItem);
					amPm = amPmForTimeHour(timeItem);

					// Row 24 is only reached when the range starts at 0, and then it is the
					// midnight that closes the day.
					if(index == 24) { // Ending time, so if PM, then AM.
						amPm = "AM";
					}

					titleSize = getTextBounds(title);

					// Places the number so its right edge sits at TITLE_RIGHT_MARGIN, keeping one-
					// and two-digit hours aligned.
					offsetX = TITLE_RIGHT_MARGIN - titleSize.width();

					// Draw number
					_textPaint.setColor(TITLE_COLOR);
					canvas.drawText(title, offsetX, offsetY + titleSize.height(), _textPaint);

					offsetX = offsetX + titleSize.width() + TITLE_AMPM_MARGIN;

					// Draw AM/PM
					_textPaint.setColor(AMPM_COLOR);
					canvas.drawText(amPm, offsetX, offsetY + titleSize.height(), _textPaint);
					Rect amPmSize = getTextBounds(amPm);

					offsetX = offsetX + amPmSize.width() + COLUMN_RIGHT_MARGIN;
				}
				// The solid line sits at the vertical middle of the label text, and that middle is
				// also the y saved for the hour.
				int midPointY = offsetY + (titleSize.height() / 2);
				offsetY = offsetY + titleSize.height() + _itemMarginHeight;

				// Draw top hour line
				drawHourLine(canvas, offsetX, midPointY, _topHourLinePaint);

				// The closing row is drawn but not saved, so the map holds exactly the hours
				// _startTime.._endTime.
				if(index != count()) {
					Point currentPoint = new Point(offsetX, midPointY);
					savePoint(currentPoint, index, Integer.toString(timeItem));
				}

				if((_intervalCount > 0) && (index != count())) {
					// Interval lines stop once offsetY passes the view height, so none are drawn
					// below the bitmap.
					for(int j = 0; j < _intervalCount && offsetY <= getViewHeight(); j++) {
						drawHourLine(canvas, offsetX, offsetY, _midHourLinePaint);
						offsetY = offsetY + _itemMarginHeight;
					}
				}

				timeItem++;
			}
		}
	}
	
	protected void drawHourLine(Canvas canvas, int offsetX, int offsetY, Paint thePaint) {
		canvas.drawLine(offsetX, offsetY, _viewWidth, offsetY, thePaint);
	}

	/**
	 * Number of hours in the range, 24 for 0 to 23; drawTimeLines uses it as an inclusive bound,
	 * giving one more row than this.
	 */
	protected int count() {
		if(usesTimes()) {
			return _endTime - _startTime + 1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Draws in a fixed order: background, then the grid (which fills _coordinates), then the
	 * current time, which needs those coordinates.
	 */
	public Bitmap getScheduleBitmap() {
		if(_scheduleBitmap == null) {
			// RGB_565 has no alpha channel, which is why a white background rectangle is painted
			// first.
			_scheduleBitmap = Bitmap.createBitmap(_viewWidth, _viewHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(_scheduleBitmap);

			drawBackgroundRectangle(canvas);
			drawTimeLines(canvas);
			drawCurrentTime(canvas);
		}
		return _scheduleBitmap;
	}

	/**
	 * The measure specs from the parent are ignored and the size is always the display width by
	 * the preferred height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Override the width and height.
		setMeasuredDimension(_viewWidth, _viewHeight);
	}

	/**
	 * Adds nothing to the base View drawing; the schedule is only produced through
	 * getScheduleBitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
