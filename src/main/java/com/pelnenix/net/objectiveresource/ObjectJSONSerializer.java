/*
 * Converts between JSON and model objects in both directions, and builds the REST paths used to
 * sync them. Deserializing walks arrays recursively and treats a JSON object as a single-key
 * wrapper, {"element": {...}}. The key names the model class, which ClassUtility resolves, and
 * each property is set through reflective setters after converting its type. Serializing does the
 * reverse: it writes the properties listed by EntityMetadata under an element name taken from the
 * class name. The path helpers join the selected event's base sync URL, its coid and a pluralized
 * element name.
 */
package com.pelnenix.net.objectiveresource;

import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.helper.sync.UserSyncHelper;
import com.pelnenix.swc2012.client.model.Event;
import com.pelnenix.swc2012.client.model.IJSONSerializable;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.swc2012.client.model.User;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.me.util.JSONStringUtility;

/**
 * Utility class for translating between serialized JSON data and our object model.
 */
public class ObjectJSONSerializer {
	
	/**
	 * Returns a Vector for a JSONArray and a populated model instance for a resolvable wrapper
	 * object. It returns the inner object for an unresolvable wrapper, the original object when
	 * the first key does not hold an object, and any other value (including JSONObject.NULL)
	 * as-is.
	 */
	public static Object deserializeJSONObject(Object jsonObject) throws InstantiationException, IllegalAccessException, JSONException
	{
		Object result = null;
		if (jsonObject instanceof JSONArray)
		{
			JSONArray jsonArray = (JSONArray) jsonObject;
			result = new Vector<Object>();
			for (int i = 0; i < jsonArray.length(); ++i)
			{
				try
				{
					// An element that cannot be read is logged and skipped, so the Vector can be
					// shorter than the array.
					Object childObject = jsonArray.get(i);
					Vector<Object> resultAsVector = (Vector<Object>) result;
					resultAsVector.addElement(deserializeJSONObject(childObject));
				}
				catch (JSONException e)
				{
					CCLogger.warn("ObjectJSONSerializer:deserializeJSONObject no value in JSONArray");
				}
			}
		}
		else if (jsonObject instanceof JSONObject)
		{
			JSONObject object = (JSONObject) jsonObject;
			result = object;
			Iterator<?> keyEnum = object.keys();
			// Only the first key is used as the object name. An empty JSONObject has no name and
			// is returned as-is.
			String objectName = keyEnum.hasNext() ? (String) keyEnum.next() : null;
			JSONObject propertyJson = null;
			try
			{
				propertyJson = (objectName == null) ? null : object.getJSONObject(objectName);
			}
			catch (JSONException e)
			{
				CCLogger.log("No embedded object in JSON; returning JSONObject as-is");
			}
			if (propertyJson != null)
			{
				Iterator<?> propertyKeys = propertyJson.keys();
				// The key is turned into a class name and searched in ClassUtility's package list.
				String objectClassName = JSONStringUtility.stringToClassName(objectName);
				Class<?> objectClass = ClassUtility.classWithRelativeString(objectClassName);
				if (objectClass == null)
				{
					// No model class matched, so the unwrapped property object is returned and the
					// wrapper key is dropped.
					result = propertyJson;
				}
				else
				{
					// Requires the model class to have an accessible no-argument constructor;
					// otherwise the exception propagates to the caller.
					result = objectClass.newInstance();
					while (propertyKeys.hasNext())
					{
						String propertyName = (String) propertyKeys.next();
						// The camelized name is used only in the failure log below, while the
						// setter is looked up by the raw property name.
						String propertyCamelized = JSONStringUtility.camelizeString(convertPropertyAndClassName(propertyName, objectName));
						Object propertyValue = propertyJson.get(propertyName);
						// Nested values are deserialized first, so a nested wrapper becomes a
						// model object before it is assigned.
						Object deserializedValue = deserializeJSONObject(propertyValue);
						try
						{
							// A property that cannot be set is logged and skipped, so the instance
							// keeps its default for that field.
							setValueForObjectWithColumnName(result, deserializedValue, propertyName);
						}
						catch (Exception e)
						{
							CCLogger.log("Couldn't set property " + objectClass.getName() + "." + propertyCamelized + " with value (" + deserializedValue.getClass() + ") "
									+ deserializedValue + " ... moving on ...");
						}
					}
				}
			}
		}
		else
		{
			result = jsonObject;
		}
		return result;
	}
	
