/*
 * Plays back a recorded RTMP clip in a dialog, starting at a given second and showing the clip's
 * own timestamp. The flow runs like this: switchPlayMode(PLAY_MODE_REPLAY) asks TestAPI for a
 * stream URL, then RtmpView plays it. A Timer polls the view every 500 ms on a background thread
 * and reports back through mHandler, which switches modes, updates the date text, toggles the
 * progress bar and shows the disconnected dialog. Playback stops after 60 seconds of stream time
 * or after a long disconnection. The Next button moves the start time to the next entry of the
 * argument list and replays. The timer is created in onResume and torn down in onPause, and queued
 * handler messages are removed there too.
 */
package com.zendelix.phone.visual_search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.zendelix.R;
import com.zendelix.phone.LoginActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows an RTMP player inside a {@link androidx.fragment.app.DialogFragment}.
 */
public class VisualSearchPlayerFragment extends AppCompatDialogFragment  {
    private static final String TAG = "VisualSearchPlayerFragment";

    /**
     * Handler message codes. They must not collide with PLAY_MODE_REPLAY (1) and PLAY_MODE_STOP
     * (2), which are also sent as message codes.
     */
    private static final int ACTION_SHOW_DISCONNECTED_DIALOG    = 9;
    private static final int ACTION_UPDATE_RTMP_TIME            = 10;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_YES    = 11;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_NO     = 12;
    private static final int ACTION_BACK_TO_LOGINPAGE           = 13;
    /**
     * Disconnection budget in the units that the timer task adds per failing tick.
     */
    private static final int DISCONNECTED_TIME_MAX              = 1000 * 15;
    /**
     * Maximum keep-alive calls per replay session. mKeepAliveReplayCounter is only reset when
     * playback switches to stop.
     */
    private static final int KEEP_ALIVE_REPLAY_TIME_COUNT       = 3;
    private static final int KEEP_ALIVE_REPLAY_TIME_INTERVAL    = 1000 * 20;

    /**
     * Play modes. These same values double as mHandler message codes.
     */
    private final int PLAY_MODE_REPLAY                          = 1;
    private final int PLAY_MODE_STOP                            = 2;
    private int mPlayMode                                       = PLAY_MODE_STOP;

    private final int RTMP_UNDEFINED                            = 0;
    private final int RTMP_CONNECTED                            = 1;
    private final int RTMP_DISCONNECTED                         = 2;
    private int mRtmpState                                      = RTMP_UNDEFINED;

    /**
     * Seconds of stream time after start time before playback is stopped automatically.
     */
    private final int TIME_RTMP_PLAY_MAX                        = 60;
    /**
     * Start of the clip in seconds. It is multiplied by 1000 before formatting and compared with
     * getStartTimeForSec() values.
     */
    private long      mStartRTMPTime;
    /**
     * Time zone offset in seconds, applied to mTimeZone as a raw offset in milliseconds.
     */
    private int       mTimeOffset;
    /**
     * Latest stream position reported by RtmpView in milliseconds, plus the same value in seconds.
     * Both are zeroed on stop, so the 60-second check and the date display start over.
     */
    private long      mCurrentRTMPTimeMsec;
    private long      mCurrentRTMPTimeSec;
    /**
     * Milliseconds of connected replay since the last keep-alive, and the number of keep-alive
     * calls made so far.
     */
    private int       mKeepAliveReplayTime                      = 0;
    private int       mKeepAliveReplayCounter                   = 0;

    private Timer      mEventCheckerTimer;
    private TimerTask  mEventCheckerTimerTask;

    private final int EVENT_CHECKER_TIME_DELAY                  = 1000;
    private final int EVENT_CHECKER_TIME_INTERVAL               = 500;

