/*
 * Decides whether a localized database should be downloaded. When the device's default locale
 * differs from the stored "currentLocale" app setting, it requests the aggregate sync path with a
 * forced big sync. It reads the "full_database" URL from the JSON body and the locale from the
 * Content-Language header, and keeps that URL only when the server's locale differs from the
 * stored setting. Callers read the results through getDbUrl and getFetchedLocale, while a static
 * flag marks that a check is running.
 */
package com.pelnenix.swc2012.client.helper.sync;

import akme.mobile.util.StringUtil;

import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.net.response.Result;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.sync.SyncRowCount;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle localized database check.
 * 
 */
public class I18NHelper {
	
	public final static String CONTENT_LANGUAGE_KEY = "Content-Language";
  public final static String URL_KEY = "URL";
  
  private String _dbUrl = null;
  private String _fetchedLocale = null;
  /**
   * Static, so it is shared by all instances; it is set to true when getLocalizedDbIfNeeded starts
   * and back to false when it ends.
   */
  private static boolean _isWorking;
  
	/**
	 * The constructor runs the whole network check synchronously, so creating an instance blocks
	 * until the request finishes or fails.
	 */
	I18NHelper() {
		getLocalizedDbIfNeeded();
	}
  
  public String getDbUrl() {
    return _dbUrl;
  }

  public String getFetchedLocale() {
    return _fetchedLocale;
  }

  public static boolean isWorking() {
    return _isWorking;
  }

  protected void getLocalizedDbIfNeeded() {
    _isWorking = true;
    if(shouldPingServerForLocalizedDb()) {
      // The aggregate path is built for the current time, and the query flag is appended to it.
      String url = DownSyncHelper.findRemoteNewAndUpdatedURLPathForTableSinceUTCDate(
          null, SyncRowCount.class, new Date()) +  "?force_big_sync=yes";
      try {
        HttpResponse rawResponse = RemoteRequester.fetchRemoteByGetForUrl(url);
        _dbUrl = getLocalizedDbUrlFromResponse(rawResponse);
        _fetchedLocale = getLocaleFromHttpResponse(rawResponse);
        // shouldDownloadLocalizedDb compares against _fetchedLocale, so that field must be
        // assigned before this check runs.
        if (!StringUtility.isNullOrEmpty(_dbUrl)) {
          if (!shouldDownloadLocalizedDb()) {
            _dbUrl = null;
            CCLogger.log("I18NHelper: Will not download localized database for " + _fetchedLocale);
          }
        }
      } catch (IOException e) {
        // Only IOException is caught here; _dbUrl and _fetchedLocale keep whatever values they
        // already had.
        CCLogger.log("I18NHelper: Failed to fetch remote. Cause: IOException " + e.getMessage());
      }
    }
    _isWorking = false;
  }

  protected String getLocalizedDbUrlFromResponse(HttpResponse rawResponse) {
    String dbUrl = null;
    try {
      Result response = RemoteRequester
          .httpResponseToJsonResult(rawResponse);

      // If parsing throws IOException or JSONException, null is returned, and the caller then
      // treats the response as having no database URL.
      JSONObject responseAsJsonObject = (JSONObject)response.getObject();
      if (responseAsJsonObject != null) {
        dbUrl = responseAsJsonObject
            .getString("full_database");

        // We could compare to the current database url so we don't download
        // the same url twice...
        if ((dbUrl != null) && dbUrl.length() > 0) {
          if (shouldDownloadLocalizedDb()){}            
        } else {
          CCLogger.log("I18NHelper: Expected field \"full_database\" in response not found!!!!");
        }
      }
    } catch (IOException | JSONException e) {
      CCLogger.log("I18NHelper: response to check for localized db cannot be converted to a JSONObject!!!");
    }
    return dbUrl;
  }

  public static boolean shouldPingServerForLocalizedDb() {
    boolean result = false;

    if(AppSetting.settingForName("currentLocale") == null) {
      validateLocaleAppSettings();
    }

    // The setting is read again because validateLocaleAppSettings may have just created it with
    // en_US.
    AppSetting currentLocaleSetting = AppSetting.settingForName("currentLocale");

    Locale currentLocaleObject = Locale.getDefault();

    if(currentLocaleObject != null) {
      String currentLocaleString = currentLocaleObject.toString();

      // For example, a default locale of fr_FR against a stored en_US gives true. The comparison
      // ignores case, so en_us matches en_US.
      if (currentLocaleString != null && !currentLocaleString.equalsIgnoreCase(currentLocaleSetting.getAttributeValue())) {
        result = true;
      }
    }

    return result;
  }

  public static String getLocaleFromHttpResponse(HttpResponse response) {
    // Get the locale from the HTTP response!
    Header[] languageHeader = response.getHeaders(CONTENT_LANGUAGE_KEY);
    String localeCode = null;

    // Only the first Content-Language header is used, and null is returned when the header is
    // absent.
    if (languageHeader != null && languageHeader.length > 0) {
      Header languageResponse = languageHeader[0];
      localeCode = languageResponse.getValue();
    }

    return localeCode;
  }

  protected boolean shouldDownloadLocalizedDb() {
    boolean result = false;

    String currentLocaleCode = AppSetting.settingValueForName("currentLocale");
    
    // This returns false when either value is null or empty. For example, a server locale of
    // "fr-CA" becomes "fr_CA", which differs from a stored "en_US", so the result is true.
    if (!StringUtility.isNullOrEmpty(currentLocaleCode) && !StringUtility.isNullOrEmpty(_fetchedLocale)) {
      // Server returns dashes, the stored setting uses underscores
      String transformedServerReturnedLocaleCode = StringUtil.replaceAll(_fetchedLocale, "-", "_");
      if (!transformedServerReturnedLocaleCode.equalsIgnoreCase(currentLocaleCode)){
        result = true;
      }
    }

    return result;
  }

  /**
   * Creates the currentLocale app setting with a default of en_US if it doesn't exist yet.
   */
  public static void validateLocaleAppSettings() {
    AppSetting currentLocale = AppSetting.settingForName("currentLocale");

    if(currentLocale == null) {
      AppSetting newLocaleSetting = new AppSetting();
      newLocaleSetting.setAttributeName("currentLocale");
      newLocaleSetting.setAttributeValue("en_US");
      newLocaleSetting.setIsUserSetting(true); // It's the client/user that sets this

      try {
        // A failed save is only logged, so the setting may still be missing when the caller reads
        // it next.
        newLocaleSetting.save();
      } catch (Exception e) {
        CCLogger.error("I18NHelper: failed to save currentLocale appSetting!!!");
      }

    }
  }

}
