/*
 * Callbacks BannerManager's timer task makes on its delegate: bannersUpdated when the list
 * changed, then bannerTimerFired on each tick whose query succeeds.
 */
package com.pelnenix.swc2012.client.controller.notification;

/**************************************************************************
 *
 *	IBannerManagerDelegate
 *
 *	Interface for receiving delegate callbacks
 *
 *************************************************************************/
public interface IBannerManagerDelegate
{
    public void bannerTimerFired(BannerManager bannerManager);
    public void bannersUpdated(BannerManager bannerManager);
}
