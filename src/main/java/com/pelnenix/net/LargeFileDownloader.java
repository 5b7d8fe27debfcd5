package com.pelnenix.net;

import akme.mobile.util.StringUtil;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.model.IStoppable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches a remote file in successive HTTP Range requests of _chunkSize bytes. Each chunk is
 * written in order through one stream into the local file.
 */
public class LargeFileDownloader implements IStoppable, ILongRunningProcessUpdater {
    private int _connectionType = -1; // network type
    private int _chunkSize = 128 * 4 * 1024; // default of 1/2 MB
    private long _reportedFileSize = -1;
    /**
     * Computed percentages are never negative, so the first one always differs from -2 and is
     * reported.
     */
    private int _lastPercentageAdvised = -2;
    protected String _pathRemote = null; // URL to the remote file to be fetched
    protected String _pathLocal = null; // path on disk to write the remote file to

    // Delegate for feedback on the status of the download
    protected ILongRunningProcessDelegate _delegate = null;

    protected volatile boolean _stop = false; // kill flag
    
    /**
     * Simple constructor, only the URL path and the local path.
     * For example:
     * <code>
     *  LargeFileDownloader dl = new LargeFileDownloader("www.example.com/videos/demo.mp4", "apps/users/images/videos/demo.mp4");
     *  dl.downloadFile();
     * </code>
     * @param pathRemote The URL for the remote file to download
     * @param pathLocal The path on the local device to download the file to
     */
    public LargeFileDownloader(String pathRemote, String pathLocal) {
        initRemotePath(pathRemote);
        _pathLocal = pathLocal;
    }

    /**
     * Constructor with specified chunk download sizes.
     * For example:
     * <code>
     *  LargeFileDownloader dl = new LargeFileDownloader("www.example.com/videos/demo.mp4", "apps/users/images/videos/demo.mp4", 1024 * 1024);
     *  dl.downloadFile();
     * </code>
     * 
     * @param pathRemote The URL for the remote file to download
     * @param pathLocal The path on the local device to download the file to
     * @param chunkSize Size of each segment of the file to download at a time
     */
    public LargeFileDownloader(String pathRemote, String pathLocal, int chunkSize) {
        initRemotePath(pathRemote);
        _pathLocal = pathLocal;
        _chunkSize = chunkSize;
    }

    private void initRemotePath(String pathRemote) {
        // We assume all downloads will be from an http server
        // url strings that start with "www." need "http://" prepended to them
        if (StringUtility.startsWithIgnoreCase(pathRemote, "www.")) {
            _pathRemote = "http://" + pathRemote;
        }
        else {
            _pathRemote = pathRemote;
        }
    }

