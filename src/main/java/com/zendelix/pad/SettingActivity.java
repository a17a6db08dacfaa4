/*
 * Hosts the pad settings screen. After checking that the application holds a uid, it passes cid,
 * sn, plan days, SD card value and image URL from the intent to SettingFragment in
 * fragment_container. It then builds an action bar whose back button finishes the activity and
 * whose right button is hidden.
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
import com.zendelix.shared.SettingFragment;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class SettingActivity extends AppCompatActivity {
  MySpotCamGlobalVariable gAppDataMgr;
  /**
   * Assigned the same application context as gAppDataMgr, cast to the same type.
   */
  private MySpotCamGlobalVariable mGlobalApplication;
  private ImageButton mRightActionBarItem;
  private TextView mTitle;
  private ImageButton mLeftActionBarItem;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pad_setting_view);

    gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
    if (gAppDataMgr.getMyUid() == null) {
      Intent intent = new Intent(SettingActivity.this, IndexActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
      return;
    }


    // The transaction is opened before the second uid check. If that check returns, the
    // transaction is never committed and no fragment is shown.
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    mGlobalApplication = (MySpotCamGlobalVariable) getApplicationContext();
    if (mGlobalApplication.getMyUid() == null) {
      Intent intent = new Intent(SettingActivity.this, IndexActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
      return;
    }
    SettingFragment fragment = new SettingFragment();
    Bundle bundle = new Bundle();
    bundle.putString("cid", getIntent().getStringExtra("cid"));
    bundle.putString("sn", getIntent().getStringExtra("sn"));
    // plandays defaults to 1 and sdcard to 0 when the caller omits them.
    bundle.putInt("plandays", getIntent().getIntExtra("plandays", 1));
    bundle.putInt("sdcard", getIntent().getIntExtra("sdcard", 0));
    bundle.putString("imageurl", getIntent().getStringExtra("imageurl"));
    fragment.setArguments(bundle);
    fragmentTransaction.replace(R.id.fragment_container, fragment);
    // The fragment is rebuilt from the intent on every onCreate, so a recreated screen starts
    // again from the launch values.
    fragmentTransaction.commit();
    createCustomActionBar();
  }

  private void createCustomActionBar() {
    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    LayoutInflater inflator = LayoutInflater.from(this);
    View customView = inflator.inflate(R.layout.custom_actionbar, null);
    supportActionBar.setCustomView(customView);

    // title
    mTitle = (TextView) customView.findViewById(R.id.item2);

    // left action bar item
    mLeftActionBarItem = (ImageButton)customView.findViewById(R.id.item1);
    // The back button only finishes the activity and sets no result for the caller.
    mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      } });

     // right action bar :
    mRightActionBarItem = (ImageButton)customView.findViewById(R.id.item3);
    mRightActionBarItem.setVisibility(View.GONE);
  }
}
