package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This is a class representing a favorites instance
 *
 */
@DatabaseTable(tableName = Favorite.TABLE_NAME)
public class Favorite extends SyncObject
{
	/**
	 * Table name information for this class
	 */
	public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
	public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";
	public static final String TABLE_NAME            = "favorites";

	public Favorite()
	{
		super();
	}

	public Favorite(ContentValues contentValues)
	{
		initialize(contentValues);
	}

	/**
	 * Define all the property names and types so the object can read a list of typed properties
	 * and initialize itself into the object - given JSON data from a server, ContentValues from
	 * an expected list of types, etc.
	 *
	 * Adds the columns of this class to the result from the superclass.
	 *
	 * @return a list of all property names and corresponding types
	 */
	@Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes()
	{
		LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
		toReturn.put(COL_ENTITY_TABLE_NAME, String.class);
		toReturn.put(COL_ENTITY_RECORD_OID, String.class);

		return toReturn;
	}

	/**
	 * @return the names of the properties this class has
	 */
	@Override
	public Set<String> propertyNames()
	{
		return propertyNamesAndTypes().keySet();
	}

	/**
	 * @param columnName
	 * @return the Class associated with a particular property name for this object
	 */
	@Override
	public Class<? extends Object> propertyType(String columnName)
	{
		return propertyNamesAndTypes().get(columnName);
	}

	/**
	 * The favorite is built in memory only. The caller must save it.
	 */
	public static Favorite createFavoriteWithTableNameAndEntityOid(String tableName, String objectOid)
	{
		Favorite newFav = new Favorite();
		newFav.setEntityTableName(tableName);
		newFav.setEntityRecordOid(objectOid);

		return newFav;
	}

	/**
	 * This method takes a table name and a record oid as parameters and returns
	 * the favorite record for them if it's found
	 *
	 * @param String entityTableName
	 * @param String entityRecordOid
	 *
	 * @return Favorite
	 */
	public static Favorite favoriteWithTableNameAndEntityOid(String entityTableName, String entityRecordOid)
	{
		Class theClass = Favorite.class;
		// Both values are escaped with sqlEscapeString, so quotes in them cannot break the clause.
		// E.g. "sessions" and "ab1" give entity_table_name = 'sessions' and entity_record_oid =
		// 'ab1'.
		String criteriaString = COL_ENTITY_TABLE_NAME + " = "
			+ DatabaseUtils.sqlEscapeString(entityTableName) + " and " + COL_ENTITY_RECORD_OID + " = "
			+ DatabaseUtils.sqlEscapeString(entityRecordOid);

		Favorite ret = (Favorite)SyncObject.findFirstByCriteria(theClass, criteriaString);
		return ret;
	}


	/**
	 * Given a table name of the object record to toggle and that object's
	 * oid, toggle the setting and return whether a favorite was added
	 *
	 * @param	String	tableName of the record
	 * @param	String	remote coid of the record
	 * @return	boolean	true if a favorite was added, false if it was removed or nothing was done
	 */
	public static boolean toggleFavorite(String theTableName, String theCoid)
	{
		boolean ret = false;

		// With a null table name or coid nothing changes, false is returned and no analytics event
		// is logged.
		if(theTableName != null && theCoid != null)
		{
			// normalize the incoming table name to the canonical name, not the
			// subclass name
        	String baseTableName = EntityMetadata.baseTableNameFor(theTableName);
			Favorite favoriteTuple = favoriteWithTableNameAndEntityOid(baseTableName, theCoid);

			if(favoriteTuple != null)
			{
				// An existing favorite is deleted and the method returns false.
				favoriteTuple.delete();
			}
			else
			{
				favoriteTuple = createFavoriteWithTableNameAndEntityOid(baseTableName, theCoid);

				try
				{
					favoriteTuple.save();
				}
				catch(Exception e)
				{
					CCLogger.error("Favorite:toggleFavorite error " + e.getMessage());
					CCLogger.trace(e);
				}
				// True is returned, and "favorite_add" is logged, even when save threw and was
				// only logged.
				ret = true;
			}

            // Log out the toggle with our analytics engine
            String action = ret ? "favorite_add" : "favorite_remove";
            // An analytics action is recorded for both adding and removing, keyed by the
            // normalized table name.
            HashMap<String,String> map = new HashMap<String, String>(2);
            map.put("entity_type", baseTableName);
            map.put("entity_oid",theCoid);
            AnalyticsEngine.getInstance().logActionWithProperties(action, map);
		}

		return ret;
	}

