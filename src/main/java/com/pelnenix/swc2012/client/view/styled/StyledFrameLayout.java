package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.ResourceProxy;

/**
 * Custom styled frame layout.  Pass in the background color values in its layout file.
 * The `refreshColorValues()` method is called when the view is made, then is called
 * again when the StyleManager associated with this view receives a signal that the
 * colors have potentially changed.
 */
public class StyledFrameLayout extends FrameLayout implements IStyleable {

    protected String _backgroundColor;
    protected String _backgroundColorFade;

    public StyledFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeColors(context,attrs);
    }

    /**
     * Set up the colors based on the object configuration in its layout file.
     */
    public void initializeColors(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            //Set attributes
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StyledFrameLayout);
            // Either name may be null if the attribute is absent from the layout.
            this._backgroundColor   = arr.getString(R.styleable.StyledFrameLayout_backgroundColor);
            this._backgroundColorFade   = arr.getString(R.styleable.StyledFrameLayout_backgroundColorFade);
            arr.recycle();
        }
        refreshColorValues();
    }

    /**
     * Refresh the colors to match what's in the ResourceProxy
     */
    public void refreshColorValues() {
        //Refresh colors on this level
        if (this._backgroundColor != null) {
            // The gradient runs top to bottom from _backgroundColor to _backgroundColorFade. A
            // fade color without a base color changes nothing.
            if (this._backgroundColorFade != null) {
                // A new drawable is built on every refresh, so updated proxy colors take effect.
                GradientDrawable fill = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                ResourceProxy.getInstance().getColor(this._backgroundColor),
                                ResourceProxy.getInstance().getColor(this._backgroundColorFade)
                        });
                fill.setDither(true);
                this.setBackgroundDrawable(fill);
            }
            else { // only set background color if no gradient is set.
                this.setBackgroundColor(ResourceProxy.getInstance().getColor(this._backgroundColor));
            }
        }
    }
}
