/*
 * Hosts the motion mask editor for a camera and returns the edited mask config string to whatever
 * started it. On a fresh start it passes uid, cid, sn, imageurl, vmd_mask and vmd_mask_config from
 * the intent to a SetMotionMaskFragment. On recreation it leaves the restored fragment in place
 * and reloads only the config from saved state. mVmdMaskConfig holds the latest config:
 * setMotionMaskConifg updates it, onSaveInstanceState stores it, and the action bar's back button
 * returns it through setDoFinishActivity.
 */
package com.zendelix.phone;

import android.app.Activity;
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
import com.zendelix.shared.DBLog;
import com.zendelix.shared.SetMotionMaskFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetMotionMaskActivity extends AppCompatActivity {
    private static final String TAG = "Phone SetMotionMaskActivity";
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    /**
     * The latest mask config; it is null if the intent had no vmd_mask_config extra.
     */
    private String mVmdMaskConfig;

    MySpotCamGlobalVariable gAppDataMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_motion_mask_page);

        //check global data - uid
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent( this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        } else {


            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SetMotionMaskFragment mFragment = new SetMotionMaskFragment();

            Intent intent = getIntent();
            Bundle bundle;
            // Skipping the transaction on recreation keeps the fragment that the FragmentManager
            // restored, together with its state. With a null intent and no saved state, no
            // fragment is added and the config stays null.
            if(intent!=null && savedInstanceState == null) {
                bundle = new Bundle();
                bundle.putString( "uid", intent.getStringExtra("uid"));
                bundle.putString( "cid", intent.getStringExtra("cid"));
                bundle.putString( "sn", intent.getStringExtra("sn"));
                bundle.putString("imageurl", intent.getStringExtra("imageurl"));
                // vmd_mask defaults to 0 when the extra is missing.
                bundle.putInt( "vmd_mask", intent.getIntExtra("vmd_mask", 0));
                mVmdMaskConfig = intent.getStringExtra("vmd_mask_config");
                bundle.putString( "vmd_mask_config", mVmdMaskConfig);

                mFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fragment_container, mFragment);
                fragmentTransaction.commit();
            } else if (savedInstanceState != null) {
                // This reads the key written in onSaveInstanceState, so edits made through
                // setMotionMaskConifg survive recreation.
                mVmdMaskConfig = savedInstanceState.getString("vmd_mask_config");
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the intent extra name, and onCreate reads it back from the saved Bundle.
        outState.putString("vmd_mask_config", mVmdMaskConfig);
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        mTitle = (TextView) v.findViewById(R.id.nvrItem2);

        mTitle.setText(getString(R.string.Motion_Mask));
        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);

        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is RESULT_OK even when the config was not changed. The system Back
                // key is not overridden here, so it finishes with the default result and no
                // config.
                setDoFinishActivity(mVmdMaskConfig);
            }
        });
    }

    /**
     * This only stores the value; nothing reaches the caller until setDoFinishActivity runs.
     */
    public void setMotionMaskConifg(String config) {
        mVmdMaskConfig = config;
    }

    /**
     * The config comes from the argument, not from the field, so a caller can return a value that
     * differs from mVmdMaskConfig. The result intent carries only vmd_mask_config, and setResult
     * must come before finish() for the caller to receive it.
     */
    public void setDoFinishActivity(String config) {
        DBLog.d(TAG, "setDoFinishActivity");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("vmd_mask_config", config);

        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
