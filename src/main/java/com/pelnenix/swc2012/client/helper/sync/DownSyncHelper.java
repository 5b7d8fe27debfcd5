package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.net.response.Result;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.model.Attendee;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.Favorite;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.model.sync.DeletedItem;
import com.pelnenix.swc2012.client.model.sync.RestError;
import com.pelnenix.swc2012.client.model.sync.SyncRowCount;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.URLResponseHelper;
import com.pelnenix.util.date.DateUtility;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.me.util.JSONStringUtility;

/**
 * Handles down sync: builds per-table row counts from the server's aggregate reply, detects a full
 * database download, fetches new, updated and deleted rows, and fetches image map tiles. Settings
 * lookups and the last response date go through AbstractSyncHelper.
 */
public class DownSyncHelper extends AbstractSyncHelper {

	private Vector<SyncObject> _syncRowCounts = new Vector<SyncObject>();
	private Date _lastDownSync;
	private Date _currentDownSyncBasisDate;
	private String _databaseDownloadUrl = null;

	/**
	 * Loads _lastDownSync from the "lastDownSyncDateUTC" setting, so URLs that use it can be built
	 * before resetDownSyncRowCounts runs.
	 */
	public DownSyncHelper() {
		super();
		resetLastDownSyncDate();
	}

	/*==== Accessors ===============================*/

	/**
	 * @return the syncRowCounts
	 */
	public Vector<SyncObject> getSyncRowCounts() {
		return _syncRowCounts;
	}

	/**
	 * @param syncRowCounts
	 *            the syncRowCounts to set
	 */
	public void setSyncRowCounts(Vector<SyncObject> syncRowCounts) {
		_syncRowCounts = syncRowCounts;
	}

	/**
	 * @return the currentDownSyncBasisDate
	 */
	public Date getCurrentDownSyncBasisDate() {
		return _currentDownSyncBasisDate;
	}

	/**
	 * @param currentDownSyncBasisDate
	 *            the currentDownSyncBasisDate to set
	 */
	public void setCurrentDownSyncBasisDate(Date currentDownSyncBasisDate) {
		_currentDownSyncBasisDate = currentDownSyncBasisDate;
	}


	/**
	 * @return the databaseDownloadUrl
	 */
	public String getDatabaseDownloadUrl() {
		return _databaseDownloadUrl;
	}

	/**
	 * @param databaseDownloadUrl
	 *            the databaseDownloadUrl to set
	 */
	public void setDatabaseDownloadUrl(String databaseDownloadUrl) {
		_databaseDownloadUrl = databaseDownloadUrl;
	}

	/**
	 * HTTP header names are case-insensitive, so the name is lower-cased before comparing. The
	 * first "date" header wins. Returns null when there is none.
	 */
	protected Date getDateForResponse(HttpResponse response) {
		// Header names are compared case-insensitively to find the "date" header.
		Header[] headerArgs = response.getAllHeaders();
		String dateHeaderString = null;
		for (int index = 0; index < headerArgs.length; index++) {
			Header currentHeader = headerArgs[index];
			if ((currentHeader.getName() != null)
					&& ("date".equals(currentHeader.getName().toLowerCase()))) {
				dateHeaderString = currentHeader.getValue();
				break;
			}
		}

		return (dateHeaderString != null) ? DateUtility
				.stringToDate(dateHeaderString) : null;
	}

	/* ---- Fetching  --------------------------*/

