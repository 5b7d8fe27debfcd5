package com.pelnenix.swc2012.client.controller.map;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.util.CCLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/******************************************************************************
 * 
 *	MapPOIListAdapter
 * 
 *	This class manages the displayed POI items and supplies view data for the 
 *  POI picker dialog.
 * 
 *****************************************************************************/
public class MapPOIListAdapter extends SimpleAdapter 
							   implements AdapterView.OnItemClickListener
{
	//
	//	Constants
	//
	private static final String LOCATION_TYPE = "location_type";
	
	//
	//	Member Variables
	//
	public Set<?> _selectedItems;  // set of checked POI locationTypes
	
	
	//---------------------------------------------------------------------------
	//
	//	Setup
	//
	//---------------------------------------------------------------------------

	public MapPOIListAdapter(Context pContext, List<? extends Map<String, ?>> pData, int pResource, String[] pFrom, int[] pTo)
	{
		super(pContext, pData, pResource, pFrom, pTo);
		
		// The selection set is created lazily by getSelectedItems.
		_selectedItems = null;
	}
	
	/**
	 * Never returns null: the first call creates an empty HashSet of Strings.
	 */
	public Set<?> getSelectedItems()
	{
		if (_selectedItems == null)
		{
			_selectedItems = new HashSet<String>();
		}
		
		return _selectedItems;
	}
	
	/**
	 * A null argument keeps the current set. The given set is stored as is, so later toggles
	 * change the caller's set.
	 */
	public void setSelectedItems( Set<?> pSavedLocations )
	{
		if (pSavedLocations != null)
		{
			_selectedItems = pSavedLocations;
		}
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		// get view
		View tItem = super.getView(pPosition, pConvertView, pParent);
		ImageView tImageIcon = (ImageView) tItem.findViewById(R.id.poi_image_item_icon);
		
		// get the location type at position
		String tLocationType = locationTypeAtPosition(pPosition);
		
		if (tLocationType != null)
		{				
			// update the image icon view
			String tThumbImagePath = FileCacheHelper.localGeoMapIconPathForLocationType(tLocationType);
			BitmapDrawable tDrawable =  FileCacheHelper.getInstance().loadBitmapImage(tThumbImagePath, tItem.getContext());
			tImageIcon.setImageDrawable(tDrawable);
			
			// check for selected status
			boolean tPoiIsSelected = selectedItemscontainItemAtPosition(pPosition);
			// The check state is set on every bind because recycled convert views keep the
			// previous row's check mark.
			setChecked(tPoiIsSelected, tItem);
		}
		else
		{
			// poi is invalid, set image to empty
			tImageIcon.setImageDrawable(null);
		}
		
		return tItem;
	}
	
	
	//---------------------------------------------------------------------------
	//
	//	Item Interaction
	//
	//---------------------------------------------------------------------------

	public void onItemClick(AdapterView<?> pAdapterView, View pItemView, int pIndex, long pId)
	{
		// get the location type at position
		String tLocationType = locationTypeAtPosition(pIndex);
		
		if (tLocationType != null)
		{
			// found an item
			CCLogger.log("MapPOIDialog: " + tLocationType + " list item was selected");
			
			// toggle selection
			if (selectedItemscontainItemAtPosition(pIndex))
			{
				// deselect
				getSelectedItems().remove(tLocationType);
			}
			else
			{
				// select
				@SuppressWarnings("unchecked")
				HashSet<String> tSet = (HashSet<String>) getSelectedItems();
				// Requires the selection set to be a HashSet of Strings, including any set passed
				// to setSelectedItems; other types make this cast throw.
				tSet.add(tLocationType);
			}
		}
		else
		{
			// error
			CCLogger.error("MapPOIDialog: ERROR.  Invalid position in locationTypes set.");
		}
		
		// update selection state
		boolean tPoiIsSelected = selectedItemscontainItemAtPosition(pIndex);
		// The check mark is reread from the set after the toggle, so the row matches the set even
		// when no location type was found.
		setChecked(tPoiIsSelected, pItemView);

	}
	
	public void setChecked(boolean pCheck, View pItemView)
	{
		// get check mark
		CheckBox tCheckMark = (CheckBox) pItemView.findViewById(R.id.poi_image_item_check_mark);
		
		// check or uncheck
		if(pCheck)
		{
			tCheckMark.setChecked(true);
			CCLogger.log("item checked");
		}
		else
		{
			tCheckMark.setChecked(false);
			CCLogger.log("item unchecked");
		}

	}
	
	
	//---------------------------------------------------------------------------
	//
	//	Utility
	//
	//---------------------------------------------------------------------------

	public boolean selectedItemscontainItemAtPosition(int pPosition)
	{
		return getSelectedItems().contains(locationTypeAtPosition(pPosition));
	}
	
	/**
	 * Returns null when the position has no item or its map lacks "location_type". A non-String
	 * value makes the cast throw.
	 */
	public String locationTypeAtPosition(int pPosition)
	{
		String tLocationType = null;
		
		// check if the position at the list view corresponds to a valid location type
		Object tItem = getItem(pPosition);
		if (tItem != null)
		{
			@SuppressWarnings("unchecked") 
			Map<String, ?> tLocationValues = (Map<String, ?>) tItem;
			
			tLocationType = (String) tLocationValues.get(LOCATION_TYPE);
		}
		
		return tLocationType;
	}
	
}
