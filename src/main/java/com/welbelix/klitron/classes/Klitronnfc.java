/*
 * Programs and reads Android NFC tags for Klitron locks. It writes identifiers and validity dates
 * into fixed 4-byte pages of MIFARE Ultralight C tags, reads them back to check them, and can also
 * write a plain NDEF text record. register chains a card registration through AzureLib, a page
 * write and a read-back check, each step passing control on through callbacks. write fills pages
 * with IDs and a from/to window, then routes the tag serial to whichever fragment
 * MainSmartLockActivity reports as active. The page04..page32 write buffers and
 * pageRead04..pageRead32 read buffers are instance state shared by these steps, so fill and clear
 * calls must run before the writes and reads that use them.
 */
package com.welbelix.klitron.classes;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.google.common.base.Charsets;
import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlock.bluetooth.KlitronShellService;
import com.welbelix.cleverlok.Application;
import com.welbelix.cleverlok.DoorsExtFragment;
import com.welbelix.cleverlok.InfoMenuFragment;
import com.welbelix.cleverlok.MainSmartLockActivity;
import com.welbelix.cleverlok.NFCprogrammingFragment;
import com.welbelix.cleverlok.OpenFragment;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.nfclibrary.MifareClassicUtils;
import com.welbelix.nfclibrary.utilities.sync.NfcReadUtilityImpl;
import com.welbelix.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Keeps no state besides the page buffers and hexdump, so a new instance starts with all-zero
 * pages and no tag ID.
 */
public class Klitronnfc {
	/**
	 * Result of readRegisterIDs. OnSeccess comes only after the marker matched, every ID page was
	 * read and the tag was closed. OnNotRecognize gets the space-free hex tag ID when the marker
	 * is absent. OnError carries a message and, where one was caught, the exception.
	 */
	public interface CallBackRead {
		void OnSeccess();
		void OnNotRecognize(String id);
		void OnError(String error,Exception ex);
	}
	/**
	 * Result of the page-writing steps (writeRegisterID, fillPages, WriteTextTag). The exception
	 * passed to OnError is null when a check found the failure rather than a catch.
	 */
	public interface CallBackWrite {
		void OnSeccess();
		void OnError(String error,Exception ex);
	}
	/**
	 * Outcome of authentication: OnAuthentication when the first two reply bytes equal the first
	 * two bytes of the expected pack, OnNotAuthentication when they differ.
	 */
	public interface CallBackAuthentication {
		void OnAuthentication();
		void OnNotAuthentication();
		void OnError(String error,Exception ex);
	}
	/**
	 * Signals the end of authenticationSet once both configuration frames were sent without an
	 * IOException.
	 */
	public interface CallBackAuthenticationSet {
		void OnSeccess();
		void OnError(String error,Exception ex);
	}
	/**
	 * Carries the raw transceive reply from the configuration methods. This is either the original
	 * read or the answer to the frame that was written.
	 */
	public interface CallBackAuthenticationSetAUTHLIMandPROT {
		void OnSeccess(byte[] ret);
		void OnError(String error,Exception ex);
	}
	/**
	 * Write buffers, one 4-byte array per tag page, with the page number in the name. fillPages
	 * and write fill them, writeRegisterID and write send them, and clearWritePages resets them to
	 * zero between operations.
	 */
	byte[]  page04 = {0x0 , 0x0  , 0x0 , 0x0 };	
	byte[]  page05 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page06 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page07 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page08 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page09 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page10 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page11 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page12 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page13 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page14 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page15 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page16 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page17 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page18 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page19 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page20 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page21 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page22 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page23 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page24 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  page25 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page26 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page27 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page28 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page29 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page30 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page31 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  page32 = {0x0  , 0x0  , 0x0 , 0x0 };
	