	public Object fetchObjectsFromUrl(String aUrl) throws IOException,
			JSONException, IllegalAccessException, InstantiationException {
		CCLogger.log("DownSyncHelper:fetchObjectsFromUrl: " + aUrl);

		Object toReturn = null;

		HttpResponse response = RemoteRequester
				.fetchRemoteByGetForUrl(aUrl);

		// Returns null when there is no response, when parseError reports an error, or when the
		// body gives no JSON result. The status code is only logged; a missing status line logs as
		// 0.
		if (response == null) {
			CCLogger.error("DownSyncHelper:fetchObjectsFromUrl response was NULL!");
			toReturn = null;
		} else {
			boolean parsedError = false;
			int statusCode;
			
			if (response.getStatusLine() == null) {
				statusCode = 0;
			} else {
				statusCode = response.getStatusLine().getStatusCode();				
			}
			
			parsedError = URLResponseHelper
					.parseError(response);

			if (parsedError) {
				CCLogger.warn("DownSyncHelper:failed to parse response message for status code "+statusCode);
				toReturn = null;
			} else {
				Result jsonResult = RemoteRequester
						.httpResponseToJsonResult(response);

				if (jsonResult != null) {
					toReturn = ObjectJSONSerializer.deserializeJSONObject(jsonResult
							.getObject());
					CCLogger.log("DownSyncHelper:fetchObjectsFromUrl ended up with object "+toReturn);
				}
				
				// Set the last response date.
				Date respDate = getDateForResponse(response);
				// The last response date changes only for a response without a parsed error that
				// carries a Date header. Otherwise the earlier value stays.
				if (respDate != null) {
					setLastResponseDate(respDate);
				}

			}
		}

		return toReturn;
	}

	/* ---- Latest Updated Queries ------------------------*/

	/**
	 * @param tableName
	 * @return The setting name for the last sync fetch for a given table
	 */
	protected String lastSyncSettingNameForTableName(String tableName) {
		// Example: table "sessions" uses setting "sessionsLastDownSyncDateForTableUTC".
		return tableName + "LastDownSyncDateForTableUTC";
	}

	/**
	 * Determine the date to sync a given table from.
	 * 
	 * @param tableName
	 * @return The later of the epoch and the last down sync date stored in
	 *         the app settings for the table.
	 */
	protected Date syncSinceDateForTable(String tableName) {
		// Starts from the epoch (0 ms), so a stored date before 1970 is raised to the epoch. A
		// stored 1,600,000,000,000 ms is returned as is.
		Date maxUpdatedAtFromServerForTable = new Date((long) 0);

		// Check the settings that contain the last sync date for the table
		// in question.
		String settingName = lastSyncSettingNameForTableName(tableName);
		Date lastDownSyncDateForTable = fetchSyncAppSetting(settingName);
		boolean lastDownSyncDateForTableIsNewer = (maxUpdatedAtFromServerForTable
				.getTime() <= lastDownSyncDateForTable
				.getTime());
		maxUpdatedAtFromServerForTable = (lastDownSyncDateForTableIsNewer) ? lastDownSyncDateForTable
				: maxUpdatedAtFromServerForTable;

		return maxUpdatedAtFromServerForTable;
	}
	
	protected void resetLastDownSyncDate() {
		_lastDownSync = fetchSyncAppSetting("lastDownSyncDateUTC");
	}

	/**
  	 * If the request for SyncRowCount answers with a database download instead
  	 * of a sync response, fetch the database download URL out of it.
	 * @return the database download URL, or null if none was found
	 */
	protected String fetchDatabaseDownloadUrl() {
		String databaseUrl = null;
		// The aggregate URL ignores the table name, so null is passed. The URL is null when no
		// event is selected.
		String urlPath = findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(
				null, SyncRowCount.class, _lastDownSync);
		try {
			// fetchObjectsFromUrl may yield a null result, so make sure
			// to set the return value to null if the result isn't castable.
			Object fromServer = fetchObjectsFromUrl(urlPath);
			// Without a database download the reply may be a Vector or a RestError. Only a
			// JSONObject can carry "full_database". Any exception, including a missing key from
			// getString, is logged and gives null.
			if ((fromServer != null)
					&& (JSONObject.class.isAssignableFrom(fromServer
							.getClass()))) {
				JSONObject theObject = (JSONObject) fromServer;
				databaseUrl = theObject.getString("full_database");				
			}
		} catch (Exception e) {
			CCLogger.log("Problem fetching database download URL from "+urlPath);
		}
		return databaseUrl;
	}

