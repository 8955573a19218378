/*
 * Binds each filter in the static filter list to a row showing its name and icons for ANY, ALL and
 * finish. Tapping a row opens the detail form in edit mode for that filter. The item touch methods
 * carry out drags and swipes. A move reorders the static list at once, while a dismiss first asks
 * for confirmation and then either removes the filter or redraws the swiped row. Every read goes
 * straight to Filter.FiltersList, so code that changes that list must notify this adapter.
 */
package nl.melvalia.smsforwarder.ui.filters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.ui.filters.models.Filter;
import nl.melvalia.smsforwarder.ui.filters.models.MatchMethod;

public class FiltersRecyclerAdapter extends RecyclerView.Adapter<FiltersRecyclerAdapter.ViewHolder> implements ItemTouchHelperAdapter{

    private static final String TAG = "SMSForwarder:FiltersRecyclerAdapter";
    private ArrayList<Filter> mFilterList;
    private FragmentActivity mFragmentActivity;
    private FiltersFragment mFiltersFragment;

    public FiltersRecyclerAdapter(FragmentActivity fragmentActivity, FiltersFragment filtersFragment) {
        mFragmentActivity = fragmentActivity;
        mFiltersFragment = filtersFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Filter filter = Filter.FiltersList.get(position);
        holder.mFilterName.setText(filter.getFilterName());
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        holder.mAny.setVisibility(filter.getMatchMethod() == MatchMethod.ANY ? View.VISIBLE : View.INVISIBLE);
        holder.mAll.setVisibility(filter.getMatchMethod() == MatchMethod.ALL ? View.VISIBLE : View.INVISIBLE);
        // The finish icon shows only when the filter's finish flag is set.
        holder.mFinish.setVisibility(!filter.isFinish() ? View.INVISIBLE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form gets this fragment, the filter and its position, so Done overwrites
                // that index instead of appending.
                FilterDetailedFragment filterDetailedFragment = new FilterDetailedFragment();
                mFragmentActivity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_filters_fl_framelayout, filterDetailedFragment).commit();
                // Current position, since items may have been moved since binding
                filterDetailedFragment.setFiltersFragment(mFiltersFragment, filter, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return Filter.FiltersList.size();
    }

    @Override
    public void onItemDismiss(final int position) {
        // Read before the dialog opens, so the confirm handler removes this exact object and both
        // messages can show its name.
        final Filter filter = Filter.FiltersList.get(position);

        new AlertDialog.Builder(mFragmentActivity)
                .setTitle("Remove filter")
                .setMessage("Do you really want to remove filter "+ filter.getFilterName() + "?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Yes removes the filter and animates the row away at the swiped position,
                    // which was captured when the dialog opened.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mFiltersFragment.removeFilter(filter);
                        mFiltersFragment.notifyDataSetChanged();
                        notifyItemRemoved(position);
                        Toast.makeText(mFragmentActivity, "Removed filter " + filter.getFilterName(), Toast.LENGTH_SHORT).show();
                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // No keeps the filter; the swiped row has already slid out of view, so it is
                    // rebound to make it reappear.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mFiltersFragment.notifyDataSetChanged();
                        notifyItemChanged(position);
                        Toast.makeText(mFragmentActivity, "Restored filter " + filter.getFilterName(), Toast.LENGTH_SHORT).show();}})
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside keeps the filter too, so its row is brought back.
                        mFiltersFragment.notifyDataSetChanged();
                        notifyItemChanged(position);
                    }})
                .show();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time by swapping neighbours, so the other items keep their
        // order. From 1 to 3, the swaps (1,2) and then (2,3) leave the item at 3, and the items
        // that were at 2 and 3 end up at 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(Filter.FiltersList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(Filter.FiltersList, i, i - 1);
            }
        }
        // One notifyItemMoved covers the whole shift, and returning true reports that the move was
        // carried out.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mFilterName;
        private ImageView mAny, mAll;
        private ImageView mFinish;

        public ViewHolder(View view) {
            super(view);
            mFilterName = view.findViewById(R.id.item_filter_tv_filtername);
            mAny = view.findViewById(R.id.item_filter_iv_matchAny);
            mAll = view.findViewById(R.id.item_filter_iv_matchAll);
            mFinish = view.findViewById(R.id.item_filter_iv_finish);
        }

    }
}