	/**
	 * Read-back buffers that match the write buffers page for page. readRegisterIDs fills them and
	 * verifyRegisterID compares them with the write buffers.
	 */
	byte[]  pageRead04 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead05 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead06 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead07 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead08 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead09 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead10 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead11 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead12 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead13 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead14 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead15 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead16 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead17 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead18 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead19 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead20 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead21 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead22 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead23 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead24 = {0x0 , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead25 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead26 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead27 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead28 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead29 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead30 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead31 = {0x0  , 0x0  , 0x0 , 0x0 };
	byte[]  pageRead32 = {0x0  , 0x0  , 0x0 , 0x0 };
	 byte[] defPassword = { (byte) 0xF, (byte) 0xF, (byte)0xF, (byte) 0xF, (byte) 0xF, (byte) 0xF, (byte) 0xF, (byte) 0xF };
	 byte[] defPack = { (byte)0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0};
	 
	 /**
	  * Tag ID as lowercase hex without spaces. register sets it for every tag. readRegisterIDs
	  * reuses it for OnNotRecognize and computes it only while it is still null, so it can hold
	  * the ID of the tag that first set it.
	  */
	 protected String hexdump;
		 
/**
 * Registers a scanned card. The tag ID goes to _register, and the serial number returned there is
 * written to the tag with writeRegisterID, read back with readRegisterIDs and checked by
 * verifyRegisterID. The listener gets OnReturnString("") only when every step succeeds and the
 * read-back matches; each failure is forwarded to OnError. A missing tag ID gives OnError with an
 * empty message.
 */
public void register(Intent intent,String KlitromId,Boolean bActivate,final AzureLib.CallBackString listener)
{
	byte[] tagID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
	if (tagID != null ) {
		hexdump = getIDfromTagID(tagID);
		// Spaces from getIDfromTagID are removed so the ID is sent as one continuous hex string,
		// e.g. "04 a1 " becomes "04a1".
		hexdump = hexdump.replace(" ", "");
		 _register(KlitromId, hexdump, bActivate, new AzureLib.CallBackString()
		{
			@Override
			public void OnReturnString(String NFC_Serial_Number) {
				// clear previous data
				clearPages();
				// Both buffer sets were zeroed just before this, so bytes from an earlier card
				// cannot survive into this write or check. Dashes are stripped from the serial
				// before it is laid into pages, e.g. "ab-12" becomes "ab12".
				NFC_Serial_Number  = NFC_Serial_Number.replace("-", "");
	
			 writeRegisterID(intent, KlitromId,NFC_Serial_Number, new 	Klitronnfc.CallBackWrite()
			 {
				@Override
				public void OnSeccess() {
					//verify page
					clearReadPages();
					// The read buffers are reset right before the read-back so verifyRegisterID
					// sees only bytes read from the tag just written.
					readRegisterIDs(intent, new CallBackRead()
					{

						@Override
						public void OnSeccess() {
							
							// Success means pages 10–17 and 24–31 on the tag equal what fillPages
							// prepared; any mismatch is reported as "Verify error".
							if (verifyRegisterID())
							{
								listener.OnReturnString("");
							} else
							{
								String s="Verify error";	
							listener.OnError(s, null);
							}
							
						}

						@Override
						public void OnNotRecognize(String id) {
							// not recognize
							listener.OnError("not recognize", null);
							
						}

						@Override
						public void OnError(String error, Exception ex) {
							listener.OnError(error, ex);
						}});
				}

				@Override
				public void OnError(String error, Exception ex) {
					listener.OnError(error, ex);
				}
				 
				
			});
			}

			@Override
			public void OnError(String error, Exception ex) {
				listener.OnError(error, ex);
			}});
		
	} else
	{
		listener.OnError("", null);
	}
}

/**
 * Formats each byte as two lowercase hex digits followed by a space. Masking with 0xFF makes
 * negative bytes print as 80–ff instead of sign-extended values, e.g. {0x04, (byte)0xA1} gives "04
 * a1 ". register strips the spaces itself, while write passes on the spaced form. An empty array
 * yields an empty string.
 */
private String getIDfromTagID(byte[] tagID)
{
			
	String resultID=new String();
	for(byte b : tagID)
	{
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1)
		{
			hex="0"+hex;
		
		}
		 resultID+=hex+" ";
	}
Log.i("", resultID);
	return resultID;
	
}

/**
 * Passes the call to AzureLib.registerNFCCard and relays its string result and its errors
 * unchanged to listener. register treats the returned string as the serial number to write to the
 * tag.
 */
private void _register(String KlitromId,String NFC_Serial_Number, 	Boolean bActivate,final AzureLib.CallBackString  listener)
{
	AzureLib.getInstance().registerNFCCard(KlitromId, NFC_Serial_Number, bActivate, new AzureLib.CallBackString()
{
		
		@Override
		public void OnReturnString(String s) {
			listener.OnReturnString(s);
		}

		@Override
		public void OnError(String error, Exception ex) {
			listener.OnError(error, ex);
		}});
}

/**
 * Compares the write buffers with the read-back buffers page by page and stops at the first
 * mismatch. It checks page 4, the Klitron ID pages 10–17 and the NFC serial pages 24–31. Page 18,
 * the marker, is not compared, because readRegisterIDs fills no other page without it and calls
 * OnNotRecognize instead.
 */
private Boolean verifyRegisterID() {
	if (compare(page04 , pageRead04)==false)
	{
			return false;
	}
	//check ID
	if (compare(page10 , pageRead10)==false)
	{
			return false;
	}
	if (compare(page11 , pageRead11)==false)
	{
			return false;
	}
	if (compare(page12 , pageRead12)==false)
	{
			return false;
	}
	if (compare(page13 , pageRead13)==false)
	{
			return false;
	}
	if (compare(page14 , pageRead14)==false)
	{
			return false;
	}
	if (compare(page15 , pageRead15)==false)
	{
			return false;
	}
	if (compare(page16 , pageRead16)==false)
	{
			return false;
	}
	if (compare(page17 , pageRead17)==false)
	{
			return false;
	}
	//check NFC ID
	if (compare(page24 , pageRead24)==false)
	{
			return false;
	}
	if (compare(page25 , pageRead25)==false)
	{
			return false;
	}
	if (compare(page26 , pageRead26)==false)
	{
			return false;
	}
	if (compare(page27 , pageRead27)==false)
	{
			return false;
	}
	if (compare(page28 , pageRead28)==false)
	{
			return false;
	}
	if (compare(page29 , pageRead29)==false)
	{
			return false;
	}
	if (compare(page30 , pageRead30)==false)
	{
			return false;
	}
	if (compare(page31 , pageRead31)==false)
	{
			return false;
	}
	
	return true;	
}	


/**
 * Uses content equality through Arrays.equals, so two distinct arrays with the same four bytes
 * match. An identity check would fail because every buffer is a separate array.
 */
private Boolean compare(byte[] page, byte[] read) {
	if (Arrays.equals(page, read))
	{
		return true;
	}
	return false;
}

/**
 * Prepares the pages with fillPages, then writes them to an Ultralight C tag taken from an
 * NDEF_DISCOVERED or TECH_DISCOVERED intent. The write buffers are cleared here and again inside
 * fillPages, so only the IDs from this call reach the tag.
 */
private void writeRegisterID(Intent intent,final String KlitronId,final String NFC_Serial_Number, final CallBackWrite listener)
{
	
	this.clearWritePages();
	
	String action = "";
	if (intent.getAction()!=null)
	{
		action = intent.getAction();	
	} else
	{
		action = "";
	}
	
	// && binds tighter than ||, so the test passes for ACTION_NDEF_DISCOVERED with a non-empty
	// action, or for ACTION_TECH_DISCOVERED. Any other action, including none, leads to the
	// "tagid" error.
	if (action.length() > 0 && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
           NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
		
		byte[] tagID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (tagID != null) {
			// check tag
		
			final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	
			  Log.d("nfc", "checked");
	
			  fillPages(KlitronId,NFC_Serial_Number, new CallBackWrite()
			  {
				//write page

				@Override
				public void OnSeccess() {
					MifareUltralight mifare=null;
      		    	// MifareUltralight.get returns null for a tag without this technology, and
      		    	// then nothing is written.
      		    	mifare = MifareUltralight.get(tag);
			         if (mifare != null) {
        		    try {
			        	
			        	// Only the Ultralight C type is accepted. Any other Ultralight type ends
			        	// with the "not MifareUltralight" error before a connection is made.
			        	if (mifare.getType() == MifareUltralight.TYPE_ULTRALIGHT_C)
			        	{ 

        		        mifare.connect();

        		        // marker that readRegisterIDs checks for
        		        page18[0] = 'K';
        		        page18[1] = 'L';
        			     // Bytes 2 and 3 of page 18 stay zero. The marker is set inside this
        			     // callback, after fillPages, because fillPages zeroes page18 through
        			     // clearWritePages.
        			     mifare.writePage(18, page18);
	
			           // Pages 10–17 receive the 32 padded bytes of the Klitron ID, four per page,
			           // in the same slicing order fillPages used.
			           mifare.writePage(10, page10);
			           mifare.writePage(11, page11);
			           mifare.writePage(12, page12);
			           mifare.writePage(13, page13);
			           
			           mifare.writePage(14, page14);
			           mifare.writePage(15, page15);
					
			           mifare.writePage(16, page16);
			           mifare.writePage(17, page17);
			           
			           
			           // Pages 24–31 receive the 32 padded bytes of the NFC serial number.
			           mifare.writePage(24, page24);
			           
			           mifare.writePage(25, page25);
			           mifare.writePage(26, page26);
			           mifare.writePage(27, page27);
			           mifare.writePage(28, page28);
			           mifare.writePage(29, page29);
			           mifare.writePage(30, page30);
			           mifare.writePage(31, page31);
			        	}  else {
			        		// not MifareUltralight
			        		listener.OnError("not MifareUltralight",null);
			        		return;
			        	}
			        	// The connection is closed before the listener hears of success.
			        	mifare.close();
			        	listener.OnSeccess();
			    				           
			    	} catch (Exception e) {
			        	  // Any failure while connecting or writing, such as the tag leaving the
			        	  // field, is reported with the exception's message. Pages already written
			        	  // before the failure stay on the tag.
			        	  listener.OnError(e.getMessage(),e);
							
						}
			        } // mifare != null
			    		}

				@Override
				public void OnError(String error, Exception ex) {
					listener.OnSeccess();
				}
					  
			  });				
			
		}
		else {
	    	   // Reached when the intent carries no tag ID.
	    	   listener.OnError("mifare",null);
	       }
		
		
	}
          else {
       listener.OnError("tagid",null);
    }
}
/**
 * Sends a five-byte frame made of the leading byte 0x1B and the first four password bytes, then
 * compares the first two reply bytes with pack[0] and pack[1]. The caller must already have
 * connected mifare; password needs at least four bytes and pack at least two. A null reply, or one
 * shorter than two bytes, triggers no callback. Only an IOException reaches OnError.
 */
private void authentication(MifareUltralight mifare, byte[] password, byte[] pack,CallBackAuthentication listener) {
	
	
	try {
		byte[] v = mifare.transceive(new byte[] {	(byte) 0x1B, password[0],password[1],password[2],password[3] });
		if (v != null && v.length >= 2) {
			byte[] y = Arrays.copyOf(v, 2);
		    if ((pack[0] == y[0]) && (pack[1] == y[1])){
		    	listener.OnAuthentication();
		    } else {
		    	listener.OnNotAuthentication();
		    }
		    
		} 

	} catch (IOException e) {
		e.printStackTrace();
		listener.OnError(e.getMessage(),e);
	}
}

/**
 * Sends two frames with the same leading byte 0xA2. The first targets page 0x27 with the four
 * password bytes; the second targets page 0x28 with pack[0], pack[1] and two zero bytes. OnSeccess
 * fires once both transceive calls return without an IOException, and the replies are ignored. If
 * the second frame fails, the first is not undone.
 */
private void authenticationSet(MifareUltralight mifare, byte[] pass, byte[] pack,CallBackAuthenticationSet listener) {

	try {
		mifare.transceive(new byte[] {(byte) 0xA2,0x27,
				pass[0],pass[1],pass[2],pass[3] });
		mifare.transceive(new byte[] {(byte) 0xA2,
				0x28, /* data byte 0..3      */pack[0],pack[1],0,0 });
		listener.OnSeccess();
		} catch (IOException e) {
		listener.OnError(e.getMessage(),e);
		e.printStackTrace();
	}

}

/**
 * Sends an empty frame. When the reply holds at least 16 bytes, it writes page 0x26 with a new
 * first byte followed by the reply's bytes 1–3. The new byte keeps only bits 3–6 of data[0] (mask
 * 0x78), since the shifted zero and the trailing zero add nothing: data[0] = 0xFF gives 0x78 and
 * 0x05 gives 0x00. The listener then gets the write's reply; for a shorter reply it gets the
 * original reply, and for none it gets null.
 */
private void authenticationSetAUTHLIMandPROT(MifareUltralight mifare, CallBackAuthenticationSetAUTHLIMandPROT listener) {

	try {
		byte[] data = mifare.transceive(new byte[]{});
		if (data !=null) {
			if (!(data.length <16))
			{
				byte newControlRegisterValue =  (byte) ((0 << 6) |     (data[0] & 0x78)     |      0);
				data = mifare.transceive(new byte[]
					 { (byte) 0xA2, (byte) 0x26, (byte)
						 newControlRegisterValue, (byte)
						 data[1], (byte) data[2],(byte) data[3] });
		}
			listener.OnSeccess(data);
		} else
		{
			listener.OnSeccess(data);
		}
		
		} catch (IOException e) {
			listener.OnError(e.getMessage(),e);
		e.printStackTrace();
	}

}
/**
 * Also starts from the reply to an empty frame. With at least 16 bytes, it writes page 0x25 with
 * the reply's first three bytes and a zero fourth byte, so a reply starting 11 22 33 44 gives 11
 * 22 33 00, and passes on the write's reply. A null or shorter reply ends without any callback.
 */
private void authenticationAUTH0(MifareUltralight mifare,CallBackAuthenticationSetAUTHLIMandPROT listener) {

	try {
		byte[] data = mifare.transceive(new byte[]{});
		if ((data !=null) && (data.length >=16)) {
			byte[] dd = mifare.transceive(new byte[]{(byte) 0xA2, (byte) 0x25 , data[0], data[1], data[2],(byte) 0x00 });
			listener.OnSeccess(dd);
		}
		} catch (IOException e) {
			listener.OnError(e.getMessage(),e);
		e.printStackTrace();
	}

}
/**
 * Reads the Klitron ID and NFC serial pages from an Ultralight C tag into the pageRead buffers,
 * but only when page 18 starts with the 'K','L' marker that writeRegisterID writes. OnSeccess is
 * delivered from the finally block after the tag is closed. OnNotRecognize and the type error are
 * sent while the tag is still connected.
 */
protected void readRegisterIDs(Intent intent,final CallBackRead  listener)
{
	
	clearReadPages();
	
	byte[] tagID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
	MifareUltralight mifare=null;
	// Set only after every page was read, and checked in finally to decide whether to report
	// success. An exception leaves it false, so only OnError is sent; if closing then also fails,
	// a second OnError follows.
	Boolean bResult=false;
	if (tagID != null) {
		// check tag
	
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		 mifare = MifareUltralight.get(tag);
	       
		    try {
	             
	            if (mifare != null) {
	                // NFC tag is a MIFARE card
	                mifare.connect();
	           
                   int type = mifare.getType();
	             
							// The hex ID is needed for OnNotRecognize. When register already set
							// it, that value is reused rather than recomputed from this intent.
							if (hexdump ==null) {
								hexdump = getIDfromTagID(tagID);
							    hexdump = hexdump.replace(" ", "");
							}
						if (type == MifareUltralight.TYPE_ULTRALIGHT_C)   {
							// UltraLight C tag
							// check first block
							pageRead18 = Utils.copyRangeByte(mifare.readPages(18), pageRead18,0,4);
							if ((pageRead18[0] == 'K') && (pageRead18[1] == 'L'))
							{
						
							// Pages 10–17 and 24–31 mirror what writeRegisterID writes. Reading
							// each page separately costs one command per page but keeps a
							// one-to-one mapping to the buffers.
							pageRead10 = Utils.copyRangeByte(mifare.readPages(10), pageRead10,0,4);
							pageRead11 =  Utils.copyRangeByte(mifare.readPages(11), pageRead11,0,4);
							
							pageRead12 =  Utils.copyRangeByte(mifare.readPages(12), pageRead12,0,4);
							pageRead13 =  Utils.copyRangeByte(mifare.readPages(13), pageRead13,0,4);
							
							pageRead14 =  Utils.copyRangeByte(mifare.readPages(14), pageRead14,0,4);
							pageRead15 =  Utils.copyRangeByte(mifare.readPages(15), pageRead15,0,4);
							
							pageRead16 =  Utils.copyRangeByte(mifare.readPages(16), pageRead16,0,4);
							pageRead17 =  Utils.copyRangeByte(mifare.readPages(17), pageRead17,0,4);
							
							
							pageRead24 = Utils.copyRangeByte(mifare.readPages(24), pageRead24,0,4);
							pageRead25 =  Utils.copyRangeByte(mifare.readPages(25), pageRead25,0,4);
							
							pageRead26 =  Utils.copyRangeByte(mifare.readPages(26), pageRead26,0,4);
							pageRead27 =  Utils.copyRangeByte(mifare.readPages(27), pageRead27,0,4);
							
							pageRead28 =  Utils.copyRangeByte(mifare.readPages(28), pageRead28,0,4);
							pageRead29 =  Utils.copyRangeByte(mifare.readPages(29), pageRead29,0,4);
							
							pageRead30 =  Utils.copyRangeByte(mifare.readPages(30), pageRead30,0,4);
							pageRead31 =  Utils.copyRangeByte(mifare.readPages(31), pageRead31,0,4);
							bResult = true;
							}  else {
								listener.OnNotRecognize(hexdump);
							}
							
						} else {
							// notMifareUltralight
                              listener.OnError("not MifareUltralight",null);
						}
	            }
	        } 
	        catch (Exception e) {
	        	    listener.OnError(e.getMessage(),e);
				
			} finally {
        	// Closing is attempted whenever a MifareUltralight handle was obtained, even after an
        	// error.
        	if (mifare!=null) {
        		
                try {
                	mifare.close();
                	if (bResult) {
                		listener.OnSeccess();
                	}
                }
                catch (IOException e) {
                	listener.OnError(e.getMessage(),e);
				}
        	
        	}
        }
	}
	else {
    	   // The intent carries no tag ID, so nothing is connected.
    	   listener.OnError("error reading",null);
       }
	
}

/**
 * Lays out the two IDs as ASCII after removing dashes. Each is zero-padded to exactly 32 bytes and
 * split into eight 4-byte pages: the Klitron ID into page10–page17 and the serial into
 * page24–page31. For example, "ab-cd" becomes "abcd", so page10 holds 'a','b','c','d' and
 * page11–page17 stay zero. A Klitron ID longer than 32 bytes stops with OnError before the serial
 * is touched.
 */
private void fillPages(String KlitronId,String NFC_Serial_Number,final CallBackWrite callback)
{
	
	this.clearWritePages();
	
		
	try {
			
			//fill Klitron ID
			KlitronId = KlitronId.replace("-","");
			byte[] kBA = KlitronId.getBytes(Charsets.US_ASCII);
			// Padding runs first so a short ID has the full 32 bytes the slices below need. The
			// length test after it can only fail for an ID that was already longer than 32 bytes.
			if (kBA.length<=32) {
				byte[] padded = new byte[32];
				System.arraycopy(kBA, 0, padded, 0 , kBA.length);
				kBA = padded;
			}
			if (kBA.length> 32) {
				callback.OnError("too small klitron ID",null);
				return;
			}
			
			
			page10 =  Utils.copyRangeByte(kBA, page10,0,4);							
			page11 =  Utils.copyRangeByte(kBA, page11,4,8);							
			page12 =  Utils.copyRangeByte(kBA, page12,8,12);							
			page13 =  Utils.copyRangeByte(kBA, page13,12,16);							
			page14 =  Utils.copyRangeByte(kBA, page14,16,20);							
			page15 =  Utils.copyRangeByte(kBA, page15,20,24);							
			page16 =  Utils.copyRangeByte(kBA, page16,24,28);							
			page17 =  Utils.copyRangeByte(kBA, page17,28,32);							
			
			
			//fill NFC CARD ID
			NFC_Serial_Number = NFC_Serial_Number.replace("-","");						
			// The serial gets the same 32-byte padding and slicing as the Klitron ID, and shares
			// its error text.
			byte[] nfcBA = NFC_Serial_Number.getBytes(Charsets.US_ASCII);
			if (nfcBA.length<=32) {
				byte[] padded = new byte[32];
				System.arraycopy(nfcBA, 0, padded, 0 , nfcBA.length);
				nfcBA = padded;
			}
			if (nfcBA.length> 32) {
				callback.OnError("too small klitron ID",null);
				return;
			}
			
			page24 =  Utils.copyRangeByte(nfcBA, page24,0,4);							
			page25 =  Utils.copyRangeByte(nfcBA, page25,4,8);							
			page26 =  Utils.copyRangeByte(nfcBA, page26,8,12);							
			page27 =  Utils.copyRangeByte(nfcBA, page27,12,16);							
			page28 =  Utils.copyRangeByte(nfcBA, page28,16,20);							
			page29 =  Utils.copyRangeByte(nfcBA, page29,20,24);							
			page30 =  Utils.copyRangeByte(nfcBA, page30,24,28);							
			page31 =  Utils.copyRangeByte(nfcBA, page31,28,32);							
		
		// The callback runs inside the try, so an exception thrown by its OnSeccess code is caught
		// below and also reaches callback.OnError.
		callback.OnSeccess();
			
	            Log.d("nfc", "checked");
		} catch (Exception e) {
			callback.OnError(e.getMessage(),e);
		} finally {}
	
}


/**
 * Writes a Klitron UUID, a serial and a validity window from dateFrom to dateTo into pages 6–23 of
 * an Ultralight C tag. It then hands the intent on: to testOld when the NFC programming fragment
 * is active, to extractMessage when NDEF messages are attached, and, while Bluetooth is
 * disconnected, to the active info, open or doors fragment. Unlike writeRegisterID it does not
 * clear the write buffers, so pages it skips keep values from earlier calls.
 */
public void write(
		Intent intent,
		String kLITRONuuid,
		String kLITRONserial,
		Date dateFrom,
		Date dateTo,
		final CallBackWrite listener

		)
{
	Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
	
	String action = "";

	if (intent.getAction()!=null)
	{
		action = intent.getAction();	
	} else
	{
		action = "";
	}
	MifareUltralight mifareultralight=null;
	
	if (action.length() > 0 && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
           NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
		byte[] tagID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
	    
		if (tagID != null) {
			// check tag
		
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			
			mifareultralight = MifareUltralight.get(tag);
			
				if (mifareultralight != null) {
					try {
					 mifareultralight.connect();
					   if (mifareultralight.getType() == MifareUltralight.TYPE_ULTRALIGHT_C) {
						
							// Pages 0–7 are read right after connecting. readPages throws
							// IOException on a failed read, which ends the whole tag write through
							// the catch below.
							byte[] tagPage00 = mifareultralight.readPages(0);
							byte[] tagPage01 = mifareultralight.readPages(1);
							byte[] tagPage02 = mifareultralight.readPages(2);
					        byte[] tagPage03 = mifareultralight.readPages(3);
							 		
					       byte[] tagPage04 = mifareultralight.readPages(4);
					       byte[] tagPage05 = mifareultralight.readPages(5);
					       byte[] tagPage06 = mifareultralight.readPages(6);
					       byte[] tagPage07 = mifareultralight.readPages(7);
					       if ((tagPage00.length>0) && (tagPage01.length > 0) && (tagPage02.length >0) && (tagPage03.length > 0) && (tagPage04.length > 0) && (tagPage05.length > 0) && (tagPage06.length > 0) && (tagPage07.length > 0)) {
					    	   //info pages are only  readable
					       }
					    	   
					    	   //write  klitron  ID
					    	   
					    	   
					    	   byte[] kIDBA = kLITRONuuid.getBytes(Charsets.US_ASCII);
					    	   // The UUID is laid into pages 6–9 only when it is shorter than 16
					    	   // bytes; otherwise those pages keep their previous contents. Every
					    	   // smaller threshold is also met in that case, so the last block
					    	   // always runs and sets all four pages from the ranges 0–16.
					    	   if (kIDBA.length<16) {
					    		   if (kIDBA.length<=4) {
					    			   page06 = Utils.copyRangeByte(kIDBA, page06,0,4);
					    		   }
					    		   if (kIDBA.length<=8) {
					    			   page06 = Utils.copyRangeByte(kIDBA, page06,0,4);
					    			   page07 = Utils.copyRangeByte(kIDBA, page07,4,8);
					    		   }
					    		   if (kIDBA.length<=12) {
					    			   page06 = Utils.copyRangeByte(kIDBA, page06,0,4);
					    			   page07 = Utils.copyRangeByte(kIDBA, page07,4,8);
					    			   page08 = Utils.copyRangeByte(kIDBA, page08,8,12);
					    		   }
					    		   if (kIDBA.length<=16) {
					    			   page06 = Utils.copyRangeByte(kIDBA, page06,0,4);
					    			   page07 = Utils.copyRangeByte(kIDBA, page07,4,8);
					    			   page08 = Utils.copyRangeByte(kIDBA, page08,8,12);
					    			   page09 = Utils.copyRangeByte(kIDBA, page09,12,16);
					    		   }
					    	   
					    	   //write  NFC ID
					    	   
					    				    	   
					    	   byte[] kNFCIDBA = kLITRONserial.replace("-", "").getBytes(Charsets.US_ASCII);
					    	   // The serial has its dashes stripped and is converted to ASCII. The
					    	   // thresholds grow from 4 to 36 and each block recopies every
					    	   // earlier page, so for any serial of up to 36 bytes the ≤36 block
					    	   // runs last and sets pages 10–18 from the ranges 0–36. A longer
					    	   // serial matches no block and leaves those pages unchanged. Page 18
					    	   // is the page that holds the 'K','L' marker in the registration
					    	   // layout.
					    	   if (kNFCIDBA.length<=4) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    		   }
			    		   if (kNFCIDBA.length<=8) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    		   }
			    		   if (kNFCIDBA.length<=12) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    		   }
			    		   if (kNFCIDBA.length<=16) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    			   page13 = Utils.copyRangeByte(kNFCIDBA, page13,12,16);
			    		   }
			    		   if (kNFCIDBA.length<=20) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    			   page13 = Utils.copyRangeByte(kNFCIDBA, page13,12,16);
			    			   page14 = Utils.copyRangeByte(kNFCIDBA, page14,16,20);
			    		   }
			    		   if (kNFCIDBA.length<=24) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    			   page13 = Utils.copyRangeByte(kNFCIDBA, page13,12,16);
			    			   page14 = Utils.copyRangeByte(kNFCIDBA, page14,16,20);
			    			   page15 = Utils.copyRangeByte(kNFCIDBA, page15,20,24);
			    		   }
			    		   if (kNFCIDBA.length<=28) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    			   page13 = Utils.copyRangeByte(kNFCIDBA, page13,12,16);
			    			   page14 = Utils.copyRangeByte(kNFCIDBA, page14,16,20);
			    			   page15 = Utils.copyRangeByte(kNFCIDBA, page15,20,24);
			    			   page16 = Utils.copyRangeByte(kNFCIDBA, page16,24,28);
			    		   }
			    		   if (kNFCIDBA.length<=32) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    			   page13 = Utils.copyRangeByte(kNFCIDBA, page13,12,16);
			    			   page14 = Utils.copyRangeByte(kNFCIDBA, page14,16,20);
			    			   page15 = Utils.copyRangeByte(kNFCIDBA, page15,20,24);
			    			   page16 = Utils.copyRangeByte(kNFCIDBA, page16,24,28);
			    			   page17 = Utils.copyRangeByte(kNFCIDBA, page17,28,32);
			    		   }
			    		   if (kNFCIDBA.length<=36) {
			    			   page10 = Utils.copyRangeByte(kNFCIDBA, page10,0,4);
			    			   page11 = Utils.copyRangeByte(kNFCIDBA, page11,4,8);
			    			   page12 = Utils.copyRangeByte(kNFCIDBA, page12,8,12);
			    			   page13 = Utils.copyRangeByte(kNFCIDBA, page13,12,16);
			    			   page14 = Utils.copyRangeByte(kNFCIDBA, page14,16,20);
			    			   page15 = Utils.copyRangeByte(kNFCIDBA, page15,20,24);
			    			   page16 = Utils.copyRangeByte(kNFCIDBA, page16,24,28);
			    			   page17 = Utils.copyRangeByte(kNFCIDBA, page17,28,32);
			    			   page18 = Utils.copyRangeByte(kNFCIDBA, page18,32,36);
			    		   }
					    	   
					    	   // Both dates are broken down in UTC so the stored fields do not
					    	   // depend on the device time zone. The year is stored as an offset
					    	   // from 2000.
					    	   Calendar date = new GregorianCalendar();
					    	   date.setTimeZone(TimeZone.getTimeZone("UTC"));
							   
					    	   date.setTime(dateFrom);
					    	   // For example, 7 March 2025 14:30:00 UTC gives yyyy = 25, mm = 3,
					    	   // dd = 7, hh = 14 and n = 30.
					    	   int yyyy = date.get(Calendar.YEAR) - 2000;
					    	   int mm = date.get(Calendar.MONTH) + 1; // months are 0-11
					    	   int dd = date.get(Calendar.DATE);
					    	   int hh = date.get(Calendar.HOUR_OF_DAY);
					    	   int AMPM = date.get(Calendar.AM_PM);
					    	   switch (AMPM) {
					    	   case Calendar.AM:
					    		   {
					    			   if (hh>12) {
					    				   hh-=12; 
					    				   }
					    		   }
					    		   break;
					    	   case Calendar.PM:
					    		   {
					    			   if (hh<12) {
					    				   hh+=12; 
					    				   }
					    		   }
					    		   break;
					    	   }
					    	   
					    	   int n = date.get(Calendar.MINUTE);
					    	   int ss = date.get(Calendar.SECOND);
					    	   
					    	   
					    	   Calendar dateto = new GregorianCalendar();
					    	   dateto.setTimeZone(TimeZone.getTimeZone("UTC"));
							   
					    	   dateto.setTime(dateTo);
					    	   int yyyyto = dateto.get(Calendar.YEAR) -2000;
					    	   int mmto = dateto.get(Calendar.MONTH) + 1; // months are 0-11
					    	   int ddto = dateto.get(Calendar.DATE);
					    	   int hhto = dateto.get(Calendar.HOUR_OF_DAY);
					    	   switch (AMPM) {
					    	   case Calendar.AM:
					    		   {
					    			   if (hh>12) {
					    				   hh-=12; 
					    				   }
					    		   }
					    		   break;
					    	   case Calendar.PM:
					    		   {
					    			   if (hh<12) {
					    				   hh+=12; 
					    				   }
					    		   }
					    		   break;
					    	   }					    	   
					    	   int nto = dateto.get(Calendar.MINUTE);
					    	   int ssto = dateto.get(Calendar.SECOND);
					   
					    	   // Layout: page19 holds the start year, month, day and hour; page20
					    	   // holds the same for the end date; page21 holds the start minute,
					    	   // the end minute and two zero bytes. Seconds are not stored.
					    	   // intToByteArray keeps the low 8 bits, so the example date gives
					    	   // page19 = 25, 3, 7, 14. A year offset outside 0–255 wraps, e.g.
					    	   // 1999 gives -1, stored as 0xFF.
					    	   page19[0] = intToByteArray (yyyy)[0];
					    	   page19[1] = intToByteArray (mm)[0];
					    	   page19[2] = intToByteArray (dd)[0];

					    	   page19[3] = intToByteArray (hh)[0];
		
					    	   page21[0] = intToByteArray (n)[0];
					    	   
					    	   page21[2]=0;
					    	   
					    	   page20[0] = intToByteArray (yyyyto)[0];
					    	   page20[1] = intToByteArray (mmto)[0];
					    	   page20[2] = intToByteArray (ddto)[0];
					    	   page20[3] = intToByteArray (hhto)[0];
					    	   page21[1] = intToByteArray (nto)[0];
					    	   page21[3]=0;
					    	   
					    	   // The literals 06 and 07 are octal but equal 6 and 7. Pages are
					    	   // written in ascending order from 6 to 23. Nothing in this class
					    	   // fills page22 or page23, so they are written as zeros.
					    	   mifareultralight.writePage(06, page06);
					    	   mifareultralight.writePage(07, page07);
					    	   mifareultralight.writePage(8, page08);
					    	   mifareultralight.writePage(9, page09);
					       	   
					    	   mifareultralight.writePage(10, page10);
					    	   mifareultralight.writePage(11, page11);
					    	   mifareultralight.writePage(12, page12);
					    	   mifareultralight.writePage(13, page13);
					    	   
					    	   mifareultralight.writePage(14, page14);
					    	   mifareultralight.writePage(15, page15);
					    	   mifareultralight.writePage(16, page16);
					    	   mifareultralight.writePage(17, page17);
					    	   
					    	   mifareultralight.writePage(18, page18);
					    	   
					    	   mifareultralight.writePage(19, page19);
					    	   mifareultralight.writePage(20, page20);
					    	   mifareultralight.writePage(21, page21);
					    	   
					    	   mifareultralight.writePage(22, page22);
					    	   mifareultralight.writePage(23, page23);
					    	   
					    	   }
					    
					   } else {
							//wrong type
					   }
					   mifareultralight.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally
					{
					}
				}
			
		} else	 {
			// no Tag
		}  
	   	
		
		MainSmartLockActivity.getInstance();
		// The fragment-specific work is chosen from the static
		// MainSmartLockActivity.ActiveFragment, so what a scan does depends on which screen is
		// showing.
		boolean b_NFCprogrammingFragment = MainSmartLockActivity.ActiveFragment instanceof NFCprogrammingFragment;
		if (b_NFCprogrammingFragment) {
			testOld(intent);
		}
        
		 Parcelable[] rawMessages =
         intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
    if (rawMessages != null) {
             // Only the first NDEF message is passed on.
             extractMessage( (NdefMessage)rawMessages[0]);
    }
    
    // blutooth connection
     if (tagID == null){
     		return;
     }
    
     // The serial passed to the fragments keeps the spaces and the trailing space from
     // getIDfromTagID, e.g. "04 a1 ", unlike the compact form register uses.
     String serial = getIDfromTagID(tagID);
     
     // Fragments are reached only while Bluetooth is disconnected. With a connection up, the scan
     // ends after the tag write.
     if (Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.disconnected) {
     	MainSmartLockActivity.getInstance();
     	
     	if (MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment) {
         	
     		InfoMenuFragment Fragment = (InfoMenuFragment) MainSmartLockActivity.ActiveFragment;     		
   	     	// The info screen stores the scanned serial; its success and error callbacks do
   	     	// nothing here.
   	     	Fragment.storeNFCSerialNumber(serial,intent,0,new AzureLib.CallBackAssignNFC()
   	     	{
             @Override
             public void onSuccess() {
             }

             @Override
             public void onError() {
               // do nothing
             }
         });

         }
     	else if (MainSmartLockActivity.ActiveFragment instanceof OpenFragment) {
     		OpenFragment Fragment = (OpenFragment) MainSmartLockActivity.ActiveFragment;
     		
     		
         	// On the open screen, the serial is used to look up a latch and start an open command.
         	scantoconnectByNFC(serial);
         	
         } else if (MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment) {
            DoorsExtFragment Fragment = (DoorsExtFragment) MainSmartLockActivity.ActiveFragment;
            Fragment.showInfoByNFC(serial);
         	
         }
     }
         
        
   	}
	else {
	     SparseArray<String> s = new NfcReadUtilityImpl().readFromTagWithSparseArray(intent);
	     for (int i = 0; i<s.size();i++){
	     }
	     for (String ss : new NfcReadUtilityImpl().readFromTagWithMap(intent).values()){
	     }
	     
	     
	}
    
	}

