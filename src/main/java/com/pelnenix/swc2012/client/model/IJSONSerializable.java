package com.pelnenix.swc2012.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This interface is for the serializing and deserializing to/from JSON.
 * It provides an order and a way of referring to what type of data each field is so that
 * the serializer/deserializer can work appropriately.
 *
 */
public interface IJSONSerializable
{
	Class<? extends Object> propertyType    (String propertyName);
	Set<String>             propertyNames   ();
	/**
	 * Map order is the field order for the serializer. In the model classes, propertyNames and
	 * propertyType read from this map.
	 */
	LinkedHashMap<String, Class<? extends Object>> propertyNamesAndTypes();
}
