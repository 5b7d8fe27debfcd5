package com.pelnenix.swc2012.client.service;

import android.os.AsyncTask;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.client.model.DatabaseQueryDelegate;

import org.apache.commons.lang3.ObjectUtils;

/*
 * Watch out for NPEs!
 */
public abstract class AbstractDatabaseQueryAsync<T> extends AsyncTask<String,ObjectUtils.Null,T> {

	/**
	 * Cleared after onPostExecute, so the delegate is told at most once and is not held
	 * afterwards.
	 */
	protected DatabaseQueryDelegate _delegate;	
	
	// constructors
	
	public AbstractDatabaseQueryAsync(DatabaseQueryDelegate delegate){
		_delegate = delegate;
	}

	// helper method to set up executing a query string and args array
	// we do this to keep subclasses from having to muck around with casting to string[]
	public void execute(String query, String[] args){
		// Packs the query first and its arguments after it. For example, query with ["a","b"]
		// becomes [query,"a","b"], and null args gives just [query].
		String[] executeArray;
		
		if(args == null){
			executeArray = new String[1];
		}else{
			executeArray = new String[args.length + 1];
		}
		
		executeArray[0] = query;
		if(args != null && args.length > 0){
			// stuff in the rest of them to pass the queries
			for(int i = 0; i < args.length; i++){
				executeArray[i + 1] = args[i];
			}
		}
		
		// now call the base implementation
		this.execute(executeArray);
	}
	
    @Override
	protected void onPreExecute() {
		if(_delegate != null){
			_delegate.fetchingAdapter();
		}
		
		super.onPreExecute();
	}	

    @Override
	protected T doInBackground(String... queryStrings){
		T result = this.setupCursorFromQuery(queryStrings);
		
		return result;
	}

	@Override
	protected void onPostExecute(T result){		
		// The adapter is built even when the delegate is gone. It is handed over only while
		// willBeDestroyed is false.
		ListAdapter adapter = this.setupListAdapter(result);
		
		if(_delegate != null && _delegate.willBeDestroyed() == false){
			_delegate.adapterReady(adapter);
		}
		
		// help with cleanup
		_delegate = null;
	}
	
	/**
	 * Receives the packed array: index 0 is the query and the rest are its arguments.
	 */
	protected abstract T setupCursorFromQuery(String[] queries);
	protected abstract ListAdapter setupListAdapter(T cursor);
}
