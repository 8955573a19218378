/*
 * Edits the SMTP settings used to send mail. Creating the view binds the fields, fills them from
 * MailConfig.SMTPConfig and wires three buttons. Done builds a MailConfig and activates it as the
 * global config, Cancel refills the fields from that global, and Test builds a config without
 * activating it and sends a test email to the account itself through SendMail, showing the
 * returned debug output. The debug text also zooms with a two-finger pinch, its scale kept in
 * fields between touch events.
 */
package nl.melvalia.smsforwarder.ui.mail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import nl.melvalia.smsforwarder.R;
import nl.melvalia.smsforwarder.logic.handler.SendMail;
import nl.melvalia.smsforwarder.logic.interfaces.MailDebugResponse;
import nl.melvalia.smsforwarder.logic.interfaces.SaveHelper;
import nl.melvalia.smsforwarder.ui.mail.models.MailConfig;

public class MailFragment extends Fragment implements SaveHelper, Serializable, MailDebugResponse, View.OnTouchListener {

    private final String TAG = "MailFragment";
    /**
     * Root view from onCreateView; initialize and every listener find their widgets through it, so
     * initialize must run only after inflation.
     */
    private View mView;

    private EditText mSmtpHost;
    private EditText mSmtpPort;
    private EditText mMailAccount;
    private EditText mPassword;
    private CheckBox mStartTls;
    private CheckBox mSslTls;
    private CheckBox mUseAuth;
    private Button mTestButton;
    private Button mDoneButton;
    private Button mCancelButton;

    /**
     * Shows test progress and the mail debug output; the pinch gesture changes its text size.
     */
    private TextView mDebug;

