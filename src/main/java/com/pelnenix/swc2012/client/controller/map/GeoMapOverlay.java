/*
 * Keeps map markers paired by index with the Location each one stands for, and on a tap hands that
 * Location to the owning GeoMapController if one is set. addOverlay and clearOverlays keep the two
 * lists the same length and call populate, so the base overlay re-reads its items through size and
 * createItem.
 */
package com.pelnenix.swc2012.client.controller.map;

import android.graphics.drawable.Drawable;

import com.pelnenix.swc2012.client.model.Location;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/*
 * Itemized overlay that accepts new items through addOverlay at any time.
 */

public class GeoMapOverlay extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> _overlays = new ArrayList<OverlayItem>();
    /**
     * Parallel to _overlays: entry i is the location for marker i, which onTap relies on when it
     * maps a tapped index back to a Location.
     */
    private ArrayList<Location> _locations = new ArrayList<Location>();
    protected GeoMapController _owningActivity;

    public GeoMapOverlay(Drawable defaultMarker) {
        super(boundCenterBottom(defaultMarker));
    }

    @Override
    protected OverlayItem createItem(int i) {
        return _overlays.get(i);
    }

    @Override
    public int size() {
        return _overlays.size();
    }

    @Override
    protected boolean onTap(int index) {
        Location theLocation = _locations.get(index);
        if(null != _owningActivity) {
            _owningActivity.showOverlayForLocation(theLocation);
        }
        // Returns true even with no owner set, so the tap is consumed either way.
        return true;
    }

    public GeoMapController getOwningActivity() {
        return _owningActivity;
    }

    public void setOwningActivity(GeoMapController mapActivity) {
        _owningActivity = mapActivity;
    }

    public void addOverlay(OverlayItem overlay, Location location) {
        _overlays.add(overlay);
        _locations.add(location);
        this.populate();
    }

    public void clearOverlays() {
        _overlays.clear();
        _locations.clear();
        this.populate();
    }
}
