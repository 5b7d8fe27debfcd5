/*
 * Inflates the home launch area, fills its intro background image from a cached file, and passes
 * clicks on to the hosting activity when that activity is an AViewController. onCreateView stores
 * the middle frame and the background image view in fields. loadBackgroundImage and
 * reloadLaunchButtons read those fields, so both depend on the view already being created.
 * onDestroy drops those references and releases the button data source if one is held.
 */
package com.pelnenix.swc2012.client.controller.home;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.AViewController;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.LaunchButtonDataSource;
import com.pelnenix.swc2012.client.view.LauncherLayout;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Paths;

public class LaunchAreaFragment extends Fragment implements View.OnClickListener {

    protected LaunchButtonDataSource _buttonHelper;
    private ImageView _introBackgroundView;
    private FrameLayout _middleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);

	CCLogger.log("LaunchAreaFragment:onCreateView");

	final View view = inflater.inflate(R.layout.view_launch_area, container, false);

	_middleView = (FrameLayout) view.findViewById(R.id.homeMiddleFrameLayout);

	_introBackgroundView = (ImageView) view.findViewById(R.id.launchItemsBackgroundImageView);

	// Runs only after _introBackgroundView is assigned, because loadBackgroundImage draws into
	// that view.
	loadBackgroundImage();

	return view;
    }

    @Override
    public void onDestroy() {
	super.onDestroy();

	SynchronizationClient.getInstance().getSyncHandler();

	_middleView = null;

	_introBackgroundView = null;

	if (_buttonHelper != null)
	    _buttonHelper.onDestroy();
	_buttonHelper = null;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
    }

    // always need to setup the intro views for display
    private void loadBackgroundImage() {

	String fullPath = AppSetting.settingAssetFilenameForName("introViewImage");

	// When no introViewImage asset setting exists, the default intro background under the event
	// images path is used instead.
	if (fullPath == null) {
	    fullPath = Paths.PATH_EVENT_IMAGES + "introViewBackground.png";
	}

	FileCacheHelper fch = FileCacheHelper.getInstance();
	String filePath = fch.asynchronouslyFetchRemoteFileToLocal(fullPath);
	// The bitmap is set only when the cache helper returns a local path; on null the image view
	// keeps whatever the layout gave it.
	if (filePath != null) {
	    BitmapDrawable bitmap = new BitmapDrawable(_introBackgroundView.getResources(), filePath);
	    _introBackgroundView.setImageDrawable(bitmap);
	}

    }

    @Override
    public void onClick(final View view) {
	Activity activity = getActivity();
	// Clicks reach the activity only when it is an AViewController; with any other activity, or
	// none, they are dropped.
	if (activity instanceof AViewController) {
	    ((AViewController) activity).onClick(view);
	}
    }

    public void reloadLaunchButtons() {
	// Reads _middleView, so this must run after onCreateView and before onDestroy; if the
	// pagination layout is absent, no buttons are rebuilt.
	final LauncherLayout launcher = (LauncherLayout) _middleView.findViewById(R.id.view_pagination_layout);
	if (launcher != null) {
	    launcher.initializeLaunchButtons(getActivity());
	}
    }

}
