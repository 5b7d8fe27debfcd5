package com.pelnenix.net.request;

/**
 * The body of a POST: its parts and, for a multipart body, the boundary (null otherwise).
 */
public class PostData {
    private final Part[] _parts;
    private final String _boundary;

    public PostData(Part[] parts, String boundary) {
        _parts = parts;
        _boundary = boundary;
    }

    public Part[] getParts() {
        return _parts;
    }

    public String getBoundary() {
        return _boundary;
    }
}
