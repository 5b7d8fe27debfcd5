/*
 * Base model that keeps a lazily created list of delegates and notifies each of them of load
 * events by method name through CollectionHelper. Every did method passes this model, and the
 * error variant also passes the error text. Subclasses must supply isEmpty and loadWithMore. The
 * load-status queries default to a model that is loaded and current.
 */
package com.pelnenix.swc2012.client.model.list;

import com.pelnenix.swc2012.client.helper.CollectionHelper;

import java.util.Vector;

public abstract class Model implements IModel {
	/**
	 * Integer state codes from 0 to 5; _state starts at MODEL_STATE_EMPTY.
	 */
	public static int MODEL_STATE_EMPTY = 0;
	public static int MODEL_STATE_NEEDS_RELOAD = 1;
	public static int MODEL_STATE_LOADING = 2;
	public static int MODEL_STATE_LOADED = 3;
	public static int MODEL_STATE_ERROR = 4;
	public static int MODEL_STATE_UPDATING = 5;

	Vector<IModelDelegate> _delegates = null;
	int _state = MODEL_STATE_EMPTY;

	/**
	 * Creates the vector on first use. The did methods pass the raw field, which stays null until
	 * this method or addDelegate has run.
	 */
	public Vector<IModelDelegate> delegates() {
		if (_delegates == null) {
			_delegates = new Vector<IModelDelegate>();
		}
		return _delegates;
	}

	public void didStartLoad() {
		CollectionHelper.performMethodWithObject(_delegates, "modelDidStartLoad", this);
	}

	public void didFinishLoad() {
		CollectionHelper.performMethodWithObject(_delegates, "modelDidFinishLoad", this);
	}

	public void didFailLoadWithError(String error) {
		// The delegate method receives two arguments, this model and the error string.
		CollectionHelper.performMethodWithObjects(_delegates, "modelDidFailLoadWithError", new Object[] { this, error });
	}

	public void didCancelLoad() {
		CollectionHelper.performMethodWithObject(_delegates, "modelDidCancelLoad", this);
	}

	public void didChange() {
		CollectionHelper.performMethodWithObject(_delegates, "modelDidChange", this);
	}

	public void addDelegate(IModelDelegate delegate) {
		delegates().add(delegate);
	}

	public void removeDelegate(IModelDelegate delegate) {
		// Vector.remove drops only the first equal entry, and addDelegate accepts duplicates.
		delegates().remove(delegate);
	}

	public boolean isLoaded() {
		return true;
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isOutdated() {
		return false;
	}

	public abstract boolean isEmpty();

	public abstract void loadWithMore(boolean more);
}
