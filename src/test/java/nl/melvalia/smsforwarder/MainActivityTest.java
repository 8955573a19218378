/*
 * Tests MainActivity start-up and the saving and restoring of user data. The first test checks the
 * pager's five titles, the visible tab strip, the home page text and the SMS permission request.
 * The second adds an action, a filter and a mail configuration to the static holders, pauses the
 * activity, clears every holder and starts a new activity. It then checks that everything came
 * back from storage.
 */
package nl.melvalia.smsforwarder;

import static nl.melvalia.smsforwarder.UiTestHelper.clearStaticData;
import static nl.melvalia.smsforwarder.UiTestHelper.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import nl.melvalia.smsforwarder.logic.handler.RFilter;
import nl.melvalia.smsforwarder.logic.utils.SystemSettings;
import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.actions.models.PostMethod;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.filters.models.MatchMethod;
import nl.melvalia.smsforwarder.ui.home.HomeFragment;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;
import nl.melvalia.smsforwarder.ui.mail.models.MailProtocol;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        clearStaticData();
    }

    @Test
    public void startShowsFivePagesHomeFirstAndAsksForSmsPermissions() {
        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.activity_main_vp_pager);
        PagerAdapter adapter = pager.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = adapter.getPageTitle(i).toString();
        assertArrayEquals(new String[]{"Home", "Test", "Filters", "Actions", "Mail"}, titles);

        // The tab strip is the pager's first child; it shows only the current title and its
        // neighbours, so with Home selected only Home and Test are required.
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            shown.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Home", "Test")));

        // The HomeFragment's root view is itself a TextView holding the introduction text.
        View home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof HomeFragment)
                home = fragment.getView();
        assertTrue(home.isShown());
        assertTrue(((TextView) home).getText().toString().contains("forwards"));

        // Both SMS permissions must be requested together at start, in this order.
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void dataSavedOnPauseComesBackAtTheNextStart() {
        // setup runs the activity through resume; the controller is kept so this same activity can
        // later be paused.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The data is added after resume, so only the save triggered by pause can have stored it.
        Action.ActionsList.add(new Action("Mailer", "boss@example.org", "", "", PostMethod.NONE, true, false, false));
        Filter.FiltersList.add(new Filter("Bank", "+3161", "pay", MatchMethod.ANY,
                new ArrayList<>(Arrays.asList("Mailer")), true));
        new MailConfig("smtp.example.org", 587, "me@example.org", "secret", MailProtocol.START_TLS, true).Activate();
        controller.pause();

        // Clearing the statics and the default settings means the next start can only find the
        // data by loading it.
        clearStaticData();
        SystemSettings.defaults = null;
        start();

        assertEquals("boss@example.org", Action.ActionsList.get(0).getMailAddress());
        assertEquals("Bank", Filter.FiltersList.get(0).getFilterName());
        assertEquals(Arrays.asList("Mailer"), Filter.FiltersList.get(0).getFilterActions());
        // The rule list is rebuilt on load, with each filter's action names resolved to Action
        // objects.
        assertEquals("Mailer", RFilter.FiltersList.get(0).getActions().get(0).getActionName());
        assertEquals("smtp.example.org", MailConfig.SMTPConfig.getSmtpHost());
        assertEquals(MailProtocol.START_TLS, MailConfig.SMTPConfig.getMailProtocol());
        assertNotNull(SystemSettings.defaults);
        // The serialization helper logs a hex dump of the data under its tag, which shows the data
        // passed through it.
        assertTrue(ShadowLog.getLogsForTag("SMSForwarder:SerializationUtils").toString().contains("Hex dump of data"));
    }
}
