/*
 * Unzips the map_tiles.zip archive into the temp folder on a background thread, then moves its
 * map_tiles folder into the tile base folder of the selected event.
 * ImageMapController._mapsAreRefreshing is set before the work and cleared in onPostExecute.
 * onCancelled deletes the tile base path instead.
 */
package com.pelnenix.swc2012.client.helper.map;

import android.os.AsyncTask;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.controller.map.ImageMapController;
import com.pelnenix.util.CCLogger;

import java.io.File;

public class MapUnpackAsync extends AsyncTask<Void, Void, Boolean> {
	public final String MAP_TILE_TEMP_EXTRACT_PATH = FileManager.getTempAbsolutePath();
	
	@Override
    protected void onPreExecute() {
        ImageMapController._mapsAreRefreshing = true;
    }
	
	@Override
	protected Boolean doInBackground(Void... nothing) {
		boolean toReturn = false;
		
		// Extract the archive.
		String rootDirectory = FileManager.getInstance().unzipZipArchiveFromPathToPath("map_tiles.zip", MAP_TILE_TEMP_EXTRACT_PATH);
		
		// Destination folder for the tiles of all maps.
		File absoluteTileFolder = new File(ImageMapHelper.absoluteTileBaseFolderForAllMaps());
		
		// A null root directory from the unzip leaves the result false and skips the move.
		if(rootDirectory != null) {
			File tempArchiveExtractDir = new File(MAP_TILE_TEMP_EXTRACT_PATH + "/" + ImageMapHelper.MAP_TILES_DIR);
			
			toReturn = ImageMapHelper.moveContentsFromFolderToFolder(tempArchiveExtractDir, absoluteTileFolder);
		}
		
		return toReturn;
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        CCLogger.warn("TaskUnpackDbTiles:onCancelled delete map_tiles as cleanup");
        FileManager.deletePath(ImageMapHelper.tilesBasePath());
    }

	@Override
    protected void onPostExecute(Boolean ableToUnpack) {
        super.onPostExecute(ableToUnpack);
        ImageMapController._mapsAreRefreshing = false;
        // Both flags are reset whatever ableToUnpack says.
        HomeController.setDidMigrateDb(false);
    }
}
