/*
 * Represents an NFC card linked to a device. It is built either from a server JSON row or by
 * reading a physical tag through the Klitronnfc base class. A tag read fills 4-byte page buffers.
 * Two 32-byte ASCII ids are assembled from those pages and, together with the tag's hexdump,
 * passed to AzureLib to register the card. The caller's listener then learns whether the read and
 * the registration succeeded.
 */
package com.welbelix.klitron.classes;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.welbelix.Azure.AzureLib;
import com.welbelix.utils.Log;

import java.nio.charset.Charset;
import java.util.List;

public class nfccart extends Klitronnfc{
    public
            String klitronid="";
    public  String nfcid="";
    /**
     * True only when the JSON active value is the integer 1; any other number gives false.
     */
    public Boolean active = false;
    public String name = "";

    public nfccart(){

    }
    /**
     * Fields are filled only when klitronID is present. In that case cardID, active and name must
     * also exist, because they are read without has(). order is used only to build a fallback
     * name.
     */
    public nfccart(JsonObject json, Integer order){

            if(json.has("klitronID")){
                if(!json.get("klitronID").isJsonNull()){
                    klitronid = json.get("klitronID").getAsString();
                }

                if(!json.get("cardID").isJsonNull()){
                    nfcid = json.get("cardID").getAsString();
                }

                    if(!json.get("active").isJsonNull()){
                        active=json.get("active").getAsInt()==1?true : false;
                    }

                if(!json.get("name").isJsonNull()){
                    name = json.get("name").getAsString();
                }else{
                    // The number shown is order plus one, so order 2 gives "Card 3".
                    name = "Card " + (order + 1);
                }
            }
    }

    /**
     * Concatenates pages 10 through 17, four bytes each, into 32 bytes. Every buffer must hold at
     * least 4 bytes, or arraycopy throws.
     */
    private String getKLitronID() {
        byte[] b4 = new byte[32];
        System.arraycopy(pageRead10,0,b4,0,4);
        System.arraycopy(pageRead11,0,b4,4,4);
        System.arraycopy(pageRead12,0,b4,8,4);
        System.arraycopy(pageRead13,0,b4,12,4);
        System.arraycopy(pageRead14,0,b4,16,4);
        System.arraycopy(pageRead15,0,b4,20,4);
        System.arraycopy(pageRead16,0,b4,24,4);
        System.arraycopy(pageRead17,0,b4,28,4);
        return  new String(b4, Charset.forName("US-ASCII") );
    }

    /**
     * Same layout as the device id, but read from pages 24 through 31.
     */
    private String getCardID() {
        byte[] b4 = new byte[32];
        System.arraycopy(pageRead24,0,b4,0,4);
        System.arraycopy(pageRead25,0,b4,4,4);
        System.arraycopy(pageRead26,0,b4,8,4);
        System.arraycopy(pageRead27,0,b4,12,4);
        System.arraycopy(pageRead28,0,b4,16,4);
        System.arraycopy(pageRead29,0,b4,20,4);
        System.arraycopy(pageRead30,0,b4,24,4);
        System.arraycopy(pageRead31,0,b4,28,4);
        return  new String(b4, Charset.forName("US-ASCII") );
    }
    //read sign id
    public void ReadKlitronSign(Intent intent,final CallBackRead listenr) {
        // On a successful read, both ids are kept only in locals, and the klitronid and nfcid
        // fields are not changed. Registration is attempted only when hexdump is non-empty;
        // otherwise the listener gets OnError with an empty message and no exception.
        super.readRegisterIDs(intent, new CallBackRead() {
            @Override
            public void OnSeccess() {
                String klitronid = nfccart.this.getKLitronID();
                String cardid = nfccart.this.getCardID();
                if (nfccart.this.hexdump != null && nfccart.this.hexdump.length() > 0) {
                    AzureLib.getInstance().getRegisterNFCCard( klitronid ,nfccart.this.hexdump,cardid, new AzureLib.CallBackCards() {
                        @Override
                        public void OnGetCards(List<nfccart> cards) {
                            listenr.OnSeccess();
                        }

                        @Override
                        public void OnError(String message, Exception err) {
                            listenr.OnError(message, err);
                        }
                    });


                } else {
                    listenr.OnError("",null);
                }
                Log.d("","");
            }

            @Override
            public void OnNotRecognize(String message) {
                listenr.OnNotRecognize(message);
            }

            @Override
            public void OnError(String message,Exception exp) {
                // The base error is replaced with a fixed message, and its exception is dropped.
                listenr.OnError("Error! Try again!",null);
            }
        });

    }
}
