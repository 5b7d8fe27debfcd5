/*
 * Translates between database table names, view names, model classes and the metadata rows
 * (MdEntity, MdView, MdEntityRelationship, MdJoinTable) fetched through SyncObject queries, and
 * runs raw SQL through DatabaseQueryHelper to collect child rows. Three static caches back it:
 * per-class property maps and per-class table names, filled on first request, and a view-to-table
 * map built lazily from every MdView record. View-aware lookups first pass names through
 * baseTableNameFor, which turns a view into its table. invalidateCache drops all three caches so
 * the next calls rebuild them from the database.
 */
package com.pelnenix.swc2012.client.helper;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.swc2012.client.model.DatabaseTable;
import com.pelnenix.swc2012.client.model.IJSONSerializable;
import com.pelnenix.swc2012.client.model.MdEntity;
import com.pelnenix.swc2012.client.model.MdEntityRelationship;
import com.pelnenix.swc2012.client.model.MdJoinTable;
import com.pelnenix.swc2012.client.model.MdView;
import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ClassCastHelper;
import com.pelnenix.util.StringUtility;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.me.util.JSONStringUtility;

public class EntityMetadata {	
	/**
	 * Per model class, the ordered property-name-to-type map an instance reports; filled by
	 * propertyNamesAndTypesForClass and handed out only as clones.
	 */
	private static LinkedHashMap<Class<? extends IJSONSerializable>, LinkedHashMap<String, Class<? extends Object>>> _propertyNamesAndTypesForClasses;
	/**
	 * Per model class, the table name read from its DatabaseTable annotation; filled by
	 * tableNameForClass.
	 */
	private static HashMap<Class<? extends IJSONSerializable>, String> _tableNamesForClasses;
	private static volatile Hashtable<String, String> _tableViewMappings;	// Informally defined as <viewName -> tableName>
	
	static {
		// The getters dereference both per-class maps without a null check, so they must exist
		// before any static method runs.
		initializeClass();
	}
	
	/**
	 * Exact, parameterized match on db_table_name; view names are not resolved here, so callers
	 * holding a view name pass it through baseTableNameFor first.
	 */
	public static MdEntity metadataForTableName(String theTableName) {
		MdEntity result;
		MdEntity theEntity = SyncObject.findFirstByCriteria(MdEntity.class, "db_table_name = ?", new String[] {theTableName});
		
		result = theEntity;
		
		return result;
	}
	
