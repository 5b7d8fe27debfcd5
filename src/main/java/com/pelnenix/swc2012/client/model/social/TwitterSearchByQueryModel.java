/*
 * Runs a Twitter keyword search off the UI thread and publishes the matches as the model's tweet
 * list. loadWithMore signals didStartLoad, searches in the background through the shared read-only
 * client, and converts each result to a SimpleTweetModel. Then onPostExecute, on the UI thread,
 * swaps in the new list and signals didFinishLoad. The more flag is ignored, so each call is a
 * fresh search.
 */
package com.pelnenix.swc2012.client.model.social;

import android.os.AsyncTask;

import com.pelnenix.util.CCLogger;

import java.util.LinkedList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;

public class TwitterSearchByQueryModel extends ATwitterSearchModel {

	public TwitterSearchByQueryModel(Object query)
	{
		super(query);
	}

	@Override
	public void loadWithMore(boolean more)
	{
		// A null or non-String search value starts no load and sends no callbacks; an empty string
		// is still searched.
		if((this._searchField != null) && (this._searchField instanceof String))
		{
			final Query queryObject = new Query((String)this._searchField);
	    	this.didStartLoad();
	    	new AsyncTask<Void, Void, Void>(){
				private LinkedList<SimpleTweetModel> _loadedTweets = null;

				@Override
				protected Void doInBackground(Void... nothing)
				{
					List<SimpleTweetModel> resultsList = null;

					try
					{
						QueryResult result;
						
						// Every model shares the single unauthenticated client from TwitterEngine.
						result = TwitterEngine.getReadOnlyTwitter().search(queryObject);
						
						for ( Tweet tweet : (List<Tweet>) result.getTweets() )
						{
							SimpleTweetModel thisTweet = new SimpleTweetModel(tweet);
							if (resultsList == null)
	                        {
	                            resultsList = new LinkedList<SimpleTweetModel>();
	                        }
							
							resultsList.add(thisTweet);
						}
						
						// This change notice fires from the background thread, before _tweets is
						// assigned in onPostExecute.
						TwitterSearchByQueryModel.this.didChange();	
					}
					catch (Exception e)
					{
						CCLogger.error("TwitterSearchByQueryModel:loadWithMore twitter failed with error = " + e.getMessage());
			            // Runs on the background thread; onPostExecute still calls didFinishLoad
			            // afterwards, so listeners get both the failure and the finish.
			            didFailLoadWithError(e.getMessage());
					}	
					finally
					{
						// An empty or failed search leaves the previous _tweets in place. A
						// non-empty result is copied into a new list that onPostExecute hands to the model.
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
					// Null here means the search failed or matched nothing, so the previous tweets
					// stay in place.
					if(_loadedTweets != null)
					{
						TwitterSearchByQueryModel.this._tweets = _loadedTweets;
					}
					
					TwitterSearchByQueryModel.this.didFinishLoad();
				}
	    	}.execute((Void) null);
		}  
		
	}

}
