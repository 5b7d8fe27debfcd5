package com.pelnenix.swc2012.client.view.map;

import android.graphics.Rect;

/**
 * An item shown by an ItemizedOverlay: a title, a snippet and the rectangle it marks, in map
 * pixels at zoom level 0. The marker stands on the centre of the rectangle.
 */
public class OverlayItem {

    protected String mTitle;
    private final String _snippet;
    private final Rect _anchorRect;

    public OverlayItem(final String aTitle, final String aSnippet, final Rect anchorRect) {
        mTitle = aTitle;
        _snippet = aSnippet;
        _anchorRect = anchorRect;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return _snippet;
    }

    /**
     * @return the marked rectangle in map pixels at zoom level 0; may be null
     */
    public Rect getAnchorRect() {
        return _anchorRect;
    }
}
