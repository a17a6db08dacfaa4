package com.zendelix.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.PlaybackItem;
import com.zendelix.shared.custom.ShareListData;
import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.DateTimeDialog;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.RtmpView;
import com.zendelix.shared.widget.TimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONObject;

/**
 * This screen handles live view, replay and PTZ controls. It also reacts to timeline, surface and
 * status-text callbacks.
 */
public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback
{
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	// data member
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	private static String TAG = "GoLiveFragment";

	/**
	 * These flags are static, so they are shared by every instance of this fragment.
	 */
	private static boolean mIsKeepWorkingFlag = false;

	private static boolean mControlUIFlag = true;//checking this flag for the timeChooser.
	private static boolean mIsWorkingFlag = true;

	private int mPlanDays;
	private int mRealPlanDays;
	private long mCloudPlanTimeOffset;
	private boolean mSubcribe;
	private int mTimeoffset;
	private int mAlive;
	private long mCurrentTime;
	private TimeZone mTimeZone;

	private TestAPI mTestAPI;


	/**
	 * Playback starts in mode 1, the same mode the ring button and the go-live button switch to.
	 */
	private int mPlayMode = 1;
	private int mRtmpState = 0;
	private long mReplayTime = 0L;
	private int mScreenOrientation;

	private String mUid;
	private String mCid;
	private String mSN;

	private String mMyUid;

	//About Playback
	private PlaybackItem   mPlay30Path   = null;
	private ImageButton mPlayBtn;
	private ImageButton m30pBtn;
	private SeekBar mSeekbar;
	private TextView mSeekBarText;
	private ImageButton mTimeChooser;
	private TimelineView mTimelineView;
	private RtmpView mRtmpView;
	private Button mRingPlayBtn;
	private Button mGoLiver;
	private ImageButton mImgSound;
	private ImageButton mShareBtn;
	private Button mSubscribeBtn;
	private ImageButton mSnapshotBtn;
	private LinearLayout mTimelinePanel;
	private LinearLayout mPTZPanel;
	private ImageButton mPTZPan;
	private ImageButton mPTZStop;
	private ImageButton mPTZHome;
	private ImageButton mPTZTour;
	private ImageButton mptzPanelopener;
	private ImageButton mptzPanelcloser;
	private LinearLayout mImgLinear;
	private LinearLayout limg1, limg2, limg3, limg4;
	private SeekBar  mSpeedo;

	private AlertDialog mDisconnectedDialog;
	private AlertDialog mUpgradeDialog;
	private boolean mIsShowDisconnectedDialog = false;
	private boolean mVoice = true;

	private boolean isSeekbarTouch = false;
	private int mSeekbarUpdateCount = 0;

	private Button mMoreThanOneDay;
	private Button mEnableOneDay;



	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	// override
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override public void onStart()
	{
		super.onStart();
		DBLog.d(TAG, "[LifeCycle] - onStart");
		// The disconnected dialog is rebuilt on every onStart, replacing any earlier instance.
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
				// Dismissing the dialog clears the showing flag, so it can be shown again.
				mIsShowDisconnectedDialog = false;
			}
		});
		mDisconnectedDialog = disconnectedDialogBuilder.create();



		mRingPlayBtn.setOnClickListener(new View.OnClickListener()
		{
			/*----------------------------------------------------------------------------------------------------------------------------------------------------------
			 * The onClick method.
			 *
			 *@param v The View object.
			-----------------------------------------------------------------------------------------------------------------------------------------------------------*/
			@Override public void onClick(View v)
			{
				switchPlayMode(1);
			}
		});//mRingPlayBtn.setOnClickListener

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
				// On press the stored voice state is flipped and the icon updated. On release the
				// state is applied through voiceMute.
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
				// Returning false leaves the event unconsumed, so other handlers on the view still
				// receive it.
				return false;
			}
		});

		mSnapshotBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				DBLog.d("function","mSnapshotBtn.setOnClickListener mPlayMode "+mPlayMode);
				// A snapshot is taken only in RTMP state 1. In any other state the click does
				// nothing.
				if (mRtmpState != 1)
				{
					return;
				}


				mIsWorkingFlag = true;
				showUIForLandscape(mIsWorkingFlag);

				SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_d_kms", Locale.getDefault());
				df.setTimeZone(mTimeZone);
				final Calendar mCalendar = Calendar.getInstance(mTimeZone, Locale.getDefault());

				String FileDir = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES;
				File dir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES);
				{
					// If the Pictures folder under external storage neither exists nor can be
					// created, a relative Pictures folder is tried. FileDir switches to
					// "/Pictures" only when that folder was newly created.
					if (!(dir.exists() || dir.mkdir()))
					{
						File TmpDir = new File("" + Environment.DIRECTORY_PICTURES);
						if (!TmpDir.exists() && TmpDir.mkdir())
							FileDir = "/" + Environment.DIRECTORY_PICTURES;
					}
				}

				// The stream time must be a numeric millisecond string. Otherwise parseLong throws
				// NumberFormatException.
				mCalendar.setTimeInMillis(Long.parseLong(mRtmpView.getRtmpTime()));

				// The name is the user id followed by the formatted time. "k" is the hour from 1
				// to 24, and the day, minute and second are unpadded and run together.
				final String picName = FileDir + "/" + mMyUid + df.format(mCalendar.getTime()) + ".jpg";

				addImageToGallery(picName, getActivity().getApplicationContext());
				RtmpLiveNative.rtmpSnapshot(picName);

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
						// A null result only hides the progress dialog. An empty list opens
						// Share1Activity, any other list opens Share2Activity.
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
						// On a non-cancelled failure the flow falls back to Share1Activity. A
						// cancelled request does nothing, not even hide the progress dialog.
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

		mSubscribeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				DBLog.d("function","mSubscribeBtn.setOnClickListener mPlayMode "+mPlayMode);
				// The label and mSubcribe flip at once. The server call runs on a separate thread
				// and its result is not awaited.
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
				// Mode 4 is entered first, then the item is cleared, so mode 2 restarts with no
				// item selected.
				switchPlayMode(4);
				mPlay30Path = null;  //empty 30 record file first
				switchPlayMode(2);
			}
		});//end m30pBtn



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
				// The button toggles only between modes 2 and 4. Taps in any other mode are
				// ignored.
				if (mPlayMode == 2)
				{
					mPlayBtn.setImageResource(R.drawable.btn_play);
					switchPlayMode(4);
				}
				else if (mPlayMode == 4)
				{
					mPlayBtn.setImageResource(R.drawable.btn_stop);
					switchPlayMode(2);
				}
			}
		});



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
				// This dereferences mPlay30Path, so an item must be set before the user releases
				// the bar. The progress value is added to the item's start time, so a start of
				// 1000 and progress 15 requests 1015.
				mTestAPI.playbackSecond(mPlay30Path.getName(), (mPlay30Path.getStartTime() + progressChanged), mPlay30Path.getIsInDevice());
				isSeekbarTouch = false;
				// The touch flag is cleared and the counter reset to 3 only after the request has
				// been issued.
				mSeekbarUpdateCount = 3;
			}
		});

		check_if_pt_camera();

		// The PTZ panel controls are wired only outside landscape orientation.
		if (mScreenOrientation!=Configuration.ORIENTATION_LANDSCAPE)
		{
			mptzPanelopener.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The container's size is captured before any visibility change. It is then
					// pinned, so hiding the buttons does not resize it.
					final int tmpw = mImgLinear.getWidth();
					final int tmph = mImgLinear.getHeight();

					mptzPanelcloser.setVisibility(View.VISIBLE);
					mptzPanelopener.setVisibility(View.INVISIBLE);

					// Panels are swapped only while the timeline is showing. Otherwise only the
					// opener and closer buttons swap.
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
			mptzPanelcloser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This undoes the opener: the timeline and its buttons are shown again and the
					// PTZ controls hidden. The pinned container size is not reset.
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
					// This stays false while the time picker is open.
					mControlUIFlag = false;//checking this flag for the timeChooser.

					showUIForLandscape(mIsWorkingFlag);

					// The picker opens at the device's current time, not at mReplayTime.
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
							// The chosen time is clamped to a window. The upper bound is
							// mCurrentTime, which is in seconds and so is scaled by 1000 to
							// compare with the millisecond dialog value. The lower bound is the
							// device clock minus mCloudPlanTimeOffset seconds; with an offset of
							// 86400, nothing earlier than 24 hours ago can be picked.
							if (dialogTime > (mCurrentTime * 1000))
							{
								dialogTime = mCurrentTime * 1000;
							}
							else if (dialogTime < Calendar.getInstance().getTimeInMillis() - (mCloudPlanTimeOffset * 1000))
							{
								dialogTime = Calendar.getInstance().getTimeInMillis() - (mCloudPlanTimeOffset * 1000);
							}

							// Integer division truncates to whole seconds, so 1500 ms becomes 1 s.
							mReplayTime = (dialogTime / 1000);// in seconds
							DBLog.d(TAG, "[mTimeChooser.onClick] mReplayTime = "+mReplayTime);

							mTimelineView.setCurrentTime(mReplayTime);

							mTimelineView.updateUI(0, 0);
							mTimelineView.runTouchTimerTask();
							// These flags are restored only here, when a time is delivered.
							// Opening the dialog is what cleared them.
							mControlUIFlag = true;//checking this flag for the timeChooser.
							mIsKeepWorkingFlag = false;
						}
					});
					dialog.show();
				}
			});

		mGoLiver.setOnClickListener(new View.OnClickListener()
		{
			/*
			 * The onClick method.
			 *
			 *@param v 	The View object.
			 */
			@Override public void onClick(View v)
			{
				DBLog.d(TAG, "mGoLiver.setOnTouchListener mPlayMode "+mPlayMode);
				mIsWorkingFlag = true;
				showUIForLandscape(mIsWorkingFlag);
				// Live mode 1 is used only when mAlive is 1. Any other value goes to mode 5.
				if (mAlive==1)
				{
					switchPlayMode(1);
				}
				else
				{
					switchPlayMode(5);
				}
			}
		});


		mMoreThanOneDay.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent it1 = new Intent(getActivity(), NVRPlanActivity.class);
				it1.putExtra("cid", mCid);
				startActivity(it1);
			}
		});



		mEnableOneDay.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mTestAPI.enableOneDay(mUid, mCid, new TestAPI.TestAPICallback<JSONObject>()
				{
					@Override public void onComplete(JSONObject jsonObject)
					{
						// The plan is forced to one day and the timeline refreshed before live
						// mode is re-entered.
						mPlanDays = 1;
						mTimelineView.setCloudPlanDaysAndTimeOffset(mPlanDays, mTimeoffset);
						switchPlayMode(1);
					}

					@Override public void onFail()
					{
						DBLog.d(TAG, "testApi.enableOneDay failed");
					}
				});
			}
		});



		// The speed bar may be absent, so its listener is attached only when the view exists.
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
				// The bar is inverted before sending. Progress 0 sends "2", 1 sends "1" and 2
				// sends "0".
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



}
