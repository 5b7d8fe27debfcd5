/*
 * Holds the error messages for a single table as a vector of strings that callers read and replace
 * through a getter and setter.
 */
package com.pelnenix.swc2012.client.model.sync;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class RestTableError {
	Vector<String> _errorMessages;
	
	public RestTableError(){
		
	}

	public Vector<String> getErrorMessages() {
		return _errorMessages;
	}

	public void setErrorMessages(Vector<String> _errorMessages) {
		this._errorMessages = _errorMessages;
	}
	public void writeObject(OutputStream stream) {
	
	}

	public void readObject(InputStream stream) {

	}
	
	
}
