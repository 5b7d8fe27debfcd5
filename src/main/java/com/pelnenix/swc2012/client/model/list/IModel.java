/*
 * Contract for a model that reports its loading, outdated, empty and loaded states and exposes its
 * IModelDelegate listeners.
 */
package com.pelnenix.swc2012.client.model.list;

import java.util.Vector;

public interface IModel {
	
	public boolean isLoading();
	
	public boolean isOutdated();
	
	public boolean isEmpty();
	
	public boolean isLoaded();

	public Vector<IModelDelegate> delegates();
	
	public void loadWithMore(boolean more);
}
