/*
 * Plays back one short recorded RTMP clip in a dialog, starting at a time given in the fragment
 * arguments, and lets the user replay it or step to the next entry of a supplied minute list.
 * switchPlayMode is the single entry point for starting and stopping: replay asks TestAPI for a
 * stream URL and hands it to the RtmpView, while stop restores the buttons and resets counters.
 * Between onResume and onPause a Timer polls the view every 500 ms on its own thread and posts its
 * results to mHandler, which applies each UI change on the handler's thread. Every message carries
 * mToken so that onPause can drop any that are still queued after the timer is cancelled.
 */
package com.zendelix.pad.visual_search;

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
 * Needs its arguments before onCreate and its views before onResume, because onResume immediately
 * starts a replay that works through the views found in onCreateView.
 */
public class VisualSearchPlayerFragment extends AppCompatDialogFragment {

    private final static String TAG = "VisualSearchPlayerFragment";
    private MySpotCamGlobalVariable mGlobalApplication;

    private String mUID;
    private String mCID;
    private String mSN;
    /**
     * Offset from UTC in seconds, as read from the arguments; onCreate converts it to milliseconds
     * for mTimeZone.
     */
    private int mTimeOffset;
    /**
     * Start of the clip in seconds, not milliseconds: it is compared with getStartTimeForSec
     * values and multiplied by 1000 before formatting. The Next button moves it to the following
     * list entry.
     */
    private long mStartRTMPTime;
    /**
     * onCreate replaces this with the argument list, which may be null when the key is absent; the
     * Next handler checks for null before searching it.
     */
    private ArrayList<CameraImageData> mCameraImageDataMinuteList = new ArrayList<>();
    private ProgressBar mProgressBar;
    private ImageButton mBtnClose;
    private ImageButton mBtnReplay;
    private ImageButton mBtnNext;
    private RtmpView mRtmpView;
    private TextView mTextDate;
    private SimpleDateFormat mDateFormat;
    private TimeZone mTimeZone;
    private Timer mEventCheckerTimer;
    private TimerTask mEventCheckerTimerTask;
    private AlertDialog mDisconnectedDialog;
    private String mRtmpURL;

    private String mLanguage; //UI language

    /**
     * These two values double as Message.what codes for mHandler, so they must stay distinct from
     * the ACTION_ constants below.
     */
    private final int PLAY_MODE_REPLAY          = 1;
    private final int PLAY_MODE_STOP            = 2;
    private int mPlayMode                       = PLAY_MODE_STOP;

    /**
     * Only the timer task writes this, and only outside stop mode, so while playback is stopped it
     * keeps the last state seen during playback.
     */
    private final int RTMP_UNDEFINED            = 0;
    private final int RTMP_CONNECTED            = 1;
    private final int RTMP_DISCONNECTED         = 2;
    private int mRtmpState                      = RTMP_UNDEFINED;

    /**
     * Longest playback in seconds; step 2 of the timer task stops playback once the stream clock
     * is this far past mStartRTMPTime.
     */
    private final int TIME_RTMP_PLAY_MAX        = 60;
    /**
     * The stream clock as parsed from the view, in milliseconds and in whole seconds; stop mode
     * zeroes both so that the 60-second check and the date label start fresh.
     */
    private long mCurrentRTMPTimeMsec;
    private long mCurrentRTMPTimeSec;

    // For Replay Monitor
    private int mKeepAliveReplayTime            = 0;
    /**
     * mKeepAliveReplayTime grows by 500 on each connected replay tick, and mKeepAliveReplayCounter
     * counts keep-alive requests; only stop mode resets the counter, so a replay restarted by a
     * failed keep-alive shares the same limit.
     */
    private int mKeepAliveReplayCounter         = 0;
    private static final int KEEP_ALIVE_REPLAY_TIME_INTERVAL = 20000;   // 20 seconds
    private static final int KEEP_ALIVE_REPLAY_TIME_COUNT = 3;          // Max 3 times

