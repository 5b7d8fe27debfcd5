/*
 * Collects remote asset URLs and passes a copy of them to a FetchFilesAsyncTask, which downloads
 * each one through FileCacheHelper in the background.
 */
package com.pelnenix.util;

import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.helper.IFileFetched;

import java.util.ArrayList;
import java.util.List;

public class FastRemoteAssetFetcher {

    private ArrayList<String> _assetsToLoad = null;

    public FastRemoteAssetFetcher(){
    }

    /**
     * The first call keeps the caller's list itself rather than a copy, so later additions also
     * land in that list; later calls append to it.
     */
    public void setAssetsToLoad(ArrayList<String> theArray){
        if(_assetsToLoad != null){
            _assetsToLoad.addAll(theArray);
        } else {
            _assetsToLoad = theArray;
        }
    }

    public List<String> getAssetsToLoad(){
        return _assetsToLoad;
    }

    /**
     * Null URLs are ignored; the list is locked while adding, so fetch can copy it safely at the
     * same time.
     */
    public void addAssetToLoad(String theAssetUrl){
        if (theAssetUrl != null){
            if(_assetsToLoad == null){
                _assetsToLoad = new ArrayList<String>(10);
            }
            synchronized(_assetsToLoad) {
                _assetsToLoad.add(theAssetUrl);
            }
        }
    }

    public void setFileFetchedDelegate(IFileFetched delegate) {
        FileCacheHelper.getInstance().setFileFetchedDelegate(delegate);
    }

    /**
     * Does nothing when no assets are queued. The task iterates a snapshot of the list, so assets
     * added during a fetch are picked up by a later fetch.
     */
    public void fetch() {
        // Queued assets are never removed, so every fetch starts a task for the whole list,
        // including assets fetched by earlier calls.
        if ( (_assetsToLoad != null) && (_assetsToLoad.size() != 0)) {
            ArrayList<String> snapshot;
            synchronized(_assetsToLoad) {
                snapshot = new ArrayList<String>(_assetsToLoad);
            }
            FetchFilesAsyncTask fetchTask = new FetchFilesAsyncTask(snapshot);
            fetchTask.execute((Void[]) null);
        }
    }
}
