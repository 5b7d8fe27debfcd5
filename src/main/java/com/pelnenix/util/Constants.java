package com.pelnenix.util;

import com.pelnenix.swc2012.client.model.Activity;

import com.pelnenix.swc2012.client.model.Attendee;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.CustomListItem;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.LaunchItem;
import com.pelnenix.swc2012.client.model.ListDefinition;
import com.pelnenix.swc2012.client.model.Location;
import com.pelnenix.swc2012.client.model.Map;
import com.pelnenix.swc2012.client.model.Organization;
import com.pelnenix.swc2012.client.model.Person;

/**
 * Has no declared constructor, so Java supplies a public no-argument one; an instance carries no
 * fields, and every member is reached statically, e.g. Constants.URL_HOME.
 */
public class Constants {
	
	// Logging
	public static final int LOG_LEVEL = 6;
	public static final String NX_URL = "NXUrl";
	
	
	/**
	 * Ten characters; with ASSET_FILE_NAME_SUFFIX_ORIGINAL a 10-character oid gives a png file
	 * name of 10 + 10 + 3 = 23 characters.
	 */
	public static final int OID_LENGTH = 10;
	/**
	 * Matches the -1 that String.indexOf returns, so a result is tested as result == NOT_FOUND;
	 * any index of 0 or more is a hit.
	 */
	public static final int NOT_FOUND = -1;  // This value indicates that an indexOf search string wasn't found
	
	// Code Packages
	public static final String PACKAGE_BASE = "com.pelnenix";
	/**
	 * Each package string ends in a dot, so a class name can be appended directly. For example,
	 * PKG_VIEW + "Foo" gives "com.pelnenix.swc2012.view.Foo".
	 */
	public static final String PKG_CONTROLLER = PACKAGE_BASE + ".swc2012.controller.";
	/**
	 * PKG_CONTROLLER is a prefix of this string, so a startsWith(PKG_CONTROLLER) test also accepts
	 * classes in the home subpackage.
	 */
	public static final String PKG_CONTROLLER_HOME = PACKAGE_BASE + ".swc2012.controller.home.";
	/**
	 * Names com.pelnenix.swc2012.model, not com.pelnenix.swc2012.client.model where the imported
	 * model classes live, so PKG_MODEL + "Event" does not name the class held in CLASS_EVENTS.
	 */
	public static final String PKG_MODEL = PACKAGE_BASE + ".swc2012.model.";
	/**
	 * Extends PKG_MODEL the same way PKG_CONTROLLER_HOME extends PKG_CONTROLLER, so a
	 * startsWith(PKG_MODEL) check also matches list classes.
	 */
	public static final String PKG_MODEL_LIST = PACKAGE_BASE + ".swc2012.model.list.";
	public static final String PKG_VIEW = PACKAGE_BASE + ".swc2012.view.";
	public static final String PKG_HELPER = PACKAGE_BASE + ".swc2012.helper.";
	
	
	// Sync-related constants
	public static final String APP_SETTING_LAST_DOWNSYNC_DATE_UTC = "lastDownSyncDateUTC";
	/**
	 * Changing any of these three key values would make lookups miss whatever was saved under the
	 * old key.
	 */
	public static final String APP_SETTING_LAST_UPSYNC_DATE_UTC = "lastUpSyncDateUTC";
	public static final String APP_SETTING_LAST_NOTIF_SYNC_DATE = "lastNotificationsSyncDate";
	
