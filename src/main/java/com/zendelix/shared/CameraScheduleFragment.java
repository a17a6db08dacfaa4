/*
 * Lets the user pick one daily off-time range and the weekdays it applies to, then sends it for a
 * camera, as schedule keys or as alert keys depending on the "alerts" argument. onCreate turns the
 * incoming per-day ranges into the shared From/To range and a per-slot enabled flag. onCreateView
 * builds the widgets from that state. The Set buttons open a time picker whose listener writes
 * into whichever field pair mFocusedView marks. Done collects the checked days, shows a progress
 * dialog and calls TestAPI.setCameraConfig, closing the activity when it answers.
 */
package com.zendelix.shared;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.custom.CameraConfigData;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CameraScheduleFragment extends Fragment {
    /**
     * Camera id passed through to setCameraConfig; it comes from the "cid" argument and stays null
     * when there are no arguments.
     */
    private String mCid;
    /**
     * When true the title and keys are the alert ones ("alert_..."); when false they are the
     * camera schedule ones ("schedule_...").
     */
    private boolean mAlerts;

    /**
     * Indexes into mWeekDayCheckBox and the key switches below; they do not follow the day order
     * of the names, since WED is 6 and THR is 4.
     */
    protected static final int SAT = 0;
    protected static final int SUN = 1;
    protected static final int MON = 2;
    protected static final int TUE = 3;
    protected static final int THR = 4;
    protected static final int FRI = 5;
    protected static final int WED = 6;

    private ProgressDialog mProgressDialog;
    private TextView mFocusedView, mTextTitle,mTextView5;
    private Button mSetFromBtn, mSetToBtn, mDoneBtn;
    private TextView mToHoursEditText, mToMinutesEditText;
    private TextView mFromHoursEditText, mFromMinutesEditText;
    private CheckBox mTurnOffAllCheckBox;
    private CheckBox[] mWeekDayCheckBox;
    /**
     * One flag per position in the incoming list, not per day constant; initialWidget reads them
     * through a shifted mapping.
     */
    private boolean[] mWeekDayCheckBoxEnable;

    /**
     * Current time when the fragment is created; every time picker opens at this time, not at the
     * stored range.
     */
    private int mHour, mMinute;
    /**
     * Range shown in the four fields. It stays 0:00–0:00 unless some incoming entry has a nonzero
     * field. An end of 24:00 marks the whole-day case used by the turn-off-all box.
     */
    private int mFromHour = 0, mFromMinute = 0, mToHour = 0, mToMinute = 0;
    private TestAPI mTestAPI = new TestAPI();


    /**
     * Per-day ranges from the "map" argument, one per slot of mWeekDayCheckBoxEnable.
     */
    private ArrayList<CameraConfigData.SimpleTimeData> mData;

    public CameraScheduleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mData and mCid stay null and mAlerts stays false, so the loop below is
        // skipped and every day starts unchecked.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mData = bundle.getParcelableArrayList("map");
            mCid = bundle.getString("cid");
            mAlerts = bundle.getBoolean("alerts", false);

        }

        // Seven slots, all false by default, so slots past the end of a shorter list stay
        // unchecked.
        mWeekDayCheckBoxEnable = new boolean[7];
        int day = 0;
        if (mData != null) {
            for (CameraConfigData.SimpleTimeData data : mData) {

                // An entry counts as set if any of its four fields is nonzero; an all-zero entry
                // (0:00–0:00) means no schedule for that day.
                boolean set = false;
                set |= (data.getFromHours() != 0);
                set |= (data.getFromMinutes() != 0);
                set |= (data.getToHours() != 0);
                set |= (data.getToMinutes() != 0);

                if (set) {
                    // Each set entry overwrites the one shared range, so the last set entry wins:
                    // with 22:00–6:00 followed by 1:00–2:00, the fields show 1:00–2:00.
                    mFromHour = data.getFromHours();
                    mFromMinute = data.getFromMinutes();
                    mToHour = data.getToHours();
                    mToMinute = data.getToMinutes();
                    mWeekDayCheckBoxEnable[day] = true;
                } else {
                    mWeekDayCheckBoxEnable[day] = false;
                }
                day++;
            }
        }

        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Built once here and reused: Done shows it and both callbacks dismiss it. Touching
        // outside does not cancel it, so it stays up until the request answers.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_schedule, container, false);
        // initialWidget relies on onCreate having already filled the range and the day flags.
        initialWidget(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initialWidget(View v) {
        // Language code, used at the end to adjust text size and padding.
        final String localeName = Locale.getDefault().getLanguage();
        // Filled below by day constant, so slot order follows the constant values rather than the
        // incoming list.
        mWeekDayCheckBox = new CheckBox[7];

        mFromHoursEditText = (TextView) v.findViewById(R.id.set_schedule_from_hours_edittext);
        mFromMinutesEditText = (TextView) v.findViewById(R.id.set_schedule_from_minutes_edittext);

        mToHoursEditText = (TextView) v.findViewById(R.id.set_schedule_to_hours_edittext);
        mToMinutesEditText = (TextView) v.findViewById(R.id.set_schedule_to_minutes_edittext);

        mTextTitle = (TextView) v.findViewById(R.id.textTitle);
        mTextView5 = (TextView) v.findViewById(R.id.textView5);
        if(mAlerts)
            mTextTitle.setText(getString(R.string.SetSchedule_Turn_Alert_Off));
        else
            mTextTitle.setText(getString(R.string.SetSchedule_Turn_Camera_Off));

        // Written without zero padding, so 9:05 shows as "9" and "5"; Done later parses these
        // strings back into numbers.
        mFromHoursEditText.setText(Integer.toString(mFromHour));
        mFromMinutesEditText.setText(Integer.toString(mFromMinute));
        mToHoursEditText.setText(Integer.toString(mToHour));
        mToMinutesEditText.setText(Integer.toString(mToMinute));

        mSetFromBtn = (Button) v.findViewById(R.id.set_schedule_setfrom_btn);
        mSetToBtn = (Button) v.findViewById(R.id.set_schedule_setto_btn);
        mDoneBtn = (Button) v.findViewById(R.id.set_schedule_done_btn);
        mTurnOffAllCheckBox = (CheckBox) v.findViewById(R.id.set_schedule_turnoff_all_checkbox);

        // Incoming slots map to checkboxes as SUN←0, MON←1, TUE←2, WED←3, THR←4, FRI←5 and SAT←6,
        // so the incoming list is read in Sunday-to-Saturday order.
        mWeekDayCheckBox[SAT] = (CheckBox) v.findViewById(R.id.set_schedule_sat_checkbox);
        mWeekDayCheckBox[SAT].setChecked(mWeekDayCheckBoxEnable[WED]);

        mWeekDayCheckBox[SUN] = (CheckBox) v.findViewById(R.id.set_schedule_sun_checkbox);
        mWeekDayCheckBox[SUN].setChecked(mWeekDayCheckBoxEnable[SAT]);

        mWeekDayCheckBox[MON] = (CheckBox) v.findViewById(R.id.set_schedule_mon_checkbox);
        mWeekDayCheckBox[MON].setChecked(mWeekDayCheckBoxEnable[SUN]);

        mWeekDayCheckBox[TUE] = (CheckBox) v.findViewById(R.id.set_schedule_tues_checkbox);
        mWeekDayCheckBox[TUE].setChecked(mWeekDayCheckBoxEnable[MON]);

        mWeekDayCheckBox[WED] = (CheckBox) v.findViewById(R.id.set_schedule_wed_checkbox);
        mWeekDayCheckBox[WED].setChecked(mWeekDayCheckBoxEnable[TUE]);

        mWeekDayCheckBox[THR] = (CheckBox) v.findViewById(R.id.set_schedule_thur_checkbox);
        mWeekDayCheckBox[THR].setChecked(mWeekDayCheckBoxEnable[THR]);

        mWeekDayCheckBox[FRI] = (CheckBox) v.findViewById(R.id.set_schedule_fri_checkbox);
        mWeekDayCheckBox[FRI].setChecked(mWeekDayCheckBoxEnable[FRI]);

        mSetFromBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tells the shared time listener which field pair receives the picked time.
                mFocusedView = mFromHoursEditText;
                createDialog().show();
            }
        });

        mSetToBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFocusedView = mToHoursEditText;
                createDialog().show();
            }
        });

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mProgressDialog.show();

                // The parsed values fit in a byte because the fields only hold picker output
                // (0–23, 0–59), the loaded range, or 24 from turn-off-all.
                CameraConfigData.SimpleTimeData data = new CameraConfigData.SimpleTimeData(Byte.parseByte(mFromHoursEditText.getText().toString()),
                        Byte.parseByte(mFromMinutesEditText.getText().toString()),
                        Byte.parseByte(mToHoursEditText.getText().toString()),
                        Byte.parseByte(mToMinutesEditText.getText().toString()));
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();

                // Adds one key per checked day, each paired with the same range string. With MON
                // and FRI checked in schedule mode, the lists become [schedule_mon, schedule_fri]
                // plus two copies of data.toString(). With no day checked, both lists are empty.
                for (int i = 0; i < 7; i++) {
                    if (mWeekDayCheckBox[i].isChecked()) {
                        keys.add(mAlerts?getAlertCameraKey(i):getScheduleCameraKey(i));
                        values.add(data.toString());
                    }
                }
                mTestAPI.setCameraConfig(mAlerts,mCid, keys, values, new TestAPI.TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        mProgressDialog.dismiss();
                        // getActivity() is null once the fragment is detached, so the screen is
                        // only finished while it is still attached.
                        if (getActivity() != null) getActivity().finish();
                    }

                    @Override
                    public void onFail() {
                        // On failure the user sees a toast and the screen still closes, so the
                        // edit is not kept.
                        mProgressDialog.dismiss();
                        if (getActivity() != null) Toast.makeText(getActivity(), R.string.Message_Unable_To_Update, Toast.LENGTH_LONG).show();
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            }
        });

        // Matches on the language code only. For "de" and "ja" the button text gets smaller and
        // padding narrower; for "fr", only the two title lines shrink, and only in alert mode.
        if (localeName.toLowerCase().contains("de")|| localeName.toLowerCase().contains("ja")) {
            mSetFromBtn.setTextSize(13);
            mSetToBtn.setTextSize(13);
            mDoneBtn.setTextSize(13);
            mSetFromBtn.setPadding(5,0,5,0);
            mSetToBtn.setPadding(5,0,5,0);
        } else if (localeName.toLowerCase().contains("fr")) {
            if(mAlerts) {
                mTextTitle.setTextSize(16);
                mTextView5.setTextSize(16);
            }
        }

        // 0:00–24:00 is the whole-day range, so the turn-off-all box starts checked and the fields
        // and Set buttons are made inactive. This runs before the listener below is attached, so
        // setChecked does not fire it.
        if (mFromHour == 0 && mFromMinute == 0 && mToHour == 24 && mToMinute == 0) {
            mTurnOffAllCheckBox.setChecked(true);

            mFromHoursEditText.setClickable(false);
            mFromHoursEditText.setEnabled(false);

            mFromMinutesEditText.setClickable(false);
            mFromMinutesEditText.setEnabled(false);

            mToHoursEditText.setClickable(false);
            mToHoursEditText.setEnabled(false);

            mToMinutesEditText.setClickable(false);
            mToMinutesEditText.setEnabled(false);

            mSetFromBtn.setClickable(false);
            mSetToBtn.setClickable(false);
        }
        // Checking writes 0:00–24:00 into both the fields and the range variables. Unchecking only
        // makes the Set buttons clickable again, leaving the whole-day values in the fields.
        mTurnOffAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mFromHour = 0;
                    mFromMinute = 0;
                    mToHour = 24;
                    mToMinute = 0;

                    mFromHoursEditText.setText(Integer.toString(mFromHour));
                    mFromMinutesEditText.setText(Integer.toString(mFromMinute));
                    mToHoursEditText.setText(Integer.toString(mToHour));
                    mToMinutesEditText.setText(Integer.toString(mToMinute));

                    mSetFromBtn.setClickable(false);
                    mSetToBtn.setClickable(false);

                } else {
                    mSetFromBtn.setClickable(true);
                    mSetToBtn.setClickable(true);
                }
            }
        });

    }

    /**
     * Either field of a pair selects that pair, and both its hours and minutes are replaced.
     * hourOfDay is 0–23 even though the dialog shows 12-hour time, so 3 PM is stored as "15".
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (mFocusedView == mFromHoursEditText || mFocusedView == mFromMinutesEditText) {
                        mFromHoursEditText.setText(Integer.toString(hourOfDay));
                        mFromMinutesEditText.setText(Integer.toString(minute));
                    }
                    if (mFocusedView == mToHoursEditText || mFocusedView == mToMinutesEditText) {
                        mToHoursEditText.setText(Integer.toString(hourOfDay));
                        mToMinutesEditText.setText(Integer.toString(minute));
                    }
                }
            };

    /**
     * A new dialog per click, each starting at mHour:mMinute; the final false selects 12-hour
     * display.
     */
    private TimePickerDialog createDialog() {
        return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT,
                mTimeSetListener, mHour, mMinute, false);
    }

    /**
     * Maps a day constant to its alert config key; any value outside 0–6 gives an empty string.
     */
    private String getAlertCameraKey(int day) {
        String ret = "";
        switch (day) {
            case CameraScheduleFragment.SAT:
                ret = "alert_sat";
                break;
            case CameraScheduleFragment.SUN:
                ret = "alert_sun";
                break;
            case CameraScheduleFragment.MON:
                ret = "alert_mon";
                break;
            case CameraScheduleFragment.TUE:
                ret = "alert_tue";
                break;
            case CameraScheduleFragment.THR:
                ret = "alert_thu";
                break;
            case CameraScheduleFragment.FRI:
                ret = "alert_fri";
                break;
            case CameraScheduleFragment.WED:
                ret = "alert_wed";
                break;
            default:
        }
        return ret;
    }

    /**
     * Same mapping as getAlertCameraKey but with "schedule_" keys; out-of-range values also give
     * an empty string.
     */
    private String getScheduleCameraKey(int day) {
        String ret = "";
        switch (day) {
            case CameraScheduleFragment.SAT:
                ret = "schedule_sat";
                break;
            case CameraScheduleFragment.SUN:
                ret = "schedule_sun";
                break;
            case CameraScheduleFragment.MON:
                ret = "schedule_mon";
                break;
            case CameraScheduleFragment.TUE:
                ret = "schedule_tue";
                break;
            case CameraScheduleFragment.THR:
                ret = "schedule_thu";
                break;
            case CameraScheduleFragment.FRI:
                ret = "schedule_fri";
                break;
            case CameraScheduleFragment.WED:
                ret = "schedule_wed";
                break;
            default:
        }
        return ret;
    }


}
