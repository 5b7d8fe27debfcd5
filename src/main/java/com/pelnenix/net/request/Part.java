/*
 * Pairs the required bytes of one multipart body part with optional header arguments; null data is
 * rejected, null headers are accepted.
 */
package com.pelnenix.net.request;

/**
 * A part of a multi-part post.
 */
public class Part {
	private final Arg[]  headers;
	private final byte[] content;

	public Part(byte[] data, Arg[] headers) {
		if(data == null)
			throw new IllegalArgumentException("part data must be supplied");

		content = data;
		this.headers = headers;
	}

	public byte[] getData() {
		return content;
	}

	public Arg[] getHeaders() {
		return headers;
	}
}
