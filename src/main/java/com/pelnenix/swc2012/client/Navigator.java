package com.pelnenix.swc2012.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.client.controller.AViewController;
import com.pelnenix.swc2012.client.controller.AboutController;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Navigator handles custom URL protocol requests. At present it uses one of a set of hardcoded
 * attributes to decide which controller to open. In addition, it parses the query portion of the
 * URL and uses it to pass in the parameters to the controller in the form of a Bundle. The
 * controller should expect these parameters when it is being displayed.
 */
public class Navigator extends BroadcastReceiver {
	private String _url;

	private AViewController _topViewController;

	private AViewController _visibleViewController;
	private AViewController _rootViewController;

	private static Navigator _instance = null;

	private NavigatorWebClient _webClient;

	private Navigator() {

	}

	public static Navigator getInstance() {
		if (_instance == null) {
			_instance = new Navigator();
		}

		return _instance;
	}

	public static String detailUrlWithTableNameAndOid(String tableName, String oid) {
		String detailUrlString;
		if ("maps".equalsIgnoreCase(tableName)) {
			detailUrlString = "nx://map/?oid=" + oid;
		} else if ("attendees".equalsIgnoreCase(tableName)) {
      detailUrlString = "nx://shareContactInfoModalAlert/?toUserOid=" + oid;
		} else {
			detailUrlString = "nx://webDetail/?tableName=" + tableName + "&oid=" + oid;
		}
		return detailUrlString;
	}

	public void setRootViewController(AViewController controller) {
		if (!controller.equals(_rootViewController)) {
			_rootViewController = controller; // rebinding
		}
	}

	public AViewController getRootViewController() {
		return this._rootViewController;
	}

	public static Hashtable<String, String> parseQueryParameters(String urlString) {
		Hashtable<String, String> toReturn = null; // return, default to null
		if (urlString == null) {
			toReturn = null;
		} else {
			URI theUri = null;
			try {
				theUri = new URI(urlString.trim());
			} catch (Exception e) {
				CCLogger.error(e.toString());
			}

			List<NameValuePair> theParams = null;
			if (theUri != null) {
				theParams = URLEncodedUtils.parse(theUri, "UTF-8");
			}

			if ((theParams != null) && (!theParams.isEmpty())) {
				toReturn = new Hashtable<String, String>();
				for (NameValuePair currentNameValuePair : theParams) {
					String theName = currentNameValuePair.getName();
					String theValue = currentNameValuePair.getValue();
					if ((theName != null) && (theValue != null)) {
						toReturn.put(theName, theValue);
					}
				}
			} else {
				toReturn = null;
			}
		}

		return toReturn;
	}


	public boolean openUrl(String urlString) {
		Context context = ApplicationDelegate.getContext();
		// The application context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		return openUrl(urlString, context, Intent.FLAG_ACTIVITY_NEW_TASK, null);
	}

  public boolean openUrl(String urlString, Context theContext) {
    // -1 means no flags are set on the intent.
    return openUrl(urlString, theContext, -1, null);
  }

