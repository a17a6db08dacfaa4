/*
 * Runs the camera-setup step that logs in, fetches a setup live stream for the camera serial and
 * waits for the camera's first picture. onActivityCreated reads the stored STATUS and logs in with
 * either account credentials or a Facebook id; a successful login calls getLiveUrl, which passes
 * the URL to the RtmpLiveSurfaceview. A background thread started in onCreateView calls
 * showNextBtn every 2 seconds, and each check runs on the UI thread. The check reveals the next
 * button once the view reports both a picture and a connection, restarts the stream every 20
 * seconds while waiting, and moves to step 24 after more than 120 seconds. mThreadExit is shared
 * by the thread and the UI-thread checks, and it ends the polling.
 */
package com.zendelix.phone.addcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.rtmp.RtmpLiveSurfaceview;
import com.zendelix.shared.web.AddCameraApi;

import java.util.Calendar;

public class AddCameraFragment22 extends Fragment {
    private String TAG = "AddCameraFragment22";
    private View mView;
    /**
     * Camera serial from the "sn" argument; it is used for the stream type and the live URL
     * request.
     */
    private String mSn;
    private RtmpLiveSurfaceview mSetupview;
    private LinearLayout mNextBtn;
    private int mCamModel;
    private WifiManager mWifiMan;
    private MySpotCamGlobalVariable gData;
    private Property mProperty;
    /**
     * Stays empty until getLiveUrl completes, and the 20-second restarts in showNextBtn reuse
     * whatever value it holds then.
     */
    private String mPath = "";
    private ProgressBar mProBar;
    private TextView mProBarText;
    private TextView mTextInfo02;
    /**
     * Wall-clock start of the wait in milliseconds; showNextBtn measures the restart and timeout
     * intervals from it.
     */
    private Long mConnectTime;
    /**
     * Set by showNextBtn on success or timeout, and by onDestroyView. The poll loop ends at its
     * next check, up to 2 s later.
     */
    private volatile boolean mThreadExit = false;

