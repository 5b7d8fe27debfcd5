package com.pelnenix.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pelnenix.swc2012.client.ApplicationDelegate;

public class BitmapDrawableUtility {

    /**
     * Returns a new drawable whose bitmap is the source bitmap scaled to width x height pixels.
     * A source without a bitmap is returned as it is.
     */
    public static BitmapDrawable resize(float width, float height, BitmapDrawable source) {
        if (source == null || source.getBitmap() == null) {
            return source;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(source.getBitmap(), Math.round(width), Math.round(height), true);
        return new BitmapDrawable(ApplicationDelegate.getContext().getResources(), scaled);
    }
}
