/*
 * Moves the phone onto the camera's open setup Wi-Fi network and then hands off to the next setup
 * page. onResume checks location settings on API 23 and above, registers two broadcast receivers
 * and starts a Wi-Fi scan, turning Wi-Fi on first if needed. The scan receiver, or the permission
 * result when coarse location had to be requested, reads the scan list, joins the access point for
 * the chosen camera module through connectToSpotCamWiFi, and starts a checkSpotCamSSID polling
 * thread. That thread watches the connected SSID for up to 30 seconds; on a match, goToNextPage
 * asks AddCameraApi to check the UID and picks the next fragment from the answer. isSetWiFiScan,
 * mScanList, cameraNetworkFailed and myThread carry state between these steps, and onPause removes
 * the receivers and the thread so each resume starts over.
 */
package com.zendelix.pad.addcamera;

import android.Manifest;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

public class AddCameraFragment09 extends Fragment {

    /**
     * Used as the log tag only for the network-state lines written by the polling thread; the
     * other log calls pass literal tags.
     */
    private String TAG = "AddCameraFragment09";
    private LinearLayout mComputerBtn;
    private TextView mClickHereText;
    private WifiManager mWifiManager;
    /**
     * Filled from getScanResults by the scan receiver or by the granted-permission path, and read
     * by connectToSpotCamWiFi. That method reads it without a null check, so it must be set first.
     */
    private List<ScanResult> mScanList;
    /**
     * True while a scan this fragment started has not yet been consumed. It is set just before
     * each startScan and cleared once results are read. The scan receiver ignores broadcasts while
     * it is false, and the enable receiver will not start a second scan while it is true.
     */
    private boolean isSetWiFiScan;
    /**
     * Both receivers are created and registered in onResume, then unregistered and nulled in
     * onPause. A null value therefore means "not registered".
     */
    private BroadcastReceiver mBroadcastRecvWifiEnable = null;
    private BroadcastReceiver mBroadcastRecvWifiScan = null;

    // Camera access point SSIDs
    private String IPCAM_SSID = "IPCAM-AP-null";
    /**
     * These names are matched with contains(), both against scan results and against the joined
     * network's SSID, so a name with extra characters around it still matches.
     */
    private String IPCAM_SSID_HD = "SpotCam-HD";
    private String IPCAM_SSID_HD_Pro = "SpotCam-HD-Pro";
    private String IPCAM_SSID_Sense = "NS-CAM01";
    private String IPCAM_SSID_RING = "SpotCam-Ring";
    private String IPCAM_SSID_Solo = "SpotCam-Solo";

    /**
     * Request code passed to requestPermissions by the scan receiver; onRequestPermissionsResult
     * reacts only to this code.
     */
    private static final int REQUEST_ALL = 0;
    /**
     * Reset to 0 at each onResume. It is set to 1 only by connectToSpotCamWiFi, and the callers
     * read it right after that call to decide whether to start polling.
     */
    private int cameraNetworkFailed = 0;

    private View mView;
    /**
     * mDialog covers the asynchronous UID check in goToNextPage. mConnectDialog below is shown
     * from onStart until polling ends, a connection attempt fails, or the camera network is found.
     */
    private ProgressDialog mDialog;
    private ProgressDialog mConnectDialog;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds at most one polling thread. Any earlier thread is interrupted before a new one is
     * stored, and onPause interrupts it and clears it.
     */
    private Thread myThread = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both dialogs are built here once per view, then shown and dismissed by the lifecycle
        // methods and the polling thread.
        mView = inflater.inflate(R.layout.pad_add_camera_fragment09, container, false);
        mComputerBtn = mView.findViewById(R.id.layout_hasconnected_btn);
        mClickHereText = mView.findViewById(R.id.text_click_here);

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
        super.onDestroyView();
        // Dismissing both dialogs here keeps a dialog that is still showing from outliving the
        // view and leaking its window.
        mConnectDialog.dismiss();
        mDialog.dismiss();
        // Disconnecting and nulling the client makes the next onResume build and connect a fresh
        // one.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnectDialog.setMessage(getString(R.string.dialog_connect_to_spotcam));
        // The message is set again because showConnectionError may have replaced it during an
        // earlier attempt.
        mConnectDialog.show();

