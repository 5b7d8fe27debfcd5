/*
 * Static helpers for splitting, joining and reshaping strings and paths, with no shared state.
 * componentsSeparatedByString tokenizes text and feeds lastPathComponent and
 * localeComponentFromLocalizedDbUrl. The three componentsJoinedByString overloads do the reverse:
 * each appends a delimiter after every element and then trims the final one. isNullOrEmpty, which
 * counts whitespace-only text as empty, guards both path readers, while chomp, capitalize, camel
 * casing, URL encoding and stream reading stand alone.
 */
package com.pelnenix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for dealing specifically with Strings.
 */
public class StringUtility {

    /**
     * StringTokenizer treats every character of delimiterString as a separate delimiter, so "a,;b"
     * with ",;" gives [a, b], and runs of delimiters yield no empty tokens. A null or zero-length
     * source returns null, not an empty Vector.
     */
    public static Vector<String> componentsSeparatedByString(String source, String delimiterString) {

        Vector<String> components = null;
	    if (source != null && source.length() > 0) {

			components = new Vector<String>();
			StringTokenizer etEnum = new StringTokenizer(source, delimiterString);
			while (etEnum.hasMoreElements()) {

				String component = (String)etEnum.nextElement();
				if (component != null && component.length() > 0) {
					components.addElement(component);
				}
			}
	    }

        return components;
    }


    /**
     * Gets the last piece of a path
     * e.g. "/this/is/the/last" => "last"
     */
    public static String lastPathComponent( String inPath ) {
        String retval = null;

        // isNullOrEmpty also rejects whitespace-only paths, and a path with no "/" returns null
        // rather than itself, so "file" gives null.
        if ( ! isNullOrEmpty(inPath) ) {

            if ( inPath.contains("/") ) {

                Vector<String> vComponents = componentsSeparatedByString(inPath,"/");
                // A path of only slashes such as "///" gives an empty Vector and leaves retval
                // null; a trailing slash is ignored, so "/a/b/" returns "b".
                if ( vComponents != null && vComponents.size() >= 1 ) {
                    Object o = vComponents.lastElement();
                    retval = (String) o;
                }

            }
        }

        return retval;
    }

    /**
     * Each element is appended followed by the delimiter, then the last delimiter is cut off:
     * ["a","b"] with "," builds "a,b,", and deleting from 4-1=3 to 4 leaves "a,b". A null element
     * is appended as "null". A null or empty Vector, or a null delimiter, returns null.
     */
    public static String componentsJoinedByString(Vector<String> vComponents, String delimiterString) {

        String retval = null;
        if (vComponents != null && vComponents.size() != 0 && delimiterString != null) {

            StringBuffer sb = new StringBuffer();

            int iStringCount = vComponents.size();
            for (int i=0; i<iStringCount; i++) {

                String theString = vComponents.elementAt(i);
                sb.append(theString + delimiterString);
            }

            int delStart = sb.length() - delimiterString.length();
            int delEnd = sb.length();

            sb.delete(delStart, delEnd);
            retval = sb.toString();
        }

        return retval;
    }

    /**
     * Same append-then-trim join as the Vector overload, iterating any List.
     */
    public static String componentsJoinedByString(List<String> vComponents, String delimiterString) {

        String retval = null;
        if (vComponents != null && vComponents.size() != 0 && delimiterString != null) {

            StringBuffer sb = new StringBuffer();

            for (String theString : vComponents) {

                sb.append(theString + delimiterString);
            }

            int delStart = sb.length() - delimiterString.length();
            int delEnd = sb.length();

            sb.delete(delStart, delEnd);
            retval = sb.toString();
        }

        return retval;
    }

    /**
     * Same append-then-trim join over an array; with an empty delimiter the final delete removes
     * nothing.
     */
    public static String componentsJoinedByString(String[] components, String delimiterString) {

        String retval = null;
        if (components!= null && components.length != 0 && delimiterString != null) {

            StringBuffer sb = new StringBuffer();


            for(int i=0; i<components.length; i++) {

                sb.append(components[i] + delimiterString);
            }

            int delStart = sb.length() - delimiterString.length();
            int delEnd = sb.length();

            sb.delete(delStart, delEnd);
            retval = sb.toString();

        }

        return retval;
    }



    /**
     * Only the first character is uppercased and the rest is kept as is, so "hELLO" becomes
     * "HELLO"; null and "" come back unchanged.
     */
    public static String capitalize( String theString ) {
        if ( theString != null ) {
            int n = theString.length();
            if ( n != 0 ) {
                StringBuffer buf = new StringBuffer(n);
                buf.append( Character.toUpperCase( theString.charAt(0) ) );
                buf.append( theString.substring(1) );
                theString = buf.toString();
            }
        }

        return theString;
    }



