/*
 * Acts as a loading screen that reopens one camera's screen: onCreate reads cid, uid and sn from
 * the launching intent, and onStart runs a looping loading animation until onStop. Each onResume
 * first stores the current FCM token in the application object. It then either logs in with saved
 * credentials or opens the login screen. The login leads to webGetMyUid, then getMySpotCamList,
 * then goToIpCamActivity, each step running only after the previous one succeeds. Any failed step
 * finishes the activity, and the two_panes resource picks the tablet or phone variant of each
 * screen it opens.
 */
package com.zendelix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zendelix.pad.IpCamFragmentActivity;
import com.zendelix.pad.LoginActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.MySpotCamListItem;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.tools.DeviceIdUtil;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventIndexActivity extends Activity  {
	private String TAG = "EventIndexActivity";
	private WifiManager 				mWifiMan;
	private MySpotCamGlobalVariable 	gAppDataMgr;
	private Property 					mProperty;
	/**
	 * These fields are static, so their values are kept across instances of this activity in the
	 * process. mUid starts as the launch extra and is replaced by the server's uid after login.
	 */
	private static String 				mUid;
	private static String 				mPwd;
	private static String 				mUser;
	private static String 				mCid;
	private static String 				mSn;
	private Timer						mDisplayLoadingTimer;
	private TimerTask					mDisplayLoadingTimerTask;
	private ImageView					mLoadingImage;
	protected boolean 					mIsLandscape;
	/**
	 * Set once in onCreate and used as the target class when goToIpCamActivity builds its intent.
	 */
	private Class 						IpCamFragmentClass;
	private MySpotCamGlobalVariable.SPOTCAM_TYPE 	mSpotCamType;
	
	//custom web api class
	private TestAPI 					mTestAPI = new TestAPI();
	
	//google
	private static String mRegId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
		
		mWifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
		mProperty = new Property(this);

		// A layout flag drives three choices here: orientation, which camera activity to open, and
		// which login activity to open.
		mIsLandscape = this.getResources().getBoolean(R.bool.has_two_panes);
		
		if(mIsLandscape){
			IpCamFragmentClass = IpCamFragmentActivity.class;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			IpCamFragmentClass = com.zendelix.phone.IpCamFragmentActivity.class;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		this.setContentView(R.layout.index_page);
		mLoadingImage = (ImageView) this.findViewById(R.id.image2);
		
		// Expects the launching intent to carry extras. The cid, uid and sn stored here are later
		// matched against the camera list to pick the camera to open.
		Bundle bData = getIntent().getExtras();
		mCid = bData.getString("cid");
		mUid = bData.getString("uid");
		mSn = bData.getString("sn");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onStart");	
		// Paired with stopDisplayLoadingImage in onStop, so the animation runs only while the
		// activity is visible.
		startDisplayLoadingImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onResume");
		// Runs before the login so that normalLoginProcess can read the token back through
		// gAppDataMgr.getMyRegId.
		FCMRegistor();// google

        mProperty.Load();
        // STATUS must parse as a decimal integer, or parseInt throws NumberFormatException. A
        // value of 1 means saved credentials exist, and any other value routes to the login
        // screen.
        int value = Integer.parseInt(mProperty.getValue("STATUS"));
        DBLog.d(TAG, "value: "+value);
        
        if(value == Integer.parseInt("1")){
        	mUser = mProperty.getValue("USERNAME");
        	mPwd = mProperty.getValue("PASSWORD");
        	normalLoginProcess();
    	}else{
    		// This activity is not finished here, so returning from login runs onResume again and
    		// re-reads STATUS.
    		startActivity(new Intent(this, (mIsLandscape)?LoginActivity.class:com.zendelix.phone.LoginActivity.class));
    	}
        
	}
	
	@Override
	public void onPause(){
		super.onPause();
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onPause");
	}
	
    @Override
    public void onStop() {
		super.onStop();
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onStop");
		stopDisplayLoadingImage();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onDestroy");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DBLog.d(TAG, "[" + this.getClass().getSimpleName() + "] - onCreateOptionsMenu");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//++++++++++++++++++++++++++
	// +FCM+ | Registor
	//++++++++++++++++++++++++++
	private void FCMRegistor(){
		// The token can be null before FCM has issued one; in that case the previously stored id
		// is kept.
		mRegId = FirebaseInstanceId.getInstance().getToken();
		DBLog.d(TAG, "mRegId token: " + mRegId);
		if(mRegId != null){
			gAppDataMgr.setMyRegId(mRegId);
		}
	}
	
	//FCM MessageReceiver
	private void FCMRegistorMessageReceiver(){
		IntentFilter mMyFirFilter=new IntentFilter("sentTokenToServer");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver, mMyFirFilter);
	}
	
	/**
	 * Listens for the "sentTokenToServer" local broadcast, the same action as
	 * FCMConfig.SENT_TOKEN_TO_SERVER, and refreshes the stored token without a null check.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRegId = FirebaseInstanceId.getInstance().getToken();
            DBLog.d(TAG, "onReceive mRegId token: " + mRegId);
            gAppDataMgr.setMyRegId(mRegId);
        }
    };
	
	//++++++++++++++++++++++++++
	// +Process+
	//++++++++++++++++++++++++++
	private void normalLoginProcess()  {
		WifiInfo wInfo = mWifiMan.getConnectionInfo();
		String eMailAddr = mUser;
		String passWord = mPwd;
		String sMac = wInfo.getMacAddress();
		String sLang = Locale.getDefault().getLanguage();
		String sMyRegId = gAppDataMgr.getMyRegId();
		String sDeviceId = DeviceIdUtil.getDeviceId(EventIndexActivity.this);

		mTestAPI.login(eMailAddr, sMyRegId, passWord, sMac, sLang, sDeviceId, new TestAPI.TestAPICancelCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject result) {
				if( result != null) {
					// nResult starts at -1, so a missing or non-integer "result" key
					// (JSONException) counts as a failed login.
					int nResult = -1;
					try {
						// a non-zero "result" is treated as a successful login
						if( result.getInt("result") != 0) {
							nResult = 0;
						}
					} catch( JSONException e) {
					}
					
					if( nResult == 0) {
						webGetMyUid();
					} else {
						onFail(false);
					}
				} else {
					onFail(false);
				}
			}
			
			@Override
			public void onFail(boolean isCancel) {
				// Failure and cancellation are handled the same way: the activity closes without
				// showing anything.
				EventIndexActivity.this.finish();
			}
			
		});		
	}
	
	private void webGetMyUid() {
		// Read from the API object right after a successful login, and used as the owner uid in
		// the camera-list request.
		mUid = mTestAPI.getMyUid();
		gAppDataMgr.setMyUid(mUid);
		getMySpotCamList();
	}	
	
	private void getMySpotCamList() {
		mTestAPI.listMySpotcam(mUid, new TestAPI.TestAPICancelCallback<ArrayList<MySpotCamListItem>>() {
			@Override
			public void onComplete(ArrayList<MySpotCamListItem> arrayList) {
				if(!arrayList.isEmpty()) {
					try {
						for(int i = 0 ; i < arrayList.size() ; i++) {
							// Only an item whose uid, cid and sn all match is opened. For example,
							// if the second of three items matches, the return skips the later
							// onFail; if none match, the activity finishes.
							if(arrayList.get(i).getUid().equals(mUid) && arrayList.get(i).getCid().equals(mCid) && arrayList.get(i).getSN().equals(mSn) ){
								goToIpCamActivity(arrayList.get(i));
								return;
							}		
						}
						onFail(false);
					}catch (Exception e) {
						e.printStackTrace();
						onFail(false);
					}
				} else {
					onFail(false);
				}
			}
			
			@Override
			public void onFail(boolean isCancel) {
				EventIndexActivity.this.finish();
			}
			
		});
	}
	
	private void goToIpCamActivity(final MySpotCamListItem item) {
		
		mTestAPI.listTimeZone(item.getCid(), item.getUid(), new TestAPI.TestAPICallback<TimeZoneData>() {
			@Override
			public void onComplete(TimeZoneData timeZoneData) {
				int nCurrentTimeZone = timeZoneData.getCurrentTimeZone();
				// getCurrentTimeZone is used as an index into the time zone list. The offset it
				// selects is both passed to the camera activity and stored globally.
				TimeZoneData.TimeZoneItem timeZoneItem = timeZoneData.getTimeZoneList().get(nCurrentTimeZone);
				Intent intent = new Intent(EventIndexActivity.this, IpCamFragmentClass);
				intent.putExtra("cid" , item.getCid());
				intent.putExtra("uid" , item.getUid());
				intent.putExtra("publish" , item.getPublished());
				intent.putExtra("alive" , item.getAlive());
				intent.putExtra("subcribe" , item.getSubcribed());
				intent.putExtra("sn", item.getSN());
				intent.putExtra("imageurl", item.getImageUrl());
				intent.putExtra("timeoffset", timeZoneItem.getIntBaseUtcOffset());
				intent.putExtra("plandays", item.getPlanDays());
				intent.putExtra("battery", item.getBatteryLevel());
				intent.putExtra("sdcard", item.getSdcardInfo());
				intent.putExtra("sdcard_inform", item.getSdcardInform());
				
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  // 避免同樣的 Intent 重複進入
				gAppDataMgr.setTimeOffset(timeZoneItem.getIntBaseUtcOffset());
				startActivity(intent);

				// Finishing here keeps the loading screen out of the back stack behind the camera
				// screen.
				EventIndexActivity.this.finish();
			}
			
			@Override
			public void onFail() {
				EventIndexActivity.this.finish();
			}
			
		});
	}	
	
    //=================//
    // loading animation
    //=================//	
    private void startDisplayLoadingImage() {
    	DBLog.d(TAG, "startDisplayLoadingImage");

    	// The null check prevents a second timer from starting if onStart runs while one is
    	// already active.
    	if(mDisplayLoadingTimer == null) {
	    	mDisplayLoadingTimer = new Timer();
	    	mDisplayLoadingTimerTask = new TimerTask() {
	    		// count cycles through 0 to 4 at 200 ms per tick, so each frame shows for 200 ms.
	    		// Frames 00 to 04 appear at 0, 200, 400, 600 and 800 ms, then the cycle wraps back
	    		// to 00 at 1000 ms.
	    		int count = 0;
				@Override
				public void run() {	    			
					// Timer runs on its own thread, so the view update is posted to the UI thread.
					EventIndexActivity.this.runOnUiThread(new Runnable() {
						
						public void run() {
							switch(count) {
				            case 0:
				            	mLoadingImage.setImageResource(R.drawable.loading_00);
				                break;
				            case 1:
				            	mLoadingImage.setImageResource(R.drawable.loading_01);
				                break;
				            case 2:
				            	mLoadingImage.setImageResource(R.drawable.loading_02);
				                break;
				            case 3:
				            	mLoadingImage.setImageResource(R.drawable.loading_03);
				                break;
				            case 4:
				            	mLoadingImage.setImageResource(R.drawable.loading_04);
				                break;
						    }
				            count++;
				            if(count > 4) count = 0;
						}
						
					});
				}
			};
			mDisplayLoadingTimer.schedule(mDisplayLoadingTimerTask, 0, 200);
    	}
    }
	
    private void stopDisplayLoadingImage() {
    	if(mDisplayLoadingTimer != null) {
    		// A cancelled Timer cannot schedule again, so the field is nulled to let
    		// startDisplayLoadingImage build a new one. purge drops the cancelled task from the
    		// queue.
    		mDisplayLoadingTimerTask.cancel();
    		mDisplayLoadingTimer.cancel();
    		mDisplayLoadingTimer.purge();
    		mDisplayLoadingTimer = null;
    	}
    }

}