	/**
	 * Every URL_* value below except URL_FORCE_BIG_SYNC_SUFFIX begins with URL_PREFIX, so
	 * startsWith(URL_PREFIX) is true for each of them.
	 */
	public static final String URL_SCHEDULE = "nx://schedule";
	public static final String URL_FULL_TEXT_SEARCH = "nx://fullTextSearch";
	public static final String URL_LIST_WITH_SEARCH = "nx://listWithSearch";
	public static final String URL_LIST = "nx://list";
	public static final String URL_LIST_SEARCH_SELECTION = "nx://listWithSearchSelection";
	public static final String URL_CUSTOM_LIST = "nx://customList";
	public static final String URL_MULTILEVEL_LIST = "nx://multilevelList";
	public static final String URL_DETAIL = "nx://webDetail";
	public static final String URL_MESSAGE_CENTER = "nx://messageCenter";
	public static final String URL_QR = "nx://qrScan";
	public static final String URL_HOME = "nx://home";
	public static final String URL_WHATS_ON = "nx://whatsOn";
	public static final String URL_PREFIX = "nx://";
	public static final String URL_SEND_EMAIL = "nx://sendEmail";
	public static final String URL_CONTACT_EDIT = "nx://editUsersContact";
	public static final String URL_TWEET = "nx://tweet";
	public static final String URL_CSV_EXPORT = "nx://csvExport";
	public static final String URL_SPLASH = "nx://splash";
	public static final String URL_DETAIL_STATIC = "nx://webDetailStatic";
	public static final String URL_MAP_GEO = "nx://geoMap";
	public static final String URL_MAP_IMAGE = "nx://imageMap";
	public static final String URL_GALLERY = "nx://imageGallery";
	
	public static final String URL_MAP_DISPATCH = "nx://map";
	public static final String URL_MAP_LOCATION_DISPATCH = "nx://mapToMappable";
	public static final String URL_FORCE_BIG_SYNC_SUFFIX = "?force_big_sync=yes";
	
	public static final String ACTION_SPLASH_SHOULD_EXPIRE = "splashShouldExpire";
	