    /**
     * Timer start delay and period in milliseconds; the delay value is also reused as the base of
     * the disconnect counter's increment.
     */
    private final int EVENT_CHECKER_TIME_DELAY  = 1000;
    private final int EVENT_CHECKER_TIME_INTERVAL = 500;
    private static final int ACTION_SHOW_DISCONNECTED_DIALOG = 9;
    private static final int ACTION_UPDATE_RTMP_TIME = 10;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_YES = 11;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_NO = 12;
    private static final int ACTION_BACK_TO_LOGINPAGE = 13;

    private int mIsInDevice;

    private TestAPI mTestAPI = new TestAPI();
    /**
     * -1 means the current clip has not yet been located in mCameraImageDataMinuteList; the first
     * tap on Next searches for it.
     */
    private int mCameraImageDateCurrentIndex = -1;
    /**
     * When true, stop mode keeps the Next button hidden.
     */
    private boolean mIsLastCameraImageData = false;

    /**
     * Threshold for mDisconnectedTime, which grows in steps of 250 per failing tick rather than in
     * real milliseconds.
     */
    private final static int DISCONNECTED_TIME_MAX = 15000;
    private boolean mIsWebAPIWorking = false;
    private int mDisconnectedTime = 0;
    private boolean mIsShowDisconnectedDialog = false;
    /**
     * Passed as Message.obj on every message this class sends, so
     * removeCallbacksAndMessages(mToken) in onPause clears exactly those messages.
     */
    private Object mToken = new Object();

    /**
     * Bound to the looper of the thread that constructs the fragment, so posts from the timer task
     * are handled there instead of on the Timer thread. Each case delegates to one of the methods
     * below.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case PLAY_MODE_REPLAY:{
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_REPLAY");
                    switchPlayMode(PLAY_MODE_REPLAY);
                }   return true;

                case PLAY_MODE_STOP:{
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_STOP");
                    switchPlayMode(PLAY_MODE_STOP);
                }   return true;

                case ACTION_SHOW_PROGRESS_DIALOG_YES:{
                    showProgressDialog(true);
                }   return true;

                case ACTION_SHOW_PROGRESS_DIALOG_NO:{
                    showProgressDialog(false);
                }   return true;

                case ACTION_SHOW_DISCONNECTED_DIALOG:{
                    DBLog.d(TAG, "[Handler] - ACTION_SHOW_DISCONNECTED_DIALOG");
                    showDisconnectedDialog();
                }   return true;

                case ACTION_UPDATE_RTMP_TIME:{
                    updateRtmpDateTime();
                }   return true;

                // Hides the spinner, shows a toast and starts LoginActivity with
                // FLAG_ACTIVITY_CLEAR_TOP; unlike the other cases it breaks out of the switch and
                // reports the message as unhandled.
                case ACTION_BACK_TO_LOGINPAGE:{
                    showProgressDialog(false);
                    Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }   break;

            }
            return false;
        }
    });

    /**
     * Keeps the application object, which onCreateView reads for the web language and the 24-hour
     * setting.
     */
    @Override
    public void onAttach(Context context) {
        DBLog.d(TAG, "[onAttach]");
        super.onAttach(context);

        //get Global Application
        mGlobalApplication = (MySpotCamGlobalVariable) context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.VisualSearchPlayerStyle);

        // Get Argument for Fragment
        Bundle data = getArguments();
        if (data != null) {

            // These keys must match the ones the caller put into the arguments; a missing int or
            // long key reads as 0.
            mTimeOffset = data.getInt("time_offset");
            mStartRTMPTime = data.getLong("start_time");
            mUID = data.getString("uid");
            mCID = data.getString("cid");
            mSN = data.getString("sn");
            mCameraImageDataMinuteList = data.getParcelableArrayList("data_list");
            DBLog.d(TAG, "[onCreate] mUID = " + mUID);
            DBLog.d(TAG, "[onCreate] mCID = " + mCID);
            DBLog.d(TAG, "[onCreate] mSN = " + mSN);
            DBLog.d(TAG, "[onCreate] mTimeOffset = " + mTimeOffset);
            DBLog.d(TAG, "[onCreate] mStartRTMPTime = " + mStartRTMPTime);
            if(mCameraImageDataMinuteList != null){
                for(int i = 0 ; i < mCameraImageDataMinuteList.size(); i++) {
                    DBLog.d(TAG, "[onCreate] List Time = " + mCameraImageDataMinuteList.get(i).getStartTimeForSec());
                }
            }
        }

