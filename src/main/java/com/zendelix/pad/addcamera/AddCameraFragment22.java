/*
 * Shows the camera's live setup preview and waits for it to produce a picture before it offers the
 * next step. When the activity is created, it logs the stored user in, normally or by FBID
 * depending on the saved STATUS. On success it fetches a setup live URL and hands it to the
 * RtmpLiveSurfaceview. A background runner calls showNextBtn every two seconds, and that method
 * runs on the UI thread. It reveals Next once the view is connected and has a picture, restarts
 * the stream every 20 seconds while waiting, or moves to step 24 after 120 seconds, and
 * mThreadExit, shared by both threads, ends the polling.
 */
package com.zendelix.pad.addcamera;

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

/**
 * 新カメラを追加する手順を表示する画面（LIVE表示画面）
 */
public class AddCameraFragment22 extends Fragment {
    private String TAG = "AddCameraFragment22";
    private WifiManager mWifiMan;
    private MySpotCamGlobalVariable gData;
    private RtmpLiveSurfaceview mSetupview;
    private String mSn;
    private LinearLayout mNextBtn;
    private Property mProperty;
    private ProgressBar mProBar;
    private TextView mProBarText;
    private TextView mTextInfo02;
    /**
     * Start of the wait in wall-clock milliseconds; showNextBtn measures elapsed whole seconds
     * from it.
     */
    private Long mConnectTime;
    /**
     * Live URL returned by getLiveUrl, kept so showNextBtn can hand it to the view again when it
     * restarts the stream.
     */
    private String mPath = "";
    /**
     * Stop flag that the polling thread reads and the UI thread sets when the wait ends or the
     * view is destroyed.
     */
    private boolean mThreadExit = false;
    private View mView;
    private int mCamModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pad_add_camera_fragment22, container, false);
        mSn = getArguments().getString("sn");
        // The WifiManager supplies the device MAC address that both login requests send.
        mWifiMan = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        mProperty = new Property(getActivity());
        mProperty.Load();

        mNextBtn = (LinearLayout) mView.findViewById(R.id.layout_next_btn);
        mSetupview = (RtmpLiveSurfaceview) mView.findViewById(R.id.setupView);
        // The view's camera type is derived from the serial passed in the fragment arguments under
        // "sn", before any URL is set.
        mSetupview.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSn));
        mProBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mProBarText = (TextView) mView.findViewById(R.id.progressBarText);
        mTextInfo02 = (TextView) mView.findViewById(R.id.text_info02);
        // Next stays hidden until showNextBtn sees a connected view that has a picture.
        mNextBtn.setVisibility(View.INVISIBLE);

        updateTimeRunner mTimer = new updateTimeRunner();
        // The flag is reset before the new runner starts because onDestroyView leaves it true, and
        // a re-created view would otherwise get a runner that exits at once.
        mThreadExit = false;
        new Thread(mTimer).start();
        // Set after the runner starts, but the runner sleeps two seconds before its first
        // showNextBtn, so the start time is in place before it is read.
        mConnectTime = Calendar.getInstance().getTimeInMillis();
        return mView;
    }

    /**
     * Fragment  一連のライフサイクルの中で Acitivity.onCreate() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // STATUS selects the login path: 1 is normal and 2 is FB, while 0 or any other value
        // starts no login, so no live URL is requested here.
        int loginStatus = Integer.parseInt(mProperty.getValue("STATUS"));
        if (loginStatus == 0) {   //認証類型
        } else if (loginStatus == Integer.parseInt("1")) {
            normalLoginProcess();
        } else if (loginStatus == Integer.parseInt("2")) {
            fbLoginProcess();
        }
    }

    @Override
    public void onDestroyView() {
        // Makes the polling runner leave its loop; it ends within one two-second cycle and, after
        // waking, skips showNextBtn.
        mThreadExit = true;
        super.onDestroyView();
    }

    /**
     * Fragment Acitivity.onStart() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onStart() {
        super.onStart();
        AddCameraInterface addCameraInterface = (AddCameraInterface) getActivity();
        if ( addCameraInterface.getCamModule() == AddCameraActivity.SPOTCAM_RING ) {
            mTextInfo02.setText(R.string.add_cam22_ringpage02_text);
        }

        //「次へ」ボタンをクリックした時
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraInterface addCameraInterface = (AddCameraInterface) getActivity();
                addCameraInterface.setFragment(26);
            }
        });
    }

    /**
     * Fragment Acitivity.onResume() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onResume() {
        super.onResume();
        mSetupview.HandlerCreate();
    }

    /**
     * Fragment Acitivity.onPause() が完了する準備に呼び出されるコールバック
     */
    @Override
    public void onPause() {
        // The handler is destroyed and the stream stopped on pause, mirroring HandlerCreate in
        // onResume, so playback only runs while the fragment is resumed.
        mSetupview.HandlerDestroy();
        mSetupview.stop();
        super.onPause();
    }

    //-----------------------------------------------------------------------------------
    // Private Method
    //-----------------------------------------------------------------------------------

    private void getLiveUrl() {
        // Requests the setup live URL for this serial; on success it stores it in mPath and starts
        // the view on it, while both failure callbacks are ignored, so the view only gets a URL on
        // success.
        AddCameraApi api = new AddCameraApi();
        api.getSetupLiveUrl(mSn, new AddCameraApi.AddCameraAPICallback<String>() {
            @Override
            public void onComplete(String s) {
                mPath=s;
                mSetupview.setUrlPath(mPath);
            }
            @Override
            public void onFail() {
            }
            @Override
            public void onFail(int result_code) {
            }
        });
    }

    /**
     * 通常ログイン処理（ONLINE 時）
     */
    private void normalLoginProcess() {
        AddCameraApi api = new AddCameraApi();
        WifiInfo mWInfo = mWifiMan.getConnectionInfo();
        // Sends the user name, reg id, password, Wi-Fi MAC address and build serial; only a true
        // result goes on to getLiveUrl, false shows a Login Failed dialog whose OK button just
        // dismisses it, and the onFail callbacks do nothing.
        api.login (gData.getMyUserName(), gData.getMyRegId(), gData.getMyPassword(),
                   mWInfo.getMacAddress(), AddCameraActivity.mBuildSerial,new AddCameraApi.AddCameraAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean s) {
                        if (s) {
                            getLiveUrl();   //LIVE URLを取得
                        } else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.add_cam22_Login_Failed)).setMessage("");
                            builder.setNegativeButton(getString(R.string.add_cam22_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                    @Override
                    public void onFail() { }
                    @Override
                    public void onFail(int result_code) { }
                });
    }

    /**
     * FBログイン処理
     */
    private void fbLoginProcess() {
        AddCameraApi api = new AddCameraApi();
        WifiInfo mWInfo = mWifiMan.getConnectionInfo();
        // Same flow as normalLoginProcess, but it authenticates with the stored FBID and no
        // password, and its failure dialog uses the add_cam17 strings.
        api.loginByFb (mProperty.getValue("FBID"), gData.getMyRegId(),
                        mWInfo.getMacAddress(), AddCameraActivity.mBuildSerial, new AddCameraApi.AddCameraAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean s) {
                        if (s) {
                            getLiveUrl();   //LIVE URLを取得
                        } else {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.add_cam17_Login_Failed)).setMessage("");
                            builder.setNegativeButton(getString(R.string.add_cam17_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                    @Override
                    public void onFail() { }
                    @Override
                    public void onFail(int result_code) { }
                });
     }

    /**
     * Called every two seconds from the polling thread; the work is posted to the UI thread
     * because it changes views, shows a toast and switches steps.
     */
    public void showNextBtn() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mSetupview.isGotPicture() && mSetupview.isConnected()) {
                    DBLog.d(TAG,"GotPicture");
                    // The visibility check makes the reveal happen only once, even if a tick that
                    // was already queued runs after polling stopped.
                    if (mNextBtn.getVisibility() == View.INVISIBLE) {
                        mThreadExit = true;
                        mProBar.setVisibility(View.GONE);
                        mProBarText.setVisibility(View.GONE);
                        mNextBtn.setVisibility(View.VISIBLE);
                    }
                } else if (mSetupview.isConnected() == false || mSetupview.isGotPicture()==false){ //Is Connected, Is GotPicture
                    DBLog.d(TAG, "Can't GotPicture or ");
                    DBLog.d(TAG,"Can't Connected");
                    long now = Calendar.getInstance().getTimeInMillis();
                    // Elapsed time is whole seconds by integer division, and a restart is only
                    // considered from 1 to 119 seconds. Example: a tick at start+40.3 s gives 40,
                    // and 40 % 20 == 0, so the view is stopped and given mPath again; a tick at
                    // start+42.3 s gives 42 and nothing happens. Since ticks are two seconds
                    // apart, a multiple of 20 is hit only when a tick falls within that second.
                    if ( ((now - mConnectTime)/1000) != 0 && ((now - mConnectTime)/1000)<120 ) {
                        long checkTime=((now - mConnectTime)/1000);
                        if ( checkTime % 20 == 0 && checkTime != 0 ){
                            mSetupview.stop();
                            mSetupview.setUrlPath(mPath);
                        }
                    }
                    DBLog.d(TAG,"mTime:"+now);
                    DBLog.d(TAG,"mConnectTime:"+String.valueOf(mConnectTime));
                    DBLog.d(TAG,"diffTime:"+ ((now - mConnectTime)/1000));
                    // Strictly greater than 120: at exactly 120 seconds neither the restart nor
                    // the timeout fires, and at 121 the toast shows, polling stops and the
                    // activity moves to step 24.
                    if ( ((now - mConnectTime)/1000) > 120) {
                        Toast.makeText(getActivity(), getString(R.string.Message_TimeOut), Toast.LENGTH_SHORT).show();
                        mThreadExit = true;
                        AddCameraInterface addCameraInterface = (AddCameraInterface) getActivity();
                        addCameraInterface.setFragment(24);
                    }
                }
            }
        });
    }

    //-----------------------------------------------------------------------------------
    // Private Class
    //-----------------------------------------------------------------------------------
    class updateTimeRunner implements Runnable {
        public void run() {
            while ( ! Thread.currentThread().isInterrupted() && mThreadExit==false ) {
                // An interrupt restores the thread's interrupted status so the loop condition ends
                // it; any other exception is swallowed and polling continues.
                try  {
                    Thread.sleep(2000);
                    if (mThreadExit == false) {
                        showNextBtn();
                    }
                } catch ( InterruptedException ie) { Thread.currentThread().interrupt(); }
                  catch (Exception e) {
                }
            }
        }
    }

}
