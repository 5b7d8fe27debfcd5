package com.pelnenix.swc2012.client.model.list;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.WhatsOnController;
import com.pelnenix.swc2012.client.helper.DateHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.service.AbstractDatabaseQueryAsync;
import com.pelnenix.swc2012.client.service.DatabaseQueryAsyncBase;
import com.pelnenix.swc2012.client.view.styled.StyledLinearLayout;
import com.pelnenix.swc2012.client.view.styled.StyledTextView;
import com.pelnenix.util.DatabaseConstants;
import com.pelnenix.util.ResourceProxy;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lists the activities that start within the configured interval (one hour by default) from the current
 * local time of the selected event.
 */
public class WhatsOnNowDataSource implements IListDataSource
{
	/**
	 * Set only by onDestroy; once true it never goes back to false.
	 */
	protected boolean _willBeDestroyed = false;
	
	private Date _startDate = null;
	private Date _endDate = null;
	
	protected ListDataSourceHelper _helper = new ListDataSourceHelper(this);

    private IDataSourceSectionRule _sectionRule;
    private IDataSourceGroupRule _groupRule;
    private IDataSourceFilterRule _filterRule;

	
	private WhatsOnController _controller;
	private Cursor _cursor;
	
	/**
	 * The section and group rules are fixed here and their setters ignore later changes. The
	 * filter rule stays null.
	 */
	public WhatsOnNowDataSource(WhatsOnController controller, Bundle intentExtras)
	{
		_helper.setupParams(intentExtras);

        _sectionRule = new DataSourceSectionRule.None();
        _groupRule = new DataSourceGroupRule.GroupByDate();
        _filterRule = null;
	
		_controller = controller;
		
		_cursor = null;
	}
	
	/**
	 * Builds a new rule on each call that groups by start_datetime as "hh:mm a", e.g. "02:30 PM".
	 * It is a separate object from the one groupRule() returns.
	 */
	public DataSourceGroupRule.GroupByDate getGroupRule()
	{
		// Grouped By Time
		
		DataSourceGroupRule.GroupByDate rule = new DataSourceGroupRule.GroupByDate();
		
		rule.setGroupFieldName("start_datetime");
		rule.setGroupRuleDatePattern("hh:mm a");
		
		return rule;
	}
	
	public Date getStartDate() 
	{
		return _startDate;
	}
	
	public void setStartDate(Date startDate) 
	{
		this._startDate = startDate;
	}
	
	public Date getEndDate() 
	{
		return _endDate;
	}
	
	public void setEndDate(Date endDate) 
	{
		this._endDate = endDate;
	}
	
	public WhatsOnController getController()
	{
		return _controller;
	}
	
	public void setController(WhatsOnController _controller)
	{
		this._controller = _controller;
	}
	
	@Override
	public String query()
	{
        // The window is recomputed from the current time on every call, so each setupCursor picks
        // up a fresh range.
        long interval = determineInterval();
        setupStartAndEndDate(interval);

        String startDateString = DateHelper.localDateStringForDateAndFormat(getStartDate(), DatabaseConstants.DATE_FORMATTER_DB);
        String endDateString = DateHelper.localDateStringForDateAndFormat(getEndDate(), DatabaseConstants.DATE_FORMATTER_DB);
        
        // Element 0 is the text before the first space, i.e. the date part of the formatted value.
        String[] startComponents = startDateString.split(" ");
    	String[] endComponents = endDateString.split(" ");

    	// If using role security, attach additional security parameters
        boolean withoutRoleSecurity = !Event.isUsingRoles();
        
        String queryString = null;

        // Both branches keep only rows whose start_datetime begins with the date of the start or
        // end bound and lies within the bounds, sorted by start time.
        if (withoutRoleSecurity) 
        {
            queryString = String.format("SELECT pk AS _id, " +
                    "oid, " +
                    "location_name, " +
                    "name, " +
                    "start_datetime, " +
                    "end_datetime " +
                    "FROM %s " +
                    "WHERE (start_datetime LIKE '%s' OR start_datetime LIKE '%s') AND start_datetime >= '%s' AND start_datetime <= '%s' " +
                    "ORDER BY start_datetime",
                    tableName(),
                    startComponents[0] + "%",
                    endComponents[0] + "%",
                    startDateString,
                    endDateString);

        } 
        else 
        {
        	// Roles security is enabled, so exclude the items the current user's roles may not view.
        	String rolesSecurityCriteria = String.format("AND oid NOT in (SELECT v.entity_record_oid as oid " +
            		"from %s v where v.entity_table_name = '%s')", 
                    "v_exclusions_by_user_role",
                    this.tableName());
            
            // Here rows listed in v_exclusions_by_user_role for this table are also dropped.
            queryString = String.format("SELECT pk AS _id, " +
                    "oid, " +
                    "location_name, " +
                    "name, " +
                   	"start_datetime, " +
                	"end_datetime " +
                    "FROM %s " +
                    "WHERE (start_datetime LIKE '%s' OR start_datetime LIKE '%s') AND start_datetime >= '%s' AND start_datetime <= '%s' " +
                    "%s " +
                    "ORDER BY start_datetime",
                    tableName(),
                    startComponents[0] + "%",
                    endComponents[0] + "%",
                    startDateString,
                    endDateString,
                    rolesSecurityCriteria);
                    
        }

		return queryString;
	}
	