	// Common URL Parameters
	public static final String PARAM_LIST_NAME = "listName";
	/**
	 * PARAM_* values are camelCase and differ from the uppercase DETAIL_PARAM_* keys, e.g. "title"
	 * here against "TITLE", so the two sets are not interchangeable.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_GROUP_RULE = "groupRule";
	public static final String PARAM_GROUP_RULE_DATE_PATTERN = "groupRuleDatePattern";
	public static final String PARAM_GROUP_FIELD_DISPLAY_NAME = "groupFieldDisplayName";
	public static final String PARAM_GROUP_ORDER_FIELD_NAME = "groupOrderFieldName";
	public static final String PARAM_AGGREGATE_FILTER_FIELD_NAME = "aggregateFilterFieldName";
	public static final String PARAM_AGGREGATE_FILTER_FIELD_VALUE = "aggregateFilterFieldValue";
	/**
	 * The group, section and filter rule parameters each have a companion whose value is the same
	 * stem plus "DatePattern", e.g. "sectionRule" and "sectionRuleDatePattern".
	 */
	public static final String PARAM_SECTION_RULE = "sectionRule";
	public static final String PARAM_SECTION_RULE_DATE_PATTERN = "sectionRuleDatePattern";
	public static final String PARAM_SECTION_FIELD_NAME = "sectionFieldName";
	public static final String PARAM_SECTION_ORDER_COLUMNS = "sectionOrderColumns";
	public static final String PARAM_FILTER_RULE = "filterRule";
	public static final String PARAM_FILTER_FIELD_NAME = "filterFieldName";
	public static final String PARAM_FILTER_FIELD_VALUE = "filterFieldValue";
	public static final String PARAM_FILTER_RULE_NAME = "filterRuleName";
	public static final String PARAM_FILTER_RULE_DATE_PATTERN = "filterRuleDatePattern";
	/**
	 * These end in _KEY in Java but not in their values, e.g. PARAM_CELL_STYLE_KEY is just
	 * "cellStyle".
	 */
	public static final String PARAM_DISPLAY_TITLE_FIELD_NAME_KEY = "displayTitleFieldName";
	public static final String PARAM_DISPLAY_SUBTITLE_FIELD_NAME_KEY = "displaySubtitleFieldName";
	public static final String PARAM_CELL_STYLE_KEY = "cellStyle";
	public static final String PARAM_CELL_FAVORITING_KEY = "cellFavoriting";
	public static final String PARAM_SOURCE_URL = "sourceUrl";
	public static final String PARAM_REGISTRATION_REQUESTED = "registrationRequested";
	
	
	// Navigation Types
	public static final String NAVIGATION_LIST = "list";      // Corresponds to URL_LIST
	public static final String NAVIGATION_MAP = "map";        // Corresponds to URL_MAP_GEO or URL_MAP_IMAGE
	public static final String NAVIGATION_MAP_TO_MAPPABLE = "mapToMappable";
	public static final String NAVIGATION_WEB_DETAIL = "webDetail";
	public static final String NAVIGATION_LIST_WITH_SEARCH = "listWithSearch";
	public static final String NAVIGATION_SECTIONED_LIST = "sectionedList";
	public static final String NAVIGATION_SHARE_CONTACT_INFO = "shareContactInfoModalAlert";
	/**
	 * The only navigation value in dotted form rather than a bare word; it begins with
	 * PACKAGE_BASE "com.pelnenix".
	 */
	public static final String INTENT_ABOUT_PAGE = "com.pelnenix.intent.ABOUT_PAGE";
	
	
	// Twitter
	public static final String TWITTER_ACCESS_TOKEN_KEY = "twitterAccessToken";
	public static final String TWITTER_ACCESS_TOKEN_SECRET_KEY = "twitterAccessSecret";
	/**
	 * Its value "twitterAccessKey" differs from "twitterAccessToken" above, even though both Java
	 * names start with TWITTER_ACCESS_TOKEN_KEY.
	 */
	public static final String TWITTER_ACCESS_TOKEN_KEY_KEY = "twitterAccessKey";
	public static final String TWITTER_USER_NAME = "twitterUserName";
	
	
	// Detail View Parameters
	public static final String DETAIL_PARAM_CONTENT = "CONTENT";
	public static final String DETAIL_PARAM_TITLE = "TITLE";
	public static final String DETAIL_PARAM_SUBTITLE = "SUBTITLE";
	public static final String DETAIL_PARAM_TWITTER = "TWITTER";
	public static final String DETAIL_PARAM_ADDRESS_ONE = "ADDRESS_ONE";
	public static final String DETAIL_PARAM_ADDRESS_TWO = "ADDRESS_TWO";
	public static final String DETAIL_PARAM_CITY = "CITY";
	public static final String DETAIL_PARAM_STATE = "STATE";
	public static final String DETAIL_PARAM_ZIP = "ZIP";
	public static final String DETAIL_PARAM_LINKS_APP = "LINKS_APP";
	public static final String DETAIL_PARAM_LINKS_EXTERNAL = "LINKS_EXTERNAL";
	
	
	// List/Rule Names
	public static final String RULE_FAVORITES = "FAVORITES";
	public static final String RULE_OID_LIST = "OID_LIST";
	public static final String RULE_ALL_BY_SECTION = "ALL_BY_SECTION";
	public static final String RULE_DISCRETE_VALUE = "DISCRETE_VALUE";
	public static final String RULE_DISCRETE_VALUE_EXCLUDE = "DISCRETE_VALUE_EXCLUDE";
	public static final String RULE_COLUMN_VALUE = "COLUMN_VALUE";
	public static final String RULE_COLUMN_VALUE_FIRST_LETTER = "COLUMN_VALUE_FIRST_LETTER";
	public static final String RULE_GROUPED_BY_FILTER = "GROUPED_BY_FILTER";
	public static final String RULE_DATETIME = "DATETIME";
	public static final String LIST_WITH_ITEMS_TABLE_KEY = "list_table_values";
	/**
	 * "_INLINE_" uses the same underscore wrapping as the TABLE_ITEM_KEY_* names, while the two
	 * custom-list keys below are plain lowercase.
	 */
	public static final String LIST_CUSTOM_LIST_INLINE_KEY = "_INLINE_";
	public static final String LIST_CUSTOM_LIST_ITEM_NAME_KEY = "list_item_name";
	public static final String LIST_CUSTOM_LIST_ITEM_URL_KEY = "url";
	
