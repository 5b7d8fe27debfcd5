/*
 * EditText whose background, text and link colors are given as names in the layout and resolved
 * through ResourceProxy. The names are read once when the view is built, and refreshColorValues
 * applies them again whenever StyleManager sees new settings.
 */
package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.ResourceProxy;

public class StyledEditText extends EditText implements IStyleable {

	protected String _textColor;
	protected String _backgroundColor;
	protected String _linkColor;

	public StyledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeColors(context, attrs);
	}

	public void initializeColors(Context context, AttributeSet attrs) {
		if (context != null && attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StyledEditTextView);
			this._backgroundColor = arr.getString(R.styleable.StyledEditTextView_backgroundColor);
			this._textColor = arr.getString(R.styleable.StyledEditTextView_textColor);
			this._linkColor = arr.getString(R.styleable.StyledEditTextView_linkColor);

			arr.recycle();
		}
		// Runs even with null arguments, so any stored names are applied again.
		refreshColorValues();
	}

	public void refreshColorValues() {
		// Each color is set only when its name was given; a missing attribute leaves the widget's
		// own default.
		if (this._backgroundColor != null) {
			this.setBackgroundColor(ResourceProxy.getInstance().getColor(this._backgroundColor));
		}
		if (this._textColor != null) {
			this.setTextColor(ResourceProxy.getInstance().getColor(this._textColor));
		}
		if (this._linkColor != null) {
			this.setLinkTextColor(ResourceProxy.getInstance().getColor(this._linkColor));
		}
	}
}
