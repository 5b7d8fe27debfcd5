package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.substanceofcode.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class stores the contacts that the user
 * captures via the QR code.
 *
 */
@DatabaseTable(tableName = Contact.TABLE_NAME)
public class Contact extends Person implements IUpSyncable
{
	/**
	 * Table name information for this class
	 */
	public static final String TABLE_NAME = "contacts";
	public static final String COL_DISPLAY_NAME = "display_name";
	public static final String COL_NOTES = "notes";
	public static final String COL_IS_SAVED = "is_saved";
	public static final String COL_IS_ME = "is_me";
	public static final String COL_SOURCE = "source";

	/**
	 * Constants
	 */
	private static final String MECARD_KEY = "MECARD:";
	private static final String SCAN_SOURCE_KEY = "scan";

	public Contact()
	{
		super();
	}

	public Contact(ContentValues contentValues)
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
		toReturn.put(COL_DISPLAY_NAME, String.class);
		toReturn.put(COL_NOTES, String.class);
		toReturn.put(COL_IS_SAVED, Integer.class);
		toReturn.put(COL_IS_ME, Integer.class);
		toReturn.put(COL_SOURCE, String.class);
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
	 * A convenience method to return the contact record corresponding to the user
	 * of the device.
	 *
	 * @return Contact object with "is_me" property set to true
	 */
	public static Contact fetchMyContactInfo()
	{
		// Any non-zero is_me counts. If several rows match, only the first found is returned, and
		// null is possible when none match.
		return SyncObject.findFirstByCriteria(Contact.class,
				COL_IS_ME + " <> 0");
	}

	/**
	 * Get the display name stored in the Contact table.
	 *
	 * @return String displayed name
	 */
	public String getDisplayName()
	{
		return getAsString(COL_DISPLAY_NAME);
	}

	/**
	 * Set the display name.
	 *
	 * @param displayName
	 */
	public void setDisplayName(String displayName)
	{
		put(COL_DISPLAY_NAME, displayName);
	}

	/**
	 * The stored display name if there is one, otherwise the one from Person.
	 *
	 * @return String
	 */
	public String displayName()
	{
		String ret = getDisplayName();

		// Both a missing and an empty stored name fall back to Person's name.
		if (ret == null || ret.length() <= 0)
			ret = super.displayName();

		return ret;
	}

	/**
	 * Where did we get this record?
	 *
	 * @return String
	 */
	public String getSource()
	{
		return getAsString(COL_SOURCE);
	}

	/**
	 * Set source of contact
	 *
	 * @param source
	 */
	public void setSource(String source)
	{
		put(COL_SOURCE, source);
	}

	/**
	 * Get notes for a contact
	 *
	 * @return String
	 */
	public String getNotes()
	{
		return getAsString(COL_NOTES);
	}

	/**
	 * Set notes associated with a contact
	 *
	 * @param notes
	 */
	public void setNotes(String notes)
	{
		put(COL_NOTES, notes);
	}

	/**
	 * Was this a contact that was explicitly
	 * saved?
	 *
	 * @return int
	 */
	public int isSaved()
	{
		// The Integer is unboxed, so a null from getAsInteger throws NullPointerException. The
		// same holds for isMe.
		return getAsInteger(COL_IS_SAVED);
	}

	/**
	 * Set boolean for whether the contact was explicitly saved.
	 *
	 * @param isSaved
	 */
	public void setIsSaved(Integer isSaved)
	{
		put(COL_IS_SAVED, isSaved);
	}

	/**
	 * Is this contact the same as the
	 * user of this device?
	 *
	 * @return int
	 */
	public int isMe()
	{
		return getAsInteger(COL_IS_ME);
	}

	/**
	 * Set boolean associated with contact
	 * being the same as the user of the device.
	 *
	 * @param isMe
	 */
	public void setIsMe(Integer isMe)
	{
		put(COL_IS_ME, isMe);
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		ret.append(" oid=" + getCoid());
		ret.append(" displayName=" + getDisplayName());
		return ret.toString();
	}

	/* 
	 * Contacts aren't highlighted in lists.
	 */
	@Override
	public boolean highlightInList() 
	{
		return false;
	}

