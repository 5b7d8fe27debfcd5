/*
 * Holds a URL on a span of text. When the span is clicked inside a TextView, it asks the Navigator
 * singleton to open that URL with the stored context.
 */
package com.pelnenix.swc2012.client.view;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.swc2012.client.Navigator;

/**
 * A simple ClickableSpan that takes as an argument a URL.
 *
 */
public class InternalURLSpan extends ClickableSpan {
    protected final Context _context;
    protected final String _url;
    
    public InternalURLSpan(Context context, String url){
        _context = context;
        _url = url;
    }

    public String getUrl() {
        return _url;
    }

    @Override
    public void onClick(View theView) {
        // Clicks from any view other than a TextView, or with a null URL or context, do nothing.
        if(theView instanceof TextView && _url!=null && _context!=null){
           Navigator.getInstance().openUrl(_url, _context);
        }
    }
    
}