    private MySpotCamGlobalVariable mGlobalApplication;
    private ProgressBar mProgressBar;
    private ImageButton mBtnClose;
    private ImageButton mBtnReplay;
    private ImageButton mBtnNext;
    private TextView    mTextDate;
    private SimpleDateFormat mDateFormat;
    private AlertDialog mDisconnectedDialog;
    private RtmpView mRtmpView;
    private String mLanguage;
    private String mUID;
    private String mCID;
    private String mSN;
    private String mRtmpURL;
    private TestAPI                     mTestAPI                = new TestAPI();
    private ArrayList<CameraImageData>  mCameraImageDataMinuteList = new ArrayList<>();
    /**
     * Position of the current clip in mCameraImageDataMinuteList. It stays -1 until the first Next
     * click looks it up by start time.
     */
    private int                         mCameraImageDateCurrentIndex = -1;
    private boolean                     mIsLastCameraImageData  = false;
    private TimeZone                    mTimeZone;

    private boolean mIsWebAPIWorking    = false;
    private int     mIsInDevice;
    private int     mDisconnectedTime   = 0;
    private boolean mIsShowDisconnectedDialog = false;

    /**
     * Passed as the obj of every message sent to mHandler, so onPause can drop all pending ones
     * with removeCallbacksAndMessages(mToken).
     */
    private Object mToken               = new Object();
    /**
     * Built on the looper of the thread that constructs the fragment. Timer-thread events reach
     * the views only through this callback.
     */
    private Handler mHandler            = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_SHOW_DISCONNECTED_DIALOG:
                    DBLog.d(TAG, "[Handler] - ACTION_SHOW_DISCONNECTED_DIALOG");
                    showDisconnectedDialog();
                    return true;
                case ACTION_UPDATE_RTMP_TIME:
                    updateRtmpDateTime();
                    return true;
                case PLAY_MODE_REPLAY:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_REPLAY");
                    switchPlayMode(PLAY_MODE_REPLAY);
                    return true;
                case PLAY_MODE_STOP:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_STOP");
                    switchPlayMode(PLAY_MODE_STOP);
                    return true;
                case ACTION_SHOW_PROGRESS_DIALOG_YES:
                    showProgressDialog(true);
                    return true;
                case ACTION_SHOW_PROGRESS_DIALOG_NO:
                    showProgressDialog(false);
                    return true;
                case ACTION_BACK_TO_LOGINPAGE:
                    // Hides the progress bar, shows a toast, then starts LoginActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    showProgressDialog(false);
                    Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return false;
            }

            return false;
        }
    });

    @Override
    public void onAttach(Context context) {
        DBLog.d(TAG, "[onAttach]");

        super.onAttach(context);
        // The application object must be a MySpotCamGlobalVariable, otherwise this cast throws
        // ClassCastException.
        mGlobalApplication = (MySpotCamGlobalVariable) context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.d(TAG, "[onCreate]");

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.VisualSearchPlayerStyle);

        // Argument keys read here: time_offset, start_time, uid, cid, sn and data_list. Without
        // arguments, every one of these fields keeps its default.
        final Bundle args = getArguments();

        if(args != null) {
            mTimeOffset = args.getInt("time_offset");
            mStartRTMPTime = args.getLong("start_time");
            mUID      = args.getString("uid");
            mCID      = args.getString("cid");
            mSN       = args.getString("sn");
            // May become null if data_list is absent. Later code checks for null before using it.
            mCameraImageDataMinuteList = args.getParcelableArrayList("data_list");

            DBLog.d(TAG, "[onCreate] mUID = " + mUID);
            DBLog.d(TAG, "[onCreate] mCID = " + mCID);
            DBLog.d(TAG, "[onCreate] mSN = " + mSN);
            DBLog.d(TAG, "[onCreate] mTimeOffset = " + mTimeOffset);
            DBLog.d(TAG, "[onCreate] mStartRTMPTime = " + mStartRTMPTime);

            if(mCameraImageDataMinuteList != null) {
                for(int index = 0; index < mCameraImageDataMinuteList.size(); index++) {
                    DBLog.d(TAG, "[onCreate] List Time = " +
                            mCameraImageDataMinuteList.get(index).getStartTimeForSec());
                }
            }
        }

        // A "UTC" zone with its raw offset replaced has no daylight saving. For example, a
        // time_offset of 28800 gives a fixed UTC+8 display.
        mTimeZone = TimeZone.getTimeZone("UTC");
        mTimeZone.setRawOffset(mTimeOffset * 1000);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DBLog.d(TAG, "[onCreateDialog]");

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBLog.d(TAG, "[onCreateView]");

        View rootView                 = inflater.inflate(R.layout.fragment_visual_search_player, container, false);
        View.OnClickListener listener = null;

        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mBtnClose    = rootView.findViewById(R.id.btn_close);
        mBtnReplay   = rootView.findViewById(R.id.btn_replay);
        mBtnNext     = rootView.findViewById(R.id.btn_next);
        mRtmpView    = rootView.findViewById(R.id.view_rtmp);
        mTextDate    = rootView.findViewById(R.id.text_date);

        mLanguage = Locale.getDefault().getLanguage();
        // The web language code replaces the locale language, and only its value decides the date
        // pattern below.
        mLanguage = mGlobalApplication.getLanguageWeb();

        // Picks one of four patterns: 24-hour or 12-hour with AM/PM, each with or without a quoted
        // literal suffix after the day for the jp and tw language codes.
        if(DateFormat.is24HourFormat(mGlobalApplication)) {
            if(mLanguage.equals("jp") || mLanguage.equals("tw")) {
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd'\u65e5',  yyyy, HH:mm:ss", Locale.getDefault());
            } else {
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd,  yyyy, HH:mm:ss", Locale.getDefault());
            }

        } else {
            if(mLanguage.equals("jp") || mLanguage.equals("tw")) {
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd'\u65e5',  yyyy, hh:mm:ss a", Locale.getDefault());
            } else {
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd,  yyyy, hh:mm:ss a", Locale.getDefault());
            }
        }

        // The camera type is derived from the serial number from the arguments. Pinch-zoom on the
        // video surface is turned off.
        mRtmpView.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSN));
        mRtmpView.enableRtmpSurfaceViewScaleGesture(false);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPlayMode(PLAY_MODE_REPLAY);
            }
        };
        mBtnReplay.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First click only: finds the list entry whose start second equals the current
                // start time. If several match, the last one wins.
                if((mCameraImageDateCurrentIndex < 0) && (mCameraImageDataMinuteList != null)) {
                    for(int i = 0; i < mCameraImageDataMinuteList.size(); i++) {
                        if (mCameraImageDataMinuteList.get(i).getStartTimeForSec() == mStartRTMPTime) {
                            mCameraImageDateCurrentIndex = i;
                        }
                    }

                    DBLog.d(TAG, "[mBtnNext - onClick] Find Index = " + mCameraImageDateCurrentIndex);
                }

                // No matching entry (or no list) means there is no next clip, so the dialog
                // closes.
                if(mCameraImageDateCurrentIndex < 0) {
                    DBLog.e(TAG, "[mBtnNext - onClick] Index Error = " + mCameraImageDateCurrentIndex);
                    dismiss();
                    return;
                }

                // Already on the last entry: mark it as last and hide Next without replaying.
                if(mCameraImageDateCurrentIndex >= (mCameraImageDataMinuteList.size() - 1)) {
                    mIsLastCameraImageData = true;
                    mBtnNext.setVisibility(View.INVISIBLE);
                    return;
                }

                // Both branches below load the new entry's start time and replay. They differ only
                // in the last-entry flag. For example, with 3 entries and index 1, the index
                // becomes 2 = size-1, so the flag is set and Next stays hidden when playback
                // stops.
                mCameraImageDateCurrentIndex++;

                if(mCameraImageDateCurrentIndex >= (mCameraImageDataMinuteList.size() - 1)) {
                    mIsLastCameraImageData = true;
                    mStartRTMPTime         = mCameraImageDataMinuteList.get(mCameraImageDateCurrentIndex).getStartTimeForSec();
                    switchPlayMode(PLAY_MODE_REPLAY);
                } else {
                    mIsLastCameraImageData = false;
                    mStartRTMPTime         = mCameraImageDataMinuteList.get(mCameraImageDateCurrentIndex).getStartTimeForSec();
                    switchPlayMode(PLAY_MODE_REPLAY);
                }

                DBLog.d(TAG, "[mBtnNext - onClick] Index = " + mCameraImageDateCurrentIndex);
                DBLog.d(TAG, "[mBtnNext - onClick] mStartRTMPTime = " + mStartRTMPTime);
                DBLog.d(TAG, "[mBtnNext - onClick] mIsLastCameraImageData = " + mIsLastCameraImageData);
            }
        };
        mBtnNext.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        mBtnClose.setOnClickListener(listener);

        // Built once per view. showDisconnectedDialog only calls show() on it. OK clears
        // mIsShowDisconnectedDialog so the dialog can appear again.
        AlertDialog.Builder noNetworkConnectionBuilder =
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.no_network_connection));
        noNetworkConnectionBuilder.setNegativeButton(getString(R.string.Login_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        mIsShowDisconnectedDialog = false;
                    }
                });
        mDisconnectedDialog = noNetworkConnectionBuilder.create();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        DBLog.d(TAG, "[onStart]");

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        DBLog.d(TAG, "[onResume]");

        // Prepares the RTMP view again on each resume, because onPause releases it.
        mRtmpView.initial();

        // A fresh Timer is needed on each resume because a cancelled Timer cannot schedule new
        // tasks.
        mEventCheckerTimer = new Timer();
        mEventCheckerTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This formatted wall-clock time is only used in the keep-alive log line.
                final Calendar  c             = Calendar.getInstance();
                final long      time          = c.getTimeInMillis();
                final String    timeDateText;
                // The SimpleDateFormat is shared with main-thread code, so every use is
                // synchronized on it.
                synchronized (mDateFormat) {
                    timeDateText = mDateFormat.format(new Date(time));
                }

                if(mPlayMode == PLAY_MODE_STOP) {
                    // Do nothing
                } else {
                    // Counts as connected only when the stream is connected and a picture has been
                    // received.
                    if(mRtmpView.getRtmpIsConnected() && mRtmpView.getRtmpIsGotPicture()) {
                        mRtmpState = RTMP_CONNECTED;
                        mDisconnectedTime = 0;
                        mIsShowDisconnectedDialog = false;
                    } else {
                        mRtmpState = RTMP_DISCONNECTED;
                        // Each failing tick adds 250. DISCONNECTED_TIME_MAX (15000) is exceeded on
                        // the 61st tick (15250), about 30 seconds at a 500 ms interval. From then
                        // on, each tick sends the dialog and stop messages until replay resets the
                        // count.
                        mDisconnectedTime += 250;

                        if(mDisconnectedTime > DISCONNECTED_TIME_MAX) {
                            mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_DISCONNECTED_DIALOG, mToken));
                            mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_STOP, mToken));
                        }
                    }
                }

                // The state keeps its last value while stopped. The time is read only when that
                // value is connected and RtmpView returns a non-empty string, which is parsed as
                // milliseconds.
                if(mRtmpState == RTMP_CONNECTED) {
                    String rtmpTime = mRtmpView.getRtmpTime();
                    if(rtmpTime != null && !rtmpTime.isEmpty()) {
                        mCurrentRTMPTimeMsec = Long.valueOf(mRtmpView.getRtmpTime());
                        mCurrentRTMPTimeSec  = mCurrentRTMPTimeMsec / 1000;
                        DBLog.d(TAG, "[mEventCheckerTimerTask] TimeDate mRTMPCurrentTime = " + mCurrentRTMPTimeSec);
                        mHandler.sendMessage(mHandler.obtainMessage(ACTION_UPDATE_RTMP_TIME, mToken));
                    }
                }

                // Example: start 1000 and stream second 1060 gives 60, so playback stops. After
                // stop, mCurrentRTMPTimeSec is 0 and the difference is negative, so this check
                // does not fire again.
                if((mCurrentRTMPTimeSec - mStartRTMPTime) >= TIME_RTMP_PLAY_MAX) {
                    mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_STOP, mToken));
                }

                // Hides the progress bar once the picture arrives or playback has stopped.
                if((mPlayMode == PLAY_MODE_STOP) || (mRtmpState == RTMP_CONNECTED)) {
                    mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_PROGRESS_DIALOG_NO, mToken));
                }

                // Keep-alive timing: 500 ms per connected replay tick, so the interval is passed
                // on the 41st tick (20500 ms). At most three calls are made, because of the
                // post-increment check against KEEP_ALIVE_REPLAY_TIME_COUNT.
                if((mRtmpState == RTMP_CONNECTED) && (mPlayMode == PLAY_MODE_REPLAY)) {
                    mKeepAliveReplayTime += EVENT_CHECKER_TIME_INTERVAL;

                    if(mKeepAliveReplayTime > KEEP_ALIVE_REPLAY_TIME_INTERVAL) {
                        mKeepAliveReplayTime = 0;

                        if(mKeepAliveReplayCounter++ < KEEP_ALIVE_REPLAY_TIME_COUNT) {
                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] PLAY_MODE_REPLAY time = " + timeDateText);
                            // The last "/"-separated segment of the stream URL identifies the
                            // stream to keep alive, together with the in-device flag from the
                            // playback item.
                            String [] names = mRtmpURL.split("/");
                            mTestAPI.keepAlive(names[names.length -1].toString(), mIsInDevice, new TestAPI.TestAPICallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean isSuccess) {
                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] mKeepAliveReplayCounter = " + mKeepAliveReplayCounter);
                                }

                                @Override
                                public void onFail() {
                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Replay Failed");
                                    // A failed keep-alive requests a fresh playback URL and
                                    // restarts replay from the same start time.
                                    mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_REPLAY, mToken));
                                }
                            });
                        }
                    }
                }
            }
        };
        // The first check runs 1 s after resume, then one every 500 ms. Replay starts right after
        // scheduling.
        mEventCheckerTimer.schedule(mEventCheckerTimerTask, EVENT_CHECKER_TIME_DELAY,
                EVENT_CHECKER_TIME_INTERVAL);

        switchPlayMode(PLAY_MODE_REPLAY);
    }

    @Override
    public void onPause() {
        DBLog.d(TAG, "[onPause]");

        // The timer is stopped first so no new messages are queued. The token removal at the end
        // then drops any messages still pending.
        if(mEventCheckerTimerTask != null) {
            mEventCheckerTimerTask.cancel();
        }

        if(mEventCheckerTimer!= null) {
            mEventCheckerTimer.cancel();
            mEventCheckerTimer.purge();
            mEventCheckerTimer = null;
        }

        switchPlayMode(PLAY_MODE_STOP);
        mRtmpView.stopRtmp();
        mRtmpView.release();

        mHandler.removeCallbacksAndMessages(mToken);
        super.onPause();
    }

    @Override
    public void onStop() {
        DBLog.d(TAG, "[onStop]");

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DBLog.d(TAG, "[onDestroyView]");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        DBLog.d(TAG, "[onDetach]");

        super.onDetach();
    }

    /**
     * Sets the date text directly. mTextDate exists only after onCreateView.
     */
    public void setText(String text) {
        mTextDate.setText(text);
    }

    /**
     * REPLAY tears down the current stream, resets the disconnection count, shows the progress
     * bar, hides Replay and Next, and asks for a playback URL for mStartRTMPTime. STOP shows
     * Replay (and Next unless on the last clip) and zeroes the keep-alive and stream-time
     * counters.
     */
    private void switchPlayMode(int mode) {
        if(mode == PLAY_MODE_REPLAY) {
            DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_REPLAY ");
            mPlayMode = PLAY_MODE_REPLAY;
            mDisconnectedTime = 0;
            mRtmpView.stopRtmp();
            showProgressDialog(true);
            mBtnReplay.setVisibility(View.INVISIBLE);
            mBtnNext.setVisibility(View.INVISIBLE);
            mRtmpView.setStatus(1);

            // On success, shows the start time formatted in the offset zone, stores the URL and
            // in-device flag used by keep-alive, and starts the stream. A null item is handled
            // like a failure: the progress bar is hidden and the dialog closes.
            mTestAPI.playbackRtmpUrl(mUID, mCID, mStartRTMPTime, new TestAPI.TestAPICallback<PlaybackItem>(){
                @Override
                public void onComplete(PlaybackItem playbackItem) {
                    if(playbackItem!= null) {
                        synchronized (mDateFormat) {
                            mDateFormat.setTimeZone(mTimeZone);
                            mTextDate.setText(mDateFormat.format(mStartRTMPTime * 1000));
                        }
                        mRtmpURL = playbackItem.getStreamUrl();
                        mIsInDevice = playbackItem.getIsInDevice();
                        mRtmpURL.split("/");
                        mRtmpView.startRtmp(mRtmpURL);
                    } else {
                        onFail();
                    }
                }

                @Override
                public void onFail() {
                    showProgressDialog(false);
                    dismiss();
                }
            });
        } else if(mode == PLAY_MODE_STOP) {
            DBLog.d("GoLiveFragment", "[switchPlayMode] PLAY_MODE_STOP ");
            mPlayMode = PLAY_MODE_STOP;
            showProgressDialog(false);
            mBtnReplay.setVisibility(View.VISIBLE);
            if(mIsLastCameraImageData == false) {
                mBtnNext.setVisibility(View.VISIBLE);
            } else {
                mBtnNext.setVisibility(View.INVISIBLE);
            }
            mRtmpView.stopRtmp();
            mRtmpView.setStatus(1);
            mKeepAliveReplayCounter = 0;
            mCurrentRTMPTimeMsec    = 0;
            mCurrentRTMPTimeSec     = 0;
        }
    }

    private void showProgressDialog(boolean show) {
        // The progress bar and the close button take turns, so Close is hidden while loading.
        if(show) {
            mProgressBar.setVisibility(View.VISIBLE);
            mBtnClose.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mBtnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer sends this message on every tick past the limit. The flag stops the dialog from
     * being shown again until OK is pressed or the connection returns.
     */
    private void showDisconnectedDialog() {
        if(!mIsShowDisconnectedDialog) {
            if(mDisconnectedTime > DISCONNECTED_TIME_MAX) {
                showProgressDialog(false);
                mDisconnectedDialog.show();
                mIsShowDisconnectedDialog = true;
            } else {
                showProgressDialog(true);
            }
        }
    }

    private void updateRtmpDateTime() {
        // Formats the stream position in the offset time zone. A position of 0, set on stop or
        // before any time is read, clears the text instead.
        if(mCurrentRTMPTimeMsec > 0) {
            String timeStr;
            synchronized (mDateFormat) {
                mDateFormat.setTimeZone(mTimeZone);
                timeStr = mDateFormat.format(mCurrentRTMPTimeMsec);
            }
            DBLog.d("updateRtmpDateTime", "timeStr:" + timeStr);
            mTextDate.setText(timeStr);
        } else {
            mTextDate.setText(null);
        }
    }
}
