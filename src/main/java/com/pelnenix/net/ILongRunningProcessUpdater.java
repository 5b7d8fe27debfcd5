package com.pelnenix.net;

/**
 * Interface to allow feedback for long-running processes or tasks.
 */
public interface ILongRunningProcessUpdater {
    /**
     * LargeFileDownloader skips all callbacks while this is null.
     */
    public void setDelegate(ILongRunningProcessDelegate delegate);
    public ILongRunningProcessDelegate delegate();
}
