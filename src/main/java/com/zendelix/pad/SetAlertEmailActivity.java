/*
 * Hosts the alert-email settings screen, which shows either a list page or an add page in one
 * container. onCreate sends the user back to IndexActivity when the application holds no uid.
 * Otherwise it keeps the uid, cid and sn extras in fields, builds the custom action bar and opens
 * the list page on a fresh start. setFragment then switches pages, handing each new fragment the
 * same three strings, so the fields must be set before it runs.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.SetAlertEmailAddFragment;
import com.zendelix.shared.SetAlertEmailListFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SetAlertEmailActivity extends AppCompatActivity {
	private static final String TAG = "SetAlertEmailActivity";

	/**
	 * Application-wide object obtained by casting the application context; its uid decides whether
	 * this screen may run at all.
	 */
	MySpotCamGlobalVariable gAppDataMgr;
	private String mUid;
	private String mCid;
	private String mSn;

	private TextView mTitle;
	private ImageButton mLeftActionBarItem;

	private ImageButton mRightActionBarItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alert_page);

		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
		// Without a stored uid the user goes back to IndexActivity, and the return skips all setup
		// below. FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
		// IndexActivity.
		if (gAppDataMgr.getMyUid() == null) {
			Intent intent = new Intent(SetAlertEmailActivity.this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		Intent intent = getIntent();
		// An absent extra yields null, and that null is passed on unchanged in every fragment's
		// arguments.
		mUid = intent.getStringExtra("uid");
		mCid = intent.getStringExtra("cid");
		mSn = intent.getStringExtra("sn");

		createCustomActionBar();

		// The screen opens on the list fragment; a restored page is kept as it was.
		if (savedInstanceState == null) {
			setFragment(1);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void createCustomActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		// Showing only the custom view leaves out the default title and home icon, so the inflated
		// layout is the whole bar.
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflator = LayoutInflater.from(this);
		View customView = inflator.inflate(R.layout.custom_actionbar, null);
		supportActionBar.setCustomView(customView);

		// title
		mTitle = (TextView) customView.findViewById(R.id.item2);
		mTitle.setText(getString(R.string.Settings_Alerts));
		// left action bar item
		mLeftActionBarItem = (ImageButton)customView.findViewById(R.id.item1);
		mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// right action bar :
		mRightActionBarItem = (ImageButton)customView.findViewById(R.id.item3);
		mRightActionBarItem.setVisibility(View.GONE);
	}

	/**
	 * Selects the page: 0 builds SetAlertEmailAddFragment and 1 builds SetAlertEmailListFragment,
	 * both with uid, cid and sn as arguments. Any other number returns early and leaves the
	 * current page in place.
	 */
	public void setFragment(int btnNumber) {
		Bundle bundle = new Bundle();
		Fragment fragment = null;
		switch (btnNumber) {
			case 0:
				bundle.putString("uid", mUid);
				bundle.putString("cid", mCid);
				bundle.putString("sn", mSn);
				fragment = new SetAlertEmailAddFragment();
				fragment.setArguments(bundle);
				break;
			case 1:
				bundle.putString("uid", mUid);
				bundle.putString("cid", mCid);
				bundle.putString("sn", mSn);
				fragment = new SetAlertEmailListFragment();
				fragment.setArguments(bundle);
				break;
			default:
				return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replace drops whatever fragment is in the container. Because the transaction is not
		// added to a back stack, the back key leaves the activity instead of returning from the
		// add page to the list.
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
	}
}