        // Applies the argument offset to a UTC zone. For example, a mTimeOffset of 28800 gives a
        // raw offset of 28,800,000 ms, so formatted times appear eight hours ahead of UTC.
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
        View mView = inflater.inflate(R.layout.fragment_visual_search_player, container, false);

        // Prepare view holder
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mBtnClose = (ImageButton) mView.findViewById(R.id.btn_close);
        mBtnReplay = (ImageButton) mView.findViewById(R.id.btn_replay);
        mBtnNext = (ImageButton) mView.findViewById(R.id.btn_next);
        mRtmpView = (RtmpView) mView.findViewById(R.id.view_rtmp);
        mTextDate = (TextView) mView.findViewById(R.id.text_date);

        // Prepare language
        mLanguage = Locale.getDefault().getLanguage();
        mLanguage = mGlobalApplication.getLanguageWeb();

        // Chooses among four patterns by the 24-hour setting and the web language; for "jp" and
        // "tw" a literal character follows the day number, and the 12-hour patterns add the am/pm
        // marker.
        if(DateFormat.is24HourFormat(mGlobalApplication)){
            if (mLanguage.equals("jp") || mLanguage.equals("tw")) {
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd'\u65e5',  yyyy, HH:mm:ss", Locale.getDefault());
            }else{
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd,  yyyy, HH:mm:ss", Locale.getDefault());
            }
        }else{
            if (mLanguage.equals("jp") || mLanguage.equals("tw")) {
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd'\u65e5',  yyyy, hh:mm:ss a", Locale.getDefault());
            }else{
                mDateFormat = new SimpleDateFormat("EEEE, MMM dd,  yyyy, hh:mm:ss a", Locale.getDefault());
            }
        }

