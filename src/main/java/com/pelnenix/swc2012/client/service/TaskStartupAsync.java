package com.pelnenix.swc2012.client.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.home.SplashController;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.social.TwitterEngine;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.MigrationManager;
import com.pelnenix.util.Paths;

import java.io.IOException;

public class TaskStartupAsync extends AsyncTask<Object,Integer,Object> {

	// ivars for code
	private Context _context;
	
	private ProgressDialog _dialog = null;
	
	
	/**
	 * Progress values sent to the splash bar after each startup stage.
	 */
	private static final Integer PROGRESS_START 			= 0;
	private static final Integer PROGRESS_PLUGINS_LOADED 	= 10;
	private static final Integer PROGRESS_DB_FILE_INIT 		= 65;
	private static final Integer PROGRESS_CAL_INIT_LOAD 	= 80;
	private static final Integer PROGRESS_FULLY_INIT 		= 100;
	
	// lifecycle methods
	
	public TaskStartupAsync(Context context){
		_context = context;
	}
	
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute(result);	
		
		// launch the UI at the very end
		if (result != null && result instanceof Activity) {			
			
			// Secondary startup runs here on the UI thread, after the background work has
			// finished.
			doSecondaryStartup();
			
			String nxSetting = null;
			Activity newAct = (Activity)result;

			Bundle extras = newAct.getIntent().getExtras();
			if(extras != null) {
				nxSetting = extras.getString("nxUrl");
			}
			// With a non-empty nxUrl extra, home opens in a new task and is given that URL;
			// otherwise home opens plainly from the launching activity.
			if (nxSetting != null && nxSetting.length() > 0) {

				CCLogger.log("TaskStartupAsync:onPostExecute opening after HomeController" + nxSetting);
				Navigator.getInstance().openUrl("nx://home", newAct, Intent.FLAG_ACTIVITY_NEW_TASK, nxSetting);
			} else {
				CCLogger.log("TaskStartupAsync:onPostExecute opening nx://home");
				
				Navigator.getInstance().openUrl("nx://home", (Activity)result);
			}
			
			if(_dialog != null){
				_dialog.dismiss();
			}
			
			((Activity)result).finish();
			
			// help with cleanup
			_context = null;
		}else{
			// Reached when doInBackground had no activity parameter, so no screen is launched and
			// the context is kept.
			CCLogger.error("TaskStartupAsync:onPostExecute we expected an activity delegate to call back to");
		}
	}
	
	@Override
	protected void onCancelled(){
		if(_dialog != null){
			_dialog.dismiss();
		}
		
		_context = null;
	}
	
	@Override
	protected void onProgressUpdate(final Integer... progress) {
		if(progress == null || progress.length == 0){
			return;
		}
		
		// The cast requires the context passed to the constructor to be a SplashController; any
		// other context throws ClassCastException here.
		int intProgress = progress[0].intValue();
		((SplashController)_context).setBarProgress(intProgress);
	}
	
	@Override
	protected Object doInBackground(Object... params){
		CCLogger.log("TaskStartupAsync:doInBackground");
		
		// local variable for return/delegate
		Activity returnObject = null;

		try{		
			this.publishProgress(PROGRESS_START);
			
			// Without an activity the task returns null and onPostExecute only logs an error.
			if (params.length == 0) {
				// no delegate activity to call back to
				return returnObject;
			}

			// Once assigned, the activity is returned even if a later step throws, so the home
			// screen still opens after a failed startup.
			returnObject = (Activity)params[0];
			
			this.publishProgress(PROGRESS_PLUGINS_LOADED);
			this.initDbAndFileSystem();
				
			this.publishProgress(PROGRESS_DB_FILE_INIT);
			
			// load the selected event
			Event.getSelectedEvent();
			
			this.publishProgress(PROGRESS_CAL_INIT_LOAD);
			
			doPrimaryStartup();
			
			this.publishProgress(PROGRESS_FULLY_INIT);
			
		}catch(Throwable t){
			CCLogger.error("TaskStartupAsync:doInBackground caught throwable " + t.getMessage());
			
		}
		
		return returnObject;
	}
	
	// helper methods
	protected void setProgressPercent(Integer intProgress){
		// Clamps the value to the range 0 through 100 before scaling it for the dialog.
		if(intProgress > 100){
			intProgress = 100;
		}
		if(intProgress < 0){
			intProgress = 0;
		}
		
		int currValue = intProgress * 100;
		if(_dialog != null){
			_dialog.setProgress(currValue);
		}
	}
	
	protected void initDbAndFileSystem() {
		CCLogger.log("TaskStartupAsync.initDbAndFileSystem");
		
		boolean shouldTryToUpgrade = MigrationManager.getInstance().databaseRecopyNeeded();

		CCLogger.log("databaseRecopyNeeded: " + shouldTryToUpgrade);
		
		// The database is upgraded only when the migration manager says a recopy is needed; an
		// upgrade IOException is logged and startup continues with the current database.
		if (shouldTryToUpgrade) {
			try {
				StorageManager.upgradeDatabase();
			} catch (IOException e) {
				CCLogger.error("Could not upgrade database!");
			}
		}
		
		// Runs whether or not an upgrade happened.
		StorageManager.initAssetFileSystem();
	}
	
	// Primary startup is required before doing anything that requires
	// the user to interact with the application - init UI
	
	protected void doPrimaryStartup(){
		
		CCLogger.log("TaskStartupAsync:setupApplicationSettings");
		this.setupDispatchMappings();
		
		// kick off twitter
		TwitterEngine.getReadOnlyTwitter();
		
		this.copyTemplateFiles();
	}
	
	protected void copyDirectoryContentsFromBundle(String path){
		if(path == null){
			return;
		}
		
		// Each listed asset under path is fetched to the local cache as path/name; one failing
		// file is skipped, while a listing failure skips the whole directory.
		final AssetManager am = _context.getAssets();
		try{
			final String[] listedFiles = am.list(path);
			if(listedFiles != null){
				for(String currFile : listedFiles){
					String currFullFile = path + "/" + currFile;
					try{
						FileCacheHelper.getInstance().synchronouslyFetchRemoteFileToLocal(currFullFile);
					}catch(Exception ex){
						// ignore failures on single files
					}
				}
			}
		}catch(Exception ex){
			// ignore listing failures
		}
	}
	
	protected void copyTemplateFiles(){
		this.copyDirectoryContentsFromBundle(Paths.PATH_TEMPLATES + "stylesheets");
		this.copyDirectoryContentsFromBundle(Paths.PATH_TEMPLATES + "html");
	}
	
	protected void setupDispatchMappings(){
		CCLogger.log("TaskStartupAsync:setupDispatchMappings");
	}
	
	// Anything that is not visual and can wait should end up in this method below
	
	public void doSecondaryStartup(){
		CCLogger.log("TaskStartupAsync:doSecondaryStartup");
		
		// start analytics
		AnalyticsEngine.getInstance().startAnalytics();
		
		// fire session_start for each app load.
		AnalyticsEngine.getInstance().logAction("session_start");
	}
}
