/*
 * A cursor adapter that draws each list row as one of two cell types. getItemViewType marks a row
 * as highlight when its item is a MergeCursor with a tableName column, and as standard otherwise.
 * getView reuses a view of the matching type, or inflates one, and fills its title. A highlight
 * row takes its title from the column that the inline field query map names for that row's table.
 * A standard row takes it from the first "from" column. Every bound view is then passed to
 * FavoriteHelper.
 */
package com.pelnenix.swc2012.client.model.list;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MergeCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FavoriteHelper;

import java.util.HashMap;
import java.util.Hashtable;

public class HighlightCursorAdapter extends SimpleCursorAdapter {
	private LayoutInflater _inflater;
	/**
	 * Maps a table name to a map of display keys, such as displayTitleFieldName, to column names.
	 * Only highlight rows read it.
	 */
	private Hashtable<String, Hashtable<String, String>> _inlineFieldQueries;
	
	/**
	 * Holds at most one stashed view per cell type, because put replaces any earlier view stored
	 * under the same type.
	 */
	private HashMap<CellType, View> _viewReuseMap;
	private FavoriteHelper _favoriteHelper;
	/**
	 * Each instance holds its own key, taken from the first column of its own "from" array.
	 */
	private String _standardCellTitleKey;
	
	private static final String TABLE_NAME_KEY = "tableName";
	private static final String DISPLAY_TITLE_FIELD_KEY = "displayTitleFieldName";
	private static final String DISPLAY_SUBTITLE_FIELD_KEY = "displaySubtitleFieldName";
	
	public HighlightCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		_inflater = LayoutInflater.from(context);
		_favoriteHelper = new FavoriteHelper();
		_viewReuseMap = new HashMap<CellType, View>();
		
		// An empty from array leaves the title key unset.
		if( from.length > 0 ) {
			_standardCellTitleKey = from[0];
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// getItemViewType returns an ordinal, which is mapped back to the enum here so the switch
		// below can pick a layout.
		CellType type = getCellTypeFromInt( getItemViewType(position) );
		
		ViewHolder convertViewHolder = null;
		if( convertView !=  null ){
			convertViewHolder = (ViewHolder) convertView.getTag();
		}
				
		/*
		 * The recycled view may be of the wrong cell type; stash it for later
		 * reuse and take a view of the right type from the reuse map instead.
		 */
		if( (convertViewHolder != null ) && 
				convertViewHolder.type != type ){
			
			//Stash the mismatched view for later reuse
			if( (convertView != null) && (convertViewHolder.type != null) ) {
				_viewReuseMap.put( convertViewHolder.type, convertView );
			}
			
			//Pop another view if there is one.
			convertView = _viewReuseMap.get( type );
			// Removing the view right after getting it hands that view to only one row. A null
			// result leaves convertView null, so a new view is inflated below.
			_viewReuseMap.remove(type);
		}
		
		ViewHolder holder;
		
		if(convertView == null){			
			holder = new ViewHolder();
			
			switch (type) {
			case TYPE_HIGHLIGHT:
	            convertView = _inflater.inflate(R.layout.list_item_simple_highlight, null);
	            
	            holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
				break;
			case TYPE_STANDARD:
				convertView = _inflater.inflate(R.layout.list_item_simple, null);
				holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
				break;
		}
			
			
			// The holder is stored as the tag so that a recycled view's title TextView is found
			// without another findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		
		// CursorAdapter.getItem returns the cursor moved to this position, so the column reads
		// below see this row's values.
		final Object item = getItem(position);
        String displayTitle = null;
        AbstractCursor cursor = (AbstractCursor) item;
		if(type == CellType.TYPE_HIGHLIGHT) {
			int tableNameKey = cursor.getColumnIndex(TABLE_NAME_KEY);

			String tableName = null;
			if(tableNameKey >= 0) {
				tableName = cursor.getString(tableNameKey);				
			}
			
			Hashtable<String, String> inlineMap = null;
			if( tableName != null) {
				// _inlineFieldQueries is read without a null check. It therefore has to be set
				// through setInlineFieldQueries before any highlight row that has a tableName is
				// bound.
				inlineMap = _inlineFieldQueries.get(tableName);
			}
			
			// For example, if tableName "x" maps to {displayTitleFieldName: "name"}, the title is
			// read from the cursor's "name" column. A missing map, key or column leaves the title
			// null.
			if(inlineMap != null) {
				String titleKey = inlineMap.get(DISPLAY_TITLE_FIELD_KEY);
				if(titleKey != null) {
					int index = cursor.getColumnIndex(titleKey);
					if(index >= 0) {
						displayTitle = cursor.getString(index);
					}
				}
			}

		} else {
			int index = cursor.getColumnIndex(_standardCellTitleKey);
			if(index >= 0) {
				displayTitle = cursor.getString(index);				
			}
		}
		
		// An empty title overwrites any text left over from the row this view showed before.
		if(displayTitle == null) {
			displayTitle = "";
		}
		
		if(holder.title != null) {
			holder.title.setText(displayTitle);
		}
		
	     _favoriteHelper.setupFavorite(this, item, convertView, position);
	     
		return convertView;
	}

	@Override 
	public int getViewTypeCount() {
		// This count has to cover both ordinals that getItemViewType returns, 0 and 1.
		return 2; //Highlight and standard
	}
	
    @Override
    public int getItemViewType(int position) {
    	Object item = getItem(position);
    	
    	// Only a MergeCursor that has a tableName column counts as a highlight row; every other
    	// item is a standard row.
    	if(item instanceof  MergeCursor) {
	    	MergeCursor mergeCursor = (MergeCursor)item;
	    	int index = mergeCursor.getColumnIndex(TABLE_NAME_KEY);
	    	if(index >= 0) {
	    		//If table name exists, then we have a multi table lookup
	    		return CellType.TYPE_HIGHLIGHT.ordinal();
	    	}
    	}

      return CellType.TYPE_STANDARD.ordinal();
    }
    
    public void setInlineFieldQueries(Hashtable<String, Hashtable<String, String>> inlineQueries) {
    	_inlineFieldQueries = inlineQueries;
    }
    
    public Hashtable<String, Hashtable<String, String>> getInlineFieldQueries() {
    	return _inlineFieldQueries;
    }

	/**
	 * Maps an ordinal back to its enum value: 0 gives TYPE_STANDARD, 1 gives TYPE_HIGHLIGHT, and
	 * any other int gives null.
	 */
	public static CellType getCellTypeFromInt(int typeAsInt){
		CellType type = null;
		
		if( CellType.TYPE_HIGHLIGHT.ordinal()  == typeAsInt ){
			type = CellType.TYPE_HIGHLIGHT;
		} else if(CellType.TYPE_STANDARD.ordinal() == typeAsInt ){
			type = CellType.TYPE_STANDARD;
		}
		
		return type;
	}
    
    /**
     * Declaration order fixes the ordinals, STANDARD 0 and HIGHLIGHT 1, that serve as the
     * adapter's view type ids.
     */
    protected static enum CellType {
    	TYPE_STANDARD, TYPE_HIGHLIGHT;   
    }

	private static class ViewHolder {
        TextView title;
        CellType type;
    }

}
