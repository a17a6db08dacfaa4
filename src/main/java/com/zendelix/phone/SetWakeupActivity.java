/*
 * Shows the camera sleep setting, titled Settings_CameraSleep. It places a WakeUpFragment in the
 * container with uid, cid and two ints, vmd and ad, taken from the intent. If no uid is held, it
 * redirects to IndexActivity and closes instead.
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
import com.zendelix.shared.WakeUpFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetWakeupActivity extends AppCompatActivity{
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;


    /**
     * Used only to read the uid in onCreate.
     */
    private MySpotCamGlobalVariable mGlobalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_wakeup_page);

        mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();

        // A null uid skips the fragment and the action bar. CLEAR_TOP plus finish() leaves
        // IndexActivity on top without this screen behind it.
        if (mGlobalApplication.getMyUid() == null) {
            Intent intent = new Intent( this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        } else {

            // There is no saved-state check, so a recreated activity swaps in a new fragment built
            // from the intent.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            WakeUpFragment mFragment = new WakeUpFragment();

            Bundle args = new Bundle();
            args.putString("uid", getIntent().getStringExtra("uid"));
            args.putString("cid", getIntent().getStringExtra("cid"));
            // vmd and ad each default to 1 when the extra is absent.
            args.putInt("vmd", getIntent().getIntExtra("vmd", 1));
            args.putInt("ad", getIntent().getIntExtra("ad", 1));
            mFragment.setArguments(args);
            fragmentTransaction.replace(R.id.fragment_container, mFragment);
            fragmentTransaction.commit();

            createCustomActionBar();
        }
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        mTitle = (TextView) v.findViewById(R.id.nvrItem2);

        mTitle.setText(getString(R.string.Settings_CameraSleep));

        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);

        // Back finishes without setting a result.
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }
}
