/*
 * Signals that no tag is available; the no-argument form says the intent holds no tag, and the
 * wrapping form copies only the stack trace.
 */
package com.welbelix.nfclibrary.exceptions;

/**
 * Exception thrown when no tag is present.
 * 
 *
 */
public class TagNotPresentException extends Exception {
	public TagNotPresentException() {
		super("Intent does not contain a tag");
	}
	
	public TagNotPresentException(String detailMessage) {
		super(detailMessage);
	}
	
	public TagNotPresentException(Exception ex) {
		super();
		StackTraceElement[] sTrace = ex.getStackTrace();
		setStackTrace(sTrace);
	}
}
