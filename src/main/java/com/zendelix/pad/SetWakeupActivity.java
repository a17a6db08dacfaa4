/*
 * Hosts the camera wake-up settings screen. After the login check it passes the intent's uid, cid
 * and the vmd and ad values to WakeUpFragment in fragment_container. It then builds an action bar
 * with the camera-sleep title and a back button that finishes the activity.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.WakeUpFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetWakeupActivity extends AppCompatActivity {

	/**
	 * Application object, used here only for the login check in onCreate.
	 */
	private MySpotCamGlobalVariable mGlobalApplication;
	private TextView mTitle;
	private ImageButton mLeftActionBarItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_wakeup_page);

		mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();
		if (mGlobalApplication.getMyUid() == null) {
			Intent intent = new Intent(SetWakeupActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		// Without a savedInstanceState check, a recreated activity replaces its restored fragment
		// with a fresh one from the intent.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		WakeUpFragment fragment = new WakeUpFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", getIntent().getStringExtra("uid"));
		bundle.putString("cid", getIntent().getStringExtra("cid"));
		// vmd and ad default to 1 when the caller leaves them out, not to 0.
		bundle.putInt("vmd", getIntent().getIntExtra("vmd", 1));
		bundle.putInt("ad", getIntent().getIntExtra("ad", 1));
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
		createCustomActionBar();
	}

	private void createCustomActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.custom_actionbar, null);
		supportActionBar.setCustomView(customView);
		// title
		mTitle = (TextView) customView.findViewById(R.id.item2);
		mTitle.setText(getString(R.string.Settings_CameraSleep));
		// left action bar item
		mLeftActionBarItem = (ImageButton) customView.findViewById(R.id.item1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			} });
		// right action bar :
		ImageButton mRightActionBarItem = (ImageButton) customView.findViewById(R.id.item3);
		// GONE removes the right button from the bar's layout entirely.
		mRightActionBarItem.setVisibility(View.GONE);
	}
}
