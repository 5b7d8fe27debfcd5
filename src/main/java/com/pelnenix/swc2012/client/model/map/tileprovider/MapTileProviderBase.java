package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.pelnenix.swc2012.client.model.map.MapTile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out map tiles to the tiles overlay. Loaded tiles are kept in a least-recently-used cache;
 * each finished request is reported to the tile request complete handler with
 * MapTile.MAPTILE_SUCCESS_ID or MapTile.MAPTILE_FAIL_ID.
 * <p>
 * getMapTile is called while drawing, so it never waits: a tile that is not cached yet gives null
 * and is loaded in the background. The cache is shared by the UI thread and the workers, so every
 * access to it is synchronized on it.
 */
public abstract class MapTileProviderBase implements IMapTileProviderCallback {

    /** Tiles kept when no draw has asked for more. */
    private static final int DEFAULT_CACHE_CAPACITY = 9;

    protected ITileSource _tileSource;
    protected Handler _tileRequestCompleteHandler;
    private boolean _useDataConnection = true;

    private int _cacheCapacity = DEFAULT_CACHE_CAPACITY;

    /** Access-ordered, so the eldest entry is the least recently used tile. */
    private final LinkedHashMap<MapTile, Drawable> _tileCache = new LinkedHashMap<MapTile, Drawable>(DEFAULT_CACHE_CAPACITY + 2, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<MapTile, Drawable> eldest) {
            return size() > _cacheCapacity;
        }
    };

    public MapTileProviderBase(final ITileSource aTileSource) {
        _tileSource = aTileSource;
    }

    /**
     * @return the tile if it is loaded, else null; a missing tile is requested in the background.
     */
    public abstract Drawable getMapTile(MapTile aTile);

    /**
     * Stops the background work. Called when the map view goes away.
     */
    public abstract void detach();

    public void setTileRequestCompleteHandler(final Handler aHandler) {
        _tileRequestCompleteHandler = aHandler;
    }

    public ITileSource getTileSource() {
        return _tileSource;
    }

    /**
     * Uses the new tile source from now on; tiles of the old source are dropped.
     */
    public void setTileSource(final ITileSource aTileSource) {
        _tileSource = aTileSource;
        clearTileCache();
    }

    public int getMinimumZoomLevel() {
        return _tileSource == null ? 0 : _tileSource.getMinimumZoomLevel();
    }

    public int getMaximumZoomLevel() {
        return _tileSource == null ? 0 : _tileSource.getMaximumZoomLevel();
    }

    public boolean useDataConnection() {
        return _useDataConnection;
    }

    public void setUseDataConnection(final boolean aMode) {
        _useDataConnection = aMode;
    }

    /**
     * Grows the cache so that it holds at least aTileCount tiles, e.g. all the tiles of one draw.
     * The cache never shrinks.
     */
    public void ensureCapacity(final int aTileCount) {
        synchronized (_tileCache) {
            if (aTileCount > _cacheCapacity) {
                _cacheCapacity = aTileCount;
            }
        }
    }

    public void clearTileCache() {
        synchronized (_tileCache) {
            _tileCache.clear();
        }
    }

    protected Drawable getCachedMapTile(final MapTile aTile) {
        synchronized (_tileCache) {
            return _tileCache.get(aTile);
        }
    }

    protected void putCachedMapTile(final MapTile aTile, final Drawable aDrawable) {
        synchronized (_tileCache) {
            _tileCache.put(aTile, aDrawable);
        }
    }

    /**
     * Caches the tile and tells the handler, so the view redraws with it.
     */
    @Override
    public void mapTileRequestCompleted(final MapTile aTile, final Drawable aDrawable) {
        putCachedMapTile(aTile, aDrawable);
        sendTileRequestResult(MapTile.MAPTILE_SUCCESS_ID);
    }

    @Override
    public void mapTileRequestFailed(final MapTile aTile) {
        sendTileRequestResult(MapTile.MAPTILE_FAIL_ID);
    }

    private void sendTileRequestResult(final int aWhat) {
        final Handler handler = _tileRequestCompleteHandler;
        if (handler != null) {
            handler.sendEmptyMessage(aWhat);
        }
    }
}
