/*
 * Runs the ESP-Touch Wi-Fi provisioning step of an install flow and registers the device it finds.
 * onCreate reads the SSID, BSSID and password from the fragment arguments. The Next button starts
 * EsptouchAsyncTask3, which builds an EsptouchTask from them on a background thread and keeps a
 * progress dialog up until the task ends. Each result the task reports goes through myListener to
 * onEsptoucResultAddedPerform. On success that method registers the device through TestAPI and
 * then asks the host to move to page 4; on failure, or a failed registration, it moves back to
 * page 2.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.external_project.aifa.esp_touch.EspWifiAdminSimple;
import com.zendelix.shared.external_project.aifa.esp_touch.EsptouchTask;
import com.zendelix.shared.external_project.aifa.esp_touch.IEsptouchListener;
import com.zendelix.shared.external_project.aifa.esp_touch.IEsptouchResult;
import com.zendelix.shared.external_project.aifa.esp_touch.IEsptouchTask;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.tools.DeviceIdUtil;

import java.util.List;

public class InstallFlow03Fragment extends Fragment {
    private final static String TAG = "InstallFlow03Fragment";

    /**
     * Host activity, cast in onAttach; used to switch pages once registration succeeds or fails.
     */
    OnChangeFragmentPageListener mChangePageCallback;
    private TestAPI mTestAPI = new TestAPI();

    private EspWifiAdminSimple mWifiAdmin;
    private Button mBtnNext;
    private String mWifiSSID, mWifiBSSID, mWifiPassword;
    /**
     * Passed as the fifth task argument and parsed with Integer.parseInt in doInBackground; "1"
     * asks executeForResults for one result.
     */
    private String mTaskCount = "1";
    /**
     * Only the exact string "YES" marks the SSID as hidden in doInBackground, so the default "NO"
     * gives false.
     */
    private String mIsSSIDHiddenStr = "NO";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time with a
        // ClassCastException naming the context, rather than later when a page change is needed.
        try {
            mChangePageCallback = (OnChangeFragmentPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the three Wi-Fi fields stay null and are passed to the task as null.
        if (args != null) {
            mWifiSSID = args.getString("SSID");
            mWifiBSSID = args.getString("BSSID");
            mWifiPassword = args.getString("Password");

            DBLog.i(TAG, "[onCreate] mWifiSSID = " + mWifiSSID);
            DBLog.i(TAG, "[onCreate] mWifiBSSID = " + mWifiBSSID);
            // The password is masked in the log; only whether it is null is recorded.
            DBLog.i(TAG, "[onCreate] mWifiPassword = " + (mWifiPassword == null ? "null" : "******"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aifa_install_flow03, container, false);

        initialWidget(view);

        // doInBackground reads mWifiAdmin, so it must exist before any click; clicks can only
        // reach the button after onCreateView has returned.
        mWifiAdmin = new EspWifiAdminSimple(getActivity());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initialWidget(View view) {
        final Button mBtnNext = (Button)view.findViewById(R.id.aifa_btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task. The argument order here (SSID, BSSID, password,
                // hidden flag, count) is the order in which doInBackground reads params[0] to
                // params[4].
                new EsptouchAsyncTask3().execute(mWifiSSID, mWifiBSSID, mWifiPassword,
                        mIsSSIDHiddenStr, mTaskCount);
            }
        });
    }

    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {

        private ProgressDialog mProgressDialog;
        private IEsptouchTask mEsptouchTask;
        /**
         * Guards mEsptouchTask, which doInBackground creates and the dialog's cancel listener
         * interrupts.
         */
        private final Object mLock = new Object();

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Configuring, please wait for a moment...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i(TAG, "progress dialog is canceled");
                        // If the dialog is cancelled before doInBackground has built the task,
                        // mEsptouchTask is still null and nothing is interrupted.
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            // The positive button has an empty click handler and is disabled right after show();
            // onPostExecute enables it and relabels it Confirm when the task ends.
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Waiting...",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mProgressDialog.show();
            // getButton is called after show() because the dialog's buttons only exist once it has
            // been shown.
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            // Parameters are read and the task is built under the lock, so a concurrent cancel
            // sees either no task or a fully configured one.
            synchronized (mLock) {
                String apSsid = mWifiAdmin
                        .getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
                        isSsidHidden, getActivity());
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // executeForResults runs outside the lock, so the cancel listener can take the lock
            // and call interrupt while this call is blocked.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    "Confirm");
            // Only the first result decides between cancelled, success and failure. When it is
            // cancelled, the dialog message is left unchanged; later entries are only listed.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be displayed, if it is more than maxDisplayCount,
                // just show the count of redundant ones
                final int maxDisplayCount = 5;
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = "
                                + resultInList.getBssid()
                                + ",InetAddress = "
                                + resultInList.getInetAddress()
                                .getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count)
                                + " more result(s) without showing\n");
                    }
                    mProgressDialog.setMessage(sb.toString());
                } else {
                    mProgressDialog.setMessage("Fail");
                }
            }
        }
    }

    /**
     * Set on each EsptouchTask in doInBackground; forwards every reported result to
     * onEsptoucResultAddedPerform.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    private void onEsptoucResultAddedPerform(IEsptouchResult result) {
        // The work is posted with runOnUiThread so the toasts and page changes run on the UI
        // thread, whichever thread reports the result. getActivity() is used directly, so the
        // fragment must still be attached when a result arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DBLog.i(TAG, "[onEsptoucResultAddedPerform] result.isSuc = " + result.isSuc());
                DBLog.i(TAG, "[onEsptoucResultAddedPerform] result.isCancelled = " + result.isCancelled());
                DBLog.i(TAG, "[onEsptoucResultAddedPerform] result.getBssid = " + result.getBssid());
                DBLog.i(TAG, "[onEsptoucResultAddedPerform] result.getInetAddress = " + result.getInetAddress());

                if (result.isSuc()) {
                    // The name is the fixed prefix plus the BSSID string with its first six
                    // characters removed; for a 12-character BSSID, the last six characters are
                    // kept.
                    String CtrlDevName = "AIFA-WIFIRC-" + result.getBssid().substring(6);
                    DBLog.i(TAG, "[onEsptoucResultAddedPerform] name = " + CtrlDevName);

                    String SerialNum;
                    // From API 26 getSerial() replaces the deprecated field. It throws
                    // SecurityException unless the READ_PHONE_STATE permission is granted, in
                    // which case DeviceIdUtil gives Build.UNKNOWN, as the deprecated field holds.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        SerialNum = DeviceIdUtil.getSerial();
                    } else {
                        SerialNum = Build.SERIAL;
                    }

                    // normalize the serial to exactly 14 characters
                    if (SerialNum.length() < 14) {
                        // Short serials are padded with 'A': a 6-character serial gets eight 'A's,
                        // reaching 14.
                        String padding = "AAAAAAAAAAAAAA";
                        SerialNum += padding.substring(0, 14 - SerialNum.length());
                    } else if (SerialNum.length() > 14) {
                        // Long serials keep their last 14 characters, so a 16-character serial
                        // drops its first two.
                        SerialNum = SerialNum.substring(SerialNum.length() - 14, SerialNum.length());
                    }

                    // Registration is asynchronous. The page switch happens in onComplete.
                    mTestAPI.addAifaICtrlDevice(CtrlDevName, result.getBssid(), SerialNum, new TestAPI.TestAPICancelCallback<Boolean>() {

                        @Override
                        public void onComplete(Boolean isSuccess) {
                            // Successful registration moves the flow forward to page 4.
                            if (isSuccess) {
                                if (mChangePageCallback != null) {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putInt("page_id", 4);
                                    mChangePageCallback.changePage(mBundle);
                                } else {
                                    DBLog.i(TAG, "[onEsptoucResultAddedPerform] mChangePageCallback is null");
                                }
                            } else {
                                // A registration that completes with false is handled like a
                                // non-timeout failure: a toast, then a return to page 2.
                                onFail(false);
                            }
                        }

                        @Override
                        public void onFail(boolean isConnectionTimeOut) {
                            // Only a non-timeout failure shows the toast and returns to page 2;
                            // when isConnectionTimeOut is true, nothing happens here.
                            if (!isConnectionTimeOut) {
                                Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
                                if (mChangePageCallback != null) {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putInt("page_id", 2);
                                    mChangePageCallback.changePage(mBundle);
                                } else {
                                    DBLog.i(TAG, "[onEsptoucResultAddedPerform] mChangePageCallback is null");
                                }
                            }
                        }
                    });
                } else {
                    // A failed provisioning result shows the same toast and sends the flow back to
                    // page 2 without registering anything.
                    Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_SHORT).show();
                    if (mChangePageCallback != null) {
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("page_id", 2);
                        mChangePageCallback.changePage(mBundle);
                    } else {
                        DBLog.i(TAG, "[onEsptoucResultAddedPerform] mChangePageCallback is null");
                    }
                }
            }
        });
    }
}
