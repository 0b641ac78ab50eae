/*
 * Unchecked wrapper that carries a parsing failure's cause upward.
 */
package com.brabelor.http.execption;

public class ParsingException extends RuntimeException {

	public ParsingException(Exception e) {
		super(e);
	}
}
