package com.pelnenix.swc2012.client.controller.notification;

import com.pelnenix.swc2012.client.model.BannerAsset;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.util.CCLogger;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**************************************************************************
 *
 *	BannerManager
 *
 *	Manages loading, order, and surfacing of banners
 *
 *************************************************************************/
public class BannerManager
{
	//
	//	Singleton instance
	//
	protected static volatile BannerManager	_instance = null;
	/**
	 * Shared across instances; null means the engine is stopped.
	 */
	protected static Timer					_timer = null;
	/**
	 * Built once when the class loads, from the event selected at that moment. A selected event
	 * must exist by then, and choosing another event later does not change this query.
	 */
	protected static final String			QUERY_BANNER = "asset_type = 'IMAGE_BANNER' and event_oid = '" + Event.getSelectedEvent().getCoid() + "' order by updated_at";
	
	//
	//	Delegate
	//
	protected IBannerManagerDelegate _delegate = null;

	//
	// Internal state
	//
	int 				_currentBannerIndex = 0;
	protected volatile List<BannerAsset>	_banners = null;

	// private constructor
	private BannerManager()
	{
	}

	public static BannerManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new BannerManager();
		}

		return _instance;
	}

	public IBannerManagerDelegate getDelegate()
	{
		return _delegate;
	}

	public void setDelegate(IBannerManagerDelegate pDelegate)
	{
		_delegate = pDelegate;
	}

	/**
	 * Returns true when already running. On a fresh start it reports whether the first load
	 * succeeded, but the timer is started either way.
	 */
	public synchronized boolean startBannerEngine()
	{
		boolean engineStarted = true;

		CCLogger.log("BannerManager:startBannerEngine");

		if (_timer == null)
		{
			reloadBanners();

			// start the banner timer
			_timer = new Timer();
			// The first tick fires at once, then every 6000 ms.
			_timer.scheduleAtFixedRate(new BannerTimerTask(), 0, 6 * 1000);

			engineStarted = (_banners != null);
		}

		return engineStarted;
	}

	public synchronized void reloadBanners()
	{
		CCLogger.log("BannerEngine:reloadBanners");

		_banners = checkForBanners();
	}

	public synchronized List<BannerAsset> checkForBanners()
	{
		List<BannerAsset> bannerList = BannerAsset.findByCriteria(BannerAsset.class, QUERY_BANNER);

		if (bannerList == null)
		{
			bannerList = null;  // return null to indicate error occurred
		}
		
		return bannerList;
	}

	public synchronized void stopBannerEngine()
	{
		CCLogger.log("BannerManager:stopBannerEngine");

		if (_timer != null)
		{
			// The delegate and banners are cleared, so the next start reloads the list and needs a
			// new delegate.
			_timer.cancel();
			_timer = null;
			_delegate = null;
			_banners = null;
		}
	}
	
	/**
	 * Starts the engine if it is stopped.
	 */
	public synchronized BannerAsset nextBanner()
	{
		BannerAsset banner = null;
		
		if (_timer == null)
		{
			startBannerEngine();
		}

		// no banners loaded
		if (_banners == null)
		{
			banner = null;
		}
		else
		{
			// generate a new random banner oid.  try to get the next banner,
			// but perform extra safety check to ensure no out of bounds exception
			// (an empty list has no valid random index)
			int randomBannerIndex = _banners.isEmpty() ? 0 : generateRandomNumberWithBound(_banners.size());
			
            if (randomBannerIndex < _banners.size() && randomBannerIndex != _currentBannerIndex)
            {
                banner = _banners.get(randomBannerIndex);
                
				if (banner != null && banner.getAssetFileName() != null)
				{
					_currentBannerIndex = randomBannerIndex; // new banner's index
				}
            }

  			// check if current banner hasn`t been set
            if (_currentBannerIndex < _banners.size() && _banners.size() != 0)
            {
				banner = _banners.get(_currentBannerIndex);
			}
			else
			{
            	banner = null; // invalid index
            }
		}

		return banner;
	}
	
	public synchronized int bannerCount()
	{
		return (_banners != null) ? _banners.size() : 0;	
	}

	
	//---------------------------------------------------------------------------
	//
	//	BannerManagerTask
	//
	//---------------------------------------------------------------------------

	private class BannerTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// check for new banners if timer fires
			checkForNewBanners();
		}
		
		@Override
		public boolean cancel()
		{
			return super.cancel();
		}

		/**
		 * A failed query returns early, so the list is kept and bannerTimerFired is skipped for
		 * this tick. Sorting reorders both lists in place.
		 */
		public synchronized void checkForNewBanners()
		{
			List<BannerAsset> newBanners = checkForBanners();
			boolean bannerListUpdated = false;

			// if check fails, return immediately
			if (newBanners == null)
			{
				return;
			}

			// The list is sorted, compared and replaced under the manager's lock, which nextBanner,
			// bannerCount and stopBannerEngine hold too. The delegate is called after it is released.
			synchronized (BannerManager.this)
			{
				// order banners and compare to last set
				if (_banners != null)
				{
					Collections.sort(_banners, new BannerAsset.BannerComparator());
				}

				if (newBanners != null)
				{
					Collections.sort(newBanners, new BannerAsset.BannerComparator());
				}

				// compare set - to and from could be empty or null
				if (_banners != null && newBanners != null)
				{
					// Old [A,B] and new [B,A] count as unchanged, while new [A,C] or [A,B,C] replaces
					// the list.
					bannerListUpdated = !(_banners.containsAll(newBanners) && _banners.size() == newBanners.size());
				}

				if (bannerListUpdated)
				{
					// update array
					_banners = newBanners;
				}
			}

			// send delegate notifications
			if (bannerListUpdated)
			{
				if (_delegate != null)
				{
					_delegate.bannersUpdated(BannerManager.this);
				}
			}
			else
			{
				CCLogger.log("BannerTimerTask:checkForBanners no new banners");
			}

			if (_delegate != null)
			{
				// Runs on the timer thread on every successful check, not on the UI thread.
				_delegate.bannerTimerFired(BannerManager.this);
			}
		}
	}

	
	//---------------------------------------------------------------------------
	//
	//	Random Number Generation
	//
	//---------------------------------------------------------------------------
		
	public int generateRandomNumberWithBound(int upperValue)
	{
		// Seeded from the current time on each call.
		Random randomGenerator = new Random(System.currentTimeMillis());
		
		return randomGenerator.nextInt(upperValue);
	}
	
}
