/*
 * Runs a multilevel list screen with a title bar, a banner area and a list fragment, backed by a
 * MultilevelListDataSource built from the intent extras. onCreate builds the data source, sets the
 * layout and starts the cursor. onStart connects the title bar, reloads the banner if needed and
 * starts the data source. onStop destroys the data source and clears the field, and onRestart
 * builds it again. The scroll position is saved in onPause and restored in onResume and again when
 * stopProgressDialog installs the adapter. Row taps become URLs through the data source's nextUrl,
 * with an extra contact check for attendee rows.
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
import android.widget.Toast;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.notification.BannerSubController;
import com.pelnenix.swc2012.client.dialog.ShareContactInfoDialog;
import com.pelnenix.swc2012.client.dialog.SmallProgressDialog;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.IRegisteredResource;
import com.pelnenix.swc2012.client.model.TitleBarDelegate;
import com.pelnenix.swc2012.client.model.list.MultilevelListDataSource;
import com.pelnenix.swc2012.client.view.styled.StyleManager;
import com.pelnenix.util.BooleanUtility;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.Map;

public class MultilevelListController extends FragmentActivity implements IRegisteredResource, View.OnClickListener,TitleBarDelegate, IListItemTappable {
	
	/**
	 * This key and SCROLL_POSITION_TOP are the only keys stored in _savedState.
	 */
	private static final String SCROLL_POSITION_KEY = "scrollPosition";
	private static final String SCROLL_POSITION_TOP = "scrollTop";
	protected Bundle _parameters = null;
	/**
	 * Set to false on the first onResume, so the StyleManager is created once and later resumes
	 * only refresh its colours.
	 */
	protected boolean _isFirstLoad = true;
	/**
	 * Set in onCreate when registration is requested and no authenticated user exists; onResume
	 * then asks the list fragment to show its dialog.
	 */
	protected boolean _needsRegistration = false;
	protected boolean _isStopped = false;
	protected StyleManager _styleManager;
	/**
	 * True at start and after each configuration change; it is cleared only after a banner
	 * fragment has been committed.
	 */
	protected boolean _bannersNeedReload = true;
	
	protected MultilevelListDataSource _dataSource = null;
	private ProgressDialog _progressDialog = null;
	/**
	 * Holds the scroll keys from the last saveListPosition until they are restored; null means
	 * there is nothing to restore.
	 */
	protected HashMap<String, Object> _savedState = null;
	
	/**
	 * Holds the attendee oid chosen for the share dialog.
	 */
	protected Object _selectedObject = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		if(intent != null){
			_parameters = intent.getExtras();
		}
		
		if(_parameters != null){
			String registrationParam = _parameters.getString("registrationRequested");
			boolean registrationRequested = BooleanUtility.toBooleanValue(registrationParam);
			if(registrationRequested && !UserSyncHelper.getInstance().authenticatedUserExists()){
				CCLogger.log("AListViewController:onCreate requiring registration");
				_needsRegistration = true;
			}
			
			// The data source is built before the layout, and setupCursor is called only after
			// setContentView has inflated the list fragment.
			this.setupDataSource(_parameters);
			this.setContentView(this.specifyContentViewId());
			
			if(_dataSource != null)
				_dataSource.setupCursor();
		}
		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		CCLogger.log("AListViewController:onStart");
		
		_isStopped = false;
		
		TitleBarFragment titleFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		// The delegate is set again on every start so the title bar reports back to this activity.
		titleFragment.setDelegate(this);
		
		if(_bannersNeedReload){
			this.reloadBannerFragment();
		}
		
		TitleBarFragment titleBar = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		if(titleBar != null){
			titleBar.setTitleBarTitle(_dataSource.getListTitle());
		}
		
		// After a stop this is the data source rebuilt in onRestart, because onStop destroys and
		// clears the previous one.
		_dataSource.onStart();
	}
	
	@Override
	public void onRestart(){
		super.onStart();
		CCLogger.log("onRestart");
		
		// onStop cleared _dataSource, so returning to the screen builds a new one and removes the
		// adapter that belonged to the old one.
		if(_dataSource == null){
			this.setupDataSource(_parameters);
			if(_dataSource != null)
				_dataSource.setupCursor();
			
			this.getListFragment().setListAdapter(null);
		}
	}
	
	public ListFragment getListFragment(){
		return (ListFragment)getSupportFragmentManager().findFragmentById(R.id.listActivity);
	}
	
	@Override
	public void onResume()
	{		
		super.onResume();
		CCLogger.log("AListViewController:onResume");
		
		StyledListFragment list = (StyledListFragment)this.getListFragment();
		if(_needsRegistration)
			list.showDialog();
		
		//_isFirstLoad ensures the styling only gets done once.
		if(!_isFirstLoad){
			// Later resumes reuse the StyleManager created on the first resume and only refresh
			// its colour values.
			_styleManager.refreshColorValues();
			
		}else
		{
			_isFirstLoad = false;
			
			View parentLinearLayout = this.findViewById(R.id.layout_list_view_parent_frame);
			if(_styleManager == null && parentLinearLayout != null)
				_styleManager = new StyleManager(parentLinearLayout);
		}

		// Does nothing when no position has been saved.
		restoreListPosition();
	}
	
	@Override
	protected void onPause(){
		CCLogger.log(this.getClass() + ":onPause");
		// The position is saved before super.onPause, while the list view still holds its current
		// scroll.
		saveListPosition();
		super.onPause();
	}
	
	@Override
	public void onStop(){
		CCLogger.log(this.getClass() + ":onStop");
		_isStopped = true;
		
		// The data source is released on every stop, not only on destroy; the check in onDestroy
		// covers the case where it was never cleared.
		if(_dataSource != null){
			_dataSource.onDestroy();
			_dataSource = null;
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(_dataSource != null){
			_dataSource.onDestroy();
			_dataSource = null;
		}
		
		if(_progressDialog != null)
			_progressDialog.dismiss();
		
		ListFragment fragment = this.getListFragment();
		if(fragment != null){
			fragment.onDestroy();
		}
		
		_styleManager.onDestroy();
		_styleManager = null;
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		CCLogger.log(this.getLocalClassName() + ":onConfigurationChanged");
		
		_bannersNeedReload = true;
		if(!_isStopped) // onConfigurationChanged can actually be called while the app is stopped, but we don't want to reload the banner in that case.  onStart will do it
			this.reloadBannerFragment();
	}
	
	protected void reloadBannerFragment(){
		final String BANNER_AREA_TAG = "banner";
		
		// The banner container may be missing from the current layout
		View container = findViewById(R.id.banner_fragment); 
		if(container == null){
			CCLogger.warn("no fragment container available");
		}else{
			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(BANNER_AREA_TAG);
			// An existing banner fragment with the same tag is replaced; otherwise a new one is
			// added, so there is never a second banner with that tag.
			if(oldFragment != null){
				transaction.replace(R.id.banner_fragment, new BannerSubController(), BANNER_AREA_TAG);
			}else{
				transaction.add(R.id.banner_fragment, new BannerSubController(), BANNER_AREA_TAG);
			}
			
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// commitAllowingStateLoss lets the commit happen even after the activity state has
			// been saved, which onConfigurationChanged may cause, instead of throwing.
			transaction.commitAllowingStateLoss();
			// The flag is cleared only when the container exists, so a layout without it is tried
			// again on the next onStart.
			_bannersNeedReload = false;
		}
	}

	protected void saveListPosition()
	{
		int top = 0;
		HashMap<String, Object> savedItems = new HashMap();
		
		ListView listView = this.getListFragment().getListView();

		Integer scrollPosition = listView.getFirstVisiblePosition();
		// Position 0 is not stored, and restoreListPosition then leaves the list where it is. For
		// example, if row 12 is first and its top is at -30px, the map is {scrollPosition: 12,
		// scrollTop: -30}.
		if (scrollPosition > 0) {
			savedItems.put(SCROLL_POSITION_KEY, scrollPosition);
		}

		View v = listView.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		// The pixel offset is always stored, so the partly scrolled first row is put back at the
		// same offset.
		savedItems.put(SCROLL_POSITION_TOP, top);

		if (!savedItems.isEmpty()) {
			_savedState = savedItems;
		} else {
			_savedState = null;
		}
	}

	protected void restoreListPosition()
	{
		if (_savedState == null) {
			return;
		}

		Integer scrollPosition = (Integer) _savedState.get(SCROLL_POSITION_KEY);
		Integer top = (Integer) _savedState.get(SCROLL_POSITION_TOP);

		int newTop = 0;
		if (top == null) {
			newTop = 0;
		} else {
			newTop = top.intValue();
		}

		ListView listView = this.getListFragment().getListView();

		// setSelectionFromTop(12, -30) restores the example above; it is skipped when no position
		// was saved.
		if (scrollPosition != null && listView != null) {
			listView.setSelectionFromTop(scrollPosition, newTop);
		}
	}

	@Override
	public boolean needsRegistration()
	{
		return _needsRegistration;
	}

	@Override
	public void setNeedsRegistration(boolean isRegRequired)
	{
		_needsRegistration = isRegRequired;
	}

	@Override
	public void onClick(View theView)
	{
	}
	
	@Override
	public View getParentLayout()
	{
		return this.findViewById(R.id.layout_list_view_parent_frame);
	}
	
	@Override
	public void titleBarVisibilityChanged()
	{
		
	}

	protected void navigateToUrl(String url, Activity activity)
	{
		if (url == null || activity == null)
		{
			return;
		}

		if (url.startsWith("nx://fullTextSearch"))
		{
			this.startSearch(null, false, null, false);
		}
		else
		{
			CCLogger.log("AViewController:onClick opening url = " + url);
			Navigator.getInstance().openUrl(url, activity);
		}
	}
	
	 /** Dismisses the ProgressDialog, sets the list adapter and restores the list position.
     *  It also sets the "No Data" message shown when the list is empty.
     */
	public void stopProgressDialog(ListAdapter listAdapter)
	{
		if(_progressDialog != null)
			_progressDialog.dismiss();
		
		// Clearing the field lets the next startProgressDialog create and show a new dialog.
		_progressDialog = null;
		this.getListFragment().setListAdapter(listAdapter);
		
		// Restoring after the adapter is set puts the saved scroll back once the new rows are in
		// place.
		restoreListPosition();
		
		// Show the "No data" message from resources
		setNoDataMessage(R.string.noData);
		
		// Set up the list animation.
		LayoutAnimationController controller = 
			    AnimationUtils.loadLayoutAnimation(this, R.anim.fade_in_layout_anim);
		// The animation length is replaced with the platform's short animation time.
		controller.getAnimation().setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		this.getListFragment().getListView().setLayoutAnimation(controller);
	}
	
	/**
	 * Shows loading spinner and sets appropriate onCancel action
	 */
	public void startProgressDialog()
	{
		
		// If you haven't intialized the _progressDialog then do so
		if (_progressDialog == null)
		{
			// A dialog is created only when none exists, so repeated calls while loading do not
			// stack spinners.
			_progressDialog = new SmallProgressDialog(this);

			// The user can cancel the activity by backing out before the Async loading is finished.
			_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the spinner before loading finishes closes the whole screen.
					MultilevelListController.this.finish();
					_progressDialog = null;
				}
			});
			
			_progressDialog.show();
			
			// Clear the "No Data" message while loading
			setNoDataMessage("");
		}
	}
	
	/**
	 * Sets the default message that is displayed when there is no data in the list
	 * @param message The empty message
	 */
	protected void setNoDataMessage(String message)
	{
		// Grab a reference to the TextView we made for the empty list
		TextView emptyTextView = (TextView)findViewById(android.R.id.empty);
		
		// Deal with nulls
		if (message == null)
		{
			// A null message becomes empty text, so the empty view is blanked rather than given
			// null.
			message = "";
		}
		
		// Set the text
		emptyTextView.setText(message);
	}
	
	/**
	 * Sets the default message that is displayed when there is no data in the list
	 * @param resId String resource identifier of the empty message
	 */
	protected void setNoDataMessage(int resId)
	{
		// Get the string from resources
		String message = getResources().getString(resId);
		
		// Call message version
		setNoDataMessage(message);
	}
	
	protected void setupDataSource(Bundle intentExtras) {
		// Without extras no data source is built and _dataSource stays null.
		if(intentExtras != null)
			_dataSource = new MultilevelListDataSource(this, intentExtras);
	}

	protected int specifyContentViewId() {
		return R.layout.view_list_layout;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Object theObject = getListFragment().getListView().getItemAtPosition(position);

		String navigateUrl = null;
		if(theObject instanceof Map<?, ?>){
			// Row maps are read as string-to-string, so "_TABLE_NAME_" and "_OID_" are taken as
			// strings.
			Map<String,String> parametersMap = (Map<String,String>)theObject;
			String tableName = parametersMap.get("_TABLE_NAME_");
			// The URL comes from the data source's nextUrl for this row, not from a stored "_URL_"
			// value.
			navigateUrl = _dataSource.nextUrl(parametersMap);
			if("attendees".equalsIgnoreCase(tableName)){
				String attendeeOid;
				//Check if user has contact info
				Contact myContact = Contact.fetchMyContactInfo();
				
				if(myContact == null){
					navigateUrl = "nx://editUsersContact";
					Toast prompt = Toast.makeText(this, "You'll need to set up your contact info before sharing", Toast.LENGTH_LONG);
					prompt.show();
				}else{
					attendeeOid = parametersMap.get("_OID_");
					_selectedObject = attendeeOid;
					showDialog((String)_selectedObject);
				}
			}
		}
		
		CCLogger.log("Got the object: " + theObject);
		// A null URL, from a non-map item, makes navigateToUrl return without doing anything.
		navigateToUrl(navigateUrl, this);
		
	}
	
	public void showDialog(String selectedObject) {
	    // DialogFragment.show() will take care of adding the fragment
	    // in a transaction.
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // The "dialog" tag matches the one the new fragment is shown under, so an earlier share
	    // dialog is found by it.
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    

	    // Create and show the dialog.
	    ShareContactInfoDialog newFragment = new ShareContactInfoDialog(selectedObject);
	    newFragment.show(getSupportFragmentManager(), "dialog");
	}
}
