/*
 * Shows the downloaded notifications in a single-page ViewPager, with a page indicator that
 * follows the pager. onCreate builds the pager adapter, whose only page is a
 * NotificationListFragment. That fragment queries the Notification rows once its activity is
 * created and hands them to NotificationAdapter, which draws each one as a list row. Tapping a row
 * passes its nx_url to Navigator along with the hosting activity, and the controller itself
 * supplies the indicator's page titles.
 */
package com.pelnenix.swc2012.client.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.Notification;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.view.ViewPagerIndicator;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The message center (nx://messageCenter): the downloaded notifications, newest first, in the
 * one page of a ViewPager. Tapping a notification opens its nx_url.
 */
public class MessageCenterController extends AViewController implements ViewPagerIndicator.IPageInfoProvider {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_message_center);

		TitleBarFragment titleBar = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		if(titleBar != null) {
			titleBar.setTitleBarTitle(getString(R.string.message_center));
		}

		MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);

		ViewPagerIndicator indicator = (ViewPagerIndicator)findViewById(R.id.indicator);
		// Starts on page 0 with as many pages as the adapter reports (1), and asks this controller
		// for page titles.
		indicator.init(0, pagerAdapter.getCount(), this);
		indicator.setArrows(getResources().getDrawable(R.drawable.previous), getResources().getDrawable(R.drawable.next));
		// The indicator is the pager's page-change listener, so it updates when the user swipes
		// between pages.
		viewPager.setOnPageChangeListener(indicator);
	}

	@Override
	public String getTitle(int pos) {
		// The same title for any position, since the pager has only one page.
		return getString(R.string.notifications);
	}

	@Override
	public View getParentLayout() {
		return this.findViewById(R.id.layout_list_view_parent_frame);
	}

	/**
	 * One page: the notifications list.
	 */
	private static class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment is attached yet for the
			// position; the position is ignored because getCount is 1.
			return new NotificationListFragment();
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * The notifications table, ordered by published_at, newest first. The page's empty text shows
	 * when there are none.
	 */
	public static class NotificationListFragment extends ListFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Not attached to the container here, since the ViewPager adds the returned view
			// itself.
			return inflater.inflate(R.layout.fragment_pager_list, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs each time the fragment's activity is created, so a recreated page queries the
			// table again.
			List<Notification> notifications = SyncObject.findByCriteria(Notification.class, null, Notification.COL_PUBLISHED_AT + " DESC");
			// findByCriteria gives null rather than an empty list when there are no rows.
			if(notifications == null) {
				notifications = new ArrayList<Notification>();
			}
			// Even an empty list gets an adapter, so ListFragment shows its empty view instead of
			// its loading indicator.
			setListAdapter(new NotificationAdapter(getActivity(), notifications));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The adapter holds Notification objects, so the item at the clicked position is one.
			Notification notification = (Notification)l.getItemAtPosition(position);
			String url = notification.getNxUrl();
			CCLogger.log("MessageCenterController:onListItemClick opening url = " + url);
			// A notification without a url opens nothing.
			Navigator.getInstance().openUrl(url, getActivity());
		}
	}

	/**
	 * Rows of list_item_complex: the message as title, the published date as subtitle.
	 */
	private static class NotificationAdapter extends ArrayAdapter<Notification> {

		private LayoutInflater _inflater;

		public NotificationAdapter(Context context, List<Notification> notifications) {
			// The layout id given to super is only the default; getView inflates its own rows from
			// the same layout.
			super(context, R.layout.list_item_complex, notifications);
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				// The favorite area is hidden only when a row is first inflated; rows recycled
				// through convertView already have it hidden.
				view = _inflater.inflate(R.layout.list_item_complex, parent, false);
				// Notifications can't be favorites.
				view.findViewById(R.id.favorite_button_area).setVisibility(View.GONE);
			}
			Notification notification = getItem(position);

			TextView title = (TextView)view.findViewById(R.id.list_item_title);
			title.setText(notification.getMessage());

			TextView subtitle = (TextView)view.findViewById(R.id.list_item_subtitle);
			Date publishedAt = notification.getPublishedAt();
			// A missing date shows as blank; otherwise the pattern gives the month abbreviation, a
			// two-digit day, the year and a 12-hour time with AM or PM.
			subtitle.setText(publishedAt == null ? "" : DateFormat.format("MMM dd, yyyy h:mm a", publishedAt));

			return view;
		}
	}
}
