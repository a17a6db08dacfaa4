/*
 * Shows a camera's snapshot images for one chosen day, either as a grid of hour entries or as the
 * minute entries of one hour, and opens a player dialog when a minute entry is tapped. onCreate
 * reads the user, camera and offset extras, then initWidget wires the adapter, day picker and
 * day/hour switch and requests the days that have data. That response sets a picker range of 31
 * days either side of the snapshot time and, unless a day was restored, selects today and loads
 * its hour list. Day selection and the switch call getHourCameraList, and hour taps call
 * getMinuteCameraList; each response refills a reused list, points the adapter at it, and sets
 * mMode before flipping the switch so the switch listener ignores that flip. mSelectedTimeCalendar
 * holds the chosen day, with year 1970 meaning none yet, and it round-trips through the
 * saved-state bundle together with the selected hour entry.
 */
package com.zendelix.phone.visual_search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.zendelix.IndexActivity;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.dayscrollpicker.DayScrollPicker;
import com.zendelix.shared.widget.dayscrollpicker.OnDaySelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisualSearchActivity extends AppCompatActivity {

    private static final String TAG = "VisualSearchActivity";

    // unit
    private static final int UNIT_SECOND = 1;
    private static final int UNIT_MILLISECOND = 2;

    // time type
    private static final int TIME_SPOTCAM = 1;
    private static final int TIME_UTC = 2;

    /**
     * Application object cast to the app's global class; a null getMyUid() is treated as "no
     * user", which stops onCreate early and makes onStart leave for IndexActivity.
     */
    MySpotCamGlobalVariable gAppDataMgr;

    private TestAPI mTestAPI = new TestAPI();

    /**
     * mUID and mCID are sent with every image-list and available-days request; mSN is only
     * forwarded to the player dialog.
     */
    private String mUID;
    private String mCID;
    private String mSN;

    // SpotCam
    private int mPlanDays;
    private int mTimeOffset;        // 多久時間差
    /**
     * Snapshot taken once when the activity object is built; the picker range, "today" and
     * getCurrentTime all use this value, so they do not advance while the screen stays open.
     */
    private long mCurrentTimeMilis = System.currentTimeMillis();
    private ProgressDialog mProgressDialog;
    private CameraImageAdapter mCameraImageAdapter;
    private CameraImageAdapter.OnItemClickListener mOnItemClickListener;
    private ArrayList<CameraImageData> mCameraImageDataList;
    private RecyclerView mCameraImageRecyclerView;

    // time zone, calendar
    private TimeZone mTimeZoneUTC = TimeZone.getTimeZone("UTC");
    /**
     * Its raw offset is set to the camera offset in initWidget; mTimeZoneUTC is what the picker
     * listener builds its check calendar with.
     */
    private TimeZone mTimeZoneSpotCam = TimeZone.getTimeZone("UTC");
    private Calendar mCurrentTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Holds the selected day at 00:00:00 UTC; initWidget puts year 1970 here as the "no day
     * selected" marker that onSaveInstanceState and the day-list response test.
     */
    private Calendar mSelectedTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    // enable day list (scroll)
    private DayScrollPicker mDayScrollPicker;

    // visual search player
    private VisualSearchPlayerFragment mVisualSearchPlayerFragment;

    // switch button
    private SwitchButton mDayHourSwitchButton;
    private TextView mTextDay;
    private TextView mTextHour;

    // list mode
    private static final int MODE_NOTHING = -1;
    private static final int MODE_HOUR_LIST = 1;
    private static final int MODE_MINUTE_LIST = 2;
    private static final int MODE_RTMP = 3;
    /**
     * Tells the switch listener which list is on screen, so a switch flip made by code can be told
     * apart from one made by the user; it stays MODE_NOTHING until the first list response
     * arrives.
     */
    private int mMode = MODE_NOTHING;

    // ArrayList
    private ArrayList<CameraImageData> mCameraImageDataHourList = new ArrayList<>();
    /**
     * Both lists are cleared and refilled in place by their responses, and the adapter is pointed
     * at whichever was loaded last; the minute list is also handed to the player dialog.
     */
    private ArrayList<CameraImageData> mCameraImageDataMinuteList = new ArrayList<>();

    // hour item
    private CameraImageData mNowSelectedHourData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBLog.d(TAG, "[onCreate]");

        setContentView(R.layout.phone_activity_visual_search);

        gAppDataMgr = (MySpotCamGlobalVariable) this.getApplicationContext();
        // Returning here skips initWidget, so no widgets are wired; onStart then sees the same
        // null uid and redirects.
        if (gAppDataMgr.getMyUid() == null){
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {

            mUID = intent.getStringExtra("uid");
            mCID = intent.getStringExtra("cid");
            mSN = intent.getStringExtra("sn");
            // The -1 defaults mark a missing extra; onStart checks for them. mTimeOffset is in
            // seconds, as the log line below shows.
            mPlanDays = intent.getIntExtra("plan_days",-1);
            mTimeOffset = intent.getIntExtra("time_offset",-1);


            DBLog.d(TAG, "[onCreate] mUID = " + mUID);
            DBLog.d(TAG, "[onCreate] mCID = " + mCID);
            DBLog.d(TAG, "[onCreate] mPlanDays = " + mPlanDays);
            DBLog.d(TAG, "[onCreate] mTimeOffset = " + mTimeOffset + " sec");

        } else {
            DBLog.d(TAG, "[onCreate] getIntent() is null");
        }

        // initWidget must run first because it starts the available-days request and finds every
        // view the callbacks later touch.
        initWidget();
        createCustomActionBar();
    }

    /**
     * Runs after onCreate, so the widgets already exist. The keys and the 1-based month come from
     * onSaveInstanceState. The day-list request started in onCreate loads today's hour list only
     * when no day was restored here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        DBLog.d(TAG, "[onRestoreInstanceState]");

        super.onRestoreInstanceState(savedInstanceState);

        // selected time , item position
        int year = savedInstanceState.getInt("year",-1);
        // Missing keys come back as -1, which the check below treats as "nothing saved".
        int month = savedInstanceState.getInt("month",-1);
        int day = savedInstanceState.getInt("day",-1);
        int position = savedInstanceState.getInt("date_position",-1);
        boolean switchChecked = savedInstanceState.getBoolean("switch_checked");

        DBLog.d(TAG, "[onRestoreInstanceState] year = " + year);
        DBLog.d(TAG, "[onRestoreInstanceState] month = " + month);
        DBLog.d(TAG, "[onRestoreInstanceState] day = " + day);
        DBLog.d(TAG, "[onRestoreInstanceState] position = " + position);
        DBLog.d(TAG, "[onRestoreInstanceState] switchChecked = " + switchChecked);

        // A saved date_position of -1 means the picker had no selection, so nothing is restored
        // and the pending day-list response picks today instead.
        if (year == -1 || month == -1 || day == -1 || position == -1) {
            mDayHourSwitchButton.setChecked(false);
            return;
        }

        DBLog.d(TAG, "[onRestoreInstanceState] year = " + year);
        DBLog.d(TAG, "[onRestoreInstanceState] month = " + month);
        DBLog.d(TAG, "[onRestoreInstanceState] day = " + day);
        DBLog.d(TAG, "[onRestoreInstanceState] position = " + position);

        // The bundle stores a 1-based month, so 1 is subtracted for Calendar; the 1970 marker is
        // gone after this, which makes the day-list response keep this day.
        mSelectedTimeCalendar.set(year,month-1,day,0,0,0);

        mDayScrollPicker.setSelectedPosition(position);

        if (switchChecked) {
            // show minute list

            CameraImageData data = savedInstanceState.getParcelable("hour_item");
            if (data != null) {

                DBLog.d(TAG, "[onRestoreInstanceState] CameraImageData is not null");

                // change mode - minute list
                mNowSelectedHourData = data;
                // On a fresh instance mMode is still MODE_NOTHING unless a list response has
                // already arrived, in which case the switch listener turns the switch back off;
                // the minute response below sets it on again.
                mDayHourSwitchButton.setChecked(true);
                getMinuteCameraList(data);

            } else {
                DBLog.d(TAG, "[onRestoreInstanceState] CameraImageData is null");
                mDayHourSwitchButton.setChecked(false);
            }
        } else {
            // show hour list

            long searchStartTime = mSelectedTimeCalendar.getTimeInMillis() / 1000 - mTimeOffset;
            // The window is one day of camera-local time in UTC seconds: with UTC midnight M and
            // an offset of 28800, it runs from M - 28800 to M + 57600.
            long searchEndTime = searchStartTime + 1 * 60 * 60 * 24;

            DBLog.d(TAG, "[onRestoreInstanceState] searchStartTime = " + searchStartTime);
            DBLog.d(TAG, "[onRestoreInstanceState] searchEndTime = " + searchEndTime);

            getHourCameraList(searchStartTime,searchEndTime);
        }
    }

    @Override
    protected void onStart() {
        DBLog.d(TAG, "[onStart]");

        super.onStart();

        // Runs again on every return to the screen, so a user id cleared while away also sends the
        // user to IndexActivity.
        gAppDataMgr = (MySpotCamGlobalVariable) this.getApplicationContext();
        if (gAppDataMgr.getMyUid() == null){
            Intent intent = new Intent(this, IndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // Any missing extra is shown as a network error and IndexActivity is brought to the front;
        // this activity itself is not finished here.
        if (mUID == null || mUID.isEmpty() || mCID == null || mCID.isEmpty() || mPlanDays == -1 || mTimeOffset == -1) {
            Toast.makeText(this,getString(R.string.no_network_connection),Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this,IndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        DBLog.d(TAG, "[onResume] mDayScrollPicker.getWidth = " + mDayScrollPicker.getWidth());
        DBLog.d(TAG, "[onResume] mDayScrollPicker.getHeight = " + mDayScrollPicker.getHeight());
        DBLog.d(TAG, "[onResume] mDayScrollPicker.getRecyclerViewWidth = " + mDayScrollPicker.getRecyclerViewWidth());
        DBLog.d(TAG, "[onResume] mDayScrollPicker.getRecyclerViewHeight = " + mDayScrollPicker.getRecyclerViewHeight());
    }

    @Override
    protected void onStop() {
        DBLog.d(TAG, "[onStop]");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        DBLog.d(TAG, "[onSaveInstanceState]");

        // getSelectedPosition returns an Integer that can be null, hence the null checks before
        // logging and saving it.
        if (mDayScrollPicker.getSelectedPosition() != null) {
            DBLog.d(TAG, "[onSaveInstanceState] getSelectedPosition = " + mDayScrollPicker.getSelectedPosition());
        }

        // Only a real selection is saved; while the 1970 marker is in place nothing is written and
        // onRestoreInstanceState finds -1 for every key.
        if (mSelectedTimeCalendar.get(Calendar.YEAR) != 1970) {
            savedInstanceState.putInt("year", mSelectedTimeCalendar.get(Calendar.YEAR));
            // Stored 1-based; onRestoreInstanceState subtracts 1 again.
            savedInstanceState.putInt("month", mSelectedTimeCalendar.get(Calendar.MONTH) + 1);
            savedInstanceState.putInt("day", mSelectedTimeCalendar.get(Calendar.DAY_OF_MONTH));
            if (mDayScrollPicker.getSelectedPosition() != null) {
                savedInstanceState.putInt("date_position", mDayScrollPicker.getSelectedPosition());
            } else {
                savedInstanceState.putInt("date_position", -1);
            }

            // switch button
            savedInstanceState.putBoolean("switch_checked", mDayHourSwitchButton.isChecked());
            // The hour entry is saved only in minute mode, where it is needed to reload that
            // hour's minutes after restore.
            if (mDayHourSwitchButton.isChecked()) {
                savedInstanceState.putParcelable("hour_item", mNowSelectedHourData);
            }
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        DBLog.d(TAG, "[onDestroy]");
        // Dismissing here keeps a showing dialog from outliving its window when the activity is
        // destroyed mid-request.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    /////////////////////////////////////////////////////
    //
    // Common
    //
    /////////////////////////////////////////////////////
    private void initWidget() {

        // calendar , SpotCam TimeZone
        mCurrentTimeCalendar.setTimeInMillis(mCurrentTimeMilis);
        // Only the year of this marker is ever tested (month index 1 and day 1 are not read), so
        // any year other than 1970 counts as a chosen day.
        mSelectedTimeCalendar.set(1970,1,1);
        // Offset in seconds times 1000 gives milliseconds, e.g. 28800 s becomes 28800000 ms.
        mTimeZoneSpotCam.setRawOffset(mTimeOffset * 1000);

        // ---------------

        mCameraImageDataList = new ArrayList<>();
        // The adapter starts on an empty list and is switched to the hour or minute list as
        // responses arrive.
        mCameraImageAdapter = new CameraImageAdapter(getApplicationContext());
        mCameraImageAdapter.setCameraImageDataList(mCameraImageDataList);
        mOnItemClickListener = new CameraImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CameraImageData data) {
                DBLog.d(TAG, "[onItemClick] URL = " + data.getImageURL());
                DBLog.d(TAG, "[onItemClick] getBackStackEntryCount = " + getSupportFragmentManager().getBackStackEntryCount());
                DBLog.d(TAG, "[onItemClick] getIsAvailable = " + data.getIsAvailable());

                // Entries reporting no data do nothing when tapped.
                if (!data.getIsAvailable()) {
                    return;
                }

                // data type: 1 = hour, 2 = minute

                switch (data.getType()) {
                    // Hour entry: it is kept as the current hour (for saved state) and that hour's
                    // minute images are requested.
                    case 1: {
                        mNowSelectedHourData = data;
                        getMinuteCameraList(data);
                        break;
                    }
                    case 2: {

                        // Only one player dialog is open at a time; an earlier one is dismissed
                        // before the new one is shown.
                        if(mVisualSearchPlayerFragment != null)
                        {
                            mVisualSearchPlayerFragment.dismiss();
                        }

                        mVisualSearchPlayerFragment = new VisualSearchPlayerFragment();
                        // Not cancelable, so a back press or outside touch does not close it; the
                        // action bar's left button dismisses it and finishes the activity.
                        mVisualSearchPlayerFragment.setCancelable(false);
                        Bundle bundle = new Bundle();

                        bundle.putInt("time_offset", data.getTimeOffset());
                        bundle.putLong("start_time", data.getStartTimeForSec());
                        bundle.putString("uid", mUID);
                        bundle.putString("cid", mCID);
                        bundle.putString("sn", mSN);
                        // The player gets the whole minute list of the current hour plus the
                        // tapped entry's start time in seconds.
                        bundle.putParcelableArrayList("data_list", mCameraImageDataMinuteList);

                        mVisualSearchPlayerFragment.setArguments(bundle);
                        mVisualSearchPlayerFragment.show(getSupportFragmentManager(),"Dialog");
                        break;
                    }
                }
            }
        };
        mCameraImageAdapter.setOnItemClickListener(mOnItemClickListener);

        // ------------------------------------------------------------------------------------------------------
        // Calendar widget
        // ------------------------------------------------------------------------------------------------------

        mDayScrollPicker = findViewById(R.id.day_picker);

        // Starts the async available-days request; its response sets up the picker and loads the
        // first hour list.
        getEnableDayList();

        mTextDay = findViewById(R.id.text_day);
        // Tapping the "day" label is the same as turning the switch off, and the "hour" label
        // below the same as turning it on; each only acts when the switch would actually change.
        mTextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDayHourSwitchButton.isChecked()) {
                    mDayHourSwitchButton.setChecked(false);
                }
            }
        });

        mTextHour = findViewById(R.id.text_hour);
        mTextHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDayHourSwitchButton.isChecked()) {
                    mDayHourSwitchButton.setChecked(true);
                }
            }
        });

        mDayScrollPicker.setOnDaySelectedListener(new OnDaySelectedListener() {
            @Override
            public void onDaySelectedChild(LocalDate localDate) {
                // A null date is logged and ignored, leaving the current selection and list
                // unchanged.
                if (localDate == null) {
                    DBLog.e(TAG, "[DayScrollPicker - onDaySelectedChild] date is null");
                    return;
                }

                DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] " + localDate.getYear() + "," + localDate.getMonthOfYear() + "," + localDate.getDayOfMonth());

                // 確認是否重複選取相同日期
                Calendar checkCalendar = Calendar.getInstance(mTimeZoneUTC);
                // Joda months are 1-based and Calendar months 0-based, hence the -1.
                checkCalendar.set(localDate.getYear(),localDate.getMonthOfYear() - 1,localDate.getDayOfMonth(),0,0,0);
                // Calendar.set does not clear milliseconds, and the two calendars were created at
                // different instants, so both are cut to seconds before comparing; re-selecting
                // the shown day then sends no request.
                if (mSelectedTimeCalendar.getTimeInMillis() / 1000 == checkCalendar.getTimeInMillis() / 1000) {
                    DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] date has been selected.");
                    return;
                }

                mSelectedTimeCalendar.set(localDate.getYear(),localDate.getMonthOfYear() - 1,localDate.getDayOfMonth(),0,0,0);

                // checkCalendar and the just-updated mSelectedTimeCalendar hold the same day, so
                // the window is the camera-local day shifted by the offset, e.g. M - 28800 to M +
                // 57600 for an offset of 28800.
                long searchStartTime = checkCalendar.getTimeInMillis() / 1000 - mTimeOffset;
                long searchEndTime = searchStartTime + 1 * 60 * 60 * 24;

                DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] searchStartTime = " + searchStartTime);
                DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] searchEndTime = " + searchEndTime);

                getHourCameraList(searchStartTime, searchEndTime);
            }
        });

        // Camera image list

        mCameraImageRecyclerView = findViewById(R.id.camera_image_list);
        // Images are laid out two per row.
        mCameraImageRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        mCameraImageRecyclerView.setAdapter(mCameraImageAdapter);

        // Switch Button
        mDayHourSwitchButton = findViewById(R.id.switch_button_day_hour);
        // Because responses call setChecked themselves, this listener also fires for code-driven
        // flips; mMode, set before those calls, decides whether a flip should load anything.
        mDayHourSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DBLog.d(TAG, "[mDayHourSwitchButton - onClick]");
                DBLog.d(TAG, "[mDayHourSwitchButton - onClick] isChecked = " + mDayHourSwitchButton.isChecked());

                switch (mMode) {
                    // Before any list has loaded the switch cannot be turned on.
                    case MODE_NOTHING: {
                        mDayHourSwitchButton.setChecked(false);
                        break;
                    }
                    case MODE_HOUR_LIST: {
                        // Turning the switch off while the hour list is shown already matches the
                        // screen, so nothing is loaded.
                        if (!isChecked) {
                            return;
                        }

                        // The minutes of the first hour are shown only if that hour is available.
                        // Otherwise the switch flips back off.
                        if (mCameraImageDataHourList != null && !mCameraImageDataHourList.isEmpty()) {

                            CameraImageData firstCameraImageData = mCameraImageDataHourList.get(0);

                            if (firstCameraImageData.getIsAvailable()) {
                                mNowSelectedHourData = firstCameraImageData;
                                getMinuteCameraList(mCameraImageDataHourList.get(0));
                                break;
                            }
                        }
                        // An empty hour list or an unavailable first hour leaves the switch off.
                        mDayHourSwitchButton.setChecked(false);
                        break;
                    }
                    case MODE_MINUTE_LIST: {
                        // Turning on while minutes are shown needs nothing; turning off reloads
                        // the selected day's hours.
                        if (isChecked) {
                            return;
                        }
                        // Same day window as in the picker listener: UTC midnight of the selected
                        // day minus the offset, spanning 86400 seconds.
                        long searchStartTime = mSelectedTimeCalendar.getTimeInMillis() / 1000 - mTimeOffset;
                        long searchEndTime = searchStartTime + 1 * 60 * 60 * 24;

                        DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] searchStartTime = " + searchStartTime);
                        DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] searchEndTime = " + searchEndTime);

                        getHourCameraList(searchStartTime, searchEndTime);

                        break;
                    }
                }
            }
        });
    }

    /////////////////////////////////////////////////////
    //
    // Custom action bar
    //
    /////////////////////////////////////////////////////
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;
    /**
     * Replaces the standard bar with the custom layout: item2 is kept as the title, item1 closes
     * the screen and item3 is hidden.
     */
    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(customView);

        mTitle = customView.findViewById(R.id.item2);
        mLeftActionBarItem = customView.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player dialog is dismissed before finishing so it does not stay attached to
                // a finishing activity.
                if(mVisualSearchPlayerFragment != null)
                {
                    mVisualSearchPlayerFragment.dismiss();
                }
                finish();
            }
        });
        mRightActionBarItem = customView.findViewById(R.id.item3);
        mRightActionBarItem.setVisibility(View.GONE);
    }

    ////////////////////////////////////////////////////////////////
    //
    // Progress Dialog
    //
    ////////////////////////////////////////////////////////////////
    private void showProgressDialog(boolean action) {
        // Created on first use and then reused; the isShowing checks make repeated show or hide
        // calls no-ops.
        if (mProgressDialog == null) {
            DBLog.e(TAG, "[showProgressDialog] - mProgressDialog is null.");
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }


        if (action) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /////////////////////////////////////////////////////
    //
    // Day Scroll Picker
    //
    /////////////////////////////////////////////////////
    private void getEnableDayList() {
        // The dialog stays up until the day-list response either loads the first hour list or ends
        // in failure.
        showProgressDialog(true);

        mTestAPI.getVisualSearchAvailableDays(mUID, mCID, new TestAPI.TestAPICancelCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject obj) {
                // Responses can arrive after the activity is gone; returning keeps them from
                // touching its views and dialog.
                if (isDestroyed()) return;
                try {
                    JSONArray dataArray = obj.getJSONArray("res");

                    ConcurrentHashMap<Long,Boolean> dayMap = new ConcurrentHashMap<>();

                    for(int k = 0;k < dataArray.length();k++)
                    {
                        JSONObject availableInfo = dataArray.getJSONObject(k);

                        // The offset in seconds is added to each day's time before it becomes a
                        // key in the picker's enable map.
                        long time = availableInfo.getLong("time") + mTimeOffset;

                        // data == 1 marks a day with images; any other value is stored as false
                        // rather than left out.
                        if (availableInfo.getInt("data") == 1) {
                            dayMap.put(time,true);
                        } else {
                            dayMap.put(time,false);
                        }


                    }

                    // set Start Date , End Date (31 days before / after now)
                    Calendar startDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // 1000L forces long arithmetic: 31 days is 2678400000 ms, more than the int
                    // maximum of 2147483647, so an int product would overflow.
                    startDay.setTimeInMillis(mCurrentTimeMilis - 1 * 1000L * 60 * 60 * 24 * 31);
                    DBLog.d(TAG, "[initWidget] Start Date = " + startDay.get(Calendar.YEAR) + "," + (startDay.get(Calendar.MONTH) + 1) + "," + startDay.get(Calendar.DAY_OF_MONTH));
                    mDayScrollPicker.setStartDate(startDay.get(Calendar.DAY_OF_MONTH), startDay.get(Calendar.MONTH) + 1, startDay.get(Calendar.YEAR));

                    Calendar endDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    endDay.setTimeInMillis(mCurrentTimeMilis + 1 * 1000L * 60 * 60 * 24 * 31);
                    DBLog.d(TAG, "[initWidget] End Date = " + endDay.get(Calendar.YEAR) + "," + (endDay.get(Calendar.MONTH) + 1) + "," + endDay.get(Calendar.DAY_OF_MONTH));
                    mDayScrollPicker.setEndDate(endDay.get(Calendar.DAY_OF_MONTH), endDay.get(Calendar.MONTH) + 1, endDay.get(Calendar.YEAR));

                    // The map is handed over only after the start and end dates are set.
                    mDayScrollPicker.setEnableDayList(dayMap);
                    // After scrolling to the middle, the code below selects today (position 31)
                    // unless a restored day must be kept.
                    mDayScrollPicker.scrollToMiddle();
                    // A day restored by onRestoreInstanceState is kept; today is selected only
                    // while the 1970 marker is still in place.
                    if (mSelectedTimeCalendar.get(Calendar.YEAR) != 1970) {
                        return;
                    }
                    // 31 matches the 31 days between the start date and the snapshot day.
                    mDayScrollPicker.setSelectedPosition(31);

                    // Taken in UTC at the snapshot time, like the picker range.
                    LocalDate now = new LocalDate(mCurrentTimeMilis, DateTimeZone.UTC);
                    mSelectedTimeCalendar.set(now.getYear(),now.getMonthOfYear() - 1,now.getDayOfMonth(),0,0,0);
                    // Same day window as the other hour requests, e.g. UTC midnight M and offset
                    // 28800 give M - 28800 to M + 57600.
                    long searchStartTime = mSelectedTimeCalendar.getTimeInMillis() / 1000 - mTimeOffset;
                    long searchEndTime = searchStartTime + 1 * 60 * 60 * 24;

                    DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] searchStartTime = " + searchStartTime);
                    DBLog.d(TAG, "[DayScrollPicker - onDaySelectedChild] searchEndTime = " + searchEndTime);

                    // Hidden here and shown again at once by getHourCameraList, which then owns
                    // the dialog until its own response.
                    showProgressDialog(false);
                    getHourCameraList(searchStartTime, searchEndTime);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response takes the same route as a failed request: toast and
                    // finish.
                    onFail(false);
                }
            }

            @Override
            public void onFail(boolean ifCancelled) {
                if (isDestroyed()) return;
                // Only a real failure shows the error and closes the screen; a cancelled request
                // is ignored.
                if (ifCancelled == false) {

                    showProgressDialog(false);
                    Toast.makeText(VisualSearchActivity.this,
                            getString(R.string.no_network_connection),
                            Toast.LENGTH_LONG).show();
                    finish();

                }
            }
        });
    }

    /////////////////////////////////////////////////////
    //
    // Hour, Minute Camera Image (Recycler View)
    //
    /////////////////////////////////////////////////////
    private void getHourCameraList(long startTime, long endTime) {

        // The dialog blocks further taps until this response arrives.
        showProgressDialog(true);

        // The same endpoint serves hour and minute images; only the time window differs.
        mTestAPI.getVisualSearchImageList(mUID, mCID, startTime, endTime, new TestAPI.TestAPICancelCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject obj) {
                if (isDestroyed()) return;
                try {

                    JSONArray dataArray = obj.getJSONArray("res");

                    // Cleared in place because the adapter may already point at this list object.
                    mCameraImageDataHourList.clear();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);

                        CameraImageData cameraImageData = new CameraImageData();

                        // The response time is in seconds; entries store milliseconds and
                        // getStartTimeForSec gives seconds back.
                        cameraImageData.setStartTime(jsonObject.getLong("time") * 1000);
                        cameraImageData.setTimeOffset(mTimeOffset);
                        cameraImageData.setImageURL(jsonObject.getString("imgurl"));
                        // Type 1 makes a tap on this entry request its minutes.
                        cameraImageData.setType(1);
                        mCameraImageDataHourList.add(cameraImageData);
                    }

                    // The adapter is pointed at the hour list and the whole grid is redrawn.
                    mCameraImageAdapter.setCameraImageDataList(mCameraImageDataHourList);
                    mCameraImageAdapter.notifyDataSetChanged();
                    // mMode must be set before setChecked: the listener then sees MODE_HOUR_LIST
                    // with the switch off and returns, whereas the old MODE_MINUTE_LIST would
                    // request the hour list again and repeat without end.
                    mMode = MODE_HOUR_LIST;
                    mDayHourSwitchButton.setChecked(false);

                    showProgressDialog(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(false);
                }
            }

            @Override
            public void onFail(boolean ifCancelled) {
                if (isDestroyed()) return;
                // As with the day list, any non-cancelled failure closes the activity.
                if (ifCancelled == false) {

                    showProgressDialog(false);
                    Toast.makeText(VisualSearchActivity.this,
                            getString(R.string.no_network_connection),
                            Toast.LENGTH_LONG).show();
                    finish();

                }
            }
        });
    }

    private void getMinuteCameraList(CameraImageData data) {

        // The window is one hour from the hour entry's start: a start of 7200 s gives 7200 to
        // 10800.
        long searchStartTime = data.getStartTimeForSec();
        long searchEndTime = searchStartTime + 60 * 60;

        DBLog.d(TAG, "[getMinuteCameraList] searchStartTime = " + searchStartTime);
        DBLog.d(TAG, "[getMinuteCameraList] searchEndTime = " + searchEndTime);

        showProgressDialog(true);

        mTestAPI.getVisualSearchImageList(mUID, mCID, searchStartTime, searchEndTime, new TestAPI.TestAPICancelCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject obj) {
                if (isDestroyed()) return;
                try {
                    JSONArray dataArray = obj.getJSONArray("res");

                    // Refilled in place, so a player dialog that was given this list earlier sees
                    // the new contents.
                    mCameraImageDataMinuteList.clear();

                    for (int k = 0;k < dataArray.length();k++) {

                        JSONObject dataObject = dataArray.getJSONObject(k);

                        CameraImageData cameraImageData = new CameraImageData();

                        cameraImageData.setStartTime(dataObject.getLong("time") * 1000);
                        cameraImageData.setTimeOffset(mTimeOffset);
                        cameraImageData.setImageURL(dataObject.getString("imgurl"));
                        // Type 2 makes a tap on this entry open the player.
                        cameraImageData.setType(2);


                        mCameraImageDataMinuteList.add(cameraImageData);
                    }

                    // The adapter switches to the minute list, replacing the hour grid.
                    mCameraImageAdapter.setCameraImageDataList(mCameraImageDataMinuteList);
                    mCameraImageAdapter.notifyDataSetChanged();
                    // Setting MODE_MINUTE_LIST first makes the listener return on setChecked(true)
                    // instead of loading minutes again.
                    mMode = MODE_MINUTE_LIST;
                    mDayHourSwitchButton.setChecked(true);

                    showProgressDialog(false);


                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(false);
                }
            }

            @Override
            public void onFail(boolean ifCancelled) {
                if (isDestroyed()) return;
                if (ifCancelled == false) {

                    showProgressDialog(false);
                    Toast.makeText(VisualSearchActivity.this,
                            getString(R.string.no_network_connection),
                            Toast.LENGTH_LONG).show();
                    finish();

                }
            }
        });
    }

    /////////////////////////////////////////////////////
    //
    // Tool
    //
    /////////////////////////////////////////////////////
    private long getCurrentTime(int timeType, int unit) {
        // -1 is returned for any time type or unit not matched below.
        long result = -1L;

        switch (timeType) {
            case TIME_SPOTCAM: {
                switch (unit) {
                    case UNIT_SECOND: {
                        // Camera-local time in seconds: the snapshot in seconds plus the offset,
                        // e.g. 1000000 s with offset 28800 gives 1028800.
                        result = (mCurrentTimeMilis / 1000) + mTimeOffset;
                        break;
                    }
                    case UNIT_MILLISECOND: {
                        // The offset is converted to milliseconds before adding; int arithmetic
                        // here holds for offsets up to 2147483 seconds.
                        result = mCurrentTimeMilis + mTimeOffset * 1000;
                        break;
                    }
                }
                break;
            }
            case TIME_UTC: {
                switch (unit) {
                    case UNIT_SECOND: {
                        result = mCurrentTimeMilis / 1000;
                        break;
                    }
                    case UNIT_MILLISECOND: {
                        result = mCurrentTimeMilis;
                        break;
                    }
                }
                break;
            }
        }

        return result;
    }
}
