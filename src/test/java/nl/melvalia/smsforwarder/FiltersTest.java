/*
 * Tests the Filters page against two actions put straight into Action.ActionsList, so the filter
 * form can offer them by name. setUp adds two filters through the form, one with ANY keywords and
 * one blank with finish set. One test checks the stored fields and row icons, then edits the
 * second filter in place. The other test calls SimpleItemTouchHelperCallback directly with chosen
 * rows, to reorder by drag and to check that a swipe deletes only after the dialog is confirmed.
 * Cancelling the dialog, by button or by Back, keeps the filter and rebinds its row.
 */
package nl.melvalia.smsforwarder;

import static nl.melvalia.smsforwarder.UiTestHelper.addFilter;
import static nl.melvalia.smsforwarder.UiTestHelper.assertShown;
import static nl.melvalia.smsforwarder.UiTestHelper.clearStaticData;
import static nl.melvalia.smsforwarder.UiTestHelper.click;
import static nl.melvalia.smsforwarder.UiTestHelper.idle;
import static nl.melvalia.smsforwarder.UiTestHelper.row;
import static nl.melvalia.smsforwarder.UiTestHelper.showPage;
import static nl.melvalia.smsforwarder.UiTestHelper.start;
import static nl.melvalia.smsforwarder.UiTestHelper.text;
import static nl.melvalia.smsforwarder.UiTestHelper.toggleActions;
import static nl.melvalia.smsforwarder.UiTestHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.actions.models.PostMethod;
import nl.melvalia.smsforwarder.ui.filters.ItemTouchHelperAdapter;
import nl.melvalia.smsforwarder.ui.filters.SimpleItemTouchHelperCallback;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.filters.models.MatchMethod;
import nl.melvalia.smsforwarder.ui.main.SectionsPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private MainActivity mActivity;

    @Before
    public void setUp() {
        clearStaticData();
        // Both actions exist before the activity starts, so the filter form can list them when it
        // opens.
        Action.ActionsList.add(new Action("Mailer", "boss@example.org", "", "", PostMethod.NONE, true, false, false));
        Action.ActionsList.add(new Action("Texter", "", "", "+31600000001", PostMethod.NONE, false, false, true));
        mActivity = start();
        showPage(mActivity, SectionsPagerAdapter.FILTER_CONFIG_FRAGMENT);
        // Arguments are name, sender, keywords, match radio button, finish flag and then action
        // names in order; 0 selects no radio button, stored as MatchMethod.NONE.
        addFilter(mActivity, "Bank", "+3161", "pay, due", R.id.item_filter_detailed_rb_any, false, "Mailer");
        // A blank name gets the generated name Filter_1, and the actions are stored in the order
        // given.
        addFilter(mActivity, "", "", "", 0, true, "Texter", "Mailer");
    }

    /**
     * Filter names in list order, the order RFilter.RegenerateFilters copies and SMSHandler tries
     * them in.
     */
    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (Filter filter : Filter.FiltersList)
            names.add(filter.getFilterName());
        return names;
    }

    @Test
    public void addAndEditFiltersWithTheirActions() {
        assertEquals(Arrays.asList("Bank", "Filter_1"), names());
        Filter bank = Filter.FiltersList.get(0);
        assertEquals("+3161", bank.getSender());
        assertEquals(MatchMethod.ANY, bank.getMatchMethod());
        assertEquals(Arrays.asList("Mailer"), bank.getFilterActions());
        assertEquals(MatchMethod.NONE, Filter.FiltersList.get(1).getMatchMethod());
        assertEquals(Arrays.asList("Texter", "Mailer"), Filter.FiltersList.get(1).getFilterActions());
        // With MatchMethod NONE neither match icon shows, while the finish icon follows the
        // filter's finish flag.
        View row = row(mActivity, R.id.fragment_filters_rv_recycler, 1).itemView;
        assertShown(row.findViewById(R.id.item_filter_iv_matchAny), false);
        assertShown(row.findViewById(R.id.item_filter_iv_matchAll), false);
        assertShown(row.findViewById(R.id.item_filter_iv_finish), true);

        // Editing: the form comes filled in, a switch turned off drops that action
        row.performClick();
        idle();
        // The edit form opens filled with the stored values.
        assertEquals("Filter_1", text(mActivity, R.id.item_filter_detailed_et_filtername));
        type(mActivity, R.id.item_filter_detailed_et_filtername, "Last");
        type(mActivity, R.id.item_filter_detailed_et_keywords, "alarm");
        click(mActivity, R.id.item_filter_detailed_rb_all);
        // Mailer was on for this filter, so toggling turns it off and drops it from the filter's
        // actions.
        toggleActions(mActivity, "Mailer");
        click(mActivity, R.id.item_filter_detailed_btn_done);

        // Same position, new name: Done replaced the filter in place.
        assertEquals(Arrays.asList("Bank", "Last"), names());
        Filter last = Filter.FiltersList.get(1);
        assertEquals(MatchMethod.ALL, last.getMatchMethod());
        // The keywords text is kept as typed; splitting and lower-casing happen only when RFilter
        // is built.
        assertEquals("alarm", last.getKeywords());
        assertTrue(last.isFinish());
        assertEquals(Arrays.asList("Texter"), last.getFilterActions());
        // The row is rebound after the edit, now showing the ALL icon.
        assertShown(row(mActivity, R.id.fragment_filters_rv_recycler, 1).itemView.findViewById(R.id.item_filter_iv_matchAll), true);
    }

    @Test
    public void dragReordersAndSwipeRemovesAfterConfirmation() {
        RecyclerView recycler = mActivity.findViewById(R.id.fragment_filters_rv_recycler);
        // Built around the page's own adapter, so each callback method can be called with chosen
        // view holders and no real touch gesture.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) recycler.getAdapter());
        RecyclerView.ViewHolder first = row(mActivity, R.id.fragment_filters_rv_recycler, 0);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT), callback.getMovementFlags(recycler, first));

        // Moving row 0 onto row 1 swaps the two filters in Filter.FiltersList.
        callback.onMove(recycler, first, row(mActivity, R.id.fragment_filters_rv_recycler, 1));
        idle();
        assertEquals(Arrays.asList("Filter_1", "Bank"), names());

        // Swiped away, then kept: the filter stays and its row comes back
        callback.onSwiped(row(mActivity, R.id.fragment_filters_rv_recycler, 0), ItemTouchHelper.LEFT);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button keeps the filter.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Filter_1", "Bank"), names());
        // Two children: the swiped row is put back into the view.
        assertEquals(2, recycler.getChildCount());

        // Swiped away, then the dialog dismissed with Back: the row is rebound as well
        List<Integer> rebound = new ArrayList<>();
        // Records each position the adapter reports as changed, to see which row is rebound when
        // the dialog is cancelled.
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rebound.add(positionStart);
            }
        });
        callback.onSwiped(row(mActivity, R.id.fragment_filters_rv_recycler, 1), ItemTouchHelper.LEFT);
        ShadowAlertDialog.getLatestDialog().cancel();
        idle();
        // Exactly one change, at position 1: only the swiped row is rebound.
        assertEquals(Arrays.asList(1), rebound);
        assertEquals(Arrays.asList("Filter_1", "Bank"), names());

        // A right swipe removes the filter as well, once the positive button confirms it.
        callback.onSwiped(row(mActivity, R.id.fragment_filters_rv_recycler, 0), ItemTouchHelper.RIGHT);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Bank"), names());
    }
}