/**
 * Writes a MIFARE Classic tag with the door IDs, name, date range, user ID and guest ID taken from
 * the active NFCprogrammingFragment, then reads it back with MifareClassicUtils.readTag. Both
 * results are reported to the fragment. The cast requires that fragment to be active, which write
 * checks before calling. When the fragment is not ready, a dialog is shown and nothing is written.
 */
private void testOld(Intent intent) {
	byte[] tagID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
    if (tagID != null){
    	MainSmartLockActivity.getInstance();
	   final NFCprogrammingFragment fragment = (NFCprogrammingFragment) MainSmartLockActivity.ActiveFragment;
	   Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	   if (tag != null) {

	   	
	   	
	   	  // All seven values are fetched before the readiness check and captured by the callbacks
	   	  // below, so readTag is given the same arrays that were passed to writeTag.
	   	  byte[] DoorID1 = fragment.getDoorID(1);
	   	  byte[] DoorID2 = fragment.getDoorID(2);
	   	  byte[] KlitronName = fragment.getKlitronName();
	   	  byte[] DateFrom = fragment.getDateFrom();
	   	  byte[] DateTo = fragment.getDateTo();
	   	  byte[] UserID = fragment.getUserID();
	   	  byte[] GuestID = fragment.getGuestID();
	   	if ( fragment.isReady==false) {
	   	MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK("", "Cart is not ready!", new MainSmartLockActivity.CallBackCloseMessage() {
				@Override
				public void OnClose() {
					
				}
		});
	   	} else {
	   	
	   		
	   	MifareClassicUtils.writeTag(tagID, tag, DoorID1, DoorID2, KlitronName, DateFrom, DateTo, UserID, GuestID,"ACME", new MifareClassicUtils.onWriteMifareClassicTag() {
			@Override
			public void onError(String error) {
			   Log.d("NFC Write Error",error);
			   fragment.onWriteError(error);
			}
			@Override
			public void onReadS(String error) {
			   Log.d("NFC Write S",error);
			}
			@Override
			public void onReadA(String error) {
			   Log.d("NFC Write A",error);
			}
			@Override
			public void onReadB(String error) {
			   Log.d("NFC Write B",error);
			}
			@Override
			public void onSuccess(String info) {
				// The fragment learns of the write success before the read-back starts. The string
				// readTag returns is logged under "NFC read", and the read outcome reaches the
				// fragment through the inner callbacks.
				if (tag != null)
				{
					fragment.onWriteSuccess();
					Log.d("NFC read", MifareClassicUtils.readTag(tag, DoorID1, DoorID2, KlitronName, DateFrom, DateTo, UserID, GuestID, new MifareClassicUtils.onReadMifareClassicTag() {
					
						@Override
						public void onError(String error) {
						   Log.d("NFC READ",error);
						   fragment.onReadError(error);
						}

						@Override
						public void onSuccess(String info) {
						   fragment.onReadSuccess();
						}
						@Override
						public void onReadA(String id) {
							 Log.d("NFC READ",id);
						}
						@Override
						public void onReadB(String id) {
							 Log.d("NFC READ",id);
						}
						@Override
						public void onReadS(String id) {
							 Log.d("NFC READ",id);
						}
						
					  }));
				
				}
			}
		});
   		}
	   
	   
	       
	   } // tag
	   
	    
    } 
}
/**
 * Looks up the latch whose stored NFC serial matches NFCID and, if one is found, asks
 * MainSmartLockActivity to connect with the Open command. It does nothing unless Bluetooth is
 * disconnected. A lookup error or a missing match ends silently.
 */
