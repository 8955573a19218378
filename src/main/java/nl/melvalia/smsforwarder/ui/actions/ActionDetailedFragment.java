/*
 * Shows a form for one forwarding action and writes the result back through an ActionsFragment.
 * The caller creates the fragment, commits it, and then calls one of the setActionsFragment
 * overloads. A commit only runs later on the main thread, so those fields are set before
 * onCreateView builds the views and initialise copies any edited action into them. Pressing done
 * builds a new Action from the views, replaces the entry at the stored position or appends it,
 * refreshes the list, and removes this fragment. Cancel only removes the fragment.
 */
package nl.melvalia.smsforwarder.ui.actions;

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

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.ui.actions.models.Action;
import nl.melvalia.smsforwarder.ui.actions.models.PostMethod;

public class ActionDetailedFragment extends Fragment {

    private static final String TAG = "SMSForwarder:ActionDetailedFragment";

    private View mView;
    private ActionsFragment mActionsFragmentReference;
    private Button mDoneButton, mCancelButton;

    private EditText mActionName, mMailAddress, mUrl, mSmsNumber;
    private RadioButton mHTTPPost, mXMLPost;
    private CheckBox mEnableMail, mEnableSms, mEnableUrl;

    /**
     * The action being edited, or null when a new one is added; the views are filled from it once
     * they exist.
     */
    private Action mAction;
    /**
     * Index of the edited entry in the list; -1 marks a new action, and the done handler appends
     * whenever this is negative.
     */
    private int mEditPosition = -1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.item_action_detailed, container, false);
        initialise();
        return mView;
    }

    // Set reference to the actionsfragment (if you add a new one)
    public void setActionsFragment(ActionsFragment reference) {
        // Resetting both edit fields makes the done button take the append path.
        this.mActionsFragmentReference = reference;
        this.mAction = null;
        this.mEditPosition = -1;
    }

    // Set reference to the actionsfragment (if you want to edit one)
    public void setActionsFragment(ActionsFragment reference, Action editAction, int editPosition) {
        this.mActionsFragmentReference = reference;
        // With a null action, the previous mAction and mEditPosition stay as they were, so the
        // form behaves as it did before this call.
        if(editAction != null) {
            this.mAction = editAction;
            this.mEditPosition = editPosition;
        }
    }

    // Initialising the views and buttons
    private void initialise() {
        mDoneButton = mView.findViewById(R.id.item_action_detailed_btn_done);
        mCancelButton = mView.findViewById(R.id.item_action_detailed_btn_cancel);

        mActionName = mView.findViewById(R.id.item_action_detailed_et_actionname);
        mMailAddress = mView.findViewById(R.id.item_action_detailed_et_mailaddress);
        mUrl = mView.findViewById(R.id.item_action_detailed_et_url);
        mSmsNumber = mView.findViewById(R.id.item_action_detailed_et_smsnumber);
        mHTTPPost = mView.findViewById(R.id.item_action_detailed_rb_sendpost);
        mXMLPost = mView.findViewById(R.id.item_action_detailed_rb_sendxml);
        mEnableMail = mView.findViewById(R.id.item_action_detailed_cb_sendemail);
        mEnableSms = mView.findViewById(R.id.item_action_detailed_cb_sendsms);
        mEnableUrl = mView.findViewById(R.id.item_action_detailed_cb_sendurl);

        // If we're editing this
        editAction(mAction, mEditPosition);

        // Setting the done button a listener (adds the action to the list, either if we're editing this or not)
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Done button is clicked! Is actionFragment null? " + (mActionsFragmentReference == null));
                if (mActionsFragmentReference != null) {
                    // The post method comes from the radio buttons: HTTP post wins if checked,
                    // then XML, and with neither checked it is NONE. The flags are passed as mail,
                    // URL, SMS, which differs from the order in which the checkboxes are declared.
                    mAction = new Action(
                            mActionName.getText().toString(),
                            mMailAddress.getText().toString(),
                            mUrl.getText().toString(),
                            mSmsNumber.getText().toString(),
                            mHTTPPost.isChecked() ? PostMethod.HTTPPOST : mXMLPost.isChecked() ? PostMethod.XML : PostMethod.NONE,
                            mEnableMail.isChecked(),
                            mEnableUrl.isChecked(),
                            mEnableSms.isChecked()
                    );
                    // For example, after editing the third row mEditPosition is 2 and entry 2 is
                    // replaced; for a new action it is -1 and the action goes to the end.
                    if(mEditPosition >= 0)
                        mActionsFragmentReference.editAction(mEditPosition, mAction);
                    else
                        mActionsFragmentReference.addAction(mAction);
                    // The list is changed directly, so the recycler only shows the change after
                    // this refresh.
                    mActionsFragmentReference.notifyDataSetChanged();
                }
                // Runs even when no ActionsFragment was set, so the form then closes without
                // storing anything.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ActionDetailedFragment.this).commit();
            }
        });

        // Cancel button removes this fragment
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(ActionDetailedFragment.this).commit();
            }
        });
    }

    // Put values of the action in the corresponding views
    public void editAction(Action action, int editPosition) {
        // Needs the views found in initialise; if called before them, the setText calls would hit
        // null fields.
        if(action != null) {
            // Only a non-null action updates the position, so a call with null leaves both the
            // views and mEditPosition unchanged.
            mEditPosition = editPosition;

            mActionName.setText(action.getActionName());
            mMailAddress.setText(action.getMailAddress());
            mUrl.setText(action.getUrl());
            mSmsNumber.setText(action.getSmsNumber());

            // A NONE method leaves both radio buttons unchecked, which the done handler maps back
            // to NONE.
            mHTTPPost.setChecked(action.getPostMethod() == PostMethod.HTTPPOST);
            mXMLPost.setChecked(action.getPostMethod() == PostMethod.XML);
            mEnableMail.setChecked(action.isEnableMail());
            mEnableSms.setChecked(action.isEnableSms());
            mEnableUrl.setChecked(action.isEnableUrl());
        }
    }
}
