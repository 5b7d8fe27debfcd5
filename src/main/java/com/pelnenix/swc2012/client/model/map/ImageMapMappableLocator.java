/*
 * Finds the locations of one map that lie near a touched point. The constructor loads every
 * Location whose map_oid matches into a PR-tree spatial index, and LocationConverter gives the
 * tree each location's bounding rectangle. locationsForPoint then queries that index with a small
 * square around the point.
 */
package com.pelnenix.swc2012.client.model.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.List;

import org.khelekore.prtree.MBRConverter;
import org.khelekore.prtree.PRTree;
import org.khelekore.prtree.SimpleMBR;

public class ImageMapMappableLocator
{
	
	/**
	 * Reads the Rect from bounds on every call, so each location must have non-null bounds when
	 * the tree is loaded or searched.
	 */
	private static class LocationConverter implements MBRConverter<Location>
	{
		
		@Override
		public double getMinX(Location l) {
			Rect bounds = l.bounds();
			return bounds.left;
		}
		
		@Override
		public double getMinY(Location l) {
			Rect bounds = l.bounds();
			return bounds.top;
		}
		
		@Override
		public double getMaxX(Location l) {
			Rect bounds = l.bounds();
			return bounds.right;
		}
		
		@Override
		public double getMaxY(Location l) {
			Rect bounds = l.bounds();
			return bounds.bottom;
		}
		
	}
	
	/**
	 * Branching factor passed to PRTree, setting how many children each tree node holds.
	 */
	private static final int _CHILDREN_PER_NODE = 10;
	private static final int _PADDING_FOR_POINT = 5; // Padding in pixels

	private final LocationConverter _converter = new LocationConverter();
	private PRTree<Location> _tree;
	
	public ImageMapMappableLocator(String _mapOid)
	{
		_tree = new PRTree<Location>(_converter, _CHILDREN_PER_NODE);
		
		load(_mapOid);
	}
	
	protected void load(String _mapOid)
	{
		if(_mapOid != null)
		{
			List<Location> locations = Location.findByCriteria(Location.class, "map_oid = '" + _mapOid.replace("'", "''") + "'");
			
			// A null query result becomes an empty list, so the tree is still loaded and later
			// searches return nothing.
			if(locations == null)
			{
				CCLogger.log("ImageMapMappableLocator.java:load", "no locations loaded");
				locations = new ArrayList<Location>();
			}
			
			_tree.load(locations);
		}
	}
	
	public List<Location> locationsForPoint(Point point)
	{		
		// Searches a square 10 pixels wide centred on the point. For example, point (100, 40)
		// tests the box from (95, 35) to (105, 45), so locations whose bounds touch that box also
		// match.
		SimpleMBR testRect = new SimpleMBR(point.x - _PADDING_FOR_POINT, point.y - _PADDING_FOR_POINT, 
				point.x + _PADDING_FOR_POINT, point.y + _PADDING_FOR_POINT);
		ArrayList<Location> results = new ArrayList<Location>();
		_tree.find(testRect, results);
		
		return results;
	}
}
