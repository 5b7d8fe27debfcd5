/*
 * Base for background tasks that turn one JavaScript list query cursor into a list adapter. The
 * delegate is told a fetch started before the work, and the subclass builds its result off the UI
 * thread. The subclass then builds the adapter, which is handed to the delegate unless the
 * delegate reports it will be destroyed.
 */
package com.pelnenix.swc2012.client.service;

import android.os.AsyncTask;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.client.model.list.JavaScriptListQueryCursor;
import com.pelnenix.swc2012.client.model.list.MultilevelListDataSource;

import org.apache.commons.lang3.ObjectUtils;

/*
 * Watch out for NPEs!
 */
public abstract class AbstractJavaScriptCursorAsync<T> extends AsyncTask<JavaScriptListQueryCursor,ObjectUtils.Null,T> {

	protected MultilevelListDataSource _delegate;	
	
	// constructors
	
	public AbstractJavaScriptCursorAsync(MultilevelListDataSource delegate){
		_delegate = delegate;
	}
	
	/**
	 * Without a delegate the task still runs, but nobody is notified of the fetch or the adapter.
	 */
	public AbstractJavaScriptCursorAsync(){}
	
	// lifecycle methods and doer methods
	
    @Override
	protected void onPreExecute() {
		if(_delegate != null){
			_delegate.fetchingAdapter();
		}
		
		super.onPreExecute();
	}	

    @Override
	protected T doInBackground(final JavaScriptListQueryCursor... cursors){
		T result = null;
		
		// Zero or several cursors leave the result null, and that null still reaches
		// setupListAdapter.
		if(cursors != null && cursors.length == 1){
			result = this.setupCursor(cursors[0]);
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(T result){		
		ListAdapter adapter = this.setupListAdapter(result);
		
		if(_delegate != null && _delegate.willBeDestroyed() == false){
			_delegate.adapterReady(adapter);
		}
		
		// help with cleanup
		_delegate = null;
	}
	
	protected abstract T setupCursor(final JavaScriptListQueryCursor cursor);
	protected abstract ListAdapter setupListAdapter(T cursor);
}
