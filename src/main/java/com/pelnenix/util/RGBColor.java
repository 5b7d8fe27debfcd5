/*
 * Parses comma-separated "r,g,b" text into Android color ints; the static helpers build an
 * RGBColor from a string or a string resource and then use its parsed components or its packed
 * color. A component that Integer.parseInt cannot read makes construction throw
 * NumberFormatException.
 */
package com.pelnenix.util;

import android.graphics.Color;

import com.pelnenix.swc2012.client.ApplicationDelegate;

import java.util.Vector;

public class RGBColor
{

	int _red;
	int _green;
	int _blue;
	int _color;
	String _hexColor;

	public static int colorFromStringResource(int res)
	{
		String rgb = ApplicationDelegate.getSharedAppDelegate().getString( res );
		RGBColor colorObj = new RGBColor(rgb);
		return Color.rgb(colorObj._red, colorObj._green, colorObj._blue);
	}

	public static int colorFromStringResourceWithAlpha(int res, int alpha)
	{
		String rgb = ApplicationDelegate.getSharedAppDelegate().getString(res);
		RGBColor colorObj = new RGBColor(rgb);
		return Color.argb(alpha, colorObj._red, colorObj._green, colorObj._blue);
	}

	public static int colorFromComponents(int r, int g, int b)
	{
		return Color.rgb(r, g, b);
	}

	/**
	 * A null string yields 0 here, even though the string constructor itself would treat null as
	 * white.
	 */
	public static int colorFromString(String str)
    {
		int toReturn;
        if( str == null )
            toReturn = 0;
        else {
            RGBColor colorObj = new RGBColor(str);
            toReturn = colorObj.colorValue();
        }
		return toReturn;
	}

	public static int colorFromStringWithAlpha(String str, int alpha)
    {
		int toReturn;
        if( str == null )
            toReturn = 0;
        else {
            RGBColor colorObj = new RGBColor(str);
            toReturn = Color.argb(alpha, colorObj._red, colorObj._green, colorObj._blue );
        }
		return toReturn;
	}

	public RGBColor(String str)
	{
		// If no value is given, default to white
		String value = (str == null || str.equals(""))  ? "255,255,255" : str;

		// Only the first three components are read, each trimmed; " 10, 20,30" gives 10, 20 and
		// 30, which Color.rgb packs into 0xFF0A141E, with hex value "ff0a141e".
		Vector rgbVector = StringUtility.componentsSeparatedByString( value, "," );
		_red = Integer.parseInt(rgbVector.elementAt(0).toString().trim());
		_green = Integer.parseInt(rgbVector.elementAt(1).toString().trim());
		_blue = Integer.parseInt(rgbVector.elementAt(2).toString().trim());
		_color = Color.rgb(_red, _green, _blue);
		_hexColor = Integer.toHexString(_color);
	}

	/**
	 * Sets only the packed color and its hex text; the component fields stay 0, and the static
	 * helpers never use this constructor.
	 */
	public RGBColor(int r, int g, int b)
	{
		_color = Color.rgb(r,g,b);
		_hexColor = Integer.toHexString(_color);
	}

	public String hexValue()
	{
		return _hexColor;
	}

	public int colorValue()
	{
		return _color;
	}

}