	/**
	 * Convenience method to generate a new contact from a raw MECARD QR code.
	 *
	 * @param mecard a MECARD QR code in its raw format (i.e., not a URL)
	 * @return a populated Contact object, or null if one could not be created
	 */
	public static Contact fromMecard(String mecard)
	{
		// Drops the first seven characters without checking that they are "MECARD:", so a null
		// input throws NullPointerException and a shorter one throws
		// StringIndexOutOfBoundsException. The rest is split into key:value pairs on ";", e.g.
		// "N:Doe,Jane;TEL:555;;".
		String[] mecardString = StringUtil.split(mecard.substring(MECARD_KEY.length()), ";");
		HashMap<String, String> mecardMap = new HashMap<String, String>();
		for (String pair : mecardString)
		{
			String[] entry = StringUtil.split(pair, ":");
			StringBuffer valueBuffer = new StringBuffer();
			String key = entry[0];
			if (entry.length == 2)
			{
				valueBuffer.append(entry[1]);
			}
			else if (entry.length > 2)
			{
				valueBuffer.append(entry[1]);
				for (int i = 2; i < entry.length; i++)
					valueBuffer.append(":" + entry[i]);
			}
			String value = valueBuffer.toString();
			if (key != null && value != null)
			{
				// Duplicate keys get a numeric suffix (2, 3, ...) so no value is lost.
				String index = "";
				int i = 1;
				while (mecardMap.containsKey(key + index))
				{
					index = ++i + "";
				}
				// put the entry in with the suffix appended
				mecardMap.put(key + index, value);
			}
		}

		Contact mecardContact = new Contact();

		String firstLast = mecardMap.get("N");
		if (firstLast != null)
		{
			String[] names = StringUtil.split(firstLast, ",");
			// N is read as "last,first". A blank part leaves that name unset.
			String last = names[0].trim().length() > 0 ? names[0].trim() : null;
			if (last != null)
			{
				mecardContact.setLastName(last);
			}
			if (names.length > 1)
			{
				String first = names[1].trim().length() > 0 ? names[1] : null;
				if (first != null)
				{
					mecardContact.setFirstName(first);
				}
			}
		}

		// NICKNAME takes precedence over the name. Without it the fallback is Person's display
		// name built from the names just set, because no display name is stored yet.
		String displayName = mecardMap.get("NICKNAME");
		if (displayName == null)
		{
			displayName = mecardContact.displayName();
		}

		// Every other field is copied only when the contact has a non-blank name. Otherwise
		// nothing is returned and null is the result.
		if (displayName != null && displayName.trim().length() > 0)
		{
			mecardContact.setDisplayName(displayName);

			String adr = mecardMap.get("ADR");
			if (adr != null)
			{
				String[] parts = StringUtil.split(adr, ",");
				boolean addedAddr = false;
				StringBuffer addressA = new StringBuffer();
				// Empty address components are skipped, so "12 Main St,,Springfield" becomes "12
				// Main St, Springfield". The joined text all goes into street one.
				for (int i = 0; i < parts.length; i++)
				{
					if (parts[i].length() > 0)
					{
						if (addedAddr)
						{
							addressA.append(", ");
						}
						addressA.append(parts[i]);
						addedAddr = true;
					}
				}
				String address = addressA.toString();
				mecardContact.setStreetOne(address);
			}

			// Missing keys give null, which is stored as is.
			String notes = mecardMap.get("NOTE");
			mecardContact.setNotes(notes);

			String phoneMobile = mecardMap.get("TEL");
			mecardContact.setPhoneMobile(phoneMobile);

			// TEL2 is the second TEL entry in the card, stored as the other phone.
			String phoneWork = mecardMap.get("TEL2");
			mecardContact.setPhoneOther(phoneWork);

			String url = mecardMap.get("URL");
			mecardContact.setWebsite(url);

			String email = mecardMap.get("EMAIL");
			mecardContact.setEmailOne(email);

			String email2 = mecardMap.get("EMAIL2");
			mecardContact.setEmailTwo(email2);

			String twitter = mecardMap.get("TWITTER");
			mecardContact.setTwitterName(twitter);

			// Marks the contact as having come from a scan.
			mecardContact.setSource(SCAN_SOURCE_KEY);
		}
		else
		{
			CCLogger.error("Unable to make a contact with no name.  Bailing.");
			mecardContact = null;
		}

		return mecardContact;
	}

