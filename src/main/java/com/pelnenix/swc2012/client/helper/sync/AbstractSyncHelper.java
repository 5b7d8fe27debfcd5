/*
 * Stores and reads sync timestamps as named AppSetting records, and gives subclasses request
 * callbacks that only log. persistSyncAppSetting writes a date as a GMT database-format string,
 * and fetchSyncAppSetting parses it back. A missing setting or value reads back as the epoch.
 * Subclasses share a RemoteRequester and a last-response date through the accessors.
 */
package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.net.request.UrlRequest;
import com.pelnenix.net.request.UrlRequestListener;
import com.pelnenix.net.response.UrlResponse;
import com.pelnenix.swc2012.client.helper.DateHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DatabaseConstants;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.TimeZone;

public abstract class AbstractSyncHelper implements UrlRequestListener {
	
	private RemoteRequester  _remoteRequester;
	/**
	 * Starts at the epoch, so before any response is recorded every real date compares as later.
	 */
	private Date  _lastResponseDate = new Date(0);

	public Date getLastResponseDate() {
		return _lastResponseDate;
	}
	
	public void setLastResponseDate(Date lastResponseDate) {
		_lastResponseDate = lastResponseDate;
	}

	public RemoteRequester getRemoteRequester() {
		return _remoteRequester;
	}

	public void setRemoteRequester(RemoteRequester remoteRequester) {
		_remoteRequester = remoteRequester;
	}

	public Date fetchSyncAppSetting(String settingName) {
		// The epoch is returned when the setting or its value is absent, which means "never
		// synced".
		Date lastSyncDate = new Date(0);
		AppSetting lastSyncSetting = AppSetting.settingForName(settingName);
		
		if (lastSyncSetting != null) { 
			String lastSyncDateString = lastSyncSetting.getAttributeValue();
			
			if (lastSyncDateString != null) {
				// The parse works only if the string matches the format that persistSyncAppSetting
				// writes.
				lastSyncDate = DateUtility.stringToDate(lastSyncDateString);
			}
		}
		
		CCLogger.log("AbstractSyncHelper:fetchSyncAppSetting AppSetting for name: "+settingName+" with value: "+lastSyncDate);
	
		return (lastSyncDate);
	}

	public void persistSyncAppSetting(String settingName, Date syncDateUTC) throws Exception {
		CCLogger.log("Persisting AppSetting for name: "+settingName+" with value: "+syncDateUTC);
		
		// An existing setting with this name is reused; otherwise a new one is created and named.
		AppSetting lastSyncSetting = AppSetting.settingForName(settingName);

		if (lastSyncSetting == null) {
			lastSyncSetting = new AppSetting();
			lastSyncSetting.setAttributeName(settingName);
		}

		// A null date is stored as the epoch, so a later fetch returns Date(0), the same as a
		// first sync.
		if (syncDateUTC == null) { syncDateUTC = new Date(0); }
		
		//
		// persist the date as a GMT database-format string so fetchSyncAppSetting
		// can read it back on the next sync.
		//
		
		String dateString = DateHelper.localDateStringForDateAndFormat(syncDateUTC, DatabaseConstants.DATE_FORMATTER_DB, TimeZone.getTimeZone("GMT"));
		
		CCLogger.log("persistSyncAppSetting: persisting setting as " + dateString);
		
		lastSyncSetting.setAttributeValue(dateString);

		lastSyncSetting.save();
	}

	@Override
	public void requestDidFail(UrlRequest request, Object context, UrlResponse response) throws Exception {
		CCLogger.log("DownSyncHelper:requestDidFail our connection failed! " + context);
	}

	@Override
	public void requestDidFinish(UrlRequest request, Object context, UrlResponse response) throws Exception {
		CCLogger.log("DownSyncHelper:our connection is done! " + context);
	}

	/**
	 * Progress reports are ignored; only the finish and failure callbacks log.
	 */
	@Override
	public void readProgress(Object context, int bytes, int total) {
	}

	@Override
	public void writeProgress(Object context, int bytes, int total) {
	}

}
