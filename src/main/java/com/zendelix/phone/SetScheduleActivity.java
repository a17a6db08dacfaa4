/*
 * Opens the camera schedule editor. After the usual uid check, it hands the intent's map
 * parcelable list, cid and alerts flag to a CameraScheduleFragment in the container. It then
 * installs a back-only action bar with the schedule title.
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
import com.zendelix.shared.CameraScheduleFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetScheduleActivity extends AppCompatActivity {
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;

    /**
     * Read only for the uid check in onCreate.
     */
    MySpotCamGlobalVariable gAppDataMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_schedule_page);

        //check global data - uid
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        // Without a uid, the screen redirects to IndexActivity and closes before any fragment or
        // action bar is built.
        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent( this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        } else {


            // There is no savedInstanceState check, so every onCreate, recreation included,
            // replaces the container's fragment with a new one built from the intent.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            CameraScheduleFragment mFragment = new CameraScheduleFragment();

            Bundle mData = new Bundle();
            // A missing map extra is stored as a null list, and alerts defaults to false. Unlike
            // sibling screens, getIntent() is not null-checked here.
            mData.putParcelableArrayList("map", getIntent().getParcelableArrayListExtra("map"));
            mData.putString("cid", getIntent().getStringExtra("cid"));
            mData.putBoolean("alerts", getIntent().getBooleanExtra("alerts", false));

            mFragment.setArguments(mData);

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

        mTitle.setText(getString(R.string.SetSchedule_Set_Schedule));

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
