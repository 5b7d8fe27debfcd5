package com.pelnenix.swc2012.client.model;

/**
 * Callbacks for an operation that reports whether it
 * succeeded or failed.
 *
 */
public interface ISuccessFailure {

	/**
	 * Called when the operation succeeds; onFailure reports the failing case.
	 */
	public void onSuccess();
	public void onFailure();

}
