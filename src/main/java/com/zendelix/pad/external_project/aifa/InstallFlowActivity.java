/*
 * Runs a four-page install flow inside one container, swapping page fragments when they ask for it
 * through changePage, and sends the user back to the index screen when no user id is set. Each
 * requested page is built from the bundle it sends, and that bundle also becomes the new
 * fragment's arguments. The first page is placed without a back stack entry, and each page
 * switched in later is pushed on the back stack. mCurrentFragmentID holds the page last requested,
 * is kept across recreation through the saved state, and lets onBackPressed close the flow from
 * page 4.
 */
package com.zendelix.pad.external_project.aifa;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.external_project.aifa.InstallFlow01Fragment;
import com.zendelix.shared.external_project.aifa.InstallFlow02Fragment;
import com.zendelix.shared.external_project.aifa.InstallFlow03Fragment;
import com.zendelix.shared.external_project.aifa.InstallFlow04Fragment;
import com.zendelix.shared.external_project.aifa.OnChangeFragmentPageListener;

public class InstallFlowActivity extends AppCompatActivity implements OnChangeFragmentPageListener {

    private final String TAG = "InstallFlowActivity";
    MySpotCamGlobalVariable gAppDataMgr = null;
    /**
     * Id from 1 to 4 of the page last placed or requested, saved under "current_fragment_id" in
     * onSaveInstanceState.
     */
    private int mCurrentFragmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_activity_install_flow);
        // The application object must be a MySpotCamGlobalVariable, or this cast throws
        // ClassCastException.
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        // Without a user id the flow cannot run, so it opens IndexActivity, clearing any
        // activities above it, and finishes without adding a page.
        if(gAppDataMgr.getMyUid() == null){
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (savedInstanceState != null) {
            // On recreation the fragment manager restores the shown page and back stack itself.
            mCurrentFragmentID = savedInstanceState.getInt("current_fragment_id", 1);
        } else {
            // On a first start page 1 is placed with replace and without addToBackStack, so it has
            // no back stack entry to pop.
            InstallFlow01Fragment installFlow01Fragment = new InstallFlow01Fragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.phone_activity_install_flow, installFlow01Fragment);
            transaction.commit();
            mCurrentFragmentID = 1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_fragment_id", mCurrentFragmentID);
    }

    @Override
    public void onBackPressed()
    {
        DBLog.i(TAG, "[onBackPressed] mCurrentFragmentID = " + mCurrentFragmentID);
        // The last page closes the flow instead of going back
        if ( mCurrentFragmentID == 4 )
        {
            this.finish();
        } else {
            // popBackStack is queued rather than run at once, so the count read next is still the
            // count before the pop. It is zero only when nothing was pushed, for example on page
            // 1, and then the default back handling closes the activity.
            getSupportFragmentManager().popBackStack();
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void changePage(Bundle bundle){
        Fragment fragment;
        FragmentManager fm;
        // A null bundle or one without "page_id" leaves the shown page and mCurrentFragmentID as
        // they are.
        if ( bundle == null )
        {
            DBLog.i(TAG, "[OnChangeFragmentPageListener] data is null");
            return;
        }
        int FragmentId = bundle.getInt("page_id", -1);
        if ( FragmentId == -1 )
        {
            DBLog.i(TAG, "[OnChangeFragmentPageListener] Get page_id failed " );
            return;
        }
        mCurrentFragmentID = FragmentId;
        // Ids other than 1 to 4 return here without any fragment transaction.
        switch ( FragmentId )
        {
            case 1:
                fragment = new InstallFlow01Fragment();
                // The whole bundle becomes the fragment's arguments, so the new page gets
                // "page_id" and every other extra the previous page put in it.
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new InstallFlow02Fragment();
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new InstallFlow03Fragment();
                fragment.setArguments(bundle);
                break;
            case 4:
                fragment = new InstallFlow04Fragment();
                fragment.setArguments(bundle);
                break;
            default:
                return;
        }

        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.phone_activity_install_flow, fragment);
        // Each switch is pushed on the back stack, so Back returns to the page shown before it.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
