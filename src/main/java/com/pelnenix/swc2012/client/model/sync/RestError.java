/*
 * Holds the error tables of a failed REST request as an untyped vector behind a getter and setter,
 * together with the status code string for an unprocessable entity.
 */
package com.pelnenix.swc2012.client.model.sync;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class RestError {
	public static final String ERROR_UNPROCESSABLE_ENTITY = "422";
	Vector<?> _errorTables;
	
	public RestError(){
		
	}
	
	public Vector<?> getErrorTables() {
		return _errorTables;
	}

	public void setErrorTables(Vector<?> _errorTables) {
		this._errorTables = _errorTables;
	}
	
	public void writeObject(OutputStream stream) {

	}

	public void readObject(InputStream stream) {

	}	
}
