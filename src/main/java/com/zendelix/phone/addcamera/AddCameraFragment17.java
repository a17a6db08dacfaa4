/*
 * Waits up to two minutes for a newly added camera's setup stream to show a picture. After the
 * view is built, a worker Runnable calls showNextBtn every 2 s, and that method checks the
 * RtmpLiveSurfaceview on the UI thread. Meanwhile onActivityCreated logs in, using either a
 * password or the stored FBID as STATUS selects, and on success fetches the stream URL into mPath
 * for the view to play. While no picture arrives the checks replay or refetch the URL; a picture
 * reveals the next button, and a timeout moves to step 19.
 */
package com.zendelix.phone.addcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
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
import java.util.Locale;

public class AddCameraFragment17 extends Fragment {
    private String TAG = "AddCameraFragment17";
    private View mView;

    private String mSn;
    private WifiManager mWifiMan;
    private MySpotCamGlobalVariable gData;
    private Property mProperty;

    private LinearLayout mNextBtn;
    private TextView mNextBtnText;

    private ProgressBar mProBar;
    private TextView mProBarText;

    private Context mContext;

    private int mCamModel;

    private RtmpLiveSurfaceview mSetupview;
    /**
     * Wall-clock start of the wait, in ms; showNextBtn measures elapsed whole seconds from this
     * value.
     */
    private Long mConnectTime;

    /**
     * URL of the setup stream, empty until a fetch completes; while it is empty, a retry fetches a
     * URL instead of replaying one.
     */
    private String mPath = "";

	private String mLanguage;

