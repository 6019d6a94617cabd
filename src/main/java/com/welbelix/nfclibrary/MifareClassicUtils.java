/*
 * Maps eight card fields onto data blocks 4-6, 8-10 and 12-13, leaving out each sector's trailer
 * block. Each block is read or written only after its sector has been authenticated with the
 * default Key A. block() pads or cuts every field to 16 bytes, so writing and comparing use the
 * same form. Results reach the caller through the callback, and readTag also returns the hex text
 * it read.
 */
package com.welbelix.nfclibrary;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Writes and reads a guest's door card on a MIFARE Classic tag: door ids, lock name, dates, user,
 * guest and a label, one 16-byte block each, in sectors 1 to 3 under the default key.
 */
public class MifareClassicUtils {

    public interface onWriteMifareClassicTag {
        void onError(String error);

        void onReadS(String info);

        void onReadA(String info);

        void onReadB(String info);

        void onSuccess(String info);
    }

    public interface onReadMifareClassicTag {
        void onError(String error);

        void onReadS(String info);

        void onReadA(String info);

        void onReadB(String info);

        void onSuccess(String info);
    }

    /**
     * Blocks 7 and 11 are sector trailers holding keys and access bits, so they are left out.
     * Blocks 4, 8 and 12 start sectors 1, 2 and 3, and the last entry, block 13, holds the label.
     */
    private static final int[] BLOCKS = {4, 5, 6, 8, 9, 10, 12, 13};

    private static byte[] block(byte[] data) {
        // A 5-byte name becomes those 5 bytes plus 11 zeros, a 20-byte field loses its last 4
        // bytes, and null becomes 16 zero bytes.
        return Arrays.copyOf(data == null ? new byte[0] : data, MifareClassic.BLOCK_SIZE);
    }

    /**
     * Called once per block, so the three blocks of one sector are each authenticated in turn.
     */
    private static void authenticate(MifareClassic card, int block) throws Exception {
        int sector = card.blockToSector(block);
        if (!card.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT)) {
            throw new Exception("authentication failed in sector " + sector);
        }
    }

    public static void writeTag(byte[] tagId, Tag tag, byte[] doorId1, byte[] doorId2, byte[] name, byte[] dateFrom,
                                byte[] dateTo, byte[] userId, byte[] guestId, String label, onWriteMifareClassicTag callback) {
        // The label is encoded as US-ASCII, where characters outside ASCII become '?'.
        byte[][] fields = {doorId1, doorId2, name, dateFrom, dateTo, userId, guestId, label.getBytes(StandardCharsets.US_ASCII)};
        MifareClassic card = MifareClassic.get(tag);
        // MifareClassic.get returns null for a tag without that technology, so this case ends
        // before connect().
        if (card == null) {
            callback.onError("not a MIFARE Classic tag");
            return;
        }
        try {
            card.connect();
            // The first failure stops the loop. Blocks already written stay changed, and the
            // exception's message goes to onError.
            for (int i = 0; i < BLOCKS.length; i++) {
                authenticate(card, BLOCKS[i]);
                card.writeBlock(BLOCKS[i], block(fields[i]));
            }
            callback.onSuccess("written " + BLOCKS.length + " blocks");
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" rather than passing null
            // on.
            callback.onError(String.valueOf(e.getMessage()));
        } finally {
            // The card is closed on every path, and a failure while closing is ignored.
            try {
                card.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the card back and compares it with the fields; returns what it read, as hex blocks.
     */
    public static String readTag(Tag tag, byte[] doorId1, byte[] doorId2, byte[] name, byte[] dateFrom, byte[] dateTo,
                                 byte[] userId, byte[] guestId, onReadMifareClassicTag callback) {
        // Only seven fields are listed, so the label block 13 is neither read nor compared.
        byte[][] fields = {doorId1, doorId2, name, dateFrom, dateTo, userId, guestId};
        StringBuilder read = new StringBuilder();
        MifareClassic card = MifareClassic.get(tag);
        if (card == null) {
            callback.onError("not a MIFARE Classic tag");
            // Returns empty text when the tag is not MIFARE Classic. After an exception it returns
            // the hex read so far.
            return "";
        }
        try {
            card.connect();
            boolean same = true;
            for (int i = 0; i < fields.length; i++) {
                authenticate(card, BLOCKS[i]);
                byte[] data = card.readBlock(BLOCKS[i]);
                // Compares the raw block against the field's padded form, so the same arrays
                // passed to writeTag will match.
                same &= Arrays.equals(data, block(fields[i]));
                for (byte b : data) {
                    read.append(String.format("%02X", b));
                }
                // Each block adds 32 hex digits and a space. The callback gets the trailing space,
                // but the return value is trimmed.
                read.append(' ');
            }
            if (same) {
                callback.onSuccess(read.toString());
            } else {
                callback.onError("the card does not hold what was written");
            }
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()));
        } finally {
            try {
                card.close();
            } catch (Exception ignored) {
            }
        }
        return read.toString().trim();
    }
}
