/*
 * Background task that sends one text by SMS, prefixing it with "SMSForwarder: " so that a text
 * already carrying that prefix is not sent again, which prevents a forwarding loop. The
 * constructor decides the final text, and doInBackground skips sending when that text or the phone
 * number is empty. Otherwise it hands the text to the platform SMS manager.
 */
package nl.melvalia.smsforwarder.logic.handler;

import android.os.AsyncTask;
import android.telephony.SmsManager;

public class SendSMS extends AsyncTask {
        private  String         phoneNumber;
        private  String         sendTextMessage;

        public SendSMS (String toPhoneNumber, String message)
        {
            phoneNumber  = toPhoneNumber;
            // For example, "SMSForwarder: hi" becomes an empty text, which doInBackground treats
            // as the skip signal, while "hi" becomes "SMSForwarder: hi".
            if (message.startsWith("SMSForwarder: ")) {
                sendTextMessage = "";
            } else {
                sendTextMessage = "SMSForwarder: " + message;
            }
        }

        @Override
        protected Void doInBackground(Object[] objects) {

            if (sendTextMessage.isEmpty()) {

                System.out.println("Skip sending message to prevent messageloop! " + phoneNumber);
            }
            else {

                if (phoneNumber.isEmpty())
                    System.out.println("Skip sending message to empty phonenumber! " + sendTextMessage);
                else {

                    SmsManager sms = SmsManager.getDefault();
                    // Sent in as many parts as the text needs. Null intents mean no sent or
                    // delivery callback.
                    sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(sendTextMessage), null, null);
                    System.out.println("Sending sms to " + phoneNumber + " message: " + sendTextMessage);
                }
            }
            return null;
        }
    }
