package com.pelnenix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Container for collection of named string properties.
 */
public class Properties {

    // Instance variables
    private Hashtable<String, String> _properties = new Hashtable<String, String>();

    /**
     * Creates properties object and reads the resource at filePath.
     * The read contents are not stored in the returned object.
     *
     * @param filePath  file url from which the file can be loaded
     */
    public static Properties loadProperties(String filePath) throws IOException {
        Properties result = new Properties();

        // getResourceAsStream returns null for a missing resource, and the InputStreamReader
        // constructor then throws NullPointerException.
        InputStream stream = result.getClass().getResourceAsStream(filePath);

        // Decodes with the platform default charset.
        InputStreamReader reader = new InputStreamReader(stream);

        StringBuffer sBuf = new StringBuffer();
        char buff[] = new char[1024];

        // read returns the number of chars filled, or -1 at end of stream, so only that count is
        // appended.
        for (int pos = reader.read(buff, 0, 1024); pos != -1; pos = reader.read(buff, 0, 1024))
        {
            sBuf.append(buff, 0, pos);
        }

        reader.close();

        return result;
    }

    public void setProperty(String key, String val) {
        // Hashtable throws NullPointerException on a null key or value.
        _properties.put(key, val);
    }

    public String getProperty(String key) {
        return _properties.get(key);
    }

    public int getPropertyCount() {
        return _properties.size();
    }

    public Enumeration<String> getEnumeratedNames () {
        return _properties.keys();
    }

    /**
     * Names come back in Hashtable enumeration order, not insertion order.
     */
    public String [] getPropertyNames () {
        String [] result = new String [_properties.size ()];
        int index = 0;
        Enumeration<String> keys = _properties.keys ();
        while (keys.hasMoreElements ())
        {
            result [index] = keys.nextElement ();
            index++;
        }
        return result;
    }
}
