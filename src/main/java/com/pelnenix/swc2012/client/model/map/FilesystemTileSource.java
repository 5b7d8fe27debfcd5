/*
 * Turns a tile into the relative file path its image is stored under, prefixed by a base path that
 * callers set after construction. The base path starts as null, so setBaseRelativePath must be
 * called before tiles are resolved; otherwise StringBuilder appends the text null as the prefix.
 */
package com.pelnenix.swc2012.client.model.map;

import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.model.map.tileprovider.BitmapTileSourceBase;
import com.pelnenix.util.CCLogger;

/**
 * Tile source that resolves tiles to relative file paths beneath a configurable base path.
 */
public class FilesystemTileSource extends BitmapTileSourceBase {

	protected String _baseRelativePath;
	
	public FilesystemTileSource(final String aName, final String ctString, final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels, final String aImageFilenameEnding) 
    {
        super(aName, ctString, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
    }

    @Override
    public String getTileRelativeFilenameString(final MapTile aTile) 
    {    	  
        // Builds <pathBase>/tiles<resolution>/z<zoom>x<x>y<y><ending>
        final StringBuilder sb = new StringBuilder();
        sb.append(this.pathBase());
        sb.append("/tiles");
        // The tiles folder is chosen by the resolution ImageMapHelper derives from the zoom level.
        // For example, base maps, zoom 2, x 3, y 5 and ending .png give maps/tiles<r>/z2x3y5.png,
        // where r is what zoomLevelToResolution returns for 2.
        final int resolution = ImageMapHelper.zoomLevelToResolution(aTile.getZoomLevel());
        sb.append(resolution);
        sb.append("/z");
        final int zoom = aTile.getZoomLevel();
        sb.append(zoom);
        sb.append("x");
        sb.append(aTile.getX());
        sb.append("y");
        sb.append(aTile.getY());
        sb.append(this.imageFilenameEnding());
        
        CCLogger.log("FilesystemTileSource.java:getTileRelativeFilenameString", sb.toString());
        
        return sb.toString();
    }
    
    /**
     * Replaces the base class's path prefix with the settable field, so pathBase and
     * getBaseRelativePath return the same value.
     */
    @Override
	public String pathBase() 
    {
        return _baseRelativePath;
    }
    
    public String getBaseRelativePath()
    {
    	return _baseRelativePath;
    }
    
    public void setBaseRelativePath(String baseRelativePath)
    {
    	this._baseRelativePath = baseRelativePath;
    }
}
