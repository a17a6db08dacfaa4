/*
 * Shows one camera's alert settings by copying its alert values from the launching intent into the
 * arguments of a SetAlertSendingFragment, which goes into the fragment container. If the
 * application object holds no uid, it sends the user to IndexActivity and closes instead of
 * building the screen. Only serials that checkSpotCamType maps to SPOTCAM_SENSE or
 * SPOTCAM_SENSE_PRO get the extra motion and sensor keys. Results from activities started for a
 * result go first to the fragment in the container, then to the default handling.
 */
package com.zendelix.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.SetAlertSendingFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetAlertActivity extends AppCompatActivity {
    private static final String TAG = "SetAlertActivity";
    /**
     * The application context cast to the app's global class; it is read here only for the uid
     * check.
     */
    MySpotCamGlobalVariable gAppDataMgr;
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_alert_page);

        //check global data - uid
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        // A null uid means no signed-in session, so the fragment and the action bar are skipped.
        // CLEAR_TOP brings back an IndexActivity already in the task by removing the activities
        // above it. finish() keeps this screen off the back stack.
        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent( this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        } else {
            // This block runs on every onCreate, including recreation after a configuration
            // change. In that case the fragment that the FragmentManager restored is replaced by a
            // fresh one built from the original intent extras.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SetAlertSendingFragment mFragment = new SetAlertSendingFragment();
            Intent intent = getIntent();
            Bundle bundle;
            // If the intent is null, no fragment is added and the container stays empty, but the
            // action bar is still built below.
            if(intent!=null) {
                // A missing extra takes a default. The switches default to false, both
                // sensitivities to 1, range to 25 and vmd_mask to 0. A missing string extra is
                // stored as null.
                bundle = new Bundle();
                bundle.putString( "uid", intent.getStringExtra("uid"));
                bundle.putString( "cid", intent.getStringExtra("cid"));
                bundle.putString( "sn", intent.getStringExtra("sn"));
                bundle.putString("imageurl", intent.getStringExtra("imageurl"));
                bundle.putBoolean("vmd_email", getIntent().getBooleanExtra("vmd_email", false));
                bundle.putBoolean("ad_email", getIntent().getBooleanExtra("ad_email", false));
                bundle.putBoolean("offline", getIntent().getBooleanExtra("offline", false));
                bundle.putBoolean("is_spotcam_sense", getIntent().getBooleanExtra("is_spotcam_sense", false));
                bundle.putInt("vmd_sen", intent.getIntExtra("vmd_sen", 1));
                bundle.putInt("ad_sen", intent.getIntExtra("ad_sen", 1));
                bundle.putBoolean("power_email", getIntent().getBooleanExtra("power_email", false));
                bundle.putBoolean("cover_email", getIntent().getBooleanExtra("cover_email", false));
                bundle.putBoolean("sdcard_email", getIntent().getBooleanExtra("sdcard_email", false));
                bundle.putBoolean("knock_email", getIntent().getBooleanExtra("knock_email", false));
                bundle.putInt("range", intent.getIntExtra("range", 25));
                bundle.putInt( "vmd_mask", intent.getIntExtra("vmd_mask", 0));
                bundle.putString( "vmd_mask_config", intent.getStringExtra("vmd_mask_config"));
                bundle.putString( "version", intent.getStringExtra("version"));
                // For any other type the keys below are left out entirely, so a getInt or
                // getBoolean on them returns the Bundle default of 0 or false.
                MySpotCamGlobalVariable.SPOTCAM_TYPE type = MySpotCamGlobalVariable.checkSpotCamType(intent.getStringExtra("sn"));
                // SpotCam Sense models also carry motion threshold/delay and sensor alert ranges
                if (type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                        type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                    // vmd_thres defaults to 0 and vmd_delay to 1. Each lower and higher sensor
                    // bound defaults to 1. temperature_unit is kept as a boolean, not a number.
                    bundle.putInt("vmd_thres", intent.getIntExtra("vmd_thres", 0));
                    bundle.putInt("vmd_delay", intent.getIntExtra("vmd_delay", 1));

                    // Alert
                    bundle.putBoolean("temperature_event", getIntent().getBooleanExtra("temperature_event", false));
                    bundle.putBoolean("humidity_event", getIntent().getBooleanExtra("humidity_event", false));
                    bundle.putBoolean("illumination_event", getIntent().getBooleanExtra("illumination_event", false));
                    bundle.putBoolean("temperature_unit", getIntent().getBooleanExtra("temperature_unit", false));
                    bundle.putInt("temperature_lower", intent.getIntExtra("temperature_lower", 1));
                    bundle.putInt("temperature_higher", intent.getIntExtra("temperature_higher", 1));
                    bundle.putInt("humidity_lower", intent.getIntExtra("humidity_lower", 1));
                    bundle.putInt("humidity_higher", intent.getIntExtra("humidity_higher", 1));
                    bundle.putInt("illumination_lower", intent.getIntExtra("illumination_lower", 1));
                    bundle.putInt("illumination_higher", intent.getIntExtra("illumination_higher", 1));

                }
                mFragment.setArguments(bundle);
                // replace removes any fragment already in fragment_container before adding this
                // one.
                fragmentTransaction.replace(R.id.fragment_container, mFragment);
                fragmentTransaction.commit();

            }
            createCustomActionBar();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * DISPLAY_SHOW_CUSTOM is passed as the whole option set, so the standard title and home views
     * are turned off and the inflated layout is the entire bar.
     */
    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflating with a null parent means the layout params of the XML root are not applied.
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        mTitle = (TextView) v.findViewById(R.id.nvrItem2);
        mTitle.setText(getString(R.string.Settings_Title_Alerts));

        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);
        // The back button finishes without calling setResult, so a caller waiting for a result
        // gets the default.
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * findFragmentById returns whichever fragment currently sits in the container. That fragment
     * receives the result before super dispatches it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        DBLog.d(TAG,"onActivityResult");
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        fragment.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
