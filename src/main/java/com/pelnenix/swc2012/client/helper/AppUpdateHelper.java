/*
 * Checks a web service for a newer build of the client and, if one exists, shows a prompt whose
 * "Now" button opens the download address. checkAndPromptIfNewAppVersionAvailable keeps the
 * activity context and starts a background task. The task's worker thread calls
 * isNewAppVersionAvailable, which fetches the remote version and url, and isOutdated, which
 * compares that version with the manifest version. Back on the main thread, onPostExecute calls
 * promptUserForDownload when the remote version is newer. The singleton holds the fetched values,
 * the context and a flag that stays set while the prompt is showing.
 */
package com.pelnenix.swc2012.client.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.ResultException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MigrationManager;
import com.pelnenix.util.NaturalOrderComparator;
import com.pelnenix.util.Paths;
import com.pelnenix.util.StringUtility;

import java.io.IOException;

/**
 * Use this class to check for updated versions of the android client
 */
public class AppUpdateHelper {
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static AppUpdateHelper _instance = null;

	/**
	 * Set just before the prompt is shown and cleared by either button; while it is set, new check
	 * requests are ignored.
	 */
	private boolean _isDisplayingUpdateDialog;
	/**
	 * Once this is true, isNewAppVersionAvailable returns false at once without fetching again.
	 */
	private boolean _didCheckForNewVersion = false;
	private String _downloadUrl = null;
	/**
	 * Read from the manifest when the singleton is built; the remote version is compared against
	 * it.
	 */
	private String _existingVersion = null;
	private String _newVersion = null;
	private AlertDialog _updateAlert = null;
	
	/**
	 * Used to build the alert and to start the download activity; it is set to null after the
	 * download starts or the prompt is dismissed.
	 */
	private Context _context;
	
	private AppUpdateHelper() {
		_existingVersion = MigrationManager.getInstance().getVersionFromManifest();
	}
	
	public static AppUpdateHelper getInstance() {
		if (_instance == null) {
			_instance = new AppUpdateHelper();
		}
		return _instance;
	}
	
	public void checkAndPromptIfNewAppVersionAvailable(Context activityContext) {
		CCLogger.log("AppUpdateHelper:checkAndPromptIfNewAppVersionAvailable");
		
		if (!_isDisplayingUpdateDialog) {
			// Stored before the task is posted so that promptUserForDownload can find it when the
			// task finishes.
			_context = activityContext;
			(new Handler()).post(new Runnable() {
				@Override public void run() {
					new TaskAppUpdateCheckAsync().execute();
				}
			});
		}
	}
	
	/**
	 * Runs on the task's worker thread and blocks on the network request.
	 */
	public boolean isNewAppVersionAvailable() {
		boolean isNewer = false;
		if (!_didCheckForNewVersion) {
			// Returns without marking the check done, so a later call tries again.
			if (_existingVersion == null || _existingVersion.length() == 0) {
				CCLogger.warn("No existing app version found, leaving check");
				return isNewer;
			}
			
			try {
				String versionCheckUrlString = Paths.WEB_SERVICE_CLIENT_VERSION_CHECK_URL;
				if (versionCheckUrlString == null) {
					return isNewer;
				}
				
				Result theResult = RemoteRequester.fetchResultByGetFromUrl(versionCheckUrlString);
				
				if (theResult == null) {
					// A null result counts as a finished check, so no more fetches follow.
					setDidCheckForNewVersion(true);
					return isNewer;
				}		
								
				String responseVersion = theResult.getAsString("version");
				setNewVersion(responseVersion);
				
				String responseUrl = theResult.getAsString("url");
				setDownloadUrl(responseUrl);
			} catch (ResultException resultException) {
				CCLogger.log("" + resultException.getLocalizedMessage());
			} catch (IOException ioException) {
				CCLogger.log("" + ioException.getLocalizedMessage());
			}
			
			isNewer = isOutdated();
		}
		
		return isNewer;
	}
	
	protected boolean isOutdated() {
		boolean outdated = false;
		
		// Marks the check done on every path, including the early returns below.
		setDidCheckForNewVersion(true);
		
		if (StringUtility.isNullOrEmpty(_newVersion) || StringUtility.isNullOrEmpty(_existingVersion)) {
			// invalid comparison, avoid error
			return outdated;
		}
		
		// The remote version must start with a digit; for example, "v2.0" is rejected and gives
		// false.
		char c = _newVersion.charAt(0);
		if (c < '0' || c > '9') {
			// not a valid format
			return outdated;
		}
		
		int result = NaturalOrderComparator.NUMERICAL_ORDER.compare(getExistingVersion(), getNewVersion());
		// Only an existing version that sorts strictly before the remote one counts as outdated;
		// equal versions give false.
		if (result < 0) {
			outdated = true;
		}
		
		return outdated;
	}

	protected void promptUserForDownload() {
		CCLogger.log("AppUpdateHelper.promptUserForDownload()");
		
		if (_context == null) {
			CCLogger.warn("AppUpdateHelper:promptUserForDownload a context must be provided");
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			// The alert cannot be cancelled, so the user must pick "Now" or "Later", and each of
			// these clears _isDisplayingUpdateDialog.
			builder.setMessage("A new version is available. Get it now?").setCancelable(false)
				.setPositiveButton("Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppUpdateHelper.this.goToAppDownload();
					}
				})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AppUpdateHelper.this.dismissPrompt();
					}
				});
			
			_updateAlert = builder.create();
			// Set before show(), so a check requested while the alert is up is skipped.
			_isDisplayingUpdateDialog = true;
			_updateAlert.show();
		}
	}

	protected void goToAppDownload() {
		CCLogger.log("AppUpdateHelper.goToAppDownload()");		
		
		_isDisplayingUpdateDialog = false;
		if (_updateAlert != null) {
			_updateAlert.cancel();
		}
		
		String downloadUrl = getDownloadUrl();
		// With no download url nothing is opened, and the context is kept.
		if (downloadUrl != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(downloadUrl));
			_context.startActivity(i);
			_context = null;
		}
	}
	
	protected void dismissPrompt() {
		_isDisplayingUpdateDialog = false;
		if (_updateAlert != null) {
			_updateAlert.cancel();
			// The context is cleared only when an alert exists to close.
			_context = null;
		}
	}

	public boolean didCheckForNewVersion() {
		return _didCheckForNewVersion;
	}

	public void setDidCheckForNewVersion(boolean didCheckForNewVersion) {
		_didCheckForNewVersion = didCheckForNewVersion;
	}

	public String getDownloadUrl() {
		return _downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		_downloadUrl = downloadUrl;
	}

	public String getExistingVersion() {
		return _existingVersion;
	}

	public void setExistingVersion(String existingVersion) {
		_existingVersion = existingVersion;
	}

	public String getNewVersion() {
		return _newVersion;
	}

	public void setNewVersion(String newVersion) {
		_newVersion = newVersion;
	}
	
    /** Inner class for fetching asynchronously */
	private class TaskAppUpdateCheckAsync extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Runs off the main thread, so the network fetch inside does not block the UI.
		 */
		protected Boolean doInBackground(Void... bogusVoids) {
			Boolean isOutdated = Boolean.valueOf(AppUpdateHelper.this.isNewAppVersionAvailable());

			return isOutdated;
		}

		// Called when asynchronous thread completes.
		protected void onPostExecute(Boolean isOutdated) {
			// Runs on the main thread, where the alert can be shown.
			if (isOutdated.booleanValue()) {
				AppUpdateHelper.this.promptUserForDownload();
			}
		}
	}
}
