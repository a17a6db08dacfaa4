package com.zendelix.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.PresetView;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Fragment showing a camera stream, acting as callback for the timeline view, the RTMP surface
 * view and the RTMP status text view. UI changes are sent as messages to mHandler.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {
    private static String TAG = "GoLiveFragment";

    /**
     * These ACTION codes share the msg.what space in mHandler with PLAY_MODE_LIVE to
     * PLAY_MODE_OFFLINE (1 to 5). A new action code must not reuse 1 to 5, or it would be
     * dispatched as a play-mode switch.
     */
    private static final int ACTION_SHOW_DISCONNECTED_DIALOG = 9;
    private static final int ACTION_SHOW_LANDSCAPE_UI = 8;
    private static final int ACTION_SHOW_PTZ_MOVING_ARROW = 7;
    private static final int ACTION_UPDATE_RTMP_TIME = 10;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_YES = 11;
    private static final int ACTION_SHOW_PROGRESS_DIALOG_NO = 12;
    private static final int ACTION_BACK_TO_LOGINPAGE = 13;

    private static final int KEEP_ALIVE_LIVE_TIME_INTERVAL = 60 * 1000;
    private static final int KEEP_ALIVE_LIVE_TIME_COUNT = 10;
    private static final int KEEP_ALIVE_REPLAY_TIME_INTERVAL = 20 * 1000;
    private static final int KEEP_ALIVE_REPLAY_30S_TIME_INTERVAL = 15 * 1000;
    private static final int KEEP_ALIVE_REPLAY_TIME_COUNT = 30;
    private static final int UPDATE_EVENT_TIME_INTERVAL = 60 * 1000;
    private static final int UPDATE_RECORD_TIME_INTERVAL = 3 * 60 * 1000;
    private static final int UPDATE_LOAD_TIME_INTERVAL = 43200;
    private static final int EVENT_CHECKER_TIME_INTERVAL = 500;
    private static final int EVENT_CHECKER_TIME_DELAY = 1000;
    private static final int TIMELINE_UPDATE_TIME_INTERVAL = 60 * 1000;
    private static final int LANDSCAPE_UI_DISAPPEAR_TIME_MAX = 5000;
    private static final int DISCONNECTED_TIME_MAX = 15 * 1000;

    public static final int PLAY_MODE_LIVE = 1;
    public static final int PLAY_MODE_REPLAY_30S = 2;
    public static final int PLAY_MODE_REPLAY = 3;
    public static final int PLAY_MODE_STOP = 4;
    public static final int PLAY_MODE_OFFLINE = 5;
    public static final int PLAY_MODE_UNDEFINED = 6;
    public static final int PLAY_MODE_IDLE = 7;

    private static final int RTMP_UNDEFINED = 0;
    private static final int RTMP_CONNECTED = 1;
    private static final int RTMP_DISCONNECTED = 2;

    /**
     * Static flags are shared by every instance of this fragment and outlive it, so a recreated
     * fragment starts with whatever values the last one left.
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

    private Button mGoLiver;
    private Button mNowLive;
    private Button mEnableOneDay;
    private Button mMoreThanOneDay;
    private Button mSubscribeBtn;
    private Button mRingPlayBtn;
    private ImageView mRingPlayImage;
    private Button mPlayBackAccelerator;
    private Button mPlayBackDecelerator;

    private LinearLayout limg1;
    private LinearLayout limg2;
    private LinearLayout limg3;
    private LinearLayout limg4;

    private PresetView mPreset_1;
    private PresetView mPreset_2;
    private PresetView mPreset_3;
    private PresetView mPreset_4;

    private ImageView mupimage;
    private TextView mtopext;
    private ImageView mrightimage;
    private TextView mrightext;
    private ImageView mbottomage;
    private TextView mbottomext;
    private ImageView mleftimage;
    private TextView mleftext;

    private int mPlayMode = PLAY_MODE_LIVE;
    private int mRtmpState = RTMP_UNDEFINED;

    private int mKeepAliveLiveTime = 0;
    private int mKeepAliveLiveCounter = 0;
    private int mKeepAliveReplayTime = 0;
    private int mKeepAliveReplayCounter = 0;
    private int mKeepAliveReplay30sTime = 0;
    private int mUpdateEventTime = 0;
    private int mUpdateRecordTime = 0;
    private int mKeepAliveLiveTimeInterval = 0;
    private int mKeepAliveReplayTimeInterval = 0;
    private int mKeepAliveReplay30sTimeInterval = 0;
    private int mTimelineUpdateTime = 0;
    private boolean mIsTimelineMoving = false;
    private int mLandscapeUIDisappearTime = 0;
    private boolean mIsLoadNewRecordAndEvent = false;
    private boolean mIsEventUpdating = false;
    private boolean mIsRecordUpdating = false;
    private boolean mIsFirstLoadRecordAndEvent = true;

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
     * mPlayBackSpeedLevelNum must match the length of mPlayBackSpeed (4 entries: 0, 2, 4, 8);
     * change both together.
     */
    private int mPlayBackSpeedLevel;
    private int mPlayBackSpeedLevelNum = 4;
    private int[] mPlayBackSpeed = {0, 2, 4, 8};

    private String mReplayUrl = "";
    private long mReplayTime = 0;
    private int mIsInDevice = 0;

    private PlaybackItem mPlay30Path = null;
    private long mPlay30StartTime = -1;

    private boolean isSeekbarTouch = false;
    private int mSeekbarUpdateCount = 0;

    private static final int UPDATE_FAILED = -2;
    private static final int UPDATE_REQUEST_FAILED = -1;
    private static final int UPDATE_STEP_00_TO_33 = 0;
    private static final int UPDATE_STEP_33_TO_66 = 33;
    private static final int UPDATE_STEP_66_TO_99 = 66;
    private static final int UPDATE_STEP_99_TO_100 = 99;
    private static final int UPDATE_STEP_COMPLETE = 100;
    private static final int UPDATE_STEP_NOTHING = -100;

    /**
     * Values are in milliseconds: 180 * 1000 is 3 minutes and 300 * 1000 is 5 minutes, so the four
     * stages add up to 960000 ms, or 16 minutes.
     */
    private static final int UPDATE_TIME_00_TO_33 = 180 * 1000;
    private static final int UPDATE_TIME_33_TO_66 = 300 * 1000;
    private static final int UPDATE_TIME_66_TO_99 = 180 * 1000;
    private static final int UPDATE_TIME_99_TO_100 = 300 * 1000;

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
    private int mAlive;

    private String mLanguage;

    private boolean mVoice = true;

    private long latest_event = 0;
    private long latest_piece = 0;

    private boolean mIsLocalRecord = false;

    private Object mToken = new Object();

    private int mPlanDays;
    private int mRealPlanDays;
    private int mSdcardInfo;
    private boolean mSdcardInform;
    private int mIsAccelerometerControlOrientation;

    private TimeZone mTimeZone;
    private int mTimeoffset;
    private long mTimeLineTime;
    private long mLoadRecordStartTime;

    private int dpi;

    private String preset_1_str = "";
    private String preset_2_str = "";
    private String preset_3_str = "";
    private String preset_4_str = "";

    private int speedo = 0;
    private int upperrow = -1;
    private int rightarrow = -1;
    private int lowerrow = -1;
    private int leftarrow = -1;

    private int mDisconnectedTime = 0;
    private boolean mIsShowDisconnectedDialog = false;
    private boolean mIsReturnFromBackground = false;

    /**
     * Built when the fragment is constructed, so it takes that thread's Looper and runs every
     * message there. The cases touch views and dialogs, so that thread must be the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only modes 1 to 5 are dispatched to switchPlayMode; any other what value reaching
            // this switch falls to a matching ACTION case or to default.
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
                // Also reads the static mIsWorkingFlag, so the landscape case below reflects the
                // last value set by any instance.
                case ACTION_SHOW_PTZ_MOVING_ARROW:
                    showPTZMovingArrow();
                    return true;
                case ACTION_SHOW_LANDSCAPE_UI:
                    DBLog.d(TAG, "[Handler] - ACTION_SHOW_LANDSCAPE_UI");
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
                // Unlike the other cases this one breaks, so the callback returns false and the
                // Handler then passes the message on to its own handleMessage.
                case ACTION_BACK_TO_LOGINPAGE:
                    showProgressDialog(false);
                    Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
                    // activities above it are finished instead of a second copy being stacked on
                    // top.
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
     * SimpleDateFormat is not thread-safe, so this instance must be used from one thread at a
     * time. It takes the default locale and the default time zone when the fragment is built. HH
     * gives a 24-hour clock.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    private boolean mPlayBackAuthority = false;
    private boolean mTwoWayAudioAuthority = false;

    private SimpleDateFormat mDateFormat;
    private long mCurrentTime;
    private long mRTMPCurrentTime;
    private long mCloudPlanTimeOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.d(TAG, "[LifeCycle] - onCreate");

        super.onCreate(savedInstanceState);

        // The cast requires the app's Application class to be MySpotCamGlobalVariable; otherwise
        // it throws ClassCastException. getActivity() is non-null here because onCreate runs after
        // attach.
        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        mImageLoader = new ImageLoader(getActivity());
        // Runs on every creation of the fragment, including recreation after a configuration
        // change.
        mImageLoader.clearCache();

        mTestAPI = new TestAPI();
        // Starts empty for each new fragment instance. mHttpTaskIDIter is not set here and stays
        // null until assigned.
        mHttpTaskIDList = new ArrayList<UUID>();
    }
}
