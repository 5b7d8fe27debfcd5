/*
 * Adds no members to Map and carries the same table name annotation, so it has Map's columns,
 * accessors and setting lookups against the maps table.
 */
package com.pelnenix.swc2012.client.model;

import com.pelnenix.swc2012.client.model.DatabaseTable;

@SuppressWarnings("unchecked")
@DatabaseTable(tableName = Map.TABLE_NAME)
public class NXWMap extends Map {

}
