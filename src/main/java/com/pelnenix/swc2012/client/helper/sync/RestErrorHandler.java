/*
 * Finds error messages for a named table inside a RestError whose error tables vector lays entries
 * out as a key followed by its RestTableError. Both methods scan for a matching key at index i and
 * read the messages at index i + 1.
 */
package com.pelnenix.swc2012.client.helper.sync;

import com.pelnenix.swc2012.client.model.sync.RestError;
import com.pelnenix.swc2012.client.model.sync.RestTableError;

import java.util.Vector;

public class RestErrorHandler {
    
    RestError _restError;

    public RestErrorHandler() {
    }

    public RestErrorHandler(RestError restError) {
        _restError = restError;
    }

    public RestError getRestError() {
        return _restError;
    }

    public void setRestError(RestError restError) {
        this._restError = restError;
    }

    public Vector<String> parseRestError(String tableKey) {
        Vector errors = null;
        // A null error or null key returns null, as does a scan that finds no matching key.
        if (_restError != null && tableKey != null) {
            Vector<?> errorTables = _restError.getErrorTables();
            if (errorTables != null) {
                for (int i = 0; i < errorTables.size(); i++) {
                    Object value = errorTables.elementAt(i);
                    // A key may be wrapped in nested vectors; the first element is followed down
                    // until a non-vector value remains, e.g. [["users"]] resolves to "users".
                    while (value != null && value instanceof Vector) {
                        value = ((Vector)value).elementAt(0);
                    }
                    if ((value != null) && (value.toString()).equalsIgnoreCase(tableKey)) {
                        // A matching key at the last index has no entry after it, so a one-item
                        // list holding a placeholder message is returned instead of null.
                        if ((i + 1) < errorTables.size()) {
                            // The element after a key is expected to be a RestTableError.
                            RestTableError tableError = (RestTableError) errorTables.elementAt(i + 1);
                            return tableError.getErrorMessages();
                        } else {
                            Vector<String> result = new Vector<String>();
                            result.addElement("unspecified matching error");
                            return result;
                        }
                    }
                }
            }
        }
        
        return errors;
    }
    
    public boolean isUserAlreadyTakenError() {
        boolean taken  = false;
        if (_restError != null) {
            Vector<?> errorTables = _restError.getErrorTables();
            if (errorTables != null) {
                for (int i = 0; i < errorTables.size(); i++) {
                    Object value = errorTables.elementAt(i);
                    // Unlike parseRestError, the key is compared directly, with no unwrapping of
                    // nested vectors, against "users" ignoring case.
                    if ((value.toString()).equalsIgnoreCase("users")) {
                        if ((i + 1) < errorTables.size()) {
                            RestTableError tableError = (RestTableError) errorTables.elementAt(i + 1);
                            Vector<String> errorMessages = tableError.getErrorMessages();
                            // At least three messages are needed, and positions 1 and 2 must read
                            // "udid" and "has already been taken", e.g. [x, "udid", "has already
                            // been taken"] returns true; position 0 is not checked.
                            if (errorMessages.size() >= 3) {
                                String errorMessage1 = errorMessages.elementAt(1);
                                String errorMessage2 = errorMessages.elementAt(2);
                                if (errorMessage1.equalsIgnoreCase("udid") && errorMessage2.equalsIgnoreCase("has already been taken")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }            
        }
        return taken;
    }
}