public void scantoconnectByNFC(String NFCID){
	if (Application.getInstance().getBlutoothStatus() != Application.Tbluetoothsatsus.disconnected)
  {
    			// wrong status
      return;
  }
	    	 // find klitron by id
	    LatchesDataSource db = new LatchesDataSource(MainSmartLockActivity.getInstance());
				db.findbyNFCsn(NFCID, new LatchesDataSource.CallBackItem()
				{

					@Override
					public void OnError(Exception ex) {
						
					}

					@Override
					public void OnCompleted(LatchListItem Item) {
						if (Item!=null) {
							MainSmartLockActivity.getInstance().startconnect(Item, KlitronShellService.TCommand.Open );
								
						}
						
					}
				});
	    	   
	       
	       
}
/**
 * Decodes the first record's payload with convert. A payload byte at or above 0x80 makes convert
 * throw; the exception is caught and printed here.
 */
private void extractMessage(NdefMessage ndefMessage) {
	try {
		convert(ndefMessage.getRecords()[0].getPayload());
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	}
	}



/**
 * Maps each byte to the char with the same value and accepts only 0–127; any negative byte, i.e.
 * 0x80–0xFF, throws IllegalArgumentException. For example, {0x48, 0x69} gives "Hi" and an empty
 * array gives an empty string.
 */
