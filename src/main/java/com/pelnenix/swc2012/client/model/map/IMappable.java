package com.pelnenix.swc2012.client.model.map;

import android.graphics.Rect;

/**
 * Interface for map mappable objects, whose overall requirement is that they need coordinates.
 *
 */
public interface IMappable {
	
	/**
	 * Returns the primary key for the map that this object is associated with.
	 * 
	 * @return Primary key for associated map
	 */
	String mapOid();
	
	/**
	 * Returns the coordinates as String.
	 * 
	 * @return Coordinates
	 */
	String coordinates();
	
	/**
	 * Returns the latitude.
	 * 
	 * @return Latitude
	 */
	Double latitude();
	
	/**
	 * Returns the longitude.
	 * 
	 * @return Longitude
	 */
	Double longitude();
	
	/**
	 * Returns the bounds.
	 * 
	 * @return Bounds
	 */
	Rect bounds();
	
	/**
	 * Returns the name.
	 * 
	 * @return Name
	 */
	String name();
}
