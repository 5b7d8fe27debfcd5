/*
 * Base class for database-backed sync models: each instance keeps its column values in one
 * ContentValues map, which the typed getters and setters read and write and which insert and
 * update hand to SQLite as is. Static finders query the table that EntityMetadata maps to a model
 * class, turn each cursor row into its own ContentValues and build an instance through newItem.
 * save() fills in pk, oid, event oid and timestamps, then tries an update by oid and falls back to
 * an insert. Further helpers load child rows, join-table rows and Asset rows that point at this
 * record by table name and oid.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.net.objectiveresource.ObjectJSONSerializer;
import com.pelnenix.persistence.StorageManager;
import com.pelnenix.swc2012.client.helper.EntityMetadata;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DatabaseConstants;
import com.pelnenix.util.DatabaseUtility;
import com.pelnenix.util.OidGenerator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.acra.ErrorReporter;
import org.apache.commons.lang3.reflect.MethodUtils;

public abstract class SyncObject implements IJSONSerializable, IUpSyncable {

	/**
	 * Backing store for every column value, set in initialize and shared by all getters, setters,
	 * insert and update; dates are held in it as formatted strings.
	 */
	private ContentValues _contentValues;

	public SyncObject() {
		// A new, unsaved object starts with an empty map and updated_by set to "C"; the row
		// constructor below leaves updated_by as it was read.
		initialize(new ContentValues());
		setUpdatedBy("C");
	}

	public SyncObject(ContentValues contentValues) {
		initialize(contentValues);
	}

	protected void initialize(ContentValues contentValues) {
		// Every accessor dereferences this map, so a null map is rejected here rather than failing
		// later in some getter.
		if (contentValues == null) {
			throw new RuntimeException("You must provide a valid ContentValues to initialize a SyncObject.");
		}
		_contentValues = contentValues;
		
		// Every model except Event is tied to the selected event when it has no event_oid of its
		// own, and this also applies to rows loaded from the database.
		if (!(this instanceof Event)) {
			setupEventOid();
		}
	}
	
	protected void setupEventOid() {
		// Only a missing event_oid is filled; if no event is selected the value stays null and
		// saveWithUpdatedAt tries again.
		if(getEventOid() == null) {
			Event currentEvent = Event.getSelectedEvent();
			if (currentEvent != null) {
				setEventOid(currentEvent.getCoid());
			}
		}
	}

	////////////////
	// Column Setters/getters/helper methods
	////////////////

	public String getOid() {
		// getOid and getCoid read the same oid column, and setOid and setCoid write it.
		return getAsString("oid");
	}

	public void setOid(String oid) {
		put("oid", oid);
	}

	public String getCoid() {
		return getAsString("oid");
	}

	public void setCoid(String coid) {
		put("oid", coid);
	}

	public long getId() {
		// Reads 0 when pk is absent, which existsInDb and saveWithUpdatedAt treat as a row not yet
		// stored.
		return getAsLongPrimitive("pk");
	}

	public void setId(long pk) {
		put("pk", pk);
	}

	public Date getCreatedAt() {
		return getAsDate("created_at");
	}

	public void setCreatedAt(Date value) {
		put("created_at", value);
	}

	public Date getUpdatedAt() {
		return getAsDate("updated_at");
	}

	public void setUpdatedAt(Date value) {
		put("updated_at", value);
	}

	public String getUpdatedBy() {
		return getAsString("updated_by");
	}

	public void setUpdatedBy(String updatedBy) {
		put("updated_by", updatedBy);
	}

	public Date getLastSync() {
		return getAsDate("last_sync");
	}

	public void setLastSync(Date value) {
		put("last_sync", value);
	}

	public String getEventOid() {
		return getAsString("event_oid");
	}

	public void setEventOid(String eventOid) {
		put("event_oid", eventOid);
	}

	////////////////
	//Retrieval methods
	////////////////

	//Finder methods
	@SuppressWarnings("unchecked")
	public static <T extends SyncObject> T findFirstByOid(Class<T> clazz, String oid) {
		// A null oid returns null without running a query.
		return oid == null ? null : findFirstByCriteria(clazz, "oid = ?", new String[] { oid });
	}

	public static <T extends SyncObject> T findFirstByCriteria(Class<T> clazz, String criteria) {
		T toReturn = findFirstByCriteria(clazz, criteria, null);

		return toReturn;
	}

	//this method is the same as findFirstByCriteria(criteria)
	//with the caveat that it receives in the query(...) method
	//an argument of replacements in the criteria query
	public static <T extends SyncObject> T findFirstByCriteria(Class<T> clazz, String criteria, String[] criteriaArgs) {
		T toReturn = null;

		// The limit "1" means at most one row comes back; a null list (no match or no table for
		// the class) gives null.
		List<T> queryResult = findByCriteria(false, clazz, criteria, criteriaArgs, null, "1");

		if (queryResult != null && queryResult.size() == 1) {
			toReturn = queryResult.get(0);
		}

		return toReturn;
	}
	
	public static <T extends SyncObject> List<T> findByCriteria(Class<T> clazz, String columnName, List<String>oids) {
		// Builds one placeholder per oid, e.g. column "oid" with three oids gives "oid in (?,?,?)"
		// once the trailing comma is deleted; an empty list yields "oid in ()".
		StringBuffer criteriaBuffer = new StringBuffer(columnName).append(" in (");
		for(int i = 0; i < oids.size(); i++) {
			criteriaBuffer.append("?,");
		}
		if (oids.size() > 0) {
			criteriaBuffer.deleteCharAt(criteriaBuffer.length() - 1);
		}
		criteriaBuffer.append(")");
		
		String[] oidArray = new String[oids.size()];
		
		return findByCriteria(false, clazz, criteriaBuffer.toString(), oids.toArray(oidArray), null, null);
	}
	
	public static <T extends SyncObject> List<T> findByCriteria(Class<T> clazz, String criteria) {
		return findByCriteria(false, clazz, criteria, null, null, null);
	}
	
	public static <T extends SyncObject> List<T> findByCriteria(Class<T> clazz, String criteria, String orderBy) {
		return findByCriteria(false, clazz, criteria, null, orderBy, null);
	}

	//this method is the same as findByCriteria(criteria)
	//with the caveat that it receives in the query(...) method
	//an argument of replacements in the criteria query
	public static <T extends SyncObject> List<T> findByCriteria(Class<T> clazz, String criteria, String[] criteriaArgs) {
		return findByCriteria(false, clazz, criteria, criteriaArgs, null, null);
	}

	/**
	 * Central query behind every finder: all columns of the class's table are selected, and
	 * criteria, args, orderBy and limit go straight to SQLiteDatabase.query. Returns null rather
	 * than an empty list when the class has no table or no row matches, so callers must check for
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends SyncObject> List<T> findByCriteria(boolean distinct, Class<T> clazz, String criteria, String[] criteriaArgs, String orderBy,
			String limit) {
		List<T> toReturn = null;
		String tableName = EntityMetadata.tableNameForClass(clazz);
		if (tableName != null) {

			Cursor cur = null;
			try {
				SQLiteDatabase db = StorageManager.getReadableDatabase();

				cur = db.query(distinct, tableName, null, criteria, criteriaArgs, null, null, orderBy, limit);

				if (cur.moveToFirst()) {
					do {

						ContentValues rowContentValues = new ContentValues();
						// Each row gets its own ContentValues, because newItem keeps the map it is
						// given as the object's backing store.
						DatabaseUtils.cursorRowToContentValues(cur, rowContentValues);

						//Item members are set within T newItem(rowContentValues)
						T item = null;
						item = newItem(clazz, rowContentValues);

						if (toReturn == null) {
							toReturn = new ArrayList<T>();
						}
						toReturn.add(item);
					} while (cur.moveToNext());
				}
			} finally {
				try {
					cur.close();
				} catch (Exception e) {
					CCLogger.error(SyncObject.class.getSimpleName() + ":encountered error " + e.getMessage());
				}
			}
		}

		return toReturn;

	}
	
	public static <T extends SyncObject> List<T> allObjectsOfClass(Class<T> clazz) {
		// A null criteria selects every row of the table.
		return findByCriteria(clazz, null);
	}

	protected static <T extends SyncObject> T newItem(Class<T> clazz, ContentValues contentValues) {

		// The class needs a no-argument constructor; it runs first on a throwaway map (setting
		// updated_by and event_oid there), then initialize swaps in the row's map. Reflection
		// failures are printed and give null, which callers add to their lists as is.
		T toReturn = null;
		try {
			toReturn = clazz.newInstance();
			toReturn.initialize(contentValues);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	protected <T extends SyncObject> T getItem(Cursor cur) {
		return null;
	}

	////////////////////
	//JSON methods
	////////////////////
	public static Vector<String> jsonFieldsToExcludeOnUpsync() {
		// Columns left out of the upsync payload: identity, event and timestamp columns.
		Vector<String> toReturn = new Vector<String>();
		toReturn.addElement("oid");
		toReturn.addElement("pk");
		toReturn.addElement("event_oid");
		toReturn.addElement("created_at");
		toReturn.addElement("updated_at");
		toReturn.addElement("updated_by");
		return toReturn;
	}

	public static Hashtable<String, String> jsonFieldsToTransformOnUpsync() {
		Hashtable<String, String> toReturn = new Hashtable<String, String>();
		// The coid property is written under the name oid in upsync output.
		toReturn.put("coid", "oid");
		return toReturn;
	}

	public String getRemoteCollectionName() {
		return ObjectJSONSerializer.getRemoteCollectionName(this.getClass());
	}

	public String getRemoteElementName() {
		return ObjectJSONSerializer.getRemoteElementName(this.getClass());
	}

	public String getRemoteCollectionPath() {
		return ObjectJSONSerializer.getRemoteCollectionPath(this.getClass());
	}

	public String getRemoteElementPath() {
		return ObjectJSONSerializer.getRemoteElementPath(this);
	}

	public static String getRemoteSite() {
		return ObjectJSONSerializer.getRemoteSite();
	}

	public static String getSelectedEventOid() {
		return ObjectJSONSerializer.getSelectedEventOid();
	}

	public static String getSharedUserOid() {
		return ObjectJSONSerializer.getSharedUserOid();
	}

	////////////////////
	//UpSyncronization methods
	////////////////////
	public String objectsNeedingUpsyncCreateCriteriaString() {
		// Rows never synced have a null last_sync and count as needing a create.
		return "last_sync is null";	
	}

	public String objectsNeedingUpsyncUpdateCriteriaString() {
		// Rows synced before but edited since count as needing an update; never-synced rows are
		// left to the create criteria.
		return "last_sync is not null and last_sync < updated_at";
	}

	@Override
	public void transformForUpSyncWithInfo(Hashtable<?, ?> info) {
	}

	////////////////
	// Save (insert/update)
	////////////////
	public long save() throws Exception {
		// Each save is stamped with the current time.
		Date updatedAtUTC = new Date();
		return saveWithUpdatedAt(updatedAtUTC);
	}

	public long saveWithUpdatedAt(Date updatedAtUTC) throws Exception {
		//keep track of updated_at at the method level so
		//the value doesn't change during the call.

		//this ensures that the saved object's updated_at matches
		//any related object's updated_at
		
		setUpdatedAt(updatedAtUTC);
		
		//if pk is null, but we DO have an oid
		//lookup pk for oid and sync change to object instance
		if (getId() <= 0L && getOid() != null) {
			// localPkForOid returns -1 when no row has this oid, in which case pk stays 0 and the
			// object is treated as new.
			long pk = SyncObject.localPkForOid(this.getClass(), getOid());
			if (pk != -1L) {
				setId(pk);
			}
		}
		
		//if oid is null, but we DO have a pk
		//lookup oid for pk and sync change to object instance
		if (getId() > 0L && getOid() == null) {
			// If no row has this pk the lookup gives null, and a fresh oid is generated below.
			setOid(localOidForPk(this.getClass(), getId()));
		}

		//if pk is still null, leave it null and log a warning
		if (getId() <= 0L) {
			CCLogger.warn(SyncObject.class.getSimpleName() + " (" + this.getClass() + ") missing pk - doing nothing about it");
		}

		// make sure oid exists
		if (getOid() == null) {
			setOid(OidGenerator.generateOidString());
		}

		if (getEventOid() == null) {
			// A missing event_oid is taken from the selected event, so an event must be selected
			// by now.
			setEventOid(Event.getSelectedEvent().getOid());
		}
		
		//set updated_at before calling update/insert
		setUpdatedAt(updatedAtUTC);

		// update() returns how many rows have this oid; 0 means the row does not exist yet, so
		// created_at gets the same timestamp and the row is inserted. The result is therefore a
		// row count after an update but a row id, or -1, after an insert.
		long toReturn = update();

		if (toReturn == 0) {
			setCreatedAt(updatedAtUTC);

			toReturn = insert();
		}

		return toReturn;
	}

	public long insert() throws Exception {

		long toReturn = -1L;
		// Writes lock DB_MUTEX, which serializes insert, update and delete with each other.
		synchronized (StorageManager.DB_MUTEX) {
			SQLiteDatabase db = StorageManager.getWritableDatabase();
			try {
				// last_sync is passed as the null-column hack so a map with no values still
				// inserts a row. Failures are logged and reported silently and leave -1 as the
				// result instead of throwing.
				toReturn = db.insertOrThrow(EntityMetadata.tableNameForClass(this.getClass()), "last_sync", _contentValues);
			} catch (Exception e) {
				CCLogger.error(SyncObject.class.getSimpleName() + ":insert failed (" + this.getClass() + ") " + e.getMessage());
				
				ErrorReporter.getInstance().handleSilentException(e);
			}
			return toReturn;
		}
	}

	public long delete() {
		synchronized (StorageManager.DB_MUTEX) {
			SQLiteDatabase db = StorageManager.getWritableDatabase();

			// Deletes by oid, not pk, and returns the number of rows removed.
			long toReturn = db.delete(EntityMetadata.tableNameForClass(this.getClass()), "oid = ?", new String[] { getCoid() });
			return toReturn;
		}
	}

	public long update() {
		synchronized (StorageManager.DB_MUTEX) {
			SQLiteDatabase db = StorageManager.getWritableDatabase();

			// Matches by oid and writes every key in the map, so a row is changed only in the
			// columns this object has values or explicit NULLs for.
			long toReturn = db.update(EntityMetadata.tableNameForClass(this.getClass()), _contentValues, "oid = ?",
					new String[] { getCoid() });
			return toReturn;
		}
	}

	public static long localPkForOid(Class<? extends SyncObject> clazz, String oid) {
		long toReturn = -1L;
		// The whole row is loaded only to read its pk; -1 marks not found.
		SyncObject theObject = findFirstByOid(clazz, oid);
		if (theObject != null) {
			toReturn = theObject.getId();
		}
		return toReturn;
	}

	public static String localOidForPk(Class<? extends SyncObject> clazz, long pk) {
		String toReturn = null;
		// The pk is written straight into the criteria text; null when no row matches.
		SyncObject theObject = findFirstByCriteria(clazz, " pk = " + pk);
		if (theObject != null) {
			toReturn = theObject.getOid();
		}
		return toReturn;
	}

	////////////////////
	//Standard Methods
	////////////////////
	public boolean existsInDb() {
		// True only once a pk above 0 is known, either loaded with the row or found by oid in
		// saveWithUpdatedAt.
		return getId() > 0L;
	}
	
	////////////////////
	//Wrapped/mirrored methods from ContentValues class
	////////////////////
	public Object get(String key) {
		return _contentValues.get(key);
	}

	public Boolean getAsBoolean(String key) {
		// Resolves in order: the map's own Boolean conversion (a null value throws on unboxing,
		// which is swallowed and leaves false); if that is false, a string value of exactly "1"
		// counts as true, which covers integer-stored booleans; otherwise false, as for an absent
		// key.
		Boolean b = false;

		if (_contentValues == null) {
			b = false;
		} else {

			boolean isTrue = false;
			try {
				isTrue = _contentValues.getAsBoolean(key);
			} catch (Exception e) {
			}

			if (isTrue) {
				b = isTrue;
			} else if (_contentValues.getAsString(key) != null) {
				b = _contentValues.getAsString(key).equals("1"); //mimick behavior in dealing with db that stores booleans as int
			} else {
				b = false; //default in relation to nil key object
			}

		}
		return b;
	}

	public byte[] getAsByteArray(String key) {
		return _contentValues.getAsByteArray(key);
	}

	public Double getAsDouble(String key) {
		return _contentValues.getAsDouble(key);
	}

	public double getAsDoublePrimitive(String key) {
		Double obj = _contentValues.getAsDouble(key);
		// The primitive getters return 0 for an absent or null value instead of null.
		return obj == null ? 0.0d : obj.doubleValue();
	}

	public Float getAsFloat(String key) {
		return _contentValues.getAsFloat(key);
	}

	public float getAsFloatPrimitive(String key) {
		Float obj = _contentValues.getAsFloat(key);
		return obj == null ? 0.0f : obj.floatValue();
	}

	public Integer getAsInteger(String key) {
		return _contentValues.getAsInteger(key);
	}

	public int getAsIntPrimitive(String key) {
		Integer obj = _contentValues.getAsInteger(key);
		return obj == null ? 0 : obj.intValue();
	}

	public Long getAsLong(String key) {
		return _contentValues.getAsLong(key);
	}

	public long getAsLongPrimitive(String key) {
		Long obj = _contentValues.getAsLong(key);
		return obj == null ? 0L : obj.longValue();
	}

	public String getAsString(String key) {
		return _contentValues.getAsString(key);
	}

	public Date getAsDate(String key) {
		Date toReturn = null;
		// Dates are read back with DATE_FORMATTER_DB, the same formatter put(String, Date) writes
		// with; a string that fails to parse is logged and read as null.
		String stringValue = this.getAsString(key);

		if (stringValue == null) {
			toReturn = null;
		} else {

			try {
				toReturn = DatabaseConstants.DATE_FORMATTER_DB.parse(stringValue);
			} catch (ParseException e) {
				CCLogger.error(this.toString() + ":encountered error " + e.getMessage());
			}
		}

		return toReturn;
	}

	public void put(String key, Boolean value) {
		// Each typed put sends a null value to putNull instead of storing it directly.
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Byte value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, byte[] value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Double value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Float value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Integer value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Long value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Short value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, String value) {
		if (value == null) {
			putNull(key);
		} else {
			_contentValues.put(key, value);
		}
	}

	public void put(String key, Date value) {
		if (value == null) {
			putNull(key);
		} else {
			// Stored as a formatted string so getAsDate can parse it back.
			String formattedDate = DatabaseConstants.DATE_FORMATTER_DB.format(value);
			_contentValues.put(key, formattedDate);
		}
	}

	public void putAll(ContentValues other) {
		if (other != null) {
			// Entries of other overwrite matching keys; a null map is ignored.
			_contentValues.putAll(other);
		}
	}

	protected void putNull(String key) {
		// A null for a key the map lacks is dropped, so update() leaves that column as stored and
		// insert() uses the column default; only a key already present becomes NULL.
		if (_contentValues.containsKey(key)) {
			_contentValues.putNull(key);
		}
	}

	////////////////
	// IUpSyncable Methods
	////////////////

	private String _userOid;

	@Override
	public String getUserOid() {
		return _userOid;
	}

	@Override
	public void setUserOid(String userOid) {
		_userOid = userOid;
	}

	///////////////
	// IJSONSerializable Hooks
	///////////////

	@Override
	public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
		// Base columns with their types for JSON serialization; subclasses call this and append
		// their own entries, which LinkedHashMap keeps after these.
		LinkedHashMap<String, Class<? extends Object>> toReturn = new LinkedHashMap<String, Class<? extends Object>>();
		toReturn.put("pk", Integer.class);
		toReturn.put("oid", String.class);
		toReturn.put("created_at", java.util.Date.class);
		toReturn.put("updated_at", java.util.Date.class);
		toReturn.put("updated_by", String.class);
		toReturn.put("last_sync", java.util.Date.class);
		toReturn.put("event_oid", String.class);
		return toReturn;
	}

	@Override
	public Set<String> propertyNames() {
		// Derived from the type map, so overriding propertyNamesAndTypes is enough to extend it.
		return propertyNamesAndTypes().keySet();
	}
	
	///////////////
	// Entity Relationship Methods
	///////////////

	public List<? extends SyncObject> childObjectsForRelationship(MdEntityRelationship relationship) {
		List<? extends SyncObject> toReturn = null;
		if (relationship != null) {
			// The model class for the child table comes from EntityMetadata; no class means null.
			Class<? extends SyncObject> entityClass = EntityMetadata.modelClassForTableName(relationship.getChildEntityName());
			if (entityClass != null) {
				// Child rows are matched by LIKE on their link column against this object's oid,
				// and an empty result becomes null.
				String query = relationship.getChildColumnName() + " LIKE ?";
				toReturn = SyncObject.findByCriteria(entityClass, query, new String[] { String.valueOf(getOid()) });
				if (toReturn == null || toReturn.size() <= 0)
					toReturn = null;
			}
		}
		return toReturn;
	}

	public List<? extends SyncObject> relatedObjectsThroughJoinTable(MdJoinTable joinTable) {
		List<SyncObject> toReturn = null;
		if (joinTable != null) {
			Class<? extends SyncObject> entityClass = EntityMetadata.modelClassForTableName(joinTable.getTableTwoName());
			if (entityClass != null) {
				
				//get the oid of the foreign key
				String foreignKeyValue = null;
				
				// The join's table-one key column name is turned into a getter name and called on
				// this object by reflection; a failure is logged, and both a failure and a null
				// result fall back to this object's oid.
				String methodName = ClassUtility.getterMethodNameFromName(joinTable.getTableOneKeyColumnName());
				
				try {
					foreignKeyValue = (String) MethodUtils.invokeMethod(this, methodName, (Object[]) null);
				} catch (Exception e) {
					CCLogger.warn(SyncObject.class.getSimpleName() + ":relatedObjectDictionariesThroughJoinTable error (" + e.getClass() + ") " + e.getMessage());
					e.printStackTrace();
				}
				
				if (foreignKeyValue == null) {
					foreignKeyValue = getOid();
				}
				
				//get any join attributes
				String joinReturnColumnsString = joinTable.getJoinAttributeColumnNames();
				if (joinReturnColumnsString == null || joinReturnColumnsString.length() == 0) {
					joinReturnColumnsString = "NULL"; //ensure that malformed sqlite statement is not executed
				}
				
				// The finished query reads: SELECT <attributes or NULL>, <table two>.* FROM <join
				// table> INNER JOIN <table two> on <table two>.<key column> = <join
				// table>.<table-two join column> WHERE <join table>.<table-one join column> LIKE
				// '<foreign key>'.
				StringBuffer joinTableQueryBuffer = new StringBuffer("SELECT ");
				
				// include any join attributes
				// TODO: change to use oid? or return pk and then convert pk to oid?
				// TODO: just putting the raw value in here can end up causing problems by putting in string values that don't need to be in sqlite strings
				//		if returning mixed types - string and integer - just return NULL
				joinTableQueryBuffer.append(joinReturnColumnsString).append(", ");
				
				// include all the fields that we know will exist for the entity table
				joinTableQueryBuffer.append(joinTable.getTableTwoName()).append(".").append("*");
				
				joinTableQueryBuffer.append(" FROM ");
				joinTableQueryBuffer.append(joinTable.getJoinTableName()).append(" INNER JOIN ").append(joinTable.getTableTwoName()).append(" on ");
				joinTableQueryBuffer.append(joinTable.getTableTwoName()).append(".").append(joinTable.getTableTwoKeyColumnName()).append(" = ");
				joinTableQueryBuffer.append(joinTable.getJoinTableName()).append(".").append(joinTable.getTableTwoJoinColumnName());
				joinTableQueryBuffer.append(" WHERE ");
				joinTableQueryBuffer.append(joinTable.getJoinTableName()).append(".").append(joinTable.getTableOneJoinColumnName());
				// The key is quoted and escaped by sqlEscapeString because it is spliced into the
				// SQL text rather than bound as an argument.
				joinTableQueryBuffer.append(" LIKE ").append(DatabaseUtils.sqlEscapeString(String.valueOf(foreignKeyValue)));
				// TODO: order by

				ArrayList<ContentValues> joinReturnObjects = DatabaseUtility.resultsForQuery(joinTableQueryBuffer.toString());
				if (joinReturnObjects != null) {
					for(ContentValues contentValues : joinReturnObjects) {
						if(toReturn == null) {
							toReturn = new ArrayList<SyncObject>();
						}
						
						SyncObject newObject = newItem(entityClass, contentValues);
						toReturn.add(newObject);
					}
				}
			}
		}
		
		return toReturn;
	}
	
	///////////////
	// Asset Related Methods
	///////////////

	public List<Asset> assets() {
		Class<Asset> c = Asset.class;
		String tableName = EntityMetadata.tableNameForClass(this.getClass());
		
		// Assets point at their owner by table name and record oid, and the table name comes from
		// this object's class.
		String criteriaString = " entity_table_name LIKE ?" + " and " + "entity_record_oid = ?";
		String[] criteriaArgs = new String[] { String.valueOf(tableName), String.valueOf(getOid()) };
		
		List<Asset> assets = SyncObject.findByCriteria(c, criteriaString, criteriaArgs);
		
		// An empty result is returned as null, as in the other relation helpers.
		if (assets == null || assets.size() == 0) {
			assets = null;
		}
		
		return assets;
	}

	public List<Asset> assetsOfType(String assetType) {
		Class<Asset> c = Asset.class;
		String tableName = EntityMetadata.tableNameForClass(this.getClass());

		//"%%" is the LIKE operator with a wildcard at the end
		//this takes care of 'IMAGE_MAIN' vs. 'IMAGE_MAIN_BANNER' issue
		String criteriaString = " entity_table_name LIKE ?" + " and " + "entity_record_oid = ? and "
				+ " asset_type LIKE ?";
		// The wildcard suffix makes asset_type a prefix match, so "IMAGE_DETAIL" selects every
		// type that starts with it.
		String[] criteriaArgs = new String[] { String.valueOf(tableName), String.valueOf(getOid()), assetType + "%%" };
		
		List<Asset> assets = SyncObject.findByCriteria(c, criteriaString, criteriaArgs);

		if (assets == null || assets.size() == 0) {
			assets = null;
		}

		return assets;
	}
	
	public Asset firstAssetOfType(String assetType) {
		Class<Asset> c = Asset.class;
		String tableName = EntityMetadata.tableNameForClass(this.getClass());

		//"%%" is the LIKE operator with a wildcard at the end
		//this takes care of 'IMAGE_MAIN' vs. 'IMAGE_MAIN_BANNER' issue
		String criteriaString = " entity_table_name LIKE ?" + " and " + "entity_record_oid = ? and "
				+ " asset_type LIKE ?";
		String[] criteriaArgs = new String[] { String.valueOf(tableName), String.valueOf(getOid()), assetType + "%%" };
		
		// Goes through the limit-1 finder, so the result is null when no asset matches.
		Asset theAsset = SyncObject.findFirstByCriteria(c, criteriaString, criteriaArgs);

		return theAsset;
	}

	public Asset imageMainAsset() {
		// First asset whose type starts with IMAGE_MAIN, or null if there is none.
		return this.firstAssetOfType("IMAGE_MAIN");
	}

	public List<Asset> imageDetailAssets() {
		return this.assetsOfType("IMAGE_DETAIL");
	}

	public Asset imageBannerAsset() {
		return this.firstAssetOfType("IMAGE_BANNER");
	}

	public List<Asset> imageGalleryAssets() {
		return this.assetsOfType("IMAGE_GALLERY");
	}

	public List<Asset> documentAssets() {
		return this.assetsOfType("DOCUMENT");
	}

	public List<Asset> videoAssets() {
		return this.assetsOfType("VIDEO");
	}
}
