package com.zendelix.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.application.MySpotCamGlobalVariable.SPOTCAM_TYPE;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment that plays a camera's live or recorded stream and drives the timeline, seek bar and
 * control buttons around it. It receives callbacks from the timeline, the RTMP surface and the
 * RTMP status text.
 */
public class GoLiveFragment extends Fragment
    implements com.zendelix.shared.widget.TimelineView.Callback,
    RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {

  private static String TAG = "GoLiveFragment";

  private int mPlayMode = 1;
  private int mKeepAliveLiveCounter = 0;
  private int mKeepAliveReplayCounter = 0;
  private boolean mIsLocalRecord = false;
  private boolean mPlayBackAuthority = false;
  private String mReplayUrl = "";
  private long mReplayTime = 0;
  private int mIsInDevice = 0;
  private PlaybackItem mPlay30Path = null;
  private TimelineView mTimelineView;
  private ImageButton mTimeChooser;
  private TextView mTopDateText;
  private Button mNowLive;
  private LinearLayout mImgLinear, mTimelineLayout, mLinearBottom;
  private Button mGoLiver;
  private LinearLayout mUpgradeR;
  private Button mEnableOneDay;
  private Button mMoreThanOneDay;
  private RtmpView mRtmpView;
  private Button mPlayBackAccelerator;
  private Button mPlayBackDecelerator;
  private ImageButton mPlayBtn, m30pBtn, mSnapshotBtn;
  private Button mRingPlayBtn, mSubscribeBtn;
  private ImageButton mVisualSearchBtn, mptzPanelopener, mShareBtn;

  private SeekBar mSeekbar;
  private RelativeLayout mLayoutSeekBar;

  /**
   * These flags are static, so every instance of this fragment shares them. A mode switch in one
   * instance changes them for all.
   */
  private static boolean mControlUIFlag = true;
  private static boolean mIsWorkingFlag = true;

  private int mScreenOrientation;
  private boolean mIsPhoneLandscape;

  private ImageView mRingPlayImage;
  private String mImageUrl;
  private TestAPI mTestAPI;
  private ImageLoader mImageLoader;

  private int mPlayBackSpeedLevel;

  private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

  private String mUid;
  private String mCid;
  private String mCameraHandle;
  private int mPlanDays = 0;
  private boolean mOwner;
  private boolean mSubcribe;
  private AlertDialog mNoViDialog;

  private SimpleDateFormat mDateFormat;
  private TimeZone mTimeZone;
  private long mCurrentTime = 0;
  private long mRTMPCurrentTime = 0;
  /**
   * Stays -1 until a 30-second replay starts. Case 2 then stores the start time in milliseconds.
   */
  private long mPlay30StartTime = -1;
  private int mSeekbarUpdateCount = 0;
  private int mDisconnectedTime = 0;

  /**
   * Switches between the play modes (live, live with the last image shown,
   * 30-second replay, replay, stop, offline) and updates the views and the
   * RTMP stream for the chosen mode.
   */
  public void switchPlayMode(int mode) {
    // Valid modes are 1 live, 7 live with last image, 2 30-second replay, 3 replay, 4 stop, 5
    // offline and 6. Mode 6 and any unknown value only log or do nothing, and they leave mPlayMode
    // unchanged.
    switch (mode) {
      case 1: // live
      case 7: // live mode showing the last image instead of the stream
        mDisconnectedTime = 0;
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_LIVE mode:" + mode);
        mPlayMode = mode;
        // The dialog is hidden in this method only on the failure paths. On success it stays up
        // until other code hides it.
        showProgressDialog(true);

        // On ring cameras two-way audio is closed before the stream stops. It is reopened only
        // after a new live URL arrives.
        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        // The old stream must stop before a new URL is requested, or two streams could overlap.
        mRtmpView.stopRtmp();

        if (!mOwner) {
          if (mSubcribe) {
            // A viewer who is already subscribed gets the unsubscribe label, and the reverse.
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

        // The 30-second replay needs a plan, playback authority and a non-ring camera. The else
        // branch greys the button but leaves its visibility as it was.
        if (mPlanDays != 0 && mPlayBackAuthority && mSpotCamType != SPOTCAM_TYPE.SPOTCAM_RING && mSpotCamType != SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          m30pBtn.setVisibility(View.VISIBLE);
          m30pBtn.setImageResource(R.drawable.btn_30_s);
          m30pBtn.setEnabled(true);
        } else {
          m30pBtn.setImageResource(R.drawable.btn_30_s_a);
          m30pBtn.setEnabled(false);
        }

        // Without a plan or authority the timeline is hidden. Only the owner sees the upgrade
        // offers.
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
        mGoLiver.setVisibility(View.GONE);
        mNowLive.setVisibility(View.VISIBLE);

        mPlayBackAccelerator.setVisibility(View.GONE);
        mPlayBackDecelerator.setVisibility(View.GONE);
        mRtmpView.setStatus(1);

        // Mode 7 requests no stream and shows the stored image instead. The snapshot and two-way
        // controls are left as they were.
        if (7 != mPlayMode) {
          mSnapshotBtn.setEnabled(true);
          mSnapshotBtn.setImageResource(R.drawable.btn_shot);
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayEnable(true);
          mRingPlayImage.setVisibility(View.GONE);
          mRingPlayBtn.setVisibility(View.GONE);
          // The URL arrives asynchronously. An empty string is handled the same as a failed
          // request.
          mTestAPI.liveRtmpUrl(mCid, mUid, new TestAPI.TestAPICallback<String>() {
            @Override
            public void onComplete(String item) {
              if (!item.isEmpty()) {
                if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                  IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
                  cameraActivity.twowayInit();
                }

                mRtmpView.startRtmp(item);
                // getTimeInMillis is epoch time whatever the zone, so the division only drops
                // milliseconds. For example, 1,700,000,000,123 ms becomes 1,700,000,000 s.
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
      case 2: // 30-second replay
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

        // Clearing the path makes the null check below always fetch a new 30-second item. A stale
        // stream from an earlier tap is never reused.
        mPlay30Path = null;
        mSeekbar.setProgress(0);

        if (mPlay30Path == null) {
          mSeekbar.setProgress(0);
          if (mOwner) {
            // This call returns the item directly rather than through a callback, and null means
            // no recording. Owners fetch by camera only; shared viewers also pass the user id.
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

        // The break here leaves mPlayMode at 2 and skips the keep-alive counter reset at the end
        // of this case.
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
            // Only mIsWorkingFlag is cleared here. mControlUIFlag keeps its last value.
            mIsWorkingFlag = false;

            showUIForLandscape(false);
          }

          // The replay position is sent to the server before the stream URL is opened.
          mTestAPI.playbackSecond(
              mPlay30Path.getName(),
              mPlay30Path.getStartTime(),
              mPlay30Path.getIsInDevice()
          );

          // The 1000L keeps the product in long range even if the start time is an int. For
          // example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
          mPlay30StartTime = mPlay30Path.getStartTime() * 1000L;

          mSeekbarUpdateCount = 3;

          mRtmpView.setStatus(1);
          mRtmpView.startRtmp(mPlay30Path.getStreamUrl());
        }

        /* Reset counter after switching mode */
        mKeepAliveReplayCounter = 0;
        mKeepAliveLiveCounter = 0;

        break;
      case 3: // replay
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

        if (mPlanDays != 0 && mPlayBackAuthority) {
          mTimelineView.setVisibility(View.VISIBLE);
          // For local recordings the speed buttons keep whatever visibility they had. Otherwise
          // playback starts at normal speed, so only the accelerator is offered.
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
        mGoLiver.setVisibility(View.VISIBLE);
        mNowLive.setVisibility(View.GONE);

        mRtmpView.setStatus(1);

        // mReplayTime is in seconds. It must be set before this case runs, because the request
        // reads it here.
        mTestAPI.playbackRtmpUrl(mUid, mCid, mReplayTime, new TestAPI.TestAPICallback<PlaybackItem>(){
          @Override
          public void onComplete(PlaybackItem item) {
            if (item != null) {
              // The formatter is a field, so its zone is set again before each use to show the
              // date in the camera's zone.
              mDateFormat.setTimeZone(mTimeZone);

              // Seconds are turned into milliseconds for the formatter. For example, 1,700,000,000
              // becomes 1,700,000,000,000.
              String dateTime = mDateFormat.format(mReplayTime*1000);
              DBLog.d(TAG, "[mEventTimerTask] playbackRtmpUrl mReplayTime = " + dateTime);
              mTopDateText.setText(dateTime);

              mReplayUrl = item.getStreamUrl();
              mIsInDevice = item.getIsInDevice();

              // The camera handle is the last path segment of the stream URL
              String[] str = mReplayUrl.split("/");
              // split drops trailing empty strings, so "a/b/" gives "b". A URL with no slash is
              // returned whole.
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
        // The speed level is reset only when entering replay, to match the accelerator-only
        // buttons shown above.
        mPlayBackSpeedLevel = 0;

        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_REPLAY done");
        break;
      // Stop changes no views and does not reset mDisconnectedTime. It also clears
      // mRTMPCurrentTime, which no other mode here touches.
      case 4: // stop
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
        mRTMPCurrentTime = 0;
        break;
      // Offline shows no progress dialog and does not reset mDisconnectedTime. The 30-second
      // button is always disabled here, whatever the plan.
      case 5: // offline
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

        mGoLiver.setVisibility(View.GONE);
        mNowLive.setVisibility(View.VISIBLE);
        if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
          IpCamFragmentActivity cameraActivity = (IpCamFragmentActivity) getActivity();
          cameraActivity.twowayClose();
        }

        mRtmpView.stopRtmp();
        showCameraStatusView();
        DBLog.d(TAG, "[switchPlayMode] isHasRecord = " + mTimelineView.isHasRecord());
        // With recordings the timeline points at the latest one; otherwise it points at the
        // current time.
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

      case 6:
        DBLog.d(TAG, "[switchPlayMode] PLAY_MODE_UNDEFINED ");
        break;
      default:
        break;
    }
  }
  
}
