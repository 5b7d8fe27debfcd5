package com.pelnenix.net.request;

/**
 * Interface for monitoring progress of large data transmissions
 */
public interface ProgressListener {
	/**
	 * Progress feedback for receiving the response of a request
	 * 
	 * @param context request context
	 * @param received total number of bytes received
	 * @param total total number of bytes that must be sent/received
	 */
	public void readProgress(Object context, int received, int total);

	/**
	 * Progress feedback while sending the body content of a request
	 * 
	 * @param context request context
	 * @param sent total number of bytes sent
	 * @param total total number of bytes that must be sent
	 */
	public void writeProgress(Object context, int sent, int total);
}