    public MailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_mail, container, false);
        initialize();
        return mView;
    }

    private void initialize() {
        mSmtpHost = mView.findViewById(R.id.fragment_mail_detailed_et_host);
        mSmtpPort = mView.findViewById(R.id.fragment_mail_detailed_et_port);
        mMailAccount = mView.findViewById(R.id.fragment_mail_detailed_et_mailAccount);
        mPassword = mView.findViewById(R.id.fragment_mail_detailed_et_password);
        mStartTls = mView.findViewById(R.id.fragment_mail_detailed_cb_starttls);
        mSslTls = mView.findViewById(R.id.fragment_mail_detailed_cb_ssltls);
        mUseAuth = mView.findViewById(R.id.fragment_mail_detailed_cb_useauth);
        mTestButton = mView.findViewById(R.id.fragment_mail_detailed_btn_test);
        mDoneButton = mView.findViewById(R.id.fragment_mail_detailed_btn_done);
        mCancelButton = mView.findViewById(R.id.fragment_mail_detailed_btn_cancel);
        mDebug = mView.findViewById(R.id.fragment_mail_detailed_tv_debug);
        // The fragment itself handles touches on the debug text for pinch zoom.
        mDebug.setOnTouchListener(this);

        // Runs before the listeners are set; when no config is active yet the fields keep their
        // layout defaults.
        load();

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Done button is clicked! Is actionFragment null? ");

                // An empty or non-numeric port is marked on its field, and the active config stays.
                int port;
                try {
                    port = Integer.parseInt(mSmtpPort.getText().toString());
                } catch (NumberFormatException e) {
                    mSmtpPort.setError("Invalid port");
                    return;
                }
                // Activate makes this config the global SMTPConfig.
                new MailConfig(mSmtpHost.getText().toString(),
                        port,
                        mMailAccount.getText().toString(),
                        mPassword.getText().toString(),
                        mStartTls.isChecked(),
                        mSslTls.isChecked(),
                        mUseAuth.isChecked()).Activate();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { load(); }
        });

        // The config built here is never activated, so a test leaves the global settings
        // unchanged, and the mail goes to the account entered in the form.
        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int port;
                try {
                    port = Integer.parseInt(mSmtpPort.getText().toString());
                } catch (NumberFormatException e) {
                    mDebug.setText("Invalid port: " + mSmtpPort.getText());
                    return;
                }
                // Stays visible until the callback below replaces it with the debug output.
                mDebug.setText("Connecting server...");

                MailConfig mailConfig = new MailConfig(mSmtpHost.getText().toString(),
                        port,
                        mMailAccount.getText().toString(),
                        mPassword.getText().toString(),
                        mStartTls.isChecked(),
                        mSslTls.isChecked(),
                        mUseAuth.isChecked());

                SendMail sm = new SendMail(mMailAccount.getText().toString(),
                        "SMSForwarder: Email test ",
                        "Test email from SMSForwarder!",
                        mailConfig);

                // The debug output comes through this inner callback; the fragment's own
                // OnMailSent is not involved.
                sm.setOnMailSent(new MailDebugResponse() {
                    @Override
                    public void OnMailSent(ByteArrayOutputStream debugInfo) {
                        Log.d(TAG, debugInfo.toString());
                        mDebug.setText(debugInfo.toString());
                    }
                });

                // Starts the send; the result reaches the screen only through the callback above.
                sm.execute();
            }
        });
    }

    /**
     * Copies the active config into the form, splitting its protocol over two boxes: START_TLS
     * ticks only StartTLS, TLS_SSL ticks only SSL, NONE ticks neither. When no config is active
     * nothing changes, so Cancel then keeps the current input.
     */
    public void load() {
        if (MailConfig.SMTPConfig != null) {
            mSmtpHost.setText(MailConfig.SMTPConfig.getSmtpHost());
            mSmtpPort.setText(String.valueOf(MailConfig.SMTPConfig.getSmtpPort()));
            mMailAccount.setText(MailConfig.SMTPConfig.getMailAccount());
            mPassword.setText(MailConfig.SMTPConfig.getPassword());
            mStartTls.setChecked(MailConfig.SMTPConfig.getStartTLS());
            mSslTls.setChecked(MailConfig.SMTPConfig.getSSL());
            mUseAuth.setChecked(MailConfig.SMTPConfig.getAuth());
        }
    }

    /**
     * Unlike the Done handler, a blank or non-numeric port here throws NumberFormatException out
     * of parseInt, since nothing catches it.
     */
    @Override
    public void save() {
        new MailConfig(mSmtpHost.getText().toString(),
                Integer.parseInt(mSmtpPort.getText().toString()),
                mMailAccount.getText().toString(),
                mPassword.getText().toString(),
                mStartTls.isChecked(),
                mSslTls.isChecked(),
                mUseAuth.isChecked());
    }

    @Override
    public void OnMailSent(ByteArrayOutputStream debugInfo) {

    }

    /**
     * Pixels of change in finger distance per doubling of the zoom ratio.
     */
    static final float STEP = 200;
    /**
     * Distance and ratio captured when the second finger goes down; each move scales from these,
     * so one gesture does not compound its own steps.
     */
    int mBaseDist;
    float mBaseRatio;
    /**
     * Current zoom, kept between gestures so a new pinch continues from the last size.
     */
    float mRatio = 1.0f;

    // Pinch with two fingers to zoom the debug text
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only two-pointer events change the zoom, but true is returned for every event, so the
        // debug view consumes all touches.
        if (event.getPointerCount() == 2) {
            int pureAction = event.getAction() & MotionEvent.ACTION_MASK;
            if (pureAction == MotionEvent.ACTION_POINTER_DOWN) {
                mBaseDist = getDistance(event);
                mBaseRatio = mRatio;
            } else {
                // Example: base distance 300 and now 500 gives delta 1, multi 2, ratio 1.0 to 2.0
                // and text size 10 sp; the ratio is clamped to 0.1..1024, and the added 8 keeps
                // the size above 8.
                float delta = (getDistance(event) - mBaseDist) / STEP;
                float multi = (float) Math.pow(2, delta);
                mRatio = Math.min(1024.0f, Math.max(0.1f, mBaseRatio * multi));
                mDebug.setTextSize(mRatio + 8);
            }
        }
        return true;
    }

    /**
     * Euclidean distance between the first two pointers, truncated to whole pixels before and
     * after the square root.
     */
    int getDistance(MotionEvent event) {
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) (Math.sqrt(dx * dx + dy * dy));
    }
}