  /**
   * Figure out how many rows are in need of sync per table.
   */
  protected void resetDownSyncRowCounts() throws IOException,
      JSONException, IllegalAccessException, InstantiationException {
    // Reset state between runs.
    resetLastDownSyncDate();
    // Cleared first so that a failed run leaves neither the previous counts nor the previous URL
    // behind.
    _syncRowCounts = null;
    _databaseDownloadUrl = null;
    
    // Null when the reply is not a Vector, for example a JSONObject announcing a full database. A
    // RestError surfaces as a RuntimeException and skips the rest of this method.
    _syncRowCounts = findRemoteNewAndUpdatedForTableSinceUTCDate(null,
        SyncRowCount.class, _lastDownSync);
    // The basis date is copied through getTime() because Date is mutable. Later changes to
    // _lastDownSync then leave it untouched.
    if (_syncRowCounts == null) {  	
    	// No sync response; the server may have answered with
    	// a database download instead.
    	_databaseDownloadUrl = fetchDatabaseDownloadUrl();    	
    } else {
      // Set the base date to make sure any sync
      // downloads that take a while don't miss anything.
      _currentDownSyncBasisDate = new Date(_lastDownSync.getTime());
      
      // Insert rows only "technically" needing definition
      // if the user exists, in order to pull down Attendee favorites
      // and contacts as well.
      if (UserSyncHelper.getInstance().userExists()) {
      	// A count of 1 is a marker, not a real row count. It lists contacts and favorites as
      	// tables to sync for a known user.
      	SyncRowCount contactRows = new SyncRowCount();
      	contactRows.setUpdatedCount(1);
      	contactRows.setTableName("contacts");
      	
      	SyncRowCount favoriteRows = new SyncRowCount();
      	favoriteRows.setUpdatedCount(1);
      	favoriteRows.setTableName("favorites");      	
      	
      	_syncRowCounts.add(contactRows);
      	_syncRowCounts.add(favoriteRows);
      }
    }
  }

	/**
	 * Returns 0 when there are no counts. Every element is cast to SyncRowCount, so the vector
	 * must hold only those.
	 */
	protected int totalSyncRowCount() {
		if (_syncRowCounts == null) {
			return 0;
		} else {
			int toReturn = 0;
			for (int index = 0; index < _syncRowCounts.size(); index++) {
				SyncRowCount currentRow = (SyncRowCount) _syncRowCounts
						.elementAt(index);

				toReturn += currentRow.totalSyncCount();
			}
			return toReturn;
		}
	}

	/**
	 * Returns null when no event is selected. With base B, coid C, table "sessions" and date
	 * string D: default gives B/e/C/sessions/new_and_updated/D.js; DeletedItem gives
	 * B/e/C/sessions/deleted/D.js; Attendee gives B/e/C/sessions/D.js; SyncRowCount gives
	 * B/e/C/synchronization/aggregate/D.js. Contact and Favorite build their own paths.
	 */
	public static String findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(
			String tableName, Class<?> aClass, Date utcEffectiveDate) {

		String syncDateString = DateUtility
				.formatDatetimeForRESTURL(utcEffectiveDate);
		String toReturn = null;

		Event selectedEvent = Event.getSelectedEvent();
		if (selectedEvent == null) {
			toReturn = null;
		} else {

			if (SyncRowCount.class.equals(aClass)) {
				toReturn = selectedEvent.getBaseSyncUrl() + "/e/"
						+ selectedEvent.getCoid()
						+ "/synchronization/aggregate/" + syncDateString
						+ ".js";
			} else {
				if (Attendee.class.equals(aClass)) {
					toReturn = selectedEvent.getBaseSyncUrl() + "/e/"
							+ selectedEvent.getCoid() + "/" + tableName + "/"
							+ syncDateString + ".js";
				} else if (Contact.class.equals(aClass)) {
					toReturn = Contact
							.findRemoteNewAndUpdatedURLPathSinceUTCDate(utcEffectiveDate);
				} else if (Favorite.class.equals(aClass)) {
					toReturn = Favorite
							.findRemoteNewAndUpdatedURLPathSinceUTCDate(utcEffectiveDate);
				} else {
					if (DeletedItem.class.equals(aClass)) {
						toReturn = selectedEvent.getBaseSyncUrl() + "/e/"
								+ selectedEvent.getCoid() + "/" + tableName
								+ "/deleted/" + syncDateString + ".js";
					} else {
						toReturn = selectedEvent.getBaseSyncUrl() + "/e/"
								+ selectedEvent.getCoid() + "/" + tableName
								+ "/new_and_updated/" + syncDateString + ".js";
					}
				}
			}
		}

		return toReturn;
	}

