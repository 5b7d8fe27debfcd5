/*
 * Declares one no-argument callback, splashControllerDidExpire, for implementers.
 */
package com.pelnenix.swc2012.client.controller.home;

public interface SplashControllerDelegate {
    public void splashControllerDidExpire();
}
