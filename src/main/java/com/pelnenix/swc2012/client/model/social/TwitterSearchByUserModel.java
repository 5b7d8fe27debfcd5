/*
 * Loads a user's recent timeline off the UI thread and publishes it as the model's tweet list.
 * loadWithMore signals didStartLoad, fetches the timeline in the background through the shared
 * read-only client, and converts each Status to a SimpleTweetModel. Then onPostExecute, on the UI
 * thread, swaps in the new list and signals didFinishLoad. The more flag is ignored.
 */
package com.pelnenix.swc2012.client.model.social;

import android.os.AsyncTask;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.LinkedList;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.TwitterException;

public class TwitterSearchByUserModel extends ATwitterSearchModel {

	public TwitterSearchByUserModel(Object userString)
	{
		super(userString);
	}

	@Override
	public void loadWithMore(boolean more)
	{
		// Unlike the query model, an empty string is rejected too; then no load starts and no
		// callbacks fire.
		if((this._searchField instanceof String) && !StringUtility.isNullOrEmpty((String)this._searchField))
		{
			this.didStartLoad();
			new AsyncTask<Void, Void, Void>(){

				private List<SimpleTweetModel> _loadedTweets;

				@Override
				protected Void doInBackground(Void... params)
				{
					List<SimpleTweetModel> resultsList = null;

					try {
						List<twitter4j.Status> statusList;
						
			            // The search value is passed to getUserTimeline as the screen name.
			            statusList = TwitterEngine.getReadOnlyTwitter().getUserTimeline((String)TwitterSearchByUserModel.this._searchField);

			            for ( twitter4j.Status status : statusList )
			            {
	                        SimpleTweetModel thisTweet = new SimpleTweetModel(status);
	                        if (resultsList == null)
	                        {
	                            resultsList = new LinkedList<SimpleTweetModel>();
	                        }

	                        resultsList.add(thisTweet);
		                }
			            
			            // Fires on the background thread, before _tweets is replaced in
			            // onPostExecute.
			            TwitterSearchByUserModel.this.didChange();
			            // The raw statuses are no longer needed once converted.
			            statusList.clear();
					} 
					catch (TwitterException e)
					{
						CCLogger.error("TwitterSearchByUserModel:loadWithMore twitter failed with error = " + e.getMessage());
			            // Only TwitterException is caught here; after it, onPostExecute still
			            // calls didFinishLoad, so listeners get both signals.
			            didFailLoadWithError(e.getMessage());
					}
					finally
					{
						// A failed or empty timeline leaves _loadedTweets null, so the model keeps
						// its previous tweets.
						if(resultsList != null && !resultsList.isEmpty())
						{
							_loadedTweets = new LinkedList<SimpleTweetModel>(resultsList);
							resultsList.clear();
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void nothing)
				{
					super.onPostExecute(nothing);
					
					if(_loadedTweets != null)
					{
						TwitterSearchByUserModel.this._tweets = _loadedTweets;
					}

					TwitterSearchByUserModel.this.didFinishLoad();
				}
	    	}.execute((Void) null);
		}
	}
}
