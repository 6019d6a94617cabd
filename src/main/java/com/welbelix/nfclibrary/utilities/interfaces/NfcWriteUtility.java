package com.welbelix.nfclibrary.utilities.interfaces;

/**
 * Writes to the tag in hand; AsyncOperationCallback gets one to write with.
 */
public interface NfcWriteUtility {
}
