/*
 * Shows one switch per action in the shared action list and lets the user mark which actions a
 * filter uses. The chosen actions are kept as names in the list passed to the constructor. That
 * list is changed in place, so the caller sees each toggle at once without any callback. Rows are
 * indexed by the action list, not by the list of chosen names.
 */
package nl.melvalia.smsforwarder.ui.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.ui.actions.models.Action;

public class FilterActionsRecyclerAdapter extends RecyclerView.Adapter<FilterActionsRecyclerAdapter.ViewHolder>{

    private static final String TAG = "SMSForwarder:FilterActionsRecyclerAdapter";
    /**
     * The caller's own list object; it holds action names, not Action objects.
     */
    private ArrayList<String> mFilterActionsList;
    private FragmentActivity mFragmentActivity;
    private FilterDetailedFragment mFilterDetailedFragment;

    public FilterActionsRecyclerAdapter(ArrayList<String> filterActionsList, FragmentActivity activity, FilterDetailedFragment filterDetailedFragment) {
        mFilterActionsList = filterActionsList;
        mFragmentActivity = activity;
        mFilterDetailedFragment = filterDetailedFragment;
    }

    @NonNull
    @Override
    public FilterActionsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_detailed_actions, parent, false);
        return new FilterActionsRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterActionsRecyclerAdapter.ViewHolder holder, int position) {
        final Action action = Action.ActionsList.get(position);
        holder.mFilterActionName.setText(action.getActionName());
        // An action counts as chosen when its name appears in the list.
        holder.mFilterActionName.setChecked(mFilterActionsList.contains(action.getActionName()));
        // A click listener rather than a checked-change listener, so the setChecked call above,
        // which runs on every rebind, never edits the list.
        holder.mFilterActionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing drops only the first copy of the name, and adding appends the name to
                // the end.
                if(mFilterActionsList.contains(action.getActionName())){
                    mFilterActionsList.remove(action.getActionName());
                }
                else{
                    mFilterActionsList.add(action.getActionName());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return Action.ActionsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Switch mFilterActionName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mFilterActionName = itemView.findViewById(R.id.item_filter_detailed_actions_sw_action);
        }
    }
}
