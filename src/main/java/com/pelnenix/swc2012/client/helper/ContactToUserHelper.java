/*
 * Maps a Person to the "users" table, copies a Contact's profile fields into it and builds REST
 * paths that are scoped to the selected event. authenticated_on and display_name are stored with
 * the inherited put. udid lives only in the separate _transients table, which get falls back to,
 * and propertyNamesAndTypes lists all three extra columns. save is overridden to store nothing.
 * userFromContact copies only identity and sync fields into a new User.
 */
package com.pelnenix.swc2012.client.helper;

import android.content.ContentValues;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.DatabaseTable;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.Person;
import com.pelnenix.swc2012.client.model.User;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

@SuppressWarnings("serial")
@DatabaseTable(tableName = ContactToUserHelper.TABLE_NAME)
public class ContactToUserHelper extends Person {
    /**
     * The collection is "users" and each element is "user".
     */
    @Override public String getRemoteCollectionName() { return TABLE_NAME; }
	@Override public String getRemoteElementName() { return "user"; }

	@Override
	public String getRemoteCollectionPath() {
		String remoteSite = ObjectJSONSerializer.getRemoteSite();
		String remoteCollectionName = getRemoteCollectionName();
		
		String eventOid = Event.getSelectedEvent().getCoid();
		
		// With remote site S and selected event oid E, this gives S + "e/E/users.js";
		// Event.getSelectedEvent() must return an event.
		String toReturn = remoteSite + "e/" + eventOid + "/" + remoteCollectionName + ".js";
		
		return toReturn;
	}
	

	@Override
	public String getRemoteElementPath() {
		String objectOid = getCoid();
		
		String remoteSite = ObjectJSONSerializer.getRemoteSite();
		String remoteCollectionName = getRemoteCollectionName();
		
		String eventOid = Event.getSelectedEvent().getCoid();
		
		// Same form as the collection path with the object's oid O added: S + "e/E/users/O.js".
		String toReturn = remoteSite + "e/" + eventOid + "/" + remoteCollectionName + "/" + objectOid + ".js";
		
		return toReturn;
	}	
	
    /** Table name */
    public static final String TABLE_NAME = "users";

    /** Column Names */
    public static final String COL_AUTHENTICATED_ON = "authenticated_on";
    public static final String COL_DISPLAY_NAME = "display_name";
    public static final String COL_UDID = "udid";

    /**
     * Holds values kept outside the stored columns; the code here uses it only for udid.
     */
    protected Hashtable<String, Object> _transients;

    public Date getAuthenticatedOn() { return getAsDate(COL_AUTHENTICATED_ON); }
    /**
     * A null value is ignored, so any earlier value is kept.
     */
    public void setAuthenticatedOn(Date value) { if (value != null) put(COL_AUTHENTICATED_ON, value); }
    
	public String getDisplayName() { return getAsString(COL_DISPLAY_NAME); }
	public void setDisplayName(String displayName) { if (displayName != null) { put(COL_DISPLAY_NAME, displayName); } }

    /**
     * Read from _transients rather than the stored values.
     */
    public String getUdid() { return (String)_transients.get(COL_UDID); }
    public void setUdid(String udid) { if (udid != null) { _transients.put(COL_UDID, udid); } }		
	
	public ContactToUserHelper() {
		super();
		
        _transients = new Hashtable<String, Object>();
        // The device udid is captured when the object is built; it is stored only if it is not
        // null.
        String udid = WebServiceClientHelper.getInstance().getDeviceUdid();
        if (udid != null) {
            _transients.put(COL_UDID, udid);
        }
	}
	
	/**
	 * The udid is not filled in here, so it stays absent unless setUdid is called; _transients is
	 * created before initialize so later get and setUdid calls find a table.
	 */
	public ContactToUserHelper(ContentValues contentValues) {
		_transients = new Hashtable<String, Object>();
		initialize(contentValues);
	}
	
	public void initWithContact(Contact contact) {
		// The display name comes from contact.displayName() rather than from a stored field.
		setDisplayName(contact.displayName());
		setFirstName(contact.getFirstName());
		setLastName(contact.getLastName());
		setEmailTwo(contact.getEmailTwo());
		setTitle(contact.getTitle());
		setEmailOne(contact.getEmailOne());
		setOrganizationName(contact.getOrganizationName());
		setBio(contact.getBio());
		setStreetOne(contact.getStreetOne());
		setStreetTwo(contact.getStreetTwo());
		setCity(contact.getCity());
		setState(contact.getState());
		setZipcode(contact.getZipcode());
		setCountry(contact.getCountry());
		setPhoneWork(contact.getPhoneWork());
		setPhoneMobile(contact.getPhoneMobile());
		setPhoneOther(contact.getPhoneOther());
		setPhoneOtherType(contact.getPhoneOtherType());
		setWebsite(contact.getWebsite());
		setTwitterName(contact.getTwitterName());
	}
	
	/**
	 * Copies only identity, timestamp, sync and event fields; the profile fields set by
	 * initWithContact are not carried over.
	 */
	public User userFromContact() {
		User newUser = new User();
		newUser.setOid(getOid());
		newUser.setAuthenticatedOn(getAuthenticatedOn());
		newUser.setCreatedAt(getCreatedAt());
		newUser.setUpdatedAt(getUpdatedAt());
		newUser.setUpdatedBy(getUpdatedBy());
		newUser.setLastSync(getLastSync());
		newUser.setEventOid(getEventOid());
		
		return newUser;
	}
	
	@Override
	public long save() throws Exception {
		// Persists nothing and always returns 0.
		return 0;		
	}	

	@Override
	public Object get(String key) {
	    // A stored value takes precedence; _transients is checked only when the stored value is
	    // null.
	    Object toReturn = super.get(key);
	
	    if (toReturn == null) {
	        toReturn = _transients.get(key);
	    }
	
	    return toReturn;
	}
	
	@Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
	    // Adds the three extra columns to the parent's map.
	    LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
	
	    toReturn.put(COL_AUTHENTICATED_ON, Date.class);
	
	    toReturn.put(COL_DISPLAY_NAME, String.class);
	
	    toReturn.put(COL_UDID, String.class);
	
	    return toReturn;
	}

	@Override
	public Set<String> propertyNames() {
	    // Both derived lookups go through propertyNamesAndTypes, so they include the extra
	    // columns.
	    return propertyNamesAndTypes().keySet();
	}

	@Override
	public Class<? extends Object> propertyType(String columnName) {
	    return propertyNamesAndTypes().get(columnName);
	}
}
