/*
 * Tests the forwarding path under Robolectric, with local servers in place of real endpoints. The
 * first test builds the whole setup through the UI: mail config, then actions, then filters, and
 * finally a message on the Test page. It then starts the recorded SMSHandler intent by hand and
 * collects posts on a local HTTP server, mail on a GreenMail SMTP server and texts from the shadow
 * SmsManager. The other tests broadcast a hand-built SMS PDU to check the intent SMSReceiver
 * starts, check RFilter's sender, keyword and action-name rules directly, and check that SendSMS
 * skips some messages and splits long ones.
 */
package nl.melvalia.smsforwarder;

import static nl.melvalia.smsforwarder.UiTestHelper.addAction;
import static nl.melvalia.smsforwarder.UiTestHelper.addFilter;
import static nl.melvalia.smsforwarder.UiTestHelper.await;
import static nl.melvalia.smsforwarder.UiTestHelper.clearStaticData;
import static nl.melvalia.smsforwarder.UiTestHelper.click;
import static nl.melvalia.smsforwarder.UiTestHelper.idle;
import static nl.melvalia.smsforwarder.UiTestHelper.showPage;
import static nl.melvalia.smsforwarder.UiTestHelper.start;
import static nl.melvalia.smsforwarder.UiTestHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;


import com.android.internal.telephony.ISms;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import nl.melvalia.smsforwarder.logic.handler.Constants;
import nl.melvalia.smsforwarder.logic.handler.RFilter;
import nl.melvalia.smsforwarder.logic.handler.SMSHandler;
import nl.melvalia.smsforwarder.logic.handler.SendSMS;
import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.actions.models.PostMethod;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.filters.models.MatchMethod;
import nl.melvalia.smsforwarder.ui.main.SectionsPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {

    @Before
    public void setUp() {
        clearStaticData();
        // SmsManager.divideMessage asks the phone's SMS service for its subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                // Any non-null binder lets the service lookup succeed.
                return new Binder();
            }
        });
    }

    @Test
    public void testPageRunsThePickedFiltersActionsUpToAFinishFilter() throws Exception {
        List<String> posts = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port; the handler records each request as content
        // type, a space and the body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Also port 0, read back below to fill the mail form.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        MainActivity activity = start();
        // SMSHandler skips mail while MailConfig.SMTPConfig is null, so the mail config is entered
        // first.
        showPage(activity, SectionsPagerAdapter.MAIL_CONFIG_FRAGMENT);
        type(activity, R.id.fragment_mail_detailed_et_host, "127.0.0.1");
        type(activity, R.id.fragment_mail_detailed_et_port, String.valueOf(greenMail.getSmtp().getPort()));
        type(activity, R.id.fragment_mail_detailed_et_mailAccount, "forwarder@localhost");
        click(activity, R.id.fragment_mail_detailed_btn_done);
        showPage(activity, SectionsPagerAdapter.ACTION_CONFIG_FRAGMENT);
        // Mailer sends mail plus a form post; Texter sends an XML post plus an SMS.
        addAction(activity, "Mailer", "boss@localhost", url + "form", "", R.id.item_action_detailed_rb_sendpost, true, true, false);
        addAction(activity, "Texter", "", url + "xml", "+31600000001", R.id.item_action_detailed_rb_sendxml, false, true, true);
        showPage(activity, SectionsPagerAdapter.FILTER_CONFIG_FRAGMENT);
        // Trace for sender +31612345678 and the message below: BySender picks it, since the sender
        // contains +3161 and it has no keywords. AnyAlarm picks it on fire, and AllFinish picks it
        // because both fire and house appear once lower-cased. AllFinish then stops the loop, so
        // AfterFinish is never tried. Mailer therefore runs twice and Texter once.
        addFilter(activity, "BySender", "+3161", "", 0, false, "Mailer");
        addFilter(activity, "AnyAlarm", "", "flood, fire", R.id.item_filter_detailed_rb_any, false, "Texter");
        addFilter(activity, "AllFinish", "", "fire,HOUSE", R.id.item_filter_detailed_rb_all, true, "Mailer");
        addFilter(activity, "AfterFinish", "", "", 0, false, "Texter");
        // Changing page saves, and saving regenerates RFilter.FiltersList, so SMSHandler sees the
        // filters just added.
        showPage(activity, SectionsPagerAdapter.TEST_FRAGMENT);
        type(activity, R.id.fragment_test_detailed_et_sender, "+31612345678");
        type(activity, R.id.fragment_test_detailed_et_message, "Fire & smoke <in> the house");
        click(activity, R.id.fragment_test_detailed_btn_test);

        // Robolectric records startService calls instead of running them, so the intent is taken
        // and the service is run by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SMSHandler.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SMSHandler.class, started).create().startCommand(0, 1);

        // BySender and AllFinish mail and form-post, AnyAlarm texts and posts XML, AfterFinish does nothing
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        // Mail, posts and SMS run on other threads, so this polls until all three kinds have
        // arrived.
        await(() -> posts.size() >= 3 && shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        // A short pause gives any surplus post or mail time to arrive, so the exact counts below
        // would catch it.
        Thread.sleep(300);
        idle();
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(2, mails.length);
        assertEquals("boss@localhost", mails[0].getAllRecipients()[0].toString());
        assertTrue(mails[0].getSubject().contains("+31612345678"));
        assertTrue(((String) mails[0].getContent()).contains("Fire & smoke <in> the house"));
        assertEquals(3, posts.size());
        // Posts finish in any order; sorting puts both form posts, which have the same timestamp
        // and so are identical, before the text/xml one.
        List<String> sorted = new ArrayList<>(posts);
        Collections.sort(sorted);
        // URL encoding turns + into %2B, spaces into +, & into %26 and < > into %3C %3E.
        assertTrue(sorted.get(0), sorted.get(0).startsWith("application/x-www-form-urlencoded from=%2B31612345678&msg=Fire+%26+smoke+%3Cin%3E+the+house&timestamp="));
        assertEquals(sorted.get(0), sorted.get(1));
        // htmlEncode escapes &, < and > in the XML body.
        assertTrue(sorted.get(2), sorted.get(2).startsWith("text/xml") && sorted.get(2).contains(
                "<from>+31612345678</from><msg>Fire &amp; smoke &lt;in&gt; the house</msg><timestamp>"));
        assertEquals("+31600000001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // SendSMS prefixes the text with SMSForwarder: and sends it here as a single part.
        assertEquals(Arrays.asList("SMSForwarder: Fire & smoke <in> the house"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        server.stop(0);
        greenMail.stop();
    }

    @Test
    public void receivedSmsStartsTheHandlerWithSenderAndText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // getMessagesFromIntent reads the pdus array and the format extra.
        sms.putExtra("pdus", new Object[]{deliverPdu("+31612345678", "Fire in the house")});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SMSHandler.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.ACTION_SMS_RECEIVED, started.getStringExtra("action"));
        assertEquals("+31612345678", started.getStringExtra("from"));
        assertEquals("Fire in the house", started.getStringExtra("msg"));
        // Only positivity is checked, since the value comes from the PDU's own send time.
        assertTrue(Long.parseLong(started.getStringExtra("timestamp")) > 0);
    }

    /** A 3GPP SMS-DELIVER PDU from an international number, with UCS-2 text. */
    private static byte[] deliverPdu(String sender, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Digits without the leading plus sign; 11 for the test sender.
        String digits = sender.substring(1);
        // The third byte is the digit count, not a byte count.
        pdu.write(new byte[]{0x00, 0x04, (byte) digits.length(), (byte) 0x91});
        for (int i = 0; i < digits.length(); i += 2) {
            // Two digits per byte, low nibble first; an odd count pads the last high nibble with
            // 0xF. For 31612345678 this gives 0x13 first and 0xF8 last.
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        // Protocol 0, UCS-2, sent 2026-12-17 12:34:00 UTC
        pdu.write(new byte[]{0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00});
        byte[] body = text.getBytes("UTF-16BE");
        // The length byte counts UTF-16 bytes: 17 characters give 34.
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }

    @Test
    public void filterRulesForSenderKeywordsAndActionNames() {
        Action mailer = new Action("Mailer", "boss@example.org", "", "", PostMethod.NONE, true, false, false);
        // The sender is trimmed to +3161, and the unknown action name Gone is dropped, leaving
        // only mailer. Flood, ,fire yields flood and fire, the blank entry being skipped.
        RFilter.RegenerateFilters(new ArrayList<>(Arrays.asList(
                new Filter("Sender", " +3161 ", "", MatchMethod.ANY, new ArrayList<>(Arrays.asList("Gone", "Mailer")), false),
                new Filter("Any", "", "Flood, ,fire", MatchMethod.ANY, new ArrayList<String>(), false),
                new Filter("All", "", "fire,house", MatchMethod.ALL, new ArrayList<String>(), false),
                new Filter("None", "", "fire", MatchMethod.NONE, new ArrayList<String>(), true))),
                new ArrayList<>(Arrays.asList(mailer)));

        RFilter sender = RFilter.FiltersList.get(0), any = RFilter.FiltersList.get(1),
                all = RFilter.FiltersList.get(2), none = RFilter.FiltersList.get(3);
        assertTrue(sender.matches("+31612345678", "hi"));
        assertFalse(sender.matches("+44612345678", "hi"));
        assertEquals(Arrays.asList(mailer), sender.getActions());
        assertTrue(any.matches("+44", "a FLOOD here"));
        assertFalse(any.matches("+44", "calm"));
        assertTrue(all.matches("+44", "Fire in the House"));
        assertFalse(all.matches("+44", "fire"));
        // NONE ignores the keywords, so a message without fire still matches.
        assertTrue(none.matches("+44", "calm"));
        assertTrue(none.isFinish());
    }

    @Test
    public void sendSmsSkipsForwardedMessagesAndEmptyNumbersAndSplitsLongOnes() throws Exception {
        // The first is skipped because it already carries the forward prefix, the second because
        // it has no number, so nothing reaches SmsManager; get waits for each background task.
        new SendSMS("+31600000001", "SMSForwarder: already forwarded").execute().get(5, TimeUnit.SECONDS);
        new SendSMS("", "hello").execute().get(5, TimeUnit.SECONDS);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // 40 words of 4 letters plus 39 spaces make 199 characters, and the 14-character prefix
        // makes 213. That is more than the 160 of one GSM SMS, so it is divided into two parts.
        String text = String.join(" ", Collections.nCopies(40, "fire"));
        new SendSMS("+31600000001", text).execute().get(5, TimeUnit.SECONDS);
        List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        assertEquals(2, parts.size());
        assertEquals("SMSForwarder: " + text, String.join("", parts));
    }
}
