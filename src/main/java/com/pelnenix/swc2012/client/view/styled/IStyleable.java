package com.pelnenix.swc2012.client.view.styled;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This interface should be implemented by any view that can be
 * styled by the application, so that its colors can be refreshed.
 */
public interface IStyleable {

	/**
	 * Re-fetch the colors at the ResourceProxy level using the color
	 * names stored within this IStyleable. 
	 */
	public void refreshColorValues();

	/**
	 * Reads the color names from the AttributeSet.
	 */
	public void initializeColors(Context context, AttributeSet attrs);
}
