package com.pelnenix.swc2012.client.model;

/**
 * This interface asks an object to return a human-readable, displayable
 * name that UI components can place on a screen.  For placement in
 * header or footer components, there will be a (preferably short)
 * maximum length, but the interface has no way of enforcing that.
 *
 */
public interface IDisplayable
{
	
	/**
	 * Return a human-readable, displayable name that UI components can place
	 * on a screen, for example in a header or footer component.
	 * 
	 * @return string name for display on a screen
	 */
	public String displayName();

}
