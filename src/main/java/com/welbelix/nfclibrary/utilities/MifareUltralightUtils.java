/*
 * Static helpers send raw page commands to a MifareUltralight through transceive: single page
 * reads and writes, plus setters that write fixed pages or read a page and rewrite it with changed
 * bytes. Each helper catches IOException and reports it as null or false rather than throwing. For
 * intents, processIntent asks getNdefMessages for the NDEF messages, then hands each record's
 * payload to an OnReadNFCRecord callback. createNdefMessage and myCreateMime build outgoing NDEF
 * data. The instance methods share no state.
 */
package com.welbelix.nfclibrary.utilities;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class MifareUltralightUtils {	

	public static byte[] read(MifareUltralight mifare, byte page) {
		// The command is the opcode followed by the page, and page & 0x0ff keeps the byte's bits
		// unchanged, so page 0x04 gives {0x30, 0x04}.
		byte[] cmd = new byte[] { (byte) 0x30, (byte) (page & 0x0ff) };
		try {
			byte[] data = mifare.transceive(cmd);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null means the transceive threw IOException; setAuthAnDLimit and setAuth0 treat null as
		// failure.
		return null;
	}
	
	public static byte[] write(MifareUltralight mifare, byte page, byte data[]) {
		// Only data[0] to data[3] are sent, so data needs at least four bytes and any extra bytes
		// are ignored; the raw tag reply is returned.
		byte[] cmd = new byte[] { (byte) 0xA2, (byte) (page & 0x0ff), data[0], data[1], data[2], data[3] };
		
		try {
			return mifare.transceive(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * pass needs four bytes and pack two, padded to four with zeros. If the first write fails the
	 * second is skipped, but false can also follow a completed password write.
	 */
	public static boolean setPasswordAndPack(MifareUltralight mifare, byte[] pass, byte[] pack) {
		// We do not support modifying CFG0 and CFG1
		try {
			// Set password
			mifare.transceive(new byte[] { (byte)0xA2, (byte)0x2B, pass[0], pass[1], pass[2], pass[3] });
			
			// Set PACK
			mifare.transceive(new byte[] { (byte)0xA2, (byte)0x2C, pack[0], pack[1], 0, 0 });
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean setAuthAnDLimit(MifareUltralight mifare, byte authL, boolean enableDisable) {
		// Read from the page to change; expect at least 16 bytes back from the tag
		try {
			byte [] response = read(mifare, (byte)0x2A);
			// A null or short read returns false before anything is written.
			if (response == null || response.length < 16)
				return false;
			
			// Prepare data to write
			byte data = (byte) (response[0] & 0x78);
			if (enableDisable)
				data |= 0x80;
			data |= authL & 0x07;
			
			// Write page 0x2A with the modified first byte
			mifare.transceive(new byte[] { (byte)0xA2, (byte)0x2A, data, response[1], response[2], response[3] });
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rewrites page 0x29 keeping its first three bytes and putting the low eight bits of page in
	 * the fourth; e.g. page 300 is stored as 300 & 0xff = 44.
	 */
	public static boolean setAuth0(MifareUltralight mifare, int page) {
		// Read from the page to change; expect at least 16 bytes back from the tag
		try {
			byte [] response = read(mifare, (byte)0x29);
			if (response == null || response.length < 16)
				return false;
			
			// Write page 0x29 with the new last byte
			mifare.transceive(new byte[] { (byte)0xA2, (byte)0x29, response[0], response[1], response[2], (byte)(page & 0x0ff) });
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean auth(MifareUltralight mifare, byte[] pass, byte[] pack) {
		try {
			// The reply needs at least two bytes, and its first two must equal pack[0] and pack[1]
			// for true.
			byte[] response = mifare.transceive(new byte[] { 0x1B, pass[0], pass[1], pass[2], pass[3] });
			if (response == null || response.length < 2)
				return false;
			
			// Check that response matches
			response = Arrays.copyOf(response, 2);
			if (response[0] != pack[0] || response[1] != pack[1])
				return false;
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private String ReadNFCString(Intent intent) {
		// Parse the intent
		String action = intent.getAction();
		Tag tagFromIntent = intent
				.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String s = action + "\n\n" + tagFromIntent.toString();

		Parcelable[] rawMsgs = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs != null) {
			try {
				for (int msg = 0; msg < rawMsgs.length; msg++) {
					NdefMessage aRecord = (NdefMessage) rawMsgs[msg];
					NdefRecord[] records = aRecord.getRecords();
					for (int ndef = 0; ndef < records.length; ndef++) {
						// only process well known text records
						if (records[ndef].getTnf() == NdefRecord.TNF_WELL_KNOWN
								&& Arrays.equals(records[ndef].getType(),
										NdefRecord.RTD_TEXT)) {
							String tempString = "";
							byte[] payload = records[ndef].getPayload();
							// Status byte bit 7 (octal 0200) picks UTF-16 over UTF-8 and its low
							// six bits (octal 0077) give the language code length; e.g. status
							// 0x02 means the text starts at index 3.
							String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8"
									: "UTF-16";
							int languageCodeLength = payload[0] & 0077;
							tempString = new String(payload,
									languageCodeLength + 1, payload.length
											- languageCodeLength - 1,
									textEncoding);
							s += "\n\nNdefMessage[" + msg + "], NdefRecord["
									+ ndef + "" + tempString
									+ "\"";
						}
					}
				}

			} catch (Exception nb) {
				Log.e("TagDispatch", nb.toString());
			}
		}
		return "";
	}
	
	/**
	 * pos is the index of the message that holds the record.
	 */
	public interface OnReadNFCRecord{
		void OnRead(int pos, byte[] data);
	}
	
	public interface OnGetWriteNFCRecord{
		
		void OnRead(int pos, byte[] data);
	}
	/**
	 * Calls onReadNFCRecord once per record with the message index and the record payload; intents
	 * whose action is not NDEF_DISCOVERED produce no calls.
	 */
	public static void processIntent(Intent intent, OnReadNFCRecord onReadNFCRecord) {
		NdefMessage[] msgs = getNdefMessages(intent);
		if (msgs == null)
			return;
		for(int i=0;i<msgs.length;i++)
		{
			for(int j=0;j<msgs[i].getRecords().length;j++)
			{
				onReadNFCRecord.OnRead(i, msgs[i].getRecords()[j].getPayload());
			}
		}
	}
	/**
	 * Returns null unless the action is ACTION_NDEF_DISCOVERED; otherwise copies the parcelable
	 * messages or, when none are attached, builds one message with one empty TNF_UNKNOWN record,
	 * so processIntent then reports one empty payload.
	 */
	private static NdefMessage[] getNdefMessages(Intent intent) {
		// Parse the intent
		NdefMessage[] msgs = null;
		String action = intent.getAction();
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty,
						empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] {record });
				msgs = new NdefMessage[] {msg };
			}
		} else {
			Log.d("PeertoPeer1 ", "Unknown intent.");

		}
		return msgs;
	}
	
	public NdefMessage createNdefMessage(NfcEvent event) {
		String text = ("tags.example");

		// uriField holds the US-ASCII encoded version of the string.
		byte[] uriField = text.getBytes(Charset.forName("US-ASCII"));

		// payload is the URI identifier code followed by the string.
		byte[] payload = new byte[uriField.length + 1];
		// The payload is the identifier code byte followed by the ASCII text, so the 12-byte
		// string gives a 13-byte payload.
		payload[0] = 0x01;
		System.arraycopy(uriField, 0, payload, 1, uriField.length);

		// Create an NdefRecord of type URI for the tag text.
		NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_URI, new byte[0], payload);

		// Create the record(s) to output.
		NdefMessage message = new NdefMessage(new NdefRecord[] { record });
		
		return message;
	}

	// for writing
	
	public void writeAssignedCard() {
	}

	public void writeNFCRecord(Intent intent, int opType, byte[] data) {
	}
	/**
	 * Builds a MIME media record whose type is mimeType encoded with the platform default charset,
	 * with no id and the given payload.
	 */
	public NdefRecord myCreateMime(String mimeType, byte[] payload) {
		return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(),
				null, payload);
	}
	
}
