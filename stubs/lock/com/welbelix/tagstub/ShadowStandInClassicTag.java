/*
 * Part of the stand-in NFC card: a Robolectric shadow of MIFARE Classic, with sectors opened by
 * the default key and blocks read and written on the StandInTag that has the tag's id.
 */
package com.welbelix.tagstub;

import android.nfc.tech.MifareClassic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.Arrays;

@Implements(MifareClassic.class)
public class ShadowStandInClassicTag extends ShadowTagConnection {

    @RealObject
    private MifareClassic realTag;

    private StandInTag card() throws IOException {
        return StandInTag.held(realTag.getTag());
    }

    @Implementation
    protected boolean authenticateSectorWithKeyA(int sectorIndex, byte[] key) throws IOException {
        card();
        return Arrays.equals(key, MifareClassic.KEY_DEFAULT);
    }

    @Implementation
    protected byte[] readBlock(int blockIndex) throws IOException {
        return card().blocks[blockIndex].clone();
    }

    @Implementation
    protected void writeBlock(int blockIndex, byte[] data) throws IOException {
        System.arraycopy(data, 0, card().blocks[blockIndex], 0, 16);
    }
}
