package nl.melvalia.smsforwarder.logic.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Receives an incoming SMS and hands it to SMSHandler, as the Test page does.
 */
public class SMSReceiver extends BroadcastReceiver {

    private static final String TAG = "SMSForwarder:SMSReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long message arrives in parts: their bodies joined are the message.
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        StringBuilder msg = new StringBuilder();
        for (SmsMessage part : parts)
            msg.append(part.getMessageBody());
        Log.d(TAG, "onReceive: SMS from " + parts[0].getOriginatingAddress());

        Intent handlerIntent = new Intent(context, SMSHandler.class);
        handlerIntent.putExtra("action", Constants.ACTION_SMS_RECEIVED);
        handlerIntent.putExtra("from", parts[0].getOriginatingAddress());
        handlerIntent.putExtra("msg", msg.toString());
        // Epoch milliseconds in decimal text, as the Test page sends it.
        handlerIntent.putExtra("timestamp", String.valueOf(parts[0].getTimestampMillis()));
        context.startService(handlerIntent);
    }
}
