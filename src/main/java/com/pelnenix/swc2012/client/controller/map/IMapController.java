package com.pelnenix.swc2012.client.controller.map;

import com.pelnenix.swc2012.client.model.map.IMappable;

/**
 * Contract for map controllers that keep a list of mappable locations and refresh their view when
 * that list changes.
 */
public interface IMapController {
  public void navigateToCurrentLocation();
  /**
   * Add a location to the list and update the view
   */
  public void addLocation(IMappable location);
  /**
   * Remove all locations from the list and update the view
   */
  public void removeAllLocations();
  public void setMapOid(String mapOid);
}
