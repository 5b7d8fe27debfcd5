/*
 * Models one activity row whose columns live in the key/value store reached through the put and
 * getAs methods it inherits, each accessor reading or writing one COL_ key. propertyNamesAndTypes
 * extends the parent's ordered column map with this table's columns, so binding follows a fixed
 * column order. Location and track names are not stored copies when an OID is present; they are
 * looked up from Location and Track records on each call. toString combines the name, the resolved
 * location and the start time.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * An activity, session, panel, or event.
 */
@DatabaseTable(tableName = "activities")
public class Activity extends SyncObject implements IActivityDetail {

    /**
     * Each COL_ value is both the column name registered in propertyNamesAndTypes and the key the
     * accessors read and write, so renaming one constant changes both together.
     */
    public static final String TABLE_NAME = "activities";
    public static final String COL_NAME = "name";
    public static final String COL_ACTIVITY_DESCRIPTION = "activity_description";
    public static final String COL_SUMMARY = "summary";
    public static final String COL_LOCATION_NAME = "location_name";
    public static final String COL_LOCATION_OID = "location_oid";
    public static final String COL_START_DATETIME = "start_datetime";
    public static final String COL_END_DATETIME = "end_datetime";
    public static final String COL_IS_ALL_DAY = "is_all_day";
    public static final String COL_TRACK_OID = "track_oid";
    public static final String COL_SPEAKER_NAME = "speaker_name";
    public static final String COL_SPEAKER_BIO = "speaker_bio";
    public static final String COL_RELATED_ACTIVITY_ONE = "related_activity_one";
    public static final String COL_RELATED_ACTIVITY_TWO = "related_activity_two";

    public Activity() {
        super();
    }

    /**
     * initialize fills the stored values from the given ContentValues; Java still runs the
     * parent's no-argument constructor implicitly before this body.
     */
    public Activity(ContentValues contentValues) {
        initialize(contentValues);
    }

