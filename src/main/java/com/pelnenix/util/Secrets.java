/*
 * Holds API credential strings for Yahoo, Facebook, Google and Twitter as public static constants
 * that other code reads directly; nothing in this class loads or checks them.
 */
package com.pelnenix.util;

/**
 * Class for holding static secret keys, required for api interactions;
 */
public class Secrets {

    // YAHOO
    public static final String kYahooConsumerKey = 	"YOUR_YAHOO_CONSUMER_KEY";
    public static final String kYahooConsumerSecret = "YOUR_YAHOO_CONSUMER_SECRET";
    public static final String kYahooAppId =	"YOUR_YAHOO_APP_ID";

    // Facebook
    public static final String kFbApiKey =		"YOUR_FACEBOOK_API_KEY";
    public static final String kFbApiSecret =	"YOUR_FACEBOOK_API_SECRET";

    // Google
    public static final String kGoogleConsumerKey = "YOUR_GOOGLE_CONSUMER_KEY";
    public static final String kGoogleConsumerSecret = "YOUR_GOOGLE_CONSUMER_SECRET";

    // Twitter
    public static final String kTwitterAPIKey =				"YOUR_TWITTER_CONSUMER_KEY";

    /**
     * Holds the same text as kTwitterAPIKey above.
     */
    public static final String kTwitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String kTwitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
}
