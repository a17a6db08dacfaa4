/*
 * Runs the add-camera page that puts the phone on a camera's own Wi-Fi hotspot and then checks the
 * camera's UID. onResume registers two receivers and starts a Wi-Fi scan, turning Wi-Fi on first
 * if it is off. When the scan results arrive, connectToSpotCamWiFi joins the first camera hotspot
 * in the list, and a checkSpotCamSSID thread polls the connected SSID for up to 30 seconds. Once a
 * camera SSID appears, the UID check runs through AddCameraApi, and the activity, cast to
 * AddCameraInterface, is told which page to show from the result. A button repeats the check by
 * hand, a link jumps to page 10, and onPause stops the thread and the receivers.
 */
package com.zendelix.pad.addcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.AddCameraApi;

import java.util.Calendar;
import java.util.List;

/**
 * The six hotspot names are matched with contains, never equals. SSIDs from the platform usually
 * come wrapped in double quotes, and a saved or scanned name can carry extra text, so an exact
 * comparison would miss them.
 */
public class AddCameraFragment11 extends Fragment {
    /**
     * Log tag used by getCurrentSsid and goToNextPage; the other log calls use "Debug" or
     * "DevDebug" instead.
     */
    private String TAG = "AddCameraFragment11";
    private View mView;
    private LinearLayout mOkdBtn;
    private TextView mClickHereText;
    /**
     * mDialog covers the UID check; mConnectDialog covers joining the hotspot and the SSID
     * polling. Both are built in onCreateView, so any method that touches them assumes the view
     * has been created.
     */
    private ProgressDialog mDialog;
    private ProgressDialog mConnectDialog;

    /**
     * This name is only checked in the button handler and goToNextPage; connectToSpotCamWiFi and
     * the polling thread look for the other five names only.
     */
    private String IPCAM_SSID = "IPCAM-AP-null";
    /**
     * Every "SpotCam-HD-Pro" name also contains this one, so any code that tests both must try
     * HD-Pro first or exclude it, as connectToSpotCamWiFi does.
     */
    private String IPCAM_SSID_HD = "SpotCam-HD";
    private String IPCAM_SSID_HD_Pro = "SpotCam-HD-Pro";
    private String IPCAM_SSID_Sense = "NS-CAM01";
    private String IPCAM_SSID_RING = "SpotCam-Ring";
    private String IPCAM_SSID_Solo = "SpotCam-Solo";
    /**
     * Fetched in onResume and read later by both receivers and by connectToSpotCamWiFi; if it is
     * null, onResume returns early and none of them is set up.
     */
    private WifiManager mWifiManager;
    /**
     * Filled by the scan receiver just before connectToSpotCamWiFi reads it, so it always holds
     * the results of the scan that triggered that call.
     */
    private List<ScanResult> mScanList;
    /**
     * True only while this fragment is waiting for a scan it started itself. The scan receiver
     * clears it, so results from scans this page did not request, or a second broadcast, do not
     * start another connect attempt and another polling thread.
     */
    private boolean isSetWiFiScan;
    /**
     * Set to 1 when adding or enabling a camera network fails. It is set back to 0 before each
     * connect attempt, so a failure skips the checkSpotCamSSID watcher only for that scan.
     */
    private int cameraNetworkFailed = 0;
    /**
     * The one polling thread started after a successful connect attempt; onPause interrupts it and
     * drops the reference.
     */
    private Thread mCheckThread;

    /**
     * Both receivers are created and registered in onResume and unregistered and nulled in
     * onPause. The null checks there keep onPause from unregistering receivers that were never
     * registered.
     */
    private BroadcastReceiver mBroadcastRecvWifiEnable = null;
    private BroadcastReceiver mBroadcastRecvWifiScan = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and builds both progress dialogs once per view, because the
        // lifecycle methods after this one only show, dismiss or change the message of these
        // objects.
        mView = inflater.inflate(R.layout.pad_add_camera_fragment11, container, false);

