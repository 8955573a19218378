package nl.melvalia.smsforwarder.logic.handler;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import nl.melvalia.smsforwarder.logic.utils.AppSerializableData;
import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.actions.models.PostMethod;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;

/**
 * Handles one SMS, received or typed on the Test page: each RFilter in order that picks the
 * message runs its actions, and a picking filter with finish set stops the filters after it.
 */
public class SMSHandler extends Service {

    private static final String TAG = "SMSForwarder:SMSHandler";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = intent.getStringExtra("from");
        String msg = intent.getStringExtra("msg");
        String timestamp = intent.getStringExtra("timestamp");
        Log.d(TAG, "onStartCommand: " + intent.getStringExtra("action") + " from " + from + ": " + msg);

        //  Started for an SMS while the app was not running: the lists come from the stored data
        if (Filter.FiltersList.isEmpty() && RFilter.FiltersList.isEmpty())
            new AppSerializableData().load(this);

        for (RFilter filter : RFilter.FiltersList) {
            if (!filter.matches(from, msg))
                continue;
            Log.d(TAG, "Filter " + filter.getFilterName() + " picks the message");
            for (Action action : filter.getActions())
                runAction(action, from, msg, timestamp);
            if (filter.isFinish())
                break;
        }

        // Mail, posts and SMS run on their own threads, so this service's work is done.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void runAction(Action action, String from, String msg, String timestamp) {
        if (action.isEnableMail()) {
            if (MailConfig.SMTPConfig == null) {
                Log.d(TAG, Constants.ACTION_EMAIL + " of " + action.getActionName() + " skipped: no mail config active");
            } else {
                new SendMail(action.getMailAddress(),
                        "SMSForwarder: SMS from " + from,
                        msg + "\n\nReceived: " + new Date(Long.parseLong(timestamp)),
                        MailConfig.SMTPConfig).execute();
            }
        }
        if (action.isEnableUrl() && action.getPostMethod() != PostMethod.NONE) {
            post(action.getPostMethod() == PostMethod.XML ? Constants.ACTION_POSTXML : Constants.ACTION_POST,
                    action.getUrl(), from, msg, timestamp);
        }
        if (action.isEnableSms()) {
            // The message goes as received, so SendSMS sees a message this app forwarded before.
            new SendSMS(action.getSmsNumber(), msg).execute();
        }
    }

    /**
     * Posts from, msg and timestamp to url, as a form for ACTION_POST or as an XML document for
     * ACTION_POSTXML, off the main thread.
     */
    private void post(final String kind, final String url, final String from, final String msg, final String timestamp) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String contentType, body;
                    switch (kind) {
                        case Constants.ACTION_POSTXML:
                            contentType = "text/xml; charset=UTF-8";
                            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sms><from>" + TextUtils.htmlEncode(from)
                                    + "</from><msg>" + TextUtils.htmlEncode(msg)
                                    + "</msg><timestamp>" + TextUtils.htmlEncode(timestamp) + "</timestamp></sms>";
                            break;
                        default:
                            contentType = "application/x-www-form-urlencoded";
                            body = "from=" + URLEncoder.encode(from, "UTF-8")
                                    + "&msg=" + URLEncoder.encode(msg, "UTF-8")
                                    + "&timestamp=" + URLEncoder.encode(timestamp, "UTF-8");
                    }

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    Log.d(TAG, kind + " to " + url + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, kind + " to " + url + ": Error", e);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