    public AddCameraFragment22() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment22, container, false);

        // The fragment must be created with an arguments bundle that holds "sn".
        mSn = getArguments().getString("sn");
        mWifiMan = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The application object must be a MySpotCamGlobalVariable; the stored user name, password
        // and reg id used for login come from it.
        gData = (MySpotCamGlobalVariable)getActivity().getApplicationContext();
        mProperty = new Property(getActivity());
        // Must load before onActivityCreated, which reads STATUS and FBID from this property
        // store.
        mProperty.Load();

        mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);
        mSetupview = (RtmpLiveSurfaceview)mView.findViewById(R.id.setupView);
        mSetupview.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSn));
        mProBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mProBarText = (TextView) mView.findViewById(R.id.progressBarText);
        mTextInfo02 = (TextView)mView.findViewById(R.id.text_info02);

        // Hidden until showNextBtn sees a picture; showNextBtn only acts while the button is still
        // INVISIBLE.
        mNextBtn.setVisibility(View.INVISIBLE);

        Runnable updateTime = new updateTimeRunner();
        mThreadExit = false;
        Thread currentThread = new Thread(updateTime);
        // The thread's first check is posted to the UI thread, which is still running this method,
        // so mConnectTime below is always set before any check reads it.
        currentThread.start();

        mConnectTime = Calendar.getInstance().getTimeInMillis();

        return mView;
    }

    /**
     * Each pass posts one showNextBtn check and sleeps 2 seconds, until the thread is interrupted
     * or mThreadExit is set. Any exception other than an interrupt is swallowed, and the loop
     * keeps polling.
     */
    class updateTimeRunner implements Runnable{

        public void run() {
            while (!Thread.currentThread().isInterrupted() && !mThreadExit) {
                try {
                    showNextBtn();
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the while condition false, so the loop
                    // ends.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mCamModel = ((AddCameraInterface)getActivity()).getCamModule();

        // STATUS must be numeric, or parseInt throws. 0 returns without logging in, so this
        // fragment never requests a URL; 1 uses account login, 2 uses Facebook login, and any
        // other value does nothing.
        int type_status = Integer.parseInt(mProperty.getValue("STATUS"));

        if(type_status == 0)
        {
            return;
        }

        if(type_status == Integer.parseInt("1"))
        {
            normalLoginProcess();
        }
        else if(type_status == Integer.parseInt("2"))
        {
            fbLoginProcess();
        }
    }

    @Override
    public void onDestroyView() {
        // Also stops any check already posted to the UI thread, because showNextBtn's runnable
        // tests the flag first.
        mThreadExit = true;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (((AddCameraInterface)getActivity()).getCamModule() == AddCameraActivity.SPOTCAM_RING){
            mTextInfo02.setText(R.string.add_cam22_ringpage02_text);
        }
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            ((AddCameraInterface)getActivity()).setFragment(26);
            }
        });

     }

    @Override
    public void onResume()
    {
        super.onResume();
        mSetupview.HandlerCreate();
    }

    @Override
    public void onPause()
    {
        // Tears down what onResume created with HandlerCreate and stops playback, so each
        // resume/pause pair is balanced.
        mSetupview.HandlerDestroy();
        mSetupview.stop();
        super.onPause();
    }


    /**
     * Requests the setup stream URL for mSn. On success it stores the URL in mPath for later
     * restarts and starts the view on it. Failures are ignored, which leaves mPath empty.
     */
    private void getLiveUrl(){
        AddCameraApi apiCaller = new AddCameraApi();

        apiCaller.getSetupLiveUrl(mSn, new AddCameraApi.AddCameraAPICallback<String>() {
            public void onComplete(String data) {
                mPath = data;
                mSetupview.setUrlPath(mPath);
            }

            public void onFail(){
            }

            public void onFail(int code){
            }
        });
    }

    /**
     * Logs in with the stored user name, reg id and password, the Wi-Fi MAC address and the
     * activity's build serial. A true result fetches the live URL. A false result shows a
     * title-only dialog, and the poll will then reach its timeout. Network failures do nothing.
     */
    private void normalLoginProcess()
    {


        AddCameraApi addCam = new AddCameraApi();
        WifiInfo info = mWifiMan.getConnectionInfo();



        addCam.login(gData.getMyUserName(),gData.getMyRegId(),gData.getMyPassword(),info.getMacAddress(), AddCameraActivity.mBuildSerial, new AddCameraApi.AddCameraAPICallback<Boolean>() {
            public void onComplete(Boolean data) {
                if (data) {
                    getLiveUrl();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.add_cam22_Login_Failed))
                            .setMessage("");

                    dialog.setNegativeButton(getString(R.string.add_cam22_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                }
            }

            public void onFail(){

            }

            public void onFail(int code){

            }
        });

    }

    /**
     * Runs one wait check on the UI thread. Once the view has both a picture and a connection, it
     * hides the progress bar and text, shows the next button and stops polling. Otherwise it may
     * restart the stream, or time out after 120 seconds.
     */
    public void showNextBtn(){
        getActivity().runOnUiThread(new Runnable(){

            public void run() {
                if (mThreadExit) {
                    return;
                }

                if (mSetupview.isGotPicture() && mSetupview.isConnected()) {
                    DBLog.d(TAG, "GotPicture");
                    // The visibility test makes the success branch run only once.
                    if (mNextBtn.getVisibility() == View.INVISIBLE) {
                        mThreadExit = true;
                        mProBar.setVisibility(View.GONE);
                        mProBarText.setVisibility(View.GONE);
                        mNextBtn.setVisibility(View.VISIBLE);
                    }
                } else if (!mSetupview.isConnected() || !mSetupview.isGotPicture()) {
                    DBLog.d(TAG, "Can't GotPicture or ");
                    DBLog.d(TAG, "Can't Connected");
                    Long mTime = Calendar.getInstance().getTimeInMillis();
                    // Elapsed time in whole seconds, e.g. 40,500 ms gives 40, which is a nonzero
                    // multiple of 20 below 120, so the stream is restarted. Restarts can happen at
                    // 20, 40, 60, 80 and 100 seconds; 0 and 120 never restart.
                    if((mTime-mConnectTime)/1000 != 0){
                        if ((mTime-mConnectTime)/1000 < 120){
                            Long temTime = (mTime-mConnectTime)/1000;
                            if (temTime % 20 == 0 && temTime != 0) {
                                // restart the stream every 20 seconds
                                mSetupview.stop();
                                mSetupview.setUrlPath(mPath);
                            }
                        }
                    }
                    DBLog.d(TAG, "mTime:"+mTime);
                    DBLog.d(TAG, "mConnectTime:"+String.valueOf(mConnectTime));
                    DBLog.d(TAG, "diffTime:"+(mTime-mConnectTime)/1000);
                    // Strictly greater than 120, so at 120 whole seconds nothing happens and the
                    // first check at 121 or later shows the toast, stops polling and switches to
                    // step 24.
                    if ((mTime-mConnectTime)/1000 > 120){
                        Toast.makeText(getActivity(),getString(R.string.Message_TimeOut), Toast.LENGTH_SHORT).show();
                        mThreadExit = true;
                        ((AddCameraInterface)getActivity()).setFragment(24);
                    }
                }
            }

        });
    }

    /**
     * Same flow as normalLoginProcess, but authenticates with the stored FBID instead of the user
     * name and password.
     */
    private void fbLoginProcess(){

        AddCameraApi addCam = new AddCameraApi();
        WifiInfo info = mWifiMan.getConnectionInfo();


        addCam.loginByFb(mProperty.getValue("FBID"),gData.getMyRegId(),info.getMacAddress() , AddCameraActivity.mBuildSerial,new AddCameraApi.AddCameraAPICallback<Boolean>() {
            public void onComplete(Boolean data) {
                if (data) {
                    getLiveUrl();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.add_cam17_Login_Failed))
                            .setMessage("");

                    dialog.setNegativeButton(getString(R.string.add_cam17_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                }
            }

            public void onFail(){

            }

            public void onFail(int code){

            }
        });
    }

}
