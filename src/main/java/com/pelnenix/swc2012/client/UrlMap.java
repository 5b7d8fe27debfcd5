package com.pelnenix.swc2012.client;

import android.app.Activity;
import android.net.Uri;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.Url;

import java.util.HashMap;

/*
 * @page per_model_map [nx://modelNavigation]
 * url mapping up to possible controllers
 */

public class UrlMap {
  /**
   * Created by the static initializer; getInstance recreates it only if it is null.
   */
  private static UrlMap _instance;

  private HashMap<String, Class<? extends Activity>> _controllerMappings = new HashMap<String, Class<? extends Activity>>();

  static {
    initializeClass();
  }

  private UrlMap() {}

  private static void initializeClass() {
    _instance = new UrlMap();
  }

  /**
   * Mappings are filled on first use. If none could be stored, for example because every class
   * failed to load, setup runs again on each call.
   */
  public static UrlMap getInstance() {
    if (_instance == null) {
      _instance = new UrlMap();
    }

    if ((_instance._controllerMappings == null) || (_instance._controllerMappings.size() == 0)) {
      _instance.setupControllerMappings();
    }

    return _instance;
  }


  /**
   * Keys are hosts only; several hosts may share one controller, and a repeated host overwrites
   * the earlier entry.
   */
  protected void setupControllerMappings() {
    // Initialize
    if (this._controllerMappings == null) {
      this._controllerMappings = new HashMap<String, Class<? extends Activity>>();
    }

    // Map general URL's to classnames
    /*
     * @page nx_url [nx://url]
     * @PageTOCTitle[Nx Navigation URLs]
     * URLs for nx navigation.
     */

    /*
     * @page nx_url
     * @Section[Table of contents][toc]
     * @Subsection[Navigation system]
     */
    mapUrlToViewControllerClassName("nx://splash", "home.SplashController");

    /* 
     * @page nx_url
     * ->[nx://home][home]
     * Home page.
     */
    mapUrlToViewControllerClassName("nx://home", "home.HomeController");

    /*
     * @page nx_url
     * ->[nx://webDetail][detail]
     * Present a HTML detail page
     * @RelatedPage[per_model_map][Per model page]
     * <div class="api_object">
     * Parameters[name][tableName="Table name in the db"], [OID][OID="OID of an object in the db"]<br />
     * Must be used if we want to open a detail page.<hr>
     * </div>
     */
    mapUrlToViewControllerClassName("nx://webDetail", "DetailController");

    /*
     * @page nx_url
     * ->[nx://schedule][schedule]
     * Schedule page
     */
    mapUrlToViewControllerClassName("nx://schedule", "ScheduleController");

    /*
     * @page nx_url
     * ->[nx://list][list]
     * Present a list
     * @RelatedPage[per_model_map][Per model page]
     */
    mapUrlToViewControllerClassName("nx://list", "ListController");

    /*
     * @page nx_url
     * ->[nx://listWithSearch][listWithSearch]
     * Present a list with search
     * @RelatedPage[per_model_map][Per model page]
     */
    mapUrlToViewControllerClassName("nx://listWithSearch", "ListController");

    /*
     * @page nx_url
     * ->[nx://listWithSearchSelection][listWithSearchSelection]
     * Present a list with search for a selection
     * @RelatedPage[per_model_map][Per model page]
     */
    mapUrlToViewControllerClassName("nx://listWithSearchSelection", "ListController");

    /*
     *@page nx_url
     * ->[nx://customList][customList]
     * Present a custom list
     * @RelatedPage[per_model_map][Per model page]
     */
    mapUrlToViewControllerClassName("nx://customList", "CustomListController");

    /*
     * @page nx_url
     * ->[nx://editUsersContact][editUsersContact]
     * Present a contact edit controller
     */
    mapUrlToViewControllerClassName("nx://editUsersContact", "EditContactController");

    /*
     * @page nx_url
     * ->[nx://tweet][tweet]
     * Present a tweet popup controller
     */
    mapUrlToViewControllerClassName("nx://tweet", "TwitterPostController");

    /*
     * @page nx_url
     * ->[nx://qrScan][qrScan]
     * Present a QR/1D scanning controller
     */
    mapUrlToViewControllerClassName("nx://qrScan", "QRScanController");

    /*
     * @page nx_url
     * ->[nx://imageGallery][imageGallery]
     * Present an image gallery
     */
    mapUrlToViewControllerClassName("nx://imageGallery", "ImageGalleryController");
    
    /*
     * @page nx_url
     * ->[nx://sendEmail][sendEmail]
     * Present a send email controller
     */
    mapUrlToViewControllerClassName("nx://sendEmail", "MailDispatchHelper");

    /* 
     * @page nx_url
     * ->[nx://geoMap][geoMap]
     * Geo map.
     */
    mapUrlToViewControllerClassName("nx://geoMap", "map.GeoMapController");

    /*
     * @page nx_url
     * ->[nx://imageMap][imageMap]
     * Image map.
     */
    mapUrlToViewControllerClassName("nx://imageMap", "map.ImageMapController");

    /*
     * nx://mapToMappable
     */
    mapUrlToViewControllerClassName("nx://mapToMappable", "map.MapDispatchHelper");
    
    /*
     * nx://map
     */
    mapUrlToViewControllerClassName("nx://map", "map.MapDispatchHelper");
    
    /*
     * nx://whatsOn
     * Present a WhatsOn controller
     */
    mapUrlToViewControllerClassName("nx://whatsOn", "WhatsOnController");

    /*
     * nx://messageCenter
     * Present a Message controller
     */
    mapUrlToViewControllerClassName("nx://messageCenter", "MessageCenterController");

    /*
     * nx://multilevelList
     * Present a Multilevel controller
     */
    mapUrlToViewControllerClassName("nx://multilevelList", "MultilevelListController");

    /*
     * @page nx_url
     * ->[nx://webDetailStatic][webDetailStatic]
     * Present a static HTML page
     */
    mapUrlToViewControllerClassName("nx://webDetailStatic", "StaticHtmlController");

    /*
     * nx://csvExport
     * Export List
     */
    mapUrlToViewControllerClassName("nx://csvExport", "CsvExportMailDispatchHelper");
  }

