/*
 * Walks the phone onto a camera's open Wi-Fi access point and then picks the next setup page.
 * onResume asks Play services to resolve location settings on API 23+, registers two broadcast
 * receivers, and either starts a scan or turns Wi-Fi on so the state receiver can start one. When
 * scan results arrive and coarse location is granted, connectToSpotCamWiFi adds or enables the
 * saved or new open network for the activity's camera model, and a checkSpotCamSSID thread polls
 * for up to 30 seconds for that connection. On a match, or when the user taps the button,
 * goToNextPage asks AddCameraApi to check the uid and routes through
 * AddCameraInterface.setFragment. The receivers, the polling thread and the lifecycle callbacks
 * share isSetWiFiScan, cameraNetworkFailed, mScanList and myThread.
 */
package com.zendelix.phone.addcamera;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.AddCameraApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The host activity must implement AddCameraInterface, because every navigation step and the
 * camera-model lookup cast getActivity() to it.
 */
public class AddCameraFragment09 extends Fragment {

    private View mView;
    private WifiManager mWifiManager;
    /**
     * Filled from mWifiManager.getScanResults() by the scan receiver or by
     * onRequestPermissionsResult. connectToSpotCamWiFi calls size() on it, so it must be set
     * before that method runs.
     */
    private List<ScanResult> mScanList;
    private LinearLayout mComputerBtn;
    private TextView mClickHereText;
    /**
     * Shown by goToNextPage while the uid check is in flight, and dismissed by that check's
     * callbacks.
     */
    private ProgressDialog mDialog;
    /**
     * Shown in every onStart. It is dismissed when adding or enabling a network fails, when the
     * polling thread ends, or just before goToNextPage runs from the thread.
     */
    private ProgressDialog mConnectDialog;
    /**
     * Built lazily on API 23+ and reused across resumes. onDestroyView disconnects it and sets it
     * to null, so the next onResume builds a fresh client.
     */
    private GoogleApiClient mGoogleApiClient;

    private String TAG = "AddCameraFragment09";

    /**
     * Each of these SSID fragments is matched with contains() rather than equals(). The SSIDs held
     * by saved configurations and by getConnectionInfo() carry surrounding quotes, and contains()
     * still matches them.
     */
    private String IPCAM_SSID = "IPCAM-AP-null";
    private String IPCAM_SSID_HD = "SpotCam-HD";
    private String IPCAM_SSID_HD_Pro = "SpotCam-HD-Pro";
    private String IPCAM_SSID_Sense = "NS-CAM01";
    private String IPCAM_SSID_RING = "SpotCam-Ring";
    private String IPCAM_SSID_Solo = "SpotCam-Solo";

    /**
     * Set to 1 by connectToSpotCamWiFi when addNetwork returns -1 or enableNetwork returns false,
     * and then no polling thread is started. Only onResume resets it to 0, so a failure blocks
     * polling until the next resume.
     */
    private int cameraNetworkFailed = 0;
    /**
     * True from the moment a scan is requested until its results are handled. It stops the Wi-Fi
     * state receiver from starting a second scan, and it makes the scan receiver ignore result
     * broadcasts this fragment did not ask for.
     */
    private boolean isSetWiFiScan;
    /**
     * Holds the current polling thread. The old one is interrupted before being replaced so only
     * one poll runs at a time. An interrupted thread leaves its loop and ends in
     * updateConnectionDialog, which dismisses mConnectDialog.
     */
    private Thread myThread = null;

