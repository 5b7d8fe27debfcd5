/*
 * Holds two date pattern strings and one SimpleDateFormat built once, at class initialization,
 * from DATE_FORMAT_DB, a 24-hour pattern without a zone.
 */
package com.pelnenix.util;

import java.text.SimpleDateFormat;

public class DatabaseConstants {

	public static final String DATE_FORMAT_DEFAULT = "yyyy.MM.dd G 'at' hh:mm:ss z";
	public static final String DATE_FORMAT_DB = "yyyy-MM-dd HH:mm:ss";
	public static final SimpleDateFormat DATE_FORMATTER_DB = new SimpleDateFormat(DATE_FORMAT_DB);
	
}
