/*
 * Confirms which signed-in account a new camera will be linked to, then logs that account in for
 * the add-camera flow. onCreateView loads saved settings through Property, reads the login status
 * (1 for normal login, 2 for FB login), picks the user name to show, maps the locale to a short
 * language code, builds the confirmation text and creates one progress dialog. onStart wires two
 * buttons. "Use now" runs normalLoginProcess or fbLoginProcess through AddCameraApi, and on
 * success the host activity is told to show fragment 7. "Switch" opens a login screen instead.
 * Both login paths show the progress dialog built in onCreateView, so that view setup must run
 * before any click.
 */
package com.zendelix.pad.addcamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.phone.LoginActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.AddCameraApi;

import java.util.Locale;

public class AddCameraFragment02 extends Fragment {
    private String TAG = "AddCameraFragment02";

    private View mView;

    private WifiManager mWifiMan;

    private TextView mConfirmAccText;

    private LinearLayout mSwitchBtn;
    private LinearLayout mUseBtn;

    private ProgressDialog mDialog;

    /**
     * Application context cast to the app's global class; it supplies the stored user name, reg id
     * and password that the normal login sends.
     */
    private MySpotCamGlobalVariable gData;

    private Property mProperty;

    /**
     * Stays null when the status is neither 1 nor 2, and the confirmation text then shows "null".
     */
    private String mShowUserName;

