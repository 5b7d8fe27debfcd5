/*
 * Drives the activity's title bar: a home button, a title taken from the intent extras, a small
 * activity indicator, and a "big sync" bar with a spinner and text. While resumed it observes the
 * sync observable. onResume pushes the current state without animation and then subscribes, and
 * onPause unsubscribes. update maps each SyncState to the indicator and bar. The delegate is told
 * when the bar's visibility changes, and _isAnimating keeps show and hide from overlapping.
 */
package com.pelnenix.swc2012.client.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.animation.DropDownAnimation;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.helper.sync.SyncHandler;
import com.pelnenix.swc2012.client.helper.sync.SyncObservable;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.TitleBarDelegate;
import com.pelnenix.swc2012.client.service.SyncState;
import com.pelnenix.util.CCLogger;

import java.util.Observable;
import java.util.Observer;

public class TitleBarFragment extends Fragment implements Observer {
	
	/**
	 * The host activity's intent extras, captured in onCreate. They are the source of the title.
	 */
	private Bundle _parameters;
	/**
	 * This is cleared in onDestroy, so every use checks it for null.
	 */
	private TitleBarDelegate _delegate;
	/**
	 * True from the start of a bar animation until its onAnimationEnd. While true, showBigSyncBar
	 * and hideBigSyncBar do nothing.
	 */
	private boolean _isAnimating;
	/**
	 * Set only when an animated show begins. While it is true, showBigSyncBar does nothing.
	 */
	private boolean _bigSyncShown = false;
	
	public void setDelegate(TitleBarDelegate delegate){
		_delegate = delegate;
	}
	
