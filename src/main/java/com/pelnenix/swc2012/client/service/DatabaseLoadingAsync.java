/*
 * Replaces the local database with one downloaded from a URL, off the UI thread. execute(url)
 * stores the URL and rewrites the locale, onPreExecute stops the sync loop, and doInBackground
 * waits briefly for syncing to end. It then downloads the zip, unzips it and copies it into place
 * while saving and restoring user data. Each stage is published as a SyncState and forwarded to
 * the SyncHandler, and onPostExecute restarts syncing and reports either the changed tables and
 * locale or failure.
 */
package com.pelnenix.swc2012.client.service;

import akme.mobile.util.StringUtil;

import android.os.AsyncTask;
import android.os.Message;

import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.net.LargeFileDownloader;
import com.pelnenix.persistence.FileManager;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.helper.sync.SyncHandler;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MigrationManager;
import com.pelnenix.util.Paths;
import com.pelnenix.util.StringUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class DatabaseLoadingAsync extends AsyncTask<String, SyncState, ObjectUtils.Null> implements ILongRunningProcessDelegate {
	
	private String _url;
	private String _locale;
	private SyncHandler _handler;
	
	/**
	 * Set only by doInBackground and read by onPostExecute; true only when moving the new database
	 * file into place succeeded.
	 */
	private boolean _success;
	
	// accessors
	
	public String getDownloadUrl() {
		return _url;
	}
	
	public void setDownloadUrl(String _databaseDownloadUrl) {
		this._url = _databaseDownloadUrl;
	}
	
	public void setLocale(String locale) {
		this._locale = locale;
	}
	
	public String getIsLocalizedDb() {
		return _locale;
	}
	
	// constructors
	
	public DatabaseLoadingAsync(SyncHandler handler) {
		_handler = handler;
	}

	public AsyncTask<String, SyncState, ObjectUtils.Null> execute(String url){
		AsyncTask<String,SyncState,ObjectUtils.Null> returnLink = null;
		
		// a null url means there is nothing to run
		if(url != null){
			CCLogger.log(this.toString() + ":execute " + url);
			
			// replace all dashes in the locale string for the database name
			if (_locale != null) {
				// For example a locale of en-US becomes en_US.
				_locale = StringUtil.replaceAll(_locale, "-", "_");
			}
					
			String[] executeArray = new String[1];
			executeArray[0] = url;
			// setup ivars here
			_url = url;
			returnLink = this.execute(executeArray);
		}
		
		return returnLink;
	}
	
	public void publishProgress(SyncState state){
		if(state != null){
			SyncState[] newState = new SyncState[1];
			newState[0] = state;
			
			this.publishProgress(newState);
		}
	}
	
	protected String downloadDatabase() {
		String filePath = null;

		if (_url == null) {
			return filePath;
		}

		// The downloader writes to the fixed temporary path that unzipDatabase later reads, and
		// reports its start and errors back to this task as its delegate.
		String downloadFile = Paths.getTempDatabaseDownloadPath();

		LargeFileDownloader fileDownloader = new LargeFileDownloader(_url, downloadFile);
		fileDownloader.setDelegate(this);
		filePath = fileDownloader.downloadFile();

		return filePath;
	}

	protected String unzipDatabase(){		
		this.publishProgress(SyncState.Unpacking);
		
		final String zipFullPath = Paths.getTempDatabaseDownloadPath();
		final String tempPath = FileManager.getTempAbsolutePath();
		// Extracts the archive into the temp directory under the standard database file name;
		// doInBackground treats a null result as failure.
		final String unzipFileName = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(zipFullPath, tempPath, StorageManager.DB_NAME);
		
		return unzipFileName;
	}
	
	protected boolean copyDatabase(String sourcePathName){
		boolean moved = false;
		
		if(sourcePathName == null){
			return moved;
		}
		
		this.publishProgress(SyncState.Finishing);
		
		final String oldSource = sourcePathName;
		final String newDestination = StorageManager.DB_FULL_PATH;
		
		// The save, swap, reload and restore all hold the database mutex, so queries that lock the
		// same mutex wait until the new file is in place.
		synchronized (StorageManager.DB_MUTEX) {
			// Without the user data saved, the current database is kept.
			try {
				MigrationManager.getInstance().saveUserData();
			} catch (IOException e) {
				CCLogger.error("DatabaseLoadingAsync:copyDatabase could not save the user data " + e.getMessage());
				return moved;
			}
			moved = FileManager.getInstance().moveFileSafely(oldSource, newDestination);
			StorageManager.forceReloadDatabase();
			MigrationManager.getInstance().restoreUserData();
			MigrationManager.getInstance().setDatabaseVersionEqualToManifestVersion();
			
			HomeController.setDidMigrateDb(true);
		}
		
		return moved;
	}

	@Override
	protected void onPreExecute() {
		if(_url != null){
			// Stop Sync Loop, ignoring any failure
			try{
				SynchronizationClient.getInstance().stopSync();
			}catch(Exception ex){
			}
		}
	}
	
	@Override
	protected void onPostExecute (ObjectUtils.Null param){
		CCLogger.log(this.toString() + ":onPostExecute");
		
		super.onPostExecute(param);
		
		// Restart Sync Loop
		SynchronizationClient.getInstance().startSync(20000L);
		
		if(_success){
			// tell the handler which tables changed
			Message msg = new Message();		
			
		    List<String> items = new ArrayList<String>();
		    items.add("app_settings");
		    items.add("launch_items");
		    
		    msg.obj = items;
		    
			// The handler first gets the names of the changed tables; after the locale is saved it
			// gets a null message.
			_handler.handleMessage(msg);
			
			if(StringUtility.isNullOrEmpty(_locale) == false){
				AppSetting setting = AppSetting.settingForName("currentLocale");
				// null means there is no current locale setting to update
				if (setting != null) {
					setting.setAttributeValue(_locale);
					try {
						setting.save();
					} catch (Exception e) {
						CCLogger.error("DatabaseLoadingController: finish(). Oh nos! Couldn't save the current locale app setting!");
					}
				}
			}
			
			_handler.handleMessage(null);
		}else{
			// report the failure
			Message errorMsg = new Message();
			errorMsg.obj = SyncState.Failed;
			_handler.handleMessage(errorMsg);
		}
	}

	@Override
	protected void onProgressUpdate(SyncState... progress){
		if(progress == null || progress.length == 0){
			return;
		}
		
		// Only the first state is forwarded, and the handler is called directly on the UI thread
		// where onProgressUpdate runs.
		SyncState currentStatus = progress[0];
		// notify the controller
		Message msg = new Message();
		msg.obj = currentStatus;
		_handler.handleMessage(msg);
	}
	
	@Override
	protected ObjectUtils.Null doInBackground(String... params){
		CCLogger.log(this.getClass().getName() + ":doInBackground");

		//try and sleep while the sync thread stops
		
		if (SynchronizationClient.getInstance().isSyncing()) {
			boolean stillWaiting = true;
			int count = 0;
			// Polls every 100 ms for at most 20 rounds, about two seconds, then stops waiting.
			while (SynchronizationClient.getInstance().isSyncing() && stillWaiting) {
				count ++;

				//If we hit the 20th loop, then just go ahead and continue (20 * 100 ms = 2 seconds)
				if (count > 19) {
					stillWaiting = false;
				}
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					CCLogger.log("Sleep failed!!!");
				}
			}
		} else {
			CCLogger.log("DatabaseLoadingAsync: Sync is still running!");
		}
		
		// sanity check for all of this - fail if we are still syncing
		if(SynchronizationClient.getInstance().isSyncing()){
			_success = false;
			return null;
		}
		
		// variables for method
		String filePath = null;
		boolean copiedDatabase = false;

		// first, downloaded, then unzipped, finally copied into place
		if(this.downloadDatabase() != null){
			filePath = this.unzipDatabase();
		}
		if(filePath != null){
			try {
				copiedDatabase = this.copyDatabase(filePath);
			} catch (Exception t) {
				CCLogger.error(this.getClass().getName() + ":doInBackground caught throwable " + t.getMessage());
			}
		}
		if(copiedDatabase){
			_success = true;
		}else{
			_success = false;
		}
		
		return null;
	}
	
	/**************************
	 * ILongRunningProcessDelegate Methods
	 **************************/
	
	//A process has begun running
	@Override
	public void processDidBeginTask(Object process, String message) {
		// Fires when the download starts, so Downloading reaches the handler before Unpacking and
		// Finishing.
		this.publishProgress(SyncState.Downloading);
	}
	
	//A process made progress
	@Override
	public void processDidUpdateToPercentComplete(Object process, int percentCompleted) {}

	//A process has errored
	@Override
	public void processDidError(Object process, String message) {
		// Failed is published while the download is still running; the final failure message comes
		// later from onPostExecute.
		this.publishProgress(SyncState.Failed);
		CCLogger.error(this.toString() + "failed to download database:" + message);
	}
}
