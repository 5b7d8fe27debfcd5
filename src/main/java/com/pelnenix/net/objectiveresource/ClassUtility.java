/*
 * Resolves short class names into classes by trying a fixed, ordered list of application packages,
 * and derives simple or package names from class objects. It also maps a database table name to
 * its model class, going through the MdEntity row for that table, and finds a column's reflective
 * getter or setter from the property type that EntityMetadata reports. Each lookup that fails is
 * logged and returns null instead of throwing.
 */
package com.pelnenix.net.objectiveresource;

import akme.mobile.util.StringUtil;

import android.app.Application;

import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.swc2012.client.model.MdEntity;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.lang.reflect.Method;
import java.util.Vector;

import org.json.me.util.JSONStringUtility;

public class ClassUtility {
	public static final String	ARRAY_SUFFIX			= "[]";
	public static final String	CGLIB_CLASS_SEPARATOR	= "$$";
	public static final String	CLASS_FILE_SUFFIX		= ".class";
	private static final String	INNER_CLASS_SEPARATOR	= "$";
	private static final String	INTERNAL_ARRAY_PREFIX	= "[L";
	private static final String	PACKAGE_SEPARATOR		= ".";
	/**
	 * Built once, when the class is first loaded, and shared by every class-name lookup; its order
	 * is the search order.
	 */
	public static Vector<String>	_packageSearchPaths	= null;
	
	/**
	 * Runs at class load, so the shared application delegate must already be available the first
	 * time any ClassUtility member is touched.
	 */
	static
	{
		_packageSearchPaths = pathsForPackageSearch();
	}
	
	/**
	 * Prefixes each sub-package with the application's package name, so the packages searched
	 * follow the installed package.
	 */
	public static Vector<String> pathsForPackageSearch()
	{
		Vector<String> searchPaths = new Vector<String>();
		Application appDelegate = ApplicationDelegate.getSharedAppDelegate();
		String packageBase = appDelegate.getPackageName();
		searchPaths.add(packageBase + ".client.controller");
		searchPaths.add(packageBase + ".client.helper");
		searchPaths.add(packageBase + ".client.model");
		searchPaths.add(packageBase + ".client.model.sync");
		searchPaths.add(packageBase + ".client.model.list");
		searchPaths.add(packageBase + ".client.model.map");
		searchPaths.add(packageBase + ".client.model.social");
		searchPaths.add(packageBase + ".client.service");
		searchPaths.add(packageBase + ".client.view");
		searchPaths.add(packageBase + ".client.dialog");
		return searchPaths;
	}
	
	/**
	 * Returns the first class that loads across the search paths, in list order, so a class in
	 * ".client.controller" wins over one of the same name in ".client.model"; it returns null for
	 * null input or when no path matches.
	 */
	public static Class<? extends SyncObject> classWithRelativeString(String relativeClassName)
	{
		Class<? extends SyncObject> theClass = null;
		if (relativeClassName != null)
		{
			for (String searchPath : _packageSearchPaths)
			{
				String fullPath;
				// A trailing ".class" is stripped, once, before the first path is tried:
				// "Session.class" becomes "Session", and later paths reuse the stripped name.
				if (relativeClassName.indexOf(ClassUtility.CLASS_FILE_SUFFIX) < 0)
				{
					fullPath = searchPath + "." + relativeClassName;
				}
				else
				{
					relativeClassName = StringUtil.replaceAll(relativeClassName, ClassUtility.CLASS_FILE_SUFFIX, "");
					fullPath = searchPath + "." + relativeClassName;
				}
				
				try
				{
					theClass = (Class<? extends SyncObject>) Class.forName(fullPath);
					if (theClass != null)
					{
						// Stop at the first package that resolves, so later paths cannot replace
						// the match.
						break;
					}
				}
				catch (ClassNotFoundException e)
				{
				}
				catch (ClassCastException e)
				{
					CCLogger.error("ClassUtility:classWithRelativeString could not resolve class name = " + relativeClassName + " as a SyncObject subclass");
				}
			}
			
			// Reached with null only when every search path threw, so one error is logged per
			// unresolved name, not per path.
			if (theClass == null)
			{
				CCLogger.error("ClassUtility:classWithRelativeString could not resolve class name = " + relativeClassName);
			}
		}
		return theClass;
	}
	
	/**
	 * For example, "Session" resolving in the model package returns
	 * "<packageBase>.client.model.Session".
	 */
	public static String classFullNameWithRelativeString(String relativeClassName)
	{
		Class<?> theClass = classWithRelativeString(relativeClassName);
		return theClass != null ? theClass.getName() : null;
	}
	
	/**
	 * For "com.x.Foo", lastIndexOf gives 5, firstChar is 6 and the result is "Foo"; with no dot,
	 * firstChar is 0 and the name is returned whole.
	 */
	public static String getClassName(Class<?> clazz)
	{
		String FQClassName = clazz.getName();
		int firstChar = FQClassName.lastIndexOf(PACKAGE_SEPARATOR) + 1;
		if (firstChar > 0)
		{
			FQClassName = FQClassName.substring(firstChar);
		}
		return FQClassName;
	}
	