    /**
     * Written on the UI thread and read by the polling thread, hence volatile; once it is true the
     * loop ends and any queued check returns early.
     */
    private volatile boolean mThreadExit = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_add_camera_fragment17, container, false);

        Bundle bundle = getArguments();
        // The "sn" argument names the camera for the URL requests and selects the stream type set
        // on the view below.
        mSn = bundle.getString("sn");

        mWifiMan = (WifiManager)(this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        gData = (MySpotCamGlobalVariable)this.getActivity().getApplicationContext();
        // Starts a fresh retry count for this attempt; the timeout path resets it again.
        gData.setAddRetry(0);
        mProperty = new Property(getActivity());
        mProperty.Load();

        mNextBtn = (LinearLayout)mView.findViewById(R.id.layout_next_btn);
        mNextBtnText = (TextView)mView.findViewById(R.id.text_next_btn);
        mSetupview = (RtmpLiveSurfaceview)mView.findViewById(R.id.setupView);
           MySpotCamGlobalVariable.SPOTCAM_TYPE spotcamType =  MySpotCamGlobalVariable.checkSpotCamType(mSn);
           mSetupview.setSpotCamType(spotcamType);

         mProBar = (ProgressBar)mView.findViewById(R.id.progressBar);
         mProBarText = (TextView)mView.findViewById(R.id.progressBarText);

        // Stays hidden until showNextBtn sees both a picture and a connection.
        mNextBtn.setVisibility(View.INVISIBLE);
         updateTimeRunner mRunner = new updateTimeRunner();
         mThreadExit = false;
         // The poller posts its checks to the UI thread, which is busy in this method, so they run
         // only after mConnectTime below has been set.
         new Thread(mRunner).start();
       mConnectTime = Calendar.getInstance().getTimeInMillis();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCamModel = ((AddCameraInterface)getActivity()).getCamModule();

        // STATUS picks the login: 0 does nothing, 1 uses name and password, 2 uses the stored
        // FBID, and any other number also does nothing; Integer.parseInt throws if the value is
        // not a number.
        int status = Integer.parseInt(mProperty.getValue("STATUS"));
        if (status == 0) {
            return;
        } else if (status == Integer.parseInt("1")) {
            normalLoginProcess();
        } else if (status == Integer.parseInt("2")) {
            fbLoginProcess();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop within one 2 s sleep, and makes any check already posted return
        // without touching the views.
        mThreadExit = true;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without internet the flow switches to step 18, though the rest of onStart still runs.
        if (!((MySpotCamGlobalVariable)this.getActivity().getApplicationContext()).isConnectingToInternet()) {
            ((AddCameraInterface)this.getActivity()).setFragment(18);
        }

		mLanguage = Locale.getDefault().getLanguage();
		DBLog.d(TAG, "mLanguage " + mLanguage);

		// Matching is by substring and the first hit wins, so "ja" becomes "jp", "tr" becomes "tu"
		// and "zh" becomes "tw"; other languages keep their own code.
		if(mLanguage.toLowerCase().contains("en")){
			mLanguage = "en";
		}else if(mLanguage.toLowerCase().contains("de")){
			mLanguage = "de";
		}else if(mLanguage.toLowerCase().contains("fr")){
			mLanguage = "fr";
		}else if(mLanguage.toLowerCase().contains("ja")){
			mLanguage = "jp";
		}else if(mLanguage.toLowerCase().contains("ko")){
			mLanguage = "ko";
		}else if(mLanguage.toLowerCase().contains("tr")){
			mLanguage = "tu";
		}else if(mLanguage.toLowerCase().contains("zh")){
			mLanguage = "tw";
		}else if(mLanguage.toLowerCase().contains("en")){
			mLanguage = "en";
		}

		if(mLanguage=="jp")
			mLanguage="jp";


        DBLog.d(TAG, "[AddCameraFragment17] onStart ");

        // In add mode the next step is 21; otherwise the whole activity closes.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MySpotCamGlobalVariable gData = (MySpotCamGlobalVariable)getActivity().getApplicationContext();
                if (((AddCameraInterface)getActivity()).getAddMode()) {
                    ((AddCameraInterface)getActivity()).setFragment(21);
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause: the view's handler exists only while the fragment is resumed, and
        // the stream is stopped on pause.
        mSetupview.HandlerCreate();
    }

    @Override
    public void onPause() {
        mSetupview.HandlerDestroy();
        mSetupview.stop();

        super.onPause();
    }

    private void getLiveUrl() {
        AddCameraApi api = new AddCameraApi();
        // Stores the URL and hands it to the view; failures are ignored, which leaves mPath as it
        // was so the poller fetches again later.
        api.getSetupLiveUrl(mSn, new AddCameraApi.AddCameraAPICallback<String>() {

            @Override
            public void onComplete(String result) {
                mPath = result;
                DBLog.d(TAG, "mPath = " + mPath + " result = " + result);
                mSetupview.setUrlPath(mPath);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onFail(int code) {

            }
        });
    }

    /**
     * Logs in with the stored user name, registration id and password, the Wi-Fi MAC address and
     * AddCameraActivity.mBuildSerial.
     */
    private void normalLoginProcess() {
        AddCameraApi api = new AddCameraApi();
        WifiInfo wifiinfo = mWifiMan.getConnectionInfo();
        api.login(gData.getMyUserName(), gData.getMyRegId(), gData.getMyPassword(), wifiinfo.getMacAddress(), AddCameraActivity.mBuildSerial, new AddCameraApi.AddCameraAPICallback<Boolean>() {

            @Override
            public void onComplete(Boolean result) {
                // True leads to fetching the stream URL. False shows a login-failed dialog whose
                // OK only dismisses it, so nothing plays and polling runs on to the timeout.
                // Request failures reach an empty onFail and also end at the timeout.
                if (result) {
                    getLiveUrl();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.add_cam17_Login_Failed))
                                        .setMessage("");

                    alert.setNegativeButton(getString(R.string.add_cam17_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    alert.show();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onFail(int code) {

            }
        });
    }

    /**
     * Called every 2 s from the worker thread; all view work happens in the posted Runnable.
     */
    public void showNextBtn() {
         getActivity().runOnUiThread(new Runnable() {

             @Override
             public void run() {
                 // Skips checks that were queued before polling stopped.
                 if (mThreadExit) {
                     return;
                 }
                 Log.d(TAG, "mSetupview.isGotPicture() : " + mSetupview.isGotPicture());
                 Log.d(TAG, "mSetupview.isConnected() : " + mSetupview.isConnected());
                 if (mSetupview.isGotPicture() && mSetupview.isConnected()) {
                     DBLog.d(TAG, "GotPicture");
                     // Reveals the button only once, and setting mThreadExit here stops further
                     // polling.
                     if (mNextBtn.getVisibility() == View.INVISIBLE) {
                         mThreadExit = true;
                         mProBar.setVisibility(View.GONE);
                         mProBarText.setVisibility(View.GONE);
                         mNextBtn.setVisibility(View.VISIBLE);
                         // The text depends on mode: "next" when adding a camera, "watch now"
                         // otherwise.
                         if (((AddCameraInterface)getActivity()).getAddMode()) {
                             mNextBtnText.setText(R.string.AddCam17_Btn_Next);
                         } else
                             mNextBtnText.setText(R.string.AddCam26_Btn_WatchNow);
                     }
                 } else if (mSetupview.isConnected()==false || mSetupview.isGotPicture() == false) {       // Fail
                     DBLog.d(TAG, "Can't GotPicture or");
                     DBLog.d(TAG, "Can't Connected");
                     long mTime = Calendar.getInstance().getTimeInMillis();
                     // Elapsed time in whole seconds, truncated; for example 41,999 ms gives 41.
                     long diffTime = (mTime - mConnectTime)/1000;
                     // Retries happen only from 1 to 119 s, at 20, 40, 60, 80 and 100 s; with
                     // ticks about 2 s apart, a multiple is hit only if a tick falls inside that
                     // second. For example, 60 replays the URL, while 80 fetches a new one.
                     if (diffTime != 0 && diffTime < 120 ) {
                         // Every 20 s replay the known URL; every 40 s (or without a URL) fetch a new one
                         if (diffTime % 20 == 0) {
                                 DBLog.d(TAG, "mPath = " + mPath + " len = " + mPath.length());
                                if (mPath == null || mPath.length() == 0 || diffTime % 40 == 0) {
                                     AddCameraApi api = new AddCameraApi();
                                     api.getSetupLiveUrl(mSn, new AddCameraApi.AddCameraAPICallback<String>() {

                                         @Override
                                         public void onComplete(String result) {
                                             mPath = result;
                                             // Stops the current playback before the new URL is
                                             // handed over.
                                             mSetupview.stop();
                                             DBLog.d(TAG, "Got mPath = " + mPath + " len = " + mPath.length());
                                             DBLog.d(TAG, "Call play video");
                                             mSetupview.setUrlPath(mPath);
                                         }

                                         @Override
                                         public void onFail() {

                                         }

                                         @Override
                                         public void onFail(int code) {

                                         }
                                     });
                                 } else {
                                     DBLog.d(TAG, "Call replay video");
                                     mSetupview.stop();
                                     mSetupview.setUrlPath(mPath);
                                 }

                         }
                     }
                     DBLog.d(TAG, "mTime:"+mTime);
                     DBLog.d(TAG, "mConnectTime:"+String.valueOf(mConnectTime));
                     DBLog.d(TAG, "diffTime:"+(mTime - mConnectTime)/1000);
                     // Needs more than 120 whole seconds, so it fires from 121 s on; a tick at
                     // exactly 120 s neither retries nor times out.
                     if ((mTime - mConnectTime)/1000 > 120 ) {
                         // Clears the retry count, shows a toast, stops polling and moves to step
                         // 19, where the user can retry or reset the Wi-Fi.
                         gData.setAddRetry(0);
                         Toast.makeText(mContext, getString(R.string.Message_TimeOut), Toast.LENGTH_SHORT).show();
                         mThreadExit = true;
                         ((AddCameraInterface)mContext).setFragment(19);
                     }
                 }
             }
         });
    }

    /**
     * Runs on a worker thread: one check, then a 2 s sleep, until the thread is interrupted or
     * mThreadExit is set.
     */
    class updateTimeRunner implements Runnable {
           @Override
           public void run() {
               while (!Thread.currentThread().isInterrupted() && !mThreadExit) {
                   try {
                           showNextBtn();
                           Thread.sleep(2000);
                   } catch (InterruptedException e) {
                       // Restores the interrupt flag so that the loop condition ends the thread.
                       Thread.currentThread().interrupt();
                   } catch (Exception e) {

                   }
               }
           }

       }

       /**
        * Follows the same flow as normalLoginProcess, but authenticates with the FBID property and
        * no name or password.
        */
       private void fbLoginProcess() {
           AddCameraApi api = new AddCameraApi();
           WifiInfo wifiinfo = mWifiMan.getConnectionInfo();
           api.loginByFb(mProperty.getValue("FBID"), gData.getMyRegId(), wifiinfo.getMacAddress(), AddCameraActivity.mBuildSerial, new AddCameraApi.AddCameraAPICallback<Boolean>() {

               @Override
               public void onComplete(Boolean result) {
                   if (result) {
                       getLiveUrl();
                   } else {
                       AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                                           .setTitle(getString(R.string.add_cam17_Login_Failed))
                                           .setMessage("");

                       alert.setNegativeButton(getString(R.string.add_cam17_OK),
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int which) {
                                       if (null != dialog) {
                                           dialog.dismiss();
                                       }
                                   }
                               });
                       alert.show();
                   }
               }

               @Override
               public void onFail() {

               }

               @Override
               public void onFail(int code) {

               }
           });
       }
}
