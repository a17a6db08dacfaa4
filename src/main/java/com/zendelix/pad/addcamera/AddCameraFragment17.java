/*
 * Shows a live preview from the camera being set up, whose serial arrives in the arguments, and
 * reveals a Next button once the stream works. After the activity is created it logs in according
 * to the stored STATUS, and a successful login fetches the setup live URL into mPath and starts
 * the RtmpLiveSurfaceview on it. A background thread calls showNextBtn every 2 s, which does its
 * work on the UI thread. That work either reveals the button and stops polling, or, measured from
 * mConnectTime, restarts the stream at 20 s marks or times out to step 19 after 120 s.
 */
package com.zendelix.pad.addcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.rtmp.RtmpLiveSurfaceview;
import com.zendelix.shared.web.AddCameraApi;

import java.util.Calendar;
import java.util.Locale;

public class AddCameraFragment17 extends Fragment{
	public AddCameraFragment17(){
	}
	private String TAG = "AddCameraFragment17";
	private View mView;
	private LinearLayout mNextBtn;
	private TextView mNextBtnText;
	private RtmpLiveSurfaceview mSetupview;
	/**
	 * Setup live URL from the server; it starts empty, and showNextBtn treats an empty or null
	 * value as not yet known and asks the server again rather than replaying it.
	 */
	private String mPath = "";
	private int mCamModel;
	private String mLanguage;
	/**
	 * Stop flag for the poll loop, set on the UI thread when the picture arrives, on timeout and
	 * in onDestroyView, and read by the poll thread between sleeps.
	 */
	private boolean mThreadExit = false;
	private Thread mPollThread;
	private ProgressBar mProBar;
	private TextView mProBarText;
	private String mSn;
	private MySpotCamGlobalVariable gData = null;
	private WifiManager mWifiMan;
	private Context mContext;
    /**
     * Start of the setup window in epoch milliseconds; every elapsed-second value in showNextBtn
     * is measured from here.
     */
    private Long mConnectTime;
    private Property mProperty;
    
    
    @Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
    	// Kept for showNextBtn, which uses it for the timeout toast and casts it to
    	// AddCameraInterface to change step.
    	mContext = activity;
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment17, container, false);
        // The serial must be passed as "sn"; it selects the view's camera type and is sent when
        // asking for the setup live URL.
        mSn = getArguments().getString("sn");
    	mWifiMan = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
    	
    	mProperty = new Property(getActivity());
    	mProperty.Load();
    	
    	mNextBtn = (LinearLayout)mView.findViewById(R.id.layout_next_btn);
    	mNextBtnText = (TextView)mView.findViewById(R.id.text_next_btn);
    	mSetupview = (RtmpLiveSurfaceview) mView.findViewById(R.id.setupView);
    	
    	mSetupview.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSn));
    	
    	mProBar = (ProgressBar) mView.findViewById(R.id.progressBar);
    	mProBarText = (TextView) mView.findViewById(R.id.progressBarText);
    	
    	mNextBtn.setVisibility(View.INVISIBLE);
    	
    	updateTimeRunner UpTime = new updateTimeRunner();
    	// Reset before starting the poller, because onDestroyView leaves the flag true and a
    	// recreated view on the same instance would otherwise exit at once.
    	mThreadExit = false;
    	mPollThread = new Thread(UpTime);
    	mPollThread.start();

    	// The poller posts its checks to the main thread, which is busy in this method, so the
    	// first check runs only after this start time is set.
    	mConnectTime = Calendar.getInstance().getTimeInMillis();
        return mView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mCamModel = ((AddCameraInterface) getActivity()).getCamModule();
		
		// STATUS holds the stored login kind: 0 skips login, 1 uses the saved user name and
		// password, 2 uses the stored FBID; other numbers do nothing and a non-numeric value
		// throws NumberFormatException.
		int parse = Integer.parseInt(mProperty.getValue("STATUS"));
		if(parse == 0)
			return;
		else if(parse == Integer.parseInt("1"))
			normalLoginProcess();
		else if(parse == Integer.parseInt("2"))
			fbLoginProcess();
	}
	
	@Override
	public void onDestroyView()
	{
		// The flag and the interrupt together end the poll loop whether it is sleeping or between
		// ticks.
		mThreadExit = true;
		if (mPollThread != null)
			mPollThread.interrupt();
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Without an internet connection the flow jumps to step 18, but the rest of onStart still
		// runs.
		if(!((MySpotCamGlobalVariable)getActivity().getApplicationContext()).isConnectingToInternet()){
			((AddCameraInterface) getActivity()).setFragment(18);
		}
		
		mLanguage= Locale.getDefault().getLanguage();
		DBLog.d(TAG, "mLanguage " + mLanguage);
		
		// Maps any system language code containing these letters to this screen's short codes, for
		// example ja becomes jp, tr becomes tu and zh becomes tw; unmatched languages keep their
		// system code.
		if(mLanguage.toLowerCase().contains("en"))
			mLanguage = "en";
		else if(mLanguage.toLowerCase().contains("de"))
			mLanguage = "de";
		else if(mLanguage.toLowerCase().contains("fr"))
			mLanguage = "fr";
		else if(mLanguage.toLowerCase().contains("ja"))
			mLanguage = "jp";
		else if(mLanguage.toLowerCase().contains("ko"))
			mLanguage = "ko";
		else if(mLanguage.toLowerCase().contains("tr"))
			mLanguage = "tu";
		else if(mLanguage.toLowerCase().contains("zh"))
			mLanguage = "tw";
		else if(mLanguage.toLowerCase().contains("en"))
			mLanguage = "en";
		
		if(mLanguage == "jp")
			mLanguage = "jp";
		
    	DBLog.d(TAG, "[AddCameraFragment17] onStart ");
    	mNextBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			MySpotCamGlobalVariable gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
    			
    			// In add mode the flow continues to step 21; otherwise the activity closes.
    			if(((AddCameraInterface) getActivity()).getAddMode()){
    				((AddCameraInterface) getActivity()).setFragment(21);
    			}else{
    	    		getActivity().finish();
    			}
    		}
    	});
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, which destroys the handler and stops the stream, so playback only
		// runs while the fragment is resumed.
		mSetupview.HandlerCreate();
	}

	@Override
	public void onPause() {
		mSetupview.HandlerDestroy();
		mSetupview.stop();
		super.onPause();
	}
	
	/**
	 * Fetches the setup live URL for mSn, stores it in mPath for later replays and starts the view
	 * on it; a failure leaves mPath as it was, so an empty value makes the poller fetch again at
	 * its next 20 s mark.
	 */
	private void getLiveUrl(){
		AddCameraApi api = new AddCameraApi();
		api.getSetupLiveUrl(mSn, new AddCameraApi.AddCameraAPICallback<String>() {
			
			@Override
			public void onFail(int code) {
			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void onComplete(String object) {
				mPath = object;
				DBLog.d("DevDebug", "mPath = " + mPath + " result = " + object);
            	mSetupview.setUrlPath(mPath);
			}
		});
	}
	
	/**
	 * Logs in with the saved user name, registration id and password plus this device's Wi-Fi MAC
	 * address and build serial; only a true result goes on to fetch the live URL, and false shows
	 * a Login Failed dialog whose OK just dismisses it.
	 */
	private void normalLoginProcess(){
    	AddCameraApi api = new AddCameraApi();
    	
    	WifiInfo wifiInfo = mWifiMan.getConnectionInfo();
    	String MacAddress = wifiInfo.getMacAddress();

    	api.login(gData.getMyUserName(), gData.getMyRegId(), gData.getMyPassword(), MacAddress, AddCameraActivity.mBuildSerial, new AddCameraApi.AddCameraAPICallback<Boolean>() {
			
			@Override
			public void onFail(int code) {
			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void onComplete(Boolean ok) {
				if(ok){

	            	getLiveUrl();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.add_cam17_Login_Failed)).setMessage("");
					builder.setNegativeButton(getString(R.string.add_cam17_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
    }
	
	class updateTimeRunner implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && !mThreadExit) {
				try {
					showNextBtn();
					Thread.sleep(2000);  
				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt flag when it throws, so it is set again
					// here for the loop condition to see.
					Thread.currentThread().interrupt();
				}catch (Exception e) {
				}
			}
		}
	}
    
    public void showNextBtn(){
    	getActivity().runOnUiThread(new Runnable(){
    		@Override
    		public void run() {  
    			
    			if(mSetupview.isGotPicture() && mSetupview.isConnected()){
    				DBLog.d(TAG, "GotPicture");
    		    	if(mNextBtn.getVisibility() == View.INVISIBLE){
    		    		// Polling stops here, and the INVISIBLE check above keeps this reveal to a
    		    		// single time even if an already queued tick still runs.
    		    		mThreadExit = true;
    		    		mProBar.setVisibility(View.GONE);
    		    		mProBarText.setVisibility(View.GONE);
    		    		mNextBtn.setVisibility(View.VISIBLE);
    		    		// Next in add mode, Watch Now otherwise, matching where the click handler
    		    		// in onStart goes.
    		    		if(((AddCameraInterface) getActivity()).getAddMode())
    		    			mNextBtnText.setText(R.string.AddCam17_Btn_Next);
    		    		else
    		    			mNextBtnText.setText(R.string.AddCam26_Btn_WatchNow);
    		    	}
    			}else if(!mSetupview.isConnected() || !mSetupview.isGotPicture()) {
    	    		DBLog.d(TAG, "Can't GotPicture or");
    	    		DBLog.d(TAG, "Can't Connected");
    		    	long mTime = Calendar.getInstance().getTimeInMillis();
    		    	// Within the first 120 s, retry every 20 s: replay the known URL, or fetch a new one every 40 s
    		    	if ((mTime-mConnectTime)/1000 != 0 && (mTime-mConnectTime)/1000 < 120) {
    		    		// Worked example in whole seconds: at 20, 20 % 40 = 20, so a known mPath
    		    		// is replayed; at 40, 40 % 40 = 0, so a fresh URL is fetched; 60 replays,
    		    		// 80 fetches, 100 replays. A 2 s tick that lands on 19 and then 21 does
    		    		// nothing for that mark.
    		    		if ( ((mTime-mConnectTime)/1000)%20 == 0 && ((mTime-mConnectTime)/1000) != 0) {
    		    			DBLog.d(TAG, "mPath = " + mPath + " len = " + mPath.length());
    		    			if (mPath != null && mPath.length() != 0 && ((mTime-mConnectTime)/1000)%40 != 0) {
    			    			// The current stream is stopped before the view is pointed at the
    			    			// same URL again.
    			    			mSetupview.stop();
    			    			mSetupview.setUrlPath(mPath);
    		    			} else {
    		    				AddCameraApi api = new AddCameraApi();
    		    		    	api.getSetupLiveUrl(mSn, new AddCameraApi.AddCameraAPICallback<String>() {
    		    					
    		    					@Override
    		    					public void onFail(int code) {
    		    					}
    		    					
    		    					@Override
    		    					public void onFail() {
    		    						
    		    					}
    		    					
    		    					@Override
    		    					public void onComplete(String object) {
    		    						// The new URL replaces mPath, so later replays at non-40 s
    		    						// marks use it.
    		    						mPath = object;
    		    						DBLog.d("DevDebug", "mPath = " + mPath + " len = " + mPath.length());
    		    		    			mSetupview.stop();
    		    		            	mSetupview.setUrlPath(mPath);
    		    					}
    		    				});
    		    			}
    			    	}
    		    	}

    		    	DBLog.d(TAG, "mTime:" + mTime);
    		    	DBLog.d(TAG, "mConnectTime:" + String.valueOf(mConnectTime));

    		    	DBLog.d(TAG, "diffTime:" + (mTime-mConnectTime)/1000);
    		    	// Strictly more than 120: at exactly 120 neither the retry branch nor this one
    		    	// acts, so the timeout fires on the next tick that reaches 121 or later.
    		    	if((mTime-mConnectTime)/1000 > 120){
    		    		// On timeout the add-retry counter is reset to 0, a toast is shown,
    		    		// polling stops and the flow moves to step 19.
    		    		gData.setAddRetry(0);
    		    		Toast.makeText(mContext, getString(R.string.Message_TimeOut), Toast.LENGTH_SHORT).show();
    		    		mThreadExit = true;
        				((AddCameraInterface) mContext).setFragment(19);
    		    	}
    			}
    		}
    	});
    }
    
    private void fbLoginProcess(){
    	AddCameraApi api = new AddCameraApi();
    	
    	WifiInfo wifiInfo = mWifiMan.getConnectionInfo();
    	String MacAddress = wifiInfo.getMacAddress();

    	api.loginByFb(mProperty.getValue("FBID"), gData.getMyRegId(), MacAddress, AddCameraActivity.mBuildSerial, new AddCameraApi.AddCameraAPICallback<Boolean>() {
			
			@Override
			public void onFail(int code) {
			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void onComplete(Boolean ok) {
				if(ok){

	            	getLiveUrl();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.add_cam17_Login_Failed)).setMessage("");
					builder.setNegativeButton(getString(R.string.add_cam17_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
    }
}
