/*
 * Represents a row of the shared_contacts table that names a target attendee by oid. It implements
 * IUpSyncable by building remote resource paths from the configured remote site, the selected
 * event's oid, the shared user oid and the collection name, ending in ".js". Both paths call
 * Event.getSelectedEvent() and dereference it directly, so a selected event must be set before
 * they are built.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = SharedContact.TABLE_NAME)
public class SharedContact extends SyncObject implements IUpSyncable {

    public static final String TABLE_NAME = "shared_contacts";

    public static final String COL_TO_ATTENDEE_OID = "to_attendee_oid";

    public SharedContact() {
    }

    public SharedContact(String toAttendeeOid) {
        // Only sets the target column; unlike the ContentValues constructor, it does not call
        // initialize.
        setToAttendeeOid(toAttendeeOid);
    }

    public SharedContact(ContentValues contentValues) {
        super();
        initialize(contentValues);
    }

    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        // Parent columns stay first, with the target attendee oid appended last.
        toReturn.put(COL_TO_ATTENDEE_OID, String.class);
        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<? extends Object> propertyType(String columnName) {
        // Yields null for a column name that is not in the map.
        return this.propertyNamesAndTypes().get(columnName);
    }

    public String getToAttendeeOid() {
        return getAsString(COL_TO_ATTENDEE_OID);
    }

    public void setToAttendeeOid(String toAttendeeOid) {
        this.put(COL_TO_ATTENDEE_OID, toAttendeeOid);
    }

    @Override
    public String toString() {
        StringBuffer returnString = new StringBuffer();

        returnString.append(" oid=" + this.getCoid());
        returnString.append(" toAttendeeOid=" + this.getToAttendeeOid());

        return returnString.toString();
    }

    // ---------------------------------------------------------
    // Interface IUpSyncable
    // ---------------------------------------------------------

    @Override
    public String getRemoteCollectionPath() {
        String remoteSite = ObjectJSONSerializer.getRemoteSite();
        String remoteCollectionName = getRemoteCollectionName();
        String eventOid = Event.getSelectedEvent().getCoid();

        // The site is joined directly to "e/", so it must already end with a slash. For example,
        // site S, event E1, user U7 and collection C give S + "e/E1/users/U7/C.js".
        final String toReturn =
                remoteSite + "e/" + eventOid + "/users/"
                        + UserSyncHelper.sharedUserOid() + "/"
                        + remoteCollectionName + ".js";
        return toReturn;
    }

    @Override
    public String getRemoteElementPath() {

        String objectOid = getCoid();
        String remoteSite = ObjectJSONSerializer.getRemoteSite();
        String remoteCollectionName = getRemoteCollectionName();
        String eventOid = Event.getSelectedEvent().getCoid();

        // Same prefix as the collection path plus "/" and this object's oid, so object oid 42
        // gives S + "e/E1/users/U7/C/42.js".
        final String toReturn =
                remoteSite + "e/" + eventOid + "/users/"
                        + UserSyncHelper.sharedUserOid() + "/"
                        + remoteCollectionName + "/"
                        + objectOid + ".js";
        return toReturn;
    }
}
