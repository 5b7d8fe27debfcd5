package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.client.model.IBroadcastReceiverDelegate;
import com.pelnenix.swc2012.client.model.map.MapTile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A tile provider that asks its modules in list order. A tile that is not cached goes to the
 * first module; when a module fails, the next one is asked, and when the last one fails the
 * request fails.
 */
public class MapTileProviderArray extends MapTileProviderBase {

    /** The modules, asked in this order. Subclasses fill it in their constructors. */
    protected final List<MapTileFilesystemProvider> _tileProviderList = new ArrayList<MapTileFilesystemProvider>();

    /** Tiles being loaded, with the index of the module working on each. Guarded by itself. */
    private final HashMap<MapTile, Integer> _workingTiles = new HashMap<MapTile, Integer>();

    /**
     * @param aRegisterReceiver
     *            the broadcast delegate of the caller; this class registers no receivers itself
     */
    public MapTileProviderArray(final ITileSource aTileSource, final IBroadcastReceiverDelegate aRegisterReceiver) {
        super(aTileSource);
    }

    @Override
    public Drawable getMapTile(final MapTile aTile) {
        final Drawable cached = getCachedMapTile(aTile);
        if (cached != null) {
            return cached;
        }
        // A tile already on its way is not asked for twice.
        synchronized (_workingTiles) {
            if (_workingTiles.containsKey(aTile)) {
                return null;
            }
            _workingTiles.put(aTile, Integer.valueOf(-1));
        }
        requestFromNextProvider(aTile);
        return null;
    }

    @Override
    public void mapTileRequestCompleted(final MapTile aTile, final Drawable aDrawable) {
        // Cached (by super) before it leaves the working set, so a draw in between does not ask
        // again.
        super.mapTileRequestCompleted(aTile, aDrawable);
        synchronized (_workingTiles) {
            _workingTiles.remove(aTile);
        }
    }

    @Override
    public void mapTileRequestFailed(final MapTile aTile) {
        requestFromNextProvider(aTile);
    }

    @Override
    public void detach() {
        for (final MapTileFilesystemProvider provider : _tileProviderList) {
            provider.detach();
        }
        synchronized (_workingTiles) {
            _workingTiles.clear();
        }
    }

    @Override
    public void setTileSource(final ITileSource aTileSource) {
        super.setTileSource(aTileSource);
        for (final MapTileFilesystemProvider provider : _tileProviderList) {
            provider.setTileSource(aTileSource);
        }
    }

    /**
     * Hands the tile to the module after the one that had it. With no module left the tile leaves
     * the working set and the failure is reported.
     */
    private void requestFromNextProvider(final MapTile aTile) {
        final MapTileFilesystemProvider next;
        synchronized (_workingTiles) {
            final Integer current = _workingTiles.get(aTile);
            // The request was dropped by detach.
            if (current == null) {
                return;
            }
            final int nextIndex = current.intValue() + 1;
            if (nextIndex < _tileProviderList.size()) {
                next = _tileProviderList.get(nextIndex);
                _workingTiles.put(aTile, Integer.valueOf(nextIndex));
            } else {
                next = null;
                _workingTiles.remove(aTile);
            }
        }
        if (next != null) {
            next.loadMapTileAsync(aTile, this);
        } else {
            super.mapTileRequestFailed(aTile);
        }
    }
}
