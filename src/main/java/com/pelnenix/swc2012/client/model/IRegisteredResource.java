package com.pelnenix.swc2012.client.model;

/**
 * Defines methods for objects that require local management of resource downloads.
 *
 */
public interface IRegisteredResource
{

	/**
	 * This method should reliably return true or false whether the receiver requires
	 * the registration of its resources.
	 *
	 * @return whether registration is needed
	 */
	public boolean needsRegistration();
	
	/**
	 * This method should toggle what is returned in {@link #needsRegistration()}.  It can be used
	 * by objects to force that the resources be (re)installed.
	 *
	 * @param needsRegistration
	 */
	public void    setNeedsRegistration(boolean needsRegistration);
	
}
