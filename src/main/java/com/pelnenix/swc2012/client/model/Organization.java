/*
 * Models an organization record: its name, postal address, phone and email contacts, web and
 * social links, description, hall and booth placement, sponsor flag, category, linked location and
 * an asset file name. Each value sits under a column key in the inherited SyncObject store.
 * propertyNamesAndTypes appends these keys to the inherited map, and propertyNames and
 * propertyType derive their answers from that map on every call. Most accessors read or write a
 * single key. getLocationName instead resolves the name through a linked Location whenever a
 * location oid is set. The sponsor flag drives highlightInList, and the organization name serves
 * as displayName.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import com.pelnenix.swc2012.client.model.list.IListable;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Organization.TABLE_NAME)
public class Organization extends SyncObject implements IListable, IDisplayable {
	
	public static final String TABLE_NAME = "organizations";

	/**
	 * Set to the is_sponsor column name, which is the same flag highlightInList tests.
	 */
	public static final String EXTRA_LIST_QUERY_COLUMNS = Organization.COL_IS_SPONSOR;
	
	/**
	 * Each column key serves both as a property name in propertyNamesAndTypes and as the key its
	 * accessor pair reads and writes.
	 */
	public static final String COL_ORGANIZATION_NAME = "organization_name";
	
	public static final String COL_STREET_ONE = "street_one";
	public static final String COL_STREET_TWO = "street_two";
	public static final String COL_CITY = "city";
	public static final String COL_STATE = "state";
	public static final String COL_ZIPCODE = "zipcode";
	public static final String COL_COUNTRY = "country";
	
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

	public static final String COL_ORG_DESCRIPTION = "org_description";
	public static final String COL_HALL_LOCATION = "hall_location"; 
	public static final String COL_BOOTH = "booth";
	/**
	 * This is the only column that the property map types as Boolean; every other column is a
	 * String.
	 */
	public static final String COL_IS_SPONSOR = "is_sponsor";
	/**
	 * location_oid and location_name both feed getLocationName. When the oid is set, it points to
	 * a Location whose name replaces location_name.
	 */
	public static final String COL_LOCATION_OID = "location_oid";
	public static final String COL_CATEGORY_NAME = "category_name";

	public static final String COL_LOCATION_NAME = "location_name";
	public static final String COL_ASSET_FILE_NAME = "asset_file_name";
	
	public Organization() {}
	
	/**
	 * Fills a new organization from existing column values through the inherited initialize.
	 */
	public Organization(ContentValues values) {
		initialize(values);
	}
	
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // The LinkedHashMap keeps put order: inherited keys come first, then these. Note that
        // location_name is put before location_oid, which differs from the order the constants are
        // declared in.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        
        toReturn.put(COL_ORGANIZATION_NAME, String.class);
        toReturn.put(COL_STREET_ONE, String.class);
        toReturn.put(COL_STREET_TWO, String.class);
        toReturn.put(COL_CITY, String.class);
        toReturn.put(COL_STATE, String.class);
        toReturn.put(COL_ZIPCODE, String.class);
        toReturn.put(COL_COUNTRY, String.class);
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
        toReturn.put(COL_ORG_DESCRIPTION, String.class);
        toReturn.put(COL_HALL_LOCATION, String.class);
        toReturn.put(COL_BOOTH, String.class);
        toReturn.put(COL_LOCATION_NAME, String.class); 
        toReturn.put(COL_LOCATION_OID, String.class);
        // getIsSponsor reads this entry with getAsBoolean, and highlightInList relies on it.
        toReturn.put(COL_IS_SPONSOR, Boolean.class);
        toReturn.put(COL_CATEGORY_NAME, String.class);
        toReturn.put(COL_ASSET_FILE_NAME, String.class);        
        
        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<? extends Object> propertyType(String propertyName) {
        return this.propertyNamesAndTypes().get(propertyName);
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
	
	public String getZipcode() {
		return getAsString(COL_ZIPCODE);
	}
	
	public void setZipcode(String zipcode) {
		put(COL_ZIPCODE, zipcode);
	}
	
	public String getCountry() {
		return getAsString(COL_COUNTRY);
	}
	
	public void setCountry(String country) {
		put(COL_COUNTRY, country);
	}
	
	public String getPhoneWork() {
		return getAsString(COL_PHONE_WORK);
	}
	
	public void setPhoneWork(String workPhone) {
		put(COL_PHONE_WORK, workPhone);
	}
	
	public String getPhoneMobile() {
		return getAsString(COL_PHONE_MOBILE);
	}
	
	public void setPhoneMobile(String mobilePhone) {
		put(COL_PHONE_MOBILE, mobilePhone);
	}
	
	public String getPhoneOther() {
		return getAsString(COL_PHONE_OTHER);
	}
	
	public void setPhoneOther(String otherPhone) {
		put(COL_PHONE_OTHER, otherPhone);
	}
	
	public String getPhoneOtherType() {
		return getAsString(COL_PHONE_OTHER_TYPE);
	}
	
	public void setPhoneOtherType(String otherPhoneType) {
		put(COL_PHONE_OTHER_TYPE, otherPhoneType);
	}
	
	public String getEmailOne() {
		return getAsString(COL_EMAIL_ONE);
	}
	
	public void setEmailOne(String email) {
		put(COL_EMAIL_ONE, email);
	}
	
	public String getEmailTwo() {
		return getAsString(COL_EMAIL_TWO);
	}
	
	public void setEmailTwo(String email) {
		put(COL_EMAIL_TWO, email);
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
	
	public void setLinkedInUrl(String linkedInUrl) {
		put(COL_LINKED_IN_URL, linkedInUrl);
	}
	
	public String getOrgDescription() {
		return getAsString(COL_ORG_DESCRIPTION);
	}
	
	public void setOrgDescription(String orgDescription) {
		put(COL_ORG_DESCRIPTION, orgDescription);
	}
	
	public String getHallLocation() {
		return getAsString(COL_HALL_LOCATION);
	}
	
	public void setHallLocation(String hallLocation) {
		put(COL_HALL_LOCATION, hallLocation);
	}
	
	public String getBooth() {
		return getAsString(COL_BOOTH);
	}
	
	public void setBooth(String booth) {
		put(COL_BOOTH, booth);
	}
	
	public Boolean getIsSponsor() {
		return getAsBoolean(COL_IS_SPONSOR);
	}
	
	public void setIsSponsor(Boolean isSponsor) {
		put(COL_IS_SPONSOR, isSponsor);
	}
	
	public String getLocationOid() {
		return getAsString(COL_LOCATION_OID);
	}
	
	public void setLocationOid(String locationOid) {
		put(COL_LOCATION_OID, locationOid);
	}
	
	public String getCategoryName() {
		return getAsString(COL_CATEGORY_NAME);
	}
	
	public void setCategoryName(String categoryName) {
		put(COL_CATEGORY_NAME, categoryName);
	}
	
	/**
	 * Picks the source of the name by whether location_oid is set. Example: with a null oid and a
	 * stored location_name of "Hall A", the result is "Hall A". With an oid whose Location is
	 * named "Room 2", the result is "Room 2", whatever location_name holds.
	 */
	public String getLocationName() {
		String locationName = null;
		final String locationOid = getLocationOid();
		if(locationOid == null) {
			locationName = getAsString(COL_LOCATION_NAME);
		} else {
			// a linked location takes precedence over the stored name
			Location location = Location.findFirstByOid(Location.class, locationOid);
			// When no Location matches the oid, the method returns null and does not fall back to
			// the stored location_name.
			if(location != null)
				locationName = location.getName();
		}
		
		return locationName;
	}

	/**
	 * Writes only the stored column; getLocationName ignores this value whenever location_oid is
	 * non-null.
	 */
	public void setLocationName(String locationName) {
		put(COL_LOCATION_NAME, locationName);
	}

	public String getAssetFileName() {
		return getAsString(COL_ASSET_FILE_NAME);
	}
	
	public void setAssetFileName(String assetFileName) {
		put(COL_ASSET_FILE_NAME, assetFileName);
	}
	
	
    @Override
    public String toString() {
    	// Reports the oid, the name and the sponsor flag, each prefixed by a space; null values
    	// print as the text null.
    	StringBuffer returnString = new StringBuffer();
    	returnString.append(" oid="+getCoid());
    	returnString.append(" organizationName="+getOrganizationName());
    	returnString.append(" isSponsor="+getIsSponsor());
    	return returnString.toString();
    }
	
	
	@Override
	public boolean highlightInList() {
		// Comparing with Boolean.TRUE makes a null flag count as not a sponsor, instead of failing
		// when it is unboxed.
		return Boolean.TRUE.equals(this.getIsSponsor());
	}

	@Override
	public String displayName() {
		// Returns the stored organization name with no fallback to any other field.
		return getOrganizationName();
	}


	
}
