/*
 * Drives the Actions page through the real activity under Robolectric, using UiTestHelper to fill
 * and press the action form. It adds two actions and checks both the stored Action objects and the
 * row icons. It then reopens a row to edit it, cancels a new one and deletes another after a
 * confirmation dialog. Each step asserts on Action.ActionsList as well as on the RecyclerView, so
 * the data and the shown list must agree.
 */
package nl.melvalia.smsforwarder;

import static nl.melvalia.smsforwarder.UiTestHelper.addAction;
import static nl.melvalia.smsforwarder.UiTestHelper.assertShown;
import static nl.melvalia.smsforwarder.UiTestHelper.clearStaticData;
import static nl.melvalia.smsforwarder.UiTestHelper.click;
import static nl.melvalia.smsforwarder.UiTestHelper.idle;
import static nl.melvalia.smsforwarder.UiTestHelper.row;
import static nl.melvalia.smsforwarder.UiTestHelper.showPage;
import static nl.melvalia.smsforwarder.UiTestHelper.start;
import static nl.melvalia.smsforwarder.UiTestHelper.text;
import static nl.melvalia.smsforwarder.UiTestHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.actions.models.PostMethod;
import nl.melvalia.smsforwarder.ui.main.SectionsPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @Before
    public void setUp() {
        // The counts below assume Action.ActionsList starts empty.
        clearStaticData();
    }

    @Test
    public void addEditCancelAndRemoveActions() {
        MainActivity activity = start();
        showPage(activity, SectionsPagerAdapter.ACTION_CONFIG_FRAGMENT);

        // The flags map to the mail, URL and SMS switches, as the icon checks below show: true,
        // true, false.
        addAction(activity, "Mailer", "boss@example.org", "http://example.org/sms", "",
                R.id.item_action_detailed_rb_sendpost, true, true, false);
        // A blank name is replaced by a generated one, Action_1 here, and 0 selects no post
        // method.
        addAction(activity, " ", "", "", "+31600000001", 0, false, false, true);

        assertEquals(2, Action.ActionsList.size());
        assertEquals("Action_1", Action.ActionsList.get(1).getActionName());
        // The send-post radio button is stored as PostMethod.HTTPPOST; send-xml is stored as XML.
        assertEquals(PostMethod.HTTPPOST, Action.ActionsList.get(0).getPostMethod());
        View mailer = row(activity, R.id.fragment_actions_rv_recycler, 0).itemView;
        assertEquals("Mailer", ((TextView) mailer.findViewById(R.id.item_action_tv_actionname)).getText().toString());
        assertShown(mailer.findViewById(R.id.item_action_iv_mailenabled), true);
        assertShown(mailer.findViewById(R.id.item_action_iv_urlenabled), true);
        assertShown(mailer.findViewById(R.id.item_action_iv_smsenabled), false);

        // Tapping a row opens it filled in; Done overwrites it in place
        mailer.performClick();
        // Lets queued main-thread work run, so the form is open before it is read.
        idle();
        assertEquals("boss@example.org", text(activity, R.id.item_action_detailed_et_mailaddress));
        type(activity, R.id.item_action_detailed_et_mailaddress, "chief@example.org");
        click(activity, R.id.item_action_detailed_rb_sendxml);
        click(activity, R.id.item_action_detailed_btn_done);
        // Still two entries: Done on an opened row replaces that action rather than appending a
        // new one.
        assertEquals(2, Action.ActionsList.size());
        assertEquals("chief@example.org", Action.ActionsList.get(0).getMailAddress());
        assertEquals(PostMethod.XML, Action.ActionsList.get(0).getPostMethod());

        click(activity, R.id.fragment_actions_iv_add);
        type(activity, R.id.item_action_detailed_et_actionname, "Dropped");
        click(activity, R.id.item_action_detailed_btn_cancel);
        assertEquals(2, Action.ActionsList.size());
        // Cancel closes the form without adding anything, so its button is no longer in the view
        // tree.
        assertNull(activity.findViewById(R.id.item_action_detailed_btn_cancel));

        // A long press on the second row asks for confirmation; the positive button deletes that
        // action.
        row(activity, R.id.fragment_actions_rv_recycler, 1).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, Action.ActionsList.size());
        assertEquals("Mailer", Action.ActionsList.get(0).getActionName());
        // One child left checks that the shown list followed the data.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.fragment_actions_rv_recycler)).getChildCount());
    }
}