String convert(byte[] a)
{
    StringBuilder ret = new StringBuilder(a.length);
    for (int i = 0; i < a.length; i++)

    {
        if (a[i] < 0) { throw new IllegalArgumentException(); }
        ret.append((char) a[i]);
    }
    return ret.toString();
}
/**
 * Resets both buffer sets; register calls this before writing a new card.
 */
private void clearPages() {
	clearReadPages();
	clearWritePages();
}

/**
 * Replaces every write buffer with a fresh zeroed array rather than refilling the old one. page18
 * is zeroed too, which removes the 'K','L' marker, so writeRegisterID sets the marker only after
 * fillPages has called this.
 */
private void clearWritePages() {
	page04 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page05 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page06 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page07 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page08 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page09 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page10 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page11 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page12 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page13 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page14 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page15 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page16 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page17 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	
	page18 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page19 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page20 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page21 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page22 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page23 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };

	page24 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page25 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page26 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page27 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page28 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page29 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page30 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	page31 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };

	page32 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	
}

/**
 * Zeroes the read-back buffers so that a short or failed read cannot leave bytes from an earlier
 * tag for verifyRegisterID to compare.
 */
private void clearReadPages() {
	pageRead04 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead05 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead06 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead07 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead08 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead09 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead10 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead11 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead12 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead13 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead14 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead15 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead16 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead17 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead18 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead19 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead20 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead21 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead22 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead23 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead24 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead25 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead26 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead27 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead28 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead29 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead30 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	pageRead31 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	
	pageRead32 = new byte[] {0x0 , 0x0  , 0x0 , 0x0 };
	
}