	/**
	 * Returns the table name for this class.
	 *
	 * @return the name of the table for this data source.
	 */
	@Override
	public String tableName()
	{
		return "activities";
	}

    @Override
    public IDataSourceSectionRule sectionRule()
    {
        return _sectionRule;
    }

    @Override
    public void setSectionRule(IDataSourceSectionRule sectionRule)
    {
        // The SectionRule is fixed to None in the constructor, so resetting it is not allowed.
    }

    @Override
    public IDataSourceFilterRule filterRule()
    {
        return _filterRule;
    }

    @Override
    public void setFilterRule(IDataSourceFilterRule filterRule)
    {
        // Note: This datasource doesn't implement FilterRule concept at all.
    }

    @Override
    public IDataSourceGroupRule groupRule()
    {
        return _groupRule;
    }

    @Override
    public void setGroupRule(IDataSourceGroupRule groupRule)
    {
        // The GroupRule is fixed to GroupByDate in the constructor, so resetting it is not allowed.
    }

    /**
	 * Returns the column name of the table that should be bound to the list row for display title.
	 *
	 * @return the column name of the table that should be bound to the list row for display title.
	 */
	@Override
	public String  displayTitleFieldName()
	{
		return "name";
	}
	
	/**
	 * Returns the column name of the table that should be bound to the list row for display subtitle.
	 *
	 * @return the column name of the table that should be bound to the list row for display subtitle.
	 */
	public String  displaySubtitleFieldName()
	{
		return "start_datetime";
	}

	/**
	 * Intentionally empty: nothing has to be prepared before setupCursor.
	 */
	@Override
	public void onStart()
	{
		// TODO implement here or remove from interface
	}
	
	/**
	 * After this runs, _controller is null, so fetchingAdapter and adapterReady must not be called
	 * again.
	 */
	@Override
	public void onDestroy() 
	{
		 _controller = null;
		 
		 if (_cursor != null) {
			 _cursor.close();
			 _cursor = null;
		 }
		 
		 _willBeDestroyed = true;
	}
	
	private void resetDates() 
	{
		_startDate = null;
		_endDate = null;
	}
	
	/**
	 * Returns milliseconds. The whatsOnNowInterval setting is in minutes: "15" gives 900000. A
	 * missing, empty or non-numeric value gives one hour. A negative value is passed through, and
	 * setupStartAndEndDate replaces it.
	 */
	private long determineInterval() 
	{
		long def = 3600000; // Default to 1 hour
		
		AppSetting setting = AppSetting.settingForName("whatsOnNowInterval");
		
		long interval = def;
		
		if (setting != null) 
		{
			if (!StringUtility.isNullOrEmpty(setting.getAttributeValue())) 
			{
			
				Long val = null;
				
				try 
				{
					// Setting value is in minutes
					val = new Long(setting.getAttributeValue());
					interval = val.longValue() * 60000;
				}
				catch (NumberFormatException e) 
				{
					interval = def;
				}
				
			}
			else 
			{
				interval = def;
			}
			
		
		}
		
		return interval;
	}
	
