/*
 * Hosts the list of forwarding actions and the button that opens a blank detail form. The list
 * lives in the static Action.ActionsList, which the adapter reads by index. The detail form and
 * the adapter's remove dialog change the list through addAction, editAction and removeAction. They
 * then call notifyDataSetChanged, since these methods don't refresh the view themselves.
 */
package nl.melvalia.smsforwarder.ui.actions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.logic.interfaces.SaveHelper;
import nl.melvalia.smsforwarder.ui.actions.models.Action;

public class ActionsFragment extends Fragment implements SaveHelper {

    private View mView;

    private RecyclerView mActionRecycler;
    private ActionsRecyclerAdapter mActionAdapter;

    private ImageView mAddAction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_actions, container, false);
        initialise();
        return mView;
    }

    // Initialising the views and buttons
    private void initialise() {
        mActionRecycler = mView.findViewById(R.id.fragment_actions_rv_recycler);
        mAddAction = mView.findViewById(R.id.fragment_actions_iv_add);

        // The adapter gets this fragment so its row taps and removals can call back into the same
        // list methods.
        mActionAdapter = new ActionsRecyclerAdapter(getActivity(), this);

        mActionRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mActionRecycler.setAdapter(mActionAdapter);

        // Make a new detailed fragment
        mAddAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDetailedFragment fragment = new ActionDetailedFragment();
                // The transaction runs only after this handler returns, so setActionsFragment
                // below still takes effect before the form's views are built.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_actions_fl_framelayout, fragment).commit();
                // The one-argument overload puts the form in add mode.
                fragment.setActionsFragment(ActionsFragment.this);
            }
        });
    }

    public FragmentManager getMyFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public void notifyDataSetChanged() {
        mActionAdapter.notifyDataSetChanged();
    }

    public void addAction(Action action) {
        // Appends to the end, so a new action appears as the last row after a refresh.
        Action.ActionsList.add(action);
    }
    public void editAction(int index, Action action) {
        // The index must be an existing row position; here it comes from the row the user tapped.
        Action.ActionsList.set(index, action);
    }
    public void removeAction(Action action) {
        Action.ActionsList.remove(action);
    }

    @Override
    public void save() {

    }
}
