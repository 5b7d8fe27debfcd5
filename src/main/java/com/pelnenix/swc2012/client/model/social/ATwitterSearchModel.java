/*
 * Holds the tweet list and search value shared by the list models; subclasses fill _tweets in
 * loadWithMore, and onDestroy empties and drops the list so isEmpty reports true afterwards.
 */
package com.pelnenix.swc2012.client.model.social;

import com.pelnenix.swc2012.client.model.list.IModel;
import com.pelnenix.swc2012.client.model.list.Model;

import java.util.List;

import twitter4j.Twitter;

public abstract class ATwitterSearchModel extends Model implements IModel
{
	Twitter                 _readOnlyTwitter;
	List<SimpleTweetModel>  _tweets;
	Object                  _searchField;
	
	public ATwitterSearchModel(Object field)
	{
		this._searchField = field;
	}
	
	@Override
	public boolean isEmpty()
	{
		// A null list and a zero-length list both count as empty.
		return (_tweets == null || _tweets.size() == 0);
	}
	
	public List<SimpleTweetModel> getTweets()
	{
		return this._tweets;
	}
	
	public void onDestroy()
	{
		if(this._tweets != null)
		{
			this._tweets.clear();
		}
		
		this._tweets = null;
	}

	@Override
	public abstract void loadWithMore(boolean more);
}
