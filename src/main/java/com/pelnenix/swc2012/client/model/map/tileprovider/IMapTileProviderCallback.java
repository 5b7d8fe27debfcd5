package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.client.model.map.MapTile;

/**
 * How a tile module reports the end of a tile request. Both methods may be called from a worker
 * thread.
 */
public interface IMapTileProviderCallback {

    /**
     * The tile was loaded.
     */
    public void mapTileRequestCompleted(MapTile aTile, Drawable aDrawable);

    /**
     * The tile could not be loaded.
     */
    public void mapTileRequestFailed(MapTile aTile);
}
