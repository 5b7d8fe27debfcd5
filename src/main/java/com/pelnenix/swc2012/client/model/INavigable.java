package com.pelnenix.swc2012.client.model;

/**
 *
 * This interface defines the methods needed to navigate
 * to a page.
 *
 */
public interface INavigable
{

	/**
	 * Returns the URL used to navigate to the page.
	 */
	public String getUrl();

	/**
	 * Set the URL that is used to navigate to a page.
	 *
	 * @param url
	 */
	public void setUrl(String url);


}
