/*
 * Runs one step of adding a camera: it joins the camera's own open WiFi network and then asks the
 * camera, through AddCameraApi, about the user's UID to choose the next setup page. onResume
 * registers two receivers and starts a WiFi scan, turning WiFi on first when it is off. The first
 * scan result after that request calls connectToSpotCamWiFi, which adds or enables a network whose
 * name fits the host activity's camera module; if that does not fail, a checkSpotCamSSID thread
 * polls for up to 30 seconds for a camera-named connection. On success the UID check runs on the
 * UI thread and calls AddCameraInterface.setFragment with 11, 12, 13 or 14, while a button runs
 * the same check by hand and a link goes to page 10. onPause unregisters the receivers and
 * interrupts the thread, so the scan flag, scan list and failure flag only live between onResume
 * and onPause.
 */
package com.zendelix.phone.addcamera;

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

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.AddCameraApi;

import java.util.Calendar;
import java.util.List;

/**
 * The host activity must implement AddCameraInterface and the application object must be a
 * MySpotCamGlobalVariable, because both are cast without checks and a wrong type throws
 * ClassCastException.
 */
public class AddCameraFragment11 extends Fragment {

    private String TAG = "AddCameraFragment11";

    private View mView;
    private LinearLayout mOkdBtn;
    private ProgressDialog mDialog;
    private ProgressDialog mConnectDialog;
    /**
     * Set by the scan receiver just before connectToSpotCamWiFi runs, which reads it without a
     * null check, so that method must not be called before a scan result arrives.
     */
    private List<ScanResult> mScanList;

    private TextView mClickHereText;

    private WifiManager mWifiManager;

    /**
     * True while a scan this fragment asked for is still pending. The scan receiver acts only when
     * it is true and clears it, so only the first results broadcast after each request leads to a
     * connect attempt.
     */
    private boolean isSetWiFiScan;

    /**
     * Only the button and goToNextPage accept this name. connectToSpotCamWiFi and the polling
     * thread ignore it, so a network with this name never moves the page forward on its own.
     */
    private String IPCAM_SSID = "IPCAM-AP-null";
    /**
     * Checks use contains, so this name also matches HD-Pro names; code that must tell the two
     * models apart adds a "not HD-Pro" test.
     */
    private String IPCAM_SSID_HD = "SpotCam-HD";
    private String IPCAM_SSID_HD_Pro ="SpotCam-HD-Pro";
    private String IPCAM_SSID_Sense = "NS-CAM01";
    private String IPCAM_SSID_RING = "SpotCam-Ring";
    private String IPCAM_SSID_Solo = "SpotCam-Solo";

    /**
     * Set to 1 when adding or enabling the camera network fails. It is set back to 0 before each
     * connect attempt, so a later scan can start the polling thread again.
     */
    private int cameraNetworkFailed = 0;

