package com.pelnenix.swc2012.client.model;

import java.util.Date;

/**
 * Fields a detail screen shows for an activity, plus the display name inherited from IDisplayable.
 */
public interface IActivityDetail extends IDisplayable
{
	/**
	 * @return	The oid for a track associated with the activity
	 */
	String getTrackOid();

	/**
	 * @return	The name for a track associated with the activity
	 */
	String getTrackName();

	/**
	 * @return	The oid and name for a location associated with the session
	 */
	String getLocationOid();
	/**
	 * Name of the location whose oid getLocationOid returns.
	 */
	String getLocationName();

	/**
	 * @return  The name and bio of a speaker contributing to session
	 */
	String getSpeakerName();
	String getSpeakerBio();

	/**
	 * @return The start and end datetime of the activity
	 */
	Date getStartDatetime();
	Date getEndDatetime();

	/**
	 * @return 	The blurb to show on detail screen for activity
	 */
	String getActivityDescription();

	/**
	 * Two optional links to related activities.
	 */
	String getRelatedActivityOne();
	String getRelatedActivityTwo();
 
}