	public static final String LIST_CELL_STYLE_SUBTITLE = "SUB_TITLE";
	public static final String LIST_CELL_STYLE_LONG_TEXT = "LONG_TEXT";

	public static final String LIST_CELL_CONTACT_SHARED_ONE_WAY_IMAGE_NAME = "address_book_arrow.png";
	public static final String LIST_CELL_CONTACT_SHARED_TWO_WAY_IMAGE_NAME = "address_book_blue.png";
	
	// List Table Item Keys
	public static final String TABLE_ITEM_KEY_OID = "_OID_";
	public static final String TABLE_ITEM_KEY_TITLE = "_TITLE_";
	public static final String TABLE_ITEM_KEY_SUBTITLE = "_SUBTITLE_";
	public static final String TABLE_ITEM_KEY_URL = "_URL_";
	public static final String TABLE_ITEM_KEY_TABLE_NAME = "_TABLE_NAME_";
	
	// Menu Event Selector Names
	public static final String MENU_CLOSE = "Close";
	public static final String MENU_BACK = "Back";
	public static final String MENU_EXIT = "Exit";
	public static final String MENU_HOME = "Home";
	
	// App Settings Keys
	public static final String APP_SETTING_EVENT_PASSWORD_VERIFIED = "eventPasswordVerified";
	public static final String APP_SETTING_EVENT_PASSWORD = "eventPassword";
	public static final String APP_SETTING_EVENT_UNLOCK_DATE = "eventUnlockDate";
	public static final String APP_SETTING_EVENT_UNLOCK_TEXT = "eventUnlockText";
	public static final String APP_SETTING_DID_REGISTER_FOR_NOTIFS = "didRegisterForNotifications";
	/**
	 * The stored key "apid" shares nothing with the Java name, so uses are best found through the
	 * constant rather than the key text.
	 */
	public static final String APP_SETTING_PUSH_DEVICE_TOKEN = "apid";
	public static final String APP_SETTING_WANTS_PUSH = "enablePushNotifs";
	public static final String APP_SETTING_WHATS_ON_NOW_INTERVAL = "whatsOnNowInterval";
	public static final String APP_SETTING_HAS_SEEN_CONTACT_MODULE = "hasSeenContactModule";
	public static final String APP_SETTING_HAS_VISITED_CONTACTS = "hasVisitedContacts";
	public static final String APP_SETTING_INTRO_TEXT = "introText";
	public static final String APP_SETTING_INTRO_VIEW_BACKGROUND = "introViewImage";
	public static final String APP_SETTING_INTRO_VIEW_BANNER_TOP_KEY = "introViewBannerTop";
	/**
	 * Holds "introViewImage", the same value as APP_SETTING_INTRO_VIEW_BACKGROUND, so both
	 * constants name one setting.
	 */
	public static final String APP_SETTING_INTRO_VIEW_KEY = "introViewImage";
	public static final String APP_SETTING_SPLASH_VIEW_DELAY_TIME = "splashViewDelayTime";
	public static final String APP_SETTING_TELL_YOUR_FRIENDS_TEXT = "tellYourFriendsEmailMessage";
	public static final String APP_SETTING_USER_DATA_TABLES = "userDataTables";
	public static final String APP_SETTING_DEFAULT_TWITTER_HASHTAG = "eventHashtag";
	public static final String APP_SETTING_DEFAULT_TWITTER_USER = "defaultTwitterUser";
	public static final String APP_SETTING_DEFAULT_TWITTER_QUERY = "defaultTwitterQuery";
	/**
	 * The key text "pinchId" differs from the Java name; find uses through the constant.
	 */
	public static final String APP_SETTING_ANALYTICS_ID = "pinchId";
	public static final String APP_SETTING_FAVORITES_ENABLED = "favoritesEnabled";
	public static final String APP_SETTING_HOME_NOTIF_FEED_ENABLED = "homeNotificationFeedEnabled";
	public static final String APP_SETTING_HAS_SETUP_CONTACT_INFO = "hasSetupContactInfo";
	public static final String APP_SETTING_ENABLE_RATINGS = "ratingsEnabled";
	public static final String APP_SETTING_LOCATION_MARKER_COLORS = "locationMarkerColors";
	
