/*
 * An Android Activity that shows one synced record in detail, picked by the "oid" and "tableName"
 * extras of the intent that launched it. onCreate normalizes the table name, starts a background
 * fetch of the record's detail images and picks a tag-link base URL. setupContentView then
 * inflates a layout for that table and runs the matching setup method. That method loads the
 * record into _dataObject and fills the title, time, location, description, rating, contact, notes
 * and related-items areas, and tag chips are laid out last. Thumbnail paths delivered to
 * fileWasFetched collect in _fetchedAssetUrls and rebuild the related web view with an image
 * gallery. Most helpers read the shared fields _dataObject, _relatedMappings and
 * _fetchedAssetUrls, so the setup order matters.
 */
package com.pelnenix.swc2012.client.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.catchnotes.integration.IntentIntegrator;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.helper.AssetSaveQueue;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.helper.IFileFetched;
import com.pelnenix.swc2012.client.model.Activity;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Asset;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.Favorite;
import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.Organization;
import com.pelnenix.swc2012.client.model.Person;
import com.pelnenix.swc2012.client.model.Rating;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.model.Tag;
import com.pelnenix.swc2012.client.view.styled.StyleManager;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.FastRemoteAssetFetcher;
import com.pelnenix.util.OidGenerator;
import com.pelnenix.util.Paths;
import com.pelnenix.util.ResourceProxy;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.TextViewUtility;
import com.pelnenix.util.date.DateUtility;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * View that shows details for a SyncObject.
 *
 */
public class DetailController extends AViewController implements OnClickListener, IFileFetched {
	
	/**
	 * Base list URLs for the three table types that support tag browsing. Each ends in
	 * "filterFieldValue=", so setupTags can append a tag oid plus "&title=" and the encoded tag
	 * name to form a complete link that the Navigator opens.
	 */
	protected static String TAG_DETAIL_BASE_URL_PEOPLE = "nx://list/?tableName=v_people_tags&sectionRule=COLUMN_VALUE_FIRST_LETTER&filterRule=DISCRETE_VALUE&sectionFieldName=last_name&sectionOrderColumns=UPPER(last_name)&cellStyle=LEFT_IMAGE_TEXT_ITEM&displaySubtitleFieldName=title&cellFavoriting=1&displayTitleFieldName=person_last_first_name&filterFieldName=tag_oid&filterFieldValue=";
	protected static String TAG_DETAIL_BASE_URL_ORGANIZATIONS = "nx://list/?tableName=v_organization_category_tags&sectionRule=COLUMN_VALUE_FIRST_LETTER&filterRule=DISCRETE_VALUE&sectionFieldName=organization_name&sectionOrderColumns=UPPER(organization_name)&cellStyle=LEFT_IMAGE_TEXT_ITEM&displaySubtitleFieldName=&cellFavoriting=1&displayTitleFieldName=organization_name&filterFieldName=tag_oid&filterFieldValue=";
	protected static String TAG_DETAIL_BASE_URL_ACTIVITIES = "nx://list/?tableName=v_activity_topic_tags&sectionRule=DATETIME&sectionFieldName=start_datetime&sectionRuleDatePattern=EEE%20h:mm%20a&filterRule=DISCRETE_VALUE&filterFieldName=tag_name&displayTitleFieldName=activity_name&displaySubtitleFieldName=location_name&cellStyle=LEFT_IMAGE_TEXT_ITEM&filterFieldName=tag_oid&filterFieldValue=";
	/**
	 * Chosen in onCreate from the table name. It stays null for any table other than activities,
	 * organizations or people, and then setupTags builds tag chips that carry no URL and do
	 * nothing when tapped.
	 */
	protected String _tagDetailBaseUrl;

	protected static final String FAVORITE_IMAGE_TAG = "favoriteImage";
	
	/**
	 * Record id from the intent extras. It is the key for the record lookup, ratings, favorites,
	 * the main-image asset query for people, and the image-gallery link.
	 */
	protected String _oid;
	/**
	 * Table name from the intent extras, converted to its base table name in onCreate. Layout
	 * choice, title, ratings and favorites are all keyed on this normalized value.
	 */
	protected String _tableName;
	
	/**
	 * A data object to be shown
	 */
	protected SyncObject _dataObject;
	
	/**
	 * A map of related objects for this detail view.
	 */
	protected HashMap<String, List<? extends SyncObject>> _relatedMappings;
	
	/**
	 * The main manager for the apps styling.
	 */
	private StyleManager _styleManager;

