/*
 * Reads four color names from the layout attributes into fields, then refreshColorValues resolves
 * each name through ResourceProxy.getInstance().getColor and applies it. A later call to
 * refreshColorValues resolves the same names again, so the view follows changes in ResourceProxy's
 * colors.
 */
package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.ResourceProxy;

/**
 * Custom styled text view. Pass in the text, link and background color values in its layout
 * file; a background fade color makes the background a top to bottom gradient.
 */
public class StyledTextView extends TextView implements IStyleable {

    protected String _textColor;
    protected String _backgroundColor;
    protected String _backgroundColorFade;
    protected String _linkColor;

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeColors(context, attrs);
    }

    public void initializeColors(Context context, AttributeSet attrs) {
        // Without attributes every field stays null, and refreshColorValues then changes nothing.
        if (context != null && attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
            this._textColor = arr.getString(R.styleable.StyledTextView_textColor);
            this._backgroundColor = arr.getString(R.styleable.StyledTextView_backgroundColor);
            this._backgroundColorFade = arr.getString(R.styleable.StyledTextView_backgroundFadeColor);
            this._linkColor = arr.getString(R.styleable.StyledTextView_linkTextColor);
            // Recycled only after all four reads, because a recycled TypedArray must not be read
            // again.
            arr.recycle();
        }
        refreshColorValues();
    }

    public void refreshColorValues() {
        // A null color name leaves that color as it currently is.
        if (this._backgroundColor != null) {
            if (this._backgroundColorFade != null) {
                // The first color is the top of the gradient and the fade color is the bottom.
                GradientDrawable fill = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                ResourceProxy.getInstance().getColor(this._backgroundColor),
                                ResourceProxy.getInstance().getColor(this._backgroundColorFade)
                        });
                // Dithering reduces visible banding in the gradient.
                fill.setDither(true);
                this.setBackgroundDrawable(fill);
            }
            else {
                // Used only when there is no fade color, and it replaces any earlier gradient
                // drawable.
                this.setBackgroundColor(ResourceProxy.getInstance().getColor(this._backgroundColor));
            }
        }
        // Text and link colors are applied independently of the background and of each other.
        if (this._textColor != null) {
            this.setTextColor(ResourceProxy.getInstance().getColor(this._textColor));
        }
        if (this._linkColor != null) {
            this.setLinkTextColor(ResourceProxy.getInstance().getColor(this._linkColor));
        }
    }
}
