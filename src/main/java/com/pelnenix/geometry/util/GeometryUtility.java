/*
 * Converts text such as "{{10,20},{30,40}}" into an Android Rect, reading x, y, width and height
 * and turning them into left, top, right and bottom edges.
 */
package com.pelnenix.geometry.util;

import akme.mobile.util.StringUtil;

import android.graphics.Rect;

import java.util.StringTokenizer;

public class GeometryUtility {

    public static Rect rectangleFromString(String text)
    {
        Rect retVal = null;
        
        if (text == null) {
            return new Rect();
        }
        
        int x = 0, y = 0, width = 0, height = 0;
        // Any other brace count leaves all four values at zero, giving an empty Rect.
        if (StringUtil.count(text, '{') == 3 && StringUtil.count(text, '}') == 3)
        {
            text = StringUtil.replaceAll(text, "{", "");
            text = StringUtil.replaceAll(text, "}", "");
            StringTokenizer tokens = new StringTokenizer(text, ",");
            if (tokens.hasMoreElements()) {
                x = Integer.parseInt(tokens.nextToken().trim());
                y = Integer.parseInt(tokens.nextToken().trim());
                width  = Integer.parseInt(tokens.nextToken().trim());
                height = Integer.parseInt(tokens.nextToken().trim());
            }
        }
        
        // Width and height are added to the origin, so the example gives Rect(10, 20, 40, 60).
        retVal = new Rect(x,y, x + width,y + height);
        return retVal;
    }

}
