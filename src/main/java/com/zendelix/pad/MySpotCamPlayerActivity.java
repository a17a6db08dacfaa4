/*
 * Plays one camera's live or recorded stream beside a timeline of events and recording pieces, a
 * seven-day selector, drag-to-pan, two-way talk and export. onCreateView reads the arguments,
 * builds the camera time zone and binds widgets; onStart fetches the pan/tilt config and then the
 * timeline range; onResume starts streaming and EventCheckThread, and onPause stops them.
 * Background loops share plain fields with the UI thread: updateTimeRunner refreshes the clock and
 * reconnects live video, and TimelineUpdateThread keeps sessions alive and pulls new events.
 * Replay is two-step: playBack records the target time, and EventCheckThread later fetches the URL
 * and calls startStreaming(url).
 */
package com.zendelix.pad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.R;
import com.zendelix.pad.widget.TimelineView;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.custom.RecordListItem;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.rtmp.RtmpLiveSurfaceview;
import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.web.TestAPI.TestAPICallback;
import com.zendelix.shared.web.TestAPI.TestAPICancelCallback;
import com.zendelix.shared.widget.MakeNormalVideoDialog;
import com.zendelix.shared.widget.MakeTimelapseVideoDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TimelineView callback, so the timeline widget drives live and replay switches,
 * export, the start of polling and event loading through the overridden methods below.
 */
@SuppressWarnings("deprecation")
public class MySpotCamPlayerActivity extends Fragment implements TimelineView.Callback {

    private String TAG = "MySpotCamPlayerActivity";

    /**
     * Static, so the value is shared by every instance of this fragment. The timeline sets it
     * through setWorkingFlag; while it is true, doTimeLineUpdate stops moving the timeline to the
     * stream time and resets its pass counter.
     */
    private static boolean mIsWorkingFlag = false;

    // Parameters
    private String mMyUid = "";
    private String mCid = "";
    private String mUid = "";
    private boolean mPlayBackAuthority = false;
    private boolean mTwoWayAudioAuthority = false;
    private boolean mSubscribe = false;
    private int mAlive;
    /**
     * Camera offset from UTC in seconds, taken from the arguments and later replaced by
     * timezoneinfo with the base offset of the camera's chosen zone; it is multiplied by 1000 for
     * the zone's raw offset.
     */
    private int mTimeoffset;
    private String mSN;
    private String mImageUrl;    // For ring play back began progress image
    /**
     * Playback plan length in days. When it is zero it is raised to 365 and local-record mode is
     * set, so the timelapse dialog still gets a range.
     */
    private int mPlanDays;
    /**
     * Keeps the plan days exactly as passed in, even when mPlanDays is raised. Export and share
     * decisions read this one, so zero here still means no plan.
     */
    private int mRealPlanDays;
    /**
     * SD-card state read by sdcardFormatAlert: above zero, -2 or -3 give no prompt, 0 asks to
     * format, and any other negative value shows the failure message.
     */
    private int mSdcardInfo;     // For local storage
    private boolean mSdcardInform; // For local storage

    private boolean mOwner;
    private boolean mFuncSelected;

    /**
     * Touch modes for the mode field: a single-finger DOWN sets DRAG, UP sets NONE, and MOVE
     * events feed the pan angle only while in DRAG.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * START is set by startRecording and cleared by stopRecording. onPause stops a recording that
     * is still running before it stops the stream.
     */
    private enum RecStatus {
        START, STOP
    }

    /**
     * LIVE streams the camera's live URL; REPLAY streams a URL fetched for mPlayBackTime. The
     * keep-alive counters, the clock text and the timeline moves all branch on it.
     */
    public enum PlayMode {
        LIVE, REPLAY
    }

    /**
     * startStreaming() sets PREPARING and then PLAY in the same call. stopStreaming stops the view
     * only from PLAY, and updateTimeRunner idles while the status is STOP.
     */
    public enum PlayStatus {
        PLAY, PREPARING, STOP
    }

    // Widgets
    private View mView;

    private RelativeLayout mVideoLayout;
    private RelativeLayout mPanelayout;
    private LinearLayout mEventPreviewLayout;
    private LinearLayout mControlPanelLayout;
    private LinearLayout mTimelineLayout;
    private RelativeLayout mRelativeView;
    private LinearLayout mMyspotcamTopLayout;
    private RelativeLayout mRelativePlayerView;
    private AlertDialog mUpgradeDialog;
    private AlertDialog mSdcardFormatDialog;

    private TextView mTitle;
    protected TextView mCurrentTimeText;
    private TextView mRecordingTimeText;

    private LinearLayout mExportBtn;
    private LinearLayout mSnapshotBtn;
    private LinearLayout mTalkBtn;
    private LinearLayout mShareBtn;
    private LinearLayout mSubscribeBtn;
    private TextView mSubscribeBtnText;
    private LinearLayout mVitalsBtn;
    private LinearLayout mSettingBtn;
    private ImageButton mDoSubBtn;

    private LinearLayout mTimelineOwnerLayout;
    private LinearLayout mTimelineSubLayout;
    private LinearLayout mTimelineEditLayout;

    private ImageButton mViewEventsBtn;
    private ImageButton mViewEventsToggleBtn;
    private ImageButton mViewEventsCloseAllBtn;
    private ImageButton mSaveBtn;
    private ImageButton mCancelBtn;
    private Button      mGoLiveBtn;
    private Button      mSubGoLiveBtn;
    private ImageButton mLeftActionBarItem;
    private ProgressDialog mDialog;
    private ProgressDialog mUProgressDialog;

    private LinearLayout mImgLinear;
    private LinearLayout mEnable_one_day;
    private LinearLayout mMore_than_one_day;
    private TextView mLeftAngleText;
    private TextView mRightAngleText;
    private TextView mUpAngleText;
    private TextView mDownAngleText;
    private ImageView mLeftArrowImage;
    private ImageView mRightArrowImage;
    private ImageView mUpArrowImage;
    private ImageView mDownArrowImage;
    private Button mRingPlayBtn;
    private ImageView mRingPlayImage;

    /**
     * Cursor for new-event polling: the largest event time in seconds seen from the first load or
     * from the polls. It is sent to newEventURL so that only later events come back.
     */
    private EventListFragment eventListFragment;
    private long latest_event = 0;
    /**
     * Largest record-piece end seen, in the units the pieces use. TimelineUpdateThread divides it
     * by 1000 before sending it to newPieceURL, so piece times are held in milliseconds.
     */
    private long latest_piece = 0;
    /**
     * 1 only when the pan/tilt config has a speed value and the viewer is the owner. The touch
     * handler sends pan commands only while this is 1.
     */
    private int ptzable = 0;
    private long pStart = 0;
    private long pEnd = 0;
    private Timer timer;
    private TimerTask timertask;
    private TestAPI mTestAPI;
    public ImageLoader mImageLoader;
    private Property mProperty;
    private boolean mFirstInvite = false;
    private MySpotCamGlobalVariable mGData;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

    private TimelineView mTimelineView;

    /**
     * Set by playBack when the timeline itself asked for replay. EventCheckThread turns it into
     * mReplayStart once more than one whole second has passed since mNowTime, and cancelNewEvent
     * clears it.
     */
    private boolean mNewEvent = false;
    private long mNowTime = 0;

    private Thread mTimerThread;
    private RtmpLiveSurfaceview mVideoView;
    private Thread mTimelineUpdateThread;
    private EventCheckThread mEventCheckThread;

    private boolean mPublish;
    private String mPlayLivePath;

    /**
     * True between onPause and the next onResume. The event and piece loaders stop adding items as
     * soon as they see it.
     */
    private boolean mGoPause = false;
    /**
     * Gates TimelineUpdateThread's keep-alive and live-refresh work. Event polling in that thread
     * runs regardless of it.
     */
    private boolean keepalive = true;
    private boolean mIsPad = true;
    private boolean mIsLocalRecord = false;
    // Recording
    private RecStatus mRecStatus = RecStatus.STOP;
    private PlayMode mPlayMode = PlayMode.LIVE;
    private PlayStatus mPlayStatus = PlayStatus.STOP;
    /**
     * Raised by both startStreaming forms. The first live pass of updateTimeRunner afterwards
     * clears it and waits one extra second before judging the connection.
     */
    private boolean mWaitingInitVideo = true;
    /**
     * Replay stream URL from the last playback reply. Only its last '/'-separated segment is sent
     * as the keep-alive key.
     */
    private String mReplayUrl="";
    private long mRecordStartTimeMillis;
    private boolean mReplayStart = false;
    /**
     * Value from the playback reply, passed unchanged to keepAlive along with the URL segment.
     */
    private int mIsInDevice =0 ;

    private TimeZone timezone;
    private long mCurrentTime;
    /**
     * Target replay time in milliseconds, snapped into a recording piece by playBack.
     * EventCheckThread sends it divided by 1000.
     */
    private long mPlayBackTime = 0;
    /**
     * mCurrentWeekDay and mLiveWeekDay hold Calendar.DAY_OF_WEEK values (1 to 7) in the camera
     * zone. mCurrentWeekIndex is a button index from 0 to 6, with 6 for today.
     */
    private int mCurrentWeekDay;
    private int mCurrentWeekIndex;
    private int mLiveWeekDay;

    // Days buttons
    private Button[] mWeekDayButton;

    /**
     * Pixel ratio read from the video view on each live start. mVideoBaseWidth keeps the layout
     * width seen the first time, so repeated starts never compound the scaling.
     */
    private float mRatio;
    private Integer mVideoBaseWidth;

    // P&T related
    private float INIT_X = -1;
    private float INIT_Y = -1;
    private float INIT_HEIGHT;
    private float INIT_WIDTH;
    private float START_POINT_X;
    private float START_POINT_Y;
    private float WIDTH = 0;
    private float HEIGHT = 0;
    private float SCALER = 1;
    private double TAG_POINT_X = 0;
    private double TAG_POINT_Y = 0;
    private long pressTime = 0;
    private float INIT_DIST = 0;
    int mode = NONE;
    private int tmprogress = -1;
    /**
     * Pan angles in degrees, summed over a drag by accumulatePanAngle and cleared after a pan is
     * sent. Positive x comes from rightward finger motion and positive y from downward motion.
     */
    private double pt_angle_x = 0;
    private double pt_angle_y = 0;

    private String mTwowayAudioIp;
    private String mTwowayAudioPort;
    protected boolean isTwowayAudioEnable;
    private boolean isTwowayAudioInit = false;

    /**
     * Posts mPlaybackRun three seconds after each playBack. onStop and each new playBack remove
     * any pending run first.
     */
    private Handler mPlaybackHandler = new Handler();

    /**
     * Position of this camera in the global pUid, pCid and progress arrays, found by
     * upgradeFirmwareAlert; it stays -1 until then.
     */
    private int cameraIndex = -1;
    /**
     * Counts updateTimeRunner passes in which the live view is disconnected while the phone is
     * online. The pass that finds it at 10 restarts the stream, so a restart comes after about 11
     * passes, roughly 5.5 seconds plus work time.
     */
    private int disconnectedTicks = 0;
    /**
     * Counts live URL refreshes in TimelineUpdateThread; reaching that thread's limit stops the
     * stream. Playback mode and each replay start reset it.
     */
    private int liveEndCounter = 0;
    /**
     * Counts replay keep-alive rounds. The fifth round stops the stream instead, and going live
     * resets the count.
     */
    private int playbackEndCounter = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Drag directions seen during the current gesture: [0] downward finger motion, [1] leftward,
     * [2] upward and [3] rightward. ACTION_UP sends a pan only when at least one of them is set.
     */
    private int[] dragDirectionFlags = {0, 0, 0, 0};
    /**
     * 1 from the moment a pan is sent until that direction's arrow animation finishes, so only one
     * pan runs at a time.
     */
    private int panLocked = 0;
    /**
     * -1 means idle; a pan sets the counter of its direction to 0 to start the arrow animation.
     */
    private int upArrowStep = -1;
    private int rightarrow = -1;
    private int downArrowStep = -1;
    private int leftarrow = -1;
    private int initagsetter = 0;
    /**
     * Degrees of camera motion for a drag that spans the whole view: the full width gives 90
     * degrees and the full height gives 22.5.
     */
    private double h_angle = 90.0;
    private double v_angle = 22.5;
    /**
     * Eligible doTimeLineUpdate passes since the last reset; in replay the timeline moves on every
     * eighth one.
     */
    private int doTimeLineUpdateCount = 0;

    /**
     * 0 to 3 for high to xxx-high screen density, handed to the timeline; any other density leaves
     * it at 0.
     */
    private int dpi;
    Point size;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no place for a view, so nothing is inflated and null
        // is returned.
        if (container == null) {
            return null;
        }