	/**
	 * Called when the activity is first created after the user has requested to see the detail.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCLogger.log("onCreate");
        
        // With no extras, both _oid and _tableName stay null. No image fetch starts, and
        // setupContentView inflates no per-table layout.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
        	this._oid = bundle.getString("oid");
        	this._tableName = bundle.getString("tableName");
        }
        
        if (_tableName != null) {
        	// The incoming name may be a view or alias. Everything after this point compares
        	// against the base table name, for example when matching "activities" or "people".
        	_tableName = EntityMetadata.baseTableNameFor(_tableName);
        }
                
        if (_oid!=null) {
            
            // Looks the record up a first time only to learn its detail image assets. The per-type
            // setup methods query it again later.
            SyncObject theObject = this.modelObjectFor();
            
            List<Asset> detailAssets = null;
            if (theObject != null) {
            	detailAssets = theObject.imageDetailAssets();
            }
            
            if (detailAssets != null && detailAssets.size() > 0) {
            	
            	// Both lists are pre-sized to the asset count. Each asset adds one small-image
            	// file name and one full-size file name, in the same order.
            	ArrayList<String> smallImages = new ArrayList<String>(detailAssets.size());
            	ArrayList<String> largeImages = new ArrayList<String>(detailAssets.size());
            	            	
            	Iterator<Asset> iter = detailAssets.iterator();
            	while (iter.hasNext()) {
            		Asset currentAsset = iter.next();
            		smallImages.add(currentAsset.assetFileNameImageSmall());
            		largeImages.add(currentAsset.assetFileNameImageFullSize());
            	}
            	            	
            	FastRemoteAssetFetcher galleryImageFetcher = new FastRemoteAssetFetcher();
            	
            	// The small images go in first, then the large ones. With 3 assets the fetcher
            	// gets 6 names: small1, small2, small3, large1, large2, large3.
            	ArrayList<String> allAssets = new ArrayList<String>(smallImages.size() + largeImages.size());
            	allAssets.addAll(smallImages);
            	allAssets.addAll(largeImages);
            			
            	// Every asset adds two names, so this holds whenever detailAssets is non-empty.
            	if (allAssets.size() > 0) {
                	galleryImageFetcher.setAssetsToLoad(allAssets);
                	// Makes this Activity the callback, so each finished download calls
                	// fileWasFetched.
                	galleryImageFetcher.setFileFetchedDelegate(this);
                	_detailImagesFetcher = galleryImageFetcher;
                	// Replaces any earlier list and sizes it for every asset. Only thumbnails are
                	// added to it later.
                	_fetchedAssetUrls = new ArrayList<String>(allAssets.size());     
                	
                	AssetSaveQueue asq = AssetSaveQueue.getInstance();
                	// Sets the kill-thread flag on the shared save queue before the fetch starts.
                	// onDestroy sets it back to false, so the flag stays set only while this
                	// screen exists.
                	asq.setKillThread(true);
                	// Starts downloading. Results arrive later through fileWasFetched, which may
                	// run after the layout has been built.
                	_detailImagesFetcher.fetch();
            	}
            }
        }
        
        // Set the proper _tagDetailBaseUrl so tags can be mapped to appropriate growlers/searches.
        if ("activities".equalsIgnoreCase(_tableName)) {
        	// These comparisons ignore case. Any other table leaves the base URL null, which turns
        	// off tag navigation.
        	_tagDetailBaseUrl = TAG_DETAIL_BASE_URL_ACTIVITIES;
        } else if ("organizations".equalsIgnoreCase(_tableName)) {
        	_tagDetailBaseUrl = TAG_DETAIL_BASE_URL_ORGANIZATIONS;
        } else if ("people".equalsIgnoreCase(_tableName)) {
        	_tagDetailBaseUrl = TAG_DETAIL_BASE_URL_PEOPLE;
        } else {
        	_tagDetailBaseUrl = null;
        }
        
        // Runs after _tagDetailBaseUrl is set, because setupTags reads that field while building
        // the chips.
        this.setupContentView();
        
        WebView descriptionArea = (WebView) this.findViewById(R.id.view_detail_description);
        if (descriptionArea != null) {
        	// This has to come after setContentView, or findViewById returns null. The
        	// related-items WebView gets its own client from setupWebViewClientToHandlePdfLinks.
        	descriptionArea.setWebViewClient(Navigator.getInstance().webClient());
        }
    }

    @Override
	protected void onDestroy() {
		// Releases the style manager created in setupContentView, if one was created.
		super.onDestroy();
		if (_styleManager != null) {
			_styleManager.onDestroy();
		}
		
		if (_detailImagesFetcher != null) {
			// Detaches the callback so downloads that finish late no longer reach this destroyed
			// Activity.
			_detailImagesFetcher.setFileFetchedDelegate(null);
			_detailImagesFetcher = null;
		}
		AssetSaveQueue asq = AssetSaveQueue.getInstance();
    	// Clears the kill-thread flag that onCreate set before fetching.
    	asq.setKillThread(false);
		
		this._styleManager = null;
		
	}
    
    protected BitmapDrawable _rawFavoriteBitmapDrawable;
    
    /**
     * The only dialog id that onCreateDialog handles. promptForRating passes it to showDialog.
     */
    protected static final int DIALOG_RATE_THIS = 0;
    
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    	case DIALOG_RATE_THIS:
    		dialog = createRatingDialog();
    		break;
    	default:
    		dialog = null;
    		break;
    	}
    	return dialog;
	}

    /**
     * Local file paths of the fetched thumbnail images, in arrival order. addFetchedUrl fills it,
     * and detailAssetsAsHtml turns it into gallery HTML.
     */
    private ArrayList<String> _fetchedAssetUrls;
    
    void addFetchedUrl(String toAdd) {
    	// Skips null and empty paths. If onCreate never made the list because the record had no
    	// images, the list is created here with room for 16.
    	if (!StringUtility.isNullOrEmpty(toAdd)) {
    		if (_fetchedAssetUrls == null) {
    			_fetchedAssetUrls = new ArrayList<String>(16);
    		}
    		
    		// Guards the add, because the fetcher's callback may arrive on a thread other than the
    		// one that built the list.
    		synchronized(_fetchedAssetUrls) {
    			_fetchedAssetUrls.add(toAdd);
    		}
    	}
    }
    
    /**
     * Kept so onDestroy can clear its callback. It is null when the record has no detail images.
     */
    private FastRemoteAssetFetcher _detailImagesFetcher;
    
    // =======================================================================
    // BEGIN util Methods
    // =======================================================================

	protected SyncObject modelObjectFor() {
		// Maps the table name to a model class. Returns null when the table has no mapped class or
		// no row matches _oid.
		Class<? extends SyncObject> theClass = EntityMetadata.modelClassForTableName(_tableName);
		SyncObject object = null;
		if (theClass == null) {
			return object;
		}
		String restriction = "oid = ?";
		// Returns the first row whose oid equals _oid, or null if there is none.
		object = SyncObject.findFirstByCriteria(theClass, restriction, new String[] {this._oid});	
		return object;
	}    
    
    // =======================================================================
    // END util Methods
    // =======================================================================


    // =======================================================================
    // BEGIN setup Methods
    // =======================================================================
    
    protected void setupContentView() {
    	
    	// Tags are shown by default. Only activities can turn them off, through a resource flag.
    	boolean tagsEnabled = true;
    	if (_tableName != null) {
    		// These checks are exact, case-sensitive matches on the normalized table name. Each
    		// branch must set the content view before its setup method runs findViewById.
    		if ("organizations".equals(_tableName)) {
    			this.setContentView(R.layout.view_detail_organization);
    			this.setupOrganizationView();
    		} else if ("contacts".equals(_tableName)) {
    			this.setContentView(R.layout.view_detail_contact);
    			this.setupContactView();
    		} else if ("people".equals(_tableName)) {
    			this.setContentView(R.layout.view_detail_people);
    			this.setupPersonView();
    		} else if ("activities".equals(_tableName)) {
    			// For activities, a resource flag decides whether tag chips are built.
    			tagsEnabled = this.getResources().getBoolean(R.integer.session_tags_enabled);
    			this.setContentView(R.layout.view_detail_activity);
    			this.setupActivityView();
    		} else {
        		this.setContentView(R.layout.view_detail_default);
        		((WebView) this.findViewById(R.id.view_detail_description)).loadDataWithBaseURL("", this.htmlFormattedItemValues(this.modelObjectFor()), "text/html", "UTF-8", null);
    		}
    		
    		// This runs after the per-type setup, so it replaces the title bar text set there,
    		// such as "Contact" or the person's name. Whenever _tableName is non-null this title
    		// is non-null, so the first branch is the one taken.
    		String navBarTitle = this.formatTitleAsCapitalizedString(_tableName, true);
        	TitleBarFragment titleBar = (TitleBarFragment)this.getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
        	if (navBarTitle != null) {
                titleBar.setTitleBarTitle(navBarTitle.trim());    		
        	} else if (_tableName != null && _tableName.length() > 0) {
            	titleBar.setTitleBarTitle(_tableName.trim());        		
        	} else {
        		titleBar.setTitleBarTitle("Item Details");
        	}
        
    		if (tagsEnabled) {
    			// onCreate runs on the UI thread, and there runOnUiThread executes the Runnable at
    			// once. _relatedMappings is therefore already loaded by setupCommon when the tags
    			// are built.
    			this.runOnUiThread(new Runnable() {
    				public void run() {
    					DetailController.this.setupTags();
    				}
    			});
    		}
    	}

    	View detailParent = this.findViewById(R.id.layout_parent_detail);   	
    	// Created last, so it styles the fully populated view tree under the parent layout.
    	// onDestroy releases it.
    	_styleManager = new StyleManager(detailParent);
    	
    	
    	
    }
    
    protected void setupActivityView() {
		// If the activity row is missing, the method returns early and leaves the layout unfilled
		// with _dataObject null.
		Activity theActivity = SyncObject.findFirstByOid(Activity.class, _oid);
		if (theActivity == null) {
			return;
		}
		_dataObject = theActivity;
		
		TextView titleTextView = (TextView)this.findViewById(R.id.view_detail_title);
		titleTextView.setText(theActivity.getName());
		
		TextView subtitleTextView = (TextView)this.findViewById(R.id.view_detail_subtitle);
		// Activity details show no subtitle line. Their time range goes in the time area instead.
		subtitleTextView.setVisibility(View.GONE);

		this.setupTimeArea(true);
		// setupCommon loads _relatedMappings, which setupRelatedObjectsActivityView reads right
		// after for the speaker list.
		this.setupCommon();
		this.setupRelatedObjectsActivityView();
		this.setupRatings();		
		
		// Hides both Twitter areas. setupCommon has already called setupTwitter(true) through
		// setupContactInfo, and that returns false for activities as well, because only
		// organizations and people qualify.
		this.setupTwitter(false);
    }
    
    protected void setupOrganizationView() {
		Organization theOrg = SyncObject.findFirstByOid(Organization.class, _oid);
		if (theOrg!= null) {
			_dataObject = theOrg;
			
			TextView titleTextView = (TextView)this.findViewById(R.id.view_detail_title);
			titleTextView.setText(theOrg.getOrganizationName());
			
			TextView subtitleTextView = (TextView)this.findViewById(R.id.view_detail_subtitle);
			subtitleTextView.setVisibility(View.GONE);
			
			// Organizations have no time range, so the time header and its divider are hidden.
			this.setupTimeArea(false);
			this.setupCommon();
			// Passing false hides the rating indicator, so only activities can be rated.
			this.setupRatings(false);
			this.setupRelatedObjectsOrganizationView();
			
			String logString = "exhibitor_impression";
			// Logs an impression each time an organization detail screen is set up.
			AnalyticsEngine.getInstance().logAction(logString);
			
		}
    }
    
    
    protected void setupCommon() {
    	
    	// Favorite and location come first, then the related objects are loaded.
    	// loadRelatedObjects must run before any related-view or tag setup, because those read
    	// _relatedMappings.
    	this.setupFavorite();
        
    	this.formatLocationView();
        
        this.loadRelatedObjects();
               
		boolean hasDetail = false;
        WebView detailView = (WebView) this.findViewById(R.id.view_detail_description);
        
        String detailViewText = null;

        // Contact is a Person (setupContactView passes one to titleAndCompanyAsHtml(Person)), so
        // contacts also take the Person branch and get the person description.
        if (_dataObject instanceof Activity) {
        	Activity theActivity = (Activity)_dataObject;
        	detailViewText = this.getActivityDescriptionViewText(theActivity);
        } else if (_dataObject instanceof Organization) {
        	Organization theOrg = (Organization)_dataObject;
        	detailViewText = this.getOrganizationDescriptionViewText(theOrg);
        } else if (_dataObject instanceof Person) {
        	Person thePerson = (Person)_dataObject;
        	detailViewText = this.getPersonDescriptionViewText(thePerson);
        }
                
		// With no description HTML, both the WebView and the divider below it are hidden.
		// hasDetail then tells setupContactInfo that there is no content above the contact area.
		if (!StringUtility.isNullOrEmpty(detailViewText)) {
			hasDetail = true;
			detailView.loadDataWithBaseURL("", detailViewText, "text/html", "UTF-8", null);
		} else {
			detailView.setVisibility(View.GONE);
			View divider = this.findViewById(R.id.detail_divider_contact_info_area);
			divider.setVisibility(View.GONE);
		} 
                
    	this.setupContactInfo(hasDetail); 
    }
    
    protected void setupTimeArea(boolean visible) {
    	if (_dataObject != null) {
    		View timeArea = this.findViewById(R.id.detail_header_time_content);
			// Only filled for activities when visible is true. For any other case the time header
			// and its divider are hidden.
			if (visible && _dataObject instanceof Activity) {
	    		Activity theActivity = (Activity)_dataObject;
	    		TextView timeArea2 = (TextView) this.findViewById(R.id.view_detail_time);	    			
				Date startTime = theActivity.getStartDatetime();
				Date endTime = theActivity.getEndDatetime();
				
				// The day/month part and the time part are joined with a space, and the time is
				// bolded. For example, a day string D and a time string T give "D
				// <strong>T</strong>". Either part is skipped if the helper returns null.
				String dayMonthTime = DateUtility.formattedDayMonthRangeStringForDates(startTime, endTime);
				String hoursAndMinutes = DateUtility.formattedTimeRangeStringForDates(startTime, endTime);
				
				StringBuffer toShow = new StringBuffer();
				if (dayMonthTime != null) {
					toShow.append(dayMonthTime).append(" ");
				}
				
				if (hoursAndMinutes != null) {
					toShow.append("<strong>").append(hoursAndMinutes).append("</strong>");
				}
				
				TextViewUtility.setTextWithHtml(timeArea2, toShow.toString());
	    			
			} else {
				timeArea.setVisibility(View.GONE);
				View divider = this.findViewById(R.id.detail_header_time_divider);
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
			}
    	}
    }
       
    
    protected void setupContactView() {
    	
    	TitleBarFragment titleBar = (TitleBarFragment)this.getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
    	// setupContentView later replaces this text with the title derived from the table name.
    	titleBar.setTitleBarTitle("Contact");
        
		Contact theContact = SyncObject.findFirstByOid(Contact.class, _oid);
		if (theContact != null) {
			_dataObject = theContact;
			
			TextView titleTextView = (TextView)this.findViewById(R.id.view_detail_title);
			titleTextView.setText(theContact.getDisplayName());
			
			TextView subtitleTextView = (TextView)this.findViewById(R.id.view_detail_subtitle);
			
			// Uses the Person overload, which shows the title and organization name. When both are
			// empty, the subtitle is hidden.
			String theTitleString = this.titleAndCompanyAsHtml(theContact);
			if (!StringUtility.isNullOrEmpty(theTitleString)) {
				TextViewUtility.setTextWithHtml(subtitleTextView, theTitleString);	
			} else {
				subtitleTextView.setVisibility(View.GONE);
			}
			
			this.setupTimeArea(false);
			this.setupCommon();
			// Hidden after setupCommon so that setupContactInfo cannot leave the divider showing
			// for contacts.
			View divider = this.findViewById(R.id.detail_divider_contact_info_area);
			divider.setVisibility(View.GONE);
			
			String logString = "contact_impression";
			// Logs an impression for each contact detail screen.
			AnalyticsEngine.getInstance().logAction(logString);

		}
    }
    
    /**
     * Builds an HTML address and contact block. For example, city "A", state "B" and zip "C" give
     * "A, B  C", with two spaces before the zip. A null contact gives "".
     */
    protected String contactInfoAsHtml(Contact theContact) {
    	String toReturnString;
    	if (theContact == null) {
    		toReturnString = "";
    	} else {
    		StringBuffer toReturn = new StringBuffer();
    		if (!StringUtility.isNullOrEmpty(theContact.getStreetOne())) {
    			toReturn.append(theContact.getStreetOne() + "<br/>");
    		}
    		if (!StringUtility.isNullOrEmpty(theContact.getStreetTwo())) {
    			toReturn.append(theContact.getStreetTwo() + "<br/>");
    		}
    		if (!StringUtility.isNullOrEmpty(theContact.getCity())) {
    			toReturn.append(theContact.getCity());
    		}
    			
    		// The comma is added only when both city and state are present, so a lone city or lone
    		// state has no separator.
    		if (!StringUtility.isNullOrEmpty(theContact.getCity()) && !StringUtility.isNullOrEmpty(theContact.getState())) {
    			toReturn.append(", ");
    		}
    			
    		if (!StringUtility.isNullOrEmpty(theContact.getState())) {
    			toReturn.append(theContact.getState());
    		}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getZipcode())) {
    				toReturn.append("  " + theContact.getZipcode());
    			}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getCountry())) {
				toReturn.append("<br/>" + theContact.getCountry());
    		}
    			
    		
    		// The <p> wrapper is added only when email one, email two, website and Twitter name
    		// are all present. The same four-way test at the end closes it.
    		if (!StringUtility.isNullOrEmpty(theContact.getEmailOne()) &&
    				!StringUtility.isNullOrEmpty(theContact.getEmailTwo()) &&
    				!StringUtility.isNullOrEmpty(theContact.getWebsite()) &&
    				!StringUtility.isNullOrEmpty(theContact.getTwitterName())) {
    			toReturn.append("<p>");
    		}			

    		if (!StringUtility.isNullOrEmpty(theContact.getEmailOne())) {
    			toReturn.append("<br/>" + theContact.getEmailOne());
    		}	
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getEmailTwo())) {
    			toReturn.append("<br/>" + theContact.getEmailTwo());
    		}
    			
    		
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getWebsite())) {
    			toReturn.append("<br/>" + theContact.getWebsite());
    		}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getTwitterName())) {
    			toReturn.append("<br/>" + theContact.getTwitterName());
    		}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getPhoneWork())) {
    			toReturn.append("<br/>" + theContact.getPhoneWork());
    		}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getPhoneMobile())) {
    			toReturn.append("<br/>" + theContact.getPhoneMobile());
    		}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getPhoneOther())) {
    			toReturn.append("<br/>" + theContact.getPhoneOther());
    		}
    		
    		if (!StringUtility.isNullOrEmpty(theContact.getEmailOne()) &&
    				!StringUtility.isNullOrEmpty(theContact.getEmailTwo()) &&
    				!StringUtility.isNullOrEmpty(theContact.getWebsite()) &&
    				!StringUtility.isNullOrEmpty(theContact.getTwitterName())) {
    			toReturn.append("</p>");
    		}
    		
    		toReturnString = toReturn.toString();
    	}
    	return toReturnString;
    }
    
    protected void setupPersonView() {
    	
		// A missing person leaves the layout unfilled and _dataObject null.
		Person thePerson = SyncObject.findFirstByOid(Person.class, _oid);
		if (thePerson != null) {
			_dataObject = thePerson;
			
			String title;
			// A null display name becomes "" for the title bar. setupContentView replaces that
			// text later anyway.
			if (thePerson.getDisplayName() == null) {
				
				title = "";
			} else {
				title = thePerson.getDisplayName();
			}
			
	    	TitleBarFragment	titleBar = (TitleBarFragment)this.getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
	    	titleBar.setTitleBarTitle(title);			
			
			TextView titleTextView = (TextView)this.findViewById(R.id.view_detail_title);
			titleTextView.setText(thePerson.getDisplayName());
			
			TextView subtitleTextView = (TextView)this.findViewById(R.id.view_detail_subtitle);
			
			String theTitleString = this.titleAndCompanyAsHtml(thePerson);
			if (!StringUtility.isNullOrEmpty(theTitleString)) {
				TextViewUtility.setTextWithHtml(subtitleTextView, theTitleString);	
			} else {
				subtitleTextView.setVisibility(View.GONE);
			}
			
			this.setupTimeArea(false);
			this.setupCommon();
			// Passing false hides the rating indicator for people.
			this.setupRatings(false);
			// Runs after setupCommon has loaded _relatedMappings, so related activities can be
			// listed.
			this.setupRelatedObjectsPeopleView();
			
			String logString = "person_impression";
			AnalyticsEngine.getInstance().logAction(logString);

		}
    }
    
    /**
     * Gives the title, a <br/>, then the organization name, each only if present. Title "T" with
     * organization "O" gives "T<br/>O"; organization "O" alone gives "O". A null person gives "".
     */
    protected String titleAndCompanyAsHtml(Person thePerson) {
       	String toReturnString;
    	if (thePerson == null) {
    		toReturnString = "";
    	} else {

    		StringBuffer toReturn = new StringBuffer();
    		if (!StringUtility.isNullOrEmpty(thePerson.getTitle())) {
    			toReturn.append(thePerson.getTitle() + "<br/>");
	    	}			
    		if (!StringUtility.isNullOrEmpty(thePerson.getOrganizationName())) {
    			toReturn.append(thePerson.getOrganizationName());
    		}
	    	toReturnString = toReturn.toString();
    	}
    	return toReturnString;
    }
    
    /**
     * Shows the indicator only when visible is true and the "ratingsEnabled" app setting equals
     * "1". Otherwise the bar is made INVISIBLE, which still takes up layout space.
     */
    protected void setupRatings(boolean visible) {
		
		RatingBar ratingBar = (RatingBar)this.findViewById(R.id.rating_bar_indicator);
		if (ratingBar != null) {
			String enabled = AppSetting.settingValueForName("ratingsEnabled");
			if (visible && enabled != null && "1".equals(enabled)) {
				
				OnTouchListener theOnTouchListener = new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Rating opens a dialog on finger-up instead of changing the indicator
						// directly.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							
							DetailController.this.promptForRating();
							
						}
						// Returning true consumes every touch event, so the indicator bar never
						// changes its own value.
						return true;
					}
				};
				ratingBar.setOnTouchListener(theOnTouchListener);
				
				// Shows the value already stored for this record, if there is one.
				this.refreshRatingIndicatorValue();
				
				
			} else {
				ratingBar.setVisibility(View.INVISIBLE);
			}
		}
    }
    
    protected void setupRatings() {
    	this.setupRatings(true);
    }
    
    protected Rating fetchRatingForThis() {
		// A rating is keyed by table name and record oid. This returns the first match, or null if
		// the record has never been rated.
		Rating toReturn = SyncObject.findFirstByCriteria(Rating.class, "entity_table_name = ? and entity_record_oid = ?", new String[] {this._tableName, this._oid});
		return toReturn;
    }

    protected Rating newRatingForThis() {
    	Rating theRating = new Rating();
    	theRating.setEntityTableName(this._tableName);
    	theRating.setEntityRecordOid(this._oid);
    	// A fresh generated oid makes the new rating a separate row, and "C" is written as its
    	// updated-by marker.
    	theRating.setOid(OidGenerator.generateOidString());
    	theRating.setUpdatedBy("C");
    	return theRating;
    }

    
    protected Dialog createRatingDialog() {
    	
		// Inflated with no parent, because the AlertDialog builder adopts the view through
		// setView.
		View ratingView = LayoutInflater.from(this).inflate(R.layout.dialog_rating, (ViewGroup)null);
	
		RatingBar ratingBar = (RatingBar)ratingView.findViewById(R.id.rating_bar);
		
		OnRatingBarChangeListener theChangeListener = new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	
				// Snaps each change to a whole star. A drag to 3.5 rounds to 4 and the bar is set
				// to 4.0.
				int ratingToTwo = Math.round(rating);
				ratingBar.setRating(ratingToTwo * 1.0F);
			}
		};
		ratingBar.setOnRatingBarChangeListener(theChangeListener);
		
		Rating existingRating = this.fetchRatingForThis();
		// Preloads the stored value so the dialog opens on the current rating.
		if (existingRating != null) {
			ratingBar.setRating(existingRating.getRating());
		}
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			
		builder.setTitle("Rating");
		builder.setView(ratingView);
		builder.setIcon(R.drawable.ratings_selected);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						RatingBar ratingBarView = (RatingBar)ratingView.findViewById(R.id.rating_bar);
						if (ratingBarView != null) {
							// Reads the bar again when OK is pressed and rounds it to an int
							// before saving.
							int theRating = Math.round(ratingBarView.getRating());
							DetailController.this.saveRating(theRating);	
						}
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel dismisses the dialog without saving.
						dialog.cancel();		
					}
				});

		AlertDialog ratingDialog = builder.create();

		return ratingDialog;
		}
    
    protected void promptForRating() {
    	// The framework creates the dialog through onCreateDialog on the first call and reuses it
    	// on later calls, so the preloaded rating is read only once.
    	this.showDialog(DIALOG_RATE_THIS);
    }
    
    protected void saveRating(int theRatingValue) {
		// A value of 0 is treated as no rating, and nothing is stored.
		if (theRatingValue != 0) {

			Rating theRating = this.fetchRatingForThis();
			if (theRating == null) {
				// Creates a new row when this record has no rating yet, and updates the existing
				// row otherwise.
				theRating = this.newRatingForThis();
			}
			theRating.setRating(theRatingValue);
			try {
				// On any exception from the save, the confirmation toast and the indicator refresh
				// are skipped.
				theRating.save();
				
				String toastText = "Rating saved as: "  + theRatingValue;					
				Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Copies the saved value onto the indicator bar on the detail screen.
				this.refreshRatingIndicatorValue();
			} catch (Exception ex) {
			}

		}
	}
    
    protected void refreshRatingIndicatorValue() {
    	
    	RatingBar ratingBar = (RatingBar)this.findViewById(R.id.rating_bar_indicator);
		if (ratingBar != null) {

			Rating theRating = this.fetchRatingForThis();
			if (theRating != null) {
				// Leaves the bar unchanged when no rating exists for this record.
				ratingBar.setRating(theRating.getRating() * 1.0F);
			}
		}
    }
    
    protected void loadRelatedObjects() {
    	if (_dataObject != null) {
    		// Fills the map from relation name (such as "people", "activities" or "tags") to
    		// related rows. With no record the map stays null, and every reader treats that as
    		// empty.
    		_relatedMappings = EntityMetadata.fetchRelatedObjects(_dataObject);	
    	}
    }
        
    protected void setupRelatedObjectsActivityView() {
    	// Requires _dataObject to be an Activity. Callers run this only after setupActivityView or
    	// when fileWasFetched sees an Activity.
    	Activity activity = (Activity)_dataObject;
        StringBuffer relatedDetails = new StringBuffer();
		
        // The speaker block comes first, then related sessions, documents, and the image gallery.
        String speakerText = this.formatSpeakerText();
        if (!StringUtility.isNullOrEmpty(speakerText)) {
        	relatedDetails.append(speakerText);
        }
        
		String relatedActivityOne = activity.getRelatedActivityOne();
		String relatedActivityTwo = activity.getRelatedActivityTwo();
        
		// Adds a heading whenever either related-session field is set. Each one shown is the raw
		// field value followed by a line break.
		if (relatedActivityOne != null || relatedActivityTwo != null) {
			
			relatedDetails.append("<b>Related Sessions</b>").append("<br/>");
			
			if (relatedActivityOne != null) {
				relatedDetails.append(relatedActivityOne).append("<br/>");
			}
			
			if (relatedActivityTwo != null) {
				relatedDetails.append(relatedActivityTwo).append("<br/>");
			}
		}
		
		// The documents section ends with a rule that separates it from the gallery.
		if (!StringUtility.isNullOrEmpty(this.attachedDocumentsAsHtml())) {
			relatedDetails.append("<b>Documents</b>").append("<br/>");
			relatedDetails.append(this.attachedDocumentsAsHtml());
			relatedDetails.append("<hr />");
		}
			
		// Empty until thumbnails have arrived. fileWasFetched calls this method again so the
		// gallery appears once images are downloaded.
		if (!StringUtility.isNullOrEmpty(this.detailAssetsAsHtml())) {
			relatedDetails.append("<b>Image Gallery</b>").append("<br/>");
			relatedDetails.append(this.detailAssetsAsHtml());
		}
		
        WebView relatedView = (WebView)this.findViewById(R.id.view_detail_related);
        // Installs the PDF-aware client before loading, so links inside the related HTML are
        // handled by this screen.
        this.setupWebViewClientToHandlePdfLinks(relatedView);
        if (relatedDetails.length() > 0) {
        	// When everything is empty the view is hidden. A later rebuild from fileWasFetched
        	// loads content but does not set the view visible again.
        	relatedView.loadDataWithBaseURL("", relatedDetails.toString(), "text/html", "UTF-8", null);
		} else {
			relatedView.setVisibility(View.GONE);
			
		} 
    }
    
    
    protected void setupRelatedObjectsOrganizationView() {
        StringBuffer relatedDetails = new StringBuffer();
		
		if (!StringUtility.isNullOrEmpty(this.attachedDocumentsAsHtml())) {
			relatedDetails.append("<b>Documents</b>").append("<br/>");
			relatedDetails.append(this.attachedDocumentsAsHtml());
			relatedDetails.append("<hr />");
		}
			
		if (!StringUtility.isNullOrEmpty(this.detailAssetsAsHtml())) {
			relatedDetails.append("<b>Image Gallery</b>").append("<br/>");
			relatedDetails.append(this.detailAssetsAsHtml());
		}
		
        WebView relatedView = (WebView)this.findViewById(R.id.view_detail_related);
        this.setupWebViewClientToHandlePdfLinks(relatedView);
        if (relatedDetails.length() > 0) {
        	// The organization variant wraps the HTML in html and body tags. The activity and
        	// people variants load the fragment as it is.
        	String relatedStringWithTags = "<html><body>" + relatedDetails.toString() + "</body></html>";
        	relatedView.loadDataWithBaseURL("", relatedStringWithTags, "text/html", "UTF-8", null);
		} else {
			relatedView.setVisibility(View.GONE);
			
		} 
    }
    
    
    protected void setupRelatedObjectsPeopleView() {
        StringBuffer relatedDetails = new StringBuffer();
		
        // Starts with the related-activities block, which is "" when the map is empty or has no
        // "activities" entry.
        relatedDetails.append(this.formatActivityText());
        
		if (!StringUtility.isNullOrEmpty(this.attachedDocumentsAsHtml())) {
			relatedDetails.append("<b>Documents</b>").append("<br/>");
			relatedDetails.append(this.attachedDocumentsAsHtml());
			relatedDetails.append("<hr />");
		}
			
		if (!StringUtility.isNullOrEmpty(this.detailAssetsAsHtml())) {
			relatedDetails.append("<b>Image Gallery</b>").append("<br/>");
			relatedDetails.append(this.detailAssetsAsHtml());
		}
		
        WebView relatedView = (WebView)this.findViewById(R.id.view_detail_related);
        this.setupWebViewClientToHandlePdfLinks(relatedView);
        if (relatedDetails.length() > 0) {
        	relatedView.loadDataWithBaseURL("", relatedDetails.toString(), "text/html", "UTF-8", null);
		} else {
			relatedView.setVisibility(View.GONE);
			
		} 
    }
    
    
    /**
     * Used for tables with no dedicated layout. It walks every property name known for the
     * object's class and adds one paragraph per property, in the set's iteration order.
     */
    protected String htmlFormattedItemValues(SyncObject theItem) {
    	StringBuffer toReturn = new StringBuffer();
    	Set<String> propertyNamesForClass = EntityMetadata.propertyNamesForClass(theItem.getClass());
    	
    	Iterator<String> iter = propertyNamesForClass.iterator();
    	while (iter.hasNext()) {
    		String currentField = iter.next();
    		String currentValue = theItem.getAsString(currentField);
    		toReturn.append(htmlFormatNameValuePair(currentField, currentValue));
    	}
    	
    	return toReturn.toString();
    }
    
    protected String htmlFormatNameValuePair(String theName, String theValue) {
    	// For example, name "city" and value "X" give "<p><b>city:</b> <i>X</i></p>". Neither part
    	// is HTML-escaped.
    	return "<p><b>" + theName + ":</b>" + " <i>" + theValue + "</i></p>";
    }
    
    protected void setupFavorite() {
    	AppSetting favoritesEnabledSetting = AppSetting.settingForName("favoritesEnabled");
    	boolean favoritesAreEnabled = false;
    	
		Favorite theFavorite = Favorite.favoriteWithTableNameAndEntityOid(this._tableName, this._oid);

		CheckBox favoriteThis = (CheckBox)this.findViewById(R.id.favorite_button);

    	// Favorites count as enabled only when the setting exists and its trimmed value is exactly
    	// "1".
    	if (favoritesEnabledSetting != null && favoritesEnabledSetting.getAttributeValue() != null && favoritesEnabledSetting.getAttributeValue().trim().contentEquals("1")) {
    		favoritesAreEnabled = true;
    	}
    		
    	if (favoritesAreEnabled) {
    			
    		if (favoriteThis != null) {
    			
    			// Shows the stored state: checked when a favorite row exists for this table and
    			// oid.
    			favoriteThis.setChecked(theFavorite != null);
    			
        		// The click goes to onClick, which sends it on to toggleFavorite.
        		favoriteThis.setOnClickListener(this);
        	}
		} else {
			if (favoriteThis != null) {
				favoriteThis.setVisibility(View.INVISIBLE);
			}
    	}
		
	}
    
	@Override
	public void onClick(View theView) {
		// The Activity is registered only as the favorite checkbox's listener, so other ids are
		// ignored.
		if (theView.getId() == R.id.favorite_button) {
			this.toggleFavorite(theView);
		}		
	}
	
	public void navigateMap(View theView) {
   }
	
	public void doShare(View theView) {
		
	}

	public void toggleFavorite(View theView) {
		
		// The store flips the flag and returns the new state, and the checkbox is set from that
		// value rather than from its own toggle.
		boolean isFavorite = Favorite.toggleFavorite(this._tableName, this._oid);
		CheckBox favoriteThis = (CheckBox)theView;
		favoriteThis.setChecked(isFavorite);
	
	}
	
	public void openTweet(View theView) {
		String twitterHandle = this.getTwitterHandle();
		
		StringBuffer urlStream = new StringBuffer();
		urlStream.append("nx://tweet");
		if (!StringUtility.isNullOrEmpty(twitterHandle)) {
			urlStream.append("?TWITTER=" + twitterHandle);
		}
		Navigator navigator = Navigator.getInstance();
		navigator.openUrl(urlStream.toString (), this);
	}
	
	/**
	 * Returns the Twitter name for organizations and people, contacts included, and null for any
	 * other record or when there is no record.
	 */
	public String getTwitterHandle() {
		String twitterHandle = null;
		if (_dataObject != null) {
			if (_dataObject instanceof Organization) {
				Organization theOrg = (Organization)_dataObject;
				twitterHandle = theOrg.getTwitterName();
			} else if (_dataObject instanceof Person) {
				Person thePerson = (Person)_dataObject;
				twitterHandle = thePerson.getTwitterName();
			}
		}
		return twitterHandle;
	}
	
	protected void setupTags() {
		// Does nothing unless _relatedMappings holds a non-empty "tags" list.
		if (_relatedMappings != null && _relatedMappings.size() != 0) {
			
			List<? extends SyncObject> tags = _relatedMappings.get("tags");
			if (tags != null && tags.size() > 0) {
				
				LinearLayout tagArea = (LinearLayout) this.findViewById(R.id.view_tag_area);
				
				Display display = this.getWindowManager().getDefaultDisplay();
				// The usable row width is the display width minus 10 pixels. A 480-pixel display
				// gives 470.
				int maxWidth = display.getWidth() - 10;
				
				int currentWidth = 0;

				// This first row is horizontal, with 2 px padding all round. Rows made on
				// overflow are horizontal and have vertical padding only.
				LinearLayout rowLayout = new LinearLayout(this);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setPadding(2, 2, 2, 2);
				
				LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rowLayoutParams.setMargins(2, 2, 2, 2);
				rowLayout.setLayoutParams(rowLayoutParams);
				
				LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tagLayoutParams.setMargins(2, 6, 2, 6);
				
				TagClickListener tagClickHandler = new TagClickListener();
				for (SyncObject object : tags) {
					Tag theTag = (Tag)object;
					TextView tagView = new TextView(this);
					tagView.setText(theTag.getName());
					tagView.setLayoutParams(tagLayoutParams);
					tagView.setBackgroundColor(ResourceProxy.getInstance().getColor("detailTagBackgroundColor"));
					tagView.setTextColor(ResourceProxy.getInstance().getColor("detailTagTextColor"));
					tagView.setTypeface(Typeface.DEFAULT_BOLD);
					tagView.setPadding(5, 5, 5, 5);
					
					// Measures the chip with unspecified constraints so its natural width can be
					// added to the running row width.
					tagView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					
					if (_tagDetailBaseUrl != null) {
						// For example, tag oid "t1" named "A B" gives the base URL followed by
						// "t1&title=A+B".
						String tagUrl = _tagDetailBaseUrl + theTag.getOid() + "&title=" + URLEncoder.encode(theTag.getName());
						tagView.setTag(tagUrl);
					} 
					tagView.setOnClickListener(tagClickHandler);
					
					// The running total counts only the chips' measured widths, not their margins
					// or the row padding.
					currentWidth += tagView.getMeasuredWidth();
					
					// Start a new row once the accumulated tag width exceeds the display width
					if (currentWidth >= maxWidth) {
						tagArea.addView(rowLayout);
						
						rowLayout = new LinearLayout(this);
						rowLayout.setLayoutParams(rowLayoutParams);
						
						rowLayout.setPadding(0, 2, 0, 2);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						
						rowLayout.addView(tagView);
						currentWidth = tagView.getMeasuredWidth();
					} else {
						rowLayout.addView(tagView);
					}
				}
				// The last row, which may hold a single chip, is added after the loop.
				tagArea.addView(rowLayout);
				tagArea.invalidate();
			}
		}
	}
	
	
	/**
	 * Opens the URL stored in a chip's view tag. Chips built while _tagDetailBaseUrl is null carry
	 * no tag and are ignored.
	 */
	private class TagClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView tagView = (TextView)v;
				// The log line shows the TextView object itself, not the tag's name.
				CCLogger.log("selected tag " + tagView);

				String url = (String)tagView.getTag();
				if (url != null) {
					Navigator.getInstance().openUrl(url, DetailController.this);
				}
			}
		}
		
	}
    
	protected String getOrganizationDescriptionViewText(Organization theOrg) {
        StringBuffer descriptionHtml = new StringBuffer();
    
        Class c = Asset.class;
        String theOrgOid = theOrg.getOid();
        // Looks up the organization's main image asset by table name, record oid and the
        // IMAGE_MAIN type.
        Asset imageMain = (Asset)SyncObject.findFirstByCriteria(c, " entity_table_name = ? AND entity_record_oid = ? AND asset_type = ?", new String[] {"organizations", theOrgOid, "IMAGE_MAIN"});
        if (imageMain != null) {
        	String assetFileName = imageMain.getAssetFileName();
        	if (!StringUtility.isNullOrEmpty(assetFileName)) {
        		// Starts caching the file in the background and refers to it by its asset file
        		// name. The WebView is loaded with an empty base URL, so the image shows only if
        		// that name resolves to a file it can reach.
        		FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(assetFileName);
        		descriptionHtml.append("<img src=\"" + assetFileName + "\" align=\"right\">");
        	}
        }
    	
        
		if (!StringUtility.isNullOrEmpty(theOrg.getOrgDescription())) {	
			descriptionHtml.append(theOrg.getOrgDescription());
		}
		
		String theHtml = descriptionHtml.toString();
		return theHtml;    
	}
		
	protected String getActivityDescriptionViewText(Activity theActivity) {
    	String toReturnHtml;
    	// A null activity yields "", which setupCommon treats as no description.
    	if (theActivity == null) {
    		toReturnHtml = "";
    	} else {
    		StringBuffer toReturn = new StringBuffer();
    		
    		Class c = Asset.class;
            String theActivityOid = theActivity.getOid();
            Asset imageMain = (Asset)SyncObject.findFirstByCriteria(c, " entity_table_name = ? AND entity_record_oid = ? AND asset_type = ?", new String[] {"activities", theActivityOid, "IMAGE_MAIN"});
            if (imageMain != null) {
            	String assetFileName = imageMain.getAssetFileName();
            	if (!StringUtility.isNullOrEmpty(assetFileName)) {
            		FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(assetFileName);
            		toReturn.append("<img src=\"" + assetFileName + "\" align=\"right\">");
            	}
            }
    		
    		if (!StringUtility.isNullOrEmpty(theActivity.getActivityDescription())) {
    			toReturn.append(theActivity.getActivityDescription());    				
    		}
    		
    		toReturnHtml = toReturn.toString();
    	}
    	return toReturnHtml;		
	}

	protected String getPersonDescriptionViewText(Person thePerson) {
        StringBuffer descriptionHtml = new StringBuffer();
        
    	// Queried with _oid under the "people" table name. That is the same record as thePerson
    	// here, and it also applies when a contact is shown.
    	Asset imageMain = SyncObject.findFirstByCriteria(Asset.class, " entity_table_name = ? AND entity_record_oid = ? AND asset_type = ?", new String[] {"people", _oid, "IMAGE_MAIN"});
        if (imageMain != null) {
        	String assetFileName = imageMain.getAssetFileName();
        	if (!StringUtility.isNullOrEmpty(assetFileName)) {
        		FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(assetFileName);
        		descriptionHtml.append("<img src=\"" + assetFileName + "\" align=\"right\">");
        	}
        }
    	
    	
		String personBio = thePerson.getBio();
	    if (!StringUtility.isNullOrEmpty(personBio)) {
	    	// The bio is padded with line breaks so it sits below the right-floated main image.
	    	String bio = "<br/>" + personBio + "<br/>";
			descriptionHtml.append(bio);
	    }
	    
	    return descriptionHtml.toString();
	}
	
	/**
	 * Builds the organization description and loads it straight into the WebView wrapped in html
	 * and body tags. setupCommon fills this view from getOrganizationDescriptionViewText instead.
	 */
	@Deprecated
	protected void setupOrgDescriptionView() {
		Organization theOrg = (Organization)_dataObject;
		
    	WebView descriptionView = (WebView)this.findViewById(R.id.view_detail_description);
    	StringBuffer descriptionHtml = new StringBuffer();

    	Class c = Asset.class;
        String theOrgOid = theOrg.getOid();
        Asset imageMain = (Asset)SyncObject.findFirstByCriteria(c, " entity_table_name = ? AND entity_record_oid = ? AND asset_type = ?", new String[] {"organizations", theOrgOid, "IMAGE_MAIN"});
        if (imageMain != null) {
        	String assetFileName = imageMain.getAssetFileName();
        	if (!StringUtility.isNullOrEmpty(assetFileName)) {
        		FileCacheHelper.getInstance().asynchronouslyFetchRemoteFileToLocal(assetFileName);
        		descriptionHtml.append("<img src=\"" + assetFileName + "\" align=\"right\">");
        	}
        }

        
		if (!StringUtility.isNullOrEmpty(theOrg.getOrgDescription())) {	
			descriptionHtml.append(theOrg.getOrgDescription());
		}
		
		String theHtml = descriptionHtml.toString();
 
		if (!StringUtility.isNullOrEmpty(theHtml)) {
			descriptionView.loadDataWithBaseURL("", "<html><body>" + theHtml + "</body></html>", "text/html", "UTF-8", null);
		} else {
			descriptionView.setVisibility(View.GONE);
			View contactInfoArea = this.findViewById(R.id.detail_divider_contact_info_area);
			contactInfoArea.setVisibility(View.GONE);
		} 
	}
	
	
	/**
	 * A centered block: the person's name as a bold link to their detail page, then title and
	 * organization on separate lines when present. All text is HTML-escaped.
	 */
	protected String formatPerson(Person thePerson) {
		
		StringBuffer toReturn = new StringBuffer();
		
		toReturn.append("<div style=\"text-align: center;\">");
		
		String detailUrl = Navigator.detailUrlWithTableNameAndOid("people", thePerson.getOid());
		toReturn.append("<b><a href=\"" + detailUrl + "\">" + htmlText(thePerson.getDisplayName()) + "</a></b>");
		if (!StringUtility.isNullOrEmpty(thePerson.getTitle())) {
			toReturn.append("<br />" + htmlText(thePerson.getTitle()));
		}	
		if (!StringUtility.isNullOrEmpty(thePerson.getOrganizationName())) {
			toReturn.append("<br />" + htmlText(thePerson.getOrganizationName()));
		}	
		toReturn.append("</div>");
		return toReturn.toString();
	}


	/**
	 * A centered block: the activity's name as a bold link to its detail page, then its location
	 * name when present.
	 */
	protected String formatActivity(Activity theActivity) {
		StringBuffer toReturn = new StringBuffer();
		
		toReturn.append("<div style=\"text-align: center;\">");
		
		String detailUrl = Navigator.detailUrlWithTableNameAndOid("activities", theActivity.getOid());
		toReturn.append("<b><a href=\"" + detailUrl + "\">" + htmlText(theActivity.getName()) + "</a></b>");
		if (!StringUtility.isNullOrEmpty(theActivity.getLocationName())) {
			toReturn.append("<br />" + htmlText(theActivity.getLocationName()));
		}
		
		toReturn.append("</div>");
		return toReturn.toString();
	}
	
	private static String htmlText(String text) {
		// Escapes HTML special characters. A null value becomes the literal text "null", which
		// then appears in the page.
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	protected String formatSpeakerText() {
    	String toReturnString;
		// Returns "" when no related objects were loaded. A map without a "people" entry also
		// gives "".
		if (_relatedMappings == null || _relatedMappings.size() == 0) {
		toReturnString = "";
		} else {
			StringBuffer relatedDetails = new StringBuffer();

			List<? extends SyncObject> people = _relatedMappings.get("people");
			if (people != null) {
				// Every speaker block is followed by a horizontal rule, and the whole list is
				// centered.
				relatedDetails.append("<center><hr />");

				Iterator<? extends SyncObject> iter = people.iterator();
				while (iter.hasNext()) {
					Person currentPerson = (Person)iter.next();
					relatedDetails.append(this.formatPerson(currentPerson));
					relatedDetails.append("<hr />");						
				}
				relatedDetails.append("</center>");
			}
			
			toReturnString = relatedDetails.toString();
		}
		return toReturnString;
	}
	
	protected String formatActivityText() {
    	String toReturnString;
		if (_relatedMappings == null || _relatedMappings.size() == 0) {
			toReturnString = "";
		} else {
			StringBuffer relatedDetails = new StringBuffer();
			List<? extends SyncObject> activities = _relatedMappings.get("activities");
			if (activities != null) {
				// Unlike the speaker list, this block has a heading and a blank line before the
				// entries.
				relatedDetails.append("<center><hr />");
				relatedDetails.append("<b>Related Activities</b><br/>").append("<br/>");

				Iterator<? extends SyncObject> iter = activities.iterator();
				while (iter.hasNext()) {
					Activity currentActivity = (Activity)iter.next();
					relatedDetails.append(this.formatActivity(currentActivity));
					relatedDetails.append("<hr />");				
				}
				relatedDetails.append("</center>");
			}
			
			toReturnString = relatedDetails.toString();
		}
		return toReturnString;
	}

	/**
	 * Only organizations and activities have a location. For any other record the location area
	 * and its divider are hidden.
	 */
	protected void formatLocationView() {
		View locationViewArea = this.findViewById(R.id.detail_header_location_content);
		SyncObject theObject = _dataObject;
		if (locationViewArea != null) {
			TextView locationTextView = (TextView)locationViewArea.findViewById(R.id.view_detail_location);
			if (locationTextView != null) {
				String locationName = null;
				String locationOid = null;
				
				if (theObject instanceof Organization) {
					Organization org = (Organization)theObject;
					locationName = org.getLocationName();
					locationOid = org.getLocationOid();
				} else if (theObject instanceof Activity) {
					Activity session = (Activity)theObject;
					locationName = session.getLocationName();
					locationOid = session.getLocationOid();
				}
				
				if (StringUtility.isNullOrEmpty(locationName)) {
					locationViewArea.setVisibility(View.GONE);
					View divider = this.findViewById(R.id.detail_header_location_divider);
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
				} else {
					if (!StringUtility.isNullOrEmpty(locationName)) {
						if (locationOid != null) {
							// With a location oid, the name becomes an in-app link to that
							// location on the map. Without one it is plain text.
							String locationUrl = String.format("nx://mapToMappable/?tableName=locations&oid=%s", locationOid);
							TextViewUtility.setTextWithInternalUrl(this, locationTextView, locationName, locationUrl);
						} else {
							locationTextView.setText(locationName);
						}
					}
					locationTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Prefers the singular display name registered for the table and falls back to the raw table
	 * name. It is then capitalized, or lower-cased when capitalize is false or the name is empty.
	 * A null table gives null.
	 */
	protected String formatTitleAsCapitalizedString(String tableName, boolean capitalize) {
		String toReturnString;
		
		if (tableName == null) {
			toReturnString = null;
		} else {
			
			String title = EntityMetadata.singularDisplayNameForTableName(tableName);
			if (title == null) {
				title = tableName;
			}
			
			if (capitalize && title.length() > 0) {
				toReturnString = StringUtility.capitalize(title);
			} else {
				toReturnString = title.toLowerCase();
			}
		}
		return toReturnString;
	}

	protected String formatLocationFor(Organization theOrg) {
		String mainLocationOid = theOrg.getLocationOid();
		// The three location oids are read from the organization's location oid, email-two and
		// phone-other-type fields. Each non-empty one is resolved to a Location row.
		String alternateLocationOid = theOrg.getEmailTwo();
		String conferenceRoomLocationOid = theOrg.getPhoneOtherType();
		
		Location mainLocation = null;
		Location alternateLocation = null;
		Location conferenceRoomLocation = null;
		
		if (!StringUtility.isNullOrEmpty(mainLocationOid)) {
			mainLocation = SyncObject.findFirstByOid(Location.class, mainLocationOid);
		}

		if (!StringUtility.isNullOrEmpty(alternateLocationOid)) {
			alternateLocation = SyncObject.findFirstByOid(Location.class, alternateLocationOid);
		}
		
		if (!StringUtility.isNullOrEmpty(conferenceRoomLocationOid)) {
			conferenceRoomLocation = SyncObject.findFirstByOid(Location.class, conferenceRoomLocationOid);
		}

		StringBuffer toReturn = new StringBuffer();
		
		// With a main location "M" and a meeting room "R", the result is "Location(s):\nM\nMeeting
		// Room: R". With no locations found it is "".
		if (mainLocation != null || alternateLocation != null || conferenceRoomLocation != null) {
			toReturn.append("Location(s):\n");
		}
		
		if (mainLocation != null) {
			toReturn.append(mainLocation.getName());
		}

		if (alternateLocation != null) {
			if (!StringUtility.isNullOrEmpty(toReturn.toString())) {
				toReturn.append("\n");
			}
			toReturn.append(alternateLocation.getName());
		}

		if (conferenceRoomLocation != null) {
			if (!StringUtility.isNullOrEmpty(toReturn.toString())) {
				toReturn.append("\n");
			}
			toReturn.append("Meeting Room: " + conferenceRoomLocation.getName());
		}
		return toReturn.toString();
	}

	/**
	 * Gives the name of the activity's location, or "" when it has no location oid or no matching
	 * row.
	 */
	protected String formatLocationFor(Activity theActivity) {
		String mainLocationOid = theActivity.getLocationOid();
		
		Location mainLocation = null;
		
		if (!StringUtility.isNullOrEmpty(mainLocationOid)) {
			mainLocation = SyncObject.findFirstByOid(Location.class, mainLocationOid);
		}

		StringBuffer toReturn = new StringBuffer();
		
		if (mainLocation != null) {
			toReturn.append(mainLocation.getName());
		}

		return toReturn.toString();
	}
	
	protected String attachedDocumentsAsHtml() {
		// Requires a non-null _dataObject. The related-view builders call this only after a record
		// was loaded.
		List<Asset> attachedDocuments = _dataObject.documentAssets(); 
		
    	String toReturnHtml;
		if (attachedDocuments == null) {
			toReturnHtml = "";
		} else {
			StringBuffer toReturn = new StringBuffer();
			Iterator<Asset> iter = attachedDocuments.iterator();
			while (iter.hasNext()) {
				Asset currentAsset = iter.next();
				// Lists only DOCUMENT assets that have both a file name and an oid.
				if ("DOCUMENT".equals(currentAsset.getAssetType())) {
					
					String assetFileName = currentAsset.getAssetFileName();
					String assetOid = currentAsset.getOid();
					if (assetFileName != null && assetOid != null) {
						// Each document links to the viewer base URL plus "/" + asset oid +
						// "/800x", with the escaped caption as the link text.
						String viewerUrl = Paths.DOCUMENT_VIEWER_BASE_URL + "/" + assetOid + "/800x";
						String snippet = "<p><a href=\"" + viewerUrl + "\">" + htmlText(currentAsset.getCaption()) + "</a></p>";
						toReturn.append(snippet);
					}
				}
			}
			toReturnHtml = toReturn.toString();
		}
		return toReturnHtml;
	}

	protected String detailAssetsAsHtml() {
		String toReturnHtml;
		// Returns "" until at least one thumbnail has been fetched.
		if (_fetchedAssetUrls == null || _fetchedAssetUrls.size() == 0) {
			toReturnHtml = "";
		} else {
			StringBuffer assetsHtml = new StringBuffer();
			
			// Every thumbnail links to the same in-app gallery for this table and oid.
			String imageGalleryUrl = "nx://imageGallery/?tableName=" + _tableName + "&oid=" + _oid;
			
			assetsHtml.append("<p>");
			Iterator<String> iter = _fetchedAssetUrls.iterator();
			while (iter.hasNext()) {
				
				String current = iter.next();
				File fullFile = new File(current);
				// Turns each local path into a file URI so the WebView can load the image from
				// disk.
				Uri fullPathUri = Uri.fromFile(fullFile);
				String fullPathUriString = fullPathUri.toString();
				
				String theTag = "<a href=\"" + imageGalleryUrl + "\"><img src=\"" + fullPathUriString + "\" /></a> ";
				assetsHtml.append(theTag);
			}
			assetsHtml.append("</p>");
			
			toReturnHtml = assetsHtml.toString();
		}
		return toReturnHtml;
	}
	

	/**
	 * Fills each contact row and then hides dividers that would have nothing around them. For
	 * example, with no description (topDividerEnabled false) and only a website set,
	 * hideContactArea becomes false and the first divider is hidden. setupNotes returns true, so
	 * the notes divider stays. The address divider then depends only on whether setupAddressArea
	 * found an address.
	 */
	protected void setupContactInfo(boolean topDividerEnabled) {
    	if (_dataObject != null) {

			boolean hideContactArea = true;

    		// Each setup method runs even after an earlier one succeeds, because each one also
    		// hides its own row when it has nothing to show.
    		if (this.setupWebsite()) {
    			hideContactArea = false;
			}
			if (this.setupWebsiteUrlTwo()) {
				hideContactArea = false;
			}			
			if (this.setupPhone()) {
				hideContactArea = false;
			}
			if (this.setupEmail()) {
				hideContactArea = false;
			}
			if (this.setupEmailTwo()) {
				hideContactArea = false;
			}
			if (this.setupFacebook()) {
				hideContactArea = false;
			}			
			if (this.setupLinkedIn()) {
				hideContactArea = false;
			}		
      		// The contact divider is hidden when no contact row is shown or when nothing above it
      		// is shown.
      		if (hideContactArea || !topDividerEnabled) {
				View dividerView = this.findViewById(R.id.detail_divider_contact_info_area);
				if (dividerView != null) {
					dividerView.setVisibility(View.GONE);
				}
			}

      		boolean hideNotesTwitterArea = true;
			// For any loaded record setupNotes returns true, so this area always counts as
			// present.
			if (this.setupNotes()) {
				hideNotesTwitterArea = false;
			}
      		if (this.setupTwitter()) {
      			hideNotesTwitterArea = false;
      		}
    	
      		// Hidden when the notes/Twitter area is empty, or when both the contact area and the
      		// description are empty.
      		if (hideNotesTwitterArea || (hideContactArea && !topDividerEnabled)) {
				View dividerView = this.findViewById(R.id.detail_divider_notes_and_twitter);
				if (dividerView != null) {
					dividerView.setVisibility(View.GONE);
				}
			}
      		// setupAddressArea runs first, because of short-circuit evaluation. Its divider is
      		// hidden when there is no address or when everything above it is empty.
      		if (!this.setupAddressArea() || (hideNotesTwitterArea && hideContactArea && !topDividerEnabled) ) {
				View dividerView = this.findViewById(R.id.detail_divider_address_area);
				if (dividerView != null) {
					dividerView.setVisibility(View.GONE);
				}
			}
    	}
    }

	/**
	 * Builds a plain-text multi-line address for organizations and people, contacts included. It
	 * returns true only when some address text was produced, and otherwise hides the address area.
	 */
	protected boolean setupAddressArea() {
		boolean success = false;
    	if (_dataObject != null) {
    		StringBuffer address = new StringBuffer();
			if (_dataObject instanceof Organization) {
				Organization theOrg = (Organization)_dataObject;
				
				if (!StringUtility.isNullOrEmpty(theOrg.getStreetOne())) {
					address.append(theOrg.getStreetOne() + "\n");
				}
				if (!StringUtility.isNullOrEmpty(theOrg.getStreetTwo())) {
					address.append(theOrg.getStreetTwo() + "\n");
				}
				if (!StringUtility.isNullOrEmpty(theOrg.getCity())) {
					address.append(theOrg.getCity());
				}
					
				// As in contactInfoAsHtml, the comma goes in only when both city and state exist.
				if (!StringUtility.isNullOrEmpty(theOrg.getCity()) && !StringUtility.isNullOrEmpty(theOrg.getState())) {
					address.append(", ");
				}
					
				if (!StringUtility.isNullOrEmpty(theOrg.getState())) {
					address.append(theOrg.getState());
				}
			
				if (!StringUtility.isNullOrEmpty(theOrg.getZipcode())) {
						// Here the zip code goes on its own line. City "A", state "B" and zip "C"
						// give "A, B\nC".
						address.append("\n" + theOrg.getZipcode());
					}
			
				if (!StringUtility.isNullOrEmpty(theOrg.getCountry())) {
					address.append("\n" + theOrg.getCountry());
				}		 
				
			} else if (_dataObject instanceof Person) {
				Person thePerson = (Person)_dataObject;
				if (!StringUtility.isNullOrEmpty(thePerson.getStreetOne())) {
					address.append(thePerson.getStreetOne() + "\n");
				}
				if (!StringUtility.isNullOrEmpty(thePerson.getStreetTwo())) {
					address.append(thePerson.getStreetTwo() + "\n");
				}
				if (!StringUtility.isNullOrEmpty(thePerson.getCity())) {
					address.append(thePerson.getCity());
				}
					
				if (!StringUtility.isNullOrEmpty(thePerson.getCity()) && !StringUtility.isNullOrEmpty(thePerson.getState())) {
					address.append(", ");
				}
					
				if (!StringUtility.isNullOrEmpty(thePerson.getState())) {
					address.append(thePerson.getState());
				}
			
				if (!StringUtility.isNullOrEmpty(thePerson.getZipcode())) {
					address.append("\n" + thePerson.getZipcode());
				}
			
				if (!StringUtility.isNullOrEmpty(thePerson.getCountry())) {
					address.append("\n" + thePerson.getCountry());
				}		 
				
			}
				
			if (!StringUtility.isNullOrEmpty(address.toString())) {
				success = true;
				
				TextView addressView = (TextView)this.findViewById(R.id.view_detail_address);
				if (addressView != null) {
					addressView.setText(address.toString());
				}
				
			} else {
				View addressArea = this.findViewById(R.id.view_address_content);
				if (addressArea != null) {
					addressArea.setVisibility(View.GONE);
				}
			}
			

    	}

		return success;  
	}
	
	/**
	 * Fills the website row for organizations and people. With no website, or any other record
	 * type, the row is hidden and false is returned.
	 */
	protected boolean setupWebsite() {
		TextView webView = (TextView)this.findViewById(R.id.view_detail_website);
		View webContentArea = this.findViewById(R.id.view_website_content);
		boolean success = true;
		if (_dataObject instanceof Organization) {
			Organization theOrg = (Organization)_dataObject;
			if (!StringUtility.isNullOrEmpty(theOrg.getWebsite())) {
				webView.setText(theOrg.getWebsite());
			} else {
				success = false;
			}
		} else if (_dataObject instanceof Person) {
			Person thePerson = (Person)_dataObject;
			if (!StringUtility.isNullOrEmpty(thePerson.getWebsite())) {
				webView.setText(thePerson.getWebsite());
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		if (!success) {
			webContentArea.setVisibility(View.GONE);
		}
		return success;
	}
	
	/**
	 * Only people (contacts included) have a second website URL. Any other record hides the row.
	 */
	protected boolean setupWebsiteUrlTwo() {
		TextView webUrlTwoView = (TextView)this.findViewById(R.id.view_detail_website_url_two);
		View webUrlTwoContentArea = this.findViewById(R.id.view_website_url_two_content);
		boolean success = true;
		if (_dataObject instanceof Person) {
			Person thePerson = (Person)_dataObject;
			if (!StringUtility.isNullOrEmpty(thePerson.getWebsiteUrlTwo())) {
				webUrlTwoView.setText(thePerson.getWebsiteUrlTwo());
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		if (!success) {
			webUrlTwoContentArea.setVisibility(View.GONE);
		}
		return success;
	}
	
	/**
	 * Each of the work, mobile and other phone rows is shown or hidden on its own. The result is
	 * true when at least one number is present.
	 */
	protected boolean setupPhone() {
		boolean success = false;
		if (_dataObject instanceof Organization) {
			Organization theOrg = (Organization)_dataObject;
			
			TextView workPhone = (TextView)this.findViewById(R.id.view_detail_phone_work);
			TextView mobilePhone = (TextView)this.findViewById(R.id.view_detail_phone_mobile);
			TextView otherPhone = (TextView)this.findViewById(R.id.view_detail_phone_other);
			
			if (!StringUtility.isNullOrEmpty(theOrg.getPhoneWork())) {
				success = true;
				workPhone.setText(theOrg.getPhoneWork());
			} else {
				View workPhoneArea = this.findViewById(R.id.view_phone_work_content);
				workPhoneArea.setVisibility(View.GONE);
			}
			
			if (!StringUtility.isNullOrEmpty(theOrg.getPhoneMobile())) {
				success = true;
				mobilePhone.setText(theOrg.getPhoneMobile());
			} else {
				View mobileArea = this.findViewById(R.id.view_phone_mobile_content);
				mobileArea.setVisibility(View.GONE);
			}

			if (!StringUtility.isNullOrEmpty(theOrg.getPhoneOther())) {
				success = true;
				otherPhone.setText(theOrg.getPhoneOther());
			} else {
				View otherArea = this.findViewById(R.id.view_phone_other_content);
				otherArea.setVisibility(View.GONE);
			}
		} else if (_dataObject instanceof Person) {
			Person theOrg = (Person)_dataObject;
			
			TextView workPhone = (TextView)this.findViewById(R.id.view_detail_phone_work);
			TextView mobilePhone = (TextView)this.findViewById(R.id.view_detail_phone_mobile);
			TextView otherPhone = (TextView)this.findViewById(R.id.view_detail_phone_other);
			
			if (!StringUtility.isNullOrEmpty(theOrg.getPhoneWork())) {
				success = true;
				workPhone.setText(theOrg.getPhoneWork());
			} else {
				View workPhoneArea = this.findViewById(R.id.view_phone_work_content);
				workPhoneArea.setVisibility(View.GONE);
			}
			
			if (!StringUtility.isNullOrEmpty(theOrg.getPhoneMobile())) {
				success = true;
				mobilePhone.setText(theOrg.getPhoneMobile());
			} else {
				View mobileArea = this.findViewById(R.id.view_phone_mobile_content);
				mobileArea.setVisibility(View.GONE);
			}

			if (!StringUtility.isNullOrEmpty(theOrg.getPhoneOther())) {
				success = true;
				otherPhone.setText(theOrg.getPhoneOther());
			} else {
				View otherArea = this.findViewById(R.id.view_phone_other_content);
				otherArea.setVisibility(View.GONE);
			}
		} else {
			// Records that are neither organizations nor people, such as activities, hide all
			// three phone rows.
			success = false;
			
			View workPhoneArea = this.findViewById(R.id.view_phone_work_content);
			workPhoneArea.setVisibility(View.GONE);
			
			View mobileArea = this.findViewById(R.id.view_phone_mobile_content);
			mobileArea.setVisibility(View.GONE);

			View otherArea = this.findViewById(R.id.view_phone_other_content);
			otherArea.setVisibility(View.GONE);
		}
				
		return success;
	}
	
	/**
	 * Same pattern as setupWebsite, applied to the first email address.
	 */
	protected boolean setupEmail() {
		TextView emailView = (TextView)this.findViewById(R.id.view_detail_email);
		View emailContentArea = this.findViewById(R.id.view_email_content);
		boolean success = true;
		if (_dataObject instanceof Organization) {
			Organization theOrg = (Organization)_dataObject;
			if (!StringUtility.isNullOrEmpty(theOrg.getEmailOne())) {
				emailView.setText(theOrg.getEmailOne());
			} else {
				success = false;
			}
		} else if (_dataObject instanceof Person) {
			Person thePerson = (Person)_dataObject;
			if (!StringUtility.isNullOrEmpty(thePerson.getEmailOne())) {
				emailView.setText(thePerson.getEmailOne());
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		if (!success) {
			emailContentArea.setVisibility(View.GONE);
		}
		return success;
	}

	/**
	 * Only people (contacts included) have a second email. Any other record hides the row.
	 */
	protected boolean setupEmailTwo() {
		TextView emailTwoView = (TextView)this.findViewById(R.id.view_detail_emailTwo);
		View emailTwoContentArea = this.findViewById(R.id.view_emailTwo_content);
		boolean success = true;
		if (_dataObject instanceof Person) {
			Person thePerson = (Person)_dataObject;
			if (!StringUtility.isNullOrEmpty(thePerson.getEmailTwo())) {
				emailTwoView.setText(thePerson.getEmailTwo());
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		if (!success) {
			emailTwoContentArea.setVisibility(View.GONE);
		}
		return success;
	}
	
	/**
	 * Shows the Facebook URL text for people. Any other record hides the row.
	 */
	protected boolean setupFacebook() {
		TextView facebookView = (TextView)this.findViewById(R.id.view_detail_facebook);
		View facebookContentArea = this.findViewById(R.id.view_facebook_content);
		boolean success = true;

		if (_dataObject instanceof Person) {
			Person thePerson = (Person)_dataObject;
			if (!StringUtility.isNullOrEmpty(thePerson.getFacebookUrl())) {
				facebookView.setText(thePerson.getFacebookUrl());
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		
		if (!success) {
			facebookContentArea.setVisibility(View.GONE);
		}
		return success;
	}

	/**
	 * Shows the LinkedIn URL text for people. Any other record hides the row.
	 */
	protected boolean setupLinkedIn() {
		TextView linkedInView = (TextView)this.findViewById(R.id.view_detail_linkedIn);
		View linkedInContentArea = this.findViewById(R.id.view_linkedIn_content);
		boolean success = true;
		
		if (_dataObject instanceof Person) {
			Person thePerson = (Person)_dataObject;
			if (!StringUtility.isNullOrEmpty(thePerson.getLinkedInUrl())) {
				linkedInView.setText(thePerson.getLinkedInUrl());
			} else {
				success = false;
			}		
		} else {
			success = false;
		}
		if (!success) {
			linkedInContentArea.setVisibility(View.GONE);
		}
		return success;
	}

	/**
	 * Returns true for any loaded record, because the new-note and all-notes rows are always wired
	 * up. Only the note area depends on the data.
	 */
	protected boolean setupNotes() {
		boolean success = false;
		if (_dataObject != null) {
			
			View mecardNoteContentArea = this.findViewById(R.id.view_mecard_note_content);
			// The note area is hidden first and shown again only for a contact that has notes.
			mecardNoteContentArea.setVisibility(View.GONE);
			
			if (_dataObject instanceof Contact) {
				Contact theContact = (Contact)_dataObject;
   			
				TextView mecardNote = (TextView)this.findViewById(R.id.view_detail_mecard_note);
				if (!StringUtility.isNullOrEmpty(theContact.getNotes())) {

					mecardNote.setText(theContact.getNotes());
					mecardNoteContentArea.setVisibility(View.VISIBLE);
				}
			}
			
			success = true;
			View newNote = this.findViewById(R.id.view_new_note_content);
			
			// Opens a new note, prefilled with event and record context.
			newNote.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DetailController.this.catchNotesIntent(v);
				}
			});
			
			
			View allNotes = this.findViewById(R.id.view_all_notes_content);
			// Opens the notes list searched by the selected event's hashtag.
			allNotes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DetailController.this.listNotes(v);
				}
			});
		}
		return success;
	}
	protected boolean setupTwitter() {
		// The one-argument form enables Twitter, so the result depends only on the record type and
		// its Twitter name.
		return this.setupTwitter(true);
	}
	
	/**
	 * Returns true and wires both Twitter rows only when enabled is true, the record is an
	 * organization or person, and its Twitter name is non-empty. Otherwise both rows are hidden.
	 */
	protected boolean setupTwitter(boolean twitterEnabled) {
		boolean success;
		
    	if (_dataObject == null) {
    		success = false;
    	} else {
    		success = true;
 
    		View twitterFollowContentArea = this.findViewById(R.id.view_twitter_follow_content);
    		View twitterMessageContentArea = this.findViewById(R.id.view_twitter_message_content);
    		
    		if (!twitterEnabled) {
    			success = false;
    		}
    		
			if ((_dataObject instanceof Organization || _dataObject instanceof Person) == false) {
				success = false;
			} else {
				if (_dataObject instanceof Organization && StringUtility.isNullOrEmpty(((Organization)_dataObject).getTwitterName())) {
					success = false;
				}
				if (_dataObject instanceof Person && StringUtility.isNullOrEmpty(((Person)_dataObject).getTwitterName())) {
					success = false;
				}				
			}
				
			if (success) {	
				twitterFollowContentArea.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
		
				    	String twitterHandle = DetailController.this.getTwitterHandle();
				    	// Strips a single leading "@" before building the profile URL, so "@abc"
				    	// becomes "abc".
				    	CharSequence firstChar = twitterHandle.subSequence(0,  1);
				    	if (firstChar.toString().equalsIgnoreCase("@")) {
				    		twitterHandle = twitterHandle.substring(1, twitterHandle.length());
				    	}
				    	// Opens the public Twitter profile page for the handle.
				    	Navigator.getInstance().openUrl("http://twitter.com/" + twitterHandle);
					}
				});
				
				twitterMessageContentArea.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Composes a tweet addressed to this record's handle through openTweet.
						DetailController.this.openTweet(v);
					}
				});
				
			} else {
				if (twitterFollowContentArea != null) {
					twitterFollowContentArea.setVisibility(View.GONE);	
				}
				if (twitterMessageContentArea != null) {
					twitterMessageContentArea.setVisibility(View.GONE);	
				}
			}
    	}
    	return success;
	}
	
    /**
     * Builds an organization contact snippet: the first email on a new line, then the website as
     * linked HTML.
     */
    @Deprecated
	protected String organizationContactInfoAsHtml(Organization theOrg) {
    	String toReturnString;
    	if (theOrg == null) {
    		toReturnString = "";
    	} else {
    		StringBuffer toReturn = new StringBuffer();
    		
    		if (!StringUtility.isNullOrEmpty(theOrg.getEmailOne())) {
    			toReturn.append("\n" + theOrg.getEmailOne());    			

    		}
    		if (!StringUtility.isNullOrEmpty(theOrg.getWebsite())) {
    			
    			String website = theOrg.getWebsite();
    			StringBuffer toReturnWithLinks = new StringBuffer();
    			
    			toReturnWithLinks.append(website);
    			Spannable sp = new SpannableString(toReturnWithLinks.toString());
				// Linkify turns URLs in the plain text into URL spans, and Html.toHtml renders
				// those spans as anchor tags.
				Linkify.addLinks(sp, Linkify.WEB_URLS);
    			
				String toReturnHtml = Html.toHtml(sp);
				toReturn.append(toReturnHtml);
				
				
    		}
    		// A trailing newline is added only when email one, email two, website and Twitter name
    		// are all present.
    		if (!StringUtility.isNullOrEmpty(theOrg.getEmailOne()) &&
    				!StringUtility.isNullOrEmpty(theOrg.getEmailTwo()) &&
    				!StringUtility.isNullOrEmpty(theOrg.getWebsite()) &&
    				!StringUtility.isNullOrEmpty(theOrg.getTwitterName())) {
    			toReturn.append("\n");
    		}
    		
    		toReturnString = (toReturn != null) ? toReturn.toString () : "";
    	}
    	return toReturnString;
	}
    
    
    /**
     * Round-trips the text through Html.fromHtml and Html.toHtml, which keeps only the markup
     * Android's Html class supports. A null input gives null.
     */
    protected String groomHtmlText(String textIn) {
    	String toReturn;
    	if (textIn == null) {
    		toReturn = null;
    	} else {
    		toReturn = null;
    		Spanned spannedText = Html.fromHtml(textIn);
    		if (spannedText != null) {
    			toReturn = Html.toHtml(spannedText);
    		}
    	}
    	return toReturn;
    }
    

	
	/**
	 * Gives the WebView a client that takes over every link click. Paths ending in ".pdf" go to an
	 * external PDF viewer, and all other URLs go to the Navigator.
	 */
	public void setupWebViewClientToHandlePdfLinks(WebView theWebView) {
		
		WebViewClient theWebViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				if (view != null && url != null) {
					Uri theUri = Uri.parse(url);
					if (theUri != null) {
						String filePath = theUri.getPath();
						if (filePath != null) {
							// Only the URI path is checked, so a query string after ".pdf" still
							// matches.
							if (filePath.endsWith(".pdf")) {
								Intent theIntent = DetailController.this.getIntentForPdf(theUri);
								
								try {
									DetailController.this.startActivity(theIntent);
								} catch (ActivityNotFoundException anfe) {
									// When no installed app can open a PDF, a short toast is shown
									// and the Activity stays open.
									Toast.makeText(DetailController.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
								}  
							} else {
								Navigator.getInstance().openUrl (url, DetailController.this);
							}
						}
					}
				}
				// Returns true in every case, so the WebView never loads a clicked link itself,
				// even when the URL or its path is null.
				return true;
			}
			
		};
		theWebView.setWebViewClient(theWebViewClient);
	}

	
	public Intent getIntentForPdf(Uri theUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(theUri, "application/pdf");
		// Asks the system to view the URI as "application/pdf" with the CLEAR_TOP flag set.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Builds the prefill text from the selected event's hashtag and the record's name. For
	 * example, event short name "E" on an activity named "S" gives "#E\nSession: S\n\n".
	 */
	public void catchNotesIntent(View theView) {
		IntentIntegrator its = new IntentIntegrator(this);
		
		String prepopulateText = "";
		
		Event event = Event.getSelectedEvent();
		if (event != null ) {
			String eventShortName = event.getShortName();
			if (eventShortName != null) {
				prepopulateText = "#" + eventShortName + "\n";
			}
		}
		
		if (_tableName != null && _tableName.length() > 0) {
			if (_tableName.equalsIgnoreCase("activities")) {
				// Casts the result of a new record lookup. The table name is compared here without
				// regard to case.
				prepopulateText += "Session: " + ((Activity)this.modelObjectFor()).getName() + "\n\n";
			} else if (_tableName.equalsIgnoreCase("organizations")) {
				prepopulateText += "Organization: " + ((Organization)this.modelObjectFor()).getOrganizationName() + "\n\n";
			}
		}
		
		if (!StringUtility.isNullOrEmpty(prepopulateText)) {
			// The second argument is the prefill length, which places the cursor after the
			// prefilled text.
			its.createNote(prepopulateText, prepopulateText.length());
		} else {
			its.createNote("");
		}
	}
	
	public void listNotes(View theView) {
		// Without a selected event or event short name, no notes view is opened.
		Event theEvent = Event.getSelectedEvent();
		String eventShortName = theEvent != null ? theEvent.getShortName() : null;
		if (eventShortName != null) {
			
			String queryString = "#" + eventShortName;
			IntentIntegrator its = new IntentIntegrator(this);
			its.viewNotes(queryString);
		}
	}

	@Override
	public View getParentLayout() {
		// The view that the base controller treats as this screen's parent layout.
		return this.findViewById(R.id.layout_parent_detail);
	}

	/**
	 * Receives each finished image download. Only organization and activity records rebuild their
	 * related view here; other record types keep the related view built during setup.
	 */
	@Override
	public void fileWasFetched(String localFilePath, boolean isNetworkFile) {
		// Only thumbnail-sized images refresh the related view
		if (localFilePath != null && localFilePath.contains(".320x480.")) {
			this.addFetchedUrl(localFilePath);
			
			if (_dataObject instanceof Organization) {
				setupRelatedObjectsOrganizationView();
			} else if (_dataObject instanceof Activity) {
				setupRelatedObjectsActivityView();
			}
		}
	}	

}
