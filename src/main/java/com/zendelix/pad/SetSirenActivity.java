/*
 * Hosts the siren settings screen. After the login check it forwards the intent's identifiers,
 * five event flags, sustain time, volume and version into SetSirenSoundingFragment's arguments. It
 * then builds an action bar whose back button closes the activity. The fragment is rebuilt from
 * the intent on every onCreate, including recreation.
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
import com.zendelix.shared.SetSirenSoundingFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetSirenActivity extends AppCompatActivity {

	MySpotCamGlobalVariable gAppDataMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_siren);

		// get application
		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();

		if (gAppDataMgr.getMyUid() == null) {
			Intent intent = new Intent(SetSirenActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		SetSirenSoundingFragment fragment = new SetSirenSoundingFragment();
		Intent intent = getIntent();
		// With a null intent, no fragment is added and the container stays empty, but the action
		// bar below is still built.
		if (intent != null) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", intent.getStringExtra("uid"));
			bundle.putString("cid", intent.getStringExtra("cid"));
			bundle.putString("sn", intent.getStringExtra("sn"));
			// intent and getIntent() are the same object here. Each event flag defaults to false,
			// so an omitted extra means that event is off.
			bundle.putBoolean("motion_event", getIntent().getBooleanExtra("motion_event", false));
			bundle.putBoolean("audio_event", getIntent().getBooleanExtra("audio_event", false));
			bundle.putBoolean("temperature_event", getIntent().getBooleanExtra("temperature_event", false));
			bundle.putBoolean("humidity_event", getIntent().getBooleanExtra("humidity_event", false));
			bundle.putBoolean("illumination_event", getIntent().getBooleanExtra("illumination_event", false));
			// When the extra is missing, 0x1e gives a sustain time of 30 and the volume defaults
			// to 0.
			bundle.putInt("sustain_time", getIntent().getIntExtra("sustain_time", 0x1e));
			bundle.putInt("volume", getIntent().getIntExtra("volume", 0));
			bundle.putString("version", intent.getStringExtra("version"));

			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_container, fragment);
			fragmentTransaction.commit();
		}
		// create custom action bar
		createCustomActionBar();
	}

	private void createCustomActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.custom_actionbar, null);
		supportActionBar.setCustomView(customView);
		// title
		TextView mTitle = (TextView) customView.findViewById(R.id.item2);
		mTitle.setText(getString(R.string.Settings_Title_Alerts));
		// left action bar item
		ImageButton mLeftActionBarItem = (ImageButton) customView.findViewById(R.id.item1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			} });
		// right action bar :
		ImageButton mRightActionBarItem = (ImageButton) customView.findViewById(R.id.item3);
		mRightActionBarItem.setVisibility(View.GONE);
	}
}
