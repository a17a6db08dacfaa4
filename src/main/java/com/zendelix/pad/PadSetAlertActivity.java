/*
 * Hosts the alert settings screen for one camera. It checks that a user is logged in, copies the
 * alert extras from the launching intent into arguments for SetAlertSendingFragment, and puts that
 * fragment in the container. Which extras are copied depends on the camera type, which is worked
 * out from the serial number, and any missing extra falls back to a fixed default. A custom action
 * bar has a back button that closes the activity, and its right-hand button is hidden.
 */
package com.zendelix.pad;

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
import com.zendelix.shared.SetAlertSendingFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class PadSetAlertActivity extends AppCompatActivity
{

	MySpotCamGlobalVariable gAppDataMgr;
	private ImageButton mLeftActionBarItem;
	private ImageButton mRightActionBarItem;
	private TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pad_set_alert);
		
		gAppDataMgr = (MySpotCamGlobalVariable)getApplicationContext();
        // A null user id sends the user back to IndexActivity, clearing the activities above it,
        // and finishes before any fragment or action bar is set up.
        if(gAppDataMgr.getMyUid() == null) 
        {
        	Intent refresh_aIntent = new Intent(this, IndexActivity.class);				
			refresh_aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(refresh_aIntent);	
        	finish();
        	return;
        }
        
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		SetAlertSendingFragment alertTransFragment = new SetAlertSendingFragment();
	
		Intent intent=getIntent();
		// The fragment is added only when there is an intent; without one the container stays
		// empty, but the action bar is still built.
		if(intent!=null)
		{		

			Bundle bundle =  new Bundle();
			bundle.putString("uid", intent.getStringExtra("uid"));
			bundle.putString("cid", intent.getStringExtra("cid"));
			
			bundle.putString("sn", intent.getStringExtra("sn"));			
			bundle.putString("imageurl", intent.getStringExtra("imageurl"));			
			
			// Missing email flags default to false, so an absent extra reads as that alert being
			// off.
			bundle.putBoolean("vmd_email", this.getIntent().getBooleanExtra("vmd_email", false));
			bundle.putBoolean("ad_email", this.getIntent().getBooleanExtra("ad_email", false));
			bundle.putBoolean("offline", this.getIntent().getBooleanExtra("offline", false));
			
			// When the caller leaves them out, the sensitivities default to 1, the range to 25 and
			// the mask to 0.
			bundle.putInt("vmd_sen", intent.getIntExtra("vmd_sen", 1));
			bundle.putInt("ad_sen", intent.getIntExtra("ad_sen", 1));			
			
			bundle.putBoolean("power_email", this.getIntent().getBooleanExtra("power_email", false));
			bundle.putBoolean("cover_email", this.getIntent().getBooleanExtra("cover_email", false));			
			bundle.putBoolean("sdcard_email", this.getIntent().getBooleanExtra("sdcard_email", false));
			bundle.putBoolean("knock_email", this.getIntent().getBooleanExtra("knock_email", false));
			
			bundle.putInt("range", intent.getIntExtra("range", 25));
			bundle.putInt("vmd_mask", intent.getIntExtra("vmd_mask", 0));			
			bundle.putString("vmd_mask_config", intent.getStringExtra("vmd_mask_config"));

			bundle.putString("version" , intent.getStringExtra("version"));

			// The camera type comes from the serial number alone, so a missing sn extra means the
			// sensor-only settings are not copied.
			MySpotCamGlobalVariable.SPOTCAM_TYPE type = MySpotCamGlobalVariable.checkSpotCamType(intent.getStringExtra("sn"));
			// sensor models carry extra environment alert settings
			if(type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
					type == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO)
			{
				bundle.putInt("vmd_thres", intent.getIntExtra("vmd_thres", 0));
				bundle.putInt("vmd_delay", intent.getIntExtra("vmd_delay", 1));

				bundle.putBoolean("temperature_event", this.getIntent().getBooleanExtra("temperature_event", false));
				bundle.putBoolean("humidity_event", this.getIntent().getBooleanExtra("humidity_event", false));
				bundle.putBoolean("illumination_event", this.getIntent().getBooleanExtra("illumination_event", false));
				bundle.putBoolean("temperature_unit", this.getIntent().getBooleanExtra("temperature_unit", false));

				// All six environment limits default to 1 when absent.
				bundle.putInt("temperature_lower", intent.getIntExtra("temperature_lower", 1));
				bundle.putInt("temperature_higher", intent.getIntExtra("temperature_higher", 1));
				bundle.putInt("humidity_lower", intent.getIntExtra("humidity_lower", 1));
				bundle.putInt("humidity_higher", intent.getIntExtra("humidity_higher", 1));
				bundle.putInt("illumination_lower", intent.getIntExtra("illumination_lower", 1));
				bundle.putInt("illumination_higher", intent.getIntExtra("illumination_higher", 1));
			}

			alertTransFragment.setArguments(bundle);
			// Replace removes any fragment already in the container. A recreated activity
			// therefore ends up with one fresh fragment built from the intent, not two.
			fragTransaction.replace(R.id.fragment_container, alertTransFragment);
			fragTransaction.commit();
		}
		createCustomActionBar();
	}
	
	@Override
    public void onStart()
	{
        super.onStart();
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();	
	}
	
	private void createCustomActionBar()
	{
		final ActionBar actionBar = getSupportActionBar();
		// Showing only the custom view hides the default title and home button, so
		// custom_actionbar fills the whole bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customView = layoutInflater.inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(customView);
        
        mTitle = (TextView)customView.findViewById(R.id.item2);
        mTitle.setText(getString(R.string.Settings_Title_Alerts));
        
        mLeftActionBarItem = (ImageButton)customView.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
        });
        
        mRightActionBarItem = (ImageButton)customView.findViewById(R.id.item3); 
        // GONE hides the unused right button and also frees the space it would take.
        mRightActionBarItem.setVisibility(View.GONE);
	}
}
