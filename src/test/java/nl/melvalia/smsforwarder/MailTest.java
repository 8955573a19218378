/*
 * Tests the mail settings page against a local GreenMail SMTP server that is started fresh for
 * each test and stopped afterwards. A test first calls openMailPage, because fillIn, sendTestMail
 * and the assertions all use the activity and debug view it stores. Results are read from three
 * places: the SMTP log shown in the debug view, the static MailConfig.SMTPConfig, and the messages
 * the server received. The last test checks that spreading two fingers on the debug view enlarges
 * its text.
 */
package nl.melvalia.smsforwarder;

import static nl.melvalia.smsforwarder.UiTestHelper.await;
import static nl.melvalia.smsforwarder.UiTestHelper.clearStaticData;
import static nl.melvalia.smsforwarder.UiTestHelper.click;
import static nl.melvalia.smsforwarder.UiTestHelper.showPage;
import static nl.melvalia.smsforwarder.UiTestHelper.start;
import static nl.melvalia.smsforwarder.UiTestHelper.text;
import static nl.melvalia.smsforwarder.UiTestHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import nl.melvalia.smsforwarder.ui.main.SectionsPagerAdapter;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;
import nl.melvalia.smsforwarder.ui.mail.models.MailProtocol;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private GreenMail mGreenMail;
    private MainActivity mActivity;
    private TextView mDebug;

    @Before
    public void setUp() {
        clearStaticData();
        // Port 0 lets the operating system pick a free port, so the tests read the real port back
        // through getSmtp().getPort().
        mGreenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mGreenMail.start();
        // Login and password match what fillIn types, so the AUTH step of the test send can
        // succeed.
        mGreenMail.setUser("me@localhost", "me@localhost", "secret");
    }

    @After
    public void tearDown() {
        mGreenMail.stop();
    }

    private void openMailPage() {
        mActivity = start();
        showPage(mActivity, SectionsPagerAdapter.MAIL_CONFIG_FRAGMENT);
        // The test send writes its SMTP log into this view; sendTestMail polls it and the tests
        // assert on its text.
        mDebug = mActivity.findViewById(R.id.fragment_mail_detailed_tv_debug);
    }

    private void fillIn(int port) {
        type(mActivity, R.id.fragment_mail_detailed_et_host, "127.0.0.1");
        type(mActivity, R.id.fragment_mail_detailed_et_port, String.valueOf(port));
        type(mActivity, R.id.fragment_mail_detailed_et_mailAccount, "me@localhost");
        type(mActivity, R.id.fragment_mail_detailed_et_password, "secret");
        // A click toggles the box; on a freshly opened page it turns authentication on, which the
        // first test confirms through getAuth.
        click(mActivity, R.id.fragment_mail_detailed_cb_useauth);
    }

    private void sendTestMail() throws InterruptedException {
        click(mActivity, R.id.fragment_mail_detailed_btn_test);
        // The send runs in the background and posts its output to the main looper; await idles the
        // looper until the "Connecting" status is replaced.
        await(() -> !mDebug.getText().toString().startsWith("Connecting"));
    }

    @Test
    public void testMailShowsTheDialogueAndDoneActivatesCancelReloads() throws Exception {
        openMailPage();
        fillIn(mGreenMail.getSmtp().getPort());
        sendTestMail();

        String debug = mDebug.getText().toString();
        // An AUTH line and a 250 reply code show a full SMTP exchange; passing the log as the
        // message prints it if the check fails.
        assertTrue(debug, debug.contains("AUTH") && debug.contains("250"));
        MimeMessage[] received = mGreenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("me@localhost", received[0].getAllRecipients()[0].toString());
        assertTrue(received[0].getSubject().startsWith("SMSForwarder: Email test"));
        // A successful test send alone does not activate a configuration.
        assertNull(MailConfig.SMTPConfig);

        // Only Done builds and activates SMTPConfig from the fields; no TLS box was clicked, so
        // the protocol comes out as NONE.
        click(mActivity, R.id.fragment_mail_detailed_btn_done);
        assertEquals("127.0.0.1", MailConfig.SMTPConfig.getSmtpHost());
        assertEquals(mGreenMail.getSmtp().getPort(), MailConfig.SMTPConfig.getSmtpPort());
        assertTrue(MailConfig.SMTPConfig.getAuth());
        assertEquals(MailProtocol.NONE, MailConfig.SMTPConfig.getMailProtocol());

        // Cancel must throw away the edited host and reload the field from the active
        // configuration.
        type(mActivity, R.id.fragment_mail_detailed_et_host, "smtp.elsewhere.example");
        click(mActivity, R.id.fragment_mail_detailed_btn_cancel);
        assertEquals("127.0.0.1", text(mActivity, R.id.fragment_mail_detailed_et_host));
    }

    @Test
    public void emptyPortIsMarkedOnDoneAndShownOnTest() {
        openMailPage();
        // With the port field empty, Done keeps SMTPConfig null and marks the port field with an
        // error instead.
        click(mActivity, R.id.fragment_mail_detailed_btn_done);
        assertNull(MailConfig.SMTPConfig);
        assertEquals("Invalid port", ((EditText) mActivity.findViewById(R.id.fragment_mail_detailed_et_port)).getError().toString());
        // Test reports the same port problem in the debug view rather than trying to connect.
        click(mActivity, R.id.fragment_mail_detailed_btn_test);
        assertEquals("Invalid port: ", mDebug.getText().toString());
    }

    @Test
    public void refusedConnectionShowsItsError() throws Exception {
        // Binding and then closing a socket frees a port that nothing listens on, so the
        // connection attempt is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        openMailPage();
        fillIn(closed.getLocalPort());
        sendTestMail();

        assertTrue(mDebug.getText().toString(), mDebug.getText().toString().contains("Connection refused"));
    }

    @Test
    public void storedSslTlsConfigStaysSslTls() {
        // The configuration is activated before the page opens, so the page fills its checkboxes
        // from it.
        new MailConfig("smtp.example.org", 465, "me@example.org", "secret", MailProtocol.TLS_SSL, true).Activate();
        openMailPage();

        assertFalse(((CheckBox) mActivity.findViewById(R.id.fragment_mail_detailed_cb_starttls)).isChecked());
        assertTrue(((CheckBox) mActivity.findViewById(R.id.fragment_mail_detailed_cb_ssltls)).isChecked());
        // Done rebuilds the configuration from the checkboxes, so the SSL/TLS choice must survive
        // the round trip.
        click(mActivity, R.id.fragment_mail_detailed_btn_done);
        assertEquals(MailProtocol.TLS_SSL, MailConfig.SMTPConfig.getMailProtocol());
    }

    @Test
    public void spreadingTwoFingersEnlargesTheDebugText() {
        openMailPage();
        float before = mDebug.getTextSize();

        // The pointer index 1 shifted into the action's index bits makes this a second finger
        // landing 100 px from the first; moving it to 300 px spreads the fingers threefold.
        mDebug.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
        mDebug.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300));

        assertTrue(mDebug.getTextSize() > before);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1: pointer 0 at x=10 and pointer 1 at
     * x=10+distance, both at y=0, with down time and event time both set to now.
     */
    private static MotionEvent twoFingers(int action, float distance) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = 10;
        coords[1].x = 10 + distance;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
