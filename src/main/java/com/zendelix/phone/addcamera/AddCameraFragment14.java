/*
 * Lists nearby Wi-Fi networks for the camera setup flow and passes the chosen one on to the host
 * activity. onActivityCreated registers a receiver for scan-result broadcasts and starts a scan.
 * The receiver stores the results, and on its first delivery goWiFiScan turns them into rows for
 * the SimpleAdapter, leaving out the cameras' own access points. Tapping a row hands its SSID and
 * capabilities to the activity and switches to fragment 15, while the other-network button hands
 * over empty strings instead. The receiver stays registered from onActivityCreated until
 * onDestroyView unregisters it.
 */
package com.zendelix.phone.addcamera;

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
	private LinearLayout mRescanBtn;
	private LinearLayout mNetworkBtn;
	
	private WifiManager mWifiMgr;
	private int mWifiNum = 0;
	private List<ScanResult> mScanList;
	private boolean mIsFirtTimeScan = true;
	/**
	 * Backing list shared with mAdapter. It is cleared and refilled in place, so the adapter keeps
	 * the same reference and only needs notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mWifiList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter mAdapter;
	/**
	 * There are four keys but only three view ids. SimpleAdapter binds the first three, and cap is
	 * kept in each row only so that onListItemClick can pass it on.
	 */
	private String mFrom[] = { "wifi_ssid", "lock_img", "signal_img", "cap" };
	private int mTo[] = { R.id.wifi_ssid , R.id.lock_img, R.id.signal_img};
	
	private BroadcastReceiver mBroadcastRecv = null;

	/**
	 * Returns true when the capabilities string mentions WEP, PSK or EAP. A string such as "[ESS]"
	 * returns false, so that row gets no lock entry.
	 */
	public static boolean isSecurity(ScanResult result) {
	    if (result.capabilities.contains("WEP")){
	        return true;
	    }
	    if (result.capabilities.contains("PSK")){
	        return true;
	    }
	    if (result.capabilities.contains("EAP")){
	        return true;
	     }
	    return false;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_add_camera_fragment14, container, false);
		
		mRescanBtn = (LinearLayout) mView.findViewById(R.id.layout_rescan_btn);
		mNetworkBtn = (LinearLayout) mView.findViewById(R.id.layout_other_network_btn);
		
		// The list is a field that outlives the view, so clearing it keeps rows from an earlier
		// view from reappearing.
		mWifiList.clear();
		mWifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mAdapter = new SimpleAdapter(this.getActivity(), mWifiList, R.layout.wifi_listview_item, mFrom, mTo);
		setListAdapter(mAdapter);
		
		return mView;
	}
	// Scan results arrive as a broadcast, so register the receiver before starting the scan.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mBroadcastRecv == null) {
			mBroadcastRecv = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context context, Intent intent) {
					DBLog.d(TAG, "onReceive");

					// Every broadcast refreshes mScanList and mWifiNum, but only the first one
					// rebuilds the rows. Later results appear when the rescan button calls
					// goWiFiScan.
					mScanList = mWifiMgr.getScanResults();
					mWifiNum = mScanList.size();
					if (mIsFirtTimeScan == true) {
						mIsFirtTimeScan = false;
						goWiFiScan();
					}
                    DBLog.d(TAG, "onReceive mWifiNum:" + mWifiNum);
				}
			};
		}
		getActivity().registerReceiver(mBroadcastRecv,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiMgr.startScan();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mBroadcastRecv != null) {
			// Nulling the receiver here makes the next onActivityCreated build and register a new
			// one.
			getActivity().unregisterReceiver(mBroadcastRecv);
			mBroadcastRecv = null;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		
		mRescanBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {											
		    	// Rebuilds the rows from the most recently received results.
		    	goWiFiScan();
		    }
		});
	    mNetworkBtn.setOnClickListener(new View.OnClickListener() {
		    // The empty SSID and capabilities tell fragment 15 that the user will type the network
		    // name and choose the encryption.
		    public void onClick(View view) {
		    	((AddCameraInterface) getActivity()).setWiFiSsid("","");
		    	((AddCameraInterface) getActivity()).setFragment(15);
		    }
		});
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		DBLog.d(TAG, "position: " + position);
		DBLog.d(TAG, "SSID: " + mWifiList.get(position).get(mFrom[0]));
		// Only SSIDs made of single-byte characters are accepted.
		if ( (mWifiList.get(position).get(mFrom[0])).getBytes().length == (mWifiList.get(position).get(mFrom[0])).length()) {
			((AddCameraInterface) getActivity()).setWiFiSsid(mWifiList.get(position).get(mFrom[0]), mWifiList.get(position).get(mFrom[3]));
			((AddCameraInterface) getActivity()).setFragment(15);
		} else {
			// Under Android's default UTF-8 charset, "Café" gives 5 bytes for 4 characters, so
			// that SSID ends up here.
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
	
	private void goWiFiScan() {
		mWifiList.clear();
        try {
			DBLog.d(TAG, "mWifiNum:" + mWifiNum);
			// mWifiNum is the size of mScanList when the results arrived, so the loop covers
			// exactly that list.
			for (int i = 0; i < mWifiNum; i++) {
	            HashMap<String, String> item = new HashMap<String, String>();
	            // Skip the cameras' own access points.
	            if ( ! (mScanList.get(i).SSID.equals ("SpotCam-HD") || 
	            		mScanList.get(i).SSID.equals ("SpotCam-HD-Pro") || 
	            		mScanList.get(i).SSID.equals ("NS-CAM01") ||
	            		mScanList.get(i).SSID.equals ("SpotCam-Solo") ||
	            		mScanList.get(i).SSID.equals ("SpotCam-Ring"))) {
		            // level is in dBm, so adding 100 gives, for example, -65 → 35 (icon_3), -75 →
		            // 25 (icon_2) and -85 → 15 (icon_1).
		            int signal = mScanList.get(i).level + 100;
		
		            item.put(mFrom[0], mScanList.get(i).SSID);
		            if (isSecurity(mScanList.get(i))) {
			            // Drawable ids are stored as strings. SimpleAdapter parses a numeric
			            // string into an image resource for an ImageView.
			            item.put(mFrom[1], Integer.toString(R.drawable.icon_la));
		            }
		            if (signal > 30) {
		                item.put(mFrom[2], Integer.toString(R.drawable.icon_3));
		            } else if (signal > 20 && signal <= 30) {
		                item.put(mFrom[2], Integer.toString(R.drawable.icon_2));
		            } else {
		                item.put(mFrom[2], Integer.toString(R.drawable.icon_1));
		            }
		            item.put(mFrom[3], mScanList.get(i).capabilities);
					DBLog.d(TAG, "i:" + i + " mScanList.get(i).SSID " + mScanList.get(i).SSID);
					
					mWifiList.add(item);					
	            }
	        }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
