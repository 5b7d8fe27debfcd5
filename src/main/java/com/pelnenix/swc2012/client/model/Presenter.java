/*
 * Models a presenter entry that ties a person oid to an activity oid together with a role string.
 * All three are stored as column keys in the inherited SyncObject store. propertyNamesAndTypes
 * adds the three keys after the inherited ones, and propertyNames and propertyType read from that
 * map. The class holds only the oids and never loads the referenced records.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Presenter.TABLE_NAME)
public class Presenter extends SyncObject {

	public static final String TABLE_NAME = "presenters";
	public static final String COL_ACTIVITY_OID = "activity_oid";
	public static final String COL_PERSON_OID = "person_oid";
	public static final String COL_ROLE = "role";
	
	public Presenter() {}
	
	/**
	 * Fills a new presenter from existing column values through the inherited initialize.
	 */
	public Presenter(ContentValues values) {
		initialize(values);
	}

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        
        // Map order follows these put calls, so person_oid comes before activity_oid, which is not
        // the order the constants are declared in.
        toReturn.put(COL_PERSON_OID, String.class);
        toReturn.put(COL_ACTIVITY_OID, String.class);
        toReturn.put(COL_ROLE, String.class);
        
        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<? extends Object> propertyType(String propertyName) {
        return this.propertyNamesAndTypes().get(propertyName);
    }
	
	public String getPersonOid() {
		return getAsString(COL_PERSON_OID);
	}
	
	public void setPersonOid(String personOid) {
		put(COL_PERSON_OID, personOid);
	}
	
	public String getActivityOid() {
		return getAsString(COL_ACTIVITY_OID);
	}
	
	public void setActivityOid(String activityOid) {
		put(COL_ACTIVITY_OID, activityOid);
	}
	
	public String getRole() {
		return getAsString(COL_ROLE);
	}
	
	public void setRole(String role) {
		put(COL_ROLE, role);
	}
	
}
