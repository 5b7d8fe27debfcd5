package com.pelnenix.swc2012.client.model.map.tileprovider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelnenix.swc2012.client.model.map.MapTile;

/**
 * Redraws the map view when a tile has been loaded. Messages are handled on the main thread,
 * whichever worker sent them.
 */
public class MapViewInvalidationHandler extends Handler {

    private final View _view;

    public MapViewInvalidationHandler(final View aView) {
        super(Looper.getMainLooper());
        _view = aView;
    }

    @Override
    public void handleMessage(final Message msg) {
        // A failed tile does not redraw: the tile is asked for again on each draw, so redrawing on
        // failure would loop for as long as the file is missing.
        if (msg.what == MapTile.MAPTILE_SUCCESS_ID) {
            _view.invalidate();
        }
    }
}
