/*
 * Explains the next setup step and lets the user move on to fragment 1602 only with a usable
 * connection. onStart swaps in Ring-specific texts and hides the third line and the image when the
 * host reports the Ring module, then wires the next button. The button requires the application's
 * internet check to pass. When Wi-Fi is connected, it also refuses to continue while the current
 * SSID contains any of the five camera access point names, showing the no-connection toast in both
 * refusals.
 */
package com.zendelix.phone.addcamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
	private View mView;
	private LinearLayout mNextBtn;
    private TextView mTitleText;
    private TextView mInfoText01;
    private TextView mInfoText02;
    private TextView mInfoText03;
    private ImageView mImageView;
    /**
     * These camera access point names are matched by substring against the current SSID. The same
     * names are filtered out of the scan list in AddCameraFragment14.
     */
    private String IPCAM_SSID_HD = "SpotCam-HD";
    private String IPCAM_SSID_HD_Pro = "SpotCam-HD-Pro";
    private String IPCAM_SSID_Sense = "NS-CAM01";
	private String IPCAM_SSID_RING = "SpotCam-Ring";
	private String IPCAM_SSID_Solo = "SpotCam-Solo";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_add_camera_fragment16, container, false);
		mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);
        mTitleText = (TextView) mView.findViewById(R.id.title_text);
        mInfoText01 = (TextView) mView.findViewById(R.id.info_text01);
        mInfoText02 = (TextView) mView.findViewById(R.id.info_text02);
        mInfoText03 = (TextView) mView.findViewById(R.id.info_text03);
        mImageView = (ImageView) mView.findViewById(R.id.imageView1);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DBLog.d(TAG, "Add 16 onStart ");
		
        // Only the Ring module changes this page, and other modules keep the texts from the
        // layout.
        if (((AddCameraInterface) getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING) {
            mTitleText.setText(R.string.add_cam16_ringpage01_text);
            mInfoText01.setText(R.string.add_cam16_ringpage02_text);
            mInfoText02.setText(R.string.add_cam16_ringpage03_text);
            mInfoText03.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        }
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The application-wide internet check comes first. If it fails, the Wi-Fi
				// inspection below is never reached.
				if (((MySpotCamGlobalVariable) getActivity().getApplicationContext()).isConnectingToInternet() == false){
		        	DBLog.d(TAG, "gAppDataMgr.isConnectingToInternet() ");
		    		Toast.makeText(getActivity().getApplicationContext(), R.string.no_network_connection, Toast.LENGTH_LONG).show();	
				} else {
					ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					// Only the Wi-Fi network is inspected. If Wi-Fi is not connected, for instance
					// on mobile data, the SSID check is skipped and the flow continues to 1602.
					NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					DBLog.d(TAG, "networkInfo.isConnected() ");
					if (networkInfo.isConnected()) {
						WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
						DBLog.d(TAG, "connectionInfo " + connectionInfo +
								" TextUtils.isEmpty(connectionInfo.getSSID()) " + TextUtils.isEmpty(connectionInfo.getSSID()));
						// Still joined to a camera's own access point, which has no internet.
						if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID()) &&  (connectionInfo.getSSID().contains(IPCAM_SSID_HD) ||
								connectionInfo.getSSID().contains(IPCAM_SSID_HD_Pro) ||
								connectionInfo.getSSID().contains(IPCAM_SSID_Sense) ||
								connectionInfo.getSSID().contains(IPCAM_SSID_Solo) ||
								connectionInfo.getSSID().contains(IPCAM_SSID_RING))){
							// Matching uses contains because getSSID usually wraps the name in
							// double quotes. "SpotCam-HD" also matches "SpotCam-HD-Pro". Returning
							// here keeps the user on this page.
							Toast.makeText(getActivity().getApplicationContext(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
							return;
						}
					}
					((AddCameraInterface) getActivity()).setFragment(1602);
				}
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
