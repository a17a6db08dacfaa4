/*
 * Shows a scrollable chart of five sensor series (temperature, humidity, brightness, audio and
 * motion) for one camera. It also shows readouts of the values at the selected position and the
 * min and max of temperature and humidity. Data arrives as JSON through TestAPI. Once it arrives,
 * calculateMinMax, initialChart, preprocessParameter, adjustEntries and setChartData must run in
 * that order, because each reads fields the one before it fills. The chart is zoomed so 24 points
 * span the usable width, and drags are turned into whole-point steps whose position is clamped so
 * that x plus mOffsetXLoctaion stays a valid sample index. The Celsius or Fahrenheit choice is
 * kept per cid in a map held by the application object, and a request cut off by onStop is retried
 * on the next onStart if no chart was built.
 */
package com.zendelix.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.zendelix.R;
import com.zendelix.phone.IpCamFragmentActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.chart.DayAxisValueFormatter;
import com.zendelix.shared.chart.DayXAxisRenderer;
import com.zendelix.shared.web.AsyncTaskManager;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the chart's gesture listener in initialChart; only onChartTranslate and
 * onChartGestureEnd act on gestures, and the other callbacks only log.
 */
public class VitalFragment extends Fragment implements OnChartGestureListener {

    /**
     * Client for the chart request; getWebChartData keeps the UUID it returns so onStop can cancel
     * that request.
     */
    private TestAPI mTestAPI = new TestAPI();

    private View mMainView;
    /**
     * mUid and mSN select the chart request and mCid keys the unit preference; all three come from
     * the fragment arguments in onCreateView.
     */
    private String mCid, mUid, mMyUid, mSN;
    private LinearLayout mLayoutTMax, mLayoutTMin, mLayoutHMax, mLayoutHMin;
    private TextView mTextTNow, mTextTMax, mTextTMin, mTextHNow;
    private TextView mTextHMax, mTextHMin, mTextBNow;
    private TextView mTextBBright, mTextBDark;
    private Button mBtnNow;

    private ProgressDialog mProgressDialog;

    private TextView mTemperatureUnitText, mTextTMaxUnit, mTextTMinUnit;
    private Button mBtnTemperatureUnit;

    private MySpotCamGlobalVariable mGlobalApplication;
    private Context mGlobalContext;
    private Map<String, Boolean> mMapIsTemperatureUnitCelsius;

    /**
     * Sample count used by the random test data in getTestChartData.
     */
    private final int TEST_INPUT_AMOUNT = 168;
    /**
     * Height, in left-axis units, of the band each series is scaled into by adjustEntries.
     */
    private final float CHART_SCALE_TARGET = 100f;
    /**
     * Extra top and bottom offset given to the chart in initialChart.
     */
    private final float CHART_SCALE_OFFSET = 20f;
    private boolean mPublish, mSubcribe;
    private int mAlive, mTimeoffset;
    private int mCameraIndex;
    private boolean mIsCelsius;

    private LineChart mChart;
    private ArrayList<ILineDataSet> mDataSets;
    private LineDataSet mTLineDataSet, mHLineDataSet, mBLineDataSet, mSLineDataSet, mMLineDataSet;
    private List<Entry> mTemperatureEntries, mHumidityEntries, mBrightnessEntries, mSoundEntries, mMotionEntries;

    private DayAxisValueFormatter mXAxisFormatter;
    private DayXAxisRenderer mXAxisRender;
    /**
     * Per-series extremes in raw units, with temperature in Celsius, found by calculateMinMax;
     * adjustEntries scales with them and the min/max labels show them.
     */
    private float TMax, TMin, HMax, HMin, BMax, BMin, SMax, SMin, MMax, MMin;
    /**
     * Raw samples, one per chart record; every now readout indexes into these arrays.
     */
    float[] mTData, mHData, mBData, mSData, mMData;
    /**
     * Same length as the raw arrays; adjustEntries overwrites them with each value moved into its
     * band on the 0 to 700 axis.
     */
    float[] mTDrawData, mHDrawData, mBDrawData, mSDrawData, mMDrawData;

    /**
     * Points added on the left when sizing the zoom; mLeftForwardZeroPoints is subtracted from it
     * to get mOffsetXLoctaion.
     */
    private int mLeftBlockPoints = 24;
    /**
     * Both set by preprocessParameter from the start hour: forward is 12 plus the hour mod 12 and
     * is the x of the first sample's entry, and behind is 24 minus forward and is how far left of
     * x 0 the position may go.
     */
    private int mLeftForwardZeroPoints;
    private int mLeftBehindZeroPoints;
    private int mLeftHoursPoints;
    /**
     * Points covered by the fixed 80 dp right block, derived in preprocessParameter.
     */
    private int mRightBlockPoints;
    /**
     * Pixel width of one point after zooming; converts drag distances into point steps.
     */
    private float mPxPerPoint;
    /**
     * Zoom applied on x so one point is mDPPerPoint wide.
     */
    private float mZoomRatio;
    /**
     * Time of the first record in milliseconds.
     */
    private long mStartTime;
    /**
     * Input samples plus the right and left block points; the zoom ratio is computed from it.
     */
    private int mPointsAmount;
    private List<Entry> mOffsetEntries;
    private LineDataSet mOffsetDataSet;
    /**
     * x of the newest sample, where the Now button returns.
     */
    private float mNewestXLocation;
    /**
     * Chart x plus mOffsetXLoctaion gives the sample index; min and max bound the committed
     * position mCurrentXLocation so that index stays between 0 and mInputDataAmount minus 1.
     */
    private float mOffsetXLoctaion, mMaxXLoctaion, mMinXLoctaion, mCurrentXLocation;
    private int mMoveBeginOffset, mMoveEndOffset;
    private int mTimeDataOffset;
    /**
     * Screen and chart widths in dp, computed in preprocessParameter to size one point.
     */
    private float mDPChartLeftOffset, mDPChartRightOffset, mDPDisplayWidth, mDPChartWidth;
    private float mDPRightBlockWidth, mDPPerPoint;
    /**
     * Latest drag distance in pixels from onChartTranslate; onChartGestureEnd consumes it and
     * resets it.
     */
    private float mDX;