	public static String getFullClassName(Class<?> clazz)
	{
		return clazz.getName();
	}
	
	/**
	 * Returns an empty string for a class in the default package.
	 */
	public static String getPackageName(Class<?> clazz)
	{
		String fullyQualifiedName = clazz.getName();
		int lastDot = fullyQualifiedName.lastIndexOf('.');
		
		return (lastDot == -1 ? "" : fullyQualifiedName.substring(0, lastDot));
	}
	
	/**
	 * Same dot-trimming as getClassName, but it works on a string and passes null through
	 * unchanged.
	 */
	public static String getShortClassName(String className)
	{
		if (className != null)
		{
			int lastDot = className.lastIndexOf('.');
			if (lastDot != -1)
			{
				className = className.substring(lastDot + 1);
			}
		}
		
		return className;
	}
	
	/**
	 * Returns the first MdEntity whose db_table_name equals the given name, or null when none
	 * matches.
	 */
	public static MdEntity metadataFor(String tableName)
	{
		// Escape quotes so the table name stays inside the SQL string literal
		String escapedTableName = tableName != null ? tableName.replace("'", "''") : null;
		MdEntity theEntity = SyncObject.findFirstByCriteria(MdEntity.class, "db_table_name = '" + escapedTableName + "'");
		
		return theEntity;
	}
	
	public static String modelClassNameForTableName(String tableName)
	{
		MdEntity theEntity = metadataFor(tableName);
		String theModelClassName = theEntity != null ? theEntity.getModelClassBaseName() : null;
		
		return theModelClassName;
	}
	
	/**
	 * Chains table name to MdEntity to model base name to class, so null at any step gives null.
	 */
	public static Class<?> modelClassForTableName(String tableName)
	{
		String relativeClassName = modelClassNameForTableName(tableName);
		return classWithRelativeString(relativeClassName);
	}
	
	/**
	 * Returns null when the object or column is null, when EntityMetadata knows no type for the
	 * column, or when no public setter takes exactly that type.
	 */
	public static Method setterForColumnOnObject(String columnName, Object theObject)
	{
		Method theSetter = null;
		if ((theObject != null) && (columnName != null))
		{
			Class<? extends Object> theClass = theObject.getClass();
			Class<?> theType = EntityMetadata.propertyTypeForClassWithName(theClass, columnName);
			if (theType != null)
			{
				String columnStringCamelcasedCorrectly = JSONStringUtility.camelizeString(columnName);
				// If camelizeString turns "first_name" into "firstName", the setter name is
				// "setFirstName".
				String setter = "set" + Character.toUpperCase(columnStringCamelcasedCorrectly.charAt(0)) + columnStringCamelcasedCorrectly.substring(1);
				try
				{
					// getMethod matches the parameter type exactly, so the setter must be declared
					// with the metadata type.
					theSetter = theClass.getMethod(setter, theType);
				}
				catch (NoSuchMethodException e)
				{
					CCLogger.log("Exception: " + e.getLocalizedMessage());
				}
			}
		}
		return theSetter;
	}
	
	/**
	 * Same naming rule as setterForColumnOnObject, without checking that the method exists.
	 */
	public static String setterMethodNameFromName(String name)
	{
		String setter = null;
		if (name == null)
		{
			setter = null;
		}
		else
		{
			String columnStringCamelcasedCorrectly = JSONStringUtility.camelizeString(name);
			setter = "set" + Character.toUpperCase(columnStringCamelcasedCorrectly.charAt(0)) + columnStringCamelcasedCorrectly.substring(1);
		}
		return setter;
	}
	
	public static String getterMethodNameFromName(String name)
	{
		String getter = null;
		if (name == null)
		{
			getter = null;
		}
		else
		{
			String columnStringCamelcasedCorrectly = JSONStringUtility.camelizeString(name);
			getter = "get" + Character.toUpperCase(columnStringCamelcasedCorrectly.charAt(0)) + columnStringCamelcasedCorrectly.substring(1);
		}
		return getter;
	}
	
	/**
	 * Same resolution as setterForColumnOnObject, but it looks up a no-argument "get" method; the
	 * metadata type only gates whether the lookup is tried.
	 */
	public static Method getterForColumnOnObject(String columnName, Object theObject)
	{
		Method theGetter = null;
		if ((theObject != null) && (columnName != null))
		{
			Class<? extends Object> theClass = theObject.getClass();
			Class<?> theType = EntityMetadata.propertyTypeForClassWithName(theClass, columnName);
			if (theType != null)
			{
				String columnStringCamelcasedCorrectly = JSONStringUtility.camelizeString(columnName);
				String getter = "get" + Character.toUpperCase(columnStringCamelcasedCorrectly.charAt(0)) + columnStringCamelcasedCorrectly.substring(1);
				try
				{
					theGetter = theClass.getMethod(getter);
				}
				catch (NoSuchMethodException e)
				{
					CCLogger.log("Exception: " + e.getLocalizedMessage());
				}
			}
		}
		return theGetter;
	}
	
}
