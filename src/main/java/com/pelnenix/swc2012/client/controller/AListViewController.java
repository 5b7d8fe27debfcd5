/*
 * Base activity for list screens: onCreate reads the intent extras, asks the subclass for a data
 * source and a layout, and marks whether a registration dialog must be shown on resume. The data
 * source is released in onStop and rebuilt from the kept extras in onRestart. A banner fragment is
 * added on start and replaced after configuration changes. The scroll position is saved on pause
 * and restored on resume or whenever a new adapter is installed. While loading,
 * startProgressDialog shows a spinner, and stopProgressDialog later installs the adapter.
 */
package com.pelnenix.swc2012.client.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.notification.BannerSubController;
import com.pelnenix.swc2012.client.dialog.SmallProgressDialog;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;
import com.pelnenix.swc2012.client.model.IRegisteredResource;
import com.pelnenix.swc2012.client.model.TitleBarDelegate;
import com.pelnenix.swc2012.client.model.list.IListDataSource;
import com.pelnenix.swc2012.client.view.styled.StyleManager;
import com.pelnenix.util.BooleanUtility;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;

public abstract class AListViewController extends FragmentActivity implements IRegisteredResource, View.OnClickListener, TitleBarDelegate, IListItemTappable {
	protected StyleManager _styleManager;
	protected Bundle _parameters = null;
	protected boolean _isFirstLoad = true;
	protected boolean _needsRegistration = false;
	protected boolean _isStopped = false;
	/**
	 * Starts true so the first onStart adds the banner; reloadBannerFragment clears it only when
	 * the banner container exists, so otherwise the reload stays pending.
	 */
	protected boolean _bannersNeedReload = true;
	protected IListDataSource _dataSource = null;
	private ProgressDialog _progressDialog = null;
	
