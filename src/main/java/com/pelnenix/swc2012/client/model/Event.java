package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Represents an 'event'
 *
 */
@DatabaseTable(tableName = Event.TABLE_NAME)
public class Event extends SyncObject
{
	/**
	 * Table name
	 */
	public static final String TABLE_NAME = "events";

	/**
	 * Columns for the events table
	 */
	public static final String COL_NAME = "name";
	public static final String COL_SHORT_NAME = "short_name";
	public static final String COL_EVENT_DESCRIPTION = "event_description";
	public static final  String COL_TIME_ZONE = "time_zone";
	public static final String COL_START_DATETIME = "start_datetime";
	public static final String COL_END_DATETIME = "end_datetime";
	public static final String COL_BASE_SYNC_URL = "base_sync_url";

	/**
	 * In-memory cache of the selected event, loaded on first use.
	 */
	protected static Event _selectedEvent;

	public Event()
	{
		super();
	}

	public Event(ContentValues contentValues)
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
		toReturn.put(COL_NAME, String.class);
		toReturn.put(COL_SHORT_NAME, String.class);
		toReturn.put(COL_EVENT_DESCRIPTION, String.class);
		toReturn.put(COL_TIME_ZONE, String.class);
		// Start and end datetimes are typed as Date for deserialization, while the time zone is
		// kept as its ID string.
		toReturn.put(COL_START_DATETIME, Date.class);
		toReturn.put(COL_END_DATETIME, Date.class);
		toReturn.put(COL_BASE_SYNC_URL, String.class);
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
	 * Return the only event in the database.
	 *
	 * @return Event
	 */
	public static synchronized Event getSelectedEvent()
	{
		// Only query once for this event; later calls use the cached one.
		if (_selectedEvent == null)
		{
			List events = SyncObject.allObjectsOfClass(Event.class);
			if((events == null) || (events.size() == 0))
			{
				String msg = "There must be exactly one row in the " + TABLE_NAME
						+ " table. There are none.";
				throw new RuntimeException(msg);
			}
			if(events.size() > 1)
			{
				String msg = "There must be exactly one row in the " + TABLE_NAME
						+ " table. There are more than one.";
				throw new RuntimeException(msg);
			}
			_selectedEvent = (Event) events.get(0);
		}
		return _selectedEvent;
	}

	/**
	 * Explicitly set the selected event
	 *
	 * @param event
	 */
	public static void setSelectedEvent(Event event)
	{
		_selectedEvent = event;
	}

	/**
	 * Convenience method to provide a pre-configured TimeZone object
	 *
	 * @return the time zone for this event, or null if none is set
	 */
	public TimeZone timeZone()
	{
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
		// string silently becomes GMT.
		if (getTimeZone() != null)
			return TimeZone.getTimeZone(getTimeZone());
		else
			return null;
	}

	/**
	 * Get the Name for this event
	 *
	 * @return String
	 */
	public String getName()
	{
		return getAsString(COL_NAME);
	}

	/**
	 * Set name for this event
	 *
	 * @param name
	 */
	public void setName(String name)
	{
		put(COL_NAME, name);
	}

	/**
	 * Get the Short name for this event
	 *
	 * @return String
	 */
	public String getShortName()
	{
		return getAsString(COL_SHORT_NAME);
	}

	/**
	 * Set short name for this Event.
	 *
	 * @param shortName
	 */
	public void setShortName(String shortName)
	{
		put(COL_SHORT_NAME, shortName);
	}

	/**
	 * Get description for this Event.
	 *
	 * @return String
	 */
	public String getEventDescription()
	{
		return getAsString(COL_EVENT_DESCRIPTION);
	}

	/**
	 * Set description for this Event.
	 *
	 * @param eventDescription
	 */
	public void setEventDescription(String eventDescription)
	{
		put(COL_EVENT_DESCRIPTION, eventDescription);
	}

	/**
	 * Get time zone for this event.
	 *
	 * @return String
	 */
	public String getTimeZone()
	{
		return getAsString(COL_TIME_ZONE);
	}

	/**
	 * Set time zone for this Event.
	 *
	 * @param timeZone
	 */
	public void setTimeZone(String timeZone)
	{
		put(COL_TIME_ZONE, timeZone);
	}

	/**
	 * Get Start datetime for this Event.
	 *
	 * @return Date
	 */
	public Date getStartDatetime()
	{
		return getAsDate(COL_START_DATETIME);
	}

	/**
	 * Set start datetime for this event.
	 *
	 * @param startDatetime
	 */
	public void setStartDatetime(Date startDatetime)
	{
		put(COL_START_DATETIME, startDatetime);
	}

	/**
	 * Get end datetime for this event.
	 *
	 * @return Date
	 */
	public Date getEndDatetime()
	{
		return getAsDate(COL_END_DATETIME);
	}

	/**
	 * Set end datetime for this event.
	 *
	 * @param endDatetime
	 */
	public void setEndDatetime(Date endDatetime)
	{
		put(COL_END_DATETIME, endDatetime);
	}

	/**
	 * Get base sync URL for this event.
	 *
	 * @return String
	 */
	public String getBaseSyncUrl()
	{
		return getAsString(COL_BASE_SYNC_URL);
	}

	/**
	 * Set sync URL for this event.
	 *
	 * @param baseSyncUrl
	 */
	public void setBaseSyncUrl(String baseSyncUrl)
	{
		put(COL_BASE_SYNC_URL, baseSyncUrl);
	}

    @Override
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		ret.append(" oid=" + getCoid());
		ret.append(" name=" + getName());
		ret.append(" shortName=" + getShortName());
		return ret.toString();
	}

	@Override
	public long saveWithUpdatedAt(final Date updatedAtUTC) throws Exception
	{
		long ret = super.saveWithUpdatedAt(updatedAtUTC);
		// After a successful save, the row is reloaded by oid and made the cached selected event,
		// so later callers see the stored values rather than the old cached object.
		if (ret > 0)
		{
			Event nowSelectedEvent = SyncObject.findFirstByOid(Event.class, getOid());
			setSelectedEvent(nowSelectedEvent);
		}
		return ret;
	}

	/**
	 * The event oid of an event is its own oid.
	 */
	@Override
	public String getEventOid()
	{
		// For an Event the event oid and the oid are the same value; the event oid is not stored
		// separately.
		return getOid();
	}

	@Override
	public void setEventOid(String eventOid)
	{
		// The event oid of an event is derived from its own oid, so there is nothing to set here.
	}

	public static boolean isUsingRoles()
	{
		Class theClass = Role.class;
		// True when at least one Role row has event_oid equal to the selected event's oid. The oid
		// is escaped before being put into the clause.
		String eventOid = Event.getSelectedEvent().getOid();
		Role theRole = (Role) Role.findFirstByCriteria(theClass,
				"event_oid = " + DatabaseUtils.sqlEscapeString(eventOid));
		return theRole != null;
	}

}
