/*
 * Hosts the siren settings for a camera. It copies the siren's trigger switches for motion, audio,
 * temperature, humidity and illumination, plus sustain time, volume and version, from the intent
 * into a SetSirenSoundingFragment. It does this only after confirming a uid, and otherwise
 * redirects to IndexActivity and closes. The back-only action bar reuses the alerts title string.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.SetSirenSoundingFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetSirenActivity extends AppCompatActivity {

    /**
     * Read only for the uid check in onCreate.
     */
    MySpotCamGlobalVariable gAppDataMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_siren);


        //check global data - uid
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent( this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        } else {
            // This runs on every onCreate with no saved-state check, so after recreation a fresh
            // fragment built from the intent replaces the restored one.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SetSirenSoundingFragment mFragment = new SetSirenSoundingFragment();
            Intent intent = getIntent();
            Bundle bundle;
            // With a null intent no fragment is added, but the action bar is still built.
            if(intent!=null) {
                bundle = new Bundle();
                bundle.putString( "uid", intent.getStringExtra("uid"));
                bundle.putString( "cid", intent.getStringExtra("cid"));
                bundle.putString( "sn", intent.getStringExtra("sn"));
                // Each trigger switch defaults to false when its extra is missing.
                bundle.putBoolean("motion_event", getIntent().getBooleanExtra("motion_event", false));
                bundle.putBoolean("audio_event", getIntent().getBooleanExtra("audio_event", false));
                bundle.putBoolean("temperature_event", getIntent().getBooleanExtra("temperature_event", false));
                bundle.putBoolean("humidity_event", getIntent().getBooleanExtra("humidity_event", false));
                bundle.putBoolean("illumination_event", getIntent().getBooleanExtra("illumination_event", false));
                // sustain_time defaults to 30 and volume to 0. A missing version is passed as
                // null.
                bundle.putInt( "sustain_time", intent.getIntExtra("sustain_time", 30));
                bundle.putInt( "volume", intent.getIntExtra("volume", 0));
                bundle.putString( "version", intent.getStringExtra("version"));

                mFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fragment_container, mFragment);
                fragmentTransaction.commit();

            }

            createCustomActionBar();

        }

    }

    /**
     * The title is Settings_Title_Alerts, the same string SetAlertActivity uses.
     */
    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        // The title and the button are locals, not fields, so the activity keeps no reference to
        // them after this method returns.
        TextView title = (TextView) v.findViewById(R.id.nvrItem2);
        title.setText(getString(R.string.Settings_Title_Alerts));

        ImageButton mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);

        // Back finishes without setting a result.
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }




}
