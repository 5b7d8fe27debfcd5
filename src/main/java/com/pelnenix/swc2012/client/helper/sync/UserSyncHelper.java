/*
 * Keeps one User shared by every caller in a static field, reached through a singleton, and
 * resolves it lazily. sharedUser first tries the cached or first stored user; failing that it
 * registers the local "is me" contact with the server, and then it tries to fetch an already
 * existing user. Any user obtained remotely is saved locally. Other methods load a contact for a
 * user oid from the server's JSON, keeping only non-empty fields and dropping udid, user_name and
 * oid. The request-listener callbacks only log.
 */
package com.pelnenix.swc2012.client.helper.sync;

import android.content.ContentValues;

import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.net.objectiveresource.RemoteRequester;
import com.pelnenix.net.request.UrlRequest;
import com.pelnenix.net.request.UrlRequestListener;
import com.pelnenix.net.response.Result;
import com.pelnenix.net.response.UrlResponse;
import com.pelnenix.swc2012.client.helper.ContactToUserHelper;
import com.pelnenix.swc2012.client.helper.WebServiceClientHelper;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.Attendee;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.User;
import com.pelnenix.swc2012.client.model.sync.RestError;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncHelper implements UrlRequestListener{

	/**
	 * Static, so every caller sees the same user. sharedUser, reloadSharedUserLocal and
	 * setSharedUserLocal replace it under the instance lock; sharedUserFetchLocal and
	 * invalidateSharedUserLocal write it without that lock.
	 */
	private static volatile User _user = null;

	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	private static UserSyncHelper _instance = new UserSyncHelper();


	private UserSyncHelper() {
		super();

	}

	public static UserSyncHelper getInstance() {
		return _instance;
	}

	/**
	 * Looks only at the cached or stored user and never calls the server; a user with no
	 * authenticated-on date counts as not authenticated.
	 */
	public boolean authenticatedUserExists() {
		User testUser = sharedUserFetchLocal();
		if (testUser != null) {
			Date authDate = testUser.getAuthenticatedOn();
			if (authDate != null) { return true; }
			else {return false;}
		}
		else { return false;}
	}

	/**
	 * Goes through sharedUser, so when no user is stored this may create or fetch one on the
	 * server.
	 */
	public boolean userExists() {
		User testUser = sharedUser();
		if (testUser != null) return true;
		return false;
	}


	/**
	 * The local path returns at once without saving; only a user obtained from the server reaches
	 * the save below.
	 */
	public synchronized User sharedUser() {
		CCLogger.log("UserSyncHelper:sharedUser");
		_user = sharedUserFetchLocal();

		if (_user != null) {
			return _user;
		}
		else  {
			// This returns null when there is no "is me" contact, when serialization fails, and
			// for any error reply such as a taken user name, so the existing-user lookup is tried
			// next.
			_user =  fetchNewUserFromServer();
			if (_user != null) {
				CCLogger.log("UserSyncHelper:sharedUser created new user");
			}
			else {
				CCLogger.log("UserSyncHelper:sharedUser trying to fetch existing user on server");
				_user = fetchExistingUserFromServer();

				// we fetched an existing user; make sure the local "is me" contact exists
				if (_user != null) {

					String userOid = _user.getCoid();

					if (userOid != null) {

						// A local "is me" contact is only built from the server copy when none
						// exists yet; setIsMe(1) marks the copy as the device owner's contact.
						Contact isMe = Contact.fetchMyContactInfo();
						if (null == isMe) {
							isMe = getContactObjectFromServerForUserOid(userOid);
							if (null != isMe) {
								isMe.setIsMe(1);

								try {
									isMe.save();
								} catch (Exception e) {
									CCLogger.warn("UserSyncHelper: something terrible happened while trying to save our isMe contact!");
									e.printStackTrace();
								}
							}
						}
					}

				}
			}

			if (_user != null) {
				try {
					_user.save();
				} catch (Exception e) {
					CCLogger.error("UserSyncHelper:sharedUser error " + e.getMessage());
					CCLogger.trace(e);
				}
			}

			return _user;
		}

	}

	//returns the oid of the shared user, or null
	public static String sharedUserOid()  {
		// Because this goes through sharedUser, asking for the oid can trigger network requests.
		User yam = getInstance().sharedUser();
		return (yam == null) ? null : yam.getCoid();
	}


	/**
	 * Only a cached user is deleted; if the cache is empty, a stored user row stays in the
	 * database.
	 */
	public void invalidateSharedUserLocal() {
		if (_user != null) {
			_user.delete();
			_user = null;
		}
	}



	public synchronized User reloadSharedUserLocal() {
		CCLogger.log("UserSyncHelper:reloadSharedUserLocal looking up user in db");
		// The criteria "1=1" matches every row, so this takes the first stored user. Unlike
		// sharedUserFetchLocal, it queries even when a user is already cached.
		_user = User.findFirstByCriteria(User.class, "1=1");
		if (_user != null) {
			CCLogger.log("UserSyncHelper:reloadSharedUserLocal found user in db");
		}

		return _user;
	}


	public synchronized void setSharedUserLocal(User o) {
		CCLogger.log("setSharedUserLocal the CACHED USER is changing! " + o);
		_user = o;
	}

	/**
	 * Returns whatever is cached, possibly null, with no database or network access.
	 */
	public User sharedUserNoFetch() {
		CCLogger.log("UserSyncHelper:sharedUserNoFetch try to fetch user in memory");

		User yam = _user;
		return yam;
	}


	public User sharedUserFetchLocal() {

		// The database is read only while the cache is empty; after that the cached object is
		// returned as is.
		if (_user == null) {
			CCLogger.log("UserSyncHelper:sharedUserFetchLocal looking up user in db");
			_user = User.findFirstByCriteria(User.class, "1=1");
			if (_user != null) {
				CCLogger.log("UserSyncHelper:sharedUserFetchLocal found user in db");
			}
		}

		return _user;
	}


	public User fetchNewUserFromServer()  {

		// A new server user is always built from the local "is me" contact, so nothing is sent
		// without one.
		Contact isMe = Contact.fetchMyContactInfo();
		if (isMe == null) {
			CCLogger.warn("UserSyncHelper:fetchNewUserFromServer no 'is me' user found");
			return null;
		}


		// convert our own contact object
		// to an object that the server expects
		ContactToUserHelper userForSync = new ContactToUserHelper();
		userForSync.initWithContact(isMe);


		// convert to json
		String objectAsJson;
		try {
			objectAsJson = ObjectJSONSerializer.serializeJSONObject(userForSync);
			// Renames the serialized root key so the server receives a "user" object; replace
			// changes every occurrence of that text.
			objectAsJson = objectAsJson.replace("contact_to_user_helper","user");
		} catch (JSONException e1) {
			CCLogger.error("UserSyncHelper:fetchNewUserFromServer couldn't serialize "+userForSync);
			return null;
		}



		String remoteUrl = userForSync.getRemoteCollectionPath();
		if (remoteUrl == null) {
			CCLogger.error("UserSyncHelper:fetchNewUserFromServer no selected event");
			return null;
		}

		try {
			// post our user to the server
			Object userObject = RemoteRequester.fetchObjectsFromUrlWithPost(remoteUrl, objectAsJson);
			if (userObject == null) {
				CCLogger.error("UserSyncHelper:fetchNewUserFromServer new user IS NULL");
				return null;
			}
			else {

				// Without a stored down-sync date, the fallback is one minute before now:
				// 1000*60*1 = 60000 ms.
				String lastDownsyncDateString = AppSetting.settingValueForName("lastDownSyncDateUTC");
				Date lastDownsyncDate = DateUtility.stringToDate(lastDownsyncDateString);
				if (lastDownsyncDate == null) {
					lastDownsyncDate = new Date(new Date().getTime()-1000*60*1);
				}


				// The parsed reply may be a User, an Attendee, a RestError or something else; only
				// the first two yield a user.
				if (userObject instanceof User) {
					CCLogger.log("UserSyncHelper:fetchNewUserFromServer new user created");
					return (User)userObject;
				}
				else if (userObject instanceof Attendee) {
					CCLogger.log("UserSyncHelper:fetchNewUserFromServer new attendee created");

					// replace local user object, and attendee object with this newly
					// created guy.

					// delete the old attendee object, then replace it

					String oldOid = isMe.getOid();
					Date oldLastSync = isMe.getLastSync();
					Date oldUpdatedAt = isMe.getUpdatedAt();

					// The old row is deleted before the oid changes, so the contact is saved again
					// under the server's attendee oid. If that save affects fewer than 1 row, the
					// old oid, last-sync date and updated-at are written back.
					isMe.delete();

					isMe.setOid(((Attendee)userObject).getOid());
					isMe.setLastSync(lastDownsyncDate);
					isMe.setIsMe(1);
					userForSync.setOid(((Attendee)userObject).getOid());

					userForSync.setAuthenticatedOn(new Date());


					// add info to device; restore the old values if nothing was saved
					if (isMe.saveWithUpdatedAt(lastDownsyncDate) < 1) {
						isMe.setOid(oldOid);
						isMe.setLastSync(oldLastSync);
						isMe.saveWithUpdatedAt(oldUpdatedAt);
					}



					// The returned user is built from the helper, which now carries the server oid
					// and an authenticated-on date of now.
					return userForSync.userFromContact();
				}
				else if (userObject instanceof RestError) {

					// A RestError is only logged; control falls through to return null.
					RestErrorHandler errorHandler = new RestErrorHandler((RestError)userObject);
					if (errorHandler.isUserAlreadyTakenError()) {
						CCLogger.log("UserSyncHelper:fetchNewUserFromServer RestError:user is already taken");
					}
					else {
						CCLogger.log("UserSyncHelper:fetchNewUserFromServer RestError");
					}

				}
				else {
					CCLogger.log("UserSyncHelper:fetchNewUserFromServer user not created, no understandable response");
				}
			}
		} catch (Exception e) {
			CCLogger.error("UserSyncHelper:fetchNewUserFromServer error="+e.getMessage());
			e.printStackTrace();
			CCLogger.error("UserSyncHelper:fetchNewUserFromServer no selected event");
		}

		return null;
	}




	public User fetchExistingUserFromServer()  {

		// The selected event is only checked for presence; the URL comes from
		// WebServiceClientHelper.
		Event selectedEvent = Event.getSelectedEvent();
		if (selectedEvent == null) {
			CCLogger.error("UserSyncHelper:fetchExistingUserFromServer no selected event");
			return null;
		}

		String urlPath = WebServiceClientHelper.getInstance().existingUserUrlPattern();
		try {
			Object userObject = RemoteRequester.fetchObjectsFromUrl(urlPath);
			// Any reply that is not a User, errors included, gives null.
			if (userObject instanceof User) {
				return (User)userObject;
			}
			else {
				CCLogger.log("UserSyncHelper:fetchExistingUserFromServer user does not exist");
			}
		} catch (Exception e) {
			CCLogger.error("UserSyncHelper:fetchExistingUserFromServer error="+e.getMessage());
			e.printStackTrace();
			CCLogger.error("UserSyncHelper:fetchExistingUserFromServer no selected event");
		}

		return null;
	}






	public Contact getContactObjectFromServerForUserOid(String userOid) {

		// Null oids and oids shorter than 10 characters are rejected before any request is made.
		if (null == userOid || userOid.length() < 10) {
			return null;
		}

		String url = WebServiceClientHelper.getInstance().getContactInfoUrlPattern(userOid);
		if (null == url) {
			return null;
		}

		Contact toReturn = null;

		try {
			HttpResponse httpResponse = RemoteRequester.fetchRemoteByGetForUrl(url);
			Result resultWrappedObject = RemoteRequester.httpResponseToJsonResult(httpResponse);

			if (null == resultWrappedObject) {
				return null;
			}

			Object parsedResult = resultWrappedObject.getObject();
			// An array reply is treated as "no contact"; only a single JSON object is parsed.
			if (parsedResult instanceof JSONArray) {
				return null;
			}
			else if (parsedResult instanceof JSONObject) {
				toReturn = parseServerAttendeeResponse((JSONObject)parsedResult);
			}

		} catch (Exception e) {
			CCLogger.log("UserSyncHelper: getContactObjectFromServerForUserOid error!");
			e.printStackTrace();
		}


		return toReturn;
	}








	public Contact parseServerAttendeeResponse(JSONObject attendee) {
		Contact toReturn = null;

		if (null == attendee) {
			return toReturn;
		}

		JSONObject contact = null;
		try {
			// Expects a wrapper of the form {"attendee": {...}}; any other shape gives null.
			contact = attendee.getJSONObject("attendee");
		} catch (Exception e) {
			return null;
		} 

		ContentValues values = new ContentValues();
		Iterator<?> iter = contact.keys();
		while(iter.hasNext()) {
			String currentKey = (String)iter.next();
			try {
				String currentValue = contact.getString(currentKey);
				// Skips empty strings and the text "null". For example,
				// {"name":"A","phone":null,"email":""} keeps only name, because getString turns a
				// JSON null into "null".
				if (null != currentValue && currentValue != JSONObject.NULL && currentValue.length() > 0
						&& !currentValue.contentEquals("null")) {
					values.put(currentKey,currentValue);
				}
			} catch (Exception e) {
				CCLogger.log("Obligatory log string!!!");
			}
		}

		// A Contact is created only when at least one field survived the filter.
		if (values.size() > 0) {
			ContentValues prunedValues = pruneContentValuesForContact(values);
			toReturn = new Contact(prunedValues);
		}

		return toReturn;
	}



	public ContentValues pruneContentValuesForContact(ContentValues values) {
		if (null == values) {
			return null;
		}

		// Works on a copy, so the caller's values are unchanged; the returned Contact never
		// carries udid, user_name or oid.
		ContentValues toReturn = new ContentValues(values);

		if (toReturn.containsKey("udid")) {
			toReturn.remove("udid");
		}

		if (toReturn.containsKey("user_name")) {
			toReturn.remove("user_name");
		}

		if (toReturn.containsKey("oid")) {
			toReturn.remove("oid");
		}

		return toReturn;
	}





	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void readProgress(Object context, int read, int total) {
	}

	@Override
	public void writeProgress(Object context, int writen, int total) {
	}


	/**
	 * A failed request is only logged, with "No Response" when res is null.
	 */
	@Override
	public void requestDidFail(UrlRequest request, Object context, UrlResponse res)
			throws Exception {

		String responseString = "No Response";
		if (res != null) {
			responseString = res.toString();
		}
		CCLogger.error("UserSyncHelper:requestDidFail " + context + ", response = " + responseString);
	}

	@Override
	public void requestDidFinish(UrlRequest request, Object context, UrlResponse res)
			throws Exception {
		CCLogger.log("UserSyncHelper:requestDidFinish " + context);
	}



}
