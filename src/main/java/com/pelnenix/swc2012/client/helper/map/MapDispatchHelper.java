package com.pelnenix.swc2012.client.helper.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.controller.map.GeoMapController;
import com.pelnenix.swc2012.client.controller.map.ImageMapController;
import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Routes a map or location oid to the map controller that fits the map's type.
 */
public class MapDispatchHelper extends Activity {
	String _oid;
	String _tableName;
	String _mapOid;
	/**
	 * Extras forwarded to the chosen controller, built from the URL query or taken from the
	 * intent.
	 */
	Bundle _intentExtras;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keep a copy of the oid and tableName in an instance variable for re-use.
        parseParameters();
        
        // parseParameters may already have called finish, but onCreate keeps running. A missing
        // oid, including the no-intent case, ends up here.
        if (StringUtility.isNullOrEmpty(_oid)) {
        	// Log an error message if one of the parameters wasn't passed in.
        	CCLogger.error("MapDispatchHelper:onCreate we expected an oid, but received none");
        	
        	// Terminate this activity since it won't do anything anyway.
        	finish();
        } else {        	
        	// Find the map we want to work with.
    		Map map = null;
    		
    		// Check the information passed in for a map or a location.
    		if ("locations".equals(_tableName)) {
    			// Log that the request is being routed.
    			CCLogger.log("MapDispatchHelper:onCreate sending to ImageMapController " + _oid);
    			
    			// Make sure that we were able to locate the location in the database.
    			Location location = Location.findFirstByOid(Location.class, _oid);
    			
    			if (location == null) {
    				dismissWithErrorMessage("no locations and no map found");
    				return;
    			}
    			
    			// Find the map based on the oid. Validate that it was found.
    			map = Map.findFirstByOid(Map.class, location.getMapOid());
    			
    			if (map == null) {
    				dismissWithErrorMessage("map not found");
    				return;
    			}
    			
    			// Keep the oid for the map around in an instance variable.
    			_mapOid = map.getOid();
    			
    			// Indicate the location to be highlighted since this matches our expectations.
    			ArrayList<String> locations = new ArrayList<String>();
    			// The location oid is passed as a one-item list so the controller can highlight
    			// it.
    			locations.add(_oid);
    			_intentExtras.putStringArrayList("locations", locations);
    		} else {
    			// Fall back to using this as the area map oid.
    			_mapOid = _oid;
    			
    			// Any other tableName, including none, treats the oid as a map oid.
    			map = Map.findFirstByOid(Map.class, _mapOid);
    			
    			if (map == null) {
    				dismissWithErrorMessage("area map not found");
    				return;
    			}
    		}
    		
    		// Fix the mapOid and remove the oid parameter in the extras Bundle.
    		_intentExtras.remove("oid");
    		// Both branches reach this point, so the controller always gets the map oid here, even
    		// when oid named a location.
    		_intentExtras.putString("mapOid", _mapOid);
    		
    		// Look at the map type to determine which type of map controller to use.
        	String mapType = map.getMapType();
        	
        	// Choose the controller class for the map type.
    		Class<? extends Activity> dispatchClass = null;
    		// The type is compared ignoring case, unlike ImageMapHelper, which checks "IMAGE"
    		// exactly.
    		if ("IMAGE".equalsIgnoreCase(mapType)) {
    			dispatchClass = ImageMapController.class;
    		} else if ("GEO".equalsIgnoreCase(mapType)) {
    			dispatchClass = GeoMapController.class;
    		} else {
    			dismissWithErrorMessage("we don't know how to handle this");
    			return;
    		}
    		
    		// Create an intent that we're going to use to kick off navigation.
    		Intent intent = new Intent(ApplicationDelegate.getContext(), dispatchClass);
    		
    		// Pass along the data as extras in the bundle (which should include the mapOid).
    		intent.putExtras(_intentExtras);
    		
    		// Start the chosen map controller.
    		startActivity(intent);
    		
    		// End ourself since we won't be displayed again.
    		finish();
        }
    }
    
    /**
     * Query parameters from the data URL take priority. The intent extras are used only when there
     * is no URL or it yields no parameters.
     */
    protected void parseParameters() {
    	// Get the parameters passed in.
        Intent intent = getIntent();
        Hashtable<String, String> dataHash = null;
        
        // See if there's paramters to parse.
        if (intent == null) {
        	// No parameters so log an error message.
        	CCLogger.log("MapDispatachHelper:parseParameters no intent found");
        	
        	// Terminate this activity since it won't do anything.
        	finish();
        } else {
        	// Extract the parameters based upon how we were called.
        	String dataString = intent.getDataString();
        	
        	if (dataString == null) {
    			// No parameters found, so log that fact.
    			CCLogger.log("MapDispatchHelper:parseParameters no data string url");
    		} else {
    			// We have a url string, so parse it into its query parameters.
    			dataHash = Navigator.parseQueryParameters(dataString);
    		}
        	
        	// Use the parsed data hash if there was one, or fall back to using the extras.
        	if (dataHash != null && !dataHash.isEmpty()) {
	        	// Use the data hash to fetch parameter information.
	        	_oid = dataHash.get("oid");
	        	_tableName = dataHash.get("tableName");
	        	
	        	// Construct the bundle that we're going to pass on to the final destination.
	        	_intentExtras = new Bundle();
	        	
	        	// Fill the bundle with the contents of the data hash.
	        	Set<Entry<String, String>> entries = dataHash.entrySet();
	        	// Every query parameter, oid and tableName included, is copied as a string.
	        	// onCreate removes oid afterwards.
	        	for (Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
	        		Entry<String, String> currentEntry = iterator.next();
	        		String currentKey = currentEntry.getKey();
	        		String currentValue = currentEntry.getValue();
	        		_intentExtras.putString(currentKey, currentValue);
	        	}
        	} else {
        		// Use the intent extras since parsing the data string has failed..
        		_intentExtras = intent.getExtras();
        		if (_intentExtras == null) {
        			_intentExtras = new Bundle();
        		}
        		_oid = _intentExtras.getString("oid");
        		_tableName = _intentExtras.getString("tableName");
        	}
        }
    }
    
    /**
     * finish does not stop onCreate, so callers must return right after this.
     */
    protected void dismissWithErrorMessage(String message) {
    	String completeMessage = "MapDispatchHelper:onCreate " + message;
    	
    	// Log for debugging reasons.
    	CCLogger.error(completeMessage);
    	
    	// Alert the user with a toast that something went wrong.
    	Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
    	// Shown at the top of the screen, 20 pixels down.
    	toast.setGravity(Gravity.TOP, 0, 20);
    	toast.show();
    	
    	// Terminate this activity since it won't do anything anyway.
    	finish();
	}
}
