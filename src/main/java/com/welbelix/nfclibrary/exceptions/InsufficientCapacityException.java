package com.welbelix.nfclibrary.exceptions;

/**
 * Out put failure with not enough spare memory.
 * 
 *
 */
public class InsufficientCapacityException extends Exception {
	public InsufficientCapacityException() {}
	
	public InsufficientCapacityException(String detailMessage) {
		super(detailMessage);
	}
	
	public InsufficientCapacityException(StackTraceElement [] sTrace) {
		super();
		setStackTrace(sTrace);
	}
}
