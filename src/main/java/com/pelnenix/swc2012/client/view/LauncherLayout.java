/*
 * Builds a paged grid of launch buttons on top of PaginationLayout. When the superclass reports a
 * new size, refreshTotalPages works out how many buttons fit across and down, and pads the view to
 * center the grid. A following layout pass with changed bounds then rebuilds a TableLayout with
 * one row per fitting row and puts it in the scroll view, placing later pages to the right of
 * earlier ones. The per-page counts are the state these steps share, so buttons appear only after
 * a size has been measured. Each rebuild and each return to visibility fades the whole layout in.
 */
package com.pelnenix.swc2012.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.model.LaunchButtonDataSource;
import com.pelnenix.util.CCLogger;

import java.util.Iterator;
import java.util.Vector;

/**
 * The LauncherLayout displays a table of launch buttons. It automatically paginates the buttons when they can no
 * longer fit in the bounds of the container.
 */

public class LauncherLayout extends PaginationLayout  {

    /**
     * Created once, then emptied and refilled on later rebuilds.
     */
    protected TableLayout _table;
    private LaunchButtonDataSource _dataSource;
    protected LinearLayout _bar;
    /**
     * Columns and rows per page. Both stay 0 until refreshItemsPerPage finds a size that fits at
     * least one button, and layoutLaunchButtons builds nothing while either is 0.
     */
    private int _launchItemsPerPageX = 0;
    private int _launchItemsPerPageY = 0;
    
