/*
 * Provides the fallback behavior behind ResourceProxy. Strings resolve to null and colors to a
 * fixed default, each logging a warning, while bitmaps are loaded as PNG files through the runtime
 * class's getResourceAsStream. The display metrics captured at construction drive density scaling
 * of decoded bitmaps and the density value this class reports.
 */
package com.pelnenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.pelnenix.swc2012.client.model.map.MapViewConstants;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ResourceProxyBase implements MapViewConstants
{
	protected DisplayMetrics _displayMetrics;

	public ResourceProxyBase(Context context)
	{
		// A null context leaves the metrics null, which turns off bitmap scaling and makes
		// getDisplayMetricsDensity return 0.
		if (context != null)
		{
			_displayMetrics = context.getResources().getDisplayMetrics();
		}
	}
	
	public String getString(String resNameString)
	{
		CCLogger.warn("ResourceProxyBase.java:getString","resource string not resolved "+resNameString);
		return null;
	}

	public int getColor(String resNameString)
	{
		CCLogger.warn("ResourceProxyBase.java:getColor","resource string not resolved "+resNameString);
		return 0xFF888888;
	}
	
	public Bitmap getBitmap(String bitmapResourceName)
	{
		Bitmap result;

		InputStream is = null;

		try 
		{
			String resourcePath;
			// Any name containing ".png" is used as given; "logo" becomes "logo.png".
			if (bitmapResourceName.contains(".png"))
			{
				resourcePath = bitmapResourceName;
			}
			else
			{
				resourcePath = bitmapResourceName + ".png";
			}

			is = this.getClass().getResourceAsStream(resourcePath);

			// An unchecked IllegalArgumentException, so it passes out of getBitmap and getDrawable
			// to their callers.
			if (is == null )
				throw new IllegalArgumentException("Resource not found: "+resourcePath);

			BitmapFactory.Options options = null;

			if (_displayMetrics != null)
			{
				options = getBitmapOptions();
			}

			result = BitmapFactory.decodeStream(is, null, options);

		} finally {
			
			// Closes the stream whether or not decoding succeeded; an IOException from close is
			// ignored.
			if(is != null)
			{
				try 
				{
					is.close();
				} catch ( IOException ioe ) {
					
				}
			}
		}
		
		return result;
	}

	private BitmapFactory.Options getBitmapOptions()
	{
		BitmapFactory.Options result;

		try 
		{
			// The fields are read by reflection, so where they are absent the method returns null
			// and bitmaps decode without scaling. Setting inDensity to the default density and
			// inTargetDensity to the device's densityDpi makes the decoder scale the image to the
			// screen.
			Field defaultDensityField = DisplayMetrics.class.getDeclaredField("DENSITY_DEFAULT");
			Field bitmapInDensity = BitmapFactory.Options.class.getDeclaredField("inDensity");
			Field bitmapInTargetDensity = BitmapFactory.Options.class.getDeclaredField("inTargetDensity");
			Field displayMetricsDensityDPI = DisplayMetrics.class.getDeclaredField("densityDpi");

			result = new BitmapFactory.Options();

			bitmapInDensity.setInt(result, defaultDensityField.getInt(null));
			bitmapInTargetDensity.setInt(result, displayMetricsDensityDPI.getInt(_displayMetrics));

		} catch ( IllegalAccessException e ) {
			result = null;

		} catch ( NoSuchFieldException e ) {
			result = null;

		}

		return result;
	}

	public Drawable getDrawable( String drawableResourceName )
	{
		Bitmap b = getBitmap(drawableResourceName);

		// Wraps whatever getBitmap returns, so a missing resource throws from here as well.
		return new BitmapDrawable(b);
	}

	public float getDisplayMetricsDensity()
	{
		float result;
		if (_displayMetrics != null)
		{
			result = _displayMetrics.density;
		}
		else
		{
			CCLogger.error("ResourceProxyBase cannot determine metrics density without metrics object!");
			result = 0;
		}

		return result;
	}
}