    /**
     * Returns the local path when the loop ends, or null after any exception. Progress is reported
     * as 0 at the start and 100 once the server's range reaches the end of the file.
     */
    public String downloadFile() {
        HttpURLConnection c = null;
        OutputStream out = null;
        InputStream is = null;
        int chunkCount = 0;
        int totalBytesDownloaded = 0;
        if (delegate() != null) {
            updatedDelegateWithPercentComplete(0);
        }
        
        try {
            
            // set up the local file for writing first off
            FileManager.getInstance().ensureDirectoryExistsForFile(_pathLocal);
            // A failed create is only logged. The FileOutputStream below creates the file itself
            // or throws.
            File localDownloadFile = new File(_pathLocal);
            if (!localDownloadFile.exists()) {
                try {
                    boolean created = localDownloadFile.createNewFile();
                    if (!created) CCLogger.error("LargeFileDownloader: create file failed");   
                } catch (IOException e) {
                    CCLogger.error("LargeFileDownloader: encountered IO error " + e.getMessage());
                }
            }
            
            // Not opened in append mode, so existing content is discarded and every call starts
            // from byte 0.
            out = new FileOutputStream(localDownloadFile);

            URL url = new URL(_pathRemote);
            CCLogger.log("LargeFileDownloader:run url: " + _pathRemote);
            boolean done = false;

            while (!done && !_stop) {
                // for each pass through this loop, we will download a single chunk of the file
                //   using a separate HTTP range request
                int chunkBytesDownloaded = 0;
                CCLogger.log("LargeFileDownloader:run opening chunk = " + Integer.toString(chunkCount));
                // Each chunk uses a new connection. Request headers must be added before
                // getResponseCode sends the request.
                c = (HttpURLConnection) url.openConnection();

                // With 524288-byte chunks, chunk 2 requests bytes=1048576-1572863.
                long rangeStart = (long) _chunkSize * chunkCount;
                long rangeEnd   = rangeStart + _chunkSize - 1; // HTTP byte ranges are inclusive
                String rangeStr = "bytes=" + rangeStart + "-" + rangeEnd;
                CCLogger.log("LargeFileDownloader:run requesting range: " + rangeStart + "-" + rangeEnd);

                c.addRequestProperty("Range", rangeStr);
                // Accept-Language from the default locale, e.g. en-US
                Locale locale = Locale.getDefault();
                if (locale != null) {
                    String userLanguage = locale.toString();
                    if (userLanguage != null) {
                        userLanguage = StringUtil.replaceAll(userLanguage, "_", "-");
                        c.addRequestProperty("Accept-Language", userLanguage);
                    }
                }

                // this causes the request to be sent
                int responseCode = c.getResponseCode();

                // A 200 reply without Content-Range ends the loop after one pass, and its body is
                // taken as the whole file.
                if(responseCode == HttpURLConnection.HTTP_OK ||
                        responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    CCLogger.log("LargeFileDownloader:run retreived range = " + c.getHeaderField("Content-Range"));
                    is = new BufferedInputStream(c.getInputStream());
                    // Read the data and write to in/out buffers for this individual connection
                    byte[] buffer = new byte[256];
                    int len1 = 0;
                    while ( (len1 = is.read(buffer)) != -1 ) {
                        out.write(buffer, 0, len1);
                        chunkBytesDownloaded += len1;
                    }

                    totalBytesDownloaded += chunkBytesDownloaded;
                    CCLogger.log("LargeFileDownloader:run chunk downloaded = " + Integer.toString(chunkBytesDownloaded) + " bytes");
                    chunkCount++;

                    // now inspect the content range. If the reported range end reaches
                    //   the end of the reported file size, the download is finished.
                    
                    String contentRange = c.getHeaderField("Content-Range");
                    // Both are closed before any exit from this pass. c is nulled so the finally
                    // block does not disconnect it again.
                    try{is.close();}catch(Exception e){CCLogger.error("LargeFileDownloader:encountered exception while closing input stream. " + e.getMessage());}
                    try{ c.disconnect();}catch(Exception e){CCLogger.error("LargeFileDownloader:encountered exception while disconnecting. " + e.getMessage());}
                    c = null;
                    if (contentRange == null) {
                        CCLogger.log("LargeFileDownloader:run downloaded file in one shot");
                        break;
                    }

                    ContentRange theRange = ContentRange.parseHeader(contentRange);
                    // An unparseable Content-Range also ends the loop and keeps the bytes already
                    // written.
                    if (theRange == null) break;
                    _reportedFileSize = theRange.getFileSize();

                    long reportedRangeEnd = theRange.getRangeEnd();
                    // The range end is inclusive, so the last byte is size - 1. For example,
                    // "bytes 524288-999999/1000000" completes the download. A size of 0 always
                    // stops here, before the division below.
                    if (reportedRangeEnd >= _reportedFileSize - 1) {
                        // Consider the download finished
                        done = true;
                        if (delegate() != null) {
                            updatedDelegateWithPercentComplete(100);
                        }
                        break;
                    }

                    // Note: Only notify about percentage complete if a listener has been installed
                    if (delegate() != null) {
                        // The 100L keeps the multiplication in long arithmetic. For example,
                        // 524288 bytes of 2000000 gives 26.
                        int percentage = (int) (( totalBytesDownloaded * 100L ) / _reportedFileSize);
                        if (percentage != _lastPercentageAdvised) {
                            updatedDelegateWithPercentComplete(percentage);
                        }
                        _lastPercentageAdvised = percentage;
                    }
                } // done reading responseCode
                // Any other status ends the loop. The method then still returns the path, with
                // only the chunks written so far.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    done = false;
                } else {
                    done = true;
                }
            } // done downloading the file
            
            CCLogger.log("LargeFileDownloader:run full file downloaded = " + Integer.toString(totalBytesDownloaded) + " bytes");
            // Nulled after closing so the finally block skips it.
            try{out.close();}catch(Exception e){}
            out = null;

            CCLogger.log("LargeFileDownloader:run finished writing file to local storage");

        } catch (RuntimeException re) {
            // Both handlers log the bytes written against the last reported size, which is -1 if
            // no Content-Range was parsed.
            CCLogger.log("LargeFileDownloader:run runtime exception during download: " + re.getMessage() + ", managed: " + Integer.toString(totalBytesDownloaded) + " of " + Long.toString(_reportedFileSize));
            return null;
        } catch (Exception e){
            CCLogger.error("LargeFileDownloader:run exception during download: " + e.getMessage() + ", managed: " + Integer.toString(totalBytesDownloaded) + " of " + Long.toString(_reportedFileSize));
            return null;
        } finally {
            if(out != null) { try{out.close();}catch(Exception e){} }

            if(is != null){ try{is.close();}catch(Exception e){} }

            if(c != null){ try{c.disconnect();}catch(Exception e){} }
        }
        return _pathLocal;
    }
    
    /**
     * Does nothing while no delegate is set.
     */
    protected void updatedDelegateWithPercentComplete(int percentage) {
        if (_delegate != null) {
            delegate().processDidUpdateToPercentComplete(this, percentage);
        }
    }

    @Override
    public void setDelegate(ILongRunningProcessDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public ILongRunningProcessDelegate delegate() {
        return _delegate;
    }

    /**
     * @return <code>true</code> if the process has been stopped, <code>false</code> otherwise.
     */
    @Override
    public boolean isStopped() {
        return _stop;
    }

    /**
     * Marks the process as stopped.
     */
    @Override
    public void stop() {
        _stop = true;
    }
}