  protected void mapUrlToViewControllerClassName(String aUrl, String aViewControllerShortClassName) {
    // Classes are resolved now, at setup; a name that cannot be loaded is logged and its URL stays
    // unmapped.
    Class<? extends Activity> theClass = viewControllerClassForName(aViewControllerShortClassName);
    mapUrlToViewController(aUrl, theClass);
  }

  protected void mapUrlToViewController(String aUrl, Class<? extends Activity> aController) {
    String hostName = hostNameFromUrl(aUrl);

    // A null host or class is never stored, so lookups of a null host always miss.
    if ((hostName != null) && (aController != null)) {
      this._controllerMappings.put(hostName, aController);
    }
  }

  protected Class<? extends Activity> controllerForUrl(String aUrl) {
    String hostName = hostNameFromUrl(aUrl);
    Class<? extends Activity> controllerForHostName = this._controllerMappings.get(hostName);

    return controllerForHostName;
  }

  /**
   * Extracts the hostname of the URL passed in.
   * 
   * @param aUrl URL to parse
   * @return Hostname part of this URL.
   */
  protected String hostNameFromUrl(String aUrl) {
    // A URL without an authority, such as "tel:555", has no host and yields null. If parsing
    // throws, the whole string is used as the host.
    String hostName = null;
    if (aUrl == null) {
      hostName = null;
    } else {
      try {
        Uri aUri = Uri.parse(aUrl);
        hostName = aUri.getHost();
      } catch (Exception e) {
        hostName = aUrl;
      }
    }

    return hostName;
  }

  /**
   * Loads the controller class for a name. If aClassName is a relative class (doesn't start with
   * com.pelnenix), its full name is resolved through ClassUtility.
   * 
   * @param aClassName
   * @return the class, or null if it could not be loaded
   */
  protected Class<? extends Activity> viewControllerClassForName(String aClassName) {
    Class<? extends Activity> toReturn = null;

    if (aClassName == null) {
      toReturn = null;
    } else {
      try {
        Class<? extends Activity> classAsActivity;
        // Names with the com.pelnenix prefix are used as they are; all others are expanded
        // through ClassUtility.
        if (aClassName.startsWith("com.pelnenix")) {
          // it's already a fully-qualified class name
          classAsActivity = (Class<? extends Activity>) Class.forName(aClassName);
        } else {
          // it's a relative class name
          classAsActivity = (Class<? extends Activity>) Class
              .forName(ClassUtility.classFullNameWithRelativeString(aClassName));
        }

        toReturn = classAsActivity;
      } catch (ClassNotFoundException e) {
        CCLogger.error("Class was not found: " + e.getMessage());
      } catch (ClassCastException e) {
        CCLogger.error("Class not an instance of ViewController: " + e.getMessage());
      }
    }

    return toReturn;
  }


  /**
   * Is this URL something that CC needs to handle?
   * 
   * @param aUrl URL to parse, may be null
   * @return true, if this can be handled by CC, false otherwise.
   */
  public boolean isAppUrl(Url aUrl) {
    boolean toReturn;

    if (aUrl == null) {
      toReturn = false;
    } else {
      String scheme = aUrl.getScheme();
      // The comparison is case-sensitive, so "NX" is not treated as an app URL.
      toReturn = "nx".equals(scheme);
    }

    return toReturn;
  }

}
