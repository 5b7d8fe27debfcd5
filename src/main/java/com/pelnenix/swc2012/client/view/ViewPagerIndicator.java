/*
 * Shows a title strip for a ViewPager: the previous, current and next page titles, with the
 * current one centred and the outer two dimmed. As a page-change listener, onPageScrolled turns
 * the raw scroll into a signed offset around the nearest page and picks the page to show. It then
 * refreshes the titles from the IPageInfoProvider, fades and slides the current title, and hides
 * end arrows. _curItem is the shared current position, written by init, scrolling and state
 * restore and read by setArrows. init, or a restore, has to supply the provider before any titles
 * are set.
 */
package com.pelnenix.swc2012.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.view.styled.StyledRelativeLayout;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;

public class ViewPagerIndicator extends StyledRelativeLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Lowest text alpha (of 255) used for the side titles and as the floor when the current title
	 * fades.
	 */
	private static final int MIN_ALPHA = 150;
	private static final int PADDING = 5;
	
	/**
	 * Supplies the title for a page position; setText calls it for positions from 0 up to _size -
	 * 1.
	 */
	public interface IPageInfoProvider {
		public String getTitle(int pos);
	}
	
	TextView _previous;
	TextView _current;
	TextView _next;
	LinearLayout _previousGroup;
	LinearLayout _nextGroup;
	/**
	 * Page count from init; setText and updateArrows use _size - 1 as the last position.
	 */
	int _size;
	ImageView _currentIndicator;
	IPageInfoProvider _pageInfoProvider;
	int _curItem;
	ViewPagerIndicator.OnClickListener _onClickHandler;
	ImageView _nextArrow;
	ImageView _prevArrow;
	/**
	 * Arrow width plus PADDING, set by setArrows; updatePositions subtracts it so the sliding
	 * title stops before reaching an arrow.
	 */
	int _arrowPadding;
	int _restoreCurItem = -1;
	
	public ViewPagerIndicator(Context context) {
		super(context);
		addContent();
	}	

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		addContent();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addContent();
	}

	/**
	 * Overload taking this class's own listener type; it wires the previous group, the current
	 * title and the next group to one handler.
	 */
	public void setOnClickListener(ViewPagerIndicator.OnClickListener handler) {
		_onClickHandler = handler;
		_previousGroup.setOnClickListener(new OnPreviousClickedListener());
		_current.setOnClickListener(new OnCurrentClickedListener());
		_nextGroup.setOnClickListener(new OnNextClickedListener());
	}
	
	public interface OnClickListener {
	    public void onPreviousClicked(View v);
	    public void onCurrentClicked(View v);
	    public void onNextClicked(View v);		
	}
	
	/**
	 * Forwards to the handler with the indicator itself as the view argument, not the tapped
	 * child; nothing is called until a handler is set.
	 */
	class OnPreviousClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (_onClickHandler != null) {
				_onClickHandler.onPreviousClicked(ViewPagerIndicator.this); 
			}
		}		
	}
	
	class OnCurrentClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (_onClickHandler != null) {
				_onClickHandler.onCurrentClicked(ViewPagerIndicator.this); 
			}
		}		
	}
	
	class OnNextClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (_onClickHandler != null) {
				_onClickHandler.onNextClicked(ViewPagerIndicator.this);
			}
		}		
	}
	
	public int getCurrentPosition() {
		return _curItem;
	}
	
	public void setPageInfoProvider(IPageInfoProvider pageInfoProvider) {
		_pageInfoProvider = pageInfoProvider;
	}
	
	/**
	 * Wraps the superclass state and the current position in a Bundle; onRestoreInstanceState
	 * expects exactly this shape.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable state = super.onSaveInstanceState();		
		Bundle bundle = new Bundle();
		bundle.putInt("current", _curItem);
		bundle.putParcelable("viewstate", state);
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(((Bundle)state).getParcelable("viewstate"));		
		_curItem = ((Bundle) state).getInt("current", _curItem);
		setText(_curItem - 1);
		updateArrows(_curItem);
		invalidate();
	}
	
	/**
	 * Must run before scrolling or restoring, since setText and updateArrows rely on the provider
	 * and _size.
	 */
	public void init(int startPos, int size, IPageInfoProvider pageInfoProvider) {
		// to avoid getting an exception, this is set here.
		setPageInfoProvider(pageInfoProvider);
		_size = size;
		setText(startPos - 1);
		_curItem = startPos;
	}

	/**
	 * Rebuilds the previous group as arrow then text, and appends the next arrow after the next
	 * text. It pads the side texts away from their arrows and shows or hides the arrows for the
	 * current position.
	 */
	public void setArrows(Drawable prev, Drawable next) {
		_prevArrow = new ImageView(getContext());
		_prevArrow.setImageDrawable(prev);
		_nextArrow = new ImageView(getContext());
		_nextArrow.setImageDrawable(next);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		_previousGroup.removeAllViews();
		_previousGroup.addView(_prevArrow, lp);
		_previousGroup.addView(_previous, lp);
		_previous.setPadding(PADDING, 0, 0, 0);
		_next.setPadding(0, 0, PADDING, 0);
		_arrowPadding = prev.getIntrinsicWidth() + PADDING;
		_nextGroup.addView(_nextArrow, lp);
		updateArrows(_curItem);
	}

	/**
	 * Creates the three titles: the previous group pinned left, the current title centred and the
	 * next group pinned right. Only the groups and the current title take clicks, so a tap on a
	 * side text or its arrow counts as a tap on the group.
	 */
	private void addContent() {
		_previous = new TextView(getContext());
		_current = new TextView(getContext());
		_next = new TextView(getContext());

		
		RelativeLayout.LayoutParams lpPrevious = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPrevious.addRule(RelativeLayout.ALIGN_LEFT);
		
		RelativeLayout.LayoutParams lpCurrent = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpCurrent.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams lpNext = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		_previousGroup = new LinearLayout(getContext());
		_previousGroup.setOrientation(LinearLayout.HORIZONTAL);
		_nextGroup = new LinearLayout(getContext());
		_nextGroup.setOrientation(LinearLayout.HORIZONTAL);

		_previousGroup
				.addView(_previous, new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_nextGroup.addView(_next, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		addView(_previousGroup, lpPrevious);
		addView(_current, lpCurrent);
		addView(_nextGroup, lpNext);

		_previous.setSingleLine();
		_current.setSingleLine();
		_next.setSingleLine();

		_previous.setText("previous");
		_current.setText("current");
		_next.setText("next");
		
		_previous.setClickable(false);
		_next.setClickable(false);
		_current.setClickable(true);
		_previousGroup.setClickable(true);
		_nextGroup.setClickable(true);

		_current.setTextColor(ResourceProxy.getInstance().getColor(_textColor));
		
		_next.setTextColor(ResourceProxy.getInstance().getColor(_textColor));
		// Re-applies the same colour state list at MIN_ALPHA, so the side titles start dimmed.
		_next.setTextColor(_next.getTextColors().withAlpha(MIN_ALPHA));
		_previous.setTextColor(ResourceProxy.getInstance().getColor(_textColor));
		_previous.setTextColor(_previous.getTextColors().withAlpha(MIN_ALPHA));
		
		updateAlpha(0);
	}

	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Example with width 480: a raw offset of 300 becomes -180, which is past the midpoint.
	 * updatePosition then moves to position + 1, and the titles, fade, arrows and slide all follow
	 * that page.
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {		
		positionOffsetPixels = adjustOffset(positionOffsetPixels);

		final int updatePosition = updatePosition(position, positionOffsetPixels);
		setText(updatePosition - 1);
		updateAlpha(positionOffsetPixels);
		updateArrows(updatePosition);
		updatePositions(positionOffsetPixels);
		_curItem = updatePosition;		
	}

	/**
	 * Slides the centred title by adding padding on one side: right padding of 2 * offset keeps
	 * the centre fixed and moves the text left by offset. The shift is clamped so the text stays
	 * inside the area between the arrows.
	 */
	void updatePositions(int positionOffsetPixels) {		
		int textWidth = _current.getWidth() - _current.getPaddingLeft() - _current.getPaddingRight();
		int maxOffset = getWidth()/2 - textWidth/2 - _arrowPadding;
		if (positionOffsetPixels > 0) {			
			int offset = Math.min(positionOffsetPixels, maxOffset - getPaddingLeft() - 1);
			_current.setPadding(0, 0, offset * 2, 0);
		} else {
			int offset = Math.max(positionOffsetPixels, -(maxOffset - getPaddingRight()));
			_current.setPadding(offset * -2, 0, 0, 0);			
		}
	}

	/**
	 * Hides the previous arrow on the first page and the next arrow on the last page; nothing
	 * happens before setArrows has created the arrows.
	 */
	void updateArrows(int position) {
		if (_prevArrow != null) {
			_prevArrow.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			_nextArrow.setVisibility(position == _size -1 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * A negative adjusted offset means the next page is more than half in view, so that page is
	 * reported as the current one.
	 */
	int updatePosition(int givenPosition, int positionOffsetPixels) {
		final int newPosition = positionOffsetPixels < 0 ? ++givenPosition : givenPosition;
		return newPosition;
	}

	/**
	 * Fades the current title fully over a quarter of the width, never below MIN_ALPHA. With width
	 * 480, an offset of 20 gives fraction 1/6 and alpha floor(212.5) = 212. An offset of 60 gives
	 * fraction 0.5, alpha 127, raised to 150.
	 */
	void updateAlpha(int positionOffsetPixels) {
		int offsetPixels = Math.abs(positionOffsetPixels);
		int width = getWidth();
		float widthFraction = width == 0 ? 0 : offsetPixels / (width / 4f);
		widthFraction = Math.min(1f, widthFraction);		
		int alpha = (int) Math.floor((1f - widthFraction) * 255);		
		alpha = alpha > MIN_ALPHA ? alpha : MIN_ALPHA;
		CCLogger.log("ViewPagerIndicator alpha set to " + alpha);
		_current.setTextColor(_current.getTextColors().withAlpha(alpha));
	}

	/**
	 * prevPos is the current position minus one; the previous title is blank on the first page.
	 */
	void setText(int prevPos) {
		if (prevPos < 0) {
			_previous.setText("");
		} else {
			_previous.setText(_pageInfoProvider.getTitle(prevPos));
		}
		_current.setText(_pageInfoProvider.getTitle(prevPos + 1));
		// Blank when the current page is the last one, i.e. prevPos + 1 == _size - 1.
		if (prevPos + 2 == _size) {
			_next.setText("");
		} else {
			_next.setText(_pageInfoProvider.getTitle(prevPos + 2));
		}
	}

	/**
	 * Wraps the pixel offset into -width/2 up to width/2 - 1 around the nearest page. With width
	 * 480, 100 stays 100 and 300 becomes -180; a zero width gives 0.
	 */
	int adjustOffset(int positionOffsetPixels) {
		positionOffsetPixels = getWidth() == 0 ? 0 : (positionOffsetPixels + getWidth() / 2) % getWidth() - getWidth() / 2;
		return positionOffsetPixels;
	}

	/**
	 * Once a page settles, the slide padding from updatePositions is removed and the title
	 * recentres.
	 */
	public void onPageSelected(int position) {
		_current.setPadding(0, 0, 0, 0); // clear any offsets
	}

	/**
	 * Colour name from the text_color styled attribute, resolved into a colour through
	 * ResourceProxy.
	 */
	String _textColor;
	
	/**
	 * Reads text_color only when both context and attributes are given, then applies it through
	 * refreshColorValues.
	 */
	@Override
	public void initializeColors(Context context, AttributeSet attrs) {
		super.initializeColors(context, attrs);
		if (context != null && attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ViewPagerIndicator);
			_textColor = a
					.getString(R.styleable.ViewPagerIndicator_text_color);
			a.recycle();
		}
		refreshColorValues();
	}
	
	/**
	 * Re-applies the colour to the current title only, and only once both the colour name and the
	 * view exist.
	 */
	@Override
	public void refreshColorValues() {
		super.refreshColorValues();
		if (_textColor != null && _current != null) {
			_current.setTextColor(ResourceProxy.getInstance().getColor(_textColor));
		}
	}
	
}
