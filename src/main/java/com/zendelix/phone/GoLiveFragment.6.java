package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that plays the camera's live RTMP stream with a timeline. It also raises the SD card
 * and firmware upgrade prompts for the camera identified by mUid and mCid.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {
    private static String TAG = "GoLiveFragment";
    /**
     * The play mode starts at 1 and is saved across recreation.
     */
    private int mPlayMode = 1;
    private TimelineView mTimelineView;
    private boolean mVoice = true;

    // Global
    private MySpotCamGlobalVariable mGlobalApplication;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

    private String mUid = null;
    private String mCid = null;
    private boolean mIsReturnFromBackground = false;

    // API
    private TestAPI mTestAPI;
    /**
     * Card state code. 0 offers a format and -1 reports a card failure. Positive values, -2 and -3
     * show nothing.
     */
    private int mSdcardInfo;
    private AlertDialog mSdcardFormatDialog;
    private AlertDialog mFirmwareUpgradeDialog;
    private AlertDialog mUpgradeDialog;

    // View
    private ProgressDialog mProgressDialog;
    private ProgressDialog mUProgressDialog;

    private Timer mEventCheckerTimer;
    private TimerTask mEventCheckerTimerTask;

    // View
    private RtmpView mRtmpView;

    @Override
    public void onPause()
    {
        DBLog.d(TAG, "[LifeCycle] - onPause");

        // Ring and Ring Pro cameras close the two-way audio channel on the activity before the
        // stream is stopped. The cast requires the host to be an IpCamFragmentActivity.
        if(mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO )
        {
            ((IpCamFragmentActivity)getActivity()).twowayClose();
        }

        // The stream is stopped before its resources are released, and this happens on every
        // pause.
        mRtmpView.stopRtmp();
        mRtmpView.release();

        // Stopping a timer that was never started throws here and is only logged, so pausing
        // before the checker runs is harmless. Nulling mEventCheckerTimer lets a later start build
        // a new Timer, since a cancelled Timer cannot schedule again.
        try {
            mEventCheckerTimerTask.cancel();
            mEventCheckerTimer.cancel();
            mEventCheckerTimer.purge();
            mEventCheckerTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        DBLog.d(TAG, "[LifeCycle] - onSaveInstanceState");

        // Only the play mode survives recreation, under the key "mode".
        outState.putInt("mode", mPlayMode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        DBLog.d(TAG, "[LifeCycle] - onStop");
        // Marks that the fragment went to the background. onDestroyView clears the flag, so it is
        // true only between a stop and a restart of the same view.
        mIsReturnFromBackground = true;
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        DBLog.d(TAG, "[LifeCycle] - onDestroyView");
        mIsReturnFromBackground = false;

        // Both progress dialogs must already exist here. They are dismissed before being nulled so
        // no window stays attached to the view being torn down.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        if(mUProgressDialog.isShowing()) {
            mUProgressDialog.dismiss();
        }
        mUProgressDialog = null;

        mTimelineView.removeCallback();
        // If audio was muted (mVoice false), it is unmuted here so the mute does not outlive this
        // view.
        if( mVoice == false ) {
            voiceMute(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        DBLog.d(TAG, "[LifeCycle] - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        DBLog.d(TAG, "[LifeCycle] - onDetach");
        super.onDetach();
    }

    public void showProgressDialog(boolean isShow) {
        // After onDestroyView the dialog is null, so late calls only log an error.
        if(mProgressDialog == null) {
            DBLog.e(TAG, "[showProgressDialog] - mProgressDialog is null.");
            return;
        }

        if(isShow) {
            // Any queued message 12 on mHandler is dropped before the dialog is shown.
            mHandler.removeMessages(12);
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    public void sdcardFormatAlert()
    {
        // Positive values and the codes -2 / -3 need no prompt
        if(mSdcardInfo > 0 || mSdcardInfo == -2 || mSdcardInfo == -3)
        {
            return;
        }

        String title = null;
        if( mSdcardInfo == 0 )
        {
            title = getString(R.string.Sdcard_format_dialog_title);
        }
        else if( mSdcardInfo == -1 )
        {
            title = getString(R.string.Sdcard_Fail_dialog_title);
        }

        mSdcardFormatDialog = new AlertDialog.Builder(getActivity()).create();
        mSdcardFormatDialog.setMessage(title);
        mSdcardFormatDialog.setCanceledOnTouchOutside(false);
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the camera to format its card. On success the prompt is swapped for an
                // informational "formatting" dialog. On failure it simply closes.
                mTestAPI.setCameraConfigJSON(mCid, "format_sd", "1", new TestAPI.TestAPICallback<Boolean>(){

                    @Override
                    public void onComplete(Boolean result) {
                        if(mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();

                        AlertDialog dAlertDialog = new AlertDialog.Builder(getActivity()).create();
                        dAlertDialog.setMessage(getString(R.string.Sdcard_Formatting_dialog_title));
                        dAlertDialog.setCanceledOnTouchOutside(false);
                        dAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        dAlertDialog.show();
                    }

                    @Override
                    public void onFail() {
                        if(mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }
                });
            }
        });
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.add_cam26_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel sends "0" and Remind Me Later sends "1" to the same call. The prompt
                // closes whatever the outcome.
                mTestAPI.setSdcardRemindOff(mUid, mCid, "0", new TestAPI.TestAPICallback<Boolean>(){
                    @Override
                    public void onComplete(Boolean result) {
                        if(mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }

                    @Override
                    public void onFail() {
                        if(mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }
                });
            }
        });
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Common_Remind_Me_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTestAPI.setSdcardRemindOff(mUid, mCid, "1", new TestAPI.TestAPICallback<Boolean>(){
                    @Override
                    public void onComplete(Boolean result) {
                        if(mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }

                    @Override
                    public void onFail() {
                        if(mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }
                });
            }
        });

        mSdcardFormatDialog.show();
    }

    public void upgradeFirmwareAlert()
    {
        DBLog.d(TAG, "[upgradeFirmwareAlert]");
        String[] pUid = mGlobalApplication.getpUid();
        String[] pCid = mGlobalApplication.getpCid();
        int[] progress = mGlobalApplication.getProgress();
        // -1 means mCid has no slot in the global tables. The same index is then used for the uid
        // table and the progress table.
        final int index = mGlobalApplication.searchIndexByCID(mCid);

        if( index == -1 )
            return ;

        if( pUid == null || pCid == null )
            return ;

        // The slot must still belong to this user, or the upgrade state is not shown.
        if( !mUid.equals(pUid[index]) )
            return;

        // 100 means an upgrade can be offered, and only while the reminder for this slot is
        // enabled. 99 shows the bar without polling. Any other value shows the bar and resumes
        // polling from that value.
        if( progress[index] == 100 )
        {
            if(mGlobalApplication.getpFirmwareReminder(index)) {
                showProgressDialog(false);

                mFirmwareUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                mFirmwareUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
                mFirmwareUpgradeDialog.setCanceledOnTouchOutside(false);
                mFirmwareUpgradeDialog.setMessage(getString(R.string.Message_Update_Available));
                mFirmwareUpgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Common_Upgrade_Now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTestAPI.sendUpgradeFWRequest(mUid, mCid, new TestAPI.TestAPICallback<Boolean>(){

                            @Override
                            public void onComplete(Boolean result) {
                                if (result) {
                                    if(mFirmwareUpgradeDialog.isShowing())
                                        mFirmwareUpgradeDialog.dismiss();

                                    mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
                                    mUProgressDialog.setIndeterminate(false);
                                    mUProgressDialog.setCanceledOnTouchOutside(false);
                                    mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                    // The bar starts from 0 because a new upgrade was just
                                    // accepted, and polling begins at that value.
                                    mUProgressDialog.setProgress(0);
                                    mUProgressDialog.setMax(100);
                                    mUProgressDialog.show();
                                    update_progress(0, index);
                                } else {
                                    // A false result takes the same path as a failed request, so
                                    // the prompt closes and a toast reports the failure.
                                    onFail();
                                }
                            }

                            @Override
                            public void onFail() {
                                if(mFirmwareUpgradeDialog.isShowing())
                                    mFirmwareUpgradeDialog.dismiss();

                                Toast.makeText(getActivity(), getString(R.string.Firmware_Update_Request_Failed), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                mFirmwareUpgradeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Common_Remind_Me_Later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFirmwareUpgradeDialog.dismiss();
                    }
                });

                mUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                mUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
                mUpgradeDialog.setCanceledOnTouchOutside(false);
                mUpgradeDialog.setMessage(getString(R.string.Message_Update_Available));
                mUpgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Common_Upgrade_Now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTestAPI.sendUpgradeFWRequest(mUid, mCid, new TestAPI.TestAPICallback<Boolean>(){

                            @Override
                            public void onComplete(Boolean result) {
                                if (result) {
                                    mUpgradeDialog.dismiss();

                                    mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
                                    mUProgressDialog.setIndeterminate(false);
                                    mUProgressDialog.setCanceledOnTouchOutside(false);
                                    mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                    mUProgressDialog.setProgress(0);
                                    mUProgressDialog.setMax(100);
                                    mUProgressDialog.show();
                                    update_progress(0, index);
                                } else {
                                    onFail();
                                }
                            }

                            @Override
                            public void onFail() {
                                // The upgrade prompt is replaced by a failure message with no
                                // buttons. Because it ignores outside touches, it closes only with
                                // Back.
                                mUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                                mUpgradeDialog.setTitle(R.string.Firmware_Update);
                                mUpgradeDialog.setCanceledOnTouchOutside(false);
                                mUpgradeDialog.setMessage(getString(R.string.Firmware_Update_Request_Failed));
                                mUpgradeDialog.show();
                            }
                        });
                    }
                });
                mUpgradeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Common_Remind_Me_Later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prompt closes before the request. The server's answer is only
                        // logged, and a failure is not shown to the user.
                        mUpgradeDialog.dismiss();
                        mTestAPI.setNoReminder(mCid, mUid, new TestAPI.TestAPICallback<String>(){

                            @Override
                            public void onComplete(String result) {
                                DBLog.d("setNoReminder", "result "+result);
                            }

                            @Override
                            public void onFail() {
                                DBLog.d("setNoReminder", "onfail");
                            }
                        });

                    }
                });
                mUpgradeDialog.show();
            }
        } else if(progress[index] == 99) {
            mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(false);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[index]);
            DBLog.d(TAG, "[upgradeFirmwareAlert] progress[index] " + progress[index]);
        }
        else
        {
            mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(false);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[index]);
            DBLog.d(TAG, "[upgradeFirmwareAlert] progress[index] " + progress[index]);

            // Polling continues from the stored value. For example, a stored 40 puts the bar at 40
            // and calls update_progress(40, index).
            update_progress(progress[index], index);
        }
    }
}
