/*
 * Checked failure for a tag that cannot be written, extended by ReadOnlyTagException.
 */
package com.welbelix.nfclibrary.exceptions;

public class TagNotWritableException extends Exception {
	public TagNotWritableException() {}
	
	public TagNotWritableException(String detailMessage) {
		super(detailMessage);
	}
}