	public static final String APP_SETTING_IS_FIRST_LAUNCH = "isFirstLaunch";
	public static final String APP_SETTING_APP_VERSION = "appVersion";
	public static final String APP_SETTING_CURRENT_LOCALE = "currentLocale";
	
	
	// Analytics
	public static final String ANALYTICS_TOKEN_DEV = "YOUR_ANALYTICS_TOKEN_DEV";
	public static final String ANALYTICS_TOKEN_PROD = "YOUR_ANALYTICS_TOKEN_PROD";
	
	
	// DB Syncing
	public static final String UPDATED_BY_SERVER = "S";
	public static final String UPDATED_BY_CLIENT = "C";
	
	
	// Location Types
	public static final String LOCATION_TYPE_BOOTH = "BOOTH";
	public static final String LOCATION_TYPE_FACILITY = "FACILITY";
	public static final String LOCATION_TYPE_PARKING = "PARKING";
	public static final String LOCATION_TYPE_RESTAURANT = "RESTAURANT";
	public static final String LOCATION_TYPE_ACCOMMODATION = "ACCOMMODATION";
	
	
	// Media Related
	public static final String ASSET_TYPE_IMAGE_LOGO = "IMAGE_LOGO";
	public static final String ASSET_TYPE_IMAGE_MAIN = "IMAGE_MAIN";
	public static final String ASSET_TYPE_IMAGE_MAIN_BACKGROUND = "IMAGE_MAIN_BACKGROUND";
	public static final String ASSET_TYPE_IMAGE_DETAIL = "IMAGE_DETAIL";
	public static final String ASSET_TYPE_IMAGE_GALLERY = "IMAGE_GALLERY";
	public static final String ASSET_TYPE_IMAGE_BANNER = "IMAGE_BANNER";
	public static final String ASSET_TYPE_DOCUMENT = "DOCUMENT";
	public static final String ASSET_TYPE_VIDEO = "VIDEO";
	/**
	 * Each of the six IMAGE_* asset types begins with this value, so
	 * startsWith(ASSET_TYPE_PREFIX_IMAGE) selects them all and rejects DOCUMENT and VIDEO.
	 */
	public static final String ASSET_TYPE_PREFIX_IMAGE = "IMAGE";
	
	/**
	 * 320 by 480, the same size as the ".320x480." file-name tag; as floats, a division such as
	 * 640 / BASELINE_WIDTH gives 2.0 rather than an int quotient.
	 */
	public static final float BASELINE_WIDTH = 320.0f;
	public static final float BASELINE_HEIGHT = 480.0f;
	
	public static final String IMAGE_ACTIVITY_INDICATOR = "activity.gif";
	/**
	 * Appended to an image base name, e.g. "home" + IMAGE_HIGHLIGHT_SUFFIX gives "home_highlight".
	 */
	public static final String IMAGE_HIGHLIGHT_SUFFIX = "_highlight";
	
