package com.pelnenix.net.request;

/**
 * A key and value pair: a form argument or a header line.
 */
public class Arg {
    private final String _key;
    private final String _value;

    public Arg(String key, String value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }
}
