/*
 * Models a note attached to another record, plus the note's own text, all kept as strings in the
 * inherited SyncObject store. The other record is identified by a pair of values: its table name
 * and its oid. propertyNamesAndTypes appends these three keys after the inherited ones, and
 * propertyNames and propertyType rebuild that map on every call.
 * createNoteWithTableNameAndEntityOidAndText builds a new instance by calling the setters.
 */
package com.pelnenix.swc2012.client.model;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Set;

@DatabaseTable(tableName = Note.TABLE_NAME)
public class Note extends SyncObject {

	public Note(){}
	
	/**
	 * Fills a new note from existing column values through the inherited initialize.
	 */
	public Note(ContentValues values) {
		initialize(values);
	}
	
	public static final String TABLE_NAME = "notes";

	/**
	 * Together with entity_record_oid this names the target record; neither value alone identifies
	 * it.
	 */
	public static final String COL_ENTITY_TABLE_NAME = "entity_table_name";
	public static final String COL_ENTITY_RECORD_OID = "entity_record_oid";	
	public static final String COL_NOTE_TEXT = "note_text";
	
    @Override
    public LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes() {
        // LinkedHashMap keeps insertion order, so the inherited keys come first and these three
        // follow in the order listed.
        LinkedHashMap<String, Class<? extends Object>> toReturn = super.propertyNamesAndTypes();
        
        toReturn.put(COL_ENTITY_TABLE_NAME, String.class);
        toReturn.put(COL_ENTITY_RECORD_OID, String.class);
        toReturn.put(COL_NOTE_TEXT, String.class);

        return toReturn;
    }

    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }
    
    /**
     * Returns null for a name that is not in the map, because LinkedHashMap.get returns null for a
     * missing key.
     */
    @Override
    public Class<? extends Object> propertyType(String propertyName) {
        return this.propertyNamesAndTypes().get(propertyName);
    }
    
    /**
     * Goes through the same setters other callers use, so each value lands under the column name
     * that propertyNamesAndTypes declares.
     */
    public static Note createNoteWithTableNameAndEntityOidAndText(String entityTableName, String entityOid, String text) {
    	Note n = new Note();
    	n.setEntityTableName(entityTableName);
    	n.setEntityRecordOid(entityOid);
    	n.setNoteText(text);
    	
    	return n;
    }
    
    public static Note noteWithTableNameAndEntityOid(String tableName, String entityOid) {
		return null;
    }
    
    public String getEntityTableName() {
		return getAsString(COL_ENTITY_TABLE_NAME);
	}
    
    public void setEntityTableName(String entityTableName) {
    	put(COL_ENTITY_TABLE_NAME, entityTableName);
	}
    
    public String getEntityRecordOid() {
		return getAsString(COL_ENTITY_RECORD_OID);
	}
	
	public void setEntityRecordOid(String entityRecordOid) {
		put(COL_ENTITY_RECORD_OID, entityRecordOid);
	}
	
	public String getNoteText() {
		return getAsString(COL_NOTE_TEXT);
	}

	public void setNoteText(String noteText) {
		put(COL_NOTE_TEXT, noteText);
	}

}
