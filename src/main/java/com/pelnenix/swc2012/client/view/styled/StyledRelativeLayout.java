package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.ResourceProxy;

/**
 * Custom styled relative layout. Pass in the background color values in its layout file.
 * The `refreshColorValues()` method is called when the view is made, then is called
 * again when the StyleManager associated with this view receives a signal that the
 * colors have potentially changed.
 */
public class StyledRelativeLayout extends RelativeLayout implements IStyleable {

    protected String _backgroundColor;
    protected String _backgroundColorFade;

    public StyledRelativeLayout(Context context) {
        super(context);
        initializeColors(context, null);
    }

    public StyledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeColors(context, attrs);
    }

    public StyledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeColors(context, attrs);
    }

    /**
     * Set up the colors based on the object configuration in its layout file.
     */
    public void initializeColors(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StyledRelativeLayout);
            // Either name may be null if the attribute is absent from the layout.
            this._backgroundColor = arr.getString(R.styleable.StyledRelativeLayout_backgroundColor);
            this._backgroundColorFade = arr.getString(R.styleable.StyledRelativeLayout_backgroundFadeColor);
            arr.recycle();
        }
        refreshColorValues();
    }

    /**
     * Refresh the colors to match what's in the ResourceProxy
     */
    public void refreshColorValues() {
        if (this._backgroundColor != null) {
            // The gradient runs top to bottom from _backgroundColor to _backgroundColorFade.
            if (this._backgroundColorFade != null) {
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
