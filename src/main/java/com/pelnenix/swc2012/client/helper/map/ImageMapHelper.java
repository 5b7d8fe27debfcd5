/*
 * Computes tile geometry and local and remote paths for one image map, and moves and refreshes
 * tile folders for all maps. The map lives in the static volatile field _map, so every instance
 * method reads whichever map the most recent constructor stored. Zoom levels run from -2 to 0, and
 * each step doubles the map's stored size. Each level's tiles sit in a folder named after
 * zoomLevelToResolution under relativeTileFolder. Relative paths become absolute through
 * FileCacheHelper, and the static helpers serve the code that fills those folders.
 */
package com.pelnenix.swc2012.client.helper.map;

import android.graphics.Point;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.helper.sync.DownSyncHelper;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ImageMapHelper {
	public static final String MAP_TILES_DIR = "map_tiles";
	/**
	 * Shared by all instances, so a constructor given null leaves the previous map in place; the
	 * null checks below return 0 or false while no map has been set.
	 */
	public static volatile Map _map;
	
	public ImageMapHelper(String oid) {
		super();
		if (oid == null) {
			CCLogger.error("ImageMapHelper:init no map oid provided");
		} else {
			// Only a map whose type is IMAGE matches, and whatever the lookup returns replaces any
			// earlier map.
			_map = Map.findFirstByCriteria(Map.class, "oid = ? and map_type = ?", new String[]{oid, "IMAGE"});
		}
	}
	
	public ImageMapHelper(Map theMap) {
		super();
		if (theMap == null) {
			CCLogger.error("ImageMapHelper:init no map provided");
		} else {
			if (!"IMAGE".equals(theMap.getMapType())) {
				CCLogger.warn("ImageMapHelper:init map " + theMap.getName() + " is NOT an IMAGE up");
			}
			// A map of another type is still kept after the warning.
			_map = theMap;
		}
	}
	
	public Map getMap() {
		return _map;
	}
	
	public static int zoomLevelToResolution(int zoomLevelValue) {
		// Zoom -2 gives 100 * 0.25 = 25, -1 gives 50 and 0 gives 100, which name the tiles25,
		// tiles50 and tiles100 folders.
		return (int)(100 * Math.pow(2, zoomLevelValue));
	}
	
	public static double scaleFactorForZoomLevel(int zoomLevelValue) {
		return Math.pow(2, zoomLevelValue);
	}
	
	public int widthAtZoomLevel(int zoomLevelValue) {
		// Rounds up, so a width of 1001 at zoom -2 gives ceil(250.25) = 251.
		return _map == null ? 0 : (int)Math.ceil(_map.widthSetting() * ImageMapHelper.scaleFactorForZoomLevel(zoomLevelValue));
	}

	public int heightAtZoomLevel(int zoomLevelValue) {
		return _map == null ? 0 : (int)Math.ceil(_map.heightSetting() * ImageMapHelper.scaleFactorForZoomLevel(zoomLevelValue));
	}
	
	public int tileWidthCountAtZoomLevel(int zoomLevelValue) {
		if (_map == null) {
			return 0;
		} else {
			int widthAtZoomLevel = widthAtZoomLevel(zoomLevelValue);
			double totalTilesWide = widthAtZoomLevel / (double)_map.tileSizeSetting();
			// Partial tiles count as whole: 251 pixels with a tile size of 256 gives ceil(0.98) =
			// 1, and 1000 pixels gives ceil(3.91) = 4.
			return (int)Math.round(Math.ceil(totalTilesWide));
		}
	}
	
	public int tileHeightCountAtZoomLevel(int zoomLevelValue) {

		if (_map == null) {
			return 0;
		} else {
			int heightAtZoomLevel = heightAtZoomLevel(zoomLevelValue);
			double tilesTall = (heightAtZoomLevel * 1.0) / (_map.tileSizeSetting() * 1.0);
			return (int)Math.round(Math.ceil(tilesTall));
		}
	}
	
	public int dimensionOnLongestSide() {
		// Uses the unscaled width and height settings, independent of zoom.
		int sizeA = _map.widthSetting();
		int sizeB = _map.heightSetting();
		return Math.max(sizeA, sizeB);
	}
	
	public Point mapCenterAtZoomLevel(int zoomLevelValue) {
		// Integer division drops the remainder, so a scaled width of 251 puts the center at x =
		// 125.
		return new Point(widthAtZoomLevel(zoomLevelValue) / 2, heightAtZoomLevel(zoomLevelValue) / 2);
	}
	
	public static String tilesBasePath() {
		return StringUtility.stringByAddingPathComponent(FileManager.getEventAssetAbsolutePath(), MAP_TILES_DIR + "/");
	}
	
	public String relativeArchiveDownloadLocation() {
		// Produces the same path as relativeArchiveUrl: the map's tile folder plus
		// package-<oid>.zip.
		String toReturn = relativeTileFolder() + "/" + archiveFilenameOnly();
		return toReturn;
	}
	
	public static String relativeTileBaseFolderForAllMaps() {
		// Depends on the currently selected event, so the result changes when another event is
		// selected.
		String toReturn = "events/" + Event.getSelectedEventOid() + "/" + MAP_TILES_DIR;
		return toReturn;
	}
	
	public String relativeTileFolder() {
		// FileCacheHelper turns the map's remote tile path into a local relative folder, and most
		// path methods below build on this value.
		String toReturn = FileCacheHelper.getInstance().stringByTruncatingRemoteUrlPrefix(_map.getRemoteTilePath());
		return toReturn;
	}
	
	public String relativeTileFolderBackup() {
		String toReturn = relativeTileFolder() + ".bak";
		return toReturn;
	}
	
	public String relativeArchiveUrl() {
		String toReturn = relativeTileFolder() + "/" + archiveFilenameOnly();
		return toReturn;
	}
	
	public String relativeFolderPathForZoomLevel(int zoomLevelValue) {
		// Zoom -1 yields <tile folder>/tiles50.
		String toReturn = relativeTileFolder() + "/tiles" + zoomLevelToResolution(zoomLevelValue);
		return toReturn;
	}
	
	public String relativeTileFilenameForZ(int z, int x, int y) {
		String toReturn = relativeFolderPathForZoomLevel(z) + "/" + tileFilenameOnlyFor(z, x, y);
		return toReturn;
	}
	
	public String tempArchiveLocation() {
		String toReturn = FileManager.getTempAbsolutePath() + "/" + archiveFilenameOnly();
		return toReturn;
	}
	
	public String tempArchiveExtractedFolder() {
		String toReturn = FileManager.getTempAbsolutePath() + "/" + tileParentDirectory();
		return toReturn;
	}
	
	public static String absoluteTileBaseFolderForAllMaps() {
		String toReturn = FileCacheHelper.getInstance().getFullLocalPathFor(relativeTileBaseFolderForAllMaps());
		return toReturn;
	}
	
	public String absoluteArchiveDownloadLocation() {
		String toReturn = FileCacheHelper.getInstance().getFullLocalPathFor(relativeArchiveDownloadLocation());
		return toReturn;
	}

	public String absoluteTileFolder() {
		String toReturn = FileCacheHelper.getInstance().getFullLocalPathFor(relativeTileFolder());
		return toReturn;
	}
	
	public String absoluteTileFolderBackup() {
		String toReturn = FileCacheHelper.getInstance().getFullLocalPathFor(relativeTileFolderBackup());
		return toReturn;
	}
	
	public String absoluteFolderPathForZoomLevel(int zoomLevelValue) {
		String toReturn = FileCacheHelper.getInstance().getFullLocalPathFor(relativeFolderPathForZoomLevel(zoomLevelValue));
		return toReturn;
	}
	
	public String absoluteTileFilenameFor(int z, int x, int y) {
		String toReturn = absoluteFolderPathForZoomLevel(z) + "/" + tileFilenameOnlyFor(z, x, y);
		return toReturn;
	}
	
	public boolean tilesExistLocally() {
		boolean toReturn = false;
		
		if (_map != null) {
			// Checks the three zoom folders from -2 to 0, and one folder with tiles is enough for
			// true.
			File fileLow = new File(absoluteFolderPathForZoomLevel(-2));
			boolean lowTilesExist = mapTilesExistInDirectory(fileLow);
			
			File fileMid = new File(absoluteFolderPathForZoomLevel(-1));
			boolean midTilesExist = mapTilesExistInDirectory(fileMid);
			
			File fileHigh = new File(absoluteFolderPathForZoomLevel(0));
			boolean highTilesExist = mapTilesExistInDirectory(fileHigh);
			
			if (lowTilesExist || midTilesExist || highTilesExist) {
				toReturn = true;
			}
		}
		
		return toReturn;
	}
	
	public boolean mapTilesExistInDirectory(File tileFolder) {
		boolean toReturn = false;
		if (tileFolder != null && tileFolder.exists() && tileFolder.isDirectory()) {
			String[] localTiles = tileFolder.list();
			// Needs more than two entries and looks only at the first two names in the order
			// list() returns, so a folder holding exactly two png files counts as empty.
			if (localTiles.length > 2 && localTiles[0].endsWith("png") && localTiles[1].endsWith("png")) {
				toReturn = true;
			}
		}
		return toReturn;
	}
	
	// part of the map's remote tile path that follows the map_tiles segment
	public String tileParentDirectory() {
		String remoteTilePath = _map.getRemoteTilePath();
		// Adds one to skip the separator after map_tiles, so a path ending in map_tiles/abc
		// returns abc; if the segment is absent, indexOf gives -1 and the substring starts at
		// index 9.
		int startIndex = remoteTilePath.indexOf(MAP_TILES_DIR) + MAP_TILES_DIR.length() + 1;
		return remoteTilePath.substring(startIndex);
	}
	
	public String archiveFilenameOnly() {
		String toReturn = "package-" + _map.getOid() + ".zip";
		return toReturn;
	}
	
	public String tileFilenameOnlyFor(int z, int x, int y) {
		// z = -1, x = 2, y = 3 gives z-1x2y3.png.
		String toReturn = "z" + z + "x" + x + "y" + y + ".png";
		return toReturn;
	}
	
	public int minZoomLevelBasedOnTiles() {
		int toReturn = -2;
		
		// Returns the first level, lowest first, whose folder exists and has any entry, and falls
		// back to -2 if none does; with only tiles100 populated the result is 0.
		for (int i = -2; i <= 0; i++) {
			String currentZoomPath = absoluteFolderPathForZoomLevel(i);
	
			if (!StringUtility.isNullOrEmpty(currentZoomPath)) {				
				File theFile = new File(currentZoomPath);
				
				if (theFile.exists()) {
					String[] listContents = theFile.list();
					
					if (listContents.length > 0) {
						toReturn = i;
						break;
					}
				}
			}
		}

		return toReturn;
	}
	
	public static boolean moveContentsFromFolderToFolder(File sourceFolder, File destinationFolder) {
        // Check for a valid path. Don't attempt if no valid path.
        if (sourceFolder == null || destinationFolder == null) {
            // Moves each entry of the source folder into the destination, and deletes the source
            // only when every move succeeded.
            return false;
        }

        // Set the default return value.
        boolean toReturn = true;

        // By default, only move contents of source folder to existing folder at destination path.
        if (sourceFolder.isDirectory() == true) {
            // Prepare a listing of the contents of the source folder.
            File[] contents = sourceFolder.listFiles();

            // Iterate over the items in the source folder and move them over.
            if (contents != null) {
                // A failed move or an IOException from getCanonicalPath makes the result false,
                // but the loop keeps going so the remaining entries are still moved.
                for (File currentFile : contents) {
                    // Default to failed move.
                    boolean didSubMove = false;

                    // Attempt to find the destination for the source.
                    try {
                        // Fetch the current final path component.
                        String currentFinalComponent = currentFile.getName();

                        // Construct a new url for the current item in the destination location.
                        String newURLPath = destinationFolder.getCanonicalPath() + "/" + currentFinalComponent;

                        // Attempt to move the current file to the destination folder.
                        didSubMove = FileManager.getInstance().moveFileSafely(currentFile.getCanonicalPath(), newURLPath);
                    }
                    catch (IOException e) {
                        // Nothing to do here.
                    }

                    // Any failed move counts as a partial failure.
                    if (didSubMove == false) {
                        // Update the return value to indicate a partial failure.
                        toReturn = false;
                    }
                }
            }
        }

        // Clean up by force removing the old folder that we just extracted so that the next
        // attempt to fetch the directory at the source path does not pick up these tiles.
        if (toReturn == true) {
            // Also runs when the source is not a directory or cannot be listed, since toReturn
            // stays true in those cases.
            FileManager.getInstance().deleteDirectory(sourceFolder);
        }

        // All done. Let the caller know whether a partial or total failure
        // occurred or whether there was success.
        return toReturn;
    }
	
	public static void refreshMapTiles() {
	    List<Map> mapList = Map.allObjectsOfClass(Map.class);

	    if (mapList != null && mapList.size() > 0) {
		// Fetches tiles for every stored map, not only image maps; a failure for one map is logged
		// and the loop continues with the next.
		for (Iterator<Map> iterator = mapList.iterator(); iterator.hasNext();) {
		    Map currentMap = iterator.next();

		    // Refresh map tiles from the server.
		    try {
			DownSyncHelper.fetchMapTilesForMap(currentMap, true);
		    } catch (Exception e) {
			CCLogger.log("DatabaseLoadingAsync: failed to attempt to fetch map " + currentMap.getCoid());
			e.printStackTrace();
		    }
		}
	    }
	}
}
