/*
 * Lets the user upgrade the plan of a camera or read about the cloud service in a web view.
 * onCreate reads the user id from the application object and an optional "cid" extra from the
 * intent. Without a user id it hands off to the index screen and finishes. Otherwise it wires the
 * upgrade button, the learn-more button and a back-only custom action bar. The upgrade button
 * either asks the application object to show a camera picker when no camera id came in, or opens
 * WebViewActivity on an upgrade URL for that camera.
 */
package com.zendelix.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class NVRPlanActivity extends AppCompatActivity{

    private MySpotCamGlobalVariable mGlobalApplication;
    private String mUid;
    /**
     * Null unless the starting intent carried a "cid" extra; null makes the upgrade button open
     * the camera picker instead of the web view.
     */
    private String mCid = null;
    private String mLanguage;

    private Button mUpgradeBtn;
    private Button mLearnMoreBtn;

    private ImageButton mLeftActionBarItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_nvr_plan);

        mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();
        mUid = mGlobalApplication.getMyUid();
        mCid = getIntent().getStringExtra("cid");

        // Buttons and action bar are only set up when a user id exists, because the upgrade URL
        // embeds it; without one the activity leaves at once.
        if (null == mUid) {
            goToLogin();
        } else {
            mLanguage = mGlobalApplication.getLanguageWeb();
            mUpgradeBtn = (Button) findViewById(R.id.btn_upgrade_now);
            mLearnMoreBtn = (Button) findViewById(R.id.btn_learn_more);
            createCustomActionBar();
            mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == mCid) {
                        // Any non-zero return is taken to mean no camera can be picked for
                        // upgrade, so a toast explains it.
                        int iRet = mGlobalApplication.showSelectCameraDialog(NVRPlanActivity.this);
                        if (iRet != 0) {
                            Toast.makeText(NVRPlanActivity.this, getString(R.string.toast_no_camera_could_upgrade), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent goToWebView = new Intent(NVRPlanActivity.this, WebViewActivity.class);
                        // The URL is host + "/upgrade/mobile_upgrade_index/" + uid + "/" + cid +
                        // "?lang=" + language, e.g. uid u1, cid c9 and language en give
                        // <host>/upgrade/mobile_upgrade_index/u1/c9?lang=en.
                        goToWebView.putExtra("url", getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/" + mUid + "/" + mCid + "?lang=" + mLanguage);
                        startActivity(goToWebView);
                    }
                }
            });
            mLearnMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToWebView = new Intent(NVRPlanActivity.this, WebViewActivity.class);
                    goToWebView.putExtra("url", getString(R.string.host_server_ip) + "/welcome/cloud");
                    startActivity(goToWebView);
                }
            });
        }
    }

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM turns off the default title and home views, so the
        // inflated layout is all the bar shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBar = inflater.inflate(R.layout.backonly_custom_actionbar, null);
        actionBar.setCustomView(customActionBar);

        mLeftActionBarItem = (ImageButton)customActionBar.findViewById(R.id.nvrItem1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(this, IndexActivity.class);
        // CLEAR_TOP removes activities stacked above an existing IndexActivity; finish() then
        // drops this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
