/*
 * Models a notification with a message, a publication date and a url, read and written through
 * typed accessors over the inherited SyncObject store. The message doubles as the display name and
 * also appears in toString. The class declares no constructor of its own, so values only arrive
 * through the setters.
 */
package com.pelnenix.swc2012.client.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Notification.TABLE_NAME)
public class Notification extends SyncObject implements IDisplayable {

	public static final String TABLE_NAME = "notifications";

	public static final String COL_MESSAGE = "message";
	public static final String COL_PUBLISHED_AT = "published_at";
	public static final String COL_NX_URL = "nx_url";
	
    /**
     * Appends the three keys after the inherited ones, in the listed order.
     */
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        
    	toReturn.put(COL_MESSAGE, String.class);
    	// published_at is the only Date entry here, which matches the getAsDate call in
    	// getPublishedAt.
    	toReturn.put(COL_PUBLISHED_AT, Date.class);
    	toReturn.put(COL_NX_URL, String.class);
    	
        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }
    
    @Override
    public Class<? extends Object> propertyType(String propertyName) {
        // Gives null for any name not in the map.
        return this.propertyNamesAndTypes().get(propertyName);
    }

	public String getMessage() {
		return getAsString(COL_MESSAGE);
	}
	
	public void setMessage(String m) {
		put(COL_MESSAGE, m);
	}
	 
	public Date getPublishedAt() {
		return getAsDate(COL_PUBLISHED_AT);
	}
	
	public void setPublishedAt(Date d) {
		put(COL_PUBLISHED_AT, d);
	}
	
	public String getNxUrl() {
		return getAsString(COL_NX_URL);
	}
	
	public void setNxUrl(String u) {
		put(COL_NX_URL, u);
	}

	@Override
	public String displayName() {
		return getMessage();
	}
	
    @Override
    public String toString() {
    	// Prints the coid and the message; a missing message prints as the text null.
    	return "NXWNotif: oid="+getCoid()+" message="+getMessage();
    }


}
