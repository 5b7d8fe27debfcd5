package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnenix.util.CCLogger;

/**
 * Base of tile sources whose tiles are bitmap files. Subclasses decide the relative file name of
 * a tile.
 */
public abstract class BitmapTileSourceBase implements ITileSource {

    private final String _name;
    private final int _minimumZoomLevel;
    private final int _maximumZoomLevel;
    private final int _tileSizePixels;
    private final String _imageFilenameEnding;

    /**
     * @param aName
     *            the name of the source
     * @param ctString
     *            a label key for the source; nothing in this class reads it
     * @param aZoomMinLevel
     *            the lowest zoom level with tiles (may be negative)
     * @param aZoomMaxLevel
     *            the highest zoom level with tiles
     * @param aTileSizePixels
     *            the side of a square tile in pixels
     * @param aImageFilenameEnding
     *            the ending of the tile files, e.g. ".png"
     */
    public BitmapTileSourceBase(final String aName, final String ctString, final int aZoomMinLevel,
            final int aZoomMaxLevel, final int aTileSizePixels, final String aImageFilenameEnding) {
        _name = aName;
        _minimumZoomLevel = aZoomMinLevel;
        _maximumZoomLevel = aZoomMaxLevel;
        _tileSizePixels = aTileSizePixels;
        _imageFilenameEnding = aImageFilenameEnding;
    }

    @Override
    public String name() {
        return _name;
    }

    /**
     * @return the folder the relative tile names start with; the name of the source by default
     */
    public String pathBase() {
        return _name;
    }

    public String imageFilenameEnding() {
        return _imageFilenameEnding;
    }

    @Override
    public int getMinimumZoomLevel() {
        return _minimumZoomLevel;
    }

    @Override
    public int getMaximumZoomLevel() {
        return _maximumZoomLevel;
    }

    @Override
    public int getTileSizePixels() {
        return _tileSizePixels;
    }

    @Override
    public Drawable getDrawable(final String aFilePath) {
        try {
            // decodeFile returns null for a missing or undecodable file.
            final Bitmap bitmap = BitmapFactory.decodeFile(aFilePath);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        } catch (final OutOfMemoryError e) {
            CCLogger.error("BitmapTileSourceBase.java:getDrawable", "OutOfMemoryError loading tile " + aFilePath);
            System.gc();
        }
        return null;
    }
}
