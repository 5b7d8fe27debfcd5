/*
 * Flattens either a search-result Tweet or a timeline Status into the id, user name, creation date
 * and text that the list cells read.
 */
package com.pelnenix.swc2012.client.model.social;

import java.util.Date;

import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.User;

public class SimpleTweetModel
{
	long            _id;
	String          _user;
	Date            _createdAt;
	String          _text;
	
	public SimpleTweetModel(Tweet tweet)
	{
		// A null argument leaves the id at zero and the other fields null.
		if(tweet != null)
		{
			this._id = tweet.getId();
			this._user = tweet.getFromUser();
			this._createdAt = tweet.getCreatedAt();
			this._text = tweet.getText();;
		}
	}
	
	public SimpleTweetModel(Status status)
	{
		if(status != null)
		{
			this._id = status.getId();
			User user = status.getUser();
			// A Status with no user object keeps the id, date and text but leaves the user name
			// null.
			if(user != null){
				this._user = user.getScreenName();
			}
			this._createdAt = status.getCreatedAt();
			this._text = status.getText();;
		}
	}
	
	public String getUser()
	{
		return this._user;
	}
	
	public String getText()
	{
		return this._text;
	}
	
	public long getId()
	{
		return this._id;
	}
	
	public Date getCreatedAt()
	{
		return this._createdAt;
	}
}
