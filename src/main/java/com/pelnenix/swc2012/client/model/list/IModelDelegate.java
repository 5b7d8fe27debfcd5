/*
 * Callbacks an IModel's delegates receive on load start, finish, change, failure with a message,
 * and cancellation.
 */
package com.pelnenix.swc2012.client.model.list;

public interface IModelDelegate {

	public void modelDidStartLoad(IModel model);

	public void modelDidFinishLoad(IModel model);

	public void modelDidChange(IModel model);

	public void modelDidFailLoadWithError(IModel model, String error);

	public void modelDidCancelLoad(IModel model);
}
