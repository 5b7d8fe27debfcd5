package com.pelnenix.persistence;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.webkit.URLUtil;
import android.webkit.WebViewDatabase;

import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManager {
	private boolean _externalStorageAvailable = false;
	private boolean _externalStorageWriteable = false;
	private static FileManager _instance;
	
	private FileManager() {
		checkExternalStorage();
	}
	
	private static void initializeClass() {
		_instance = new FileManager();
	}
	
	static {
		initializeClass();
	}
	
	/**
	 * The single instance is built when the class loads, so this never returns null afterwards.
	 */
	public static FileManager getInstance() {
		return _instance;
	}
	
	public boolean getExternalStorageAvailable() {
		return _externalStorageAvailable;
	}
	
	public boolean getExternalStorageWriteable() {
		return _externalStorageWriteable;
	}
	
	/**
	 * Unzips a zip archive, taken from the bundle or from the file system, into a folder.
	 * @param fromZipFilePath - The path of the zip file.
	 * @param toFolderPath - The path to unzip the archive to.
	 * @return Returns the path of the last unzipped file or null if failure.
	 */
	public String unzipZipArchiveFromPathToPath(String fromZipFilePath, String toFolderPath) {
		return unzipZipArchiveFromPathToPathWithTargetFilename(fromZipFilePath, toFolderPath, null);
	}
	
	/**
	 * Unzips a zip archive, taken from the bundle or from the file system, into a folder.
	 * @param fromZipFilePath - The path of the zip file.
	 * @param toFolderPath - The path that zip file should be unzipped to.
	 * @param targetFilename - The name to use for the unzipped files instead of the entry names, if needed.
	 * @return Returns the path of the last unzipped file or null if failure.
	 */
	public String unzipZipArchiveFromPathToPathWithTargetFilename(String fromZipFilePath, String toFolderPath, String targetFilename) {
		InputStream inStream = null;
		FileOutputStream outStream = null;
		ZipInputStream zipStream = null;
		String fileToReturn = null;
		
		try {
			if (isBundlePath(fromZipFilePath)) {
				Context appContext = ApplicationDelegate.getContext();
				AssetManager assetManager = appContext.getAssets();
				
				inStream = assetManager.open(fromZipFilePath);
				zipStream = new ZipInputStream(inStream);
			} else {
				inStream = new FileInputStream(fromZipFilePath);
				zipStream = new ZipInputStream(inStream);
			}
			ZipEntry entry;
			
			CCLogger.log("unzipZipArchiveFromBundleToPath unzipping " + fromZipFilePath);
			
			entry = zipStream.getNextEntry();
			while (null != entry) {
				// With a target filename, every file entry is written to that same name, so later
				// entries replace earlier ones and only the last one survives.
				String file = StringUtility.isNullOrEmpty(targetFilename) ? entry.getName() : targetFilename;
				
				CCLogger.log("unzipZipArchiveFromBundleToPath file=" + file);
				
				if (entry.isDirectory()) {

					String folderPath = StringUtility.stringByAddingPathComponent(toFolderPath, file);
					
					File outputPath = new File(folderPath);
					if (!outputPath.exists()) {
						boolean success = outputPath.mkdirs();
						if (!success) CCLogger.error("FileManager failed to make output path directory");
					}
				} else {
					File outputPath = new File(toFolderPath + "/" + file );
					
					// Canonical paths resolve ".." and symbolic links, so the prefix test below
					// sees where the entry really lands. The trailing "/" on the prefix keeps a
					// sibling such as "/sd/out2/x" from passing for the target "/sd/out".
					String canonicalPath = outputPath.getCanonicalPath();
					// skip entries whose names lead outside the target folder
					if (!canonicalPath.startsWith(new File(toFolderPath + "/").getCanonicalPath() + "/")) {
						CCLogger.error("FileManager:unzipZipArchiveFromBundleToPath skipping entry outside target folder " + file);
						entry = zipStream.getNextEntry();
						continue;
					}
					file = canonicalPath.substring(canonicalPath.lastIndexOf ( "/" ) + 1 );
					String foldPath = canonicalPath.substring(0, canonicalPath.lastIndexOf ( "/" ) );
					File folder = new File( foldPath );
					if(!folder.isDirectory()) {
						boolean success = folder.mkdirs();
						if (!success) CCLogger.error("FileManager:mkdirs failed.");
					}

					outputPath = new File(foldPath, file);
					boolean success = outputPath.createNewFile();
					if (!success) CCLogger.error("FileManager failed to create output file");
					
					outStream = new FileOutputStream(outputPath);

					byte buffer[] = new byte[1024];
					int count;
					// read returns -1 at the end of the current entry, which ends the copy for
					// that entry only.
					while ((count = zipStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, count);
					}
					
					// Only file entries set the result, so an archive holding only directories
					// returns null. An IOException partway through makes the result null.
					fileToReturn = outputPath.getCanonicalPath();
					outStream.close();
					// Cleared so the finally block does not close this stream a second time.
					outStream = null;
				}
				
				entry = zipStream.getNextEntry();
			}
		} catch (IOException e) {
			CCLogger.error("FileManager:unzipZipArchiveFromBundleToPath failed to unzip " + fromZipFilePath + " " + e.getMessage());
			fileToReturn = null;
		} finally {
			try {
				if (zipStream != null) {
					// Closing the ZipInputStream also closes the stream it wraps.
					zipStream.close();
				}
				
				if (inStream != null) {
					inStream.close();
				}
				
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
				CCLogger.error(this.toString() + ":encountered error " + e.getMessage());
			}
		}

		return fileToReturn;
	}
	
	public static String getAppInternalStorageRoot() {
		// For example, a data directory of "/data" and package "com.example.app" gives
		// "/data/data/com.example.app".
		String toReturn = Environment.getDataDirectory().toString() +
				"/data/" + ApplicationDelegate.getSharedAppDelegate().getPackageName();
		
		return toReturn;
	}
	
	public static String getAppSDCardRoot() {
		String toReturn = Environment.getExternalStorageDirectory().toString() + getAppDataLocalSubdir();
		
		return toReturn;
	}
	
	public static String getAppDataLocalSubdir() {
		String toReturn = "/Android/data/" + ApplicationDelegate.getSharedAppDelegate().getPackageName();
		
		return toReturn;
	}
	
	protected static String getAssetAbsolutePathInternal() {
		String toReturn = getAppInternalStorageRoot() + "/assets/";
		
		return toReturn;
	}
	
	protected static String getAssetAbsolutePathSDCard() {
		String toReturn = getAppSDCardRoot() + "/assets/";
		
		return toReturn;
	}
	
	public static String getAssetAbsolutePath() {
		String toReturn;
		
		FileManager manager = FileManager.getInstance();
		
		// Chooses external storage whenever it is mounted, even read-only.
		if (manager.getExternalStorageAvailable()) {
			toReturn = getAssetAbsolutePathSDCard();
		} else {
			toReturn = getAssetAbsolutePathInternal();
		}
		
		return toReturn;
	}
	
	
	public static String getEventAssetAbsolutePath() {
		
		return StringUtility.stringByAddingPathComponent(
				getAssetAbsolutePath(), "/events/" + Event.getSelectedEventOid() + "/");
	}
	
	public static String getTempAbsolutePath() {
		String toReturn;
		
		FileManager manager = FileManager.getInstance();
		
		if (manager.getExternalStorageAvailable()) {
			toReturn = getAppSDCardRoot() + "/tmp/";
		} else {
			toReturn = getAppInternalStorageRoot() + "/tmp/";
		}
		
		return toReturn;
	}
	
	public static boolean isBundlePath(String pathToCheck) {
		boolean isBundlePath = false;
		
		if (null != pathToCheck) {
			String sdCardPath = "";
			String internalDataPath = "";
			
			try {
				sdCardPath = Environment.getExternalStorageDirectory().getCanonicalPath();
				internalDataPath = Environment.getDataDirectory().getCanonicalPath();
			} catch (IOException e) {
				CCLogger.error("FileManager:isBundlePath error checking path " + pathToCheck + ", " + e.getMessage());
			}
			
			// Any path outside external storage and the data directory is taken as an asset name.
			// If looking up either root fails, that prefix stays empty, and since every string
			// starts with "", the path then counts as a file system path.
			if (!( pathToCheck.startsWith(sdCardPath) || pathToCheck.startsWith(internalDataPath) )) {
				isBundlePath = true;
			}
		}
		
		return isBundlePath;
	}
	
	public static boolean fileExistsAtBundlePath(String bundlePath) {
		boolean fileExists = false;
		
		if (isBundlePath(bundlePath)) {
			InputStream inStream = null;
			
			try {
				Context appContext = ApplicationDelegate.getContext();
				AssetManager assetManager = appContext.getAssets();
				inStream = assetManager.open(bundlePath);
				
				if (inStream != null) fileExists = true;
			} catch (IOException e) {
				CCLogger.warn("FileManager:fileExistsAtBundlePath failed to open " + bundlePath);
			} finally {
				try {
					if (inStream != null) inStream.close();
				} catch (IOException e) {
					CCLogger.error("FileManager:encountered exception while tyring to close input stream. " + e.getMessage());
				}
			}
		}
		
		return fileExists;
	}
	
	/**
	 * Runs once, when the singleton is built in the static initializer, so later mounts or
	 * unmounts are not reflected. A read-only mount still counts as available.
	 */
	protected void checkExternalStorage() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			_externalStorageWriteable = true;
			_externalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			_externalStorageAvailable = true;
			_externalStorageWriteable = false;
		} else {
			_externalStorageWriteable = false;
			_externalStorageAvailable = false;
		}
	}
	
	/**
	 * Determines if a url is actually a url that points to a web page
	 * @param urlString - The urlString to check
	 * @return True if the string is a url pointing to a web page or false otherwise
	 */
	public static boolean isWebUrl(String urlString) {
		return (null != urlString && urlString.length() != 0) && (URLUtil.isHttpUrl(urlString) ||
				URLUtil.isHttpsUrl(urlString) || !urlString.contains("://"));
	}
	
	public static boolean isFileUrl(String urlString) {
		return null != urlString && urlString.length() != 0 ? URLUtil.isFileUrl(urlString) : false;
	}
	
	/**
	 * Deletes a path
	 * @param path - The path to delete
	 * @return True if deleted, false otherwise
	 */
	public static boolean deletePath(String path) {
		CCLogger.warn("ImageMapHelper:deletePath deleting " + path);
		return deletePath(new File(path));
	}
	
	/**
	 * Deletes a file/directory
	 * @param path - The path to delete
	 * @return True if deleted, false otherwise
	 */
	public static boolean deletePath(File path) {
		 // Children are removed before the directory itself. The first failed child stops the walk
		 // and leaves the remaining entries in place.
		 if (path.isDirectory()) {
		   String[] children = path.list();
		   for (String child : children) {
		     boolean success = deletePath(new File(path, child));
		     if (!success) {
		       return false;
		     }
		   }
		 }
		 return path.delete();
	}
	
	/**
	 * Gets the directory path for a file
	 * @param fileNameFullPath - The full path of the file to get the directory for
	 * @return The full path of the directory or null if the fileNameFullPath argument is invalid 
	 */
	public String directoryForFile(String fileNameFullPath) {
		// "/a/b.txt" gives "/a", "/b.txt" gives an empty string, and a name without '/' gives
		// null.
		String returnValue = null;
		
		if (null != fileNameFullPath) {
			int lastSlashIndex = fileNameFullPath.lastIndexOf('/');
			if (-1 != lastSlashIndex) {
				returnValue = fileNameFullPath.substring(0, lastSlashIndex);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Makes sure that a directory exists for a file.
	 * @param fileNameFullPath - The full file path for the file
	 * @return True if the directory exists or was created properly, false otherwise
	 */
	public boolean ensureDirectoryExistsForFile(String fileNameFullPath) {
		String directoryName = getInstance().directoryForFile(fileNameFullPath);
		File theDir = new File(directoryName);

		// Counts as success when anything exists at the path, even a regular file.
		boolean success = theDir.exists();

		// if the directory does not exist, create it
		if (!success) {
			success = theDir.mkdirs();
		}
		
		return success;
	}
	
	/**
	 * Renames a path fromFullPath to a path toFullPath
	 * @param fromFullPath - The path to rename
	 * @param toFullPath - The path to rename to
	 * @return True if rename is successful, false otherwise.
	 */
	public boolean moveFileSafely(String fromFullPath, String toFullPath) {
		boolean success = false;
		
		if (null != fromFullPath && null != toFullPath) {
			File toMove = new File(fromFullPath);
			
			if (toMove.exists()) {
				File toFile = new File(toFullPath);
				// For example, "/x/db.sqlite" is backed up as "/x/db.sqlite.bak".
				File toFileBackup = new File(toFullPath + ".bak");
				
				boolean backupCreated = false;
				
				// The existing target is moved aside rather than deleted, so it can be put back if
				// the rename fails.
				if (toFile.exists()) {
					backupCreated = toFile.renameTo(toFileBackup);
				}
				
				// Creates the whole target path as a directory so its parent folders exist. The
				// leaf directory is then removed so the rename can take its place. mkdirs returns
				// false when the path already exists, and then nothing is moved.
				success = toFile.mkdirs();
				if (success) {
					boolean asDirDeleted = false;
					
					// check for case of having written a file that was found to  be a directory
					if (toFile.exists() && toFile.isDirectory()) {
						asDirDeleted = toFile.delete();
						
						if (!asDirDeleted) CCLogger.error("FileManager:moveFileSafely failed to delete file that was found to be directory");
					}
					
					if (success) {
						success = toMove.renameTo(toFile);
					}
					
					if (success) {
						if (toFileBackup.isDirectory()) {
							deleteDirectory(toFileBackup);
						} else {
							if (backupCreated) {
								if (!toFileBackup.delete()) CCLogger.error("FileManager failed to delete backup file");
							}
						}
					} else {
						if (backupCreated) {
							if (!toFileBackup.renameTo(toFile)) CCLogger.error("FileManager failed to rename backup file");
						}
					}
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Deletes the specified directory
	 * @param path
	 * @return True if the directory was deleted, false otherwise
	 */
	public boolean deleteDirectory(File path) {
		// Unlike deletePath(File), failures on children are logged and skipped. The result
		// reflects only the final delete of this path, which also fails for a path that never
		// existed.
		boolean success;
		
		if (null == path) {
			success = false;
		} else {
			if (path.exists()) {
				File[] files = path.listFiles();
				
				// listFiles returns null for a plain file, which is then deleted directly.
				if (null == files) {
					return path.delete();
				}
				
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else if (!files[i].delete()) {
						CCLogger.error("FileManager failed to delete files in directory at path " + path.getAbsolutePath());
					}
				}
			}
			
			success = path.delete();
		}
		
		return success;
	}
	
	
	/**
	 * @param context - The content object to check file system access with
	 * @return - True if the getFilesDir() method on the context object is functioning properly and
	 * any I/O resources needed by the app will be available, false otherwise
	 */
	public static boolean canAccessFileSystem(Context context) {
		boolean testSucceeded = true;
		File filesDir = context.getFilesDir();
		
		if (null == filesDir) {
			testSucceeded = false;
		} else {
			try {
				File tempFile = File.createTempFile("upd", "check", filesDir);
				// The result depends only on whether the temporary file is writable. A failed
				// cleanup is logged but does not change the result.
				testSucceeded = tempFile.canWrite();
				
				boolean tempFileDeleted = tempFile.delete();
				if (!tempFileDeleted) CCLogger.error("FineManager:failed to delete test file");
			} catch (IOException e) {
				CCLogger.error("FileManager:canAccessFileSystem check failed. This app will not be usable in its current state.");
				testSucceeded = false;
			}
		}
		
		return testSucceeded;
	}
	
	/**
	 * Tests to make sure the WebViewDatabase will be accessible to the app if it tries
	 * to use it.
	 * @param context the application context
	 * @return True if the database is accessible, false otherwise
	 */
	public static boolean canBuildWebViewDatabase(Context context) {
		boolean testSucceeded;
		
		// Only checks that an instance is returned; nothing is read from or written to the
		// database.
		WebViewDatabase webViewDB = WebViewDatabase.getInstance(context);
		if (webViewDB != null) {
			testSucceeded = true;
		} else {
			CCLogger.error("ApplicationDelegate:canBuildWebViewDatabase check failed. This app will not be usable in its current state.");
			testSucceeded = false;
		}
		
		return testSucceeded;
	}
}