    /**
     * Handle of the pending chart request; stays null until the first request starts.
     */
    private UUID mWebAPIVitalUUID = null;
    /**
     * Set when onStop cancels a request before any chart exists, so that onStart requests again.
     */
    private boolean mChartRequestCancelled = false;
    private int mInputDataAmount = -1;  // -1 for invalid


    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.d("VitalFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds the views, reads the arguments and wires the Now and unit
     * buttons. No data or chart exists yet at this point, so both handlers act on whatever the
     * latest load left behind.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        DBLog.d("VitalFragment", "[onCreateView] orientation = " + getActivity().getResources().getConfiguration().orientation);

        mMainView = inflater.inflate(R.layout.fragment_vital, container, false);

        mLayoutTMax = (LinearLayout)mMainView.findViewById(R.id.t_max_layout);
        mLayoutTMin = (LinearLayout)mMainView.findViewById(R.id.t_min_layout);
        mLayoutHMax = (LinearLayout)mMainView.findViewById(R.id.h_max_layout);
        mLayoutHMin = (LinearLayout)mMainView.findViewById(R.id.h_min_layout);
        mTextBBright = (TextView)mMainView.findViewById(R.id.b_bright_text);
        mTextBDark = (TextView)mMainView.findViewById(R.id.b_dark_text);
        mTextTNow = (TextView)mMainView.findViewById(R.id.t_now);
        mTextTMax = (TextView)mMainView.findViewById(R.id.t_max);
        mTextTMin = (TextView)mMainView.findViewById(R.id.t_min);
        mTextHNow = (TextView)mMainView.findViewById(R.id.h_now);
        mTextHMax = (TextView)mMainView.findViewById(R.id.h_max);
        mTextHMin = (TextView)mMainView.findViewById(R.id.h_min);
        mTextBNow = (TextView)mMainView.findViewById(R.id.b_now);
        mBtnNow = (Button)mMainView.findViewById(R.id.btn_now);
        mTemperatureUnitText = (TextView)mMainView.findViewById(R.id.temperature_unit_text);
        mBtnTemperatureUnit = (Button)mMainView.findViewById(R.id.temperature_unit_button);
        mTextTMaxUnit = (TextView)mMainView.findViewById(R.id.t_max_unit);
        mTextTMinUnit = (TextView)mMainView.findViewById(R.id.t_min_unit);

        // On a single-pane layout in landscape, the max/min rows and the bright/dark captions are
        // hidden and only the now readings stay.
        if (!(getResources().getBoolean(R.bool.has_two_panes)) && (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mLayoutTMax.setVisibility(View.GONE);
            mLayoutTMin.setVisibility(View.GONE);
            mLayoutHMax.setVisibility(View.GONE);
            mLayoutHMin.setVisibility(View.GONE);
            mTextBBright.setVisibility(View.GONE);
            mTextBDark.setVisibility(View.GONE);
        }

        // Without arguments, every one of these fields keeps its default.
        Bundle args = getArguments();
        if (args != null) {
            mCid = args.getString("cid");
            mUid = args.getString("uid");
            mPublish = args.getBoolean("publish");
            mSubcribe = args.getBoolean("subcribe");
            mAlive = args.getInt("alive");
            mTimeoffset = args.getInt("timeoffset");
            mSN = args.getString("sn");
        }

        mBtnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No chart means nothing has been loaded, so there is no position to move to or
                // sample to read.
                if (mChart == null) return;

                // set to current position
                mCurrentXLocation = mNewestXLocation;
                // With 168 samples and an offset of 9, the newest x is 158 and the index read
                // below is 158 + 9 = 167, the last sample.
                mChart.moveViewToX(mCurrentXLocation);

                if (mIsCelsius)
                    mTextTNow.setText(String.valueOf(mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
                else
                    mTextTNow.setText(String.valueOf(CtoF(mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)])));
                mTextHNow.setText(String.valueOf(mHData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
                mTextBNow.setText(String.valueOf(mBData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
            }
        });

        mBtnTemperatureUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TMax and TMin are stored in Celsius and are reformatted from those values. The
                // current reading is taken from the stored Celsius sample at the committed
                // position.
                if (mIsCelsius) {
                    mIsCelsius = false;
                    // Written back to the application-held map, so this cid reopens in the chosen
                    // unit.
                    mMapIsTemperatureUnitCelsius.put(mCid, mIsCelsius);
                    mTemperatureUnitText.setText("℉");
                    mTextTMaxUnit.setText("℉");
                    mTextTMinUnit.setText("℉");
                    mBtnTemperatureUnit.setText("℃");
                    mTextTMax.setText(String.format(Locale.getDefault(), "%.1f", CtoF(TMax)));
                    mTextTMin.setText(String.format(Locale.getDefault(), "%.1f", CtoF(TMin)));
                    // The stored sample is in Celsius, so e.g. 25.0 becomes 77.0.
                    float temperatureNow = (mTData != null) ? mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)] : 0f;
                    mTextTNow.setText(String.format(Locale.getDefault(), "%.1f", CtoF(temperatureNow)));
                } else {
                    mIsCelsius = true;
                    mMapIsTemperatureUnitCelsius.put(mCid, mIsCelsius);
                    mTemperatureUnitText.setText("℃");
                    mTextTMaxUnit.setText("℃");
                    mTextTMinUnit.setText("℃");
                    mBtnTemperatureUnit.setText("℉");
                    mTextTMax.setText(String.format(Locale.getDefault(), "%.1f", TMax));
                    mTextTMin.setText(String.format(Locale.getDefault(), "%.1f", TMin));
                    float temperatureNow = (mTData != null) ? mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)] : 0f;
                    mTextTNow.setText(String.format(Locale.getDefault(), "%.1f", temperatureNow));
                }
            }
        });

        return mMainView;
    }

    /**
     * Runs once the host activity exists. It reads the shared unit map, builds the progress
     * dialog, then starts the request, so the dialog is ready before getWebChartData tries to show
     * it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a single-pane layout the host is cast to IpCamFragmentActivity; the cast throws
        // ClassCastException for any other activity type.
        if (!(getResources().getBoolean(R.bool.has_two_panes))) {
            IpCamFragmentActivity fmactivity = (IpCamFragmentActivity) getActivity();
            fmactivity.twowayStopper();
            fmactivity.goliveStopper();
            fmactivity.vitalsSetter(true);
            fmactivity.eventStopper();
        }

        if (getActivity() == null) {
            DBLog.e("VitalFragment", "[onActivityCreated] getActivity() is null.");
        }
        if (getActivity().getApplicationContext() == null) {
            DBLog.e("VitalFragment", "[onActivityCreated] getActivity().getApplicationContext() is null.");
        }

        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        mGlobalContext= getActivity().getApplicationContext();

        // Check if mCid is new
        mMapIsTemperatureUnitCelsius = mGlobalApplication.getMapIsTemperatureUnitCelsius();
        // A cid seen for the first time defaults to Celsius and is recorded, so later views of it
        // start from the stored choice.
        if (!(mMapIsTemperatureUnitCelsius.containsKey(mCid))) {
            mMapIsTemperatureUnitCelsius.put(mCid, true);
            mIsCelsius = true;
        }
        else mIsCelsius = mMapIsTemperatureUnitCelsius.get(mCid);

        DBLog.d("VitalFragment", "[onActivityCreated] mIsCelsius = " + mIsCelsius);

        // Recreated on each activity creation; onStop dismisses it and drops the reference.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        getWebChartData();
    }

    @Override
    public void onStart() {
        DBLog.d("VitalFragment", "[onStart]");
        super.onStart();
        // Only a request cancelled before a chart was built is retried; a fragment that already
        // shows a chart keeps it across a restart.
        if (mChartRequestCancelled) {
            mChartRequestCancelled = false;
            getWebChartData();
        }
    }

    @Override
    public void onStop() {
        DBLog.d("VitalFragment", "[onStop]");
        // The dialog is dismissed and dropped only if it is showing at that moment.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // The request is cancelled through the task manager by its UUID. When no chart has been
        // built yet, the flag makes onStart request again; if a chart exists, the flag stays
        // false.
        if (mWebAPIVitalUUID != null) {
            AsyncTaskManager.notifyCancel(mWebAPIVitalUUID);
            if (mChart == null) mChartRequestCancelled = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DBLog.d("VitalFragment", "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DBLog.d("VitalFragment", "[onDestroy]");
        super.onDestroy();
    }

    /**
     * Sets the first-record time in milliseconds; getWebChartData overwrites it from the response.
     */
    public void setTimes(long startTime) {
        mStartTime = startTime;
    }

    /**
     * Must be called before setAllData, which rejects arrays whose length differs from this
     * amount.
     */
    public void setDataAmount(int amount) {
        mInputDataAmount = amount;
    }

    /**
     * Checks that none of the five arrays is null and that each length equals mInputDataAmount; on
     * any failure it logs and keeps the old data. Raw and draw arrays each get their own clone, so
     * later changes to the caller's arrays don't reach the fragment, and adjustEntries later
     * overwrites the draw copies.
     */
    public void setAllData(float[] tdata, float[] hdata, float[] bdata, float[] sdata, float[] mdata) {

        if (tdata == null || hdata == null || bdata == null || sdata == null || mdata == null) {
            DBLog.e("VitalFragment", "[setTemperatureData] Some data is null.");
            return;
        }
        if (mInputDataAmount == -1) {
            DBLog.e("VitalFragment", "[setTemperatureData] mDataAmount isn't initialized.");
            return;
        }
        else if (mInputDataAmount != tdata.length
                || mInputDataAmount != hdata.length
                || mInputDataAmount != bdata.length
                || mInputDataAmount != sdata.length
                || mInputDataAmount != mdata.length) {
            DBLog.e("VitalFragment", "[setTemperatureData] mDataAmount != tdata.length.");
            return;
        }

        mTData = tdata.clone();
        mHData = hdata.clone();
        mBData = bdata.clone();
        mSData = sdata.clone();
        mMData = mdata.clone();

        mTDrawData = tdata.clone();
        mHDrawData = hdata.clone();
        mBDrawData = bdata.clone();
        mSDrawData = sdata.clone();
        mMDrawData = mdata.clone();
    }

    /**
     * Shows the dialog if one exists, starts the request and keeps its UUID. On success it
     * rebuilds every array from the response, refreshes the min/max labels in the current unit and
     * builds the chart. A JSONException shows a toast and goes through onFail, which only
     * dismisses the dialog.
     */
    private void getWebChartData() {

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        mWebAPIVitalUUID = mTestAPI.getSenseVitalChart(mUid, mSN, new TestAPI.TestAPICancelCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                try {
                    // Get data, times amount
                    JSONArray chartArray = result.getJSONArray("chart");
                    // An empty array leaves this at 0, and getJSONObject(0) below then throws,
                    // taking the JSONException path.
                    mInputDataAmount = chartArray.length();
                    DBLog.d("VitalFragment", "[Vitals] mInputDataAmount = " + mInputDataAmount);

                    // get 1st record time
                    JSONObject timeObj = chartArray.getJSONObject(0);
                    // Only the first record's time is read; every later sample is placed by its
                    // index alone.
                    mStartTime = timeObj.getLong("time")*1000;   // sec -> msec
                    DBLog.d("VitalFragment", "[Vitals] mStartTime = " + mStartTime);

                    JSONObject obj;
                    // Declare data arrays
                    mTData = new float[mInputDataAmount];
                    mHData = new float[mInputDataAmount];
                    mBData = new float[mInputDataAmount];
                    mSData = new float[mInputDataAmount];
                    mMData = new float[mInputDataAmount];
                    mTDrawData = new float[mInputDataAmount];
                    mHDrawData = new float[mInputDataAmount];
                    mBDrawData = new float[mInputDataAmount];
                    mSDrawData = new float[mInputDataAmount];
                    mMDrawData = new float[mInputDataAmount];

                    // Put data into the arrays
                    for (int i = 0; i < mInputDataAmount; i++) {
                        obj = chartArray.getJSONObject(i);
                        // Each field is read as a string and parsed; the response's audio field
                        // feeds the sound series.
                        mTData[i] = Float.parseFloat(obj.getString("temperature"));
                        mHData[i] =  Float.parseFloat(obj.getString("humidity"));
                        mBData[i] =  Float.parseFloat(obj.getString("brightness"));
                        mSData[i] =  Float.parseFloat(obj.getString("audio"));
                        mMData[i] = Float.parseFloat(obj.getString("motion"));
                    }

                    // Must run before the labels and adjustEntries, both of which read the
                    // extremes it sets.
                    calculateMinMax();

                    if (mIsCelsius) {
                        mTemperatureUnitText.setText("℃");
                        mTextTMaxUnit.setText("℃");
                        mTextTMinUnit.setText("℃");
                        mBtnTemperatureUnit.setText("℉");
                        // TMax and TMin are in Celsius, so only the Fahrenheit branch converts
                        // them.
                        mTextTMax.setText(String.format(Locale.getDefault(), "%.1f", TMax));
                        mTextTMin.setText(String.format(Locale.getDefault(), "%.1f", TMin));
                    } else {
                        mTemperatureUnitText.setText("℉");
                        mTextTMaxUnit.setText("℉");
                        mTextTMinUnit.setText("℉");
                        mBtnTemperatureUnit.setText("℃");
                        mTextTMax.setText(String.format(Locale.getDefault(), "%.1f", CtoF(TMax)));
                        mTextTMin.setText(String.format(Locale.getDefault(), "%.1f", CtoF(TMin)));
                    }
                    mTextHMax.setText(String.format(Locale.getDefault(), "%.1f", HMax));
                    mTextHMin.setText(String.format(Locale.getDefault(), "%.1f", HMin));

                    // initialChart creates the chart and empty lists, and preprocessParameter
                    // needs that chart's content rect and formatter to set the block sizes.
                    // adjustEntries needs those sizes to place the entries, and setChartData wraps
                    // the filled lists.
                    initialChart();
                    preprocessParameter();
                    adjustEntries();
                    setChartData();

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "JSONException caught.", Toast.LENGTH_LONG).show();
                    onFail(false);
                }
            }

            @Override
            public void onFail(boolean status) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fills the arrays with random values and runs the same build steps as a successful response,
     * starting the timeline at the current time. Unlike the network path, it doesn't update the
     * min/max or unit labels.
     */
    private void getTestChartData() {

        // Get data, times amount
        mStartTime = System.currentTimeMillis();
        mInputDataAmount = TEST_INPUT_AMOUNT;

        // Declare data arrays
        mTData = new float[TEST_INPUT_AMOUNT];
        mHData = new float[TEST_INPUT_AMOUNT];
        mBData = new float[TEST_INPUT_AMOUNT];
        mSData = new float[TEST_INPUT_AMOUNT];
        mMData = new float[TEST_INPUT_AMOUNT];
        mTDrawData = new float[TEST_INPUT_AMOUNT];
        mHDrawData = new float[TEST_INPUT_AMOUNT];
        mBDrawData = new float[TEST_INPUT_AMOUNT];
        mSDrawData = new float[TEST_INPUT_AMOUNT];
        mMDrawData = new float[TEST_INPUT_AMOUNT];

        // Put data into the arrays
        float randTemp;
        float randHumi;
        float randBrig;
        float randAudi;
        float randMotion;

        for (int i = 0; i < mInputDataAmount; i++) {
            // Ranges: temperature from -100 to 100, humidity, audio and motion from 0 to 100, and
            // brightness from 0 to 100000.
            randTemp = (float)(Math.random() * 200 - 100);
            randHumi = (float)(Math.random() * 100);
            randBrig = (float)(Math.random() * 100000);
            randAudi = (float)(Math.random() * 100);
            randMotion = (float)(Math.random() * 100);

            mTData[i] = randTemp;
            mHData[i] = randHumi;
            mBData[i] = randBrig;
            mSData[i] = randAudi;
            mMData[i] = randMotion;
        }

        calculateMinMax();
        initialChart();
        preprocessParameter();
        adjustEntries();
        setChartData();
    }

    /**
     * Scans every sample once, tracking the max and min of each series. If the amount is unset or
     * any array is null, it logs and leaves the old extremes. With zero samples the seeds remain,
     * so each max stays at -Float.MAX_VALUE and each min at Float.MAX_VALUE.
     */
    private void calculateMinMax() {

        if (mInputDataAmount == -1) {
            DBLog.e("VitalFragment", "[calculateMinMax] mDataAmount isn't initialized.");
            return;
        }
        if (mTData == null || mHData == null || mBData == null || mSData == null || mMData == null) {
            DBLog.e("VitalFragment", "[setTemperatureData] Some data is null.");
            return;
        }

        // Find MAX & MIN
        TMax = -Float.MAX_VALUE;
        TMin = Float.MAX_VALUE;
        HMax = -Float.MAX_VALUE;
        HMin = Float.MAX_VALUE;
        BMax = -Float.MAX_VALUE;
        BMin = Float.MAX_VALUE;
        SMax = -Float.MAX_VALUE;
        SMin = Float.MAX_VALUE;
        MMax = -Float.MAX_VALUE;
        MMin = Float.MAX_VALUE;
        for (int i = 0; i < mInputDataAmount; i++) {

            if (mTData[i] > TMax)       TMax = mTData[i];
            if (mTData[i] < TMin)       TMin = mTData[i];
            if (mHData[i] > HMax)       HMax = mHData[i];
            if (mHData[i] < HMin)       HMin = mHData[i];
            if (mBData[i] > BMax)       BMax = mBData[i];
            if (mBData[i] < BMin)       BMin = mBData[i];
            if (mSData[i] > SMax)       SMax = mSData[i];
            if (mSData[i] < SMin)       SMin = mSData[i];
            if (mMData[i] > MMax)       MMax = mMData[i];
            if (mMData[i] < MMin)       MMin = mMData[i];
        }
        DBLog.d("VitalFragment", "[Vitals] TMax = " + TMax);
        DBLog.d("VitalFragment", "[Vitals] TMin = " + TMin);
        DBLog.d("VitalFragment", "[Vitals] HMax = " + HMax);
        DBLog.d("VitalFragment", "[Vitals] HMin = " + HMin);
        DBLog.d("VitalFragment", "[Vitals] BMax = " + BMax);
        DBLog.d("VitalFragment", "[Vitals] BMin = " + BMin);
        DBLog.d("VitalFragment", "[Vitals] MMax = " + MMax);
        DBLog.d("VitalFragment", "[Vitals] MMin = " + MMin);
        DBLog.d("VitalFragment", "[Vitals] SMax = " + SMax);
        DBLog.d("VitalFragment", "[Vitals] SMin = " + SMin);
    }

    /**
     * Creates fresh, empty entry lists and configures the chart view. Dragging is on; pinch
     * scaling is off, so only the zoom set in preprocessParameter applies. Drag deceleration is
     * off, and this fragment is the gesture listener.
     */
    private void initialChart() {

        mDataSets = new ArrayList<>();

        mTemperatureEntries = new ArrayList<>();
        mHumidityEntries = new ArrayList<>();
        mBrightnessEntries = new ArrayList<>();
        mSoundEntries = new ArrayList<>();
        mMotionEntries = new ArrayList<>();
        mOffsetEntries = new ArrayList<>();

        mChart = (LineChart)mMainView.findViewById(R.id.chart);

        // Chart Initial Start

        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.zoom(1.0f, 1.0f, 0, 0);

        // The custom x-axis renderer gets the sun and moon bitmaps; preprocessParameter later
        // calls setIsFirstMoon on it.
        mXAxisRender = new DayXAxisRenderer(mChart.getViewPortHandler(), mChart.getXAxis(), mChart.getTransformer(YAxis.AxisDependency.LEFT));
        mXAxisRender.setIcon(BitmapFactory.decodeResource(getActivity().getApplicationContext().getResources(), R.drawable.icon_sun)
                ,BitmapFactory.decodeResource(getActivity().getApplicationContext().getResources(), R.drawable.icon_moon));
        mChart.setXAxisRenderer(mXAxisRender);

        mChart.setExtraTopOffset(CHART_SCALE_OFFSET);
        mChart.setExtraBottomOffset(CHART_SCALE_OFFSET);

        mChart.setOnChartGestureListener(this);
        mChart.setDragDecelerationEnabled(false);

        // Built here and given the rounded start time and the forward offset in
        // preprocessParameter.
        mXAxisFormatter = new DayAxisValueFormatter(mChart);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(mXAxisFormatter);
        // Spaces x labels at least 12 x units, that is 12 points, apart.
        xAxis.setGranularity(12f);

        YAxis leftAxis = mChart.getAxisLeft();
        // Fixed 0 to 700 range, which the five 100-unit bands from adjustEntries fit inside; both
        // y axes are drawn without lines or labels.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(700f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        // Chart Initial End
    }

    /**
     * Wraps each entry list in a styled data set and hands all six to the chart, so it must run
     * after adjustEntries has filled the lists. The order in which they are added fixes the data
     * set indices.
     */
    private void setChartData() {

        mTLineDataSet = new LineDataSet(mTemperatureEntries, "Temperature");
        mTLineDataSet.setColor(Color.parseColor("#FFDACDB7"));
        mTLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mTLineDataSet.setLineWidth(1.8f);
        mTLineDataSet.setDrawCircles(false);
        mTLineDataSet.setDrawHorizontalHighlightIndicator(false);
        mTLineDataSet.setDrawVerticalHighlightIndicator(false);

        mHLineDataSet = new LineDataSet(mHumidityEntries, "Humidity");
        mHLineDataSet.setColor(Color.parseColor("#FF60D2E8"));
        mHLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mHLineDataSet.setLineWidth(1.8f);
        mHLineDataSet.setDrawCircles(false);
        mHLineDataSet.setDrawHorizontalHighlightIndicator(false);
        mHLineDataSet.setDrawVerticalHighlightIndicator(false);

        mBLineDataSet = new LineDataSet(mBrightnessEntries, "Brightness");
        mBLineDataSet.setColor(Color.parseColor("#FFFFD133"));
        mBLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mBLineDataSet.setLineWidth(1.8f);
        mBLineDataSet.setDrawCircles(false);
        mBLineDataSet.setDrawHorizontalHighlightIndicator(false);
        mBLineDataSet.setDrawVerticalHighlightIndicator(false);

        mSLineDataSet = new LineDataSet(mSoundEntries, "Sound");
        mSLineDataSet.setColor(Color.parseColor("#FFEF8479"));
        mSLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mSLineDataSet.setLineWidth(1.8f);
        mSLineDataSet.setDrawCircles(false);
        mSLineDataSet.setDrawHorizontalHighlightIndicator(false);
        mSLineDataSet.setDrawVerticalHighlightIndicator(false);

        mMLineDataSet = new LineDataSet(mMotionEntries, "Motion");
        mMLineDataSet.setColor(Color.parseColor("#FF60C5A5"));
        mMLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mMLineDataSet.setLineWidth(1.8f);
        mMLineDataSet.setDrawCircles(false);
        mMLineDataSet.setDrawHorizontalHighlightIndicator(false);
        mMLineDataSet.setDrawVerticalHighlightIndicator(false);



        // Offset
        mOffsetDataSet = new LineDataSet(mOffsetEntries, "Test");
        mOffsetDataSet.setColor(Color.parseColor("#FF60C5A5"));
        mOffsetDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        mOffsetDataSet.setLineWidth(1.8f);
        mOffsetDataSet.setDrawCircles(false);
        mOffsetDataSet.setDrawHorizontalHighlightIndicator(false);
        mOffsetDataSet.setDrawVerticalHighlightIndicator(false);

        mDataSets.add(mTLineDataSet);
        mDataSets.add(mHLineDataSet);
        mDataSets.add(mBLineDataSet);
        mDataSets.add(mSLineDataSet);
        mDataSets.add(mMLineDataSet);
        mDataSets.add(mOffsetDataSet);

        LineData lineData = new LineData(mDataSets);

        mChart.setData(lineData);
        mChart.invalidate();
    }

    /**
     * Derives the hour-based layout and the zoom from the start time and the chart's content rect,
     * then positions the view on the newest sample and fills the now readouts. It needs mChart
     * from initialChart, plus the data arrays and mInputDataAmount from the load.
     */
    private void preprocessParameter() {

        // round to hour number
        long roundStartTime = mStartTime - (mStartTime % 3600000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(roundStartTime);

        // Example: a 15:00 start gives hour 3 in the 12-hour cycle, forward points 12 + 3 = 15 and
        // behind points 24 - 15 = 9. Forward always falls between 12 and 23, and behind between 1
        // and 12.
        mLeftHoursPoints = calendar.get(Calendar.HOUR_OF_DAY)%12;
        mLeftForwardZeroPoints = 24 - (12-mLeftHoursPoints);
        mLeftBehindZeroPoints = 24 - mLeftForwardZeroPoints;

        DBLog.d("VitalFragment", "[Vitals] mStartTime = " + mStartTime);
        DBLog.d("VitalFragment", "[Vitals] MONTH = " + calendar.get(Calendar.MONTH));
        DBLog.d("VitalFragment", "[Vitals] DAY_OF_MONTH = " + calendar.get(Calendar.DAY_OF_MONTH));
        DBLog.d("VitalFragment", "[Vitals] HOUR_OF_DAY = " + calendar.get(Calendar.HOUR_OF_DAY));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Content-rect edges are in pixels and are converted so every width below is in dp.
        mDPChartLeftOffset = Utils.convertPixelsToDp(mChart.getViewPortHandler().getContentRect().left);
        mDPChartRightOffset = Utils.convertPixelsToDp(metrics.widthPixels - mChart.getViewPortHandler().getContentRect().right);
        // Display width in dp: pixels divided by the density relative to the 160 dpi baseline.
        mDPDisplayWidth = metrics.widthPixels/((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT);
        mDPChartWidth = mDPDisplayWidth - mDPChartLeftOffset - mDPChartRightOffset;
        mDPRightBlockWidth = 80f;
        // 24 points fill the chart width left after the part of the 80 dp right block beyond the
        // right offset. Example: a 340 dp chart with a 10 dp right offset gives (340 - 70) / 24 =
        // 11.25 dp per point and a right block of round(70 / 11.25) = 6 points.
        mDPPerPoint = (mDPChartWidth-(mDPRightBlockWidth-mDPChartRightOffset))/24f;
        mRightBlockPoints = Math.round((mDPRightBlockWidth-mDPChartRightOffset)/mDPPerPoint);
        mPointsAmount = mInputDataAmount + mRightBlockPoints + mLeftBlockPoints;
        mPxPerPoint = Utils.convertDpToPixel(mDPPerPoint);
        // Ratio of the wanted point width to the width each point has when all mPointsAmount
        // points fit unzoomed. For 168 samples plus 6 right and 24 left points, 198 points share
        // 340 dp at about 1.72 dp each, so the zoom is about 11.25 / 1.72 ≈ 6.55.
        mZoomRatio = mDPPerPoint/(mDPChartWidth/mPointsAmount);

        // Zooms on x only, leaving the y scale at 1.
        mChart.zoom(mZoomRatio, 1f, 0f, 0f);

        DBLog.d("VitalFragment", "[Vitals] metrics.widthPixels = " + metrics.widthPixels);
        DBLog.d("VitalFragment", "[Vitals] mChart.getViewPortHandler().getContentRect() = " + mChart.getViewPortHandler().getContentRect());
        DBLog.d("VitalFragment", "[Vitals] mDPChartLeftOffset = " + mDPChartLeftOffset);
        DBLog.d("VitalFragment", "[Vitals] mDPChartRightOffset = " + mDPChartRightOffset);
        DBLog.d("VitalFragment", "[Vitals] mDPDisplayWidth = " + mDPDisplayWidth);
        DBLog.d("VitalFragment", "[Vitals] mDPChartWidth = " + mDPChartWidth);
        DBLog.d("VitalFragment", "[Vitals] mDPRightBlockWidth = " + mDPRightBlockWidth);
        DBLog.d("VitalFragment", "[Vitals] mDPPerPoint = " + mDPPerPoint);
        DBLog.d("VitalFragment", "[Vitals] mRightBlockPoints = " + mRightBlockPoints);
        DBLog.d("VitalFragment", "[Vitals] mPointsAmount = " + mPointsAmount);
        DBLog.d("VitalFragment", "[Vitals] mPxPerPoint = " + mPxPerPoint);
        DBLog.d("VitalFragment", "[Vitals] mZoomRatio = " + mZoomRatio);
        DBLog.d("VitalFragment", "[Vitals] mZoomRatio = " + mZoomRatio);
        DBLog.d("VitalFragment", "[Vitals] mLeftForwardZeroPoints = " + mLeftForwardZeroPoints);
        DBLog.d("VitalFragment", "[Vitals] mLeftBehindZeroPoints = " + mLeftBehindZeroPoints);

        mXAxisFormatter.setTime(roundStartTime);
        mXAxisFormatter.setOffset(mLeftForwardZeroPoints);
        // True only for start hours after noon; 12 itself gives false.
        mXAxisRender.setIsFirstMoon(calendar.get(Calendar.HOUR_OF_DAY) > 12);

        // With the start hour 15 example, the offset is 24 - 15 = 9. The minimum x of -9 maps to
        // sample 0, and the newest x, mInputDataAmount - 1 - 9, maps to the last sample.
        mOffsetXLoctaion = mLeftBlockPoints - mLeftForwardZeroPoints;
        mCurrentXLocation = mInputDataAmount - 1 - mOffsetXLoctaion;
        mMaxXLoctaion = mInputDataAmount - 1 - mOffsetXLoctaion;
        mMinXLoctaion = -mLeftBehindZeroPoints;
        mNewestXLocation = mCurrentXLocation;
        // Moves the viewport's left edge to the newest position.
        mChart.moveViewToX(mCurrentXLocation);

        if (mIsCelsius)
            mTextTNow.setText(String.valueOf(mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
        else
            mTextTNow.setText(String.valueOf(CtoF(mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)])));
        mTextHNow.setText(String.valueOf(mHData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
        mTextBNow.setText(String.valueOf(mBData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
    }

    /**
     * Maps each raw sample into its band and appends one entry per series at x = index +
     * mLeftForwardZeroPoints, then fills the offset list. The lists are appended to, so it relies
     * on initialChart having just created them empty.
     */
    private void adjustEntries() {
        float chartToTemperatureRange, chartToHumidityRange, chartToBrightnessRange;
        float chartToSoundRange, chartToMotionRange;

        chartToTemperatureRange = TMax -TMin;
        chartToHumidityRange  = HMax-HMin;
        chartToBrightnessRange = BMax-BMin;
        chartToSoundRange = SMax-SMin;
        chartToMotionRange = MMax-MMin;

        // A flat series, where max equals min, gets range 1; this avoids dividing by zero and puts
        // every point at its band's bottom.
        chartToTemperatureRange = chartToTemperatureRange==0?1:chartToTemperatureRange;
        chartToHumidityRange = chartToHumidityRange==0?1:chartToHumidityRange;
        chartToBrightnessRange = chartToBrightnessRange==0?1:chartToBrightnessRange;
        chartToSoundRange = chartToSoundRange==0?1:chartToSoundRange;
        chartToMotionRange = chartToMotionRange==0?1:chartToMotionRange;

        for (int i = 0; i < mInputDataAmount; i++) {

            // Band bottoms are 580, 440, 300, 160 and 20, each with height 100, so the five series
            // stack without overlap inside the 0 to 700 axis. Example: TMin 20, TMax 30 and a
            // reading of 25 give (5 / 10) * 100 + 580 = 630.
            mTDrawData[i] = (((mTData[i] - TMin)/chartToTemperatureRange)*CHART_SCALE_TARGET) + 400f + 180f;
            mHDrawData[i] = (((mHData[i] - HMin)/chartToHumidityRange)*CHART_SCALE_TARGET) + 300f + 140f;
            mBDrawData[i] = (((mBData[i] - BMin)/chartToBrightnessRange)*CHART_SCALE_TARGET) + 200f + 100f;
            mSDrawData[i] = (((mSData[i] - SMin)/chartToSoundRange)*CHART_SCALE_TARGET) + 100f + 60f;
            mMDrawData[i] = (((mMData[i] - MMin)/chartToMotionRange)*CHART_SCALE_TARGET) + 20f;

            mTemperatureEntries.add(new Entry(i+mLeftForwardZeroPoints, mTDrawData[i]));
            mHumidityEntries.add(new Entry(i+mLeftForwardZeroPoints, mHDrawData[i]));
            mBrightnessEntries.add(new Entry(i+mLeftForwardZeroPoints, mBDrawData[i]));
            mSoundEntries.add(new Entry(i+mLeftForwardZeroPoints, mSDrawData[i]));
            mMotionEntries.add(new Entry(i+mLeftForwardZeroPoints, mMDrawData[i]));
        }

        // Runs from -mLeftBehindZeroPoints to the end of the right block at y -50, below the axis
        // minimum of 0; these entries widen the data's x range to both of those ends.
        for (int i = -mLeftBehindZeroPoints; i < mInputDataAmount+mLeftForwardZeroPoints+mRightBlockPoints; i++) {
            mOffsetEntries.add(new Entry(i, -50));
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        DBLog.d("VitalFragment", "[OnGesture] onChartGestureStart START");
    }

    /**
     * Commits a drag: the stored pixel distance becomes a whole number of points, the position is
     * clamped, the readouts update and the view moves to the result.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        DBLog.d("VitalFragment", "[OnGesture] onChartGestureEnd lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null);

        // A positive dX moves to earlier points. Example: 95 px at 30 px per point rounds to 3, so
        // the position moves 3 points left.
        float temp = (float)-Math.round(mDX/mPxPerPoint);
        // Reset so a later gesture without translation, such as a tap, doesn't apply this drag
        // again.
        mDX = 0;
        mCurrentXLocation += temp;
        // Clamping keeps mCurrentXLocation + mOffsetXLoctaion between 0 and mInputDataAmount - 1
        // for the reads below.
        if (mCurrentXLocation > mMaxXLoctaion)  mCurrentXLocation = mMaxXLoctaion;
        if (mCurrentXLocation < mMinXLoctaion) mCurrentXLocation = mMinXLoctaion;
        DBLog.d("VitalFragment", "[OnGesture] temp : " + temp);
        DBLog.d("VitalFragment", "[OnGesture] mCurrentXLocation : " + mCurrentXLocation);
        if (mIsCelsius)
            mTextTNow.setText(String.format(Locale.getDefault(), "%.1f", mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
        else
            mTextTNow.setText(String.format(Locale.getDefault(), "%.1f", CtoF(mTData[(int)(mCurrentXLocation + mOffsetXLoctaion)])));
        mTextHNow.setText(String.format(Locale.getDefault(), "%.1f", mHData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
        mTextBNow.setText(String.format(Locale.getDefault(), "%.1f", mBData[(int)(mCurrentXLocation + mOffsetXLoctaion)]));
        mChart.moveViewToX(mCurrentXLocation);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        DBLog.d("VitalFragment", "[OnGesture] onChartLongPressed Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        DBLog.d("VitalFragment", "[OnGesture] onChartDoubleTapped Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        DBLog.d("VitalFragment", "[OnGesture] onChartSingleTapped Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        DBLog.d("VitalFragment", "[OnGesture] onChartFling Chart flinged. VeloX: "
                + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        DBLog.d("VitalFragment", "[OnGesture] onChartScale ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    /**
     * Previews a drag without committing it: the same pixel-to-point step is added to the
     * committed position, clamped and shown in the readouts. Because dX is added to
     * mCurrentXLocation rather than accumulated, each value is treated as the distance since the
     * gesture began.
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

        DBLog.d("VitalFragment", "[OnGesture] onChartTranslate dX: " + dX + ", dY: " + dY);

        mDX = dX;
        float temp = (float)-Math.round(mDX/mPxPerPoint);
        float tempX = mCurrentXLocation + temp;
        if (tempX > mMaxXLoctaion) tempX = mMaxXLoctaion;
        if (tempX < mMinXLoctaion) tempX = mMinXLoctaion;
        DBLog.d("VitalFragment", "[OnGesture] temp : " + temp);
        DBLog.d("VitalFragment", "[OnGesture] tempX : " + tempX);
        if (mIsCelsius)
            mTextTNow.setText(String.format(Locale.getDefault(), "%.1f", mTData[(int)(tempX + mOffsetXLoctaion)]));
        else
            mTextTNow.setText(String.format(Locale.getDefault(), "%.1f", CtoF(mTData[(int)(tempX + mOffsetXLoctaion)])));
        mTextHNow.setText(String.format(Locale.getDefault(), "%.1f", mHData[(int)(tempX + mOffsetXLoctaion)]));
        mTextBNow.setText(String.format(Locale.getDefault(), "%.1f", mBData[(int)(tempX + mOffsetXLoctaion)]));
    }

    /**
     * Example: 25 °C gives 1.8 * 25 + 32 = 77 °F.
     */
    private float CtoF(float celsius) {
        return 1.8f*celsius+32f;
    }

    /**
     * Inverse of CtoF: 77 °F gives (77 - 32) / 1.8 = 25 °C.
     */
    private float FtoC(float fahrenheit) {
        return (fahrenheit-32f)/1.8f;
    }


}
