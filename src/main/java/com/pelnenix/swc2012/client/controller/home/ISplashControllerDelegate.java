/*
 * Declares a single callback that receives the reporting SplashController.
 */
package com.pelnenix.swc2012.client.controller.home;

public interface ISplashControllerDelegate {
	public void splashControllerDidExpire(SplashController controller);
}
