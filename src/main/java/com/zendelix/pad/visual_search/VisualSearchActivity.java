/*
 * Lets a user browse a camera's stored snapshots by day, then by hour, then by minute, and open a
 * player on a chosen minute. A scrolling day picker is filled from an available-days request.
 * Choosing a day issues an hour-list request for that camera-local day, and choosing an hour or
 * flipping the day/hour switch issues a minute-list request; tapping a minute opens
 * VisualSearchPlayerFragment with the whole minute list. All three requests use TestAPI callbacks
 * that drop results once the activity is destroyed, share one progress dialog, and finish the
 * activity on an uncancelled failure. The shared state is mMode, the selected-day calendar, the
 * two cached lists and the selected hour item, and the chosen day and switch state survive
 * recreation through the saved-instance bundle.
 */
package com.zendelix.pad.visual_search;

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

public class VisualSearchActivity extends AppCompatActivity
{
    // Inter-Class
    private VisualSearchPlayerFragment mVisualSearchPlayerFragment;

    // Widget
    private ProgressDialog mProgressDialog;
    private DayScrollPicker mDayScrollPicker;
    private RecyclerView mCameraImageRecyclerView;
    private TextView mTextDay;
    private TextView mTextHour;
    private SwitchButton mDayHourSwitchButton;

    // Global
    private TestAPI mTestAPI = new TestAPI();
    /**
     * Identifiers read from the launching intent; mUID and mCID go into every request, and
     * together with mSN they go into the player's arguments.
     */
    private String mUID;
    private String mCID;
    private String mSN;
    /**
     * Camera offset from UTC, logged as seconds and added to or subtracted from second-based
     * times; the intent default of -1 is treated by onStart as missing.
     */
    private int mTimeOffset;
    /**
     * Read from the intent and, in this class, only checked against the -1 missing marker in
     * onStart.
     */
    private int mPlanDays;
    private TimeZone mTimeZoneUTC = TimeZone.getTimeZone("UTC");
    private TimeZone mTimeZoneSpotCam = TimeZone.getTimeZone("UTC");
    private Calendar mCurrentTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Holds the chosen day as a UTC midnight. Year 1970, set in initWidget, means no day has been
     * chosen yet, and that test gates both the first automatic selection and saving state.
     */
    private Calendar mSelectedTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    // Common
    MySpotCamGlobalVariable gAppDataMgr;
    /**
     * Clock snapshot taken once, when the activity object is built. The picker range, the default
     * day and getCurrentTime all use it instead of the live time, so they stay consistent with
     * each other for the life of the screen.
     */
    private long mCurrentTimeMilis = System.currentTimeMillis();

    // Adapter
    private CameraImageAdapter mCameraImageAdapter;
    private CameraImageAdapter.OnItemClickListener mOnItemClickListener;
    private ArrayList<CameraImageData> mCameraImageDataList;
    /**
     * Cached results of the last hour and minute requests, and the adapter points at one of them.
     * The hour list is kept while minutes are shown, so the switch listener can still read its
     * first entry.
     */
    private ArrayList<CameraImageData> mCameraImageDataHourList = new ArrayList<>();
    private ArrayList<CameraImageData> mCameraImageDataMinuteList = new ArrayList<>();

    // Condition
    private static final int MODE_NOTHING = -1;
    private static final int MODE_HOUR_LIST = 1;
    private static final int MODE_MINUTE_LIST = 2;
    private static final int MODE_RTMP = 3;
    /**
     * Records which list the adapter shows and decides how the switch listener reacts; it stays
     * MODE_NOTHING until the first hour list arrives.
     */
    private int mMode = MODE_NOTHING;
    /**
     * Selectors for the timeSource and unit arguments of getCurrentTime.
     */
    private static final int TIME_SPOTCAM = 1;
    private static final int TIME_UTC = 2;
    private static final int UNIT_SECOND = 1;
    private static final int UNIT_MILLISECOND = 2;

