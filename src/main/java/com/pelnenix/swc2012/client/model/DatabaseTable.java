package com.pelnenix.swc2012.client.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe a class that will correspond to a database table in the local
 * SQLite database on the device.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
	/**
	 * The table name that this object maps to in the database.
	 * 
	 * @return A string with the database table name this object maps to.
	 */
	String tableName();

}
