package com.welbelix.nfclibrary.constants;

/**
 * Constants about nfc types/IDs.
 * 
 *
 */
public class NfcType {
	/**
	 * MIME type of Bluetooth out-of-band pairing records.
	 */
	public static final byte[] BLUETOOTH_AAR = "application/vnd.bluetooth.ep.oob".getBytes();
}