	public TitleBarDelegate getdelegate(){
		return _delegate;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getActivity().getIntent();

		if(intent != null){
			_parameters = intent.getExtras();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.view_navigation_bar, container, false);
		
		ImageButton homeButton = (ImageButton)view.findViewById(R.id.button_home);
		homeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateHome(v);
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		_delegate = null;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
		if(handler != null){
			// The current state is applied first, with false meaning no animation, so the bar is
			// right as soon as the screen resumes. Later changes then arrive through the observer
			// added below.
			update(handler.getObservable(), false);
		}
		
		if (handler != null) {
			handler.getObservable().addObserver(this);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
		if ( handler != null ) {
			// Unsubscribing while paused stops sync updates from touching views that are not on
			// screen.
			handler.getObservable().deleteObserver( this );
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		// onStart runs before onResume, so the bar starts hidden and onResume shows it again if a
		// big sync is still running.
		hideBigSyncBar(false);
		
		setTitleBarTitleFromParameters();
	}

	public void navigateHome(View theView){
		// CLEAR_TOP with SINGLE_TOP brings back an existing home activity in the task and drops
		// the activities above it, instead of stacking a new one.
		Navigator.getInstance().openUrl("nx://home", this.getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
	}
	
	/**
	 * The "title" extra takes priority over "listName". The result is null when there are no
	 * extras or neither key is set, and then the current title text is kept.
	 */
	public String setTitleBarTitleFromParameters(){
		String title = null;
		if(_parameters != null){
			title = _parameters.getString("title");
			if(title == null){
				title = _parameters.getString("listName");
			}
			setTitleBarTitle(title);
		}
		
		return title;
	}
	
	public void startActivityIndicator(){
		// The views are looked up in the activity's hierarchy, so these calls only find them once
		// the fragment's view is attached.
		View view = this.getActivity().findViewById(R.id.view_title_progress_indicator);
		if(view != null){
			view.setVisibility(View.VISIBLE);
		}
	}
	public void stopActivityIndicator(){
		View view = this.getActivity().findViewById(R.id.view_title_progress_indicator);
		if(view != null){
			view.setVisibility(View.GONE);
		}
	}
	
	public void hideWindowTitleBar(){
		this.getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void hideTitleBar(){
		ViewGroup titleBar = (ViewGroup)this.getActivity().findViewById(R.id.layout_title_bar);
		if(titleBar!=null){
			titleBar.setVisibility(View.GONE);
		}
		
		if (_delegate != null) {
			_delegate.titleBarVisibilityChanged();
		}
	}
	
	public void showTitleBar(){
		ViewGroup titleBar = (ViewGroup)this.getActivity().findViewById(R.id.layout_title_bar);
		if(titleBar!=null){
			titleBar.setVisibility(View.VISIBLE);
		}
		
		if (_delegate != null) {
			_delegate.titleBarVisibilityChanged();
		}
	}
	
	public void setTitleBarTitle(String title){
		
		if(title != null){
			TextView titleBarTextView = (TextView)this.getActivity().findViewById(R.id.view_title_bar_text);
			
			if(titleBarTextView!=null){
				titleBarTextView.setText(title);
			}
		}
	}
	
	
	
	
	
	public void setSpinnerResource(int resId){
		ImageView progressView = (ImageView)this.getActivity().findViewById(R.id.big_sync_progress_spinner);
		
		if(progressView != null){
			progressView.setImageResource(resId);
		}
	}
	
	
	
	public void startBigSyncSpinner(){
		CCLogger.log("start big sync spinner");
		
		ImageView spinnerView = (ImageView)this.getActivity().findViewById(R.id.big_sync_progress_spinner);
		
		Animation rotation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotation_360);
		// A linear interpolator keeps the rotation speed constant instead of easing in and out.
		rotation.setInterpolator(new LinearInterpolator());

		spinnerView.startAnimation(rotation);
	}
	
	
	
	public void stopBigSyncSpinner(){
		ImageView spinnerView = (ImageView)this.getActivity().findViewById(R.id.big_sync_progress_spinner);
		spinnerView.clearAnimation();
	}
	
	/**
	 * Each active state shows the bar with its own spinner colour and text: red for Downloading,
	 * yellow for Unpacking, green for Finishing. Failed also shows a toast and then reaches
	 * default, so the bar ends up hidden. Nothing happens if the spinner view is missing.
	 */
	public void configureBigSyncState(SyncState state, boolean animated){
		ImageView progressView = (ImageView)this.getActivity().findViewById(R.id.big_sync_progress_spinner);
		
		if(progressView != null){
			switch (state) {
				case Downloading:
					showBigSyncBar(animated);
					setSpinnerResource(R.drawable.needle_spinner_red);
					setBigSyncText(R.string.big_sync_downloading);
					break;
					
				case Unpacking:
					showBigSyncBar(animated);
					setSpinnerResource(R.drawable.needle_spinner_yellow);
					setBigSyncText(R.string.big_sync_unpacking);
					break;
					
				case Finishing:
					showBigSyncBar(animated);
					setSpinnerResource(R.drawable.needle_spinner_green);
					setBigSyncText(R.string.big_sync_clean);
					break;
					
				case Failed:
					showBigSyncBar(animated);
					setSpinnerResource(R.drawable.needle_spinner_red);
					setBigSyncText(R.string.big_sync_fail);
					
					Toast.makeText(this.getActivity(), R.string.big_sync_fail, Toast.LENGTH_LONG).show();
					
					//no break intentionally so we can hide the bar
					
				default:
					hideBigSyncBar(animated);
			}
		}
	}
	
	
	
	public void setBigSyncText(String text){
		TextView view = (TextView) this.getActivity().findViewById(R.id.big_sync_progress_text);
		
		if(view != null){
			view.setText(text);
		}
	}
	
	
	public void setBigSyncText(int resId){
		// Resolves the string resource and passes the text to the overload that takes a String.
		String text = this.getResources().getString(resId);
		setBigSyncText(text);
	}
	
	
	/**
	 * With no argument, the bar is shown with animation requested.
	 */
	public void showBigSyncBar(){
		showBigSyncBar(true);
	}
	
	public void showBigSyncBar(boolean animated){
		// animated transitions of the big sync bar are currently switched off
		boolean animationEnabled = false;
		View view = this.getActivity().findViewById(R.id.view_big_sync_progress);
		
		// With animationEnabled false, only the plain branch below runs: the bar becomes visible
		// at once and the delegate is not told.
		if(_bigSyncShown == false && _isAnimating == false) {
			if(_delegate != null && animationEnabled) {
				_bigSyncShown = true;
				_isAnimating = true;
				view.setVisibility(View.VISIBLE);
				_delegate.titleBarVisibilityChanged();
				//We have to measure the views so we can get the prefered size of the scroller
				view.measure(_delegate.getParentLayout().getWidth(), _delegate.getParentLayout().getHeight());
				int targetHeight = 40;
				Animation animate = new DropDownAnimation(view, targetHeight, true);
				animate.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
				animate.setFillAfter(true);
				animate.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						CCLogger.warn("start animation");
						View view = getActivity().findViewById(R.id.view_big_sync_progress);
						if(view != null) {
							ViewGroup.LayoutParams params = view.getLayoutParams();
							// The height is reset to 0 before the bar becomes visible, so the
							// animation grows it from nothing.
							params.height = 0;
							view.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						CCLogger.warn("animation did end");
						// The spinner and text are revealed only once the bar has reached full
						// height.
						View view = getActivity().findViewById(R.id.big_sync_progress_spinner);
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						
						view = getActivity().findViewById(R.id.big_sync_progress_text);
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
						
						_isAnimating = false;
					}
				});
				view.startAnimation(animate);
			}else if(view != null){
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void hideBigSyncBar(){
		hideBigSyncBar(true);
	}
	
	public void hideBigSyncBar(boolean animated){
		// Without an attached activity there are no views to hide, so the method logs and returns.
		if(getActivity() == null) {
			CCLogger.error("activity was null!");
			return;
		}
		
		// animated transitions of the big sync bar are currently switched off
		boolean animationEnabled = false;
		View view = this.getActivity().findViewById(R.id.view_big_sync_progress);
		
		// The bar is hidden only if it exists, is not already GONE and is not mid-animation.
		if(view != null  && view.getVisibility() != View.GONE && !_isAnimating){
			
			if(_delegate != null && animationEnabled) {
				_isAnimating = true;
				_delegate.titleBarVisibilityChanged();
				// The collapse starts from the bar's measured height, and the spinner is stopped
				// before the bar shrinks away.
				Animation animate = new DropDownAnimation(view, view.getMeasuredHeight(), false);
				stopBigSyncSpinner();
				animate.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
				animate.setFillAfter(true);
				animate.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						View view = getActivity().findViewById(R.id.view_big_sync_progress);
						if(view != null) {
							view.setVisibility(View.GONE);
						}
						_isAnimating = false;
					}
				});
				view.startAnimation(animate);
			}else if(view != null){
				view.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void update(Observable observable, Object args){
		boolean animated = true;
		// A Boolean argument chooses whether to animate; onResume passes false. Any other argument
		// means animated.
		if(args instanceof Boolean){
			animated = (Boolean)args;
		}
		
		SyncObservable syncObservable = (SyncObservable)observable;
		SyncState state;
		// A null observable is treated as Inactive, which falls to the default branch and hides
		// everything.
		if(syncObservable == null){
			state = SyncState.Inactive;
		}else{
			state = syncObservable.getSyncState();
		}
		
		switch (state) {
			case Downloading:
			case Unpacking:
			case Finishing:
				// During a big sync the small indicator is hidden and the big spinner is started
				// before the bar is configured for the state.
				stopActivityIndicator();
				startBigSyncSpinner();
				configureBigSyncState(state, animated);
				break;
			case Failed:
				configureBigSyncState(state, animated);
				break;
			case Syncing:
				// An ordinary sync hides the big bar at once and shows only the small indicator.
				hideBigSyncBar(false);
				startActivityIndicator();
				break;
			default:
				// Every other state, such as Inactive, hides the bar and stops the indicator.
				hideBigSyncBar(animated);
				stopActivityIndicator();
		}
	}
}
