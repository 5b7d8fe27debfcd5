/*
 * Sends sync objects to a server as JSON and fetches JSON results back, using a new Apache
 * DefaultHttpClient for each call. createOrUpdateRemote serializes the object with
 * ObjectJSONSerializer, then POSTs it to the collection path to create or PUTs it to the element
 * path to update, and reports success only for a 200 status. The two fallback helpers chain those
 * calls in opposite orders. The fetch helpers send a GET or POST, and httpResponseToJsonResult
 * turns a 200 reply body into a Result, which is then deserialized. addStandardHeaders puts the
 * same header set on every request this class builds, and the listener callbacks only log.
 */
package com.pelnenix.net.objectiveresource;

import akme.mobile.util.StringUtil;

import com.pelnenix.net.request.HttpProtocolConstants;
import com.pelnenix.net.request.UrlRequest;
import com.pelnenix.net.request.UrlRequestListener;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.UrlResponse;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.URLResponseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class RemoteRequester implements UrlRequestListener {

	public RemoteRequester() {
	}

	// Upsyncing methods:
	public static boolean createOrUpdateRemote( SyncObject objectToUpsync, boolean wantsCreate )
	{
		// A null object returns false before any serialization or network work.
		if ( objectToUpsync == null )
			return false;
		
		boolean toReturn = false;

		// Turn this object into json
		String objectAsJson = null;
		// If serialization fails, the method returns false and sends no request.
		try
		{
			objectAsJson = ObjectJSONSerializer.serializeJSONObject( objectToUpsync );
		}
		catch ( JSONException e )
		{
			return false;
		}
		
		// Creating targets the collection path and updating targets the element path, so the URL
		// and the HTTP method below change together.
		String remoteUrl = ( wantsCreate ? objectToUpsync.getRemoteCollectionPath() : objectToUpsync.getRemoteElementPath() );
		HttpClient           client   = new DefaultHttpClient();
		try {
			HttpRequestBase request;
			// POST and PUT both extend HttpEntityEnclosingRequestBase, which is what lets the cast
			// before setEntity succeed.
			if ( wantsCreate )
				 request  = new HttpPost( remoteUrl );
			else
				 request  = new HttpPut( remoteUrl );
			
			// Add headers
			RemoteRequester.addStandardHeaders(request);
			
			((HttpEntityEnclosingRequestBase) request).setEntity( new StringEntity( objectAsJson, "UTF-8" ) );
			
			HttpResponse response    = client.execute( request ) ;
			StatusLine   theStatusLine = response.getStatusLine();
			// Only exactly 200 counts as success; a 201 or 204 reply leaves the result false, so
			// the fallback helpers will then try the other method.
			if ( theStatusLine != null && theStatusLine.getStatusCode() == HttpStatus.SC_OK )
				toReturn = true;
		} catch (UnsupportedEncodingException e) {
			// Encoding, protocol and I/O failures are logged with the URL and JSON payload and
			// leave the result false, so callers only ever see a boolean.
			CCLogger.log(e.getLocalizedMessage() + ": Problem upsyncing to " + remoteUrl + " with data " + objectAsJson);
		} catch (ClientProtocolException e) {
			CCLogger.log(e.getLocalizedMessage() + ": Problem upsyncing to " + remoteUrl + " with data " + objectAsJson );
		} catch (IOException e) {
			CCLogger.log(e.getLocalizedMessage() + ": Problem upsyncing to " + remoteUrl + " with data " + objectAsJson );
		}

		return toReturn;
	}
	/**
	 * Tries PUT first and falls back to POST when the PUT returns false for any reason (a non-200
	 * status, an I/O error or a serialization failure), so one call can send up to two requests.
	 */
	public static boolean updateThenCreateRemote( SyncObject uploadObject )
	{
		CCLogger.log("RemoteRequester:updateThenCreateRemote " + uploadObject);
		boolean succeeded = createOrUpdateRemote( uploadObject, false );
		
		if ( succeeded == false )
			succeeded = createOrUpdateRemote( uploadObject, true );

		return succeeded;
	}
	/**
	 * The mirror of updateThenCreateRemote: POST first, then PUT if the POST did not return 200.
	 */
	public static boolean createThenUpdateRemote( SyncObject uploadObject )
	{
		CCLogger.log("RemoteRequester:createThenUpdateRemote " + uploadObject);
		boolean succeeded = createOrUpdateRemote( uploadObject, true );
		
		if ( succeeded == false )
			succeeded = createOrUpdateRemote( uploadObject, false );

		return succeeded;
	}



	/**
	 * Returns the raw response, or null when execute throws, since that exception is logged and
	 * not rethrown; building the StringEntity sits outside the try, so its encoding exception can
	 * still reach the caller.
	 */
	public static HttpResponse postSynchronousToUrlWithData(String url, String jsonData) throws Exception
	{
		CCLogger.log("postSynchronousToUrlWithData: " + url);
		
		HttpResponse toReturn = null;
		HttpClient client = new DefaultHttpClient();
		HttpEntityEnclosingRequestBase theRequest = new HttpPost( url );
		
		// Add headers
		RemoteRequester.addStandardHeaders(theRequest);
		
		theRequest.setEntity( new StringEntity( jsonData, "UTF-8" ) );

		try
		{
			toReturn = client.execute(theRequest);
		}
		catch ( Exception e )
		{
			CCLogger.error("postSynchronousToUrlWithData " + url + " failed, " + e.getMessage());
		}

		return toReturn;
	}
	/**
	 * The response body goes to responseHandler inside execute, and the value returned here stays
	 * null; execute failures are only logged.
	 */
	public static HttpResponse postAsynchronousToUrlWithData(String url, String jsonData, BasicResponseHandler responseHandler) throws Exception
	{
		CCLogger.log("postSynchronousToUrlWithData: " + url);
		
		HttpResponse toReturn = null;
		HttpClient client = new DefaultHttpClient();
		HttpEntityEnclosingRequestBase theRequest = new HttpPost( url );
		
		// Add headers
		RemoteRequester.addStandardHeaders(theRequest);
		
		theRequest.setEntity( new StringEntity( jsonData, "UTF-8" ) );
		
		try
		{
			client.execute(theRequest, responseHandler);
		}
		catch ( Exception e )
		{
			CCLogger.error("postAsynchronousToUrlWithString " + url + " failed, " + e.getMessage());
		}
		
		return toReturn;
	}

	/**
	 * A null Result (null response, non-200 status or no entity) sends the response, possibly
	 * null, to URLResponseHelper.parseError, and the method then returns null if that call
	 * returns.
	 */
	public static Object fetchObjectsFromUrlWithPost(String url, String jsonData) throws Exception
	{
		CCLogger.log("UserSyncHelper:fetchObjectsFromUrlWithPost " + url);
		Object toReturn = null;
		
		HttpResponse response = RemoteRequester.postSynchronousToUrlWithData(url, jsonData);

		Result jsonResult = httpResponseToJsonResult(response);

		if (jsonResult != null)
		{
			toReturn = ObjectJSONSerializer.deserializeJSONObject( jsonResult.getObject() );
			CCLogger.log("RemoteRequester:fetchObjectFromUrlWithPost ended up with object " + toReturn);
		}
		else
		{
			URLResponseHelper.parseError(response);
		}
		return toReturn;
	}

	/**
	 * Same flow as fetchObjectsFromUrlWithPost but over GET; I/O errors from the GET are not
	 * caught here and reach the caller.
	 */
	public static Object fetchObjectsFromUrl( String aUrl ) throws IOException, JSONException, IllegalAccessException, InstantiationException
	{
		CCLogger.log("fetchObjectsFromUrl: " + aUrl );
		Object toReturn = null;
		
		HttpResponse response = fetchRemoteByGetForUrl( aUrl );
		
		Result jsonResult = httpResponseToJsonResult(response);
		
		if (jsonResult != null)
		{
			toReturn = ObjectJSONSerializer.deserializeJSONObject( jsonResult.getObject() );
			CCLogger.log("RemoteRequester:fetchObjectFromUrl ended up with object " + toReturn);
		}
		else
		{
			URLResponseHelper.parseError(response);
		}
		
		return toReturn; 
	}

	/**
	 * Nothing is caught, so connection failures surface as IOException; any status code, including
	 * errors, comes back as a normal response.
	 */
	public static HttpResponse fetchRemoteByGetForUrl( String aUrl ) throws IOException
	{
		CCLogger.log("RemoteRequester:fetchRemoteByGetForUrl: " + aUrl);
		HttpClient client = new DefaultHttpClient();
		
		HttpGet getRequest = new HttpGet( aUrl );
		
		// Add headers
		RemoteRequester.addStandardHeaders(getRequest);
		
		HttpResponse response = client.execute(getRequest);

		return response;
	}
	
	public static Result httpResponseToJsonResult(HttpResponse response) throws IOException
	{
		Result toReturn = null;
		// A null response or any status other than 200 yields null without reading the body.
		if ((response == null) || (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK))
		{
			return toReturn;
		}
		
		HttpEntity entity = response.getEntity();
		// A 200 reply with no entity also yields null.
		if ( entity != null )
		{
			InputStream inStream = entity.getContent();
			// The whole body is read into memory and logged before the content type is examined.
			String content = StringUtility.convertStreamToString(inStream);

            CCLogger.log("content = "+content);
			Header contentTypeHeader = entity.getContentType();
			
			if ( contentTypeHeader == null )
			{
				// No Content-Type from the server: assume JSON.
				contentTypeHeader = new BasicHeader("content-type", "application/json");
			}

			// The header value, or the JSON default, decides how Result.fromContent interprets the
			// content string.
			toReturn = Result.fromContent( content, contentTypeHeader.getValue() );
		}
		
		return toReturn;
	}

	public static Result fetchResultByGetFromUrl( String aUrl ) throws IOException
	{
		CCLogger.log("fetchResultByGetFromUrl: " + aUrl);
		HttpResponse response = fetchRemoteByGetForUrl( aUrl );
		
		return httpResponseToJsonResult(response);
	}

	/**
	 * A null request is ignored, and each value goes through addHeader, so a null user agent or
	 * device id simply omits that header; Content-Type is set even on GET requests.
	 */
	public static void addStandardHeaders(HttpRequestBase theRequest) {
		if (theRequest != null) {
			
			//Specify user-agent
			addHeader( theRequest,"User-Agent",WebServiceClientHelper.getInstance().userAgent()) ;
			
			//DeviceId
			addHeader( theRequest,"Udid",WebServiceClientHelper.getInstance().getDeviceUdid() ) ;
			
			// Specify mime type data
			addHeader( theRequest, HttpProtocolConstants.HEADER_ACCEPT, "application/json" ) ;
			addHeader( theRequest, HttpProtocolConstants.HEADER_CONTENT_TYPE, "application/json" ) ;

			// Don't cache anything ever.
			addHeader( theRequest, "Cache-Control", "no-cache" ) ;

			// add Accept-Language header
			Locale defaultLocale = Locale.getDefault();
			if (defaultLocale != null) {
				String defaultLocaleString = defaultLocale.toString();
				if (defaultLocaleString != null) {
					// Locale.toString() gives en_US; the header needs en-US
					defaultLocaleString = StringUtil.replaceAll(defaultLocaleString, "_", "-");
					addHeader(theRequest, "Accept-Language", defaultLocaleString);
				}
			}
		}
	}
	/**
	 * Nothing is added if the request, name or value is null; addHeader appends rather than
	 * replaces, so calling it twice with one name sends two headers.
	 */
	public static void addHeader(HttpRequestBase theRequest, String paramName, String paramValue)
	{
		if ((theRequest != null) && paramName != null && paramValue != null )
		{
			theRequest.addHeader( new BasicHeader( paramName, paramValue) );
		}
	}

	/**
	 * The progress callbacks are required by UrlRequestListener and do nothing here.
	 */
	public void readProgress(Object context, int received, int total) {
	}

	public void writeProgress(Object context, int sent, int total) {
	}

	/**
	 * Failure and completion are only logged with the context; the response object is not
	 * inspected.
	 */
	public void requestDidFail(UrlRequest request, Object context,
			UrlResponse response) throws Exception {
		CCLogger.error("DownSyncHelper:requestDidFail our connection failed! " + context);		
	}
	public void requestDidFinish(UrlRequest request, Object context,
			UrlResponse response) throws Exception {
		CCLogger.log("DownSyncHelper:our connection is done! " + context);
	}

}
