package com.pelnenix.swc2012.client.helper;

/**
 * Listener notified when a file has been fetched.
 */
public interface IFileFetched {
    /**
     * Receives the fetched file's full path and whether fetching failed.
     */
    public void fileWasFetched(String fullFilePath, boolean wasError);
}