    /**
     * Both receivers are registered in onResume and unregistered and set to null in onPause, so a
     * null field means that receiver is not registered.
     */
    private BroadcastReceiver mBroadcastRecvWifiEnable = null;
    private BroadcastReceiver mBroadcastRecvWifiScan = null;

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on results
     * that carry this code.
     */
    private static final int REQUEST_ALL = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.phone_add_camera_fragment09, container, false);
        mComputerBtn = (LinearLayout) mView.findViewById(R.id.layout_hasconnected_btn);
        mClickHereText = (TextView) mView.findViewById(R.id.text_click_here);

        // Both dialogs are created once per view and reused. They are indeterminate, and touches
        // outside them do not dismiss them.
        mDialog = new ProgressDialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        mConnectDialog = new ProgressDialog(getActivity());
        mConnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConnectDialog.setMessage(getString(R.string.dialog_connect_to_spotcam));
        mConnectDialog.setIndeterminate(true);
        mConnectDialog.setCanceledOnTouchOutside(false);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialogs' windows from outliving the fragment's view.
        mConnectDialog.dismiss();
        mDialog.dismiss();
        // Disconnecting and clearing the client lets onResume build a new one if the view is
        // created again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The message is reset on every start because showConnectionError may have swapped in the
        // timeout text during an earlier round.
        mConnectDialog.setMessage(getString(R.string.dialog_connect_to_spotcam));
        mConnectDialog.show();

        // This button goes through goToNextPage, which inspects the SSID the phone is currently
        // connected to before choosing a page.
        mComputerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });

        // A tap anywhere on the text view opens page 10; the clickable span set below also opens
        // page 10.
        mClickHereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(10);
            }
        });

        String msg01 = getString(R.string.add_cam11_page08_text);
        String msg02 = getString(R.string.add_cam11_page05_text);
        String msg03 = getString(R.string.add_cam11_page09_text);

        // Only the middle piece, msg02, becomes the link. For example, if msg01 is 20 characters
        // and msg02 is 10, the span covers offsets 20 to 30.
        String msg = msg01 + msg02 + msg03;

        SpannableString ss =  new SpannableString(msg);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // isAdded() guards against a tap arriving after the fragment has detached, when
                // getActivity() would be null.
                if(isAdded())
                    ((AddCameraInterface) getActivity()).setFragment(10);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colors the link text, sets the span background to transparent and removes the
                // underline, so color alone marks the link.
                ds.setColor(Color.rgb(72,178,211));
                ds.bgColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
                ds.setUnderlineText(false);
            }
        };

        ss.setSpan(clickableSpan, msg01.length(), msg01.length() + msg02.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickHereText.setText(ss);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mClickHereText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        // On API 23 and above, Wi-Fi scan results depend on location being available, so the
        // location settings are checked before scanning.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The client is built only once. If its connection is suspended, the callback below
            // calls connect() again.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle connectionHint) {}
                            @Override
                            public void onConnectionSuspended(int cause) {
                                mGoogleApiClient.connect();
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                // A connection failure is only logged; the Wi-Fi steps below still
                                // run.
                                DBLog.d("RobinDebug", "Google Enable Location Service Error : " + result.getErrorCode());
                            }
                        })
                        .build();

                mGoogleApiClient.connect();
            }

            // This request only describes the settings to check; low-power priority keeps the
            // requirement minimal.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            locationRequest.setInterval(30 * 1000 * 1000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            // The check is queued right after connect() is called, and its outcome arrives
            // asynchronously in the callback below.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        // Only RESOLUTION_REQUIRED is handled. It starts the system settings
                        // dialog on the activity with request code 1, so the answer goes to the
                        // activity's result handling rather than to this fragment. Every other
                        // status is ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(getActivity(), 1);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }

        // The WifiManager is taken from the application context, so it is not tied to the
        // activity's lifetime.
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null)
        {
            Toast.makeText(getActivity().getApplicationContext(), "[AddCameraFragment09] No WiFi available on this device." , Toast.LENGTH_LONG).show();
        }

        else
        {
            // Of the Wi-Fi state changes, only ENABLED does anything: it starts a scan unless one
            // is already pending. This completes the path where onResume had to turn Wi-Fi on
            // first.
            mBroadcastRecvWifiEnable = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    int networkState = mWifiManager.getWifiState();
                    switch (networkState)
                    {
                        case WifiManager.WIFI_STATE_ENABLED: {
                            DBLog.d("RobinDebug", "[AddCameraFragment09] WIFI_STATE_ENABLED");
                            // The guard matters because WIFI_STATE_CHANGED_ACTION is sticky.
                            // Registering delivers the current state right away, and if Wi-Fi is
                            // already on, onResume has already started a scan and set
                            // isSetWiFiScan.
                            if(!isSetWiFiScan) {
                                DBLog.d("RobinDebug", "[AddCameraFragment09] Scan WiFi.");
                                isSetWiFiScan = true;
                                mWifiManager.startScan();
                            }
                            break;
                        }
                        case WifiManager.WIFI_STATE_DISABLED: {
                            DBLog.d("RobinDebug", "[AddCameraFragment09] WIFI_STATE_DISABLED");
                            break;
                        }
                        case WifiManager.WIFI_STATE_ENABLING: {
                            DBLog.d("RobinDebug", "[AddCameraFragment09] WIFI_STATE_ENABLING");
                            break;
                        }
                        case WifiManager.WIFI_STATE_DISABLING: {
                            DBLog.d("RobinDebug", "[AddCameraFragment09] WIFI_STATE_DISABLING");
                            break;
                        }
                    }
                }
            };

            getActivity().registerReceiver(mBroadcastRecvWifiEnable, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

            mBroadcastRecvWifiScan = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    DBLog.d("RobinDebug", "[AddCameraFragment09] mBroadcastRecvWifiScan onReceive");
                    DBLog.d("RobinDebug", "[AddCameraFragment09] Scan WiFi finish.");
                    DBLog.d("RobinDebug", "[AddCameraFragment09] isSetWiFiScan = " + isSetWiFiScan);

                    DBLog.d("RobinDebug", "[AddCameraFragment09] getAction = " + intent.getAction());

                    // Broadcasts that arrive while no scan is pending, such as scans started by
                    // the system, are ignored.
                    if(isSetWiFiScan)
                    {
                        List<String> permissionList = new ArrayList<>();
                        // Only coarse location is checked. If it is missing, permission is
                        // requested and isSetWiFiScan stays true; onRequestPermissionsResult then
                        // runs the same handling.
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            permissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

                        if (!permissionList.isEmpty())
                        {
                            DBLog.d("RobinDebug", "[AddCameraFragment09] permissionList.isNotEmpty");
                            String[] permitArr = permissionList.toArray(new String[permissionList.size()]);
                            requestPermissions(permitArr, REQUEST_ALL);
                        }

                        else
                        {
                            DBLog.d("RobinDebug", "[AddCameraFragment09] permissionList.isEmpty");
                            // Clearing the flag before connecting means a later result broadcast
                            // is ignored unless a new scan is requested.
                            isSetWiFiScan = false;

                            mScanList = mWifiManager.getScanResults();

                            for( int i = 0; i < mScanList.size(); i++)
                            {
                                DBLog.d("RobinDebug", "[AddCameraFragment09] (mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                            }

                            if(mScanList.isEmpty())
                            {
                                DBLog.d("RobinDebug", "[AddCameraFragment09] mScanList is empty!!");
                            }

                            // May set cameraNetworkFailed to 1 and dismiss mConnectDialog if adding or
                            // enabling the network fails.
                            connectToSpotCamWiFi();
                            DBLog.d("RobinDebug", "[AddCameraFragment09] (cameraNetworkFailed = " + cameraNetworkFailed);

                            // A polling thread starts only when connectToSpotCamWiFi did not fail.
                            // If no scan entry matched, the flag stays 0, so the thread runs and
                            // times out after about 30 seconds.
                            if(cameraNetworkFailed != 1) {
                                checkSpotCamSSID ipSearchRunable = new checkSpotCamSSID();
                                if (myThread != null)
                                    myThread.interrupt();
                                myThread = new Thread(ipSearchRunable);
                                myThread.start();
                            }
                        }
                    }
                }
            };
            getActivity().registerReceiver(mBroadcastRecvWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            // State is reset on each resume so a failure or pending scan from an earlier round
            // does not carry over.
            cameraNetworkFailed = 0;
            isSetWiFiScan = false;

            // If Wi-Fi is already on, the scan starts now. Otherwise Wi-Fi is switched on, and the
            // state receiver starts the scan once it sees WIFI_STATE_ENABLED.
            if (mWifiManager.isWifiEnabled())
            {
                DBLog.d("RobinDebug", "[AddCameraFragment09] Wifi is enabled.");
                DBLog.d("RobinDebug", "[AddCameraFragment09] Scan WiFi.");
                isSetWiFiScan = true;
                mWifiManager.startScan();
            }

            else
            {
                DBLog.d("RobinDebug", "[AddCameraFragment09] Wifi is enabling.");
                mWifiManager.setWifiEnabled(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_ALL) {
            DBLog.d("RobinDebug", "[AddCameraFragment09] String size" + String.valueOf(permissions.length));
            boolean passed = true;

            // A single denied entry fails the check. If the arrays are empty, passed stays true
            // and the scan results are handled anyway.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    passed = false;
                }
            }

            if (passed) {

                // Repeats the scan receiver's permission-granted steps, using whatever scan
                // results the WifiManager holds at this moment.
                isSetWiFiScan = false;
                mScanList = mWifiManager.getScanResults();

                for( int i = 0; i < mScanList.size(); i++)
                {
                    DBLog.d("RobinDebug", "[AddCameraFragment09] (mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                }

                if(mScanList.isEmpty())
                {
                    DBLog.d("RobinDebug", "[AddCameraFragment09] mScanList is empty!!");
                }

                connectToSpotCamWiFi();
                DBLog.d("RobinDebug", "[AddCameraFragment09] (cameraNetworkFailed = " + cameraNetworkFailed);

                if(cameraNetworkFailed != 1) {
                    checkSpotCamSSID ipSearchRunable = new checkSpotCamSSID();
                    if (myThread != null)
                        myThread.interrupt();
                    myThread = new Thread(ipSearchRunable);
                    myThread.start();
                }
            }

            else {
                // A denial ends the whole activity, not just this page.
                Toast.makeText(getActivity(), "[AddCameraFragment09] Some requested permission denied", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with registering in onResume. Setting the fields to null keeps
        // a second onPause from unregistering the same receiver twice.
        if(mBroadcastRecvWifiEnable != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiEnable);
            mBroadcastRecvWifiEnable = null;
        }

        if(mBroadcastRecvWifiScan != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiScan);
            mBroadcastRecvWifiScan = null;
        }
    }

    /**
     * Routes on the connected SSID. getCurrentSsid returns "" when Wi-Fi is not connected, so
     * every contains() test below fails and page 11 opens without contacting the camera.
     */
    private void goToNextPage(){
        String appName;
        appName = getCurrentSsid();
        DBLog.d("RobinDebug", "[Add09] goToNextPage - appName : " + appName);

        String uid = ((MySpotCamGlobalVariable) getActivity().getApplicationContext()).getMyUid();

        // Unlike the polling thread, this test also accepts IPCAM_SSID.
        if( appName.contains(IPCAM_SSID) || appName.contains(IPCAM_SSID_HD) || appName.contains(IPCAM_SSID_HD_Pro) || appName.contains(IPCAM_SSID_Sense) || appName.contains(IPCAM_SSID_Solo) || appName.contains(IPCAM_SSID_RING))
        {
            mDialog.show();
            DBLog.d("RobinDebug", "[Add09] mDialog show:");

            AddCameraApi apiService = new AddCameraApi();
            // The camera is asked about the stored uid for the activity's camera module. mDialog
            // stays visible until onComplete or onFail() dismisses it.
            apiService.checkUidFromIpcam(uid, ((AddCameraInterface) getActivity()).getCamModule(), new AddCameraApi.AddCameraAPICallback<Integer>()
            {
                @Override
                public void onFail(int errorCode)
                {}

                @Override
                public void onComplete(Integer checkUidResult)
                {
                    DBLog.d("RobinDebug", "[Add09] checkUidFromIpcam checkUidResult:" + checkUidResult);

                    mDialog.dismiss();

                    // CONFLICT opens page 12 and EMPTY opens page 14. THESAME opens page 13 in add
                    // mode and page 14 otherwise. Any other result opens page 11.
                    if( checkUidResult == AddCameraApi.SETUP_ERR_UID_CONFLICT)
                        ((AddCameraInterface) getActivity()).setFragment(12);

                    else if( checkUidResult == AddCameraApi.SETUP_ERR_UID_EMPTY)
                        ((AddCameraInterface) getActivity()).setFragment(14);

                    else if( checkUidResult == AddCameraApi.SETUP_ERR_UID_THESAME) {
                        if(((AddCameraInterface) getActivity()).getAddMode() == true)
                            ((AddCameraInterface) getActivity()).setFragment(13);
                        else
                            ((AddCameraInterface) getActivity()).setFragment(14);
                    }

                    else
                        ((AddCameraInterface) getActivity()).setFragment(11);
                }

                @Override
                public void onFail()
                {
                    // A failed check is treated like an unmatched SSID and opens page 11.
                    mDialog.dismiss();
                    DBLog.d("RobinDebug", "[Add09] checkUidFromIpcam fail:");
                    ((AddCameraInterface) getActivity()).setFragment(11);
                }
            });
        }

        else
        {
            ((AddCameraInterface) getActivity()).setFragment(11);
        }
    }

    /**
     * Returns "" unless Wi-Fi is connected and reports a non-empty SSID. Otherwise it returns the
     * SSID exactly as getConnectionInfo() gives it, quotes included.
     */
    private String getCurrentSsid() {
        String ssid = "";

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ( networkInfo.isConnected() ) {

            final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            DBLog.d("RobinDebug", "[Add09] WiFi network is networkInfo.isConnected");

            if ( connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID()) ) {
                DBLog.d("RobinDebug", "[Add09] connectionInfo.getSSID()" + connectionInfo.getSSID());
                ssid = connectionInfo.getSSID();
            }
        }
        DBLog.d("RobinDebug", "[Add09] getCurrentSsid:" + ssid);
        return ssid;
    }

    /**
     * Runs on the main thread after mScanList is set. It builds open-network configurations for
     * each camera SSID and finds matching saved networks. It then joins the first scanned access
     * point that fits the activity's camera module, adding a configuration only if none is saved.
     * On failure it sets cameraNetworkFailed and dismisses mConnectDialog. If nothing matches, it
     * changes nothing.
     */
    private void connectToSpotCamWiFi()
    {
        DBLog.d("RobinDebug", "[AddCameraFragment09] - connectToSpotCamWiFi Start");

        WifiConfiguration wifiConfig_HD = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes. KeyMgmt.NONE marks
        // the network as open, with no key.
        wifiConfig_HD.SSID = "\"" + IPCAM_SSID_HD + "\"";
        wifiConfig_HD.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("AddCameraFragment09", "wifiConfig_HD.SSID = " + wifiConfig_HD.SSID);

        WifiConfiguration wifiConfig_HD_Pro = new WifiConfiguration();
        wifiConfig_HD_Pro.SSID = "\"" + IPCAM_SSID_HD_Pro + "\"";
        wifiConfig_HD_Pro.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("AddCameraFragment09", "wifiConfig_HD_Pro.SSID = " + wifiConfig_HD_Pro.SSID);

        WifiConfiguration wifiConfig_Sense = new WifiConfiguration();
        wifiConfig_Sense.SSID = "\"" + IPCAM_SSID_Sense + "\"";
        wifiConfig_Sense.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("AddCameraFragment09", "wifiConfig_Sense.SSID = " + wifiConfig_Sense.SSID);

        WifiConfiguration wifiConfig_Ring = new WifiConfiguration();
        wifiConfig_Ring.SSID = "\"" + IPCAM_SSID_RING + "\"";
        wifiConfig_Ring.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("AddCameraFragment09", "wifiConfig_Ring.SSID = " + wifiConfig_Ring.SSID);

        WifiConfiguration wifiConfig_Solo = new WifiConfiguration();
        wifiConfig_Solo.SSID = "\"" + IPCAM_SSID_Solo + "\"";
        wifiConfig_Solo.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("AddCameraFragment09", "wifiConfig_Solo.SSID = " + wifiConfig_Solo.SSID);

        // checkState2 records the HD-Pro enable result; checkState1 is shared by the other models.
        boolean checkState1 = false;
        boolean checkState2 = false;
        // -1 means no network id is known yet. addNetwork also returns -1 on failure, so the same
        // value serves both checks below.
        int confID_HD_Pro = -1; //Initial the SSID networkID
        int confID_HD = -1;
        int confID_Sense = -1;
        int confID_Ring = -1;
        int confID_Solo = -1;

        List<WifiConfiguration> nowSavedList = mWifiManager.getConfiguredNetworks();
        int savedCount = nowSavedList.size();
        // When several saved entries match one fragment, the id from the last one in the list is
        // kept.
        for( int i = 0; i < savedCount; i++)
        {
            DBLog.d("AddCameraFragment09", "getConfiguredNetworks nowSavedList[" + i +"] = " + nowSavedList.get(i).SSID);

            // "SpotCam-HD-Pro" also contains "SpotCam-HD", so the HD test skips HD-Pro entries.
            if( nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD_Pro))
            {
                confID_HD_Pro = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-HD-Pro has existed!! networkId = " + nowSavedList.get(i).networkId);
            }

            if( nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD) && !nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD_Pro))
            {
                confID_HD = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-HD has existed!! networkId = " + nowSavedList.get(i).networkId);
            }

            if( nowSavedList.get(i).SSID.contains(IPCAM_SSID_Sense))
            {
                confID_Sense = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-Sense has existed!! networkId = " + nowSavedList.get(i).networkId);
            }

            if( nowSavedList.get(i).SSID.contains(IPCAM_SSID_RING))
            {
                confID_Ring = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-Ring has existed!! networkId = " + nowSavedList.get(i).networkId);
            }

            if( nowSavedList.get(i).SSID.contains(IPCAM_SSID_Solo))
            {
                confID_Solo = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-Solo has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
        }

        int scanSize = mScanList.size();

        // The camera module is read once. Each branch below requires both an SSID match and the
        // matching module, so nearby access points of other models are skipped.
        int camModule = ((AddCameraInterface) getActivity()).getCamModule();
        for(int i = 0; i < scanSize; i++)
        {
            // Scan entries with a null SSID are skipped before any contains() call.
            if( mScanList.get(i).SSID != null )
            {
                // The HD-Pro test runs before the HD test, and the HD test skips "SpotCam-HD-Pro"
                // entries, which also contain "SpotCam-HD".
                if( mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro) && camModule == AddCameraActivity.SPOTCAM_HD_PRO)
                {
                    DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);

                    // A saved configuration is reused; addNetwork is called only when none was
                    // found in the saved list.
                    if( confID_HD_Pro == -1 )
                    {
                        confID_HD_Pro = mWifiManager.addNetwork(wifiConfig_HD_Pro);
                        if( confID_HD_Pro == -1)
                        {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("AddCameraFragment09", "confID_HD_Pro = " + confID_HD_Pro);
                            // Every break here leaves the scan loop. At most one access point is
                            // tried per call, whether it succeeds or fails.
                            break;
                        }
                    }

                    // Passing true disables the other configured networks, so the phone tries to
                    // associate only with the camera's access point.
                    checkState2 = mWifiManager.enableNetwork(confID_HD_Pro, true);
                    if( !checkState2 )
                    {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "checkState2 = " + checkState2);
                        break;
                    }
                    break;
                }

                if( mScanList.get(i).SSID.contains(IPCAM_SSID_HD) && !mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro) && camModule == AddCameraActivity.SPOTCAM_HD)
                {
                    DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);

                    if( confID_HD == -1 )
                    {
                        confID_HD = mWifiManager.addNetwork(wifiConfig_HD);
                        if( confID_HD == -1)
                        {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("AddCameraFragment09", "confID_HD = " + confID_HD);
                            break;
                        }
                    }

                    checkState1 = mWifiManager.enableNetwork(confID_HD, true);
                    if( !checkState1 )
                    {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                        break;
                    }
                    break;
                }

                // The Sense SSID fragment serves two camera modules.
                if( mScanList.get(i).SSID.contains(IPCAM_SSID_Sense) && (camModule == AddCameraActivity.SPOTCAM_SENSE || camModule == AddCameraActivity.SPOTCAM_SENSE_PRO))
                {
                    DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);

                    if( confID_Sense == -1 )
                    {
                        confID_Sense = mWifiManager.addNetwork(wifiConfig_Sense);
                        if( confID_Sense == -1)
                        {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("AddCameraFragment09", "confID_Sense = " + confID_Sense);
                            break;
                        }
                    }

                    checkState1 = mWifiManager.enableNetwork(confID_Sense, true);
                    if( !checkState1 )
                    {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                        break;
                    }
                    break;
                }

                if( mScanList.get(i).SSID.contains(IPCAM_SSID_RING) && camModule == AddCameraActivity.SPOTCAM_RING)
                {
                    DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);

                    if( confID_Ring == -1 )
                    {
                        confID_Ring = mWifiManager.addNetwork(wifiConfig_Ring);
                        if( confID_Ring == -1)
                        {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("AddCameraFragment09", "confID_Ring = " + confID_Ring);
                            break;
                        }
                    }

                    checkState1 = mWifiManager.enableNetwork(confID_Ring, true);
                    if( !checkState1 )
                    {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                        break;
                    }
                    break;
                }

                if( mScanList.get(i).SSID.contains(IPCAM_SSID_Solo) && camModule == AddCameraActivity.SPOTCAM_SOLO)
                {
                    DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);

                    if( confID_Solo == -1 )
                    {
                        confID_Solo = mWifiManager.addNetwork(wifiConfig_Solo);
                        if( confID_Solo == -1)
                        {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("AddCameraFragment09", "confID_Solo = " + confID_Solo);
                            break;
                        }
                    }

                    checkState1 = mWifiManager.enableNetwork(confID_Solo, true);
                    if( !checkState1 )
                    {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                        break;
                    }
                    break;
                }
            }
        }

        DBLog.d("AddCameraFragment09", "[AddCameraFragment09] - connectToSpotCamWiFi Finish");
    }

    // Polls for up to 30 seconds until the phone is connected to a camera access point.
    class checkSpotCamSSID implements Runnable{
        /**
         * Start time in whole seconds. Truncating both ends makes the timeout fire after 29 to 30
         * real seconds: for example, starting at 1000.9 s gives mSec 1000, and cSec reaches 1030
         * at 1030.0 s.
         */
        private long mSec;
        @Override
        public void run() {

            DBLog.d("AddCameraFragment09", "[AddCameraFragment09] - checkSpotCamSSID.run() Start");
            Calendar localCalendar = Calendar.getInstance();
            mSec = localCalendar.getTimeInMillis() / 1000;
            DBLog.d("AddCameraFragment09", "mSec: " + mSec);

            try {
                // The loop ends on interrupt, on timeout, or by returning once the camera SSID is
                // connected.
                while (!Thread.currentThread().isInterrupted()) {
                    localCalendar = Calendar.getInstance();
                    long cSec = localCalendar.getTimeInMillis() / 1000;

                    DBLog.d("AddCameraFragment09", "mSec: " + mSec + " cSec: " + cSec);

                    // On timeout the dialog text changes to the error message and stays up for one
                    // second. The break then leads to updateConnectionDialog, which dismisses the
                    // dialog.
                    if ((cSec - mSec) >= 30) {
                        showConnectionError();
                        Thread.sleep(1000);
                        break;
                    }

                    // If the fragment has detached, the thread interrupts itself, so the loop
                    // condition ends it on the next pass.
                    if (getActivity() != null) {
                        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (networkInfo.isConnected()) {

                            final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            final android.net.wifi.WifiInfo connectionInfo = wifiManager.getConnectionInfo();

                            DBLog.d("AddCameraFragment09", "connectionInfo.getSSID() " + connectionInfo.getSSID());
                            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                                // Any of the five camera SSID fragments counts here, not only the
                                // one for the selected module.
                                if (connectionInfo.getSSID().contains(IPCAM_SSID_HD) || connectionInfo.getSSID().contains(IPCAM_SSID_HD_Pro) || connectionInfo.getSSID().contains(IPCAM_SSID_Sense) || connectionInfo.getSSID().contains(IPCAM_SSID_Solo) || connectionInfo.getSSID().contains(IPCAM_SSID_RING)) {
                                    DBLog.d("AddCameraFragment09", "before checkUidFormCam ");
                                    checkUidFormCam();
                                    // Returning skips updateConnectionDialog, because
                                    // checkUidFormCam dismisses the dialog itself before moving
                                    // on.
                                    return;
                                }
                            }
                        }
                        // Polls every 500 ms, which comes to roughly 60 checks before the timeout.
                        Thread.sleep(500);
                    } else {
                        Thread.currentThread().interrupt();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during sleep lands here, and the method then falls through to
                // updateConnectionDialog.
                e.printStackTrace();
            }

            // Reached after a timeout, an interrupt or a detach, and in each case the dialog is
            // dismissed.
            updateConnectionDialog();
            DBLog.d("AddCameraFragment09", "[AddCameraFragment09] - checkSpotCamSSID.run() Finish");
        }
    }

    /**
     * Called from the polling thread. It posts to the UI thread because the dialogs and fragment
     * changes must be touched there, and it does nothing if the fragment has detached.
     */
    private void checkUidFormCam()
    {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mConnectDialog.dismiss();

                    goToNextPage();
                }
            });
        }
    }

    /**
     * Dismisses mConnectDialog on the UI thread when the polling thread ends without reaching
     * goToNextPage.
     */
    private void updateConnectionDialog()
    {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mConnectDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only the dialog's text changes here; the dialog stays visible until updateConnectionDialog
     * runs after the one-second sleep.
     */
    private void showConnectionError()
    {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mConnectDialog.setMessage(getString(R.string.add_cam09_page07_text));
                }
            });
        }
    }
}
