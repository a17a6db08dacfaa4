package com.zendelix.shared.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendelix.R;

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

    private FilmTimePickers mPickers;

    private long mNowTime;
    private int mPlanDays;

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

        mPickers = new FilmTimePickers(mContext);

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
        long maxDate = mPickers.toPickerDate(mNowTime, true);
        long minDate = mPickers.toPickerDate(firstTime, false);
        boolean is24Hour = DateFormat.is24HourFormat(mContext);

        // The range defaults to the last day, or the whole plan when it is shorter.
        mPickers.init(mStartDate, mStartTime, Math.max(firstTime, mNowTime - DAY_MILLIS), minDate, maxDate, is24Hour);
        mPickers.init(mEndDate, mEndTime, mNowTime, minDate, maxDate, is24Hour);

        okBtn.setOnTouchListener(FilmTimePickers.BUTTON_TOUCH);
        cancelBtn.setOnTouchListener(FilmTimePickers.BUTTON_TOUCH);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long startTime = mPickers.picked(mStartDate, mStartTime);
                long endTime = mPickers.picked(mEndDate, mEndTime);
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

    /** The earliest time the plan keeps: planDays days before now, down to the whole minute. */
    private long getFirstTime() {
        return (mNowTime - mPlanDays * DAY_MILLIS) / MINUTE_MILLIS * MINUTE_MILLIS;
    }
}
