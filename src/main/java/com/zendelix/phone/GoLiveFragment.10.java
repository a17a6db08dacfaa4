package com.zendelix.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.custom.RecordListItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.MakeNormalVideoDialog;
import com.zendelix.shared.widget.MakeTimelapseVideoDialog;
import com.zendelix.shared.widget.RtmpStatusTextView;
import com.zendelix.shared.widget.RtmpSurfaceView;
import com.zendelix.shared.widget.TimelineView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GoLiveFragment extends Fragment implements TimelineView.Callback, RtmpSurfaceView.RtmpSurfaceViewCallback, RtmpStatusTextView.RtmpStatusTextCallback {
	private static String TAG = "GoLiveFragment";

	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	private String mUid, mCid;
	private TestAPI mTestAPI;
	private MySpotCamGlobalVariable mGlobalApplication;
	private TimelineView mTimelineView;
	private int mPlanDays;
	private int mRealPlanDays;
	private TimeZone mTimeZone;
	private static boolean mIsWorkingFlag = true;

	@Override
	public void addEventListByStartAndEnd(long start, long end, final float mScore, final float mSpeed) {
		Calendar mCalendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
		// Cutoff in epoch seconds: now minus the plan length in days. With 7 plan days it is now
		// minus 604800; events and records older than this are not drawn.
		long endzure = (int)(mCalendar.getTimeInMillis() / 1000) - mPlanDays * 24 * 3600;

		DBLog.d(TAG, "[addEventListByStartAndEnd] start = " + mSimpleDateFormat.format(new Date(start * 1000L)));
		DBLog.d(TAG, "[addEventListByStartAndEnd] end = " + mSimpleDateFormat.format(new Date(end * 1000L)));
		DBLog.d(TAG, "[addEventListByStartAndEnd] endzure = " + mSimpleDateFormat.format(new Date(endzure * 1000L)));

		// The progress dialog is only shown when score or speed is non-zero.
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
					// The callback may return after the fragment is detached, so nothing is drawn
					// without an activity.
					if(getActivity() == null) {
						return;
					}

					// Last marked time per event type; at most one marker per minute and type
					long recTime = 0;
					long recFcTime = 0;
					long recTimeTline = 0;
					long recTimeFc = 0;
					long isnHatsuTime = 0;
					
					for (EventListItem mEvent : mEventList) {
						// The event second is parsed as a number, so a non-numeric value throws
						// NumberFormatException here.
						if(endzure > Integer.valueOf(mEvent.getSec())) {
							continue;
						}
						
						Calendar mCalendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
						mCalendar.setTimeInMillis(Long.valueOf(mEvent.getSec()) * 1000);

						// Event types map to timeline kinds: 0 to 1, 1 to 2, 19 to 8, 18 to 9, 22
						// to 10. Any other type is ignored.
						if (mEvent.getEventType() == 0) {
							// A zero timestamp means no marker of this type yet, so the first
							// event is always marked. Later events are marked only when more than
							// 60 s after the last marked one. Events at 100, 130 and 161 give
							// markers at 100 and 161; one exactly 60 s later is dropped.
							if (recTime == 0) {
								recTime = Long.parseLong(mEvent.getSec());
								mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 1);
							} else {
								long loop = Long.parseLong(mEvent.getSec());
								if (loop - recTime > 60) {
									recTime = loop;
									mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 1);
								}
							}
						} else if (mEvent.getEventType() == 1) {
							if (recTimeFc == 0) {
								recTimeFc = Long.parseLong(mEvent.getSec());
								mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 2);
							} else {
								long loop = Long.parseLong(mEvent.getSec());
								if (loop - recTimeFc > 60) {
									recTimeFc = loop;
									mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 2);
								}
							}

                           } else if (mEvent.getEventType() == 19) {
                               if (isnHatsuTime == 0) {
                                   isnHatsuTime = Long.parseLong(mEvent.getSec());
                                   mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 8);
                               } else {
                                   long loop = Long.parseLong(mEvent.getSec());
                                   if (loop - isnHatsuTime > 60) {
                                       isnHatsuTime = loop;
                                       mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 8);
                                   }
                               }
                           } else if (mEvent.getEventType() == 18) {
                               if (recTimeTline == 0) {
                                   recTimeTline = Long.parseLong(mEvent.getSec());
                                   mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 9);
                               } else {
                                   long loop = Long.parseLong(mEvent.getSec());
                                   if (loop - recTimeTline > 60) {
                                       recTimeTline = loop;
                                       mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 9);
                                   }
                               }
                           } else if (mEvent.getEventType() == 22) {
                               if (recFcTime == 0) {
                                   recFcTime = Long.parseLong(mEvent.getSec());
                                   mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 10);
                               } else {
                                   long loop = Long.parseLong(mEvent.getSec());
                                   if (loop - recFcTime > 60) {
                                       recFcTime = loop;
                                       mTimelineView.addEvent((mCalendar.getTimeInMillis() / 1000), 60, 10);
                                   }
                               }
                           }
					}
					// Markers are sorted once, after all are added, and the view is redrawn after
					// that.
					mTimelineView.sortEvent();
					mTimelineView.updateUI(0.0F, 0.0F);
				}
			}

			@Override
			public void onFail() {
				System.exit(0);
			}
		});



		mTestAPI.listCameraRecordsDuration(mCid, mUid, start, end, new TestAPI.TestAPICallback<ArrayList<RecordListItem>>() {
			@Override
			public void onComplete(ArrayList<RecordListItem> mList) {
				DBLog.d(TAG, "[Event] listCameraEvents Record Size = " + mList.size());
				DBLog.d(TAG, "[Event] listCameraEvents start = " + start);
				DBLog.d(TAG, "[Event] listCameraEvents end = " + end);
				DBLog.d(TAG, "[Event] listCameraEvents endzure = " + endzure);

				if (!mList.isEmpty()) {
					for (int i = 0 ; i < mList.size() ; i++) {

						// Record times are in milliseconds. A record from 1000000 to 1060000 ms
						// becomes start 1000 s with length 60 s. Records ending before the cutoff
						// are skipped.
						if(endzure > mList.get(i).getEnd() / 1000) {
							continue;
						}

						// A record that straddles the cutoff is drawn from the cutoff, but its
						// length is still its full end minus start.
						if(endzure <= mList.get(i).getStart() / 1000) {
							mTimelineView.addEvent(mList.get(i).getStart() / 1000, (mList.get(i).getEnd() - mList.get(i).getStart()) / 1000, 7);
						} else {
							mTimelineView.addEvent(endzure, (mList.get(i).getEnd() - mList.get(i).getStart()) / 1000, 7);
						}
					}
				}

				// Sorting and redrawing run even for an empty list.
				mTimelineView.sortRecord();
				mTimelineView.updateUI(0.0F, 0.0F);
			}

			@Override
			public void onFail() {
			}

		});
	}

	@Override
	public void setWorkingFlag(boolean flag) {
		// The flag is static, so every instance of this fragment shares it.
		mIsWorkingFlag = flag;

		showUIForLandscape(mIsWorkingFlag);
	}

	/**
	 * Non-positive input is negated, so -2.5 gives 2.5.
	 */
	protected double abs(double mWnod) {
		return (mWnod <= 0.0 ? 0.0 - mWnod : mWnod);
	}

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
				// With neither option checked, the dialog is only dismissed.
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
	private void showMakeNormalVideoDialog() {
		// Cloud support is true only when the real plan length is 0 days.
		boolean mSupportCloud = (mRealPlanDays == 0 ? true : false );
		MakeNormalVideoDialog mNormalVideoDialog = new MakeNormalVideoDialog(getActivity(), Calendar.getInstance().getTimeInMillis(), mSupportCloud);
		mNormalVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNormalVideoDialog.setMakeNormalVideoDialogListener(new MakeNormalVideoDialog.MakeNormalVideoDialogListener() {
			@Override
			public void dialogTimeValue(long mStartTimeMillis, long mDurationMillis) {
				// The export end is start plus duration, both in milliseconds.
				mTestAPI.setTimeLineExport(mUid, mCid, mStartTimeMillis, mStartTimeMillis + mDurationMillis, new TestAPI.TestAPICancelCallback<JSONObject>() {
					@Override
					public void onComplete(JSONObject mObject) {
						try {
							// SUCCESS and NODATA each show their own message. Any other status, or
							// a missing Status key, shows the failure message through
							// onFail(false).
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
	private void showMakeTimelapseVideoDialog() {
		MakeTimelapseVideoDialog mTimeLapseVideoDialog = new MakeTimelapseVideoDialog(getActivity(), Calendar.getInstance().getTimeInMillis(), mPlanDays);
		mTimeLapseVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTimeLapseVideoDialog.setMakeTimeLapseVideoDialogListener(new MakeTimelapseVideoDialog.MakeTimeLapseVideoDialogListener() {
			@Override
			public void dialogTimeValue(long mStartTimeMillis, long mEndTimeMillis, long mDurationInMin) {
				// The range must be increasing and at least 120 s long. For example, 10:00:00 to
				// 10:01:59 is 119 s and is rejected with an alert.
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

	private void goToMyFilm(){
		Intent mIntent = new Intent(getActivity(), MyFilmActivity.class);
		mIntent.putExtra("uid", mUid);
		mIntent.putExtra("cid", mCid);
		// Passes the number of cameras held in the global list.
		mIntent.putExtra("cams", mGlobalApplication.getSpotCamDataList().size());
		startActivity(mIntent);
	}
}
