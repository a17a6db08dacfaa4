/*
 * Shows a plan page with an upgrade button and a learn-more button, and each opens a web page in
 * WebViewActivity. If no user id is stored, it sends the user to IndexActivity instead. A "cid"
 * extra makes upgrade open a single-camera upgrade URL; without it, the global object's camera
 * picker is shown. A custom action bar provides a back button that finishes the activity.
 */
package com.zendelix.pad;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class NVRPlanActivity extends AppCompatActivity {

	private MySpotCamGlobalVariable mGlobalApplication;
	private ImageButton mLeftActionBarItem;
	private ImageButton mRightActionBarItem;
	private TextView mTitle;
	/**
	 * mCid stays null when the intent has no "cid" extra, which switches the upgrade button to the
	 * picker.
	 */
	private String mUid, mCid = null;
	
	private Button mUpgradeBtn;
	private Button mLearnMoreBtn;
	private String mLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_activity_nvr_plan);
	    
	    mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();
	    mUid = mGlobalApplication.getMyUid();
	    mCid = getIntent().getStringExtra("cid");
	    // With no user id, the activity moves to IndexActivity with CLEAR_TOP, finishes, and
	    // returns before any buttons or the action bar are set up.
	    if(mUid == null) {
			Intent intent = new Intent(this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
	    
	    mUpgradeBtn = (Button) findViewById(R.id.btn_upgrade_now);
	    mLearnMoreBtn = (Button) findViewById(R.id.btn_learn_more);
	    
	    mLanguage = mGlobalApplication.getLanguageWeb();
	    
		mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCid == null) {
					int result = mGlobalApplication.showSelectCameraDialog(NVRPlanActivity.this);
					// Any nonzero result shows the no-camera-could-upgrade toast.
					if(result!=0) {
						Toast.makeText(NVRPlanActivity.this, getString(R.string.toast_no_camera_could_upgrade), Toast.LENGTH_SHORT).show();
					}
				}else {
					Intent intent = new Intent(NVRPlanActivity.this, WebViewActivity.class);
					// Builds host + "/upgrade/single/" + uid + "/" + cid + "?lang=" + web
					// language, using the language read in onCreate.
					intent.putExtra("url", getString(R.string.host_server_ip) + "/upgrade/single/" + mUid + "/" + mCid + "?lang=" + mLanguage);
					startActivity(intent);
				}
			}
		});
		
		mLearnMoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NVRPlanActivity.this, WebViewActivity.class);
				// A fixed URL that uses neither the user nor the camera.
				intent.putExtra("url", getString(R.string.host_server_ip) + "/welcome/cloud?mo=no");
				startActivity(intent);
			}
		});
	    
	    createCustomActionBar();
	}
	
	private void createCustomActionBar()
	{
	    final ActionBar actionBar = getSupportActionBar();
	    if(actionBar == null)
	    {
	    	DBLog.d("DevDebug", "ActionBar is null");
	    }
	    int flags = ActionBar.DISPLAY_SHOW_CUSTOM;
	    // setDisplayOptions with only DISPLAY_SHOW_CUSTOM turns off every other display option, so
	    // just the custom view is shown.
	    actionBar.setDisplayOptions(flags);
	    	 
	    View customActionBarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
	    actionBar.setCustomView(customActionBarView);

	    mTitle = (TextView) customActionBarView.findViewById(R.id.item2);

	    mLeftActionBarItem = (ImageButton)customActionBarView.findViewById(R.id.item1);
	    mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	finish();
	        }
	    });
	    	
	    mRightActionBarItem = (ImageButton)customActionBarView.findViewById(R.id.item3);
	    // Only the left back button and the title view are used, so the right button is hidden.
	    mRightActionBarItem.setVisibility(View.GONE);
	}
}