	public static final String CC_LOGO_SMALL = "ccLogo50px.png";
	
	
	// Asset Related Constants
	public static final int BANNER_INTERVAL = 6000;
	public static final String ASSET_FILE_NAME_SUFFIX_ORIGINAL = ".original.";  // Example: oid.original.png
	public static final String ASSET_FILE_NAME_SUFFIX_SMALL = ".320x480.";      // Example: oid.320x480.png
	/**
	 * Each suffix starts and ends with a dot, so oid + suffix + "png" needs no extra separators;
	 * the three differ only in the middle tag.
	 */
	public static final String ASSET_FILE_NAME_SUFFIX_FULLSIZE = ".480x480.";    // Example: oid.480x480.png
	
	
	// =====================================================================================================================================================================
	// DB Table Names
	public static final String TABLE_APP_SETTINGS = "app_settings";
	public static final String TABLE_ASSETS = "assets";
	public static final String TABLE_LAUNCH_ITEMS = "launch_items";
	public static final String TABLE_LIST_DEFINITIONS = "list_definitions";
	public static final String TABLE_CUSTOM_LIST_ITEMS = "custom_list_items";
	public static final String TABLE_MAPS = "maps";
	public static final String TABLE_ORGANIZATIONS = "organizations";
	public static final String TABLE_EVENTS = "events";
	public static final String TABLE_LOCATIONS = "locations";
	public static final String TABLE_ACTIVITIES = "activities";
	public static final String TABLE_CONTACTS = "contacts";
	public static final String TABLE_PEOPLE = "people";
	public static final String TABLE_ATTENDEES = "attendees";
	/**
	 * Shares the "v_" start of SQL_VIEW_EXCLUSIONS_BY_USER_ROLE although it is grouped with the
	 * tables.
	 */
	public static final String TABLE_V_ACTIVITY_TRACKS = "v_activity_tracks";
	
	// SQL Views
	public static final String SQL_VIEW_EXCLUSIONS_BY_USER_ROLE = "v_exclusions_by_user_role";
	
	
	// Map-Related
	public static final int ITEM_SPACING = 40;
	public static final String MAP_TYPE_GEO = "GEO";
	/**
	 * Holds "IMAGE", identical to ASSET_TYPE_PREFIX_IMAGE, so a stored value alone does not show
	 * which of the two constants produced it.
	 */
	public static final String MAP_TYPE_IMAGE = "IMAGE";
	public static final String MAP_DEFAULT_TILE_IMAGE_NAME = "defaultTile.png";
	
	
	// Specific Keys for App Settings
	// App Settings Keys for "maps" table data
	public static final String MAP_COVERAGE_BOTTOM_RIGHT = "map.coverage.bottomRight.latitude";
	public static final String MAP_COVERAGE_CENTER_LAT = "map.coverage.center.latitude";
	public static final String MAP_COVERAGE_CENTER_LON = "map.coverage.center.longitude";
	public static final String MAP_MIN_ZOOM_KEY = "map.minZoom";
	public static final String MAP_MAX_ZOOM_KEY = "map.maxZoom";
	public static final String MAP_TILE_SIDE_LENGTH_KEY = "map.tileSideLength";
	public static final String MAP_TILE_BASE_PATH_KEY = "map.tileBasePath";
	public static final String MAP_HEIGHT_KEY = "map.height";
	public static final String MAP_WIDTH_KEY = "map.width";
	
	
	// ----------------------------------
	// All model classes
	public static final Class<CustomListItem> CLASS_CUSTOM_LIST_ITEMS = CustomListItem.class;
	public static final Class<LaunchItem> CLASS_LAUNCH_ITEMS = LaunchItem.class;
	public static final Class<ListDefinition> CLASS_LIST_DEFINITIONS = ListDefinition.class;
	public static final Class<Organization> CLASS_ORGANIZATIONS = Organization.class;
	public static final Class<Map> CLASS_MAPS = Map.class;
	public static final Class<Event> CLASS_EVENTS = Event.class;
	public static final Class<Location> CLASS_LOCATIONS = Location.class;
	public static final Class<Activity> CLASS_ACTIVITIES = Activity.class;
	public static final Class<Contact> CLASS_CONTACTS = Contact.class;
	public static final Class<Person> CLASS_PEOPLE = Person.class;
	/**
	 * CLASS_PEOPLE and CLASS_PERSON hold the same Person.class, so == between them is true and
	 * either name works.
	 */
	public static final Class<Person> CLASS_PERSON = Person.class;
	public static final Class<Attendee> CLASS_ATTENDEES = Attendee.class;
	
	
	// Time constants
	public static final long TIME_ONE_MINUTE = 60 * 1000L;
	/**
	 * 60 × 60,000 = 3,600,000, i.e. sixty TIME_ONE_MINUTE units.
	 */
	public static final long WHATS_ON_NOW_DEFAULT_INTERVAL = 60 * TIME_ONE_MINUTE;
	public static final long SYNC_START_DELAY = 20000L;
	