    /**
     * If there is a line terminator on the end of the string, removes it.
     * If there isn't one, no effect.
     * If there are 100 \n's at the end, only one is removed.
     * @return or null if input is null
     */
    public static String chomp(String hasTerminator) {

        if (hasTerminator != null && !"".equals(hasTerminator)) {

            char lastChar = hasTerminator.charAt(hasTerminator.length() -1 );
            // A lone trailing "\r" is removed without looking further back.
            if (lastChar == '\r') {

                hasTerminator = hasTerminator.substring(0, hasTerminator.length() - 1);
            }
            else if (lastChar == '\n') {

                // After a trailing "\n" is removed, one "\r" right before it goes too, so "x\r\n"
                // becomes "x", while "x\n\n" only becomes "x\n".
                hasTerminator = hasTerminator.substring(0, hasTerminator.length() - 1);
                if (!"".equals(hasTerminator)) {
                    lastChar = hasTerminator.charAt(hasTerminator.length() - 1);
                    if (lastChar == '\r') {

                        hasTerminator = hasTerminator.substring(0, hasTerminator.length() - 1);
                    }
                }
            }
        }

        return hasTerminator;
    }

    /**
     * Adds a path separator ("/") and a path component to a path
     */
    public static String stringByAddingPathComponent(String fileName, String theString) {

        // If either argument is null, fileName is returned unchanged. Examples: "dir/" plus "f"
        // gives "dir/f", "" plus "f" gives "f", "dir" plus "f" gives "dir/f"; a leading "/" on
        // theString is kept, so "dir/" plus "/f" gives "dir//f".
        if (fileName != null && theString != null) {

            if (fileName.endsWith("/")) {

                fileName = fileName + theString;
            }
            else if (fileName.length() == 0) {

                fileName = theString;
            }
            else {

                fileName = fileName + "/" + theString;
            }
        }

        return fileName;
    }




    public static String stringByAddingPercentEscapes( String theString ) {

        if ( theString == null ) {
            return null;
        }

        String retval = theString;
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20", and "/"
            // becomes "%2F".
            retval = URLEncoder.encode( theString, "utf-8" );
        } catch ( UnsupportedEncodingException e ) {
            // On this exception the unencoded input is returned after the warning.
            CCLogger.warn( "Couldn't encode "+theString );
        }
        return retval;
    }

    public static String convertStreamToString(java.io.InputStream is) {

        // The reader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // Every line gets "\n" back, so "\r\n" endings become "\n" and the last line gains
                // a newline even if the stream had none. On an IOException the text read so far is
                // returned.
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
        }
        return sb.toString();
    }


    /**
     * Returns the path component following "client_databases" in a localized database URL.
     */
    @Deprecated
    public static String localeComponentFromLocalizedDbUrl(String localizedDBUrl) {

	    String retval = null;

	    if (isNullOrEmpty(localizedDBUrl)) {

		    return null;
	    }

	    // Example: "files/client_databases/fr/app.db" splits into [files, client_databases, fr,
	    // app.db], and the component after the marker, "fr", is returned.
	    Vector<String> components = componentsSeparatedByString(localizedDBUrl, "/");

	    String DB_LOCALIZATION_PATH_COMPONENT_BEFORE_DB_LOCALE = "client_databases";
	    int indexOfPathComponentBeforeDbLocale = components.indexOf(DB_LOCALIZATION_PATH_COMPONENT_BEFORE_DB_LOCALE);

	    // When the marker is absent, indexOf returns -1, so the first component is returned.
	    retval = components.get(indexOfPathComponentBeforeDbLocale + 1);

	    return retval;
    }

    public static boolean isNullOrEmpty(String testString) {
	    // Text is trimmed before measuring, so "  " counts as empty.
	    return (testString == null || testString.trim().length() == 0);
    }

    /**
     * value must not be null, since toLowerCase is called on it. Words split on "_" are
     * lowercased, then capitalized from the first or second word: "USER_FIRST_NAME" gives
     * "userFirstName" when firstLetterLower is true and "UserFirstName" when false.
     * StringUtils.split drops empty tokens, so doubled underscores add nothing.
     */
    public static String toCamelCase(String value, boolean firstLetterLower) {
        String[] split = StringUtils.split(value.toLowerCase(), "_");
        for (int i = firstLetterLower ? 1 : 0; i < split.length; i++) {
            split[i] = StringUtils.capitalize(split[i]);
        }
        return StringUtils.join(split);
    }


	public static boolean startsWithIgnoreCase(String testString, String startString) {

		boolean retval = false;

		if (testString != null && startString != null) {
			// Both strings are lowercased with the default locale before comparing; a null for
			// either returns false.
			retval = testString.toLowerCase().startsWith(startString.toLowerCase());
		}

		return retval;
	}

}
