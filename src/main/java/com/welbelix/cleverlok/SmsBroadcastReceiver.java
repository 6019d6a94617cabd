/*
 * Handles SMS broadcasts by joining the body of every message part into one string and taking the
 * sender address, then logging both. Platforms from API 19 decode the parts with
 * Telephony.Sms.Intents, while older ones decode the raw pdus array from the intent extras. The
 * trimmed body and the sender are then compared with the provider number and body prefix fields
 * that the constructor sets.
 */
package com.welbelix.cleverlok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.welbelix.utils.Log;

public class SmsBroadcastReceiver  extends BroadcastReceiver
{

    private static final String TAG = "SmsBroadcastReceiver";
    private final String serviceProviderNumber;
    private final String serviceProviderSmsCondition;
    private Listener listener;

    public SmsBroadcastReceiver( )
    {
        this.serviceProviderNumber = "";
        this.serviceProviderSmsCondition = "";
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Only SMS_RECEIVED broadcasts are processed; any other action is ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
        {

            String smsBody =  "";
            String smsSender = "";
            // On API 19 and above, bodies are joined in part order while the sender is overwritten
            // for each part, so the last part's address is the one kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    smsSender = smsMessage.getDisplayOriginatingAddress();
                    smsBody += smsMessage.getMessageBody();
                }
            } else {
                Bundle smsBundle = intent.getExtras();
                if (smsBundle != null) {
                    Object[] pdus = (Object[]) smsBundle.get("pdus");
                    // Without a pdus extra nothing is logged or compared.
                    if (pdus == null) {
                        return;
                    }
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        smsBody += messages[i].getMessageBody();
                    }
                    // The legacy path takes the sender from the first decoded part.
                    smsSender = messages[0].getOriginatingAddress();
                }
            }
            // Trimming runs after the parts are joined, so it removes only leading and trailing
            // whitespace of the whole message.
            smsBody = smsBody.trim();
            Log.d("SMS Receive smsSender", smsSender);
            Log.d("SMS Receive smsBody", smsBody);

            Log.d("SMS Receive serviceProviderNumber", serviceProviderNumber);
            Log.d("SMS Receive serviceProviderSmsCondition", serviceProviderSmsCondition);

            if (smsSender.equals(serviceProviderNumber) && smsBody.startsWith(serviceProviderSmsCondition))
            {

            }


        }
    }

    /**
     * Stores a single listener; a later call replaces the earlier one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean checkBody(String smsBody)
    {

        return true;
    }

    interface Listener {
        void onTextReceived(String text);
    }
}
