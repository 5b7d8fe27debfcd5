/*
 * Keeps two lazily built, process-wide Twitter clients: an unauthenticated one for searches and
 * timelines, and an authenticated one for posting and reading the login name. The authenticated
 * client is built either from a token reloaded out of AppSetting under "twitterAccessToken", or
 * from a user name and password, after which its OAuth token is saved back under that key. The
 * client getters and token helpers are synchronized on the class, so concurrent first calls build
 * one instance. A failed password login shuts down and clears the authenticated client, so a later
 * call can try again.
 */
package com.pelnenix.swc2012.client.model.social;

import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.util.CCLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class TwitterEngine
{
    /**
     * Volatile so reads outside the class lock, as in getAuthenticatedLoginName, see the latest
     * assignment.
     */
    private static volatile Twitter	_authenticatedTwitter;
    /**
     * Read and written only inside the synchronized getReadOnlyTwitter.
     */
    private static Twitter               _readOnlyTwitter;

    /**
     * Runs when the class is first loaded, so the logger property is set before any factory here
     * creates a client.
     */
    static
    {
        initializeClass();
    }

    protected static void initializeClass()
    {

        // We don't use the stock Twitter logging system.
        System.setProperty("twitter4j.loggerFactory", "twitter4j.internal.logging.NullLoggerFactory");
    }
    
    /**
     * No instances; all state and methods are static.
     */
    private TwitterEngine()
    {
    }
    
    public static synchronized Twitter getReadOnlyTwitter()
    {
        // Created on first call and reused afterwards; no method in this class clears it.
        if (_readOnlyTwitter == null)
        {
        	// Unauthenticated instance, used for searching only
            _readOnlyTwitter = new TwitterFactory().getInstance();
        }

        return _readOnlyTwitter;
    }

    public static synchronized Twitter getAuthenticatedTwitter()
    {
        // Once set, the cached client is returned without rereading the token, so a token stored
        // later only takes effect after clearAuthenticatedTwitter.
        if (_authenticatedTwitter == null)
        {
            setupAuthSystemProperties();

            AccessToken accessToken = reloadAccessToken();
            // With no stored token or one that fails to parse, this returns null, and callers such
            // as sendTweet treat the account as not logged in.
            if (accessToken != null)
            {
            	//use the OAuth instance of the TwitterFactory with the stored access token
                _authenticatedTwitter = new TwitterFactory(getTwitterConfiguration()).getOAuthAuthorizedInstance(accessToken);
            }
        }

        return _authenticatedTwitter;
    }
    
    public static synchronized Twitter getAuthenticatedTwitter(String userName, String password)
    {
        // An existing client is returned as is, and the given credentials are then ignored.
        if (_authenticatedTwitter == null)
        {
            try
            {
                setupAuthSystemProperties();
                
                TwitterFactory theFactory = new TwitterFactory(getTwitterConfiguration());
                
                _authenticatedTwitter = theFactory.getInstance(userName, password);
                // If we made it here, we authenticated successfully; store the access token
                if (_authenticatedTwitter != null)
                {
                    // Saving the token lets the no-argument getAuthenticatedTwitter rebuild a
                    // client from it without a password.
                    AccessToken token = _authenticatedTwitter.getOAuthAccessToken();
                    storeAccessToken(token);
                }
            }
            catch (Exception e)
            {
            	//This might happen if we enter in the wrong username and password
                CCLogger.warn("Couldn't create authenticated Twitter instance: " + e.getLocalizedMessage());
                // Nulling the field makes this call return null and lets the next call start over.
                clearAuthenticatedTwitter();
            }
        }
        return _authenticatedTwitter;
    }
    
    /**
     * Returns true only when an authenticated client exists and updateStatus yields a non-null
     * Status; any exception is logged and reported as false.
     */
    public static boolean sendTweet(String tweetText)
    {
        boolean result = false;
        if (getAuthenticatedTwitter() != null)
        {
            try
            {
                Status theStatus = getAuthenticatedTwitter().updateStatus(tweetText);
                if (theStatus != null)
                {
                    result = true;
                }
            } 
            catch (Exception e)
            {
                CCLogger.warn("Couldn't post tweet!");
            }
        }

        return result;
    }
    
    /**
     * Returns null when there is no authenticated client or when the screen-name lookup throws.
     */
    public static String getAuthenticatedLoginName()
    {
        String toReturn = null;
        if (getAuthenticatedTwitter() != null)
        {
            try
            {
                toReturn = _authenticatedTwitter.getScreenName();
            }
            // Sometimes on the Emulator this seems to throw an error; unpredictably
            catch (Exception e)
            {
                CCLogger.warn("Couldn't get Twitter screen name from _authenticatedTwitter; that's odd. We've seen this on the emulator before; not on the device.");
            }
        }
        
        return toReturn;
    }
    
    protected static void setupAuthSystemProperties()
    {
        System.setProperty("twitter4j.oauth.consumerKey", "YOUR_TWITTER_CONSUMER_KEY");
        System.setProperty("twitter4j.oauth.consumerSecret", "YOUR_TWITTER_CONSUMER_SECRET");
    }
    
    /**
     * Not synchronized itself; it is called from within the synchronized password login. Errors
     * from shutdown are swallowed so the field is still cleared.
     */
    protected static void clearAuthenticatedTwitter()
    {
        if (_authenticatedTwitter != null)
        {
            try
            {
                _authenticatedTwitter.shutdown();
            }
            catch (Throwable e)
            {
            }
            
            _authenticatedTwitter = null;
        }
    }
    
    /**
     * A null token writes nothing. The map is saved in its toString form under
     * "twitterAccessToken", the key reloadAccessToken reads.
     */
    protected static synchronized void storeAccessToken(AccessToken aToken)
    {
        if (aToken != null)
        {
        	//serialize the tokens so that we can store them in the preferences
            HashMap<String, String> twitterSettings = new HashMap<String, String>(2);
            twitterSettings.put("twitterAccessKey", aToken.getToken());
            twitterSettings.put("twitterAccessSecret", aToken.getTokenSecret());
            AppSetting.saveSettingValueForName(twitterSettings.toString(), "twitterAccessToken");
        }
    }

    /**
     * Parses the saved string as JSON with keys twitterAccessKey and twitterAccessSecret; a
     * missing key or unparsable text throws JSONException, which is logged and yields null.
     */
    protected static synchronized AccessToken reloadAccessToken()
    {      
        AccessToken toReturn = null;
        //lookup the serialized tokens in our settings
        String jsonString = AppSetting.settingValueForName("twitterAccessToken");
        
        if (jsonString != null)
        {
        	//deserialize the access tokens from the strings we made when saving
            try
            {
                JSONObject jsonObj = new JSONObject(jsonString);
                String token = jsonObj.getString("twitterAccessKey");
                String tokenSecret = jsonObj.getString("twitterAccessSecret");
                
                if ( (token != null) && (tokenSecret != null))
                {
                    toReturn = new AccessToken(token, tokenSecret);
                }
                else
                {
                	//Somehow a serialized string exists, but it didn't have the correct AccessTokens
                	CCLogger.error("TwitterEngine:reloadAccessToken failed to retrieve values");
                }
            }
            catch (JSONException e)
            {
                CCLogger.error("TwitterEngine:reloadAccessToken failed to deserialize json -- " + e.getMessage());
            }
        }
        else
        {
        	//There isn't even a serialized string apparently
            CCLogger.warn("TwitterEngine:reloadAccessToken failed to reload access token -- no value exists");
        }
        
        return toReturn;
    }
    /**
     * Builds a fresh Configuration on each call holding the OAuth consumer key and secret; both
     * authenticated paths pass it to TwitterFactory.
     */
    protected static Configuration getTwitterConfiguration()
    {
    	//create the twitter configuration
    	ConfigurationBuilder cb = new ConfigurationBuilder();
    	cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
    	cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
    	
    	Configuration toReturn = cb.build();
    	
    	return toReturn;
    }
}