	// ----------------------------------
	
	// Sync Thread Stuff
	public static final long SYNC_THREAD_SLEEP_TIME_MILLIS = 25L;
	public static final long ASSET_SAVE_THREAD_SLEEP_TIME_MILLIS = 100L;
	public static final long JSON_PARSER_BEFORE_AND_AFTER_SLEEP_TIME_MILLIS = 50L;
	public static final double ASSET_SAVE_THREAD_DURATION_MULTIPLIER = 0.2d;
	/**
	 * Equal to TIME_ONE_MINUTE at 60,000; against the 1,000 up-sync interval below, sixty up-sync
	 * intervals fit in one down-sync interval.
	 */
	public static final long SYNC_TIME_INTERVAL_MILLIS_DOWN_SYNC = 60 * 1000L;     // 1 minute
	public static final long SYNC_TIME_INTERVAL_MILLIS_UP_SYNC = 1000L;   // 1 second
	
	public static final int PADDING_LEFT = 10;
	public static final int PADDING_RIGHT = 10;
	public static final int PADDING_TOP = 10;
	public static final int PADDING_BOTTOM = 10;
	
	
	// Registration Stuff
	public static final int REGISTRATION_CODE_LENGTH = 5;
	
	
	// Auth Stuff
	public static final String SECURE_KEY_TWITTER_ACCESS_TOKEN = "twitterAccessToken";
	
	public static final String SPLASH_IMAGE_NAME = "Default.png";
	
	
	// Theme Colors
	
	public static final String COLOR_TITLE_BACKGROUND = "titleBackgroundBaseColor";
	/**
	 * COLOR_* values here are string keys, not colors, unlike the int HIGHLIGHT_CELL_* and
	 * COLOR_CLEAR values below.
	 */
	public static final String COLOR_TITLE_TEXT = "titleTextColor";
	public static final String COLOR_TITLE_SEPARATOR = "titleSeparatorColor";
	
	/**
	 * The Java names say TWITTER_FEED but the key text says notificationFeed, e.g.
	 * "notificationFeedBackgroundColor"; search by the key text to find the same setting
	 * elsewhere.
	 */
	public static final String COLOR_TWITTER_FEED_BACKGROUND = "notificationFeedBackgroundColor";
	public static final String COLOR_TWITTER_FEED_TEXT = "notificationFeedTextColor";
	public static final String COLOR_TWITTER_FEED_TEXT_LINK = "notificationFeedTextLinkColor";
	public static final String COLOR_TWITTER_FEED_TEXT_AUTHOR = "notificationFeedTextAuthorColor";
	public static final String COLOR_TWITTER_FEED_DIVIDER = "notificationFeedDividerColor";
	
	public static final String COLOR_LIST_ITEM_TITLE_TEXT = "listItemTitleTextColor";
	public static final String COLOR_LIST_ITEM_SUBTITLE_TEXT = "listItemSubtitleTextColor";
	public static final String COLOR_LIST_ITEM_DIVIDER = "listItemDividerColor";
	public static final String COLOR_LIST_ITEM_BACKGROUND_BASE = "listItemBackgroundBaseColor";
	public static final String COLOR_LIST_ITEM_BACKGROUND_TO = "listItemBackgroundToColor";
	
