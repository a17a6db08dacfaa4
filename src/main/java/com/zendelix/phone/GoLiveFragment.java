/*
 * Runs the camera viewing screen: it binds a portrait or landscape control layout, plays a live,
 * 30-second or timeline replay RTMP stream through RtmpView, and draws events and recordings on a
 * TimelineView. mPlayMode holds the current mode and switchPlayMode applies it to the views and
 * the stream; it is called directly from button handlers and also through mHandler messages posted
 * by timeline callbacks and the checker timer. The checker TimerTask runs from onResume to onPause
 * on a 500 ms tick. Each tick it judges stream health, sends keep-alive requests, auto-hides
 * landscape controls, steps PTZ arrow frames for EVA cameras and polls for new events and records.
 * Record and event lists come from TestAPI calls that set shared updating flags, which the timer
 * reads to decide when to refresh the timeline and close the spinner. Owner-only setup adds
 * firmware-upgrade polling, an SD card prompt, and the export and film buttons.
 */
package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.phone.visual_search.VisualSearchActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.application.MySpotCamGlobalVariable.SPOTCAM_TYPE;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.custom.RecordListItem;
import com.zendelix.shared.custom.ShareListData;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.DateTimeDialog;
import com.zendelix.shared.widget.MakeNormalVideoDialog;
import com.zendelix.shared.widget.MakeTimelapseVideoDialog;
import com.zendelix.shared.widget.PresetView;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for its own TimelineView and RtmpView, so scrubbing, touches, PTZ
 * gestures and load requests from those views arrive as methods of this class. Its fields are read
 * and written by the UI thread, the checker timer thread and TestAPI callbacks alike.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {
    /**
     * Log tag for DBLog; it is static because the static addImageToGallery logs with it too.
     */
    private static String TAG = "GoLiveFragment";

    /**
     * Handler message codes 7 to 13 for UI actions. Codes 1 to 5 are the PLAY_MODE values
     * themselves, so one handler switch serves both. PLAY_MODE_IDLE is also 7, so a message with
     * that code runs showPTZMovingArrow rather than a mode switch.
     */
    private static final int ACTION_SHOW_DISCONNECTED_DIALOG = 9;
    private static final int ACTION_SHOW_LANDSCAPE_UI = 8;
    private static final int ACTION_SHOW_PTZ_MOVING_ARROW = 7;
    private static final int ACTION_UPDATE_RTMP_TIME = 10;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_YES = 11;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_NO = 12;
    private static final int ACTION_BACK_TO_LOGINPAGE = 13;

    /**
     * Live keep-alive pacing: a request goes out each time more than 60000 ms of connected live
     * play has passed, and at most 9 times per mode switch, because the counter must still be
     * below 10 after it is incremented. RING types replace the three interval values with 15000 in
     * onCreateView.
     */
    private static final int KEEP_ALIVE_LIVE_TIME_INTERVAL = 60 * 1000;
    private static final int KEEP_ALIVE_LIVE_TIME_COUNT = 10;
    private static final int KEEP_ALIVE_REPLAY_TIME_INTERVAL = 20 * 1000;
    private static final int KEEP_ALIVE_REPLAY_30S_TIME_INTERVAL = 15 * 1000;
    /**
     * Full replay keep-alives stop after 29 requests per replay session, since the counter is
     * incremented before the check against 30.
     */
    private static final int KEEP_ALIVE_REPLAY_TIME_COUNT = 30;
    /**
     * Poll periods for newly arrived events (over one minute) and record pieces (over three
     * minutes), counted in checker ticks; both run only while mPlanDays is above zero.
     */
    private static final int UPDATE_EVENT_TIME_INTERVAL = 60 * 1000;
    private static final int UPDATE_RECORD_TIME_INTERVAL = 3 * 60 * 1000;
    /**
     * 43200 seconds is 12 hours, the same window that initEventList and onTimelineMoveEvent write
     * out as a literal when they load records and events.
     */
    private static final int UPDATE_LOAD_TIME_INTERVAL = 43200;
    /**
     * The checker task first runs 1000 ms after onResume and then every 500 ms. Every accumulator
     * below grows by 500 per tick, so a limit of N ms is passed on tick N/500 + 1.
     */
    private static final int EVENT_CHECKER_TIME_INTERVAL = 500;
    private static final int EVENT_CHECKER_TIME_DELAY = 1000;
    private static final int TIMELINE_UPDATE_TIME_INTERVAL = 60 * 1000;
    /**
     * Landscape controls hide once their idle counter exceeds 5000 ms, which happens on the 11th
     * quiet tick, about 5.5 s after the last interaction.
     */
    private static final int LANDSCAPE_UI_DISAPPEAR_TIME_MAX = 5000;
    /**
     * The disconnect counter grows by 250 per failing tick, so it passes 15000 on the 61st failing
     * tick in a row, about 30.5 s of wall time. Only then are the disconnected dialog and STOP
     * posted.
     */
    private static final int DISCONNECTED_TIME_MAX = 15 * 1000;

    /**
     * Play modes. Values 1 to 5 double as mHandler message codes. switchPlayMode accepts UNDEFINED
     * but does nothing with it. IDLE shows the camera's still image with a play button instead of
     * a stream.
     */
    public static final int PLAY_MODE_LIVE = 1;
    public static final int PLAY_MODE_REPLAY_30S = 2;
    public static final int PLAY_MODE_REPLAY = 3;
    public static final int PLAY_MODE_STOP = 4;
    public static final int PLAY_MODE_OFFLINE = 5;
    public static final int PLAY_MODE_UNDEFINED = 6;
    public static final int PLAY_MODE_IDLE = 7;

    /**
     * Stream health as judged by the checker timer: CONNECTED needs both a connection and a
     * decoded picture from RtmpView. Snapshots, stream-time updates and keep-alives act only while
     * the state is CONNECTED.
     */
    private static final int RTMP_UNDEFINED = 0;
    private static final int RTMP_CONNECTED = 1;
    private static final int RTMP_DISCONNECTED = 2;

    /**
     * These flags are static, so every instance shares them and they survive view recreation. When
     * mControlUIFlag is false, showUIForLandscape does nothing. mIsWorkingFlag marks recent
     * interaction and the checker timer clears it. While mIsKeepWorkingFlag is true, the landscape
     * idle counter keeps resetting.
     */
    private static boolean mControlUIFlag = true;
    private static boolean mIsWorkingFlag = true;
    private static boolean mIsKeepWorkingFlag = false;

    private static boolean mIsUIHideFlag = true;

    private MySpotCamGlobalVariable mGlobalApplication;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    private TestAPI mTestAPI;

    private ArrayList<UUID> mHttpTaskIDList;
    private Iterator<UUID> mHttpTaskIDIter;

    private View mView;

    /**
     * mScreenOrientation is the configuration orientation read in onCreateView; mIsPhoneLandscape
     * is the layout that was chosen and decides which views were bound. The two differ when
     * auto-rotate is off and the device is in landscape, which yields the portrait layout.
     */
    private int mScreenOrientation;
    private boolean mIsPhoneLandscape;

    private LinearLayout mLinearBottom;
    private ImageButton mPlayBtn;
    private ImageButton m30pBtn;
    private ImageButton mTimeChooser;
    private ImageButton mSnapshotBtn;
    private ImageButton mShareBtn;
    private ImageButton mExportBtn;
    private ImageButton mVisualSearchBtn;
    private ImageButton mPTZPan;
    private ImageButton mPTZTour;
    private ImageButton mPTZHome;
    private ImageButton mPTZStop;
    private ImageView mPTZTitle;
    private LinearLayout mPTZPanel;
    private ImageButton mptzPanelopener;
    private ImageButton mptzPanelcloser;

    private ImageButton mImgSound, mFilmBtn;
    private LinearLayout mImgLinear;

    private SeekBar mSeekbar;
    private SeekBar mSpeedo;

    private LinearLayout mTimelineLayout, mTimelinePanel;
    private TimelineView mTimelineView;
    private RelativeLayout mLayoutSeekBar;
    private LinearLayout mTopGear;
    private LinearLayout mUpgradeR;

    private TextView mSeekBarText, mTopDateText;

    private Button mBackToLiveButton;
    private Button mNowLive;
    private Button mEnableOneDay;
    private Button mMoreThanOneDay;
    private Button mSubscribeBtn;
    private Button mRingPlayBtn;
    private ImageView mRingPlayImage;
    private Button mPlayBackAccelerator;
    private Button mPlayBackDecelerator;

    /**
     * These four rows turn grey while the PTZ panel is open and get their light color back when it
     * closes; only the portrait layout binds them.
     */
    private LinearLayout limg1;
    private LinearLayout limg2;
    private LinearLayout limg3;
    private LinearLayout limg4;

    /**
     * Preset slots filled by check_if_pt_camera; only the portrait layout binds them, so they are
     * null in landscape.
     */
    private PresetView mPreset_1;
    private PresetView mPreset_2;
    private PresetView mPreset_3;
    private PresetView mPreset_4;

    /**
     * Direction arrows and angle labels animated by showPTZMovingArrow after onPTZEvent arms one
     * of the step counters.
     */
    private ImageView mUpArrowImage;
    private TextView mUpAngleText;
    private ImageView mRightArrowImage;
    private TextView mRightAngleText;
    private ImageView mDownArrowImage;
    private TextView mDownAngleText;
    private ImageView mLeftArrowImage;
    private TextView mLeftAngleText;

    /**
     * Current mode. onResume and onTimelineViewCreated set it directly, every play branch of
     * switchPlayMode sets it, and the checker timer reads it on its own thread each tick.
     */
    private int mPlayMode = PLAY_MODE_LIVE;
    private int mRtmpState = RTMP_UNDEFINED;

    /**
     * Millisecond accumulators advanced by 500 per checker tick and reset when they pass their
     * interval. The two counters cap how many keep-alives go out per mode, and switchPlayMode
     * zeroes them.
     */
    private int mKeepAliveLiveTime = 0;
    private int mKeepAliveLiveCounter = 0;
    private int mKeepAliveReplayTime = 0;
    private int mKeepAliveReplayCounter = 0;
    private int mKeepAliveReplay30sTime = 0;
    private int mUpdateEventTime = 0;
    private int mUpdateRecordTime = 0;
    /**
     * Per-camera keep-alive periods chosen in onCreateView: 15000 for RING types, otherwise the
     * class constants.
     */
    private int mKeepAliveLiveTimeInterval = 0;
    private int mKeepAliveReplayTimeInterval = 0;
    private int mKeepAliveReplay30sTimeInterval = 0;
    private int mTimelineUpdateTime = 0;
    /**
     * True while the user drags the timeline. During a drag the checker skips stream health checks
     * and the periodic cursor update, and the end of a drag makes onTimelineMoveEvent pick a mode.
     */
    private boolean mIsTimelineMoving = false;
    private int mLandscapeUIDisappearTime = 0;
    /**
     * Load handshake: needUpdateRecordAndEvent sets the first three flags to true and each list
     * callback clears its own. The checker then clears mIsLoadNewRecordAndEvent once both lists
     * are done, refreshes the timeline and lets the spinner close. onResume resets
     * mIsFirstLoadRecordAndEvent, which changes what happens after the first load.
     */
    private boolean mIsLoadNewRecordAndEvent = false;
    private boolean mIsEventUpdating = false;
    private boolean mIsRecordUpdating = false;
    private boolean mIsFirstLoadRecordAndEvent = true;

    /**
     * The checker timer lives from onResume to onPause; the firmware timer exists only while
     * update_progress is polling.
     */
    private Timer mEventCheckerTimer;
    private TimerTask mEventCheckerTimerTask;
    private Timer mUpdateFirmwareTimer;
    private TimerTask mUpdateFirmwareTimerTask;

    private RelativeLayout mRtmpMainLayout;
    private RtmpView mRtmpView;
    private ImageLoader mImageLoader;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mUProgressDialog;
    private AlertDialog mDisconnectedDialog;
    private AlertDialog mUpgradeDialog;
    private AlertDialog mFirmwareUpgradeDialog;
    private AlertDialog mSdcardFormatDialog;
    private AlertDialog mNoViDialog;

    private boolean mIsLandscapeTimelineRuned = false;
    private boolean mIs24HourFormat = false;

    /**
     * Index into mPlayBackSpeed, from 0 to 3, with mPlayBackSpeedLevelNum equal to the array
     * length. The value sent to the server is mPlayBackSpeed[level], so level 2 sends "4".
     */
    private int mPlayBackSpeedLevel;
    private int mPlayBackSpeedLevelNum = 4;
    private int[] mPlayBackSpeed = {0, 2, 4, 8};

    /**
     * Replay stream URL; its last "/" segment serves as the replay keep-alive id and as
     * mCameraHandle.
     */
    private String mReplayUrl = "";
    /**
     * Replay start in epoch seconds, set by the time chooser or by a timeline drag that ends on a
     * record; onResume resets it to 0.
     */
    private long mReplayTime = 0;
    /**
     * Passed through unchanged to keepAlive for the full replay stream.
     */
    private int mIsInDevice = 0;

    /**
     * Source of the 30-second replay. mPlay30StartTime is its start in milliseconds and is the
     * base for the seek bar position; it stays -1 until the first 30-second replay starts.
     */
    private PlaybackItem mPlay30Path = null;
    private long mPlay30StartTime = -1;

    /**
     * isSeekbarTouch stops the checker from moving the bar during a drag. mSeekbarUpdateCount
     * makes the checker skip a few ticks after a seek, so the bar is not pulled back before the
     * stream time reflects the new position.
     */
    private boolean isSeekbarTouch = false;
    private int mSeekbarUpdateCount = 0;

    /**
     * Firmware progress values read under "progress". 0, 33, 66 and 99 are stages that keep being
     * polled, 100 ends polling, and -1 and -2 lead to failure messages. UPDATE_STEP_NOTHING marks
     * that polling was never armed.
     */
    private static final int UPDATE_FAILED = -2;
    private static final int UPDATE_REQUEST_FAILED = -1;
    private static final int UPDATE_STEP_00_TO_33 = 0;
    private static final int UPDATE_STEP_33_TO_66 = 33;
    private static final int UPDATE_STEP_66_TO_99 = 66;
    private static final int UPDATE_STEP_99_TO_100 = 99;
    private static final int UPDATE_STEP_COMPLETE = 100;
    private static final int UPDATE_STEP_NOTHING = -100;

    /**
     * Time allowed in one stage before the poller reports a timeout: 180 s for the 0 and 66
     * stages, 300 s for the 33 and 99 stages.
     */
    private static final int UPDATE_TIME_00_TO_33 = 180 * 1000;
    private static final int UPDATE_TIME_33_TO_66 = 300 * 1000;
    private static final int UPDATE_TIME_66_TO_99 = 180 * 1000;
    private static final int UPDATE_TIME_99_TO_100 = 300 * 1000;

    /**
     * Stage seen at the last poll and the milliseconds spent in it. The timer grows by 15000 for
     * each poll that repeats the stage and restarts at 0 when the stage changes.
     */
    private int mUpdateStepNow;
    private int mUpdateTimer;

    private String mCid;
    private String mSN;
    private String mImageUrl;
    private String mCameraHandle;

    private String mUid;
    private String mMyUid;

    private boolean mPublish;
    private boolean mOwner;
    private boolean mSubcribe;
    /**
     * Camera state from the arguments. The value 1 leads to live play and record compensation on
     * the timeline; any other value leads to offline mode. showCameraStatusView maps 0, 2 and 3 to
     * RtmpView statuses.
     */
    private int mAlive;

    private String mLanguage;

    /**
     * True while this screen has not muted audio. The sound button flips it on press and applies
     * the mute or unmute on release.
     */
    private boolean mVoice = true;

    private long latest_event = 0;
    private long latest_piece = 0;

    private boolean mIsLocalRecord = false;

    /**
     * Attached as obj to every message this class posts.
     */
    private Object mToken = new Object();

    /**
     * mPlanDays is the working retention in days, and a 0 argument becomes 365. mRealPlanDays
     * keeps the raw argument and decides the export options and the pbdays passed to the share
     * screens.
     */
    private int mPlanDays;
    private int mRealPlanDays;
    /**
     * mSdcardInfo is the status code checked by sdcardFormatAlert; mSdcardInform decides whether
     * that prompt runs at all.
     */
    private int mSdcardInfo;
    private boolean mSdcardInform;
    private int mIsAccelerometerControlOrientation;

    /**
     * mTimeZone is a UTC zone with its raw offset set to mTimeoffset seconds, used for date text
     * and calendars. mLoadRecordStartTime is the earliest epoch second already requested for the
     * timeline.
     */
    private TimeZone mTimeZone;
    private int mTimeoffset;
    private long mTimeLineTime;
    private long mLoadRecordStartTime;

    /**
     * Density bucket from onCreateView: 0 for DENSITY_HIGH, 1 to 3 for xhigh to xxxhigh, and 4 for
     * any other density.
     */
    private int dpi;

    private String preset_1_str = "";
    private String preset_2_str = "";
    private String preset_3_str = "";
    private String preset_4_str = "";

    /**
     * speedo is the PT speed read by check_if_pt_camera. The four arrow fields are animation
     * steps: -1 means idle, onPTZEvent sets 0, and showPTZMovingArrow advances them.
     */
    private int speedo = 0;
    private int upArrowStep = -1;
    private int rightarrow = -1;
    private int downArrowStep = -1;
    private int leftarrow = -1;

    /**
     * mDisconnectedTime accumulates failing ticks at 250 each. mIsShowDisconnectedDialog keeps the
     * dialog from showing twice; its OK button or a healthy tick clears it.
     * mIsReturnFromBackground is true between onStop and onDestroyView and makes onResume keep the
     * previous mode.
     */
    private int mDisconnectedTime = 0;
    private boolean mIsShowDisconnectedDialog = false;
    private boolean mIsReturnFromBackground = false;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
     * messages posted from the checker timer or from network callbacks do their work on that
     * thread. Play-mode codes go to switchPlayMode, and returning true marks a message as handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_MODE_LIVE:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_LIVE");
                    switchPlayMode(PLAY_MODE_LIVE);
                    return true;
                case PLAY_MODE_REPLAY_30S:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_REPLAY_30S");
                    switchPlayMode(PLAY_MODE_REPLAY_30S);
                    return true;
                case PLAY_MODE_REPLAY:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_REPLAY");
                    switchPlayMode(PLAY_MODE_REPLAY);
                    return true;
                case PLAY_MODE_STOP:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_STOP");
                    switchPlayMode(PLAY_MODE_STOP);
                    return true;
                case PLAY_MODE_OFFLINE:
                    DBLog.d(TAG, "[Handler] - PLAY_MODE_OFFLINE");
                    switchPlayMode(PLAY_MODE_OFFLINE);
                    return true;
                case ACTION_SHOW_PTZ_MOVING_ARROW:
                    showPTZMovingArrow();
                    return true;
                case ACTION_SHOW_LANDSCAPE_UI:
                    DBLog.d(TAG, "[Handler] - ACTION_SHOW_LANDSCAPE_UI");
                    // Posted once the idle counter runs out. mIsWorkingFlag is false by then
                    // unless a touch arrived in between, so this call normally hides the landscape
                    // controls.
                    showUIForLandscape(mIsWorkingFlag);
                    return true;
                case ACTION_SHOW_DISCONNECTED_DIALOG:
                    DBLog.d(TAG, "[Handler] - ACTION_SHOW_DISCONNECTED_DIALOG");
                    showDisconnectedDialog();
                    return true;
                case ACTION_UPDATE_RTMP_TIME:
                    updateRtmpDateTime();
                    return true;
                case ACTION_SHOW_PROGRESS_DIALOG_YES:
                    showProgressDialog(true);
                    return true;
                case ACTION_SHOW_PROGRESS_DIALOG_NO:
                    showProgressDialog(false);
                    return true;
                // Sent when either initial list request in needUpdateRecordAndEvent fails. It
                // closes the spinner, shows a network toast and returns to LoginActivity with
                // CLEAR_TOP; after the break the method returns false.
                case ACTION_BACK_TO_LOGINPAGE:
                    showProgressDialog(false);
                    Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Used only to format times for log lines.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Per-camera rights read from the application's arrays; a published camera forces playback on
     * and two-way audio off. Playback rights gate the timeline, the time chooser, the 30-second
     * button and record loading.
     */
    private boolean mPlayBackAuthority = false;
    private boolean mTwoWayAudioAuthority = false;

    /**
     * mDateFormat formats the top date text in mTimeZone. mCurrentTime holds epoch milliseconds
     * after onResume, and epoch seconds after initEventList and after live switches.
     * mRTMPCurrentTime is in milliseconds. mCloudPlanTimeOffset is the retention span in seconds.
     */
    private SimpleDateFormat mDateFormat;
    private long mCurrentTime;
    private long mRTMPCurrentTime;
    private long mCloudPlanTimeOffset;

    /**
     * Runs once per fragment instance: it keeps the application object, creates an ImageLoader and
     * empties its cache, and builds the TestAPI client used by every request here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.d(TAG, "[LifeCycle] - onCreate");

        super.onCreate(savedInstanceState);

        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        mImageLoader = new ImageLoader(getActivity());
        mImageLoader.clearCache();

        mTestAPI = new TestAPI();
        mHttpTaskIDList = new ArrayList<UUID>();
    }
    /**
     * Builds the view for the current orientation. It stops other features of the host activity,
     * reads the camera arguments, works out retention and rights, and then binds either the
     * portrait layout (with the PTZ panel, export and speed controls) or the landscape one. No
     * stream starts here; switchPlayMode, reached from onTimelineViewCreated, starts it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DBLog.d(TAG, "[LifeCycle] - onCreateView");
        // Lets the landscape branch of onTimelineViewCreated start playback once for this new
        // view.
        mIsLandscapeTimelineRuned = false;

        // Stops the host activity's two-way, event and vitals features and marks this screen
        // active before binding. Two-way audio stays disabled until a non-idle live switch enables
        // it.
        IpCamFragmentActivity ipCamfragment = (IpCamFragmentActivity) getActivity();
        ipCamfragment.twowayStopper();
        ipCamfragment.eventStopper();
        ipCamfragment.vitalsStopper();
        ipCamfragment.goliveSetter(true);
        ipCamfragment.twowayEnable(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Maps screen density to a small bucket. Only bucket 0 (DENSITY_HIGH) keeps the layout's
        // date text size; every other bucket sets it to 16.
        switch(outMetrics.densityDpi){
            case DisplayMetrics.DENSITY_XXXHIGH:
                dpi = 3;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpi = 2;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpi = 0;
                break;
            default:
                dpi = 4;
                break;

        }



        // Shared wait spinner driven by showProgressDialog. onDestroyView sets it to null, which
        // is why showProgressDialog checks for null.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Separate dialog with a horizontal bar, configured later by the firmware upgrade paths.
        mUProgressDialog = new ProgressDialog(getActivity());
        mPlayMode = PLAY_MODE_LIVE;
        mView = inflater.inflate(R.layout.golive_fragment, container, false);

        // Receive parameters from the fragment arguments
        Bundle bundle = getArguments();
        // Without arguments the camera fields keep their Java defaults.
        if(bundle !=null)
        {
            mCid = bundle.getString("cid");
            mUid = bundle.getString("uid");
            mPublish = bundle.getBoolean("publish");
            mSubcribe = bundle.getBoolean("subcribe");
            mAlive = bundle.getInt("alive");
            mTimeoffset = bundle.getInt("timeoffset");
            mPlanDays = bundle.getInt("plandays");
            // Both fields read "plandays". mPlanDays may be rewritten below, while mRealPlanDays
            // keeps the argument.
            mRealPlanDays = bundle.getInt("plandays");
            mSN = bundle.getString("sn");
            // Starts from UTC and applies the camera offset: an mTimeoffset of 28800 seconds gives
            // a raw offset of 28800000 ms, eight hours ahead.
            mTimeZone = TimeZone.getTimeZone("UTC");
            mImageUrl = bundle.getString("imageurl");
            mSdcardInfo = bundle.getInt("sdcard");
            mSdcardInform = bundle.getBoolean("sdcard_inform");
            mTimeZone.setRawOffset(mTimeoffset * 1000);
        }

        // Camera type derived from the serial number. It picks the keep-alive intervals, two-way
        // handling, idle mode and which buttons appear.
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);

        // Both branches do the same thing: a zero plan counts as local recording, and the timeline
        // then gets a 365-day span.
        if (mPlanDays == 0 && ((mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING) | (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO)))
        {
            mIsLocalRecord = true;
            mPlanDays = 365;
        }
        else if (mPlanDays == 0)
        {
            mIsLocalRecord = true;
            mPlanDays = 365;
        }

        DBLog.d(TAG, "[onCreateView] mCid = " + mCid);
        DBLog.d(TAG, "[onCreateView] mUid = " + mUid);
        DBLog.d(TAG, "[onCreateView] mPublish = " + mPublish);
        DBLog.d(TAG, "[onCreateView] mSubcribe = " + mSubcribe);
        DBLog.d(TAG, "[onCreateView] mAlive = " + mAlive);
        DBLog.d(TAG, "[onCreateView] mPlanDays = " + mPlanDays);
        DBLog.d(TAG, "[onCreateView] mTimeoffset = " + mTimeoffset);
        DBLog.d(TAG, "[onCreateView] mSN = " + mSN);
        DBLog.d(TAG, "[onCreateView] mTimeZone.getDisplayName() = " + mTimeZone.getDisplayName());
        DBLog.d(TAG, "[onCreateView] mTimeZone.getDSTSavings() = " + mTimeZone.getDSTSavings());
        DBLog.d(TAG, "[onCreateView] mTimeZone.getRawOffset() = " + mTimeZone.getRawOffset());
        DBLog.d(TAG, "[onCreateView] mSdcardInfo = " + mSdcardInfo);
        DBLog.d(TAG, "[onCreateView] mSdcardInform = " + mSdcardInform);
        DBLog.d(TAG, "[onCreateView] mTimeZone.getID() = " + mTimeZone.getID());

        // Retention span in seconds. 7 plan days give 7*24*60*60 = 604800, and the 365-day
        // fallback gives 31536000, which still fits the int multiplication before it is widened to
        // long.
        mCloudPlanTimeOffset = mPlanDays*24*60*60; //24hrs per day, 60mins per hr, 60seconds per min

        //get My UID
        mMyUid = mGlobalApplication.getMyUid();
        DBLog.d(TAG, "[onCreateView] mMyUid = " + mMyUid);

        // RING and RING_PRO refresh every 15000 ms in all three modes; other types use the 60000,
        // 20000 and 15000 ms constants.
        if ((mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING) | (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO))
        {
            mKeepAliveLiveTimeInterval = 15000;
            mKeepAliveReplayTimeInterval = 15000;
            mKeepAliveReplay30sTimeInterval = 15000;
        }
        else
        {
            mKeepAliveLiveTimeInterval = KEEP_ALIVE_LIVE_TIME_INTERVAL;
            mKeepAliveReplayTimeInterval = KEEP_ALIVE_REPLAY_TIME_INTERVAL;
            mKeepAliveReplay30sTimeInterval = KEEP_ALIVE_REPLAY_30S_TIME_INTERVAL;
        }

        // The second assignment replaces the locale language with the application's web language
        // setting.
        mLanguage = Locale.getDefault().getLanguage();
        mLanguage = mGlobalApplication.getLanguageWeb();
        mIs24HourFormat = DateFormat.is24HourFormat(mGlobalApplication);

        // Japanese-locale pattern. The non-Latin characters are copied literally, and month and
        // weekday names come out in Japanese. Its time zone is set to mTimeZone before each use.
        mDateFormat = new SimpleDateFormat("yyyy年MMMdd日EEEEHH:mm:ss", Locale.JAPAN);

        // The rights arrays are indexed by the camera's position from searchIndexByCID. An index
        // of -1 (camera not found) or a missing array leaves the right false.
        int liID = mGlobalApplication.searchIndexByCID(mCid);
        if (liID != -1)
        {
            boolean[] lPlayBackAuthority;
            boolean[] lTwoWayAudioAuthority;
            lPlayBackAuthority = mGlobalApplication.getPlayBackAuthority();
            lTwoWayAudioAuthority = mGlobalApplication.getTwoWayAudioAuthority();

            if (lPlayBackAuthority != null)
                mPlayBackAuthority = lPlayBackAuthority[liID];
            else
                mPlayBackAuthority = false;

            if (lTwoWayAudioAuthority != null)
                mTwoWayAudioAuthority = lTwoWayAudioAuthority[liID];
            else
                mTwoWayAudioAuthority = false;
        }

        // A published camera always allows playback and never two-way audio, overriding the lookup
        // above.
        if (mPublish == true)
        {
            mPlayBackAuthority = true;
            mTwoWayAudioAuthority = false;
        }

        DBLog.d(TAG, "[onCreateView] mPlayBackAuthority = " + mPlayBackAuthority);
        DBLog.d(TAG, "[onCreateView] mTwoWayAudioAuthority = " + mTwoWayAudioAuthority);

        //check screen orientation
        mIsAccelerometerControlOrientation = Settings.System.getInt(getActivity().getApplicationContext()
                .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        mScreenOrientation = getActivity().getResources().getConfiguration().orientation;

        DBLog.d(TAG, "mScreenOrientation = " + mScreenOrientation);

        // The portrait layout is used when auto-rotate is off or the configuration is portrait, so
        // only an auto-rotating landscape configuration gets the landscape layout. Portrait-only
        // views stay null in landscape, which is why later code checks mIsPhoneLandscape or
        // mScreenOrientation before it touches them.
        if ((mIsAccelerometerControlOrientation == 0) || (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT)) //portrait Phone
        {
            mIsPhoneLandscape = false;
            mTimelineLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_layout);
            mTimelineView = (TimelineView) mView.findViewById(R.id.myspotcam_timeline_view);
            mTimelineView.setZOrderMediaOverlay(true);

            if (mTimelineView != null) {
                mTimelineView.setDpi(outMetrics.densityDpi);
                mTimelineView.setPhoneLandscape(false);
                mTimelineView.setGetTimeCallback(this);
                mTimelineView.setCloudPlanDaysAndTimeOffset(mPlanDays, mTimeoffset);

                if (mAlive == 1) {
                    mTimelineView.setIsNeedCompensateRecord(true);
                } else {
                    mTimelineView.setIsNeedCompensateRecord(false);
                }
            }
            ((IpCamFragmentActivity) getActivity()).hideCustomActionBar(false);
            ((IpCamFragmentActivity) getActivity()).hideCustomTab(false);

            mPreset_1 = (PresetView) mView.findViewById(R.id.preset_1);
            mPreset_2 = (PresetView) mView.findViewById(R.id.preset_2);
            mPreset_3 = (PresetView) mView.findViewById(R.id.preset_3);
            mPreset_4 = (PresetView) mView.findViewById(R.id.preset_4);
            mptzPanelopener=(ImageButton) mView.findViewById(R.id.ptzPanelopener);
            mptzPanelcloser=(ImageButton) mView.findViewById(R.id.ptzPanelcloser);
            mTimelinePanel = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_panel);
            mPTZPanel = (LinearLayout) mView.findViewById(R.id.myspotcam_ptz_panel);
            limg1 = (LinearLayout) mView.findViewById(R.id.img1);
            limg2 = (LinearLayout) mView.findViewById(R.id.img2);
            limg3 = (LinearLayout) mView.findViewById(R.id.img3);
            limg4 = (LinearLayout) mView.findViewById(R.id.img4);
            mPTZPan = (ImageButton) mView.findViewById(R.id.ptzimgPan);
            mPTZHome = (ImageButton) mView.findViewById(R.id.ptzimgHome);
            mPTZStop = (ImageButton) mView.findViewById(R.id.ptzimgStop);
            mPTZTour = (ImageButton) mView.findViewById(R.id.ptzimgTour);
            mSpeedo = (SeekBar) mView.findViewById(R.id.speedo);
            mLinearBottom = (LinearLayout) mView.findViewById(R.id.linearBottom);
            mPlayBackAccelerator = (Button) mView.findViewById(R.id.btn_video_accelerator);
            mPlayBackDecelerator = (Button) mView.findViewById(R.id.btn_video_decelerator);
            // Stays empty until a replay URL arrives in switchPlayMode, so the speed buttons do
            // nothing outside replay. Level 0 with both buttons hidden is the normal-speed state.
            mCameraHandle = "";
            mPlayBackSpeedLevel = 0;
            mPlayBackAccelerator.setVisibility(View.GONE);
            mPlayBackDecelerator.setVisibility(View.GONE);
            //Super Funtion Button
            mVisualSearchBtn=(ImageButton) mView.findViewById(R.id.btn_visual_search);
            mVisualSearchBtn.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View view)
                    {
                        Intent show_visual_search_activity = new Intent(getActivity(), VisualSearchActivity.class);
                        show_visual_search_activity.putExtra("uid",mUid);
                        show_visual_search_activity.putExtra("cid",mCid);
                        show_visual_search_activity.putExtra("sn",mSN);
                        show_visual_search_activity.putExtra("plan_days",mPlanDays);
                        show_visual_search_activity.putExtra("time_offset",mTimeoffset);
                        show_visual_search_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(show_visual_search_activity);

                    }
            });
            // With a real plan the user picks normal or time-lapse export first; without one, only
            // the normal export dialog opens.
            mExportBtn=(ImageButton)mView.findViewById(R.id.btn_export);
            mExportBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(mRealPlanDays != 0) {
                        showExportDialog();
                    } else {
                        showMakeNormalVideoDialog();
                    }
                }
            });
            mFilmBtn=(ImageButton)mView.findViewById(R.id.btn_view);
            mFilmBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    goToMyFilm();
                }
            });
            // Raises replay speed one step, capped at level 3. The accelerator hides at the top
            // level and the decelerator appears above level 0. From level 0 one click moves to
            // level 1 and sends "2". A failure is only logged.
            mPlayBackAccelerator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCameraHandle.isEmpty())
                    {
                        DBLog.d(TAG, "mPlayBackAccelerator mCameraHandle empty");
                        return;
                    }
                    if (mPlayBackSpeedLevel < (mPlayBackSpeedLevelNum - 1))
                    {
                        mPlayBackSpeedLevel++;
                    }
                    if (mPlayBackSpeedLevel == (mPlayBackSpeedLevelNum - 1)) {
                        mPlayBackAccelerator.setVisibility(View.GONE);
                    }
                    if (mPlayBackSpeedLevel > 0) {
                        mPlayBackDecelerator.setVisibility(View.VISIBLE);
                    }
                    DBLog.d(TAG, "mPlayBackSpeedLevel = " + mPlayBackSpeedLevel);
                    mTestAPI.playbackRtmpUrlSpeedUp(mUid, mCid, mCameraHandle, Integer.toString(mPlayBackSpeed[mPlayBackSpeedLevel]), new TestAPI.TestAPICancelCallback<String>() {
                        @Override
                        public void onComplete(String result)
                        {

                        }
                        @Override
                        public void onFail(boolean timeout)
                        {
                            DBLog.d(TAG, "mPlayBackAccelerator playbackRtmpUrlSpeedUp onFail");
                        }
                    });
                }
            });
            // Lowers replay speed one step and stops at 0. At level 0 the decelerator hides and
            // the accelerator shows again. From level 1 one click sends "0".
            mPlayBackDecelerator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCameraHandle.isEmpty())
                    {
                        DBLog.d(TAG, "mPlayBackDecelerator mCameraHandle empty");
                        return;
                    }
                    if (mPlayBackSpeedLevel > 0)
                    {
                        mPlayBackSpeedLevel--;
                    }
                    if (mPlayBackSpeedLevel == 0) {
                        mPlayBackDecelerator.setVisibility(View.GONE);
                    }
                    if (mPlayBackSpeedLevel < (mPlayBackSpeedLevelNum - 1)) {
                        mPlayBackAccelerator.setVisibility(View.VISIBLE);
                    }
                    DBLog.d(TAG, "mPlayBackSpeedLevel = " + mPlayBackSpeedLevel);
                    mTestAPI.playbackRtmpUrlSpeedUp(mUid, mCid, mCameraHandle, Integer.toString(mPlayBackSpeed[mPlayBackSpeedLevel]), new TestAPI.TestAPICancelCallback<String>() {
                        @Override
                        public void onComplete(String result)
                        {

                        }

                        @Override
                        public void onFail(boolean timeout)
                        {
                            DBLog.d(TAG, "mPlayBackDecelerator playbackRtmpUrlSpeedUp onFail");
                        }
                    });
                }
            });
        }
        else
        {
            // Landscape binds only the views both layouts share, plus the speed buttons and the
            // progress bar. The PTZ, preset, export, film, visual search and speed-bar fields stay
            // null here.
            mIsPhoneLandscape = true;
            mTimelineLayout = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_layout);
            mTimelineView = (TimelineView) mView.findViewById(R.id.myspotcam_timeline_view);
            mTimelineView.setZOrderMediaOverlay(true);

            if (mTimelineView != null)
            {
                mTimelineView.setDpi(outMetrics.densityDpi);
                mTimelineView.setPhoneLandscape(true);
                mTimelineView.setGetTimeCallback(this);
                mTimelineView.setCloudPlanDaysAndTimeOffset(mPlanDays, mTimeoffset);

                if (mAlive == 1) {
                    mTimelineView.setIsNeedCompensateRecord(true);
                } else {
                    mTimelineView.setIsNeedCompensateRecord(false);
                }
            }

            ((IpCamFragmentActivity) getActivity()).hideCustomActionBar(true);
            ((IpCamFragmentActivity) getActivity()).hideCustomTab(true);

            mTimelinePanel = (LinearLayout) mView.findViewById(R.id.myspotcam_timeline_panel);
            mLinearBottom = (LinearLayout) mView.findViewById(R.id.linearBottom);
            mPlayBackAccelerator = (Button) mView.findViewById(R.id.btn_video_accelerator);
            mPlayBackDecelerator = (Button) mView.findViewById(R.id.btn_video_decelerator);
            mCameraHandle = "";
            mPlayBackSpeedLevel = 0;
            mPlayBackAccelerator.setVisibility(View.GONE);
            mPlayBackDecelerator.setVisibility(View.GONE);
            // Same speed stepping as the portrait accelerator, without logging the level.
            mPlayBackAccelerator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCameraHandle.isEmpty())
                    {
                        DBLog.d(TAG, "mPlayBackAccelerator mCameraHandle empty");
                        return;
                    }
                    if (mPlayBackSpeedLevel < (mPlayBackSpeedLevelNum - 1))
                    {
                        mPlayBackSpeedLevel++;
                    }
                    if (mPlayBackSpeedLevel == (mPlayBackSpeedLevelNum - 1)) {
                        mPlayBackAccelerator.setVisibility(View.GONE);
                    }
                    if (mPlayBackSpeedLevel > 0) {
                        mPlayBackDecelerator.setVisibility(View.VISIBLE);
                    }
                    mTestAPI.playbackRtmpUrlSpeedUp(mUid, mCid, mCameraHandle, Integer.toString(mPlayBackSpeed[mPlayBackSpeedLevel]), new TestAPI.TestAPICancelCallback<String>() {
                        @Override
                        public void onComplete(String result)
                        {

                        }
                        @Override
                        public void onFail(boolean timeout)
                        {
                            DBLog.d(TAG, "mPlayBackAccelerator playbackRtmpUrlSpeedUp onFail");
                        }
                    });
                }
            });
            // Same stepping as the portrait decelerator.
            mPlayBackDecelerator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCameraHandle.isEmpty())
                    {
                        DBLog.d(TAG, "mPlayBackDecelerator mCameraHandle empty");
                        return;
                    }
                    if (mPlayBackSpeedLevel > 0)
                    {
                        mPlayBackSpeedLevel--;
                    }
                    if (mPlayBackSpeedLevel == 0) {
                        mPlayBackDecelerator.setVisibility(View.GONE);
                    }
                    if (mPlayBackSpeedLevel < (mPlayBackSpeedLevelNum - 1)) {
                        mPlayBackAccelerator.setVisibility(View.VISIBLE);
                    }
                    mTestAPI.playbackRtmpUrlSpeedUp(mUid, mCid, mCameraHandle, Integer.toString(mPlayBackSpeed[mPlayBackSpeedLevel]), new TestAPI.TestAPICancelCallback<String>() {
                        @Override
                        public void onComplete(String result)
                        {

                        }

                        @Override
                        public void onFail(boolean timeout)
                        {
                            DBLog.d(TAG, "mPlayBackDecelerator playbackRtmpUrlSpeedUp onFail");
                        }
                    });
                }
            });

            // The progress bar exists only in this layout and starts hidden.
            mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.GONE);
        }


        // RtmpView plays every stream on this screen, and this fragment receives its surface
        // callbacks.
        mRtmpView = (RtmpView) mView.findViewById(R.id.view_rtmp);
        mRtmpView.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSN));
        mRtmpView.setRtmpSurfaceViewCallback(this);

        // Still image and play button used by PLAY_MODE_IDLE; the button switches to live play.
        mRingPlayImage = (ImageView) mView.findViewById(R.id.ring_play_image);
        mRingPlayBtn = (Button) mView.findViewById(R.id.ring_play_btn);

        mSubscribeBtn = (Button) mView.findViewById(R.id.image_btn_subscribe);
        mSnapshotBtn= (ImageButton) mView.findViewById(R.id.imgShot);
        mShareBtn= (ImageButton) mView.findViewById(R.id.imgShareBtn);
        m30pBtn = (ImageButton) mView.findViewById(R.id.img30sBtn);
        mImgSound= (ImageButton) mView.findViewById(R.id.imgSound);
        mImgSound.setEnabled(true);
        mTimeChooser= (ImageButton) mView.findViewById(R.id.timeChooser);
        mUpgradeR=(LinearLayout)mView.findViewById(R.id.upgradeR);

        mEnableOneDay = (Button) mView.findViewById(R.id.btn_enable_one_day);
        mMoreThanOneDay = (Button) mView.findViewById(R.id.btn_enable_more);

        mPlayBtn= (ImageButton) mView.findViewById(R.id.imgPlayBtn);
        mSeekbar = (SeekBar) mView.findViewById(R.id.seekBar);
        mTopDateText = (TextView) mView.findViewById(R.id.textDataViewTop);

        // Any density bucket except DENSITY_HIGH forces the top date text to size 16.
        if(dpi != 0){
            mTopDateText.setTextSize(16);
        }

        mLayoutSeekBar = (RelativeLayout) mView.findViewById(R.id.seekBarLinear);
        mSeekBarText = (TextView) mView.findViewById(R.id.seekBarSecText);
        mImgLinear = (LinearLayout) mView.findViewById(R.id.imgLinear);

        mBackToLiveButton = (Button) mView.findViewById(R.id.goLiver);
        mNowLive = (Button) mView.findViewById(R.id.nowLive);
        mLeftAngleText= (TextView) mView.findViewById(R.id.lefTextAngle);
        mRightAngleText= (TextView) mView.findViewById(R.id.righTextAngle);
        mUpAngleText= (TextView) mView.findViewById(R.id.topTextAngle);
        mDownAngleText= (TextView) mView.findViewById(R.id.bottomTextAngle);

        mLeftArrowImage=(ImageView)mView.findViewById(R.id.leftarrow);
        mRightArrowImage=(ImageView)mView.findViewById(R.id.rightarrow);
        mUpArrowImage=(ImageView)mView.findViewById(R.id.uparrow);
        mDownArrowImage=(ImageView)mView.findViewById(R.id.bottomarrow);

        // A camera whose state is not 1 starts without the now-live marker.
        if (mAlive != 1) {
            mNowLive.setVisibility(View.GONE);
        }

        //show export and film buttons only for my camera
        mOwner = false;
        // Owner means the signed-in uid equals the camera's uid; mMyUid must be non-null here.
        // Owners get the export button (not for RING types) and the film button in portrait, the
        // firmware prompt and, when requested, the SD card prompt.
        if (mMyUid.equals(mUid) == true) {
            mOwner = true;
            if(mIsPhoneLandscape == false) {
                if(!((mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING) || (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO))){
                    mExportBtn.setVisibility(View.VISIBLE);
                }
                mFilmBtn.setVisibility(View.VISIBLE);
            }
            upgradeFirmwareAlert();
            if(mSdcardInform) {
                sdcardFormatAlert();
            }
        }
        DBLog.d(TAG, "[onCreateView] mOwner = " + mOwner);

        m30pBtn.setVisibility(View.VISIBLE);

        ((IpCamFragmentActivity) getActivity()).twowayEnable(false);

        // Snapshot starts disabled with its inactive image; a non-idle live switch enables it.
        mSnapshotBtn.setEnabled(false);
        mSnapshotBtn.setImageResource(R.drawable.btn_shot_a);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        DBLog.d(TAG, "[LifeCycle] - onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        DBLog.d(TAG, "[LifeCycle] - onViewStateRestored");
        super.onViewStateRestored(bundle);
    }



	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	// override
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override public void onStart()
	{
		// Wires the listeners that do not depend on the layout branch and builds the disconnected
		// dialog, then calls check_if_pt_camera, whose callback starts the first record and event
		// load. PTZ listeners are attached only when the configuration is not landscape.
		super.onStart();
		DBLog.d(TAG, "[LifeCycle] - onStart");
		// Built on each start and shown by showDisconnectedDialog. Its OK button clears
		// mIsShowDisconnectedDialog so a later disconnect can show it again.
		AlertDialog.Builder disconnectedDialogBuilder = new AlertDialog.Builder(this.getActivity());
		disconnectedDialogBuilder.setMessage(this.getString(R.string.no_network_connection));
		disconnectedDialogBuilder.setNegativeButton(this.getString(R.string.Login_OK), new DialogInterface.OnClickListener()
		{
			/*----------------------------------------------------------------------------------------------------------------------------------------------------------
			 * The onClick method.
			 *
			 *@param dialog The DialogInterface object.  (OK button)
			 *@param which : integer.
			 -----------------------------------------------------------------------------------------------------------------------------------------------------------*/
			@Override public void onClick(DialogInterface dialog, int which)
			{
				if (dialog != null) dialog.dismiss();
				mIsShowDisconnectedDialog = false;
			}
		});
		mDisconnectedDialog = disconnectedDialogBuilder.create();



		// In idle mode this button replaces the still image with live play.
		mRingPlayBtn.setOnClickListener(new View.OnClickListener()
		{
			/*----------------------------------------------------------------------------------------------------------------------------------------------------------
			 * The onClick method.
			 *
			 *@param v The View object.
			-----------------------------------------------------------------------------------------------------------------------------------------------------------*/
			@Override public void onClick(View v)
			{
				switchPlayMode(PLAY_MODE_LIVE);
			}
		});//mRingPlayBtn.setOnClickListener

		// Toggles mute in two phases: the press flips mVoice and swaps the icon, and the release
		// applies the change. Pressing from the unmuted state leaves mVoice false, so the release
		// mutes; the next press sets it true and the release unmutes. Returning false leaves the
		// event unconsumed.
		mImgSound.setOnTouchListener(new View.OnTouchListener()
		{
			/*----------------------------------------------------------------------------------------------------------------------------------------------------------
			 * The onTouch method.
			 *
			 *@param v The View object.
			 *@param event The MotionEvent object.
			-----------------------------------------------------------------------------------------------------------------------------------------------------------*/
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				DBLog.d("function","mImgSound.setOnTouchListener mPlayMode "+mPlayMode);
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mIsWorkingFlag = true;
					showUIForLandscape(mIsWorkingFlag);
					if (mVoice)
					{
						mImgSound.setImageResource(R.drawable.btn_sound);
						mVoice = false;
					}
					else
					{
						mImgSound.setImageResource(R.drawable.btn_sound_silent);
						mVoice = true;
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mVoice)
					{
						mImgSound.setImageResource(R.drawable.btn_sound);
						voiceMute(!mVoice);
					}
					else
					{
						mImgSound.setImageResource(R.drawable.btn_sound_silent);
						voiceMute(!mVoice);
					}
				}
				return false;
			}
		});

		// Saves a still frame only while the stream is CONNECTED. The file name is mMyUid plus the
		// RTMP time formatted in mTimeZone, in the Pictures folder of external storage.
		mSnapshotBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				DBLog.d("function","mSnapshotBtn.setOnClickListener mPlayMode "+mPlayMode);
				if (mRtmpState != RTMP_CONNECTED)
				{
					return;
				}


				mIsWorkingFlag = true;
				showUIForLandscape(mIsWorkingFlag);

				// k, m and s are the unpadded hour (1 to 24), minute and second, so 9:05:07 ends
				// the name with "957".
				SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_d_kms", Locale.getDefault());
				df.setTimeZone(mTimeZone);
				final Calendar mCalendar = Calendar.getInstance(mTimeZone, Locale.getDefault());

				// If the external Pictures folder neither exists nor can be created, FileDir
				// switches to "/Pictures". That happens only when a relative Pictures folder did
				// not exist and mkdir creates it; otherwise FileDir keeps the external path.
				String FileDir = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES;
				File dir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES);
				{
					if (!(dir.exists() || dir.mkdir()))
					{
						File TmpDir = new File("" + Environment.DIRECTORY_PICTURES);
						if (!TmpDir.exists() && TmpDir.mkdir())
							FileDir = "/" + Environment.DIRECTORY_PICTURES;
					}
				}

				// getRtmpTime is parsed as epoch milliseconds; a non-numeric value throws
				// NumberFormatException here.
				mCalendar.setTimeInMillis(Long.parseLong(mRtmpView.getRtmpTime()));

				final String picName = FileDir + "/" + mMyUid + df.format(mCalendar.getTime()) + ".jpg";

				// The path is registered in MediaStore before rtmpSnapshot writes the file.
				addImageToGallery(picName, getActivity().getApplicationContext());
				RtmpLiveNative.rtmpSnapshot(picName);

				// mUpgradeDialog is reused here to show the saved file path.
				mUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
				mUpgradeDialog.setTitle(getString(R.string.toast_snapshot_info));
				mUpgradeDialog.setCanceledOnTouchOutside(true);
				mUpgradeDialog.setMessage(picName);
				mUpgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Common_Confirmed), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						mUpgradeDialog.dismiss();
					}
				});
				mUpgradeDialog.show();

			}
		});

		// Chooses the share screen from the current share list. An empty list, or a failed request
		// that was not cancelled, opens Share1Activity; a list with entries opens Share2Activity.
		// A null result only closes the spinner.
		mShareBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				DBLog.d("function","mShareBtn.setOnClickListener mPlayMode "+mPlayMode);
				showProgressDialog(true);
				mTestAPI.listShareItems(mCid, new TestAPI.TestAPICancelCallback<ShareListData>()
				{
					@Override public void onComplete(ShareListData o)
					{
						showProgressDialog(false);
						if(o!=null)
						{
							if (o.getArrayList().size() == 0)
							{
								Intent it1 = new Intent(getActivity(), Share1Activity.class);
								it1.putExtra("cid", mCid);
								it1.putExtra("uid", mUid);
								it1.putExtra("sn", mSN);
								it1.putExtra("pbdays", mRealPlanDays);
								showProgressDialog(false);
								startActivity(it1);
							}
							else
							{
								Intent it1 = new Intent(getActivity(), Share2Activity.class);
								it1.putExtra("cid", mCid);
								it1.putExtra("uid", mUid);
								it1.putExtra("sn", mSN);
								it1.putExtra("pbdays", mRealPlanDays);
								showProgressDialog(false);
								startActivity(it1);
							}
						}
					}

					@Override public void onFail(boolean isCancelled)
					{
						if (!isCancelled)
						{
							showProgressDialog(false);
							Intent it1 = new Intent(getActivity(), Share1Activity.class);
							it1.putExtra("cid", mCid);
							it1.putExtra("uid", mUid);
							it1.putExtra("sn", mSN);
							it1.putExtra("pbdays", mRealPlanDays);
							showProgressDialog(false);
							startActivity(it1);
						}
					}
				});
			}
		});

		// Flips the subscription on a plain background thread and updates the label at once,
		// without checking the request result. With mSubcribe true the server is sent false and
		// the label becomes Btn_Subscribed.
		mSubscribeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				DBLog.d("function","mSubscribeBtn.setOnClickListener mPlayMode "+mPlayMode);
				if (mSubcribe)
				{
					mSubscribeBtn.setText(getString(R.string.Btn_Subscribed));
					(new Thread(new Runnable()
					{
						@Override public void run()
						{
							mTestAPI.subcribeNowOnAirCam(mUid, mCid, false);
						}
					})).start();
					mSubcribe = false;
				}
				else
				{
					mSubscribeBtn.setText(getString(R.string.Btn_UnSubscribed));
					(new Thread(new Runnable()
					{
						@Override public void run()
						{
							mTestAPI.subcribeNowOnAirCam(mUid, mCid, true);
						}
					})).start();
					mSubcribe = true;
				}
			}
		});

		// Restarts 30-second replay: stopping first and clearing mPlay30Path makes switchPlayMode
		// fetch a new clip.
		m30pBtn.setOnClickListener(new View.OnClickListener()
		{
			/*----------------------------------------------------------------------------------------------------------------------------------------------------------
			 * The onClick method.
			 *
			 *@param v The View object.
			-----------------------------------------------------------------------------------------------------------------------------------------------------------*/
			@Override public void onClick(View v)
			{
				showUIForLandscape(false);
				switchPlayMode(PLAY_MODE_STOP);
				mPlay30Path = null;  //empty 30 record file first
				switchPlayMode(PLAY_MODE_REPLAY_30S);
			}
		});//end m30pBtn



		// Pauses or resumes 30-second replay; in other modes it does nothing. Resuming goes
		// through switchPlayMode again, which fetches a new clip.
		mPlayBtn.setOnClickListener(new View.OnClickListener()
		{
			/*----------------------------------------------------------------------------------------------------------------------------------------------------------
			 * The onClick method.
			 *
			 *@param v The View object.
			-----------------------------------------------------------------------------------------------------------------------------------------------------------*/
			@Override public void onClick(View v)
			{
				DBLog.d("function","mPlayBtn.setOnClickListener mPlayMode "+mPlayMode);
				if (mPlayMode == PLAY_MODE_REPLAY_30S)
				{
					mPlayBtn.setImageResource(R.drawable.btn_play);
					switchPlayMode(PLAY_MODE_STOP);
				}
				else if (mPlayMode == PLAY_MODE_STOP)
				{
					mPlayBtn.setImageResource(R.drawable.btn_stop);
					switchPlayMode(PLAY_MODE_REPLAY_30S);
				}
			}
		});



		// progressChanged holds the bar value in seconds from the clip start, and the label shows
		// it as a number.
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			int progressChanged = 0;


			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

				DBLog.d("function","mSeekbar.setOnSeekBarChangeListener mPlayMode "+mPlayMode);
				progressChanged = progress;
				mSeekBarText.setText(Integer.toString(progressChanged));
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar)
			{
				isSeekbarTouch = true;

			}

			@Override public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Seeks the clip on the server: a clip starting at second 1000 with the bar at 12
				// asks for second 1012. The checker then leaves the bar alone for three connected
				// ticks.
				mTestAPI.playbackSecond(mPlay30Path.getName(), (mPlay30Path.getStartTime() + progressChanged), mPlay30Path.getIsInDevice());
				isSeekbarTouch = false;
				mSeekbarUpdateCount = 3;
			}
		});

		// Its callback runs initEventList on both success and failure, so the first timeline load
		// waits for the PT config request.
		check_if_pt_camera();

		// The PTZ panel controls exist only in the portrait layout; this guard uses the
		// configuration orientation.
		if (mScreenOrientation!=Configuration.ORIENTATION_LANDSCAPE)
		{
			mptzPanelopener.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the row's current width and height explicitly keeps it from
					// shrinking when four of its buttons are hidden below.
					final int tmpw = mImgLinear.getWidth();
					final int tmph = mImgLinear.getHeight();

					mptzPanelcloser.setVisibility(View.VISIBLE);
					mptzPanelopener.setVisibility(View.INVISIBLE);

					// The panel opens only while the timeline panel is visible; the opener and
					// closer buttons swap either way.
					if (mTimelinePanel.getVisibility() == View.VISIBLE) {
						limg1.setBackgroundColor(Color.argb(255, 185, 185, 185));
						limg2.setBackgroundColor(Color.argb(255, 185, 185, 185));
						limg3.setBackgroundColor(Color.argb(255, 185, 185, 185));
						limg4.setBackgroundColor(Color.argb(255, 185, 185, 185));
						mTimelinePanel.setVisibility(View.GONE);
						mPTZPanel.setVisibility(View.VISIBLE);
						mPTZPan.setVisibility(View.VISIBLE);
						mPTZHome.setVisibility(View.VISIBLE);
						mPTZStop.setVisibility(View.VISIBLE);
						mPTZTour.setVisibility(View.VISIBLE);
						mSnapshotBtn.setVisibility(View.GONE);
						mShareBtn.setVisibility(View.GONE);
						m30pBtn.setVisibility(View.GONE);
						mImgSound.setVisibility(View.GONE);

						mImgLinear.setLayoutParams(new LinearLayout.LayoutParams(tmpw, tmph));
					}

				}
			});
			// Reverses the opener: it restores the row colors, the timeline panel and the four
			// buttons, and hides the PTZ buttons. The explicit size set by the opener stays in
			// place.
			mptzPanelcloser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mptzPanelcloser.setVisibility(View.INVISIBLE);
					mptzPanelopener.setVisibility(View.VISIBLE);

					limg1.setBackgroundColor(Color.argb(255, 239, 239, 239));
					limg2.setBackgroundColor(Color.argb(255, 239, 239, 239));
					limg3.setBackgroundColor(Color.argb(255, 239, 239, 239));
					limg4.setBackgroundColor(Color.argb(255, 239, 239, 239));

					mTimelinePanel.setVisibility(View.VISIBLE);
					mPTZPanel.setVisibility(View.GONE);
					mPTZPan.setVisibility(View.GONE);
					mPTZHome.setVisibility(View.GONE);
					mPTZStop.setVisibility(View.GONE);
					mPTZTour.setVisibility(View.GONE);
					mSnapshotBtn.setVisibility(View.VISIBLE);
					mShareBtn.setVisibility(View.VISIBLE);
					m30pBtn.setVisibility(View.VISIBLE);
					mImgSound.setVisibility(View.VISIBLE);
				}
			});

			// Each PTZ button sends one named command with step "0" through onPTZControl.
			mPTZPan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBLog.d("function","mPTZPan.setOnTouchListener mPlayMode "+mPlayMode);
					onPTZControl("pan", "0");

				}
			});
			mPTZHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBLog.d("function","mPTZHome.setOnTouchListener mPlayMode "+mPlayMode);
					onPTZControl("home", "0");
				}
			});
			mPTZStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBLog.d("function","mPTZStop.setOnTouchListener mPlayMode "+mPlayMode);
					onPTZControl("stop", "0");
				}
			});

			// Tour uses its own request, and its results are only logged.
			mPTZTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBLog.d("function","mPTZTour.setOnTouchListener mPlayMode "+mPlayMode);
					mTestAPI.ptztourgo(mCid, mUid, new TestAPI.TestAPICallback<JSONObject>() {
						@Override
						public void onComplete(JSONObject jsonObject) {
							DBLog.d("testApi.remove", "onComplete " + jsonObject);
						}

						@Override
						public void onFail() {
							DBLog.d("testApi.remove", "onFail");
						}
					});

				}
			});

		}


			// While the date picker is open the landscape controls stay up: mControlUIFlag false
			// blocks hiding, and mIsKeepWorkingFlag keeps resetting the idle counter.
			// dialogTimeValue sets both back.
			mTimeChooser.setOnClickListener(new View.OnClickListener()
			{
				/*
				 * The onClick method.
				 *
				 *@param v 	The View object.
				 */
				@Override public void onClick(View v)
				{
					DBLog.d(TAG, "[mTimeChooser.onClick] mPlayMode "+mPlayMode);

					mIsWorkingFlag = true;
					mIsKeepWorkingFlag = true;
					mControlUIFlag = false;//checking this flag for the timeChooser.

					showUIForLandscape(mIsWorkingFlag);

					// The dialog opens at the device's current time.
					DateTimeDialog dialog = new DateTimeDialog(getActivity(), Calendar.getInstance().getTimeInMillis());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dialog.setDateTimeDialogListener(new DateTimeDialog.DateTimeDialogListener()
					{
						/*
						 * The dialogTimeValue method.
						 *
						 *@param dialogTime : the selected time in ms.
						 */
						@Override public void dialogTimeValue(long dialogTime)
						{
							// Clamps the picked time into the playable window. A time after
							// mCurrentTime*1000 becomes that value, and a time before now minus
							// the retention span becomes that boundary. With a 7-day plan, a pick
							// 8 days back moves to exactly 7 days back.
							if (dialogTime > (mCurrentTime * 1000))
							{
								dialogTime = mCurrentTime * 1000;
							}
							else if (dialogTime < Calendar.getInstance().getTimeInMillis() - (mCloudPlanTimeOffset * 1000))
							{
								dialogTime = Calendar.getInstance().getTimeInMillis() - (mCloudPlanTimeOffset * 1000);
							}

							mReplayTime = (dialogTime / 1000);// in seconds
							DBLog.d(TAG, "[mTimeChooser.onClick] mReplayTime = "+mReplayTime);

							// No replay starts here: only the timeline cursor moves, it redraws,
							// and the timeline's touch timer task runs.
							mTimelineView.setCurrentTime(mReplayTime);

							mTimelineView.updateUI(0, 0);
							mTimelineView.runTouchTimerTask();
							mControlUIFlag = true;//checking this flag for the timeChooser.
							mIsKeepWorkingFlag = false;
						}
					});
					dialog.show();
				}
			});

		// Returns to live for a camera in state 1, otherwise to offline mode.
		mBackToLiveButton.setOnClickListener(new View.OnClickListener()
		{
			/*
			 * The onClick method.
			 *
			 *@param v 	The View object.
			 */
			@Override public void onClick(View v)
			{
				DBLog.d(TAG, "mBackToLiveButton.setOnTouchListener mPlayMode "+mPlayMode);
				mIsWorkingFlag = true;
				showUIForLandscape(mIsWorkingFlag);
				if (mAlive==1)
				{
					switchPlayMode(PLAY_MODE_LIVE);
				}
				else
				{
					switchPlayMode(PLAY_MODE_OFFLINE);
				}
			}
		});


		// Opens the plan screen for this camera.
		mMoreThanOneDay.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent it1 = new Intent(getActivity(), NVRPlanActivity.class);
				it1.putExtra("cid", mCid);
				startActivity(it1);
			}
		});



		// On success the local retention becomes one day, the timeline is told, and live play
		// restarts. mCloudPlanTimeOffset and mRealPlanDays keep their previous values.
		mEnableOneDay.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mTestAPI.enableOneDay(mUid, mCid, new TestAPI.TestAPICallback<JSONObject>()
				{
					@Override public void onComplete(JSONObject jsonObject)
					{
						mPlanDays = 1;
						mTimelineView.setCloudPlanDaysAndTimeOffset(mPlanDays, mTimeoffset);
						switchPlayMode(PLAY_MODE_LIVE);
					}

					@Override public void onFail()
					{
						DBLog.d(TAG, "testApi.enableOneDay failed");
					}
				});
			}
		});



		// Bound only in portrait, hence the null check. The bar is inverted: progress p is sent as
		// speed 2 - p, matching check_if_pt_camera, which shows speed s as progress 2 - s.
		// Progress 0 therefore sends "2".
		if (mSpeedo!=null) mSpeedo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			int progressChanged = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				progressChanged = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mTestAPI.setSpeed(mCid, mUid, Integer.toString(2-progressChanged) , new TestAPI.TestAPICallback<Boolean>(){

					@Override
					public void onComplete(Boolean speedval) {
						DBLog.d("testApi.setSpeed", "onComplete " + speedval);
					}

					@Override
					public void onFail() {
						DBLog.d("testApi.setSpeed", "onFail");
					}
				});
			}
		});

	}

    /**
     * Restarts the RTMP view and the checker timer, and picks mPlayMode without starting a stream.
     * Returning from the background keeps the previous mode, except that full replay becomes IDLE
     * on RING types and LIVE on others. A fresh view chooses LIVE or OFFLINE from mAlive.
     */
    @Override
    public void onResume() {
        super.onResume();

        DBLog.d(TAG, "[LifeCycle] - onResume");

        mRtmpView.initial();
        // Epoch milliseconds here; initEventList later stores seconds in the same field.
        mCurrentTime = Calendar.getInstance().getTimeInMillis();
        DBLog.d(TAG, "[LifeCycle] - onResume mCurrentTime:" + mCurrentTime);
        // Makes the next completed load follow the checker's first-load rule.
        mIsFirstLoadRecordAndEvent = true;
        DBLog.d(TAG, "mIsReturnFromBackground:" + mIsReturnFromBackground);
        if (!mIsReturnFromBackground){
            if (mAlive == 1){
                mPlayMode = PLAY_MODE_LIVE;
            } else {
                mPlayMode = PLAY_MODE_OFFLINE;
            }
        } else if (mPlayMode == PLAY_MODE_REPLAY){
            if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO){
                mPlayMode = PLAY_MODE_IDLE;
            } else {
                mPlayMode = PLAY_MODE_LIVE;
            }
        }
        DBLog.d(TAG, "mPlayMode:" + mPlayMode);
        mReplayTime = 0;

        // One background task paces everything time-based on this screen. Each tick runs these
        // steps in order: auto-hide landscape controls, step PTZ arrows, judge stream health,
        // update the stream time, finish a pending timeline load and close the spinner, send mode
        // keep-alives, and poll for new events, records and the cursor position.
        mEventCheckerTimer = new Timer();
        mEventCheckerTimerTask = new TimerTask() {
            public void run() {

                // Local copy used only to format sNow for logging; it shadows the field of the
                // same name.
                long mCurrentTime = Calendar.getInstance().getTimeInMillis();
                SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy年MMMdd日EEEEHH:mm:ss", Locale.JAPAN);
                nowFormat.setTimeZone(mTimeZone);
                String sNow = nowFormat.format(new Date(mCurrentTime));

                //Hide the landscape UI after 5 seconds without interaction
                if (mIsPhoneLandscape){
                    if (mIsWorkingFlag || mIsKeepWorkingFlag){
                        mLandscapeUIDisappearTime = 0;
                        mIsWorkingFlag = false;

                    }
                    mLandscapeUIDisappearTime += EVENT_CHECKER_TIME_INTERVAL;
                    if (mLandscapeUIDisappearTime > LANDSCAPE_UI_DISAPPEAR_TIME_MAX){
                        mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_LANDSCAPE_UI,mToken));
                    }
                }

                // Only EVA cameras animate PTZ arrows, one step per tick.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_EVA){
                    mHandler.sendMessage( mHandler.obtainMessage(ACTION_SHOW_PTZ_MOVING_ARROW,mToken) );
                }

                //Check Rtmp Status
                if (mPlayMode != PLAY_MODE_STOP && mPlayMode != PLAY_MODE_IDLE && mPlayMode != PLAY_MODE_OFFLINE && !mIsTimelineMoving) {
                    DBLog.d(TAG, "[mEventCheckerTimer][Check Rtmp Status] mPlayMode = " + mPlayMode);
                    DBLog.d(TAG, "[mEventCheckerTimer][Check Rtmp Status] getRtmpIsConnected = " + mRtmpView.getRtmpIsConnected());
                    DBLog.d(TAG, "[mEventCheckerTimer][Check Rtmp Status] getRtmpIsGotPicture = " + mRtmpView.getRtmpIsGotPicture());
                    // Health is judged only while a stream is expected and the timeline is not
                    // being dragged; otherwise mRtmpState keeps its last value. A healthy tick
                    // means connected with a decoded picture, and it also clears the disconnect
                    // counter and the dialog flag.
                    if (mRtmpView.getRtmpIsConnected() && mRtmpView.getRtmpIsGotPicture()){
                        mRtmpState = RTMP_CONNECTED;
                        mDisconnectedTime = 0;
                        mIsShowDisconnectedDialog = false;
                    } else {
                        mRtmpState = RTMP_DISCONNECTED;

                        // Each failing tick adds 250 while ticks come 500 ms apart, so 61 failing
                        // ticks in a row pass the 15000 limit. The dialog and STOP are then
                        // posted; STOP ends these checks, so the counter stays above the limit
                        // until a mode switch resets it.
                        mDisconnectedTime += 250;
                        if (mDisconnectedTime > DISCONNECTED_TIME_MAX){
                            mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_DISCONNECTED_DIALOG,mToken));
                            mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_STOP,mToken));
                        }
                    }
                }

                //Update The Current Time of RTMP
                if (mRtmpState == RTMP_CONNECTED) {
                    // Live mode shows the phone clock as epoch milliseconds. The replay modes show
                    // the stream's own time string parsed as milliseconds.
                    String rtmpTime = mRtmpView.getRtmpTime();
                    if (rtmpTime != null && !rtmpTime.isEmpty()) {
                        if (mPlayMode == PLAY_MODE_LIVE){
                            mRTMPCurrentTime = Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis();
                        } else {
                            mRTMPCurrentTime = Long.valueOf(mRtmpView.getRtmpTime());
                        }
                        DBLog.d(TAG, "[m30pBtn] TimeDate mRTMPCurrentTime = " + mRTMPCurrentTime);
                        mHandler.sendMessage(mHandler.obtainMessage(ACTION_UPDATE_RTMP_TIME, mToken));
                    }
                }

                //Refresh The UI for new Record/Event
                boolean mIsRefreshUI = (mPlayMode == PLAY_MODE_STOP || mPlayMode == PLAY_MODE_IDLE || mPlayMode == PLAY_MODE_OFFLINE || mIsTimelineMoving || mRtmpState == RTMP_CONNECTED);
                // The spinner may close when nothing is streaming, the user is dragging, or the
                // stream is healthy, but not while a record or event load is still running.
                if (mIsLoadNewRecordAndEvent){
                    DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate] mIsEventUpdating = " + mIsEventUpdating);
                    DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate] mIsRecordUpdating = " + mIsRecordUpdating);
                    if (mIsEventUpdating || mIsRecordUpdating){
                        mIsRefreshUI = false;
                    } else {
                        DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate]2");
                        // After a later load, the timeline's touch timer task is rerun. After the
                        // first load since onResume, it runs only when mAlive is not 1.
                        if (!mIsFirstLoadRecordAndEvent){
                            mTimelineView.runTouchTimerTask();
                        } else {
                            mIsFirstLoadRecordAndEvent = false;
                            if (mAlive != 1){
                                DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate]3");
                                mTimelineView.runTouchTimerTask();
                            }
                        }
                        mIsLoadNewRecordAndEvent = false;
                    }
                }
                // Posted on every qualifying tick. showProgressDialog(true) drops queued hide
                // messages, so a newly shown spinner is not closed by an older one.
                if (mIsRefreshUI){
                    mHandler.sendMessage( mHandler.obtainMessage(ACTION_SHOW_PROGRESS_DIALOG_NO,mToken) );
                }

                //Action according to playMode
                if (mRtmpState == RTMP_CONNECTED) {
                    // Keep-alive and seek-bar work for each mode, done only while the stream is
                    // CONNECTED.
                    switch (mPlayMode) {
                        case PLAY_MODE_LIVE:
                            //keep alive
                            mKeepAliveLiveTime += EVENT_CHECKER_TIME_INTERVAL;
                            // When the live interval is passed the accumulator resets, RING types
                            // also ping two-way audio, and while the counter is below 10
                            // liveRtmpUrl is requested again with its URL only logged. With the
                            // 60000 ms interval this comes about every 60.5 s.
                            if (mKeepAliveLiveTime > mKeepAliveLiveTimeInterval) {
                                mKeepAliveLiveTime = 0;

                                mKeepAliveLiveCounter += 1;
                                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO){
                                    ((IpCamFragmentActivity)getActivity()).twowayKeepAlive();
                                }
                                if (mKeepAliveLiveCounter < KEEP_ALIVE_LIVE_TIME_COUNT) {
                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] PLAY_MODE_LIVE time = " + sNow);
                                    mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPI.TestAPICallback<String>() {
                                        @Override
                                        public void onComplete(String rtmpUrl) {

                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] mKeepAliveLiveCounter = " + mKeepAliveLiveCounter);
                                        }

                                        @Override
                                        public void onFail() {
                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Live Failed");
                                        }
                                    });
                                }
                            }
                            break;
                        // Seek bar position in seconds since the clip start; it stays 0 while
                        // mRTMPCurrentTime is 0, as after STOP.
                        case PLAY_MODE_REPLAY_30S:
                            //Update seekbar
                            int mCurrent30sTime = 0;

                            if (mRTMPCurrentTime != 0){
                                // The cast applies to the difference before the division: a start
                                // of 1000 s (1000000 ms) and a stream time of 1012500 ms give 12.
                                mCurrent30sTime = (int)(mRTMPCurrentTime - mPlay30StartTime)/1000;
                            }

                            // Skips the update while the user drags, and for the countdown ticks
                            // that follow a seek.
                            if (!isSeekbarTouch){
                                if (mSeekbarUpdateCount == 0){
                                    mSeekbar.setProgress(mCurrent30sTime);
                                } else {
                                    mSeekbarUpdateCount--;

                                }
                            }

                            //keep alive replay
                            mKeepAliveReplay30sTime += EVENT_CHECKER_TIME_INTERVAL;
                            if (mKeepAliveReplay30sTime > mKeepAliveReplay30sTimeInterval) {
                                mKeepAliveReplay30sTime = 0;
                                DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] PLAY_MODE_REPLAY_30S time = " + sNow);
                                // The 30-second keep-alive uses the last "/" segment of the clip's
                                // stream URL as its id and has no count limit.
                                String[] keepAlive = mPlay30Path.getStreamUrl().split("/");
                                if (keepAlive.length > 0){
                                    mTestAPI.keepAlive(keepAlive[keepAlive.length - 1].toString(), mPlay30Path.getIsInDevice(), new TestAPI.TestAPICallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean tf) {
                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Replay 30s Succeed");
                                        }

                                        @Override
                                        public void onFail() {
                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Replay 30s Failed");
                                        }
                                    });
                                }
                            }
                            break;
                        // Full replay keep-alive, capped by mKeepAliveReplayCounter. A failed
                        // keep-alive sends the screen back to live play through the handler.
                        case PLAY_MODE_REPLAY:
                            mKeepAliveReplayTime += EVENT_CHECKER_TIME_INTERVAL;
                            if (mKeepAliveReplayTime > mKeepAliveReplayTimeInterval) {
                                mKeepAliveReplayTime = 0;

                                mKeepAliveReplayCounter += 1;
                                if (mKeepAliveReplayCounter < KEEP_ALIVE_REPLAY_TIME_COUNT) {

                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] PLAY_MODE_REPLAY time = " + sNow);
                                    // The id is the last URL segment, the same value
                                    // switchPlayMode keeps as mCameraHandle.
                                    String[] keepAlive = mReplayUrl.split("/");
                                    mTestAPI.keepAlive(keepAlive[keepAlive.length - 1].toString(), mIsInDevice, new TestAPI.TestAPICallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean tf) {

                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] mKeepAliveReplayCounter = " + mKeepAliveReplayCounter);
                                        }

                                        @Override
                                        public void onFail() {
                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Replay Failed");
                                            // Posted rather than called, so the switch runs on the
                                            // handler's thread.
                                            mHandler.sendMessage(mHandler.obtainMessage(PLAY_MODE_LIVE,mToken));
                                        }
                                    });
                                }
                            }
                            break;
                    }
                }


                //Update Event Repeat
                if (mPlanDays > 0)
                {
                    // Polling needs a retention plan, and onCreateView turns a 0 plan into 365.
                    // About every 60.5 s it asks for events newer than the timeline's latest one
                    // and adds each as a 60-second marker, without the per-minute thinning the
                    // bulk loaders apply.
                    mUpdateEventTime += EVENT_CHECKER_TIME_INTERVAL;
                    if (mUpdateEventTime > UPDATE_EVENT_TIME_INTERVAL) {
                        mUpdateEventTime = 0;

                        DBLog.d(TAG, "[mEventCheckerTimer][Update Event] time = " + sNow);
                        DBLog.d(TAG, "[mEventCheckerTimer][Update Event] Latest Event Time = " + mTimelineView.getLatestEventTime());
                        mTestAPI.newEventURL(mUid, mCid, mTimelineView.getLatestEventTime(), new TestAPI.TestAPICallback<ArrayList<EventListItem>>() {
                            @Override
                            public void onComplete(ArrayList<EventListItem> newEvents) {

                                if (!newEvents.isEmpty()){
                                    Calendar cal = Calendar.getInstance(mTimeZone, Locale.getDefault());
                                    for (EventListItem item : newEvents) {

                                        // Server type to timeline type: 0 to 1, 1 to 2, 19 to 8,
                                        // 18 to 9, 22 to 10; other types are dropped.
                                        cal.setTimeInMillis(Long.valueOf(item.getSec())*1000);
                                        //Map the event type to its timeline type
                                        if (item.getEventType() == 0) {
                                            mTimelineView.addEvent(cal.getTimeInMillis()/1000, 60, 1);
                                        } else if (item.getEventType() == 1) {
                                            mTimelineView.addEvent(cal.getTimeInMillis()/1000, 60, 2);
                                        } else if (item.getEventType() == 19) {
                                            mTimelineView.addEvent(cal.getTimeInMillis()/1000, 60, 8);
                                        } else if (item.getEventType() == 18) {
                                            mTimelineView.addEvent(cal.getTimeInMillis()/1000, 60, 9);
                                        } else if (item.getEventType() == 22) {
                                            mTimelineView.addEvent(cal.getTimeInMillis()/1000, 60, 10);
                                        }


                                    }
                                    mTimelineView.updateUI(0,0);

                                }
                            }

                            @Override
                            public void onFail() {

                                DBLog.d(TAG, "[mEventCheckerTimer] newEventURL failed");

                            }
                        });
                    }

                    // About every 180.5 s it fetches pieces newer than the latest record and adds
                    // them as type 7 spans of (end - start)/1000 seconds; their times arrive in
                    // milliseconds.
                    mUpdateRecordTime += EVENT_CHECKER_TIME_INTERVAL;
                    if (mUpdateRecordTime > UPDATE_RECORD_TIME_INTERVAL) {
                        mUpdateRecordTime = 0;

                        DBLog.d(TAG, "[mEventCheckerTimer][Update Record] time = " + sNow);
                        DBLog.d(TAG, "[mEventCheckerTimer][Update Record] Latest Record Time = " + mTimelineView.getLatestRecordTime());
                        mTestAPI.newPieceURL(mUid, mCid, mTimelineView.getLatestRecordTime(), new TestAPI.TestAPICallback<ArrayList<RecordListItem>>() {
                            @Override
                            public void onComplete(ArrayList<RecordListItem> newRecord) {

                                if (!newRecord.isEmpty()){
                                    for (RecordListItem item : newRecord) {
                                        mTimelineView.addEvent(item.getStart()/1000, (item.getEnd()-item.getStart())/1000, 7);
                                    }
                                    mTimelineView.updateUI(0,0);
                                }
                            }

                            @Override
                            public void onFail() {

                                DBLog.d(TAG, "[mEventCheckerTimer] newPieceURL failed");
                            }
                        });
                    }

                    // Once a minute during normal play, the timeline cursor jumps to the stream
                    // time, converted from milliseconds to seconds.
                    if (mPlayMode != PLAY_MODE_STOP && mPlayMode != PLAY_MODE_IDLE && mPlayMode != PLAY_MODE_OFFLINE && !mIsTimelineMoving){
                        mTimelineUpdateTime += EVENT_CHECKER_TIME_INTERVAL;
                        if (mTimelineUpdateTime > TIMELINE_UPDATE_TIME_INTERVAL){
                            DBLog.d(TAG, "[mEventCheckerTimer][Update Timeline] RTMP is Connected = " + mRtmpView.getRtmpIsConnected());
                            DBLog.d(TAG, "[mEventCheckerTimer][Update Timeline] RTMP is Got Picture = " + mRtmpView.getRtmpIsGotPicture());
                            mTimelineUpdateTime = 0;
                            DBLog.d(TAG, "[mEventCheckerTimer][Update Timeline] time = " + sNow);
                            mTimelineView.setCurrentTime(mRTMPCurrentTime/1000);
                            mTimelineView.updateUI(0.0f, 0.0f);
                        }
                    }
                }
            }

        };

        // The first tick comes after 1000 ms, then every 500 ms.
        mEventCheckerTimer.schedule(mEventCheckerTimerTask, EVENT_CHECKER_TIME_DELAY, EVENT_CHECKER_TIME_INTERVAL);

        // Counts as interaction, so the landscape controls appear and the idle counter restarts.
        mIsWorkingFlag = true;

        showUIForLandscape(true);
    }

    /**
     * Undoes what onResume started: it closes two-way audio on RING types, stops and releases the
     * stream, and cancels the checker. onResume builds a new Timer, so a cancelled one is never
     * reused.
     */
    @Override
    public void onPause()
    {
        DBLog.d(TAG, "[LifeCycle] - onPause");

        if(mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO )
        {
            ((IpCamFragmentActivity)getActivity()).twowayClose();
        }

        mRtmpView.stopRtmp();
        mRtmpView.release();

        // Cancelling the task and the timer stops further ticks, and purge drops the cancelled
        // task. Exceptions are only printed.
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

        outState.putInt("mode", mPlayMode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        DBLog.d(TAG, "[LifeCycle] - onStop");
        // Marks a trip to the background, so the next onResume keeps the current mode;
        // onDestroyView clears it when the view goes away.
        mIsReturnFromBackground = true;
        super.onStop();
    }

    /**
     * Stops firmware polling, closes and drops both progress dialogs, detaches the timeline
     * callback, and undoes this screen's mute. Later showProgressDialog calls find null and
     * return.
     */
    @Override
    public void onDestroyView()
    {
        DBLog.d(TAG, "[LifeCycle] - onDestroyView");
        mIsReturnFromBackground = false;

        if (mUpdateFirmwareTimer != null) {
            mUpdateFirmwareTimer.cancel();
            mUpdateFirmwareTimer.purge();
        }

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        if(mUProgressDialog.isShowing()) {
            mUProgressDialog.dismiss();
        }
        mUProgressDialog = null;

        mTimelineView.removeCallback();
        // mVoice false means the sound button left the streams muted.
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

    /**
     * Shows or hides the shared spinner. After onDestroyView the dialog is null, so the call is
     * logged and ignored.
     */
    public void showProgressDialog(boolean isShow) {
        if(mProgressDialog == null) {
            DBLog.e(TAG, "[showProgressDialog] - mProgressDialog is null.");
            return;
        }

        if(isShow) {
            // 12 is ACTION_SHOW_PROGRESS_DIALOG_NO: queued hide messages from the checker are
            // dropped so they cannot close the spinner just shown.
            mHandler.removeMessages(12);
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks the owner to format the SD card or to change the reminder. The early return covers
     * codes above 0, -2 and -3. Codes 0 and -1 pick a title, and any other code shows the dialog
     * with no message text. Each button closes the dialog only when its request returns.
     */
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
                // Sends format_sd=1 and, on success, confirms with a one-button dialog.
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
        // Cancel and remind-later both call setSdcardRemindOff, with "0" and "1" respectively.
        mSdcardFormatDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.add_cam26_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Called from onCreateView for owners; reads this camera's stored upgrade progress. 100 with
     * the reminder flag set offers an upgrade, 99 only shows the progress dialog, and any other
     * value shows it and resumes polling through update_progress. A missing index or array, or a
     * stored uid that differs, returns at once.
     */
    public void upgradeFirmwareAlert()
    {
        DBLog.d(TAG, "[upgradeFirmwareAlert]");
        String[] pUid = mGlobalApplication.getpUid();
        String[] pCid = mGlobalApplication.getpCid();
        int[] progress = mGlobalApplication.getProgress();
        // Index into the parallel pUid, pCid and progress arrays kept by the application.
        final int index = mGlobalApplication.searchIndexByCID(mCid);

        if( index == -1 )
            return ;

        if( pUid == null || pCid == null )
            return ;

        // Uses stored progress only when it belongs to this camera's owner uid.
        if( !mUid.equals(pUid[index]) )
            return;

        if( progress[index] == UPDATE_STEP_COMPLETE )
        {
            if(mGlobalApplication.getpFirmwareReminder(index)) {
                showProgressDialog(false);

                // Both dialogs get the same title and text, but only mUpgradeDialog is shown.
                // mFirmwareUpgradeDialog is kept so update_progress can reuse it as its failure
                // dialog.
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

                                    mUProgressDialog.setProgress(0);
                                    mUProgressDialog.setMax(100);
                                    mUProgressDialog.show();
                                    // A confirmed request starts polling at stage 0.
                                    update_progress(0, index);
                                } else {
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
                // Remind-later on this dialog only closes it; the shown dialog's remind-later also
                // calls the server.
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
                                // A failed request replaces mUpgradeDialog with a message-only
                                // dialog.
                                mUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                                mUpgradeDialog.setTitle(R.string.Firmware_Update);
                                mUpgradeDialog.setCanceledOnTouchOutside(false);
                                mUpgradeDialog.setMessage(getString(R.string.Firmware_Update_Request_Failed));
                                mUpgradeDialog.show();
                            }
                        });
                    }
                });
                // Remind-later on the shown dialog also tells the server to stop reminding.
                mUpgradeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Common_Remind_Me_Later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
        } else if(progress[index] == UPDATE_STEP_99_TO_100) {
            // At 99 the dialog shows 99, but no polling starts.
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
            // Any other stored value resumes polling from that value; update_progress returns
            // without polling unless the value is 0, 33, 66 or 99.
            mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(false);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[index]);
            DBLog.d(TAG, "[upgradeFirmwareAlert] progress[index] " + progress[index]);

            update_progress(progress[index], index);
        }
    }

    /**
     * Polls the camera's upgrade stage every 15 s and mirrors it in mUProgressDialog and the
     * application's progress array. A stage that repeats past its UPDATE_TIME limit, a failure
     * code or an unknown value ends polling through the callback's onFail, which shows
     * mFirmwareUpgradeDialog with the message set just before. A value of 100 ends polling as
     * success.
     */
    public void update_progress(int p, int camera_index) {
        // Starting at 15000 counts the wait before the first poll. After p=0, a first poll at
        // stage 0 brings it to 30000, and the 180000 limit for that stage is reached on the 11th
        // such poll, about 165 s after the request.
        mUpdateTimer = 15000;
        mUpdateStepNow = UPDATE_STEP_NOTHING;
        // Only the four stage values arm polling. 100, negative values or anything else leave
        // mUpdateStepNow at NOTHING and return.
        switch(p) {
            case UPDATE_STEP_00_TO_33:
                mUpdateStepNow = UPDATE_STEP_00_TO_33;
                break;
            case UPDATE_STEP_33_TO_66:
                mUpdateStepNow = UPDATE_STEP_33_TO_66;
                break;
            case UPDATE_STEP_66_TO_99:
                mUpdateStepNow = UPDATE_STEP_66_TO_99;
                break;
            case UPDATE_STEP_99_TO_100:
                mUpdateStepNow = UPDATE_STEP_99_TO_100;
                break;
            default:
                return;
        }
        mGlobalApplication.setProgress(p, camera_index);
        // Created here only when upgradeFirmwareAlert has not built one already.
        if (mFirmwareUpgradeDialog == null) {
            mFirmwareUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
            mFirmwareUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
        }
        // keep the screen on while the upgrade runs
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Used both as the delay before the first poll and as the gap between polls; the
        // keep-screen-on flag set above is cleared on success and on failure.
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
                                // Every stage case follows one rule: the same stage as at the last
                                // poll adds 15000 ms, a new stage restarts the count at 0, and
                                // reaching the stage's limit sets the timeout message and fails.
                                // The progress is still stored and shown after a timeout.
                                switch(t.getInt("progress")) {
                                    case UPDATE_STEP_00_TO_33:
                                        if(mUpdateStepNow == UPDATE_STEP_00_TO_33)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_00_TO_33;
                                        }
                                        if(mUpdateTimer >= UPDATE_TIME_00_TO_33) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }

                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    case UPDATE_STEP_33_TO_66:
                                        if(mUpdateStepNow == UPDATE_STEP_33_TO_66)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_33_TO_66;
                                        }
                                        if(mUpdateTimer >= UPDATE_TIME_33_TO_66) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }
                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    case UPDATE_STEP_66_TO_99:
                                        if(mUpdateStepNow == UPDATE_STEP_66_TO_99)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_66_TO_99;
                                        }
                                        if(mUpdateTimer >= UPDATE_TIME_66_TO_99) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }

                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    case UPDATE_STEP_99_TO_100:
                                        if(mUpdateStepNow == UPDATE_STEP_99_TO_100)
                                            mUpdateTimer += 15000;
                                        else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_99_TO_100;
                                        }
                                        if(mUpdateTimer >= UPDATE_TIME_99_TO_100) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }

                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        break;
                                    // Completion lets the user close the dialog by touching
                                    // outside it, clears keep-screen-on, and stops both the task
                                    // and the timer.
                                    case UPDATE_STEP_COMPLETE:
                                        mUpdateStepNow = UPDATE_STEP_COMPLETE;
                                        mGlobalApplication.setProgress(t.getInt("progress"), camera_index);
                                        mUProgressDialog.setProgress(t.getInt("progress"));
                                        mUProgressDialog.setMessage(getString(R.string.Firmware_Touch_To_Leave));
                                        mUProgressDialog.setCanceledOnTouchOutside(true);
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        cancel();
                                        mUpdateFirmwareTimer.cancel();
                                        mUpdateFirmwareTimer.purge();
                                        break;

                                    // -2, -1 and unknown values set their message and end polling
                                    // through onFail.
                                    case UPDATE_FAILED:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Upgrade_Failed));
                                        onFail();
                                        break;
                                    case UPDATE_REQUEST_FAILED:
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

                        // Shared failure exit: it closes the progress dialog, clears
                        // keep-screen-on, shows mFirmwareUpgradeDialog, and stops the task and
                        // timer so no further polls run.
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
     * Mutes or unmutes the device's alarm and music streams, which affects the whole device and
     * not just this player. API 23 and later use ADJUST_MUTE and ADJUST_UNMUTE; older versions use
     * setStreamMute.
     */
    private void voiceMute(boolean mute) {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - voiceMute");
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

    /**
     * Sends one PTZ command for this camera; results are only logged.
     */
    public void onPTZControl(String dir, String step) {
        DBLog.d("FuncFlow", "[" + getClass().getSimpleName() + "] - onPTZControl");
        DBLog.d("function", "onPTZControl mPlayMode " + mPlayMode);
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
     * Inserts a JPEG row pointing at filePath into MediaStore's external images table so the
     * gallery can list it; the file itself is not touched.
     */
    public static void addImageToGallery(final String filePath, final Context context) {
        DBLog.d(TAG, "[" + GoLiveFragment.class.getClass().getName() + "] - onPTZControl");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Turns an offline mAlive value into an RtmpView status: 0 to 2, 2 to 3, 3 to 4. Other values
     * leave the status as it was.
     */
    private void showCameraStatusView() {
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

    /**
     * Reads the PT configuration for the camera. When the configuration is not landscape, it
     * copies the speed (shown inverted as 2 - speed) and the four preset names into their views.
     * In every case, including failure, it then calls initEventList.
     */
    public void check_if_pt_camera() {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - check_if_pt_camera");
        mTestAPI.ptcheckconfig(mCid, mUid, new TestAPI.TestAPICallback<JSONObject>() {
            @Override
            public void onComplete(final JSONObject t) {
                if (mScreenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    try {
                        speedo = t.getInt("speed");
                        mSpeedo.setProgress(2 - speedo);
                        preset_1_str = t.getString("preset_1");
                        preset_2_str = t.getString("preset_2");
                        preset_3_str = t.getString("preset_3");
                        preset_4_str = t.getString("preset_4");
                        mPreset_1.setUCid(mUid, mCid);
                        mPreset_2.setUCid(mUid, mCid);
                        mPreset_3.setUCid(mUid, mCid);
                        mPreset_4.setUCid(mUid, mCid);
                        DBLog.d("preset", "preset_1_str " + preset_1_str
                                + " preset_2_str " + preset_2_str
                                + " preset_3_str " + preset_3_str
                                + " preset_4_str " + preset_4_str);
                        // A preset slot is filled only when its name is non-null, not the text
                        // "null" (what org.json returns for a JSON null), and not empty.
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
                // A JSONException midway leaves later presets unfilled but still reaches this
                // call.
                initEventList();
            }

            @Override
            public void onFail() {
                initEventList();
            }
        });
    }

    /**
     * Sets mCurrentTime to epoch seconds and, when the camera has a plan and the user may play
     * back, loads the preceding 12 hours.
     */
    private void initEventList() {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - initEventList");
        DBLog.d(TAG, "initEventList mPlayMode " + mPlayMode);
        Calendar c = Calendar.getInstance(mTimeZone, Locale.getDefault());
        long cur_sec = c.getTimeInMillis() / 1000;
        mCurrentTime = cur_sec;

        /**
         * default get 12hours before to now
         */

        if (mPlanDays != 0 && mPlayBackAuthority) {
            // With now at second 100000 the range is 56800 to 100000, and the timeline learns
            // 56800 as its earliest loaded second.
            long gap_sec = 43200L;
            mLoadRecordStartTime = cur_sec - gap_sec;
            needUpdateRecordAndEvent(mLoadRecordStartTime, cur_sec);
            mTimelineView.setLoadRecordStartTime(mLoadRecordStartTime);
        }
    }

    public int getPlayMode() {
        DBLog.d(TAG, "[" + getClass().getSimpleName() + "] - PlayMode");
        return mPlayMode;
    }

  /**
   * Switches between the play modes (live, live with the last image shown,
   * 30-second replay, replay, stop, offline) and updates the views and the
   * RTMP stream for the chosen mode.
   */
  public void switchPlayMode(int mode) {
    // Each play branch first stores the mode, stops any running stream and, on RING types, closes
    // two-way audio; it then lays out the views for the mode and starts the new stream. Keep-alive
    // counters are reset at the end of each play branch, except the 30-second branch when no clip
    // was found.
    switch (mode) {
      case PLAY_MODE_LIVE: // live
      case PLAY_MODE_IDLE: // live mode showing the last image instead of the stream
        // Resetting the disconnect counter gives the new stream the full 15000 allowance.
        mDisconnectedTime = 0;
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_LIVE mode:" + mode);
        mPlayMode = mode;
        // The spinner stays up until the checker sees a healthy stream or the URL request fails.
        showProgressDialog(true);

        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        mRtmpView.stopRtmp();

        // Viewers get a subscribe button and a disabled share button; owners get an enabled share
        // button and no subscribe button.
        if (!mOwner) {
          if (mSubcribe) {
            mSubscribeBtn.setText(getString(R.string.Btn_UnSubscribed));
          } else {
            mSubscribeBtn.setText(getString(R.string.Btn_Subscribed));
          }
          mSubscribeBtn.setVisibility(View.VISIBLE);
          if (!mIsPhoneLandscape) {
            mShareBtn.setImageResource(R.drawable.btn_share_a);
            mShareBtn.setEnabled(false);
          }
        } else {
          mSubscribeBtn.setVisibility(View.GONE);
          if (!mIsPhoneLandscape) {
            mShareBtn.setImageResource(R.drawable.btn_share);
            mShareBtn.setEnabled(true);
          }
        }

        // Portrait gets the light bar colors and, for EVA owners, the PTZ opener. Landscape gets
        // transparent bars, no share button, and its controls shown.
        if (!mIsPhoneLandscape) {
          mLinearBottom.setBackgroundColor(Color.parseColor("#EFEFEF"));
          mTopDateText.setBackgroundColor(Color.parseColor("#EFEFEF"));
          mTopDateText.setTextColor(Color.BLACK);

          if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_EVA && mOwner) {
            DBLog.d(TAG, "[switchPlayMode] mptzPanelopener VISIBLE");
            mptzPanelopener.setVisibility(View.VISIBLE);
          }
        } else {
          mLinearBottom.setBackgroundColor(Color.TRANSPARENT);
          mTopDateText.setBackgroundColor(Color.TRANSPARENT);
          mTopDateText.setTextColor(Color.BLACK);
          mShareBtn.setVisibility(View.GONE);
          mControlUIFlag = true;
          mIsWorkingFlag = true;
          showUIForLandscape(true);
        }

        // 30-second replay needs a plan, playback rights and a camera that is not a RING type.
        if (mPlanDays != 0 && mPlayBackAuthority && mSpotCamType != SPOTCAM_TYPE.SPOTCAM_RING && mSpotCamType != SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          m30pBtn.setVisibility(View.VISIBLE);
          m30pBtn.setImageResource(R.drawable.btn_30_s);
          m30pBtn.setEnabled(true);
        } else {
          m30pBtn.setImageResource(R.drawable.btn_30_s_a);
          m30pBtn.setEnabled(false);
        }

        // Without a plan or playback rights, the timeline and the time chooser go away; owners
        // then see the plan offers and, in portrait, the upgrade row.
        if (mPlanDays != 0 && mPlayBackAuthority) {
          mTimelineView.setVisibility(View.VISIBLE);
          mTimeChooser.setVisibility(View.VISIBLE);
          if (!mIsPhoneLandscape) {
            mVisualSearchBtn.setVisibility(View.VISIBLE);
          }
          if (!mIsPhoneLandscape) {
            mUpgradeR.setVisibility(View.GONE);
          }
        } else {
          mTimelineView.setVisibility(View.GONE);
          mTimeChooser.setVisibility(View.INVISIBLE);
          if (!mIsPhoneLandscape) {
            mVisualSearchBtn.setVisibility(View.INVISIBLE);
          }
          if (!mOwner) {
            if (!mIsPhoneLandscape) {
              mUpgradeR.setVisibility(View.GONE);
            }
            mMoreThanOneDay.setVisibility(View.GONE);
            mEnableOneDay.setVisibility(View.GONE);
          } else {
            if (!mIsPhoneLandscape) {
              mUpgradeR.setVisibility(View.VISIBLE);
            }
            mMoreThanOneDay.setVisibility(View.VISIBLE);
            mEnableOneDay.setVisibility(View.VISIBLE);
          }
        }

        mImgLinear.setVisibility(View.VISIBLE);
        mLayoutSeekBar.setVisibility(View.GONE);

        mTimelineLayout.setVisibility(View.VISIBLE);
        mBackToLiveButton.setVisibility(View.GONE);
        mNowLive.setVisibility(View.VISIBLE);

        mPlayBackAccelerator.setVisibility(View.GONE);
        mPlayBackDecelerator.setVisibility(View.GONE);
        mRtmpView.setStatus(1);

        // Non-idle live enables snapshots and two-way audio and asks for a live URL. An empty URL
        // is treated as a failure, which only closes the spinner.
        if (PLAY_MODE_IDLE != mPlayMode) {
          mSnapshotBtn.setEnabled(true);
          mSnapshotBtn.setImageResource(R.drawable.btn_shot);
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayEnable(true);
          mRingPlayImage.setVisibility(View.GONE);
          mRingPlayBtn.setVisibility(View.GONE);
          mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPI.TestAPICallback<String>() {
            @Override
            public void onComplete(String item) {
              if (!item.isEmpty()) {
                if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                  IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
                  cameraActivity.twowayInit();
                }

                mRtmpView.startRtmp(item);
                // Epoch seconds; the timeline cursor moves to now.
                mCurrentTime = Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis()/1000;

                mTimelineView.setCurrentTime(mCurrentTime);
                mTimelineView.updateUI(0, 0);
              } else {
                onFail();
              }
            }

            @Override
            public void onFail() {
              showProgressDialog(false);
            }
          });
        } else {
          // Idle mode shows the camera's still image and a play button instead of streaming, and
          // requests no URL.
          DBLog.d(TAG, "[switchPlayMode] mImageUrl: " + mImageUrl);
          mImageLoader.DisplayImage(mImageUrl, mRingPlayImage);
          mRingPlayImage.setVisibility(View.VISIBLE);
          mRingPlayBtn.setVisibility(View.VISIBLE);

          mCurrentTime = Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis() / 1000;

          mTimelineView.setCurrentTime(mCurrentTime);
          mTimelineView.updateUI(0, 0);
        }

        /* Reset counter after switching mode */
        mKeepAliveReplayCounter = 0;
        mKeepAliveLiveCounter = 0;

        break;
      // Fetches a fresh clip and streams it, with the seek bar in place of the timeline. When
      // there is no clip an info dialog opens, and the mode stays REPLAY_30S with nothing playing.
      case PLAY_MODE_REPLAY_30S: // 30-second replay
        mDisconnectedTime = 0;
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_REPLAY_30S ");
        mPlayMode = mode;
        showProgressDialog(true);

        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        mRtmpView.stopRtmp();
        DBLog.d(TAG, "[m30pBtn] mOwner = " + mOwner);

        // Cleared just before the check, so every entry fetches a new clip.
        mPlay30Path = null;
        mSeekbar.setProgress(0);

        if (mPlay30Path == null) {
          mSeekbar.setProgress(0);
          if (mOwner) {
            // Owners ask with the camera id only, viewers with the owner uid as well; the item is
            // returned directly rather than through a callback.
            mPlay30Path = mTestAPI.playback30RtmpUrl(mCid);
          } else {
            mPlay30Path = mTestAPI.playback30RtmpUrl(mUid, mCid);
          }
        }

        if (mPlay30Path != null) {
          DBLog.d(TAG, "[m30pBtn] mPlay30Path.getName() = " + mPlay30Path.getName());
          DBLog.d(TAG, "[m30pBtn] mPlay30Path.getDuringTime() = " + mPlay30Path.getDuringTime());
          DBLog.d(TAG, "[m30pBtn] mPlay30Path.getStreamUrl() = " + mPlay30Path.getStreamUrl());
          DBLog.d(TAG, "[m30pBtn] mPlay30Path.getStartTime() = " + mPlay30Path.getStartTime());
        }
        DBLog.d(TAG, "[m30pBtn] mSeekbar.getProgress()() = " + mSeekbar.getProgress());

        if (mPlay30Path == null) {
          showProgressDialog(false);
          mNoViDialog = (new AlertDialog.Builder(getActivity())).create();
          mNoViDialog.setTitle(getString(R.string.No_Video_Title_Playback));
          mNoViDialog.setCanceledOnTouchOutside(false);
          mNoViDialog.setMessage(getString(R.string.No_Video_Message_Info));
          mNoViDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
              getString(R.string.Btn_Click_To_Leave),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  mNoViDialog.dismiss();
                }
              });
          mNoViDialog.show();
          // Leaves the switch here, before the counter reset at the end of this branch.
          break;
        } else {
          mImgLinear.setVisibility(View.GONE);

          mSubscribeBtn.setVisibility(View.GONE);

          mTimelineLayout.setVisibility(View.GONE);
          mTimelineView.setVisibility(View.GONE);

          mLayoutSeekBar.setVisibility(View.VISIBLE);
          mPlayBtn.setImageResource(R.drawable.btn_stop);
          mTopDateText.setVisibility(View.VISIBLE);

          DBLog.d(TAG, "mScreenOrientation = " + mScreenOrientation);

          if (!mIsPhoneLandscape) {
            mLayoutSeekBar.setBackgroundColor(Color.BLACK);
            mLinearBottom.setBackgroundColor(Color.BLACK);
            mTopDateText.setBackgroundColor(Color.BLACK);
            mTopDateText.setTextColor(Color.WHITE);

            if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_EVA && mOwner) {
              DBLog.d(TAG, "mptzPanelopener GONE");
              mptzPanelopener.setVisibility(View.GONE);
            }
          } else {
            mLayoutSeekBar.setBackgroundColor(Color.TRANSPARENT);
            mLinearBottom.setBackgroundColor(Color.TRANSPARENT);
            mTopDateText.setBackgroundColor(Color.TRANSPARENT);
            mTopDateText.setTextColor(Color.BLACK);
            mShareBtn.setVisibility(View.GONE);
            mIsWorkingFlag = false;

            showUIForLandscape(false);
          }

          // Positions the server-side clip at its start before the stream opens.
          mTestAPI.playbackSecond(
              mPlay30Path.getName(),
              mPlay30Path.getStartTime(),
              mPlay30Path.getIsInDevice()
          );

          // The start time arrives in seconds and is stored in milliseconds to match
          // mRTMPCurrentTime.
          mPlay30StartTime = mPlay30Path.getStartTime() * 1000L;

          // The first three connected ticks leave the seek bar at 0.
          mSeekbarUpdateCount = 3;

          mRtmpView.setStatus(1);
          mRtmpView.startRtmp(mPlay30Path.getStreamUrl());
        }

        /* Reset counter after switching mode */
        mKeepAliveReplayCounter = 0;
        mKeepAliveLiveCounter = 0;

        break;
      // Requests a replay stream starting at mReplayTime (epoch seconds), shows that time at the
      // top, and keeps the last URL segment as mCameraHandle for speed control.
      case PLAY_MODE_REPLAY: // replay
        mDisconnectedTime = 0;
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_REPLAY ");
        mPlayMode = mode;
        showProgressDialog(true);
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_REPLAY stopRtmp");
        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        mRtmpView.stopRtmp();
        mRingPlayImage.setVisibility(View.GONE);
        mRingPlayBtn.setVisibility(View.GONE);

        if (!mOwner) {
          if (mSubcribe) {
            mSubscribeBtn.setText(getString(R.string.Btn_UnSubscribed));
          } else {
            mSubscribeBtn.setText(getString(R.string.Btn_Subscribed));
          }
          mSubscribeBtn.setVisibility(View.VISIBLE);
          if (!mIsPhoneLandscape) {
            mShareBtn.setImageResource(R.drawable.btn_share_a);
            mShareBtn.setEnabled(false);
          }
        } else {
          mSubscribeBtn.setVisibility(View.GONE);
          if (!mIsPhoneLandscape) {
            mShareBtn.setImageResource(R.drawable.btn_share);
            mShareBtn.setEnabled(true);
          }
        }

        if (!mIsPhoneLandscape) {
          mLinearBottom.setBackgroundColor(Color.parseColor("#EFEFEF"));
          mTopDateText.setBackgroundColor(Color.parseColor("#EFEFEF"));
          mTopDateText.setTextColor(Color.BLACK);

          if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_EVA && mOwner) {
            DBLog.d(TAG, "[switchPlayMode] mptzPanelopener VISIBLE");
            mptzPanelopener.setVisibility(View.VISIBLE);
          }
        } else {
          mLinearBottom.setBackgroundColor(Color.TRANSPARENT);
          mTopDateText.setBackgroundColor(Color.TRANSPARENT);
          mTopDateText.setTextColor(Color.BLACK);
          mShareBtn.setVisibility(View.GONE);
          mControlUIFlag = true;
          mIsWorkingFlag = true;
          showUIForLandscape(true);
        }

        if (mPlanDays != 0 && mPlayBackAuthority && mSpotCamType != SPOTCAM_TYPE.SPOTCAM_RING && mSpotCamType != SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          m30pBtn.setVisibility(View.VISIBLE);
          m30pBtn.setImageResource(R.drawable.btn_30_s);
          m30pBtn.setEnabled(true);
        } else {
          m30pBtn.setImageResource(R.drawable.btn_30_s_a);
          m30pBtn.setEnabled(false);
        }

        // Speed controls appear only for cloud plans, not for local recording, and they start at
        // normal speed.
        if (mPlanDays != 0 && mPlayBackAuthority) {
          mTimelineView.setVisibility(View.VISIBLE);
          if (!mIsLocalRecord) {
            mPlayBackAccelerator.setVisibility(View.VISIBLE);
            mPlayBackDecelerator.setVisibility(View.GONE);
          }
          mTimeChooser.setVisibility(View.VISIBLE);
          if (!mIsPhoneLandscape) {
            mVisualSearchBtn.setVisibility(View.VISIBLE);
          }
          if (!mIsPhoneLandscape) {
            mUpgradeR.setVisibility(View.GONE);
          }
        } else {
          mTimelineView.setVisibility(View.GONE);
          mPlayBackAccelerator.setVisibility(View.GONE);
          mPlayBackDecelerator.setVisibility(View.GONE);

          mTimeChooser.setVisibility(View.INVISIBLE);
          if (!mIsPhoneLandscape) {
            mVisualSearchBtn.setVisibility(View.INVISIBLE);
          }
          if (!mOwner) {
            if (!mIsPhoneLandscape) {
              mUpgradeR.setVisibility(View.GONE);
            }
            mMoreThanOneDay.setVisibility(View.GONE);
            mEnableOneDay.setVisibility(View.GONE);
          } else {
            if (!mIsPhoneLandscape) {
              mUpgradeR.setVisibility(View.VISIBLE);
            }
            mMoreThanOneDay.setVisibility(View.VISIBLE);
            mEnableOneDay.setVisibility(View.VISIBLE);
          }
        }

        mImgLinear.setVisibility(View.VISIBLE);
        mLayoutSeekBar.setVisibility(View.GONE);

        mTimelineLayout.setVisibility(View.VISIBLE);
        mBackToLiveButton.setVisibility(View.VISIBLE);
        mNowLive.setVisibility(View.GONE);

        mRtmpView.setStatus(1);

        // A null item is handled the same way as a failed request.
        mTestAPI.playbackRtmpUrl(mUid, mCid, mReplayTime, new TestAPI.TestAPICallback<PlaybackItem>(){
          @Override
          public void onComplete(PlaybackItem item) {
            if (item != null) {
              mDateFormat.setTimeZone(mTimeZone);

              String dateTime = mDateFormat.format(mReplayTime*1000);
              DBLog.d(TAG, "[mEventTimerTask] playbackRtmpUrl mReplayTime = " + dateTime);
              mTopDateText.setText(dateTime);

              mReplayUrl = item.getStreamUrl();
              mIsInDevice = item.getIsInDevice();

              // The camera handle is the last path segment of the stream URL
              String[] str = mReplayUrl.split("/");
              // For a URL ending in "/a/b/h1", the handle is "h1".
              mCameraHandle = str[str.length - 1];
              mRtmpView.startRtmp(mReplayUrl);
            } else {
              onFail();
            }
          }

          @Override
          public void onFail() {
            showProgressDialog(false);
          }
        });

        // Reset counter after switching mode
        mKeepAliveReplayCounter = 0;
        mKeepAliveLiveCounter = 0;
        // Speed goes back to level 0 for each new replay, matching the hidden decelerator.
        mPlayBackSpeedLevel = 0;

        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_REPLAY done");
        break;
      // Stops the stream and zeroes mRTMPCurrentTime, so the seek bar and the top date reset; the
      // layout stays as it was.
      case PLAY_MODE_STOP: // stop
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_STOP ");
        mPlayMode = mode;

        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        mRtmpView.stopRtmp();
        mRtmpView.setStatus(1);

        /* Reset counter after switching mode */
        mKeepAliveReplayCounter = 0;
        mKeepAliveLiveCounter = 0;
        // A zero time makes updateRtmpDateTime clear the top text.
        mRTMPCurrentTime = 0;
        break;
      // Lays out the offline screen with 30-second replay disabled, shows the camera status from
      // mAlive, and parks the timeline at the latest record or, with no records, at the current
      // time.
      case PLAY_MODE_OFFLINE: // offline
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_OFFLINE ");
        mPlayMode = mode;

        if (!mOwner) {
          if (mSubcribe) {
            mSubscribeBtn.setText(getString(R.string.Btn_UnSubscribed));
          } else {
            mSubscribeBtn.setText(getString(R.string.Btn_Subscribed));
          }
          mSubscribeBtn.setVisibility(View.VISIBLE);
          if (!mIsPhoneLandscape) {
            mShareBtn.setImageResource(R.drawable.btn_share_a);
            mShareBtn.setEnabled(false);
          }
        } else {
          mSubscribeBtn.setVisibility(View.GONE);
          if (!mIsPhoneLandscape) {
            mShareBtn.setImageResource(R.drawable.btn_share);
            mShareBtn.setEnabled(true);
          }
        }


        if (!mIsPhoneLandscape) {
          mLinearBottom.setBackgroundColor(Color.parseColor("#EFEFEF"));
          mTopDateText.setBackgroundColor(Color.parseColor("#EFEFEF"));
          mTopDateText.setTextColor(Color.BLACK);

          if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_EVA && mOwner) {
            DBLog.d(TAG, "[switchPlayMode] mptzPanelopener VISIBLE");
            mptzPanelopener.setVisibility(View.VISIBLE);
          }
        } else {
          mLinearBottom.setBackgroundColor(Color.TRANSPARENT);
          mTopDateText.setBackgroundColor(Color.TRANSPARENT);
          mTopDateText.setTextColor(Color.BLACK);
          mShareBtn.setVisibility(View.GONE);
          mControlUIFlag = true;
          mIsWorkingFlag = true;
          showUIForLandscape(true);
        }

        mImgLinear.setVisibility(View.VISIBLE);

        m30pBtn.setVisibility(View.VISIBLE);
        m30pBtn.setImageResource(R.drawable.btn_30_s_a);
        m30pBtn.setEnabled(false);

        mLayoutSeekBar.setVisibility(View.GONE);

        mTimelineLayout.setVisibility(View.VISIBLE);
        mTimelineView.setVisibility(View.VISIBLE);

        mBackToLiveButton.setVisibility(View.GONE);
        mNowLive.setVisibility(View.VISIBLE);
        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        mRtmpView.stopRtmp();
        showCameraStatusView();
        DBLog.d(TAG, "[switchPlayMode] isHasRecord = " + mTimelineView.isHasRecord());
        if (mTimelineView.isHasRecord()) {
          mTimelineView.setCurrentTime(mTimelineView.getLatestRecordTime());
        } else {
          mTimelineView.setToCurrentTime();
        }
        mTimelineView.updateUI(0, 0);
        mRingPlayImage.setVisibility(View.GONE);
        mRingPlayBtn.setVisibility(View.GONE);

        /* Reset counter after switching mode */
        mKeepAliveReplayCounter = 0;
        mKeepAliveLiveCounter = 0;
        break;

      case PLAY_MODE_UNDEFINED:
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_UNDEFINED ");
        break;
      default:
        break;
    }
  }

	/**
	 * Advances each armed arrow by one step per call, which is one checker tick. Step 1 shows the
	 * arrow and label with frame 1, steps 3 and 5 swap frames, and step 7 hides both and disarms.
	 * An arrow therefore runs about 3.5 s, and a new onPTZEvent restarts it at 0.
	 */
	private void showPTZMovingArrow()
	{
		// add for arrow icon direction animation [START]
		/* Animation */
		if (downArrowStep >= 0) {
			downArrowStep++;
			if (downArrowStep == 7) {
				downArrowStep = -1;
				mDownArrowImage.setVisibility(View.GONE);
				mDownAngleText.setVisibility(View.GONE);
			} else {
				if (downArrowStep == 1) {
					mDownArrowImage.setVisibility(View.VISIBLE);
					mDownAngleText.setVisibility(View.VISIBLE);
					mDownArrowImage.setImageResource(R.drawable.down_arrow_1);
				} else if (downArrowStep == 3) {
					mDownArrowImage.setImageResource(R.drawable.down_arrow_2);
				} else if (downArrowStep == 5) {
					mDownArrowImage.setImageResource(R.drawable.down_arrow_3);
				}
			}
		}

		if (upArrowStep >= 0) {
			upArrowStep++;
			if (upArrowStep == 7) {
				upArrowStep = -1;
				mUpArrowImage.setVisibility(View.GONE);
				mUpAngleText.setVisibility(View.GONE);
			} else {
				if (upArrowStep == 1) {
					mUpArrowImage.setVisibility(View.VISIBLE);
					mUpAngleText.setVisibility(View.VISIBLE);
					mUpArrowImage.setImageResource(R.drawable.up_arrow_1);
				} else if (upArrowStep == 3) {
					mUpArrowImage.setImageResource(R.drawable.up_arrow_2);
				} else if (upArrowStep == 5) {
					mUpArrowImage.setImageResource(R.drawable.up_arrow_3);
				}
			}
		}

		if (rightarrow >= 0) {
			rightarrow++;
			if (rightarrow == 7) {
				rightarrow = -1;
				mRightArrowImage.setVisibility(View.GONE);
				mRightAngleText.setVisibility(View.GONE);
			} else {
				if (rightarrow == 1) {
					mRightArrowImage.setVisibility(View.VISIBLE);
					mRightAngleText.setVisibility(View.VISIBLE);
					mRightArrowImage.setImageResource(R.drawable.right_arrow_1);
				} else if (rightarrow == 3) {
					mRightArrowImage.setImageResource(R.drawable.right_arrow_2);
				} else if (rightarrow == 5) {
					mRightArrowImage.setImageResource(R.drawable.right_arrow_3);
				}
			}
		}

		if (leftarrow >= 0) {
			leftarrow++;
			if (leftarrow == 7) {
				leftarrow = -1;
				mLeftArrowImage.setVisibility(View.GONE);
				mLeftAngleText.setVisibility(View.GONE);
			} else {
				if (leftarrow == 1) {
					mLeftArrowImage.setVisibility(View.VISIBLE);
					mLeftAngleText.setVisibility(View.VISIBLE);
					mLeftArrowImage.setImageResource(R.drawable.left_arrow_1);
				} else if (leftarrow == 3) {
					mLeftArrowImage.setImageResource(R.drawable.left_arrow_2);
				} else if (leftarrow == 5) {
					mLeftArrowImage.setImageResource(R.drawable.left_arrow_3);
				}
			}
		}
		// add for arrow icon direction animation [END]
	}
	
	/**
	 * Rechecks the counter because a live, 30-second or replay switch may have reset it after the
	 * message was posted; below the limit the spinner is shown instead. The flag stops the dialog
	 * from stacking.
	 */
	private void showDisconnectedDialog()
	{
		if(!mIsShowDisconnectedDialog) {
			DBLog.d(TAG, "mDisconnectedTime:" + mDisconnectedTime);
			if(mDisconnectedTime > DISCONNECTED_TIME_MAX) {
				showProgressDialog(false);
				mDisconnectedDialog.show();
				mIsShowDisconnectedDialog = true;
			} else {
				showProgressDialog(true);
			}
		}
	}
	
    /**
     * Writes the stream time, formatted in mTimeZone, to the top text, and only while that text is
     * visible. A 0 time, as after STOP, clears it.
     */
    private void updateRtmpDateTime()
    {
    	if(mTopDateText.getVisibility()== View.VISIBLE)
    	{
    		if(mRTMPCurrentTime > 0)
    		{		   
	        mDateFormat.setTimeZone(mTimeZone);
	        String str_spotcam_time = mDateFormat.format(mRTMPCurrentTime);
	        mTopDateText.setText(str_spotcam_time);
    		}
    		else
    		{
    			 mTopDateText.setText(null);
    		}
    	}
    }



	/**
	 * Acts only in the landscape layout and while mControlUIFlag is set. true shows the button row
	 * and the timeline; false hides them with INVISIBLE, so the layout keeps their space.
	 */
	private void showUIForLandscape(boolean arrowAction)
	{
		// control UI is hide or not
		if(!mControlUIFlag)
		{
			return;
		}

		if(mIsPhoneLandscape){

			if(arrowAction)
			{
				if(!mImgLinear.isShown())
				{
					mImgLinear.setVisibility(View.VISIBLE);
				}

				if(!mTimelineLayout.isShown())
				{
					mTimelineLayout.setVisibility(View.VISIBLE);
				}

				if(!mTimelineView.isShown())
				{
					mTimelineView.setVisibility(View.VISIBLE);
				}
				mIsUIHideFlag = false;
			}
			else
			{
				mImgLinear.setVisibility(View.INVISIBLE);
				mTimelineLayout.setVisibility(View.INVISIBLE);
				mTimelineView.setVisibility(View.INVISIBLE);
				mIsUIHideFlag = true;
			}

		}

	}
	
	/**
	 * A touch on the stream counts as interaction and brings the landscape controls back.
	 */
	@Override
	public void onTouchEvent()
	{		
		mIsWorkingFlag = true;
		showUIForLandscape(true);
	}
	
	/**
	 * Handles PTZ gestures for owners only. It arms the matching arrow animation with the angle as
	 * its label and sends the command with the angle as the step. Commands other than the four
	 * directions are still sent.
	 */
	@Override
	public void onPTZEvent(String command, String angle) {
		DBLog.d(TAG, "[onPTZEvent] - command = " + command);
		DBLog.d(TAG, "[onPTZEvent] - angle = " + angle);

		if (mOwner) {
			if (command.equals("up")) {
				upArrowStep = 0;
				mUpAngleText.setText(angle+"\u00b0");
			}

			if (command.equals("down")) {
				downArrowStep = 0;
				mDownAngleText.setText(angle+"\u00b0");
			}

			if (command.equals("left")) {
				leftarrow = 0;
				mLeftAngleText.setText(angle+"\u00b0");
			}

			if (command.equals("right")) {
				rightarrow = 0;
				mRightAngleText.setText(angle+"\u00b0");
			}
			mTestAPI.setPTZ(mCid, mUid, command, angle, new TestAPI.TestAPICallback<Boolean>(){
				@Override
				public void onComplete(Boolean result)
				{
					DBLog.d("testApi.setPTZ", "onComplete " + result);
				}

				@Override
				public void onFail()
				{
					DBLog.d("testApi.setPTZ", "onFail");
				}
			});

		}
	}

	/**
	 * Picks the mode when a timeline drag ends; the event codes follow the log labels. Codes 4 (no
	 * record) and 3 (record end) go live (unless the mode is IDLE) or offline, depending on
	 * mAlive. Codes 1 and 2 replay from replayTime, and 5 loads older items. Every mode change is
	 * posted through mHandler.
	 */
	@Override
	public void onTimelineMoveEvent(int event, long replayTime, boolean isMoving) {
		DBLog.d(TAG, "[onTimelineMoveEvent] isMoving " + isMoving);

		// While the drag continues nothing below runs, and the checker pauses its stream checks.
		mIsTimelineMoving = isMoving;

		if (!mIsTimelineMoving) {
			switch (event) {
			case 4:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_NO_RECORD");
				if (mAlive == 1) {
					if (mPlayMode != PLAY_MODE_IDLE)
						mHandler.sendMessage(mHandler.obtainMessage(
								PLAY_MODE_LIVE, mToken));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(
							PLAY_MODE_OFFLINE, mToken));
				}
				break;
			case 1:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_RECORD_BETWEEN");
				mReplayTime = replayTime;
				DBLog.d(TAG, "[onTimelineMoveEvent] mReplayTime "
						+ mReplayTime);
				mHandler.sendMessage(mHandler.obtainMessage(
						PLAY_MODE_REPLAY, mToken));
				break;
			case 2:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_RECORD_START");
				mReplayTime = replayTime;
				DBLog.d(TAG, "[onTimelineMoveEvent] mReplayTime "
						+ mReplayTime);
				mHandler.sendMessage(mHandler.obtainMessage(
						PLAY_MODE_REPLAY, mToken));
				break;
			case 3:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_RECORD_END");
				if (mAlive == 1) {
					if (mPlayMode != PLAY_MODE_IDLE)
						mHandler.sendMessage(mHandler.obtainMessage(
								PLAY_MODE_LIVE, mToken));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(
							PLAY_MODE_OFFLINE, mToken));
				}
				break;
			case 5:
				// load the preceding 12 hours, not earlier than the cloud plan allows
				if (mLoadRecordStartTime >= Calendar.getInstance()
						.getTimeInMillis() / 1000 - mCloudPlanTimeOffset) {
					// With a 1-day plan, the first load after initEventList covers 24 to 12 hours
					// ago. The next request would start 36 hours back, so it is clamped to the
					// plan boundary; once the start sits at that boundary, later requests add
					// nothing new.
					long loadRecordEndTime = mLoadRecordStartTime;
					mLoadRecordStartTime = mLoadRecordStartTime - 43200;
					if (mLoadRecordStartTime < Calendar.getInstance()
							.getTimeInMillis()
							/ 1000
							- mCloudPlanTimeOffset) {
						mLoadRecordStartTime = Calendar.getInstance()
								.getTimeInMillis()
								/ 1000
								- mCloudPlanTimeOffset;
					}
					needUpdateRecordAndEvent(mLoadRecordStartTime,
							loadRecordEndTime);
					mTimelineView.setLoadRecordStartTime(mLoadRecordStartTime);
				}
				break;
			}
		}
	}

	/**
	 * Starts playback once the timeline exists. RING types are forced to IDLE, then switchPlayMode
	 * applies mPlayMode. Portrait does this on every call; landscape does it only once per created
	 * view.
	 */
	@Override
	public void onTimelineViewCreated() {
		if (!mIsPhoneLandscape) {

			DBLog.d(TAG, "[onTimelineViewCreated] Phone Portrait");

			if ((mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING)
					|| (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO))
				mPlayMode = PLAY_MODE_IDLE;
			switchPlayMode(mPlayMode);
		} else {
			DBLog.d(TAG, "[onTimelineViewCreated] Phone Landscape");

			if (!mIsLandscapeTimelineRuned) {
				mIsLandscapeTimelineRuned = true;
				if ((mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING)
						|| (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO))
					mPlayMode = PLAY_MODE_IDLE;
				switchPlayMode(mPlayMode);
			}
		}

	}

	/**
	 * Loads events and records between startTime and endTime (epoch seconds) into the timeline. It
	 * raises the spinner and the three load flags first; each callback clears its own flag, and
	 * the checker finishes the handshake. If either request fails, the user is sent back to the
	 * login page.
	 */
	@Override
	public void needUpdateRecordAndEvent(long startTime, long endTime) {
		// Oldest second the plan allows, such as now minus 604800 for 7 days. The (int) cast
		// applies to the current second before the subtraction.
		final long planStartTime = (int) (Calendar.getInstance()
				.getTimeInMillis() / 1000) - mCloudPlanTimeOffset;

		DBLog.d(TAG, "[needUpdateRecordAndEvent] startTime = " + startTime);
		DBLog.d(TAG, "[needUpdateRecordAndEvent] startTime = "
				+ mSimpleDateFormat.format(new Date(
						startTime * 1000)));

		DBLog.d(TAG, "[needUpdateRecordAndEvent] endTime = " + endTime);
		DBLog.d(TAG, "[needUpdateRecordAndEvent] endTime = "
				+ mSimpleDateFormat.format(new Date(
						endTime * 1000)));

		mHandler.sendMessage(mHandler.obtainMessage(ACTION_SHOW_PROGRESS_DIALOG_YES,
				mToken));

		// All three flags are set before either request starts, so the checker cannot finish the
		// load early.
		mIsLoadNewRecordAndEvent = true;
		mIsEventUpdating = true;
		mIsRecordUpdating = true;

		mTestAPI.listCameraEvents(mCid, mUid, startTime, endTime, new TestAPI.TestAPICallback<ArrayList<EventListItem>>() {
			@Override
			public void onComplete(ArrayList<EventListItem> result) {
				DBLog.d(TAG, "[Event] listCameraEvents Event Size = "
						+ result.size());
				if (!result.isEmpty()) {
					long motionTime = 0;
					long soundTime = 0;
					long doorbellTime = 0;
					long coverRemovedTime = 0;
					long onDemandTime = 0;
					Calendar c;

					// events of one type closer than 60 seconds to the last shown one are skipped
					for (EventListItem each : result) {
						// Events older than the plan window are skipped; getSec holds epoch
						// seconds as text.
						if (planStartTime > Integer.valueOf(each.getSec()))
							continue;

						c = Calendar.getInstance(mTimeZone,
								Locale.getDefault());
						c.setTimeInMillis(Long.valueOf(each.getSec()) * 1000);
						// Type 0 example: events at seconds 100, 130 and 170 draw markers at 100
						// and 170, because 130 is only 30 s after the last drawn marker. Types 1,
						// 19, 18 and 22 follow the same rule with timeline types 2, 8, 9 and 10.
						if (each.getEventType() == 0) {
							if (motionTime == 0) {
								motionTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										1);
							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - motionTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													1);
									motionTime = tmpTime;
								}
							}
						} else if (each.getEventType() == 1) {
							if (soundTime == 0) {
								soundTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										2);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - soundTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													2);
									soundTime = tmpTime;
								}
							}
						}

						else if (each.getEventType() == 19) {
							if (doorbellTime == 0) {
								doorbellTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										8);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - doorbellTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													8);
									doorbellTime = tmpTime;
								}
							}
						} else if (each.getEventType() == 18) {
							if (coverRemovedTime == 0) {
								coverRemovedTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										9);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - coverRemovedTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													9);
									coverRemovedTime = tmpTime;
								}
							}
						}else if (each.getEventType() == 22) {
							if (onDemandTime == 0) {
								onDemandTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										10);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - onDemandTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													10);
									onDemandTime = tmpTime;
								}
							}
						}
					}

					// The timeline sorts once, after all adds.
					mTimelineView.sortEvent();
					mTimelineView.updateUI(0, 0);
				}
				// Cleared even for an empty list, so the checker can finish the load.
				mIsEventUpdating = false;
			}

			@Override
			public void onFail() {
				mHandler.sendMessage(mHandler.obtainMessage(
						ACTION_BACK_TO_LOGINPAGE, mToken));
			}
			
		});
		
		mTestAPI.listCameraRecordsDuration(mCid, mUid, startTime, endTime, new TestAPI.TestAPICallback<ArrayList<RecordListItem>>(){
			@Override
			public void onComplete(ArrayList<RecordListItem> result)
			{
				DBLog.d(TAG,"[needUpdateRecordAndEvent] listCameraRecordsDuration Record Size = " + result.size());
				if (!result.isEmpty()) {
					// add record to timeline [START]
					for (int i = 0; i < result.size(); i++) {
						DBLog.d(TAG,
								"[needUpdateRecordAndEvent] result.get(i).getStart() = "
										+ result.get(i).getStart());
						DBLog.d(TAG,
								"[needUpdateRecordAndEvent] result.get(i).getEnd() = "
										+ result.get(i).getEnd());

						// Records that end before the plan window are dropped. A record that
						// starts before the window is drawn from planStartTime but keeps its full
						// length: with the boundary at 1000 and a record from 900000 to 1100000
						// ms, the span starts at 1000 and lasts 200 s.
						if (planStartTime > result.get(i).getEnd() / 1000) {
							continue;
						}

						if (planStartTime > result.get(i).getStart() / 1000) {
							DBLog.d(TAG,
									"[needUpdateRecordAndEvent] 2 = "
											+ (result.get(i).getEnd() - result
													.get(i).getStart()) / 1000);
							mTimelineView.addEvent(
									planStartTime,
									(result.get(i).getEnd() - result.get(i)
											.getStart()) / 1000,
									7);
						} else {
							DBLog.d(TAG,
									"[needUpdateRecordAndEvent] 3 = "
											+ (result.get(i).getStart() / 1000));
							DBLog.d(TAG,
									"[needUpdateRecordAndEvent] 3 = "
											+ (result.get(i).getEnd() - result
													.get(i).getStart()) / 1000);
							mTimelineView
									.addEvent(
											result.get(i).getStart() / 1000,
											(result.get(i).getEnd() - result
													.get(i).getStart()) / 1000,
											7);
						}
					}

					mTimelineView.sortRecord();
					mTimelineView.updateUI(0, 0);
				}
				
				mIsRecordUpdating = false;
				
			}
			
			@Override
			public void onFail(){
				mHandler.sendMessage(mHandler.obtainMessage(ACTION_BACK_TO_LOGINPAGE, mToken));
			}
			
		});
	}

	/**
	 * Like needUpdateRecordAndEvent but for a range the timeline chooses: no load flags are set
	 * and failures are only logged. The spinner goes up only when mScore or mSpeed is nonzero;
	 * nothing here closes it, and the checker's refresh does.
	 */
	@Override
	public void addEventListByStartAndEnd(long start, long end, final float mScore, final float mSpeed) {
		Calendar mCalendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
		// The cutoff is now minus mPlanDays whole days; 2 days give now minus 172800.
		long planCutoffSec = (int)(mCalendar.getTimeInMillis() / 1000) - mPlanDays * 24 * 3600;

		DBLog.d(TAG, "[addEventListByStartAndEnd] start = " + mSimpleDateFormat.format(new Date(start * 1000L)));
		DBLog.d(TAG, "[addEventListByStartAndEnd] end = " + mSimpleDateFormat.format(new Date(end * 1000L)));
		DBLog.d(TAG, "[addEventListByStartAndEnd] planCutoffSec = " + mSimpleDateFormat.format(new Date(planCutoffSec * 1000L)));

		// Shown on the UI thread through runOnUiThread.
		if(mScore != 0 || mSpeed != 0){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(true);
				}
			});
		}

		mTestAPI.listCameraEvents(mCid, mUid, start, end, new TestAPI.TestAPICallback<ArrayList<EventListItem>>() {
			@Override
			public void onComplete(ArrayList<EventListItem> mEventList) {
				DBLog.d(TAG, "[Event] listCameraEvents Event Size = " + mEventList.size());
				DBLog.d(TAG, "[Event] listCameraEvents start = " + start);
				DBLog.d(TAG, "[Event] listCameraEvents end = " + end);

				if (!mEventList.isEmpty()) {
					// The event callback stops if the fragment has lost its activity.
					if(getActivity() == null) {
						return;
					}

					// Last marked time per event type; at most one marker per minute and type
					long lastMotionSec = 0;
					long lastOnDemandSec = 0;
					long lastCoverRemovedSec = 0;
					long lastSoundSec = 0;
					long lastDoorbellSec = 0;
					
					for (EventListItem mEvent : mEventList) {
						// Events older than the cutoff are skipped.
						if(planCutoffSec > Integer.valueOf(mEvent.getSec())) {
							continue;
						}
						
						Calendar mCalendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
						mCalendar.setTimeInMillis(Long.valueOf(mEvent.getSec()) * 1000);

						if (mEvent.getEventType() == 0) {
							if (lastMotionSec == 0) {
								lastMotionSec = Long.parseLong(mEvent.getSec());
								mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 1);
							} else {
								long loop = Long.parseLong(mEvent.getSec());
								if (loop - lastMotionSec > 60) {
									lastMotionSec = loop;
									mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 1);
								}
							}
						} else if (mEvent.getEventType() == 1) {
							if (lastSoundSec == 0) {
								lastSoundSec = Long.parseLong(mEvent.getSec());
								mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 2);
							} else {
								long loop = Long.parseLong(mEvent.getSec());
								if (loop - lastSoundSec > 60) {
									lastSoundSec = loop;
									mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 2);
								}
							}

                           } else if (mEvent.getEventType() == 19) {
                               if (lastDoorbellSec == 0) {
                                   lastDoorbellSec = Long.parseLong(mEvent.getSec());
                                   mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 8);
                               } else {
                                   long loop = Long.parseLong(mEvent.getSec());
                                   if (loop - lastDoorbellSec > 60) {
                                       lastDoorbellSec = loop;
                                       mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 8);
                                   }
                               }
                           } else if (mEvent.getEventType() == 18) {
                               if (lastCoverRemovedSec == 0) {
                                   lastCoverRemovedSec = Long.parseLong(mEvent.getSec());
                                   mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 9);
                               } else {
                                   long loop = Long.parseLong(mEvent.getSec());
                                   if (loop - lastCoverRemovedSec > 60) {
                                       lastCoverRemovedSec = loop;
                                       mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 9);
                                   }
                               }
                           } else if (mEvent.getEventType() == 22) {
                               if (lastOnDemandSec == 0) {
                                   lastOnDemandSec = Long.parseLong(mEvent.getSec());
                                   mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 10);
                               } else {
                                   long loop = Long.parseLong(mEvent.getSec());
                                   if (loop - lastOnDemandSec > 60) {
                                       lastOnDemandSec = loop;
                                       mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 10);
                                   }
                               }
                           }
					}
					mTimelineView.sortEvent();
					mTimelineView.updateUI(0.0F, 0.0F);
				}
			}

			@Override
			public void onFail() {
				DBLog.d(TAG, "[addEventListByStartAndEnd] listCameraEvents failed");
			}
		});



		mTestAPI.listCameraRecordsDuration(mCid, mUid, start, end, new TestAPI.TestAPICallback<ArrayList<RecordListItem>>() {
			@Override
			public void onComplete(ArrayList<RecordListItem> mList) {
				DBLog.d(TAG, "[Event] listCameraEvents Record Size = " + mList.size());
				DBLog.d(TAG, "[Event] listCameraEvents start = " + start);
				DBLog.d(TAG, "[Event] listCameraEvents end = " + end);
				DBLog.d(TAG, "[Event] listCameraEvents planCutoffSec = " + planCutoffSec);

				if (!mList.isEmpty()) {
					for (int i = 0 ; i < mList.size() ; i++) {

						if(planCutoffSec > mList.get(i).getEnd() / 1000) {
							continue;
						}

						if(planCutoffSec <= mList.get(i).getStart() / 1000) {
							mTimelineView.addEvent(mList.get(i).getStart() / 1000, (mList.get(i).getEnd() - mList.get(i).getStart()) / 1000, 7);
						} else {
							mTimelineView.addEvent(planCutoffSec, (mList.get(i).getEnd() - mList.get(i).getStart()) / 1000, 7);
						}
					}
				}

				// Sorting and redrawing run even when the list is empty.
				mTimelineView.sortRecord();
				mTimelineView.updateUI(0.0F, 0.0F);
			}

			@Override
			public void onFail() {
			}

		});
	}

	/**
	 * Lets the timeline report interaction: true shows the landscape controls, and false hides
	 * them at once.
	 */
	@Override
	public void setWorkingFlag(boolean flag) {
		mIsWorkingFlag = flag;

		showUIForLandscape(mIsWorkingFlag);
	}

	/**
	 * abs(-2.5) gives 2.5, and 0 stays 0.
	 */
	protected double abs(double value) {
		return (value <= 0.0 ? 0.0 - value : value);
	}

	/**
	 * Asks for normal or time-lapse export. If neither radio button is checked, OK just closes the
	 * dialog.
	 */
	private void showExportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(builder.getContext());
		final View mMakeFilmLayout = inflater.inflate(R.layout.select_make_film_dialog, null);

		builder.setView(mMakeFilmLayout);

		final RadioButton mNormalButton = (RadioButton)mMakeFilmLayout.findViewById(R.id.makefilm_selection_normal);
		final RadioButton mTimeLapseButton = (RadioButton)mMakeFilmLayout.findViewById(R.id.makefilm_selection_timelapse);

		builder.setPositiveButton(getString(R.string.Make_Film_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mNormalButton.isChecked())
					showMakeNormalVideoDialog();
				else if (mTimeLapseButton.isChecked())
					showMakeTimelapseVideoDialog();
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
	 * Passes true for the cloud flag only when the raw plan is 0. The chosen start and duration,
	 * in milliseconds, become an export from start to start + duration. SUCCESS and NODATA each
	 * get their own toast; any other status or unreadable JSON gets the failure toast.
	 */
	private void showMakeNormalVideoDialog() {
		boolean mSupportCloud = (mRealPlanDays == 0 ? true : false );
		MakeNormalVideoDialog mNormalVideoDialog = new MakeNormalVideoDialog(getActivity(), Calendar.getInstance().getTimeInMillis(), mSupportCloud);
		mNormalVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNormalVideoDialog.setMakeNormalVideoDialogListener(new MakeNormalVideoDialog.MakeNormalVideoDialogListener() {
			@Override
			public void dialogTimeValue(long mStartTimeMillis, long mDurationMillis) {
				mTestAPI.setTimeLineExport(mUid, mCid, mStartTimeMillis, mStartTimeMillis + mDurationMillis, new TestAPI.TestAPICancelCallback<JSONObject>() {
					@Override
					public void onComplete(JSONObject mObject) {
						try {
							if (mObject.getString("Status").equals("SUCCESS")){
								Toast.makeText(getActivity(), getString(R.string.Message_Export_Progress), Toast.LENGTH_LONG).show();
							} else if (mObject.getString("Status").equals("NODATA")) {
								Toast.makeText(getActivity(), getString(R.string.Message_Export_No_Data), Toast.LENGTH_LONG).show();
							} else {
								onFail(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFail(false);
						}
					}
					@Override
					public void onFail(boolean mCanceled) {
						Toast.makeText(getActivity(), getString(R.string.Message_Export_Failure), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		mNormalVideoDialog.show();
	}
	/**
	 * Time-lapse export needs an end after the start and at least 120 s between them. A 90-second
	 * range shows the invalid-range alert without calling the server.
	 */
	private void showMakeTimelapseVideoDialog() {
		MakeTimelapseVideoDialog mTimeLapseVideoDialog = new MakeTimelapseVideoDialog(getActivity(), Calendar.getInstance().getTimeInMillis(), mPlanDays);
		mTimeLapseVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTimeLapseVideoDialog.setMakeTimeLapseVideoDialogListener(new MakeTimelapseVideoDialog.MakeTimeLapseVideoDialogListener() {
			@Override
			public void dialogTimeValue(long mStartTimeMillis, long mEndTimeMillis, long mDurationInMin) {
				// The span is checked in whole seconds, so 119999 ms counts as 119 s and is
				// rejected.
				if(mEndTimeMillis > mStartTimeMillis && ((mEndTimeMillis - mStartTimeMillis) / 1000) >= 120) {
					mTestAPI.setTimeLapseExport(mUid, mCid, mStartTimeMillis, mEndTimeMillis, mDurationInMin, new TestAPI.TestAPICancelCallback<JSONObject>() {
						@Override
						public void onComplete(JSONObject mObject) {
							try {
								if (mObject.getString("Status").equals("SUCCESS")){
									Toast.makeText(getActivity(), getString(R.string.Message_Export_Progress), Toast.LENGTH_LONG).show();
								} else if (mObject.getString("Status").equals("NODATA")) {
									Toast.makeText(getActivity(), getString(R.string.Message_Export_No_Data), Toast.LENGTH_LONG).show();
								} else {
									onFail(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFail(false);
							}
						}
						@Override
						public void onFail(boolean mCanceled) {
							Toast.makeText(getActivity(), getString(R.string.Message_Export_Failure), Toast.LENGTH_LONG).show();
						}
					});
				} else {
					AlertDialog.Builder mAlertDialog;

					mAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.Message_Export_TimeRange_NotValid));
					mAlertDialog.setNegativeButton(getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					mAlertDialog.create().show();
				}
			}
		});
		mTimeLapseVideoDialog.show();
	}

	/**
	 * Opens the film list with this camera's ids and the number of cameras in the application's
	 * list.
	 */
	private void goToMyFilm(){
		Intent mIntent = new Intent(getActivity(), MyFilmActivity.class);
		mIntent.putExtra("uid", mUid);
		mIntent.putExtra("cid", mCid);
		mIntent.putExtra("cams", mGlobalApplication.getSpotCamDataList().size());
		startActivity(mIntent);
	}
}
