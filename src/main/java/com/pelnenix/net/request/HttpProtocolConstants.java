package com.pelnenix.net.request;

/**
 * Shared constants related to http protocol support.
 */
public class HttpProtocolConstants {
	/** HTTP Request header name for accepted response format */
	public static final String HEADER_ACCEPT = "Accept";
	
	/** HTTP Response header name for content type of result  */
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
}
