package com.pelnenix.swc2012.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.view.styled.Circle;
import com.pelnenix.util.CCLogger;

import java.util.Vector;

/**
 * The PaginationLayout is a widget that takes an arbitrary View and shows it
 * across multiple screens in a swipe-able layout.
 *
 */
public class PaginationLayout extends FrameLayout {
    protected int _pageActive = 0;
    protected int _totalPages = 0;
    protected final GestureDetector _gestureDetector = new GestureDetector(new FlingListener());
    /**
     * This runs after the FrameLayout constructor, so getContext() is already usable here.
     */
    protected HorizontalScrollView _scroll = new HorizontalScrollView(getContext());
    protected boolean _pageIndicatorsEnabled;
    private LinearLayout _pagerBar;
    protected PageIndicatorHelper _indicatorHelper;
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    
    public PaginationLayout(Context context, AttributeSet attributes) {
        super(context,attributes);
        
        _scroll.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _scroll.setHorizontalScrollBarEnabled(false);        
        _scroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean toReturn = true;
                // When the detector does not treat the gesture as a fling, an up or cancel snaps
                // the scroll to the nearest page. Other events return false so the scroll view
                // still handles drags itself.
                if(!_gestureDetector.onTouchEvent(event)){
                    // this is a touch up event
                    if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                        int viewWidth = v.getScrollX();
                        int viewMeasuredWidth = v.getMeasuredWidth();
                        // Worked example: with a width of 480 and scrollX of 700, (700+240)/480 =
                        // 1, so the view snaps to x=480.
                        _pageActive = (viewWidth+viewMeasuredWidth/2)/viewMeasuredWidth;
                        int scrollTo = _pageActive*viewMeasuredWidth;
                        _scroll.smoothScrollTo(scrollTo, 0);
                        if(_indicatorHelper!=null){
                            _indicatorHelper.configure();
                        }
                    }else{
                        toReturn = false;
                    }
                }
                return toReturn;
            }

        });
        // super.addView is used because this class's addView sends children into the scroll view
        // instead.
        super.addView(_scroll);
        
        _pageIndicatorsEnabled = true;
        // The pager bar is added after the scroll view, so it is drawn on top of it.
        this._pagerBar = (LinearLayout)((LayoutInflater)ApplicationDelegate.getSharedAppDelegate().getSystemService("layout_inflater")).inflate(R.layout.layout_page_indicator, null);
        super.addView(this._pagerBar);
        // The helper must come last because its constructor calls configure(), which reads
        // _pagerBar.
        _indicatorHelper = new PageIndicatorHelper();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The page count is recomputed on every resize before the indicator circles are rebuilt.
        refreshTotalPages(w, h);
        _indicatorHelper.configure();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Indicators are refreshed after every layout pass. The pager bar is only relaid when the
        // bounds change.
        _indicatorHelper.update();
        if(changed && this._pagerBar!=null){
            this._pagerBar.layout(0, 0, right-left, bottom-top);
        }
    }

    @Override
    public void addView(View childToAdd) {
        // Null children are ignored. Real children go into the scroll view, not this frame.
        if(childToAdd!=null){
            _scroll.addView(childToAdd);
        }
    }

    @Override
    public void removeView(View toRemove) {
        if(toRemove!=null){
            _scroll.removeView(toRemove);
        }
    }

    /** This method should not be called directly.
     */
    protected int refreshTotalPages(int width, int height){
        // determine total pages
        int contentWidth = _scroll.getChildCount()>0 ? _scroll.getChildAt(0).getMeasuredWidth() : _scroll.getMeasuredWidth();
        int toReturn = (int) Math.ceil((float) contentWidth / this.getWidth())-1;
        _totalPages = toReturn;
        CCLogger.log("PaginationLayout:calculated "+(_totalPages+1)+" total pages ("+contentWidth+" / "+this.getWidth());
        return toReturn;
    }

    /**Clears all views in the layout. Does not affect pagination. 
     * 
     */
    public void clear(){
        // This removes the children without requesting a new layout.
        _scroll.removeAllViewsInLayout();
    }

    /** Utility method to "jump" back a page
     * 
     */
    public void previous(){
        CCLogger.log("PaginationLayout:Scroll view will go back a page");
        // The page index never goes below 0.
        _pageActive = (_pageActive > 0) ? _pageActive-1 : 0;
        _scroll.smoothScrollTo(_pageActive*_scroll.getWidth(), 0);
        this.requestLayout();
    }

    /** Utility method to "jump" one page into the future.
     * 
     */
    public void next(){
        CCLogger.log("PaginationLayout:Scroll view will go forward a page");
        int currentWidth = _scroll.getWidth();
        // The page index is advanced before the check. If it passes the last page, or the current
        // scroll position trails the target by more than one page width, the index is rolled back
        // and the view stays where it is.
        int nextPageWidth = ++_pageActive*currentWidth;
        if(_pageActive<=_totalPages && (nextPageWidth-_scroll.getScrollX())<=currentWidth){
            _scroll.smoothScrollTo(nextPageWidth, 0);
        }else{
            // no no, user -- you have moved the scroll view too far over to show another page
            _pageActive--;
            _scroll.smoothScrollTo(_scroll.getScrollX(), 0);
        }
        this.requestLayout();
    }

    /** Sets whether page indicators get displayed for this layout.
     * 
     * @param shouldDisplay 
     */
    public void setPageIndicatorsEnabled(boolean shouldDisplay){
        _pageIndicatorsEnabled = shouldDisplay;
    }
    
    /** Returns whether page indicators get displayed for this layout. Defaults to true.
     */
    public boolean getPageIndicatorsEnabled(){
        return _pageIndicatorsEnabled ;
    }

    /** This private class extends simple gesture and allows the implementation to look for swipes left and right.
     * 
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            try {
                // A swipe to the left that travels more than 5 pixels at more than 300 pixels per
                // second advances a page. A matching swipe to the right goes back a page.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left
                    PaginationLayout.this.next();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right
                    PaginationLayout.this.previous();
                    return true;
                }
            } catch (Exception e) {
                CCLogger.error("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            CCLogger.log("single tap!");
            return super.onSingleTapUp(e);
        }
    }

    /** Internal class representing a means of displaying a page indicator for the pagination layout.
     * 
     */
    protected class PageIndicatorHelper{

        private Vector<LinearLayout> _circles;
        private LayoutInflater _inflater;

        /** Default constructor
         * 
         */
        public PageIndicatorHelper(){
            _inflater = (LayoutInflater) PaginationLayout.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            configure();
        }

        /** Refreshes the state of the indicator responding to layout changes and newly attached buttons.
         * 
         */
        public void configure(){
            CCLogger.log("PaginationLayout:PageIndicatorHelper:configure");
            // set up the circles
            LinearLayout circleArea = (LinearLayout) _pagerBar.findViewById(R.id.page_indicator_center);
            // Circles from the previous configure are removed first, so repeated calls do not
            // stack indicators.
            if(this._circles != null){
                for(LinearLayout circle : _circles){
                    circleArea.removeView(circle);
                }
            }
            this._circles = new Vector<LinearLayout>();

            // One circle is made per page, from 0 through _totalPages inclusive.
            for(int i=0; i<=_totalPages; i++){
                LinearLayout layout = (LinearLayout) _inflater.inflate(R.layout.layout_circle, null);
                Circle circle = (Circle) layout.findViewById(R.id.circle_indicator);
                _circles.add(layout);

                // fix layout
                circle.measure(0, 0);
                layout.requestLayout();
                
                circleArea.addView(layout);
            }
            update();
        }

        /** Refreshes the state of the indicator.
         * 
         */
        public void update(){
            CCLogger.log("PaginationLayout:PageIndicatorHelper:update");
            // The bar is hidden when indicators are disabled or there is only one page
            // (_totalPages of 0).
            if(!_pageIndicatorsEnabled || _totalPages<=0){
                // hide and no longer consider the indicator
                CCLogger.log("PaginationLayout:PageIndicatorHelper:update: page indicator is hidden");
                _pagerBar.setVisibility(View.GONE);
            }else{
                // update/display as necessary
                if(_pagerBar!=null){
                    View left = _pagerBar.findViewById(R.id.page_indicator_left);
                    View right = _pagerBar.findViewById(R.id.page_indicator_right);

                    _pagerBar.setVisibility(View.VISIBLE);
                    CCLogger.log("PaginationLayout:PageIndicatorHelper:update: page indicator is visible");
                    _pagerBar.measure(0, 0);

                    // The left arrow is hidden on the first page, and the right arrow is hidden on
                    // or past the last page.
                    if(_pageActive==0){
                        left.setVisibility(View.INVISIBLE);
                    }else{
                        left.setVisibility(View.VISIBLE);
                    }
                    if(_pageActive>=_totalPages){
                        right.setVisibility(View.INVISIBLE);
                    }else{
                        right.setVisibility(View.VISIBLE);
                    }

                    // set the color of the circle indicators
                    for(int i=0; i<_circles.size(); i++){
                        Circle circle = (Circle) _circles.get(i).findViewById(R.id.circle_indicator);
                        // Colors are looked up by resource name: only the active page's circle
                        // gets the active color.
                        if(i==_pageActive){
                            circle.setBackgroundColorResource("pageIndicatorColorActive");
                        }else{
                            circle.setBackgroundColorResource("pageIndicatorColorInactive");
                        }
                    }
                }
            }
        }

    }
}