	public static String modelClassNameForTableName(String theTableName) {
		String result;
		
		MdEntity theEntity = metadataForTableName(theTableName);
		if (theEntity != null) {
			String modelClassBaseName = theEntity.getModelClassBaseName();
			// The stored model_class_base_name wins; a name is derived from the table name only
			// when the entity row exists but leaves that column null.
			if (modelClassBaseName == null) {
				modelClassBaseName = deriveClassNameFromTableName(theTableName);
			}
		
			result = modelClassBaseName;
		} else {
			// Without an MdEntity row no name is derived at all; the miss is logged and null
			// returned.
			result = null; // no metadata for this table
			CCLogger.error("EntityMetadata:modelClassNameForTableName failed to get metadata for " + theTableName);
		}
				
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static Class<? extends SyncObject> modelClassForTableName(String theTableName) {
		Class<? extends SyncObject> result;
		
		String relativeClassName = modelClassNameForTableName(theTableName);
		Class<?> theClass = ClassUtility.classWithRelativeString(relativeClassName);
		// TODO: validate that the class is an instance of SyncObject
		if (theClass == null) {
			result = null;
		} else {
			Object validatedSyncObjectSubclass = theClass;
			result = (Class<? extends SyncObject>) validatedSyncObjectSubclass;
		}
		
		return result;
	}
	
	// pass in a database TABLE NAME
	public static String deriveClassNameFromTableName(String theTableName) {
		// Turns a snake_case plural table name into a singular CamelCase class name:
		// "collection_objects" becomes "CollectionObjects" after the underscore pass and
		// "CollectionObject" after the plural pass, while "categories" becomes "Category".
		String toReturn;

		if (theTableName == null || theTableName.length() <= 0) {
			toReturn = null;
		} else {
			// Use StringBuffer here to minimize intermediate string creation
			StringBuffer buffer = new StringBuffer(theTableName);
			// We uppercase the first letter of the classname because we must
			// drop the
			// 'underscore' syntax ("collection_object" -->
			// "CollectionObject").
			// To avoid doing yet more work to build substrings, we just modify
			// the chars
			// in place within the StringBuffer.
			char loweredFirstCharacter = buffer.charAt(0);
			char upcasedFirstChar = Character.toUpperCase(loweredFirstCharacter);
			buffer.setCharAt(0, upcasedFirstChar);

			// Remove all underscores and upcase the successive character.
			int bufferLength = buffer.length();
			for (int charIndex = 0; charIndex < bufferLength; charIndex++) {
				char currentChar = buffer.charAt(charIndex);
				if (currentChar == '_') {
					// Deleting the underscore shifts the next letter into charIndex, so it is read
					// again and upcased in place, and the bound shrinks with the buffer. For
					// "collection_objects" the '_' at index 10 goes and 'o' becomes 'O'.
					buffer.deleteCharAt(charIndex);
					currentChar = buffer.charAt(charIndex);
					buffer.setCharAt(charIndex, Character.toUpperCase(currentChar));
					bufferLength--;
				}
			}

			// complex plural handling
			bufferLength = buffer.length();
			// The last three characters pick the singular form: "ies" is replaced by "y",
			// otherwise one trailing 's' is dropped, and any other ending is kept.
			char[] stringBuffer = new char[3];
			buffer.getChars(bufferLength - 3, bufferLength, stringBuffer, 0);
			String threeCharString = new String(stringBuffer);
			if ("ies".equals(threeCharString)) {
				buffer.delete(bufferLength - 3, bufferLength);
				buffer.insert(buffer.length(), 'y');

			} else if (buffer.charAt(bufferLength - 1) == 's') {
				// Drop 's' if the English pluralized last character is present.
				buffer.deleteCharAt(bufferLength - 1);
			}

			toReturn = buffer.toString();
		}
		
		return toReturn;
	}

	public static MdEntity metadataForClassName(String shortClassName) {
		MdEntity result = null;
		
		if (shortClassName != null) {
			// Exact, parameterized match on model_class_base_name; a null name skips the query.
			MdEntity theEntity = SyncObject.findFirstByCriteria(MdEntity.class, "model_class_base_name = ?", new String[] {shortClassName});
			result = theEntity;
		}
		
		return result;
	}
	
	public static String tableNameForClassName(String shortClassName) {
		String result;
		
		MdEntity theEntity = metadataForClassName(shortClassName);
		if (theEntity == null) {
			// we've got a class with no metadata
			String shortClassNameForSurePlural = JSONStringUtility.underscoreString(shortClassName) + "s";
			result = EntityMetadata.firstTableNameForViewName(shortClassNameForSurePlural);
		} else {
			result = theEntity.getDbTableName();
		}
		
		return result;
	}
	
	protected static void initializeClass() {
		_propertyNamesAndTypesForClasses = new LinkedHashMap<Class<? extends IJSONSerializable>, LinkedHashMap<String, Class<? extends Object>>>();
		_tableNamesForClasses = new HashMap<Class<? extends IJSONSerializable>, String>();
		
		return;
	}
	
	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypesForClass(Class<? extends Object> theClass) {
		LinkedHashMap<String, Class<? extends Object>> toReturn;
		
		toReturn = _propertyNamesAndTypesForClasses.get(theClass);
		/* If we don't have the property names cached for the class, we'll request them from an instance of the class */
		if (toReturn == null) {
			IJSONSerializable theObject;
			try {
				// On a cache miss a throwaway instance is built with the no-argument constructor
				// and asked for its map, so theClass must implement IJSONSerializable and have an
				// accessible no-argument constructor.
				theObject = (IJSONSerializable) theClass.newInstance();
				toReturn = theObject.propertyNamesAndTypes();
				// A null map is not cached, so later calls build a new instance again;
				// instantiation failures are printed and also leave the cache untouched, giving a
				// null result.
				if (toReturn != null) {
					Class<? extends IJSONSerializable> theClassAsSerializable;
					theClassAsSerializable = (Class<? extends IJSONSerializable>)theClass;
					try {
						_propertyNamesAndTypesForClasses.put(theClassAsSerializable, toReturn);
					} catch (ClassCastException cce) {
						// Do nothing...the class isn't JSON serializable.
					}
				}
			} catch (IllegalAccessException e) {
				// Can't cache the column type.
				e.printStackTrace();
			} catch (InstantiationException e) {
				// Can't cache the column type.
				e.printStackTrace();
			}
		}
		
		LinkedHashMap<String, Class<? extends Object>> result;
		if (toReturn == null) {
			result = null;
		} else {
			// Callers get a shallow copy, so adding or removing entries never alters the cached
			// map; the Class values themselves are shared.
			Object clonedToReturnObject = toReturn.clone();
			HashMap<?, ?> clonedToReturn = ClassCastHelper.safelyCastObjectToHashMap(clonedToReturnObject);
			result = (LinkedHashMap<String, Class<? extends Object>>)clonedToReturn;
		}
		
		return result;
	}
	
	public static Set<String> propertyNamesForClass(Class<? extends IJSONSerializable> theClass) {
		Set<String> toReturn = null;
		
		LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes = EntityMetadata.propertyNamesAndTypesForClass(theClass);
		if (propertyNamesAndTypes != null) {
			toReturn = propertyNamesAndTypes.keySet();
		}
		
		return toReturn;
	}

	public static Class<?> propertyTypeForClassWithName(Class<? extends Object> theClass, String columnName) {
		Class<?> result = null;
		LinkedHashMap<String, Class<? extends Object>> propertyTypesForClass = propertyNamesAndTypesForClass(theClass);
		if (propertyTypesForClass != null) {
			// Null both when the class has no property map and when the map lacks columnName.
			result = propertyTypesForClass.get(columnName);
		} 
		return result;
	}
	
	public static String tableNameForClass(Class<? extends IJSONSerializable> theClass) {
		String toReturn = _tableNamesForClasses.get(theClass);
		
		/* If we don't have the table name cached for the class, we'll request it from the class */
		if (toReturn == null) {
			// The name comes from the class's DatabaseTable annotation, so theClass must carry it;
			// a non-null value is cached for later calls.
			DatabaseTable theAnnotation = theClass.getAnnotation(DatabaseTable.class);
			toReturn = theAnnotation.tableName();
			if (toReturn != null) {
				_tableNamesForClasses.put(theClass, toReturn);
			}
		}
		
		return toReturn;
	}
	
	public static String baseTableNameFor(String theViewOrTableName) {
		String result;
		
		// A known view name yields its base table; any other name, including a plain table name,
		// comes back unchanged, and null stays null.
		String baseTableName = EntityMetadata.firstTableNameForViewName(theViewOrTableName);
		if (baseTableName == null) {
			baseTableName = theViewOrTableName;
		}
		
		result = baseTableName;
		
		return result;
	}

	// given a tableName, e.g. "collection_objects", returns a set
	// containing strings like "collection" and "artists".
	public static Set<String> viewsForTableName(String theTableName) {
		Set<String> result = null;
		
		if (theTableName != null) {
			// Resolving to the base table first means a view name returns all views of its table.
			// The set belongs to a freshly built Hashtable, so changing it leaves the cache alone.
			String baseTableName = baseTableNameFor(theTableName);
			Hashtable<String, String> currentTableViewMappings = tableViewMappingsForTableName(baseTableName);
			if(currentTableViewMappings != null) {
				result = currentTableViewMappings.keySet();
			}
		}
		
		return result;
	}
	
	public static final String singularDisplayNameForTableName(String theTableName) {
		String result;
		
		if (theTableName == null) {
			result = null; // fail on nil value
		} else {
			// Views are first resolved to their table, so a view name yields the display name of
			// the entity it belongs to.
			String baseTableName = baseTableNameFor(theTableName);
			MdEntity theEntity = metadataForTableName(baseTableName);
			result = theEntity.getSingularDisplayName();
		}
		
		return result;
	}
	
	public static final String pluralDisplayNameForTableName(String theTableName) {
		String result;
		
		if (theTableName == null) {
			result = null; // fail on nil value
		} else {
			String baseTableName = baseTableNameFor(theTableName);
			MdEntity theEntity = metadataForTableName(baseTableName);
			result = theEntity.getPluralDisplayName();
		}
		
		return result;
	}	
	
	public static List<MdEntityRelationship> childRelationshipsForTable(String theTableName) {
		// In SQLite, LIKE matches parent_entity_name case-insensitively for ASCII letters, and '_'
		// in the argument matches any single character; view names are not resolved to their table
		// here.
		List<MdEntityRelationship> result = MdEntityRelationship.findByCriteria(MdEntityRelationship.class, "parent_entity_name LIKE ?", new String[] {theTableName});
		
		return result;
	}
	
	public static MdEntityRelationship childRelationshipBetween(String parentTableName, String childTableName) {
		MdEntityRelationship result = null;
		
		result = SyncObject.findFirstByCriteria(MdEntityRelationship.class, "parent_entity_name LIKE ? AND child_entity_name LIKE ?",
					new String[] {parentTableName, childTableName});
		
		return result;
	}
	
	public static List<MdJoinTable> joinTablesForTable(String theTableName) {
		// Only rows naming the table as table_one_name are found; a join recorded with it as
		// table_two_name is not returned.
		List<MdJoinTable> result = MdJoinTable.findByCriteria(MdJoinTable.class, "table_one_name LIKE ?", new String[] {theTableName});
		
		return result;
	}
	
	public static MdJoinTable joinTableBetweenTables(String tableOneName, String tableTwoName) {
		MdJoinTable result = null; 
		// Argument order matters: tableOneName is matched against table_one_name and tableTwoName
		// against table_two_name, so swapped arguments find a different row or none.
		result = SyncObject.findFirstByCriteria(MdJoinTable.class, "table_one_name LIKE ? AND table_two_name LIKE ?",
				new String[] {tableOneName, tableTwoName});
		return result;
	}
	
	public static HashMap<String, List<ContentValues>> childEntityRecordsForTableNameAndColumnsAndOids(String theTableName, List<String> columnsToFetch, List<String> theOIDs) {
		// Returns, per child table, the rows whose linking column holds one of theOIDs, each with
		// oid plus columnsToFetch; tables without matches are left out, and null comes back when
		// nothing matches anywhere.
		HashMap<String, List<ContentValues>> toReturn = null;
		
		if (theTableName == null || theOIDs == null) {
			toReturn = null;
		} else {
			// Each OID becomes an escaped SQL literal for the IN clauses below, e.g. ["12","15"]
			// gives '12','15'.
			String oidString = quotedSqlList(theOIDs);
			String columnsString = (columnsToFetch == null) ? null : StringUtility.componentsJoinedByString(columnsToFetch, ",");
			
			String currentQueryStatement;
			
            // Fetch the child tables and their linking columns from md_entity_relationships
			currentQueryStatement = String.format("SELECT child_entity_name c_table, child_column_name c_col FROM md_entity_relationships where parent_entity_name = %s", DatabaseUtils.sqlEscapeString(theTableName));

			// execute the query and skim out the children...
            List<ContentValues> childEntityMappings = DatabaseQueryHelper.resultsForQuery(currentQueryStatement);

            if (childEntityMappings != null) {
            for (ContentValues currentChildEntity : childEntityMappings) {
                // get all the children with the entire row!
            	if (columnsString != null) {
            		// E.g. columnsToFetch ["name","year"], child table t and link column c give
            		// SELECT oid, name,year from t where c in ('12','15').
            		currentQueryStatement = String.format("SELECT oid, %s from %s where %s in (%s)",
            					columnsString,
            					currentChildEntity.getAsString("c_table"), 
            					currentChildEntity.getAsString("c_col"),
            					oidString);
            	} else {
            		currentQueryStatement = String.format("SELECT oid from %s where %s in (%s)",
    						currentChildEntity.getAsString("c_table"), 
    						currentChildEntity.getAsString("c_col"),
    						oidString);
            	}

                List<ContentValues> numbersTable = DatabaseQueryHelper.resultsForQuery(currentQueryStatement);

                if (numbersTable != null && !numbersTable.isEmpty()) {
					if (toReturn == null) {
                		toReturn = new HashMap<String, List<ContentValues>>();
                	}
                	// Keyed by child table name, so a later relationship to the same child table
                	// replaces the rows stored for an earlier one.
                	toReturn.put(currentChildEntity.getAsString("c_table"), numbersTable);
                }
            }
            }
		}
		
		return toReturn;
	}
	
	private static String quotedSqlList(List<String> values) {
		StringBuilder builder = new StringBuilder();
		for (String value : values) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			// String.valueOf turns a null element into the text null, escaped to 'null' like any
			// value; a comma precedes every value but the first.
			builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
		}
		return builder.toString();
	}
	
