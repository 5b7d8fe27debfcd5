package com.pelnenix.swc2012.client.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Paths;
import com.pelnenix.util.StringUtility;
import com.urbanairship.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileCacheHelper {
	
	private final static float PREFERED_DENSITY_MODIFIER_HIGH = 0.5f;
	private final static float PREFERED_DENSITY_MODIFIER_EXTRA_HIGH = 0.3f;
	private final static int DEFAULT_BUFFER_SIZE = 1024 * 4;
	private static FileCacheHelper _instance;
	private IFileFetched _fileFetchedDelegate;
	/**
	 * Captured once when the singleton is first created, so ApplicationDelegate must already hold
	 * a context by the first getInstance call.
	 */
	private Context _context = ApplicationDelegate.getContext();
	
	private FileCacheHelper()
	{
		
	}
	
	/**
	 * Lazily creates the single shared instance on first use; the delegate and context live as
	 * long as it does.
	 */
	public static FileCacheHelper getInstance()
	{
		if (_instance == null)
		{
			_instance = new FileCacheHelper();
		}

		return _instance;
	}

	public void setFileFetchedDelegate(IFileFetched delegate)
	{
		_fileFetchedDelegate = delegate;
	}

	public IFileFetched getFileFetchedDelegate()
	{
		return _fileFetchedDelegate;
	}

	/**
	 * Answers YES if this asset exists locally in the file system.
	 * @param assetFileName
	 * @return
	 */
	public boolean assetExistsLocally(String assetFileName)
	{
	  String pathToOpen = getFullLocalPathFor(assetFileName);
	  if (pathToOpen == null)
	  {
	    return false;
	  }
		File file = new File(pathToOpen);
	  boolean fileExists = file.exists();
	  return fileExists;
	}
	
	/**
	 * Answers whether a file exists at a given filepath.
	 * @param filePath
	 * @return true if a file exists at the filepath, false if it doesn't
	 */
	public static boolean fileExistsAtPath(String filePath)
	{
		boolean doesExist = false;
		
		if (filePath != null)
		{
			File theFile = new File(filePath);
			
			if (theFile != null)
			{
				if (theFile.exists())
				{
					doesExist = true;
				}
				else
				{
					// the file does not exist
					doesExist = false;
				}
			}
		}
		
		return doesExist;
	}
	
	/**
	 * Technique:  
	 *   1) strip out any remote protocol string and prefixes
 	 *   2) check if the file exists locally
 	 *   3) if it does not, see if we can extract it from the bundle, if so, store locally and return
 	 *   4) return the url for the local asset, or null if we couldn't retrieve it 
	 */
	protected String synchronouslyFetchFileLocally(String relativePath)
	{
		String localAssetFilePath;
		
		if (relativePath == null)
		{
			localAssetFilePath = null;
		}
		else
		{
			String truncatedPath = stringByTruncatingRemoteUrlPrefix(relativePath);
			truncatedPath = stringByTruncatingQueryStringSuffix(truncatedPath);
			localAssetFilePath = getFullLocalPathFor(truncatedPath);

			// If the file does not exist yet, then we need to see if it's in the bundle.. if it is, then store it to 
			// persistable location and provide that as the local url to the asset
			if (fileExistsAtPath(localAssetFilePath) == false)
			{
				String bundleFilePath = getFullBundlePathFor(truncatedPath);
				byte[] bundleContent = readDataFromBundle(bundleFilePath);

				if (bundleContent != null)
				{
					// Save the content to the local file path
					localAssetFilePath = saveDataToFile(bundleContent, localAssetFilePath);
				}
				else
				{
					// the file isn't real locally, and it isn't in the bundle -- we couldn't find it..
					localAssetFilePath = null;
				}
			}
		}

		return localAssetFilePath;
	}

	

	
	/**
	 * Technique:
	 *   1) fetch file from the URL and write it to the correct local path location
	 *   2) return the correct local path location, null if the fetch was not successful. 
	 */
	private String synchronouslyFetchFileRemotely(String relativePath) throws IOException
	{
		return synchronouslyFetchFileRemotely(relativePath, false);
	}
	
	/**
	 * Technique:
	 *   1) fetch file from the URL and write it to the correct local path location
	 *   2) return the correct local path location, null if the fetch was not successful. 
	 * 
	 * @param isLargeFile a large file is streamed to disk by a LargeFileDownloader instead of being
	 * 				held in memory
	 */
	private String synchronouslyFetchFileRemotely(String relativePath, boolean isLargeFile) throws IOException
	{
		String toReturn;

		if (relativePath == null)
		{
			toReturn = null;
		}
		else
		{				
			// Only the remote prefix is stripped here. The query string therefore stays on the
			// remote URL, while getFullLocalPathFor drops it from the local file name.
			String truncatedPath = stringByTruncatingRemoteUrlPrefix(relativePath);
			
			String localAssetFilePath = getFullLocalPathFor(truncatedPath);
			String remoteAssetFileUrl = getFullRemoteUrlFor(truncatedPath);
			
			if (localAssetFilePath == null) {
			  toReturn = null;
			} else if (isLargeFile) {
			  LargeFileDownloader downloader = new LargeFileDownloader(remoteAssetFileUrl, localAssetFilePath);
			  toReturn = downloader.downloadFile();
	    } else {
	      byte[] data = fetchContentByGetForUrl(remoteAssetFileUrl);
	      if (data != null)
	      {
	        toReturn = saveDataToFile(data, localAssetFilePath);
	      }
	      else
	      {
	        // There was a problem, and we could not download the file remotely
	        toReturn = null;
	      }
	    }
		}

		return toReturn;
	}
	
	/**
	 * Technique:
	 * 	  1) see if the file exists locally, if so, return that
	 *    2) if it does not exist locally, download it from remote and store it to persistence & return the 
	 *       local path location
	 *    
	 *    Full local path location or null if an error occurs. 
	 */
	public String synchronouslyFetchRemoteFileToLocal(String relativePath) throws IOException
	{
		return synchronouslyFetchRemoteFileToLocal(relativePath, false, false);
	}
	
	public String synchronouslyFetchRemoteFileToLocal(String relativePath, boolean isLargeFile, boolean shouldReportToDelegate) throws IOException
	{
		String toReturn;
		if (relativePath == null)
		{
			// if the path was nil, then we have nothing to do, just return nil for the local path.
			toReturn = null;			
		}
		else
		{
			toReturn = synchronouslyFetchFileLocally(relativePath);

			if (toReturn != null)
			{
				if ((_fileFetchedDelegate != null) && (shouldReportToDelegate))
				{
					// Local hits, including files just copied out of the bundle, are reported with
					// false.
					_fileFetchedDelegate.fileWasFetched(toReturn, false);	// false, because it wasn't fetched remotely, it was local
				}
			}
			else
			{
				toReturn = synchronouslyFetchFileRemotely(relativePath, isLargeFile);

				// The delegate is told about remote fetches even when the download failed, so
				// fileWasFetched can receive a null path with true.
				if ((_fileFetchedDelegate != null) && (shouldReportToDelegate))
				{
					_fileFetchedDelegate.fileWasFetched(toReturn, true); // true, since it was fetched remotely
				}
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Return the local file path for this remote file.  If the file is in the build bundle, the file will 
	 * be made persistent locally as well.  If the file does not exist locally, the download of the remote file will 
	 * be queued and the method will return nil.
	 */
	public String asynchronouslyFetchRemoteFileToLocal(String relativePath)
	{
		if (relativePath == null)
		{
			return null;
		}
		
		String truncatedPath = stringByTruncatingRemoteUrlPrefix(relativePath);
		
		String toReturn = synchronouslyFetchFileLocally(truncatedPath);

		if (toReturn == null)
		{
			// we were unable to find the file locally, so queue a download of the file 
			AssetSaveQueue.getInstance().putToQueue(truncatedPath);
		}

		return toReturn;		
	}
	
	/**
	 * Return the binary file content for this remote file.  If the file is in the build bundle, the 
	 * content will be extracted from the bundle.
	 */
	public byte[] binaryContentForFile(String relativePath)
	{
		// Any failure, including a download that is only queued, ends in null rather than an
		// exception.
		try
		{
			String fullLocalFileName = asynchronouslyFetchRemoteFileToLocal(relativePath);
			
			if (fullLocalFileName != null)
			{
				return readDataFromFile(fullLocalFileName);
			}
		}
		catch (Throwable t)
		{
			CCLogger.warn("FileCacheHelper:binaryContentForFile: " + t.getClass() + " trying to fetch file to local failed");
		}
		return null;
	}


	public String getFullLocalPathFor(String relativePath)
	{
		String fullPath ;

		if (relativePath == null)
		{
			fullPath = null;
		}
		else
		{
		  
		  // unmangle the url scheme
		  if (relativePath.contains("://")) {
	      relativePath = relativePath.replace("://", "/");
		    // chop off the percent signs and let it remain mangled after this
		    relativePath = relativePath.replace("%20", "_");
		    relativePath = relativePath.replace("%", "");
		    
		  }
      
			relativePath = stringByTruncatingRemoteUrlPrefix(relativePath);
			relativePath = stringByTruncatingQueryStringSuffix(relativePath);
			// Rejecting ".." keeps every returned path inside FileManager.getAssetAbsolutePath().
			// Callers such as assetExistsLocally and synchronouslyFetchFileRemotely rely on a null
			// result here.
			if (containsParentReference(relativePath))
			{
				CCLogger.warn("FileCacheHelper.getFullLocalPathFor: path leaves the asset directory: " + relativePath);
				fullPath = null;
			}
			else
			{
				fullPath = StringUtility.stringByAddingPathComponent(FileManager.getAssetAbsolutePath(), relativePath);
			}
		}

		return fullPath;
	}

	private static boolean containsParentReference(String path)
	{
		// Splits on both '/' and '\' and matches whole segments only, so "..png" or "a..b" pass
		// while "a/../b" and "a\..\b" are rejected.
		for (String segment : path.split("[/\\\\]"))
		{
			if (segment.equals(".."))
			{
				return true;
			}
		}
		return false;
	}
	
	public String getFullBundlePathFor(String relativePath)
	{
		if (relativePath == null)
		{
			return null;
		}
		else
		{
			String bundlePath = stringByTruncatingRemoteUrlPrefix(relativePath);
			bundlePath = stringByTruncatingQueryStringSuffix(bundlePath);
			return bundlePath;
		}
	}
	
	public String getFullRemoteUrlFor(String relativePath)
	{
	    // If it is already a valid http or https url, then return as is..
	    if (!relativePath.startsWith("http") && !relativePath.startsWith("HTTP")) {
	      return (getRemoteDocumentRootUrl() + relativePath);	      
	    } else {
	      return relativePath;
	    }
	}
	
	 public String getBundleRootPath()
	 {
		 return "";
	 }
	 
	 public String getRemoteDocumentRootUrl()
	 {
		 return Paths.REMOTE_BASE_URL;
	 }
	 
	 /**
	  * Strip & return the http url prefix which matches this path.
	  * Returns path, un-transformed if it does not have a matching prefix we know about.
	  * @param fullOrRelativePath
	  * @return
	  */
	 public String stringByTruncatingRemoteUrlPrefix(String fullOrRelativePath)
	 {
		 String toReturn;
		 if (fullOrRelativePath == null)
		 {
			 toReturn = null;
		 }
		 else
		 {
       toReturn = fullOrRelativePath;

       int remoteAssetFixedPrefixLocation = fullOrRelativePath.indexOf(".crowdc/assets/");
 
       if (remoteAssetFixedPrefixLocation != -1)
       {
         int truncateLocation = remoteAssetFixedPrefixLocation + ".crowdc/assets/".length();
         toReturn = toReturn.substring(truncateLocation);
       }
     }
		 return toReturn;
	 }

	 public String stringByTruncatingQueryStringSuffix(String fullOrRelativePath)
	 {
	   String s;
	   if (fullOrRelativePath == null)
     {
       s = null;
     }
     else
     {
       s = fullOrRelativePath;
       // String.split drops trailing empty strings, so "a.png?" gives ["a.png"] and "?v=1" gives
       // [""], an empty path. A string made only of '?' splits to an empty array, and the length
       // check then returns the input unchanged.
       String[] urlComponents = fullOrRelativePath.split("\\?");
       if (urlComponents != null && urlComponents.length > 0)
       {
         s = urlComponents[0];
       }
     }
	   
	   return s;
	 }
	 

	public BitmapDrawable loadBitmapImage(Resources resources, String relativeAssetFileName) {
  	BitmapDrawable toReturn = loadBitmapWithDensityNoSizing(resources, relativeAssetFileName);
  	if (toReturn == null)
  	{
      return null;
    }
  	
  	toReturn.setBounds(0, 0, toReturn.getIntrinsicWidth(), toReturn.getIntrinsicHeight());
  	
    return toReturn;
	}

  public BitmapDrawable loadBitmapImage(Resources resources, String relativeAssetFileName, int width, int height) {
    BitmapDrawable toReturn = loadBitmapWithDensityNoSizing(resources, relativeAssetFileName);
    if (toReturn == null)
    {
      return null;
    }
    
    toReturn.setBounds(0, 0, width, height);
    
    return toReturn;
  }
  
   // relativeAssetPath may be a local path, a remote path, or if it is just the asset file name, it will be appended to our 
   // asset root path
  public BitmapDrawable loadBitmapImage(String relativeAssetFileName, Context context) {
      
      // Resources come from the stored application context.
      BitmapDrawable toReturn = loadBitmapWithDensityNoSizing(_context.getResources(), relativeAssetFileName);
      int targetDensity = getPreferedImageDensity();
      
      if (toReturn == null)
      {
          return null;
      }
      Bitmap theBitmap = toReturn.getBitmap();
      if (theBitmap != null)
      {
      
        // The bitmap density and targetDensity both come from getPreferedImageDensity, so these
        // bounds equal the bitmap's pixel size.
        int scaledWidth = theBitmap.getScaledWidth(targetDensity);
        int scaledHeight = theBitmap.getScaledHeight(targetDensity);
      
        toReturn.setBounds(0, 0, scaledWidth, scaledHeight);	
      }
      
      return toReturn;
    } 
  
  @Deprecated
  public BitmapDrawable loadBitmapImage(String relativeAssetFileName) {
    BitmapDrawable toReturn = loadBitmapWithDensityNoSizing(_context.getResources(), relativeAssetFileName);
    int targetDensity = getPreferedImageDensity();
    
    if (toReturn == null)
    {
	  	return null;
	  }
    
    if (toReturn.getBitmap() == null)
    {
      return toReturn;
    }

	  int scaledWidth = toReturn.getBitmap().getScaledWidth(targetDensity);
	  int scaledHeight = toReturn.getBitmap().getScaledHeight(targetDensity);
    
    toReturn.setBounds(0, 0, scaledWidth, scaledHeight);	    
  
    return toReturn;
  } 
  
  public BitmapDrawable loadBitmapImage(String relativeAssetFileName, int width, int height) {
  	BitmapDrawable toReturn = loadBitmapWithDensityNoSizing(_context.getResources(), relativeAssetFileName);
  	if (toReturn == null)
  	{
      return null;
    }
  	
  	toReturn.setBounds(0, 0, width, height);
    
    return toReturn;
	}
  
  // Decodes the locally cached asset at the preferred image density, without setting any bounds
  protected BitmapDrawable loadBitmapWithDensityNoSizing(Resources resources, String relativeAssetFileName) {
  	BitmapDrawable resultDrawable = null;
  	
  	if (relativeAssetFileName == null)
  	{
      return null;
    }

    // Goes through the non-blocking fetch, so an image not yet cached yields null here while its
    // download is queued.
    String absolutePath = asynchronouslyFetchRemoteFileToLocal(relativeAssetFileName);

    if (absolutePath != null)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Per BitmapFactory, inDensity sets the density recorded on the returned bitmap. The
      // getScaledWidth/Height calls in the loaders depend on that value.
      options.inScaled = true;
      options.inDensity = getPreferedImageDensity();

      // decodeFile returns null for unreadable data. The drawable is still created, wrapping a
      // null bitmap.
      Bitmap myBitmap = BitmapFactory.decodeFile(absolutePath, options);

      resultDrawable = new BitmapDrawable(myBitmap);
    }

    return resultDrawable;
  }

  public static int getDeviceDensity() {
    WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    return metrics.densityDpi;
  }
  
  /**
   * Devices at or below 160 dpi use their own density. Exactly 240 uses half: 240 * 0.5 = 120.
   * Every other higher density uses 30%, floored: 320 -> 96, 480 -> 144, 213 -> 63.
   */
  public static int getPreferedImageDensity() {
    int deviceDensity = getDeviceDensity();

    int toReturn;
    if (deviceDensity <= 160) {
      toReturn = deviceDensity;
    } else if (deviceDensity == 240) {
      toReturn = (int) Math.floor(deviceDensity * PREFERED_DENSITY_MODIFIER_HIGH);
    } else {
      toReturn = (int) Math.floor(deviceDensity * PREFERED_DENSITY_MODIFIER_EXTRA_HIGH);
    }

    return toReturn;
  }
  
  @Deprecated
  public int getBitmapPreferedDensity(){
    WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int targetDensity = DisplayMetrics.DENSITY_MEDIUM;

    // Maps 160 to 160, and 240 or anything above it to 120. Other densities, such as 120 or 213,
    // keep the 160 default.
    switch (metrics.densityDpi) {
    case DisplayMetrics.DENSITY_MEDIUM:
      targetDensity = DisplayMetrics.DENSITY_MEDIUM;
      break;
    case DisplayMetrics.DENSITY_HIGH:
      targetDensity = DisplayMetrics.DENSITY_LOW;
      break;
    }

    if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) {
      targetDensity = DisplayMetrics.DENSITY_LOW;
    }
  	return targetDensity;
  }
  
  protected BitmapDrawable loadBitmapNoSizing(String relativeAssetFileName)
  {
  	return loadBitmapWithDensityNoSizing(_context.getResources(), relativeAssetFileName);
  }

	
	 /**
	  * Fetches the content at the URL, via a GET.
	  * @throws IOException 
	  */
	 public byte[] fetchContentByGetForUrl(String remoteAssetFileUrl) throws IOException 
	 {
		  CCLogger.log("FileCacheHelper.fetchContentByGetForUrl: " + remoteAssetFileUrl);
	    HttpClient httpclient = new DefaultHttpClient();

	    HttpGet request = new HttpGet(remoteAssetFileUrl);
	    
	    RemoteRequester.addHeader(request, "User-Agent", WebServiceClientHelper.getInstance().userAgent());
	    RemoteRequester.addHeader(request, "Udid", WebServiceClientHelper.getInstance().getDeviceUdid());

	    // A new DefaultHttpClient is created for every call. User-Agent and Udid headers go on
	    // every request.
	    HttpResponse response = httpclient.execute(request);
	    
	    if (response != null)
	    {
		    int responseCode = response.getStatusLine().getStatusCode();

		    // Only status 200 yields data. Any other status, or a missing entity, returns null and
		    // no exception.
		    if (responseCode == 200)
		    {
		    	HttpEntity entity = response.getEntity();
		    	if (entity != null)
	        {
	          byte[] imageData = null;
	         
	          InputStream inputStream = null;
	          ByteArrayOutputStream baos = null;
	          try {
	        	  inputStream = entity.getContent();
	        	  baos = new ByteArrayOutputStream();
	        	  
	        	  // The whole body is held in memory, which is why large files go through
	        	  // LargeFileDownloader instead.
	        	  copyLarge(inputStream, baos);
	        	
		          baos.flush();
		        	  
		          // Pull the data out of the byte array output stream
		          imageData = baos.toByteArray();

		        	
	          } finally {

	            	if (baos != null) {
	            		try {
	            			baos.close();
	            		} catch (Throwable ignore) {}
	            	}
	            	
	            	if (inputStream != null) {
	            		try {
	            			inputStream.close();
	            		} catch (Throwable ignore) {} 
	            	}
	           }
	          
	           return imageData;
	        }
	      }
		}
	    return null;
	 }
	 
	/**
	 * Copy bytes from a InputStream to an OutputStream 
	 * 
	 * @param input the <code>InputStream</code> to read from
	 * @param output the <code>OutputStream</code> to write to
	 * @return the number of bytes copied
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public long copyLarge(InputStream input, OutputStream output) throws IOException {
	    // The count is a long so streams past 2 GB are counted correctly. Copies in 4 KB chunks
	    // until read returns -1.
	    long count = 0;
	    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	    int n = 0;
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	        count += n;
	    }
	    return count;
	}
	

	/**
	 * Try to extract the data out of the master apk file, the bundle.
	 */
	public byte[] readDataFromBundle(String bundleFileName) 
	{
		InputStream fis = null;
		ByteArrayOutputStream baos = null;
    byte[] toReturn = null;

    try
    {
      AssetManager mgr = _context.getAssets();

      // AssetManager.open throws when the asset is absent. That is caught below and turned into
      // null, which synchronouslyFetchFileLocally reads as "not in the bundle".
      fis = mgr.open(bundleFileName);
      if (fis != null)
      {
        baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int len;
  
        int imageSize = 0;
        while ((len = fis.read(buffer, 0, buffer.length)) != -1) 
        {
          baos.write(buffer, 0, len);
          imageSize += len;
        }
  
        baos.flush();
        toReturn = baos.toByteArray();
      }
    }
    catch (IOException ioEx)
    {
      CCLogger.warn("FileCacheHelper.readDataFromBundle IOException: " + ioEx.getClass() + " -- " + ioEx.getMessage());
    }
    catch (SecurityException secEx)
    {
      CCLogger.warn("FileCacheHelper.readDataFromBundle SecurityException: " + secEx.getClass() + " -- " + secEx.getMessage());
    }
    catch (Throwable t)
    {
      CCLogger.warn("FileCacheHelper.readDataFromBundle Throwable: " + t.getClass() + " -- " + t.getMessage());
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (Throwable closeT1) {}
      }
      if (baos != null)
      {
        try
        {
          baos.close();
        }
        catch (Throwable closeT2) {}
      }
    }

    return toReturn;
  }
	
	/**
	 * Deserialize and return a String from a file.
	 * @param fullFileName File path and file name.
	 * @return String from the file, null if there was an error.
	 */
	public String readStringFromFile(String fullFileName)
	{
		String toReturn = null;

		if (fullFileName != null)
		{
			// See if the local file exists
			File file = new File(fullFileName);
			if (file.exists())
			{
				BufferedReader reader = null;
				FileReader fin = null;

				try
				{
					fin = new FileReader(file);
					reader = new BufferedReader(fin);
					StringBuilder fullText = new StringBuilder();

					// Look for the end of line characters so we know what to put back in afterwards.
					String newLine = System.getProperty("line.separator");

					String currentLine;
					while ((currentLine = reader.readLine()) != null)
					{
						// Lines are rejoined with the platform separator and the whole text is
						// trimmed. Original line endings are therefore normalized, and leading or
						// trailing whitespace is lost. An empty file gives "", a missing file
						// null.
						fullText.append(currentLine + newLine);
					}

					toReturn = fullText.toString().trim();
				}
				catch (IOException ioEx)
				{
					Logger.error("Exception reading string from file: " + ioEx.getLocalizedMessage());
				}
				finally
				{
					if (fin != null)
					{
						try
						{
							fin.close();
						}
						catch (Exception closignException) {}
					}
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (Exception closingException) {}
					}
				}
			}
		}

		return toReturn;
	}
	
	/**
	 * Extract the data out of a local file, if it exists.
	 */
	public byte[] readDataFromFile(String fullFileName) 
	{
		byte[] toReturn;

		if (fullFileName == null)
		{
			// we cannot read in from a file that we do not have the name of
			toReturn = null;
		}
		else
		{
			FileInputStream fis = null;


			try
			{
				File file = new File(fullFileName);
				if (file.exists()) 
				{
					// The buffer is sized from the file length at this moment, cast to int.
					int fileSize = (int) file.length();
					if (fileSize != -1) 
					{
						fis = new FileInputStream(file);
						toReturn = new byte[fileSize];
						fis.read(toReturn, 0, fileSize);
					}
					else
					{
						toReturn = null;
					}
				} 
				else 
				{
					toReturn = null;
				}
			}
			catch(IOException ioEx)
			{
				CCLogger.warn("FileCacheHelper.readDataFromFile IOException: " + ioEx.getClass() + " -- " + ioEx.getMessage());
				toReturn = null;
			}
			catch (SecurityException secEx)
			{
				CCLogger.warn("FileCacheHelper.readDataFromFile SecurityException: " + secEx.getClass() + " -- " + secEx.getMessage());
				toReturn = null;
			}
			catch (Throwable t)
			{
				CCLogger.warn("FileCacheHelper.readDataFromFile Throwable: " + t.getClass() + " -- " + t.getMessage());
				toReturn = null;
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (Throwable ignore) {}
				}
			}
		}
		
		return toReturn;
	}
	
	
	/**
	 * Simple helper method for writing a buffer of data to a local path (file name and path).
	 * 
	 * @return the filepath of the saved file, or null if it did not write the data correctly
	 */
	public String saveDataToFile(byte[] data, String fullFileName) 
	{
		String toReturn; 

		if ((fullFileName == null) || (data == null))
		{
			toReturn = null;
		}
		else
		{
			FileOutputStream ops = null;
	
			try 
			{
				// Parent directories must exist before the file can be created or opened.
				FileManager.getInstance().ensureDirectoryExistsForFile(fullFileName);
				File theFile = new File(fullFileName);
								
				if (!theFile.exists())
				{
					// create the file
					boolean success = theFile.createNewFile();
					if (!success) {
            CCLogger.error("failed to create file " + theFile.toString());  
					}
				}
				
				// Opening without append truncates any previous content, so a re-download fully
				// replaces the cached file.
				ops = new FileOutputStream(theFile);

				ops.write(data);
				
				// Success returns the same path that was passed in.
				toReturn = fullFileName;
			} 
			catch (IOException ioEx)
			{
				CCLogger.warn("FileCacheHelper.saveDataToFile IOException: " + ioEx.getClass() + " -- " + ioEx.getMessage());
				toReturn = null;
			}
			catch (SecurityException secEx)
			{
				CCLogger.warn("FileCacheHelper.saveDataToFile SecurityException: " + secEx.getClass() + " -- " + secEx.getMessage());
				toReturn = null;
			}
			catch (Throwable t)
			{
				CCLogger.warn("FileCacheHelper.saveDataToFile Throwable: " + t.getClass() + " -- " + t.getMessage());
				toReturn = null;
			}
			finally
			{
				if (ops != null)
				{
					try
					{
						ops.close();
					}
					catch (Throwable ignore) {}
				}
			}
		}
		
		return toReturn;
	}
	
	
	/**
	 * Answers the directory path where this file lies.
	 * @param fileNameFullPath 
	 * @return the directory path where this file lies
	 */
	public String directoryForFile(String fileNameFullPath)
	{
		String directory = null;
		
    if (fileNameFullPath != null)
    {
	    // Only '/' counts as a separator. "a/b.png" gives "a", "/x.png" gives "", and a name with
	    // no slash gives null.
	    int lastSlashIndex = fileNameFullPath.lastIndexOf('/');
	    if (lastSlashIndex != -1)
	    {
	    	directory = fileNameFullPath.substring(0, lastSlashIndex);
	    }
    }
    
    return directory;
	}
	
	/**
	 * Builds & returns the local file path of the map icon for a particular location type.  Does nothing to see if the file is actually on the file system.
	 * @param locationType the location type; spaces are replaced by underscores before it is camel-cased
	 * @return the path to local file location of the map icon for the given location type
	 */
	public static String localGeoMapIconPathForLocationType(String locationType)
	{
		String path;
		if (locationType == null)
		{
			CCLogger.warn("FileCacheHelper: locationType should not be null.");
			path = null;
		}
		else
		{
			// Spaces become underscores before camel-casing. The result is only a path; the file
			// may not exist.
			String camelCaseType = StringUtility.toCamelCase(locationType.replace(" ", "_"), true);
			path = Paths.PATH_MAP_ICONS + camelCaseType + "Icon.png";
		}
		
		return path;
	}
	
	/**
	 * Builds & returns the local file path of the map icon marker for a particular location type.  Does nothing to see if the file is actually on the file system.
	 * @param locationType the location type; spaces are replaced by underscores before it is camel-cased
	 * @return the path to local file location of the map icon marker for the given location type
	 */
	public static String localGeoMapMarkerPathForLocationType(String locationType)
	{
		String path;
		if (locationType == null)
		{
			CCLogger.warn("FileCacheHelper: locationType should not be null.");
			path = null;
		}
		else
		{
			// Same naming as localGeoMapIconPathForLocationType, with "IconMarker.png" as the
			// suffix instead.
			String camelCaseType = StringUtility.toCamelCase(locationType.replace(" ", "_"), true);
			path = Paths.PATH_MAP_ICONS + camelCaseType + "IconMarker.png";
		}
		
		return path;
	}
}
