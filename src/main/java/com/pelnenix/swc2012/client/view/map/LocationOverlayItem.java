/*
 * Wraps a Location as a tappable map item whose title and navigation URL come from the records in
 * other tables that point at that location. The constructors store the location and then call
 * initDetailUrlAndTitle. That method asks EntityMetadata for the location's child records and
 * groups their oids by table. It then picks one of three cases. A single related record gives that
 * record's name and a detail or map URL. Several records in one table give a count title and a
 * filtered list URL. Several tables give a comma-joined summary of counts and set no URL. Equality
 * is by location oid.
 */
package com.pelnenix.swc2012.client.view.map;

import android.content.ContentValues;
import android.graphics.Rect;

import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.model.IDisplayable;
import com.pelnenix.swc2012.client.model.INavigable;
import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item that is drawn for POIs on the map. This item subclasses OverlayItem and implements {@link INavigable} so that it can be selected
 * and tapped.
 */
public class LocationOverlayItem extends OverlayItem implements INavigable
{
  protected Location _location;
  /**
   * Child table name to the oids of records linked to this location, holding only tables with at
   * least one record; null when the lookup returned nothing.
   */
  protected Map<String, List<String>> _childRecordsMap;
  /**
   * Returned by getUrl; stays null unless one of the related-record rules below assigns it.
   */
  protected String _urlString;

  public LocationOverlayItem(Location location)
  {
    this(location.displayName(), location.getLocationDescription(), location);
  }

  public LocationOverlayItem(String aTitle, String aDescription, Location location)
  {
    // The location's bounds become the anchor rectangle, so location must be non-null here.
    super(aTitle, aDescription, location.bounds());
    _location = location;
    // Whenever _location is non-null this replaces mTitle, so the aTitle passed in is discarded;
    // the fallback uses the location's displayName, not aTitle.
    initDetailUrlAndTitle();
  }

  public LocationOverlayItem(String aTitle, String aDescription, Rect anchorRect, Location location)
  {
    super(aTitle, aDescription, anchorRect);
    _location = location;
    initDetailUrlAndTitle();
  }

