/*
 * Part of the stand-in NFC card: Robolectric shadows of the tag technologies, with connecting,
 * reading and writing pages answered by the StandInTag that has the tag's id. Tests use them with
 * @Config(shadows = {ShadowStandInTag.class, ShadowTagConnection.class}).
 */
package com.welbelix.tagstub;

import android.nfc.tech.MifareUltralight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

@Implements(MifareUltralight.class)
public class ShadowStandInTag extends ShadowTagConnection {

    @RealObject
    private MifareUltralight realTag;

    private StandInTag card() throws IOException {
        return StandInTag.held(realTag.getTag());
    }

    /** Four pages from the offset, as the card answers a READ. */
    @Implementation
    protected byte[] readPages(int pageOffset) throws IOException {
        byte[] data = new byte[16];
        for (int i = 0; i < 4; i++) {
            System.arraycopy(card().pages[(pageOffset + i) % 48], 0, data, i * 4, 4);
        }
        return data;
    }

    @Implementation
    protected void writePage(int pageOffset, byte[] data) throws IOException {
        System.arraycopy(data, 0, card().pages[pageOffset], 0, 4);
    }

    /** READ (0x30) and WRITE (0xA2) commands; any other command is acknowledged. */
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (data[0] == 0x30) {
            return readPages(data[1]);
        }
        if ((data[0] & 0xFF) == 0xA2) {
            writePage(data[1], new byte[]{data[2], data[3], data[4], data[5]});
        }
        return new byte[]{0x0A};
    }
}