    public LauncherLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        // Runs after the PaginationLayout constructor, so the scroll view and indicator helper
        // used here already exist.
        initializeLaunchButtons(getContext());       
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Replays the fade-in each time the window becomes visible again, not only after a
        // rebuild.
        if(visibility == View.VISIBLE){
            animateIcons();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Buttons are rebuilt only when the bounds changed. The counts they use come from
        // refreshTotalPages, which the superclass calls from onSizeChanged before this layout
        // pass.
        if(changed){
            layoutLaunchButtons(getContext());
            if(_table!=null){
                _table.layout(left, top, right, bottom);
            }
        }

        // Runs last, so the superclass updates the page indicators and lays out its bar after the
        // table is placed.
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected int refreshTotalPages(int width, int height){
        int toReturn = 0;
        CCLogger.log("LauncherLayout:refreshTotalPages");
        refreshItemsPerPage(width, height);
        
        if(_dataSource!=null){
            int totalSpacesAvailable = (_launchItemsPerPageX*_launchItemsPerPageY);
        
            if(totalSpacesAvailable<1){
                totalSpacesAvailable = 0;
            }
        
            int dataSourceItems = _dataSource.getLaunchItems().size();
        
            // Example: 10 items on a page of 3 by 2 give ceil(10/6) = 2 pages, stored as last page
            // index 1. With no items or no space, the method returns 0 and leaves _totalPages as
            // it was.
            if(dataSourceItems>=1 && totalSpacesAvailable>=1){
                toReturn = (int) Math.ceil((double)dataSourceItems/(double)totalSpacesAvailable);
                CCLogger.log("LauncherLayout: Calculated "+toReturn+" total pages");
                _totalPages = toReturn-1;
            }
        }
        return toReturn;
    }
    
    /**
     * Returns true only when at least one column and one row fit. In that case it also centers the
     * grid through padding.
     */
    private boolean refreshItemsPerPage(int width, int height){
        boolean toReturn = false;
        if(_dataSource!=null){
   
            // ok lets figure out how many launch items fit per page
            int availableHeight = height-this.getPaddingBottom();
            // Item sizes come from the data source for this view. A zero size in either direction
            // leaves the previous counts untouched.
            int itemWidth = _dataSource.getItemWidth(this);
            int itemHeight = _dataSource.getItemHeight(this);

            if(itemWidth!=0 && itemHeight!=0 && width>0 && availableHeight>0){
                // Example: width 500 and item width 120 give floor(4.17) = 4 columns.
                _launchItemsPerPageX = (int)Math.floor((float)width/(float)itemWidth);
                _launchItemsPerPageY = (int)Math.floor((float)availableHeight/(float)itemHeight);
                _launchItemsPerPageX = (_launchItemsPerPageX<0) ? 0 : _launchItemsPerPageX;
                _launchItemsPerPageY = (_launchItemsPerPageY<0) ? 0: _launchItemsPerPageY;

                if(_launchItemsPerPageX>=1 && _launchItemsPerPageY>=1){
                    CCLogger.log("LauncherLayout:found "+_launchItemsPerPageX+" items per page X and "+_launchItemsPerPageY+" items per page Y");
                    // Leftover space after whole items, capped at one item's size. In the example,
                    // 500 - 4*120 = 20 pixels, split as 10 on the left and 10 on the right.
                    int spaceX = width-(_launchItemsPerPageX*itemWidth);
                    int spaceY = availableHeight-(_launchItemsPerPageY*itemHeight);
                    spaceY = spaceY > itemHeight ? itemHeight : spaceY;
                    spaceX = spaceX > itemWidth ? itemWidth : spaceX;
                    // Half the vertical leftover becomes the scroll view's top padding; its other
                    // sides keep their padding.
                    _scroll.setPadding(_scroll.getPaddingLeft(), spaceY/2, _scroll.getPaddingRight(), _scroll.getPaddingBottom());
                    
                    if(spaceX>0||spaceY>0){
                        this.setPadding(spaceX/2, this.getPaddingTop(), spaceX/2, this.getPaddingBottom());
                    }
                    toReturn = true;
                }              
            }
        }
        return toReturn;
    }
    
    /**Utility method to layout buttons inside the frame
     * 
     * @param context
     */
    private void layoutLaunchButtons(Context context){
        CCLogger.log("LauncherLayout:layoutLaunchButtons");
        // Both counts must be at least 1, or the modulo steps below would divide by zero.
        if(_launchItemsPerPageX>=1 && _launchItemsPerPageY>=1){
            if(_dataSource!=null && context!=null){
                if(_table==null){
                    _table = new TableLayout(context);
                    _table.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    _table.setGravity(Gravity.TOP | Gravity.LEFT);
                    _table.setMinimumHeight(100);
                    _table.setMinimumWidth(100);
                }else{
                    _table.removeAllViews();
                }

                // preliminaries for making buttons go into rows
                Vector<TableRow> rows = new Vector<TableRow>(_launchItemsPerPageY);
        
                for(int i=0; i<_launchItemsPerPageY; i++){
                    TableRow row = new TableRow(context);
                    row.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    rows.insertElementAt(row, i);
                    _table.addView(row);
                }

                // place buttons in rows.
                Iterator<TableRow> rowIt = rows.iterator();
                TableRow thisRow = rowIt.next();
                for(int i = 0; i<_dataSource.getLaunchItems().size(); i++){
                    // Starts a new row every X items. When all rows are used, the iterator wraps
                    // to the first row, so later pages extend the rows to the right. Example: X=3,
                    // Y=2 and 8 items put items 0-2 in row one, 3-5 in row two and 6-7 back in row
                    // one.
                    if(i%_launchItemsPerPageX == 0 && i>0){
                        if(!rowIt.hasNext()){
                            rowIt=rows.iterator();
                        }
                        thisRow=rowIt.next();
                        if(thisRow==null){
                            CCLogger.error("LauncherLayout:Got null when trying to get thisRow value from iterator. bailing.");
                            break;
                        }
                    }
                
                    // check for nulls before adding
                    LinearLayout button = _dataSource.getLaunchItemLayout(i, getContext());
                    if(button != null){
                        button = _dataSource.getLaunchItemLayout(i, getContext());
                        thisRow.addView(button);                       
                    }else{
                        CCLogger.error("LauncherLayout:Null button was found at index "+i+".  Skipping.");
                    }
                }
                
                // lets see about buffers
                for(TableRow row : rows){
                    int itemCount = row.getChildCount();
                    while(itemCount % _launchItemsPerPageX !=0){
                        LinearLayout button = _dataSource.getLaunchItemLayout(-1, getContext());
                        CCLogger.log("Made a buffer item for row "+row.toString());
                        row.addView(button);
                        itemCount = row.getChildCount();
                    }
                }

                if(_table != null){
                    // forcibly measure layout bounds
                    clear();
                    addView(_table);
                    _table.measure(0, 0);
                    animateIcons();
                }
            }
        }else{
            CCLogger.warn("LauncherLayout: could not fit any launch items on the page!");
        }
    }

    /** Call this method to position and build the launch buttons.
     * 
     */
    public void initializeLaunchButtons(Context context){
        // Replaces any previous data source. The buttons themselves appear only after the layout
        // pass this requests.
        _dataSource = new LaunchButtonDataSource();
        requestLayout();
        // _totalPages may still hold its earlier value here; the indicators are rebuilt again when
        // onSizeChanged runs.
        _indicatorHelper.configure();
    }
    
    /** Call this to animate the icons in.
     * 
     */
    public void animateIcons(){
        CCLogger.log("LauncherLayout:animateIcons");
        // Loads the animation anew on every call and runs it on the whole layout, not on each
        // icon.
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), com.pelnenix.swc2012.R.anim.fade_in);
        this.startAnimation(fadeIn);
    }
}
