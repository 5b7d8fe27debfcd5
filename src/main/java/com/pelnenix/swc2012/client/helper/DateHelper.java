package com.pelnenix.swc2012.client.helper;

import com.pelnenix.swc2012.client.model.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
	/**
     * Returns a string value in local time for the given {@link Date}
     * and formatted with the supplied {@link SimpleDateFormat}, or {@code null}
     * if no selected event or the date is {@code null}.
     * 
     * @param theDate {@link Date}, or {@code null}
     * @param formatter {@link SimpleDateFormat}
     * @return a {@link String} formatted for the local time zone and the
     *         {@link SimpleDateFormat}.
     */
    public static String localDateStringForDateAndFormat(final Date theDate,
            final SimpleDateFormat formatter) {
        final Event selectedEvent = Event.getSelectedEvent();
        String toReturn = null;
        
        if (selectedEvent != null) {
            final TimeZone localTimeZone = selectedEvent.timeZone();
            toReturn = localDateStringForDateAndFormat(theDate, formatter, localTimeZone);
        }
        return toReturn;
    }

    /**
     * Returns a string value in local time for the given {@link Date}, or
     * {@code null} if the theDate is {@code null}.
     * 
     * @param theDate {@link Date}, or {@code null}
     * @param formatter {@link SimpleDateFormat}
     * @param timeZone {@link TimeZone}
     * @return a {@link String} formatted for the local time zone and the
     *         {@link SimpleDateFormat}.
     */
    public static String localDateStringForDateAndFormat(final Date theDate,
            final SimpleDateFormat formatter, final TimeZone timeZone) {
        String toReturn = null;
        if (theDate != null && formatter != null) {
            toReturn = formatter.format(theDate);
        }
        return toReturn;
    }
    
    /**
     * Expects "H:MM" style input such as "9:30". Fewer than two colon-separated parts, or
     * non-numeric parts, throw. Returns null when there is no selected event or no usable zone.
     */
    public static String adjustLocalTimeStringToUTC(String localStringTime) {
    	String toReturn = null;
    	if (localStringTime != null) {
    		String[] components = localStringTime.trim().split("\\:");
    		int hoursInLocal = new Integer(components[0]);
    		int minutesInLocal = new Integer(components[1]);
    		
    		TimeZone eventTimeZone = null;
    		
    		if (Event.getSelectedEvent() != null) {
    			String eventTimeZoneString = Event.getSelectedEvent().getTimeZone();
				// Zone strings of one character or less are ignored, which leaves the result null.
				if (eventTimeZoneString != null
						&& eventTimeZoneString.length() > 1) {
					eventTimeZone = TimeZone.getTimeZone(eventTimeZoneString);
				}
			}
    		
    		// The conversion flag stays false unless an event time zone was resolved above.
    		boolean isValidConversion = false;
    		int eventTimeZoneOffsetHours = 404;
    		
    		if (eventTimeZone != null) {
    			GregorianCalendar localCal = new GregorianCalendar(eventTimeZone, Locale.US);
    			// total offset (standard + daylight saving) of the event time zone, in hours
    			eventTimeZoneOffsetHours = (localCal.get(GregorianCalendar.ZONE_OFFSET) + localCal.get(GregorianCalendar.DST_OFFSET)) / (60 * 1000) / 60;
    			if (eventTimeZoneOffsetHours != 404) {
    				isValidConversion = true;
    			}
    		}
    		
    		if (isValidConversion) {
    			// Local 9 with offset -5 gives 14. Local 3 with offset +10 gives -7, which wraps
    			// to 17. Integer division keeps whole hours only, so +5:30 counts as 5, and
    			// minutes pass through unchanged.
    			int hoursInUTC = hoursInLocal - eventTimeZoneOffsetHours;
    			if (hoursInUTC < 0) {
    				hoursInUTC = 24 + hoursInUTC; 
    			} else if (hoursInUTC >= 24) {
    				hoursInUTC = hoursInUTC - 24;
    			}
    			// There is no zero padding, so 14 hours 5 minutes formats as "14:5".
    			String formattedTime = String.format("%d:%d", hoursInUTC, minutesInLocal);
    			toReturn = formattedTime;
    		}
    	}
    	return toReturn;
    }
}
