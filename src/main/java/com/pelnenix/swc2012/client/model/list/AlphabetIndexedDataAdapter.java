package com.pelnenix.swc2012.client.model.list;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.helper.FavoriteHelper;
import com.pelnenix.swc2012.client.view.styled.StyledLinearLayout;

/**
 * Cursor adapter that can also feed fast-scroll sections. Without an index column or a cursor, the
 * SectionIndexer methods return -1 or null.
 */
public class AlphabetIndexedDataAdapter extends SimpleCursorAdapter implements SectionIndexer
{
  private AlphabetIndexer _alphabetIndexer;


  private FavoriteHelper _favoriteHelper;

  
  // constructor
  // For the indexColumnName param, the caller supplies the name of the *column* in the *cursor* that the
  // alphabet index will be built on.
  public AlphabetIndexedDataAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
      String indexColumnName)
  {
    super(context, layout, c, from, to);
    if(indexColumnName != null && c != null)
    {
      // we have an indexColumnName, which should be an android column name
      //  (i.e., NOT sqlLite column name prefixed with a period)
      int groupColumnIndex = c.getColumnIndex(indexColumnName);
      // The alphabet starts with a space, so values beginning with a space form section 0, ahead
      // of A-Z. AlphabetIndexer expects the cursor to be sorted on this column.
      _alphabetIndexer = new AlphabetIndexer(c, groupColumnIndex, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }
    // getView() always uses the favorite helper, with or without an index
    _favoriteHelper = new FavoriteHelper();
  }
  
  // @see android.widget.SectionIndexer#getPositionForSection(int)
  @Override
  public int getPositionForSection(int sectionIndex)
  {
    // -1 means no index was built.
    return (_alphabetIndexer == null) ? -1 : _alphabetIndexer.getPositionForSection(sectionIndex);
  }
  
  // @see android.widget.SectionIndexer#getSectionForPosition(int)
  @Override
  public int getSectionForPosition(int position)
  {
    return (_alphabetIndexer == null) ? -1 : _alphabetIndexer.getSectionForPosition(position);
  }
  
  // @see android.widget.SectionIndexer#getSections()
  @Override
  public Object[] getSections()
  {
    return (_alphabetIndexer == null) ? null : _alphabetIndexer.getSections();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {

    // The superclass binds the mapped columns, and may reuse convertView, before the favorite and
    // colour setup run on that same view.
    View view = super.getView(position, convertView, parent);
    Cursor theCursor = getCursor();

    _favoriteHelper.setupFavorite(this, theCursor, view, position);

    // this code is for setting the cell colors for full text search results...
    int theColumnIndex = theCursor.getColumnIndex("entity_table_name");
    if (theColumnIndex >= 0)
    {
      String theColumnValue = theCursor.getString(theColumnIndex);
      if (theColumnValue != null)
      {
        View selectorArea = view.findViewById(R.id.list_item_selector_area);
        if (selectorArea != null && selectorArea instanceof StyledLinearLayout)
        {
          StyledLinearLayout itemLayout = (StyledLinearLayout)selectorArea;
          // Explicitly setting the colors for each entity type:
          if ("organizations".equals(theColumnValue))
          {
            itemLayout.setBackgroundGradient("fullTextSearchColorOrganization", "fullTextSearchColorOrganization");
          }
          if ("activities".equals(theColumnValue))
          {
            itemLayout.setBackgroundGradient("fullTextSearchColorActivity", "fullTextSearchColorActivity");
            
          }
          if ("people".equals(theColumnValue))
          {
            itemLayout.setBackgroundGradient("fullTextSearchColorPeople", "fullTextSearchColorPeople");
            
          }
        }
      }
    }
    
    return view;
  }
  
}