        mIsPad = getResources().getBoolean(R.bool.has_two_panes);
        mProperty = new Property(getActivity());
        mProperty.LoadBasicData();
        // FIRSTINVITE holding NOTYET marks the first invite as still pending. The share button
        // reloads this value before it opens the share screen.
        mFirstInvite = mProperty.getBasicValue("FIRSTINVITE").equals("NOTYET")? true : false;
        int orientation = getResources().getConfiguration().orientation;

        mView = inflater.inflate(R.layout.myspotcam_player_view, container, false);

        mImageLoader = new com.zendelix.shared.imageloader.ImageLoader(getActivity());
        mImageLoader.clearCache();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Only exact density matches count. For example, a 420 dpi screen matches none of them and
        // keeps dpi at 0, the same value as DENSITY_HIGH.
        if(outMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) dpi = 0;
        else if(outMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) dpi = 1;
        else if(outMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) dpi = 2;
        else if(outMetrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) dpi = 3;

        // Every camera parameter comes from the arguments bundle, so these keys must match the
        // ones the caller puts in.
        Bundle args = getArguments();
        if (args != null) {
            mCid = args.getString("cid");
            mUid = args.getString("uid");
            mPlayLivePath = args.getString("liveUrl");
            mPublish = args.getBoolean("publish");
            mSubscribe = args.getBoolean("subscribe");
            mAlive = args.getInt("alive");
            mTimeoffset = args.getInt("timeoffset");
            // The zone carries the camera's offset, given in seconds. For example, 28800 becomes a
            // raw offset of 28,800,000 ms (UTC+8). Every Calendar and formatter in this class uses
            // this zone, so dates and weekdays follow the camera and not the phone. It is built from
            // UTC so that the phone's daylight rules do not apply.
            timezone = TimeZone.getTimeZone("UTC");
            timezone.setRawOffset(mTimeoffset * 1000);
            mSN = args.getString("sn");
            mImageUrl = args.getString("imageurl");
            mRealPlanDays = mPlanDays = args.getInt("plandays");
            mSdcardInfo = args.getInt("sdcard");
            mSdcardInform = args.getBoolean("sdcard_inform");
        }

        DBLog.d(TAG, "[onCreateView] mSdcardInfo = " + mSdcardInfo);
        DBLog.d(TAG, "[onCreateView] mSdcardInform = " + mSdcardInform);

        MySpotCamGlobalVariable mGD = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        // The application object doubles as shared state for authorities, time offset, firmware
        // progress and the camera list.
        mGData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        int searchedIndex = mGData.searchIndexByCID(mCid);
        // The two authority arrays are indexed by the camera's position from searchIndexByCID. An
        // unknown camera (-1) or a missing array leaves both rights false.
        if (searchedIndex != -1) {
            boolean[] playbackAuthority = mGData.getPlayBackAuthority();
            boolean[] twowayAuthority = mGData.getTwoWayAudioAuthority();

            mPlayBackAuthority = ((playbackAuthority != null) ? playbackAuthority[searchedIndex] : false);
            mTwoWayAudioAuthority = ((twowayAuthority != null) ? twowayAuthority[searchedIndex] : false);
        }
        DBLog.d(TAG, "DEVDEBUG " + "mPlanDays:" + mPlanDays);

        // A published camera overrides the lookup: anyone may replay it and nobody may talk to it.
        if (mPublish) { //For PUBLIC CAM
            mPlayBackAuthority = true;
            mTwoWayAudioAuthority = false;
        }

