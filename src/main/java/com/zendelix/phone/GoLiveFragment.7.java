package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.PresetView;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view screen that also polls firmware upgrade progress, sends pan/tilt commands and loads
 * the recent recording window into the timeline.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback,
        RtmpSurfaceView.RtmpSurfaceViewCallback,
        RtmpStatusTextView.RtmpStatusTextCallback {
    private static String TAG = "GoLiveFragment";
    private AlertDialog mFirmwareUpgradeDialog;
    private ProgressDialog mUProgressDialog;
    private int mPlayMode = 1;
    private RtmpView mRtmpView;
    private TimelineView mTimelineView;
    private SeekBar mSpeedo;
    private TestAPI mTestAPI;
    private boolean mPlayBackAuthority = false;
    private String mUid, mCid;
    private PresetView mPreset_1, mPreset_2, mPreset_3, mPreset_4;
    private Timer mUpdateFirmwareTimer;
    private TimerTask mUpdateFirmwareTimerTask;
    private int mPlanDays;
    private int mAlive;
    private long mLoadRecordStartTime;
    private long mCurrentTime;
    private TimeZone mTimeZone;
    private int mUpdateTimer, mUpdateStepNow;
    private MySpotCamGlobalVariable mGlobalApplication;
    private String preset_1_str = "", preset_2_str = "", preset_3_str = "", preset_4_str = "";
    private int speedo = 0;
    private int mScreenOrientation;

    /**
     * Only the steps 0, 33, 66 and 99 start polling; any other value returns before anything is
     * shown or scheduled, leaving mUpdateStepNow at -100.
     */
    public void update_progress(int p, int camera_index) {
        // Starts at one poll interval, so a step still unchanged at the first poll already counts
        // 30000 ms.
        mUpdateTimer = 15000;
        mUpdateStepNow = -100;
        switch(p) {
            case 0:
                mUpdateStepNow = 0;
                break;
            case 33:
                mUpdateStepNow = 33;
                break;
            case 66:
                mUpdateStepNow = 66;
                break;
            case 99:
                mUpdateStepNow = 99;
                break;
            default:
                return;
        }
        mGlobalApplication.setProgress(p, camera_index);
        // keep the screen on while the upgrade runs
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first poll runs one interval after scheduling, then every 15000 ms until the task
        // and timer are cancelled.
        long poll_interval = 15000;
        mUpdateFirmwareTimer = new java.util.Timer();
        mUpdateFirmwareTimerTask = new TimerTask() {

            @Override
            public void run() {

                try {

                    DBLog.d(TAG,"[update_progress] return_step");
                    mTestAPI.return_step(mUid, mCid, new TestAPI.TestAPICallback<JSONObject>() {
                        @Override
                        public void onComplete(JSONObject t) {
                            try {
                                DBLog.d(TAG, "[update_progress] progress " + t.getInt("progress"));
                                switch(t.getInt("progress")) {
                                    case 0:
                                        // Each poll that sees the same step adds one interval; a
                                        // new step resets the count to 0. For example, after a
                                        // switch to 0, twelve unchanged polls give 12 × 15000 =
                                        // 180000 and time out.
                                        if(mUpdateStepNow == 0)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = 0;
                                        }
                                        // Steps 0 and 66 may stall for 180000 ms, steps 33 and 99
                                        // for 300000 ms.
                                        if(mUpdateTimer >= 180000) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            // Shows the timeout message and stops polling; the
                                            // progress below is still pushed for this poll.
                                            onFail();
                                        }

                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    case 33:
                                        if(mUpdateStepNow == 33)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = 33;
                                        }
                                        if(mUpdateTimer >= 300000) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }
                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    case 66:
                                        if(mUpdateStepNow == 66)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = 66;
                                        }
                                        if(mUpdateTimer >= 180000) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }

                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    case 99:
                                        if(mUpdateStepNow == 99)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = 99;
                                        }
                                        if(mUpdateTimer >= 300000) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }

                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    // Completion is the only outcome that leaves the progress
                                    // dialog up, with touch outside allowed to close it.
                                    case 100:
                                        mUpdateStepNow = 100;
                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        mUProgressDialog.setMessage(getString(R.string.Firmware_Touch_To_Leave));
                                        mUProgressDialog.setCanceledOnTouchOutside(true);
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        // Cancels the task and the timer and purges it, so no
                                        // further poll reaches the dialogs.
                                        cancel();
                                        mUpdateFirmwareTimer.cancel();
                                        mUpdateFirmwareTimer.purge();
                                        break;

                                    // -2, -1 and any value not listed above all end the upgrade
                                    // through onFail with a failure message.
                                    case -2:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Upgrade_Failed));
                                        onFail();
                                        break;
                                    case -1:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Update_Request_Failed));
                                        onFail();
                                        break;
                                    default:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Upgrade_Failed));
                                        onFail();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail() {
                            DBLog.d(TAG, "[update_progress] onfail ");
                            //dismiss progress dialog
                            if (mUProgressDialog.isShowing())
                                mUProgressDialog.dismiss();
                            //clear keep screen on
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            //upgrade failed dialog
                            mFirmwareUpgradeDialog.show();
                            // Cancels polling so the failure dialog is shown only once per run.
                            cancel();
                            mUpdateFirmwareTimer.cancel();
                            mUpdateFirmwareTimer.purge();
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        mUpdateFirmwareTimer.schedule(mUpdateFirmwareTimerTask, poll_interval, poll_interval);
    }

    /**
     * Mutes or unmutes both the alarm and music streams together. Flag 0 shows no volume UI.
     */
    private void voiceMute(boolean mute) {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - voiceMute");
        // ADJUST_MUTE exists from API 23; older releases use setStreamMute instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager amanager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (mute) {
                amanager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                amanager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            }
        } else {
            AudioManager amanager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamMute(AudioManager.STREAM_ALARM, mute);
            amanager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    public void onPTZControl(String dir, String step) {
        DBLog.d("FuncFlow", "[" + getClass().getSimpleName() + "] - onPTZControl");
        DBLog.d("function", "onPTZControl mPlayMode " + mPlayMode);
        // The result is only logged; a failed move gives the user no feedback here.
        mTestAPI.setPTZ(mCid, mUid, dir, step, new TestAPI.TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                DBLog.d("testApi.setPTZ", "onComplete " + result);
            }

            @Override
            public void onFail() {
                DBLog.d("testApi.setPTZ", "onFail");
            }
        });
    }

    /**
     * Adds a MediaStore row that points at an existing JPEG path through the DATA column; the file
     * itself is not written here. DATE_TAKEN is in milliseconds.
     */
    public static void addImageToGallery(final String filePath, final Context context) {
        DBLog.d(TAG, "[" + GoLiveFragment.class.getClass().getName() + "] - onPTZControl");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void showCameraStatusView() {
        // Maps mAlive 0, 2 and 3 to view status 2, 3 and 4. Any other value leaves the current
        // status unchanged.
        switch (mAlive) {
            case 0:
                mRtmpView.setStatus(2);
                break;
            case 2:
                mRtmpView.setStatus(3);
                break;
            case 3:
                mRtmpView.setStatus(4);
                break;
        }
    }

    public void check_if_pt_camera() {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - check_if_pt_camera");
        mTestAPI.ptcheckconfig(mCid, mUid, new TestAPI.TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(final JSONObject t) {
                // In landscape the speed and preset controls are not filled. The event list still
                // loads on every outcome, including failure.
                if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    try {
                        speedo = t.getInt("speed");
                        // The slider runs opposite to the camera speed: speed 0 gives progress 2,
                        // speed 2 gives progress 0.
                        mSpeedo.setProgress(2 - speedo);
                        preset_1_str = t.getString("preset_1");
                        preset_2_str = t.getString("preset_2");
                        preset_3_str = t.getString("preset_3");
                        preset_4_str = t.getString("preset_4");
                        // Each preset view gets the ids before its status, so tapping it can
                        // address this camera.
                        mPreset_1.setUCid(mUid, mCid);
                        mPreset_2.setUCid(mUid, mCid);
                        mPreset_3.setUCid(mUid, mCid);
                        mPreset_4.setUCid(mUid, mCid);
                        DBLog.d("preset", "preset_1_str " + preset_1_str
                                + " preset_2_str " + preset_2_str
                                + " preset_3_str " + preset_3_str
                                + " preset_4_str " + preset_4_str);
                        // org.json returns a JSON null as the string "null", so that literal
                        // counts as no preset, like an empty string. Unset presets keep their
                        // previous status.
                        if (preset_1_str != null && !"null".equals(preset_1_str) && !preset_1_str.isEmpty()) {
                            mPreset_1.setStatus(1);
                            mPreset_1.setText(preset_1_str);
                        }
                        if (preset_2_str != null && !"null".equals(preset_2_str) && !preset_2_str.isEmpty()) {
                            mPreset_2.setStatus(1);
                            mPreset_2.setText(preset_2_str);
                        }
                        if (preset_3_str != null) {
                            DBLog.d("preset_string", "preset_3_str != null");
                            if (!"null".equals(preset_3_str)) {
                                DBLog.d("preset_string", "preset_3_str != 'null'");
                                if (!preset_3_str.isEmpty()) {
                                    DBLog.d("preset_string", "!preset_3_str.isEmpty()");
                                    mPreset_3.setStatus(1);
                                    mPreset_3.setText(preset_3_str);
                                }
                            }
                        }
                        if (preset_4_str != null && !"null".equals(preset_4_str) && !preset_4_str.isEmpty()) {
                            mPreset_4.setStatus(1);
                            mPreset_4.setText(preset_4_str);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                initEventList();
            }

            @Override
            public void onFail() {
                initEventList();
            }
        });
    }

    private void initEventList() {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - initEventList");
        DBLog.d(TAG, "initEventList mPlayMode " + mPlayMode);
        // getTimeInMillis is epoch time whatever the zone, so cur_sec is Unix seconds.
        Calendar c = Calendar.getInstance(mTimeZone, Locale.getDefault());
        long cur_sec = c.getTimeInMillis() / 1000;
        mCurrentTime = cur_sec;

        /**
         * default get 12hours before to now
         */

        if (mPlanDays != 0 && mPlayBackAuthority) {
            // 43200 s is 12 hours; at cur_sec 1000000 the window starts at 956800.
            long gap_sec = 43200L;
            mLoadRecordStartTime = cur_sec - gap_sec;
            needUpdateRecordAndEvent(mLoadRecordStartTime, cur_sec);
            // The timeline gets the same start used for the request, so its range matches the
            // loaded records.
            mTimelineView.setLoadRecordStartTime(mLoadRecordStartTime);
        }
    }

    public int getPlayMode() {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - PlayMode");
        return mPlayMode;
    }
}
