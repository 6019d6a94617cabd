/*
 * Part of the stand-in NFC card: connecting to a tag technology reaches the card in hand.
 */
package com.welbelix.tagstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowTagConnection {

    @Implementation
    protected void connect() {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected boolean isConnected() {
        return true;
    }
}
