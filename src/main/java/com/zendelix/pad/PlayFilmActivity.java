/*
 * Plays a recorded film. After checking that a user is logged in, it reads the film's URL, timing
 * and identifiers from the launching intent and builds a custom action bar. On first creation it
 * also adds a PlayfilmFragment that carries the same values. display_customer_bar lets callers
 * hide or show the bar, and setActionBarTitle lets them change its title.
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

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class PlayFilmActivity extends AppCompatActivity  
{
	private String mfilmUrl;
	private long mDuration;
	private long mStartTime;
	private String mName;
	private String mFileName;
	private String mUid;
	private String mCid;
	private String mVid;
	MySpotCamGlobalVariable gAppDataMgr;
	private ImageButton mLeftActionBarItem;
	private ImageButton mRightActionBarItem;
	private TextView mTitle;
	private View mCustomView;
	private ActionBar ab;
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_play_fragment_page);
		
		gAppDataMgr = (MySpotCamGlobalVariable)getApplicationContext();
        // Without a user id the activity returns to IndexActivity and finishes, and none of the
        // fields below are set.
        if(gAppDataMgr.getMyUid() == null) 
        {
        	Intent refresh_aIntent = new Intent(this, IndexActivity.class);				
			refresh_aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(refresh_aIntent);	
        	finish();
        	return;
        }
        
		// getExtras is used directly, so the launching intent must carry extras; a missing long
		// reads as 0 and a missing string as null.
		mfilmUrl = getIntent().getExtras().getString("filmUrl");
		mDuration = getIntent().getExtras().getLong("duration");
		mStartTime= getIntent().getExtras().getLong("startTime");
		mName = getIntent().getExtras().getString("name");
		mFileName= getIntent().getExtras().getString("filename");
		mUid= getIntent().getExtras().getString("uid");
		mCid= getIntent().getExtras().getString("cid");
		mVid= getIntent().getExtras().getString("vid");
		
		createCustomActionBar();
		// On recreation the fragment manager restores the earlier PlayfilmFragment, so adding one
		// only when there is no saved state avoids having two copies.
		if (savedInstanceState == null) 
		{
			Bundle mBundle =  new Bundle();
			mBundle.putString("filmUrl", mfilmUrl);
			mBundle.putLong("duration", mDuration);
			mBundle.putLong("startTime", mStartTime);
			mBundle.putString("name", mName);
			mBundle.putString("filename", mFileName);
			mBundle.putString("uid", mUid);
			mBundle.putString("cid", mCid);
			mBundle.putString("vid", mVid);
	        PlayfilmFragment playFragment = new PlayfilmFragment();
	        playFragment.setArguments(mBundle);// 把数据添加到Fragment中
	        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, playFragment).commit();
		}	
		
	}
    private void setFragments()
    {
    }
	@Override
	protected void onPause() 
	{
		super.onPause();
		
	}

	private void createCustomActionBar()
	{
		// Kept in a field so display_customer_bar can toggle it later; it is set only when
		// onCreate gets past the login check.
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
        mCustomView = layoutInflater.inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(mCustomView);
        mTitle = (TextView)mCustomView.findViewById(R.id.item2);
        mRightActionBarItem = (ImageButton)mCustomView.findViewById(R.id.item3); 
        mLeftActionBarItem = (ImageButton)mCustomView.findViewById(R.id.item1);
        mLeftActionBarItem.setImageResource(R.drawable.icon_back);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
        @Override
			public void onClick(View arg0) 
			{
        	PlayFilmActivity.this.finish();
			}
        });
	}
	
    /**
     * Shows or hides the action bar and its custom view together, so they never get out of step.
     */
    public void display_customer_bar(boolean isDisplay) 
    {
    	if (isDisplay) 
    	{
			ab.show();
			mCustomView.setVisibility(View.VISIBLE);
		}
    	else {
			ab.hide();
			mCustomView.setVisibility(View.GONE);
		}
	}
    
    protected void setActionBarTitle(String title)
    {
    	// The title changes only for a logged-in user and only once the custom bar has been
    	// inflated.
    	if(gAppDataMgr.getMyUid() != null)
    	{
    		if(mTitle != null) mTitle.setText(title);
    	}
    }
}
