/*
 * Signals a tag that cannot be written because it is read-only.
 */
package com.welbelix.nfclibrary.exceptions;

public class ReadOnlyTagException extends TagNotWritableException {
	public ReadOnlyTagException() {}
	
	public ReadOnlyTagException(String detailMessage) {
		super(detailMessage);
	}
}
