/*
 * Hosts playback of one event. It first checks that a user is signed in, then copies the event's
 * url, name, time and serial number from the starting intent into an EventPlayFragment and builds
 * a custom action bar. The bar's left button closes the screen; the right one, when visible,
 * removes the fragment and opens the phone or pad live view, chosen by the has_two_panes resource.
 * Code that holds this activity can call hideCustomActionBar and setActionBarTitle to change the
 * bar.
 */
package com.zendelix.phone;

import android.content.Context;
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
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class EventPlayFragmentActivity extends AppCompatActivity {
	MySpotCamGlobalVariable gAppDataMgr;
	private Context mContext;
	private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;
    private TextView mTitle;	
	Fragment mFragment;
	private boolean mFuncSelected;
	private int currentLayout = 0;
	private String mEventUrl;
	private String mEventName;
	private String mSN;
	/**
	 * Event time passed on from the list, in seconds.
	 */
	private long mSecond;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_play_fragment_page);
        
 		gAppDataMgr = (MySpotCamGlobalVariable)getApplicationContext();
        
        // Without a signed-in uid the screen goes back to IndexActivity and returns before reading
        // the extras or building the action bar.
        if(gAppDataMgr.getMyUid() == null) {
            Intent i = new Intent(this, IndexActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
		// These keys match the ones the event list puts on the intent.
		mEventUrl = getIntent().getExtras().getString("eventUrl");
		mEventName =  getIntent().getExtras().getString("eventName");
		mSecond = getIntent().getExtras().getLong("eventTime");
		mSN = getIntent().getExtras().getString("sn");
		mContext = this;
        
		// create action bar
        createCustomActionBar();
        
        // create event play fragment
        if (savedInstanceState == null) {
        	// On recreation the fragment manager restores the old fragment, so adding one only
        	// when savedInstanceState is null avoids a second copy.
        	Bundle bundle = new Bundle();
        	bundle.putString("eventUrl", mEventUrl);
        	bundle.putString("eventName", mEventName);
        	bundle.putLong("eventTime", mSecond);        	
        	bundle.putString("sn", mSN);
            mFragment = new EventPlayFragment();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mFragment).commit();
        }
    }
    
    private void setFragments() {
    }
    
    // create action bar item
    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, in place of the default title and home items.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(v);

        // initiate title
        mTitle = (TextView)v.findViewById(R.id.item2);

        // initiate left actionbar item
        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.item1);
        mLeftActionBarItem.setImageResource(R.drawable.icon_event);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
		});
        
        mRightActionBarItem = (ImageButton) v.findViewById(R.id.item3);
        // The button gets an icon and a click handler only when the inflated layout leaves it
        // visible.
        if(mRightActionBarItem.getVisibility() == View.VISIBLE) {

	        mRightActionBarItem.setImageResource(R.drawable.icon_golive);
	        mRightActionBarItem
					.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							mFragment = fm.findFragmentById(R.id.content_frame);
							// The fragment in content_frame is removed before the live view is
							// started.
							ft.remove(mFragment).commit();
							Class<?> nextActivityClass = null;
							// If current device supports two panes, go to pad version of IpCamFragmentActivity
		 			        if(getResources().getBoolean(R.bool.has_two_panes)) {
		 			        	nextActivityClass = com.zendelix.pad.IpCamFragmentActivity.class;
		 			        } else {
		 			        	nextActivityClass = IpCamFragmentActivity.class;
		 			        }
							Intent intent = new Intent(mContext, nextActivityClass);
							Bundle bundle = new Bundle();
							bundle.putInt("layout", 0);
							// With CLEAR_TOP, an instance of the live view already in the task
							// comes to the front with the activities above it cleared; finish()
							// also closes this screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
        }
    }
    
    // hide or show the custom actionbar, hide is true, show is false
    public void hideCustomActionBar(boolean hide) {
        ActionBar actionBar = getSupportActionBar();
        
        if (hide) {
            actionBar.hide();
        }
        else {
            actionBar.show();
        }
    }
    
    protected void setActionBarTitle(String title) {
    	// Calls made before createCustomActionBar has set mTitle, or after the signed-in uid is
    	// gone, are ignored.
    	if (gAppDataMgr.getMyUid() != null && mTitle != null) {
	    	mTitle.setText(title);
    	}
    }
    
}
