package com.pelnenix.net.request;

import com.pelnenix.net.response.UrlResponse;

/**
 * Interface to define listener methods for a Url Request.
 */
public interface UrlRequestListener extends ProgressListener {
	/**
	 * UrlRequest.run calls this with response.exception set when the request throws. Anything
	 * thrown from here is printed and swallowed.
	 */
	public void requestDidFail(UrlRequest request, Object context, UrlResponse response) throws Exception;

	public void requestDidFinish(UrlRequest request, Object context, UrlResponse response) throws Exception;
}
