// Stand-in for the substanceofcode string helper, which no registry serves: a literal split
// that keeps empty tokens.
package com.substanceofcode.utils;

import java.util.ArrayList;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Splits text at every occurrence of delim, taken literally. Empty tokens are kept
     * ("a,,b" gives "a", "", "b"), and "" gives one empty token, so the result is never empty.
     */
    public static String[] split(String text, String delim) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int found = text.indexOf(delim, start);
        while (found >= 0 && delim.length() > 0) {
            parts.add(text.substring(start, found));
            start = found + delim.length();
            found = text.indexOf(delim, start);
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
