/*
 * Shows an about page in a WebView. If no templatePath is given, or it ends with about_view.html,
 * the page is built from the selected event: its name, the manifest version, a share mailto link,
 * the event dates and the description. Any other path is read from the file cache and decoded as
 * UTF-8.
 */
package com.pelnenix.swc2012.client.controller;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.util.MigrationManager;
import com.pelnenix.util.StringUtility;

import java.io.UnsupportedEncodingException;

public class AboutController extends AViewController {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about_view);
		String urlString = null;
		Bundle theParamMap = this.getIntent().getExtras();
		if(theParamMap != null) {
			urlString = theParamMap.getString("templatePath");
		}

		WebView wv = (WebView) findViewById(R.id.wv1);

		String htmlString;
		// Only this exact file name selects the built-in page; any other path is read from the
		// cache.
		if(urlString == null || urlString.endsWith("about_view.html")) {
			htmlString = getHtml();
		} else {
			htmlString = getDataFromFile(urlString);

		}
		wv.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
	}

	private String getDataFromFile(String fileName) {
		String toReturn;
		byte[] fileBuffer = FileCacheHelper.getInstance().binaryContentForFile(fileName);
		try {
			// A missing cache entry yields an empty page instead of an exception.
			toReturn = fileBuffer == null ? "" : new String(fileBuffer,"UTF8");
		} catch (UnsupportedEncodingException e) {
			toReturn = "";
		}

		return toReturn;
	}

	private String getHtml() {
		Event theEvent = Event.getSelectedEvent();
		// With no selected event there is no page text to build.
		if(theEvent == null) { return null; }
		StringBuffer toReturn = new StringBuffer();
		toReturn.append("<center><h3>" + theEvent.getName() + " app</h3></center>");
		toReturn.append("<center><h4>Version " + MigrationManager.getInstance().getVersionFromManifest() + "</h4></center>");
		// The subject and body are inserted into the mailto link as they are.
		toReturn.append("<center><a href=\"mailto:?subject=" + getEmailSubject(theEvent) + "&body=" + getEmailBody(theEvent) + "\">Tell your friends!</a></center>");
		// The date range line appears only when both start and end are set.
		if(theEvent.getStartDatetime() != null && theEvent.getEndDatetime() != null){
			CharSequence startMonthDay = DateFormat.format("MMM dd", 	theEvent.getStartDatetime());
			CharSequence endMonthDayYear = DateFormat.format("MMM dd, yyyy",	theEvent.getEndDatetime() );

			toReturn.append("<p><b>" + startMonthDay +" - " + endMonthDayYear + "</b></p>");
		}
		toReturn.append("<p>" + theEvent.getEventDescription() + "</p>");
		toReturn.append("<p>Powered by <a href=\"http://vendor.example/\">AppVendor</a><br/>");

		toReturn.append("<p><a href=\"mailto:support@vendor.example?subject=" + theEvent.getName() + " app\">Email AppVendor</a></p>");

		return toReturn.toString();

	}

	private String getEmailSubject(Event theEvent) {
		String toReturn;
		if(theEvent.getName() != null) {
			// A null event name falls back to a generic subject.
			toReturn = theEvent.getName() + " has an app";
		} else {
			toReturn = "Event app";
		}
		return toReturn;
	}

	private String getEmailBody(Event theEvent) {
		String toReturn = "";
		String emailText = AppSetting.settingValueForName("tellYourFriendsEmailMessage");
		// A null or empty setting leaves the body empty before the link is added.
		if(!StringUtility.isNullOrEmpty(emailText)) {
			toReturn = emailText;
		} 
		String downloadLink = getDownloadLink(theEvent);
		if(downloadLink != null) {
			// The link follows two line breaks, so a body with no message text starts with a blank
			// line.
			toReturn += "\n\n" + downloadLink;
		}

		return toReturn;
	}

	private String getDownloadLink(Event theEvent) {
		String toReturn = null;
		if(theEvent == null) { 
			return toReturn; 
		}

		// Both base sync URL and coid are needed; the link has the form base + "/e/" + coid +
		// "/apps".
		if( StringUtility.isNullOrEmpty(theEvent.getBaseSyncUrl()) ||
				StringUtility.isNullOrEmpty( theEvent.getCoid())) {
			return toReturn;
		}

		String baseSyncUrl = theEvent.getBaseSyncUrl();
		String  coid= theEvent.getCoid();
		String appLandingPage = baseSyncUrl + "/e/" + coid + "/apps";
		toReturn = "Download it here: " + appLandingPage;
		return toReturn;
	}

	@Override
	public View getParentLayout() {
		View theView = this.findViewById(R.id.layout_about_view);
		return theView;
	}
}
