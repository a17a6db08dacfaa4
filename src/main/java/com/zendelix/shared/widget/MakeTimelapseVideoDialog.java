package com.zendelix.shared.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Lets the user pick the start and the end (dates and times, shown in the camera's time zone,
 * i.e. shifted by the app's time offset) of a time-lapse film inside the plan's days, and how long
 * the film plays in minutes. Both times must lie between planDays days ago and now. The listener
 * gets start, end and play length in millis; the caller checks that the range is long enough.
 */
public class MakeTimelapseVideoDialog extends Dialog {

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * MINUTE_MILLIS;
    private static final int MAX_PLAY_LENGTH_MIN = 5;
    private static final int DEFAULT_PLAY_LENGTH_MIN = 1;

    private DatePicker mStartDate;
    private TimePicker mStartTime;
    private DatePicker mEndDate;
    private TimePicker mEndTime;
    private NumberPicker mPlayLengthPicker;
    private TextView mErrorText;
    private Context mContext;

    private long mNowTime;
    private int mPlanDays;
    /** The camera's offset from UTC, in millis. */
    private long mTimeOffset;

    private MakeTimeLapseVideoDialogListener mListener;

    public interface MakeTimeLapseVideoDialogListener {
        public void dialogTimeValue(long startTime, long endTime, long interval);
    }

    public void setMakeTimeLapseVideoDialogListener(MakeTimeLapseVideoDialogListener listener) {
        mListener = listener;
    }

    public MakeTimelapseVideoDialog(Context context, long nowTime, int planDays) {
        super(context);
        this.mContext = context;
        this.mNowTime = nowTime;
        this.mPlanDays = planDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_make_timelapse_video);

        MySpotCamGlobalVariable applicationContext = (MySpotCamGlobalVariable) mContext.getApplicationContext();
        mTimeOffset = applicationContext.getTimeOffset() * 1000L;

        mStartDate = (DatePicker) findViewById(R.id.make_timelapse_video_start_date);
        mStartTime = (TimePicker) findViewById(R.id.make_timelapse_video_start_time);
        mEndDate = (DatePicker) findViewById(R.id.make_timelapse_video_end_date);
        mEndTime = (TimePicker) findViewById(R.id.make_timelapse_video_end_time);
        mPlayLengthPicker = (NumberPicker) findViewById(R.id.make_timelapse_video_play_length);
        mErrorText = (TextView) findViewById(R.id.make_timelapse_video_error);
        Button okBtn = (Button) findViewById(R.id.make_timelapse_video_ok_btn);
        Button cancelBtn = (Button) findViewById(R.id.make_timelapse_video_cancel_btn);

        mPlayLengthPicker.setMinValue(1);
        mPlayLengthPicker.setMaxValue(MAX_PLAY_LENGTH_MIN);
        mPlayLengthPicker.setValue(DEFAULT_PLAY_LENGTH_MIN);
        mPlayLengthPicker.setWrapSelectorWheel(false);

        // The dates run from the plan's first day to today, in the camera's time zone.
        long firstTime = getFirstTime();
        long maxDate = toPickerDate(toCameraCalendar(mNowTime), true);
        long minDate = toPickerDate(toCameraCalendar(firstTime), false);
        boolean is24Hour = DateFormat.is24HourFormat(mContext);

        // The range defaults to the last day, or the whole plan when it is shorter.
        initPickers(mStartDate, mStartTime, Math.max(firstTime, mNowTime - DAY_MILLIS), minDate, maxDate, is24Hour);
        initPickers(mEndDate, mEndTime, mNowTime, minDate, maxDate, is24Hour);

        okBtn.setOnTouchListener(mButtonTouchListener);
        cancelBtn.setOnTouchListener(mButtonTouchListener);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long startTime = getPickedTime(mStartDate, mStartTime);
                long endTime = getPickedTime(mEndDate, mEndTime);
                long firstTime = getFirstTime();
                if (startTime < firstTime || startTime > mNowTime || endTime < firstTime || endTime > mNowTime) {
                    mErrorText.setText(mContext.getString(R.string.make_timelapse_video_range_error, mPlanDays));
                    mErrorText.setVisibility(View.VISIBLE);
                    return;
                }
                if (mListener != null) {
                    mListener.dialogTimeValue(startTime, endTime, mPlayLengthPicker.getValue() * MINUTE_MILLIS);
                }
                MakeTimelapseVideoDialog.this.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeTimelapseVideoDialog.this.dismiss();
            }
        });
    }

    private View.OnTouchListener mButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(0xFF0CB2D3);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(0xFFEEEEEE);
            }
            return false;
        }
    };

    /** The earliest time the plan keeps: planDays days before now, down to the whole minute. */
    private long getFirstTime() {
        return (mNowTime - mPlanDays * DAY_MILLIS) / MINUTE_MILLIS * MINUTE_MILLIS;
    }

    private void initPickers(DatePicker date, TimePicker time, long millis, long minDate, long maxDate, boolean is24Hour) {
        date.setMaxDate(maxDate);
        date.setMinDate(minDate);
        Calendar cal = toCameraCalendar(millis);
        date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        time.setIs24HourView(is24Hour);
        time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    /** The pickers' fields read in the camera's time zone, as millis. */
    private long getPickedTime(DatePicker date, TimePicker time) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
        return cal.getTimeInMillis() - mTimeOffset;
    }

    /** A calendar whose fields are the camera's local time of millis. */
    private Calendar toCameraCalendar(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis + mTimeOffset);
        return cal;
    }

    /**
     * DatePicker limits are read in the default time zone, so the same date is given there, at the
     * start or the end of the day.
     */
    private long toPickerDate(Calendar cameraDate, boolean endOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(cameraDate.get(Calendar.YEAR), cameraDate.get(Calendar.MONTH), cameraDate.get(Calendar.DAY_OF_MONTH));
        if (endOfDay) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        }
        return cal.getTimeInMillis();
    }
}
