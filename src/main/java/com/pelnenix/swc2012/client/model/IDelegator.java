package com.pelnenix.swc2012.client.model;

/**
 * The purpose of this interface is to make it easy and consistent for objects to handle
 * having an arbitrary delegate.
 *
 */
public interface IDelegator
{

	/**
	 * Tells the caller which object is registered as a delegate.
	 * 
	 * @return the delegate.
	 */
	public Object delegate();
	
	/**
	 * Register an object as the delegate for this object.
	 * 
	 * @param delegate the object to register as delegate
	 */
	public void    setDelegate(Object delegate);
	
}
