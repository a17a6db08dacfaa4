/*
 * Shows a dialog with a date picker, a time picker and a live text label, starting from an epoch
 * time shifted by the application's time offset and read as UTC fields. The pickers write the
 * chosen fields into mYear to mMin and refresh the label through updateDateText. The button turns
 * those fields back into epoch milliseconds and passes them to the listener. The form chooses
 * which pickers stay visible, and the radio group switches between them; setDateTimeDialogListener
 * must be called before the button is pressed.
 */
package com.zendelix.shared.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeDialog extends Dialog {

    private DatePicker mDate;
    private TimePicker mTime;
    private RadioGroup mRdg;
    private RadioButton mRadioBtn1;
    private RadioButton mRadioBtn2;
    private TextView mDateText;
    private Context mContext;

    /**
     * These hold the picked fields; mMon is zero-based as in Calendar.MONTH and DatePicker, so
     * January is 0.
     */
    private int mYear, mMon, mDay, mHour, mMin;
    private long mInitTime;
    private long mTimeValue;
    /**
     * It is read from the system setting in the constructor and used only to choose the label
     * pattern.
     */
    private boolean mIs24HourFormat = false;

    private DateTimeDialogForm mDialogForm;
    private DateTimeDialogListener mListener;

    public enum DateTimeDialogForm {
        DateOnly,
        TimeOnly,
        Both,
    }

    public interface DateTimeDialogListener {
        public void dialogTimeValue(long time);
    }

    public void setDateTimeDialogListener(DateTimeDialogListener listener) {
        mListener = listener;
    }

    /**
     * The 24-hour choice is fixed here, so changing the system setting while the dialog exists
     * does not change the label.
     */
    public DateTimeDialog(Activity context, long initTime, DateTimeDialogForm form) {
        super(context);
        this.mInitTime = initTime;
        this.mDialogForm = form;
        this.mContext = (Context) context;
        mIs24HourFormat = DateFormat.is24HourFormat(context);
    }

    /**
     * This uses the Both form, in which onCreate hides no picker.
     */
    public DateTimeDialog(Activity context, long initTime) {
        this(context, initTime, DateTimeDialogForm.Both);
        this.mInitTime = initTime;
        this.mContext = (Context) context;
        mIs24HourFormat = DateFormat.is24HourFormat(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_picker);

        Calendar cal = Calendar.getInstance();
        MySpotCamGlobalVariable applicationContext = (MySpotCamGlobalVariable) this.mContext.getApplicationContext();
        // getTimeOffset is multiplied by 1000, so it is in seconds. With initTime 0 and an offset
        // of 3600, the instant is 3,600,000 ms and the pickers start at 01:00 on 1 Jan 1970.
        cal.setTimeInMillis(this.mInitTime+applicationContext.getTimeOffset()*1000);
        // Changing the zone keeps the instant and recomputes the fields in UTC, so the device zone
        // does not change which fields are shown.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        mYear = cal.get(Calendar.YEAR);
        mMon = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMin = cal.get(Calendar.MINUTE);

        mDate = (DatePicker) findViewById(R.id.datePicker);
        mTime = (TimePicker) findViewById(R.id.timePicker);
        Button btn = (Button) findViewById(R.id.dialogButton);
        mRdg = (RadioGroup) findViewById(R.id.dialogRadio);
        mRadioBtn1 = (RadioButton) findViewById(R.id.dialogRadioBtn1);
        mRadioBtn2 = (RadioButton) findViewById(R.id.dialogRadioBtn2);
        mDateText = (TextView) findViewById(R.id.dialogDateText);

        // return correct result via different dialogform
        if(mDialogForm == DateTimeDialogForm.DateOnly) {
            mDate.setVisibility(View.VISIBLE);
            mTime.setVisibility(View.GONE);
            mRadioBtn1.setVisibility(View.GONE);
            mRadioBtn2.setVisibility(View.GONE);
            // hide the day field of the date picker via reflection
            try{
                // The day column is reached through a private field, tried under two names; if
                // neither is found the day stays visible. A hidden day keeps its initial value and
                // still goes into the result.
                Field[] datePickerDialogFields = mDate.getClass().getDeclaredFields();
                for (Field datePickerDialogField : datePickerDialogFields) {
                    if (datePickerDialogField.getName().equals("mDaySpinner")
                            || datePickerDialogField.getName().equals("mDayPicker")) {
                        datePickerDialogField.setAccessible(true);
                        Object dayPicker = datePickerDialogField.get(mDate);
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }catch(SecurityException  ex){
                DBLog.d("ERROR", ex.getMessage());
            }catch(IllegalArgumentException ex){
                DBLog.d("ERROR", ex.getMessage());
            }catch(IllegalAccessException ex){
                DBLog.d("ERROR", ex.getMessage());
            }
        }
        else if(mDialogForm == DateTimeDialogForm.TimeOnly) {
            mDate.setVisibility(View.GONE);
            mTime.setVisibility(View.VISIBLE);
            mRadioBtn1.setVisibility(View.GONE);
            mRadioBtn2.setVisibility(View.GONE);
        }

        // This is called before the listeners are set so the label shows the starting fields at
        // once.
        updateDateText();
        // init sets the starting date and the change listener together; each change stores the
        // fields and refreshes the label.
        mDate.init(mYear, mMon, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(
                    DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                mYear = year;
                mMon = monthOfYear;
                mDay = dayOfMonth;
                updateDateText();
            }
        });

        // setCurrentHour takes 0 to 23 whatever the display format.
        mTime.setCurrentHour(mHour);
        mTime.setCurrentMinute(mMin);
        mTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMin = minute;
                updateDateText();
            }
        });

        // A checked id other than the two buttons leaves visibility unchanged.
        mRdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.dialogRadioBtn1:
                        mDate.setVisibility(View.VISIBLE);
                        mTime.setVisibility(View.GONE);
                        break;

                    case R.id.dialogRadioBtn2:
                        mDate.setVisibility(View.GONE);
                        mTime.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        btn.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundColor(0xFF0CB2D3);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundColor(0xFFEEEEEE);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                cal.clear();
                // clear() resets the seconds and milliseconds from the current time, and
                // the fields are read in the default zone.
                cal.set(mYear, mMon, mDay, mHour, mMin);
                MySpotCamGlobalVariable applicationContext = (MySpotCamGlobalVariable) mContext.getApplicationContext();
                // This inverts onCreate. In a UTC+8 zone with offset 0, picking 08:00 on 1 Jan
                // 1970 gives 0 ms local; adding the zone offset of 28,800,000 gives the instant
                // that onCreate shows as 08:00. The zone offset includes daylight saving.
                mTimeValue = cal.getTimeInMillis() - applicationContext.getTimeOffset()*1000
                        + TimeZone.getDefault().getOffset(cal.getTimeInMillis());
                // mListener is called without a null check, so it must be set first; the dialog
                // closes after the value is delivered.
                mListener.dialogTimeValue(mTimeValue);
                DateTimeDialog.this.dismiss();
            }
        });
    }

    // This method is only for the latest date display
    private void updateDateText() {
        // The two patterns differ only in the hour: HH gives 0 to 23, while hh with a gives 1 to
        // 12 plus AM or PM.
        java.text.SimpleDateFormat df = null;
        if(mIs24HourFormat) {
            df = new SimpleDateFormat ("MMM d ,yyyy, HH:mm", Locale.getDefault());
        } else {
            df = new SimpleDateFormat ("MMM d ,yyyy, hh:mm a", Locale.getDefault());
        }
        Calendar cal = Calendar.getInstance();
        MySpotCamGlobalVariable applicationContext = (MySpotCamGlobalVariable) mContext.getApplicationContext();
        // set and format both use the default zone, so the label shows the picked fields
        // unchanged; seconds carried over from the current time are not in the pattern.
        cal.set(mYear, mMon, mDay, mHour, mMin);
        mDateText.setText(df.format(cal.getTime()));
    }
}