	/**
	 * The window runs from ten minutes before event-local now until the interval after it. With 60
	 * minutes and a local time of 14:00, the start is 13:50 and the end is 15:00. An interval of 0
	 * leaves only the ten minutes before now.
	 */
	private void setupStartAndEndDate(long interval) 
	{
		// The bounds are cleared first so that a failure below leaves both bounds null rather than
		// a stale window.
		resetDates();
		
		if (interval < 0) 
		{
			interval = 3600000;
		}
		
		// Now, set up our date range;
		Date date = new Date(); // "now"
		
		// There must be a selected event, because its time zone is dereferenced without a check.
		Event selectedEvent = Event.getSelectedEvent();
		
		String timezoneStr = selectedEvent.getTimeZone();
		
		TimeZone tz = TimeZone.getTimeZone(timezoneStr);
		
		// This is the zone's offset at this instant, including daylight saving.
		// TimeZone.getTimeZone falls back to GMT, with offset 0, for an unknown ID.
		int offset = tz.getOffset(date.getTime());
		
		// Start ten minutes before "now" in the event's time zone
		Date startDate = new Date(date.getTime() - (1000 * 60 * 10) + offset);
		this.setStartDate(startDate);
		
		// Now compute end date
		
		this.setEndDate(new Date(this.getStartDate().getTime() + interval + (1000 * 60 * 10)));
	}
	
	@Override
	public boolean willBeDestroyed()
	{
		return _willBeDestroyed;
	}

	@Override
	public AbstractDatabaseQueryAsync<?> getQueryTask() 
	{
		AbstractDatabaseQueryAsync<?> task = new DatabaseQueryAsyncBase(this) 
		{

			@Override
			protected ListAdapter setupListAdapter(Cursor cursor) 
			{
		    	String titleFieldName = WhatsOnNowDataSource.this.displayTitleFieldName();
		    	String subtitleFieldName = WhatsOnNowDataSource.this.displaySubtitleFieldName();

                AlphabetIndexedDataAdapter toReturn = new AlphabetIndexedDataAdapter(WhatsOnNowDataSource.this._controller, R.layout.list_item_complex, cursor,
                        new String[] {titleFieldName, subtitleFieldName},
                        new int[] {R.id.list_item_title, R.id.list_item_subtitle}, titleFieldName)
			    {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View view = super.getView(position, convertView, parent);
                        Cursor theCursor = this.getCursor();

                        Object item = this.getItem(position);

                        // Need to set our subtitle to the formatted start time.
                        String dateTimeString = null;

                        // The subtitle is replaced only when the row's start_datetime parses.
                        // Otherwise it keeps the raw bound column value.
                        if(item != null && item instanceof SQLiteCursor)
                        {
                            SQLiteCursor cursorForObj = (SQLiteCursor)item;

                            // Extract the start_datetime field
                            dateTimeString = cursorForObj.getString(cursorForObj.getColumnIndex("start_datetime"));
                        }

                        String formattedDateString = null;

                        if(dateTimeString != null)
                        {
                            Date dateFromString = DateUtility.stringToDate(dateTimeString);
                            if(dateFromString != null)
                            {
                                SimpleDateFormat formatter = DateUtility.PATTERN_READABLE_TIME_DATEFORMAT;
                                formattedDateString = formatter.format(dateFromString);
                            }
                        }

                        // Set our subtitle text
                        if(view instanceof StyledLinearLayout && formattedDateString != null)
                        {
                            StyledTextView subtitleView = (StyledTextView)((StyledLinearLayout)view).findViewById(R.id.list_item_subtitle);
                            subtitleView.setText(formattedDateString);
                        }

                        // Highlight rows that carry an entity_table_name value.
                        int theColumnIndex = theCursor.getColumnIndex("entity_table_name");
                        if ( theColumnIndex >= 0)
                        {
                            String theColumnValue = theCursor.getString(theColumnIndex);
                            if (theColumnValue != null)
                            {
                                view.setBackgroundColor(ResourceProxy.getInstance().
                                        getColor("fullTextSearchColorOrganization"));
                            }
                        }

                        return view;
                    }
			    };

				return toReturn;
			}
			
		};
		
		return task;
	}
	
	@Override
	public void fetchingAdapter() 
	{
		this._controller.startProgressDialog();
	}
	
	@Override
	public void adapterReady(ListAdapter adapter) 
	{
		this._controller.stopProgressDialog(adapter);
	}

	/**
	 * Sets up the cursor
	 */
	@Override
	public void setupCursor()
	{
		// The query string is rebuilt on each call, so the time window follows the clock.
		_helper.setupCursorWithQueryAsync(this.query());
	}
}
