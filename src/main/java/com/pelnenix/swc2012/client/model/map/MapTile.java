package com.pelnenix.swc2012.client.model.map;

/**
 * A {@link MapTile}, which reflects the map tiles available at a given zoom level.  It is a two dimensional index into those available at a specified zoom.
 */
public class MapTile {

	/** Map tile success ID */
	public static final int MAPTILE_SUCCESS_ID = 0;
	
	/** Map tile failure ID */
	public static final int MAPTILE_FAIL_ID = 1;
	
	/** Zoom level used to determine the MapTile's resolution */
	public final int zoomLevel;
	
	/** Horizontal index into tiles available at the specified zoom level */
	public final int x;
	
	/** Vertical index into tiles available at the specified zoom level */
	public final int y;

	/**
	 * Constructs a new MapTile instance given the zoom level and the x,y (horiz,vert) indices
	 * of the tile into the area that would come from all available tiles at the specified zoom level.
	 * @param zoomLevel
	 * @param x
	 * @param y
	 */
	public MapTile(final int zoomLevel, final int x, final int y) {
		// All fields are final, so a tile's equality and hash never change, and it can serve as a
		// map key.
		this.zoomLevel = zoomLevel;
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns the zoom level of Tile
	 * 
	 * @return Integer zoom level
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}
	
	/**
	 * Returns the X tile number
	 * 
	 * @return x Tile number
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Returns the Y tile number
	 * 
	 * @return y Tile number
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * @return String representation of the tile (/zoomLevel/x/y)
	 */
	@Override
	public String toString() {
		// A tile at zoom 1, x 2, y 3 prints "/1/2/3".
		final StringBuilder sb = new StringBuilder();
		sb.append("/");
		sb.append(zoomLevel);
		sb.append("/");
		sb.append(x);
		sb.append("/");
		sb.append(y);
		return sb.toString();
	}

	/**
	 * Returns whether two tiles are equivalent by value, as opposed to reference.
	 * @return true if x, y, and zoom level match up. false otherwise
	 */
	@Override
	public boolean equals(final Object obj) {

		// Check for null and references to self / same object
		if (obj == null) {
			return false;
		}
		
		// This is consistent with hashCode: equal tiles have equal fields and so equal products.
		if (obj == this) {
			return true;
		}

		// Check if passed object is a MapTile instance
		if (!(obj instanceof MapTile)) {
			return false;
		}

		// Convert passed object to MapTile
		final MapTile rhs = (MapTile) obj;

		// Make sure all data matches
		return zoomLevel == rhs.zoomLevel && x == rhs.x && y == rhs.y;
	}

	/**
	 * Generates a hashcode for MapTiles from the zoom level and indices.
	 */
	@Override
	public int hashCode() {
		// Combine the fields using prime factors
		int index = 17;
		// The hash is a product: (0,0,0) gives 17*37*37*37 = 861101. Swapping x and y gives the
		// same hash, and any field equal to -37 gives 0. Equality is still decided by equals.
		index *= zoomLevel + 37;
		index *= x + 37;
		index *= y + 37;

		return index;
	}
	
}
