/*
 * Checked request failure built from a message or a cause.
 */
package com.brabelor.http.execption;

public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}

	public RequestException(Exception e) {
		super(e);
	}
}
