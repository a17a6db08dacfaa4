/*
 * Hosts one camera's screen as a four-tab bar: the live-view fragment, the event list fragment, a
 * talk toggle and a settings launcher, all fed from the same launch extras. onCreate reads the
 * extras (or restores the static copies from the last launch), builds the tabs, then builds the
 * custom action bar, in that order, because the bar and the tab sizing both read fields set
 * earlier. The talk tab drives RtmpLiveNative directly: a server address fetched through TestAPI
 * must be present before talking starts, and the same stop sequence runs from the stopper,
 * onPause, onStop and onDestroy. Fragments call back through the public getter, setter and stopper
 * methods to swap tab icons and track which feature is active.
 */
package com.zendelix.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.phone.external_project.aifa.ControlPanelActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.application.MySpotCamGlobalVariable.SPOTCAM_TYPE;
import com.zendelix.shared.external_project.aifa.AifaIctrlDeviceItem;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.web.TestAPI;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IpCamFragmentActivity extends AppCompatActivity {


	/**
	 * Tab order is fixed by setFragments: index 0 "tab1" live view, 1 "tab2" events, 2 "tab3"
	 * talk, 3 "tab4" settings; every getChildAt index in this class relies on it.
	 */
	private FragmentTabHost mTabHost;
	/**
	 * Used only for the plan-days lookup in onCreate; the talk address lookups create their own
	 * TestAPI.
	 */
	private TestAPI mTestAPI = new TestAPI();
	/**
	 * Tab selected right after the tabs are built; 0 opens the live view.
	 */
	private int currentLayout = 0;
	private RtmpLiveNative mRtmpLiveNative;
	
    /**
     * Talk server address and port, filled from element 0 and 1 of the getTwowayAudioUrl result;
     * null until that request succeeds, and the talk tab does nothing but toggle its selection
     * while it is null.
     */
    private String mTwowayAudioIp = null;
    private String mTwowayAudioPort = null;
    
    /**
     * Toggle state of the talk tab, flipped on each click and mirrored into the tab's selected
     * state.
     */
    private boolean mFuncSelected;
	private MediaRecorder recorder;
	private FileOutputStream out;

	/**
	 * True while audio is being sent to the camera; the lifecycle callbacks check it to stop talk
	 * audio and unmute streams.
	 */
	private boolean isTwowayAudioEnable = false;
	/**
	 * True once twowayInit has opened a talk session and until twowayClose releases it; keeps init
	 * and force-stop from running twice.
	 */
	private boolean isTwowayAudioInit = false;
	
	/**
	 * Feature flags set by the fragments through the setters below and cleared by the matching
	 * stoppers.
	 */
	private boolean isGoLiveEnable = false;
	private boolean isEventsEnable = false;
	private boolean isVitalsEnable = false;

	// for action bar
	private TextView mTitle;
	private ImageButton mLeftActionBarItem;
	private ImageButton mRightActionBarItem;
	private ImageView mBatteryItem;
	private ImageButton mAifaActionBarItem;
	private String mMyUid;
	
	// for setting intent
	private Intent mSettingIntent;
	private boolean mSettingable = true;

	private boolean mTwoable = true;

	// parameters
	private String mCid;
	private String mUid;
	private String mSN;
	private boolean mPublish;
	private boolean mSubcribe;
	private int mAlive;
	private int mTimeOffset;
	private int mPlanDays;
	private int mBatteryLevel;

	private int mSdcardInfo;
	private boolean mSdcardInform;

	private String mImageUrl;

	// for restore the last page display
	private static boolean mTempPublish;
	private static boolean mTempSubcribe;
	private static String mTempCid;
	private static String mTempUid;
	private static String mTempSN;
	private static int mTempAlive;
	private static int mTempTimeOffset;
	private static int mTempPlanDays;
	private static int mTempBatteryLevel;
	private static int mTempSdcardInfo;
	private static boolean mTempSdcardInform;
	private static String mTempImageUrl;
	private int blocker = 0;
	private int currentab = 0;
	private ArrayList<AifaIctrlDeviceItem> mAifaICtrlDeviceList;

	private MySpotCamGlobalVariable mGlobalApplication;
	private SPOTCAM_TYPE mSpotCamType;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBLog.d("IpCamFragmentActivity", "[onCreate]");
		
	    // ACCELEROMETER_ROTATION is 0 when the user has locked rotation; the default of 0 treats a
	    // missing setting as locked.
	    int setting = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	    
	    if(setting==0){
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    }else{
			// has_two_panes is a resource flag, so its value depends on the device configuration
			// qualifiers; two-pane devices are kept in landscape.
			if(getResources().getBoolean(R.bool.has_two_panes)) {
				// use two column layout
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}    
	    }    	

		setContentView(R.layout.ipcampage_tabbar_by_tabhost);

		// Get the message from the intent
		try{
			// If getExtras() returns null the first call throws, and the catch restores every
			// field from the static copies, including any already read here.
			mCid = getIntent().getExtras().getString("cid");
			mUid = getIntent().getExtras().getString("uid");
			mPublish = getIntent().getExtras().getBoolean("publish");
			mSubcribe = getIntent().getExtras().getBoolean("subcribe");
			mAlive = getIntent().getExtras().getInt("alive");
			mTimeOffset = getIntent().getExtras().getInt("timeoffset");
			mSN = getIntent().getExtras().getString("sn");
			mImageUrl = getIntent().getExtras().getString("imageurl");
			mPlanDays = getIntent().getExtras().getInt("plandays");
			mBatteryLevel = getIntent().getExtras().getInt("battery");
			mSdcardInfo = getIntent().getExtras().getInt("sdcard");
			mSdcardInform = getIntent().getExtras().getBoolean("sdcard_inform");
			
			DBLog.d("DevDebug","mImageUrl = " + mImageUrl);
			
			// Copies are taken only after every extra has been read, so the static snapshot is
			// never left half updated.
			mTempCid = mCid;
			mTempUid = mUid;
			mTempPublish = mPublish;
			mTempSubcribe = mSubcribe;
			mTempAlive = mAlive;
			mTempTimeOffset = mTimeOffset;
			mTempSN = mSN;
			mTempPlanDays = mPlanDays;
			mTempImageUrl = mImageUrl;
			mTempBatteryLevel = mBatteryLevel;
			mTempSdcardInfo = mSdcardInfo;
			mTempSdcardInform = mSdcardInform;
		}catch(Exception e){
			e.printStackTrace();
			mCid = mTempCid;
			mUid = mTempUid;
			mPublish = mTempPublish;
			mSubcribe = mTempSubcribe;
			mAlive = mTempAlive;
			mTimeOffset = mTempTimeOffset;
			mSN = mTempSN;	
			mImageUrl = mTempImageUrl;
			mPlanDays = mTempPlanDays;
			mBatteryLevel = mTempBatteryLevel;
			mSdcardInfo = mTempSdcardInfo;
			mSdcardInform = mTempSdcardInform;
		}


		// The application object is cast straight to the custom application class; getMyUid
		// returning null means no signed-in user, so the activity sends the user to IndexActivity
		// and stops before any view state is built.
		mGlobalApplication  = (MySpotCamGlobalVariable)getApplicationContext();
		mMyUid = mGlobalApplication.getMyUid();
		
		if(mMyUid==null){
		    DBLog.d("IpCamFragmentActivity", "[onCreate] mMyUid = null");
		    Intent intent = new Intent(this, IndexActivity.class);
		    // CLEAR_TOP removes activities above an existing IndexActivity instead of stacking a
		    // new one over them.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);		    

			finish();
			return;
		}
		// Camera type from the serial number; the RING and RING_PRO types skip session init and
		// muting in the talk tab and are the only ones that show a battery icon.
		mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
		mSettingIntent = new Intent(IpCamFragmentActivity.this, SettingActivity.class);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragments for the tabs are placed in the container with id realtabcontent; setup must
		// run before any addTab call in setFragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

    	// A plan-days value of -1 from the caller means unknown; the request below fills it in
    	// asynchronously while the tabs are built with the value as it stands.
    	if(mPlanDays == -1){
    		DBLog.d("IpCamFragmentActivity", "[onCreate] mUid: " + mUid);
    		DBLog.d("IpCamFragmentActivity", "[onCreate] mCid: " + mCid);
			mTestAPI.getPlanDays(mUid, mCid, new TestAPI.TestAPICallback<JSONObject>() {
				@Override
				public void onComplete(JSONObject result) {
					try {
						int res = result.getInt("res");

						// A res other than 1, or a reply missing these keys, closes the activity
						// through onFail.
						if(res == 1){
                            mPlanDays = result.getInt("playbackdays");
						}else{
							onFail();
                        }
					} catch (JSONException e) { e.printStackTrace(); onFail(); }
				}

				@Override
				public void onFail() {
					finish();
				}
			});
		}

		// Tabs must exist before changeLayout selects one and before createCustomActionBar, whose
		// handlers read the current tab tag.
		setFragments();
		changeLayout(currentLayout);

		createCustomActionBar();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    DBLog.d("IpCamFragmentActivity", "[onRestart]");

	}	
	@Override
	public void onStart() {
	    super.onStart();
	    DBLog.d("IpCamFragmentActivity", "[onStart]");
	}
    @Override
    protected void onResume() {
	    super.onResume();     
	    DBLog.d("IpCamFragmentActivity", "[onResume]");
	    
	    // The talk address is fetched again on every resume, so it is usually present by the time
	    // the user presses the talk tab.
	    new TestAPI().getTwowayAudioUrl(mCid, mUid, new TestAPI.TestAPICallback<ArrayList<String>>() {
			@Override
			public void onComplete(ArrayList<String> result) {
				mTwowayAudioIp = result.get(0);
				mTwowayAudioPort = result.get(1);

			}

			@Override
			public void onFail() {
				DBLog.d("IpCamFragmentActivity", "getTwowayAudioUrl onFail ");

			}
		});

    }
	
	@Override
	public void onPause() {
	    super.onPause();
	    DBLog.d("IpCamFragmentActivity", "[onPause]");
	    
	    // Leaving the screen ends talking: icon back to idle, selection cleared, native stop, flag
	    // cleared and alarm and music streams unmuted.
	    if(isTwowayAudioEnable){
			changeCustomTabImage(mTabHost.getTabWidget().getChildAt(2), R.drawable.btn_talk);
			mFuncSelected = false;
			mTabHost.getTabWidget().getChildAt(2).setSelected(false);
			RtmpLiveNative.twowayAudioStop();
			isTwowayAudioEnable = false; 
			voiceMute(false);
	    }
	}
	@Override
	public void onStop() {
	    super.onStop();
	    DBLog.d("IpCamFragmentActivity", "[onStop]");
	    
	    // Repeats the stop for the case where talking is still on when the activity stops; the
	    // selection state is not touched here.
	    if(isTwowayAudioEnable){
			changeCustomTabImage(mTabHost.getTabWidget().getChildAt(2), R.drawable.btn_talk);
			RtmpLiveNative.twowayAudioStop();
			isTwowayAudioEnable = false;    	
			voiceMute(false);
	    }

	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back on the live tab while its fragment is in play mode 2 switches it to mode 1 and
    	// consumes the key; a repeated key event or any other mode falls through to the default
    	// handling.
    	String tag = mTabHost.getCurrentTabTag();
    	
	    if (tag.equals("tab1") && keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				FragmentManager fm = getSupportFragmentManager();
				// The fragment is looked up by the same tag string the tab was added under.
				GoLiveFragment goLiveFragment = (GoLiveFragment) fm.findFragmentByTag(tag);
				
				if(goLiveFragment.getPlayMode()==2){
					goLiveFragment.switchPlayMode(1);
	        		return true;
	        	}
			}
	    }        	
        return super.onKeyDown(keyCode, event); 
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    DBLog.d("IpCamFragmentActivity", "[onDestroy]");
	    // Last chance to stop the native talk stream before the activity goes away.
	    if(isTwowayAudioEnable){
			changeCustomTabImage(mTabHost.getTabWidget().getChildAt(2), R.drawable.btn_talk);
			RtmpLiveNative.twowayAudioStop();
			isTwowayAudioEnable = false;    	
			voiceMute(false);
	    }
	}
	
	/**
	 * Called when the events feature ends; restores the idle events icon on tab index 1.
	 */
	public void eventStopper(){
		changeCustomTabImage(mTabHost.getTabWidget().getChildAt(1), R.drawable.btn_events);
		isEventsEnable = false;

	}


	   /**
	    * Enables or disables exactly tab indices 0 to 3, so the tab count built in setFragments
	    * must stay at least four.
	    */
	   public void setTabsEnabled(boolean enabled){
		   View child = mTabHost.getTabWidget().getChildAt(0);
	    	child.setEnabled(enabled);
	        child = mTabHost.getTabWidget().getChildAt(1);
	        child.setEnabled(enabled);
	        child = mTabHost.getTabWidget().getChildAt(2);
	        child.setEnabled(enabled);
	        child = mTabHost.getTabWidget().getChildAt(3);
	        child.setEnabled(enabled);
	    }	
	
	/**
	 * Restores the idle live-view icon on tab index 0 and clears the live flag.
	 */
	public void goliveStopper(){
		FragmentManager fm = getSupportFragmentManager();

		GoLiveFragment goLiveFragment = (GoLiveFragment) fm.findFragmentByTag("tab1");
		changeCustomTabImage(mTabHost.getTabWidget().getChildAt(0), R.drawable.btn_golive);
		isGoLiveEnable = false;

	}

	/**
	 * Same stop sequence as onPause, callable by fragments; does nothing unless talking is active.
	 */
	public void twowayStopper(){
	    if(isTwowayAudioEnable){
			changeCustomTabImage(mTabHost.getTabWidget().getChildAt(2), R.drawable.btn_talk);
			mFuncSelected = false;
			mTabHost.getTabWidget().getChildAt(2).setSelected(false);
			RtmpLiveNative.twowayAudioStop();
			isTwowayAudioEnable = false; 
			voiceMute(false);
	    }		
	}

	/**
	 * Opens the native talk session once. If no address is known yet it fetches one first and
	 * initialises in the callback; a failed fetch leaves isTwowayAudioInit false so a later call
	 * tries again. From the talk tab handler the address is already known, so the else branch
	 * runs.
	 */
	public void twowayInit(){

		if(isTwowayAudioInit == false){
	    	
		    if(mTwowayAudioIp == null){
		    	    
		    	new TestAPI().getTwowayAudioUrl(mCid, mUid, new TestAPI.TestAPICallback<ArrayList<String>>() {
					@Override
					public void onComplete(ArrayList<String> result) {
						mTwowayAudioIp = result.get(0);
						mTwowayAudioPort = result.get(1);

						isTwowayAudioInit = true;
						RtmpLiveNative.twowayAudioInit(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
					}

					@Override
					public void onFail() {
						DBLog.d("IpCamFragmentActivity", "getTwowayAudioUrl onFail ");
					}
				});
		    }else{
		    	
		    	isTwowayAudioInit = true;
				RtmpLiveNative.twowayAudioInit(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
		    }
		}
	}

	/**
	 * Sends a keep-alive only while a session is open.
	 */
	public void twowayKeepAlive(){
	    if(isTwowayAudioInit){
	    	RtmpLiveNative.twowayAudioKeepAlive();
	    }		
	}

	/**
	 * Clears the init flag before the native force stop so a following twowayInit opens a fresh
	 * session.
	 */
	public void twowayClose(){
	    if(isTwowayAudioInit){
	    	isTwowayAudioInit = false;
			RtmpLiveNative.twowayAudioForceStop();
	    }	
	}

	/**
	 * With yes, the talk tab becomes usable for the owner of a live camera. When the signed-in
	 * user is not the camera's uid, or mAlive is 2, it becomes usable only if the authority array
	 * has true at this camera's index; otherwise, or with yes false, it is made unclickable with
	 * the greyed icon.
	 */
	public void twowayEnable(boolean yes){
		
		View v = mTabHost.getTabWidget().getChildAt(2);
		
		if(yes){
			     
			if((!mMyUid.equals(mUid) || mAlive == 2)){
			    
				// searchIndexByCID returns -1 for an unknown camera, which leaves the tab disabled
				// instead of indexing the array.
				int cameraIndex = mGlobalApplication.searchIndexByCID(mCid);
				if (cameraIndex != -1){
					boolean[] twoWayAudioAuthority = mGlobalApplication.getTwoWayAudioAuthority();
					if(twoWayAudioAuthority!=null && twoWayAudioAuthority[cameraIndex]){
						changeCustomTabImage(v, R.drawable.btn_talk);
						v.setClickable(true);						
						return;
					}	
				 }				
				v.setClickable(false);
				changeCustomTabImage(v, R.drawable.btn_talk_s);
			}else{//owner
				changeCustomTabImage(v, R.drawable.btn_talk);
				v.setClickable(true);
			}     
		}else{
			v.setClickable(false);
			changeCustomTabImage(v, R.drawable.btn_talk_s);				
		}
	}

	private void createCustomActionBar() {

		// init action bar
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown, so title and home icon come from custom_actionbar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(v);
        
        mTitle = (TextView) v.findViewById(R.id.item2);
        
        // The left button acts as back: on the live tab in play mode 2 it returns to mode 1,
        // otherwise it closes the activity.
        mLeftActionBarItem = (ImageButton) v.findViewById(R.id.item1);
	    mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
			String tag = mTabHost.getCurrentTabTag();
				DBLog.d("DevDebug","mTabHost.getCurrentTabTag() = " + mTabHost.getCurrentTabTag());

			    if (tag.equals("tab1")){
					FragmentManager fm = getSupportFragmentManager();
					GoLiveFragment goLiveFragment = (GoLiveFragment) fm.findFragmentByTag(tag);
					
					if(goLiveFragment.getPlayMode()==2){
						goLiveFragment.switchPlayMode(1);
					}else{
						finish();
					}
			    }else{
			    	finish();	
			    }

	        }
	    });


	    mRightActionBarItem = (ImageButton) v.findViewById(R.id.item3);
	    mRightActionBarItem.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_setting_list));
	    
	    // The flag is cleared here, so the right button is hidden and settings are reached only
	    // through tab index 3.
	    mSettingable = false;        
		
		if(mSettingable){
			mRightActionBarItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(mSettingIntent);
				}
			});  
		}else{
			mRightActionBarItem.setVisibility(View.INVISIBLE);
		}

        mBatteryItem = (ImageView) v.findViewById(R.id.icon_battery);
        // Battery is shown in four steps: for example 80 gives w_3, 60 gives w_2, 30 gives w_1 and
        // 10, or any negative value, gives w_0. Other camera types leave the icon as the layout
        // defines it.
        if(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING||mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO){
	        if(mBatteryLevel >= 75){
	        	mBatteryItem.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_3));
	        }else if((mBatteryLevel >= 50)&&(mBatteryLevel < 75)){
	        	mBatteryItem.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_2));
	        }else if((mBatteryLevel >= 25)&&(mBatteryLevel < 50)){
	        	mBatteryItem.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_1));
	        }else{
	        	mBatteryItem.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_battery_w_0));
	        }
	        mBatteryItem.setVisibility(View.VISIBLE);        	
        }

        mAifaActionBarItem = (ImageButton) v.findViewById(R.id.aifa_controller);
			// The extra controller button appears only when the device list exists, the language
			// string contains "th" and the list is not empty; in every other case it is hidden and
			// its listener removed.
			mAifaICtrlDeviceList = mGlobalApplication.getAifaICtrlDeviceList();
			if(mAifaICtrlDeviceList != null && mGlobalApplication.getLanguage().contains("th")){
				if(!mAifaICtrlDeviceList.isEmpty()){

					mAifaActionBarItem.setVisibility(View.VISIBLE);
					mAifaActionBarItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With exactly one device the control panel opens directly; with two
                            // or more a dialog of device names is shown first, and the chosen
                            // index picks the MAC address and serial id passed on.
                            if (mAifaICtrlDeviceList.size() != 1) { // show the list

                                String items[] = new String[mAifaICtrlDeviceList.size()];

                                for (int i = 0; i < mAifaICtrlDeviceList.size(); i++) {
                                    items[i] = mAifaICtrlDeviceList.get(i).getName();
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(IpCamFragmentActivity.this);
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        DBLog.i("IpCamFragmentActivity", "[mAifaActionBarItem] slect item = " + which);
                                        Intent intent = new Intent(IpCamFragmentActivity.this, ControlPanelActivity.class);
                                        intent.putExtra("device_mac", mAifaICtrlDeviceList.get(which).getMacAddress());
                                        intent.putExtra("serial_id", mAifaICtrlDeviceList.get(which).getSerialID());
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                Intent intent = new Intent(IpCamFragmentActivity.this, ControlPanelActivity.class);
                                intent.putExtra("device_mac", mAifaICtrlDeviceList.get(0).getMacAddress());
                                intent.putExtra("serial_id", mAifaICtrlDeviceList.get(0).getSerialID());
								startActivity(intent);
                            }

                        }
                    });

				}else{
					mAifaActionBarItem.setOnClickListener(null);
	            	mAifaActionBarItem.setVisibility(View.INVISIBLE);
				}
			}else{
            	mAifaActionBarItem.setOnClickListener(null);
            	mAifaActionBarItem.setVisibility(View.INVISIBLE);
            }

	}
	
	/**
	 * Ignored before the action bar view exists or when no user is signed in.
	 */
	protected void setActionBarTitle(String title){
		if(mMyUid!=null && mTitle!=null){
			mTitle.setText(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent must carry a "layout" extra holding the tab index to show after
		// returning.
		int layout = data.getExtras().getInt("layout");

		DBLog.d("IpCamFragmentActivity", "resultCode:" +  resultCode);
		DBLog.d("IpCamFragmentActivity", "layout:" + layout);
		
		changeLayout(layout);
	}
	/**
	 * Index is a tab position from 0 to 3 in the order built by setFragments.
	 */
	public void changeLayout(int index){
		mTabHost.setCurrentTab(index);
	}
	public boolean twowayGetter(){
		return isTwowayAudioEnable;
	}
	public boolean goliveGetter(){
		return isGoLiveEnable;
	}
	public boolean eventsGetter(){
		return isEventsEnable;
	}

	/**
	 * Marks talking as on and shows the active talk icon; the icon changes whatever value is
	 * passed.
	 */
	public boolean twowaySetter(boolean live){
		 isTwowayAudioEnable = live;
		 changeCustomTabImage(mTabHost.getTabWidget().getChildAt(2), R.drawable.btn_talk_r);
		 return isTwowayAudioEnable;
	}
	/**
	 * Marks live view as on and shows its active icon on tab index 0, whatever value is passed.
	 */
	public boolean goliveSetter(boolean live){
		 isGoLiveEnable = live;
		 changeCustomTabImage(mTabHost.getTabWidget().getChildAt(0), R.drawable.btn_golive_o);
		 return isGoLiveEnable;
	}	
	/**
	 * Marks events as on and shows the active events icon on tab index 1, whatever value is
	 * passed.
	 */
	public boolean eventsSetter(boolean events){
		 isEventsEnable = events;
		 changeCustomTabImage(mTabHost.getTabWidget().getChildAt(1), R.drawable.btn_events_o);
		 return isEventsEnable;
	}	
	/**
	 * Only records the flag; no icon is tied to it.
	 */
	public boolean vitalsSetter(boolean gotIt){
		 isVitalsEnable = gotIt;
		 return isVitalsEnable;
	}
	public void vitalsStopper() {
		
	}
	
	/**
	 * Live view and events get the same bundle of launch parameters; the talk and settings tabs
	 * have no fragment class and are driven by the click listeners set below.
	 */
	private void setFragments(){
		Bundle bundle = new Bundle();
		bundle.putString("cid", mCid);
		bundle.putString("uid", mUid);
		bundle.putString("sn", mSN);
		bundle.putInt("alive", mAlive);
		bundle.putInt("timeoffset", mTimeOffset);
		bundle.putBoolean("publish", mPublish);
		bundle.putBoolean("subcribe", mSubcribe);
		bundle.putInt("plandays", mPlanDays);
		bundle.putInt("sdcard", mSdcardInfo);
		bundle.putString("imageurl", mImageUrl);
		bundle.putBoolean("sdcard_inform", mSdcardInform);

		// The settings intent carries the same parameters except sdcard_inform.
		mSettingIntent.putExtra("cid", mCid);
		mSettingIntent.putExtra("uid", mUid);
		mSettingIntent.putExtra("sn", mSN);
		mSettingIntent.putExtra("alive", mAlive);
		mSettingIntent.putExtra("timeoffset", mTimeOffset);
		mSettingIntent.putExtra("publish", mPublish);
		mSettingIntent.putExtra("subcribe", mSubcribe);
		mSettingIntent.putExtra("plandays", mPlanDays);
		mSettingIntent.putExtra("sdcard", mSdcardInfo);
		mSettingIntent.putExtra("imageurl", mImageUrl);


		// build the tab menu
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getCustomTab(R.drawable.btn_golive)),GoLiveFragment.class, bundle);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getCustomTab(R.drawable.btn_events)),EventListFragment.class, bundle);
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(getCustomTab(R.drawable.btn_talk)),null, null);
		
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator(getCustomTab(R.drawable.btn_setting)),null, null);
		
		// Removing the divider lets the custom tab views sit edge to edge.
		mTabHost.getTabWidget().setDividerDrawable(null);

		DisplayMetrics outMetrics = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // Tab heights are in pixels, matched to exact density buckets: high 90, xhigh 120, xxhigh
        // 180, xxxhigh 240. Any other density, including mdpi and in-between values, gets 60
        // scaled by its density.
        int yourTabHeight = (int) (60 * outMetrics.density); // other densities

        if (outMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            yourTabHeight = (int)(60 * 1.5); // hight
            DBLog.d("Debug","outMetrics.densityDpi DENSITY_HIGH");
        }else if (outMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            yourTabHeight = 40 * 3; // xhdpi
            DBLog.d("Debug","outMetrics.densityDpi DENSITY_XHIGH");
        }else if (outMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            yourTabHeight = 60 * 3; // xxdpi
            DBLog.d("Debug","outMetrics.densityDpi DENSITY_XXHIGH");
        }else if (outMetrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            yourTabHeight = 240; // xxxhdpi
            DBLog.d("Debug","outMetrics.densityDpi DENSITY_XXXHIGH");
        }
        
        // Each listener installed below replaces the tab host's own click handling for that tab,
        // so tapping talk or settings never switches the visible fragment.
        for (int i=0; i<mTabHost.getTabWidget().getChildCount(); i++) {
 
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = yourTabHeight;

            if(i==2){
            	mFuncSelected = false;
            	mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        // Toggles first, so with no talk address yet only the selected state flips
                        // and no audio starts.
                        mFuncSelected = !mFuncSelected;
                        
                        DBLog.d("IpCamFragmentActivity", "mFuncSelected:" + mFuncSelected);
                        if(mTwowayAudioIp!=null){
                        	
                            if(mFuncSelected){
                            	changeCustomTabImage(v, R.drawable.btn_talk_r);            		
                                // Non-RING types open a session before starting and have alarm and
                                // music streams muted while talking; RING types only start and
                                // stop the stream.
                                if(!(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO)){
                                    twowayInit();
                                }
								RtmpLiveNative.twowayAudioStart(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
                            	isTwowayAudioEnable = true;
                            	if(!(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO)){
                                	voiceMute(true);
                            	}
                            }else{
	                			// Stopping mirrors the start: native stop, flag cleared, session
	                			// closed for non-RING types, and streams unmuted for every type.
	                			changeCustomTabImage(v, R.drawable.btn_talk);
	                			RtmpLiveNative.twowayAudioStop();
	                			isTwowayAudioEnable = false;
	                			if(!(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO)){
                                    twowayClose();
                                }
								voiceMute(false);
	                		}
                        }

           
                        v.setSelected(mFuncSelected);

                    }
                });
            	
            }else if(i==3){
            	mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Tab index 3 opens the settings screen with the intent filled above
                    	// instead of showing a fragment.
                    	startActivity(mSettingIntent);
                    }
                });            	
            }
            
            // Only index 2 passes this test, when the signed-in user is not the camera's uid or
            // mAlive is 2. The tab starts unclickable with the greyed icon and is re-enabled only
            // if the authority array holds true at this camera's index; a lookup of -1 or a null
            // array keeps it disabled.
            if(mMyUid.equals(mUid)==false&&i==2||(mAlive == 2)&&i==2){
            	DBLog.d("IpCamFragmentActivity", "mUid " + mUid + " mMyUid " + mMyUid+ " i " + i + " mAlive " + mAlive);
            	View v = mTabHost.getTabWidget().getChildAt(i);

            	v.setClickable(false);	
            	mTwoable = false;
            	mSettingable = false;
            	
            	if(i==2){
            		changeCustomTabImage(mTabHost.getTabWidget().getChildAt(i), R.drawable.btn_talk_s);    
            		int cameraIndex = mGlobalApplication.searchIndexByCID(mCid);
            		if (cameraIndex != -1){
            			DBLog.d("DevDebug","CameraIndex = " + cameraIndex);
    					boolean [] twoWayAudioAuthority = mGlobalApplication.getTwoWayAudioAuthority();
    					if(twoWayAudioAuthority!=null){
	    					DBLog.d("DevDebug","twoWayAudioAuthority[index] = " + twoWayAudioAuthority[cameraIndex]);
    						if(twoWayAudioAuthority[cameraIndex]){
    		            		changeCustomTabImage(mTabHost.getTabWidget().getChildAt(i), R.drawable.btn_talk);  
    		            		v.setClickable(true);
    						}
    					}
    				 }
            	}
            	
            	if(i==3){
            		changeCustomTabImage(mTabHost.getTabWidget().getChildAt(i), R.drawable.btn_setting_s);            		
            	}
            }   
        }		

	}
	/**
	 * True mutes and false unmutes the alarm and music streams. From API 23 this uses ADJUST_MUTE
	 * and ADJUST_UNMUTE with no flags, so no volume UI is shown; older versions use setStreamMute.
	 */
	private void voiceMute(boolean j){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AudioManager audioManager;
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(j){
				audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
			}else{
				audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
			}
		}else{
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, j);
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, j);
		}
	}
	/**
	 * Swaps the icon inside a tab view built by getCustomTab; a resource id of 0 leaves the
	 * current icon.
	 */
	private void changeCustomTabImage(View view, int argIcon)
	{
		ImageView icon = (ImageView) view.findViewById(R.id.custom_tab_img_icon);
		if (argIcon != 0)
			icon.setImageResource(argIcon);
	}	
	
	/**
	 * Inflates a detached tab view, with no parent, for use as a tab indicator; an icon of 0 keeps
	 * the layout's own image.
	 */
	private View getCustomTab(int argIcon)
	{
		View view = LayoutInflater.from(this)
				.inflate(R.layout.ipcampage_customer_tab, null);
		
		ImageView icon = (ImageView) view.findViewById(R.id.custom_tab_img_icon);
		if (argIcon != 0)
			icon.setImageResource(argIcon);
		
		return view;
	}
	
    /**
     * Lets fragments hide the action bar, for example for a full-screen view, and show it again.
     */
    public void hideCustomActionBar(boolean hide){
        ActionBar actionBar = getSupportActionBar();
        if(hide){
            actionBar.hide();
        }else{
            actionBar.show();
        }
    }
    /**
     * GONE removes the tab host from layout as well as hiding it; VISIBLE restores it.
     */
    public void hideCustomTab(boolean hide){
        if(hide){
        	mTabHost.setVisibility(View.GONE);
        }else{
        	mTabHost.setVisibility(View.VISIBLE);        	
        }
    }
	
}
