package com.pelnenix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A URL string, with UTF-8 form encoding helpers.
 */
public class Url {

    private final String _url;

    public Url(String url) {
        _url = url;
    }

    /**
     * The scheme, the text before the first ':' (e.g. "nx" for "nx://home"), or null when the
     * string has none.
     */
    public String getScheme() {
        if (_url == null) {
            return null;
        }

        int colon = _url.indexOf(':');
        if (colon <= 0 || !Character.isLetter(_url.charAt(0))) {
            return null;
        }
        for (int i = 1; i < colon; i++) {
            char c = _url.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                return null;
            }
        }
        return _url.substring(0, colon);
    }

    /**
     * UTF-8 form encoding; null gives null.
     */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CCLogger.error("Url:encode failed " + e.getMessage());
            return s;
        }
    }

    /**
     * UTF-8 form decoding; null gives null, and a malformed string is returned as it is.
     */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CCLogger.error("Url:decode failed " + e.getMessage());
            return s;
        } catch (IllegalArgumentException e) {
            CCLogger.warn("Url:decode malformed " + s);
            return s;
        }
    }
}
