/*
 * Runs the alert e-mail screen for one camera by swapping the fragment container between a list
 * page and an add page. onCreate checks that a uid is held in the application object, and
 * redirects to IndexActivity if not. It then keeps uid, cid and sn from the intent in fields and
 * builds the back-only action bar. On a fresh start it shows the list page. Each setFragment call
 * builds a new fragment whose arguments come from those three fields.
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
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.SetAlertEmailAddFragment;
import com.zendelix.shared.SetAlertEmailListFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetAlertEmailActivity extends AppCompatActivity {
    private static final String TAG = "SetAlertEmailActivity";
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;

    MySpotCamGlobalVariable gAppDataMgr;

    /**
     * These are set only in onCreate's signed-in branch. If setFragment runs without that branch
     * having run, it passes nulls as arguments.
     */
    private String mUid;
    private String mCid;
    private String mSn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_alert_page);

        //check global data - uid
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent( this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        } else {
            Intent intent = getIntent();
            // The values are reread from the same intent each time onCreate runs, so they survive
            // recreation without saved state.
            mUid =intent.getStringExtra("uid");
            mCid =intent.getStringExtra("cid");
            mSn =intent.getStringExtra("sn");
            createCustomActionBar();
            // The screen opens on the list page; a restored page is kept as it was.
            if (savedInstanceState == null) {
                setFragment(1);
            }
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

    private void createCustomActionBar() {
        // The bar is titled with Settings_Alert_Email, and its back button finishes without
        // setting a result.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.backonly_custom_actionbar, null);

        actionBar.setCustomView(v);

        mTitle = (TextView) v.findViewById(R.id.nvrItem2);

        mTitle.setText(getString(R.string.Settings_Alert_Email));

        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.nvrItem1);

        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    // 1 shows the alert e-mail list, 0 the add e-mail page
    public void setFragment(int mFragment) {
        // Any value other than 0 or 1 matches no case, so nothing changes. Neither transaction is
        // added to the back stack, so Back closes the activity instead of returning from the add
        // page to the list.
        FragmentTransaction mFragmentTransaction;
        Bundle bundle = new Bundle();
        switch(mFragment){
            case 1:
                bundle.putString( "uid", mUid);
                bundle.putString( "cid", mCid);
                bundle.putString( "sn", mSn);
                SetAlertEmailListFragment mSetAlertEmailListFragment = new SetAlertEmailListFragment();
                mSetAlertEmailListFragment.setArguments(bundle);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.fragment_container,mSetAlertEmailListFragment);
                mFragmentTransaction.commit();
                break;
            case 0:
                bundle.putString( "uid", mUid);
                bundle.putString( "cid", mCid);
                bundle.putString( "sn", mSn);
                SetAlertEmailAddFragment mSetAlertEmailAddFragment = new SetAlertEmailAddFragment();
                mSetAlertEmailAddFragment.setArguments(bundle);
                mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.fragment_container,mSetAlertEmailAddFragment);
                mFragmentTransaction.commit();
                break;
        }
    }

}