/**
 * Builds a one-record NDEF message holding the text and writes it in a background AsyncTask; the
 * result reaches listener later on the main thread. Ndef.get returns null for a tag without NDEF
 * support, and the task then reports an error with an empty message.
 */
public void WriteTextTag(String string, Tag detectedTag, final CallBackWrite listener) {
	try {
		NdefRecord nTextTag = createTextRecord(string);
		NdefRecord[] textRecords = new NdefRecord[]{nTextTag};
		NdefMessage ndefMessage = new NdefMessage(textRecords);
		Ndef ndef = Ndef.get(detectedTag);
		AsyncConnectWrite async = new AsyncConnectWrite(listener);
		async.execute(ndefMessage,ndef);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		listener.OnError(e.getMessage(), e);
	}
}
/**
 * Builds a well-known text record. Its payload is a status byte holding the language-code length,
 * then the language code, then the text. The text is encoded with the platform default charset by
 * getBytes().
 */
private NdefRecord createTextRecord(String payload) throws UnsupportedEncodingException {
	byte[] textBytes = payload.getBytes();
	byte[] langBytes = "".getBytes("US-ASCII");
	// status byte (language code length), language code, text
	byte[] data = new byte[1 + langBytes.length + textBytes.length];
	data[0] = (byte) langBytes.length;
	System.arraycopy(langBytes, 0, data, 1, langBytes.length);
	System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
	return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
}
/**
 * Runs the blocking connect and write off the main thread and turns the outcome into a result
 * string, which onPostExecute maps back to the listener.
 */
