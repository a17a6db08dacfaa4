/*
 * Lets the user pick a time and a set of weekdays, sends them to a web API as a new schedule for
 * one device, and on success asks the hosting activity to switch pages. The host must implement
 * OnChangeFragmentPageListener, which onAttach enforces. setData supplies the device MAC and
 * button id, and the Done handler reads both when it builds the request. The Set button opens a
 * time picker whose listener writes a zero-padded hour and minute into two text views. Done reads
 * those views back, converts them to minutes since midnight, and shows a progress dialog until the
 * API callback closes it.
 */
package com.zendelix.shared.external_project.aifa;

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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class AddScheduleFragment extends Fragment {
    private final String TAG = "AddScheduleFragment";

    /**
     * Assigned in onAttach; the success path still checks it for null before switching pages.
     */
    OnChangeFragmentPageListener mChangePageCallback;
    private TestAPI mTestAPI = new TestAPI();
    private ProgressDialog mProgressDialog;
    private TextView mTextHour;
    private TextView mTextMin;
    private Button mBtnSet;
    private Button mBtnDone;
    private CheckBox mCheckboxMon;
    private CheckBox mCheckboxTue;
    private CheckBox mCheckboxWed;
    private CheckBox mCheckboxThu;
    private CheckBox mCheckboxFri;
    private CheckBox mCheckboxSat;
    private CheckBox mCheckboxSun;

    /**
     * Maps a button id to the command id the web API expects; the Done handler looks it up with
     * mButtonType.
     */
    private ConcurrentMap<Integer, Integer> mToWebCmdIDMap;

    /**
     * This field and mButtonType are written only by setData.
     */
    private String mAifaDeviceMac;
    private int mButtonType;

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Pads to two digits so the views show a fixed format, e.g. 9 and 5 become
                    // "09" and "05"; Done parses them back with Integer.valueOf, which ignores the
                    // leading zero.
                    String hour = Integer.toString(hourOfDay);
                    String min = Integer.toString(minute);
                    if (hour.length() < 2) {
                        hour = "0" + hour;
                    }
                    if (min.length() < 2) {
                        min = "0" + min;
                    }

                    mTextHour.setText(hour);
                    mTextMin.setText(min);
                }
            };


    @Override
    public void onAttach(Context context) {
        DBLog.i(TAG, "[onAttach]");
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the context, so a wrong host fails
            // at attach time instead of on the first page change.
            mChangePageCallback = (OnChangeFragmentPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.i(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DBLog.i(TAG, "[onCreateView]");
        View view = inflater.inflate(R.layout.fragment_aifa_add_schedule, container, false);

        // Fetched when the view is built, so the map is set before any click can reach the lookup
        // in the Done handler.
        mToWebCmdIDMap = AifaICtrlCommon.getToWebCmdIDMap();

        initialWidget(view);
        return view;
    }

    @Override
    public void onStart() {
        DBLog.i(TAG, "[onStart]");
        super.onStart();
    }

    @Override
    public void onResume() {
        DBLog.i(TAG, "[onResume]");
        super.onResume();
    }

    @Override
    public void onPause() {
        DBLog.i(TAG, "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop() {
        DBLog.i(TAG, "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DBLog.i(TAG, "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DBLog.i(TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        DBLog.i(TAG, "[onDetach]");
        super.onDetach();
    }

    /**
     * Binds the widgets and wires both buttons; it needs the inflated view, so it runs from
     * onCreateView.
     */
    private void initialWidget(View view) {
        mTextHour = (TextView) view.findViewById(R.id.text_hour);
        mTextMin = (TextView) view.findViewById(R.id.text_min);
        mBtnSet = (Button) view.findViewById(R.id.btn_set);

        mCheckboxMon = (CheckBox) view.findViewById(R.id.checkbox_mon);
        mCheckboxTue = (CheckBox) view.findViewById(R.id.checkbox_tue);
        mCheckboxWed = (CheckBox) view.findViewById(R.id.checkbox_wed);
        mCheckboxThu = (CheckBox) view.findViewById(R.id.checkbox_thu);
        mCheckboxFri = (CheckBox) view.findViewById(R.id.checkbox_fri);
        mCheckboxSat = (CheckBox) view.findViewById(R.id.checkbox_sat);
        mCheckboxSun = (CheckBox) view.findViewById(R.id.checkbox_sun);

        mBtnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each click and always opens at 00:00, not at the time
                // currently shown.
                createDialog().show();
            }
        });

        mBtnDone = (Button) view.findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request; both the success and failure paths of the callback
                // dismiss it.
                showProgressDialog(true, null);

                // Weekday numbers: 0 = Sunday, 1 = Monday ... 6 = Saturday
                List<Integer> weekdayList = new ArrayList<>();
                // Days are checked Monday to Saturday and then Sunday, so Sunday (0) lands last:
                // Monday plus Sunday gives [1, 0]. With no box checked, the list and the array
                // sent are empty.
                if (mCheckboxMon.isChecked())
                    weekdayList.add(1);
                if (mCheckboxTue.isChecked())
                    weekdayList.add(2);
                if (mCheckboxWed.isChecked())
                    weekdayList.add(3);
                if (mCheckboxThu.isChecked())
                    weekdayList.add(4);
                if (mCheckboxFri.isChecked())
                    weekdayList.add(5);
                if (mCheckboxSat.isChecked())
                    weekdayList.add(6);
                if (mCheckboxSun.isChecked())
                    weekdayList.add(0);

                int[] weekdayArray = new int[weekdayList.size()];
                for (int i = 0; i < weekdayList.size(); ++i)
                    weekdayArray[i] = weekdayList.get(i);

                // Schedule time in minutes since midnight
                int setHour = Integer.valueOf(mTextHour.getText().toString());
                int setMin = Integer.valueOf(mTextMin.getText().toString());
                // Example: "07" and "30" give 7 * 60 + 30 = 450.
                int time = setHour * 60 + setMin;

                mTestAPI.addAifaICtrlSchedule(mAifaDeviceMac, String.valueOf(mToWebCmdIDMap.get(mButtonType)), true, weekdayArray, time, new TestAPI.TestAPICancelCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean isSuccess) {
                        // The reply can arrive after the fragment has left its activity;
                        // getString, the Toast and the page change all need an attached activity,
                        // so the callback stops here.
                        if (getActivity() == null) return;
                        if (isSuccess) {
                            showProgressDialog(false, null);

                            if (mChangePageCallback != null) {
                                Bundle data = new Bundle();
                                // Tells the host to show page 5 for the same device MAC.
                                data.putInt("page_id", 5);
                                data.putString("mac", mAifaDeviceMac);
                                mChangePageCallback.changePage(data);
                            } else {
                                DBLog.e(TAG, "[addAifaICtrlSchedule] mChangePageCallback is null");
                            }
                        } else {
                            // A completed request that reports false goes through the same path as
                            // a failure, so the user sees the same toast.
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean canceled) {
                        if (getActivity() == null) return;
                        showProgressDialog(false, null);

                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Builds the dialog once, on first use, and reuses it. A null msg restores the default text so
     * an earlier custom message does not carry over. The isShowing checks make repeated show or
     * hide calls do nothing.
     */
    private void showProgressDialog(boolean isShow, String msg) {
        if (mProgressDialog == null) {
            DBLog.e(TAG, "[showProgressDialog] - mProgressDialog is null.");
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (msg == null) {
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        } else {
            mProgressDialog.setMessage(msg);
        }

        if (isShow) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * A null bundle is logged and ignored, keeping earlier values. Under Bundle rules a missing
     * "mac" reads as null and a missing "button_id" reads as 0.
     */
    public void setData(Bundle data) {
        if (data == null) {
            DBLog.e(TAG, "[setData] data is null");
            return;
        }

        mAifaDeviceMac = data.getString("mac");
        mButtonType = data.getInt("button_id");
    }

    private TimePickerDialog createDialog() {
        // The last argument false selects the 12-hour view; the listener still receives hourOfDay
        // in 0–23.
        return new TimePickerDialog(getActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT, mTimeSetListener, 0, 0, false);
    }
}
