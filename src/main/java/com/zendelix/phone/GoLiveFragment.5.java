package com.zendelix.phone;

import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.custom.RecordListItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that plays a camera's RTMP stream and keeps a timeline of events and records. A 500 ms
 * timer started in onResume polls stream state, sends keep-alives and fetches new events and
 * records.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback,RtmpStatusTextView.RtmpStatusTextCallback {

    private static String TAG = "GoLiveFragment";
    /**
     * Static, so every instance shares it. The timer task clears it after resetting the landscape
     * hide countdown, and onResume sets it again.
     */
    private static boolean mIsWorkingFlag = true;
    private static boolean mIsKeepWorkingFlag = false;

    private SeekBar mSeekbar;

    private SimpleDateFormat mDateFormat;
    private Timer mEventCheckerTimer;
    private TimerTask mEventCheckerTimerTask;

    private boolean mIsPhoneLandscape;
    private RtmpView mRtmpView;

    private int mPlayMode = 1;

    /**
     * The timer task sets this to 1 when the stream is connected and has a picture, and to 2
     * otherwise. 0 means no check has run yet.
     */
    private int mRtmpState = 0;

    /**
     * The time counters below gain 500 on each 500 ms tick, so they count milliseconds of timer
     * time.
     */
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
    private int mTimelineUpdateTime = 0;           //For make sure the picture of Timeline be load
    private boolean mIsTimelineMoving = false;      //For make sure the picture of Timeline be load
    private int mLandscapeUIDisappearTime = 0;

    private TestAPI mTestAPI;
    private String mUid;
    private String mCid;
    private int mAlive;
    private long mCurrentTime;
    private int mPlanDays;

    private TimelineView mTimelineView;
    private boolean mIsLoadNewRecordAndEvent = false;
    private boolean mIsEventUpdating = false;
    private boolean mIsRecordUpdating = false;
    private boolean mIsFirstLoadRecordAndEvent = true;

    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

    private Object mToken = new Object();

    private long mRTMPCurrentTime;
    private String mReplayUrl = "";
    private long mReplayTime = 0;
    private int mIsInDevice = 0;

    private PlaybackItem mPlay30Path = null;
    private long mPlay30StartTime = -1;

    private boolean isSeekbarTouch = false;
    private int mSeekbarUpdateCount = 0;

    /**
     * Gains only 250 per 500 ms tick, so it runs at half of wall-clock time.
     */
    private int mDisconnectedTime = 0;

    private TimeZone mTimeZone;
    private boolean mIsShowDisconnectedDialog = false;
    private boolean mIsReturnFromBackground = false;

    @Override
    public void onResume() {
        super.onResume();

        DBLog.d(TAG, "[LifeCycle] - onResume");

        mRtmpView.initial();
        mCurrentTime = Calendar.getInstance().getTimeInMillis();
        DBLog.d(TAG, "[LifeCycle] - onResume mCurrentTime:" + mCurrentTime);
        mIsFirstLoadRecordAndEvent = true;
        DBLog.d(TAG, "mIsReturnFromBackground:" + mIsReturnFromBackground);
        // On a fresh start the mode follows mAlive. After returning from background, only mode 3
        // is remapped, to 7 for RING and RING_PRO types and to 1 for the rest. Any other mode is
        // kept.
        if (!mIsReturnFromBackground){
            if (mAlive == 1){
                mPlayMode = 1;
            } else {
                mPlayMode = 5;
            }
        } else if (mPlayMode == 3){
            if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO){
                mPlayMode = 7;
            } else {
                mPlayMode = 1;
            }
        }
        DBLog.d(TAG, "mPlayMode:" + mPlayMode);
        mReplayTime = 0;

        // A new Timer is created on every resume. The task runs on the timer's thread, and most UI
        // work goes through mHandler messages tagged with mToken.
        mEventCheckerTimer = new Timer();
        mEventCheckerTimerTask = new TimerTask() {
            public void run() {

                // Shadows the field of the same name, so the field keeps the value set in
                // onResume.
                long mCurrentTime = Calendar.getInstance().getTimeInMillis();
                String sNow = mDateFormat.format(new Date(mCurrentTime));

                //Hide the landscape UI after 5 seconds without interaction
                if (mIsPhoneLandscape){
                    if (mIsWorkingFlag || mIsKeepWorkingFlag){
                        mLandscapeUIDisappearTime = 0;
                        mIsWorkingFlag = false;

                    }
                    // The hide message 8 is first sent on the 11th tick without interaction (5500
                    // > 5000), about 5.5 s. After that it is sent on every tick until a working
                    // flag resets the count.
                    mLandscapeUIDisappearTime += 500;
                    if (mLandscapeUIDisappearTime > 5000){
                        mHandler.sendMessage(mHandler.obtainMessage(8,mToken));
                    }
                }

                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_EVA){
                    mHandler.sendMessage( mHandler.obtainMessage(7,mToken) );
                }

                //Check Rtmp Status
                if (mPlayMode != 4 && mPlayMode != 7 && mPlayMode != 5 && !mIsTimelineMoving) {
                    DBLog.d(TAG, "[mEventCheckerTimer][Check Rtmp Status] mPlayMode = " + mPlayMode);
                    DBLog.d(TAG, "[mEventCheckerTimer][Check Rtmp Status] getRtmpIsConnected = " + mRtmpView.getRtmpIsConnected());
                    DBLog.d(TAG, "[mEventCheckerTimer][Check Rtmp Status] getRtmpIsGotPicture = " + mRtmpView.getRtmpIsGotPicture());
                    if (mRtmpView.getRtmpIsConnected() && mRtmpView.getRtmpIsGotPicture()){
                        mRtmpState = 1;
                        mDisconnectedTime = 0;
                        mIsShowDisconnectedDialog = false;
                    } else {
                        mRtmpState = 2;

                        mDisconnectedTime += 250;
                        // 61 failing ticks give 15250 > 15000, about 30.5 s. The count is not
                        // reset here, so messages 9 and 4 repeat on every tick until a good check
                        // clears it.
                        if (mDisconnectedTime > 15000){
                            mHandler.sendMessage(mHandler.obtainMessage(9,mToken));
                            mHandler.sendMessage(mHandler.obtainMessage(4,mToken));
                        }
                    }
                }

                //Update The Current Time of RTMP
                if (mRtmpState == 1) {
                    String rtmpTime = mRtmpView.getRtmpTime();
                    if (rtmpTime != null && !rtmpTime.isEmpty()) {
                        // Live mode takes the device clock. Calendar millis are epoch-based, so
                        // mTimeZone does not shift the value. Other modes parse the stream's time
                        // string as epoch milliseconds.
                        if (mPlayMode == 1){
                            mRTMPCurrentTime = Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis();
                        } else {
                            mRTMPCurrentTime = Long.valueOf(mRtmpView.getRtmpTime());
                        }
                        DBLog.d(TAG, "[m30pBtn] TimeDate mRTMPCurrentTime = " + mRTMPCurrentTime);
                        mHandler.sendMessage(mHandler.obtainMessage(10, mToken));
                    }
                }

                //Refresh The UI for new Record/Event
                boolean mIsRefreshUI = (mPlayMode == 4 || mPlayMode == 7 || mPlayMode == 5 || mIsTimelineMoving || mRtmpState == 1);
                if (mIsLoadNewRecordAndEvent){
                    DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate] mIsEventUpdating = " + mIsEventUpdating);
                    DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate] mIsRecordUpdating = " + mIsRecordUpdating);
                    if (mIsEventUpdating || mIsRecordUpdating){
                        mIsRefreshUI = false;
                    } else {
                        DBLog.d(TAG, "[mEventCheckerTimer][CheckUpdate]2");
                        // On the first load after resume, the touch task runs only when the camera
                        // is not alive.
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
                if (mIsRefreshUI){
                    mHandler.sendMessage( mHandler.obtainMessage(12,mToken) );
                }

                //Action according to playMode
                if (mRtmpState == 1) {
                    switch (mPlayMode) {
                        case 1:
                            //keep alive
                            mKeepAliveLiveTime += 500;
                            // The request fires on the first tick past the interval. For example,
                            // an interval of 10000 fires every 21 ticks, about 10.5 s.
                            if (mKeepAliveLiveTime > mKeepAliveLiveTimeInterval) {
                                mKeepAliveLiveTime = 0;

                                mKeepAliveLiveCounter += 1;
                                // RING types get a two-way keep-alive on every interval, even
                                // after the counter limit below is reached.
                                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO){
                                    ((IpCamFragmentActivity)getActivity()).twowayKeepAlive();
                                }
                                // Only the first 9 intervals send a live URL request, because the
                                // counter is never reset in this method.
                                if (mKeepAliveLiveCounter < 10) {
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
                        case 2:
                            //Update seekbar
                            int mCurrent30sTime = 0;

                            if (mRTMPCurrentTime != 0){
                                // The cast to int applies before dividing by 1000. For example,
                                // start 1000000 and current 1012500 give position 12 s. It stays 0
                                // until an RTMP time has been read.
                                mCurrent30sTime = (int)(mRTMPCurrentTime - mPlay30StartTime)/1000;
                            }

                            mSeekbarUpdateCount = 0;
                            if (!isSeekbarTouch){
                                if (mSeekbarUpdateCount == 0){
                                    mSeekbar.setProgress(mCurrent30sTime);
                                } else {
                                    mSeekbarUpdateCount--;

                                }
                            }

                            //keep alive replay
                            mKeepAliveReplay30sTime += 500;
                            if (mKeepAliveReplay30sTime > mKeepAliveReplay30sTimeInterval) {
                                mKeepAliveReplay30sTime = 0;
                                DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] PLAY_MODE_REPLAY_30S time = " + sNow);
                                // The keep-alive id is the last path segment of the stream URL. A
                                // URL made only of slashes splits to an empty array, which this
                                // length check guards.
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
                        case 3:
                            mKeepAliveReplayTime += 500;
                            if (mKeepAliveReplayTime > mKeepAliveReplayTimeInterval) {
                                mKeepAliveReplayTime = 0;

                                mKeepAliveReplayCounter += 1;
                                // At most 29 replay keep-alives are sent. A failed one posts
                                // message 1.
                                if (mKeepAliveReplayCounter < 30) {

                                    DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] PLAY_MODE_REPLAY time = " + sNow);
                                    String[] keepAlive = mReplayUrl.split("/");
                                    mTestAPI.keepAlive(keepAlive[keepAlive.length - 1].toString(), mIsInDevice, new TestAPI.TestAPICallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean tf) {

                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] mKeepAliveReplayCounter = " + mKeepAliveReplayCounter);
                                        }

                                        @Override
                                        public void onFail() {
                                            DBLog.d(TAG, "[mEventCheckerTimer][KeepAlive] Replay Failed");
                                            mHandler.sendMessage(mHandler.obtainMessage(1,mToken));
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
                    mUpdateEventTime += 500;
                    // Events are polled after 121 ticks (60500 > 60000), about every 60.5 s,
                    // starting from the latest event already on the timeline.
                    if (mUpdateEventTime > 60000) {
                        mUpdateEventTime = 0;

                        DBLog.d(TAG, "[mEventCheckerTimer][Update Event] time = " + sNow);
                        DBLog.d(TAG, "[mEventCheckerTimer][Update Event] Latest Event Time = " + mTimelineView.getLatestEventTime());
                        mTestAPI.newEventURL(mUid, mCid, mTimelineView.getLatestEventTime(), new TestAPI.TestAPICallback<ArrayList<EventListItem>>() {
                            @Override
                            public void onComplete(ArrayList<EventListItem> newEvents) {

                                if (!newEvents.isEmpty()){
                                    Calendar cal = Calendar.getInstance(mTimeZone, Locale.getDefault());
                                    for (EventListItem item : newEvents) {

                                        // Seconds are turned into millis and back. Setting and
                                        // reading the Calendar keeps the same instant, so the time
                                        // zone does not change it.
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

                    mUpdateRecordTime += 500;
                    // Records are polled after 361 ticks, about every 180.5 s. Start and end
                    // arrive in millis and are added as timeline type 7 in seconds.
                    if (mUpdateRecordTime > 180000) {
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

                    // Moves the timeline to the current stream time about once a minute. Like the
                    // status check, this is skipped in modes 4, 7 and 5 and while the timeline
                    // moves.
                    if (mPlayMode != 4 && mPlayMode != 7 && mPlayMode != 5 && !mIsTimelineMoving){
                        mTimelineUpdateTime += 500;
                        if (mTimelineUpdateTime > 60000){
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

        // The first run is after 1 s, then every 500 ms. All the step sizes above assume this
        // period.
        mEventCheckerTimer.schedule(mEventCheckerTimerTask, 1000, 500);

        // Set after scheduling, so in landscape the first tick restarts the 5 s hide countdown.
        mIsWorkingFlag = true;

        showUIForLandscape(true);
    }


}
