/*
 * A SimpleAdapter over a list of maps. From API level 8 on, a row whose map has is_sponsor equal
 * to "1" gets the highlight layout and every other row gets the standard layout. getView inflates
 * the layout it needs, tags the view with its type, and lets SimpleAdapter bind the from/to
 * fields. It then hides an empty subtitle and sets up the favorite control. setTableName passes
 * the table name on to FavoriteHelper.
 */
package com.pelnenix.swc2012.client.model.list;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FavoriteHelper;
import com.pelnenix.util.StringUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightListAdapter extends SimpleAdapter {
	private LayoutInflater _inflater;
	protected String _tableName;
	private FavoriteHelper _favoriteHelper;
	
	private static final int TYPE_STANDARD = 0;
	private static final int TYPE_HIGHILIGHT = 1;
	/**
	 * From this API level on, rows use two view types. Below it, the adapter keeps SimpleAdapter's
	 * single type and the resource given to the constructor.
	 */
	private static final int MIN_SDK_FOR_DIVIDED_LISTS = 8;

	
	public HighlightListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to); 
		_inflater = LayoutInflater.from(context);
		_favoriteHelper = new FavoriteHelper();
	}
	
	public void setTableName(String tableName){
		if(tableName != _tableName){
			_tableName = tableName;
			_favoriteHelper.setTableName(_tableName);
		}
	}
	
	public String getTableName(){
		return _tableName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    int type = getItemViewType(position);
	    
	    // A fresh layout is inflated when there is no recycled view or when the recycled view's
	    // Integer tag names the other type. On older API levels, convertView passes unchanged to
	    // SimpleAdapter.
	    if( Build.VERSION.SDK_INT >= MIN_SDK_FOR_DIVIDED_LISTS &&
	    	( (convertView == null) ||
	    			!( ((Integer)convertView.getTag()).equals(type)) ) ) {
	      switch (type) {
	        case TYPE_STANDARD:
	            convertView = _inflater.inflate(R.layout.list_item_complex, null);
	            convertView.setTag(TYPE_STANDARD);
	            break;
	        case TYPE_HIGHILIGHT:
	            convertView = _inflater.inflate(R.layout.list_item_complex_highlight, null);
	            convertView.setTag(TYPE_HIGHILIGHT);
	            break;
	      }
	    } 
	    
	    // SimpleAdapter binds the from/to columns into the view it is given, and inflates the
	    // constructor's resource only when that view is null.
	    View view = super.getView(position, convertView, parent);
	    
        TextView subtitleView = (TextView)view.findViewById(R.id.list_item_subtitle);
        
        // Every row layout needs a list_item_subtitle view, since it is read without a null check.
        // An empty subtitle is set to GONE so it takes no space. VISIBLE is restored explicitly
        // because a recycled view may have been hidden.
        if(StringUtility.isNullOrEmpty(subtitleView.getText().toString()) ) {
        	subtitleView.setVisibility(View.GONE);
        } else {
        	subtitleView.setVisibility(View.VISIBLE);
        }
        
        Object object = getItem(position);
        _favoriteHelper.setupFavorite(this, object, view, position);
	    return view;
	}
	
	@Override 
	public int getViewTypeCount(){
		return  (Build.VERSION.SDK_INT >= MIN_SDK_FOR_DIVIDED_LISTS) ? 2 : 
				 super.getViewTypeCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_STANDARD;
		
	  if( Build.VERSION.SDK_INT >= MIN_SDK_FOR_DIVIDED_LISTS) {
		Object item = getItem(position);
	    String isSponsor = null;
	    if(item instanceof HashMap) {
	    	// Only HashMap items are checked. A value of "1", in any case, marks a sponsor row; a
	    	// missing, empty or other value keeps the row standard.
	    	isSponsor = (String)((HashMap)item).get("is_sponsor");
	    	if(!StringUtility.isNullOrEmpty(isSponsor) && isSponsor.equalsIgnoreCase("1")) {
	    		type = TYPE_HIGHILIGHT;
	    	}
	    }
	  } else {
		  type = super.getItemViewType(position);
	  }
	  
	  return type;
	}

}