	/**
	 * Filled by saveListPosition and read by restoreListPosition; null means there is no position
	 * to restore.
	 */
	protected HashMap<String, Object> _savedState = null;
	private static final String SCROLL_POSITION_KEY = "scrollPosition";
	private static final String SCROLL_POSITION_TOP = "scrollTop";
	
	
	// ListViews can get notified of item touch events - this variable will hold the record the user has last touched
	protected Object _selectedObject = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent != null) {
			_parameters = intent.getExtras();
		}

		// Without extras, no data source is built and no content view is set here.
		if(_parameters != null) {
			String registrationParam = _parameters.getString("registrationRequested");
			boolean registrationRequested = BooleanUtility.toBooleanValue(registrationParam);
			// Registration is only demanded when the flag parses as true and no authenticated user
			// exists; onResume then shows the dialog through the list fragment.
			if(registrationRequested && !UserSyncHelper.getInstance().authenticatedUserExists()) {
				// Registration was requested but the user is not logged in.  Signal that the user needs to be given
				// an opportunity to log in or create an account.
				CCLogger.log("AListViewController:onCreate requiring registration");
				_needsRegistration = true;
			}
			setupDataSource(_parameters);

			setContentView(this.specifyContentViewId());	// call *after* _dataSource set above
			
			/*
			 * If we were notified that this activity is being re-created, re-generate the dataSource cursor
			 */
			if(_dataSource != null) {
				_dataSource.setupCursor();
			}
		}
	}

	protected abstract void setupDataSource(Bundle theParamMap);
	
	protected abstract int specifyContentViewId();

	@Override
	public void onStart() {
		super.onStart();
		CCLogger.log("AListViewController:onStart");
		_isStopped = false;
		// The title bar is the layout's TitleBarFragment with id titleBarActivity. Without intent
		// extras no layout is set, and there is no title bar to call.
		TitleBarFragment titleFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		if(titleFragment != null) {
			titleFragment.setDelegate(this);
		}
		
		if(_bannersNeedReload) {
			reloadBannerFragment();
		}
	}

	@Override
	public void onRestart() {
		super.onStart();
		CCLogger.log("onRestart");

		/*
		 * If we were notified that this activity is being re-created, re-create the dataSource cursor
		 */
		if(_dataSource == null) {
			// onStop nulls the data source, so it is rebuilt here from the extras kept since
			// onCreate.
			setupDataSource(_parameters);
			if( _dataSource != null) {
				_dataSource.setupCursor();
			}
			
			ListFragment fragment = getListFragment();
			//If the dataSource for this view was null, restoring it in a detached state and now need to toss the data adapter
			fragment.setListAdapter(null);
		}
	}

	public ListFragment getListFragment() {
		ListFragment listFragment = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.listActivity);
		return listFragment;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CCLogger.log(this.getLocalClassName() + ":onConfigurationChanged");
		_bannersNeedReload = true;
		// While stopped, the flag stays true and onStart performs the reload instead.
		if(!_isStopped) {
			reloadBannerFragment();
		}
	}
                
	@Override
	public void onResume() {
		super.onResume();
		CCLogger.log("AListViewController:onResume");
		
		// If subclasses override Activity.onResume() and don't call the super()
		// implementation we can never present the modal registration form.
		StyledListFragment list = (StyledListFragment) getListFragment();
		if(_needsRegistration) {
			list.showDialog();
		}
		
		// The first resume creates the StyleManager on the parent frame, if that frame is in the
		// layout; later resumes only refresh its colours.
		if(!_isFirstLoad) {
			if(_styleManager != null) {
				_styleManager.refreshColorValues();
			}
        } else {
        	_isFirstLoad = false;
        	View parentLinearLayout = this.findViewById(R.id.layout_list_view_parent_frame);
        	if ((_styleManager==null) && (parentLinearLayout!=null)) {
        		_styleManager = new StyleManager(parentLinearLayout);
        	}
        	
        }
		restoreListPosition();
	}

	@Override
	protected void onPause() {
		CCLogger.log(this.getClass() + ":onPause");
		// The position is captured before super.onPause so it reflects the list as the user left
		// it.
		saveListPosition();
		super.onPause();
	}

	@Override
	public void onStop() {
		CCLogger.log(this.getClass() + ":onStop");
		_isStopped = true;
		
		// The data source is released on every stop, and onRestart recreates it.
		if(_dataSource != null) {
			_dataSource.onDestroy();
			_dataSource = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The data source is released again here if one is still held at destruction.
		if(_dataSource != null) {
			_dataSource.onDestroy();
			_dataSource = null;
		}
		if(_progressDialog != null) {
			_progressDialog.dismiss();
		}
		
		ListFragment fragment = getListFragment();
		if (fragment != null) {
			fragment.onDestroy();
		}
		
		if(_styleManager != null) {
			_styleManager.onDestroy();
		}
		_styleManager = null;
	}

	protected void reloadBannerFragment() {
		final String BANNER_AREA_TAG = "banner";
		
		View container = findViewById(R.id.banner_fragment);
		if(container == null) {
			CCLogger.warn("no fragment container available");
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(BANNER_AREA_TAG);
			// An existing banner with the tag is replaced, otherwise a new one is added;
			// commitAllowingStateLoss lets this run after state has been saved, as it can from
			// onConfigurationChanged.
			if(oldFragment != null) {
				transaction.replace(R.id.banner_fragment, new BannerSubController(), BANNER_AREA_TAG);
			} else {
				transaction.add(R.id.banner_fragment, new BannerSubController(), BANNER_AREA_TAG);
			}
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commitAllowingStateLoss();
			_bannersNeedReload = false;
		}
	}

	/**
	 * Stores the first visible row and the pixel offset of the top child, so the list can come
	 * back to the same spot. Example: row 12 first with its top at -8 gives scrollPosition 12 and
	 * scrollTop -8. At row 0 only scrollTop is stored, and restoreListPosition then leaves the
	 * list alone.
	 */
	protected void saveListPosition() {
		HashMap<String, Object> savedItems = new HashMap<String, Object>();
		
		ListView listView = getListFragment().getListView();
		Integer scrollPosition = listView.getFirstVisiblePosition();
		if (scrollPosition > 0) {
			savedItems.put(SCROLL_POSITION_KEY, scrollPosition);
		}
		
		View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        savedItems.put(SCROLL_POSITION_TOP, top);
		
		if (!savedItems.isEmpty()) {
			_savedState = savedItems;
		} else {
			_savedState = null;
		}
	}
	
	protected void restoreListPosition() {
		if (_savedState != null) {
			Integer scrollPosition = (Integer) (_savedState.get(SCROLL_POSITION_KEY));
			Integer top = (Integer) (_savedState.get(SCROLL_POSITION_TOP));
			// A missing offset counts as 0.
			top = (top == null) ? 0 : top;
			ListView listView = getListFragment().getListView();
			
			if (scrollPosition != null && listView != null) {
				// Puts row scrollPosition at top pixels below the list's top edge.
				listView.setSelectionFromTop(scrollPosition, top);
			}
		}
	}
	
	@Override
	public boolean needsRegistration() {
		return _needsRegistration;
	}

	@Override
	public void setNeedsRegistration(boolean isRegRequired) {
		_needsRegistration = isRegRequired;
	}

	@Override
	public void onClick(View theView) {
	}

	/*
	 * This method is duplicated in AListViewController and AViewController.
	 */
	protected void navigateToUrl(String theUrl, Activity theContext) {
		if(theUrl != null && theContext != null) {
			// URLs with this prefix open the platform search UI instead of going through the
			// Navigator.
			if( theUrl.startsWith("nx://fullTextSearch")) {
				startSearch(/*query*/null, /*selectinitialQuery*/false, /*appSearchData*/ null, /*globalSearch*/false);
			} else {
				CCLogger.log("AViewController:onClick opening url = " + theUrl);
				Navigator.getInstance().openUrl(theUrl, theContext);
			}
		}
	}
	
	/**
	 * Ends loading: it dismisses the spinner, installs the adapter, restores the saved scroll
	 * spot, shows the no-data text for an empty list and sets a fade-in layout animation with the
	 * platform's short duration.
	 */
	public void stopProgressDialog(ListAdapter listAdapter) {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
		}
		_progressDialog = null;
		getListFragment().setListAdapter(listAdapter);
		
		// This scrolls the list back to whatever position it was previously in
		restoreListPosition();
		
		// Shows the 'No Data' text for an empty list
		setNoDataMessage(R.string.noData);
		
		// Animate the list
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.fade_in_layout_anim);
		controller.getAnimation().setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		getListFragment().getListView().setLayoutAnimation(controller);
	}

	public void startProgressDialog() {
		// Only one dialog is created at a time; cancelling it finishes the activity.
		if(_progressDialog == null) {
			_progressDialog = new SmallProgressDialog(this);
			_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AListViewController.this.finish();
					_progressDialog = null;
				}
			});
			_progressDialog.show();
			
			// Clears the 'No Data' text while loading
			setNoDataMessage("");
		}
	}
	
	protected void setNoDataMessage(String noDataMessage) {
		TextView emptyTextView = (TextView)this.findViewById(android.R.id.empty);
		// The layout must contain a TextView with id android.R.id.empty; a null message shows as
		// blank.
		emptyTextView.setText(noDataMessage == null ? "" : noDataMessage);
	}
	
	protected void setNoDataMessage(int msgId) {
		final String msg = getResources().getString(msgId);
		setNoDataMessage(msg);
	}

	@Override
	public View getParentLayout() {
		View test = findViewById(R.id.layout_list_view_parent_frame);
		return test;
	}
	
	@Override
	public void titleBarVisibilityChanged() {
		// do nothing
	}
	
	/**
	 * Each subclass decides what a row tap opens.
	 */
	@Override
	public abstract void onListItemClick(ListView l, View v, int position, long id);

}
