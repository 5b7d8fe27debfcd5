/*
 * Shows the schedule as one image. The ScheduleView draws a bitmap, which goes into an ImageView
 * inside a FrameLayout sized to the schedule's dimensions, and that frame sits inside a
 * ScrollView. The ScheduleView has to be built before the frame, because setupFrameLayout reads
 * its width and height.
 */
package com.pelnenix.swc2012.client.controller;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.pelnenix.swc2012.client.model.Favorite;
import com.pelnenix.swc2012.client.model.Organization;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.view.ScheduleView;

public class ScheduleController extends AViewController
{
	private ScheduleView	_scheduleView;
	private ScrollView		_scrollView;
	private FrameLayout		_frameLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come first, because setupFrameLayout below reads _scheduleView's size.
		this._scheduleView = this.setupScheduleView();
		Bitmap scheduleBitmap = this._scheduleView.getScheduleBitmap();
		
		ImageView scheduleImageView = new ImageView(this);
		scheduleImageView.setImageBitmap(scheduleBitmap);
		
		this._frameLayout = this.setupFrameLayout();
		this._frameLayout.addView(scheduleImageView);
		
		this._scrollView = this.setupScrollView();
		_scrollView.addView(this._frameLayout);
		
		
		this.setContentView(this._scrollView);
	}     
	
	/**
	 * Takes the first stored organization and saves a favorite for it. An existing favorite for
	 * that oid is reused rather than duplicated, and save errors are only printed.
	 */
	private void testSaveFavorite() {
		Organization theOrg = SyncObject.findFirstByCriteria(Organization.class, null);
		Favorite toSave = Favorite.favoriteWithTableNameAndEntityOid("organizations", theOrg.getOid());
		if(toSave == null){
			toSave = Favorite.createFavoriteWithTableNameAndEntityOid("organizations", theOrg.getOid());
		}
		try {
			toSave.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private ScrollView setupScrollView()
	{
		ScrollView toReturn = new ScrollView(this);
		toReturn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Fill-viewport stretches the child to at least the visible height, so a schedule shorter
		// than the screen still fills it.
		toReturn.setFillViewport( true );
		
		return toReturn;
	}
	
	private FrameLayout setupFrameLayout()
	{
		FrameLayout toReturn = new FrameLayout(this);
		toReturn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// The minimum size matches the schedule's reported view size, so the scroll view can
		// scroll over the whole image.
		toReturn.setMinimumHeight(this._scheduleView.getViewHeight());
		toReturn.setMinimumWidth(this._scheduleView.getViewWidth());
		
		return toReturn;
	}
	
	private ScheduleView setupScheduleView()
	{
		ScheduleView toReturn = new ScheduleView(this);
		
		return toReturn;
	}

	@Override
	public View getParentLayout() {
		return null;
	}
}
