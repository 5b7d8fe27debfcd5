/*
 * Shows one stored map as a tiled image, loading tiles from the device and, when none exist yet,
 * downloading them behind a progress dialog if the network is up. onCreate and onNewIntent read
 * the map oid and location oids from _parameters. initWithParameters finds the Map and builds a
 * locator, and initMapView builds the ImageMapView with two overlays: one draws
 * _activeOverlayItems, the other adds items to that list on tap. Passed-in locations and favorites
 * from the database also become items in that shared list, which the view draws after
 * postInvalidate. A successful download reopens the map through the Navigator with a force-reload
 * flag, which onNewIntent uses to rebuild the view.
 */
package com.pelnenix.swc2012.client.controller.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.AViewController;
import com.pelnenix.swc2012.client.controller.SimpleListController;
import com.pelnenix.swc2012.client.controller.TitleBarFragment;
import com.pelnenix.swc2012.client.helper.DatabaseQueryHelper;
import com.pelnenix.swc2012.client.helper.map.ImageMapHelper;
import com.pelnenix.swc2012.client.model.ISuccessFailure;
import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.model.TitleBarDelegate;
import com.pelnenix.swc2012.client.model.map.FetchSingleMapAsync;
import com.pelnenix.swc2012.client.model.map.FilesystemTileSource;
import com.pelnenix.swc2012.client.model.map.ImageMapFileSystemTileProvider;
import com.pelnenix.swc2012.client.model.map.ImageMapMappableLocator;
import com.pelnenix.swc2012.client.model.map.NetworkAvailabliltyCheck;
import com.pelnenix.swc2012.client.model.map.tileprovider.MapTileFilesystemProvider;
import com.pelnenix.swc2012.client.view.map.ImageMapView;
import com.pelnenix.swc2012.client.view.map.ItemizedOverlay;
import com.pelnenix.swc2012.client.view.map.LocationOverlayItem;
import com.pelnenix.swc2012.client.view.map.Overlay;
import com.pelnenix.swc2012.client.view.styled.StyleManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ResourceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImageMapController extends AViewController implements
		DialogInterface.OnClickListener, ISuccessFailure, TitleBarDelegate {
	/**
	 * Flag used to block the user from the image maps while the maps are being refreshed.
	 */
	public static volatile boolean _mapsAreRefreshing = false;
	private StyleManager _styleManager;
	/**
	 * Parameter key whose value, when it contains "1", makes onNewIntent rebuild the map;
	 * onSuccess builds its reload URL with this key set to 1.
	 */
	private final String kForceReloadString = "forceReload";

	/**
	 * Id passed to showDialog and removeDialog; onCreateDialog builds the spinner dialog for it.
	 */
	protected final int DIALOG_PROGRESS = 1;

	protected MapTileFilesystemProvider _tileProvider;
	protected ImageMapView _mapView;
	protected FilesystemTileSource _tileSource;
	/**
	 * Shared list: the ItemizedOverlay built in initMapView draws it directly, and ImageMapOverlay
	 * appends to it through getActiveOverlayItems, so anything added shows once the view redraws.
	 */
	protected List<LocationOverlayItem> _activeOverlayItems = new ArrayList<LocationOverlayItem>();
	protected ImageMapMappableLocator _mappableLocator;
	protected Map _theMap;
	protected String _mapOid;
	protected ProgressDialog _progressDialog;
	protected ResourceProxy _resourceProxy;
	protected ImageMapHelper _mapHelper;
	/** Fragment tag of the title bar **/
	private static final String TITLE_BAR = "title_bar";

	/**
	 * Called when the activity is created; later intents are handled by onNewIntent().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While maps are refreshing nothing is initialized; the alert's button goes home and
		// finishes the activity.
		if (_mapsAreRefreshing) {
			blockUserFromMaps();
		} else {
			this.initWithParameters();
			this.initMapView();
			this.configureTitleBar();
		}
	}
	
	public void onNewIntent(Intent intent) {
		if (_mapsAreRefreshing) {
			blockUserFromMaps();
		} else {
			/* Handle the new intent */
			super.onNewIntent(intent);
			String mapOid = _parameters.getString("mapOid");
			String forceReloadString = _parameters
					.getString(kForceReloadString);
			boolean forceReload = false;

			if (forceReloadString != null) {
				// Any value containing "1" counts, so both "1" and "10" force a reload.
				if (forceReloadString.contains("1")) {
					forceReload = true;
				}
			}

			this.configureTitleBar();

			// Force reload and a change of map both clear the items and rebuild the view. The same
			// map only adds the new locations on top of those already shown. For example, mapOid
			// "b" while _mapOid is "a" rebuilds, and "a" again keeps the map. A null on either
			// side also takes the last branch.
			if (forceReload) {
				this.removeOverlayItems();
				this.initWithParameters();
				this.initMapView();
				System.gc(); // Try to force garbage collection
			} else if (_mapOid != null && mapOid != null
					&& !mapOid.equals(_mapOid)) {
				/* Reload the map if we're switching map oids */
				this.removeOverlayItems();
				this.initWithParameters();
				this.initMapView();
				System.gc(); // Try to force garbage collection
			} else {
				CCLogger.log("ImageMapController.java:onNewIntent", "Existing map found "+_mapOid);
				this.addOverlayItemsForLocations(_parameters.getStringArrayList("locations"));
			}
		}
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Configure the titlebar fragment
	 */
	protected void configureTitleBar() {
		// The title bar fragment is replaced rather than reused, so each call gets a fresh one.
		// commitAllowingStateLoss lets this run even after state has been saved, as can happen
		// when it is called from onNewIntent.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				TITLE_BAR);
		if (fragment != null) {
			ft.remove(fragment);
		}
		TitleBarFragment newFragment = new TitleBarFragment();
		ft.add(R.id.title_bar_fragment_area, newFragment, TITLE_BAR);
		ft.commitAllowingStateLoss();
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setCancelable(false);
			_progressDialog
					.setMessage("Downloading map to device, this will take a moment...");
			return _progressDialog;
		default:
			// Any other id returns whatever dialog is currently held, which may be null.
			return _progressDialog;
		}
	}

	protected void onResume() {
		super.onResume();
		// The style manager is created on the first resume that finds the layout; later resumes
		// only refresh its colors.
		if (_styleManager != null) {
			_styleManager.refreshColorValues();
		} else {
			// Background styling
			final View parentLinearLayout = findViewById(R.id.layout_list_view_parent_frame);
			if (parentLinearLayout != null) {
				_styleManager = new StyleManager(parentLinearLayout);
			}
		}
		
		TitleBarFragment fragment = (TitleBarFragment) getSupportFragmentManager().findFragmentByTag(TITLE_BAR);
		// The title is set only once a map has been loaded.
		if (fragment != null && _theMap != null) {
			fragment.setTitleBarTitle(_theMap.getName());
		}
	}
	
	/**
	 * Release the style manager before the activity is destroyed
	 */
	protected void onDestroy() {
		if (_styleManager != null) {
			_styleManager.onDestroy();
		}
		_styleManager = null;
		super.onDestroy();
	}

	public boolean onTouchEvent(MotionEvent e) {
		CCLogger.log("ImageMapController:onTouchEvent " + e);
		Point point = new Point((int) e.getX(), (int) e.getY());
		// Locations under the touch are only looked up and logged; the event still goes to the
		// base class.
		_mapView.toAbsoluteMapPixels(point); // Convert to absolute map pixels
		List<Location> locations = _mappableLocator.locationsForPoint(point);
		CCLogger.log("ImageMapController.java:onTouchEvent", "Found # locs = "+locations.size()+", "+locations);
		return super.onTouchEvent(e);
	}

	public final ImageMapMappableLocator getMappableLocator() {
		return _mappableLocator;
	}

	public List<LocationOverlayItem> getActiveOverlayItems() {
		return _activeOverlayItems;
	}

	protected void initWithParameters() {
		if (_parameters != null) {
			_mapOid = _parameters.getString("mapOid");
			if (_mapOid == null) {
				CCLogger.error("ImageMapController:initWithParameters no map oid found!");
				finish();
				return;
			}
			_theMap = SyncObject.findFirstByOid(Map.class, _mapOid);
		}
		// This is also reached when _parameters is null and no map was set earlier. finish() does
		// not return, so the locator below is still built with the current _mapOid.
		if (_theMap == null) {
			CCLogger.warn("ImageMapController:initWithParameters no map found!");
			finish();
		}
		_mappableLocator = new ImageMapMappableLocator(_mapOid);
	}

	protected void initMapView() {
		try {
			_resourceProxy = ResourceProxy.getInstance();
			_mapHelper = new ImageMapHelper(_theMap);
			String tileParentDir = _mapHelper.tileParentDirectory();
			/** Initial zoom level is the minimum zoom level of the available tiles **/
			int initialZoom = _mapHelper.minZoomLevelBasedOnTiles();
			// The same 256 is passed to the ImageMapView constructor below, and the two are kept
			// equal.
			_tileSource = new FilesystemTileSource("FileSystemTileSource",
					"filesystem_tile_source", initialZoom, 0, 256, ".png");
			// If there are no tiles, check for network and fetch if we have one
			if (!_mapHelper.tilesExistLocally()) {
				NetworkAvailabliltyCheck networkChecker = new NetworkAvailabliltyCheck(
						this);
				boolean networkIsAvailable = false;
				if (networkChecker != null) {
					networkIsAvailable = networkChecker.getNetworkAvailable();
				}
				if (networkIsAvailable == false) {
					networkFailDialog();
					// With no tiles and no network, no map view is built, only the screen that
					// holds the title bar. Dismissing the dialog leaves the activity.
					setContentView(R.layout.view_map_image);
					return;
				}
				// The download runs in the background with this activity as its ISuccessFailure,
				// so onSuccess or onFailure is called when it ends. Setup goes on meanwhile and
				// builds the view before the tiles exist.
				FetchSingleMapAsync dl = new FetchSingleMapAsync(_theMap, this);
				// Cleared here, and the dialog of an earlier download removed, so that
				// onCreateDialog builds and assigns a new one; onSuccess dismisses it only if set.
				_progressDialog = null;
				this.removeDialog(DIALOG_PROGRESS);
				this.showDialog(DIALOG_PROGRESS);
				dl.execute((Void[]) null);
			}
			// The tile source reads from the helper's directory, the same place tilesExistLocally
			// checks.
			_tileSource.setBaseRelativePath(tileParentDir);
			ImageMapFileSystemTileProvider tileProvider = new ImageMapFileSystemTileProvider(
					this, _tileSource);

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout imageMapView = (LinearLayout) inflater.inflate(R.layout.view_map_image, null);
			RelativeLayout mapLayout = (RelativeLayout) imageMapView.findViewById(R.id.map_view);
			
			_mapView = new ImageMapView(this, 256, _resourceProxy,
					tileProvider, _mapHelper);
			_mapView.setBuiltInZoomControls(true);
			_mapView.setMultiTouchControls(true);
			_mapView.setBackgroundColor(Color.GRAY);
			// The map view fills the map_view area of the inflated layout.
			mapLayout.addView(_mapView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			setContentView(imageMapView);
			// Zoom and centering are applied after setContentView has attached the view.
			_mapView.setZoomLevel(initialZoom);
			_mapView.navigateToMapCenter(false);

			ItemizedOverlay<LocationOverlayItem> l = new ItemizedOverlay<LocationOverlayItem>(
					this, _activeOverlayItems,
					new ImageMapOnItemGestureListener(), _resourceProxy);

			ImageMapOverlay locationOverlay = new ImageMapOverlay(this,
					_resourceProxy);

			// Both overlays are attached only when the view returns a list; without one, markers
			// are neither drawn nor added by taps.
			List<Overlay> overlays = _mapView.getOverlays();
			if (overlays != null) {
				overlays.add(l);
				overlays.add(locationOverlay);
			}

			if (_parameters != null) {
				// Construct overlay for each point
				List<String> activeLocations = _parameters
						.getStringArrayList("locations");
				// A null or empty list is logged and skipped by addOverlayItemsForLocations.
				this.addOverlayItemsForLocations(activeLocations);
			}
		} catch (Exception e) {
			// Any exception during setup is logged and ends the activity.
			CCLogger.error("ImageMapController:initMapView " + e.getMessage());
			finish(); // Couldn't initialize, just finish
		}
	}

	public void addOverlayItemsForLocations(List<String> locationOids) {
		// The oids are looked up in one query; a null or empty list only logs.
		if (locationOids != null && !locationOids.isEmpty()) {
			List<Location> locations = Location.findByCriteria(Location.class,
					"oid", locationOids);
			if (locations != null && !locations.isEmpty()) {
				// Navigate to point if we only have one location
				if (locations.size() == 1) {
					Rect bounds = locations.get(0).bounds();
					Point centerPoint = new Point(bounds.centerX(),
							bounds.centerY());
					_mapView.normalizePoint(centerPoint);
					_mapView.navigateToXY(centerPoint.x, centerPoint.y, false);
				}

				// Create the items
				for (Location l : locations) {
					// Items are appended with no duplicate check and no redraw; callers that need
					// one call postInvalidate.
					_activeOverlayItems.add(new LocationOverlayItem(l));
				}
			} else {
				CCLogger.warn("ImageMapController:addOverlaysForLocations locations is null");
			}
		} else {
			CCLogger.log("ImageMapController:addOverlaysForLocations no locations, skipping overlays");
		}
	}

	public void removeOverlayItems() {
		// The view is invalidated only when there was something to remove.
		if (_activeOverlayItems != null && !_activeOverlayItems.isEmpty()) {
			_activeOverlayItems.clear();
			_mapView.postInvalidate();
		}
	}

	public void showFavorites() {
		if (_activeOverlayItems != null) {
			// Escape quotes so the map oid cannot break out of the SQL literal
			String escapedMapOid = _mapOid == null ? null : _mapOid.replace("'", "''");
			// Unions favorited activities and organizations whose location lies on this map. Only
			// the location_oid column is used below.
			String query = String
					.format("SELECT a.oid AS entity_record_oid,'activities' AS entity_table_name,a.name AS item_name "
							+ ",l.oid AS location_oid,l.map_oid AS map_oid FROM activities a INNER JOIN favorites f ON"
							+ " a.oid = f.entity_record_oid and f.entity_table_name = 'activities' INNER JOIN locations l "
							+ "ON a.location_oid = l.oid WHERE l.map_oid = '%s' "
							+ "UNION SELECT o.oid AS entity_record_oid,'organizations' AS entity_table_name,"
							+ "o.organization_name AS item_name, l.oid AS location_oid,l.map_oid AS map_oid "
							+ "FROM organizations o INNER JOIN favorites f ON o.oid = f.entity_record_oid and f.entity_table_name = 'organizations'"
							+ " INNER JOIN locations l ON o.location_oid = l.oid WHERE l.map_oid = '%s'",
							escapedMapOid, escapedMapOid);
			List<ContentValues> results = DatabaseQueryHelper
					.resultsForQuery(query);
			if (results != null) {
				ArrayList<String> locationOids = new ArrayList<String>();
				for (ContentValues values : results) {
					String oid = values.getAsString("location_oid");
					if (oid != null) {
						locationOids.add(oid);
					}
				}
				// Favorites already marked are added again as new items alongside the existing
				// ones.
				addOverlayItemsForLocations(locationOids);
				_mapView.postInvalidate();
			}
		}
	}

	public void blockUserFromMaps() {
		String msg = "Sorry, the maps are currently being refreshed. You can still use the geo/area map. The floor maps will be ready in a minute or so depending on how many maps need to be downloaded.";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// Every alert here uses this activity as its listener, so dismissing it goes home and
		// finishes.
		builder.setNeutralButton("Dismiss", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void remoteFetchFailedDialog() {
		String msg = "Sorry, we weren't able to download this map!";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton("Dismiss", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void networkFailDialog() {
		String msg = "This map must be downloaded over the internet, but there is no network connection!";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton("Dismiss", this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void navigateToCenter() {
		// Only logs; the view is not moved.
		CCLogger.log("ImageMapController.java:navigateToCenter",
				"navigateToCenter");
	}

	public void navigateToCurrentLocation() {
		// Only logs; no location lookup is made.
		CCLogger.log("ImageMapController.java:navigateToCurrentLocation",
				"navigateToCurrentLocation");
	}

	public int setZoom(int zoomlevel) {
		// The zoom methods below pass straight through to the view and return its results;
		// _mapView must already be built by initMapView.
		return _mapView.setZoomLevel(zoomlevel);
	}

	public boolean zoomIn() {
		return _mapView.zoomIn();
	}

	public boolean zoomInFixing(int xPixel, int yPixel) {
		return _mapView.zoomInFixing(xPixel, yPixel);
	}

	public boolean zoomOut() {
		return _mapView.zoomOut();
	}

	public boolean zoomOutFixing(int xPixel, int yPixel) {
		return _mapView.zoomOutFixing(xPixel, yPixel);
	}

	public class ImageMapOnItemGestureListener implements
			ItemizedOverlay.OnItemGestureListener<LocationOverlayItem> {
		@Override
		public boolean onItemSingleTapUp(int index, LocationOverlayItem item) {

			// A detail URL takes precedence; child records are used only when the item has no URL.
			final String detailUrl = item.getUrl();
			if (detailUrl != null) {
				Navigator.getInstance().openUrl(detailUrl);
			} else {
				java.util.Map<String, List<String>> childRecordsMap = item
						.getChildRecordsMap();
				if (childRecordsMap != null) {
					Intent myIntent = new Intent();
					myIntent.setClass(getApplicationContext(),
							SimpleListController.class);
					Set<String> tables = childRecordsMap.keySet();
					for (String table : tables) {
						// Each table's oid list becomes an extra named after the table, and
						// list_table_values lists those table names so the list screen can find
						// them. The cast requires each value to be an ArrayList.
						myIntent.putStringArrayListExtra(table,
								(ArrayList<String>) childRecordsMap.get(table));
					}
					myIntent.putExtra("displayTitleFieldName", "title");
					myIntent.putExtra("displaySubtitleFieldName","subtitle");
					myIntent.putExtra("title", item.getLocation().getName());
					ArrayList<String> listTables = new ArrayList<String>(
							childRecordsMap.keySet());
					myIntent.putStringArrayListExtra("list_table_values",
							listTables);
					try {
						startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
						CCLogger.log("failed to open intent "
								+ SimpleListController.class.toString());
					}
				}
			}
			// Returns true even when neither a URL nor child records exist, so the tap is
			// consumed.
			return true;
		}

		@Override
		public boolean onItemLongPress(int index, LocationOverlayItem item) {
			boolean rval = true;
			String title = item.getTitle();
			String site = item.getSnippet();
			// For example, title "Hall A" with snippet "Booth 5" shows "Hall A - Booth 5". With no
			// title it returns false and the long press is not consumed.
			if (title != null && title.length() > 0) {
				if (site != null && site.length() > 0) {
					title += " - " + site;
				}
				Toast toast = Toast.makeText(ImageMapController.this, title,
						Toast.LENGTH_LONG);
				toast.show();
			} else {
				rval = false;
			}
			return rval;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_image_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean didHandleSelection = true;
		switch (itemId) {
		case R.id.menu_image_map_remove_markers:
			// Clearing is the only option handled here; everything else goes to the base class.
			removeOverlayItems();
			break;
		default:
			didHandleSelection = super.onOptionsItemSelected(item);
			break;
		}
		return didHandleSelection;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every dialog button in this activity goes to the home URL and closes the map.
		Navigator.getInstance().openUrl("nx://home");
		finish();
	}

	@Override
	public void onSuccess() {
		// Success takes effect only if the tiles are now on disk; otherwise nothing is done here.
		if (_mapHelper.tilesExistLocally()) {
			if (_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
			Toast remoteFetchSuccessAlert = Toast.makeText(this,
					"Download successful!  Reloading the map.", Toast.LENGTH_SHORT);
			remoteFetchSuccessAlert.setGravity(Gravity.CENTER, 0, 0);
			remoteFetchSuccessAlert.show();
			Navigator.getInstance()
					.openUrl(
							String.format("nx://imageMap/?mapOid=%s&%s=1",
									_theMap.getOid(), kForceReloadString));
		}
	}

	@Override
	public void onFailure() {
		remoteFetchFailedDialog();
	}

	@Override
	public View getParentLayout() {
		// Same frame that onResume uses for background styling.
		return findViewById(R.id.layout_list_view_parent_frame);
	}
}
