package com.pelnenix.swc2012.client.helper.sync;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.model.sync.DeletedItem;
import com.pelnenix.swc2012.client.model.sync.SyncRowCount;
import com.pelnenix.swc2012.client.service.DatabaseLoadingAsync;
import com.pelnenix.swc2012.client.service.SyncState;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONException;

/**
 * Polling thread that pulls server changes. It either hands off to a full database download and
 * stops, or applies per-table deletes, updates and creates inside one transaction.
 */
public class DownSyncClientThread extends SynchronizationClientThread {	
	protected SyncHandler _handler;
	
	public DownSyncClientThread() {
		super("DownSyncClientThread");
	}

	@Override
	public void run() {
		try {
			// The start delay is applied before every pass, and the poll interval sleep follows
			// every pass.
			while (!_killThread) {
				if (_startDelay > 0) {
					try{ 
						Thread.sleep(_startDelay); 
					} catch(InterruptedException e){ 
						CCLogger.warn("DownSyncClientThread:run interrupted while sleeping on start");
					}
				}

				logStart();
				getChangesFromServer();
				logEnd();
				
				// track notification changes when a push id is registered
				String apid = AppSetting.settingValueForName("apid");
				
				if (apid != null) {
					NotificationSyncHelper.getInstance().listNotifications();
				}
				
				// indicate that we're ready to start again
				synchronized (this) {
					_isSyncing = false;
				}
				
				try{ 
					Thread.sleep(_pollInterval); 
				} catch (InterruptedException e){ 
					CCLogger.warn("DownSyncClientThread:run interrupted while sleeping");
					
					// Rethrown so the outer catch ends the loop; an interrupt while sleeping stops
					// the thread.
					throw new InterruptedException("Call for interrupt while sync-sleeping");
				}
			}
		} catch (InterruptedException e) {
			logEnd();
		} catch (Throwable  e) {
			logEnd();
		}
	}

