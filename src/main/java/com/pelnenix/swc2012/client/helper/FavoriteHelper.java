package com.pelnenix.swc2012.client.helper;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Favorite;
import com.pelnenix.util.BooleanUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ClassCastHelper;
import com.pelnenix.util.StringUtility;

import java.util.Map;

/**
 * The FavoriteHelper controls setting up views for favorites and toggling
 * of favorite state on objects (maps or cursors).
 * 
 * 1) The caller should use setupFavorite(...) on each view that is part of
 *    the list of views in the view.
 * 
 * 2) The caller should use toggleFavorite(<The object to update>) to update 
 *    the favorite state on any object that is seen as part of the list in the
 *    view.
 * 
 * Favorites are only managed when the "favoritesEnabled" app setting is
 * present and evaluates to true; otherwise they are turned off.
 * 
 * The table name should be set with setTableName() so that map items which
 * do not carry their own table name can be toggled.
 */
public class FavoriteHelper {
    
    // VALUE NAME CONSTANTS
    private static final String OLD_FAVORITE_KEY = "favorite";
    /**
     * FAVORITE_KEY is the current map key. OLD_FAVORITE_KEY is only a fallback for maps, but it is
     * the only column read from cursors.
     */
    private static final String FAVORITE_KEY = "favoriteOid";
    private static final String OID_KEY = "oid";
    private static final String TABLE_NAME_KEY = "tableName";
    
    // default table used when an item does not name its own table
    protected static String _tableName;

    /**
     * Set once in the constructor and never null afterwards, so a missing setting disables
     * favorites for the helper's lifetime.
     */
    private Boolean _favoritesEnabled;
    
    /**
     * favoritesDisabled also covers items that carry no favorite key and unsupported item types.
     * isFavorite() returns null for a cursor without the favorite column.
     */
    private enum FavoriteState { favoritesDisabled, isFavorite, notFavorite };
    
    public FavoriteHelper(){
        
        // Favorites are enabled only if the setting exists and is true,
        // otherwise they are turned off.
        String isFavoritesEnabled = AppSetting.settingValueForName("favoritesEnabled");
        // A missing setting means disabled, the same as a false value.
        if ( isFavoritesEnabled != null ) {
            this._favoritesEnabled = BooleanUtility.toBooleanValue( isFavoritesEnabled );
        } else {
            this._favoritesEnabled = false;
        }
        
    }
    
    /**
     * _tableName is static, so setting it here changes the default table for every FavoriteHelper
     * instance.
     */
    public void setTableName( String tableName ){
        _tableName = tableName;
    }
    
    public String getTableName(){
        return _tableName;
    }
    