        // Listeners are attached on every start; setting a listener replaces the earlier one, so
        // they do not pile up.
        mComputerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });

        mClickHereText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((com.zendelix.pad.addcamera.AddCameraInterface)getActivity()).setFragment(10);
            }
        });

        // The text is built from three strings joined together, and only the middle one becomes a
        // link. For example, if string1 has 10 characters and string2 ends at 18, the span covers
        // characters 10 through 17.
        String string1 = getString(R.string.add_cam11_page08_text);
        String string2 = string1 + getString(R.string.add_cam11_page05_text);
        String string3 = string2 + getString(R.string.add_cam11_page09_text);
        SpannableString spannableString = new SpannableString(string3);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // isAdded guards against a tap arriving after the fragment has left its activity,
                // when getActivity would return null.
                if (isAdded()){
                    ((com.zendelix.pad.addcamera.AddCameraInterface) getActivity()).setFragment(10);
                }
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link as a colored, non-underlined word with no highlight background,
                // instead of the default link style.
                ds.setColor(Color.rgb(72, 178, 211));
                ds.bgColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
                ds.setUnderlineText(false);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the
        // link.
        spannableString.setSpan(clickableSpan, string1.length(), string2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickHereText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        mClickHereText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 23 on, Wi-Fi scan results are tied to location access, so the device's location
        // settings are checked first. On older versions this whole block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The client is built once and reused across resumes until onDestroyView disconnects
            // it and clears it.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                            }
                            @Override
                            public void onConnectionSuspended(int cause) {
                                // A suspended connection is simply reconnected; onConnected does
                                // nothing because the settings check below does not wait for it.
                                mGoogleApiClient.connect();
                            }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        DBLog.d("SetupDebug", "Google Enable Location Service Error : " + connectionResult.getErrorCode());
                    }
                }).build();
                // connect() returns at once and the connection finishes in the background.
                mGoogleApiClient.connect();
            }

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            // setInterval takes milliseconds, so this asks for one fix every 30,000 seconds. The
            // request only serves the settings check and is never used to receive locations.
            long interval = 30000000L;
            locationRequest.setInterval(interval);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Marks location as needed by the app, so the resolution prompt is offered when
            // settings must change.
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Only RESOLUTION_REQUIRED is acted on; every other status, success included,
                    // just lets the scan below go ahead.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // Shows the system prompt to turn on location. Its result goes to the
                            // activity with request code 1; if the intent cannot be sent, the
                            // exception is swallowed and setup goes on without the prompt.
                            status.startResolutionForResult(getActivity(), 1);
                        } catch (IntentSender.SendIntentException ignored) {}
                    }
                }
            });
        }
        // The application context is used so that the WifiManager is not bound to this activity's
        // lifetime.
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Returning here happens before any receiver is registered, so onPause's null checks will
        // skip unregistering.
        if (mWifiManager == null) {
            Toast.makeText(getActivity().getApplicationContext(), "[AddCameraFragment09] No WiFi available on this device.", Toast.LENGTH_LONG).show();
            return;
        }

        // When Wi-Fi is switched on from the else branch at the end of onResume, this receiver
        // starts the first scan once the state reaches ENABLED. The other states are only logged.
        mBroadcastRecvWifiEnable = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (mWifiManager.getWifiState()) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        DBLog.d("SetupDebug", "[AddCameraFragment09] WIFI_STATE_DISABLED");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        DBLog.d("SetupDebug", "[AddCameraFragment09] WIFI_STATE_DISABLING");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        DBLog.d("SetupDebug", "[AddCameraFragment09] WIFI_STATE_ENABLED");
                        // Without this guard, repeated ENABLED broadcasts, or one arriving after
                        // onResume already scanned, would start extra scans.
                        if (!isSetWiFiScan) {
                            DBLog.d("SetupDebug", "[AddCameraFragment09] Scan WiFi.");
                            isSetWiFiScan = true;
                            mWifiManager.startScan();
                        }
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        DBLog.d("SetupDebug", "[AddCameraFragment09] WIFI_STATE_ENABLING");
                        break;
                }
            }
        };
        // This action is a sticky broadcast, so the receiver also gets the current state soon
        // after registering. Because that delivery comes after onResume has set isSetWiFiScan, it
        // does not start a second scan.
        getActivity().registerReceiver(mBroadcastRecvWifiEnable, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // Consumes one scan result per started scan. Depending on the coarse location permission,
        // it either requests the permission or connects and starts polling.
        mBroadcastRecvWifiScan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DBLog.d("SetupDebug", "[AddCameraFragment09] mBroadcastRecvWifiScan onReceive");
                DBLog.d("SetupDebug", "[AddCameraFragment09] Scan WiFi finish.");
                DBLog.d("SetupDebug", "[AddCameraFragment09] isSetWiFiScan = " + isSetWiFiScan);
                String action = intent.getAction();
                DBLog.d("SetupDebug", "[AddCameraFragment09] getAction = " + action);
                // Results of scans this fragment did not start, or already consumed, are ignored.
                if (isSetWiFiScan) {
                    List<String> permissionNeeded = new ArrayList<>();
                    // Coarse location is the only permission checked before reading scan results.
                    boolean checkCoarseLocation = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
                    if (checkCoarseLocation) {
                        permissionNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }

                    if (!permissionNeeded.isEmpty()) {
                        DBLog.d("SetupDebug", "[AddCameraFragment09] permissionList.isNotEmpty");
                        String[] array = permissionNeeded.toArray(new String[permissionNeeded.size()]);
                        // Calling the fragment's requestPermissions sends the answer to this
                        // fragment's onRequestPermissionsResult, which then does the connect step.
                        // isSetWiFiScan stays true until then.
                        requestPermissions(array, REQUEST_ALL);
                    } else {
                        DBLog.d("SetupDebug", "[AddCameraFragment09] permissionList.isEmpty");
                        // Cleared before anything else, so later scan broadcasts, including ones
                        // from other apps, do not repeat the connect step.
                        isSetWiFiScan = false;
                        mScanList = mWifiManager.getScanResults();
                        for (int i = 0, listSize = mScanList.size(); i < listSize; i++) {
                            DBLog.d("SetupDebug", "[AddCameraFragment09] (mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                        }
                        if (mScanList.isEmpty()) {
                            DBLog.d("SetupDebug", "[AddCameraFragment09] mScanList is empty!!");
                        }

                        connectToSpotCamWiFi();
                        DBLog.d("SetupDebug", "[AddCameraFragment09] (cameraNetworkFailed = " + cameraNetworkFailed);
                        // cameraNetworkFailed is 1 only when adding or enabling the camera network failed,
                        // and in that case the connect dialog is already dismissed. When no scan
                        // result matches the module it stays 0, so polling still runs and ends in
                        // the 30-second timeout.
                        if (cameraNetworkFailed != 1) {
                            Runnable checkSpotCamSSId = new checkSpotCamSSID();
                            // Interrupting the old poller first keeps only one polling thread
                            // running, so the dialog is not dismissed twice.
                            if (myThread != null) {
                                myThread.interrupt();
                            }
                            myThread = new Thread(checkSpotCamSSId);
                            myThread.start();
                        }
                    }
                }
            }
        };
        // Both receivers are registered before startScan below, so the result broadcast of that
        // scan cannot be missed.
        getActivity().registerReceiver(mBroadcastRecvWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Reset for each new attempt, since a paused attempt may have left either value set.
        cameraNetworkFailed = 0;
        isSetWiFiScan = false;
        // If Wi-Fi is already on, the scan starts now. Otherwise Wi-Fi is switched on and the
        // enable receiver starts the scan when the state reaches ENABLED.
        if (mWifiManager.isWifiEnabled()) {
            DBLog.d("SetupDebug", "[AddCameraFragment09] Wifi is enabled.");
            DBLog.d("SetupDebug", "[AddCameraFragment09] Scan WiFi.");
            isSetWiFiScan = true;
            mWifiManager.startScan();
        }
        else {
            DBLog.d("SetupDebug", "[AddCameraFragment09] Wifi is enabling.");
            mWifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by the scan receiver is handled.
        switch (requestCode) {
            case REQUEST_ALL:
                DBLog.d("SetupDebug", "[AddCameraFragment09] String size" + permissions.length);
                boolean allowed = true;
                // Any single denial makes allowed false. If the request was cut short and the
                // arrays are empty, the loop does not run and allowed stays true.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allowed = false;
                    }
                }

                // Same steps as the granted branch of the scan receiver; the two must be kept in
                // step when either changes.
                if (allowed) {
                    isSetWiFiScan = false;
                    mScanList = mWifiManager.getScanResults();
                    for (int i = 0, listSize = mScanList.size(); i < listSize; i++) {
                        DBLog.d("SetupDebug", "[AddCameraFragment09] (mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    }
                    if (mScanList.isEmpty()) {
                        DBLog.d("SetupDebug", "[AddCameraFragment09] mScanList is empty!!");
                    }

                    connectToSpotCamWiFi();
                    DBLog.d("SetupDebug", "[AddCameraFragment09] (cameraNetworkFailed = " + cameraNetworkFailed);
                    if (cameraNetworkFailed != 1) {
                        Runnable checkSpotCamSSId = new checkSpotCamSSID();
                        if (myThread != null) {
                            myThread.interrupt();
                        }
                        myThread = new Thread(checkSpotCamSSId);
                        myThread.start();
                    }
                } else {
                    // A denial ends the whole setup activity, not just this page.
                    Toast.makeText(getActivity(), "[AddCameraFragment09] Some requested permission denied", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts a new scan, which starts a new polling thread.
        if (myThread != null) {
            // An interrupted poller skips its closing dismiss, as its own comment notes.
            myThread.interrupt();
            myThread = null;
        }
        if (mBroadcastRecvWifiEnable != null) {
            // Unregistering uses the same activity the receivers were registered on in onResume.
            getActivity().unregisterReceiver(mBroadcastRecvWifiEnable);
            mBroadcastRecvWifiEnable = null;
        }
        if (mBroadcastRecvWifiScan != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiScan);
            mBroadcastRecvWifiScan = null;
        }
    }

    /**
     * Reads the currently joined SSID. If it contains any camera name, it asks the camera to check
     * the UID and then moves to page 12, 13, 14 or 11 depending on the result. If it contains
     * none, or the check fails, it goes straight to page 11.
     */
    private void goToNextPage() {
        String appName = getCurrentSsid();
        DBLog.d("SetupDebug", "[Add09] goToNextPage - appName : " + appName);
        // Assumes the application object is a MySpotCamGlobalVariable; the cast fails otherwise.
        String myUid = ((MySpotCamGlobalVariable) getActivity().getApplicationContext()).getMyUid();
        // getSSID returns the name wrapped in double quotes, so contains() is used rather than
        // equals. The empty string from getCurrentSsid matches none of these names.
        if (appName.contains(IPCAM_SSID) || appName.contains(IPCAM_SSID_HD) || appName.contains(IPCAM_SSID_HD_Pro) || appName.contains(IPCAM_SSID_Sense) || appName.contains(IPCAM_SSID_Solo) || appName.contains(IPCAM_SSID_RING)) {
            // Shown while the asynchronous UID check runs; every outcome handled below dismisses
            // it.
            mDialog.show();
            DBLog.d("SetupDebug", "[Add09] mDialog show:");
            AddCameraApi mAddCamApi = new AddCameraApi();
            mAddCamApi.checkUidFromIpcam(myUid, ((AddCameraInterface) getActivity()).getCamModule(), new AddCameraApi.AddCameraAPICallback<Integer>() {
                @Override
                public void onComplete(Integer checkUidResult) {
                    DBLog.d("SetupDebug", "[Add09] checkUidFromIpcam checkUidResult:" + checkUidResult.intValue());
                    mDialog.dismiss();
                    if (checkUidResult.intValue() == AddCameraApi.SETUP_ERR_UID_CONFLICT) {
                        ((AddCameraInterface) getActivity()).setFragment(12);
                    }
                    else if (checkUidResult.intValue() == AddCameraApi.SETUP_ERR_UID_EMPTY) {
                        ((AddCameraInterface) getActivity()).setFragment(14);
                    }
                    else if (checkUidResult.intValue() == AddCameraApi.SETUP_ERR_UID_THESAME) {
                        // A matching UID leads to page 13 in add mode and to page 14 otherwise,
                        // the same page as an empty UID.
                        if (((AddCameraInterface) getActivity()).getAddMode()) {
                            ((AddCameraInterface) getActivity()).setFragment(13);
                        }
                        else {
                            ((AddCameraInterface) getActivity()).setFragment(14);
                        }
                    }
                    else {
                        ((AddCameraInterface) getActivity()).setFragment(11);
                    }
                }

                @Override
                public void onFail() {
                    mDialog.dismiss();
                    DBLog.d("SetupDebug", "[Add09] checkUidFromIpcam fail:");
                    ((AddCameraInterface) getActivity()).setFragment(11);
                }
                @Override
                public void onFail(int errorInfoID) {}
            });
        }
        else {
            ((AddCameraInterface) getActivity()).setFragment(11);
        }
    }

    /**
     * Returns either an empty string or a non-empty SSID, never null, so callers can call
     * contains() on the result directly.
     */
    private String getCurrentSsid() {
        String appName = "";
        ConnectivityManager connectManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The SSID is read only while the Wi-Fi network reports connected, so a network that is
        // still associating yields an empty string.
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            DBLog.d("SetupDebug", "[Add09] WiFi network is networkInfo.isConnected");
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                DBLog.d("SetupDebug", "[Add09] connectionInfo.getSSID()" + connectionInfo.getSSID());
                appName = connectionInfo.getSSID();
            }
        }
        DBLog.d("SetupDebug", "[Add09] getCurrentSsid:" + appName);
        return appName;
    }

    /**
     * Joins the camera's open access point for the current module, reusing a saved network id when
     * one exists instead of adding a duplicate. mScanList must be filled beforehand. On failure it
     * sets cameraNetworkFailed to 1 and dismisses the connect dialog; if nothing in the scan matches, it
     * changes neither.
     */
    private void connectToSpotCamWiFi() {
        DBLog.d("SetupDebug", "[AddCameraFragment09] - connectToSpotCamWiFi Start");
        // Each configuration describes an open network (KeyMgmt.NONE). The SSID is wrapped in
        // double quotes because WifiConfiguration expects a text name in quotes.
        WifiConfiguration wifiConfig_HD = new WifiConfiguration();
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

        // Saved networks are searched first so that an existing network id is reused and no
        // duplicate entry is added.
        List<WifiConfiguration> nowSavedList = mWifiManager.getConfiguredNetworks();

        // -1 means "no saved entry", which is also the value addNetwork returns on failure, so one
        // check covers both cases.
        int confID_HD_Pro = -1;
        int confID_HD = - 1;
        int confID_Sense = - 1;
        int confID_Ring = - 1;
        int confID_Solo = - 1;

        int listSize = nowSavedList.size();
        for (int i = 0; i < listSize; i++) {
            DBLog.d("AddCameraFragment09", "getConfiguredNetworks nowSavedList[" + i + "] = " + nowSavedList.get(i).SSID);
            // A saved "SpotCam-HD-Pro" entry also contains "SpotCam-HD", so the HD test skips it.
            // When several saved entries match, the last one in the list wins.
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD_Pro)) {
                confID_HD_Pro = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-HD-Pro has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD) && !nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD_Pro)) {
                confID_HD = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-HD has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_Sense)) {
                confID_Sense = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "NS-CAM01 has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_RING)) {
                confID_Ring = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-Ring has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_Solo)) {
                confID_Solo = nowSavedList.get(i).networkId;
                DBLog.d("AddCameraFragment09", "SpotCam-Solo has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
        }

        // At most one scan entry is acted on: the first one whose name fits the current module.
        // Every branch ends with break, success or failure.
        int scanSize = mScanList.size();
        // The module decides which name is looked for. For example, with module SPOTCAM_SOLO only
        // entries containing IPCAM_SSID_Solo are used, even if other camera networks are visible.
        int module = ((AddCameraInterface) getActivity()).getCamModule();
        for (int i = 0; i < scanSize; i++) {
            // Scan entries can have a null SSID, and calling contains() on one would throw.
            if (mScanList.get(i).SSID == null){
                continue;
            }

            if (mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro) && module == AddCameraActivity.SPOTCAM_HD_PRO ) {
                DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                // A saved id is reused; otherwise the network is added. Failing to add it ends the
                // search with the flag set and the dialog dismissed.
                if (confID_HD_Pro == -1) {
                    confID_HD_Pro = mWifiManager.addNetwork(wifiConfig_HD_Pro);
                    if (confID_HD_Pro == -1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "confID_HD_Pro = " + confID_HD_Pro);
                        break;
                    }
                }
                // The second argument true makes the device drop its other networks so it joins
                // this one.
                boolean checkState2 = mWifiManager.enableNetwork(confID_HD_Pro, true);
                if (!checkState2) {
                    cameraNetworkFailed = 1;
                    mConnectDialog.dismiss();
                    DBLog.d("AddCameraFragment09", "checkState2 = " + checkState2);
                }
                // A failed enable also ends the search; later matching entries are not tried.
                break;
            }

            // The HD_Pro exclusion stops a "-Pro" access point from being joined as the plain HD
            // model.
            if (mScanList.get(i).SSID.contains(IPCAM_SSID_HD) && !mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro) && module == AddCameraActivity.SPOTCAM_HD ) {
                DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                if (confID_HD == -1) {
                    confID_HD = mWifiManager.addNetwork(wifiConfig_HD);
                    if (confID_HD == -1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "confID_HD = " + confID_HD);
                        break;
                    }
                }
                boolean checkState1 = mWifiManager.enableNetwork(confID_HD, true);
                if (!checkState1) {
                    cameraNetworkFailed = 1;
                    mConnectDialog.dismiss();
                    DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                }
                break;
            }

            // The same access point name serves both the SENSE and SENSE_PRO modules.
            if (mScanList.get(i).SSID.contains(IPCAM_SSID_Sense) && (module == AddCameraActivity.SPOTCAM_SENSE || module == AddCameraActivity.SPOTCAM_SENSE_PRO)) {
                DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                if (confID_Sense == -1) {
                    confID_Sense = mWifiManager.addNetwork(wifiConfig_Sense);
                    if (confID_Sense == -1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "confID_Sense = " + confID_Sense);
                        break;
                    }
                }
                boolean checkState1 = mWifiManager.enableNetwork(confID_Sense, true);
                if (!checkState1) {
                    cameraNetworkFailed = 1;
                    mConnectDialog.dismiss();
                    DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                }
                break;
            }

            if (mScanList.get(i).SSID.contains(IPCAM_SSID_RING) && module == AddCameraActivity.SPOTCAM_RING) {
                DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                if (confID_Ring == -1) {
                    confID_Ring = mWifiManager.addNetwork(wifiConfig_Ring);
                    if (confID_Ring == -1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "confID_Ring = " + confID_Ring);
                        break;
                    }
                }
                boolean checkState1 = mWifiManager.enableNetwork(confID_Ring, true);
                if (!checkState1) {
                    cameraNetworkFailed = 1;
                    mConnectDialog.dismiss();
                    DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                }
                break;
            }

            if (mScanList.get(i).SSID.contains(IPCAM_SSID_Solo) && module == AddCameraActivity.SPOTCAM_SOLO) {
                DBLog.d("AddCameraFragment09", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                if (confID_Solo == -1) {
                    confID_Solo = mWifiManager.addNetwork(wifiConfig_Solo);
                    if (confID_Solo == -1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("AddCameraFragment09", "confID_Solo = " + confID_Solo);
                        break;
                    }
                }
                boolean checkState1 = mWifiManager.enableNetwork(confID_Solo, true);
                if (!checkState1) {
                    cameraNetworkFailed = 1;
                    mConnectDialog.dismiss();
                    DBLog.d("AddCameraFragment09", "checkState1 = " + checkState1);
                }
                break;
            }
        }
        DBLog.d("AddCameraFragment09", "[AddCameraFragment09] - connectToSpotCamWiFi Finish");
    }

    /**
     * Runs on a background thread started after connectToSpotCamWiFi. Every 500 ms it checks
     * whether the phone has joined a camera network, for at most 30 seconds, and it stops early
     * when interrupted or when the fragment loses its activity.
     */
    class checkSpotCamSSID implements Runnable {
        /**
         * Start time in whole seconds, set when run() begins.
         */
        private long mSec;

        @Override
        public void run() {
            DBLog.d("AddCameraFragment09", "[AddCameraFragment09] - checkSpotCamSSID.run() Start");
            Calendar calendar = Calendar.getInstance();
            // Integer division drops the milliseconds, so the timeout can fire before a full 30
            // seconds. For example, a start at 100.9 s gives mSec 100, and at 130.0 s cSec is 130,
            // so the difference of 30 fires after about 29.1 s.
            mSec = calendar.getTimeInMillis() / 1000;
            DBLog.d("AddCameraFragment09", "mSec: " + mSec);
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    calendar = Calendar.getInstance();
                    long cSec = calendar.getTimeInMillis() / 1000;
                    DBLog.d("AddCameraFragment09", "mSec: " + mSec + " cSec: " + cSec);

                    // On timeout the dialog first switches to the error text, stays for about a
                    // second, and is then dismissed by updateConnectionDialog after the loop.
                    if (cSec - mSec >= 30) {
                        showConnectionError();
                        Thread.sleep(1000);
                        break;
                    }
                    // Read on every pass because the fragment can be detached while this thread
                    // runs.
                    Activity activity = getActivity();
                    if (activity != null) {
                        ConnectivityManager connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobileNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        DBLog.d(TAG, "NETDEBUG mobileNetworkInfo.isConnected():" + mobileNetworkInfo.isConnected());
                        DBLog.d(TAG, "NETDEBUG networkInfo.isConnected():" + networkInfo.isConnected());
                        if (networkInfo.isConnected()) {
                            final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            DBLog.d("AddCameraFragment09", "connectionInfo.getSSID() " + connectionInfo.getSSID());
                            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                                // A match on any of these names ends polling, whichever module was
                                // chosen.
                                if (connectionInfo.getSSID().contains(IPCAM_SSID_HD) || connectionInfo.getSSID().contains(IPCAM_SSID_HD_Pro) || connectionInfo.getSSID().contains(IPCAM_SSID_Sense) || connectionInfo.getSSID().contains(IPCAM_SSID_Solo) || connectionInfo.getSSID().contains(IPCAM_SSID_RING)) {
                                    DBLog.d("AddCameraFragment09", "before checkUidFormCam ");
                                    // Returning here skips the dismiss after the loop, because
                                    // checkUidFormCam dismisses the dialog itself on the UI
                                    // thread.
                                    checkUidFormCam();
                                    return;
                                }
                            }
                        }
                        // Sleep throws InterruptedException if the thread is interrupted during
                        // the pause, which ends the loop through the catch below.
                        Thread.sleep(500);
                    } else {
                        // The fragment has been detached. Interrupting ends the loop at the next
                        // check, and the dialog update afterwards is skipped.
                        Thread.currentThread().interrupt();
                    }
                }
            } catch (InterruptedException e) {
                // Sleeping clears the interrupt flag when it throws, so the flag is set again;
                // that makes the check below skip the dismiss.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            // An interrupted poll was replaced or paused and leaves the dialog to the next one.
            if (!Thread.currentThread().isInterrupted()) {
                updateConnectionDialog();
            }
            DBLog.d("AddCameraFragment09", "[AddCameraFragment09] - checkSpotCamSSID.run() Finish");
        }
    }

    /**
     * Dialogs and page changes must run on the main thread, so the dismiss and goToNextPage are
     * posted to it. Nothing happens if the fragment has already been detached.
     */
    private void checkUidFormCam() {
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConnectDialog.dismiss();
                    goToNextPage();
                }
            });
        }
    }

    /**
     * Dismisses the connect dialog on the main thread at the end of a poll that was not
     * interrupted. It does nothing once the fragment has lost its activity.
     */
    private void updateConnectionDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConnectDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only replaces the connect dialog's text with an error message; the dialog stays open until
     * updateConnectionDialog closes it.
     */
    private void showConnectionError() {
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConnectDialog.setMessage(getString(R.string.add_cam09_page07_text));
                }
            });
        }
    }

}
