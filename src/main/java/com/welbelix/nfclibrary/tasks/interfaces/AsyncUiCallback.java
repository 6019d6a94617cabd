package com.welbelix.nfclibrary.tasks.interfaces;

/**
 * Provides a callback in the Android UI Thread for update from asynchronous operation.
 * 
 *
 */
public interface AsyncUiCallback {
	void onProgressUpdate(Boolean... result);
	
	void onError(Exception e);
	
	void callbackWithReturnValue(Boolean result);
}