        mOkdBtn = (LinearLayout) mView.findViewById(R.id.layout_hasconnected_btn);
        mClickHereText = (TextView) mView.findViewById(R.id.text_click_here);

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Both dialogs are dismissed before the view goes away, so neither stays on screen after
        // the fragment's view is gone.
        mDialog.dismiss();
        mConnectDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message is reset on every start because showConnectionError may have replaced it
        // with the error text during an earlier visit.
        mConnectDialog.setMessage(getString(R.string.dialog_connect_to_spotcam));
        // The connect dialog is shown before any scan starts. It is closed by a failed add or
        // enable in connectToSpotCamWiFi, by checkUidFormCam when a camera SSID appears, or by
        // updateConnectionDialog when the polling thread ends.
        mConnectDialog.show();
        mOkdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentSsid();
                // The app-wide UID from the application object is what checkUidFromIpcam receives
                // as its key argument.
                String AES_KEY = ((MySpotCamGlobalVariable) getActivity().getApplicationContext()).getMyUid();

                // Only the six hotspot names start the UID check from the button. With any
                // other SSID, including an empty one when Wi-Fi is not connected, the click does
                // nothing.
                if (getCurrentSsid().contains(IPCAM_SSID) || getCurrentSsid().contains(IPCAM_SSID_HD) || getCurrentSsid().contains(IPCAM_SSID_HD_Pro)
                        || getCurrentSsid().contains(IPCAM_SSID_Sense) || getCurrentSsid().contains(IPCAM_SSID_Solo) || getCurrentSsid().contains(IPCAM_SSID_RING)) {
                    mDialog.show();
                    AddCameraApi mAddCameraApi = new AddCameraApi();
                    // The result code picks the next page: UID conflict leads to 12, empty UID to
                    // 14 and same UID to 13, and any other value reloads page 11. goToNextPage
                    // maps the codes the same way.
                    mAddCameraApi.checkUidFromIpcam(AES_KEY, ((AddCameraInterface) getActivity()).getCamModule(), new AddCameraApi.AddCameraAPICallback<Integer>() {
                        @Override
                        public void onComplete(Integer checkUidResult) {
                            mDialog.dismiss();
                            DBLog.d("Debug", "checkUidResult:" + checkUidResult);
                            if (checkUidResult == AddCameraApi.SETUP_ERR_UID_CONFLICT) {
                                ((AddCameraInterface) getActivity()).setFragment(12);
                            } else if (checkUidResult == AddCameraApi.SETUP_ERR_UID_EMPTY) {
                                ((AddCameraInterface) getActivity()).setFragment(14);
                            } else if (checkUidResult == AddCameraApi.SETUP_ERR_UID_THESAME) {
                                ((AddCameraInterface) getActivity()).setFragment(13);
                            } else {
                                ((AddCameraInterface) getActivity()).setFragment(11);
                            }
                        }

                        @Override
                        public void onFail(int status) {
                        }

                        @Override
                        public void onFail() {
                            // On this failure only the wait dialog closes, and the user stays on
                            // this page and can press the button again.
                            mDialog.dismiss();
                        }
                    });
                }
            }
        });

        // Tapping anywhere on the text view jumps to page 10, not only the coloured span.
        mClickHereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(10);
            }
        });

        String add_cam11_page08_text = getString(R.string.add_cam11_page08_text);
        String add_cam11_page05_text = getString(R.string.add_cam11_page05_text);
        String add_cam11_page09_text = getString(R.string.add_cam11_page09_text);
        // The three strings are joined into one text so that only the middle one can be turned
        // into a link by character offsets.
        String mTextStr = add_cam11_page08_text + add_cam11_page05_text + add_cam11_page09_text;

        SpannableString mSS = new SpannableString(mTextStr);
        ClickableSpan mClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // isAdded guards against a click arriving after the fragment has been detached,
                // when getActivity would give null and the cast would fail.
                if (isAdded())
                    ((AddCameraInterface) getActivity()).setFragment(10);
            }

            // Set text character style when the text is clickable
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link gets a fixed colour of RGB 72, 178, 211, a transparent background and
                // no underline, so it differs from the rest of the text by colour only.
                ds.setColor(Color.rgb(72, 178, 211));
                ds.bgColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
                ds.setUnderlineText(false);
            }
        };
        // The span covers only the middle string. For example, if page08 is 10 characters and
        // page05 is 4, the span runs from index 10 to 14, which is exactly the page05 text.
        mSS.setSpan(mClickableSpan, add_cam11_page08_text.length(), add_cam11_page08_text.length() + add_cam11_page05_text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickHereText.setText(mSS);
        //clickable must be set, or it still can't click the text
        mClickHereText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The application context is used for the Wi-Fi service, so the manager is not tied to the
        // activity's lifetime.
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            Toast.makeText(getActivity().getApplicationContext(), "No WiFi available on this device.", Toast.LENGTH_LONG).show();
            // Returning here leaves both receiver fields null, which onPause relies on to skip
            // unregistering.
            return;
        }

        // 監聽WiFi開啟或關閉
        mBroadcastRecvWifiEnable = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DBLog.d("Debug", "mBroadcastRecvWifiEnable onReceive");
                // Only the enabled state does any work; the other three states are just logged. A
                // scan starts here only if none is pending, which covers the path where onResume
                // turned Wi-Fi on instead of scanning.
                switch (mWifiManager.getWifiState()) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        DBLog.d("Debug", "WIFI_STATE_ENABLED");
                        if (isSetWiFiScan == false) {
                            DBLog.d("Debug", "Scan WiFi.");
                            isSetWiFiScan = true;
                            mWifiManager.startScan();
                        }
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        DBLog.d("Debug", "WIFI_STATE_ENABLING");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        DBLog.d("Debug", "WIFI_STATE_DISABLED");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        DBLog.d("Debug", "WIFI_STATE_DISABLING");
                        break;
                }
            }
        };
        getActivity().registerReceiver(mBroadcastRecvWifiEnable, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // 監聽Scan WiFi完成，取得並顯示附近可用的WiFi SSID
        mBroadcastRecvWifiScan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DBLog.d("Debug", "mBroadcastRecvWifiScan onReceive");
                DBLog.d("Debug", "Scan WiFi finish.");
                DBLog.d("Debug", "isSetWiFiScan = " + isSetWiFiScan);
                // Clearing the flag first makes this body run once per requested scan, even if
                // more scan-result broadcasts follow.
                if (isSetWiFiScan) {
                    isSetWiFiScan = false;
                    mScanList = mWifiManager.getScanResults();
                    int size = mScanList.size();
                    for (int i = 0; i < size; i++) {
                        DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    }
                    // The failure flag is reset before each attempt, so a failure from an earlier
                    // scan cannot block the polling thread for this one.
                    cameraNetworkFailed = 0;
                    // This runs on the main thread, so connectToSpotCamWiFi has finished, and
                    // cameraNetworkFailed is final, by the time the next line reads it.
                    connectToSpotCamWiFi();
                    // The polling thread starts after a successful add and enable, and also when
                    // no camera hotspot was in the scan at all. In that case it simply polls until
                    // the 30-second timeout shows the error text.
                    if (cameraNetworkFailed != 1) {
                        Runnable checkSpotCamSSID = new checkSpotCamSSID();
                        mCheckThread = new Thread(checkSpotCamSSID);
                        mCheckThread.start();
                    }
                }
            }
        };
        getActivity().registerReceiver(mBroadcastRecvWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Start to scan WiFi if WiFi is on
        isSetWiFiScan = false;
        if (mWifiManager.isWifiEnabled()) {
            DBLog.d("Debug", "Wifi is enabled.");
            DBLog.d("Debug", "Scan WiFi.");
            isSetWiFiScan = true;
            mWifiManager.startScan();
        } else {
            DBLog.d("Debug", "Wifi is enabling.");
            // No scan is started here; the Wi-Fi state receiver starts it once the state reaches
            // enabled.
            mWifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCheckThread != null) {
            // Interrupting ends the polling loop, either at its loop check or by breaking a sleep.
            // The thread then still reaches updateConnectionDialog, which does nothing once the
            // activity is gone.
            mCheckThread.interrupt();
            mCheckThread = null;
        }
        if (mBroadcastRecvWifiEnable != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiEnable);
            mBroadcastRecvWifiEnable = null;
        }
        if (mBroadcastRecvWifiScan != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiScan);
            mBroadcastRecvWifiScan = null;
        }
    }

    private String getCurrentSsid() {
        DBLog.d(TAG, "[getCurrentSsid] - getCurrentSsid Start");
        // Stays empty unless the Wi-Fi network reports connected and the connection info has a
        // non-empty SSID. Callers then match no hotspot name and treat the phone as off the camera
        // network.
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            DBLog.d(TAG, "[getCurrentSsid] - WiFi network is connected");
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                DBLog.d("Debug", "[getCurrentSsid] - connectionInfo.getSSID()" + connectionInfo.getSSID());
                // The value is stored as returned, usually with surrounding quotes such as
                // "\"SpotCam-HD\"", which is why callers compare with contains.
                ssid = connectionInfo.getSSID();
            }
        }
        DBLog.d(TAG, "[getCurrentSsid] - Current SSID = " + ssid);
        DBLog.d(TAG, "[getCurrentSsid] - getCurrentSsid Finish");
        return ssid;
    }

    /**
     * Joins the first camera hotspot found in mScanList, in scan order. A network already saved on
     * the device is reused; otherwise an open one is added. On failure it sets cameraNetworkFailed and
     * dismisses the connect dialog.
     */
    private void connectToSpotCamWiFi() {
        // Each camera model has its own network id, with -1 meaning not known yet. That matches
        // addNetwork's failure value, so one check covers both "not saved" and "add failed".
        int confID_HD, confID_HD_Pro, confID_Sense, confID_Ring, confID_Solo;
        boolean checkState1;
        DBLog.d("Debug", "[AddCameraFragment11] - connectToSpotCamWiFi Start");
        // Each configuration is an open network with no key management, named with the SSID in
        // double quotes as the platform expects for plain-text names.
        WifiConfiguration wifiConfig_HD = new WifiConfiguration();
        wifiConfig_HD.SSID = "\"" + IPCAM_SSID_HD + "\"";
        wifiConfig_HD.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_HD.SSID = " + wifiConfig_HD.SSID);

        WifiConfiguration wifiConfig_HD_Pro = new WifiConfiguration();
        wifiConfig_HD_Pro.SSID = "\"" + IPCAM_SSID_HD_Pro + "\"";
        wifiConfig_HD_Pro.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_HD_Pro.SSID = " + wifiConfig_HD_Pro.SSID);

        WifiConfiguration wifiConfig_Sense = new WifiConfiguration();
        wifiConfig_Sense.SSID = "\"" + IPCAM_SSID_Sense + "\"";
        wifiConfig_Sense.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_Sense.SSID = " + wifiConfig_Sense.SSID);

        WifiConfiguration wifiConfig_Ring = new WifiConfiguration();
        wifiConfig_Ring.SSID = "\"" + IPCAM_SSID_RING + "\"";
        wifiConfig_Ring.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_Ring.SSID = " + wifiConfig_Ring.SSID);

        WifiConfiguration wifiConfig_Solo = new WifiConfiguration();
        wifiConfig_Solo.SSID = "\"" + IPCAM_SSID_Solo + "\"";
        wifiConfig_Solo.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_Solo.SSID = " + wifiConfig_Solo.SSID);

        confID_HD = -1;
        confID_HD_Pro = -1;
        confID_Sense = -1;
        confID_Ring = -1;
        confID_Solo = -1;

        // The saved-network scan runs first so that a hotspot the device already knows is reused
        // by id instead of being added again.
        List<WifiConfiguration> nowSavedList = mWifiManager.getConfiguredNetworks();
        int SAVED_SIZE = nowSavedList.size();
        for (int i = 0; i < SAVED_SIZE; i++) {
            DBLog.d("DevDebug", "getConfiguredNetworks nowSavedList[" + i + "] = " + nowSavedList.get(i).SSID);
            // If several saved entries match the same name, each one overwrites the id, so the
            // last match in the list wins.
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD_Pro)) {
                confID_HD_Pro = nowSavedList.get(i).networkId;
                DBLog.d("DevDebug", "SpotCam-HD-Pro has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            // "SpotCam-HD-Pro" also contains "SpotCam-HD", so exclude it here
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD) && !nowSavedList.get(i).SSID.contains(IPCAM_SSID_HD_Pro)) {
                confID_HD = nowSavedList.get(i).networkId;
                DBLog.d("DevDebug", "SpotCam-HD has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_Sense)) {
                confID_Sense = nowSavedList.get(i).networkId;
                DBLog.d("DevDebug", "NS-CAM01 has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_RING)) {
                confID_Ring = nowSavedList.get(i).networkId;
                DBLog.d("DevDebug", "SpotCam-Ring has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
            if (nowSavedList.get(i).SSID.contains(IPCAM_SSID_Solo)) {
                confID_Solo = nowSavedList.get(i).networkId;
                DBLog.d("DevDebug", "SpotCam-Solo has existed!! networkId = " + nowSavedList.get(i).networkId);
            }
        }

        boolean checkState2;
        // Scan entries are tested in list order, and the loop breaks on the first entry that
        // matches any camera name, whether the connection succeeds or fails. At most one hotspot
        // is tried per scan.
        int size = mScanList.size();
        for (int i = 0; i < size; i++) {
            if (mScanList.get(i).SSID != null) {
                // HD-Pro is tested before HD on each entry. A scanned "SpotCam-HD-Pro" therefore
                // takes this branch and never reaches the HD branch below, whose name it also
                // contains.
                if (mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro)) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if (confID_HD_Pro == -1) {
                        confID_HD_Pro = mWifiManager.addNetwork(wifiConfig_HD_Pro);
                        if (confID_HD_Pro == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_HD_Pro = " + confID_HD_Pro);
                            break;
                        }
                    }
                    // Passing true asks the platform to disable the other saved networks so that
                    // the phone moves onto this hotspot.
                    checkState2 = mWifiManager.enableNetwork(confID_HD_Pro, true);
                    if (checkState2 == false) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState2 = " + checkState2);
                    }
                    // Polling only starts if the flag is still 0 after this call; after a false
                    // here, the scan receiver skips the polling thread.
                    break;
                }
                if (mScanList.get(i).SSID.contains(IPCAM_SSID_HD)) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if (confID_HD == -1) {
                        // From here the HD, Sense, Ring and Solo branches follow the HD-Pro
                        // pattern: reuse the saved id or add the network, then enable it, and on
                        // any failure set the flag and close the connect dialog.
                        confID_HD = mWifiManager.addNetwork(wifiConfig_HD);
                        if (confID_HD == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_HD = " + confID_HD);
                            break;
                        }
                    }
                    checkState1 = mWifiManager.enableNetwork(confID_HD, true);
                    if (checkState1 == false) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;
                }
                if (mScanList.get(i).SSID.contains(IPCAM_SSID_Sense)) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if (confID_Sense == -1) {
                        confID_Sense = mWifiManager.addNetwork(wifiConfig_Sense);
                        if (confID_Sense == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_Sense = " + confID_Sense);
                            break;
                        }
                    }
                    checkState1 = mWifiManager.enableNetwork(confID_Sense, true);
                    if (checkState1 == false) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;
                }
                if (mScanList.get(i).SSID.contains(IPCAM_SSID_RING)) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if (confID_Ring == -1) {
                        confID_Ring = mWifiManager.addNetwork(wifiConfig_Ring);
                        if (confID_Ring == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_Ring = " + confID_Ring);
                            break;
                        }
                    }
                    checkState1 = mWifiManager.enableNetwork(confID_Ring, true);
                    if (checkState1 == false) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;
                }
                if (mScanList.get(i).SSID.contains(IPCAM_SSID_Solo)) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if (confID_Solo == -1) {
                        confID_Solo = mWifiManager.addNetwork(wifiConfig_Solo);
                        if (confID_Solo == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_Solo = " + confID_Solo);
                            break;
                        }
                    }
                    checkState1 = mWifiManager.enableNetwork(confID_Solo, true);
                    if (checkState1 == false) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;
                }
            }
        }
        DBLog.d("Debug", "[AddCameraFragment11] - connectToSpotCamWiFi Finish");
    }

    private void updateConnectionDialog() {
        // This is called from the polling thread. It posts the dismiss to the UI thread and
        // returns silently when the fragment is no longer attached to an activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectDialog.dismiss();
            }
        });
    }

    private void showConnectionError() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the message text changes; the dialog stays up until the polling thread
                // finishes its one-second pause and calls updateConnectionDialog.
                mConnectDialog.setMessage(getString(R.string.add_cam09_page07_text));
            }
        });
    }

    // Checks the camera's UID when connected to a camera hotspot, otherwise stays on page 11
    private void goToNextPage() {
        // The SSID is read again here rather than taken from the polling thread, so the check
        // reflects the connection at the moment it runs on the UI thread.
        String currentSSID = getCurrentSsid();
        DBLog.d(TAG, "[goToNextPage] - SSID : " + currentSSID);
        String AES_KEY = ((MySpotCamGlobalVariable) getActivity().getApplicationContext()).getMyUid();

        // As in the button handler, all six hotspot names are accepted here.
        if ((currentSSID.contains(IPCAM_SSID) || currentSSID.contains(IPCAM_SSID_HD) || currentSSID.contains(IPCAM_SSID_HD_Pro)
                || currentSSID.contains(IPCAM_SSID_Sense) || currentSSID.contains(IPCAM_SSID_Solo) || currentSSID.contains(IPCAM_SSID_RING))) {
            mDialog.show();
            DBLog.d(TAG, "[goToNextPage] mDialog show:");
            AddCameraApi mAddCameraApi = new AddCameraApi();
            mAddCameraApi.checkUidFromIpcam(AES_KEY, ((AddCameraInterface) getActivity()).getCamModule(), new AddCameraApi.AddCameraAPICallback<Integer>() {
                @Override
                public void onComplete(Integer checkUidResult) {
                    DBLog.d(TAG, "[AddCameraFragment11] checkUidFromIpcam checkUidResult:" + checkUidResult);
                    mDialog.dismiss();
                    if (checkUidResult == AddCameraApi.SETUP_ERR_UID_CONFLICT) {
                        ((AddCameraInterface) getActivity()).setFragment(12);
                    } else if (checkUidResult == AddCameraApi.SETUP_ERR_UID_EMPTY) {
                        ((AddCameraInterface) getActivity()).setFragment(14);
                    } else if (checkUidResult == AddCameraApi.SETUP_ERR_UID_THESAME) {
                        ((AddCameraInterface) getActivity()).setFragment(13);
                    } else {
                        ((AddCameraInterface) getActivity()).setFragment(11);
                    }
                }

                @Override
                public void onFail(int status) {
                }

                @Override
                public void onFail() {
                    // Unlike the button handler, a failure here also reloads page 11.
                    mDialog.dismiss();
                    DBLog.d(TAG, "[AddCameraFragment11] checkUidFromIpcam fail:");
                    ((AddCameraInterface) getActivity()).setFragment(11);
                }
            });
        } else {
            ((AddCameraInterface) getActivity()).setFragment(11);
        }
    }

    /**
     * This is called from the polling thread. goToNextPage shows dialogs and changes pages, so it
     * is posted to the UI thread and skipped when the fragment is detached.
     */
    private void checkUidFormCam() {
        if (getActivity() != null) {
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
     * Polls the current Wi-Fi SSID every 500 ms until a connection to a camera hotspot appears,
     * or until 30 seconds pass. The connect dialog is always dismissed at the end.
     */
    class checkSpotCamSSID implements Runnable {

        /**
         * Start time in whole seconds. The timeout compares whole seconds, so the real wait lies
         * between 29 and 30 seconds plus one poll interval.
         */
        private long mSec;

        @Override
        public void run() {
            // For example, if polling starts at second 1000, then at second 1030 the check on the
            // next line fires: the error text is shown and held for one second, and the loop
            // exits.
            mSec = Calendar.getInstance().getTimeInMillis() / 1000;
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    if (Calendar.getInstance().getTimeInMillis() / 1000 - mSec >= 30) {
                        showConnectionError();
                        Thread.sleep(1000);
                        break;
                    }

                    // The activity is looked up on each pass because the fragment may be detached
                    // while this thread sleeps; a null activity ends polling.
                    Activity activity = getActivity();
                    if (activity == null) {
                        break;
                    }
                    ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo.isConnected()) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

                        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                            // Only five names are tested here, not IPCAM_SSID, so being joined
                            // only to that network lets the poll run until the timeout. HD-Pro
                            // order does not matter here, since any camera name ends the loop.
                            if (connectionInfo.getSSID().contains(IPCAM_SSID_HD) || connectionInfo.getSSID().contains(IPCAM_SSID_HD_Pro) || connectionInfo.getSSID().contains(IPCAM_SSID_Sense) ||
                                    connectionInfo.getSSID().contains(IPCAM_SSID_Solo) || connectionInfo.getSSID().contains(IPCAM_SSID_RING)) {
                                // This posts the UID check to the UI thread, and the loop then
                                // ends, so the check runs at most once per polling thread.
                                checkUidFormCam();
                                // Polling goes on while the connected network is not a camera.
                                break;
                            }
                        }
                    }
                    // The network state is checked every 500 ms, which gives about 60 checks
                    // before the 30-second timeout.
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // An interrupt, from onPause or during either sleep, lands here and ends polling
                // without going to the next page.
                e.printStackTrace();
            }
            // This runs after a timeout, a found camera SSID, a detached activity or an interrupt.
            // When a camera was found, it dismisses the dialog a second time after
            // checkUidFormCam.
            updateConnectionDialog();
        }
    }
}
