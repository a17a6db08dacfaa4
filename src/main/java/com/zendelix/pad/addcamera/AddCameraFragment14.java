/*
 * Lists nearby Wi-Fi networks so the user can pick the one the camera should join. onCreateView
 * binds mWifiList to a SimpleAdapter, and onActivityCreated registers a scan-results receiver and
 * then starts a scan. The first results broadcast fills the list through goWiFiScan, which drops
 * camera access points and turns signal and security into icon resource ids. Tapping a row hands
 * its SSID and capabilities to the host activity and moves to step 15, and "other network" hands
 * over empty strings instead. The host activity must implement AddCameraInterface, because every
 * navigation call casts getActivity() to it.
 */
package com.zendelix.pad.addcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCameraFragment14 extends ListFragment {
	private String TAG = "AddCameraFragment13";
	private View mView;
	private LinearLayout mNetworkBtn;
	private LinearLayout mRescanBtn;
	private WifiManager mWifiMgr;
	private int mWifiNum = 0;
    private boolean mIsFirtTimeScan = true;
	/**
	 * goWiFiScan clears and refills this same list instance that the adapter holds, so
	 * notifyDataSetChanged is enough and no new adapter is needed.
	 */
	private ArrayList<HashMap<String, String>> mWifiList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter mAdapter;
	/**
	 * SimpleAdapter binds only as many keys as mTo has view ids, so "cap" is never shown; it
	 * travels in each row so onListItemClick can pass the capabilities on.
	 */
	private String[] mFrom = new String[] { "wifi_ssid", "lock_img", "signal_img", "cap" };
	private int[] mTo = new int[] { R.id.wifi_ssid, R.id.lock_img, R.id.signal_img };
	private BroadcastReceiver mBroadcastRecv = null;
	/**
	 * This is replaced on every results broadcast, and mWifiNum mirrors its size for the loop in
	 * goWiFiScan.
	 */
	private List<android.net.wifi.ScanResult> mScanList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.pad_add_camera_fragment14, container, false);
		mRescanBtn = (LinearLayout) mView.findViewById(R.id.layout_rescan_btn);
		mNetworkBtn = (LinearLayout) mView.findViewById(R.id.layout_other_network_btn);
		mWifiList.clear();
		mWifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mAdapter = new SimpleAdapter(getActivity(), mWifiList, R.layout.wifi_listview_item, mFrom, mTo);
        setListAdapter(mAdapter);

		return mView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        if (mBroadcastRecv == null){
        	mBroadcastRecv = new BroadcastReceiver() {
            	@Override
            	public void onReceive(Context context, Intent intent) {
                    DBLog.d(TAG, "onReceive");
                    // Every broadcast refreshes mScanList and mWifiNum, but only the first one
                    // rebuilds the list; later results appear only when the rescan button calls
                    // goWiFiScan.
                    mScanList = mWifiMgr.getScanResults();
                    mWifiNum = mScanList.size(); 
            		if(mIsFirtTimeScan){
            			mIsFirtTimeScan =  false;
            			goWiFiScan();
                    }
            		DBLog.d(TAG, "onReceive mWifiNum:" + mWifiNum);
            	}
            };
        }
        // Registering before startScan lets the receiver catch the results of this very scan.
        getActivity().registerReceiver(mBroadcastRecv ,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiMgr.startScan();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastRecv != null) {
        	getActivity().unregisterReceiver(mBroadcastRecv);
        	// Nulling the field makes the next onActivityCreated build and register a fresh
        	// receiver instead of reusing an unregistered one.
        	mBroadcastRecv = null;
        }
    }

    public void onStart() {
        super.onStart();
    	// Rescan starts no new scan; it rebuilds the rows from whatever mScanList the receiver
    	// last stored.
    	mRescanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				goWiFiScan();
			}
        });
    	
    	// Empty SSID and capabilities tell step 15 that the user will type the network details by
    	// hand.
    	mNetworkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				((AddCameraInterface)getActivity()).setWiFiSsid("", "");
				((AddCameraInterface)getActivity()).setFragment(15);
			}
        });
    }
	
    @Override  
    public void onListItemClick(ListView l, View v, int position, long id) {
    	DBLog.d(TAG, "position: " + position);
    	DBLog.d(TAG, "SSID: " + mWifiList.get(position).get(mFrom[0]));
    	// getBytes uses the platform default charset (UTF-8 on Android), so the byte and char
    	// counts match only when every character takes one byte; for example, a 4-character SSID
    	// with one accented letter gives 5 bytes and shows the toast instead of moving on.
    	int nLength= mWifiList.get(position).get(mFrom[0]).getBytes().length;
    	int nLengthSSID = mWifiList.get(position).get(mFrom[0]).length();
    	if(nLength == nLengthSSID){
    		((AddCameraInterface)getActivity()).setWiFiSsid(mWifiList.get(position).get(mFrom[0]), mWifiList.get(position).get(mFrom[3]));
            ((AddCameraInterface)getActivity()).setFragment(15);
            
    	}else{
    		Toast.makeText(getActivity().getApplicationContext(), "Invaild Wi-Fi SSID", Toast.LENGTH_SHORT).show();
    	}
    }

	@Override
    public void onResume() {
        super.onResume();
	}

    @Override
    public void onPause() {
        super.onPause();
	}
    private void goWiFiScan(){
    	mWifiList.clear();
    	int level;
    	try{
	    	DBLog.d(TAG, "mWifiNum:" + mWifiNum);
	    	for(int i = 0; i < mWifiNum; i++){
				HashMap<String, String> wifiList = new HashMap<String, String>();
	    		// Camera access points are skipped, so the camera's own network can't be picked as
	    		// its target.
	    		if(!mScanList.get(i).SSID.equals("SpotCam-HD") && !mScanList.get(i).SSID.equals("SpotCam-HD-Pro") &&
	    				!mScanList.get(i).SSID.equals("NS-CAM01") &&
	    				!mScanList.get(i).SSID.equals("SpotCam-Solo") && !mScanList.get(i).SSID.equals("SpotCam-Ring")){
	    			// level is the RSSI in dBm, shifted by 100: -65 gives 35 and the three-bar
	    			// icon, -75 gives 25 and two bars, -85 gives 15 and one bar.
	    			level = mScanList.get(i).level + 100;
	    			wifiList.put(mFrom[0], mScanList.get(i).SSID);
	        		// Only secured networks get a lock entry; open networks leave that key out of
	        		// the row.
	        		if(isSecurity(mScanList.get(i)))
	        			wifiList.put(mFrom[1], Integer.toString(R.drawable.icon_la));
	        		if(level > 30)
	        			wifiList.put(mFrom[2], Integer.toString(R.drawable.icon_3));
	    			else if(level > 20 && level <= 30)
	    				wifiList.put(mFrom[2], Integer.toString(R.drawable.icon_2));
	    			else
	    				wifiList.put(mFrom[2], Integer.toString(R.drawable.icon_1));
	    			wifiList.put(mFrom[3], mScanList.get(i).capabilities);
                    DBLog.d(TAG, "i:" + i +" mScanList.get(i).SSID "+mScanList.get(i).SSID);
	    			mWifiList.add(wifiList);
	    		}
	    	}
	    	mAdapter.notifyDataSetChanged();
    	}catch(Exception e){
    		e.printStackTrace();
    	}	
    }
    
    /**
     * Returns true when the capabilities string mentions WEP, PSK or EAP: "[WPA2-PSK-CCMP][ESS]"
     * gives true, while "[ESS]" gives false.
     */
    public static boolean isSecurity(ScanResult cur) {  
         if(cur.capabilities.contains("WEP")) {  
             return true;
         } else if(cur.capabilities.contains("PSK")) {  
             return true;
         } else if(cur.capabilities.contains("EAP")) {  
             return true;
         }
         return false;
    } 
}