	/**
	 * @return The class name de-camelized with underscores, to use when
	 *         generating JSON dictionary keys or values dealing with this
	 *         class.
	 */
	public String jsonNameForClass(Class<?> aClass) {
		String jsonName = JSONStringUtility
				.deCamelizeStringWithDelimiter(ClassUtility
						.getClassName(aClass), "_");
		return jsonName;
	}

	/**
	 * Returns null for a null reply or for a reply that is neither a RestError nor a Vector. A
	 * RestError becomes a RuntimeException.
	 */
	public Vector<SyncObject> findRemoteNewAndUpdatedForTableSinceUTCDate(String tableName,
			Class<?> aClass, Date utcEffectiveDate) throws IOException,
			JSONException, IllegalAccessException, InstantiationException {
		Vector toReturn = null;
		String urlPath = DownSyncHelper
				.findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(tableName,
						aClass, utcEffectiveDate);

		Object objectsFromServerObj = fetchObjectsFromUrl(urlPath);

		if (objectsFromServerObj != null) {

			if (objectsFromServerObj instanceof RestError) {
				RestError resultError = (RestError) objectsFromServerObj;

				throw new RuntimeException("RestError from server: "
						+ resultError.toString());
			} else if (objectsFromServerObj instanceof Vector) {
				Vector objectsFromServerVector = (Vector) objectsFromServerObj;

				// Handle yielding. Some of these models are so heavy we may
				// need to yield to give some time for the JVM to breathe.
				if (SyncObject.class.isAssignableFrom(aClass)) {
					// For SyncObject classes every element is cast to SyncObject and copied with a
					// 25 ms pause. 400 objects add about 10 seconds. An interrupt is ignored and
					// copying continues.
					toReturn = new Vector(objectsFromServerVector.size());
					Enumeration e = objectsFromServerVector.elements();
					while (e.hasMoreElements()) {						
						SyncObject currentObject = (SyncObject) e.nextElement();						
						toReturn.addElement(currentObject);
						
						try {
              Thread.sleep(25);
            } catch (InterruptedException e2) {            
            }
					}
				} else {
					toReturn = objectsFromServerVector;
				}

			}
		}

		return toReturn;
	}

	/**
	 * Fetch deleted objects for a table since the last down sync.
	 * 
	 * @param tableName
	 */
	public Vector<?> fetchDeletedFor(String tableName) throws IOException,
			JSONException, IllegalAccessException, InstantiationException {
		CCLogger.log("fetchDeletedFor: "+tableName);
		String urlPath = DownSyncHelper
				.findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(tableName,
						DeletedItem.class, _lastDownSync);

		// A null reply passes through; any non-Vector reply fails the cast. Unlike
		// fetchUpdatedAndNewFor, this uses the global _lastDownSync, not the per-table date.
		Vector<?> toReturn = (Vector<?>) fetchObjectsFromUrl(urlPath);
		return toReturn;
	}

	public Vector<?> fetchUpdatedAndNewFor(String tableName) throws IOException,
			JSONException, IllegalAccessException, InstantiationException {

		// Figure out the appropriate class name given the table name,
		// yielding NULL if we won't be able to associate the class
		// with the revelant table name when attempting to perform the
		// sync.
		Class<?> modelClass = ClassUtility.modelClassForTableName(tableName);
		Vector toReturn = null;

		// A table with no model class makes no request and yields null.
		if (modelClass == null) {
			toReturn = null;
		} else {

			Date syncSinceDateForTable = syncSinceDateForTable(tableName);
			toReturn = findRemoteNewAndUpdatedForTableSinceUTCDate(tableName,
					modelClass, syncSinceDateForTable);

		}

		return toReturn;
	}