    /**
     * Keeps the latest polling thread so onPause can interrupt it; each scan that starts a new
     * thread replaces the reference.
     */
    private Thread mCheckSpotcamThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment11, container, false);
        mOkdBtn = mView.findViewById(R.id.layout_hasconnected_btn);
        mClickHereText = mView.findViewById(R.id.text_click_here);

        // mDialog covers the UID request to the camera, and mConnectDialog covers the whole
        // join-and-poll phase. Neither closes on an outside touch, so the user cannot move on
        // while a step is running.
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
        // Both dialogs are created again in each onCreateView, so the old ones are dismissed here
        // before their view goes away.
        mDialog.dismiss();
        mConnectDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message is set again because showConnectionError may have left the timeout text from
        // an earlier visit. The dialog is shown here, before onResume begins the scan, and stays
        // up until a connect failure or the end of polling hides it.
        mConnectDialog.setMessage(getString(R.string.dialog_connect_to_spotcam));
        mConnectDialog.show();
        mOkdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempResult = getCurrentSsid();
                // The UID is read from the application object and sent together with the
                // activity's camera module.
                String myUid = ((MySpotCamGlobalVariable)getActivity()
                        .getApplicationContext()).getMyUid();
                // The button accepts the same six camera names as goToNextPage. An SSID from
                // getCurrentSsid is empty when WiFi is not connected, so nothing happens then.
                if (getCurrentSsid().contains(IPCAM_SSID) ||
                        getCurrentSsid().contains(IPCAM_SSID_HD) ||
                        getCurrentSsid().contains(IPCAM_SSID_HD_Pro) ||
                        getCurrentSsid().contains(IPCAM_SSID_Sense) ||
                        getCurrentSsid().contains(IPCAM_SSID_Solo) ||
                        getCurrentSsid().contains(IPCAM_SSID_RING)){
                    mDialog.show();
                    AddCameraApi addCameraApi = new AddCameraApi();
                    // The answer picks the page: UID conflict goes to 12, empty UID to 14, same
                    // UID to 13, and any other code to 11.
                    addCameraApi.checkUidFromIpcam(myUid, ((AddCameraInterface) getActivity())
                            .getCamModule(), new AddCameraApi
                            .AddCameraAPICallback<Integer>() {
                        @Override
                        public void onComplete(Integer response) {
                            mDialog.dismiss();
                            DBLog.d("Debug", "checkUidResult:" + response);
                            if(response == AddCameraApi.SETUP_ERR_UID_CONFLICT){
                                ((AddCameraInterface) getActivity()).setFragment(12);
                            }else if(response == AddCameraApi.SETUP_ERR_UID_EMPTY){
                                ((AddCameraInterface) getActivity()).setFragment(14);
                            }else if(response == AddCameraApi.SETUP_ERR_UID_THESAME){
                                ((AddCameraInterface) getActivity()).setFragment(13);
                            }else {
                                ((AddCameraInterface) getActivity()).setFragment(11);
                            }

                        }

                        @Override
                        public void onFail(int failCode) {
                        }

                        // Unlike goToNextPage, a failure here only hides the dialog and stays on
                        // this page, so the user can press the button again.
                        @Override
                        public void onFail() {

                            mDialog.dismiss();

                        }
                    });

                }
            }
        });

        // A tap anywhere on the text goes to page 10, just as the clickable span inside it does.
        mClickHereText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCameraInterface) getActivity()).setFragment(10);
            }
        });

        // The text is built from three strings, and the span covers only the middle one: from
        // temp.length() to temp1.length(). For example, with a 10-character first part and a
        // 4-character middle part, the link runs from index 10 to index 14.
        String temp = getString(R.string.add_cam11_page08_text);
        String temp1 = temp + getString(R.string.add_cam11_page05_text);
        String temp2 = temp1 + getString(R.string.add_cam11_page09_text);

        SpannableString spannableworkString = new SpannableString(temp2);
        spannableworkString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // isAdded guards against a tap that arrives after the fragment is detached, when
                // getActivity would be null.
                if(isAdded()) {
                    ((AddCameraInterface) getActivity()).setFragment(10);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling, and the lines after it replace the color
                // and background and remove the underline.
                super.updateDrawState(ds);
                ds.setColor(Color.rgb(0x48, 0xb2, 0xd3));
                ds.bgColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
                ds.setUnderlineText(false);
            }

        }, temp.length(), temp1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickHereText.setText(spannableworkString);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so the
        // link would not respond.
        mClickHereText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume from the application context; onPause does not clear it, but the
        // receivers that use it are only live while resumed.
        mWifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // On this early return no receiver is registered, which is why onPause checks each
        // receiver for null.
        if (mWifiManager == null) {
            Toast.makeText(getActivity().getApplicationContext(),
                    "No WiFi available on this device.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Matters only when WiFi has been turned on by setWifiEnabled below. Once WiFi reaches
        // ENABLED it starts a single scan if none is pending; the other states are only logged.
        mBroadcastRecvWifiEnable = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DBLog.d("Debug", "mBroadcastRecvWifiEnable onReceive");
                int wifiState = mWifiManager.getWifiState();
                switch(wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        DBLog.d("Debug", "WIFI_STATE_DISABLING");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        DBLog.d("Debug", "WIFI_STATE_DISABLED");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        DBLog.d("Debug", "WIFI_STATE_ENABLING");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        DBLog.d("Debug", "WIFI_STATE_ENABLED");
                        if(isSetWiFiScan == false) {
                            DBLog.d("Debug", "Scan WiFi.");
                            isSetWiFiScan = true;
                            mWifiManager.startScan();
                        }
                        break;
                }
            }
        };
        getActivity().registerReceiver(mBroadcastRecvWifiEnable,
                new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // Receives results of any scan, but isSetWiFiScan limits action to the first one after
        // this fragment's request.
        mBroadcastRecvWifiScan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DBLog.d("Debug", "mBroadcastRecvWifiScan onReceive");
                DBLog.d("Debug", "Scan WiFi finish.");
                DBLog.d("Debug", "isSetWiFiScan = "+ isSetWiFiScan);
                if(isSetWiFiScan == true) {
                    isSetWiFiScan = false;
                    // The result is stored in the field before connectToSpotCamWiFi is called,
                    // because that method reads the list from the field rather than from a
                    // parameter.
                    mScanList = mWifiManager.getScanResults();
                    int scanSize = mScanList.size();

                    for(int i = 0; i < scanSize; i ++) {
                        DBLog.d("Debug", "(mScanList.get(i).SSID: "
                                + mScanList.get(i).SSID);
                    }
                    // Reset to 0 before each attempt so an earlier failure cannot stop polling.
                    // Polling starts when the add and enable calls succeed and also when no scan
                    // entry fits the module. In that case the dialog stays up until the 30-second
                    // timeout, unless some camera network is already joined.
                    cameraNetworkFailed = 0;
                    connectToSpotCamWiFi();
                    if(cameraNetworkFailed != 1 ) {
                        checkSpotCamSSID checkSpotcamssid = new checkSpotCamSSID();
                        Thread checkSpotcam = new Thread(checkSpotcamssid);
                        checkSpotcam.start();
                        mCheckSpotcamThread = checkSpotcam;
                    }
                }
            }
        };
        // Both receivers are registered before startScan below, so a results broadcast cannot
        // arrive before anyone is listening.
        getActivity().registerReceiver(mBroadcastRecvWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Cleared first, then set again only on the branch that requests a scan now. The other
        // branch leaves the scan to the WiFi-enabled receiver.
        isSetWiFiScan = false;
        if(mWifiManager.isWifiEnabled()) {
            DBLog.d("Debug", "Wifi is enabled.");
            DBLog.d("Debug", "Scan WiFi.");
            isSetWiFiScan = true;
            mWifiManager.startScan();
        } else {
            DBLog.d("Debug", "Wifi is enabling.");
            mWifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each receiver is nulled after unregistering, so a second onPause, or one after an early
        // return in onResume, does not unregister a receiver twice, which Android rejects with
        // IllegalArgumentException.
        if(mBroadcastRecvWifiEnable != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiEnable);
            mBroadcastRecvWifiEnable = null;
        }
        if(mBroadcastRecvWifiScan != null) {
            getActivity().unregisterReceiver(mBroadcastRecvWifiScan);
            mBroadcastRecvWifiScan = null;
        }
        // Interrupting ends the poll either through the loop's interrupted check or through an
        // InterruptedException from sleep. Both paths reach updateConnectionDialog, which does
        // nothing once the activity is gone.
        if (mCheckSpotcamThread != null) {
            mCheckSpotcamThread.interrupt();
            mCheckSpotcamThread = null;
        }
    }

    /**
     * Created anew in each onResume and set back to null in onPause, so a receiver is only
     * registered while the fragment is resumed.
     */
    private BroadcastReceiver mBroadcastRecvWifiEnable = null;
    private BroadcastReceiver mBroadcastRecvWifiScan = null;

    /**
     * Returns the SSID that WifiInfo reports, or an empty string when WiFi is not connected or no
     * SSID is known. Android usually wraps SSIDs in quotes, so callers test with contains rather
     * than equals. It calls getActivity, so it must run while the fragment is attached.
     */
    private String getCurrentSsid() {

        DBLog.d(TAG, "[getCurrentSsid] - getCurrentSsid Start");
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            DBLog.d(TAG, "[getCurrentSsid] - WiFi network is connected");
            WifiManager wifiManager = (WifiManager) getActivity()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                DBLog.d("Debug", "[getCurrentSsid] - connectionInfo.getSSID()" + connectionInfo.getSSID());
                ssid = connectionInfo.getSSID();
            }
        }

        DBLog.d(TAG, "[getCurrentSsid] - Current SSID = " + ssid);
        DBLog.d(TAG, "[getCurrentSsid] - getCurrentSsid Finish");

        return ssid;
    }

    /**
     * Called on the main thread from the scan receiver. It builds open, keyless configurations for
     * five camera names, with SSIDs wrapped in quotes as WifiConfiguration requires. It then finds
     * ids of saved networks with those names so it can reuse them instead of adding copies, and
     * finally joins the first scanned network that fits the chosen module. Failures are reported
     * only through cameraNetworkFailed and by hiding mConnectDialog.
     */
    private void connectToSpotCamWiFi() {

        DBLog.d("Debug", "[AddCameraFragment11] - connectToSpotCamWiFi Start");
        WifiConfiguration wifiConfig_HD = new WifiConfiguration();
        wifiConfig_HD.SSID = String.format("\"%s\"", IPCAM_SSID_HD);
        wifiConfig_HD.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_HD.SSID = " + wifiConfig_HD.SSID);

        WifiConfiguration wifiConfig_HD_Pro = new WifiConfiguration();
        wifiConfig_HD_Pro.SSID = String.format("\"%s\"", IPCAM_SSID_HD_Pro);
        wifiConfig_HD_Pro.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_HD_Pro.SSID = " + wifiConfig_HD_Pro.SSID);

        WifiConfiguration wifiConfig_Sense = new WifiConfiguration();
        wifiConfig_Sense.SSID = String.format("\"%s\"", IPCAM_SSID_Sense);
        wifiConfig_Sense.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_Sense.SSID = " + wifiConfig_Sense.SSID);

        WifiConfiguration wifiConfig_Ring = new WifiConfiguration();
        wifiConfig_Ring.SSID = String.format("\"%s\"", IPCAM_SSID_RING);
        wifiConfig_Ring.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_Ring.SSID = " + wifiConfig_Ring.SSID);

        WifiConfiguration wifiConfig_Solo = new WifiConfiguration();
        wifiConfig_Solo.SSID = String.format("\"%s\"", IPCAM_SSID_Solo);
        wifiConfig_Solo.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        DBLog.d("Debug", "wifiConfig_Solo.SSID = " + wifiConfig_Solo.SSID);

        // -1 means "not saved yet". addNetwork also returns -1 when it fails, so the same value
        // marks both cases.
        int confID_HD = -1;
        int confID_HD_Pro = -1;
        int confID_Sense = -1;
        int confID_Ring = -1;
        int confID_Solo = -1;

        // If several saved entries carry the same camera name, the last one in the list supplies
        // the id.
        List<WifiConfiguration> nowSavedList = mWifiManager.getConfiguredNetworks();
        int nowSavedNum = nowSavedList.size();
        for (int j = 0; j < nowSavedNum; j++) {
            DBLog.d("DevDebug","getConfiguredNetworks nowSavedList["+j+"] = " + nowSavedList.get(j).SSID);

            // "SpotCam-HD" is a prefix of "SpotCam-HD-Pro", so the HD test below excludes HD-Pro
            // names and a saved HD-Pro id lands only in confID_HD_Pro. Matching
            // uses contains because saved SSIDs are stored in quotes.
            if (nowSavedList.get(j).SSID.contains(IPCAM_SSID_HD_Pro)) {
                confID_HD_Pro = nowSavedList.get(j).networkId;
                DBLog.d("DevDebug","SpotCam-HD-Pro has existed!! networkId = " + nowSavedList.get(j).networkId);
            }

            if (nowSavedList.get(j).SSID.contains(IPCAM_SSID_HD)
                    && !nowSavedList.get(j).SSID.contains(IPCAM_SSID_HD_Pro)) {
                confID_HD = nowSavedList.get(j).networkId;
                DBLog.d("DevDebug","SpotCam-HD has existed!! networkId = " + nowSavedList.get(j).networkId);
            }

            if (nowSavedList.get(j).SSID.contains(IPCAM_SSID_Sense)) {
                confID_Sense = nowSavedList.get(j).networkId;
                DBLog.d("DevDebug","SpotCam-Sense has existed!! networkId = " + nowSavedList.get(j).networkId);
            }

            if (nowSavedList.get(j).SSID.contains(IPCAM_SSID_RING)) {
                confID_Ring = nowSavedList.get(j).networkId;
                DBLog.d("DevDebug","SpotCam-Ring has existed!! networkId = " + nowSavedList.get(j).networkId);

            }

            if (nowSavedList.get(j).SSID.contains(IPCAM_SSID_Solo)) {
                confID_Solo = nowSavedList.get(j).networkId;
                DBLog.d("DevDebug","SpotCam-Solo has existed!! networkId = " + nowSavedList.get(j).networkId);
            }
        }

        int scanSize = mScanList.size();
        // The module comes from the host activity and is what limits each branch below to one
        // model.
        int camModule = ((AddCameraInterface) getActivity()).getCamModule();

        // Example: with the module set to plain HD and scan entries "SpotCam-HD-Pro" then
        // "SpotCam-HD", the first entry fails the HD-Pro branch on module and the HD branch on its
        // Pro suffix. The second entry then joins the HD network.
        for(int i = 0; i < scanSize; i ++) {
            if(mScanList.get(i).SSID != null) {
                // The HD test skips HD-Pro names, which also contain the HD name. The camModule
                // condition is what ties each branch to one model. The first scan entry that
                // matches both name and module ends the loop, so at most one network is added or
                // enabled per call.
                if (mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro) &&
                            camModule == AddCameraActivity.SPOTCAM_HD_PRO) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    // A saved id is reused, and a new network is added only when none was found.
                    if (confID_HD_Pro == -1) {
                        confID_HD_Pro = mWifiManager.addNetwork(wifiConfig_HD_Pro);
                        // When adding fails, the loop ends without calling enableNetwork, and the
                        // scan receiver then does not start polling.
                        if (confID_HD_Pro == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_HD_Pro = " + confID_HD_Pro);
                            break;
                        }
                    }
                    // Passing true asks Android to connect to this network and turn off the
                    // others, so the phone leaves its current WiFi for the camera's.
                    boolean checkState2 = mWifiManager.enableNetwork(confID_HD_Pro, true);
                    // On failure, the break that follows still ends the loop. With the flag set,
                    // no polling starts, and the page stays without a dialog until the next scan.
                    if (!checkState2) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState2 = " + checkState2);
                    }
                    break;
                }else if(mScanList.get(i).SSID.contains(IPCAM_SSID_HD) &&
                        !mScanList.get(i).SSID.contains(IPCAM_SSID_HD_Pro) &&
                        camModule == AddCameraActivity.SPOTCAM_HD) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if(confID_HD == -1) {
                        confID_HD = mWifiManager.addNetwork(wifiConfig_HD);
                        if(confID_HD == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_HD = " + confID_HD);
                            break;
                        }
                    }
                    boolean checkState1 = mWifiManager.enableNetwork(confID_HD, true);
                    if(!checkState1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;

                } else if(mScanList.get(i).SSID.contains(IPCAM_SSID_Sense) &&
                        (camModule == AddCameraActivity.SPOTCAM_SENSE || camModule == AddCameraActivity.SPOTCAM_SENSE_PRO)) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if(confID_Sense == -1) {
                        confID_Sense = mWifiManager.addNetwork(wifiConfig_Sense);
                        if(confID_Sense == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_Sense = " + confID_Sense);
                            break;
                        }
                    }
                    boolean checkState1 = mWifiManager.enableNetwork(confID_Sense, true);
                    if(!checkState1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;
                }else if(mScanList.get(i).SSID.contains(IPCAM_SSID_RING)&&
                        camModule == AddCameraActivity.SPOTCAM_RING) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if(confID_Ring == -1) {
                        confID_Ring = mWifiManager.addNetwork(wifiConfig_Ring);
                        if(confID_Ring == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_Ring = " + confID_Ring);
                            break;
                        }
                    }
                    boolean checkState1 = mWifiManager.enableNetwork(confID_Ring, true);
                    if(!checkState1) {
                        cameraNetworkFailed = 1;
                        mConnectDialog.dismiss();
                        DBLog.d("Debug", "checkState1 = " + checkState1);
                    }
                    break;
                }else if(mScanList.get(i).SSID.contains(IPCAM_SSID_Solo)&&
                        camModule == AddCameraActivity.SPOTCAM_SOLO) {
                    DBLog.d("Debug", "(mScanList.get(i).SSID: " + mScanList.get(i).SSID);
                    if(confID_Solo == -1) {
                        confID_Solo = mWifiManager.addNetwork(wifiConfig_Solo);
                        if(confID_Solo == -1) {
                            cameraNetworkFailed = 1;
                            mConnectDialog.dismiss();
                            DBLog.d("Debug", "confID_Solo = " + confID_Solo);
                            break;
                        }
                    }
                    boolean checkState1 = mWifiManager.enableNetwork(confID_Solo, true);
                    if(!checkState1) {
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

    /**
     * Called from the polling thread, so the dismissal is posted to the UI thread. A detached
     * fragment has no activity, and the call then does nothing.
     */
    private void updateConnectionDialog() {
        final Activity activity = getActivity();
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

    /**
     * Posted to the UI thread at timeout. The loop then sleeps for one second before
     * updateConnectionDialog hides the dialog, so the error text is visible for about a second.
     */
    private void showConnectionError() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectDialog.setMessage(getString(R.string.add_cam09_page07_text));
            }
        });
    }

    // Polls the connected WiFi for up to 30 seconds to see whether it is a camera network.
    class checkSpotCamSSID implements Runnable {

        /**
         * The start time in whole seconds, taken when run begins.
         */
        private long mSec;
        /**
         * Taken when the runnable is built in the scan receiver, while the fragment is attached,
         * so system services can be queried from the thread without calling getActivity again.
         */
        private final Context mAppContext = getActivity().getApplicationContext();

        @Override
        public void run() {
            // Both times are cut down to whole seconds. Example: a start at 1000.9 s gives 1000,
            // and at 1030.0 s the difference reaches 30, so the real timeout falls between 29 and
            // 30 seconds.
            mSec = Calendar.getInstance().getTimeInMillis() / 1000;
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    long currentSecond = Calendar.getInstance().getTimeInMillis() / 1000;
                    if (currentSecond - mSec >= 30) {
                        showConnectionError();
                        Thread.sleep(1000);
                        break;
                    }

                    ConnectivityManager connManager = (ConnectivityManager) mAppContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connManager.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI);

                    // Checked about every 500 ms, which gives roughly 60 polls before the timeout.
                    if (networkInfo.isConnected()) {
                        WifiManager wifiManager = (WifiManager) mAppContext
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                            // Any of the five camera names is accepted, without regard to the
                            // chosen module or to IPCAM_SSID. A camera network that was already
                            // joined before the scan therefore also ends the wait.
                            if (connectionInfo.getSSID().contains(IPCAM_SSID_HD)
                                    || connectionInfo.getSSID().contains(IPCAM_SSID_HD_Pro)
                                    || connectionInfo.getSSID().contains(IPCAM_SSID_Sense)
                                    || connectionInfo.getSSID().contains(IPCAM_SSID_Solo)
                                    || connectionInfo.getSSID().contains(IPCAM_SSID_RING)) {
                                // Posts the UID step to the UI thread and leaves the loop. The
                                // dismissal after the loop is then posted as well.
                                checkUidFormCam();
                                break;
                            }
                            // Only a camera network ends the loop and goes on to the UID check.
                            // Any other network keeps the poll waiting. In every case
                            // the dialog is dismissed after the loop.
                        }
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateConnectionDialog();
        }
    }

    /**
     * Moves from the polling thread to the UI thread, because goToNextPage shows dialogs and
     * changes pages.
     */
    private void checkUidFormCam(){

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mConnectDialog.dismiss();
                goToNextPage();
            }
        });
    }

    /**
     * Reads the SSID again on the UI thread, because the phone may have left the camera network
     * since the poll matched. Without a camera name it goes straight to page 11.
     */
    private void goToNextPage(){

        String tempResult = getCurrentSsid();
        DBLog.d(TAG, "[goToNextPage] - SSID : " + tempResult);
        String myUid = ((MySpotCamGlobalVariable)getActivity()
                .getApplicationContext()).getMyUid();
        // Unlike the poll, this also accepts IPCAM_SSID.
        if (tempResult.contains(IPCAM_SSID) || tempResult.contains(IPCAM_SSID_HD) ||
                tempResult.contains(IPCAM_SSID_HD_Pro) || tempResult.contains(IPCAM_SSID_Sense)
                || tempResult.contains(IPCAM_SSID_Solo) || tempResult.contains(IPCAM_SSID_RING)) {

            mDialog.show();
            DBLog.d(TAG, "[goToNextPage] mDialog show:");
            AddCameraApi addCameraApi = new AddCameraApi();
            addCameraApi.checkUidFromIpcam(myUid, ((AddCameraInterface) getActivity())
                    .getCamModule(), new AddCameraApi
                    .AddCameraAPICallback<Integer>() {
                @Override
                public void onComplete(Integer response) {

                    DBLog.d(TAG, "[AddCameraFragment11] checkUidFromIpcam checkUidResult:" + response);
                    mDialog.dismiss();

                    // Uses the same page choice as the button: conflict goes to 12, empty UID to
                    // 14, same UID to 13, and any other code to 11.
                    if(response == AddCameraApi.SETUP_ERR_UID_CONFLICT){
                        ((AddCameraInterface) getActivity()).setFragment(12);
                    }else if(response == AddCameraApi.SETUP_ERR_UID_EMPTY){
                        ((AddCameraInterface) getActivity()).setFragment(14);
                    }else if(response == AddCameraApi.SETUP_ERR_UID_THESAME){
                        ((AddCameraInterface) getActivity()).setFragment(13);
                    }else {
                        ((AddCameraInterface) getActivity()).setFragment(11);

                    }

                }

                @Override
                public void onFail(int failCode) {
                }

                // Unlike the button's handler, this failure also moves to page 11 after hiding the
                // dialog.
                @Override
                public void onFail() {
                    mDialog.dismiss();
                    DBLog.d(TAG, "[AddCameraFragment11] checkUidFromIpcam fail:");
                    ((AddCameraInterface) getActivity()).setFragment(11);

                }
            });

        } else {

            ((AddCameraInterface) getActivity()).setFragment(11);
        }
    }
}
