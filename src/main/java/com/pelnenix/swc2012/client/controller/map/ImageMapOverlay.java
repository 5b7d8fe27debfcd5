/*
 * When the image map is tapped, adds a marker for each location under the tapped point to the
 * controller's shared overlay list. Only if none are added does the tap fall through to the base
 * location overlay.
 */
package com.pelnenix.swc2012.client.controller.map;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.map.ImageMapMappableLocator;
import com.pelnenix.swc2012.client.view.map.ImageMapView;
import com.pelnenix.swc2012.client.view.map.LocationOverlayItem;
import com.pelnenix.swc2012.client.view.map.SimpleLocationOverlay;
import com.pelnenix.util.ResourceProxy;

import java.util.List;

public class ImageMapOverlay extends SimpleLocationOverlay {
	public ImageMapOverlay(Context pContext) {
		super(pContext);
	}

	public ImageMapOverlay(Context pContext, ResourceProxy pResourceProxy) {
		super(pContext, pResourceProxy);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e, ImageMapView mapView) {
		boolean rval;
		final Point point = new Point(Math.round(e.getX()),
				Math.round(e.getY()));
		rval = addOverlayIfMapLocationForPoint(mapView, point);
		if (!rval) {
			rval = super.onSingleTapUp(e, mapView);
		}
		return rval;
	}

	protected boolean addOverlayIfMapLocationForPoint(ImageMapView mapView, Point point) {
		boolean didAddOverlay = false;
		if (mapView != null && point != null) {
			final ImageMapController controller = mapView.getController();
			// Converts the screen point to absolute map pixels in place, the coordinates the
			// controller's locator works in.
			mapView.toAbsoluteMapPixels(point); // Convert to absolute map pixels

			// Find the locations at this point of the map
			final ImageMapMappableLocator mappable = controller.getMappableLocator();
			final List<Location> locations = mappable.locationsForPoint(point);

			if (!locations.isEmpty()) {
				List<LocationOverlayItem> overlaysArray = controller.getActiveOverlayItems();
				for (Location location : locations) {
					LocationOverlayItem item = new LocationOverlayItem(location);
					// Relies on LocationOverlayItem equality. A location already marked is not
					// added again, so tapping only marked locations returns false.
					if (!overlaysArray.contains(item)) {
						didAddOverlay = true;
						overlaysArray.add(item);
					}
				}
				// The view redraws whenever any location was found, even if all were already
				// marked.
				mapView.postInvalidate();
			}
		}
		return didAddOverlay;
	}
}