	/**
	 * Returns null for a null object; otherwise returns a string of the form {"<element>":{...}}.
	 * Only fields that groomFieldName keeps are written, under their transformed names.
	 */
	public static String serializeJSONObject(SyncObject syncObject) throws JSONException
	{
		String s = null;
		if (syncObject == null)
		{
			s = null;
		}
		else
		{
			String jsonClassName = getJSONElementNameForClass(syncObject.getClass());
			JSONObject theProperties = new JSONObject();
			// Uses the metadata order of the property names, so keys are written in that order.
			LinkedHashMap<String, Class<? extends Object>> fieldSet = EntityMetadata.propertyNamesAndTypesForClass(syncObject.getClass());
			if (fieldSet != null)
			{
				for (String key : fieldSet.keySet())
				{
					String jsonGroomedFieldName = groomFieldName(syncObject, key);
					if (jsonGroomedFieldName != null)
					{
						Object fieldValue = syncObject.get(key);
						Class<? extends Object> theClass = fieldSet.get(key);
						if (theClass.equals(Boolean.class) && (fieldValue != null))
						{
							// Normalize boolean values ("true" or "1") to "true", anything else to "false"
							if (Boolean.parseBoolean((String) fieldValue) || ((String) fieldValue).equalsIgnoreCase("1"))
							{
								fieldValue = "true";
							}
							else
							{
								fieldValue = "false";
							}
						}
						theProperties.put(jsonGroomedFieldName, fieldValue);
					}
				}
			}
			
			// The properties are wrapped under one key, the same shape deserializeJSONObject
			// expects.
			JSONObject theObject = new JSONObject().put(jsonClassName, theProperties);
			s = theObject.toString();
		}
		return s;
	}
	
	/**
	 * A Java null value leaves the property untouched, while JSONObject.NULL explicitly sets it to
	 * null. The listed reflection and cast errors are logged and reported silently instead of
	 * being thrown.
	 */
	public static void setValueForObjectWithColumnName(Object theObject, Object value, String columnName)
	{
		if ((theObject != null) && (value != null))
		{
			Type meta = theObject.getClass();
			if (meta != null)
			{
				try
				{
					Method theSetter = ClassUtility.setterForColumnOnObject(columnName, theObject);
					Object convertedValue = value;
					if (JSONObject.NULL.equals(value))
					{
						convertedValue = null;
					}
					else
					{
						Class<Date> dateType = Date.class;
						// The object must implement IJSONSerializable; otherwise the
						// ClassCastException is caught below and nothing is set.
						IJSONSerializable jsonSerializableObject = (IJSONSerializable) theObject;
						Class<?> propertyType = EntityMetadata.propertyTypeForClassWithName(jsonSerializableObject.getClass(), columnName);
						// Only non-empty strings are parsed into dates; an empty string is passed
						// on unchanged.
						if (dateType.equals(propertyType) && (String.class.equals(value.getClass())))
						{
							if (value != null)
							{
								String dateString = (String) value;
								if (!StringUtility.isNullOrEmpty(dateString))
								{
									convertedValue = DateUtility.stringToDate(dateString);
								}
							}
						}
						else if (Boolean.class.equals(propertyType))
						{
							// parseBoolean yields true only for "true", ignoring case, so "1"
							// becomes false here.
							if (value != null && convertedValue.getClass() != Boolean.class)
							{
								convertedValue = Boolean.parseBoolean((String) convertedValue);
							}
						}
						else if (Integer.class.equals(propertyType) && (convertedValue instanceof String))
						{
							// Integer.valueOf("42") gives 42.
							convertedValue = Integer.valueOf((String) convertedValue);
						}
					}
					// The value is passed to the setter found by the metadata type, after the
					// conversions above.
					theSetter.invoke(theObject, convertedValue);
				}
				catch (IllegalArgumentException e)
				{
					CCLogger.warn("ObjectJSONSerialize:encountered error  (" + e + ") but will continue");
					ErrorReporter.getInstance().handleSilentException(e);
				}
				catch (IllegalAccessException e)
				{
					CCLogger.warn("ObjectJSONSerialize:encountered error (" + e + ") but will continue");
					ErrorReporter.getInstance().handleSilentException(e);
				}
				catch (SecurityException e)
				{
					CCLogger.warn("ObjectJSONSerialize:encountered error (" + e + ") but will continue");
					ErrorReporter.getInstance().handleSilentException(e);
				}
				catch (InvocationTargetException e)
				{
					CCLogger.warn("ObjectJSONSerialize:encountered error (" + e + ") but will continue");
					ErrorReporter.getInstance().handleSilentException(e);
				}
				catch (ClassCastException e)
				{
					CCLogger.warn("ObjectJSONSerialize:encountered error (" + e + ") but will continue");
					ErrorReporter.getInstance().handleSilentException(e);
				}
			}
		}
	}
	
