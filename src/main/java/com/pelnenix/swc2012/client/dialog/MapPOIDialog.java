/*
 * Lets the user choose which location types to show on a map. The list is filled from the distinct
 * location_type values of unpersisted rows in the locations table. Done passes the adapter's
 * selected items to the hosting GeoMapController and dismisses. Cancel only closes the dialog.
 * Both paths clear the controller's _isShowingDialog flag, so the Context given to the constructor
 * must be a GeoMapController or those casts throw. Each show() invalidates the list so the views
 * redraw.
 */
package com.pelnenix.swc2012.client.dialog;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.map.GeoMapController;
import com.pelnenix.swc2012.client.controller.map.MapPOIListAdapter;
import com.pelnenix.swc2012.client.helper.DatabaseQueryHelper;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MapPOIDialog extends Dialog implements DialogInterface.OnClickListener,
                                                    SearchManager.OnCancelListener,
                                                    SearchManager.OnDismissListener {
	
	/**
	 * Built once by getAdapter and then reused. done reads this field directly and relies on the
	 * constructor having created it.
	 */
	protected MapPOIListAdapter     _adapter;
	/**
	 * Kept so cancel and done can cast it to GeoMapController.
	 */
	protected Context               _context;
	
	private static final String LOCATION_TYPE = "location_type";
	
    /**
     * Returns each type once, looking only at rows with is_persisted = 0.
     */
    protected static final String query = "select distinct location_type from locations where is_persisted = 0";
	
	/** 
	 * Constructor for the dialog
	 */
	public MapPOIDialog(Context context) {
		super(context);
		CCLogger.log("MapPOIDialog:  constructing dialog");
		_context = context;
		
		setContentView(R.layout.dialog_geomap_location_types);

		// Set the POI list adapter:
		ListView listView = (ListView)findViewById(R.id.dialog_geomap_location_types_list_view);
		// Both calls get the same cached instance, so the adapter is also the item-click handler
		// that tracks the selection.
		listView.setAdapter(this.getAdapter());
		listView.setOnItemClickListener(this.getAdapter());

		setTitle("Locations");

		// Handler to dismiss the dialog
		Button cancelButton = (Button)findViewById(R.id.dialog_geomap_location_types_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
	    });
		
		// Handler to apply the selection
		Button doneButton = (Button)findViewById(R.id.dialog_geomap_location_types_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				done();
			}
	    });
	}
	
	public MapPOIListAdapter getAdapter()
	{
		// The database query runs only on the first call; later calls return the same adapter
		// without reloading.
		if(_adapter == null)
		{
			// Initialize the POI list adapter
			List<ContentValues> results  = DatabaseQueryHelper.resultsForQuery(query);
			LinkedList<HashMap<String, ?>> locationTypes = new LinkedList<HashMap<String, ?>>();
		    
			// A null result gives an empty list, and the adapter is still created.
			if(results != null)
		    {
		       	for(ContentValues row : results)
		       	{
		       		String type = (String)row.get(LOCATION_TYPE);
		       		// Rows with no type are skipped, so rows "food", null and "stage" give two
		       		// entries.
		       		if(type != null)
		       		{
			       		HashMap<String, String> newEntry = new HashMap<String, String>();
			       		newEntry.put(LOCATION_TYPE, type);
			       		locationTypes.add(newEntry);
		       		}
		       	}
		    }
		    
		    // Each entry's location_type value is shown in the poi_image_item_text view of the
		    // poi_image_item row layout.
		    String[] from = new String[] {LOCATION_TYPE}; // columns in the db
		    int[] to = new int[] {R.id.poi_image_item_text};  // fields in the ui
			_adapter = new MapPOIListAdapter(getContext(), locationTypes, R.layout.poi_image_item, from, to);
		}
		
		return _adapter;
	}

	@Override
	public void onDismiss() {
		CCLogger.log("MapPOIDialog: Dialog will dismiss");
	}
	
	/**
	 * Calls dismiss() when the dialog is cancelled.
	 */
	@Override
	public void onCancel() {
		CCLogger.log("MapPOIDialog: Cancel was selected");
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		CCLogger.log("MapPOIDialog: click action occured");
	}
	
	/**
	 * Clears the controller's dialog flag and cancels the dialog.
	 */
	@Override
	public void cancel() {
		((GeoMapController)_context)._isShowingDialog = false;
		// The controller flag is cleared first, so it is reset even though super.cancel then
		// closes the dialog.
		super.cancel();
	}

	/**
	 * Load the venue map with POI's of the type selected by the user
	 */
	public void done() {
		((GeoMapController)_context)._isShowingDialog = false;
		CCLogger.log("MapPOIDialog: Done was selected.  Updating Map view.");
		((GeoMapController)_context).showLocationsOfType(_adapter.getSelectedItems());
		// Dismisses only after the map has been handed the selection.
		dismiss();
	}

	@Override
	public void show(){
		super.show();
		// Invalidation runs after super.show so the list redraws each time the dialog opens. The
		// data is not queried again because the adapter is cached.
		this.getAdapter().notifyDataSetInvalidated();
	}
}
