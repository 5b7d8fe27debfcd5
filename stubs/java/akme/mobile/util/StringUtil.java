// Stand-in for the akme mobile string helpers, which no registry serves: literal (non-regex)
// replacement, blank test and character count, as the app calls them.
package akme.mobile.util;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Replaces every occurrence of find in text with repl. find is taken literally, so "{" or
     * ".class" need no escaping. An empty find leaves the text as it is.
     */
    public static String replaceAll(String text, String find, String repl) {
        if (text == null || find == null || find.length() == 0) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int start = 0;
        int found = text.indexOf(find, start);
        while (found >= 0) {
            result.append(text, start, found).append(repl);
            start = found + find.length();
            found = text.indexOf(find, start);
        }
        result.append(text, start, text.length());
        return result.toString();
    }

    /**
     * True for null, the empty string or a string of whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The number of times c occurs in text; 0 for null.
     */
    public static int count(String text, char c) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }
}
