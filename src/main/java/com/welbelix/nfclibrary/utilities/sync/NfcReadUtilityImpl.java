/*
 * Flattens the NDEF messages in an NFC intent into one map from a running record index to text,
 * counting across all messages. The SparseArray method copies that map for callers that want one.
 * Records that are not well-known text are decoded as plain UTF-8 payloads.
 */
package com.welbelix.nfclibrary.utilities.sync;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the NDEF records of the tag in an NFC intent, as text keyed by the record's position.
 */
public class NfcReadUtilityImpl {

    public SparseArray<String> readFromTagWithSparseArray(Intent intent) {
        SparseArray<String> records = new SparseArray<String>();
        for (Map.Entry<Integer, String> record : readFromTagWithMap(intent).entrySet()) {
            records.put(record.getKey(), record.getValue());
        }
        return records;
    }

    public Map<Integer, String> readFromTagWithMap(Intent intent) {
        Map<Integer, String> records = new HashMap<Integer, String>();
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // An intent without the NDEF messages extra, for example one from a non-NDEF tag
        // discovery, yields an empty map.
        if (messages == null) {
            return records;
        }
        // The index keeps counting across messages, so messages of 2 and 3 records give keys 0 to
        // 4.
        int position = 0;
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                records.put(position++, text(record));
            }
        }
        return records;
    }

    /** A well-known text record's text without its language code, else the payload as text. */
    private static String text(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && payload.length > 0
                && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            // In the status byte, bit 7 flags UTF-16 and the low six bits give the language code
            // length. For example, status 0x02 with language "en" puts the text start at index 3.
            int languageLength = payload[0] & 0x3F;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
