/*
 * Stand-in for an NFC card, a device that can't be had here: a MIFARE Ultralight C tag that keeps
 * its 48 pages of 4 bytes, held to the phone as the intent that Android hands the app. Its reads
 * and writes go through ShadowStandInTag.
 */
package com.welbelix.tagstub;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class StandInTag {

    static final Map<String, StandInTag> TAGS = new HashMap<String, StandInTag>();

    public final byte[] id;
    public final byte[][] pages = new byte[48][4];

    public StandInTag(byte[] id) {
        this.id = id;
    }

    static String key(byte[] id) {
        StringBuilder hex = new StringBuilder();
        for (byte b : id) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The intent of this card held to the phone. */
    public Intent heldToPhone() {
        TAGS.put(key(id), this);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean("isulc", true);
        Tag tag = Tag.createMockTag(id, new int[]{1, 9}, new Bundle[]{nfcA, ultralight}, 0);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
