/*
 * Builds a fresh JavaMail session from a MailConfig on a background thread, sends one message to
 * the parsed recipients and returns the session's debug text, to which a MessagingException is
 * appended when sending fails. The constructor fixes every input, and setOnMailSent is the only
 * setter. onPostExecute then passes the text to that listener, if one is set. SMSHandler runs it
 * without a listener, so there the text is only logged on failure and then dropped.
 */
package nl.melvalia.smsforwarder.logic.handler;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import nl.melvalia.smsforwarder.logic.interfaces.MailDebugResponse;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;

/**
 * Sends one plain-text mail with the given SMTP config. The SMTP dialogue, and why sending failed,
 * are captured and handed to OnMailSent on the main thread.
 */
public class SendMail extends AsyncTask<Void, Void, ByteArrayOutputStream> {

    private static final String TAG = "SMSForwarder:SendMail";

    private final String mTo;
    private final String mSubject;
    private final String mBody;
    private final MailConfig mConfig;
    /**
     * Not final because it is set after construction; while null, onPostExecute tells no one.
     */
    private MailDebugResponse mOnMailSent;

    public SendMail(String to, String subject, String body, MailConfig config) {
        mTo = to;
        mSubject = subject;
        mBody = body;
        mConfig = config;
    }

    /**
     * Set this before execute(), so the listener is in place when onPostExecute reads it on the
     * main thread.
     */
    public void setOnMailSent(MailDebugResponse onMailSent) {
        mOnMailSent = onMailSent;
    }

    @Override
    protected ByteArrayOutputStream doInBackground(Void... voids) {
        ByteArrayOutputStream debugOut = new ByteArrayOutputStream();
        // Autoflush is on, so every line the session or the catch block prints lands in debugOut
        // before it is returned.
        PrintStream debugPrint = new PrintStream(debugOut, true);

        Properties props = new Properties();
        // Port and the three flags are turned into strings, so every property value is text.
        props.put("mail.smtp.host", mConfig.getSmtpHost());
        props.put("mail.smtp.port", String.valueOf(mConfig.getSmtpPort()));
        props.put("mail.smtp.auth", String.valueOf(mConfig.getAuth()));
        props.put("mail.smtp.starttls.enable", String.valueOf(mConfig.getStartTLS()));
        props.put("mail.smtp.ssl.enable", String.valueOf(mConfig.getSSL()));
        Session session = Session.getInstance(props);
        // The debug stream is attached before debugging is switched on, so the session's output
        // goes to the buffer rather than the console.
        session.setDebugOut(debugPrint);
        session.setDebug(true);

        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mConfig.getMailAccount()));
            // InternetAddress.parse accepts a comma-separated list, so one mail address field can
            // name several recipients.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mTo));
            message.setSubject(mSubject);
            message.setText(mBody);
            // With auth on, the sender account doubles as the login name; otherwise no credentials
            // are passed at all.
            if (mConfig.getAuth())
                Transport.send(message, mConfig.getMailAccount(), mConfig.getPassword());
            else
                Transport.send(message);
        } catch (MessagingException e) {
            // The buffer is still returned after a failure, so the listener receives the dialogue
            // up to the error plus the exception text, never null.
            Log.e(TAG, "Sending mail to " + mTo + ": Error", e);
            debugPrint.println(e);
        }
        return debugOut;
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream debugOut) {
        if (mOnMailSent != null)
            mOnMailSent.OnMailSent(debugOut);
    }
}
