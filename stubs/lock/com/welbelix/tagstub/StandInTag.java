/*
 * Stand-in for an NFC card, a device that can't be had here: a MIFARE Ultralight C tag that keeps
 * its 48 pages of 4 bytes, a plain MIFARE Ultralight sticker, or a MIFARE Classic 1K card that
 * keeps its 64 blocks of 16 bytes, held to the phone as the intent that Android hands the app. Its
 * reads and writes go through ShadowStandInTag and ShadowStandInClassicTag.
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

    public enum Kind { ULTRALIGHT_C, ULTRALIGHT, CLASSIC_1K }

    public final byte[] id;
    public final Kind kind;
    public final byte[][] pages = new byte[48][4];
    public final byte[][] blocks = new byte[64][16];

    public StandInTag(byte[] id) {
        this(id, Kind.ULTRALIGHT_C);
    }

    public StandInTag(byte[] id, Kind kind) {
        this.id = id;
        this.kind = kind;
    }

    static String key(byte[] id) {
        StringBuilder hex = new StringBuilder();
        for (byte b : id) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The card in hand with this tag's id; a card taken away is lost, as a real one is. */
    static StandInTag held(Tag tag) throws java.io.IOException {
        StandInTag card = TAGS.get(key(tag.getId()));
        if (card == null) {
            throw new java.io.IOException("Tag was lost.");
        }
        return card;
    }

    /** The intent of this card held to the phone. */
    public Intent heldToPhone() {
        TAGS.put(key(id), this);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) (kind == Kind.CLASSIC_1K ? 0x08 : 0));
        nfcA.putByteArray("atqa", new byte[]{kind == Kind.CLASSIC_1K ? (byte) 0x04 : 0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean("isulc", kind == Kind.ULTRALIGHT_C);
        Tag tag = Tag.createMockTag(id, new int[]{1, kind == Kind.CLASSIC_1K ? 8 : 9}, new Bundle[]{nfcA, ultralight}, 0);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