  /**
   * Checks run in order: PDF, tel:, web, then nx controller URLs. True is returned only when the
   * tel, web or controller branch starts an activity.
   */
  public boolean openUrl(String urlString, Context theContext, int flags,
      String urlToOpenAfter) {
    boolean toReturn = false;

    if (StringUtility.isNullOrEmpty(urlString)) {
      // Looks like this is never a valid URL =>return
      toReturn = false;
    } else {
      urlString = urlString.trim();

      // Tested first so web links to PDFs go to a PDF viewer rather than the browser. This branch
      // leaves the result false even when a viewer opens.
      if (urlString.endsWith(".pdf") || urlString.contains(".pdf?")) {
        Navigator.openPdfUrl(urlString, theContext);
      } else if (urlString.startsWith("tel:")) {

        // If it's a phone number, trigger the appropriate native
        // application to process it, and ignore any flags.
        Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
        // Caller flags are ignored; NEW_TASK lets any context start the dialer.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toReturn = startActivityForUrl(theContext, myIntent, urlString);

      } else if (FileManager.isWebUrl(urlString)) {
        if (urlString.indexOf("://") == -1) {
          // if the scheme is missing
          urlString = "http://" + urlString;
        }
        int myFlags;
        if (flags == -1) {
          myFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else {
          // CLEAR_TOP is always present, with or without caller flags.
          myFlags = flags | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        }
        urlString = urlString.replaceFirst("HTTPS", "https").replaceFirst("HTTP",
            "http");
        Uri theUri = Uri.parse(urlString);
        Intent i = new Intent(Intent.ACTION_VIEW, theUri);
        i.addFlags(myFlags);
        toReturn = startActivityForUrl(theContext, i, urlString);
        // Logged whether or not an activity was found.
        AnalyticsEngine.getInstance().logAction("web_view");
      } else {
        // Looks like it's a CC URL, validate and pass to controller class
        Class<? extends Activity> theControllerClass = UrlMap.getInstance()
            .controllerForUrl(urlString);
        // Null when the host is unmapped or its class could not be loaded.
        if (theControllerClass == null) {
          CCLogger.warn("Navigator:openUrl " + urlString
              + " class not found, failed to open");
          toReturn = false;
        } else {
          // Both tests are plain substring matches.
          if (urlString.contains("nx://webDetailStatic")
              && urlString.contains("about_view.html")) {
            // The static about page is shown by its own controller
            theControllerClass = AboutController.class;
          }
          Intent myIntent = new Intent(theContext, theControllerClass);
          if (urlToOpenAfter != null && urlToOpenAfter.length() > 0) {
            // Store a URL to be opened when the intent for this URL is finished.
            myIntent.putExtra("nxUrl", urlToOpenAfter);
          }
          if (flags != -1) { // If flags is -1, this means ignore flags
            // setFlags replaces any flags rather than adding to them.
            myIntent.setFlags(flags);
          }

          // Each query parameter becomes a string extra under the same name, which the controller
          // reads when shown.
          Hashtable<String, String> queryParamMap = Navigator
              .parseQueryParameters(urlString);
          if ((queryParamMap == null) || (queryParamMap.isEmpty())) {
            // No params: Ignore them
          } else {
            Bundle bundle = new Bundle();
            Set<Map.Entry<String, String>> entries = queryParamMap.entrySet();
            for (Map.Entry<String, String> currentEntry : entries) {
              String currentKey = currentEntry.getKey();
              String currentValue = currentEntry.getValue();
              bundle.putString(currentKey, currentValue);
            }

            myIntent.putExtras(bundle);
          }

          try {
            theContext.startActivity(myIntent);
            toReturn = true;
          } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(theContext, "Failed to open " + urlString,
                Toast.LENGTH_SHORT).show();
            toReturn = false;
          }
          AnalyticsEngine.getInstance().logAction("page_view");
        }

      }
    }

    return toReturn;
  }

  /**
   * Starts the intent, or shows a toast naming the URL when no installed app can take it.
   */
  private static boolean startActivityForUrl(Context theContext, Intent intent, String urlString) {
    try {
      theContext.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      Toast.makeText(theContext,
          "No Application Available to View " + urlString, Toast.LENGTH_SHORT)
          .show();
      return false;
    }
  }

  /**
   * The file is fetched synchronously on the calling thread. Null arguments or a failed fetch
   * return silently.
   */
  public static void openPdfUrl(String urlString, Context theContext) {
    if (urlString != null && theContext != null) {
      String filePath = null;
      try {
        filePath = FileCacheHelper.getInstance()
            .synchronouslyFetchRemoteFileToLocal(urlString);
      } catch (IOException e) {
        CCLogger.error(e.getMessage());
      }
      if (filePath == null) {
        return;
      }
      
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
      Uri path = Uri.fromFile(new File(filePath));
      intent.setDataAndType(path, "application/pdf");
      // NEW_TASK allows a non-Activity context to start the viewer.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
      
      try
      { 
          theContext.startActivity(intent);
      }      
      catch(ActivityNotFoundException e)
      { 
          Toast.makeText(theContext, "No Application Available to View PDF", Toast.LENGTH_SHORT).show(); 
      }
    }

  }


	@Override
	public void onReceive(Context context, Intent intent) {
		// The data string may be null, in which case openUrl returns false.
		String urlString = intent.getDataString();
		this.openUrl(urlString, context, Intent.FLAG_ACTIVITY_NEW_TASK, null);
	}

	public NavigatorWebClient webClient() {
		if (this._webClient == null) {
			this._webClient = new NavigatorWebClient();
		}

		return this._webClient;
	}

	public void didReceiveMemoryWarning() {
        CCLogger.warn("Navigator:didReceiveMemoryWarning");

    }

	/**
	 * Web client that routes page loads through the navigator and falls back to the default
	 * handling when the navigator cannot open the URL.
	 */
	private class NavigatorWebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Uses the application context with NEW_TASK. When the navigator cannot open the URL, the
      // default WebViewClient returns false and the WebView loads the page itself.
      boolean didHandleOpen = openUrl(url);
      if (!didHandleOpen) {
        didHandleOpen = super.shouldOverrideUrlLoading(view, url);
      }
      return didHandleOpen;
    }

	}
}
