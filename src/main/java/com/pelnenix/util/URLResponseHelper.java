package com.pelnenix.util;

import com.pelnenix.net.response.Result;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class URLResponseHelper {

    private static final String ERROR_KEY = "error";
    private static final String MESSAGE_KEY = "message";

    /**
     * Parses a HttpResponse object for the Cloud Error and returns whether or not the response contains an error.
     * Collected error information is passed on to CCLogger.
     * @param savetoLogs
     * @return boolean
     */
    public static boolean parseError(HttpResponse resp, boolean savetoLogs) {
        boolean contains_error = false;
        String messageToLog = "";

        // A missing status line counts as status 0 and goes down the error path.
        int statusCode = resp.getStatusLine() == null ? 0 : resp.getStatusLine().getStatusCode();

        // Any status but 200, including other 2xx codes, is checked for an error body.
        if (statusCode != HttpStatus.SC_OK) {
            HttpEntity entity = resp.getEntity();
            // With no body, the method returns false even for an error status.
            if (entity != null) {
                try {
                    // This consumes the entity, so the caller cannot read the body again
                    // afterwards.
                    String content = EntityUtils.toString(entity);
                    Header contentTypeHeader = entity.getContentType();
                    // A missing content type is treated as JSON.
                    String contentType = contentTypeHeader == null ? "application/json" : contentTypeHeader.getValue();
                    // presume it's json..
                    Result result = Result.fromContent(content, contentType);
                    String errorType = result.getAsString(ERROR_KEY);
                    if (!StringUtility.isNullOrEmpty(errorType)) {
                        String errorMessage = result.getAsString(MESSAGE_KEY);
                        messageToLog = "URLResponseHelper:encountered status code "+statusCode+": " + errorType + " with message: " + errorMessage;
                        CCLogger.error("URLResponseHelper:encountered status code "+statusCode+": " + errorType + " with message: " + errorMessage);
                    } else {
                        messageToLog = "URLResponseHelper:encountered status code "+statusCode+": " + result.toString();
                        CCLogger.error("URLResponseHelper:encountered status code "+statusCode+": " + result.toString());
                    }

                    if (savetoLogs) {
                        CCLogger.logLocal(messageToLog, "URLResponseHelper", null);
                    }

                    // True is returned only after the body was read and parsed; read failures
                    // below return false.
                    contains_error = true;
                } catch (IllegalStateException e) {
                    CCLogger.error("URLResponseHelper: encountered illegal state exception " + e.getMessage());
                } catch (IOException e) {
                    CCLogger.error("URLResponseHelper: encountered io exception " + e.getMessage());
                }
            }
        }

        return contains_error;
    }

    /**
     * Uses parseError contained in <code>URLResponseHelper</code> with the unset parameter savetoLogs -- and
     * therefore defaulting to not saving the error to the local logs.
     * @param resp
     * @return boolean
     */
    public static boolean parseError(HttpResponse resp) {
        return parseError(resp, false);
    }
}