        mRtmpView.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSN));
        mRtmpView.enableRtmpSurfaceViewScaleGesture(false);

        // Play Replay
        mBtnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPlayMode(PLAY_MODE_REPLAY);
            }
        });

        // Next Replay
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locates the current clip only once, by matching start seconds; the loop does not
                // break, so when several entries share that time the last one wins.
                if(mCameraImageDateCurrentIndex < 0 && mCameraImageDataMinuteList != null){
                    for(int i = 0 ; i < mCameraImageDataMinuteList.size(); i++){
                        if(mCameraImageDataMinuteList.get(i).getStartTimeForSec() == mStartRTMPTime){
                            mCameraImageDateCurrentIndex = i;
                        }
                    }
                    DBLog.d(TAG, "[mBtnNext - onClick] Find Index = " + mCameraImageDateCurrentIndex);
                }

                // With no matching entry, or no list at all, the player closes instead of guessing
                // a position.
                if(mCameraImageDateCurrentIndex < 0 ){
                    DBLog.e(TAG, "[mBtnNext - onClick] Index Error = " + mCameraImageDateCurrentIndex);
                    VisualSearchPlayerFragment.this.dismiss();
                    return;
                }
                // Already on the last entry: the handler marks it as last and hides Next without
                // starting playback.
                if(mCameraImageDateCurrentIndex >= (mCameraImageDataMinuteList.size() - 1)){
                    mIsLastCameraImageData = true;
                    mBtnNext.setVisibility(View.INVISIBLE);
                    return;
                }
                mCameraImageDateCurrentIndex ++;

                // Check End of Array
                if(mCameraImageDateCurrentIndex >= (mCameraImageDataMinuteList.size() - 1)){
                    mIsLastCameraImageData = true;
                    mStartRTMPTime = mCameraImageDataMinuteList.get(mCameraImageDateCurrentIndex).getStartTimeForSec();
                    switchPlayMode(PLAY_MODE_REPLAY);
                }else{
                    mIsLastCameraImageData = false;
                    mStartRTMPTime = mCameraImageDataMinuteList.get(mCameraImageDateCurrentIndex).getStartTimeForSec();
                    switchPlayMode(PLAY_MODE_REPLAY);
                }

                DBLog.d(TAG, "[mBtnNext - onClick] Index = " + mCameraImageDateCurrentIndex);
                DBLog.d(TAG, "[mBtnNext - onClick] mStartRTMPTime = " + mStartRTMPTime);
                DBLog.d(TAG, "[mBtnNext - onClick] mIsLastCameraImageData = " + mIsLastCameraImageData);
            }
        });

        // Close Monitor
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VisualSearchPlayerFragment.this.dismiss();
            }
        });

        // Built once per view and reused; showDisconnectedDialog only calls show on it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.no_network_connection));

        builder.setNegativeButton(getString(R.string.Login_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Clearing the flag lets the next disconnect report from the timer show the dialog
                // again.
                mIsShowDisconnectedDialog = false;
            }
        });

        mDisconnectedDialog = builder.create();

        mTextDate.setText(String.valueOf(mTimeOffset));

        return mView;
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

        // The view must be initialised before the timer starts polling it and before
        // switchPlayMode starts a stream.
        mRtmpView.initial();
        mEventCheckerTimer = new Timer();
        mEventCheckerTimerTask =
                new TimerTask() {
                    @Override
                    public void run() {

                        // The formatted wall-clock time is used only in the keep-alive log line.
                        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                        String date = new SimpleDateFormat(mDateFormat.toPattern(), Locale.getDefault()).format(new Date(currentTimeMillis));

                        // 0 - Check RTMP State
                        if(mPlayMode != PLAY_MODE_STOP) {
                            // Playback counts as connected only once the view is connected and has
                            // decoded a picture; a connected stream with no picture still adds to
                            // mDisconnectedTime.
                            if (mRtmpView.getRtmpIsConnected() && mRtmpView.getRtmpIsGotPicture()) {
                                mRtmpState = RTMP_CONNECTED;
                                mDisconnectedTime = 0;
                                mIsShowDisconnectedDialog = false;
                            } else {
                                mRtmpState = RTMP_DISCONNECTED;
                                // Each failing tick adds 1000 / 4 = 250 to the counter, while
                                // ticks are 500 ms apart. Exceeding 15000 therefore takes 61
                                // failing ticks in a row (61 × 250 = 15250), about 30.5 s of wall
                                // time. The counter resets when a tick sees a connected stream
                                // that has a picture, or when replay starts.
                                mDisconnectedTime = mDisconnectedTime + EVENT_CHECKER_TIME_DELAY / 4;
                                // The dialog message is posted before the stop message, so
                                // showDisconnectedDialog still sees the counter above the limit.
                                // Once the stop has been handled, step 0 no longer runs, and the
                                // counter stays where it is.
                                if (mDisconnectedTime > DISCONNECTED_TIME_MAX) {
                                    mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_DISCONNECTED_DIALOG, mToken));
                                    mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_STOP, mToken));
                                }
                            }
                        }

                        // 1 - Check RTMP Time
                        if(mRtmpState == RTMP_CONNECTED){
                            // Step 1 relies on mRtmpState as step 0 set it in the same tick; a
                            // null or empty clock string skips the update.
                            String szRtmpTime = mRtmpView.getRtmpTime();
                            if(szRtmpTime != null && !szRtmpTime.isEmpty()){
                                mCurrentRTMPTimeMsec = Long.valueOf(mRtmpView.getRtmpTime());
                                mCurrentRTMPTimeSec = mCurrentRTMPTimeMsec/1000;
                                DBLog.d(TAG, "[mEventCheckerTimerTask] TimeDate mRTMPCurrentTime = " + mCurrentRTMPTimeSec);
                                mHandler.sendMessage(mHandler.obtainMessage(ACTION_UPDATE_RTMP_TIME, mToken));
                            }
                        }

                        // 2 - Check Time is Larger than One-Minute
                        if((mCurrentRTMPTimeSec - mStartRTMPTime) >= TIME_RTMP_PLAY_MAX){
                            // With mStartRTMPTime at 1000 and the stream clock at 1060 seconds,
                            // the difference is 60, so a stop is posted. Stop zeroes
                            // mCurrentRTMPTimeSec, which makes the difference negative afterwards,
                            // so this check does not fire again while playback is stopped.
                            mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_STOP, mToken));
                        }

                        // 3 - Stop ProgressDialog
                        boolean isStopped = (mPlayMode == PLAY_MODE_STOP);
                        boolean isRtmpConnected = (mRtmpState == RTMP_CONNECTED);
                        // Hides the spinner once playback is stopped or connected; while a replay
                        // is still connecting, the spinner shown by switchPlayMode stays visible.
                        if(isStopped || isRtmpConnected){
                            mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_PROGRESS_DIALOG_NO, mToken));
                        }

                        // 4 - KeepAlive (REPLAY Mode)
                        if((mRtmpState == RTMP_CONNECTED) && (mPlayMode == PLAY_MODE_REPLAY)){
                            // Exceeding 20000 takes 41 connected replay ticks (41 × 500 = 20500),
                            // about 20.5 s. The post-increment compares 0, 1 and 2 with 3, so at
                            // most three keep-alives are sent before stop resets the counter.
                            mKeepAliveReplayTime = mKeepAliveReplayTime + EVENT_CHECKER_TIME_INTERVAL;
                            if(mKeepAliveReplayTime > KEEP_ALIVE_REPLAY_TIME_INTERVAL) {
                                mKeepAliveReplayTime = 0; //clear timer

                                if (mKeepAliveReplayCounter++ < KEEP_ALIVE_REPLAY_TIME_COUNT) {
                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] " + "PLAY_MODE_REPLAY time = " + date);
                                    // The keep-alive names the stream by the last path segment of
                                    // its URL, for example "c" from "a/b/c". mRtmpURL is set only
                                    // by a successful playbackRtmpUrl response, and that response
                                    // comes before any connected state.
                                    String[] mRTMPURLSplit = mRtmpURL.split("/");
                                    mTestAPI.keepAlive(
                                            mRTMPURLSplit[mRTMPURLSplit.length-1].toString(),
                                            mIsInDevice,
                                            new TestAPI.TestAPICallback<Boolean>() {
                                                @Override
                                                public void onComplete(Boolean data) {
                                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] mKeepAliveReplayCounter = " + mKeepAliveReplayCounter);
                                                }

                                                @Override
                                                public void onFail() {
                                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Replay Failed");
                                                    // A failed keep-alive restarts playback from
                                                    // mStartRTMPTime, going through the handler.
                                                    mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_REPLAY, mToken));
                                                }
                                            });
                                }
                            }
                        }
                    }
                };
        // The first tick comes 1000 ms after scheduling and the rest every 500 ms; switchPlayMode
        // is called only after the timer is in place.
        mEventCheckerTimer.schedule(mEventCheckerTimerTask, EVENT_CHECKER_TIME_DELAY, EVENT_CHECKER_TIME_INTERVAL);

        // Switch Mode
        switchPlayMode(PLAY_MODE_REPLAY);
    }

    @Override
    public void onPause() {
        DBLog.d(TAG, "[onPause]");
        // The task and timer are cancelled first, so no new tick can post messages during the
        // teardown below.
        if (mEventCheckerTimerTask != null) {
            mEventCheckerTimerTask.cancel();
        }

        if(mEventCheckerTimer != null){
            mEventCheckerTimer.cancel();
            mEventCheckerTimer.purge();
            mEventCheckerTimer = null;
        }

        // Stop mode runs before the view is released, so its stopRtmp call and button updates act
        // on a live view.
        switchPlayMode(PLAY_MODE_STOP);

        // Stop rtmp
        mRtmpView.stopRtmp();
        mRtmpView.release();

        // Drops any message that a last tick posted before the timer was cancelled, so none of
        // them reaches the released view.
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
     * Works only after onCreateView, because that is where mTextDate is assigned.
     */
    public void setText(String string) {
        mTextDate.setText(string);
    }

    /**
     * Switches between replay and stop mode
     */
    private void switchPlayMode(int mode){
        // Any mode other than the two constants is ignored.
        switch(mode){
            case PLAY_MODE_REPLAY: {
                DBLog.d(TAG, "[switchPlayMode] " + "PLAY_MODE_REPLAY ");
                mPlayMode = PLAY_MODE_REPLAY;
                // Each replay starts the disconnect count from zero, so an earlier stall does not
                // shorten the next attempt.
                mDisconnectedTime = 0;

                // The running stream is stopped and Replay and Next are hidden, and
                // showProgressDialog hides Close, so none of the three buttons can be used while
                // the new URL is fetched.
                mRtmpView.stopRtmp();
                showProgressDialog(true);
                mBtnReplay.setVisibility(View.INVISIBLE);
                mBtnNext.setVisibility(View.INVISIBLE);
                mRtmpView.setStatus(1);

                // Requests the recording that starts at mStartRTMPTime seconds for the given uid
                // and cid.
                mTestAPI.playbackRtmpUrl(
                        mUID,
                        mCID,
                        mStartRTMPTime,
                        new TestAPI.TestAPICallback<PlaybackItem>() {

                            @Override
                            public void onComplete(PlaybackItem data) {
                                // The label shows the requested start time in the offset zone
                                // until the timer's clock updates replace it; mIsInDevice is kept
                                // for the keep-alive calls.
                                if(data != null){
                                    mDateFormat.setTimeZone(mTimeZone);
                                    mTextDate.setText(mDateFormat.format(mStartRTMPTime * 1000));
                                    mRtmpURL = data.getStreamUrl();
                                    mIsInDevice = data.getIsInDevice();
                                    mRtmpURL.split("/");

                                    mRtmpView.startRtmp(mRtmpURL);
                                }else{
                                    // A null item is handled exactly like a failed request.
                                    onFail();
                                }
                            }

                            @Override
                            public void onFail() {
                                // Any failure closes the player rather than leaving it in replay
                                // mode with no stream.
                                showProgressDialog(false);
                                dismiss();
                            }
                        });

            }   break;

            case PLAY_MODE_STOP:
                DBLog.d("GoLiveFragment", "[switchPlayMode] " + "PLAY_MODE_STOP ");
                // The buttons come back, with Next hidden once the last list entry has been
                // reached.
                mPlayMode = PLAY_MODE_STOP;

                showProgressDialog(false);
                mBtnReplay.setVisibility(View.VISIBLE);
                if(!mIsLastCameraImageData) {
                    mBtnNext.setVisibility(View.VISIBLE);
                }else{
                    mBtnNext.setVisibility(View.INVISIBLE);
                }
                mRtmpView.stopRtmp();
                mRtmpView.setStatus(1);

                // Resetting here gives each new replay session a fresh allowance of three
                // keep-alives.
                mKeepAliveReplayCounter = 0;

                // RTMP Time
                mCurrentRTMPTimeMsec = 0;
                mCurrentRTMPTimeSec = 0;
                break;
        }
    }

    /**
     * The spinner and the Close button are shown alternately, so the user cannot close the dialog
     * while a request or connection is pending.
     */
    private void showProgressDialog(boolean isShow){
        if(isShow){
            mProgressBar.setVisibility(View.VISIBLE);
            mBtnClose.setVisibility(View.INVISIBLE);
        }else{
            mProgressBar.setVisibility(View.INVISIBLE);
            mBtnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs for every posted disconnect report; the flag stops it from showing the dialog again
     * while it is already up.
     */
    private void showDisconnectedDialog(){
        if(!mIsShowDisconnectedDialog){
            // Shows the spinner instead when the counter is not above the limit, for example when
            // a connected tick reset the counter before this message ran.
            if(mDisconnectedTime > DISCONNECTED_TIME_MAX){
                showProgressDialog(false);
                mDisconnectedDialog.show();
                mIsShowDisconnectedDialog = true;
            }else{
                showProgressDialog(true);
            }
        }
    }

    /**
     * Formats the stream clock, given in milliseconds, in the offset zone; a zero clock, as after
     * stop, clears the label.
     */
    private void updateRtmpDateTime(){
        if(mCurrentRTMPTimeMsec > 0){
            mDateFormat.setTimeZone(mTimeZone);
            String strRtmpDateTime = mDateFormat.format(mCurrentRTMPTimeMsec);
            mTextDate.setText(strRtmpDateTime);
        }else{
            mTextDate.setText(null);
        }
    }
}
