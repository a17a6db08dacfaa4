/*
 * Main camera settings screen. After the uid check, it passes cid, sn, plandays, sdcard and
 * imageurl from the intent to a SettingFragment in the container. It installs the custom_actionbar
 * layout with the left button closing the screen and the right button hidden.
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
import com.zendelix.shared.SettingFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SettingActivity extends AppCompatActivity {
	
	private TextView mTitle;
	private ImageButton mLeftActionBarItem;
	private ImageButton mRightActionBarItem;
	
	/**
	 * Read only for the uid check in onCreate.
	 */
	private MySpotCamGlobalVariable mGlobalApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		//check global data - uid
		mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();

		if (mGlobalApplication.getMyUid() == null)
		{
			Intent intent = new Intent( this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity( intent );
			finish();
		}
		else
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			SettingFragment mFragment = new SettingFragment();
			// Unlike the sibling screens, no uid is put in these arguments. plandays defaults to 1
			// and sdcard to 0 when missing.
			Bundle bundle = new Bundle();
			bundle.putString( "cid", getIntent().getStringExtra( "cid"));
			bundle.putString( "sn", getIntent().getStringExtra("sn"));
			bundle.putInt( "plandays", getIntent().getIntExtra("plandays",1));
			bundle.putInt("sdcard", getIntent().getIntExtra("sdcard",0));
			bundle.putString( "imageurl", getIntent().getStringExtra("imageurl"));
			mFragment.setArguments(bundle);
			// This runs on each onCreate, so recreation replaces the restored fragment with a new
			// one built from the intent.
			fragmentTransaction.replace(R.id.fragment_container, mFragment);
			fragmentTransaction.commit();




			createCustomActionBar();
		}
	}
	
	private void createCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = LayoutInflater.from(this);
		// This uses custom_actionbar with ids item1 to item3, not the back-only layout. mTitle is
		// looked up, but no text is set on it in this class.
		View v = inflator.inflate(R.layout.custom_actionbar, null);
		actionBar.setCustomView(v);

		mTitle = (TextView) v.findViewById(R.id.item2);
		mLeftActionBarItem = (ImageButton) v.findViewById(R.id.item1);

		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		mRightActionBarItem = (ImageButton) v.findViewById(R.id.item3);
		// GONE also removes the button from layout, so it takes up no space in the bar.
		mRightActionBarItem.setVisibility(View.GONE);
	}


}
