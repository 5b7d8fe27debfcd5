/*
 * Runs raw SQL against the readable database from StorageManager and returns the rows as lists of
 * ContentValues or of plain maps; it also reads a named field from any object by reflection.
 * resultsMapForQuery builds on resultsForQuery, so both return null both for no rows and for a
 * failed query. The reflection helpers report lookup failures silently through ACRA's
 * ErrorReporter and return null.
 */
package com.pelnenix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.persistence.StorageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.acra.ErrorReporter;

public class DatabaseUtility {

    /**
     * Walks the cursor from the first row and copies each row's columns into a fresh
     * ContentValues. The list is created only when the first row is seen, so a query with no rows
     * returns null rather than an empty list. Any exception is logged and also leaves null or the
     * rows read so far.
     */
    public static ArrayList<ContentValues> resultsForQuery(String query) {
        Cursor cursor = null;
        ArrayList<ContentValues> result = null;
        try {
            cursor = StorageManager.getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    if (result == null) {
                        result = new ArrayList<ContentValues>();
                    }
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    result.add(values);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CCLogger.error("DatabaseUtility:resultsForQuery failed ("+ e.getClass() +") " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor whether the loop finished or threw; an error
            // while closing is logged, not rethrown.
            try {
                cursor.close();
            } catch (Exception e) {
                CCLogger.error("DatabaseUtility:encountered error " + e.getMessage());
            }
        }
        return result;
    }
    
    /**
     * Copies each row's pairs into a HashMap, with column names as keys and the stored objects as
     * values.
     */
    public static ArrayList<HashMap<String, Object>> resultsMapForQuery(String query) {
        ArrayList<ContentValues> resultList = resultsForQuery(query);
        ArrayList<HashMap<String, Object>> result = null;
        if (resultList == null) {
            return result;
        }
        for (ContentValues values : resultList) {
            if (result == null) {
                result = new ArrayList<HashMap<String, Object>>();
            }
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            Set<Map.Entry<String, Object>> keySet = values.valueSet();
            for (Map.Entry<String, Object> key : keySet) {
                resultMap.put(key.getKey(), key.getValue());
            }
            result.add(resultMap);
        }
        return result;
    }

    /**
     * getDeclaredField only sees fields declared on the object's runtime class, not inherited
     * ones, and without setAccessible a private field fails with IllegalAccessException. Each such
     * failure is reported and null returned, as it is for a null object or a null or empty name.
     */
    public static Object getValueForObjectAndField(Object theObject, String fieldName) {
        Object returnObj = null;
        if(theObject != null && fieldName != null && fieldName.length() > 0) {
            try {
                returnObj = theObject.getClass().getDeclaredField(fieldName).get(theObject);
            }
            catch(SecurityException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
            catch(NoSuchFieldException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
            catch(IllegalArgumentException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
            catch(IllegalAccessException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
        }
        return returnObj;
    }

    /**
     * The lookup and error handling match the two-argument form.
     */
    public static Object getValueForObjectAndField(Object theObject, Type metaInfo, String fieldName) {
        Object returnObj = null;
        if(theObject != null && fieldName != null && fieldName.length() > 0) {
            try {
                returnObj = theObject.getClass().getDeclaredField(fieldName).get(theObject);
            }
            catch(SecurityException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
            catch(NoSuchFieldException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
            catch(IllegalArgumentException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
            catch(IllegalAccessException e) {
                ErrorReporter.getInstance().handleSilentException(e);
            }
        }
        return returnObj;
    }
}
