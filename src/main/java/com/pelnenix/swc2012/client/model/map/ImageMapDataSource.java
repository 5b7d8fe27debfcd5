/*
 * Holds the pixel size of one image map and derives how many tiles it spans at the current zoom.
 * The constructor reads height, width and tile side length from the map's MapSetting rows, then
 * updateResolution turns them into tile counts. setZoom reruns that computation on every call. A
 * selected event must exist at construction, because its coid is read there.
 */
package com.pelnenix.swc2012.client.model.map;

import akme.mobile.util.MathUtil;

import android.graphics.Bitmap;

import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.MapSetting;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.util.List;

@Deprecated
public class ImageMapDataSource
{

	/**
	 * Zoom runs from -2 to 0; each step down halves the tile counts, because scaleFactor is 2 to
	 * the power of the zoom.
	 */
	public static final int ZOOM_MIN = -2;
	public static final int ZOOM_MAX = 0;
	
	/** Tile width or height */
	int _tileSideLength = 256;
	
	/** Map height */
	int _mapHeight = 0;

	/** Map width */
	int _mapWidth = 0;
	
	/** Max tile index in x */
	int _maxTileX = 0;
	
	/** Max tile index in y */
	int _maxTileY = 0;
	
	/** Zoom level */
	int _zoom = 0;
	
	/** Map OID */
	String _oid;
	
	/** Event OID */
	String _eventOid;
	
	public ImageMapDataSource(String oid)
	{
		_oid = oid;
		_eventOid = Event.getSelectedEvent().getCoid();
		
		this.loadSettings();
	}
	
	protected void loadSettings()
	{
		if(_oid != null)
		{
			// Single quotes in the oid are doubled so that the value stays one SQL string literal.
			List<MapSetting> mapSettings = SyncObject.findByCriteria(MapSetting.class, "_mapOid = '" + _oid.replace("'", "''") + "'");
			
			if(mapSettings != null)
			{
				for(int i = 0; i < mapSettings.size(); i++)
				{
					MapSetting setting = mapSettings.get(i);
					String settingName = setting.getName();
					String settingValue = setting.getValue();
					
					// Setting names are compared without regard to case, unknown names are
					// ignored, and a repeated name keeps the last value. A value that is not an
					// integer makes Integer.parseInt throw NumberFormatException out of the
					// constructor.
					if("map.height".equalsIgnoreCase(settingName))
					{
						_mapHeight = Integer.parseInt(settingValue);
					}
					else if("map.width".equalsIgnoreCase(settingName))
					{
						_mapWidth = Integer.parseInt(settingValue);
					}
					else if("map.tileSideLength".equalsIgnoreCase(settingName))
					{
						_tileSideLength = Integer.parseInt(settingValue);
					}
				}
			}
			
			// Runs even when no settings were found, which leaves both tile counts at 0 for a 0 by
			// 0 map.
			this.updateResolution();
		}
	}
	
	public Bitmap loadTile(int z, int x, int y)
	{
		Bitmap bitmap = null;
		
		CCLogger.log("ImageMapView:loadTile");
		
		return bitmap;
	}
	
	/**
	 * Rounds the pixel size up to whole tiles, then scales that count and rounds up again. For
	 * example, width 1000 with side 256 gives ceil(3.9) = 4 tiles; at zoom -1 the factor 0.5 gives
	 * 2, and at zoom -2 the factor 0.25 gives 1.
	 */
	protected void updateResolution()
	{	
		_maxTileX = (int)(Math.ceil((double)_mapWidth/ _tileSideLength));
		_maxTileY = (int)(Math.ceil((double)_mapHeight / _tileSideLength));
				
		double scaleFactor = this.scaleFactor();
		_maxTileX = (int)(Math.ceil(_maxTileX * scaleFactor));
		_maxTileY = (int)(Math.ceil(_maxTileY * scaleFactor));
	}
	
	public double scaleFactor()
	{
		return MathUtil.pow(2.0, _zoom);
	}
	
	public String getOid() {
		return _oid;
	}

	public void setOid(String oid) {
		this._oid = oid;
	}

	public int getTileSideLength() {
		return _tileSideLength;
	}

	public void setTileSideLength(int tileSideLength) {
		this._tileSideLength = tileSideLength;
	}

	public int getMapHeight() {
		return _mapHeight;
	}

	public void setMapHeight(int mapHeight) {
		this._mapHeight = mapHeight;
	}

	public int getMapWidth() {
		return _mapWidth;
	}
	
	public void setMapWidth(int mapWidth) {
		this._mapWidth = mapWidth;
	}
	
	public int getZoom() {
		return _zoom;
	}
	
	public void setZoom(int zoom) {
		
		// A zoom outside ZOOM_MIN to ZOOM_MAX is ignored and the old zoom is kept, but the tile
		// counts are still recomputed.
		if (zoom <= ZOOM_MAX && zoom >= ZOOM_MIN)
		{
			_zoom = zoom;
		}
		
		this.updateResolution();
	}
	
	public int maxZoom()
	{
		return ZOOM_MAX;
	}
	
	public int minZoom()
	{
		return ZOOM_MIN;
	}
}
