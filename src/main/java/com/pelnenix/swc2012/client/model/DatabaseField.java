package com.pelnenix.swc2012.client.model;

/**
 * Annotation used to indicate a field belongs to a database column.  The column
 * name should be present in the field annotation.
 *
 */
public @interface DatabaseField
{
	/**
	 * The actual table column name that this model field persists to.
	 * 
	 * @return A string with the database column name this field maps to.
	 */
	String columnName();
	
	/**
	 * Format used for Date fields, based on patterns used in {@link java.text.DateFormat}.
	 * 
	 * @return the date format, empty by default
	 */
	String format() default "";
}
