package com.zendelix.phone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.RecordListItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.TimelineView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Live and cloud-replay screen. It receives timeline, RTMP surface and status-text callbacks,
 * drives the PTZ arrow animation and fills the timeline with records and events.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {

    private static String TAG = "GoLiveFragment";

    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

	private TestAPI mTestAPI;

    private String mUid;
	private String mCid;
	private int mAlive;

	// RTMP
	private long mRTMPCurrentTime;
	private SimpleDateFormat mDateFormat;
	private TextView mTopDateText;
	/**
	 * These three flags are static, so every instance of this fragment shares them.
	 */
	private static boolean mControlUIFlag = true;
	private static boolean mIsWorkingFlag = true;
	private static boolean mIsUIHideFlag = true;

	// define cloud timeline
	private TimelineView mTimelineView;
	private int mPlayMode = 1;
	private boolean mOwner;
	private boolean mIsTimelineMoving = false;
	private boolean mIsLoadNewRecordAndEvent = false;
	private boolean mIsEventUpdating = false;
	private boolean mIsRecordUpdating = false;
	private long mCloudPlanTimeOffset;
	private long mLoadRecordStartTime;
	private Object mToken = new Object();
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	private LinearLayout mImgLinear;
	private LinearLayout mTimelineLayout;
	private boolean mIsLandscapeTimelineRuned = false;
	private long mReplayTime = 0;
	
	private AlertDialog mDisconnectedDialog;
	
	private TimeZone mTimeZone;
	
	private boolean mIsPhoneLandscape;
	
	// add for arrow icon direction animation [START]
	private ImageView mupimage;
	private TextView mtopext;
	private ImageView mbottomage;
	private TextView mbottomext;
	private ImageView mleftimage;
	private TextView mleftext;
	private ImageView mrightimage;
	private TextView mrightext;

	private int upperrow = -1;
	private int rightarrow = -1;
	private int lowerrow = -1;
	private int leftarrow = -1;
	// add for arrow icon direction animation [END]
	
	private int mDisconnectedTime = 0;
	private boolean mIsShowDisconnectedDialog = false;

	/**
	 * Called repeatedly. Each arrow counter is -1 when idle and 0 once onPTZEvent starts it. The
	 * 1st call shows frame 1, the 3rd frame 2, the 5th frame 3, and the 7th hides the arrow and
	 * resets the counter to -1. A new PTZ command during an animation restarts it from 0.
	 */
	private void showPTZMovingArrow()
	{
		// add for arrow icon direction animation [START]
		/* Animation */
		if (lowerrow >= 0) {
			lowerrow++;
			if (lowerrow == 7) {
				lowerrow = -1;
				mbottomage.setVisibility(View.GONE);
				mbottomext.setVisibility(View.GONE);
			} else {
				if (lowerrow == 1) {
					mbottomage.setVisibility(View.VISIBLE);
					mbottomext.setVisibility(View.VISIBLE);
					mbottomage.setImageResource(R.drawable.down_arrow_1);
				} else if (lowerrow == 3) {
					mbottomage.setImageResource(R.drawable.down_arrow_2);
				} else if (lowerrow == 5) {
					mbottomage.setImageResource(R.drawable.down_arrow_3);
				}
			}
		}

		if (upperrow >= 0) {
			upperrow++;
			if (upperrow == 7) {
				upperrow = -1;
				mupimage.setVisibility(View.GONE);
				mtopext.setVisibility(View.GONE);
			} else {
				if (upperrow == 1) {
					mupimage.setVisibility(View.VISIBLE);
					mtopext.setVisibility(View.VISIBLE);
					mupimage.setImageResource(R.drawable.up_arrow_1);
				} else if (upperrow == 3) {
					mupimage.setImageResource(R.drawable.up_arrow_2);
				} else if (upperrow == 5) {
					mupimage.setImageResource(R.drawable.up_arrow_3);
				}
			}
		}

		if (rightarrow >= 0) {
			rightarrow++;
			if (rightarrow == 7) {
				rightarrow = -1;
				mrightimage.setVisibility(View.GONE);
				mrightext.setVisibility(View.GONE);
			} else {
				if (rightarrow == 1) {
					mrightimage.setVisibility(View.VISIBLE);
					mrightext.setVisibility(View.VISIBLE);
					mrightimage.setImageResource(R.drawable.right_arrow_1);
				} else if (rightarrow == 3) {
					mrightimage.setImageResource(R.drawable.right_arrow_2);
				} else if (rightarrow == 5) {
					mrightimage.setImageResource(R.drawable.right_arrow_3);
				}
			}
		}

		if (leftarrow >= 0) {
			leftarrow++;
			if (leftarrow == 7) {
				leftarrow = -1;
				mleftimage.setVisibility(View.GONE);
				mleftext.setVisibility(View.GONE);
			} else {
				if (leftarrow == 1) {
					mleftimage.setVisibility(View.VISIBLE);
					mleftext.setVisibility(View.VISIBLE);
					mleftimage.setImageResource(R.drawable.left_arrow_1);
				} else if (leftarrow == 3) {
					mleftimage.setImageResource(R.drawable.left_arrow_2);
				} else if (leftarrow == 5) {
					mleftimage.setImageResource(R.drawable.left_arrow_3);
				}
			}
		}
		// add for arrow icon direction animation [END]
	}
	
	/**
	 * Only one dialog is ever shown, because the flag is never cleared here. Up to 15000 of
	 * mDisconnectedTime, the progress indicator stays up. Beyond that it is replaced by the
	 * disconnect dialog.
	 */
	private void showDisconnectedDialog()
	{
		if(!mIsShowDisconnectedDialog) {
			DBLog.d(TAG, "mDisconnectedTime:" + mDisconnectedTime);
			if(mDisconnectedTime > 15000) {
				showProgressDialog(false);
				mDisconnectedDialog.show();
				mIsShowDisconnectedDialog = true;
			} else {
				showProgressDialog(true);
			}
		}
	}
	
    private void updateRtmpDateTime()
    {
    	// Updates only while the date text is visible. A time of zero or less clears it.
    	if(mTopDateText.getVisibility()== View.VISIBLE)
    	{
    		if(mRTMPCurrentTime > 0)
    		{		   
	        // The zone is set on every call, so a change to mTimeZone shows on the next update.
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
	 * Does nothing when control UI is disabled or in portrait. arrowAction true shows the overlay,
	 * and false hides it with INVISIBLE, keeping its layout space.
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
	
	@Override
	public void onTouchEvent()
	{		
		mIsWorkingFlag = true;
		showUIForLandscape(true);
	}
	
	@Override
	public void onPTZEvent(String command, String angle) {
		DBLog.d(TAG, "[onPTZEvent] - command = " + command);
		DBLog.d(TAG, "[onPTZEvent] - angle = " + angle);

		// Non-owners get neither the arrow animation nor the PTZ request. A command other than the
		// four directions is still sent, with no arrow shown.
		if (mOwner) {
			if (command.equals("up")) {
				upperrow = 0;
				// Degree sign appended to the angle.
				mtopext.setText(angle+"\u00b0");
			}

			if (command.equals("down")) {
				lowerrow = 0;
				mbottomext.setText(angle+"\u00b0");
			}

			if (command.equals("left")) {
				leftarrow = 0;
				mleftext.setText(angle+"\u00b0");
			}

			if (command.equals("right")) {
				rightarrow = 0;
				mrightext.setText(angle+"\u00b0");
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

	@Override
	public void onTimelineMoveEvent(int event, long replayTime, boolean isMoving) {
		DBLog.d(TAG, "[onTimelineMoveEvent] isMoving " + isMoving);

		mIsTimelineMoving = isMoving;

		// Events are acted on only once the timeline has stopped moving.
		if (!mIsTimelineMoving) {
			switch (event) {
			case 4:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_NO_RECORD");
				// When alive and in play mode 7, nothing is posted.
				if (mAlive == 1) {
					if (mPlayMode != 7)
						mHandler.sendMessage(mHandler.obtainMessage(
								1, mToken));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(
							5, mToken));
				}
				break;
			case 1:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_RECORD_BETWEEN");
				// Cases 1 and 2 both store the replay position and post message 3.
				mReplayTime = replayTime;
				DBLog.d(TAG, "[onTimelineMoveEvent] mReplayTime "
						+ mReplayTime);
				mHandler.sendMessage(mHandler.obtainMessage(
						3, mToken));
				break;
			case 2:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_RECORD_START");
				mReplayTime = replayTime;
				DBLog.d(TAG, "[onTimelineMoveEvent] mReplayTime "
						+ mReplayTime);
				mHandler.sendMessage(mHandler.obtainMessage(
						3, mToken));
				break;
			case 3:
				DBLog.d(TAG, "[onTimelineMoveEvent] EVENT_RECORD_END");
				if (mAlive == 1) {
					if (mPlayMode != 7)
						mHandler.sendMessage(mHandler.obtainMessage(
								1, mToken));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(
							5, mToken));
				}
				break;
			case 5:
				// load the preceding 12 hours, not earlier than the cloud plan allows
				if (mLoadRecordStartTime >= Calendar.getInstance()
						.getTimeInMillis() / 1000 - mCloudPlanTimeOffset) {
					// The new window ends where the previous one began, so windows join without a
					// gap.
					long loadRecordEndTime = mLoadRecordStartTime;
					// Steps back 43200 seconds, which is 12 hours. For example, now = 1,000,000
					// with an offset of 86,400 gives a plan start of 913,600. A start of 920,000
					// becomes 876,800 and is then raised to 913,600.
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

	@Override
	public void onTimelineViewCreated() {
		// In portrait this runs on every creation. In landscape it runs only the first time for
		// this instance.
		if (!mIsPhoneLandscape) {

			DBLog.d(TAG, "[onTimelineViewCreated] Phone Portrait");

			// SPOTCAM_RING and SPOTCAM_RING_PRO always switch to play mode 7.
			if ((mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING)
					|| (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO))
				mPlayMode = 7;
			switchPlayMode(mPlayMode);
		} else {
			DBLog.d(TAG, "[onTimelineViewCreated] Phone Landscape");

			if (!mIsLandscapeTimelineRuned) {
				mIsLandscapeTimelineRuned = true;
				if ((mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING)
						|| (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO))
					mPlayMode = 7;
				switchPlayMode(mPlayMode);
			}
		}

	}

	@Override
	public void needUpdateRecordAndEvent(long startTime, long endTime) {
		// Earliest second the cloud plan keeps: now in seconds minus mCloudPlanTimeOffset. Events
		// before it are dropped, and records that start before it are drawn from it.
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

		// Message 11 is sent before either request starts. Both flags below stay set until the
		// matching onComplete runs. onFail only posts message 13.
		mHandler.sendMessage(mHandler.obtainMessage(11,
				mToken));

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
					long humanTime = 0;
					long marketingTime = 0;
					long temperatureTime = 0;
					Calendar c;

					// events of one type closer than 60 seconds to the last shown one are skipped
					for (EventListItem each : result) {
						if (planStartTime > Integer.valueOf(each.getSec()))
							continue;

						c = Calendar.getInstance(mTimeZone,
								Locale.getDefault());
						c.setTimeInMillis(Long.valueOf(each.getSec()) * 1000);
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
							if (humanTime == 0) {
								humanTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										8);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - humanTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													8);
									humanTime = tmpTime;
								}
							}
						} else if (each.getEventType() == 18) {
							if (marketingTime == 0) {
								marketingTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										9);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - marketingTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													9);
									marketingTime = tmpTime;
								}
							}
						}else if (each.getEventType() == 22) {
							if (temperatureTime == 0) {
								temperatureTime = Long.parseLong(each.getSec());
								mTimelineView.addEvent(
										c.getTimeInMillis() / 1000, 60,
										10);

							} else {
								long tmpTime = Long.parseLong(each.getSec());
								if (tmpTime - temperatureTime > 60) {
									mTimelineView
											.addEvent(
													c.getTimeInMillis() / 1000,
													60,
													10);
									temperatureTime = tmpTime;
								}
							}
						}
					}

					// Sorted once after the batch, because events of different types are added
					// interleaved.
					mTimelineView.sortEvent();
					mTimelineView.updateUI(0, 0);
				}
				mIsEventUpdating = false;
			}

			@Override
			public void onFail() {
				mHandler.sendMessage(mHandler.obtainMessage(
						13, mToken));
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

						// Record start and end are in milliseconds while planStartTime is in
						// seconds, hence the division by 1000.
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
				mHandler.sendMessage(mHandler.obtainMessage(13, mToken));
			}
			
		});
	}

}
