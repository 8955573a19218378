/*
 * Form for creating a new filter or editing an existing one, shown over the filters list. The
 * opener adds this fragment and then calls setFiltersFragment. Because commit only schedules the
 * transaction, that call runs before onCreateView. onCreateView then finds the views, fills them
 * from the filter being edited and builds the action switch list. Done builds a fresh Filter from
 * the form, replaces the entry at the edit position or appends it, refreshes the list and removes
 * this fragment; Cancel only removes the fragment.
 */
package nl.melvalia.smsforwarder.ui.filters;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.filters.models.MatchMethod;

public class FilterDetailedFragment extends Fragment {

    private Button mDoneButton;
    private Button mCancelButton;
    private EditText mFilterName;
    private EditText mSender;
    private EditText mKeywords;
    private RecyclerView mRecyclerview;
    private ArrayList<String> mFilterActionsList = new ArrayList<>();
    private RadioButton mMatchAny;
    private RadioButton mMatchAll;
    private CheckBox mFinish;

    private FiltersFragment mFiltersFragmentReference;
    private FilterActionsRecyclerAdapter mFilterActionsAdapter;
    private View mView;
    private RecyclerView mFilterDetailedRecyclerView;

    private final static String TAG = "SMSForwarder:FilterDetailedFragment";

    /**
     * -1 means a new filter is being created; zero or more is the index in the filters list to
     * overwrite.
     */
    private int mEditPosition = -1;
    private Filter mFilter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.item_filter_detailed, container, false);
        initialise();
        return mView;
    }

    public void setFiltersFragment(FiltersFragment reference) {
        mFiltersFragmentReference = reference;
        mFilter = null;
        mEditPosition = -1;
    }

    /**
     * A null filter leaves the earlier state unchanged, which on a new fragment means adding
     * rather than editing.
     */
    public void setFiltersFragment(FiltersFragment reference, Filter editFilter, int editPosition){
        mFiltersFragmentReference = reference;
        if(editFilter != null){
            mFilter = editFilter;
            mEditPosition = editPosition;
        }
    }

    private void initialise() {
        mDoneButton = mView.findViewById(R.id.item_filter_detailed_btn_done);
        mCancelButton = mView.findViewById(R.id.item_filter_detailed_btn_cancel);
        mFilterName = mView.findViewById(R.id.item_filter_detailed_et_filtername);
        mSender = mView.findViewById(R.id.item_filter_detailed_et_sender);
        mKeywords = mView.findViewById(R.id.item_filter_detailed_et_keywords);
        mMatchAny = mView.findViewById(R.id.item_filter_detailed_rb_any);
        mMatchAll = mView.findViewById(R.id.item_filter_detailed_rb_all);
        mFinish = mView.findViewById(R.id.item_filter_detailed_cb_finish);

        // Must come after the findViewById calls, since it writes into those views. It must also
        // come before the adapter is built, because it swaps mFilterActionsList for a copy, and
        // the adapter has to toggle that copy, the list Done reads.
        editFilter(mFilter, mEditPosition);

        mFilterActionsAdapter = new FilterActionsRecyclerAdapter(mFilterActionsList, getActivity(), this);
        mFilterDetailedRecyclerView = mView.findViewById(R.id.item_filter_detailed_rv_actions);
        mFilterDetailedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFilterDetailedRecyclerView.setAdapter(mFilterActionsAdapter);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Done button is clicked! Is filterFragment null? " + (mFiltersFragmentReference == null));
                if(mFiltersFragmentReference != null) {

                    // The match method is ANY if that button is checked, else ALL if that one is,
                    // and NONE when neither is.
                    mFilter = new Filter(mFilterName.getText().toString(), mSender.getText().toString(),
                            mKeywords.getText().toString(), (mMatchAny.isChecked() ? MatchMethod.ANY : (mMatchAll.isChecked() ? MatchMethod.ALL : MatchMethod.NONE)),
                            mFilterActionsList, mFinish.isChecked());

                    // Edit versus add is decided by mEditPosition, not by mFilter, since mFilter
                    // has just been replaced by the new filter.
                    if(mEditPosition >= 0){
                        mFiltersFragmentReference.editFilter(mEditPosition, mFilter);
                    }
                    else {
                        mFiltersFragmentReference.addFilter(mFilter);
                    }
                    mFiltersFragmentReference.notifyDataSetChanged();
                }
                // Runs even without a list reference, so the form then closes without saving.
                getActivity().getSupportFragmentManager().beginTransaction().remove(FilterDetailedFragment.this).commit();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(FilterDetailedFragment.this).commit();
            }
        });
    }

    /**
     * Only a non-null filter changes anything; otherwise the form stays empty with no actions
     * ticked.
     */
    public void editFilter(Filter filter, int editPosition) {
        if(filter != null) {
            mEditPosition = editPosition;
            mFilterName.setText(filter.getFilterName());
            mSender.setText(filter.getSender());
            mKeywords.setText(filter.getKeywords());
            mMatchAny.setChecked(filter.getMatchMethod() == MatchMethod.ANY);
            mMatchAll.setChecked(filter.getMatchMethod() == MatchMethod.ALL);
            // A copy, so toggling switches leaves the stored filter's list alone until Done saves
            // a new Filter.
            mFilterActionsList = (ArrayList<String>) filter.getFilterActions().clone();
            mFinish.setChecked(filter.isFinish());
        }
    }
}
