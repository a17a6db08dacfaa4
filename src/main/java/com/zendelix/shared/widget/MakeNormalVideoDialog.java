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
 * Lets the user pick the start (date and time, shown in the camera's time zone, i.e. shifted by
 * the app's time offset) and the length in minutes of a film, and returns both in millis through
 * the listener. The film must start within the last MAX_DAYS days and end before now. Without a
 * cloud plan (NVR off) the film is cut from the camera's own recording and may be at most
 * MAX_DURATION_NVR_OFF_MIN minutes long, otherwise MAX_DURATION_MIN.
 */
public class MakeNormalVideoDialog extends Dialog {

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * MINUTE_MILLIS;
    /** The longest timeline the players show (365 days for local recording). */
    private static final int MAX_DAYS = 365;
    private static final int MAX_DURATION_MIN = 60;
    private static final int MAX_DURATION_NVR_OFF_MIN = 10;
    private static final int DEFAULT_DURATION_MIN = 5;

    private DatePicker mStartDate;
    private TimePicker mStartTime;
    private NumberPicker mDurationPicker;
    private TextView mErrorText;
    private Context mContext;

    private FilmTimePickers mPickers;

    private long mNowTime;
    private int mMaxDurationMin;

    private MakeNormalVideoDialogListener mListener;

    public interface MakeNormalVideoDialogListener {
        public void dialogTimeValue(long startTime, long duration);
    }

    public void setMakeNormalVideoDialogListener(MakeNormalVideoDialogListener listener) {
        mListener = listener;
    }

    public MakeNormalVideoDialog(Context context, long nowTime, boolean isNVROff) {
        super(context);
        this.mContext = context;
        this.mNowTime = nowTime;
        this.mMaxDurationMin = isNVROff ? MAX_DURATION_NVR_OFF_MIN : MAX_DURATION_MIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_make_normal_video);

        mPickers = new FilmTimePickers(mContext);

        mStartDate = (DatePicker) findViewById(R.id.make_normal_video_start_date);
        mStartTime = (TimePicker) findViewById(R.id.make_normal_video_start_time);
        mDurationPicker = (NumberPicker) findViewById(R.id.make_normal_video_duration);
        mErrorText = (TextView) findViewById(R.id.make_normal_video_error);
        Button okBtn = (Button) findViewById(R.id.make_normal_video_ok_btn);
        Button cancelBtn = (Button) findViewById(R.id.make_normal_video_cancel_btn);

        int defaultDuration = Math.min(DEFAULT_DURATION_MIN, mMaxDurationMin);
        mDurationPicker.setMinValue(1);
        mDurationPicker.setMaxValue(mMaxDurationMin);
        mDurationPicker.setValue(defaultDuration);
        mDurationPicker.setWrapSelectorWheel(false);

        // The dates run from MAX_DAYS ago to today, in the camera's time zone. The start defaults to
        // the last whole minute that leaves the default length before now.
        mPickers.init(mStartDate, mStartTime, mNowTime - defaultDuration * MINUTE_MILLIS,
                mPickers.toPickerDate(mNowTime - MAX_DAYS * DAY_MILLIS, false), mPickers.toPickerDate(mNowTime, true),
                DateFormat.is24HourFormat(mContext));

        okBtn.setOnTouchListener(FilmTimePickers.BUTTON_TOUCH);
        cancelBtn.setOnTouchListener(FilmTimePickers.BUTTON_TOUCH);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long startTime = mPickers.picked(mStartDate, mStartTime);
                long duration = mDurationPicker.getValue() * MINUTE_MILLIS;
                long firstTime = (mNowTime - MAX_DAYS * DAY_MILLIS) / MINUTE_MILLIS * MINUTE_MILLIS;
                if (startTime < firstTime || startTime + duration > mNowTime) {
                    mErrorText.setText(mContext.getString(R.string.make_normal_video_range_error, MAX_DAYS));
                    mErrorText.setVisibility(View.VISIBLE);
                    return;
                }
                if (mListener != null) {
                    mListener.dialogTimeValue(startTime, duration);
                }
                MakeNormalVideoDialog.this.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeNormalVideoDialog.this.dismiss();
            }
        });
    }
}
