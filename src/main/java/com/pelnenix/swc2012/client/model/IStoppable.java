package com.pelnenix.swc2012.client.model;

/**
 * Used by objects that require a safe shutdown
 * of processes or procedures.
 *
 */
public interface IStoppable {
	/**
	 * Stop processes or procedures associated with
	 * the object that could otherwise continue indefinitely
	 * (e.g. database operations)
	 */
	public void stop();
	/**
	 * Check if <code>stop()</code> has been called
	 * on the stoppable object.
	 * 
	 * @return status   If the object is stopped or not.
	 */
	public boolean isStopped();
}
