package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.model.IUpSyncable;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.OidGenerator;

import java.util.Date;
import java.util.List;

/**
 * Pushes rows of the listed tables that were created or changed locally up to the server, stamping
 * each one with the sync date once the server accepts it.
 */
public class UpSyncHelper extends AbstractSyncHelper {

	private Date _lastUpSync; 

	public UpSyncHelper() {
		super();
		// The last up-sync date is read from the "lastUpSyncDateUTC" app setting when the helper
		// is built, before any sync runs.
		resetLastUpSyncDate();
		this.setRemoteRequester(new RemoteRequester());
	}

	protected void resetLastUpSyncDate() {
		_lastUpSync = fetchSyncAppSetting("lastUpSyncDateUTC");
	}

	protected String[] getUpSyncAuthenticatedTables() {
		String[] toReturn = { "contacts", "shared_contacts" };
		return toReturn;
	}

	// These tables are modified without having to be authenticated.
	protected String[] getUpSyncGeneralTables() {
		String[] toReturn = { "ratings", };
		return toReturn;
	}


	/**
	 * Returns null when cls cannot be instantiated, for example when it has no accessible no-arg
	 * constructor. The throwaway instance is only used to get the criteria string.
	 */
	protected List<? extends SyncObject> objectsNeedingUpSyncCreate(Class<? extends SyncObject> cls) {
		List list = null;
		if (SyncObject.class.isAssignableFrom(cls)) {
			SyncObject o = null;
			try {
				o = cls.newInstance();
			} catch (InstantiationException e) {
				CCLogger.error(this.toString() + ":encountered error "+e.getMessage());
			} catch (IllegalAccessException e) {
				CCLogger.error(this.toString() + ":encountered error "+e.getMessage());
			}
			if (o != null) {
				list = SyncObject.findByCriteria(cls, o.objectsNeedingUpsyncCreateCriteriaString());
			}
		}
		return list;
	}


	/**
	 * Gets a list of objects which have been updated and not yet synced.
	 * Each of these objects should be updated on the server.
	 * @param poClass The class of SyncObject implementation that should be queried
	 */
	@SuppressWarnings("unchecked")
	protected List<? extends SyncObject> objectsNeedingUpSyncUpdate(Class<? extends SyncObject> poClass) {
		// Same contract as objectsNeedingUpSyncCreate: null when poClass cannot be instantiated.
		List list = null;
		if (SyncObject.class.isAssignableFrom(poClass)) {
			SyncObject o = null;
			try {
				o = poClass.newInstance();
			} catch (InstantiationException e) {
				CCLogger.error(this.toString() + ":encountered error "+e.getMessage());
			} catch (IllegalAccessException e) {
				CCLogger.error(this.toString() + ":encountered error "+e.getMessage());
			}
			if (o != null) {
				list = SyncObject.findByCriteria(poClass, o.objectsNeedingUpsyncUpdateCriteriaString());
			}
		}
		return list;
	}


	/**
	 * Iterates all objects which need to be created or updated on the server and tries to synchronize them.
	 * @param tableName The eponymous DB table which we will use as a basis for our synchronization
	 * @param syncEffectiveDateUTC Date when sync occurs
	 */
	protected void upSyncTableToServerWithSyncDate(String tableName, Date syncEffectiveDateUTC) throws Exception {

		// A null table name or date makes this a no-op. So does a table with no model class.
		if (null == tableName || null == syncEffectiveDateUTC) {
			return;
		}

		Class<? extends SyncObject> cls = EntityMetadata.modelClassForTableName(tableName);
		if (null == cls) {
			return;
		}

		// Objects which have been created locally and need to be synced to server.
		CCLogger.log("UpSyncHeler:sendChangesToServer objects needing create");
		// Created objects are sent before updated ones. An object in both lists is sent once for
		// each list.
		List<? extends SyncObject> objectsToCreateUpdateOnServer = objectsNeedingUpSyncCreate(cls);
		if (null != objectsToCreateUpdateOnServer) {
			for ( int index = 0 ; index < objectsToCreateUpdateOnServer.size() ; index++ ) {
				SyncObject oc = objectsToCreateUpdateOnServer.get(index);
				// The result is ignored. A failed object is not stamped, so its lastSync and
				// updatedAt stay as they were.
				upSyncToServerWithSyncDate(oc,syncEffectiveDateUTC);
			}
		}

		// Now we will do the same thing, but for objects which have only been updated.
		CCLogger.log("UpSyncHelper:sendChangesToServer objects needing update");
		List<? extends SyncObject> objectsModified = objectsNeedingUpSyncUpdate(cls);
		if (null != objectsModified) {
			for ( int index = 0 ; index < objectsModified.size(); index++ ) {
				SyncObject oc = objectsModified.get(index);
				upSyncToServerWithSyncDate(oc,syncEffectiveDateUTC);
			}
		}
	}






	/**
	 * @param syncObject The SyncObject we are attempting to synchronize
	 * @param syncDateUTC The date the UpSyncHelper is running.
	 * @return a boolean, indicating a successful sync
	 */
	protected boolean upSyncToServerWithSyncDate(SyncObject syncObject, Date syncDateUTC) throws Exception {

		boolean success = false;

		if (null == syncObject || null == syncDateUTC) {
			return success;
		}

		// IUpSyncable has the ability to transform itself into data for a server
		if (IUpSyncable.class.isAssignableFrom(syncObject.getClass())) {

			// now, we will set the user oid attribute for the syncObject.
			String userOid = UserSyncHelper.sharedUserOid();
			// A missing user oid only logs a warning; the object is still sent without one.
			if (null == userOid) {
				CCLogger.warn("UpSyncHelper:upSyncToServerWithSyncDate no shared user oid found");
			}
			else {
				syncObject.setUserOid(userOid);
			}

			syncObject.transformForUpSyncWithInfo(null);

			// An object that has synced before goes through updateThenCreateRemote; one that never
			// synced goes through createThenUpdateRemote.
			if (null != syncObject.getLastSync()) {			
				success = RemoteRequester.updateThenCreateRemote(syncObject);
			}

			// if we havent synchronized this object with the server yet,
			// then lets create a corresponding server-side one.
			else {
				// An existing coid is kept, so the create reuses the id the object already holds.
				if (null == syncObject.getCoid()) {
					syncObject.setCoid(OidGenerator.generateOidString());				
				}
				success = RemoteRequester.createThenUpdateRemote(syncObject);
			}

			// Both timestamps get the same sync date, and only after the server call succeeded.
			if (success) {
				syncObject.setLastSync(syncDateUTC);
				syncObject.saveWithUpdatedAt(syncDateUTC);
			}

		}
		else {
			CCLogger.warn("UpSyncHelper:upSyncToServerWithSyncDate " + syncObject.getClass() + " not an upsync object");
		}

		return success;
	}




}
