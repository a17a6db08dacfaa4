/*
 * Hosts the motion-mask editor and hands its mask configuration back to the caller. On a fresh
 * launch onCreate passes the intent's uid, cid, sn, image URL, mask flag and mask config to
 * SetMotionMaskFragment. On recreation it restores only the config from the saved state.
 * mVmdMaskConfig is the shared state: setMotionMaskConifg overwrites it, onSaveInstanceState
 * preserves it, and the back button passes it to setDoFinishActivity. That method returns it with
 * RESULT_OK and closes the screen.
 */
package com.zendelix.pad;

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
	private static final String TAG = "Pad SetMotionMaskActivity";
	MySpotCamGlobalVariable gAppDataMgr;
	private ImageButton mRightActionBarItem;
	private TextView mTitle;
	private ImageButton mLeftActionBarItem;
	/**
	 * Current mask configuration. It starts as the intent's value or the restored value, and its
	 * latest value is what the caller receives.
	 */
	private String mVmdMaskConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_motion_mask_page);

		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
		if (gAppDataMgr.getMyUid() == null) {
			Intent intent = new Intent(SetMotionMaskActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		SetMotionMaskFragment fragment = new SetMotionMaskFragment();
		Intent intent = getIntent();
		// The fragment is only added on a fresh start with an intent present; a restored activity
		// keeps its fragment and config. The action bar below is built either way.
		if (intent != null && savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", intent.getStringExtra("uid"));
			bundle.putString("cid", intent.getStringExtra("cid"));
			bundle.putString("sn", intent.getStringExtra("sn"));
			bundle.putString("imageurl", intent.getStringExtra("imageurl"));
			// A missing vmd_mask extra becomes 0 in the fragment's arguments.
			bundle.putInt("vmd_mask", intent.getIntExtra("vmd_mask", 0));
			mVmdMaskConfig = intent.getStringExtra("vmd_mask_config");
			bundle.putString("vmd_mask_config", mVmdMaskConfig);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_container, fragment);
			fragmentTransaction.commit();
		} else if (savedInstanceState != null) {
			mVmdMaskConfig = savedInstanceState.getString("vmd_mask_config");
		}
		createCustomActionBar();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate, or the back button would return null
		// after a rotation.
		outState.putString("vmd_mask_config", mVmdMaskConfig);
	}

	private void createCustomActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflator = LayoutInflater.from(this);
		View customView = inflator.inflate(R.layout.custom_actionbar, null);
		supportActionBar.setCustomView(customView);

		// title
		mTitle = (TextView) customView.findViewById(R.id.item2);
		mTitle.setText(getString(R.string.Motion_Mask));

		// left action bar item
		mLeftActionBarItem = (ImageButton) customView.findViewById(R.id.item1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is read at click time, so any update made through setMotionMaskConifg
				// before the click is included.
				String vmd_mask_config = mVmdMaskConfig;
				setDoFinishActivity(vmd_mask_config);
			} });
		// right action bar :
		mRightActionBarItem = (ImageButton)customView.findViewById(R.id.item3);
		mRightActionBarItem.setVisibility(View.GONE);
	}

	/**
	 * Replaces the value that the back button will return. Nothing is sent to the caller until
	 * setDoFinishActivity runs.
	 */
	public void setMotionMaskConifg(String mask_config) {
		mVmdMaskConfig = mask_config;
	}

	public void setDoFinishActivity(String vmdMaskConfig) {
		DBLog.d(TAG, "setDoFinishActivity");
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		// A null config is stored as null under the same key the caller reads. The result is
		// RESULT_OK whether or not the mask changed.
		bundle.putString("vmd_mask_config", vmdMaskConfig);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
