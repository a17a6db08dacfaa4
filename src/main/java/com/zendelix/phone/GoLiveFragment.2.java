package com.zendelix.phone;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.phone.visual_search.VisualSearchActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.application.MySpotCamGlobalVariable.SPOTCAM_TYPE;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.PresetView;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Live and replay screen for one camera. Its layout and controls depend on orientation, camera
 * type, plan days and whether the viewer owns the camera.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback
{
    private static String TAG = "GoLiveFragment";

    private MySpotCamGlobalVariable mGlobalApplication;
    private TestAPI mTestAPI;
    private View mView;

    private SimpleDateFormat mDateFormat;
    private String mCid, mUid;
    private String mSN;
    private int mTimeoffset;
    private int mPlanDays;
    private boolean mPublish;
    private boolean mSubcribe;
    private int mAlive;               // 1 : Alive, 0 : not-Alive
    private long mCloudPlanTimeOffset;
    private RtmpView mRtmpView;
    private ImageView mRingPlayImage;
    private Button mRingPlayBtn,mNowLive,mGoLiver,mSubscribeBtn;
    private Button mEnableOneDay,mMoreThanOneDay;
    private TextView mSeekBarText;
    private TextView mTopDateText,mleftext,mrightext,mtopext,mbottomext;
    private SeekBar mSeekbar;
    private ImageButton mSnapshotBtn,mShareBtn,mImgSound,mPlayBtn,m30pBtn, mTimeChooser,mptzPanelcloser,mptzPanelopener;
    private RelativeLayout mLayoutSeekBar;
    private LinearLayout mTimelineLayout,mImgLinear,mUpgradeR;
    private ImageView mbottomage,mleftimage,mrightimage,mupimage;
    private TimelineView mTimelineView;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mUProgressDialog;
    private ProgressBar mProgressBar;
    //Supper Funtion Button
    private ImageButton mVisualSearchBtn;
    private ImageButton mExportBtn;
    private ImageButton mFilmBtn;
    private Button mPlayBackAccelerator;
    private Button mPlayBackDecelerator;
    // play mode
    private int mPlayMode = 1;
    private String mCameraHandle;

    private int mRealPlanDays;
    private int mPlayBackSpeedLevel;
    private int mKeepAliveLiveTimeInterval = 0;
    private int mKeepAliveReplayTimeInterval = 0;
    private int mKeepAliveReplay30sTimeInterval = 0;
    private String mMyUid;

    // To differentiate is my spot cam or not
    private boolean mOwner;
    private boolean mIsLocalRecord = false;
    private boolean mPlayBackAuthority = false;
    private boolean mTwoWayAudioAuthority = false;

    private TimeZone mTimeZone;

    private boolean mIsLandscapeTimelineRuned = false;
    private String mImageUrl;

    private int mIsAccelerometerControlOrientation;
    private int mScreenOrientation;
    private boolean mIsPhoneLandscape;
    private LinearLayout mTimelinePanel,mPTZPanel,limg1,limg2,limg3,limg4,mLinearBottom;
    private ImageButton mPTZHome,mPTZStop,mPTZPan,mPTZTour;
    private SeekBar mSpeedo;
    private int speedo=0;
    private int rightarrow=-1,leftarrow=-1;
    private PresetView mPreset_1,mPreset_2,mPreset_3,mPreset_4;

    private boolean mIs24HourFormat = false;
    private String mLanguage;
    private int mPlayBackSpeedLevelNum = 4;
    /**
     * Indexed by mPlayBackSpeedLevel, which runs from 0 to mPlayBackSpeedLevelNum - 1, so this
     * array must keep exactly mPlayBackSpeedLevelNum entries. Level 0 sends "0", and levels 1 to 3
     * send "2", "4" and "8".
     */
    private int[] mPlayBackSpeed = {0, 2, 4, 8};
    private int mSdcardInfo;
    private boolean mSdcardInform;


    private int dpi;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DBLog.d(TAG, "[LifeCycle] - onCreateView");
        // Cleared here for the same reason: each new view starts its landscape timeline state
        // fresh.
        mIsLandscapeTimelineRuned = false;

        // The host must be an IpCamFragmentActivity, or this cast throws. Two-way audio, events
        // and vitals are stopped and go-live is flagged before any view setup.
        IpCamFragmentActivity ipCamfragment = (IpCamFragmentActivity) getActivity();
        ipCamfragment.twowayStopper();
        ipCamfragment.eventStopper();
        ipCamfragment.vitalsStopper();
        ipCamfragment.goliveSetter(true);
        ipCamfragment.twowayEnable(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Only these four densities get codes 0 to 3. Any other density, such as 160 or 560, gets
        // 4.
        switch(outMetrics.densityDpi){
            case DisplayMetrics.DENSITY_640:
                dpi = 3;
                break;
            case DisplayMetrics.DENSITY_480:
                dpi = 2;
                break;
            case DisplayMetrics.DENSITY_320:
                dpi = 1;
                break;
            case DisplayMetrics.DENSITY_240:
                dpi = 0;
                break;
            default:
                dpi = 4;
                break;

        }



        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mUProgressDialog = new ProgressDialog(getActivity());
        // Reset on every view creation because the fragment instance can outlive its view. The
        // field initializer alone would not restore play mode 1 after the view is recreated.
        mPlayMode = 1;
        mView = inflater.inflate(R.layout.golive_fragment, container, false);

        // Receive parameters from the fragment arguments
        Bundle bundle = getArguments();
        if(bundle !=null)
        {
            mCid = bundle.getString("cid");
            mUid = bundle.getString("uid");
            mPublish = bundle.getBoolean("publish");
            mSubcribe = bundle.getBoolean("subcribe");
            mAlive = bundle.getInt("alive");
            mTimeoffset = bundle.getInt("timeoffset");
            mPlanDays = bundle.getInt("plandays");
            // Holds the plan days exactly as received. mPlanDays may be replaced by 365 below, and
            // the export button reads this raw value to tell whether a cloud plan exists.
            mRealPlanDays = bundle.getInt("plandays");
            mSN = bundle.getString("sn");
            mTimeZone = TimeZone.getTimeZone("UTC");
            mImageUrl = bundle.getString("imageurl");
            mSdcardInfo = bundle.getInt("sdcard");
            mSdcardInform = bundle.getBoolean("sdcard_inform");
            // The offset arrives in seconds and setRawOffset takes milliseconds. For example,
            // 28800 s becomes 28,800,000 ms (+8 h). The zone is built from UTC so only this raw
            // offset applies.
            mTimeZone.setRawOffset(mTimeoffset * 1000);
        }

        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);

        // Zero plan days marks local recording for every camera type, Ring or not. The timeline
        // window then widens to 365 days instead of staying empty.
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

        // Window length in seconds, computed in int and then widened to long. For example, 365
        // days gives 31,536,000 and 30 days gives 2,592,000. The int product stays in range only
        // up to 24,855 days.
        mCloudPlanTimeOffset = mPlanDays*24*60*60; //24hrs per day, 60mins per hr, 60seconds per min

        //get My UID
        mMyUid = mGlobalApplication.getMyUid();
        DBLog.d(TAG, "[onCreateView] mMyUid = " + mMyUid);

        // Intervals are in milliseconds. Both Ring types use 15 s for all three. Other cameras use
        // 60 s for live, 20 s for replay and 15 s for 30 s replay.
        if ((mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING) | (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO))
        {
            mKeepAliveLiveTimeInterval = 15000;
            mKeepAliveReplayTimeInterval = 15000;
            mKeepAliveReplay30sTimeInterval = 15000;
        }
        else
        {
            mKeepAliveLiveTimeInterval = 60000;
            mKeepAliveReplayTimeInterval = 20000;
            mKeepAliveReplay30sTimeInterval = 15000;
        }

        mLanguage = Locale.getDefault().getLanguage();
        mLanguage = mGlobalApplication.getLanguageWeb();
        mIs24HourFormat = DateFormat.is24HourFormat(mGlobalApplication);

        // The pattern and locale are fixed to Japanese, independent of mLanguage and the 24-hour
        // setting read above.
        mDateFormat = new SimpleDateFormat("yyyy年MMMdd日EEEEHH:mm:ss", Locale.JAPAN);

        // The authority arrays are indexed by the camera's position from searchIndexByCID. When
        // the cid is not found (-1) or an array is null, that authority stays false.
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

        // Runs after the per-camera lookup on purpose. A published camera always allows playback
        // and never allows two-way audio, whatever the lookup returned.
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

        // The portrait layout is used when auto-rotate is off (a missing setting reads as 0) or
        // the screen is portrait. Only landscape with auto-rotate on takes the landscape branch.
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

                // Record compensation on the timeline is turned on only for an alive camera
                // (mAlive == 1).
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
            // The handle starts empty, so both speed buttons do nothing until it is assigned.
            mCameraHandle = "";
            mPlayBackSpeedLevel = 0;
            // Both speed buttons start hidden at level 0. They appear only as the level moves off
            // either end.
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
                        // Passes mPlanDays, which is 365 rather than 0 for local recording.
                        show_visual_search_activity.putExtra("plan_days",mPlanDays);
                        show_visual_search_activity.putExtra("time_offset",mTimeoffset);
                        show_visual_search_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(show_visual_search_activity);

                    }
            });
            mExportBtn=(ImageButton)mView.findViewById(R.id.btn_export);
            mExportBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Checks the raw plan days, not mPlanDays, because mPlanDays has already been
                    // set to 365 for local recording. Zero selects the make-normal-video dialog.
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
            mPlayBackAccelerator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An empty handle means no playback session is known yet, so the click is
                    // ignored and the speed level is unchanged.
                    if (mCameraHandle.isEmpty())
                    {
                        DBLog.d(TAG, "mPlayBackAccelerator mCameraHandle empty");
                        return;
                    }
                    // Clamps the level at mPlayBackSpeedLevelNum - 1. For example, starting from
                    // 0, three clicks move through levels 1, 2 and 3, sending "2", "4" and "8". At
                    // level 3 the accelerator hides itself.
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
                    // The level and button visibility are already changed before this request, and
                    // a failure is only logged. The UI therefore keeps the new level even if the
                    // server rejects it.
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
                    // The level never drops below 0. Reaching 0 sends "0" and hides the
                    // decelerator.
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
            mCameraHandle = null;
            mPlayBackSpeedLevel = 0;
            mPlayBackAccelerator.setVisibility(View.GONE);
            mPlayBackDecelerator.setVisibility(View.GONE);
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

            // The progress bar is looked up and hidden only in the landscape layout.
            mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.GONE);
        }


        mRtmpView = (RtmpView) mView.findViewById(R.id.view_rtmp);
        // Recomputes the type from mSN, giving the same value as mSpotCamType.
        mRtmpView.setSpotCamType(MySpotCamGlobalVariable.checkSpotCamType(mSN));
        mRtmpView.setRtmpSurfaceViewCallback(this);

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

        // The top date text is set to 16 sp at every density except 240 dpi (code 0), which keeps
        // its layout size.
        if(dpi != 0){
            mTopDateText.setTextSize(16);
        }

        mLayoutSeekBar = (RelativeLayout) mView.findViewById(R.id.seekBarLinear);
        mSeekBarText = (TextView) mView.findViewById(R.id.seekBarSecText);
        mImgLinear = (LinearLayout) mView.findViewById(R.id.imgLinear);

        mGoLiver = (Button) mView.findViewById(R.id.goLiver);
        mNowLive = (Button) mView.findViewById(R.id.nowLive);
        mleftext= (TextView) mView.findViewById(R.id.lefTextAngle);
        mrightext= (TextView) mView.findViewById(R.id.righTextAngle);
        mtopext= (TextView) mView.findViewById(R.id.topTextAngle);
        mbottomext= (TextView) mView.findViewById(R.id.bottomTextAngle);

        mleftimage=(ImageView)mView.findViewById(R.id.leftarrow);
        mrightimage=(ImageView)mView.findViewById(R.id.rightarrow);
        mupimage=(ImageView)mView.findViewById(R.id.uparrow);
        mbottomage=(ImageView)mView.findViewById(R.id.bottomarrow);

        // An offline camera cannot go live, so the now-live button is hidden unless mAlive is 1.
        if (mAlive != 1) {
            mNowLive.setVisibility(View.GONE);
        }

        //show export and film buttons only for my camera
        mOwner = false;
        // mExportBtn and mFilmBtn are looked up only in the portrait branch, so they are touched
        // only when mIsPhoneLandscape is false. Export stays hidden for both Ring types even for
        // the owner.
        if (mMyUid.equals(mUid) == true) {
            mOwner = true;
            if(mIsPhoneLandscape == false) {
                if(!((mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING) || (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO))){
                    mExportBtn.setVisibility(View.VISIBLE);
                }
                mFilmBtn.setVisibility(View.VISIBLE);
            }
            upgradeFirmwareAlert();
            // The SD card format alert is shown only to the owner, and only when the caller passed
            // sdcard_inform.
            if(mSdcardInform) {
                sdcardFormatAlert();
            }
        }
        DBLog.d(TAG, "[onCreateView] mOwner = " + mOwner);

        m30pBtn.setVisibility(View.VISIBLE);

        ((IpCamFragmentActivity) getActivity()).twowayEnable(false);

        // Snapshots stay disabled when the view opens.
        mSnapshotBtn.setEnabled(false);
        mSnapshotBtn.setImageResource(R.drawable.btn_shot_a);

        return mView;
    }

}