    private String mLanguage;
    /**
     * Read from the STATUS setting in onCreateView; the "use now" button ignores clicks while it
     * is 0.
     */
    private int mLoginStatus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment02, container, false);

        // Taken from the application context; both login paths read the current Wi-Fi connection
        // info from it.
        mWifiMan = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mProperty = new Property(getActivity());
        // Load has to run before any getValue call below, or the STATUS and FBID reads would not
        // see the saved values.
        mProperty.Load();

        // The checks run in order and the first substring match wins, for example "ja" becomes
        // "jp", "tr" becomes "tu" and "zh" becomes "tw"; any other code is kept as it is.
        mLanguage = Locale.getDefault().getLanguage();
        DBLog.d("Language", "mLanguage " + mLanguage);

        if (mLanguage.toLowerCase().contains("en")) {
            mLanguage = "en";
        } else if (mLanguage.toLowerCase().contains("de")) {
            mLanguage = "de";
        } else if (mLanguage.toLowerCase().contains("fr")) {
            mLanguage = "fr";
        } else if (mLanguage.toLowerCase().contains("ja")) {
            mLanguage = "jp";
        } else if (mLanguage.toLowerCase().contains("ko")) {
            mLanguage = "ko";
        } else if (mLanguage.toLowerCase().contains("tr")) {
            mLanguage = "tu";
        } else if (mLanguage.toLowerCase().contains("zh")) {
            mLanguage = "tw";
        } else if (mLanguage.toLowerCase().contains("en")) {
            mLanguage = "en";
        }

        // STATUS must hold an integer string, because Integer.parseInt throws
        // NumberFormatException on anything else, including null.
        mLoginStatus = Integer.parseInt(mProperty.getValue("STATUS"));

        gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        // A normal login shows the user name held in the global data, while an FB login shows the
        // stored FBID.
        if (mLoginStatus == Integer.parseInt("1")) {
            mShowUserName = gData.getMyUserName();
        } else if (mLoginStatus == Integer.parseInt("2")) {
            mShowUserName = mProperty.getValue("FBID");
        }

        mSwitchBtn = (LinearLayout) mView.findViewById(R.id.layout_no_switch_btn);
        mUseBtn = (LinearLayout) mView.findViewById(R.id.layout_use_now_btn);
        mConfirmAccText = (TextView) mView.findViewById(R.id.text_confirm_account);

        // For "jp" the name goes inside one sentence after the "current" prefix; every other
        // language puts the name on its own line between the two paragraphs.
        if (mLanguage == "jp") {
            mConfirmAccText.setText(getString(R.string.current) + mShowUserName + getString(R.string.add_cam02_page04_text) + "\n\n" +
                    getString(R.string.add_cam02_page05_text));
        } else
            mConfirmAccText.setText(getString(R.string.add_cam02_page04_text) + "\n\n" + mShowUserName + "\n\n" +
                    getString(R.string.add_cam02_page05_text));

        // One dialog per view, shared by both login paths; it cannot be dismissed by tapping
        // outside, so it stays up until a callback closes it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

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

        // Listeners are set again on every onStart, replacing the previous ones, so they always
        // use the current mLoginStatus.
        mUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoginStatus == 0) {
                    return;
                }

                // Only the values 1 and 2 start a login; any other nonzero status also does
                // nothing.
                if (mLoginStatus == Integer.parseInt("1")) {
                    // normal login
                    normalLoginProcess();
                } else if (mLoginStatus == Integer.parseInt("2")) {
                    // FB login
                    fbLoginProcess();
                }
            }
        });

        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The has_two_panes resource picks the phone LoginActivity when false and the pad
                // LoginActivity when true.
                boolean mIsLandscape = getResources().getBoolean(R.bool.has_two_panes);

                if (!mIsLandscape) {
                    // portrait
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    // landscape
                    intent = new Intent(getActivity(), com.zendelix.pad.LoginActivity.class);
                }

                // Close all of the Activities above the login screen
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Marks the launch as a re-login so the login screen can tell it apart from a
                // first sign-in.
                intent.putExtra("RESULT_CODE_RELOGIN", true);
                startActivity(intent);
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

    /**
     * Shows the wait dialog and reads the Wi-Fi MAC address. It then sends the user name, reg id,
     * password, MAC and AddCameraActivity.mBuildSerial to AddCameraApi.login. A true result moves
     * to fragment 7 and false shows a "login failed" alert.
     */
    private void normalLoginProcess() {
        AddCameraApi addCameraApi = new AddCameraApi();
        mDialog.show();

        WifiInfo info = mWifiMan.getConnectionInfo();
        String macAddress = info.getMacAddress();

        // login
        addCameraApi.login(gData.getMyUserName(), gData.getMyRegId(), gData.getMyPassword(), macAddress, AddCameraActivity.mBuildSerial,
                new AddCameraApi.AddCameraAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        mDialog.dismiss();
                        // The dialog is dismissed first in all cases. The reply can arrive after
                        // the fragment has left its activity, so a null activity stops here before
                        // any cast or getString call.
                        if (getActivity() == null) return;

                        if (result) {
                            // jump to next page
                            ((AddCameraInterface) getActivity()).setFragment(7);
                        } else {
                            // The alert carries only a title; the message is left empty.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.add_cam02_Login_Failed))
                                    .setMessage("");

                            builder.setNegativeButton(getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            builder.show();
                        }
                    }

                    @Override
                    public void onFail() {
                        // A failed request only closes the wait dialog and shows no message.
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFail(int status) {
                    }
                });
    }

    /**
     * Same flow as normalLoginProcess, but loginByFb sends the stored FBID and no password.
     */
    private void fbLoginProcess() {
        AddCameraApi addCameraApi = new AddCameraApi();
        mDialog.show();

        WifiInfo info = mWifiMan.getConnectionInfo();
        String macAddress = info.getMacAddress();

        // login
        addCameraApi.loginByFb(mProperty.getValue("FBID"), gData.getMyRegId(), macAddress, AddCameraActivity.mBuildSerial,
                new AddCameraApi.AddCameraAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        mDialog.dismiss();
                        // Same guard as the normal path: the dialog is closed, then a detached
                        // fragment stops here.
                        if (getActivity() == null) return;

                        if (result) {
                            // jump to next page
                            ((AddCameraInterface) getActivity()).setFragment(7);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.add_cam02_Login_Failed))
                                    .setMessage("");

                            builder.setNegativeButton(getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            builder.show();
                        }
                    }

                    @Override
                    public void onFail() {
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFail(int status) {
                    }
                });
    }
}
