/*
 * Lets a user simulate an incoming SMS. It inflates a form with sender and message fields, and a
 * button press hands the typed text and the current time to the SMSHandler service as Intent
 * extras, then shows a toast. initialize depends on the inflated view, so onCreateView must set
 * mView before calling it.
 */
package nl.melvalia.smsforwarder.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.logic.handler.SMSHandler;
import nl.melvalia.smsforwarder.logic.interfaces.SaveHelper;

public class TestFragment extends Fragment implements SaveHelper {

    private final String TAG = "TestFragment";
    private View mView;
    private EditText mSender;
    private EditText mMessage;
    private Button mTestButton;

    public TestFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_test, container, false);
        // Must run after inflation, since every findViewById call in initialize goes through
        // mView.
        initialize();
        return mView;
    }

    private void initialize() {

        mSender = mView.findViewById(R.id.fragment_test_detailed_et_sender);
        mMessage = mView.findViewById(R.id.fragment_test_detailed_et_message);
        mTestButton = mView.findViewById(R.id.fragment_test_detailed_btn_test);

        load();

        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: Done button is clicked! Is TESTFragment null? ");
                // The fields are read at click time, so the current text is sent; empty fields
                // give empty strings rather than null.
                testSMSReceive(mSender.getText().toString(), mMessage.getText().toString());
            }
        });
    }

    public void testSMSReceive(String from, String msg) {
        // Epoch milliseconds, taken once so the service receives the time the test was triggered.
        Long timestamp = System.currentTimeMillis();
        Log.d(TAG, "testSMSReceive: Received message: " + msg);

        // Create and start an service to handle the received SMS message
        Intent intent = new Intent(getContext(), SMSHandler.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", "");
        intent.putExtra("from", from);
        intent.putExtra("msg", msg);
        // Sent as a decimal string, not a long, so the receiving side must parse it.
        intent.putExtra("timestamp", timestamp.toString());

        getActivity().startService(intent);

        Toast.makeText(getActivity(), "SMS Forwarder: Handling Incoming SMS", Toast.LENGTH_SHORT).show();
    }

    public void load() { }

    @Override
    public void save() { }
}
