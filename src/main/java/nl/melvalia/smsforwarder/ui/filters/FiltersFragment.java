/*
 * Screen listing the filters held in the static filter list. The add icon opens a blank detail
 * form in the screen's frame layout. A touch helper attached to the list lets rows be dragged and
 * swiped through the adapter. The detail form and the adapter call back into addFilter, editFilter
 * and removeFilter. These change the static list without refreshing the view, so each caller
 * follows them with notifyDataSetChanged.
 */
package nl.melvalia.smsforwarder.ui.filters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.logic.interfaces.SaveHelper;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;

public class FiltersFragment extends Fragment implements SaveHelper {

    private View mView;
    private RecyclerView mFilterRecycler;
    private FiltersRecyclerAdapter mFilterAdapter;
    private ImageView mAddFilter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_filters, container, false);
        initialise();
        return mView;
    }

    private void initialise() {
        mFilterRecycler = mView.findViewById(R.id.fragment_filters_rv_recycler);
        mAddFilter = mView.findViewById(R.id.fragment_filters_iv_add);

        mFilterAdapter = new FiltersRecyclerAdapter(getActivity(), this);
        mFilterRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mFilterRecycler.setAdapter(mFilterAdapter);

        mAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDetailedFragment filterDetailedFragment = new FilterDetailedFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_filters_fl_framelayout, filterDetailedFragment).commit();
                // Called after commit, which only schedules the transaction, so the reference is
                // set before the form's view is created.
                filterDetailedFragment.setFiltersFragment(FiltersFragment.this);
            }
        });

        // Drag and swipe gestures on the list are handled by this helper, built around the
        // adapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mFilterAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mFilterRecycler);
    }

    public FragmentManager getMyFragmentManager(){
        return getActivity().getSupportFragmentManager();
    }

    public void notifyDataSetChanged() {
        mFilterAdapter.notifyDataSetChanged();
    }

    public void addFilter(Filter filter) {
        Filter.FiltersList.add(filter);
    }

    public void editFilter(int position, Filter filter) {
        // The position must be an existing index, from 0 to size - 1, or List.set throws.
        Filter.FiltersList.set(position, filter);
    }

    public void removeFilter(Filter filter) {
        // Removes the first element equal to the given filter and does nothing if none matches.
        Filter.FiltersList.remove(filter);
    }

    @Override
    public void save() {
    }
}
