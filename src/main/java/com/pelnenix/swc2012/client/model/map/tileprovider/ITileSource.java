package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.client.model.map.MapTile;

/**
 * Describes a set of map tiles: where each tile lives relative to a base path, which zoom levels
 * exist, how big a tile is and how a tile file becomes a Drawable.
 */
public interface ITileSource {

    /**
     * @return the name of this tile source
     */
    public String name();

    /**
     * @return the path of the tile relative to the provider's base path
     */
    public String getTileRelativeFilenameString(MapTile aTile);

    /**
     * Decodes the tile file at the given path.
     * 
     * @return the tile, or null if the file could not be decoded
     */
    public Drawable getDrawable(String aFilePath);

    public int getMinimumZoomLevel();

    public int getMaximumZoomLevel();

    public int getTileSizePixels();
}
