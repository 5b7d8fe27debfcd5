/*
 * Adapts an ATwitterSearchModel to an Android list: getCount, getItem and getView read the model's
 * tweet list to size and fill rows, and the model delegate callbacks trigger redraws. setModel
 * destroys the previous model, attaches the new one and starts a fresh load; when
 * modelDidFinishLoad is called, the adapter calls notifyDataSetChanged, so the list rereads its
 * rows. Each row is a view_twitter_cell layout with a user-and-date line and the tweet text.
 */
package com.pelnenix.swc2012.client.model.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.model.list.IModel;
import com.pelnenix.swc2012.client.model.list.IModelDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

public class TwitterListDataSource extends BaseAdapter implements IModelDelegate
{
	/**
	 * Owned by the adapter: replacing it in setModel or calling onDestroy destroys the old model.
	 */
	ATwitterSearchModel _model;
	private LayoutInflater _inflater;
	
	public TwitterListDataSource(Context context)
	{
		this._inflater = LayoutInflater.from(context);
	}
	
	/*
	 * Adapter Protocol Methods
	 */

	@Override
    public int getCount()
	{
		CCLogger.log("TwitterListDataSource:getCount");
		// Zero when there is no model or no tweets, so the list shows no rows before the first
		// load finishes.
		return ((this._model != null) && !this._model.isEmpty() ? this._model.getTweets().size() : 0);
	}

	@Override
    public SimpleTweetModel getItem(int position)
	{
		CCLogger.log("TwitterListDataSource:getItem " + position);
		// The position is not range-checked; callers must pass a value below getCount.
		return ((this._model != null) && !this._model.isEmpty() ? this._model.getTweets().get(position) : null);
	}

	@Override
    public long getItemId(int position)
	{
		CCLogger.log("TwitterListDataSource:getItemId " + position);
		return this._model.getTweets().get(position).getId();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
	    
	    LinearLayout cellView = null;

	    if ((this._model != null) && !this._model.isEmpty() && (this._inflater != null))
		{
	        SimpleTweetModel model = this._model.getTweets().get(position);
	        
            // A recycled LinearLayout row is reused; otherwise a new cell is inflated with
            // attachToRoot false, so the parent supplies only layout params.
            if ((convertView != null) && (convertView instanceof LinearLayout))
            {
                cellView = (LinearLayout)convertView;
            }
            else
            {
                cellView = (LinearLayout)this._inflater.inflate(R.layout.view_twitter_cell, parent, false);
            }
				
			// Put in the user name
            TextView userNameTextView = (TextView)cellView.findViewById(R.id.view_twitter_cell_userName);
            String user = model.getUser();
			Date tweetDate = model.getCreatedAt();  
			String userNameLabel = null;
			
			// The label joins user and date string with two spaces; for user "alice" and date
			// string D it reads "alice  D". With no date or no date string, the bare user name is
			// used instead.
			if (tweetDate != null)
			{
				String dateString = DateUtility.tweetDateStringForDate(tweetDate);
				if (dateString != null)
				{
					userNameLabel = user + "  " + dateString;
				}	
			}
			
			if( (userNameLabel != null) && (userNameLabel.length() > 0))
			{
				userNameTextView.setText(userNameLabel);
			}
			else if ( (user != null) && (user.length() > 0))
			{
				userNameTextView.setText(user);
			}
			
			// Put in the twitter text
			TextView tweetTextView = (TextView)cellView.findViewById(R.id.view_twitter_cell_tweet);
			if (tweetTextView != null)
			{
				tweetTextView.setText(model.getText());
			}
					
		}

		return cellView;
	}
	
	/* 
	 * Add in MVC Pattern hooks - BaseAdapter implements View Delgate basically
	 * but we still need to add a hook for the model
	 */
	public ATwitterSearchModel getModel()
	{
		return this._model;
	}
	
	/**
	 * The old model is destroyed only when a different one is passed; passing the same model again
	 * just reloads it, and passing null clears it without loading.
	 */
	public void setModel(ATwitterSearchModel model)
	{
		if((this._model != null) && this._model != model)
		{
			this._model.onDestroy();
		}
		
		this._model = model;
		this.reload();
	}

	/**
	 * Always asks for a fresh load (more = false), which replaces the model's tweets when results
	 * arrive.
	 */
	public void reload()
	{
		if(this._model != null){
			this._model.loadWithMore(false);
		}
	}

	public void onDestroy()
	{
		if(this._model != null)
		{
			this._model.onDestroy();
		}
		this._model = null;
	}
	
	/*
	 * Model Delegate Methods
	 */
	
	@Override
	public void modelDidStartLoad(IModel model)
	{
		CCLogger.log("TwitterListDataSource:didStartLoad");
	}

	@Override
	public void modelDidFinishLoad(IModel model)
	{	
		CCLogger.log("TwitterListDataSource:didFinishLoad");
		// Makes the list call getCount and getView again, now that the model's _tweets may have
		// been replaced.
		this.notifyDataSetChanged();
	}

	@Override
	public void modelDidFailLoadWithError(IModel model, String error)
	{
		CCLogger.log("TwitterListDataSource:didFailLoad");
	}

	@Override
	public void modelDidCancelLoad(IModel model)
	{
		//not used
	}

	@Override
	public void modelDidChange(IModel model)
	{
		CCLogger.log("TwitterListDataSource:didStartLoad");
	}
}
