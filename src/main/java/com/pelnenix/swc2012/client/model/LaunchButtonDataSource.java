package com.pelnenix.swc2012.client.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;

import java.util.List;

/**
 * Serves as the data source for displaying launch button objects (or LinearLayouts, to be accurate).
 */
public class LaunchButtonDataSource
{
    protected List<?>       _launchItems;
    protected LayoutInflater _inflater;
    protected final String  _launchItemHighlightStateSuffix;

    public LaunchButtonDataSource()
    {
        _launchItemHighlightStateSuffix = "_highlight";
        // The list is queried at construction, so indexes are valid as soon as the object exists.
        this.refreshLaunchItems();
    }

    public void onDestroy()
    {
        // After this, getLaunchItemLayout with a non-negative index needs refreshLaunchItems to
        // have run again, since it reads the list size.
        _launchItems = null;
    }

    //====================================================================================================

    /**
     * If the index is less than 0, return a buffer button (used to fill out the rest of the row in full view).
     * If the index is out of bounds, or no launch item is found, return null.
     *
     * @param  index The cell at this index
     * @return LinearLayout A LinearLayout containing the launch button, or an invisible buffer item for a negative index.
     */
    public LinearLayout getLaunchItemLayout(int index, Context context)
    {
        LinearLayout buttonLayout = null;

        // A null context returns null for every index, including negative ones, because nothing
        // can be inflated without it.
        if (context == null)
        {
            buttonLayout = null;
        }
        else if (index < 0)
        {
            // Negative indexes are handled before the bounds check, so buffer items never touch
            // the list.
            buttonLayout = this.getBufferItem(context);
        }
        else if (index >= _launchItems.size())
        {
            CCLogger.error("LaunchButtonHelper:index " + index + " is out of bounds for launchItems list (size " + _launchItems.size() + ")" );
            buttonLayout = null;
        }
        else if (!(_launchItems.get(index) instanceof LaunchItem))
        {
            CCLogger.error("LaunchButtonHelper:Item in list is not of class LaunchItem");
            buttonLayout = null;
        }
        else
        {
            // The list is untyped (List<?>), so the instanceof check above is what keeps this cast
            // from throwing.
            LaunchItem theLaunchItem = (LaunchItem) _launchItems.get(index);

            if (theLaunchItem == null)
            {
                CCLogger.error("LaunchButtonHelper:getView no launch item found");
                buttonLayout = null;
            }
            else
            {
                // The inflater is cached from the first context seen and reused for later calls,
                // including getBufferItem.
                if (_inflater == null)
                {
                    if(context != null)
                    {
                        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    }
                }

                // An empty state array matches any state, and both ColorStateList and
                // StateListDrawable use the first matching entry, so state_normal must stay last
                // in each.
                int[] state_focused = { android.R.attr.state_focused };
                int[] state_selected = { android.R.attr.state_selected };
                int[] state_pressed = { android.R.attr.state_pressed };
                int[] state_normal = {};

                buttonLayout = (LinearLayout) _inflater.inflate(R.layout.launch_button_layout, null);
                Button launchBtn = (Button) buttonLayout.findViewById(R.id.launch_button);
                launchBtn.setMaxLines(2);
                // The tag carries the LaunchItem so it can be read back from the button view.
                launchBtn.setTag(theLaunchItem);
                launchBtn.setHint(theLaunchItem.getName());
                launchBtn.setText(theLaunchItem.getDisplayName());
                launchBtn.setTypeface(Typeface.DEFAULT_BOLD);
                int textColor = ResourceProxy.getInstance().getColor("launchButtonTextColor");
                int textColorHighlight = ResourceProxy.getInstance().getColor("launchButtonTextHighlightColor");

                // Focused, pressed or selected shows launchButtonTextHighlightColor; anything else
                // falls through to launchButtonTextColor.
                ColorStateList buttonTextColor = new ColorStateList(
                        new int [][] {
                                state_focused,
                                state_pressed,
                                state_selected,
                                state_normal
                        },
                        new int[] { textColorHighlight, textColorHighlight, textColorHighlight, textColor }
                );

                launchBtn.setTextColor(buttonTextColor);

                // Start fetching the icon; a non-null path means it can be loaded locally.
                String buttonImagePath = FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(theLaunchItem.getAssetFileName());
                // With a null path no drawable is attached and the button shows its text only.
                if (buttonImagePath != null)
                {
                    BitmapDrawable thisImageBitmapDrawable =   FileCacheHelper.getInstance().loadBitmapImage(theLaunchItem.getAssetFileName(), context);

                    // We need to add _highlight.png to the end of the assetFileName.

                    String highlightedImage = theLaunchItem.getAssetFileName();
                    // remove the suffix if it is there
                    if (highlightedImage.endsWith(".png") || highlightedImage.endsWith(".jpg"))
                    {
                        // Example: "map.jpg" becomes "map", then "map_highlight.png". The match is
                        // case-sensitive, and any other extension is kept: "map.gif" gives
                        // "map.gif_highlight.png".
                        highlightedImage = highlightedImage.substring(0, highlightedImage.length()-4);
                    }
                    // add _highlight.png
                    highlightedImage += _launchItemHighlightStateSuffix + ".png";

                    BitmapDrawable anotherImageBitmapDrawable = FileCacheHelper.getInstance().loadBitmapImage(highlightedImage, context);

                    StateListDrawable drawable = new StateListDrawable();
                    // Without a highlight image only the normal state is registered, so the button
                    // looks the same in every state.
                    if (anotherImageBitmapDrawable != null)
                    {
                        // focused, selected and pressed states all use the highlighted image
                        drawable.addState(state_focused, anotherImageBitmapDrawable);
                        drawable.addState(state_selected, anotherImageBitmapDrawable);
                        drawable.addState(state_pressed, anotherImageBitmapDrawable);
                    }
                    // this is the lowest level image and the last we add.
                    drawable.addState(state_normal, thisImageBitmapDrawable);
                    if (thisImageBitmapDrawable != null)
                    {
                        // setCompoundDrawables draws nothing for a drawable without bounds, so
                        // they are taken from the normal image's intrinsic size.
                        Rect bounds = new Rect(0, 0,  thisImageBitmapDrawable.getIntrinsicWidth(),  thisImageBitmapDrawable.getIntrinsicHeight());
                        drawable.setBounds( bounds );
                    }
                    launchBtn.setCompoundDrawables(null, drawable, null, null);
                }
                buttonLayout.requestLayout();
            }
        }

        return buttonLayout;
    }

