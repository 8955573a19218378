/*
 * Binds each entry of the static Action.ActionsList to a row showing its name and which of mail,
 * URL and SMS forwarding are on. A tap opens an ActionDetailedFragment over the actions screen in
 * edit mode for that entry and position. A long press asks for confirmation, then removes the
 * entry through ActionsFragment and refreshes. Row count and content are read from the shared list
 * on every bind, so changes only show on screen after notifyDataSetChanged.
 */
package nl.melvalia.smsforwarder.ui.actions;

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

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.ui.actions.models.Action;

public class ActionsRecyclerAdapter extends RecyclerView.Adapter<ActionsRecyclerAdapter.ViewHolder> {

    private static final String TAG = "SMSForwarder:ActionsRecyclerAdapter";

    /**
     * The activity supplies the fragment manager for the detail form and the context for the
     * dialog and toast.
     */
    private FragmentActivity mFragmentActivity;
    private ActionsFragment mActionsFragment;

    public ActionsRecyclerAdapter(FragmentActivity fragmentActivity, ActionsFragment actionsFragment) {
        this.mFragmentActivity = fragmentActivity;
        this.mActionsFragment = actionsFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {
        // Reads the shared list at bind time; action and position are captured here for the
        // listeners below.
        final Action action = Action.ActionsList.get(position);
        holder.mActionName.setText(action.getActionName());
        // INVISIBLE rather than GONE keeps a hidden icon's space in the row.
        holder.mMail.setVisibility(action.isEnableMail() ? View.VISIBLE : View.INVISIBLE);
        holder.mUrl.setVisibility(action.isEnableUrl() ? View.VISIBLE : View.INVISIBLE);
        holder.mSms.setVisibility(action.isEnableSms() ? View.VISIBLE : View.INVISIBLE);

        // When you click on the item, you'll see the detailed version of this action
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDetailedFragment fragment = new ActionDetailedFragment();
                // The commit is deferred, so the edit data set on the next line is in place before
                // the form fills its views.
                mFragmentActivity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_actions_fl_framelayout, fragment).commit();
                // The position captured at bind time stays correct as long as each list change is
                // followed by notifyDataSetChanged, which rebinds the rows.
                fragment.setActionsFragment(mActionsFragment, action, position);
            }
        });

        // Make a dialog that asks if you really want to remove this item
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Nothing changes until the positive button is pressed; the negative button has no
                // listener and only closes the dialog.
                new AlertDialog.Builder(mFragmentActivity)
                        .setTitle("Remove action")
                        .setMessage("Do you really want to remove action "+action.getActionName()+"?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal goes by the captured object, then the refresh rebinds
                                // the rows so the remaining ones get their new positions.
                                mActionsFragment.removeAction(action);
                                mActionsFragment.notifyDataSetChanged();
                                Toast.makeText(mFragmentActivity, "Removed action "+action.getActionName(), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                // Consume the long click so the detail view doesn't open as well
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read fresh each time, so the count follows the shared list once a refresh is requested.
        return Action.ActionsList.size();
    }

    /**
     * Holds the row views found once when the row is inflated, so binding only sets values on
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mActionName;
        private ImageView mMail, mUrl, mSms;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mActionName = itemView.findViewById(R.id.item_action_tv_actionname);
            mMail = itemView.findViewById(R.id.item_action_iv_mailenabled);
            mUrl = itemView.findViewById(R.id.item_action_iv_urlenabled);
            mSms = itemView.findViewById(R.id.item_action_iv_smsenabled);
        }
    }
}