  @SuppressWarnings("unchecked")
  protected void initDetailUrlAndTitle()
  {
    // With no location nothing is looked up, the URL stays null and the superclass title is kept.
    if (_location != null)
    {
      List<String> oidsInRelatedTable = null;

      List<String> oidList = new ArrayList<String>();
      oidList.add(_location.getOid());
      // Lookup is for this one location oid in the "locations" table; the result maps each child
      // table to its matching rows.
      HashMap<String, List<ContentValues>> childRecordOidsMap = EntityMetadata.childEntityRecordsForTableNameAndColumnsAndOids("locations", null, oidList);
      if (childRecordOidsMap != null && !childRecordOidsMap.isEmpty())
      {
        Set<String> keys = childRecordOidsMap.keySet();
        Set<String> childRecordTables = new HashSet<String>();
        Iterator keyIterator = keys.iterator();
        while(keyIterator.hasNext())
        {

          String key = (String)keyIterator.next();

          // Tables with no rows are dropped so they do not count toward the one-table cases below.
          if (childRecordOidsMap.get(key).size() > 0)
          {
            childRecordTables.add(key);
          }
        }

        _childRecordsMap = new HashMap<String, List<String>>();
        Iterator<String> i = childRecordTables.iterator();
        while(i.hasNext())
        {
          oidsInRelatedTable = new ArrayList<String>();
          String key = i.next();
          List<ContentValues> resultRows = childRecordOidsMap.get(key);
          for(ContentValues row:resultRows)
          {
            String oid = row.getAsString("oid");
            oidsInRelatedTable.add(oid);

          }
          _childRecordsMap.put(key,oidsInRelatedTable);
        }
        if (oidsInRelatedTable == null)
        {
          oidsInRelatedTable = new ArrayList<String>();
        }
      }

      String title = null;

      if (_childRecordsMap != null)
      {
        // Exactly one related table decides between the single-record and single-table-list cases.
        if (_childRecordsMap.keySet().size() == 1)
        {
          String relatedTableName = _childRecordsMap.keySet().iterator().next();
          ArrayList<String> oidsInRelatedTable2 = (ArrayList<String>)_childRecordsMap.get(relatedTableName);
          if (oidsInRelatedTable2.size() == 1)
          {
            Class<? extends SyncObject> relatedClass = EntityMetadata.modelClassForTableName(relatedTableName);
            String oid = oidsInRelatedTable2.get(0);
            // The oid is resolved against the model class registered for the table; if the result
            // is neither IDisplayable nor a Map, title stays null and the fallback applies.
            SyncObject relatedObject = SyncObject.findFirstByOid(relatedClass, oid);
            if (relatedObject instanceof IDisplayable)
            {
              title = ((IDisplayable)relatedObject).displayName();
            }
            else if (relatedObject instanceof com.pelnenix.swc2012.client.model.Map)
            {
              title = ((com.pelnenix.swc2012.client.model.Map)relatedObject).displayName();
            }
            if ("maps".equalsIgnoreCase(relatedTableName))
            {
              _urlString = String.format("nx://%s/?oid=%s", "map", oid); //Local Map
            }
            else
            {
              _urlString = String.format("nx://%s/?tableName=%s&oid=%s", "webDetail", relatedTableName, oid);
            }
          }
          else
          { 
            String entityDisplayName = EntityMetadata.pluralDisplayNameForTableName(relatedTableName);
            if (entityDisplayName != null)
            {
              // For example, 3 rows whose plural name is "Activities" give "3 activities"; with no
              // plural name the title stays null.
              title = String.format("%d %s", oidsInRelatedTable2.size(), entityDisplayName.toLowerCase());
            }
            try
            {
              // The plural name is URL-encoded for the title parameter, with "no name" when the
              // table has none.
              String encodedPlural = ((entityDisplayName != null)? URLEncoder.encode(entityDisplayName, "UTF-8"): "no name");
              // Oids are joined with commas, for example "a1,b2,c3", to feed the OID_LIST filter.
              String oidList2 = StringUtility.componentsJoinedByString(oidsInRelatedTable2,",");
              // Only organizations, activities and maps get a list URL; for any other table
              // _urlString is left as it was.
              if ("organizations".equalsIgnoreCase(relatedTableName))
              {
                _urlString = String.format("nx://list/?tableName=organizations&filterRule=OID_LIST&filterFieldValue=%s&displayTitleFieldName=organization_name&displaySubtitleFieldName=&cellStyle=%s&title=%s",
                    oidList2, "LONG_TEXT", encodedPlural);
              }
              if ("activities".equalsIgnoreCase(relatedTableName))
              {
                // Activity lists are grouped into sections by start_datetime using the given date
                // pattern.
                _urlString = String.format("nx://listWithSearch/?tableName=activities&filterRule=OID_LIST&filterFieldValue=%s&sectionRule=DATETIME&sectionFieldName=start_datetime&sectionRuleDatePattern=MMMM+d+h:00+a&displayTitleFieldName=name&cellStyle=%s&hideFavoritesButton=1&title=%s",
                    oidList2, "LONG_TEXT", encodedPlural);
              }
              if("maps".equalsIgnoreCase(relatedTableName))
              {
                _urlString = String.format("nx://listWithSearch/?tableName=maps&filterRule=OID_LIST&filterRule=OID_LIST&filterFieldValue=%s&displayTitleFieldName=map_name&displaySubtitleFieldName=&cellStyle=%s&title=%s",
                    oidList2, "LONG_TEXT", encodedPlural);
              }
            }
            catch (UnsupportedEncodingException e)
            {
              CCLogger.log("LocationOverlayItem.java:initDetailUrlAndTitle","Error encoding " + e.getMessage());
            }
          }
        }
        else
        {
          // Several tables give, for example, "2 activities, 1 map", using the singular name when
          // a table has one record. Tables without a display name are skipped. If every table is
          // skipped the title is an empty string, which is not null and so bypasses the fallback.
          StringBuffer buffer = new StringBuffer();
          Set<String> keys = _childRecordsMap.keySet();
          for(String key:keys)
          {
            int recordSize =  _childRecordsMap.get(key).size();
            String theDisplayName = (recordSize > 1)?EntityMetadata.pluralDisplayNameForTableName(key):EntityMetadata.singularDisplayNameForTableName(key);
            if (theDisplayName != null)
            {          
              String thisTableInformation = String.format("%d %s", recordSize, theDisplayName.toLowerCase());
              if (buffer.length() != 0)
              {
                buffer.append(", ");
              }
              buffer.append(thisTableInformation);
            }
          }
          title = buffer.toString();
        }
      }
      // Reached when there were no child records, the single record had no name, or no plural name
      // was found.
      if (title == null)
      {
        title = _location.displayName();
      }
      mTitle = title;
    }
  }

  public Location getLocation()
  {
    return _location;
  }

  public void setLocation(Location location)
  {
    // Only the reference changes; title, URL and child map keep the values computed for the
    // earlier location.
    _location = location;
  }

  public Map<String, List<String>> getChildRecordsMap()
  {
    return _childRecordsMap;
  }

  @Override
  public String getUrl()
  {
    return _urlString;
  }

  @Override
  public void setUrl(String url)
  {
    _urlString = url;
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof LocationOverlayItem)
    {
      LocationOverlayItem item = (LocationOverlayItem)obj;
      String thisOid = (_location == null? null:_location.getOid());
      Location theirLocation = item.getLocation();
      String theirOid = (theirLocation == null? null:theirLocation.getOid());
      // Two items with null locations are equal, and items with the same oid are equal whatever
      // their titles or anchors.
      result = (thisOid == null?theirOid == null:thisOid.equals(theirOid));
    }
    else
    {
      // Any other kind of object is compared by the superclass rule.
      result = super.equals(obj);
    }
    return result;
  }
}