	/**
	 * @return the name of the table of the record this tuple favorites
	 */
	public String getEntityTableName()
	{
		return getAsString(COL_ENTITY_TABLE_NAME);
	}

	/**
	 * @param	entityTableName the name of the table of the record this tuple favorites
	 */
	public void setEntityTableName(String entityTableName)
	{
		 put(COL_ENTITY_TABLE_NAME, entityTableName);
	}

	/**
	 * @return the oid of the record being set as a favorite
	 */
	public String getEntityRecordOid()
	{
		return getAsString(COL_ENTITY_RECORD_OID);
	}

	/**
	 * @param	oid the oid of the record being set as a favorite
	 */
	public void setEntityRecordOid(String oid)
	{
		put(COL_ENTITY_RECORD_OID, oid);
	}

    /**
	 * @return
	 * The URL of the favorites collection of the shared user for the selected event,
	 * or <code>null</code> if the date, the selected event or the shared user oid is missing.
	 *
	 */
    public static String findRemoteNewAndUpdatedURLPathSinceUTCDate(Date utcEffectiveDate)
    {
    	Event theEvent = Event.getSelectedEvent();
    	String ret = null;
        String sharedUserOid = User.getSharedUserOid();

		// Returns null if the date, the event or the shared user oid is missing. Otherwise the
		// path is e.g. base_sync_url/e/EV1/attendees/SU1/favorites.js.
		if(utcEffectiveDate != null && theEvent != null && sharedUserOid!= null)
		{
            // base_sync_url/e/event_oid/attendees/user_oid/favorites.js
			StringBuffer buffer = new StringBuffer(theEvent.getBaseSyncUrl());
			buffer.append("/e/")
				.append(theEvent.getEventOid()).append("/attendees/")
				.append(sharedUserOid).append("/")
				.append("favorites").append(".js");
			ret = buffer.toString();
		}
		return ret;
    }

    /**
	 * @return the path of the remote collection that can be upsynced to by this model,
	 * nested under the shared attendee
	 */
	@Override
	public String getRemoteCollectionPath()
	{
		String base = ObjectJSONSerializer.getRemoteSite();
		String collection = getRemoteCollectionName();
		String eventOid = Event.getSelectedEvent().getCoid();
		String userOid = UserSyncHelper.sharedUserOid();

		// Gives e.g. base + "e/EV1/attendees/SU1/favorites.js", assuming the collection name is
		// "favorites". No slash is added after the base.
		String ret = base + "e/" + eventOid + "/attendees" + "/" + userOid + "/" + collection + ".js";
		return ret;
	}

	/**
	 * @return the path of the remote resource that can be upsynced to by this model,
	 * nested under the shared attendee
	 */
	@Override
	public String getRemoteElementPath()
	{
		String oid = getCoid();

		String base = ObjectJSONSerializer.getRemoteSite();
		String collection = getRemoteCollectionName();
		String eventOid = Event.getSelectedEvent().getCoid();
		String userOid = UserSyncHelper.sharedUserOid();

		// Same as the collection path plus this favorite's coid, e.g. ".../SU1/favorites/F9.js". A
		// null coid becomes the text "null".
		String ret = base + "e/" + eventOid + "/attendees" + "/" + userOid + "/" + collection + "/" + oid + ".js";
		return ret;
	}
}