	/**
	 * Downloads a complete database if a download url is available;
	 * otherwise fetches deleted, updated and new records as needed to sync.
	 */
	public void getChangesFromServer() {
		CCLogger.log("getChangesFromServer");
		
		if(_isSyncing){
			CCLogger.log(" !!!!! Already syncing in another thread -- leaving !!!!!");
			
		} else {
			synchronized (this) {
				// Checked under the lock so a kill request that arrives before the pass starts
				// never marks the thread as syncing. interrupt() sets this thread's own flag, so
				// the next sleep throws at once and run exits.
				if (_killThread) { 
					interrupt(); 
					return;
				}
				
				_isSyncing = true;
				
				sendMessageWithHandler(SyncState.Syncing);
			} // _isSyncing synchronized(this)
			
			SQLiteDatabase db = StorageManager.getWritableDatabase();
  			
			try {
				I18NHelper localeHelper = new I18NHelper();
				
				String localizedDbUrl = localeHelper.getDbUrl();
				
				DownSyncHelper helper = new DownSyncHelper();
				
				helper.resetDownSyncRowCounts();
				
				//
				//
				// use the latest reported db url, if any
				
				String databaseDownloadUrl = helper.getDatabaseDownloadUrl();
				
				// Either url triggers a full download instead of an incremental sync. The download
				// url wins over the localized one.
				if (localizedDbUrl != null || databaseDownloadUrl != null) {
					sendMessageWithHandler(SyncState.Downloading);
					
					// The full download replaces incremental syncing, so the run loop ends after
					// this pass.
					_killThread = true; // kill this thread
					
					DatabaseLoadingAsync task = new DatabaseLoadingAsync(_handler);
					
					if (localizedDbUrl != null) {
						// The locale is set whenever a localized url exists, even when the
						// download url is the one fetched.
						task.setLocale(localeHelper.getFetchedLocale());
					}
					
					//
					//
					// if we have an extract download url, let's use that
					
					if (databaseDownloadUrl == null) {
						databaseDownloadUrl = localizedDbUrl;		
					}
					
					task.execute(databaseDownloadUrl);
					
				} else if (helper.totalSyncRowCount() != 0) {
					if (helper.getSyncRowCounts() != null && helper.getSyncRowCounts().size() != 0) {
						CCLogger.log("Got syncRowCounts!");
						
						//
						//
						// okay, now we get start syncing things based on the following:
						// 1) records NEEDING to be deleted
						// 2) records NEEDING updating
						// 3) records NEEDING creating
						// do so in that order.
						
						db.beginTransaction();
						// A table can appear twice when it had both deletes and updates. It is
						// added on deletes even if no deleted items were fetched.
						ArrayList<String> tablesChanged = new ArrayList<String>();
						
						//
						//
						// keep track of the latest downsync time
						Date maxLastSyncDate = AppSetting.settingValueAsDateForName("lastDownSyncDateUTC");
						
						if (maxLastSyncDate == null) {
							maxLastSyncDate = new Date(0);
						}
						
						//
						//
						// do this for all elements in the response
						
						for (int i = 0; i < helper.getSyncRowCounts().size(); i++) {
							SyncRowCount currentRow = (SyncRowCount) helper.getSyncRowCounts().elementAt(i);
							
							// up front, let's get the last save date for this table -- we'll need it at some point
							Date syncBasisDateForTable = helper.syncSinceDateForTable(currentRow.getTableName());
							
							//
							//
							// set up the 'latest update date' for each table from the basis date
							Date newSyncBasisDateForTable = new Date(syncBasisDateForTable.getTime());
							
							//
							//
							// 1) do our deletes
							
							if (currentRow.getDeletedCount() > 0) {
								Vector<?> deletedItems = helper.fetchDeletedFor(currentRow.getTableName());
								tablesChanged.add(currentRow.getTableName());
								
								if (deletedItems != null) {
									Enumeration<?> diItor = deletedItems.elements();
									
									while (diItor.hasMoreElements()) {
										DeletedItem deletedItem = (DeletedItem) diItor.nextElement();
										
										deletedItem.deleteLocalItem(false);
										
										//
										//
										// update down sync date
		  								newSyncBasisDateForTable = DateUtility.laterDate(newSyncBasisDateForTable, deletedItem.getDeletedAt());
		  								
		  								// An interrupt here throws InterruptedException into the
		  								// Throwable catch, which logs a failure, and the
		  								// transaction is rolled back.
		  								Thread.sleep(25);
										
										// abandon the whole sync without committing
										if (_killThread) { 
											// Returning skips setTransactionSuccessful, so
											// endTransaction in finally discards everything
											// applied in this pass.
											interrupt();
											return;
										}
									} // deleted items enumerator
								} // deleted items
							} // deleted count
							
							//
							//
							// 2) do our updates and creates after delete-cleanup
							
							if ((currentRow.getNewCount() + currentRow.getUpdatedCount()) > 0) {
								Vector<?> objectsToSync = helper.fetchUpdatedAndNewFor(currentRow.getTableName());
										
								if (objectsToSync != null) {	
									tablesChanged.add(currentRow.getTableName());	
									Enumeration<?> objectsToSyncItor = objectsToSync.elements();
								
									int objectCount = 0;
									
									while (objectsToSyncItor.hasMoreElements()) {
										SyncObject currentObject = (SyncObject) objectsToSyncItor.nextElement();
										
										if (currentObject != null) {
			  								newSyncBasisDateForTable = DateUtility.laterDate(newSyncBasisDateForTable, currentObject.getUpdatedAt());
											
											//
											//
											// additional fetching -- they ain't got their graphics!
											
											if (currentObject instanceof Map) {
												Map aMap = (Map)currentObject;
												DownSyncHelper.fetchMapTilesForMap(aMap, false); // should not be any tiles to delete here
											}

											currentObject.setUpdatedBy("S");
											currentObject.save(); // currentObject is of type SyncObject (descendant)
											
											if (currentObject.propertyNames().contains("asset_file_name")) {
												String assetFileName = currentObject.getAsString("asset_file_name");
												if (!StringUtility.isNullOrEmpty(assetFileName)) { 
													FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(assetFileName);
												}
											}
											
											objectCount++;
											
											// A collection is requested after every 100 saved
											// objects of a table, e.g. after the 100th and the
											// 200th.
											if ((objectCount % 100) == 0) { System.gc(); }
											
											Thread.sleep(25);
											
											if (_killThread) { 
												interrupt();
												return;
											}
										}
									}
								}
							}	

							//
							//
							// update our overarching and local update date for items
	  						maxLastSyncDate = DateUtility.laterDate(maxLastSyncDate, newSyncBasisDateForTable);
	  						
							//
							// needs to be saved in the app settings table so we can use it next time!
							// first, are we after a newer record than we've seen before
							if (syncBasisDateForTable.getTime() < newSyncBasisDateForTable.getTime()) {
								String lastSyncSettingNameForTable = helper.lastSyncSettingNameForTableName(currentRow.getTableName());
								helper.persistSyncAppSetting(lastSyncSettingNameForTable, newSyncBasisDateForTable);
								CCLogger.log("Saving lastSyncSettingForTable: "+lastSyncSettingNameForTable+" with value "+newSyncBasisDateForTable);
							}
							
							if (_killThread) { 
								interrupt();
								return;
							}
							
							//
							// last thing in the loop
							System.gc();
						} // syncrow count loop
						
						//
						// record the overall latest sync date
						helper.persistSyncAppSetting("lastDownSyncDateUTC", maxLastSyncDate);
						
						// The handler is notified before the commit; endTransaction in finally
						// performs the commit.
						sendMessageWithHandler(tablesChanged);
						
						db.setTransactionSuccessful();
						CCLogger.log("----- Sync success! -----");
					} else {
						CCLogger.log("Nothing to sync.");
						sendMessageWithHandler(null);
					}
				} else {
					//
					//
					// no rows to sync at this point
					CCLogger.log("No rows to sync.");
					sendMessageWithHandler(null);
				}
			} catch (IOException e) {
				CCLogger.warn("----- Sync failed! " + e.getClass().getName() + ": " + e.getMessage() + " -----");
			} catch (JSONException e) {
				CCLogger.warn("----- Sync failed! " + e.getClass().getName() + ": " + e.getMessage() + " -----");
			} catch (IllegalAccessException e) {		
				CCLogger.warn("----- Sync failed! " + e.getClass().getName() + ": " + e.getMessage() + " -----");
			} catch (InstantiationException e) {			
				CCLogger.warn("----- Sync failed! " + e.getClass().getName() + ": " + e.getMessage() + " -----");
			} catch (Throwable  e) {
				CCLogger.warn("----- Sync failed! " + e.getClass().getName() + ": " + e.getMessage() + " -----");
			} finally {
				try {
					// Ends any transaction opened above. Without setTransactionSuccessful, this
					// discards the pass's changes.
					if ((db != null) && db.inTransaction()) db.endTransaction();
				} catch (Exception e) {
					CCLogger.error("DownSyncClientThread:contactFromForm encountered error " + e.getMessage());
				}
				
				// Reset here as well so a failed or abandoned pass does not block the next one.
				_isSyncing = false;
			}
		}
	}

	@Override
	public void logStart() {
		super.logStart();
		CCLogger.log(">>>>> Down Sync Start");
	}

	@Override
	public void logEnd() {
		super.logEnd();
		CCLogger.log(">>>>> Down Sync End");
	}
	
	public void setSyncHandler(SyncHandler handler) {
		_handler = handler;
	}
	
	private void sendMessageWithHandler(Object obj) {
		if (_handler != null) {
			Message message = new Message();
			
			message.obj = obj;
			
			_handler.sendMessage(message);
		}
	}
}
