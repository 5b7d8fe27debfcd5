/*
 * Models a person record: name, title, bio, organization name, postal address, phone and email
 * contacts, and web and social links. Each value is a string under a column key in the inherited
 * SyncObject store. propertyNamesAndTypes appends these keys to the inherited map, and
 * propertyNames and propertyType derive their answers from that map on every call. displayName
 * combines the first and last name and falls back when either is missing, whereas getDisplayName
 * and toString join both parts directly. highlightInList returns false for every person.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.list.IListable;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Person.TABLE_NAME)
public class Person extends SyncObject implements IListable, IDisplayable {

	public static final String TABLE_NAME = "people";

	/**
	 * Each column key serves both as a property name in propertyNamesAndTypes and as the key its
	 * accessor pair reads and writes.
	 */
	public static final String COL_FIRST_NAME = "first_name";
	public static final String COL_LAST_NAME = "last_name";
	public static final String COL_TITLE = "title";
	public static final String COL_BIO = "bio";
	
	/**
	 * This column holds an organization's name as plain text. The class keeps no oid link to an
	 * Organization record, so this value is not resolved the way Organization resolves its
	 * location.
	 */
	public static final String COL_ORGANIZATION_NAME = "organization_name";
	
	public static final String COL_STREET_ONE = "street_one";
	public static final String COL_STREET_TWO = "street_two";
	public static final String COL_CITY = "city";
	public static final String COL_STATE = "state";
	public static final String COL_COUNTRY = "country";
	public static final String COL_ZIPCODE = "zipcode";
	
	public static final String COL_PHONE_WORK = "phone_work";
	public static final String COL_PHONE_MOBILE = "phone_mobile";
	public static final String COL_PHONE_OTHER = "phone_other";
	public static final String COL_PHONE_OTHER_TYPE = "phone_other_type";
	public static final String COL_EMAIL_ONE = "email_one";
	public static final String COL_EMAIL_TWO = "email_two";
	
	public static final String COL_WEBSITE = "website";
	public static final String COL_WEBSITE_URL_TWO = "website_url_two";
	public static final String COL_TWITTER_NAME = "twitter_name";
	public static final String COL_FACEBOOK_URL = "facebook_url";
	public static final String COL_LINKED_IN_URL = "linked_in_url";
	
	public Person() {}
	
	/**
	 * Fills a new person from existing column values through the inherited initialize.
	 */
	public Person(ContentValues values) {
		initialize(values);
	}
	
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // Every entry here is a String. Inherited keys stay first and these follow in the listed
        // order, which the LinkedHashMap preserves. Here country precedes zipcode.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        
        toReturn.put(COL_FIRST_NAME, String.class);
        toReturn.put(COL_LAST_NAME, String.class);
        toReturn.put(COL_TITLE, String.class);
        toReturn.put(COL_BIO, String.class);
        toReturn.put(COL_ORGANIZATION_NAME, String.class);
        toReturn.put(COL_STREET_ONE, String.class);
        toReturn.put(COL_STREET_TWO, String.class);
        toReturn.put(COL_CITY, String.class);
        toReturn.put(COL_STATE, String.class);
        toReturn.put(COL_COUNTRY, String.class);
        toReturn.put(COL_ZIPCODE, String.class);
        toReturn.put(COL_PHONE_WORK, String.class);
        toReturn.put(COL_PHONE_MOBILE, String.class);
        toReturn.put(COL_PHONE_OTHER, String.class);
        toReturn.put(COL_PHONE_OTHER_TYPE, String.class);
        toReturn.put(COL_EMAIL_ONE, String.class);
        toReturn.put(COL_EMAIL_TWO, String.class);
        toReturn.put(COL_WEBSITE, String.class);
        toReturn.put(COL_WEBSITE_URL_TWO, String.class);
        toReturn.put(COL_TWITTER_NAME, String.class);
        toReturn.put(COL_FACEBOOK_URL, String.class);
        toReturn.put(COL_LINKED_IN_URL, String.class);
        
        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        // The key set is rebuilt from a fresh call each time, so it reflects the inherited keys as
        // well as these.
        return this.propertyNamesAndTypes().keySet();
    }
    
    @Override
    public Class<? extends Object> propertyType(String propertyName) {
        // Gives null for any name not in the map.
        return this.propertyNamesAndTypes().get(propertyName);
    }

	@Override
	public boolean highlightInList() {
		// A constant false, so no person is highlighted in a list; Organization, by contrast,
		// highlights sponsors.
		return false;
	}

	@Override
	public String displayName() {
		// Uses both parts only when both are non-null; otherwise it falls back to the first name,
		// then to the last name. Examples: "Sam" and "Lee" give "Sam Lee"; "Sam" with a null last
		// name gives "Sam"; a null first name with "Lee" gives "Lee"; both null give null.
		String toReturn = null;
		if(getFirstName() != null && getLastName() != null) {
			toReturn = getFirstName()+" "+getLastName();
		} else {
			toReturn = getFirstName();
			if(toReturn == null)
				toReturn = getLastName();
		}
		return toReturn;
	}
	
	/**
	 * Joins both parts with a space and does no null checks, so a missing part shows as the text
	 * null. For example, "Sam" with a null last name gives "Sam null". toString uses this form
	 * rather than displayName.
	 */
	public String getDisplayName() {
	     return getFirstName()+" "+getLastName();
	}
	
	public void setDisplayName(String displayName) {
	}

	public String getFirstName() {
		return getAsString(COL_FIRST_NAME);
	}
	
	public void setFirstName(String firstName) {
		put(COL_FIRST_NAME, firstName);
	}
	
	public String getLastName() {
		return getAsString(COL_LAST_NAME);
	}
	
	public void setLastName(String lastName) {
		put(COL_LAST_NAME, lastName);
	}
	
	public String getTitle() {
		return getAsString(COL_TITLE);
	}
	
	public void setTitle(String title) {
		put(COL_TITLE, title);
	}
	
	public String getBio() {
		return getAsString(COL_BIO);
	}
	
	public void setBio(String bio) {
		put(COL_BIO, bio);
	}
	
	public String getOrganizationName() {
		return getAsString(COL_ORGANIZATION_NAME);
	}
	
	public void setOrganizationName(String organizationName) {
		put(COL_ORGANIZATION_NAME, organizationName);
	}
	
	public String getStreetOne() {
		return getAsString(COL_STREET_ONE);
	}
	
	public void setStreetOne(String streetOne) {
		put(COL_STREET_ONE, streetOne);
	}
	
	public String getStreetTwo() {
		return getAsString(COL_STREET_TWO);
	}
	
	public void setStreetTwo(String streetTwo) {
		put(COL_STREET_TWO, streetTwo);
	}
	
	public String getCity() {
		return getAsString(COL_CITY);
	}
	
	public void setCity(String city) {
		put(COL_CITY, city);
	}
	
	public String getState() {
		return getAsString(COL_STATE);
	}
	
	public void setState(String state) {
		put(COL_STATE, state);
	}
	
	public String getCountry() {
		return getAsString(COL_COUNTRY);
	}
	
	public void setCountry(String country) {
		put(COL_COUNTRY, country);
	}
	
	public String getZipcode() {
		return getAsString(COL_ZIPCODE);
	}
	
	public void setZipcode(String zipcode) {
		put(COL_ZIPCODE, zipcode);
	}
	
	public String getPhoneWork() {
		return getAsString(COL_PHONE_WORK);
	}
	
	public void setPhoneWork(String phoneWork) {
		put(COL_PHONE_WORK, phoneWork);
	}
	
	public String getPhoneMobile() {
		return getAsString(COL_PHONE_MOBILE);
	}
	
	public void setPhoneMobile(String phoneMobile) {
		put(COL_PHONE_MOBILE, phoneMobile);
	}
	
	public String getPhoneOther() {
		return getAsString(COL_PHONE_OTHER);
	}
	
	public void setPhoneOther(String phoneOther) {
		put(COL_PHONE_OTHER, phoneOther);
	}
	
	public String getPhoneOtherType() {
		return getAsString(COL_PHONE_OTHER_TYPE);
	}
	
	public void setPhoneOtherType(String phoneOtherType) {
		put(COL_PHONE_OTHER_TYPE, phoneOtherType);
	}
	
	public String getEmailOne() {
		return getAsString(COL_EMAIL_ONE);
	}
	
	public void setEmailOne(String emailOne) {
		put(COL_EMAIL_ONE, emailOne);
	}
	
	public String getEmailTwo() {
		return getAsString(COL_EMAIL_TWO);
	}
	
	public void setEmailTwo(String emailTwo) {
		put(COL_EMAIL_TWO, emailTwo);
	}

	public String getWebsite() {
		return getAsString(COL_WEBSITE);
	}
	
	public void setWebsite(String website) {
		put(COL_WEBSITE, website);
	}
	
	public String getWebsiteUrlTwo() {
		return getAsString(COL_WEBSITE_URL_TWO);
	}
	
	public void setWebsiteUrlTwo(String websiteUrlTwo) {
		put(COL_WEBSITE_URL_TWO, websiteUrlTwo);
	}
	
	public String getTwitterName() {
		return getAsString(COL_TWITTER_NAME);
	}
	
	public void setTwitterName(String twitterName) {
		put(COL_TWITTER_NAME, twitterName);
	}
	
	public String getFacebookUrl() {
		return getAsString(COL_FACEBOOK_URL);
	}
	
	public void setFacebookUrl(String facebookUrl) {
		put(COL_FACEBOOK_URL, facebookUrl);
	}
	
	public String getLinkedInUrl() {
		return getAsString(COL_LINKED_IN_URL);
	}
	
	public void setLinkedInUrl(String LinkedInUrl) {
		put(COL_LINKED_IN_URL, LinkedInUrl);
	}

    @Override
    public String toString() {
    	// Reports the oid and the getDisplayName form, each prefixed by a space.
    	StringBuffer returnString = new StringBuffer();
    	returnString.append(" oid="+getCoid());
    	returnString.append(" displayName="+getDisplayName());
    	return returnString.toString();
    }
	
}
