package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.client.model.IBroadcastReceiverDelegate;
import com.pelnenix.swc2012.client.model.map.MapTile;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A tile module that reads tiles from files below a base folder. The file of a tile is
 * <base>/<relative name from the tile source><extension>; it is decoded on a worker thread and the
 * result goes to the callback given with the request.
 */
public class MapTileFilesystemProvider {

    private static final int NUMBER_OF_THREADS = 2;

    private volatile ITileSource _tileSource;
    private volatile File _tileBaseFilePath;
    private volatile String _tilePathExtension;

    /** Created on the first request after construction or detach. Guarded by this. */
    private ExecutorService _executor;

    /**
     * @param aRegisterReceiver
     *            the broadcast delegate of the caller; reading files needs no receivers
     */
    public MapTileFilesystemProvider(final IBroadcastReceiverDelegate aRegisterReceiver, final ITileSource aTileSource) {
        _tileSource = aTileSource;
    }

    public void setTileBaseFilePath(final File aBasePath) {
        _tileBaseFilePath = aBasePath;
    }

    /**
     * @param aExtension
     *            appended to the relative tile name; null appends nothing
     */
    public void setTilePathExtension(final String aExtension) {
        _tilePathExtension = aExtension;
    }

    public void setTileSource(final ITileSource aTileSource) {
        _tileSource = aTileSource;
    }

    public int getMinimumZoomLevel() {
        final ITileSource source = _tileSource;
        return source == null ? 0 : source.getMinimumZoomLevel();
    }

    public int getMaximumZoomLevel() {
        final ITileSource source = _tileSource;
        return source == null ? 0 : source.getMaximumZoomLevel();
    }

    /**
     * Queues the tile for loading. A tile outside the source's zoom levels, or with no source,
     * fails at once.
     */
    public void loadMapTileAsync(final MapTile aTile, final IMapTileProviderCallback aCallback) {
        final ITileSource source = _tileSource;
        if (source == null || aTile.getZoomLevel() < source.getMinimumZoomLevel()
                || aTile.getZoomLevel() > source.getMaximumZoomLevel()) {
            aCallback.mapTileRequestFailed(aTile);
            return;
        }
        final String extension = _tilePathExtension;
        final File file = new File(_tileBaseFilePath, source.getTileRelativeFilenameString(aTile)
                + (extension == null ? "" : extension));

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                if (file.isFile()) {
                    drawable = source.getDrawable(file.getPath());
                }
                if (drawable != null) {
                    aCallback.mapTileRequestCompleted(aTile, drawable);
                } else {
                    aCallback.mapTileRequestFailed(aTile);
                }
            }
        });
    }

    /**
     * Stops the workers; queued requests are dropped.
     */
    public synchronized void detach() {
        if (_executor != null) {
            _executor.shutdownNow();
            _executor = null;
        }
    }

    private synchronized ExecutorService getExecutor() {
        if (_executor == null) {
            _executor = Executors.newFixedThreadPool(NUMBER_OF_THREADS, new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable aRunnable) {
                    final Thread thread = new Thread(aRunnable, "MapTileFilesystemProvider");
                    thread.setDaemon(true);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                }
            });
        }
        return _executor;
    }
}
