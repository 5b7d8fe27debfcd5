package com.pelnenix.swc2012.client.model;

import android.view.View;

/**
 * This class defines a "contract" for classes that will be "delegates" of a TitleBar.
 * 
 */
public interface TitleBarDelegate
{
  /**
   * This method tells the delegate that the visibility of the TitleBar changed. The delegate
   * should adjust the size and scrolling (if any) of its parent layout to make room for or occupy
   * the space freed-up by the TitleBar.
   * 
   */
  public void titleBarVisibilityChanged();
  
  /**
   * This method should return a reference to its view, which must be a subclass of ViewGroup and
   * have additional attribute of "useScrollViewWhenTitleBarScrolls" (i.e., ListView). It gives the
   * delegate a means to discover the layout params of its parent layout, which is useful for
   * collapsing the title bar that "immerses" up under the action bar.
   * 
   */
  public View getParentLayout();
  
}