	/**
	 * Maps "oid", in any letter case, to "coid"; every other name passes through unchanged.
	 */
	public static String convertPropertyAndClassName(String propertyName, String className)
	{
		if ("oid".equalsIgnoreCase(propertyName))
		{
			return "coid";
		}
		return propertyName;
	}
	
	/**
	 * Returns null when the object or name is null or the field is in the upsync exclusion set,
	 * which makes serializeJSONObject leave the field out.
	 */
	public static String groomFieldName(SyncObject theObject, String theFieldName)
	{
		String transformedFieldName = null;
		if ((theObject != null) && (theFieldName != null) && !SyncObject.jsonFieldsToExcludeOnUpsync().contains(theFieldName))
		{
			// Fields without a transformation keep their own name
			transformedFieldName = SyncObject.jsonFieldsToTransformOnUpsync().get(theFieldName);
			if (transformedFieldName == null)
			{
				transformedFieldName = theFieldName;
			}
		}
		
		return transformedFieldName;
	}
	
	/**
	 * @return the base sync URL of the selected event, ending in "/", or null if no event is selected
	 */
	public static String getRemoteSite()
	{
		Event selectedEvent = Event.getSelectedEvent();
		String siteBaseUrl = null;
		if (selectedEvent == null)
		{
			siteBaseUrl = null;
		}
		else
		{
			siteBaseUrl = selectedEvent.getBaseSyncUrl();
			// Normalizes the URL so path segments can be appended directly: a base ending in
			// "/api" becomes "/api/".
			if (!siteBaseUrl.endsWith("/"))
			{
				siteBaseUrl = siteBaseUrl + "/";
			}
		}
		return siteBaseUrl;
	}
	
	/**
	 * @return the class name without its package, de-camelized with "_" as delimiter
	 */
	public static String getJSONElementNameForClass(Class<? extends SyncObject> theClass)
	{
		String elementName = null;
		if (theClass == null)
		{
			elementName = null;
		}
		else
		{
			String classNameWithPackage = theClass.getName();
			int lastDot = classNameWithPackage.lastIndexOf('.');
			// Takes the text after the last dot, or the whole name when there is no dot, since
			// lastIndexOf then gives -1.
			elementName = JSONStringUtility.deCamelizeStringWithDelimiter(classNameWithPackage.substring(lastDot + 1), "_");
		}
		return elementName;
	}
	
	/**
	 * @return the url-class-collection portion of the url-path, for example "sessions"
	 */
	public static String getRemoteCollectionName(Class<? extends SyncObject> theClass)
	{
		// Pluralizes by appending "s": the element "session" becomes "sessions".
		String toReturn = getJSONElementNameForClass(theClass) + "s";
		return toReturn;
	}
	
	/**
	 * @return the JSON element name for the class
	 */
	public static String getRemoteElementName(Class<? extends SyncObject> theClass)
	{
		String toReturn = getJSONElementNameForClass(theClass);
		return toReturn;
	}
	
	/**
	 * @return the site + event + collection represented as http path
	 */
	public static String getRemoteCollectionPath(Class<? extends SyncObject> theClass)
	{
		// Requires a selected event, since its coid is read without a null check.
		String remoteSite = getRemoteSite();
		String remoteCollectionName = getRemoteCollectionName(theClass);
		
		String eventOid = Event.getSelectedEvent().getCoid();
		String toReturn = remoteSite + "e/" + eventOid + "/" + remoteCollectionName + ".js";
		return toReturn;
	}
	
	/**
	 * @return A remote element path
	 */
	public static String getRemoteElementPath(SyncObject theObject)
	{
		String toReturn = null;
		if (theObject == null)
		{
			toReturn = null;
		}
		else
		{
			// Takes both the object's own coid and the selected event's coid, so this also
			// requires a selected event.
			String objectOid = theObject.getCoid();
			
			String remoteSite = getRemoteSite();
			String remoteCollectionName = getRemoteCollectionName(theObject.getClass());
			String eventOid = Event.getSelectedEvent().getCoid();
			// <site>e/<event_oid>/<collection_name>/<object_oid>.js
			toReturn = remoteSite + "e/" + eventOid + "/" + remoteCollectionName + "/" + objectOid + ".js";
		}
		return toReturn;
	}
	
	/**
	 * @return the OID of the event that is currently selected
	 */
	public static String getSelectedEventOid()
	{
		Event selectedEvent = Event.getSelectedEvent();
		return selectedEvent == null ? null : selectedEvent.getCoid();
	}
	
	/**
	 * @return the OID of the shared user
	 */
	public static String getSharedUserOid()
	{
		// Returns null when the sync helper has no shared user.
		User sharedUser = UserSyncHelper.getInstance().sharedUser();
		return sharedUser == null ? null : sharedUser.getCoid();
	}
}
