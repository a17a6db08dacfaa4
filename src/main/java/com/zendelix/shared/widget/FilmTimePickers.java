package com.zendelix.shared.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The date and time pickers of the film dialogs. They show the camera's time zone, i.e. UTC
 * shifted by the app's time offset.
 */
final class FilmTimePickers {

    /** The dialogs' buttons light up while pressed. */
    static final View.OnTouchListener BUTTON_TOUCH = new View.OnTouchListener() {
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

    /** The camera's offset from UTC, in millis. */
    private final long mTimeOffset;

    FilmTimePickers(Context context) {
        mTimeOffset = ((MySpotCamGlobalVariable) context.getApplicationContext()).getTimeOffset() * 1000L;
    }

    /** Limits the date picker to minDate..maxDate and shows millis in both pickers. */
    void init(DatePicker date, TimePicker time, long millis, long minDate, long maxDate, boolean is24Hour) {
        date.setMaxDate(maxDate);
        date.setMinDate(minDate);
        Calendar cal = toCameraCalendar(millis);
        date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        time.setIs24HourView(is24Hour);
        time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    /** The pickers' fields read in the camera's time zone, as millis. */
    long picked(DatePicker date, TimePicker time) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
        return cal.getTimeInMillis() - mTimeOffset;
    }

    /**
     * The camera's date of millis as a DatePicker limit. DatePicker limits are read in the default
     * time zone, so the same date is given there, at the start or the end of the day.
     */
    long toPickerDate(long millis, boolean endOfDay) {
        Calendar cameraDate = toCameraCalendar(millis);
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

    /** A calendar whose fields are the camera's local time of millis. */
    private Calendar toCameraCalendar(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis + mTimeOffset);
        return cal;
    }
}
