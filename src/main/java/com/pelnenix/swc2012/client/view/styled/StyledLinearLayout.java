package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.ResourceProxy;

/**
 * Custom styled linear layout.  Pass in the background color, fade and alpha values
 * in its layout file.  The `refreshColorValues()` method is called when the view is made,
 * then is called again when the StyleManager associated with this view receives a
 * signal that the colors have potentially changed.
 */
public class StyledLinearLayout extends LinearLayout implements IStyleable {

    protected String _backgroundColor;
    protected String _backgroundColorFade;
    /**
     * Only read from the layout attribute, which defaults to 255. It is applied to the solid color
     * only, never to the gradient.
     */
    protected int _alpha; // 0-255

	public StyledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        initializeColors(context,attrs);
	}

    /**
     * Set up the colors based on the object configuration in its layout file.
     */
    public void initializeColors(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            //Set attributes
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StyledLinearLayout);
            this._backgroundColor   = arr.getString(R.styleable.StyledLinearLayout_backgroundColor);
            this._backgroundColorFade   = arr.getString(R.styleable.StyledLinearLayout_backgroundColorFade);
            this._alpha   = arr.getInt(R.styleable.StyledLinearLayout_backgroundAlpha, 255);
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
            if (this._backgroundColorFade != null) {
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                ResourceProxy.getInstance().getColor(this._backgroundColor),
                                ResourceProxy.getInstance().getColor(this._backgroundColorFade)
                        });
                gradientDrawable.setDither(true);

                // The first matching state wins and the empty state set matches every state. The
                // normal gradient must therefore be added last, or it would hide the selector
                // states.
                StateListDrawable fill = new StateListDrawable();
                int[] state_focused = {android.R.attr.state_focused};
                int[] state_pressed = {android.R.attr.state_pressed};
                int[] state_selected = {android.R.attr.state_selected};
                int[] state_normal = {};
                fill.addState(state_focused, getContext().getResources().getDrawable(android.R.drawable.list_selector_background));
                fill.addState(state_selected, getContext().getResources().getDrawable(android.R.drawable.list_selector_background));
                fill.addState(state_pressed, getContext().getResources().getDrawable(android.R.drawable.list_selector_background));
                fill.addState(state_normal, gradientDrawable);

                this.setBackgroundDrawable(fill);
            } else { // only set background color if no gradient is set.
                // Uses _alpha from 0 to 255, e.g. 128 gives roughly half-transparent.
                this.setBackgroundColor(ResourceProxy.getInstance().getColorWithAlpha(this._backgroundColor, this._alpha));
            }
        }
    }

    /**
     * This takes a color name, unlike View.setBackgroundColor(int), which takes a color value and
     * bypasses the stored name.
     */
    public void setBackgroundColor(String color) {
        this._backgroundColor = color;
        refreshColorValues();
    }

    public void setBackgroundColorFade(String color) {
        this._backgroundColorFade = color;
        refreshColorValues();
    }

    /**
     * Sets both names before a single refresh, avoiding an intermediate solid-color background.
     */
    public void setBackgroundGradient(String colorFrom, String colorTo) {
    	this._backgroundColor = colorFrom;
    	this._backgroundColorFade = colorTo;
    	refreshColorValues();
    }
}
