/*
 * Holds static helpers that let Robolectric tests work the app's screens step by step. Most
 * helpers end with idle, which advances the paused main looper by 100 ms so that work posted by a
 * click or page change runs before the next step. await repeats that idling, with short real
 * sleeps, until background results arrive. addAction and addFilter open a form with its add
 * button, fill it through type and click, and close it with Done. addFilter calls toggleActions to
 * pick its actions before Done.
 */
package nl.melvalia.smsforwarder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import nl.melvalia.smsforwarder.logic.handler.RFilter;
import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;

/**
 * Drives MainActivity as a user does: pages, typing, clicks, and the add forms.
 */
public final class UiTestHelper {

    /**
     * No instances; every member is static.
     */
    private UiTestHelper() {
    }

    /** The static lists outlive a test in Robolectric's sandbox: each test starts empty. */
    public static void clearStaticData() {
        Filter.FiltersList = new ArrayList<>();
        Action.ActionsList = new ArrayList<>();
        RFilter.FiltersList = new ArrayList<>();
        MailConfig.SMTPConfig = null;
    }

    public static MainActivity start() {
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until cond holds (background work posts its results there). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds of 50 ms real sleep, about ten seconds. The sleep gives background
        // threads time, and idle runs whatever they posted to the main looper.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Switches pages without smooth scrolling so the page is current at once; idle then lets the
     * new page lay out.
     */
    public static void showPage(Activity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.activity_main_vp_pager)).setCurrentItem(page, false);
        idle();
    }

    /**
     * Does not idle the looper; a following click or idle runs anything the text change posted.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        // performClick runs the listener at once; idle then runs whatever the listener posted.
        activity.findViewById(id).performClick();
        idle();
    }

    public static RecyclerView.ViewHolder row(Activity activity, int recyclerId, int position) {
        // Yields null when the row at that position is not currently laid out.
        return ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position);
    }

    /** Fills the action form behind the add button. post is a radio button id, or 0 for none. */
    public static void addAction(Activity activity, String name, String mail, String url, String sms, int post,
                                 boolean mailOn, boolean urlOn, boolean smsOn) {
        click(activity, R.id.fragment_actions_iv_add);
        type(activity, R.id.item_action_detailed_et_actionname, name);
        type(activity, R.id.item_action_detailed_et_mailaddress, mail);
        type(activity, R.id.item_action_detailed_et_url, url);
        type(activity, R.id.item_action_detailed_et_smsnumber, sms);
        // A click on a radio button selects it; 0 leaves the form's default choice in place.
        if (post != 0)
            click(activity, post);
        // Each click toggles a checkbox, so true flips the box from its state on a new form and
        // false leaves it untouched.
        if (mailOn)
            click(activity, R.id.item_action_detailed_cb_sendemail);
        if (urlOn)
            click(activity, R.id.item_action_detailed_cb_sendurl);
        if (smsOn)
            click(activity, R.id.item_action_detailed_cb_sendsms);
        // Done must come last, after every field is set, because it commits the form.
        click(activity, R.id.item_action_detailed_btn_done);
    }

    /** Fills the filter form behind the add button. match is a radio button id, or 0 for none. */
    public static void addFilter(Activity activity, String name, String sender, String keywords, int match,
                                 boolean finish, String... actionNames) {
        click(activity, R.id.fragment_filters_iv_add);
        type(activity, R.id.item_filter_detailed_et_filtername, name);
        type(activity, R.id.item_filter_detailed_et_sender, sender);
        type(activity, R.id.item_filter_detailed_et_keywords, keywords);
        if (match != 0)
            click(activity, match);
        if (finish)
            click(activity, R.id.item_filter_detailed_cb_finish);
        // Actions are chosen before Done so that the committed filter includes them.
        toggleActions(activity, actionNames);
        click(activity, R.id.item_filter_detailed_btn_done);
    }

    /** Clicks the switch of each named action in the open filter form. */
    public static void toggleActions(Activity activity, String... actionNames) {
        RecyclerView switches = activity.findViewById(R.id.item_filter_detailed_rv_actions);
        for (String actionName : actionNames) {
            // Only attached child rows are searched, so an action whose switch is not laid out is
            // not found. A name matching no label is ignored, and every switch whose label matches
            // is clicked.
            for (int i = 0; i < switches.getChildCount(); i++) {
                Switch actionSwitch = (Switch) switches.getChildAt(i);
                if (actionSwitch.getText().toString().equals(actionName))
                    actionSwitch.performClick();
            }
        }
    }

    public static void assertShown(View view, boolean shown) {
        // Hidden means INVISIBLE only; a view set to GONE fails both checks.
        assertTrue(view.getVisibility() == (shown ? View.VISIBLE : View.INVISIBLE));
    }
}
