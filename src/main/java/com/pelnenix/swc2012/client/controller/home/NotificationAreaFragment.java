/*
 * Shows a Twitter feed list in the home notification area and rebuilds it whenever a sync reports
 * changes to app settings. The fragment adds itself as an Observer of the sync handler's
 * observable in onAttach and removes itself in onDestroyView. update filters notifications by
 * table name and calls setupNotificationArea, which onResume also calls. Each setup creates a new
 * TwitterListDataSource bound to either a query or a user search model and installs it as the list
 * adapter; onPause releases whatever adapter is on the list at that moment.
 */
package com.pelnenix.swc2012.client.controller.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.sync.SyncHandler;
import com.pelnenix.swc2012.client.helper.sync.SyncObservable;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.social.TwitterListDataSource;
import com.pelnenix.swc2012.client.model.social.TwitterSearchByQueryModel;
import com.pelnenix.swc2012.client.model.social.TwitterSearchByUserModel;
import com.pelnenix.swc2012.client.view.styled.StyleManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NotificationAreaFragment extends Fragment implements Observer {

    /**
     * Created from the inflated view in onCreateView and released in onDestroyView.
     */
    private StyleManager _styleManager;

    @Override
    public void onAttach(final Activity activity) {
	CCLogger.log("NotificationAreaFragment:onAttach");
	super.onAttach(activity);

	// With a null handler the fragment registers nowhere and gets no sync notifications.
	final SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
	if (handler != null) {
	    handler.getObservable().addObserver(this);
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);

	CCLogger.log("NotificationAreaFragment:onCreateView");
	final View view = inflater.inflate(R.layout.view_notification_area, container, false);

	_styleManager = new StyleManager(view);

	return view;
    }

    @Override
    public void onDestroyView() {
	final SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
	if (handler != null) {
	    handler.getObservable().deleteObserver(this);
	}

	if (_styleManager != null) {
	    _styleManager.onDestroy();
	}
	_styleManager = null;

	super.onDestroyView();
    }

    @Override
    public void onPause() {
	final ListView notificationView = (ListView) getView().findViewById(android.R.id.list);

	final ListAdapter dataSource = notificationView.getAdapter();
	if (dataSource != null) {
	    // The cast fails if some other adapter type is installed; the catch logs that, or any
	    // error thrown by onDestroy, so pausing still completes.
	    try {
		((TwitterListDataSource) dataSource).onDestroy();
	    } catch (final Exception e) {
		CCLogger.error("NotificationAreaFragment:onPause encountered error " + e.getMessage());
	    }
	}
	super.onPause();
    }

    @Override
    public void onResume() {
	super.onResume();

	setupNotificationArea();
    }

    protected void setupNotificationArea() {

	CCLogger.log(toString() + ":setupNotificationArea");

	final String defaultTwitterQuery = AppSetting.settingValueForName("defaultTwitterQuery");
	final String defaultTwitterUser = AppSetting.settingValueForName("defaultTwitterUser");

	String init = null;

	// A fresh data source is built on every call, so the adapter released in onPause is replaced
	// on the next resume.
	final TwitterListDataSource dataSource = new TwitterListDataSource(getActivity());

	// search by query when one is configured
	if (!StringUtility.isNullOrEmpty(defaultTwitterQuery)) {
	    // A non-empty defaultTwitterQuery wins: with a query of "#event" the query model is used
	    // and defaultTwitterUser is ignored, while an empty or missing query falls through to the
	    // user branch.
	    init = defaultTwitterQuery;
	    final TwitterSearchByQueryModel model = new TwitterSearchByQueryModel(init);
	    dataSource.setModel(model);
	    // Registering the data source as the model's delegate lets the model call back into the
	    // same object that becomes the list adapter.
	    model.addDelegate(dataSource);
	}
	// search for a user
	else {
	    // defaultTwitterUser is handed to the model without any empty or null check.
	    init = defaultTwitterUser;
	    final TwitterSearchByUserModel model = new TwitterSearchByUserModel(init);
	    dataSource.setModel(model);
	    model.addDelegate(dataSource);
	}
	final ListView notificationView = (ListView) getView().findViewById(android.R.id.list);
	if (notificationView != null) {
	    // set background color
	    notificationView.setBackgroundColor(ResourceProxy.getInstance().getColor("notificationFeedBackgroundColor"));
	    notificationView.setAdapter(dataSource);
	}
	// define and set a animation controller for list
	final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(),
		R.anim.fade_in_layout_anim);
	notificationView.setLayoutAnimation(controller);
    }

    protected boolean isTwitterEnabled() {

	boolean twitterEnabled = false;
	// When homeNotificationFeedEnabled is absent, the feed counts as enabled if either a
	// defaultTwitterQuery or an eventHashtag setting exists. Otherwise only the exact value "1"
	// enables it, so "true" or "yes" yields false.
	final AppSetting twitterEnabledSetting = AppSetting.settingForName("homeNotificationFeedEnabled");
	if (twitterEnabledSetting == null) {
	    twitterEnabled = AppSetting.settingForName("defaultTwitterQuery") != null
		    || AppSetting.settingForName("eventHashtag") != null;
	} else {
	    final String twitterEnabledString = twitterEnabledSetting.getAttributeValue();
	    twitterEnabled = "1".contentEquals(twitterEnabledString);
	}

	return twitterEnabled;
    }

    @Override
    public void update(final Observable observable, final Object arg) {

	final SyncObservable syncObservable = (SyncObservable) observable;

	// A null observable or a null table list is treated as no change.
	final ArrayList<String> tables = syncObservable == null ? null : syncObservable.getTables();
	// Only syncs that touch app_settings matter, because setup reads the query and user from
	// settings; changes to other tables leave the feed as it is.
	if (tables != null && tables.contains("app_settings")) {
	    CCLogger.log(toString() + " received notification of changes");
	    setupNotificationArea();
	}

    }
}