    @Override
    /**
     * We need an ordered collection of property names so the content values can bind the fields
     * in the proper order. The return value is a map of name to datatype for each property.
     */
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // The parent's columns come first, then these in put order; LinkedHashMap keeps insertion
        // order, so moving a put line changes the binding order for the whole table.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        toReturn.put(COL_NAME, String.class);
        toReturn.put(COL_ACTIVITY_DESCRIPTION, String.class);
        toReturn.put(COL_SUMMARY, String.class);
        toReturn.put(COL_LOCATION_NAME, String.class);
        toReturn.put(COL_LOCATION_OID, String.class);
        // Both datetimes are typed as Date and read back with getAsDate, so callers get Date
        // objects rather than raw stored values.
        toReturn.put(COL_START_DATETIME, Date.class);
        toReturn.put(COL_END_DATETIME, Date.class);
        // Typed Boolean; isAllDay reads a missing value as false.
        toReturn.put(COL_IS_ALL_DAY, Boolean.class);
        toReturn.put(COL_TRACK_OID, String.class);
        toReturn.put(COL_SPEAKER_NAME, String.class);
        toReturn.put(COL_SPEAKER_BIO, String.class);
        toReturn.put(COL_RELATED_ACTIVITY_ONE, String.class);
        toReturn.put(COL_RELATED_ACTIVITY_TWO, String.class);
        return toReturn;
    }

    /**
     * For use when enumerating over all the properties
     */
    public Set<String> propertyNames() {
        // TODO Should be cached somewhere if we use it frequently
        return propertyNamesAndTypes().keySet();
    }

    /**
     * For use when binding properties to a prepared statement or result set
     */
    public Class<? extends Object> propertyType(String columnName) {
        // TODO Should be cached somewhere if we use it frequently
        return propertyNamesAndTypes().get(columnName);
    }

    public String getName() {
        return getAsString(COL_NAME);
    }

    public void setName(String name) {
        put(COL_NAME, name);
    }

    public String getActivityDescription() {
        return getAsString(COL_ACTIVITY_DESCRIPTION);
    }

    public void setActivityDescription(String activityDescription) {
        put(COL_ACTIVITY_DESCRIPTION, activityDescription);
    }

    public String getSummary() {
        return getAsString(COL_SUMMARY);
    }

    public void setSummary(String summary) {
        put(COL_SUMMARY, summary);
    }

    public String getLocationName() {
        String toReturn = null;
        // An OID takes precedence over the stored name, so setLocationName has no visible effect
        // once setLocationOid is given a non-null value.
        String oid = getLocationOid();
        if (oid == null) {
            toReturn = getAsString(COL_LOCATION_NAME);
        }
        else {
            // If no Location matches the OID, the result is null even when a location name is
            // stored; for example, an OID with no matching record and a stored name both give
            // null.
            Location location = Location.findFirstByOid(Location.class, oid);
            if (location != null) {
                toReturn = location.getName();
            }
        }

        return toReturn;
    }

    public void setLocationName(String locationName) {
        put(COL_LOCATION_NAME, locationName);
    }

    public String getLocationOid() {
        return getAsString(COL_LOCATION_OID);
    }

    public void setLocationOid(String locationOid) {
        put(COL_LOCATION_OID, locationOid);
    }

    public Date getStartDatetime() {
        return getAsDate(COL_START_DATETIME);
    }

    public void setStartDatetime(Date startDatetime) {
        put(COL_START_DATETIME, startDatetime);
    }

    public Date getEndDatetime() {
        return getAsDate(COL_END_DATETIME);
    }

    public void setEndDatetime(Date endDatetime) {
        put(COL_END_DATETIME, endDatetime);
    }

    public boolean isAllDay() {
        // Comparing with Boolean.TRUE maps a null or absent value to false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(getAsBoolean(COL_IS_ALL_DAY));
    }

    public void setIsAllDay(Boolean isAllDay) {
        put(COL_IS_ALL_DAY, isAllDay);
    }

    public String getTrackOid() {
        return getAsString(COL_TRACK_OID);
    }

    public void setTrackOid(String trackOid) {
        put(COL_TRACK_OID, trackOid);
    }

    public String getSpeakerName() {
        return getAsString(COL_SPEAKER_NAME);
    }

    public void setSpeakerName(String speakerName) {
        put(COL_SPEAKER_NAME, speakerName);
    }

    public String getSpeakerBio() {
        return getAsString(COL_SPEAKER_BIO);
    }

    public void setSpeakerBio(String speakerBio) {
        put(COL_SPEAKER_BIO, speakerBio);
    }

    public String getRelatedActivityOne() {
        return getAsString(COL_RELATED_ACTIVITY_ONE);
    }

    public void setRelatedActivityOne(String relatedActivityOne) {
        put(COL_RELATED_ACTIVITY_ONE, relatedActivityOne);
    }

    public String getRelatedActivityTwo() {
        return getAsString(COL_RELATED_ACTIVITY_TWO);
    }

    public void setRelatedActivityTwo(String relatedActivityTwo) {
        put(COL_RELATED_ACTIVITY_TWO, relatedActivityTwo);
    }

    public String getTrackName() {
        // The track is looked up on every call; the result is null whenever the lookup returns no
        // Track.
        Track track = Track.findFirstByOid(Track.class, getTrackOid());
        String toReturn = null;
        if (track != null) {
            toReturn = track.getName();
        }

        return toReturn;
    }

    /**
     * Feeds the interface's display text, so an activity with no name displays as null.
     */
    public String displayName() {
        return getName();
    }

    public String toString() {
        StringBuffer returnString = new StringBuffer();
        returnString.append(" name=" + getName());
        // Going through getLocationName means this can perform a Location lookup each time the
        // object is printed.
        returnString.append(" locationName=" + getLocationName());
        returnString.append(" startDate=" + getStartDatetime());

        return returnString.toString();
    }

}