    // Hour List -> Minute List
    private CameraImageData mNowSelectedHourData;

    // ActionBar
    private TextView mTitle;
    private ImageButton mLeftActionBarItem;
    private ImageButton mRightActionBarItem;

    // Back event
    private ImageButton mBackButton;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        DBLog.d("VisualSearchActivity", "[onCreate]");
		setContentView(R.layout.phone_activity_visual_search);
        gAppDataMgr = (MySpotCamGlobalVariable) getApplicationContext();
        // Without a logged-in user the widgets are never built. onStart still runs, sends the user
        // to IndexActivity and finishes.
        if (null == gAppDataMgr.getMyUid()) {
            return;
        }

        Intent intent = getIntent();
        if (null != intent) {
            mUID = intent.getStringExtra("uid");
            mCID = intent.getStringExtra("cid");
            mSN = intent.getStringExtra("sn");
            // The -1 defaults act as missing markers that onStart checks.
            mPlanDays = intent.getIntExtra("plan_days", -1);
            mTimeOffset = intent.getIntExtra("time_offset", -1);
            DBLog.d("VisualSearchActivity", "[onCreate] mUID = " + mUID);
            DBLog.d("VisualSearchActivity", "[onCreate] mCID = " + mCID);
            DBLog.d("VisualSearchActivity", "[onCreate] mPlanDays = " + mPlanDays);
            DBLog.d("VisualSearchActivity", "[onCreate] mTimeOffset = " + mTimeOffset + " sec");
        }
        else {
            DBLog.d("VisualSearchActivity", "[onCreate] getIntent() is null");
        }

