package com.pelnenix.swc2012.client.model;

import android.view.View;

public interface ITitleBarController
{
    public void startActivityIndicator();
    public void stopActivityIndicator();

    public void setTitleBarTitle(String title);
    public String setTitleBarTitleFromParameters();

    /**
     * The View argument gives this the signature Android requires for an onClick handler named in
     * a layout.
     */
    public void navigateHome(View homebtn);

    /**
     * Determines whether we want to display the title bar at all.
     */
    public void showTitleBar();
    public void hideTitleBar();

    public void hideWindowTitleBar();

}