    /**
     * The setup favorites method sets the favorites icon for the view
     * @param adapter
     *            The ListAdapter that is used in the hosting list view
     * @param objectRep
     *            The map or cursor representing the item in the list; it
     *            must carry the favorite value for this to be properly
     *            updated.
     * @param view
     *            The view that this will be created on.
     * @param position
     *            The position of the item in the adapter.
     */
    public void setupFavorite(final ListAdapter adapter, Object objectRep, View view, int position) {
        
        // Handling invalid state
        if ( view == null || adapter == null || objectRep == null )
            return;
        
        // Both null and favoritesDisabled hide the whole tap area rather than showing an unchecked
        // box.
        final FavoriteState isFavorite = this.isFavorite( objectRep );
        
        if ( isFavorite == null || isFavorite == FavoriteState.favoritesDisabled ) {
            
            // For the cases where we don't currently have the contents to work with
            // just hide stuff.
            LinearLayout area = (LinearLayout) view.findViewById(R.id.favorite_button_area);
                    
            // only proceed if we have a valid view to handle
            if ( area != null ) {
                area.setVisibility(View.GONE);
            }
            
        } else {
            
            // Validated inputs proceed.
            CheckBox checkbox = (CheckBox)view.findViewById(R.id.favorite_button);
            
            if ( isFavorite == FavoriteState.isFavorite ) {
                // mark it as selected.
                checkbox.setChecked(true);
            } else {
                // mark it as not selected
                checkbox.setChecked(false);
            }
            
            // setup the favorite tap region, so users can tap to add this as a favorite as well.
            LinearLayout area = (LinearLayout) view.findViewById(R.id.favorite_button_area);
            
            // A reused row may have been hidden for an item without favorites.
            area.setVisibility(View.VISIBLE);
            // Remember the position so the click handler can find the item
            area.setTag(position);
            
            // The listener reads the position from the tag at click time, and the tag is rewritten
            // on every setupFavorite call, so a reused row view toggles the item it currently
            // shows.
            area.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick( View view ) {
                    
                    // Handling invalid state
                    if ( view == null )
                        return;
                        
                    // The tag is the Integer stored by setupFavorite. A view with no tag does
                    // nothing.
                    Integer position = (Integer) view.getTag();
                    if (position == null) { return; }
                        
                    Object item = adapter.getItem(position);
                    
                    // Handle toggling the item
                    FavoriteState isFavorite = FavoriteHelper.this.toggleFavorite( item );
                    
                    // Setup the checkbox value
                    CheckBox checkbox = (CheckBox)view.findViewById( R.id.favorite_button);
                    
                    CCLogger.log("isFavorite = " + isFavorite);
                    
                    // isFavorite is an internal representation state for the helper.
                    if ( view != null && isFavorite != FavoriteState.favoritesDisabled ) {
                        // The contents of the item were able to be modified
                        checkbox.setChecked( isFavorite == FavoriteState.isFavorite );
                        
                        // Map items are changed in place so the next setupFavorite for this row
                        // reads the new state without reloading. Cursor rows are refreshed by
                        // requery instead.
                        if ( item instanceof Map ) {
                            
                            @SuppressWarnings("unchecked")
                            Map<String,String> theObject = (Map<String,String>) (Map<?,?>) ClassCastHelper.safelyCastObjectToHashMap( item ); 
                            
                            if ( theObject != null ) {
                                // Storing the item's oid gives a non-empty value, which
                                // isFavorite() reads as favorite. Storing an empty string keeps the key
                                // present, which reads as not favorite rather than disabled.
                                final String oid = theObject.get("oid");
                                
                                if ( isFavorite == FavoriteState.isFavorite ) {
                                    theObject.put( FavoriteHelper.FAVORITE_KEY, oid);
                                } else {
                                    theObject.put( FavoriteHelper.FAVORITE_KEY, "" );
                                }
                            }
                            
                        } else if ( item instanceof Cursor ) {
                            
                            // Requery reloads the rows so the favorite column reflects the toggle.
                            // Adapters of any other type are not refreshed.
                            if ( adapter instanceof SimpleCursorAdapter ) {
                                CCLogger.log( adapter.getClass().toString() );
                                SimpleCursorAdapter simpleAdapter = (SimpleCursorAdapter) adapter;
                                simpleAdapter.getCursor().requery();
                            }
                            
                        }
                    }
                }});
        }
    }
    
    /**
     * Returns isFavorite or notFavorite from the stored value, and favoritesDisabled when
     * favorites are off, the object is null, a map has neither key, or the type is neither Map nor
     * Cursor. Returns null for a cursor without the favorite column.
     */
    private FavoriteState isFavorite(Object theObject) {
        FavoriteState result = null;
        
        if ( theObject != null && _favoritesEnabled ) {
            
            if (theObject instanceof Map) {
                Map<?, ?> theMap = (Map<?,?>)theObject;
                
                // A map with neither key is treated as not supporting favorites, not as not
                // favorited.
                if ( theMap.containsKey( FavoriteHelper.FAVORITE_KEY ) || theMap.containsKey( FavoriteHelper.OLD_FAVORITE_KEY ) ) {
                    String favoriteValue = (String) theMap.get( FavoriteHelper.FAVORITE_KEY );
                    if ( favoriteValue == null ) {
                        // Falls back to the old key when the current key is missing or maps to
                        // null.
                        favoriteValue = (String) theMap.get( FavoriteHelper.OLD_FAVORITE_KEY );    // Compensating case
                    }
                    // Null and empty strings both count as not favorite. Any other value counts as
                    // favorite.
                    result = (favoriteValue == null || StringUtility.isNullOrEmpty( favoriteValue ))? FavoriteState.notFavorite : FavoriteState.isFavorite;
                } else {
                    result = FavoriteState.favoritesDisabled;
                }
                
            } else if (theObject instanceof Cursor) {
                Cursor theCursor = (Cursor)theObject;
                // Reads the value at the cursor's current row, so the cursor must already be
                // positioned on the item.
                int column = theCursor.getColumnIndex(OLD_FAVORITE_KEY);
                
                // No favorite column: no favorite state available
                if (column < 0) {
                    // A null result hides the favorite area, the same as favoritesDisabled.
                    result = null;
                } else {
                    String name = theCursor.getString(column);
                    result = (name == null || StringUtility.isNullOrEmpty( name ) )? FavoriteState.notFavorite : FavoriteState.isFavorite;
                }
            } else {
                result = FavoriteState.favoritesDisabled;
            }
        } else {
            result = FavoriteState.favoritesDisabled;    
        }
        return result;
    }
    
    /**
     * Does not check the favoritesEnabled setting. Returns the new state reported by
     * Favorite.toggleFavorite. Returns null for a cursor lacking the tableName or oid column, and
     * favoritesDisabled for null or other types.
     */
    public FavoriteState toggleFavorite( Object theObject ) {
        
        FavoriteState result = null;
        
        if ( theObject instanceof Map ) {
            
            @SuppressWarnings("unchecked")
            Map<String,String> theParametersMap = (Map<String,String>) theObject;
            // The "_TABLE_NAME_" and "_OID_" entries win when present. Otherwise the static
            // default table and the "oid" entry are used.
            String tableName = theParametersMap.get( "_TABLE_NAME_" );
            if ( tableName == null ) tableName = _tableName;
            String objectOid = theParametersMap.get( "_OID_" );
            if ( objectOid == null ) objectOid = theParametersMap.get(OID_KEY);
            Boolean toggleResult = Favorite.toggleFavorite( tableName, objectOid);
            result = toggleResult.booleanValue() ? FavoriteState.isFavorite : FavoriteState.notFavorite;
            
        } else if ( theObject instanceof Cursor ) {

            Cursor theCursor = (Cursor) theObject;
            
            // Both the tableName and oid columns are required. If either is missing nothing is
            // toggled and null is returned.
            int column = theCursor.getColumnIndex(TABLE_NAME_KEY);
            
            if ( column >= 0 ) {
                
                String tableName = theCursor.getString(column);
                column = theCursor.getColumnIndex(OID_KEY);
                if ( column >= 0 ) {
                    String objectOid = theCursor.getString(column);
                    
                    // This will toggle the favorite in favorites management.
                    Boolean toggleResult = Favorite.toggleFavorite(tableName, objectOid);
                    result = toggleResult ? FavoriteState.isFavorite : FavoriteState.notFavorite;
                }
            }
         
            
        } else {
            result = FavoriteState.favoritesDisabled;
        }
        
        return result;
    }
}