        // Runs after the extras are read because it needs mTimeOffset and starts the
        // available-days request with mUID and mCID.
        initWidget();
        createCustomActionBar();

    }

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        DBLog.d("VisualSearchActivity", "[onRestoreInstanceState]");
        super.onRestoreInstanceState(savedInstanceState);

        // The framework calls this after onStart and only with a saved bundle. Each key falls back
        // to -1, so a bundle saved while no day was chosen (onSaveInstanceState then writes
        // nothing) goes straight to the final else.
        int year = savedInstanceState.getInt("year", -1);
        int month = savedInstanceState.getInt("month", -1);
        int day = savedInstanceState.getInt("day", -1);
        int position = savedInstanceState.getInt("date_position", -1);
        boolean bChecked = savedInstanceState.getBoolean("switch_checked");

        DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] year = " + year);
        DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] month = " + month);
        DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] day = " + day);
        DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] position = " + position);
        DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] switchChecked = " + bChecked);

        // All four values must be present. A null picker position is saved as -1, so it also drops
        // the restore.
        if (-1 != year && -1 != month && -1 != day && -1 != position) {
            // Save Instance State
            DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] year = " + year);
            DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] month = " + month);
            DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] day = " + day);
            DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] position = " + position);

            // The month was saved one-based, so 1 is subtracted to get back Calendar's zero-based
            // month.
            mSelectedTimeCalendar.set(year, month-1, day, 0, 0, 0);
            mDayScrollPicker.setSelectedPosition(position);
            // A checked switch means the minute list was showing, and the saved hour item is
            // needed to rebuild it.
            if (bChecked) {
                // Check Minute List
                CameraImageData itemData = savedInstanceState.getParcelable("hour_item");
                if (null != itemData) {
                    DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] CameraImageData is not null");
                    mNowSelectedHourData = itemData;
                    mDayHourSwitchButton.setChecked(true);
                    getMinuteCameraList(itemData);
                }
                else {
                    DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] CameraImageData is null");
                    mDayHourSwitchButton.setChecked(false);
                }
            }
            else {
                // Check Hour List
                long selectAfterStartTime = mSelectedTimeCalendar.getTimeInMillis() / 1000 - mTimeOffset;
                // Same window as a fresh day selection: the day's UTC midnight in seconds minus
                // the camera offset, ending 86400 seconds later. With an offset of 28800 and
                // midnight at M seconds, the search runs from M-28800 to M+57600.
                long selectAfterEndTime = selectAfterStartTime + 24 * 60 * 60;
                DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] searchStartTime = " + selectAfterStartTime);
                DBLog.d("VisualSearchActivity", "[onRestoreInstanceState] searchEndTime = " + selectAfterEndTime);
                // Get new hour list
                getHourCameraList(selectAfterStartTime, selectAfterEndTime);
            }
        }
        else {
            // With nothing valid to restore, the view falls back to the day list.
            mDayHourSwitchButton.setChecked(false);
        }
    }
    
    @Override
    protected void onStart()
    {
        DBLog.d("VisualSearchActivity", "[onStart]");
        // If no user is logged in, go back to the index page and finish activity.
        if (null == gAppDataMgr.getMyUid()) {
            // onCreate returned before building widgets in this case, so the activity cannot stay;
            // the task is cleared back to IndexActivity.
            Intent PIntent = new Intent(this, IndexActivity.class);
            PIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(PIntent);
            finish();
            // super.onStart is still called before returning, as the framework requires of every
            // onStart override.
            super.onStart();
            return;
        }

        // Any missing extra counts as unusable input. A no-connection toast is shown and
        // IndexActivity is started with CLEAR_TOP, without calling finish here.
        if (null == mUID || mUID.isEmpty() ||
                null == mCID || mCID.isEmpty() ||
                -1 == mPlanDays || -1 == mTimeOffset) {
            // Dialog
            Toast.makeText(this, this.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            Intent PIntent = new Intent(this, IndexActivity.class);
            PIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(PIntent);
        }
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        DBLog.d("VisualSearchActivity", "[onStop]");
        super.onStop();
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        DBLog.d("VisualSearchActivity", "[onSaveInstanceState]");

        if (null != mDayScrollPicker.getSelectedPosition()) {
            DBLog.d("VisualSearchActivity", "[onSaveInstanceState] getSelectedPosition = " + mDayScrollPicker.getSelectedPosition());
        }
        // Year 1970 is the no-day-chosen marker from initWidget. In that case nothing is written,
        // and onRestoreInstanceState takes its fallback branch.
        if (1970 != mSelectedTimeCalendar.get(Calendar.YEAR)) {
            savedInstanceState.putInt("year", mSelectedTimeCalendar.get(Calendar.YEAR));
            // Stored one-based; onRestoreInstanceState subtracts 1 again.
            savedInstanceState.putInt("month", mSelectedTimeCalendar.get(Calendar.MONTH) + 1);
            savedInstanceState.putInt("day", mSelectedTimeCalendar.get(Calendar.DAY_OF_MONTH));
            if (null != mDayScrollPicker.getSelectedPosition()) {
                savedInstanceState.putInt("date_position", mDayScrollPicker.getSelectedPosition());
            }
            else {
                savedInstanceState.putInt("date_position", -1);
            }
            savedInstanceState.putBoolean("switch_checked", mDayHourSwitchButton.isChecked());
            if (mDayHourSwitchButton.isChecked()) {
                // The hour item is saved only when the switch is checked, which is the only case
                // in which onRestoreInstanceState reads it.
                savedInstanceState.putParcelable("hour_item", mNowSelectedHourData);
            }
        }
        

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
	public void onDestroy()
	{
        DBLog.d("VisualSearchActivity", "[onDestroy]");
        // The dialog is created lazily, so it may still be null. A showing dialog is dismissed so
        // its window does not stay attached once the activity is destroyed.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();

	}

	private void initWidget()
	{
        // Set Calendar
        mCurrentTimeCalendar.setTimeInMillis(mCurrentTimeMilis);
        // Year 1970 serves as the no-day-chosen marker tested by onSaveInstanceState and
        // getEnableDayList.
        mSelectedTimeCalendar.set(1970,1,1);
        mTimeZoneSpotCam.setRawOffset(mTimeOffset * 1000);

        // The adapter starts on an empty list until the first hour request swaps in
        // mCameraImageDataHourList.
        mCameraImageDataList = new ArrayList<>();
        mCameraImageAdapter = new CameraImageAdapter(getApplicationContext());
        mCameraImageAdapter.setCameraImageDataList(mCameraImageDataList);
        mOnItemClickListener = new CameraImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, CameraImageData itemData) {
                DBLog.d("VisualSearchActivity", "[onItemClick] URL = " + itemData.getImageURL());
                DBLog.d("VisualSearchActivity", "[onItemClick] getBackStackEntryCount = " + getSupportFragmentManager().getBackStackEntryCount());
                DBLog.d("VisualSearchActivity", "[onItemClick] getIsAvailable = " + itemData.getIsAvailable());

                // Items that report themselves unavailable ignore taps.
                if (!itemData.getIsAvailable()) {
                    return;
                }

                // The type is set by the request callbacks: 1 for entries built in
                // getHourCameraList and 2 for entries built in getMinuteCameraList.
                switch (itemData.getType()) {
                    // Hour item
                    case 1 : {
                        // Remembered so onSaveInstanceState can store it and the minute view can
                        // be rebuilt after recreation.
                        mNowSelectedHourData = itemData;
                        getMinuteCameraList(itemData);
                        break;
                    }
                    // Minute item
                    case 2 : {
                        // Start DialogFragment
                        if (null != mVisualSearchPlayerFragment) {
                            // Only one player dialog is kept; an earlier one is dismissed before
                            // the reference is replaced.
                            mVisualSearchPlayerFragment.dismiss();
                        }
                        mVisualSearchPlayerFragment = new VisualSearchPlayerFragment();
                        // setCancelable(false) stops the back key and outside touches from closing
                        // the player, so it closes only through its own controls.
                        mVisualSearchPlayerFragment.setCancelable(false);

                        Bundle bundle = new Bundle();
                        bundle.putInt("time_offset", itemData.getTimeOffset());
                        bundle.putLong("start_time", itemData.getStartTimeForSec());
                        bundle.putString("uid", mUID);
                        bundle.putString("cid", mCID);
                        bundle.putString("sn", mSN);
                        // The player gets the whole current minute list along with the tapped
                        // item's start time and offset.
                        bundle.putParcelableArrayList("data_list", mCameraImageDataMinuteList);
                        mVisualSearchPlayerFragment.setArguments(bundle);
                        mVisualSearchPlayerFragment.show(getSupportFragmentManager(),"Dialog");
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        mCameraImageAdapter.setOnItemClickListener(mOnItemClickListener);

        mDayScrollPicker = findViewById(R.id.day_picker);
        // Starts the asynchronous available-days request. Its callback sets the picker range and,
        // on first load, makes the initial day selection.
        getEnableDayList();

        mTextDay = findViewById(R.id.text_day);
        // Tapping either label only moves the switch; the switch listener does the list change.
        mTextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDayHourSwitchButton.isChecked()) {
                    mDayHourSwitchButton.setChecked(false);
                }
            }
        });
        mTextHour = findViewById(R.id.text_hour);
        mTextHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mDayHourSwitchButton.isChecked()) {
                    mDayHourSwitchButton.setChecked(true);
                }
            }
        });

        mDayScrollPicker.setOnDaySelectedListener(new OnDaySelectedListener() {
            @Override
            public void onDaySelectedChild(LocalDate date) {
                // Switch button is off, list is day, otherwise, list is hour.

                if (null == date) {
                    DBLog.e("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] date is null");
                    return;
                }
                DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] "
                        + date.getYear() + "," + date.getMonthOfYear() + "," + date.getDayOfMonth());

                // set() replaces the date and time fields but keeps MILLISECOND from the current
                // time. That is why the comparison below divides both values down to whole
                // seconds.
                Calendar selectTime = Calendar.getInstance(mTimeZoneUTC);
                selectTime.set(date.getYear(),
                        date.getMonthOfYear()-1,
                        date.getDayOfMonth(),
                        0,
                        0,
                        0);

                // Picking the day that is already selected does nothing, which avoids a repeat
                // hour request.
                if (mSelectedTimeCalendar.getTimeInMillis() / 1000 == selectTime.getTimeInMillis() / 1000) {
                    DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] date has been selected.");
                    return;
                }

                // Setup Calendar for count searchStartTime and searchEndTime
                mSelectedTimeCalendar.set(date.getYear(),
                        date.getMonthOfYear()-1,
                        date.getDayOfMonth(),
                        0,
                        0,
                        0);

                // The window starts at the picked day's UTC midnight in seconds, shifted back by
                // the camera offset, and ends 86400 seconds later. With an offset of 3600 and
                // midnight at M seconds, the request covers M-3600 to M+82800.
                long selectAfterStartTime = selectTime.getTimeInMillis() / 1000 - mTimeOffset;
                long selectAfterEndTime = selectAfterStartTime + 24 * 60 * 60;
                DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] searchStartTime = " + selectAfterStartTime);
                DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] searchEndTime = " + selectAfterEndTime);

                getHourCameraList(selectAfterStartTime, selectAfterEndTime);
            }
        });
        mCameraImageRecyclerView = findViewById(R.id.camera_image_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mCameraImageRecyclerView.setLayoutManager(layoutManager);
        mCameraImageRecyclerView.setAdapter(mCameraImageAdapter);

        mDayHourSwitchButton = findViewById(R.id.switch_button_day_hour);
        // This listener reacts both to user flips and to setChecked calls made by code, so each
        // branch depends on mMode rather than on the switch alone.
        mDayHourSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DBLog.d("VisualSearchActivity", "[mDayHourSwitchButton - onClick]");
                DBLog.d("VisualSearchActivity", "[mDayHourSwitchButton - onClick] isChecked = " + mDayHourSwitchButton.isChecked());
                switch (mMode) {
                    case MODE_HOUR_LIST : {
                        // Turning the switch on while hours are listed drills into the first hour
                        // entry. If the list is empty, or its first entry is unavailable, the
                        // switch is turned back off.
                        if (true == isChecked) {
                            if (null != mCameraImageDataHourList) {
                                if (!mCameraImageDataHourList.isEmpty()) {
                                    if(true == mCameraImageDataHourList.get(0).getIsAvailable()){
                                        mNowSelectedHourData = mCameraImageDataHourList.get(0);
                                        getMinuteCameraList(mCameraImageDataHourList.get(0));
                                    }
                                    else{
                                        mDayHourSwitchButton.setChecked(false);
                                    }
                                }
                                else {
                                    mDayHourSwitchButton.setChecked(false);
                                }
                            }
                            else {
                                mDayHourSwitchButton.setChecked(false);
                            }
                        }
                        break;
                    }
                    case MODE_MINUTE_LIST : {
                        // Turning the switch off from the minute list reloads the selected day's
                        // hour list, using the same window rule as a day selection.
                        if (false == isChecked) {
                            long selectAfterStartTime = mSelectedTimeCalendar.getTimeInMillis() / 1000 - mTimeOffset;
                            long selectAfterEndTime = selectAfterStartTime + 24 * 60 * 60;
                            DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] searchStartTime = " + selectAfterStartTime);
                            DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] searchEndTime = " + selectAfterEndTime);
                            getHourCameraList(selectAfterStartTime, selectAfterEndTime);
                        }
                        break;
                    }
                    case MODE_NOTHING :
                        // Before any hour list has arrived, the switch cannot stay on.
                        mDayHourSwitchButton.setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        });
	}

    private void createCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Only the custom view is shown in the action bar. Its item1 closes the screen, item2 is
        // kept as the title view and item3 is hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View viewContainer = LayoutInflater.from(this).inflate(
                R.layout.custom_actionbar, null);
        actionBar.setCustomView(viewContainer);
        mTitle = viewContainer.findViewById(R.id.item2);

        mLeftActionBarItem = viewContainer.findViewById(R.id.item1);
        mLeftActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open player dialog is dismissed before the activity finishes.
                if (null != mVisualSearchPlayerFragment) {
                    mVisualSearchPlayerFragment.dismiss();
                }
                finish();
            }
        });

        mRightActionBarItem = viewContainer.findViewById(R.id.item3);
        mRightActionBarItem.setVisibility(View.GONE);
    } // createCustomActionBar()

    /**
     * A status of true shows the dialog and false hides it. The one dialog is created on first use
     * and shared by all requests, and a repeat show or hide is skipped.
     */
    private void showProgressDialog(boolean status){
        if(null == mProgressDialog){
            DBLog.e("VisualSearchActivity", "[showProgressDialog] - " +
                    "mProgressDialog is null.");
            mProgressDialog = new ProgressDialog(this);
            // requestWindowFeature has to precede the first show, which holds because it runs only
            // when the dialog is created.
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  // remove title bar
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        if(true == status){
            if(false == mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
        }
        else {
            if(true == mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    }

	private void getEnableDayList()
    {
        showProgressDialog(true);

        mTestAPI.getVisualSearchAvailableDays(mUID,
                mCID,
                new TestAPI.TestAPICancelCallback<JSONObject>()
                {
                    @Override
                    public void onComplete(JSONObject status)
                    {
                        // Results that arrive after the activity is destroyed are dropped, so no
                        // widget of a dead activity is touched.
                        if (isDestroyed()) return;
                        try {
                            JSONArray jsonArray = status.getJSONArray("res");
                            ConcurrentHashMap<Long, Boolean> dayInfoList = new ConcurrentHashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dayData = jsonArray.getJSONObject(i);
                                // Each day is keyed by its server time shifted by the camera
                                // offset. A data value of 1 enables the day, and any other value
                                // disables it.
                                long timeInMilis = dayData.getLong("time") + mTimeOffset;
                                int isDayEnable = dayData.getInt("data");
                                if (1 == isDayEnable) {
                                    dayInfoList.put(timeInMilis, true);
                                }
                                else{
                                    dayInfoList.put(timeInMilis, false);
                                }
                            }

                            // Set default range for Picker.
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            // The picker spans 31 days on each side of the clock snapshot, taken
                            // in UTC. The 31L keeps the product in long arithmetic, since
                            // 31*24*60*60*1000 = 2,678,400,000 exceeds the int maximum.
                            calendar.setTimeInMillis(mCurrentTimeMilis - 31L * 24 * 60 * 60 * 1000);
                            DBLog.d("VisualSearchActivity", "[initWidget] Start Date = "
                                    + calendar.get(Calendar.YEAR) + ","
                                    + (calendar.get(Calendar.MONTH)+1) + ","
                                    + calendar.get(Calendar.DAY_OF_MONTH));
                            mDayScrollPicker.setStartDate(calendar.get(Calendar.DAY_OF_MONTH),
                                    calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.YEAR));
                            calendar.setTimeInMillis(mCurrentTimeMilis + 31L * 24 * 60 * 60 * 1000);
                            DBLog.d("VisualSearchActivity", "[initWidget] End Date = "
                                    + calendar.get(Calendar.YEAR) + ","
                                    + (calendar.get(Calendar.MONTH) + 1) + ","
                                    + calendar.get(Calendar.DAY_OF_MONTH));
                            mDayScrollPicker.setEndDate(calendar.get(Calendar.DAY_OF_MONTH),
                                    calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.YEAR));

                            mDayScrollPicker.setEnableDayList(dayInfoList);
                            mDayScrollPicker.scrollToMiddle();
                            // A day is chosen here only on first load; when a day is already set,
                            // as after a restore, it is left as it is.
                            if (1970 == mSelectedTimeCalendar.get(Calendar.YEAR)) {
                                // Position 31 matches the 31-day offset used for the start date.
                                mDayScrollPicker.setSelectedPosition(31);
                                // LocalDate is taken in UTC at the snapshot time, like the picker
                                // range; its date fields are then treated as a UTC midnight and
                                // shifted by the camera offset below.
                                LocalDate today = new LocalDate(mCurrentTimeMilis, DateTimeZone.UTC);
                                mSelectedTimeCalendar.set(today.getYear(),
                                        today.getMonthOfYear() - 1,
                                        today.getDayOfMonth(),
                                        0,
                                        0,
                                        0);

                                // Same window rule as a picker selection: UTC midnight in seconds
                                // minus the camera offset, with the end 86400 seconds later.
                                long searchStartTime = mSelectedTimeCalendar.getTimeInMillis() / 1000 - mTimeOffset;
                                long searchEndTime = searchStartTime + 24 * 60 * 60;
                                DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] searchStartTime = " + searchStartTime);
                                DBLog.d("VisualSearchActivity", "[DayScrollPicker - onDaySelectedChild] searchEndTime = " + searchEndTime);

                                // The dialog is hidden here, and getHourCameraList then shows it
                                // again for its own request.
                                showProgressDialog(false);
                                getHourCameraList(searchStartTime, searchEndTime);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is handled like an uncancelled failure.
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean isCanel)
                    {
                        if (isDestroyed()) return;
                        // A cancelled request ends silently. Any other failure hides the dialog,
                        // shows the no-connection toast and closes the activity.
                        if (isCanel == false) {
                            showProgressDialog(false);
                            Toast.makeText(VisualSearchActivity.this, VisualSearchActivity.this.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    private void getHourCameraList(long searchStartTime, long searchEndTime)
    {
        showProgressDialog(true);
        mTestAPI.getVisualSearchImageList(mUID,
                mCID,
                searchStartTime,
                searchEndTime,
                new TestAPI.TestAPICancelCallback<JSONObject>()
                {
                    @Override
                    public void onComplete(JSONObject status)
                    {
                        if (isDestroyed()) return;
                        try {
                            JSONArray jsonArray = status.getJSONArray("res");
                            // The list is cleared and refilled in place, so the same object stays
                            // shared with the adapter and the switch listener.
                            mCameraImageDataHourList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject CameraData = jsonArray.getJSONObject(i);
                                CameraImageData newCameraData = new CameraImageData();
                                // Server times are multiplied by 1000 before storing, so a time of
                                // 1000 is stored as 1,000,000.
                                newCameraData.setStartTime(CameraData.getLong("time") * 1000);
                                newCameraData.setTimeOffset(mTimeOffset);
                                newCameraData.setImageURL(CameraData.getString("imgurl"));
                                // Hour item
                                newCameraData.setType(1);
                                mCameraImageDataHourList.add(newCameraData);
                            }
                            // The adapter is pointed at the hour list again, because it may have
                            // been showing minutes, and is then told to redraw.
                            mCameraImageAdapter.setCameraImageDataList(mCameraImageDataHourList);
                            mCameraImageAdapter.notifyDataSetChanged();
                            // mMode must change before setChecked(false). If the listener fires,
                            // it sees MODE_HOUR_LIST with an unchecked switch, a branch that
                            // issues no request.
                            mMode = MODE_HOUR_LIST;
                            mDayHourSwitchButton.setChecked(false);
                            showProgressDialog(false);
                        } catch (JSONException e){
                            e.printStackTrace();
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean isCanel)
                    {
                        if (isDestroyed()) return;
                        if (isCanel == false) {
                            showProgressDialog(false);
                            Toast.makeText(VisualSearchActivity.this, VisualSearchActivity.this.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    private void getMinuteCameraList(CameraImageData itemData)
    {
        long selectAfterStartTime = itemData.getStartTimeForSec();
        // The minute window is one hour: 3600 is added to the hour item's start as returned by
        // getStartTimeForSec, the one-hour counterpart of the 86400-second day window.
        long selectAfterEndTime = selectAfterStartTime + 60 * 60;

        DBLog.d("VisualSearchActivity", "[getMinuteCameraList] searchStartTime = " + selectAfterStartTime);
        DBLog.d("VisualSearchActivity", "[getMinuteCameraList] searchEndTime = " + selectAfterEndTime);

        showProgressDialog(true);
        mTestAPI.getVisualSearchImageList(mUID,
                mCID,
                selectAfterStartTime,
                selectAfterEndTime,
                new TestAPI.TestAPICancelCallback<JSONObject>()
                {
                    @Override
                    public void onComplete(JSONObject status)
                    {
                        if (isDestroyed()) return;
                        try {
                            JSONArray jsonArray = status.getJSONArray("res");
                            // Refilled in place, so the list reference handed to an earlier player
                            // dialog sees the new entries as well.
                            mCameraImageDataMinuteList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject CameraData = jsonArray.getJSONObject(i);
                                CameraImageData newCameraData = new CameraImageData();
                                newCameraData.setStartTime(CameraData.getLong("time") * 1000);
                                newCameraData.setTimeOffset(mTimeOffset);
                                newCameraData.setImageURL(CameraData.getString("imgurl"));
                                // Minute item
                                newCameraData.setType(2);
                                mCameraImageDataMinuteList.add(newCameraData);
                            }
                            mCameraImageAdapter.setCameraImageDataList(mCameraImageDataMinuteList);
                            mCameraImageAdapter.notifyDataSetChanged();
                            // mMode becomes MODE_MINUTE_LIST before setChecked(true), so a
                            // listener call sees a checked minute list and does nothing. Turning
                            // the switch off later reloads the hours.
                            mMode = MODE_MINUTE_LIST;
                            mDayHourSwitchButton.setChecked(true);
                            showProgressDialog(false);
                        } catch (JSONException e){
                            e.printStackTrace();
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean isCanel)
                    {
                        if (isDestroyed()) return;
                        if (isCanel == false) {
                            showProgressDialog(false);
                            Toast.makeText(VisualSearchActivity.this, VisualSearchActivity.this.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    /***
     *
     * @param timeSource 1 - SpotCam Time / 2 - UTC
     * @param unit 1 - Second / 2 - MilliSecond
     * @return the current time, or -1 if timeSource or unit is invalid.
     */
    private long getCurrentTime(int timeSource, int unit)
    {
        // Worked example with a snapshot of 1,000,000 ms and an offset of 3600: SpotCam seconds
        // are 1000+3600 = 4600, SpotCam milliseconds are 1,000,000+3,600,000 = 4,600,000, UTC
        // seconds are 1000 and UTC milliseconds are 1,000,000.
        switch (timeSource) {
            case TIME_SPOTCAM : {
                if (UNIT_SECOND == unit) {
                    return (mCurrentTimeMilis / 1000) + mTimeOffset;
                }
                else if (UNIT_MILLISECOND == unit) {
                    return mCurrentTimeMilis + (mTimeOffset * 1000);
                }
                // An unknown unit breaks out of the switch and, like an unknown source, yields -1.
                break;
            }
            case TIME_UTC : {
                if(UNIT_SECOND == unit){
                    return mCurrentTimeMilis / 1000;
                }
                else if(UNIT_MILLISECOND == unit){
                    return mCurrentTimeMilis;
                }
                break;
            }

        }
        return -1;
    }
}
