package com.pelnenix.net.response;

/**
 * What a UrlRequest reports to its listener: the content type and charset of the response, or the
 * exception that stopped the request.
 */
public class UrlResponse {
    public Exception exception = null;
    public String charset = null;
    public String contentType = null;

    public UrlResponse() {
    }

    @Override
    public String toString() {
        return "UrlResponse[contentType=" + contentType + ", charset=" + charset + ", exception=" + exception + "]";
    }
}
