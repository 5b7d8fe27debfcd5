/*
 * ImageView whose background color is named in the layout and resolved through ResourceProxy when
 * the view is built and again on each refreshColorValues call.
 */
package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnenix.swc2012.R;
import com.pelnenix.util.ResourceProxy;

public class StyledImageView extends ImageView implements IStyleable {

	protected String _backgroundColor;

	public StyledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeColors(context, attrs);
	}

	public void initializeColors(Context context, AttributeSet attrs) {
		if (context != null && attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StyledImageView);
			this._backgroundColor = arr.getString(R.styleable.StyledImageView_backgroundColor);
			arr.recycle();
		}
		// Runs even when nothing was read, applying any name already stored.
		refreshColorValues();
	}

	public void refreshColorValues() {
		// Without a background name the view keeps its existing background.
		if (this._backgroundColor != null) {
			this.setBackgroundColor(ResourceProxy.getInstance().getColor(this._backgroundColor));
		}
	}
}