	/**
	 * Returns a map of related objects for this object.
	 * 
	 * @param theObject the object whose children and joined objects are fetched
	 * @return A HashMap where the keys are the table names of children/joins and the values of which are a list of related objects, or null if theObject is null.
	 */
	public static HashMap<String, List<? extends SyncObject>> fetchRelatedObjects(SyncObject theObject) {
		HashMap<String, List<? extends SyncObject>> result;
		
		if (theObject == null) {
			result = null;
		} else {
			result = new HashMap<String, List<? extends SyncObject>>();
			String tableName = tableNameForClass(theObject.getClass());
			
			List<MdEntityRelationship> childTables = childRelationshipsForTable(tableName);
			if (childTables != null) {
				List<? extends SyncObject> relatedObjects;
				for (MdEntityRelationship currentChildTableRelationship : childTables) {
					relatedObjects = theObject.childObjectsForRelationship(currentChildTableRelationship);
					// Child relationships are kept only when they yield at least one object, keyed
					// by child entity name.
					if (relatedObjects != null && relatedObjects.size() > 0) {
						result.put(currentChildTableRelationship.getChildEntityName(), relatedObjects);
					}
				}
			}
			
			List<MdJoinTable> joinTables = joinTablesForTable(tableName);
			if (joinTables != null) {
				List<? extends SyncObject> relatedObjects;
				for (MdJoinTable currentJoinTable : joinTables) {
					relatedObjects = theObject.relatedObjectsThroughJoinTable(currentJoinTable);
					// Join results are kept even when empty, keyed by table_two_name; because
					// joins are processed second, they overwrite a child entry under the same
					// name.
					if (relatedObjects != null) {
						result.put(currentJoinTable.getTableTwoName(), relatedObjects);
					}
				}
			}
		}
		
		return result;
	}
	