    /**
     * Creates an invisible buffer item, used to fill out the rest of a row and to measure item sizes.
     *
     * @return LinearLayout An inflated launch button layout, set invisible.
     */
    private LinearLayout getBufferItem(Context context)
    {
        LinearLayout bufferLayout = null;

        if (_inflater == null)
        {
            _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        bufferLayout = (LinearLayout) _inflater.inflate(R.layout.launch_button_layout, null);
        // INVISIBLE, not GONE, so the buffer still occupies its slot in the row.
        bufferLayout.setVisibility(View.INVISIBLE);

        return bufferLayout;
    }

    //====================================================================================================

    /**
     * Loads the launch items, ordered by sequence number.
     */
    public void refreshLaunchItems()
    {
        // No criteria means every row; the ascending sequence number order is the index order
        // getLaunchItemLayout uses.
        List<LaunchItem> launchItems =
            SyncObject.findByCriteria(LaunchItem.class, null, LaunchItem.COL_SEQUENCE_NUMBER + " ASC");

        CCLogger.log("LaunchButtonHelper:Found " + launchItems.size() + " launch items from query");
        _launchItems = launchItems;
    }

    public List<?> getLaunchItems()
    {
        return _launchItems;
    }

    //====================================================================================================
    //====================================================================================================

    //we're going to create a buffer output item, let it fill it out itself and return that
    public int getItemWidth(View peerView)
    {
        int returnValue = 0;
        // Returns 0 for a null view.
        if (peerView != null)
        {
            LinearLayout bufferItem = getBufferItem(peerView.getContext());
            // UNSPECIFIED lets the item take its natural size. Example: a measured width of 120
            // with left and right padding of 8 each gives 136.
            bufferItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            returnValue = bufferItem.getMeasuredWidth() + bufferItem.getPaddingLeft() + bufferItem.getPaddingRight();
        }

        return returnValue;
    }

    //we're going to create a buffer output item, let it fill it out itself and return that
    public int getItemHeight(View peerView)
    {
        int returnValue = 0;
        // Returns 0 for a null view.
        if (peerView == null)
        {
        }
        else
        {
            LinearLayout bufferItem = getBufferItem(peerView.getContext());
            bufferItem.measure(peerView.getHeight(), peerView.getWidth());
            Button bufferButton = (Button) bufferItem.findViewById(R.id.launch_button);

            // Text size is rounded up to whole pixels before it is added, e.g. 14.2 becomes 15.
            int intTextSize = (int) Math.ceil(bufferButton.getTextSize());
            returnValue = bufferItem.getMeasuredHeight() + bufferItem.getPaddingTop() + bufferItem.getPaddingBottom()
                        + intTextSize;
        }
        return returnValue;
    }
}