	/**
	 * After an object has been synced up to the web service, this method is called to
	 * update the object with the information from the server in the returned Hashtable.
	 *
	 * @param upSyncedObjInfo
	 */
	@Override
	public void transformForUpSyncWithInfo(Hashtable<?, ?> upSyncedObjInfo)
	{
		super.transformForUpSyncWithInfo(upSyncedObjInfo);

		// Only the device user's own contact has its coid replaced after upsync. Other contacts
		// keep whatever the superclass set.
		if (isMe() != 0)
		{
			// For the device user's own contact, take the returned user oid as coid,
			// falling back to the shared user oid
			String coid = upSyncedObjInfo == null ? null : (String)upSyncedObjInfo.get("user_oid");
			setCoid((coid == null) ? UserSyncHelper.sharedUserOid() : coid);
		}
	}

	/**
	 * @return the name of the remote table that can be upsynced to by this model
	 */
	@Override
	public String getRemoteCollectionName()
	{
		return "users";
	}

	/*
	 * A single element name for a REST resource URL
	 * @return the name of the object in the REST resource URL. Always singular.
	 */
	@Override
	public String getRemoteElementName()
	{
		return "user";
	}

	@Override
	public String getRemoteCollectionPath()
	{
		String base = ObjectJSONSerializer.getRemoteSite();
		String collection = getRemoteCollectionName();
		String eventOid = Event.getSelectedEvent().getCoid();

		// The oid of the user under which this object is to be added
		String sharedUserOid = User.getSharedUserOid();

		// Gives e.g. base + "e/EV1/users/SU1/shared_contacts.js". No slash is inserted after the
		// base, so the remote site is expected to end in one. If the events table does not hold
		// exactly one row, getSelectedEvent throws.
		String ret = base + "e/" + eventOid + "/" + collection + "/" + sharedUserOid + "/shared_contacts.js";
		return ret;
	}

	@Override
	public String getRemoteElementPath()
	{
		String base = ObjectJSONSerializer.getRemoteSite();
		String collection = getRemoteCollectionName();
		String eventOid = Event.getSelectedEvent().getCoid();

		// The oid of the user under which this object is to be updated
		String sharedUserOid = User.getSharedUserOid();

		// The element path is keyed on the shared user oid, not on this contact's coid, so every
		// contact updates the same user resource.
		String ret = base + "e/" + eventOid + "/" + collection + "/" + sharedUserOid + ".js";
		return ret;
	}

	/**
	 * Builds the URL for pulling down the contacts of the shared user that changed since
	 * the given UTC date.
	 *
	 * @return the URL, or null if the date, the selected event or the shared user oid is missing
	 */
	public static String findRemoteNewAndUpdatedURLPathSinceUTCDate(Date utcEffectiveDate)
	{
		Event theEvent = Event.getSelectedEvent();
		String ret = null;
		String sharedUserOid = User.getSharedUserOid();

		// Returns null if the date, the event or the shared user oid is missing.
		if (utcEffectiveDate != null && theEvent != null && sharedUserOid!= null)
		{
			// The date must be converted anyway so do that here and pass the formatted string
			String dateString = DateUtility.formatDatetimeForRESTURL(utcEffectiveDate);

			// base_sync_url/e/event_oid/users/shared_user_oid/contacts/utcEffectiveDate.js
			StringBuffer buffer = new StringBuffer(theEvent.getBaseSyncUrl());
			// Here "/e/" is added after the base sync URL, so that URL is expected to have no
			// trailing slash.
			buffer.append("/e/")
			.append(theEvent.getEventOid()).append("/users/")
			.append(sharedUserOid).append("/")
			.append("contacts")
			.append("/").append(dateString).append(".js");
			ret = buffer.toString();
		}
		return ret;
	}

	/**
	 * Adds additional criteria for a Contact object needing upsync of its
	 * create action: is_me = 1
	 *
	 * @return the WHERE clause - without the "WHERE"
	 */
	@Override
	public String objectsNeedingUpsyncCreateCriteriaString()
	{
		// Only the device user's own contact is ever upsynced. The fragment is appended with
		// "and", so the superclass must return a clause that "and" can extend.
		return super.objectsNeedingUpsyncCreateCriteriaString() + " and is_me = 1";
	}

	/**
	 * Adds additional criteria for a Contact object needing upsync of its
	 * update action: is_me = 1
	 *
	 * @return the WHERE clause - without the "WHERE"
	 */
	@Override
	public String objectsNeedingUpsyncUpdateCriteriaString()
	{
		return super.objectsNeedingUpsyncUpdateCriteriaString() + " and is_me = 1";
	}

}//end public class Contact
