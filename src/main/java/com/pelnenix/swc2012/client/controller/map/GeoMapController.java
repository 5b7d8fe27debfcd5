/*
 * Shows a map screen for the map record named by the "mapOid" intent extra. It loads that map and
 * its name/value settings, then does one of three things: builds a Google map view centered and
 * zoomed from those settings, shows a dialog that closes the screen for image maps, or shows a
 * not-found layout. Markers are Location records queried by map oid: persisted ("pervasive") ones,
 * ones whose oids arrive in the "locations" extra, and ones of the types picked in the POI dialog.
 * They all share one GeoMapOverlay, which is rebuilt whenever markers are cleared. The activity
 * observes the sync handler, and when a sync reports that the "locations" table changed it
 * rebuilds the dialog, keeps its selection and redraws the markers.
 */
package com.pelnenix.swc2012.client.controller.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.dialog.MapPOIDialog;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.helper.sync.SyncHandler;
import com.pelnenix.swc2012.client.helper.sync.SyncObservable;
import com.pelnenix.swc2012.client.helper.sync.SynchronizationClient;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.ITitleBarController;
import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.swc2012.client.model.MapSetting;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.view.map.MapMarkerView;
import com.pelnenix.swc2012.client.view.styled.StyleManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ClassCastHelper;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.ResourceProxy;
import com.pelnenix.util.StringUtility;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoMapController extends MapActivity implements ITitleBarController, Observer{
    // map type
    public enum MapType{
    	GEO,
    	IMAGE
    }
    
	/**
	 * The map view's own overlay list. It is assigned only when the center and min-zoom settings
	 * all exist; while it is null, resetItemizedOverlay creates no overlay and addMarkers adds
	 * nothing.
	 */
	protected List<Overlay> _mapOverlays;
	protected MapView _mapView;
	/**
	 * Holds every marker on the map. Each reset replaces it with a new instance; the old one has
	 * its owning activity cleared, as happens again in onDestroy.
	 */
	protected GeoMapOverlay _itemizedOverlay;
	protected View _locationDescriptionView;
	protected MapPOIDialog _dialog;
	/**
	 * Map settings keyed by name, built from MapSetting rows. Pairs with a null name or value are
	 * skipped, and a later row with the same name overwrites an earlier one.
	 */
	protected HashMap<String, String> _mapSettings;
	protected String _mapOid;
	protected Map _theMap;
	/**
	 * Set to true each time showLocationsDialog shows the POI dialog.
	 */
	public boolean _isShowingDialog = false;
	protected MapType _mapType;
	private static final float LOCATION_MARKER_ROUNDING = 20.0f;

	/**
	 * Resolved once, when the class loads; resetItemizedOverlay builds a fresh default drawable
	 * from this path on every reset.
	 */
	public static final String LOCATION_MARKER_FACILITY_FULL_PATH = FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal("common/images/icons/facilityMarker.png");
	public static final BitmapDrawable LOCATION_MARKER_FACILITY_DRAWABLE = new BitmapDrawable(LOCATION_MARKER_FACILITY_FULL_PATH);

	Bundle _parameters;
	private StyleManager _styleManager;
	/**
	 * Oids of locations passed in the "locations" extra. removeAllMarkers sets this to null, and
	 * showLocationsOfType puts it back so the passed-in markers survive a redraw.
	 */
	protected List<?> _extraLocations;
	protected String _selectedLocationType = null;
	
	private GestureDetector _gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // get the parameterized data
        Intent intent = getIntent();
        if(intent != null)
        {
            // _parameters stays null when there is no intent; initWithParameters then leaves
            // _theMap null and shows the not-found layout.
            _parameters = intent.getExtras();
        }

        // init our view from the parameters
        initWithParameters();
        // Must run after initWithParameters, because it needs the map view and the overlay that
        // setupGeoMap creates.
        initMapMarkers();
        
        // When no sync handler exists, the screen never receives location updates.
        SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
        if(handler != null)
        {
        	// Register for changes in the locations data
        	handler.getObservable().addObserver(this);        
        }

		ImageButton button = (ImageButton)findViewById(R.id.button_home);
		if( button != null )
		{
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					navigateHome(v);
				}
			});
		}
		
		// Touches on the map view go to the gesture detector, which zooms in on a double tap and
		// hides the detail panel on each press. Returning true from the listener consumes the
		// event before the view's own touch handling.
		View mapView = findViewById(R.id.map_view);
		this._gestureDetector = new GestureDetector(
				this, new GestureListener());
		if (mapView != null) {
			mapView.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return GeoMapController.this._gestureDetector.onTouchEvent(event);
				}
			});
		}
    }
    
    @Override
	protected void onDestroy() 
    {
    	// remove the reference to ourselves from the itemized overlay
    	super.onDestroy();
    	if (this._itemizedOverlay != null)
    		this._itemizedOverlay.setOwningActivity(null);
    	
        SyncHandler handler = SynchronizationClient.getInstance().getSyncHandler();
    	// Unregister for changes in the locations data
    	if (handler != null)
    		handler.getObservable().deleteObserver(this);
    	
		// The style manager is dropped after its own cleanup, so onResume would build a new one
		// rather than refresh a destroyed one.
		if (this._styleManager != null)
			this._styleManager.onDestroy();
		this._styleManager = null;
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		CCLogger.log("GeoMapController: on Resume");
		// The first resume creates the StyleManager on the parent frame, if that view exists;
		// later resumes only refresh its colors.
		if (this._styleManager != null)
			this._styleManager.refreshColorValues();
		else
		{
			View parentLinearLayout = findViewById(R.id.layout_list_view_parent_frame);
			if (parentLinearLayout != null)
				this._styleManager = new StyleManager(parentLinearLayout);
		}
	}
	
	private void initWithParameters()
    {
        if(_parameters != null)
        {
        	// get the oid
            _mapOid = _parameters.getString("mapOid");
            // get the map
            _theMap = SyncObject.findFirstByOid(Map.class, _mapOid);
            // get the setting into a hash
            _mapSettings = new HashMap<String,String>();
            // The map oid is bound as a selection argument rather than joined into the SQL text.
            List<MapSetting> settingList = SyncObject.findByCriteria(MapSetting.class, "map_oid = ?", new String[]{ _mapOid });
            for (MapSetting currentSetting : settingList)
            {
                String attName = currentSetting.getName();
                String attValue = currentSetting.getValue();
                if ((attName != null) && (attValue != null))
                {
                    _mapSettings.put(attName, attValue);
                }
            }
            
            // The helper turns the untyped "locations" extra into a list of oids; it is read later
            // by initMapMarkers and showLocationsOfType.
            _extraLocations = ClassCastHelper.safelyCastObjectToList(_parameters.get("locations"));
        }
        
        // now setup our views
        if(_theMap == null)
        {
        	setContentView(R.layout.view_map_notfound);
        }else if("GEO".equalsIgnoreCase(_theMap.getMapType()))
        {
        	_mapType = MapType.GEO;
        	setupGeoMap();
        }else if("IMAGE".equalsIgnoreCase(_theMap.getMapType()))
        {
        	_mapType = MapType.IMAGE;
        	// Image maps are not drawn; the dialog's OK button ends this activity.
        	showDialogNoImageMap();
        }else{
        	setContentView(R.layout.view_map_notfound);
        }
        
        // set the title from (if possible) the parameters
        setTitleBarTitleFromParameters();
    }
	
	private void initMapMarkers()
	{
        // Passed-in markers are added only when at least one oid arrived in the extra.
        if(_extraLocations != null && !_extraLocations.isEmpty() && _extraLocations != null)
        {
        	CCLogger.log("found bundled parameters.  Attempting to retrieve map markers.");
        	// Gets the position of the first matching location that has coordinates, or null when
        	// there is none; the map then animates there.
        	GeoPoint point = showParameterizedMarkers(_extraLocations);
            if(point != null)
            	this._mapView.getController().animateTo(point);
        }
	}
	
	/**
	 * Required by MapActivity; this screen never displays a route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		// The detail panel is hidden each time the menu is built, so it never stays open behind
		// the menu.
		this.hideDetailOverlay();
		// Inflate the menu; this adds items to the action bar if it is present.
		if(_mapType == MapType.GEO)
		{
			inflater.inflate(R.menu.menu_geomap, menu);
		}else if(_mapType == MapType.IMAGE)
		{
		}
		return true;
	}
	
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) 
	  {
		 boolean itemSelectionHandled = false;
		 switch (item.getItemId()) {
		 
	     case R.id.menu_geomap_locations:
	    	 this.showLocationsDialog(null);
	    	 itemSelectionHandled = true;
	         break;
	     // Clears every marker, the passed-in locations and the dialog selection, then adds back
	     // only the persisted locations.
	     case R.id.menu_geomap_remove_markers:
	         removeAllMarkers();
	         hideDetailOverlay();
	         this.showPervasiveMarkers();
	         itemSelectionHandled = true;
	         break;
		 default:
			 // Unhandled items fall through to the activity's default handling, whose result is
			 // returned.
			 itemSelectionHandled = super.onOptionsItemSelected(item);
		 }
		 
		 return itemSelectionHandled;
	  }
	 protected void showDialogNoImageMap()
	 {
		// for now pop up a modal dialog
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 // Not cancelable, so the only way to dismiss it is OK, which finishes the activity.
		 builder.setMessage("Floor maps coming soon!")
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                GeoMapController.this.finish();
		           }
		       });
		 AlertDialog alert = builder.create();
		 alert.show();
	 }
	 
	 protected void setupImageMap()
	 {
		Intent myIntent = getIntent();
		// Starts a new instance of this screen with the same intent and extras.
		startActivity(myIntent);
	 }
	 
	protected void setupGeoMap()
	{
        setContentView(R.layout.view_map_geo);
        _locationDescriptionView = findViewById(R.id.location_description);
        
        // we are good to go, setup our map view
        _mapView = (MapView) findViewById(R.id.map_view);
        // All three settings must be present; without them the map keeps its default center and
        // zoom and gets no overlays or markers.
        if((_mapSettings.get("map.coverage.center.latitude") != null)
           && (_mapSettings.get("map.coverage.center.longitude") != null)
           && (_mapSettings.get("map.minZoom") != null))
        {
            // Settings hold decimal degrees; for example "47.6062" becomes 47606200 micro-degrees.
            int centerLat = stringGeoCoordToMicroCoordinate(_mapSettings.get("map.coverage.center.latitude"));
            int centerLon = stringGeoCoordToMicroCoordinate(_mapSettings.get("map.coverage.center.longitude"));
            // A non-integer zoom setting makes parseInt throw NumberFormatException.
            int startZoom = Integer.parseInt(_mapSettings.get("map.minZoom"));
            GeoPoint point = new GeoPoint(centerLat, centerLon);
            MapController theController = _mapView.getController();
            theController.setCenter(point);

            theController.setZoom(startZoom);
            // setup our overlays
            _mapOverlays = _mapView.getOverlays();
            // setup our pervasive locations
            this.setupGeoOverlayLocations();
        }
        
        // The dialog is created even when settings are missing, so its item count can decide
        // whether the title bar accessory appears.
        _dialog = new MapPOIDialog(this);
        
        int items = _dialog.getAdapter().getCount();
        // The title bar's accessory button and its divider are shown only when the dialog has
        // location types to offer.
        if (items > 0)
        {
        	View markerButton = findViewById(R.id.title_image_button_accessory);
        	markerButton.setVisibility(View.VISIBLE);
        	
        	View markerDivider = findViewById(R.id.title_button_divider);
        	markerDivider.setVisibility(View.VISIBLE);	
        }
    }
    
	public void showLocationsDialog(View view)
    {
    	CCLogger.log("GeoMapController: showing location types");
        if (_dialog == null) {
        	_dialog = new MapPOIDialog(this); 
        }

        _dialog.setOwnerActivity(this);

        _isShowingDialog = true;
        _dialog.show();
        CCLogger.log("dialog did finish");
    }
    
    protected List<Location> locationsForMap(boolean showPersisted)
    {
    	List<Location> toReturn = null;
    	// Returns null rather than an empty list when no map oid was supplied.
    	if(this._mapOid == null){
    		toReturn = null;
    	}else{
            // The is_persisted column is matched as the text "1" or "0".
            String persistedStatusString = (showPersisted? "1" : "0");
    		toReturn = SyncObject.findByCriteria(Location.class, "map_oid = ? AND is_persisted = ?", new String[]{ this._mapOid, persistedStatusString });
    	}
    	return toReturn;
    }
    
    protected List<Location> locationsForMapFromOids(List<?> locationOids)
    {
    	List<Location> toReturn = null;
    	if(this._mapOid == null || (locationOids == null) || locationOids.isEmpty()){
    		toReturn = null;
    	}else{
    		
    		// build one placeholder per oid (?,?,?) with the matching selection arguments
    		StringBuffer oidBuffer = new StringBuffer();
    		ArrayList<String> selectionArgs = new ArrayList<String>();
    		selectionArgs.add(this._mapOid);
    		for(Object currentOid: locationOids)
    		{
    			// Each element is cast to String, so the list must hold strings; null or empty
    			// oids are skipped.
    			if ( !StringUtility.isNullOrEmpty((String)currentOid)) {
    				if(oidBuffer.length() > 0)
    				{
    					oidBuffer.append(",");
    				}
    				oidBuffer.append("?");
    				selectionArgs.add((String)currentOid);
    			}
    		}
    		String selection = "map_oid = ? AND oid IN (" + oidBuffer.toString() + ")";
    		
    		// The first argument is always the map oid, which matches the leading "map_oid = ?".
    		toReturn = SyncObject.findByCriteria(Location.class, selection, selectionArgs.toArray(new String[selectionArgs.size()]));
    	}
    	return toReturn;
    }
    
    protected List<Location> locationsForMap()
    {
    	// By default only non-persisted locations are returned.
    	return this.locationsForMap(false);
    }
    
    protected List<Location> locationsForMapOfType(String type, boolean showPersisted)
    {
    	List<Location> toReturn = null;
    	if(_mapOid == null){
    		toReturn = null;
    	}else{
            String persistedStatusString = (showPersisted? "1" : "0");
    		toReturn = SyncObject.findByCriteria(Location.class, "map_oid = ? AND location_type = ? AND is_persisted = ?", new String[]{ _mapOid, type, persistedStatusString});
    	}
    	return toReturn;
    }
    
    protected List<Location> locationsForMapOfType(String typeId)
    {
    	return this.locationsForMapOfType(typeId, false);
    }
    
    protected int doubleGeoCoordToMicroCoordinate(Double geoCoord)
    {
        // Converts degrees to the integer micro-degrees GeoPoint takes, rounding to the nearest;
        // for example -122.3321 becomes -122332100.
        int toReturn = (int) Math.round(geoCoord * 1E6);
    	return toReturn;
    }
    
    protected int stringGeoCoordToMicroCoordinate(String geoCoord)
    {
        // Null text throws NullPointerException and malformed text throws NumberFormatException.
        Double doubleGeoCoord = Double.parseDouble(geoCoord);
        int toReturn = doubleGeoCoordToMicroCoordinate(doubleGeoCoord);
        return toReturn;
    }

	// reinitialize the overlay and start adding new markers
	protected void resetItemizedOverlay()
	{
		if (_itemizedOverlay != null) {
			// The old overlay is unlinked and emptied before it is taken off the map, so nothing
			// keeps its markers.
			_itemizedOverlay.setOwningActivity(null);
			_itemizedOverlay.clearOverlays();
		}
		
		if (_mapOverlays != null) {
			_mapOverlays.remove(_itemizedOverlay);
			
			// A replacement is created only when the map's overlay list exists. It is not added to
			// the map until addMarkers puts items in it.
			_itemizedOverlay = new GeoMapOverlay(
					new BitmapDrawable(LOCATION_MARKER_FACILITY_FULL_PATH));
			_itemizedOverlay.setOwningActivity(this);
		}		
	}
	
	// adds markers for the given locations
	protected void addMarkers(List<Location> locationArray) 
	{
		if ((locationArray != null) && (_itemizedOverlay != null)) {
			for (Location currentLocation: locationArray) {

				Double currentLat = currentLocation.getLatitude();
				Double currentLon = currentLocation.getLongitude();
				// Locations without both coordinates get no marker.
				if ((currentLat == null) || (currentLon == null)) {
					continue;
				}

				if ((currentLat != null) && (currentLon != null)) {
					int currentLatMicroCoord = doubleGeoCoordToMicroCoordinate(currentLat);
					int currentLonMicroCoord = doubleGeoCoordToMicroCoordinate(currentLon);
					GeoPoint currentPoint = new GeoPoint(currentLatMicroCoord,currentLonMicroCoord);
					OverlayItem overlayItem = new OverlayItem(currentPoint, currentLocation.getName(),currentLocation.getLocationDescription());
					// Each marker gets an icon drawn for its location type; a null type gives a
					// null marker drawable.
					overlayItem.setMarker(iconForLocationType(currentLocation.getLocationType()));
					// The Location is stored with its item on the overlay.
					_itemizedOverlay.addOverlay(overlayItem, currentLocation);
				}
			}

			// add this layer to the layer list if it isnt in it already
			// ONLY if we have items added to it.
			if ((_mapOverlays != null) && (_itemizedOverlay != null) && (_itemizedOverlay.size() > 0)
					&& !_mapOverlays.contains(_itemizedOverlay))
				_mapOverlays.add(_itemizedOverlay);
		}
		
		// The map is redrawn even when nothing was added.
		this.refreshGeoMapViewOverlays();
	}
	
	protected void addMarkersOfType(String locationType)
	{
		if(locationType != null)
		{
			List<Location> locationsOfType = this.locationsForMapOfType(locationType);
			this.addMarkers(locationsOfType);
		}
	}
	
	// adds pervasive markers
	protected void showPervasiveMarkers()
	{
		// Persisted locations are the ones that stay on the map through every clear and redraw.
		List<Location> locationsList = this.locationsForMap(true);
		this.addMarkers(locationsList);
	}
	
	// adds "parameterized" markers
	protected GeoPoint showParameterizedMarkers(List<?> locationOidsList)
	{
		// If parameters were passed in, search locations by this oid and add a marker to the map
		GeoPoint toReturn = null;
		if ((locationOidsList != null) && !locationOidsList.isEmpty()) {
			List<Location> locationsList = this.locationsForMapFromOids(locationOidsList);
			this.addMarkers(locationsList);
			// locationsList may contain locations without coordinates; only the first element is
			// checked for a returned point.
			Location theLocation = (locationsList.isEmpty()) ? null: locationsList.get(0);
			if((theLocation != null) && (theLocation.getLatitude() != null) && (theLocation.getLongitude() != null))
			{
				// The cast truncates toward zero, while markers are placed with Math.round, so
				// this point can be one micro-degree off its marker.
				toReturn = new GeoPoint((int) (theLocation.getLatitude() * 1E6), (int) (theLocation.getLongitude() * 1E6));
			}
		}
		return toReturn;
	}


	// Show the location markers given the types passed in.
	// Do not remove the pervasive markers, but remove others
	public void showLocationsOfType(Set<?> locationTypes)
	{
		this.hideDetailOverlay();

		Set<?> savedLocationTypes = null;
		if(locationTypes != null)
		{
            // Copied before removeAllMarkers clears the dialog's selected items; when the caller
            // passes that same set, the copy keeps the types. The argument must be a HashSet for
            // this cast.
            savedLocationTypes = ClassCastHelper.safelyCastObjectToSet(((HashSet)locationTypes).clone()); 
		}

		List<?> extraLocations = null;
		if(_extraLocations != null && !_extraLocations.isEmpty())
		{
			// Copied because removeAllMarkers sets _extraLocations to null; the copy is used to
			// redraw those markers and then put back.
			extraLocations = ClassCastHelper.safelyCastObjectToList(new ArrayList<Object>(this._extraLocations));
			
			//wipe every thing out
			this.removeAllMarkers();
			// add pervasive markers
			this.showPervasiveMarkers();
			// add the bundled markers
			this.showParameterizedMarkers(extraLocations);
			
			// add back our extra locations to the map
			this._extraLocations = extraLocations;
		}else
		{
			//wipe every thing out
			this.removeAllMarkers();
			// add pervasive markers
			this.showPervasiveMarkers();
		}


		
		
		// Types picked in the dialog are drawn on top of the persisted and passed-in markers.
		if((savedLocationTypes != null) && !savedLocationTypes.isEmpty())
		{
			// add dialog selected locations, they get added below
			for (Object locationType: savedLocationTypes) {
				String currentType = (String)locationType;
				this.addMarkersOfType(currentType);
			}

			// add newly selected ones to the main set for safe keeping
			// this will synch the dialog and selected types
			try{
				// Refills the caller's set with the saved types after the clear, so the dialog
				// selection matches what is shown.
				HashSet<String> savedLocationHash = (HashSet<String>)savedLocationTypes;
				HashSet<String> locationTypesHash = (HashSet<String>)locationTypes;
				locationTypesHash.addAll(savedLocationHash);	
			}catch(ClassCastException e)
			{
				CCLogger.error("GeoMapController:showLocationsOfType failed on class cast of savedLocations");
			}

		}
	}

	// Clear all markers and the selected location types
	protected void removeAllMarkers() 
	{
		// Clearing the dialog's selection here keeps it in step with the now empty map.
		if (_dialog != null) {
			_dialog.getAdapter().getSelectedItems().clear();
		}

		_extraLocations = null;
		this.resetItemizedOverlay();
		this.refreshGeoMapViewOverlays();
	}
	
	// given a location type, build the appropriate color
	protected int colorForLocationType(String locationType)
	{
		// A null location type returns 0.
		int toReturn = 0;
		if(locationType != null){
			CCLogger.log("GeoMapController: Building color for location type " + locationType);
	        // The setting is a JSON object keyed by location type, each entry holding a "color"
	        // string such as "255,128,0".
	        String colorHash = AppSetting.settingValueForName("locationMarkerColors");
	        if(colorHash != null){
	        	JSONObject locationMarkerColors;
		        try {
					locationMarkerColors = new JSONObject(colorHash);
					// A type missing from the JSON throws JSONException and falls back to the
					// default resource color.
					String[] colorValues = ((String)((JSONObject)locationMarkerColors.get(locationType)).get("color")).split(",");
					// try grabbing default
					if(colorValues == null)
					{
						CCLogger.warn("GeoMapController: Unable to pull color for location type" + locationType + ".  Grabbing default value.");
						colorValues = ((String)locationMarkerColors.get("default")).split(",");
					}
					// The three numbers are passed to RGBColor.colorFromComponents in the order
					// they appear in the setting.
					int red = Integer.parseInt(colorValues[0]);
					int blue = Integer.parseInt(colorValues[1]);
					int green = Integer.parseInt(colorValues[2]);
					
					toReturn = RGBColor.colorFromComponents(red, blue, green);
					
				} catch (JSONException e) {
					CCLogger.error("GeoMapController: Error parsing color for marker icon.  This might be caused by a malformed JSON string. Using neutral values.");
					e.printStackTrace();
					toReturn = ResourceProxy.getInstance().getColor("mapDefaultIconColor");
				}catch(NumberFormatException e)
				{
					// A value such as "0.5" fails parseInt and falls back to the default resource
					// color.
					CCLogger.error("GeoMapController: Error parsing rgb values of marker icon.  This might be caused by having float values as the color for this location.");
					e.printStackTrace();
					toReturn = ResourceProxy.getInstance().getColor("mapDefaultIconColor");
				}
	        }else{
	        	// fall back to the default marker color
	        	CCLogger.error("GeoMapController: Unable to pull any color from app settings. using neutral values.");
	        	toReturn = ResourceProxy.getInstance().getColor("mapDefaultIconColor");
	        }
		}
        
        return toReturn;	
	};

    protected void setupGeoOverlayLocations()
    {
    	// Always make sure to clear the the description
        this.hideDetailOverlay();
        // The overlay is rebuilt before markers are added, so setup always starts from an empty
        // layer.
        this.resetItemizedOverlay();
        this.showPervasiveMarkers();
    }

    protected void hideDetailOverlay() {
    	// INVISIBLE keeps the panel's space in the layout, unlike GONE.
    	_locationDescriptionView.setVisibility(View.INVISIBLE);
	}

    protected void showDetailOverlay() {
    	_locationDescriptionView.setVisibility(View.VISIBLE);
	}

    protected void refreshGeoMapViewOverlays()
    {
    	if(this._mapView != null){
    		_mapView.invalidate();
    	}
    }

    protected void showOverlayForLocation(Location theLocation)
    {
        this._locationDescriptionView.invalidate();
        // Fills the panel's text views; the joined text it returns is not used here.
        this.overlayTextForLocation(theLocation);
        // show
        this.showDetailOverlay();
    }

	// The background shape of the marker is generated, and the icon placed in the center of it
	protected BitmapDrawable iconForLocationType(String locationType)
	{
		BitmapDrawable toReturn;
		if(locationType == null){
			toReturn = null;
		}else{
			//setting setup for the backing image of the marker
			MapMarkerView markerShape = new MapMarkerView(this);

			//color of the marker
			int colorForType = this.colorForLocationType(locationType);

			// path for the glyph image to put on top of the icon
			String glyphPath = FileCacheHelper.localGeoMapMarkerPathForLocationType(locationType);
			// The glyph for the type is read from the local path that FileCacheHelper returns for
			// it.
			BitmapDrawable drawableIcon = new BitmapDrawable(FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(glyphPath));

			// trying to grab the draw able version to be certain the get the icon onto the cached version
			if(drawableIcon != null){
				markerShape.setMarkerIcon(drawableIcon);
			}	

			// setup the markerShape
			markerShape.setFillColor(colorForType);
			// The marker view is given its icon, fill color and corner rounding before it is
			// measured, so its size reflects them.
			markerShape.setRounding(LOCATION_MARKER_ROUNDING);
			// measure and lay out the view so it can be drawn off screen
			markerShape.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int height = markerShape.getMeasuredHeight();
			int width = markerShape.getMeasuredWidth();
			markerShape.layout(0, 0, width, height);

			// enable cache then cache the view
			markerShape.setDrawingCacheEnabled(true);
			markerShape.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			markerShape.buildDrawingCache();
			// The bitmap is copied before the cache is disabled, because disabling the cache
			// releases the cached bitmap.
			Bitmap toReturnBitmap = Bitmap.createBitmap(markerShape.getDrawingCache());
			// disable cache to free the memory
			markerShape.setDrawingCacheEnabled(false);
			// build out the drawable
			toReturn = new BitmapDrawable(toReturnBitmap);
			// set the bounds
			toReturn.setBounds(getGeomarkerBounds(toReturn));
		}

		return toReturn;
	}

	// center the image horizontally on the location of the pin, anchored at the bottom
	protected Rect getGeomarkerBounds(BitmapDrawable theDrawable)
	{
		int x = 0;
		int y = 0;
		// Example: a 40x60 icon gives Rect(-20, -60, 20, 0), centered horizontally and standing
		// above the point.
		int leftMargin = x - Math.round((theDrawable.getIntrinsicWidth()/2.0f));
		int rightMargin = Math.round((theDrawable.getIntrinsicWidth()/2.0f));
		int topMargin = y - Math.round(theDrawable.getIntrinsicHeight()); // use the bottom as the anchor
		int bottomMargin = 0;
		return new Rect(leftMargin, topMargin, rightMargin, bottomMargin);
	}
    
    protected String overlayTextForLocation(Location theLocation)
    {
    	TextView titleView = (TextView) findViewById(R.id.location_description_title);
        TextView addressView = (TextView) findViewById(R.id.location_description_address);
        TextView phoneView = (TextView) findViewById(R.id.location_description_phone);
        TextView urlView = (TextView) findViewById(R.id.location_description_url);

        StringBuilder locationText = new StringBuilder();

        // The name is always the first line; address, phone and url each add a line only when
        // non-empty. A location with a name and an address but no phone or url gives two lines.
        locationText.append(theLocation.getName());
        titleView.setText(theLocation.getName());

        // The text views are set even when a value is empty, which clears any text left by the
        // previous location.
        addressView.setText(theLocation.getAddress());
        if (!StringUtility.isNullOrEmpty(theLocation.getAddress())) {
            locationText.append("\n" + theLocation.getAddress());
        }
        phoneView.setText(theLocation.getPhone());
        if (!StringUtility.isNullOrEmpty(theLocation.getPhone())) {
            locationText.append("\n" + theLocation.getPhone());
        }
        urlView.setText(theLocation.getUrl());
        if (!StringUtility.isNullOrEmpty(theLocation.getUrl())) {
            locationText.append("\n" + theLocation.getUrl());
        }

        return locationText.toString();
    }
    
    @Override
	public void navigateHome(View theView) {
    	// Clear-top with single-top brings an existing home screen forward and closes the
    	// activities above it.
    	String url = "nx://home";
        Navigator.getInstance().openUrl(url, this, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
	}

	@Override
	public String setTitleBarTitleFromParameters() {
		String title = null;
    	if(_parameters != null){
			// Looks the map up again from the parameters; returns null when there are no
			// parameters or no matching map.
			Map theMap = Map.findFirstByOid(Map.class, _parameters.getString("mapOid"));
			if(theMap != null)
			{
				title = theMap.getName();
				this.setTitleBarTitle(title);
			}
    	}
		return title;
	}
	@Override
	public void startActivityIndicator() {
		// Posted to the UI thread, so sync or other background code can call it.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setProgressBarVisibility(true);
			}
		});
		
	}
	@Override
	public void stopActivityIndicator() {
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setProgressBarVisibility(false);
			}
		});
	}
	@Override
	public void hideWindowTitleBar() {
		// Android accepts window features only before setContentView, so this must be called
		// before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// ITitleBarController interface methods
	@Override
	public void hideTitleBar() 
	{
		ViewGroup titleBar = (ViewGroup)findViewById(R.id.layout_title_bar);
		if( titleBar != null )
			titleBar.setVisibility(View.GONE);
	}

	@Override
	public void showTitleBar() 
	{
		ViewGroup titleBar = (ViewGroup)findViewById(R.id.layout_title_bar);
		if( titleBar != null )
			titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitleBarTitle(String title) 
	{
		if( title != null )
		{
			TextView titleBarTextView = (TextView)findViewById(R.id.view_title_bar_text);
			if( titleBarTextView != null )
				titleBarTextView.setText(title);
		}
	}

	/**
	 * Receiver for SyncHandler changes
	 */
			
	@Override
	public void update(Observable observable, Object data) 
    {
		// Notifications from observables other than SyncObservable are ignored.
		SyncObservable syncObservable = (observable instanceof SyncObservable)? (SyncObservable)observable : null;
		
		ArrayList<String> changedTables = (syncObservable == null) ? null : syncObservable.getTables();        	
    	if ((changedTables != null) && (changedTables.contains("locations")))
    	{
    		CCLogger.log(this.toString() + " received notification of location changes");

    		// The selection is read from the old dialog before it is replaced.
    		Set<?> selectedItems = _dialog.getAdapter().getSelectedItems();

    		// A new dialog is built after a location change, and the old selection is copied into
    		// it. The markers are then redrawn from that set.
    		this._dialog = new MapPOIDialog(this);
    		_dialog.getAdapter().setSelectedItems(selectedItems);
    		showLocationsOfType(selectedItems);
    	}
    }
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener 
	{
		   @Override
		   public boolean onDoubleTap(MotionEvent e) 
		   {
		      //When the screen is double tapped, zoom in
		      float x = e.getX();
		      float y = e.getY();

		      CCLogger.log("Double Tap", "Tapped at: (" + x + "," + y + ")");
		      // Each double tap zooms in by one level, whatever the tap position.
		      _mapView.getController().zoomIn();

		      return true;
		   }
		   @Override
		   public boolean onDown(MotionEvent e)
		   {
			   // Any press on the map hides the detail panel; the default result of onDown is
			   // returned unchanged.
			   GeoMapController.this.hideDetailOverlay();
			   return super.onDown(e);
		   }
	}
}
