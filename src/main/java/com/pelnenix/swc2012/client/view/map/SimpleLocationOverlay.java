package com.pelnenix.swc2012.client.view.map;

import android.content.Context;
import android.graphics.Canvas;

import com.pelnenix.util.ResourceProxy;

/**
 * Base of the overlays that react to taps on places of the map. The image map knows no current
 * position, so there is nothing of its own to draw.
 */
public class SimpleLocationOverlay extends Overlay {

    public SimpleLocationOverlay(final Context pContext) {
        this(pContext, ResourceProxy.getInstance());
    }

    public SimpleLocationOverlay(final Context pContext, final ResourceProxy pResourceProxy) {
        super(pResourceProxy);
    }

    @Override
    protected void onDraw(final Canvas c, final ImageMapView mapView) {
    }
}
