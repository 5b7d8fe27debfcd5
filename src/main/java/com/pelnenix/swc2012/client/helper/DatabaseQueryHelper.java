package com.pelnenix.swc2012.client.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.persistence.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseQueryHelper {		
	/**
	 * Runs an arbitrary query and returns an array of row dictionaries (mapping
	 * column names to values) or null if no valid response is had.
	 * 
	 * @param query raw SQL query, no parameterization here
	 * @return an array of dictionaries or null
	 */
	public static List<ContentValues> resultsForQuery(String query) {
		List<ContentValues> toReturn = null;
		
		// The lock is held until the cursor has been read and closed, so no other DB_MUTEX holder
		// runs in between.
		synchronized (StorageManager.DB_MUTEX) {
			Cursor cursor = StorageManager.getReadableDatabase().rawQuery(query, null);
			if (cursor != null) {
				ContentValues currentRow;
				
				while (cursor.moveToNext()) {
					// The list is created on the first row, so a query with no rows returns null
					// rather than an empty list.
					if (toReturn == null) {
						toReturn = new ArrayList<ContentValues>();
					}
					currentRow = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, currentRow);
					if (currentRow.size() > 0) {
						toReturn.add(currentRow);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return toReturn;
	}
}
