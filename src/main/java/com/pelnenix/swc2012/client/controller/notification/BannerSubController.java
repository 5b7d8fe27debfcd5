/*
 * Shows a rotating banner image in a fragment, using the shared BannerManager singleton. onResume
 * calls startBanners, which makes this fragment the manager's delegate, starts its timer and, once
 * per inflated view, sets up the ImageSwitcher and shows a first banner. Each timer tick calls
 * bannerTimerFired on the timer's thread, which runs showNextBanner to load the chosen banner's
 * image from the file cache and post it to the UI thread. onPause unregisters and stops the
 * engine. The switcher reference and the current banner are read by both threads and are changed
 * under the fragment's lock.
 */
package com.pelnenix.swc2012.client.controller.notification;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.model.BannerAsset;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;

/**************************************************************************
 *
 *	BannerController
 *
 *	Manages mainview scrolling banner
 *
 *************************************************************************/
public class BannerSubController extends Fragment 
                                 implements IBannerManagerDelegate, ViewSwitcher.ViewFactory, View.OnClickListener
{
	//
	//  Member variables
	//
	private volatile ImageSwitcher _bannerView;
	/**
	 * The banner last put on screen. showNextBanner skips a banner equal to it, and onClick uses
	 * it to pick the link to open.
	 */
	private BannerAsset _currentBanner;
	/**
	 * Set once the switcher has its factory, listener and animations, so a later startBanners does
	 * not set them up again.
	 */
	private boolean _isRunning = false;
	
	
	//---------------------------------------------------------------------------
	//
	//	onCreateView
	//
	//---------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
	    // Inflate the layout for this fragment.
        View view = pInflater.inflate(R.layout.banner_with_shadow_view, null);
        
        // get banner view component
		synchronized (this)
		{
			_bannerView = (ImageSwitcher) view.findViewById(R.id.banner_view);
			// A new switcher needs its setup again and has no banner shown yet.
			_isRunning = false;
			_currentBanner = null;
		}
		
		return view;
	}

	
	//---------------------------------------------------------------------------
	//
	//	Setup
	//
	//---------------------------------------------------------------------------

	@Override
	public void onAttach(Activity pActivity)
	{
		super.onAttach(pActivity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// un-register for delegate callbacks
		if (BannerManager.getInstance().getDelegate() == this)
		{
			// Clears the delegate only if it is still this fragment, so a delegate registered
			// since then is kept.
			BannerManager.getInstance().setDelegate(null);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Called on every resume, because onPause stops the engine and clears its banner list.
		startBanners();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// stopBannerEngine cancels the timer and drops the manager's delegate and banners, so the
		// next startBanners reloads them from storage.
		stopBanners();
	}

	@Override
	public void onDestroy()
	{
		synchronized (this)
		{
			// Cleared under the lock so a later showNextBanner sees null and returns without
			// loading an image.
			_bannerView = null;
			_currentBanner = null;
		}
		
		super.onDestroy();
	}
	
	public ImageSwitcher getBannerView()
	{
		return _bannerView;
	}

	
	//---------------------------------------------------------------------------
	//
	//	Thread Control
	//
	//---------------------------------------------------------------------------

	public synchronized boolean startBanners()
	{
		// startBannerEngine returns false only when it creates the timer and the banner query
		// returns null; if the timer already exists it returns true.
		boolean returnValue = true;

		CCLogger.log("BannerSubController:startBanners");
	
		// register for delegate callbacks
		BannerManager.getInstance().setDelegate(this);

		// start the banner engine
		if (BannerManager.getInstance().startBannerEngine())
		{
			// display the first banner
			if (_bannerView != null && _isRunning == false)
			{
				_isRunning = true;
				
				// setup the view factory
				_bannerView.setFactory(this);
				
				// setup view click listener
				_bannerView.setOnClickListener(this);
				
				// set fade animations
				_bannerView.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				// setFactory must run before reset, since the switcher builds its child views
				// through makeView.
				_bannerView.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				
				// setup image switcher
				_bannerView.reset();
				
				// show initial banner
				showNextBanner();
			}
		}
		else
		{
			returnValue = false;
		}

		return returnValue;
	}

	public void stopBanners()
	{
		CCLogger.log("BannerSubController:stopBanners");

		// un-register for delegate callbacks
		BannerManager.getInstance().setDelegate(null);

		// unschedule all remaining banners
		BannerManager.getInstance().stopBannerEngine();
	}
	
	
	//---------------------------------------------------------------------------
	//
	//	UI Actions
	//
	//---------------------------------------------------------------------------

	public synchronized void showNextBanner()
	{
		// get next banner
		if (_bannerView != null && !getActivity().isFinishing())
		{
			// nextBanner picks a random index and can return the same banner as last time, which
			// the check below skips.
			BannerAsset banner = BannerManager.getInstance().nextBanner();

			// guard against same banner request
			if (banner != null && !banner.equals(_currentBanner) )
			{	
				// load the banner asset
				String tBannerFileName = banner.getAssetFileName().replace("320x480", "original");

				// Set drawable on switcher and perform animation
				final BitmapDrawable bitmap =  FileCacheHelper.getInstance().loadBitmapImage(tBannerFileName, getActivity());
				
				// If the image fails to load, nothing is shown, logged or remembered, so the next
				// tick can retry with another pick.
				if (bitmap != null)
				{
					// set the banner in the ui
					getActivity().runOnUiThread(new Runnable()
					{
						// The call can come from the timer's thread, and views may only be changed
						// on the UI thread.
						public void run()
						{
							synchronized (this)
							{
								// Checked again because onDestroy can null the switcher between
								// posting this task and its run.
								if (_bannerView != null && bitmap != null)
								{
									try
									{
										_bannerView.setImageDrawable(bitmap);
									}
									catch (NullPointerException ne)
									{
										CCLogger.error("BannerSubController:encountered error while trying to set image drawable - " + ne.getMessage());
									}
								}
							}
						}
					});

					// log the banner impression
					String tMixPanelString = "banner_impression";
					// Impression properties are the banner's name and oid.
					HashMap<String, String> map = new HashMap<String, String>(2); 
					map.put("banner_name", banner.getName());
					map.put("banner_oid", banner.getOid());
					
					AnalyticsEngine.getInstance().logActionWithProperties(tMixPanelString, map);

					// Set as soon as the image is posted, so a tap before the UI task runs already
					// uses this banner's link.
					_currentBanner = banner;
				}
			}
		}
	}


	//---------------------------------------------------------------------------
	//
	//	Factory delegate
	//
	//---------------------------------------------------------------------------

	public View makeView()
	{
		// setup banner switcher
		LayoutInflater tInflater = LayoutInflater.from(getActivity());
		// The ImageSwitcher calls this to create each child view it switches between.
		View tView = tInflater.inflate(R.layout.banner_image_view, null);

		return tView;
	}

	
	//---------------------------------------------------------------------------
	//
	//	BannerDelegate
	//
	//---------------------------------------------------------------------------

	public void bannerTimerFired(BannerManager pBannerManager)
	{
		// check if the view is deattached
		if (!isDetached())
		{
			// Skipped when the fragment is detached.
			showNextBanner();
		}
	}

	public void bannersUpdated(BannerManager pBannerManager)
	{
		CCLogger.log("BannerController:bannersUpdated");
	}

	
	//---------------------------------------------------------------------------
	//
	//	Click Actions
	//
	//---------------------------------------------------------------------------

	@Override
	public void onClick(View pView)
	{
		String tMixPanelString = "banner_tap";
		HashMap<String, String> map = new HashMap<String, String>(2); 
		synchronized (this)
		{
			// no banner shown yet
			if (_currentBanner == null)
			{
				// A tap before any banner is shown logs nothing and opens nothing.
				return;
			}

			map.put("banner_oid", _currentBanner.getCoid());
			map.put("banner_name", _currentBanner.getName());
			
			AnalyticsEngine.getInstance().logActionWithProperties(tMixPanelString, map);

			// The tap is logged for any view, but only a tap on the switcher opens a link.
			if (pView == _bannerView)
			{
				CCLogger.log("BannerSubController:onClick banner selected " + _currentBanner.getName());
				if (_currentBanner.getUrl() != null && _currentBanner.getUrl().length() > 0) 
				{
					Navigator.getInstance().openUrl(_currentBanner.getUrl(), getActivity());
				}
				
				// event schedule support
				else if (_currentBanner.getEntityRecordOid() != null && _currentBanner.getEntityTableName() != null && _currentBanner.getEntityRecordOid().length() > 0  && _currentBanner.getEntityTableName().length() > 0) 
				{
					Navigator.getInstance().openUrl("nx://webDetail/?tableName=" + _currentBanner.getEntityTableName() + "&oid=" + _currentBanner.getEntityRecordOid(), getActivity());
				}
			}			
		}
	}
}
