/*
 * Runs a four-page installation flow inside one container. Each page's fragment calls changePage
 * with a bundle whose "page_id" picks the next page. onCreate first sends the user to
 * IndexActivity when no uid is set. Otherwise it shows page 1 without a back-stack entry, and
 * later pages are pushed onto the back stack. mCurrentFragmentID records the page last requested
 * and is kept across recreation through the saved state. onBackPressed uses it so that page 4
 * closes the activity, while earlier pages step back one page.
 */
package com.zendelix.phone.external_project.aifa;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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

public class InstallFlowActivity extends AppCompatActivity implements OnChangeFragmentPageListener{
    private final String TAG = "InstallFlowActivity";

    MySpotCamGlobalVariable gAppDataMgr;

    /**
     * Page number last requested. It is set by onCreate (1, or the saved value) and by changePage,
     * and read by onBackPressed.
     */
    private int mCurrentFragmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_activity_install_flow);

        gAppDataMgr = ((MySpotCamGlobalVariable) getApplicationContext());

        // With no uid the user is sent to IndexActivity. FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing IndexActivity in the task, and the return skips the rest of
        // setup once finish() is called.
        if (gAppDataMgr.getMyUid() == null) {
            Intent intent = new Intent(InstallFlowActivity.this, IndexActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            return;
        }

        getSupportActionBar().hide();

        // On recreation the fragment manager restores the shown page and back stack itself.
        if (savedInstanceState != null) {
            mCurrentFragmentID = savedInstanceState.getInt("current_fragment_id", 1);
            return;
        }

        // Show fragment 1
        InstallFlow01Fragment fragment = new InstallFlow01Fragment();
        // Page 1 is shown with replace but is not added to the back stack. Because the stack
        // starts empty, back on page 1 falls through to the default behaviour in onBackPressed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.phone_activity_install_flow, fragment);
        transaction.commit();

        mCurrentFragmentID = 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, where 1 is the fallback.
        outState.putInt("current_fragment_id", mCurrentFragmentID);
    }

    @Override
    public void onBackPressed() {
        DBLog.i(TAG, "[onBackPressed] mCurrentFragmentID = " + mCurrentFragmentID);

        // If on fragment 4
        if (mCurrentFragmentID == 4) {
            // Page 4 ends the flow outright instead of returning to page 3.
            finish();
            return;
        }

        // popBackStack is asynchronous, so the count below still includes the entry just popped.
        // On page 2 with one entry, the count is still 1 and only the pop happens. On page 1 with
        // an empty stack, the count is 0 and the default back action runs.
        getSupportFragmentManager().popBackStack();

        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
    }

    @Override
    public void changePage(Bundle data) {
        Fragment fragment;

        if (data == null) {
            DBLog.i(TAG, "[OnChangeFragmentPageListener] data is null");
            return;
        }

        // -1 is the fallback when the bundle has no "page_id" key.
        int pageID = data.getInt("page_id", -1);

        if (pageID == -1) {
            DBLog.i(TAG, "[OnChangeFragmentPageListener] Get page_id failed ");
            return;
        }

        mCurrentFragmentID = pageID;

        // The whole bundle, including page_id, becomes the new page's arguments. Ids outside 1 to
        // 4 return here without any transaction.
        switch (pageID) {
            case 1:
                fragment = new InstallFlow01Fragment();
                fragment.setArguments(data);
                break;
            case 2:
                fragment = new InstallFlow02Fragment();
                fragment.setArguments(data);
                break;
            case 3:
                fragment = new InstallFlow03Fragment();
                fragment.setArguments(data);
                break;
            case 4:
                fragment = new InstallFlow04Fragment();
                fragment.setArguments(data);
                break;
            default:
                return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.phone_activity_install_flow, fragment);
        // Every page shown through changePage adds one back-stack entry, so the path 1→2→3 leaves
        // two entries and back returns to the previous page.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