private class AsyncConnectWrite extends AsyncTask<Object, Void, String> {

    private final CallBackWrite listener;

    AsyncConnectWrite(CallBackWrite listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        // Stays empty when ndef is null, which onPostExecute reports as an error.
        String result = "";
        // params must be the NdefMessage followed by the Ndef, the order WriteTextTag passes them
        // in.
        Ndef ndef = (Ndef) params[1];
        NdefMessage msg = (NdefMessage) params[0];
        if (ndef != null) {
            try {
                ndef.connect();
                if(ndef.isConnected()) {
                    ndef.writeNdefMessage(msg);
                }
                result = "Message written!";
            } catch (FormatException e) {
                Log.e("NFC","FormatException while writing…", e);
                result = "FormatException while writing";
            } catch (TagLostException e) {
                Log.e("NFC","TagLostException while writing…", e);
                result = "TagLostException while writing";
            } catch (IOException e) {
                Log.e("NFC","IOException while writing…", e);
                result = "IOException while writing";
            } finally {
                try {
                    // Close runs after success or failure. If it throws, its message replaces the
                    // result, and a completed write is then reported as an error.
                    ndef.close();
                } catch (IOException e) {
                    Log.e("NFC","IOException while closing…", e);
                    result ="IOException while closing"; 
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Success is recognised only by this exact text, so it must match the string set in
        // doInBackground.
        if (result.equals("Message written!"))
            listener.OnSeccess();
        else
            listener.OnError(result, null);
    }
}

	/**
	 * Returns a one-element array holding the low 8 bits of value, e.g. 14 gives {14} and 300
	 * gives {44}. write uses only element 0.
	 */
	private static byte[] intToByteArray (int value) {
	      return new byte[] {
	               (byte)value
	      		};
	       }


}
