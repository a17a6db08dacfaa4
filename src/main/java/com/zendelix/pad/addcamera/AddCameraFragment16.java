/*
 * Tells the user to reconnect the phone to a normal network after the camera has been configured,
 * and lets them continue only once that appears to have happened. onStart adapts the texts for the
 * ring model and wires the next button, which checks the app's connectivity flag and then, when on
 * Wi-Fi, rejects a connection that is still on a camera access point. If both checks pass, the
 * host activity switches to step 1602.
 */
package com.zendelix.pad.addcamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class AddCameraFragment16 extends Fragment {
	private String TAG = "AddCameraFragment16";
	/**
	 * These are the same five camera access-point names that AddCameraFragment14 hides from its
	 * network list.
	 */
	private String IPCAM_SSID_HD	= "SpotCam-HD";
	private String IPCAM_SSID_HD_Pro	= "SpotCam-HD-Pro";
	private String IPCAM_SSID_Sense	= "NS-CAM01";
	private String IPCAM_SSID_RING	= "SpotCam-Ring";
	private String IPCAM_SSID_Solo	= "SpotCam-Solo";
	
	private View mView;
	private LinearLayout mNextBtn;
	private TextView mTitleText;
	private TextView mInfoText01;
	private TextView mInfoText02;
	private TextView mInfoText03;
	private ImageView mImageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.pad_add_camera_fragment16, container, false);
		mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);
		mTitleText = (TextView) mView.findViewById(R.id.title_text);
		mInfoText01 = (TextView) mView.findViewById(R.id.info_text01);
		mInfoText02 = (TextView) mView.findViewById(R.id.info_text02);
		mInfoText03 = (TextView) mView.findViewById(R.id.info_text03);
		mImageView = (ImageView) mView.findViewById(R.id.imageView1);
		
		return mView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
    	DBLog.d(TAG, "Add 16 onStart ");
    	
    	// The ring model swaps in its own title and two info texts and hides the third line and
    	// the picture.
    	if(((AddCameraInterface)getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING){
    		mTitleText.setText(R.string.add_cam16_ringpage01_text);
    		mInfoText01.setText(R.string.add_cam16_ringpage02_text);
    		mInfoText02.setText(R.string.add_cam16_ringpage03_text);
    		mInfoText03.setVisibility(View.GONE);
    		mImageView.setVisibility(View.GONE);
    	}
    	
    	mNextBtn.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			// The first gate is the application-wide connectivity check; failing it shows a
    			// toast and keeps the user on this screen.
    			if (!((MySpotCamGlobalVariable)getActivity().getApplicationContext()).isConnectingToInternet()) {
    	    			DBLog.d(TAG, "gAppDataMgr.isConnectingToInternet() ");
    	    			Toast.makeText(getActivity().getApplicationContext(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
    	    			return;
        	    		} 
    	    		ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	    		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	    		DBLog.d(TAG, "networkInfo.isConnected() ");
    	    		// The SSID is inspected only when Wi-Fi is connected, so a phone on mobile
    	    		// data goes straight to step 1602.
    	    		if(networkInfo.isConnected()){
    	            	WifiManager wifiMgr = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    					WifiInfo connectionInfo = wifiMgr.getConnectionInfo();
    					DBLog.d(TAG, "connectionInfo " + connectionInfo + " TextUtils.isEmpty(connectionInfo.getSSID()) " + TextUtils.isEmpty(connectionInfo.getSSID()));
    					// Still joined to the camera's own access point, so there is no internet yet
    					if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
    						// contains is used rather than equals because getSSID usually returns
    						// the name wrapped in double quotes.
    						if(connectionInfo.getSSID().contains(IPCAM_SSID_HD) || connectionInfo.getSSID().contains(IPCAM_SSID_HD_Pro) 
    								|| connectionInfo.getSSID().contains(IPCAM_SSID_Sense)|| connectionInfo.getSSID().contains(IPCAM_SSID_Solo)
    								|| connectionInfo.getSSID().contains(IPCAM_SSID_RING)){
    							Toast.makeText(getActivity().getApplicationContext(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
    							return;
    						}	
    					}
    				}
			((AddCameraInterface)getActivity()).setFragment(1602);
    		}
    	});
    }
    
	@Override
    public void onResume() {
        super.onResume();
	}

    @Override
    public void onPause() {
        super.onPause();
	}
}
