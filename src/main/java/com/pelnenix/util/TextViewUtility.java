/*
 * Fills Android TextViews with formatted or linked text. setTextWithHtml flattens whitespace and
 * sends text that looks like markup through Html.fromHtml. The img tags in that markup are
 * resolved by the shared CcImageGetter, which fetches each image to a local file through
 * FileCacheHelper and wraps it in a drawable. setTextWithInternalUrl turns a whole text into one
 * InternalURLSpan. stripUnderlines swaps the URLSpans already present for URLSpanNoUnderline
 * spans, so it only has effect after text is set.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pelnenix.swc2012.client.ApplicationDelegate;
import com.pelnenix.swc2012.client.helper.FileCacheHelper;
import com.pelnenix.swc2012.client.view.InternalURLSpan;

import java.io.IOException;

public class TextViewUtility {


    /**
     * One stateless instance serves every setTextWithHtml call.
     */
    protected static final CcImageGetter _imageGetter = new CcImageGetter();

    public static void setTextWithHtml(TextView textView, String text) {

        if (text != null) {

            // all newlines and tabs are removed
            text = text.replaceAll("\n"," ");
            // Tabs are deleted outright, unlike newlines, which became spaces, so "a\tb" becomes
            // "ab".
            text = text.replaceAll("\t","");
            // Only text holding both "<" and ">" is parsed as HTML. Other text is shown literally,
            // so an entity like "&amp;" stays as typed.
            if (text.contains("<") && text.contains(">")) {
                // use the custom ImageGetter
                Spanned theText = Html.fromHtml(text,_imageGetter,null);
                textView.setText(theText);
                // LinkMovementMethod makes the anchor spans produced by the parser respond to
                // taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {

                textView.setText(text);
            }
        }
    }

    public static void setTextWithInternalUrl(Context context, TextView textView, String text, String internalUrl) {

	    if (text != null) {

		    SpannableString internalUrlSpannableString = new SpannableString(text);
		    InternalURLSpan internalUrlSpan = new InternalURLSpan(context, internalUrl);
		    int start = 0;
		    int end = text.length();

		    // The span runs from 0 to text.length(), so the whole text is one link;
		    // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside it.
		    internalUrlSpannableString.setSpan(internalUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		    textView.setText(internalUrlSpannableString);
		    textView.setMovementMethod(LinkMovementMethod.getInstance());
	    }
    }

    public static void stripUnderlines(TextView textView) {
        // The cast below needs the TextView to hold spannable text, such as the result of
        // Html.fromHtml or a SpannableString; whitespace-only text is skipped.
        if ( ! StringUtility.isNullOrEmpty(textView.getText().toString()) ) {
            Spannable s = (Spannable)textView.getText();
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span: spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                // Each span's range is read before removal and given to the replacement with the
                // same URL; the new span is set with flags 0 instead of the original flags.
                s.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                s.setSpan(span, start, end, 0);
            }
            textView.setText(s);
        }
    }


    /**
     * Custom ImageGetter to handle images in Html.fromHtml() calls
     */
    private static class CcImageGetter implements Html.ImageGetter {

        public CcImageGetter() {

        }
        /**
         * The image is fetched synchronously, so the thread running Html.fromHtml waits for the
         * download. A failed fetch logs the URL and returns null.
         */
        @Override
        public Drawable getDrawable(String url) {

            Drawable theDrawable = null;

            String fileName = null;
            try {
                // get the file..
                fileName = FileCacheHelper.getInstance().synchronouslyFetchRemoteFileToLocal(url);

            } catch (IOException e) {
                CCLogger.log("Couldn't get file: " + url);
            }


            if (fileName == null) {
                return theDrawable;
            } else {
                
                Resources r = ApplicationDelegate.getContext().getResources();
                theDrawable = new BitmapDrawable(r, fileName);
                // Bounds are set to the bitmap's intrinsic size so the drawable has a drawable
                // area when placed inline.
                theDrawable.setBounds(0, 0, theDrawable.getIntrinsicWidth(), theDrawable.getIntrinsicHeight());
                
                return theDrawable;
            }
        }
    };

}
