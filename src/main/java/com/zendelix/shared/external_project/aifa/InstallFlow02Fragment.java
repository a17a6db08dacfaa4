/*
 * Second install page: collects the Wi-Fi network the phone is on and a password typed by the
 * user, then passes them to the host as page 3. checkWifiSSID fills the non-editable SSID field
 * and the BSSID from the current Wi-Fi connection. It runs from onCreateView, again from the
 * reminder dialog's OK, and again when Save is pressed with no SSID. Each check shows the wait
 * dialog, then posts one message to mHandler, which either hides both dialogs or swaps the wait
 * dialog for a reminder to connect to Wi-Fi. A separate dialog can switch Wi-Fi on and waits for
 * the enabled broadcast.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.widget.ExtendedEditTextView;

public class InstallFlow02Fragment extends Fragment {
    OnChangeFragmentPageListener mChangePageCallback;

    // Use to call method isWifiEnabled to check SSID.
    private WifiManager mWifiManager;

    /**
     * Message codes for mHandler: 0x07 shows the connect reminder, 0x08 hides it, and both close
     * the wait dialog.
     */
    private static final int ACTION_SHOW_PLEASE_CONNECT_WIFI_DIALOG = 0x07;
    private static final int ACTION_HIDE_PLEASE_CONNECT_WIFI_DIALOG = 0x08;

    /**
     * Sent as msg.obj with every message; handleMessage reads only msg.what.
     */
    private Object mToken = new Object();
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment; the dialogs
     * change when the posted message is handled, after checkWifiSSID has returned.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ACTION_SHOW_PLEASE_CONNECT_WIFI_DIALOG) {
                DBLog.i("InstallFlow02Fragment", "[handleMessage] ACTION_SHOW_PLEASE_CONNECT_WIFI_DIALOG");
                if ((mWaitDialog != null) && (mWaitDialog.isShowing()))
                    mWaitDialog.dismiss();
                // The isShowing check means repeated show messages still leave a single reminder
                // on screen.
                if ((mPleaseConnectWifiDialog != null) && (!mPleaseConnectWifiDialog.isShowing()))
                    mPleaseConnectWifiDialog.show();
            }
            if (msg.what == ACTION_HIDE_PLEASE_CONNECT_WIFI_DIALOG) {
                DBLog.i("InstallFlow02Fragment", "[handleMessage] ACTION_HIDE_PLEASE_CONNECT_WIFI_DIALOG");
                if ((mWaitDialog != null) && (mWaitDialog.isShowing()))
                    mWaitDialog.dismiss();
                if ((mPleaseConnectWifiDialog != null) && (mPleaseConnectWifiDialog.isShowing()))
                    mPleaseConnectWifiDialog.dismiss();
            }
            // Returning false lets the Handler's own handleMessage run as well, and that does
            // nothing here.
            return false;
        }
    });


    private ProgressDialog mWaitDialog;
    private AlertDialog mPleaseConnectWifiDialog;
    private AlertDialog mCheckWifiEnabledDialog;

    private ExtendedEditTextView mSsidEdit;
    private ExtendedEditTextView mPwdEdit;
    private CheckBox mCheckboxShowPassword;
    private TextView mTextChangeNetwork;
    /**
     * Set together with the SSID text in checkWifiSSID and sent as BSSID by the Save button.
     */
    private String mBSSID;

    private MySpotCamGlobalVariable mGlobalApplication;

    public InstallFlow02Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        DBLog.i("InstallFlow02Fragment", "[LifeCycle] - onAttach");

        super.onAttach(context);

        // Needed before onCreateView, where checkWifiSSID asks it for the Wi-Fi service.
        mGlobalApplication = (MySpotCamGlobalVariable)context.getApplicationContext();
        try {
            // The host must implement OnChangeFragmentPageListener, or attaching fails at once.
            mChangePageCallback = (OnChangeFragmentPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnChangeFragmentPageListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.i("InstallFlow02Fragment", "[LifeCycle] - onCreate");

        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBLog.i("InstallFlow02Fragment", "[LifeCycle] - onCreateView");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_aifa_install_flow02, container, false);
        // initialWidget must run first, because checkWifiSSID uses the wait dialog, the reminder
        // dialog and the SSID field that it creates.
        initialWidget(v);
        checkWifiSSID();
        return v;
    }

    @Override
    public void onStart() {
        DBLog.i("InstallFlow02Fragment", "[LifeCycle] - onStart");

        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initialWidget(View v) {
        mWaitDialog = new ProgressDialog(getActivity());
        mWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWaitDialog.setMessage(getString(R.string.dialog_please_wait));
        mWaitDialog.setIndeterminate(true);
        // A touch outside does not close it; the handler messages or the Wi-Fi enabled broadcast
        // close it.
        mWaitDialog.setCanceledOnTouchOutside(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Remind");
        builder.setMessage(getString(R.string.Aifa_Install_Flow_02_Dialog_Info));
        // The reminder cannot be closed with back; its only button runs checkWifiSSID again, so it
        // keeps returning until a Wi-Fi SSID is read.
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.Aifa_Install_Flow_02_Btn_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            checkWifiSSID();
                    }
                });
        mPleaseConnectWifiDialog = builder.create();
        mPleaseConnectWifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The builder is reused. The reminder was already created with its own settings, so these
        // calls, including the new positive button, only shape mCheckWifiEnabledDialog.
        builder.setTitle("Remind");
        builder.setMessage("Your Wi-Fi is not enabled, enable?");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Aifa_Install_Flow_02_Btn_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the system to turn Wi-Fi on, then keeps the wait dialog up until the
                // receiver below sees WIFI_STATE_ENABLED.
                mWifiManager.setWifiEnabled(true);
                if ((mWaitDialog != null) && (!mWaitDialog.isShowing()))
                    mWaitDialog.show();
                // Register wifi status change callback
                mBroadcastRecvWifiEnable = new BroadcastReceiver(){
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Reads the current state from the WifiManager, not from the intent; every
                        // state except enabled is only logged.
                        int wifiState = mWifiManager.getWifiState();
                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_ENABLING:
                                DBLog.i("InstallFlow02Fragment", "[mBroadcastRecvWifiEnable] WIFI_STATE_ENABLING");
                                break;
                            case WifiManager.WIFI_STATE_ENABLED:
                                DBLog.i("InstallFlow02Fragment", "[mBroadcastRecvWifiEnable] WIFI_STATE_ENABLED");

                                if ((mWaitDialog != null) && (mWaitDialog.isShowing()))
                                    mWaitDialog.dismiss();

                                // The receiver removes itself at the first enabled state, so it
                                // serves a single switch-on.
                                getActivity().unregisterReceiver(mBroadcastRecvWifiEnable);
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                DBLog.i("InstallFlow02Fragment", "[mBroadcastRecvWifiEnable] WIFI_STATE_DISABLED");
                                break;
                            case WifiManager.WIFI_STATE_DISABLING:
                                DBLog.i("InstallFlow02Fragment", "[mBroadcastRecvWifiEnable] WIFI_STATE_DISABLING");
                                break;
                        }
                    }
                };
                // Registered on the activity for the system's Wi-Fi state change action.
                getActivity().registerReceiver(mBroadcastRecvWifiEnable, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
            }
        });
        mCheckWifiEnabledDialog = builder.create();

        Button btnStart = (Button) v.findViewById(R.id.aifa_btn_save);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangePageCallback != null) {
                    Bundle bdl = new Bundle();

                    // In this class only checkWifiSSID writes the SSID field, and it sets mBSSID
                    // in the same step; an empty field means no network was read, so the check
                    // runs again instead of moving on.
                    if (!mSsidEdit.getText().isEmpty()) {
                        bdl.putString("SSID", mSsidEdit.getText());
                        bdl.putString("BSSID", mBSSID);
                        // An empty password is still sent as "", so the Bundle always holds a
                        // Password key.
                        if (!mPwdEdit.getText().isEmpty()) {
                            bdl.putString("Password", mPwdEdit.getText());
                        } else {
                            bdl.putString("Password", "");
                        }
                    } else {
                        // Action when SSID is empty...
                        checkWifiSSID();
                        return;
                    }

                    // page_id 3 tells the host which page to show next with these values.
                    bdl.putInt("page_id", 3);
                    mChangePageCallback.changePage(bdl);
                } else
                    DBLog.i("InstallFlow02Fragment", "[btnStart - onClick] mChangePageCallback is null");
            }
        });

        mSsidEdit = (ExtendedEditTextView)v.findViewById(R.id.edit_SSID);
        mSsidEdit.setEnabled(false);
        mPwdEdit = (ExtendedEditTextView)v.findViewById(R.id.edit_Password);
        // Starts masked; the checkbox below switches between this and plain text.
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mCheckboxShowPassword = (CheckBox)v.findViewById(R.id.checkbox_ShowPassword);
        mCheckboxShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                else
                    mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
        mTextChangeNetwork = (TextView)v.findViewById(R.id.changeNetwork);
        mTextChangeNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user change networks: the reminder's OK re-reads the connection and
                // refills SSID and BSSID.
                mPleaseConnectWifiDialog.show();
            }
        });
    }

    private BroadcastReceiver mBroadcastRecvWifiEnable = null;

    /**
     * Offers to turn Wi-Fi on when it is off; otherwise goes straight to reading the connected
     * network.
     */
    private void checkWifiEnabled() {
        if (mWifiManager == null)
            mWifiManager = (WifiManager)mGlobalApplication.getSystemService(Context.WIFI_SERVICE);

        if (!mWifiManager.isWifiEnabled()) {
            DBLog.d("InstallFlow02Fragment", "[checkWifiEnabled] WiFi is not enabled");
            mCheckWifiEnabledDialog.show();
        } else {
            DBLog.d("InstallFlow02Fragment", "[checkWifiEnabled] WiFi is enabled");
            checkWifiSSID();
        }
    }

    private void checkWifiSSID() {
        // Every check starts by covering the screen, and each path below ends with exactly one
        // handler message that closes the wait dialog.
        if ((mWaitDialog != null) && (!mWaitDialog.isShowing()))
            mWaitDialog.show();

        // The WifiManager is fetched once from the application context and then reused.
        if (mWifiManager == null)
            mWifiManager = (WifiManager)mGlobalApplication.getSystemService(Context.WIFI_SERVICE);

        if (!mWifiManager.isWifiEnabled()) {
            DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] WiFi is not enabled");

            mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_PLEASE_CONNECT_WIFI_DIALOG, mToken));
        } else {
            boolean hasWifiConnected = false;

            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null) {
                // Only an active network that is connected and of Wi-Fi type counts; a phone on
                // mobile data falls through to the reminder.
                if (activeNetInfo.isConnected() && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    WifiInfo winfo = mWifiManager.getConnectionInfo();

                    if (winfo != null) {
                        DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] WiFi network is networkInfo.isConnected");

                        if (!winfo.getSSID().isEmpty()) {
                            DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] SSID = " + winfo.getSSID());
                            DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] BSSID = " + winfo.getBSSID());
                            // WifiInfo.getSSID wraps a UTF-8 name in double quotes, so the first
                            // and last characters are cut: the 9-character quoted HomeNet becomes
                            // the 7-character HomeNet.
                            String ssid = winfo.getSSID().substring(1, winfo.getSSID().length() - 1);
                            DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] ssid = " + ssid);
                            mSsidEdit.setText(ssid);
                            mBSSID = winfo.getBSSID();

                            // On success both dialogs close and the method returns before the
                            // fallback message below.
                            mHandler.sendMessage(mHandler.obtainMessage(ACTION_HIDE_PLEASE_CONNECT_WIFI_DIALOG, mToken));
                            return;
                        } else {
                            // Marks this case as handled, so the check at the end does not post a
                            // second reminder.
                            hasWifiConnected = true;
                            mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_PLEASE_CONNECT_WIFI_DIALOG, mToken));
                        }
                    } else
                        DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] Wifi getConnectionInfo = null");
                } else
                    DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] Wifi isn't connected or type isn't wifi");
            } else
                DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] getActiveNetworkInfo = null");

            DBLog.i("InstallFlow02Fragment", "[checkWifiSSID] hasWifiConnected = " + hasWifiConnected);
            // Reached when no Wi-Fi network could be read; the reminder replaces the wait dialog.
            if (!hasWifiConnected)
                mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_PLEASE_CONNECT_WIFI_DIALOG, mToken));
        }
    }
}