	public static final String COLOR_CELL_HIGHLIGHT_BASE_COLOR = "cellHighlightBaseColor";
	public static final String COLOR_CELL_HIGHLIGHT_TO_COLOR = "cellHighlightToColor";
	public static final String COLOR_CELL_HIGHILGHT_TEXT_COLOR = "cellHighlightTextColor";
	
	public static final String COLOR_LIST_SECTION_HEADER_BACKGROUND_BASE = "listSectionHeaderBackgroundBaseColor";
	public static final String COLOR_LIST_SECTION_HEADER_BACKGROUND_TO = "listSectionHeaderBackgroundToColor";
	public static final String COLOR_LIST_SECTION_HEADER_TEXT = "listSectionHeaderTextColor";
	
	public static final String COLOR_DIALOG_TEXT_HIGHLIGHT = "dialogTextHighlightColor";
	
	public static final String COLOR_LAUNCH_BUTTON_TEXT = "launchButtonTextColor";
	public static final String COLOR_LAUNCH_BUTTON_TEXT_HIGHLIGHT = "launchButtonTextHighlightColor";
	
	public static final String COLOR_DETAIL_HEADER_TEXT = "detailHeaderTextColor";
	public static final String COLOR_DETAIL_HEADER_BACKGROUND = "detailHeaderBackgroundColor";
	public static final String COLOR_DETAIL_BACKGROUND = "detailBackgroundColor";
	public static final String COLOR_DETAIL_FOOTER_TEXT = "detailFooterTextColor";
	public static final String COLOR_DETAIL_TAG_BACKGROUND = "detailTagBackgroundColor";
	public static final String COLOR_DETAIL_TAG_TEXT = "detailTagTextColor";
	public static final String COLOR_DETAIL_BODY_BACKGROUND = "detailBodyBackgroundColor";
	public static final String COLOR_DETAIL_LOCATION_TEXT_LINK = "detailLocationTextLinkColor";
	
	
	/**
	 * Unlike the other color keys, these end in "ColorActive" and "ColorInactive" rather than in
	 * "Color".
	 */
	public static final String COLOR_PAGE_INDICATOR_ACTIVE = "pageIndicatorColorActive";
	public static final String COLOR_PAGE_INDICATOR_INACTIVE = "pageIndicatorColorInactive";
	
	public static final String COLOR_MAP_DETAIL_BACKGROUND = "mapDetailBackgroundColor";
	public static final String COLOR_MAP_DETAIL_TEXT = "mapDetailTextColor";
	
	public static final String COLOR_DEFAULT_MAP_ICON = "mapDefaultIconColor";
	
	public static final String COLOR_FULL_TEXT_SEARCH_ACTIVITY = "fullTextSearchColorActivity";
	public static final String COLOR_FULL_TEXT_SEARCH_PEOPLE = "fullTextSearchColorPeople";
	public static final String COLOR_FULL_TEXT_SEARCH_ORGANIZATION = "fullTextSearchColorOrganization";
	
	
	// Highlighting Colors
	public static final int HIGHLIGHT_CELL_ACTIVITY = 0x8088ff88;
	public static final int HIGHLIGHT_CELL_ORGANIZATION = 0x80ffff88;
	
	// Fixed Colors
	public static final int COLOR_CLEAR = 0xffffff;
	
	
	// Cross-Activity Notification Types
	public static final String NOTIFICATION_USER_INFO_ATTENDEE_KEY = "userInfoForAttendee";
	public static final String NOTIFICATION_CONTACT_SHARE_REQUEST = "notificationContactShareRequest";
	public static final String NOTIFICATION_CONTACT_SHARED = "notificationContactShared";
	
	
	// Generic Keys
	public static final String PUSH_GENERIC_PLATFORM = "generic";
	public static final String PUSH_DEFAULT_PLATFORM = "android";
}
