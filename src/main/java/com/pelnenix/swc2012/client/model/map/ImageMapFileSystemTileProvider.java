/*
 * Builds a tile provider array that reads tiles from files under the image map tiles base path.
 * The short constructor wraps a Context into a broadcast delegate and a network check, then passes
 * them to the long constructor. The long constructor sets up a single filesystem provider and adds
 * it to the inherited provider list.
 */
package com.pelnenix.swc2012.client.model.map;

import android.content.Context;

import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.model.IBroadcastReceiverDelegate;
import com.pelnenix.swc2012.client.model.SimpleBroadcastDelegate;
import com.pelnenix.swc2012.client.model.map.tileprovider.IMapTileProviderCallback;
import com.pelnenix.swc2012.client.model.map.tileprovider.ITileSource;
import com.pelnenix.swc2012.client.model.map.tileprovider.MapTileFilesystemProvider;
import com.pelnenix.swc2012.client.model.map.tileprovider.MapTileProviderArray;

import java.io.File;

public class ImageMapFileSystemTileProvider extends MapTileProviderArray implements IMapTileProviderCallback 
{

    public ImageMapFileSystemTileProvider(Context pContext, ITileSource pTileSource) 
    {
    	this(new SimpleBroadcastDelegate(pContext), new NetworkAvailabliltyCheck(pContext), pTileSource);
    }
    
    public ImageMapFileSystemTileProvider(IBroadcastReceiverDelegate pRegisterReceiver, INetworkAvailablityCheck aNetworkAvailablityCheck, ITileSource pTileSource) 
    {
    	super(pTileSource, pRegisterReceiver);
    	String imageMapHelperTileBasePath = ImageMapHelper.tilesBasePath();
    	// Tile files are looked up below the folder named by ImageMapHelper.tilesBasePath.
    	final File aBookLevelKeysPath = new File(imageMapHelperTileBasePath);
    
    // Tiles are served only from the local file system, rooted at the image map tiles base path
    final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(pRegisterReceiver, pTileSource);
    fileSystemProvider.setTileBaseFilePath(aBookLevelKeysPath);
    fileSystemProvider.setTilePathExtension(null);
    // This constructor adds only this filesystem provider to the list; it adds no network-backed
    // one.
    this._tileProviderList.add(fileSystemProvider);
  }
}