	/* tableViewMappingsForTableName expects the base table name, use baseTableNameFor if unsure of what you are sending in */
	public static Hashtable<String, String> tableViewMappingsForTableName(String theTableName) {
		Hashtable<String, String> result;

		if (theTableName == null) {
			result = null;
		} else {
			result = new Hashtable<String, String>();
			// Filters a cloned copy of all mappings down to views whose table equals theTableName
			// ignoring case; a view name passed in matches nothing unless some view maps to a
			// table of that name.
			Hashtable<String, String> allViewMappings = tableViewMappings();
			
			// iterate over all of the mappings and add just the mappings related to this table
			Set<Map.Entry<String, String>> entrySet = allViewMappings.entrySet();
			Iterator<Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> currentEntry = iterator.next();
				String currentKey = currentEntry.getKey();
				String currentValue = currentEntry.getValue();
				if (theTableName.equalsIgnoreCase(currentValue)) {
					result.put(currentKey, currentValue);
				}
			}
		}

		return result;
	}
	
	/*
	 * tableViewMappings returns a hash which relates views to their base table type.
	 * @return Hashtable<String, String> key is view name, value is table name
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable<String, String> tableViewMappings() {
		// build the cache lazily from the md_views records
		if (_tableViewMappings == null) {
			// Built in a local table and published by one volatile write, so a concurrent reader
			// sees either null or the finished map; two threads may both build it.
			Hashtable<String, String> localTableViewMappings = new Hashtable<String, String>();
			
			List<MdView> allViewMappings = SyncObject.allObjectsOfClass(MdView.class);
			
			if (allViewMappings != null) {
				for(int i = 0; i < allViewMappings.size(); i++) {
					MdView currentViewMapping = allViewMappings.get(i);
					String currentEntityTableName = currentViewMapping.getEntityTableName();
					String currentViewName = currentViewMapping.getViewName();
					// Hashtable rejects null keys and values, so every MdView needs both names; a
					// repeated view name keeps the later record's table.
					localTableViewMappings.put(currentViewName, currentEntityTableName);
				}
			}
			
			_tableViewMappings = localTableViewMappings;
		}
		
		// Callers receive a shallow clone and may change it without touching the cache.
		Object clonedTableViewMappingsObject = _tableViewMappings.clone();
		Hashtable<String, String> clonedTableViewMappings = (Hashtable<String, String>) ClassCastHelper.safelyCastObjectToHashtable(clonedTableViewMappingsObject);
		Hashtable<String, String> result = clonedTableViewMappings;
		
		return result;
	}
	
	public static String firstTableNameForViewName(String theViewName) {
		String result;
		
		if (theViewName == null) {
			result = null;
		} else {
			Hashtable<?, ?> tableViewMappings = tableViewMappings();
			String nameOfTableForView = null;
			if (tableViewMappings != null) {
				nameOfTableForView = (String)tableViewMappings.get(theViewName);
			}
			
			// Any name that is not a known view, including a plain table name, is returned as
			// given.
			if (nameOfTableForView != null) {
				result = nameOfTableForView;
			} else {
				result = theViewName;
			}
		}
		
		return result;
	}
	
	public static String tableNamesClauseForTableName(String theTableName) {
		String result = null;
		
		if (theTableName == null) {
			result = null;
		} else {
			String baseTableName = baseTableNameFor(theTableName);
			StringBuffer theClause;
			// The base table is listed first, then each view, every name escaped as a SQL string
			// literal: table t with views v1 and v2 gives 't','v1','v2', with view order left to
			// the Hashtable.
			theClause = new StringBuffer(DatabaseUtils.sqlEscapeString(baseTableName));
			
			Set<String> allViews = viewsForTableName(baseTableName);
			if (allViews != null) {
				Iterator<String> viewIterator = allViews.iterator();
				while (viewIterator.hasNext()) {
					String tableName = viewIterator.next();
					theClause.append("," + DatabaseUtils.sqlEscapeString(tableName));
				}
			}
			result = theClause.toString();
		}
		
		return result;
	}
	
	// Invalidates all caches. initializeClass swaps in new maps, so no other thread sees them null.
	public static void invalidateCache() {
		// Clearing the view cache makes the next tableViewMappings call reload every MdView.
		_tableViewMappings = null;
		initializeClass();
		
		return;
	}
}