        mTestAPI = new TestAPI();
        mUProgressDialog = new ProgressDialog(getActivity());
        mMyUid = mGD.getMyUid();
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);

        // Zero plan days, for any camera type, turns on local-record mode and widens the range to
        // 365 days; mRealPlanDays still holds the zero.
        if (mPlanDays == 0
            && (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
                || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)) {
            mIsLocalRecord = true;
            mPlanDays = 365;
        }

        if (mPlanDays == 0) {
            mIsLocalRecord = true;
            mPlanDays = 365;
        }

        // Publishes the offset to shared state before the widgets are built. timezoneinfo updates
        // both values later if it is called.
        mGD.setTimeOffset(mTimeoffset);
        mEventDisplayMode = EventDisplayMode.SHOW_NONE;
        mFuncSelected = false;

        isTwowayAudioEnable = false;

        // Initialise widgets
        initWidgets();
        setupBasicWidgets();
        // The viewer owns the camera when the logged-in uid equals the camera's uid. Only the
        // owner branch shows the firmware and SD-card prompts, and mOwner is set before
        // setupControlWidgets reads it.
        if (mMyUid.equals(mUid)) {
            mOwner = true;
            setupControlWidgets();
            upgradeFirmwareAlert();
            if (mSdcardInform == true) {
                sdcardFormatAlert();
            }
        } else {
            mOwner = false;
            setupControlWidgets();
        }

        // Needs the time zone from the arguments, because the day buttons are labelled from
        // today's weekday in the camera zone.
        initDaySelectorList();
        startEventFragment();

        return mView;
    }

    @Override
    public void cancelNewEvent() {
        mNewEvent = false;
    }

    /**
     * Fetches the camera's zone list and applies the entry at the current index: its base UTC
     * offset replaces mTimeoffset, the shared offset and the zone's raw offset. The zone object is
     * changed in place, so every Calendar built from it afterwards uses the new offset. An index
     * beyond the list, a null reply, a detached fragment or a failure leaves everything as it was.
     */
    public void timezoneinfo(String tokenuid, String cid) {
        mTestAPI.listTimeZone(cid, tokenuid, new TestAPICallback<TimeZoneData>() {

            @Override
            public void onComplete(TimeZoneData timeZoneData) {
                if (timeZoneData != null) {
                    int index = timeZoneData.getCurrentTimeZone();
                    if (index < timeZoneData.getTimeZoneList().size()) {
                        TimeZoneData.TimeZoneItem item = timeZoneData.getTimeZoneList().get(index);

                        if (getActivity() == null) return;
                        MySpotCamGlobalVariable mGD = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
                        mGD.setTimeOffset(item.getIntBaseUtcOffset());
                        mTimeoffset = item.getIntBaseUtcOffset();
                        timezone.setRawOffset(mTimeoffset * 1000);
                    }
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySpotCamGlobalVariable mGD = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        // Starting point for the day-button arithmetic: the phone clock in epoch milliseconds, a
        // value that does not depend on any zone.
        mCurrentTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        keepalive = true;
        check_if_pt_camera();  //we will update event List at the end of check_if_pt..

        //Start timer thread to refresh every seconds
        mTimerThread = new Thread(new updateTimeRunner());
        // A new clock thread starts on every onStart. onStop interrupts it, which ends its loop.
        mTimerThread.start();
    }

    @Override
    public void onStop() {
        // Interrupting ends updateTimeRunner: its catch sets the flag again, so the loop test
        // fails on the next pass.
        if (null != mTimerThread && !mTimerThread.isInterrupted()) {
            mTimerThread.interrupt();
        }
        keepalive = false;
        if (mPlaybackHandler != null) {
            // Drops a pending replay label update so that it cannot run after the fragment stops.
            mPlaybackHandler.removeCallbacks(mPlaybackRun);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with HandlerDestroy in onPause.
        mVideoView.HandlerCreate();
        keepalive = true;
        // Clearing the flag lets startTimelineUpdater start one new TimelineUpdateThread after each
        // resume; onPause interrupts the old one.
        initTimeline = 0;
        mGoPause = false;

        // onPause nulls the dialog, so each resume builds a fresh one; every show call elsewhere
        // checks for null first.
        mDialog = new ProgressDialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setMessage(getString(R.string.dialog_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);

        //Get talk URL address
        mTestAPI.getTwowayAudioUrl(mCid, mUid, new TestAPICallback<ArrayList<String>>() {
            @Override
            public void onComplete(ArrayList<String> params) {
                mTwowayAudioIp = params.get(0);
                mTwowayAudioPort = params.get(1);
            }

            @Override
            public void onFail() {
                DBLog.d(TAG, "getTwowayAudioUrl onFail ");
            }
        });

        // Ring types never start streaming here. They show the preview image from mImageUrl and a
        // play button, and the button's click calls playLive.
        if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
            || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
            mImageLoader.DisplayImage(mImageUrl, mRingPlayImage);
            mRingPlayImage.setVisibility(View.VISIBLE);
            mRingPlayBtn.setVisibility(View.VISIBLE);
        } else {
            mRingPlayImage.setVisibility(View.GONE);
            mRingPlayBtn.setVisibility(View.GONE);
            //start video if the video switch is on
            if (mAlive == 1) {
                playbackEndCounter = 0;
                mPlayMode = PlayMode.LIVE;

                mCurrentTime = Calendar.getInstance().getTimeInMillis();
                selectDayButton(mCurrentTime);
                mTimelineView.setCurrentTime(mCurrentTime);
                mTimelineView.updateUI(0, 0);

                mGoLiveBtn.setBackgroundResource(R.drawable.golive_btn_live_selector);
                mGoLiveBtn.setText(R.string.GoLive_Btn_Live);

                startStreaming();
            }
        }

        // Replay time is cleared and the day index is reset to 6, the Today button, whatever was
        // selected before the pause.
        mPlayBackTime = 0;
        mCurrentWeekIndex = 6;

        //start keep alive event query thread
        mEventCheckThread = new EventCheckThread();
        mEventCheckThread.start();

        // Listens for local broadcasts that carry a time extra and jump straight to replay;
        // onPause unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("com.spotcam.TIME_EVENT_ACTION"));
    }

    @Override
    public void onPause() {
        mVideoView.HandlerDestroy();

        // Cleared first so that TimelineUpdateThread stops sending keep-alives and the list
        // loaders stop at their next item.
        keepalive = false;
        mGoPause = true;

        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        mDialog = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onPause();

        // Recording and talk are shut before the stream stops, and the talk session is then
        // force-closed.
        if (mRecStatus == RecStatus.START) {
            stopRecording();
        }

        if (isTwowayAudioEnable) {
            talkFuncEnable(false);
        }

        twowayClose();

        try {
            if (mTimelineUpdateThread != null) {
                mTimelineUpdateThread.interrupt();
                mTimelineUpdateThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Stop Event Query
        try {
            // stopEvent must be set before the interrupt: EventCheckThread returns from its sleep
            // only when it sees the flag, and otherwise it just continues.
            mEventCheckThread.stopEvent = true;
            mEventCheckThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncTaskManager.cancelAll();
        stopStreaming();

        // For viewers who are not the owner, the final subscription state is put into a small JSON
        // object and added to two static modify lists, one in each of the two list fragments.
        if(mOwner == false) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("cid", mCid);
                jo.put("subscribed", mSubscribe);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NowOnAirFragment.mModifyList.add(jo);
            MySpotCamFragment.mModifyList.add(jo);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        keepalive = false;
        // Cancels the firmware progress poll, which otherwise keeps calling the server every 15
        // seconds.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Ignore orientation change
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Any new orientation is rewritten to landscape before the configuration is passed on
            // to the base class.
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a three-button prompt. OK sends format_sd=1 and then shows a formatting notice,
     * Cancel calls setSdcardRemindOff with "0", and remind-me-later calls it with "1". Each server
     * reply, success or failure, closes the prompt, and the formatting notice appears only on
     * success.
     */
    public void sdcardFormatAlert() {
        String msg;
        // Positive values, -2 and -3 return before any dialog is built. For example, 0 picks the
        // format message and -1 picks the failure message.
        if (mSdcardInfo > 0 || mSdcardInfo == -2 || mSdcardInfo == -3) {
            return;
        } else if (mSdcardInfo == 0) {
            msg = getString(R.string.Sdcard_format_dialog_title);
        } else {
            msg = getString(R.string.Sdcard_Fail_dialog_title);
        }

        mSdcardFormatDialog = new AlertDialog.Builder(getActivity()).create();
        mSdcardFormatDialog.setMessage(msg);
        mSdcardFormatDialog.setCanceledOnTouchOutside(false);
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTestAPI.setCameraConfigJSON(mCid, "format_sd", "1", new TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean success) {
                        if (mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();

                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setMessage(getString(R.string.Sdcard_Formatting_dialog_title));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onFail() {
                        if (mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }
                });
            }
        });
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.add_cam26_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTestAPI.setSdcardRemindOff(mUid, mCid, "0", new TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean success) {
                        if (mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }

                    @Override
                    public void onFail() {
                        if (mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }
                });
            }
        });
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Common_Remind_Me_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTestAPI.setSdcardRemindOff(mUid, mCid, "1", new TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean success) {
                        if (mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }

                    @Override
                    public void onFail() {
                        if (mSdcardFormatDialog.isShowing())
                            mSdcardFormatDialog.dismiss();
                    }
                });
            }
        });
        mSdcardFormatDialog.show();
    }

    /**
     * Reads this camera's firmware progress from shared state and picks one of three views. 100
     * asks the server whether a new firmware should be offered, 99 shows a progress dialog without
     * polling, and any other value shows the dialog at that value and resumes polling through
     * update_progress.
     */
    public void upgradeFirmwareAlert()
    {
        MySpotCamGlobalVariable mGD = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        String[] puid = mGD.getpUid();
        String[] pcid = mGD.getpCid();

        int[] progress = mGD.getProgress();

        cameraIndex = -1;
        // pUid, pCid and progress are parallel arrays, and cameraIndex is this camera's position in them.
        // update_progress and the polling task write back at cameraIndex.
        for(int i = 0; i < puid.length; i++) {
            if(puid[i].equals(mUid) && pcid[i].equals(mCid)) {
                cameraIndex = i;
                break;
            }
        }

        // At 100, tmprogress is set to 100 as well, so updateTimeRunner will not mark a later
        // upgrade dialog as finished when video arrives.
        if(progress[cameraIndex] == 100) // when the firmware is newest
        {
            tmprogress = progress[cameraIndex];
            mTestAPI.getUserAlert(mCid, mUid, new TestAPICallback<JSONObject>() {
                @Override
                public void onComplete(JSONObject jo) {
                    try {
                        if (jo != null) {
                            // Both newfw and alertuser must equal 1. A missing key throws, and the
                            // exception is only logged.
                            if(jo.getInt("newfw") == 1 && jo.getInt("alertuser") ==1) {
                                mDialog.dismiss();

                                mUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                                mUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
                                mUpgradeDialog.setCanceledOnTouchOutside(false);
                                mUpgradeDialog.setMessage(getString(R.string.Firmware_New_Released));
                                mUpgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Common_Upgrade_Now), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mTestAPI.sendUpgradeFWRequest(mUid, mCid, new TestAPICallback<Boolean>() {
                                            @Override
                                            public void onComplete(Boolean success) {
                                                // A false reply takes the same path as a transport
                                                // failure: the offer dialog is replaced by a
                                                // leave-notice dialog.
                                                if (success) {
                                                    mUpgradeDialog.dismiss();
                                                    mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
                                                    mUProgressDialog.setIndeterminate(false);
                                                    mUProgressDialog.setCanceledOnTouchOutside(false);
                                                    mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                    mUProgressDialog.setProgress(0);
                                                    mUProgressDialog.setMax(100);
                                                    mUProgressDialog.show();
                                                    // Polling starts from 0 and writes progress into the
                                                    // shared array at cameraIndex.
                                                    update_progress(0);
                                                }
                                                else {
                                                    onFail();
                                                }
                                            }

                                            @Override
                                            public void onFail() {
                                                mUpgradeDialog.dismiss();
                                                mUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                                                mUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
                                                mUpgradeDialog.setCanceledOnTouchOutside(false);
                                                mUpgradeDialog.setMessage(getString(R.string.Firmware_Touch_To_Leave));
                                                mUpgradeDialog.show();
                                            }
                                        });
                                    }
                                });
                                mUpgradeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Common_Remind_Me_Later), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closes the offer at once; the outcome of the server call
                                        // is ignored.
                                        mUpgradeDialog.dismiss();
                                        mTestAPI.setNoReminder(mCid, mUid, new TestAPICallback<String>() {
                                            @Override
                                            public void onComplete(String s) {

                                            }

                                            @Override
                                            public void onFail() {

                                            }
                                        });
                                    }
                                });
                                mUpgradeDialog.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail() {
                    mDialog.dismiss();
                }
            });
        }
        else if(progress[cameraIndex] != 99) //99 means now is in upgrading process
        {
            mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(false);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[cameraIndex]);
            update_progress(progress[cameraIndex]);
        }
        else
        {
            // The 99 branch does not call update_progress, so no timer is scheduled from here.
            mUProgressDialog.setMessage("Upgrading now, please wait");
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(false);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[cameraIndex]);
        }
    }

    /**
     * Stores the starting progress at index cameraIndex and keeps the screen on while polling. A negative
     * reply goes to the failure path. Values below 100 are stored and shown. At 100 the timer
     * stops and keep-screen-on is cleared.
     */
    public void update_progress(int progress)
    {
        final MySpotCamGlobalVariable gData = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        gData.setProgress(progress, cameraIndex);
        // Keep-screen-on stays set until progress reaches 100 or a poll fails; updateTimeRunner
        // may also clear it when video arrives.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each call makes a new timer and replaces the field, so only the latest timer can be
        // cancelled through it.
        timer = new Timer();
        timertask = new TimerTask() {
            @Override
            public void run()
            {
                try
                {
                    mTestAPI.return_step(mUid, mCid, new TestAPICallback<JSONObject>() {
                        @Override
                        public void onComplete(JSONObject jsonObject) {
                            // Negative progress goes through onFail: the dialog becomes
                            // dismissable with the leave message and polling stops. For example,
                            // 40 is stored and shown, while 100 finishes the same way as a failure
                            // but also fills the bar.
                            try {
                            if(jsonObject.getInt("progress") < 0)
                                onFail();
                            else if(jsonObject.getInt("progress") < 100) {
                                gData.setProgress(jsonObject.getInt("progress"), cameraIndex);
                                mUProgressDialog.setProgress(jsonObject.getInt("progress"));
                            }
                            else if(jsonObject.getInt("progress") == 100) {
                                gData.setProgress(jsonObject.getInt("progress"), cameraIndex);
                                mUProgressDialog.setProgress(jsonObject.getInt("progress"));
                                mUProgressDialog.setMessage(getString(R.string.Btn_Touch_Screen_To_Leave));
                                mUProgressDialog.setCanceledOnTouchOutside(true);
                                timer.cancel();
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail() {
                            mUProgressDialog.setCanceledOnTouchOutside(true);
                            mUProgressDialog.setMessage(getString(R.string.Btn_Touch_Screen_To_Leave));
                            timer.cancel();
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        // The first poll comes 15 seconds after the call, then one every 15 seconds until the
        // timer is cancelled.
        timer.schedule(timertask, 15000, 15000);
    }

    /**
     * Asks for the pan/tilt config. Either outcome continues to initEventList, so the timeline
     * loads even when the config request fails.
     */
    public void check_if_pt_camera() {
        mTestAPI.ptcheckconfig(mCid, mUid, new TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jo) {
                try {
                    // throws when the config has no pan/tilt speed
                    jo.getInt("speed");
                    // Pan control goes to the owner only, even on a pan/tilt camera.
                    if(mMyUid.equals(mUid))
                        ptzable = 1;
                    else
                        ptzable = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                initEventList();
            }

            @Override
            public void onFail() {
                initEventList();
            }
        });
    }

    /**
     * Gets the recorded range and plan days, sets the timeline's head and end, then loads events
     * and pieces between them. Cameras whose alive argument is not 1 use the server's head and
     * end; otherwise the range ends now and reaches back by the plan days.
     */
    private void initEventList() {
        // 14400 on two-pane layouts and 7200 otherwise, passed to the range request.
        int duration = mIsPad ? 14400 : 7200;
        mTestAPI.listCameraRecordsDurationRange(mCid, mUid, duration, new TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jo) {
                if (mAlive != 1) {
                    try {
                        long start = jo.getLong("start");
                        long end = jo.getLong("end");
                        long head = jo.getLong("head");
                        int pbdays = jo.getInt("pbdays");

                        // Zero plan days, for any camera type, sets local-record mode and is read
                        // as 365.
                        if (pbdays == 0
                            && (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
                                || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)) {
                            mIsLocalRecord = true;
                            pbdays = 365;
                        }

                        if (pbdays == 0)
                        {
                            mIsLocalRecord = true;
                            pbdays = 365;
                        }

                        DBLog.d("TAG", "listCameraRecordsDurationRange head " + head + " pbdays " + pbdays + " sstart " + start + " eend " + end);

                        if (pbdays == 0)
                        {
                            mViewEventsBtn.setVisibility(View.GONE);
                            mImgLinear.setVisibility(View.VISIBLE);
                            if (mOwner)
                            {
                                mMore_than_one_day.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent((IpCamFragmentActivity) getActivity(), NVRPlanActivity.class);
                                        intent.putExtra("cid", mCid);
                                        startActivity(intent);
                                    }
                                });
                                mEnable_one_day.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        mTestAPI.enableOneDay(mUid, mCid, new TestAPICallback<JSONObject>()
                                        {
                                            @Override
                                            public void onComplete(JSONObject jo)
                                            {
                                                mImgLinear.setVisibility(View.GONE);
                                                mViewEventsBtn.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onFail()
                                            {

                                            }
                                        });
                                    }
                                });
                            }
                            else
                            {
                                mEnable_one_day.setVisibility(View.GONE);
                                mMore_than_one_day.setVisibility(View.GONE);
                            }
                        }
                        else {
                            mViewEventsBtn.setEnabled(true);
                            // The server's own head and end bound the timeline, and the same pair
                            // is used for the first event and piece load.
                            mTimelineView.setHeadandPbdays(head, start, pbdays, end);
                            addEventListByStartAndEnd(head, end, 0, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        long start = jo.getLong("start");
                        // Now in epoch seconds; the zone passed to Calendar does not change the
                        // epoch value.
                        long currenttime = Calendar.getInstance(timezone, Locale.getDefault()).getTimeInMillis() / 1000;
                        jo.getLong("head");
                        int pbdays = jo.getInt("pbdays");

                        if (pbdays == 0
                            && (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
                                || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)) {
                            mIsLocalRecord = true;
                            pbdays = 365;
                        }

                        // 365 is the default for zero plan days; a non-zero value replaces it.
                        int days = 365;
                        if (pbdays == 0)
                        {
                            mIsLocalRecord = true;
                        }
                        else
                        {
                            days = pbdays;
                        }

                        if (days == 0)
                        {
                            mViewEventsBtn.setVisibility(View.GONE);
                            mImgLinear.setVisibility(View.VISIBLE);
                            if (mOwner)
                            {
                                mMore_than_one_day.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent((IpCamFragmentActivity) getActivity(), NVRPlanActivity.class);
                                        intent.putExtra("cid", mCid);
                                        startActivity(intent);
                                    }
                                });
                                mEnable_one_day.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        mTestAPI.enableOneDay(mUid, mCid, new TestAPICallback<JSONObject>()
                                        {
                                            @Override
                                            public void onComplete(JSONObject jo)
                                            {
                                                mImgLinear.setVisibility(View.GONE);
                                                mViewEventsBtn.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onFail()
                                            {

                                            }
                                        });
                                    }
                                });
                            }
                            else
                            {
                                mEnable_one_day.setVisibility(View.GONE);
                                mMore_than_one_day.setVisibility(View.GONE);
                            }
                        }
                        else {
                            mViewEventsBtn.setEnabled(true);
                            // Example: 7 plan days puts the head 604,800 seconds before now. The
                            // product is an int, which holds 365 days (31,536,000 seconds) easily.
                            long headTime = currenttime - days * 24 * 60 * 60;
                            mTimelineView.setHeadandPbdays(headTime, start, days, currenttime);
                            addEventListByStartAndEnd(headTime, currenttime, 0, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Issues two independent requests for the same range in seconds: events become one-minute
     * marks and record pieces become spans. Each loader sorts its kind after adding, and the first
     * completion of each kind moves a non-live camera's timeline to the range end, pTime × 1000
     * ms. Both loaders stop adding once the fragment pauses.
     */
    @Override
    public void addEventListByStartAndEnd(long headTime, long pTime, float posX, float posY) {

        //先呼叫事件列表拿事件大綱
        mTestAPI.listCameraEvents(mCid, mUid, headTime, pTime, new TestAPICallback<ArrayList<EventListItem>>() {
            @Override
            public void onComplete(ArrayList<EventListItem> list) {
                Calendar temptime = Calendar.getInstance(timezone, Locale.getDefault());
                if (!list.isEmpty()) {
                    for (EventListItem var : list) {
                        if (mGoPause) {
                            break;
                        }
                        // Event times arrive as strings of seconds and become milliseconds.
                        long eTimeStamp = Long.valueOf(var.getSec()) * 1000;
                        temptime.setTimeInMillis(eTimeStamp);
                        // Types 0 and 19 are green, 1 and 18 orange and 22 blue, each 60,000 ms
                        // wide. Other types get no mark but still advance latest_event.
                        if (var.getEventType() == 0) {
                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_GREEN);
                        }
                        else if (var.getEventType() == 1) {
                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_ORANGE);
                        }
                        else if (var.getEventType() == 19) {
                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_GREEN);
                        }
                        else if (var.getEventType() == 18) {
                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_ORANGE);
                        }
                        else if (var.getEventType() == 22) {
                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_BLUE);
                        }
                        if (latest_event < Long.parseLong(var.getSec(), 10))
                            latest_event = Long.parseLong(var.getSec(), 10);
                    }
                    mTimelineView.sortEvent();
                }
                // getEventInit and setEventInit limit this block to the first event reply the
                // timeline receives.
                if (mTimelineView.getEventInit() == 0) {
                    mTimelineView.setEventInit(1);
                    if (mAlive != 1) {
                        mTimelineView.setCurrentTime(pTime * 1000);
                    }
                }
                mTimelineView.getRecordInit();
            }

            @Override
            public void onFail() {

            }
        });

        mTestAPI.listCameraRecordsDuration(mCid, mUid, headTime, pTime, new TestAPICallback<ArrayList<RecordListItem>>() {
            @Override
            public void onComplete(ArrayList<RecordListItem> list) {
                Calendar.getInstance(timezone, Locale.getDefault());
                if (!list.isEmpty()) {
                    for (RecordListItem var : list) {
                        if (mGoPause) {
                            break;
                        }
                        // A piece spans its own start to end; for example, start 1,000,000 and end
                        // 1,060,000 give a record span 60,000 wide.
                        mTimelineView.addEvent(var.getStart(), (var.getEnd() - var.getStart()), TimelineView.EventType.EVENT_RECORD);
                        if (latest_piece < var.getEnd())
                            latest_piece = var.getEnd();
                    }
                }
                mTimelineView.sortRecord();
                if (mTimelineView.getRecordInit() == 0) {
                    mTimelineView.setRecordInit(1);
                    if (mAlive != 1) {
                        mTimelineView.setCurrentTime(pTime*1000);
                    }
                }
                mTimelineView.getEventInit();
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Puts a new EventListFragment into the preview layout with cid, uid and the offset. The
     * replay and day-change paths later call its initEventList with a target time.
     */
    private void startEventFragment() {
        Bundle args = new Bundle();
        args.putString("cid", mCid);
        args.putString("uid", mUid);
        args.putInt("timeoffset", mTimeoffset);

        eventListFragment = new EventListFragment();
        eventListFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.myspotcam_video_event_preview_layout, eventListFragment);
        transaction.commit();
    }

    /**
     * Background loop of about half-second passes, or one-second passes while stopped. It resizes
     * the preview panel, enables talk and snapshot once video shows, closes a stale upgrade
     * dialog, restarts a dropped live stream and posts clock and timeline updates. Every view
     * change goes through runOnUiThread because this loop runs off the UI thread.
     */
    class updateTimeRunner implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (mEventPreviewLayout.getHeight() > 0) {
                        ViewGroup.LayoutParams mImageParams = mEventPreviewLayout.getLayoutParams();
                        // Integer division happens first: a width of 850 gives 850/80 = 10, times
                        // 9 = 90. Width constants such as MATCH_PARENT (-1) give 0.
                        int _16x9_height = (mImageParams.width/80 * 9);

                        if (_16x9_height != mImageParams.height) {
                            mImageParams.height = _16x9_height;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEventPreviewLayout.setLayoutParams(mImageParams);
                                }
                            });
                        }
                    }

                    // Talk needs ownership or talk authority, and snapshot needs ownership. Both
                    // stay disabled until a picture has been decoded.
                    if (mVideoView.isConnected() && mVideoView.isGotPicture())
                    {
                        if (!mTalkBtn.isEnabled() && (mOwner || mTwoWayAudioAuthority)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTalkBtn.setEnabled(true);
                                }
                            });
                        }

                        if (!mSnapshotBtn.isEnabled() && mOwner) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSnapshotBtn.setEnabled(true);
                                }
                            });
                        }

                        // If the upgrade dialog is still showing once live video plays, the
                        // upgrade is treated as finished: polling stops, the bar shows 100 and the
                        // dialog may be dismissed. Setting tmprogress to 100 makes this happen
                        // only once.
                        if(mUProgressDialog != null &&
                           mUProgressDialog.isShowing()) {
                            if (tmprogress != 100) {
                                tmprogress = 100;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        mUProgressDialog.setMessage(getString(R.string.Btn_Touch_Screen_To_Leave));
                                        mUProgressDialog.setCanceledOnTouchOutside(true);
                                        mUProgressDialog.setProgress(100);
                                        mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        mUProgressDialog.setMax(100);
                                        mUProgressDialog.show();
                                        if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                });
                            }
                        }
                    }

                    // While stopped there is no clock or timeline work; the loop just checks again
                    // a second later.
                    if (PlayStatus.STOP == mPlayStatus) {
                        Thread.sleep(1000);
                        continue;
                    }
                    if (mPlayMode == PlayMode.LIVE) {
                        MySpotCamGlobalVariable gData = (MySpotCamGlobalVariable)getActivity().getApplicationContext();
                        // The first pass after a start waits one more second before it tests the
                        // connection.
                        if (mWaitingInitVideo) {
                            mWaitingInitVideo = false;
                            Thread.sleep(1000);
                        }
                        // Re-read after the sleep, because another thread may have stopped
                        // playback or switched to replay in the meantime.
                        if (PlayStatus.STOP == mPlayStatus || PlayMode.LIVE != mPlayMode) {
                            continue;
                        }
                        // Reconnects only while the phone is online; passes that find the stream
                        // disconnected while the phone is offline do not count toward the restart.
                        if (!mVideoView.isConnected()) {
                            if (gData.isConnectingToInternet()) {
                                if (disconnectedTicks == 10) {
                                    disconnectedTicks = 0;
                                    stopStreaming();
                                    startStreaming();
                                }
                                else {
                                    disconnectedTicks++;
                                }
                            }
                        }
                        else {
                            disconnectedTicks = 0;
                        }
                    }
                    doTimeUpdate();
                    doTimeLineUpdate();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread. It shows the recording duration while recording, and it shows the
     * current time: camera-zone now in live mode, and in replay the stream's time from the video
     * view.
     */
    public void doTimeUpdate()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Calendar cal = Calendar.getInstance(timezone, Locale.getDefault());
                    String vtime = mVideoView.getTime();
                    long curtime = 0;

                    // The stream time is a string of epoch milliseconds. Null or empty keeps 0,
                    // which later falls back to now.
                    if (vtime != null && !vtime.isEmpty())
                        curtime = Long.valueOf(mVideoView.getTime());

                    long t = Calendar.getInstance(timezone, Locale.getDefault()).getTimeInMillis();
                    if (mRecordingTimeText.getVisibility() == View.VISIBLE && mRecStatus == RecStatus.START) {
                        // Minutes and seconds are shown without padding: 125 seconds shows as 2:5.
                        long recTime = (t - mRecordStartTimeMillis) / 1000;
                        vtime = recTime/60 + ":" + recTime%60;
                        mRecordingTimeText.setText(vtime);
                    }

                    if (mCurrentTimeText.getVisibility() == View.VISIBLE) {
                        if (curtime <= 0) curtime = t;
                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d , yyyy, hh:mm:ss a", Locale.getDefault());
                        sdf.setTimeZone(timezone);
                        cal.setTimeInMillis(curtime);
                        // Both modes use the camera-zone formatter. In replay, a stream time one
                        // hour old shows that earlier hour; live mode ignores the stream and shows
                        // now.
                        String strCurrentTime = (mPlayMode == PlayMode.LIVE) ?
                                sdf.format(Calendar.getInstance(timezone, Locale.getDefault()).getTimeInMillis())
                                : sdf.format(cal.getTime());
                        if (mPlayMode == PlayMode.LIVE) {
                            updateTimeValue = Calendar.getInstance(timezone, Locale.getDefault()).getTimeInMillis();
                        }
                        else {
                            updateTimeValue = curtime;
                        }

                        mCurrentTimeText.setText(strCurrentTime);
                        if (INIT_X == -1) {
                            INIT_X = mRelativePlayerView.getX();
                            INIT_Y = mRelativePlayerView.getY();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the timeline under the replay position. Each eligible pass counts, and on counts 8,
     * 16, 24 and so on, about every four seconds, the timeline is moved to the stream time. A pass
     * made while the working flag is set, the stream is stopped or the view is disconnected resets
     * the count.
     */
    public void doTimeLineUpdate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null, empty or non-numeric stream time throws NumberFormatException here,
                    // and the whole pass is skipped.
                    long curtime = Long.valueOf(mVideoView.getTime());

                    if (mCurrentTimeText.getVisibility() == View.VISIBLE) {
                        if (!mIsWorkingFlag && mPlayStatus != PlayStatus.STOP && mVideoView.isConnected()) {

                            if (doTimeLineUpdateCount > 0 && doTimeLineUpdateCount % 8 == 0 && mPlayMode != PlayMode.LIVE) {
                                mTimelineView.setCurrentTime(curtime);
                                mTimelineView.updateUI(0, 0);
                            }
                            doTimeLineUpdateCount++;
                        }
                        else {
                            doTimeLineUpdateCount = 0;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Ten-second loop. In live mode it refreshes the live URL on a schedule and stops the stream
     * after a fixed number of refreshes. In replay it sends keep-alives and falls back to live
     * when one is refused. Every six passes it pulls events and pieces newer than the cursors.
     */
    public class TimelineUpdateThread implements Runnable
    {
        private long mRefreshDuration = 10; // Seconds
        private long mLiveTimeInterval = 0;
        /**
         * Default schedule: a live URL refresh every 6 passes (60 seconds). The 10th round stops
         * the stream instead of refreshing, at 60 passes or 10 minutes.
         */
        private long mLiveMaxInterval = 6;
        private long mLiveMaxEndCounter = 10;
        private long mPlaybackTimeInterval = 0;
        private long mEventTimeInterval = 0;

        @Override
        public void run()
        {


            if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                // Ring types refresh on every pass and stop at the 60th, again 60 × 10 seconds or
                // 10 minutes, with a two-way keep-alive on each pass.
                mLiveMaxInterval = 1;
                mLiveMaxEndCounter = 60;
            }
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // An interrupt during the sleep ends the thread; onPause interrupts it.
                    Thread.sleep(mRefreshDuration * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    if (keepalive)
                    {
                        if (mPlayMode == PlayMode.LIVE) {
                            if (mAlive == 1) {
                                playbackEndCounter = 0;
                                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                                    twowayKeepAlive();
                                }
                                if (++mLiveTimeInterval >= mLiveMaxInterval) {
                                    mLiveTimeInterval = 0;
                                    liveEndCounter++;
                                    if (liveEndCounter < mLiveMaxEndCounter) {
                                        mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPICallback<String>() {
                                            @Override
                                            public void onComplete(String url) {
                                            }

                                            @Override
                                            public void onFail() {
                                            }
                                        });
                                    }
                                    else {
                                        stopStreaming();
                                    }
                                }
                            }
                        }
                        else {
                            liveEndCounter = 0;
                            // Replay sends a keep-alive every 6 passes (60 seconds) for rounds 1
                            // to 4. Round 5, at 5 minutes, stops the stream. A refused or failed
                            // keep-alive switches to live.
                            if (++mPlaybackTimeInterval >= 6) {
                                mPlaybackTimeInterval = 0;
                                playbackEndCounter++;
                                if (playbackEndCounter < 5) {
                                    // The key is the last path segment: a/b/c sends c, and an
                                    // empty URL sends an empty string.
                                    String[] url_part = mReplayUrl.split("/");
                                    int count = url_part.length;
                                    mTestAPI.keepAlive(url_part[count - 1].toString(), mIsInDevice, new TestAPICallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean success) {
                                            if (!success) {
                                                playLive();
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            playLive();
                                        }
                                    });
                                } else {
                                    stopStreaming();
                                }
                            }
                        }
                    }

                    // Runs whether or not keepalive is set. The counter is reset before the stream
                    // time is parsed, so a bad time skips this round's fetch until six passes
                    // later.
                    if (++mEventTimeInterval >= 6) {
                        mEventTimeInterval = 0;

                        long curtime = Long.parseLong(mVideoView.getTime());
                        mTimelineView.setCurrentTime(curtime);
                        mTimelineView.updateUI(0, 0);

                        mTestAPI.newEventURL(mUid, mCid, latest_event, new TestAPICallback<ArrayList<EventListItem>>() {
                            @Override
                            public void onComplete(ArrayList<EventListItem> list) {
                                if (!list.isEmpty()) {
                                    Calendar temptime = Calendar.getInstance(timezone, Locale.getDefault());
                                    for (EventListItem var : list) {
                                        long eTimeStamp = Long.valueOf(var.getSec()) * 1000;
                                        temptime.setTimeInMillis(eTimeStamp);
                                        if (var.getEventType() == 0) {
                                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_GREEN);
                                        }
                                        else if (var.getEventType() == 1) {
                                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_ORANGE);
                                        }
                                        else if (var.getEventType() == 19) {
                                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_GREEN);
                                        }
                                        else if (var.getEventType() == 18) {
                                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_ORANGE);
                                        }
                                        else if (var.getEventType() == 22) {
                                            mTimelineView.addEvent(temptime.getTimeInMillis(), 60000, TimelineView.EventType.EVENT_BLUE);
                                        }
                                        if (latest_event < Long.parseLong(var.getSec(), 10))
                                            latest_event = Long.parseLong(var.getSec(), 10);
                                    }
                                }
                            }

                            @Override
                            public void onFail() {

                            }
                        });

                        // latest_piece is in milliseconds, while the request takes seconds.
                        mTestAPI.newPieceURL(mUid, mCid, latest_piece / 1000, new TestAPICallback<ArrayList<RecordListItem>>() {
                            @Override
                            public void onComplete(ArrayList<RecordListItem> list) {
                                if (!list.isEmpty()) {
                                    for (RecordListItem var : list) {
                                        mTimelineView.addEvent(var.getStart(), (var.getEnd() - var.getStart()), TimelineView.EventType.EVENT_RECORD);
                                        if (latest_piece < var.getEnd())
                                            latest_piece = var.getEnd();
                                    }
                                }
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One-second loop that steps the four pan arrow animations and starts replays. Once
     * mReplayStart is set in REPLAY mode, it shows the wait dialog, waits a second, asks for the
     * replay URL and starts the stream. waitingForResponse keeps a second request from being sent
     * while one is outstanding.
     */
    class EventCheckThread extends Thread {
        /**
         * Set by onPause just before the interrupt. An interrupt without it is ignored and the
         * loop goes on.
         */
        public boolean stopEvent = false;
        private boolean waitingForResponse = false;

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException E) {
                    if (stopEvent) {
                        return;
                    }
                    continue;
                }
                // The step check runs on this thread, but the increment runs in the posted UI
                // runnable. From step 0, the arrow appears after 1 second, changes frames at 3 and
                // 5 seconds and hides at 7 seconds, which also unlocks panning.
                if (downArrowStep >= 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downArrowStep++;
                            if (downArrowStep == 7) {
                                panLocked = 0;
                                downArrowStep = -1;
                                mDownArrowImage.setVisibility(View.GONE);
                                mDownAngleText.setVisibility(View.GONE);
                            } else if (downArrowStep == 1) {
                                mDownArrowImage.setVisibility(View.VISIBLE);
                                mDownAngleText.setVisibility(View.VISIBLE);
                                mDownArrowImage.setImageResource(R.drawable.down_arrow_1);
                            } else if (downArrowStep == 3) {
                                mDownArrowImage.setImageResource(R.drawable.down_arrow_2);
                            } else if (downArrowStep == 5) {
                                mDownArrowImage.setImageResource(R.drawable.down_arrow_3);
                            }
                        }
                    });
                }
                if (upArrowStep >= 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upArrowStep++;
                            if (upArrowStep == 7) {
                                panLocked = 0;
                                upArrowStep = -1;
                                mUpArrowImage.setVisibility(View.GONE);
                                mUpAngleText.setVisibility(View.GONE);
                            } else if (upArrowStep == 1) {
                                mUpArrowImage.setVisibility(View.VISIBLE);
                                mUpAngleText.setVisibility(View.VISIBLE);
                                mUpArrowImage.setImageResource(R.drawable.up_arrow_1);
                            } else if (upArrowStep == 3) {
                                mUpArrowImage.setImageResource(R.drawable.up_arrow_2);
                            } else if (upArrowStep == 5) {
                                mUpArrowImage.setImageResource(R.drawable.up_arrow_3);
                            }
                        }
                    });
                }
                if (rightarrow >= 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightarrow++;
                            if (rightarrow == 7) {
                                panLocked = 0;
                                rightarrow = -1;
                                mRightArrowImage.setVisibility(View.GONE);
                                mRightAngleText.setVisibility(View.GONE);
                            } else if (rightarrow == 1) {
                                mRightArrowImage.setVisibility(View.VISIBLE);
                                mRightAngleText.setVisibility(View.VISIBLE);
                                mRightArrowImage.setImageResource(R.drawable.right_arrow_1);
                            } else if (rightarrow == 3) {
                                mRightArrowImage.setImageResource(R.drawable.right_arrow_2);
                            } else if (rightarrow == 5) {
                                mRightArrowImage.setImageResource(R.drawable.right_arrow_3);
                            }
                        }
                    });
                }
                if (leftarrow >= 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leftarrow++;
                            if (leftarrow == 7) {
                                panLocked = 0;
                                leftarrow = -1;
                                mLeftArrowImage.setVisibility(View.GONE);
                                mLeftAngleText.setVisibility(View.GONE);
                            } else if (leftarrow == 1) {
                                mLeftArrowImage.setVisibility(View.VISIBLE);
                                mLeftAngleText.setVisibility(View.VISIBLE);
                                mLeftArrowImage.setImageResource(R.drawable.left_arrow_1);
                            } else if (leftarrow == 3) {
                                mLeftArrowImage.setImageResource(R.drawable.left_arrow_2);
                            } else if (leftarrow == 5) {
                                mLeftArrowImage.setImageResource(R.drawable.left_arrow_3);
                            }
                        }
                    });
                }
                // While a URL request is open, only the animations run.
                if (waitingForResponse) {
                    continue;
                }
                // Whole seconds are compared: 1,999 ms gives 1 and keeps waiting, while 2,000 ms
                // gives 2 and starts the replay.
                if (mNewEvent && (Calendar.getInstance(timezone, Locale.getDefault()).getTimeInMillis() - mNowTime) / 1000 > 1) {
                    mReplayStart = true;
                    mNewEvent = false;
                }

                if (mReplayStart && mPlayMode == PlayMode.REPLAY) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) {
                                if (!mDialog.isShowing()) {
                                    mDialog.show();
                                }
                            }
                        }
                    });
                    waitingForResponse = true;

                    try {
                        // An extra second passes with the dialog showing. An interrupt here
                        // returns only when stopEvent is set.
                        Thread.sleep(1000);
                    } catch (InterruptedException E) {
                        new TestAPI();
                        if (stopEvent) {
                            return;
                        }
                        continue;
                    }
                    // Starting a replay clears the live refresh count.
                    liveEndCounter =0 ;
                    // Owners ask with cid and time, and other viewers also send the camera's uid.
                    // The time goes in seconds.
                    if (mOwner) {
                        mTestAPI.playbackRtmpUrl(mCid, mPlayBackTime / 1000, new TestAPICallback<PlaybackItem>() {
                            @Override
                            public void onComplete(PlaybackItem playbackItem) {

                                // A reply with a URL starts the stream and refreshes the event
                                // list at the target time; a null reply just closes the dialog.
                                // Both paths clear the flags, so nothing retries until a new
                                // request arrives.
                                if (playbackItem != null) {
                                    mReplayUrl = playbackItem.getStreamUrl();
                                    mIsInDevice = playbackItem.getIsInDevice();
                                    // Only the owner path hides the ring preview and its play
                                    // button here.
                                    mRingPlayImage.setVisibility(View.GONE);
                                    mRingPlayBtn.setVisibility(View.GONE);
                                    startStreaming(mReplayUrl);

                                    //update event list
                                    eventListFragment.initEventList(mPlayBackTime);

                                    mReplayStart = false;
                                    waitingForResponse = false;
                                } else {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    mReplayStart = false;
                                    waitingForResponse = false;
                                }

                            }

                            @Override
                            public void onFail() {
                                mDialog.dismiss();
                                mReplayStart = false;
                                waitingForResponse = false;
                            }
                        });

                    } else {
                        mTestAPI.playbackRtmpUrl(mUid, mCid, mPlayBackTime / 1000, new TestAPICallback<PlaybackItem>() {
                            @Override
                            public void onComplete(PlaybackItem playbackItem) {

                                if (playbackItem != null) {
                                    mReplayUrl = playbackItem.getStreamUrl();
                                    mIsInDevice = playbackItem.getIsInDevice();

                                    //update event list
                                    eventListFragment.initEventList(mPlayBackTime);

                                    startStreaming(mReplayUrl);
                                    mReplayStart = false;
                                    waitingForResponse = false;
                                } else {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    mReplayStart = false;
                                    waitingForResponse = false;
                                }
                            }

                            @Override
                            public void onFail() {
                                mDialog.dismiss();
                                mReplayStart = false;
                                waitingForResponse = false;
                            }
                        });
                    }
                }
            }
        }
    }

    /* day Live button line */
    private void initDaySelectorList() {

        // Labels and wires the seven day buttons from today's weekday in the camera zone. Index 6
        // is Today and 5 is Yesterday; indexes 4 down to 0 get the weekday names for two to six
        // days ago.
        String[] weekDays = getResources().getStringArray(R.array.MySpotCamPlayer_weekDays);

        Calendar tmpCal = Calendar.getInstance(timezone, Locale.getDefault());
        long tmpTime = tmpCal.getTimeInMillis();
        tmpCal.setTimeInMillis(tmpTime);

        mCurrentWeekDay = mLiveWeekDay = Calendar.getInstance(timezone, Locale.getDefault()).get(Calendar.DAY_OF_WEEK);

        mWeekDayButton = new Button[7];
        mWeekDayButton[0] = (Button) mView.findViewById(R.id.day1_btn);
        mWeekDayButton[1] = (Button) mView.findViewById(R.id.day2_btn);
        mWeekDayButton[2] = (Button) mView.findViewById(R.id.day3_btn);
        mWeekDayButton[3] = (Button) mView.findViewById(R.id.day4_btn);
        mWeekDayButton[4] = (Button) mView.findViewById(R.id.day5_btn);
        mWeekDayButton[5] = (Button) mView.findViewById(R.id.day6_btn);
        mWeekDayButton[6] = (Button) mView.findViewById(R.id.day7_btn);

        mWeekDayButton[6].setText(getString(R.string.MySpotCamPlayer_Today));
        mWeekDayButton[5].setText(getString(R.string.MySpotCamPlayer_Yesterday));

        int liveWeekDay = mLiveWeekDay;
        // liveWeekDay steps back one day per button. Example with today Tuesday (3): index 4 gets
        // 1, weekDays[0]; index 3 gets 0, wrapped to 7, weekDays[6]; index 2 gets 6, weekDays[5].
        for (int i = mWeekDayButton.length - 1; i >= 0; i--) {
            final int dayIndex = i;

            if (i == mWeekDayButton.length - 1 || i == mWeekDayButton.length - 2) {
                //i == mWeekDayButton.length - 1 is for, Live
            } else {
                //Need to convert from Calendar Day to String Day, Mon to Sun
                int tempDay = liveWeekDay;
                if (tempDay < 1) {
                    tempDay = liveWeekDay+7;
                }
                mWeekDayButton[i].setText(weekDays[tempDay-1]);
            }
            mWeekDayButton[dayIndex].setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Past days move mCurrentTime by the whole days between the old and new
                        // index; for example, going from index 6 to 3 subtracts 3 × 86,400,000 ms,
                        // and the long cast keeps the product in 64-bit arithmetic. The result
                        // never goes before the timeline start, the event list follows and
                        // playBack starts at once. Today goes live instead.
                        if (dayIndex != mWeekDayButton.length - 1) {
                            if (mCurrentWeekIndex >= dayIndex) {
                                mCurrentTime = mCurrentTime - (long) (mCurrentWeekIndex - dayIndex) * 24 * 60 * 60 * 1000;
                            } else {
                                mCurrentTime = mCurrentTime + (long) (dayIndex - mCurrentWeekIndex) * 24 * 60 * 60 * 1000;
                            }



                            if (mCurrentTime < mTimelineView.getStartime())
                            {
                                mCurrentTime = mTimelineView.getStartime();
                            }

                            if (mDialog != null) {
                                if (!mDialog.isShowing()) {
                                    mDialog.show();
                                }
                            }

                            //change day, change event list
                            eventListFragment.initEventList(mCurrentTime);

                            playBack(mCurrentTime, false);
                        } else {
                            playLive();
                        }
                        // The index is updated on every click, Today included, so the next shift
                        // is measured from the button pressed last.
                        mCurrentWeekIndex = dayIndex;
                    }
                });
            liveWeekDay--;
        }
        // Highlights Today, since mCurrentWeekDay still equals the live day at this point.
        selectDayButton(mCurrentWeekDay);
    }

    /**
     * Maps a Calendar weekday to its button and highlights it, then un-highlights the previously
     * chosen day. Later weekday values map to calendarWeekDay − live, and others to 7 − (live −
     * calendarWeekDay). With live Tuesday (3), Tuesday gives 7 (Today, index 6), Sunday gives 5
     * (index 4) and Thursday gives 2 (index 1).
     */
    private void selectDayButton(int calendarWeekDay) {
        int day = 0;
        if (calendarWeekDay > mLiveWeekDay) {
            day = calendarWeekDay - mLiveWeekDay;
        } else {
            day = 7 - (mLiveWeekDay - calendarWeekDay);
        }
        Button button = mWeekDayButton[day - 1];
        button.setBackgroundResource(R.drawable.day_o);
        button.setTextColor(0xFF05B2B2);

        // Reselecting the current day stops here, so the button just highlighted is not cleared
        // again.
        if (mCurrentWeekDay == calendarWeekDay) {
            return;
        }

        // reset the previously selected day
        if (mCurrentWeekDay > mLiveWeekDay) {
            day = mCurrentWeekDay - mLiveWeekDay;
        } else {
            day = 7 - (mLiveWeekDay - mCurrentWeekDay);
        }
        button = mWeekDayButton[day - 1];
        button.setBackgroundResource(R.drawable.day);
        button.setTextColor(0xFF000000);



        mCurrentWeekDay = calendarWeekDay;
    }

    /**
     * Takes the weekday of an epoch-millisecond time in the camera zone, so near midnight the
     * phone's date and the chosen button may differ.
     */
    private void selectDayButton(long time) {
        Calendar cal = Calendar.getInstance(timezone, Locale.getDefault());
        cal.setTimeInMillis(time);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        selectDayButton(weekDay);
    }

    /**
     * Binds every view the fragment uses. Talk and snapshot start disabled, and updateTimeRunner
     * enables them once a picture arrives.
     */
    private void initWidgets() {
        mVideoView = (RtmpLiveSurfaceview) mView.findViewById(R.id.myspotcam_video_view);
        mVideoView.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSN));

        mCurrentTimeText = (TextView) mView.findViewById(R.id.myspotcam_current_time_text);
        mRecordingTimeText = (TextView) mView.findViewById(R.id.myspotcam_recording_time_text);
        mVideoLayout = (RelativeLayout) mView.findViewById(R.id.myspotcam_video_layout);
        mEventPreviewLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_video_event_preview_layout);

        mPanelayout = (RelativeLayout) mView.findViewById(R.id.myspotcam_panel_layout);
        mControlPanelLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_control_layout);
        mTimelineLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_layout);
        mMyspotcamTopLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_top_layout);

        mExportBtn = (LinearLayout) mView.findViewById(R.id.btn_export);
        mSnapshotBtn = (LinearLayout) mView.findViewById(R.id.btn_snapshot);
        mTalkBtn = (LinearLayout) mView.findViewById(R.id.btn_talk);
        mShareBtn = (LinearLayout) mView.findViewById(R.id.btn_share);
        mSubscribeBtn = (LinearLayout) mView.findViewById(R.id.btn_subscribe);
        mSubscribeBtnText = (TextView) mView.findViewById(R.id.btn_subscribe_text);
        mVitalsBtn = (LinearLayout) mView.findViewById(R.id.btn_vitals);
        mSettingBtn = (LinearLayout) mView.findViewById(R.id.btn_setting);

        mCurrentTimeText.setVisibility(View.VISIBLE);
        mTalkBtn.setEnabled(false);
        mSnapshotBtn.setEnabled(false);

        mDoSubBtn = (ImageButton) mView.findViewById(R.id.myspotcam_do_sub_btn);

        mViewEventsBtn = (ImageButton) mView.findViewById(R.id.myspotcam_view_events_btn);
        mViewEventsToggleBtn = (ImageButton) mView.findViewById(R.id.myspotcam_view_toggle_events_btn);
        mViewEventsCloseAllBtn = (ImageButton) mView.findViewById(R.id.myspotcam_view_toggle_close_all_events_btn);
        mGoLiveBtn = (Button) mView.findViewById(R.id.myspotcam_golive_btn);
        mSaveBtn = (ImageButton) mView.findViewById(R.id.myspotcam_save_btn);
        mCancelBtn = (ImageButton) mView.findViewById(R.id.myspotcam_cancel_btn);
        mSubGoLiveBtn = (Button) mView.findViewById(R.id.myspotcam_b_golive_btn);
        mTimelineView = (TimelineView) mView.findViewById(R.id.myspotcam_timeline_view);

        mTimelineOwnerLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_view_owner);
        mTimelineSubLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_view_sub);
        mTimelineEditLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_view_edit);

        // dpi and the screen size are computed in onCreateView before this runs; the timeline
        // calls back into this fragment.
        if (mTimelineView != null) {
            mTimelineView.setDpi(dpi);
            mTimelineView.setSreenWidthandHeight(screenWidth, screenHeight);
            mTimelineView.setGetTimeCallback(this, mAlive);
        }

        mRelativePlayerView = (RelativeLayout) mView.findViewById(R.id.RelativePlayerViewInside);

        mImgLinear = (LinearLayout) mView.findViewById(R.id.imgLinear);
        mEnable_one_day = (LinearLayout) mView.findViewById(R.id.layout_enable_one_btn);
        mMore_than_one_day = (LinearLayout) mView.findViewById(R.id.layout_enable_more_btn);

        mLeftAngleText = (TextView)mView.findViewById(R.id.lefTextAngle);
        mRightAngleText = (TextView)mView.findViewById(R.id.righTextAngle);
        mUpAngleText = (TextView)mView.findViewById(R.id.topTextAngle);
        mDownAngleText = (TextView)mView.findViewById(R.id.bottomTextAngle);
        mLeftArrowImage = (ImageView)mView.findViewById(R.id.leftarrow);
        mRightArrowImage = (ImageView)mView.findViewById(R.id.rightarrow);
        mUpArrowImage = (ImageView)mView.findViewById(R.id.uparrow);
        mDownArrowImage = (ImageView)mView.findViewById(R.id.bottomarrow);

        mRingPlayImage = (ImageView)mView.findViewById(R.id.ring_play_image);
        mRingPlayBtn = (Button)mView.findViewById(R.id.ring_play_btn);
    }

    /**
     * The three event buttons cycle the display modes: view events shows the timeline, toggle adds
     * the preview panel, and close-all returns to the control panel.
     */
    private void setupBasicWidgets() {
        mViewEventsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDisplayMode(EventDisplayMode.SHOW_TIMELINE_PANEL);
            }
        });
        mViewEventsToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDisplayMode(EventDisplayMode.SHOW_ALL_PANELS);
            }
        });
        mViewEventsCloseAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDisplayMode(EventDisplayMode.SHOW_NONE);
            }
        });

        // initEventList enables it once a range with plan days has been loaded.
        mViewEventsBtn.setEnabled(false);
    }

    /**
     * Owners get talk and share and no subscribe button. Other viewers get subscribe, talk only
     * with talk authority, and no share. The rest of the method sets listeners used by both.
     */
    private void setupControlWidgets() {

        switchControlPanel(ControlPanelType.CONTROL);
        if (mOwner) {
            switchTimelineMode(ControlPanelType.CONTROL);
            mDoSubBtn.setVisibility(View.INVISIBLE);
            mSubscribeBtn.setVisibility(View.GONE);
            mTalkBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
        } else {
            switchTimelineMode(ControlPanelType.SUBSCRIBER);
            mDoSubBtn.setVisibility(mSubscribe ? View.VISIBLE : View.INVISIBLE);
            mSubscribeBtn.setVisibility(View.VISIBLE);

            if (!mTwoWayAudioAuthority) {
                mTalkBtn.setVisibility(View.GONE);
            } else {
                mTalkBtn.setVisibility(View.VISIBLE);
            }

            mShareBtn.setVisibility(View.GONE);

            // When not subscribed, the button shows pressed with the Btn_Subscribed text and
            // mDoSubBtn is hidden; when subscribed, the reverse. The subscribe click below flips
            // the same three things.
            if (!mSubscribe) {
                mSubscribeBtn.setPressed(true);
                mSubscribeBtnText.setText(getString(R.string.Btn_Subscribed));
                mDoSubBtn.setVisibility(View.INVISIBLE);
            }
            else {
                mSubscribeBtn.setPressed(false);
                mSubscribeBtnText.setText(getString(R.string.Btn_UnSubscribed));
                mDoSubBtn.setVisibility(View.VISIBLE);
            }

        }
        mVitalsBtn.setVisibility(View.GONE);

        mExportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a real plan only the normal export dialog is offered; with one, the user
                // chooses between normal and timelapse.
                if (mRealPlanDays != 0) {
                    showExportDialog();
                } else {
                    showMakeNormalVideoDialog();
                }
            }
        });

        if(mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
            || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
            mExportBtn.setVisibility(View.GONE);
        }

        mSnapshotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The native layer must be connected and have a picture. The file goes in external
                // Pictures, or in a relative Pictures path when that folder cannot be made, and is
                // named uid plus stream time plus .jpg. The pattern uses unpadded k, m and s: hour
                // 14, minute 5, second 9 give 1459.
                if (RtmpLiveNative.isConnected() && RtmpLiveNative.isGotPicture()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_d_kms", Locale.getDefault());
                    sdf.setTimeZone(timezone);
                    String path = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES;
                    File pictDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES);
                    if (!pictDir.exists() && !pictDir.mkdir()) {
                        pictDir = new File(Environment.DIRECTORY_PICTURES);
                        if (!pictDir.exists() && pictDir.mkdir()) {
                            path = "/" + Environment.DIRECTORY_PICTURES;
                        }
                    }

                    RtmpLiveNative.rtmpSnapshot(path + "/" + mMyUid + sdf.format(new Date(Long.valueOf(mVideoView.getTime()))) + ".jpg");
                    Toast.makeText(getActivity(), R.string.toast_snapshot_info, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTalkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disconnected view shows a toast; with no talk IP yet, the tap does nothing.
                if (!mVideoView.isConnected()) {
                    makeToast(R.string.PadMyspotcam_Camera_Disconnect_Text_Top_Left);
                } else if (mTwowayAudioIp != null) {
                    if (!isTwowayAudioEnable) {
                        // Non-ring types open the talk session and mute alarm and music before
                        // starting. Ring types skip the init because startStreaming already opened
                        // the session for them.
                        if(mSpotCamType != MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING && mSpotCamType != MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                            twowayInit();
                            voiceMute(true);
                        }
                        RtmpLiveNative.twowayAudioStart(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
                        isTwowayAudioEnable = true;
                        mTalkBtn.setSelected(true);

                    } else {
                        voiceMute(false);
                        RtmpLiveNative.twowayAudioStop();
                        isTwowayAudioEnable = false;
                        mTalkBtn.setSelected(false);
                        if(mSpotCamType != MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING && mSpotCamType != MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                            twowayClose();
                        }
                    }
                }
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TestAPI().checkPublished(mCid, new TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean isPublic) {
                        mProperty.LoadBasicData();
                        mFirstInvite = mProperty.getBasicValue("FIRSTINVITE").equals("NOTYET")? true : false;

                        Intent intent = new Intent(getActivity(), Share2Activity.class);
                        intent.putExtra("uid", mUid);
                        intent.putExtra("cid", mCid);
                        intent.putExtra("sn", mSN);
                        intent.putExtra("pbdays", mRealPlanDays);
                        intent.putExtra("public", isPublic.booleanValue());

                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        mSubscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local state flips first, and the server is then told the new value on a new
                // thread; the reply is not checked.
                if (mSubscribe) {
                    mSubscribeBtn.setPressed(true);
                    mSubscribeBtnText.setText(getString(R.string.Btn_Subscribed));
                    mDoSubBtn.setVisibility(View.INVISIBLE);
                    mSubscribe = false;
                } else {
                    mSubscribeBtn.setPressed(false);
                    mSubscribeBtnText.setText(getString(R.string.Btn_UnSubscribed));
                    mDoSubBtn.setVisibility(View.VISIBLE);
                    mSubscribe = true;
                }

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new TestAPI().subcribeNowOnAirCam(mUid, mCid, mSubscribe);
                    }
                });
                thread.start();
            }
        });

        mVitalsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IpCamFragmentActivity) getActivity()).changeLayout(2);
            }
        });
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IpCamFragmentActivity) getActivity()).goToSettingPage();
            }
        });
        mGoLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPlayMode != PlayMode.LIVE) {
                    playLive();
                }
            }
        });
        mRingPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playLive();
            }
        });


        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity()
                                , R.string.AlertMsg_CreateFilm_Description
                                , Toast.LENGTH_SHORT).show();
                mTimelineView.saveEdit(true);
                switchTimelineMode(mOwner ? ControlPanelType.CONTROL : ControlPanelType.SUBSCRIBER);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimelineView.saveEdit(false);
                switchTimelineMode(mOwner ? ControlPanelType.CONTROL : ControlPanelType.SUBSCRIBER);
            }
        });

        // Single-finger drags pan the camera: MOVE adds angle increments, and UP sends one pan
        // command toward the larger axis.
        mRelativePlayerView.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dumpEvent(event);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    //Move Start Point
                    case MotionEvent.ACTION_DOWN:
                        // A second finger does not restart the drag; only a one-pointer DOWN sets
                        // DRAG.
                        if (event.getPointerCount() == 1) {
                            mode = DRAG;
                            START_POINT_X = event.getX();
                            START_POINT_Y = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        // A pan is sent only when the accumulated angle on either axis is at least
                        // 1 degree in magnitude, no arrow animation is running (panLocked 0) and
                        // the viewer may pan (ptzable 1). Angles and triggers are cleared only
                        // inside that branch, so a drag made while blocked carries its angle into
                        // the next drag.
                        if(!(Math.abs(pt_angle_y) < 1 && Math.abs(pt_angle_x) < 1)) {
                            if(panLocked == 0 && ptzable == 1) {
                                panLocked = 1;
                                int anyDirection = 0;
                                String direction;
                                String angle;
                                for (int j = 0; j < 4; j++) {
                                    if(dragDirectionFlags[j] == 1)
                                    {
                                        anyDirection = 1;
                                        break;
                                    }
                                }
                                if(anyDirection == 1) {
                                    // The larger magnitude wins, and ties go to the horizontal
                                    // axis. Downward finger motion gives positive y and sends up;
                                    // rightward motion gives positive x and sends left. Example: a
                                    // 300 px drag to the right on a 1200 px wide view adds 0.25 ×
                                    // 90 = 22.5 degrees, sent as left and 22 because the cast
                                    // truncates.
                                    if (Math.abs(pt_angle_x) < Math.abs(pt_angle_y)) {
                                        if(pt_angle_y < 0) {
                                            downArrowStep = 0;
                                            direction = "down";
                                            angle = Integer.toString((int) Math.abs(pt_angle_y));
                                            mDownAngleText.setText(Integer.toString((int) Math.abs(pt_angle_y)) + "°");
                                        }
                                        else {
                                            upArrowStep = 0;
                                            direction = "up";
                                            angle = Integer.toString((int) Math.abs(pt_angle_y));
                                            mUpAngleText.setText(Integer.toString((int) Math.abs(pt_angle_y)) + "°");
                                        }
                                    }
                                    else {
                                        if(pt_angle_x < 0) {
                                            rightarrow = 0;
                                            direction = "right";
                                            angle = Integer.toString((int) Math.abs(pt_angle_x));
                                            mRightAngleText.setText(Integer.toString((int) Math.abs(pt_angle_x)) + "°");
                                        }
                                        else {
                                            direction = "left";
                                            angle = Integer.toString((int) Math.abs(pt_angle_x));
                                            leftarrow = 0;
                                            mLeftAngleText.setText(Integer.toString((int) Math.abs(pt_angle_x)) + "°");
                                        }
                                    }
                                    onPTZControl(direction,angle);
                                }
                                pt_angle_x = 0;
                                pt_angle_y = 0;
                                for (int j = 0; j < 4; j++) {
                                    dragDirectionFlags[j] = 0;
                                }
                            }
                        }
                    case MotionEvent.ACTION_POINTER_UP: //second finger
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            // The start point moves with every MOVE event, so accumulatePanAngle always
                            // receives increments and never the total drag distance.
                            accumulatePanAngle(event.getX() - START_POINT_X, event.getY() - START_POINT_Y);
                            START_POINT_X = event.getX();
                            START_POINT_Y = event.getY();
                        }
                }
                return true;
            }
        });
    }

    /**
     * Sends the direction and whole-degree angle as strings and ignores the reply. panLocked is
     * released by the arrow animation, not by this reply.
     */
    public void onPTZControl(String _direction, String _angle) {
        new TestAPI().setPTZ(mCid, mUid, _direction, _angle, new TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /** Builds a description of a touch event for debugging */
    private void dumpEvent(MotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
    }

    /**
     * Averages the first two pointers, so the event must hold at least two.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.x = x / 2;
        point.y = y / 2;
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Adds one MOVE increment to the pan angles along its dominant axis only. Pixels are scaled by
     * the view size, so 120 px of a 1200 px width adds 0.1 × 90 = 9 degrees to x. The direction
     * bits are 1 for x motion and 2 for y motion, or 3 for both.
     */
    private void accumulatePanAngle(Float diffX, Float diffY){
        int direction = 0;
        if(Math.abs(diffX) > 0)
            direction = 1;
        if(Math.abs(diffY) > 0)
            direction = direction + 2;

        diffX = diffX/mRelativePlayerView.getWidth();
        diffY = diffY/mRelativePlayerView.getHeight();

        // A diagonal step counts only toward its larger axis. Equal fractions go to the vertical
        // branch, and a step with no motion at all adds nothing.
        if (Math.abs(diffX) > Math.abs(diffY))  {
            if(direction == 1 || direction == 3) {
                pt_angle_x = pt_angle_x + (diffX * h_angle);
                pt_angle_y = pt_angle_y + 0;
                if (diffX > 0) {
                    dragDirectionFlags[1] = 0;
                    dragDirectionFlags[3] = 1;
                } else {
                    dragDirectionFlags[1] = 1;
                    dragDirectionFlags[3] = 0;
                }
            }
        } else {
            if(direction == 2 || direction == 3) {
                pt_angle_x = pt_angle_x + 0;
                pt_angle_y = pt_angle_y + (diffY * v_angle);
                if (diffY > 0) {
                    dragDirectionFlags[0] = 1;
                    dragDirectionFlags[2] = 0;
                } else {
                    dragDirectionFlags[0] = 0;
                    dragDirectionFlags[2] = 1;
                }
            }
        }
    }

    // widget behavior
    private enum EventDisplayMode {SHOW_NONE, SHOW_TIMELINE_PANEL, SHOW_ALL_PANELS}

    /**
     * CONTROL and TIMELINE choose the bottom panel; CONTROL, SUBSCRIBER and EDITOR choose the
     * timeline row layout.
     */
    private enum ControlPanelType {CONTROL, SUBSCRIBER, TIMELINE, EDITOR}

    /**
     * Last mode chosen through switchDisplayMode; onCreateView starts it at SHOW_NONE.
     */
    private EventDisplayMode mEventDisplayMode;

    /**
     * SHOW_NONE shows the control panel with the view-events button. SHOW_TIMELINE_PANEL swaps in
     * the timeline with the toggle button. SHOW_ALL_PANELS also opens the event preview, with the
     * close-all button.
     */
    private void switchDisplayMode(EventDisplayMode mode) {
        mEventDisplayMode = mode;

        switch (mode) {
            case SHOW_NONE:
                switchControlPanel(ControlPanelType.CONTROL);
                mViewEventsBtn.setVisibility(View.VISIBLE);
                mViewEventsToggleBtn.setVisibility(View.INVISIBLE);
                mViewEventsCloseAllBtn.setVisibility(View.INVISIBLE);
                openEventPreviewPanel(false);
                break;
            case SHOW_TIMELINE_PANEL:
                switchControlPanel(ControlPanelType.TIMELINE);
                mViewEventsBtn.setVisibility(View.INVISIBLE);
                mViewEventsToggleBtn.setVisibility(View.VISIBLE);
                mViewEventsCloseAllBtn.setVisibility(View.INVISIBLE);
                openEventPreviewPanel(false);
                break;
            case SHOW_ALL_PANELS:
                switchControlPanel(ControlPanelType.TIMELINE);
                mViewEventsBtn.setVisibility(View.INVISIBLE);
                mViewEventsToggleBtn.setVisibility(View.INVISIBLE);
                mViewEventsCloseAllBtn.setVisibility(View.VISIBLE);
                openEventPreviewPanel(true);
                break;
        }
    }

    /**
     * Only CONTROL and TIMELINE act. The timeline is hidden with INVISIBLE, which keeps its space,
     * while the control panel is removed with GONE.
     */
    private void switchControlPanel(ControlPanelType type) {
        switch (type) {
            case CONTROL:
                mControlPanelLayout.setVisibility(View.VISIBLE);
                mTimelineLayout.setVisibility(View.INVISIBLE);
                mTimelineLayout.requestTransparentRegion(mTimelineView);
                break;
            case TIMELINE:
                mControlPanelLayout.setVisibility(View.GONE);
                mTimelineLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void openEventPreviewPanel(boolean open) {
        mEventPreviewLayout.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /**
     * CONTROL and SUBSCRIBER show the same owner layout, and EDITOR swaps in the edit layout.
     * TIMELINE has no case here.
     */
    private void switchTimelineMode(ControlPanelType type) {
        switch (type) {
            case CONTROL:
                mTimelineOwnerLayout.setVisibility(View.VISIBLE);
                mTimelineSubLayout.setVisibility(View.GONE);
                mTimelineEditLayout.setVisibility(View.GONE);
                break;
            case SUBSCRIBER:
                mTimelineOwnerLayout.setVisibility(View.VISIBLE);
                mTimelineSubLayout.setVisibility(View.GONE);
                mTimelineEditLayout.setVisibility(View.GONE);
                break;
            case EDITOR:
                mTimelineOwnerLayout.setVisibility(View.GONE);
                mTimelineSubLayout.setVisibility(View.GONE);
                mTimelineEditLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replay start: acts only in REPLAY mode, restarting the view on the given URL and closing the
     * wait dialog. In LIVE mode it only raises mWaitingInitVideo.
     */
    private void startStreaming(String url)
    {
        mWaitingInitVideo = true;
        if (mPlayMode == PlayMode.REPLAY) {
            mVideoView.stop();
            mVideoView.setUrlPath(url);
            mVideoView.play();
            mPlayStatus = PlayStatus.PLAY;

            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    /**
     * Live start: requests the live URL asynchronously and sets PLAY at once, before the URL
     * arrives. Ring types open the talk session when the URL comes back. An empty URL or a
     * detached fragment leaves the view unchanged.
     */
    private void startStreaming()
    {
        mWaitingInitVideo = true;
        mPlayStatus = PlayStatus.PREPARING;

        if (mPlayMode == PlayMode.LIVE) {
            mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPICallback<String>() {
                @Override
                public void onComplete(String retUrl) {
                    if (getActivity() != null) {
                        if (!retUrl.isEmpty()) {
                            if(mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING
                                    || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                                twowayInit();
                            }
                            mVideoView.setUrlPath(retUrl);
                        }
                    }
                }

                @Override
                public void onFail() {
                }
            });

        }

        mPlayStatus = PlayStatus.PLAY;

        // Get video info
        mRatio = mVideoView.getPixelRatio();
        // Scale the size of video surface to ratio
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // The width is scaled from the layout's first width, so repeated starts give the same
        // result.
        if (mVideoBaseWidth == null) {
            mVideoBaseWidth = lp.width;
        }
        if (mVideoBaseWidth > 0) {
            // Example: ratio 1.5 and a first width of 600 px give 900 px. A non-positive first
            // width, such as MATCH_PARENT, is never resized.
            lp.width = (int) (mRatio * mVideoBaseWidth);
            mVideoView.setLayoutParams(lp);
        }
    }

    /**
     * Resets the timeline pass count on every call, and stops the view only when the status is
     * PLAY.
     */
    private void stopStreaming()
    {
        doTimeLineUpdateCount = 0;
        if (mPlayStatus == PlayStatus.PLAY) {

            mVideoView.stop();
            mPlayStatus = PlayStatus.STOP;
        }
    }

    private void startRecording(String filename)
    {
        mVideoView.recordStart(filename);
        mRecStatus = RecStatus.START;
        mRecordingTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and clears the timer text; doTimeUpdate shows it only while the status is START and
     * the text is visible.
     */
    private void stopRecording()
    {
        mVideoView.recordStop();
        mRecStatus = RecStatus.STOP;
        mRecordingTimeText.setVisibility(View.INVISIBLE);
        mRecordingTimeText.setText(null);
    }

    /**
     * Both timeline go-live callbacks lead to the same live restart.
     */
    @Override
    public void setLive() {
        playLive();
    }

    @Override
    public void setPlaybackLive() {
        playLive();
    }

    /**
     * Timeline taps start replay through mNewEvent, so the stream starts two or more seconds
     * later; cancelNewEvent in that window drops the request.
     */
    @Override
    public void onGetCurrentTimeEvent(long timestamp) {
        //turn to playback
        playBack(timestamp, true);
    }

    /**
     * Asks the server to export the edited range for this camera; the outcome is not shown to the
     * user.
     */
    @Override
    public void onSaveEdit(long startTime, long endTime) {
        new TestAPI().exportFilm(mCid, startTime, endTime, new TestAPICallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * initTimeline allows one TimelineUpdateThread per resume: onResume clears it and the first
     * call here sets it.
     */
    @Override
    public void startTimelineUpdater()
    {
        //Start timeline updation thread
        if(initTimeline == 0)
        {
            initTimeline = 1;
            mTimelineUpdateThread = new Thread(new TimelineUpdateThread());
            mTimelineUpdateThread.start();
        }
    }

    /**
     * Also resets the pass count, so replay timeline moves restart from zero after the timeline
     * finishes its work.
     */
    @Override
    public void setWorkingFlag(boolean set) {
        mIsWorkingFlag = set;
        doTimeLineUpdateCount = 0;
    }

    /**
     * The mode must be LIVE before startStreaming, which fetches the live URL only in that mode.
     * The day button and timeline then move to the phone's current time, and the event list is
     * reloaded there.
     */
    private void playLive() {
        playbackEndCounter = 0;
        mPlayMode = PlayMode.LIVE;

        stopStreaming();
        startStreaming();

        mRingPlayImage.setVisibility(View.GONE);
        mRingPlayBtn.setVisibility(View.GONE);

        mCurrentTime = Calendar.getInstance().getTimeInMillis();
        selectDayButton(mCurrentTime);
        mTimelineView.setCurrentTime(mCurrentTime);
        mTimelineView.updateUI(0, 0);
        mGoLiveBtn.setBackgroundResource(R.drawable.golive_btn_live_selector);
        mGoLiveBtn.setText(R.string.GoLive_Btn_Live);

        eventListFragment.initEventList(mCurrentTime);
    }

    /**
     * Snaps the time into recorded video and schedules replay. Pieces are scanned in list order: a
     * time inside a piece stays, and a time in a gap before a piece moves to one second past that
     * piece's start. With pieces 1,000–5,000 and 9,000–12,000, 3,000 stays, 7,000 becomes 10,000
     * and 15,000 stays unchanged.
     */
    private void playBack(long time, boolean updateEventListPosition) {

        stopStreaming();
        ArrayList<TimelineView.DayRulerDrawler.Event> list = mTimelineView.getRecordEventList();
        long ptime = time;
        for (int i = 0; i < list.size(); i++) {
            if (ptime >= list.get(i).getPstart() && ptime <= list.get(i).getPend()) {
                break;
            } else {
                if (ptime < list.get(i).getPstart()) {
                    ptime = list.get(i).getPstart() + 1000;
                    break;
                }
            }
        }

        if (mPlaybackHandler != null) {
            mPlaybackHandler.removeCallbacks(mPlaybackRun);
        }
        // The labels update three seconds later through mPlaybackRun; the stream itself is started
        // by EventCheckThread.
        mPlaybackHandler.postDelayed(mPlaybackRun, 3 * 1000);
        mPlayMode = PlayMode.REPLAY;
        mNewEvent = updateEventListPosition;
        mPlayBackTime = ptime;
        mNowTime = Calendar.getInstance(timezone, Locale.getDefault()).getTimeInMillis();
        // Timeline taps wait for the mNewEvent delay, while other callers start on the next
        // EventCheckThread pass.
        mReplayStart = (updateEventListPosition ? false : true);

    }

    /* REPLAY timer */
    final Runnable mPlaybackRun = new Runnable() {
        // Moves the day button, the timeline and the go-live button into replay state for
        // mPlayBackTime. It runs three seconds after playBack and is removed if another playBack
        // or onStop comes first.
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MMMdd日EEEEHH:mm:ss", Locale.JAPAN);
                    Calendar cal = Calendar.getInstance(timezone, Locale.getDefault());
                    cal.setTimeInMillis(mPlayBackTime);
                    sdf.setTimeZone(timezone);
                    String strCurrentTime = sdf.format(cal.getTime());

                    selectDayButton(mPlayBackTime);
                    mTimelineView.setCurrentTime(mPlayBackTime);
                    mTimelineView.updateUI(0, 0);

                    mGoLiveBtn.setBackgroundResource(R.drawable.golive_btn_golive_selector);
                    mGoLiveBtn.setText(R.string.GoLive_Btn_GoLive);
                }
            });
        }
    };


    /**
     * Does nothing until the talk IP is known. Disabling unmutes the streams and stops the native
     * session.
     */
    private void talkFuncEnable(boolean enable) {
        if (mTwowayAudioIp != null) {
            if (enable) {
                voiceMute(true);
                RtmpLiveNative.twowayAudioStart(mTwowayAudioIp, mTwowayAudioPort, mMyUid, mCid);
                isTwowayAudioEnable = true;
            } else {
                voiceMute(false);
                RtmpLiveNative.twowayAudioStop();
                isTwowayAudioEnable = false;
            }
        }
    }

    private void makeToast(int textID) {
        Toast mToast = Toast.makeText(getActivity(), textID, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /* widgets */
    private void showExportDialog() {
        // If neither radio button is checked, OK just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater dialogInflater = LayoutInflater.from(builder.getContext());
        View dialogView = dialogInflater.inflate(R.layout.select_make_film_dialog, null);
        builder.setView(dialogView);

        final RadioButton normalBtn = (RadioButton) dialogView.findViewById(R.id.makefilm_selection_normal);
        final RadioButton timeLapseBtn = (RadioButton) dialogView.findViewById(R.id.makefilm_selection_timelapse);

        builder.setPositiveButton(getString(R.string.Make_Film_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (normalBtn.isChecked()) {
                    showMakeNormalVideoDialog();
                } else if (timeLapseBtn.isChecked()) {
                    showMakeTimelapseVideoDialog();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.Make_Film_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Opens the normal export dialog at the phone's current time, and the chosen range runs from
     * from to from + diff. SUCCESS and NODATA each get their own toast, while any other status, a
     * missing Status or a failure gives the failure toast.
     */
    private void showMakeNormalVideoDialog() {
        boolean isNVROff = mRealPlanDays == 0;
        MakeNormalVideoDialog dialog = new MakeNormalVideoDialog(getActivity(),
                                                        Calendar.getInstance().getTimeInMillis(),
                                                        isNVROff);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMakeNormalVideoDialogListener(new MakeNormalVideoDialog.MakeNormalVideoDialogListener() {
            @Override
            public void dialogTimeValue(long from, long diff) {
                mTestAPI.setTimeLineExport(mUid, mCid, from, from + diff, new TestAPICancelCallback<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("Status").equals("SUCCESS"))
                                Toast.makeText(getActivity(), getString(R.string.Message_Export_Progress), Toast.LENGTH_LONG).show();
                            else if (jsonObject.getString("Status").equals("NODATA"))
                                Toast.makeText(getActivity(), getString(R.string.Message_Export_No_Data), Toast.LENGTH_LONG).show();
                            else
                                onFail(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean isCancel) {
                        Toast.makeText(getActivity(), getString(R.string.Message_Export_Failure), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        dialog.show();
    }

    private void showMakeTimelapseVideoDialog() {
        // The dialog receives mPlanDays, which is 365 for a zero plan.
        MakeTimelapseVideoDialog dialog = new MakeTimelapseVideoDialog(getActivity(),
                                                            Calendar.getInstance().getTimeInMillis(),
                                                            mPlanDays);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMakeTimeLapseVideoDialogListener(new MakeTimelapseVideoDialog.MakeTimeLapseVideoDialogListener() {
            @Override
            public void dialogTimeValue(long startTime, long endTime, long interval) {
                // Times are in milliseconds: 119,999 ms divides to 119 and is refused, while
                // 120,000 ms gives 120 and is sent. An end before the start is refused too.
                if (endTime < startTime || (endTime - startTime) / 1000 < 2 * 60) { // Limitation : 2 min.
                    AlertDialog.Builder infoDialog = null;
                    infoDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.Message_Export_TimeRange_NotValid));
                    infoDialog.setNegativeButton(getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    infoDialog.create().show();
                } else {
                    mTestAPI.setTimeLapseExport(mUid, mCid, startTime, endTime, interval, new TestAPICancelCallback<JSONObject>() {
                        @Override
                        public void onComplete(JSONObject jsonObject) {
                            try {
                                if (jsonObject.getString("Status").equals("SUCCESS"))
                                    Toast.makeText(getActivity(), getString(R.string.Message_Export_Progress), Toast.LENGTH_LONG).show();
                                else if (jsonObject.getString("Status").equals("NODATA"))
                                    Toast.makeText(getActivity(), getString(R.string.Message_Export_No_Data), Toast.LENGTH_LONG).show();
                                else
                                    onFail(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFail(false);
                            }
                        }

                        @Override
                        public void onFail(boolean isCancel) {
                            Toast.makeText(getActivity(), getString(R.string.Message_Export_Failure), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the film list for this camera, passing the number of cameras held in shared state.
     */
    private void goToMyFilm() {
        Intent intent = new Intent(getActivity(), MyFilmActivity.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("cid", mCid);
        intent.putExtra("cams", mGData.getSpotCamDataList().size());
        startActivity(intent);
    }

    /* mute */
    private void voiceMute(boolean set)
    {
        // API 23 and later use ADJUST_MUTE and ADJUST_UNMUTE, and older versions use
        // setStreamMute. The alarm and music streams change together: muted when talk starts and
        // unmuted when it stops.
        if(Build.VERSION.SDK_INT >= 23)
        {
            AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if(set) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            }
            else {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            }
        }
        else {
            AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_ALARM,set);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,set);
        }
    }

    /* TwoWayAudio */
    private void twowayInit() {
        // Opens the native talk session once. The flag is set only when the address is known, so a
        // failed address fetch lets the next call try again, and twowayClose clears it.
        if (!isTwowayAudioInit) {
            if (mTwowayAudioIp == null) {
                mTestAPI.getTwowayAudioUrl(mCid, mUid, new TestAPICallback<ArrayList<String>>() {
                    @Override
                    public void onComplete(ArrayList<String> params) {
                        mTwowayAudioIp = params.get(0);
                        mTwowayAudioPort = params.get(1);
                        isTwowayAudioInit = true;
                        RtmpLiveNative.twowayAudioInit(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
                    }

                    @Override
                    public void onFail() {
                        DBLog.d(TAG, "getTwowayAudioUrl onFail ");
                    }
                });
            } else {
                isTwowayAudioInit = true;
                RtmpLiveNative.twowayAudioInit(mTwowayAudioIp, mTwowayAudioPort, mUid, mCid);
            }
        }
    }

    private void twowayKeepAlive() {

        // Only an open session is kept alive; TimelineUpdateThread calls this on every pass for
        // ring types.
        if (isTwowayAudioInit) {
            RtmpLiveNative.twowayAudioKeepAlive();
        }
    }

    private void twowayClose() {

        // Clears the flag before the native stop, and does nothing when no session was opened.
        if (isTwowayAudioInit) {
            isTwowayAudioInit = false;
            RtmpLiveNative.twowayAudioForceStop();
        }
    }

    /**
     * Zero lets startTimelineUpdater start a thread; it is reset on every resume.
     */
    private int initTimeline = 0;
    /**
     * Last time shown by doTimeUpdate: camera-zone now in live mode, or the stream time in replay.
     */
    private long  updateTimeValue;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The time extra is in epoch milliseconds. -1, which is also the default when the
            // extra is absent, is ignored.
            long timestamp = intent.getLongExtra("time", -1);
            if (timestamp != -1) {
                //turn to playback
                if (mDialog != null) {
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }

                mTimelineView.setCurrentTime(timestamp);
                eventListFragment.initEventList(timestamp);

                // Passing false starts the replay on the next EventCheckThread pass, without the
                // new-event delay.
                playBack(timestamp, false);
            }
        }
    };

    /**
     * The timeline's width query always gets 0 from this fragment.
     */
    @Override
    public int getWidthofmView() {
        return 0;
    }
}
