package nl.melvalia.smsforwarder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import nl.melvalia.smsforwarder.logic.utils.AppSerializableData;
import nl.melvalia.smsforwarder.logic.utils.SerializationUtils;
import nl.melvalia.smsforwarder.ui.main.SectionsPagerAdapter;

/**
 * Start of the app: the five pages of SectionsPagerAdapter, with the stored data loaded first and
 * saved again whenever the page changes or the app goes to the background.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "SMSForwarder:MainActivity";
    private static final int PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  Load the stored filters, actions and mail config before the pages are built
        if (new AppSerializableData().load(this))
            SerializationUtils.hexDump(this, "data");

        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.activity_main_vp_pager);
        viewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        // Saving also regenerates the RFilters, so the Test page uses the filters as edited.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                new AppSerializableData().save(MainActivity.this);
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new AppSerializableData().save(this);
    }
}