	/**
	 * The purpose of this method, or rather the logic inside of it, is to check whether or not you
	 * really, really need to download the map. Can be forced through the ignoreDbDates var for special cases.
	 * There's a few checks that are happening here:
	 *
	 * 1.) If the map doesn't exist in the database yet, then don't return early for any of the
	 *     following checks.
	 * 2.) If ignoreDbDates was set to true, then peek at the filesystem and see if the tiles exist.
	 * 3.) If the local/DB map has an image updatedAt that is less than the incoming map's, then we know
	 *     there's a newer version on the server.
	 * @param aMap The actual map that was inserted into the DB during a sync
	 * @param ignoreDbDates Used for checking/clearing the filesystem before someone fetches it
	 */
	public static void fetchMapTilesForMap(Map aMap, boolean ignoreDbDates) throws Exception {

		// A null map is ignored. Only maps whose type is "IMAGE", in any case, have tiles here.
		if(aMap != null) {
			String mapOid = aMap.getCoid();
			CCLogger.log("DownSyncHelper:fetchMapTilesForMap " + aMap.getName() + " - " + mapOid);
			if("IMAGE".equalsIgnoreCase(aMap.getMapType())) {
				ImageMapHelper imageMapHelper = new ImageMapHelper(aMap);
				FileCacheHelper fileCacheHelper = FileCacheHelper.getInstance();
				String archivePath = fileCacheHelper.getFullLocalPathFor(imageMapHelper.relativeArchiveUrl());
				Map existingMap = Map.findFirstByOid(Map.class, mapOid);

				if(existingMap != null && !ignoreDbDates) {
					// 1.) Checking if there's already a map with the same oid and that it's strictly less than the incoming map.
					Date existingMapDate = existingMap.getImageUpdatedAt();
					Date aMapDate = aMap.getImageUpdatedAt();
					// Equal image dates count as current. Only a strictly newer incoming date goes
					// on to download.
					if (existingMapDate.getTime() >= aMapDate.getTime()) {
						return;
					}
				}

				// With ignoreDbDates, the database dates are skipped. Tiles already on disk are
				// the only reason to stop.
				if(ignoreDbDates) {
					// 2.) Check if there's real tiles
					boolean tilesExistLocally = imageMapHelper.tilesExistLocally();
					if(tilesExistLocally) {
						return;
					}
				}

				// Just remove what currently exists, if anything
				FileManager.deletePath( archivePath );

				// The previous archive has already been removed, so if the download below fails,
				// no archive is left.
				String archiveAssetFileName = imageMapHelper.relativeArchiveDownloadLocation();

				String localFileName = fileCacheHelper.synchronouslyFetchRemoteFileToLocal( archiveAssetFileName, true, false );

				// A null file name means the download failed; it is turned into an exception for
				// the caller.
				if(localFileName == null) {
					throw new Exception("Could not fetch map tiles to local");
				}

				String tempArchiveExtractFolder = imageMapHelper.tempArchiveExtractedFolder();
				String lastFileInZip = FileManager.getInstance().unzipZipArchiveFromPathToPath( localFileName, tempArchiveExtractFolder );
				// The zip is deleted before the unzip result is checked, so it is gone even when
				// extraction failed.
				FileManager.deletePath( localFileName ); // no need to keep the zip

				if(lastFileInZip == null) {
					throw new Exception("Could not unzip tiles");
				}

				File tempArchiveExtractDir = new File( tempArchiveExtractFolder );
				File absoluteTileFolder = new File( imageMapHelper.absoluteTileFolder() );
				// Files are extracted to a temporary folder first. The tile folder only receives
				// the contents of an unzip that reported a last file.
				ImageMapHelper.moveContentsFromFolderToFolder(tempArchiveExtractDir, absoluteTileFolder);

			}
		}
	}
}
