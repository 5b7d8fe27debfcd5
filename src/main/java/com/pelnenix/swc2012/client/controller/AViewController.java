package com.pelnenix.swc2012.client.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.INavigable;
import com.pelnenix.swc2012.client.model.TitleBarDelegate;
import com.pelnenix.util.CCLogger;

/**
 * Abstract class for associating views with a title-bar and controller
 *
 */
public abstract class AViewController extends FragmentActivity implements View.OnClickListener, TitleBarDelegate {
	
	/**
	 * Extras of the launching intent, replaced by those of any later intent in onNewIntent.
	 */
	protected Bundle _parameters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before setContentView, so subclasses must set their
		// content after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);        
		Intent intent = this.getIntent();
		if(intent != null) {
			_parameters = intent.getExtras();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			// getIntent still returns the original intent; only _parameters follows the newest
			// one.
			_parameters = intent.getExtras();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		TitleBarFragment titleFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		// Unlike the list base class, a missing title bar is tolerated here.
		if(titleFragment != null) {
			titleFragment.setDelegate(this);
		}
	}
	
	public void hideWindowTitleBar() {
		// Has effect only if called before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected boolean isTwitterEnabled() {
		boolean toReturn = false;
		AppSetting twitterEnabledSetting = AppSetting.settingForName("homeNotificationFeedEnabled");
		// An explicit setting counts as enabled only when its value is exactly "1". When it is
		// absent, the feature is enabled if either the default query or the hashtag setting
		// exists.
		if(twitterEnabledSetting == null) {
			// if homeNotificationFeedEnabled isn't set, then fallback to see if defaultTwitterQuery or eventHashTag is set
			toReturn = (AppSetting.settingForName("defaultTwitterQuery") != null || AppSetting.settingForName("eventHashtag") != null);
		} else {
			String twitterEnabledString = twitterEnabledSetting.getAttributeValue();
			toReturn = ("1".contentEquals(twitterEnabledString));
		}
		return toReturn;
	}
	
	/*
	 * This method is duplicated in AListViewController and AViewController.
	 */
	protected void navigateToUrl(String theUrl, Activity theContext) {
		if(theUrl != null && theContext != null) {
			// The search url opens the activity's search UI instead of navigating.
			if( theUrl.startsWith("nx://fullTextSearch")) {
				startSearch(/*query*/null, /*selectinitialQuery*/false, /*appSearchData*/ null, /*globalSearch*/false);
			} else {
				CCLogger.log("AViewController:onClick opening url = " + theUrl);
				Navigator.getInstance().openUrl(theUrl, theContext);
			}
		}
	}
	
	@Override
	/**
	 * Opens any clicked link using the Navigator, which in turn could open anything based on the configuration of the event, from a detail hub
	 * to a map to the home view itself.
	 */
	public void onClick(View theView) {
		Object tag = theView.getTag();
		// Views without an INavigable tag are ignored.
		if((tag != null) && (tag instanceof INavigable)) {
			INavigable objectToOpen = (INavigable) tag;
			String urlToOpen = objectToOpen.getUrl();
			navigateToUrl(urlToOpen, this);
		}
	}
	
	@Override
	public void titleBarVisibilityChanged() {
		// do nothing
	}
	
}
