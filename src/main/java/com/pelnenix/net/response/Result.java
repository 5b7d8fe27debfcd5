package com.pelnenix.net.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parsed JSON response content, with its root a JSONObject or a JSONArray.
 */
public class Result {
    private final Object _root;

    private Result(Object root) {
        _root = root;
    }

    /**
     * Parses the content as JSON. The content type (which may carry "; charset=...") is only
     * reported when the content can't be parsed.
     * @throws ResultException when the content is null or not a JSON object or array
     */
    public static Result fromContent(String content, String contentType) throws ResultException {
        if (content == null) {
            throw new ResultException("Result:no content (" + contentType + ")", null);
        }

        Object root;
        try {
            root = new JSONTokener(content).nextValue();
        } catch (JSONException e) {
            throw new ResultException("Result:can't parse " + contentType + " content: " + e.getMessage(), e);
        }

        if (!(root instanceof JSONObject) && !(root instanceof JSONArray)) {
            throw new ResultException("Result:" + contentType + " content is not a JSON object or array", null);
        }

        return new Result(root);
    }

    /**
     * The root JSONObject or JSONArray.
     */
    public Object getObject() {
        return _root;
    }

    /**
     * The value for key in the root object as a string, or null when the root is not an object or
     * the key is missing or null.
     */
    public String getAsString(String key) {
        if (!(_root instanceof JSONObject)) {
            return null;
        }

        JSONObject rootObject = (JSONObject) _root;
        if (key == null || rootObject.isNull(key)) {
            return null;
        }
        return String.valueOf(rootObject.opt(key));
    }

    @Override
    public String toString() {
        return _root.toString();
    }
}
