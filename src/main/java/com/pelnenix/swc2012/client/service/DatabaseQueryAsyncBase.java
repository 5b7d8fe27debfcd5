package com.pelnenix.swc2012.client.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.model.DatabaseQueryDelegate;
import com.pelnenix.util.CCLogger;

import org.acra.ErrorReporter;

/*
 * Watch out for NPEs!
 */
public abstract class DatabaseQueryAsyncBase extends AbstractDatabaseQueryAsync<Cursor> {

	// constructors
	
	public DatabaseQueryAsyncBase (DatabaseQueryDelegate delegate){
		super(delegate);
	}

	@Override
	protected Cursor setupCursorFromQuery(String[] queries){
		// real simple, bail out early on no queries
		if(queries == null || queries.length < 1){
			return null;
		}

		String sqlQuery = queries[0];
		
		// build the string array for any extra queries hanging around on the tail
		// of the params we got, that is, the first one is the query, the rest are
		// what we think of as the query arguments to pass to the db
		String[] queryArguments = null;
		if(queries.length > 1){			
			for(int i = 1; i < queries.length; i++){
				if(queryArguments == null){
					queryArguments = new String[queries.length - 1];
				}
				queryArguments[i - 1] = queries[i];
			}
		}
		
		// real simple, just get a database and query it
		final SQLiteDatabase db = StorageManager.getReadableDatabase();
		Cursor queryCursor = null;
		
		try{
			// database access is serialized on the db mutex
			synchronized(StorageManager.DB_MUTEX){
				queryCursor = db.rawQuery(sqlQuery, queryArguments);
			}
		}catch(SQLException sqlEx){
			CCLogger.error(this.toString() + ":there was an error processing the sql query: " + sqlEx.getMessage());
			ErrorReporter.getInstance().handleSilentException(sqlEx);
			queryCursor = null;
		}
		
		return queryCursor;
	}
}
