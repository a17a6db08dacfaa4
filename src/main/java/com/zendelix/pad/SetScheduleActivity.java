/*
 * Hosts the camera schedule screen. After the same login check as the other screens, it copies the
 * intent's "map" parcelable list, cid and alerts flag into the arguments of CameraScheduleFragment
 * in fragment_container. It then builds an action bar with a title and a back button that closes
 * the activity.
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
import com.zendelix.shared.CameraScheduleFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetScheduleActivity extends AppCompatActivity {
	MySpotCamGlobalVariable gAppDataMgr;

	private TextView mTitle;
	private ImageButton mLeftActionBarItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_schedule_page);
		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
		if (gAppDataMgr.getMyUid() == null) {
			Intent intent = new Intent(SetScheduleActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		// There is no savedInstanceState check here. Each recreation replaces the restored
		// fragment with a new one built from the original intent.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		CameraScheduleFragment fragment = new CameraScheduleFragment();
		Bundle bundle = new Bundle();

		// When the extra is absent the list is null, and the fragment receives null under "map".
		bundle.putParcelableArrayList("map", getIntent().getParcelableArrayListExtra("map"));
		bundle.putString("cid", getIntent().getStringExtra("cid"));
		// The alerts flag defaults to false when the caller omits it.
		bundle.putBoolean("alerts", getIntent().getBooleanExtra("alerts", false));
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
		mTitle.setText(getString(R.string.SetSchedule_Set_Schedule));
		// right action bar :
		ImageButton rightActionBarItem = (ImageButton) customView.findViewById(R.id.item3);
		// INVISIBLE, unlike GONE on the other screens, hides the button but keeps its space in the
		// bar.
		rightActionBarItem.setVisibility(View.INVISIBLE);

		// left action bar item
		mLeftActionBarItem = (ImageButton) customView.findViewById(R.id.item1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			} });
	}
}
