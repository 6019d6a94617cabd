/*
 * Hook that performs a write through the supplied NfcWriteUtility and returns a boolean result,
 * letting read-only, capacity, missing-tag and NDEF format failures propagate to its caller.
 */
package com.welbelix.nfclibrary.tasks.interfaces;

import android.nfc.FormatException;

import com.welbelix.nfclibrary.exceptions.InsufficientCapacityException;
import com.welbelix.nfclibrary.exceptions.ReadOnlyTagException;
import com.welbelix.nfclibrary.exceptions.TagNotPresentException;
import com.welbelix.nfclibrary.utilities.interfaces.NfcWriteUtility;

/**
 * Used as callback in writer utility.
 * 
 *
 */
public interface AsyncOperationCallback {
	boolean performWrite(NfcWriteUtility writer)
			throws ReadOnlyTagException, InsufficientCapacityException, TagNotPresentException,
    		FormatException;
}
