/*
 * Downloads a list of remote paths one after another on AsyncTask's background thread, using
 * FileCacheHelper to store each file locally.
 */
package com.pelnenix.util;

import android.os.AsyncTask;

import com.pelnenix.swc2012.client.helper.FileCacheHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FetchFilesAsyncTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> _remotePathsToFetch;

    FetchFilesAsyncTask(ArrayList<String> toFetch) {
        _remotePathsToFetch = toFetch;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (_remotePathsToFetch != null){
            Iterator<String> iter = _remotePathsToFetch.iterator();
            while (iter.hasNext()){
                String currentPath = iter.next();
                // An IOException for one path is printed and the loop moves on, so the remaining
                // paths are still fetched.
                try {
                    FileCacheHelper.getInstance().synchronouslyFetchRemoteFileToLocal(currentPath, false, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
