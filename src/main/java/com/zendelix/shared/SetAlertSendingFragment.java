/*
 * Lets the user edit a camera's alert settings and sends them to a web service in one request.
 * onCreate reads the current values from the fragment arguments. initialWidget then builds the
 * controls and shows only the sections the camera type, taken from its serial number, supports,
 * while the range-bar helpers map sensor thresholds to and from bar indices. Pressing Done copies
 * the control state into one CameraAlertSettingData, sends it through TestAPI and starts a Timer
 * that polls a status field shared with the request callback under mLock. The timer reports
 * through mHandler, which closes the progress dialog and either finishes the activity or shows a
 * failure dialog.
 */
package com.zendelix.shared;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.application.MySpotCamGlobalVariable.SPOTCAM_TYPE;
import com.zendelix.shared.custom.CameraAlertSettingData;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.MaterialRangeBar.IRangeBarFormatter;
import com.zendelix.shared.widget.MaterialRangeBar.RangeBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI fields are filled in initialWidget or in the initial*Bar helpers it calls. The sensor and
 * battery controls are looked up only for the camera types that use them, so for other types they
 * stay null.
 */
public class SetAlertSendingFragment extends Fragment {

    /**
     * Values of Message.what posted from the polling TimerTask to mHandler; each of the three ends
     * the current poll.
     */
    private static final int ACTION_FAILED = 1;
    private static final int ACTION_SUCCEED = 2;
    private static final int ACTION_TIMEOUT = 3;
    /**
     * Request code for the motion-mask screen started from mMotionMaskBtn. onActivityResult only
     * logs when it matches, and reads the returned config whatever the code.
     */
    private static final int EDIT_MOTION_MASK_ACTIVITY             = 1;
    /**
     * Temperature limits per unit. The bar runs from index 0 to 200, so one index step is 90/200 =
     * 0.45 degrees Celsius or 162/200 = 0.81 degrees Fahrenheit; the edit fields also clamp typed
     * input to these limits.
     */
    private static float TEMPERATURE_C_MAX = 60;
    private static float TEMPERATURE_C_MIN = -30;
    private static float TEMPERATURE_F_MAX = 140;
    private static float TEMPERATURE_F_MIN = -22;
    private static float TEMPERATURE_BAR_START = 0;
    private static float TEMPERATURE_BAR_END = 200;
    /**
     * Humidity 6 to 94 spans bar indices 0 to 88, so each index is exactly one percent and index =
     * humidity − 6.
     */
    private static float HUMIDITY_MAX = 94;
    private static float HUMIDITY_MIN = 6;
    private static float HUMIDITY_BAR_START = 0;
    private static float HUMIDITY_BAR_END = 88;
    /**
     * Illumination 1 to 99999 spans bar indices 0 to 99998, so each index is one lux and index =
     * illumination − 1.
     */
    private static float ILLUMINATION_MAX = 99999;
    private static float ILLUMINATION_MIN = 1;
    private static float ILLUMINATION_BAR_START = 0;
    private static float ILLUMINATION_BAR_END = 99998;
    /**
     * Replacement pairs used by the three initial*Bar methods when either argument value of a pair
     * is −10000; the temperature pair is written in Celsius numbers.
     */
    private static float TEMPERATURE_C_MAX_DEFAULT = 50;
    private static float TEMPERATURE_C_MIN_DEFAULT = 0;
    private static float HUMIDITY_MAX_DEFAULT = 90;
    private static float HUMIDITY_MIN_DEFAULT = 10;
    private static float ILLUMINATION_MAX_DEFAULT = 5000;
    private static float ILLUMINATION_MIN_DEFAULT = 100;
    MySpotCamGlobalVariable gAppDataMgr = null;
    private String TAG = "SetAlertSendingFragment";
    /**
     * Poll settings in milliseconds: the TimerTask runs every 500 ms after a first delay of 500
     * ms, and the request counts as timed out once the waiting ticks add up to more than 6000 ms.
     */
    private int CHECK_WEB_API_TIME_INTERVAL = 500;
    private int CHECK_WEB_API_TIME_MAX = 6000;
    /**
     * Sum of waiting ticks for the current poll. startCheckWebAPIStatusTimer resets it to zero,
     * and afterwards only the TimerTask thread writes it.
     */
    private int mCheckTime;
    /**
     * Timer and task of the running poll. mHandler sets both to null when the poll ends so that
     * the next Done press builds new ones, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer mCheckWebAPIStatusTimer;
    private TimerTask mCheckWebAPIStatusTask;
    /**
     * Client used both for the immediate motion-mask request and for the combined settings request
     * sent on Done.
     */
    private TestAPI mTestAPI = new TestAPI();
    private ProgressDialog mProgressDialog;
    /**
     * Built once in initialWidget as a non-cancelable dialog and shown by mHandler on
     * ACTION_FAILED; its OK button finishes the host activity.
     */
    private AlertDialog mUnableUpdateAlertDialog;
    private CheckBox mMotionBox ;
    private CheckBox mAudioBox ;
    private CheckBox mOfflineBox ;
    private CheckBox mTemperatureBox ;
    private CheckBox mHumidityBox ;
    private CheckBox mIlluminationBox ;
    private CheckBox mDoorBellBox ;
    private CheckBox mLowBatteryBox ;
    private CheckBox mMicrosdFailureBox ;
    private SeekBar mMotionDelayBar;
    private EditText mMotionDelayEditText;
    private LinearLayout mTemperatureLayout;
    private LinearLayout mHumidityLayout;
    private LinearLayout mIlluminationLayout;
    private LinearLayout mMotionThresLayout;
    private LinearLayout mMotionDelayLayout;
    private LinearLayout mMotionSensitivityLayout;
    private LinearLayout mAudioSensitivityLayout;
    private LinearLayout mBatterAlertLevelLayout;
    private SeekBar mLowBatteryLevelBar;
    private CheckBox vmd_custom;
    private CheckBox vmd_high;
    private CheckBox vmd_normal;
    private CheckBox vmd_low;
    private CheckBox mVmdThresVeryLow;
    private CheckBox mVmdThresLow;
    private CheckBox mVmdThresNormal;
    private CheckBox mVmdThresHigh;
    private CheckBox mVmdThresVeryHigh;
    private CheckBox ad_high;
    private CheckBox ad_normal;
    private CheckBox ad_low;
    private RangeBar mTemperatureBar;
    private EditText mTemperatureLowerEditText;
    private EditText mTemperatureHigherEditText;
    private Spinner mTempertaureUnitLowerSpinner;
    private RangeBar mHumidityBar;
    private RangeBar mIlluminationBar;
    private EditText mHumidityLowerEditText;
    private EditText mHumidityHigherEditText;
    private EditText mIlluminationLowerEditText;
    private EditText mIlluminationHigherEditText;
    private Button mTemperatureReverseButton;
    private Button mHumidityReverseButton;
    private Button mIlluminationReverseButton;
    private ArrayAdapter<CharSequence> mSimpleAdapterLower;
    private ArrayAdapter<CharSequence> mSimpleAdapterHigher;
    private Spinner mTempertaureUnitHigherSpinner;
    private Button mMotionMaskBtn;
    private CheckBox mMotionMaskCheckBox;
    private CheckBox mCoverRemovedBox;
    private ImageButton mTemperatureInfoButton;
    private ImageButton mHumidityInfoButton;
    private ImageButton mIlluminationInfoButton;
    private ImageButton mVmdThresInfoButton;
    private ImageButton mVmdDelayInfoButton;
    private String mImgUrl;
    private ImageButton mLeftActionBarItem;
    private Button mDoneBtn;
    private TextView mTitle;
    private String mUid;
    private String mSN;
    private String mCid;

    private String mVersion;

    private boolean mAlertEventMotion;
    private boolean mAlertEventAudio;
    private boolean mAlertEventTemperature;
    private boolean mAlertEventHumidity;
    private boolean mAlertEventIllumination;
    private boolean mAlertEventOffline;
    /**
     * Motion and audio sensitivity levels chosen by the checkbox groups in initialWidget. Both
     * start from the arguments, with 1 as the default when the key is missing.
     */
    private int mAlertEventMotion_Sensitivity;
    private int mAlertEventAudio_Sensitivity;
    private boolean mAlertEventDoorBell;
    private boolean mAlertEventLowBattery;
    private boolean mAlertEventCoverRemoved;
    private boolean mAlertEventSdcardFail;
    /**
     * Progress of the battery seek bar, that is the "range" argument minus 25;
     * updateWebLowBatterySetting adds the 25 back.
     */
    private int mAlertLowBatteryAlertLevel;
    /**
     * 1 when the motion mask is on. The mask checkbox treats every other value as off and writes
     * only 0 or 1.
     */
    private int mAlertVmdMask;
    /**
     * Mask layout string passed to the mask screen and to setMotionMask, and replaced by whatever
     * that screen returns in onActivityResult.
     */
    private String mAlertVmdMaskConfig;
    private int mVmdThres;
    /**
     * Motion delay taken from the delay bar when the user releases it, within the bar's maximum of
     * 10.
     */
    private int mVmdDelay;
    /**
     * Picked by the unit spinners. The stored temperature numbers are never converted when it
     * changes; they are only placed again on the bar for the new scale.
     */
    private boolean mIsCelsius;
    /**
     * Threshold pairs for the three sensor bars. In each pair the sensor's reverse flag is set
     * true when the higher value is above the lower one and false when below, and that flag
     * decides which thumb carries which value.
     */
    private int mAlertTemperatureLowerValue;
    private int mAlertTemperatureHigherValue;
    private int mAlertHumidityLowerValue;
    private int mAlertHumidityHigherValue;
    private int mAlertIlluminationLowerValue;
    private int mAlertIlluminationHigherValue;

    /**
     * One instance for the fragment's life. Each Done press overwrites the fields that apply to
     * this camera type, so fields the type does not write keep their earlier contents.
     */
    private CameraAlertSettingData mCameraAlertSettingData = new CameraAlertSettingData();
    /**
     * Bound to the looper of the thread that builds the fragment, the main thread in normal use,
     * so handleMessage may touch dialogs and finish the activity. Every outcome tears down the
     * poll timer and clears mIsProcessing. Success and timeout close the activity; a failure
     * closes it when the user confirms the failure message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each case runs on the handler's looper thread, which lets the TimerTask reach the UI
            // only by posting these codes through sendMessage.
            switch (message.what) {
                case ACTION_FAILED:
                    // The progress dialog was shown by updateWebSetting; each outcome closes it
                    // before reporting.
                    if (mProgressDialog.isShowing() && mProgressDialog != null)
                        mProgressDialog.dismiss();

                    if(getActivity() != null && !mUnableUpdateAlertDialog.isShowing() && mUnableUpdateAlertDialog != null)
                        mUnableUpdateAlertDialog.show();

                    // The task has already cancelled itself in run before posting. Clearing both
                    // references lets startCheckWebAPIStatusTimer create a fresh Timer on the next
                    // press.
                    mCheckWebAPIStatusTask.cancel();
                    mCheckWebAPIStatusTask = null;
                    mCheckWebAPIStatusTimer.cancel();
                    mCheckWebAPIStatusTimer.purge();
                    mCheckWebAPIStatusTimer = null;
                    // These three cases are the only place mIsProcessing is cleared, so
                    // updateWebSetting ignores Done presses until a poll has ended.
                    mIsProcessing = false;
                    break;
                case ACTION_SUCCEED:
                    if (mProgressDialog.isShowing() && mProgressDialog != null)
                        mProgressDialog.dismiss();
                    // The toast and the finish call are skipped when the fragment is no longer
                    // attached, because getActivity then returns null.
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.Message_Succeed), Toast.LENGTH_LONG).show();
                    mCheckWebAPIStatusTask.cancel();
                    mCheckWebAPIStatusTask = null;
                    mCheckWebAPIStatusTimer.cancel();
                    mCheckWebAPIStatusTimer.purge();
                    mCheckWebAPIStatusTimer = null;
                    mIsProcessing = false;
                    if (getActivity() != null) getActivity().finish();
                    break;
                case ACTION_TIMEOUT:
                    if (mProgressDialog.isShowing() && mProgressDialog != null)
                        mProgressDialog.dismiss();
                    // A timeout is reported as a toast and the activity still closes, without
                    // learning whether the server applied the setting.
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.Message_ConnectionTimeOut), Toast.LENGTH_LONG).show();
                    mCheckWebAPIStatusTask.cancel();
                    mCheckWebAPIStatusTask = null;
                    mCheckWebAPIStatusTimer.cancel();
                    mCheckWebAPIStatusTimer.purge();
                    mCheckWebAPIStatusTimer = null;
                    mIsProcessing = false;
                    if (getActivity() != null) getActivity().finish();
                    break;
            }
        }
    };


    /**
     * Poll outcome that checkConnectionStatus derives from mAllStatus and that the TimerTask turns
     * into a handler message.
     */
    private enum CONNECTION_STATUS {
        CONNECTION_NONE,
        CONNECTION_WAITING,
        CONNECTION_FAILED,
        CONNECTION_SUCCEED
    }

    /**
     * Progress of the combined settings request: set to waiting just before the request is sent,
     * then to succeeded or failed by its callback.
     */
    private enum SETTING_STATUS {
        STATUS_NONE,
        STATUS_WAIT_RESULT,
        STATUS_FAILED,
        STATUS_SUCCEED
    }

    /**
     * Guards mAllStatus, which the request callback writes and the Timer thread reads in
     * checkConnectionStatus.
     */
    private final Object mLock = new Object();
    /**
     * Set by updateWebSetting and cleared by mHandler, so only one settings request and one poll
     * run at a time.
     */
    private boolean mIsProcessing = false;

    /**
     * Camera type derived from the serial number in onCreate. It decides which sections
     * initialWidget shows and which fields updateWebSetting writes; it stays null when the
     * fragment has no arguments.
     */
    private SPOTCAM_TYPE mSpotCamType;
    private SETTING_STATUS mAllStatus;

    /**
     * Read from a resource flag in onCreate; it selects the pad or the phone mask-editor activity
     * class.
     */
    private boolean mIsPad = false;

    // for Sense
    private boolean mIsTemperatureReverse = false;
    /**
     * Reverse flags of the three sensor bars, written by the initial*Bar methods, the reverse
     * buttons and the edit fields.
     */
    private boolean mIsHumidityReverse = false;
    private boolean mIsIlluminationReverse = false;
    /**
     * Listener and formatter objects are kept in fields after being handed to their range bars in
     * the initial*Bar methods.
     */
    private RangeBar.OnRangeBarTextListener mTemperatureRangeBarTextListener;
    private RangeBar.OnRangeBarChangeListener mTemperatureRangeBarChangeListener;
    private RangeBar.OnRangeBarTextListener mHumidityRangeBarTextListener;
    private RangeBar.OnRangeBarChangeListener mHumidityRangeBarChangeListener;
    private RangeBar.OnRangeBarTextListener mIlluminationRangeBarTextListener;
    private RangeBar.OnRangeBarChangeListener mIlluminationRangeBarChangeListener;
    private IRangeBarFormatter mTemperatureRangeBarFormatter;
    private IRangeBarFormatter mHumidityRangeBarFormatter;
    private IRangeBarFormatter mIlluminationRangeBarFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be a MySpotCamGlobalVariable. getActivity is
        // non-null here because onCreate runs after the fragment is attached.
        gAppDataMgr = (MySpotCamGlobalVariable) getActivity().getApplicationContext();

        // Without arguments every setting keeps its Java default and mSpotCamType stays null, so
        // initialWidget hides all sensor and battery sections.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mUid = bundle.getString("uid");
            mCid = bundle.getString("cid");
            mSN = bundle.getString("sn");
            mImgUrl = bundle.getString("imageurl");
            mAlertEventMotion = bundle.getBoolean("vmd_email", false);
            mAlertEventAudio = bundle.getBoolean("ad_email", false);
            mAlertEventOffline = bundle.getBoolean("offline", false);
            mAlertEventMotion_Sensitivity = bundle.getInt("vmd_sen", 1);
            mAlertEventAudio_Sensitivity = bundle.getInt("ad_sen", 1);
            mAlertEventDoorBell = bundle.getBoolean("knock_email", false);
            mAlertEventLowBattery = bundle.getBoolean("power_email", false);
            mAlertEventCoverRemoved = bundle.getBoolean("cover_email", false);
            mAlertEventSdcardFail = bundle.getBoolean("sdcard_email", false);
            // The battery argument is stored as seek bar progress: a range of 50 becomes 25, and
            // the default range of 25 becomes 0.
            mAlertLowBatteryAlertLevel = bundle.getInt("range", 25)-25;
            // getInt without a default returns 0 when the key is absent, so the mask then starts
            // off.
            mAlertVmdMask = bundle.getInt("vmd_mask");
            mAlertVmdMaskConfig = bundle.getString("vmd_mask_config");
            mVersion = bundle.getString("version");

            // The type is decided from the serial number alone. Only Sense types read the
            // threshold, delay and sensor arguments below.
            mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
            if(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                // value validation check
                if(mAlertVmdMaskConfig.length() > 4)
                    mAlertVmdMaskConfig = "0000";
                // For other types the threshold and delay stay at 0 from field initialisation, and
                // they are still sent on Done.
                mVmdThres = bundle.getInt("vmd_thres", 0);
                mVmdDelay = bundle.getInt("vmd_delay", 0);
                mAlertEventTemperature = bundle.getBoolean("temperature_event", false);
                mAlertEventHumidity = bundle.getBoolean("humidity_event", false);
                mAlertEventIllumination = bundle.getBoolean("illumination_event", false);
                mIsCelsius = bundle.getBoolean("temperature_unit", false);
                // Missing threshold keys give 0 rather than the −10000 marker, so a missing pair
                // becomes 0 and 0 instead of the default pair.
                mAlertTemperatureLowerValue = bundle.getInt("temperature_lower", 0);
                mAlertTemperatureHigherValue = bundle.getInt("temperature_higher", 0);
                mAlertHumidityLowerValue = bundle.getInt("humidity_lower", 0);
                mAlertHumidityHigherValue = bundle.getInt("humidity_higher", 0);
                mAlertIlluminationLowerValue = bundle.getInt("illumination_lower", 0);
                mAlertIlluminationHigherValue = bundle.getInt("illumination_higher", 0);
                DBLog.d(TAG, "[onCreate] mAlertEventTemperature = " + mAlertEventTemperature);
                DBLog.d(TAG, "[onCreate] mAlertEventHumidity = " + mAlertEventHumidity);
                DBLog.d(TAG, "[onCreate] mAlertEventIllumination = " + mAlertEventIllumination);
                DBLog.d(TAG, "[onCreate] mIsCelsius = " + mIsCelsius);
                DBLog.d(TAG, "[onCreate] mAlertTemperatureLowerValue = " + mAlertTemperatureLowerValue);
                DBLog.d(TAG, "[onCreate] mAlertTemperatureHigherValue = " + mAlertTemperatureHigherValue);
                DBLog.d(TAG, "[onCreate] mAlertHumidityLowerValue = " + mAlertHumidityLowerValue);
                DBLog.d(TAG, "[onCreate] mAlertHumidityHigherValue = " + mAlertHumidityHigherValue);
                DBLog.d(TAG, "[onCreate] mAlertIlluminationLowerValue = " + mAlertIlluminationLowerValue);
                DBLog.d(TAG, "[onCreate] mAlertIlluminationHigherValue = " + mAlertIlluminationHigherValue);
            }
        }

        // Created here because initialWidget, which runs later from onCreateView, shows and
        // dismisses it. It cannot be dismissed by touching outside.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);



        mIsPad = getResources().getBoolean(R.bool.has_two_panes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, and every control lookup in
        // initialWidget goes through it.
        View v = inflater.inflate(R.layout.fragment_set_alert_sending, container, false);

        initialWidget(v);

        return v;
    }

    /**
     * This and the lifecycle overrides below only delegate to the superclass.
     */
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

    private void initialWidget(View view) {
        // Shown here and dismissed at the end of this same method, which runs on the main thread.
        if(!mProgressDialog.isShowing() && mProgressDialog != null)
            mProgressDialog.show();

        mMotionBox = (CheckBox) view.findViewById(R.id.motion_checkbox);
        mAudioBox = (CheckBox) view.findViewById(R.id.audio_checkbox);
        mOfflineBox = (CheckBox) view.findViewById(R.id.offline_checkbox);
        mMotionSensitivityLayout = (LinearLayout) view.findViewById(R.id.motion_sensitivity_main_layout);
        mAudioSensitivityLayout = (LinearLayout) view.findViewById(R.id.audio_sensitivity_main_layout);
        mTemperatureBox = (CheckBox) view.findViewById(R.id.temperature_checkbox);
        mHumidityBox = (CheckBox) view.findViewById(R.id.humidity_checkbox);
        mIlluminationBox = (CheckBox) view.findViewById(R.id.illumination_checkbox);
        mTemperatureLayout = (LinearLayout) view.findViewById(R.id.temperature_main_layout);
        mHumidityLayout = (LinearLayout) view.findViewById(R.id.humidity_main_layout);
        mIlluminationLayout = (LinearLayout) view.findViewById(R.id.illumination_main_layout);
        mIlluminationReverseButton = (Button) view.findViewById(R.id.btn_reverse_illumination);
        mIlluminationLowerEditText = (EditText) view.findViewById(R.id.illumination_lower);
        mIlluminationHigherEditText = (EditText) view.findViewById(R.id.illumination_higher);
        mTemperatureInfoButton = (ImageButton) view.findViewById(R.id.info_btn_temperature);
        mHumidityInfoButton = (ImageButton) view.findViewById(R.id.info_btn_humidity);
        mIlluminationInfoButton = (ImageButton) view.findViewById(R.id.info_btn_illumination);
        vmd_custom =  (CheckBox) view.findViewById(R.id.vmd_custom);
        mVmdThresVeryLow = (CheckBox) view.findViewById(R.id.vmd_thres_verylow);
        mVmdThresLow = (CheckBox) view.findViewById(R.id.vmd_thres_low);
        mVmdThresNormal = (CheckBox) view.findViewById(R.id.vmd_thres_normal);
        mVmdThresHigh = (CheckBox) view.findViewById(R.id.vmd_thres_high);
        mVmdThresVeryHigh = (CheckBox) view.findViewById(R.id.vmd_thres_veryhigh);
        mVmdThresInfoButton = (ImageButton) view.findViewById(R.id.info_btn_motion_thres);
        mVmdDelayInfoButton = (ImageButton) view.findViewById(R.id.info_btn_motion_delay);
        mMotionDelayBar = (SeekBar) view.findViewById(R.id.seekbar_motion_delay);
        mMotionDelayEditText = (EditText) view.findViewById(R.id.edit_motion_delay);
        mMotionThresLayout = (LinearLayout) view.findViewById(R.id.motion_threshold_main_layout);
        mMotionDelayLayout = (LinearLayout) view.findViewById(R.id.motion_delay_main_layout);
        mDoorBellBox = (CheckBox) view.findViewById(R.id.doorbell_checkbox);
        mLowBatteryBox = (CheckBox) view.findViewById(R.id.lowbattery_checkbox);
        mCoverRemovedBox = (CheckBox) view.findViewById(R.id.coverremoved_checkbox);
        mMicrosdFailureBox = (CheckBox) view.findViewById(R.id.microsdfailure_checkbox);
        mBatterAlertLevelLayout = (LinearLayout) view.findViewById(R.id.battery_alert_level_main_layout);
        // Opens the mask editor with the camera ids, the image URL and the current mask state.
        // mIsPad picks the pad or phone class, and the result arrives in onActivityResult with
        // request code 1.
        mMotionMaskBtn = view.findViewById(R.id.motion_setting_btn);
        mMotionMaskCheckBox = (CheckBox) view.findViewById(R.id.motion_mask_checkbox);
        mMotionMaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if(mIsPad){
                    intent = new Intent(getActivity(), com.zendelix.pad.SetMotionMaskActivity.class);
                } else {
                    intent = new Intent(getActivity(), com.zendelix.phone.SetMotionMaskActivity.class);
                }
                intent.putExtra("cid", mCid);
                intent.putExtra("uid", mUid);
                intent.putExtra("sn", mSN);
                intent.putExtra("imageurl", mImgUrl);
                intent.putExtra("vmd_mask", mAlertVmdMask);

                intent.putExtra("vmd_mask_config", mAlertVmdMaskConfig);
                startActivityForResult(intent, EDIT_MOTION_MASK_ACTIVITY);
            }
        });

        // The initial state is set before the listener is attached, so building the screen sends
        // no mask request.
        if(mAlertVmdMask == 1) {
            mMotionMaskCheckBox.setChecked(true);
            mMotionMaskBtn.setVisibility(View.VISIBLE);
        } else {
            mMotionMaskCheckBox.setChecked(false);
            mMotionMaskBtn.setVisibility(View.INVISIBLE);
        }

        // Unlike the other settings, a mask toggle goes to the server at once through
        // setMotionMask, using the current config string; updateWebSetting does not copy the mask
        // state.
        mMotionMaskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMotionMaskBtn.setVisibility(View.VISIBLE);
                    mAlertVmdMask = 1;
                }
                else {
                    mMotionMaskBtn.setVisibility(View.INVISIBLE);
                    mAlertVmdMask = 0;
                }

                mTestAPI.setMotionMask(mUid, mCid, mAlertVmdMask, mAlertVmdMaskConfig, new TestAPI.TestAPICancelCallback<JSONObject>() {

                    @Override
                    public void onComplete(JSONObject response) {
                        try {
                            // A result other than "ok", or a missing "result" field, ends in
                            // onFail, which only logs; the checkbox stays as the user left it.
                            if (response.getString("result").equals("ok")) {
                                DBLog.d(TAG, "setMotionMask ok");
                            } else {
                                onFail(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean report) {
                        DBLog.d(TAG, "setMotionMask fail");
                    }
                });
            }
        });

        // The threshold and delay controls start disabled unless sensitivity is custom (3); the
        // custom listener enables them later.
        if (mAlertEventMotion_Sensitivity != 3) {
            enableMotionThresAndDelay(false);
        }

        // Sense types show the three sensor bars with their stored states and hide the battery,
        // doorbell, cover and card items.
        if(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
            initialTemperatureBar(view);
            initialHumidityBar(view);
            initialIlluminationBar(view);
            mTemperatureBox.setChecked(mAlertEventTemperature);
            mHumidityBox.setChecked(mAlertEventHumidity);
            mIlluminationBox.setChecked(mAlertEventIllumination);
            mBatterAlertLevelLayout.setVisibility(View.GONE);
            mDoorBellBox.setVisibility(View.GONE);
            mLowBatteryBox.setVisibility(View.GONE);
            mCoverRemovedBox.setVisibility(View.GONE);
            mMicrosdFailureBox.setVisibility(View.GONE);
        } else if(mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
            initialLowBatteryLevelBar(view);
            mTemperatureLayout.setVisibility(View.GONE);
            mHumidityLayout.setVisibility(View.GONE);
            mIlluminationLayout.setVisibility(View.GONE);
            mTemperatureBox.setVisibility(View.GONE);
            mHumidityBox.setVisibility(View.GONE);
            mIlluminationBox.setVisibility(View.GONE);
            mMotionSensitivityLayout.setVisibility(View.GONE);
            mAudioSensitivityLayout.setVisibility(View.GONE);
            mMotionBox.setVisibility(View.GONE);
            mAudioBox.setVisibility(View.GONE);
            mDoorBellBox.setChecked(mAlertEventDoorBell);
            mLowBatteryBox.setChecked(mAlertEventLowBattery);
            mCoverRemovedBox.setChecked(mAlertEventCoverRemoved);
            mMicrosdFailureBox.setChecked(mAlertEventSdcardFail);
        } else {
            mTemperatureLayout.setVisibility(View.GONE);
            mHumidityLayout.setVisibility(View.GONE);
            mIlluminationLayout.setVisibility(View.GONE);
            mTemperatureBox.setVisibility(View.GONE);
            mHumidityBox.setVisibility(View.GONE);
            mIlluminationBox.setVisibility(View.GONE);
            mBatterAlertLevelLayout.setVisibility(View.GONE);
            mDoorBellBox.setVisibility(View.GONE);
            mLowBatteryBox.setVisibility(View.GONE);
            mCoverRemovedBox.setVisibility(View.GONE);
            mMicrosdFailureBox.setVisibility(View.GONE);
        }

        // Threshold and delay need a Sense type with a version of at least 2.0066; for example
        // "2.0070" shows the controls and "2.0065" hides them. The type test runs first, so
        // mVersion is parsed only for Sense types.
        if((mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) && Float.parseFloat(mVersion) >= 2.0066F) {
            mMotionThresLayout.setVisibility(View.VISIBLE);
            mMotionDelayLayout.setVisibility(View.VISIBLE);
            vmd_custom.setVisibility(View.VISIBLE);
        } else {
            mMotionThresLayout.setVisibility(View.GONE);
            mMotionDelayLayout.setVisibility(View.GONE);
            vmd_custom.setVisibility(View.GONE);
        }

        // The failure dialog is built here so that mHandler can show it later from the poll.
        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
        builder2.setTitle(getString(R.string.Common_Unable_To_Update)).setMessage(getString(R.string.Message_Unable_To_Update)).setCancelable(false).setNegativeButton(
                getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getActivity().finish();
                    }
                });

        mUnableUpdateAlertDialog = builder2.create();

        // The event boxes start from the argument values; their states are read only when Done is
        // pressed.
        mMotionBox.setChecked(mAlertEventMotion);
        mAudioBox.setChecked(mAlertEventAudio);
        mOfflineBox.setChecked(mAlertEventOffline);

        // motion sensitivity: 0 = low, 1 = normal, 2 = high, 3 = custom
        vmd_high = (CheckBox) view.findViewById(R.id.vmd_high);
        // The initial state is set before the listener is attached, so it fires no callback.
        vmd_high.setChecked(mAlertEventMotion_Sensitivity == 2);

        // The four motion boxes act as a radio group. Checking a box whose level is not current
        // records that level and unchecks the others. Their listeners then see isChecked false
        // with a level that is not their own and do nothing. Unchecking the current box checks it
        // again, so the selected box cannot be cleared by tapping it.
        vmd_high.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(mAlertEventMotion_Sensitivity != 2) {

                    if (isChecked) {
                        mAlertEventMotion_Sensitivity = 2;
                        if(vmd_normal.isChecked())
                            vmd_normal.setChecked(false);
                        if(vmd_low.isChecked())
                            vmd_low.setChecked(false);
                        if(vmd_custom.isChecked())
                            vmd_custom.setChecked(false);
                        // High, normal and low all lock the threshold and delay controls; only the
                        // custom box unlocks them.
                        enableMotionThresAndDelay(false);
                    }
                } else {
                    if(!isChecked)
                        vmd_high.setChecked(true);
                }
            }
        }
        );

        // The normal box follows the same radio-group rule for level 1.
        vmd_normal = (CheckBox) view.findViewById(R.id.vmd_normal);
        vmd_normal.setChecked(mAlertEventMotion_Sensitivity == 1);

        vmd_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAlertEventMotion_Sensitivity != 1) {
                    if (isChecked) {
                        mAlertEventMotion_Sensitivity = 1;
                        if(vmd_high.isChecked())
                            vmd_high.setChecked(false);
                        if(vmd_low.isChecked())
                            vmd_low.setChecked(false);
                        if(vmd_custom.isChecked())
                            vmd_custom.setChecked(false);
                        enableMotionThresAndDelay(false);
                    }
                } else {
                    if(!isChecked)
                        vmd_normal.setChecked(true);
                }
            }
        }
        );

        vmd_low = (CheckBox) view.findViewById(R.id.vmd_low);
        vmd_low.setChecked(mAlertEventMotion_Sensitivity == 0);

        vmd_low.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAlertEventMotion_Sensitivity != 0) {
                    if (isChecked) {
                        mAlertEventMotion_Sensitivity = 0;
                        if(vmd_normal.isChecked())
                            vmd_normal.setChecked(false);
                        if(vmd_high.isChecked())
                            vmd_high.setChecked(false);
                        if(vmd_custom.isChecked())
                            vmd_custom.setChecked(false);
                        enableMotionThresAndDelay(false);
                    }
                } else {
                    if(!isChecked)
                        vmd_low.setChecked(true);
                }

            }
        }
        );

        // The custom box is checked from the stored level before its listener is set. It may be
        // hidden when the type or version does not allow custom motion settings.
        vmd_custom.setChecked(mAlertEventMotion_Sensitivity == 3);

        vmd_custom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAlertEventMotion_Sensitivity != 3) {
                    if (isChecked) {
                        mAlertEventMotion_Sensitivity = 3;
                        if(vmd_normal.isChecked())
                            vmd_normal.setChecked(false);
                        if(vmd_high.isChecked())
                            vmd_high.setChecked(false);
                        if(vmd_low.isChecked())
                            vmd_low.setChecked(false);
                        // Choosing custom is the only path that enables the threshold boxes and
                        // the delay bar after setup.
                        enableMotionThresAndDelay(true);
                    }
                } else {
                    if(!isChecked)
                        vmd_custom.setChecked(true);
                }
            }
        }
        );

        ad_high = (CheckBox) view.findViewById(R.id.ad_high);
        ad_high.setChecked(mAlertEventAudio_Sensitivity == 2);

        ad_high.setChecked(mAlertEventAudio_Sensitivity == 2);

        // The audio boxes follow the same radio-group rule with three levels and no custom level,
        // and they never touch the threshold controls.
        ad_high.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAlertEventAudio_Sensitivity != 2) {
                    if (isChecked) {
                        mAlertEventAudio_Sensitivity = 2;
                        if(ad_normal.isChecked())
                            ad_normal.setChecked(false);
                        if(ad_low.isChecked())
                            ad_low.setChecked(false);
                    }
                } else {
                    if(!isChecked)
                        ad_high.setChecked(true);
                }
            }
        }
        );

        ad_normal = (CheckBox) view.findViewById(R.id.ad_normal);
        ad_normal.setChecked(mAlertEventAudio_Sensitivity == 1);

        ad_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAlertEventAudio_Sensitivity != 1) {
                    if (isChecked) {
                        mAlertEventAudio_Sensitivity = 1;
                        if(ad_high.isChecked())
                            ad_high.setChecked(false);
                        if(ad_low.isChecked())
                            ad_low.setChecked(false);

                    }
                } else {
                    if(!isChecked)
                        ad_normal.setChecked(true);
                }
            }
        }
        );

        ad_low = (CheckBox) view.findViewById(R.id.ad_low);
        ad_low.setChecked(mAlertEventAudio_Sensitivity == 0);

        ad_low.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mAlertEventAudio_Sensitivity != 0) {
                    if (isChecked) {
                        mAlertEventAudio_Sensitivity = 0;
                        if(ad_high.isChecked())
                            ad_high.setChecked(false);
                        if(ad_normal.isChecked())
                            ad_normal.setChecked(false);
                    }
                } else {
                    if(!isChecked)
                        ad_low.setChecked(true);
                }
            }
        }
        );

        // motion threshold: 0 = very low ... 4 = very high
        mVmdThresVeryLow.setChecked(mVmdThres == 0);
        // The five threshold boxes follow the same radio-group rule over mVmdThres 0 to 4. The
        // user can change them only while they are enabled, that is with custom sensitivity.
        mVmdThresVeryLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(mVmdThres != 0) {
                    if (isChecked) {
                        mVmdThres = 0;
                        if(mVmdThresLow.isChecked())
                            mVmdThresLow.setChecked(false);
                        if(mVmdThresNormal.isChecked())
                            mVmdThresNormal.setChecked(false);
                        if(mVmdThresHigh.isChecked())
                            mVmdThresHigh.setChecked(false);
                        if(mVmdThresVeryHigh.isChecked())
                            mVmdThresVeryHigh.setChecked(false);
                    }
                } else {
                    if (!isChecked)
                        mVmdThresVeryLow.setChecked(true);
                }
            }
        }
        );

        mVmdThresLow.setChecked(mVmdThres == 1);

        mVmdThresLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mVmdThres != 1) {
                    if (isChecked) {

                        mVmdThres = 1;
                        if(mVmdThresVeryLow.isChecked())
                            mVmdThresVeryLow.setChecked(false);
                        if(mVmdThresNormal.isChecked())
                            mVmdThresNormal.setChecked(false);
                        if(mVmdThresHigh.isChecked())
                            mVmdThresHigh.setChecked(false);
                        if(mVmdThresVeryHigh.isChecked())
                            mVmdThresVeryHigh.setChecked(false);
                    }
                } else {
                    if (!isChecked)
                        mVmdThresLow.setChecked(true);
                }
            }
        }
        );

        mVmdThresNormal.setChecked(mVmdThres == 2);

        mVmdThresNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mVmdThres != 2) {
                    if (isChecked) {

                        mVmdThres = 2;
                        if(mVmdThresVeryLow.isChecked())
                            mVmdThresVeryLow.setChecked(false);
                        if(mVmdThresLow.isChecked())
                            mVmdThresLow.setChecked(false);
                        if(mVmdThresHigh.isChecked())
                            mVmdThresHigh.setChecked(false);
                        if(mVmdThresVeryHigh.isChecked())
                            mVmdThresVeryHigh.setChecked(false);
                    }
                } else {
                    if (!isChecked)
                        mVmdThresNormal.setChecked(true);
                }
            }
        }
        );

        mVmdThresHigh.setChecked(mVmdThres == 3);

        mVmdThresHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mVmdThres != 3) {
                    if (isChecked) {
                        mVmdThres = 3;
                        if(mVmdThresVeryLow.isChecked())
                            mVmdThresVeryLow.setChecked(false);
                        if(mVmdThresLow.isChecked())
                            mVmdThresLow.setChecked(false);
                        if(mVmdThresNormal.isChecked())
                            mVmdThresNormal.setChecked(false);
                        if(mVmdThresVeryHigh.isChecked())
                            mVmdThresVeryHigh.setChecked(false);
                    }
                } else {
                    if (!isChecked)
                        mVmdThresHigh.setChecked(true);
                }
            }
        }
        );

        mVmdThresVeryHigh.setChecked(mVmdThres == 4);

        mVmdThresVeryHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(mVmdThres != 4) {
                    if (isChecked) {
                        mVmdThres = 4;
                        if(mVmdThresVeryLow.isChecked())
                            mVmdThresVeryLow.setChecked(false);
                        if(mVmdThresLow.isChecked())
                            mVmdThresLow.setChecked(false);
                        if(mVmdThresNormal.isChecked())
                            mVmdThresNormal.setChecked(false);
                        if(mVmdThresHigh.isChecked())
                            mVmdThresHigh.setChecked(false);
                    }
                }else {
                    if (!isChecked)
                        mVmdThresVeryHigh.setChecked(true);
                }
            }
        }
        );

        // Each info button builds a new one-button message dialog on every tap. Because the dialog
        // is not cancelable, only its OK button closes it.
        mVmdThresInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.Setting_Motion_Threshold_Info)).setCancelable(false).setNegativeButton(
                        getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog MotionThresInfoDialog = builder.create();
                MotionThresInfoDialog.show();
            }
        });

        mVmdDelayInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.Setting_Motion_Delay_Info)).setCancelable(false).setNegativeButton(
                        getString(R.string.add_cam02_OK), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog MotionDelayInfoDialog = builder.create();
                MotionDelayInfoDialog.show();
            }
        });

        // The text field mirrors the bar value. The progress is set before the maximum of 10 is
        // applied.
        mMotionDelayEditText.setText(Integer.toString(mVmdDelay));
        mMotionDelayBar.setProgress(mVmdDelay);
        mMotionDelayBar.setMax(10);

        // mVmdDelay and the text are updated only when the user lifts the finger, not on every
        // progress change.
        mMotionDelayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVmdDelay = mMotionDelayBar.getProgress();
                mMotionDelayEditText.setText(Integer.toString(mVmdDelay));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        mDoneBtn = (Button) view.findViewById(R.id.set_alert_done_btn);

        // Done starts the send; updateWebSetting ignores further presses while a request is
        // running.
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateWebSetting();

            }
        });

        if(mProgressDialog.isShowing() && mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Changes only the enabled state. The stored threshold and delay values are kept, and
     * updateWebMotionSetting sends them whatever the sensitivity.
     */
    private void enableMotionThresAndDelay(boolean enable){
        mVmdThresVeryLow.setEnabled(enable);
        mVmdThresLow.setEnabled(enable);
        mVmdThresNormal.setEnabled(enable);
        mVmdThresHigh.setEnabled(enable);
        mVmdThresVeryHigh.setEnabled(enable);
        mMotionDelayBar.setEnabled(enable);
    }

    // for sense
    private int tempToBarIndex(float temp) {

        // Maps a temperature in the current unit linearly onto indices 0 to 200. Celsius 0 gives
        // (0 + 30) / 90 × 200 = 66.7, rounded to 67, and Celsius 50 gives 177.8, rounded to 178.
        // Fahrenheit 32 gives (32 + 22) / 162 × 200 = 66.7, also 67.
        int result = 0;
        float barInterval = TEMPERATURE_BAR_END - TEMPERATURE_BAR_START;
        if(mIsCelsius) {
            float tempInterval = TEMPERATURE_C_MAX - TEMPERATURE_C_MIN;
            result = Math.round((temp - TEMPERATURE_C_MIN)/ tempInterval * barInterval + TEMPERATURE_BAR_START);
            // Results outside the bar are clamped: Celsius 70 gives 222.2, rounded to 222 and then
            // pinned to 200.
            if(result < TEMPERATURE_BAR_START)
                result = (int) TEMPERATURE_BAR_START;
            if(result > TEMPERATURE_BAR_END)
                result = (int) TEMPERATURE_BAR_END;
        } else {
            float tempInterval = TEMPERATURE_F_MAX - TEMPERATURE_F_MIN;
            result = Math.round((temp - TEMPERATURE_F_MIN)/ tempInterval * barInterval + TEMPERATURE_BAR_START);
            if(result < TEMPERATURE_BAR_START)
                result = (int) TEMPERATURE_BAR_START;
            if(result > TEMPERATURE_BAR_END)
                result = (int) TEMPERATURE_BAR_END;
        }

        return result;
    }

    private int barIndexToTemp(int rangeIndex) {

        // Inverse mapping without clamping, used for the pin labels. Index 67 in Celsius gives 67
        // / 200 × 90 − 30 = 0.15, rounded to 0, and index 66 gives −0.3, also 0, so neighbouring
        // indices can share one whole degree.
        int result = 0;
        float barInterval = TEMPERATURE_BAR_END - TEMPERATURE_BAR_START;
        if(mIsCelsius) {
            float tempInterval = TEMPERATURE_C_MAX - TEMPERATURE_C_MIN;
            result = Math.round((rangeIndex-TEMPERATURE_BAR_START)/ barInterval * tempInterval + TEMPERATURE_C_MIN);

        } else {
            float tempInterval = TEMPERATURE_F_MAX - TEMPERATURE_F_MIN;
            result = Math.round((rangeIndex-TEMPERATURE_BAR_START)/ barInterval * tempInterval + TEMPERATURE_F_MIN);
        }

        return result;
    }

    private int humidityToBarIndex(float humidity) {

        // The bar span and the humidity span are both 88, so this reduces to humidity − 6 clamped
        // to 0..88: 10 % gives 4, 90 % gives 84, and 3 % gives −3, pinned to 0.
        int result = 0;
        float barInterval = HUMIDITY_BAR_END - HUMIDITY_BAR_START;
        float humidityInterval = HUMIDITY_MAX - HUMIDITY_MIN;
        result = Math.round((humidity - HUMIDITY_MIN)/ humidityInterval * barInterval + HUMIDITY_BAR_START);
        if(result < HUMIDITY_BAR_START)
            result = (int) HUMIDITY_BAR_START;
        if(result > HUMIDITY_BAR_END)
            result = (int) HUMIDITY_BAR_END;

        return result;
    }

    private int barIndexToHumidity(int rangeIndex) {

        // Index + 6 without clamping, so index 4 gives 10 % and index 88 gives 94 %.
        int result = 0;
        float barInterval = HUMIDITY_BAR_END - HUMIDITY_BAR_START;
        float humidityInterval = HUMIDITY_MAX - HUMIDITY_MIN;
        result = Math.round((rangeIndex-HUMIDITY_BAR_START)/ barInterval * humidityInterval + HUMIDITY_MIN);

        return result;
    }

    private int illuminationToBarIndex(float illumination) {

        // Same shape as the humidity mapping: illumination − 1 clamped to 0..99998, so 100 lux
        // gives 99 and 5000 lux gives 4999.
        int result = 0;
        float barInterval = ILLUMINATION_BAR_END - ILLUMINATION_BAR_START;
        float illuminationInterval = ILLUMINATION_MAX - ILLUMINATION_MIN;
        result = Math.round((illumination - ILLUMINATION_MIN)/ illuminationInterval * barInterval + ILLUMINATION_BAR_START);
        if(result < ILLUMINATION_BAR_START)
            result = (int) ILLUMINATION_BAR_START;
        if(result > ILLUMINATION_BAR_END)
            result = (int) ILLUMINATION_BAR_END;

        return result;
    }

    private int barIndexToIllumination(int rangeIndex) {

        // Index + 1 without clamping, so index 99 gives 100 lux.
        int result = 0;
        float barInterval = ILLUMINATION_BAR_END - ILLUMINATION_BAR_START;
        float illuminationInterval = ILLUMINATION_MAX - ILLUMINATION_MIN;
        result = Math.round((rangeIndex-ILLUMINATION_BAR_START)/ barInterval * illuminationInterval + ILLUMINATION_MIN);

        return result;
    }

    private void initialLowBatteryLevelBar(View view) {
        // Called only for Ring types, so this bar stays null for every other type.
        mLowBatteryLevelBar = (SeekBar) view.findViewById(R.id.seekbar_battery_level);
        // The bar starts at the stored progress, for example 25 when the range argument was 50.
        mLowBatteryLevelBar.setProgress(mAlertLowBatteryAlertLevel);

        mLowBatteryLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // On release the progress snaps to the nearest of 0, 25 and 50: 10 becomes 0, 20
            // becomes 25 and 40 becomes 50. updateWebLowBatterySetting later sends these as 25, 50
            // or 75.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int sbValue = mLowBatteryLevelBar.getProgress();
                if (sbValue < 13) {
                    mLowBatteryLevelBar.setProgress(0);
                } else if (sbValue >= 13 && sbValue < 38) {
                    mLowBatteryLevelBar.setProgress(25);
                } else if (sbValue >= 38) {
                    mLowBatteryLevelBar.setProgress(50);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    private void initialTemperatureBar(View view) {

        mTemperatureBar = (RangeBar)view.findViewById(R.id.temperature_rangebar);
        mTempertaureUnitLowerSpinner = (Spinner)view.findViewById(R.id.spinner_temperature_unit_lower);
        mTempertaureUnitHigherSpinner = (Spinner)view.findViewById(R.id.spinner_temperature_unit_higher);
        mTemperatureReverseButton = (Button)view.findViewById(R.id.btn_reverse_temperature);
        mTemperatureLowerEditText = (EditText)view.findViewById(R.id.temperature_lower);
        mTemperatureHigherEditText = (EditText)view.findViewById(R.id.temperature_higher);

        // attributes
        mTemperatureBar.setConnectingLineColor(Color.rgb(79, 199, 221));
        mTemperatureBar.setSelectorColor(Color.rgb(79, 199, 221));
        // Ticks are not drawn. A tick interval of 1 from 0 to 200 gives one bar index per tick,
        // which the mapping helpers assume.
        mTemperatureBar.setDrawTicks(false);
        mTemperatureBar.setTickInterval(1);
        mTemperatureBar.setTemporaryPins(false);
        mTemperatureBar.setTickStart(TEMPERATURE_BAR_START);
        mTemperatureBar.setTickEnd(TEMPERATURE_BAR_END);
        // A −10000 in either argument replaces both values with 0 and 50.
        if(mAlertTemperatureLowerValue == -10000 || mAlertTemperatureHigherValue == -10000) {
            mAlertTemperatureLowerValue = (int)TEMPERATURE_C_MIN_DEFAULT;
            mAlertTemperatureHigherValue = (int)TEMPERATURE_C_MAX_DEFAULT;
        }

        // When higher is above lower, the left pin takes the lower value and the right pin the
        // higher; otherwise the roles swap. In Celsius, lower 0 with higher 50 gives pins 67 and
        // 178 with the flag true, and lower 50 with higher 0 gives the same indices with the flag
        // false.
        if(mAlertTemperatureHigherValue > mAlertTemperatureLowerValue) {
            mTemperatureBar.setRangePinsByIndices(tempToBarIndex(mAlertTemperatureLowerValue), tempToBarIndex(mAlertTemperatureHigherValue));
            mIsTemperatureReverse = true;
            mTemperatureBar.setRangeBarReversed(true);
        } else {
            mTemperatureBar.setRangePinsByIndices(tempToBarIndex(mAlertTemperatureHigherValue), tempToBarIndex(mAlertTemperatureLowerValue));
            mIsTemperatureReverse = false;
            mTemperatureBar.setRangeBarReversed(false);
        }

        // setting adapter
        mSimpleAdapterLower = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.temperature_unit,
                android.R.layout.simple_spinner_dropdown_item
        );
        // Both spinners use the same unit list and mirror their choice into each other. Position 0
        // sets Celsius and position 1 sets Fahrenheit.
        mTempertaureUnitLowerSpinner.setAdapter(mSimpleAdapterLower);
        mTempertaureUnitLowerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        mTempertaureUnitHigherSpinner.setSelection(0);
                        // Only a real unit change moves the thumbs. The same stored numbers are
                        // mapped on the new scale, so 50 moves from index 178 in Celsius to 89 in
                        // Fahrenheit, and the edit fields are refilled from the pin values.
                        if (!mIsCelsius) {
                            mIsCelsius = true;
                            if(mIsTemperatureReverse) {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getLeftPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getRightPinValue());
                            } else {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getRightPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getLeftPinValue());
                            }
                            mTemperatureBar.switchThumb();
                        }
                        break;
                    case 1:
                        mTempertaureUnitHigherSpinner.setSelection(1);
                        if(mIsCelsius) {
                            mIsCelsius = false;
                            if(mIsTemperatureReverse) {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getLeftPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getRightPinValue());
                            } else {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getRightPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getLeftPinValue());
                            }
                            mTemperatureBar.switchThumb();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSimpleAdapterHigher = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.temperature_unit,
                android.R.layout.simple_spinner_dropdown_item
        );
        mTempertaureUnitHigherSpinner.setAdapter(mSimpleAdapterHigher);
        mTempertaureUnitHigherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        // Mirrors the lower spinner's handler. The guard on mIsCelsius keeps the
                        // thumbs from being placed twice when each spinner sets the other's
                        // selection.
                        mTempertaureUnitLowerSpinner.setSelection(0);
                        if (!mIsCelsius) {
                            mIsCelsius = true;
                            if(mIsTemperatureReverse) {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getLeftPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getRightPinValue());
                            } else {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getRightPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getLeftPinValue());
                            }
                            mTemperatureBar.switchThumb();
                        }
                        break;
                    case 1:
                        mTempertaureUnitLowerSpinner.setSelection(1);
                        if(mIsCelsius) {
                            mIsCelsius = false;
                            if(mIsTemperatureReverse) {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getLeftPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getRightPinValue());
                            } else {
                                mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                                mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                                mTemperatureLowerEditText.setText(mTemperatureBar.getRightPinValue());
                                mTemperatureHigherEditText.setText(mTemperatureBar.getLeftPinValue());
                            }
                            mTemperatureBar.switchThumb();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For a Fahrenheit start the flag is forced to true first, so selecting position 1 passes
        // the handler's change guard and places the thumbs on the Fahrenheit scale. For a Celsius
        // start the spinners stay at position 0.
        if(!mIsCelsius) {
            mIsCelsius = true;
            mTempertaureUnitLowerSpinner.setSelection(1);
        }

        // formatter
        mTemperatureRangeBarFormatter = new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // The unit suffix follows mIsCelsius each time a label is formatted.
                if (mIsCelsius)
                    return value + "℃";
                else
                    return value + "℉";
            }
        };

        // The pin label is the temperature for the index as a plain integer string; the change
        // listener parses its thumb values as integers.
        mTemperatureRangeBarTextListener = new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int rangeIndex) {
                String result = "";
                int tempValue = barIndexToTemp(rangeIndex);
                result = String.valueOf(tempValue);

                return result;
            }
        };

        mTemperatureRangeBarChangeListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {

                // With the reverse flag set, the left thumb carries the lower value and the right
                // thumb the higher; otherwise the roles swap. Each edit field is rewritten only
                // when its value actually changed.
                if(mIsTemperatureReverse) {
                    if(Integer.valueOf(leftThumbValue) != mAlertTemperatureLowerValue) {
                        mAlertTemperatureLowerValue = Integer.valueOf(leftThumbValue);
                        mTemperatureLowerEditText.setText(String.valueOf(mAlertTemperatureLowerValue));
                    }
                    if(Integer.valueOf(rightThumbValue) != mAlertTemperatureHigherValue) {
                        mAlertTemperatureHigherValue = Integer.valueOf(rightThumbValue);
                        mTemperatureHigherEditText.setText(String.valueOf(mAlertTemperatureHigherValue));
                    }
                } else {
                    if(Integer.valueOf(rightThumbValue) != mAlertTemperatureLowerValue) {
                        mAlertTemperatureLowerValue = Integer.valueOf(rightThumbValue);
                        mTemperatureLowerEditText.setText(String.valueOf(mAlertTemperatureLowerValue));
                    }
                    if(Integer.valueOf(leftThumbValue) != mAlertTemperatureHigherValue) {
                        mAlertTemperatureHigherValue = Integer.valueOf(leftThumbValue);
                        mTemperatureHigherEditText.setText(String.valueOf(mAlertTemperatureHigherValue));
                    }
                }
            }
        };

        mTemperatureBar.setFormatter(mTemperatureRangeBarFormatter);
        mTemperatureBar.setPinTextListener(mTemperatureRangeBarTextListener);
        mTemperatureBar.setOnRangeBarChangeListener(mTemperatureRangeBarChangeListener);

        // The fields show the stored numbers, which may be the default pair substituted above.
        mTemperatureLowerEditText.setText(String.valueOf(mAlertTemperatureLowerValue));
        mTemperatureHigherEditText.setText(String.valueOf(mAlertTemperatureHigherValue));

        // button action
        mTemperatureReverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse button flips the flag and swaps the two numbers when needed, so the
                // thumbs keep their positions but exchange roles. For example, reverse with lower
                // 0 and higher 50 becomes non-reverse with lower 50 and higher 0, and the pins at
                // 67 and 178 still match.
                if(mIsTemperatureReverse) {
                    mIsTemperatureReverse = false;
                    mTemperatureBar.setRangeBarReversed(false);
                    if(mAlertTemperatureHigherValue > mAlertTemperatureLowerValue) {
                        int tempValue = mAlertTemperatureHigherValue;
                        mAlertTemperatureHigherValue = mAlertTemperatureLowerValue;
                        mAlertTemperatureLowerValue = tempValue;
                    }
                } else {
                    mIsTemperatureReverse = true;
                    mTemperatureBar.setRangeBarReversed(true);
                    if(mAlertTemperatureHigherValue < mAlertTemperatureLowerValue) {
                        int tempValue = mAlertTemperatureHigherValue;
                        mAlertTemperatureHigherValue = mAlertTemperatureLowerValue;
                        mAlertTemperatureLowerValue = tempValue;
                    }
                }
                mTemperatureLowerEditText.setText(String.valueOf(mAlertTemperatureLowerValue));
                mTemperatureHigherEditText.setText(String.valueOf(mAlertTemperatureHigherValue));
            }
        });

        // EditText
        mTemperatureLowerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus only logs; the typed text is applied when the field loses focus.
                if(hasFocus)
                    DBLog.d(TAG, "[onFocusChange] mTemperatureLowerEditText hasFocus = " + hasFocus);
                else {
                    DBLog.d(TAG, "[onFocusChange] mTemperatureLowerEditText hasFocus = " + hasFocus);

                    String inputString = mTemperatureLowerEditText.getText().toString();
                    DBLog.d(TAG, "[onFocusChange] mTemperatureLowerEditText text = " + inputString);

                    // Empty input restores the stored value and leaves the bar untouched.
                    if (inputString.isEmpty()) {
                        mTemperatureLowerEditText.setText(String.valueOf(mAlertTemperatureLowerValue));
                        return;
                    }
                    // Typed values are clamped to the current unit: in Celsius 75 becomes 60 and
                    // −40 becomes −30, and in Fahrenheit 200 becomes 140.
                    int tempValue = Integer.valueOf(inputString);
                    if (mIsCelsius) {
                        if (tempValue > (int) TEMPERATURE_C_MAX)
                            tempValue = (int) TEMPERATURE_C_MAX;
                        if (tempValue < (int) TEMPERATURE_C_MIN)
                            tempValue = (int) TEMPERATURE_C_MIN;
                    } else {
                        if (tempValue > (int) TEMPERATURE_F_MAX)
                            tempValue = (int) TEMPERATURE_F_MAX;
                        if (tempValue < (int) TEMPERATURE_F_MIN)
                            tempValue = (int) TEMPERATURE_F_MIN;
                    }
                    // An unchanged value returns early, so the bar is not moved.
                    if (tempValue == mAlertTemperatureLowerValue)
                        return;

                    mAlertTemperatureLowerValue = tempValue;
                    mTemperatureLowerEditText.setText(String.valueOf(mAlertTemperatureLowerValue));

                    // The orientation is chosen from the new pair. When the two values are equal
                    // neither branch runs, so the thumbs are not moved, but switchThumb still
                    // runs.
                    if (mAlertTemperatureLowerValue > mAlertTemperatureHigherValue) {
                        mIsTemperatureReverse = false;
                        mTemperatureBar.setRangeBarReversed(false);
                        mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                        mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                    } else if (mAlertTemperatureHigherValue > mAlertTemperatureLowerValue) {
                        mIsTemperatureReverse = true;
                        mTemperatureBar.setRangeBarReversed(true);
                        mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                        mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                    }
                    mTemperatureBar.switchThumb();
                }
            }
        });

        // The same steps as the lower field, with the comparisons written from the higher value's
        // side.
        mTemperatureHigherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    DBLog.d(TAG, "[onFocusChange] mTemperatureHigherEditText hasFocus = " + hasFocus);
                else {
                    DBLog.d(TAG, "[onFocusChange] mTemperatureHigherEditText hasFocus = " + hasFocus);

                    String inputString = mTemperatureHigherEditText.getText().toString();
                    DBLog.d(TAG, "[onFocusChange] mTemperatureHigherEditText text = " + inputString);

                    if(inputString.isEmpty())
                    {
                        mTemperatureHigherEditText.setText(String.valueOf(mAlertTemperatureHigherValue));
                        return;
                    }
                    int tempValue = Integer.valueOf(inputString);
                    if(mIsCelsius) {
                        if (tempValue > (int) TEMPERATURE_C_MAX)
                            tempValue = (int) TEMPERATURE_C_MAX;
                        if (tempValue < (int) TEMPERATURE_C_MIN)
                            tempValue = (int) TEMPERATURE_C_MIN;
                    } else {
                        if (tempValue > (int) TEMPERATURE_F_MAX)
                            tempValue = (int) TEMPERATURE_F_MAX;
                        if (tempValue < (int) TEMPERATURE_F_MIN)
                            tempValue = (int) TEMPERATURE_F_MIN;
                    }
                    if(tempValue == mAlertTemperatureHigherValue)
                        return;

                    mAlertTemperatureHigherValue = tempValue;
                    mTemperatureHigherEditText.setText(String.valueOf(mAlertTemperatureHigherValue));

                    if(mAlertTemperatureHigherValue > mAlertTemperatureLowerValue) {
                        mIsTemperatureReverse = true;
                        mTemperatureBar.setRangeBarReversed(true);
                        mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                        mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                    }
                    else if(mAlertTemperatureHigherValue < mAlertTemperatureLowerValue) {
                        mIsTemperatureReverse = false;
                        mTemperatureBar.setRangeBarReversed(false);
                        mTemperatureBar.moveLeftThumbToXPos(tempToBarIndex(mAlertTemperatureHigherValue));
                        mTemperatureBar.moveRightThumbToXPos(tempToBarIndex(mAlertTemperatureLowerValue));
                    }
                    mTemperatureBar.switchThumb();
                }
            }
        });
    }

    private void initialHumidityBar(View view) {
        // Same structure as the temperature bar, but there is a single unit and the helpers use
        // the 6..94 percent scale.
        mHumidityBar = (RangeBar)view.findViewById(R.id.humidity_rangebar);
        mHumidityReverseButton = (Button)view.findViewById(R.id.btn_reverse_humidity);
        mHumidityLowerEditText = (EditText)view.findViewById(R.id.humidity_lower);
        mHumidityHigherEditText = (EditText)view.findViewById(R.id.humidity_higher);

        // attributes
        mHumidityBar.setConnectingLineColor(Color.rgb(79, 199, 221));
        mHumidityBar.setSelectorColor(Color.rgb(79, 199, 221));
        mHumidityBar.setDrawTicks(false);
        mHumidityBar.setTickInterval(1);
        mHumidityBar.setTemporaryPins(false);
        // The bar covers indices 0 to 88, one per percent.
        mHumidityBar.setTickStart(HUMIDITY_BAR_START);
        mHumidityBar.setTickEnd(HUMIDITY_BAR_END);
        // A −10000 in either argument gives the pair 10 and 90, which sit at indices 4 and 84.
        if(mAlertHumidityLowerValue == -10000 || mAlertHumidityHigherValue == -10000) {
            mAlertHumidityLowerValue = (int)HUMIDITY_MIN_DEFAULT;
            mAlertHumidityHigherValue = (int)HUMIDITY_MAX_DEFAULT;
        }

        // Same orientation rule as temperature: higher above lower puts the lower value on the
        // left pin and sets the flag.
        if(mAlertHumidityHigherValue > mAlertHumidityLowerValue) {
            mHumidityBar.setRangePinsByIndices(humidityToBarIndex(mAlertHumidityLowerValue), humidityToBarIndex(mAlertHumidityHigherValue));
            mIsHumidityReverse = true;
            mHumidityBar.setRangeBarReversed(true);
        } else {
            mHumidityBar.setRangePinsByIndices(humidityToBarIndex(mAlertHumidityHigherValue), humidityToBarIndex(mAlertHumidityLowerValue));
            mIsHumidityReverse = false;
            mHumidityBar.setRangeBarReversed(false);
        }

        // formatter
        mHumidityRangeBarFormatter = new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // A percent sign is always appended, since humidity has no unit choice.
                return value + "%";
            }
        };

        mHumidityRangeBarTextListener = new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int rangeIndex) {
                String result = "";
                int humidityValue = barIndexToHumidity(rangeIndex);
                result = String.valueOf(humidityValue);

                return result;
            }
        };

        // Same thumb-to-value mapping as temperature, driven by mIsHumidityReverse.
        mHumidityRangeBarChangeListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                if(mIsHumidityReverse) {
                    if(Integer.valueOf(leftThumbValue) != mAlertHumidityLowerValue) {
                        mAlertHumidityLowerValue = Integer.valueOf(leftThumbValue);
                        mHumidityLowerEditText.setText(String.valueOf(mAlertHumidityLowerValue));
                    }
                    if(Integer.valueOf(rightThumbValue) != mAlertHumidityHigherValue) {
                        mAlertHumidityHigherValue = Integer.valueOf(rightThumbValue);
                        mHumidityHigherEditText.setText(String.valueOf(mAlertHumidityHigherValue));
                    }
                } else {
                    if(Integer.valueOf(rightThumbValue) != mAlertHumidityLowerValue) {
                        mAlertHumidityLowerValue = Integer.valueOf(rightThumbValue);
                        mHumidityLowerEditText.setText(String.valueOf(mAlertHumidityLowerValue));
                    }
                    if(Integer.valueOf(leftThumbValue) != mAlertHumidityHigherValue) {
                        mAlertHumidityHigherValue = Integer.valueOf(leftThumbValue);
                        mHumidityHigherEditText.setText(String.valueOf(mAlertHumidityHigherValue));
                    }
                }
            }
        };

        mHumidityBar.setFormatter(mHumidityRangeBarFormatter);
        mHumidityBar.setPinTextListener(mHumidityRangeBarTextListener);
        mHumidityBar.setOnRangeBarChangeListener(mHumidityRangeBarChangeListener);

        mHumidityLowerEditText.setText(String.valueOf(mAlertHumidityLowerValue));
        mHumidityHigherEditText.setText(String.valueOf(mAlertHumidityHigherValue));

        // button action
        mHumidityReverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the pair when needed, exactly as the temperature
                // reverse button does.
                if(mIsHumidityReverse) {
                    mIsHumidityReverse = false;
                    mHumidityBar.setRangeBarReversed(false);
                    if(mAlertHumidityHigherValue > mAlertHumidityLowerValue) {
                        int humidityValue = mAlertHumidityHigherValue;
                        mAlertHumidityHigherValue = mAlertHumidityLowerValue;
                        mAlertHumidityLowerValue = humidityValue;
                    }
                } else {
                    mIsHumidityReverse = true;
                    mHumidityBar.setRangeBarReversed(true);
                    if(mAlertHumidityHigherValue < mAlertHumidityLowerValue) {
                        int humidityValue = mAlertHumidityHigherValue;
                        mAlertHumidityHigherValue = mAlertHumidityLowerValue;
                        mAlertHumidityLowerValue = humidityValue;
                    }
                }
                mHumidityLowerEditText.setText(String.valueOf(mAlertHumidityLowerValue));
                mHumidityHigherEditText.setText(String.valueOf(mAlertHumidityHigherValue));
            }
        });

        // EditText
        mHumidityLowerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    DBLog.d(TAG, "[SetAlertActivity] mHumidityLowerEditText hasFocus = " + hasFocus);
                else {
                    DBLog.d(TAG, "[SetAlertActivity] mHumidityLowerEditText hasFocus = " + hasFocus);

                    String inputString = mHumidityLowerEditText.getText().toString();
                    DBLog.d(TAG, "[SetAlertActivity] mHumidityLowerEditText text = " + inputString);

                    if(inputString.isEmpty())
                    {
                        mHumidityLowerEditText.setText(String.valueOf(mAlertHumidityLowerValue));
                        return;
                    }

                    // Typed values are clamped to 6..94, so 100 becomes 94 and 3 becomes 6, before
                    // the orientation is chosen again.
                    int humidityValue = Integer.valueOf(inputString);
                    if(humidityValue > (int)HUMIDITY_MAX)
                        humidityValue = (int)HUMIDITY_MAX;
                    if(humidityValue < (int)HUMIDITY_MIN)
                        humidityValue = (int)HUMIDITY_MIN;
                    if(humidityValue == mAlertHumidityLowerValue)
                        return;

                    mAlertHumidityLowerValue = humidityValue;
                    mHumidityLowerEditText.setText(String.valueOf(mAlertHumidityLowerValue));

                    if(mAlertHumidityLowerValue > mAlertHumidityHigherValue) {
                        mIsHumidityReverse = false;
                        mHumidityBar.setRangeBarReversed(false);
                        mHumidityBar.moveLeftThumbToXPos(humidityToBarIndex(mAlertHumidityHigherValue));
                        mHumidityBar.moveRightThumbToXPos(humidityToBarIndex(mAlertHumidityLowerValue));
                    }
                    else if(mAlertHumidityHigherValue > mAlertHumidityLowerValue) {
                        mIsHumidityReverse = true;
                        mHumidityBar.setRangeBarReversed(true);
                        mHumidityBar.moveLeftThumbToXPos(humidityToBarIndex(mAlertHumidityLowerValue));
                        mHumidityBar.moveRightThumbToXPos(humidityToBarIndex(mAlertHumidityHigherValue));
                    }
                    mHumidityBar.switchThumb();
                }
            }
        });

        // The higher humidity field repeats the lower field's steps from the higher value's side.
        mHumidityHigherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    DBLog.d(TAG, "[SetAlertActivity] mHumidityHigherEditText hasFocus = " + hasFocus);
                else {
                    DBLog.d(TAG, "[SetAlertActivity] mHumidityHigherEditText hasFocus = " + hasFocus);

                    String inputString = mHumidityHigherEditText.getText().toString();
                    DBLog.d(TAG, "[SetAlertActivity] mHumidityHigherEditText text = " + inputString);

                    if(inputString.isEmpty())
                    {
                        mHumidityHigherEditText.setText(String.valueOf(mAlertHumidityHigherValue));
                        return;
                    }

                    int humidityValue = Integer.valueOf(inputString);
                    if(humidityValue > (int)HUMIDITY_MAX)
                        humidityValue = (int)HUMIDITY_MAX;
                    if(humidityValue < (int)HUMIDITY_MIN)
                        humidityValue = (int)HUMIDITY_MIN;
                    if(humidityValue == mAlertHumidityHigherValue)
                        return;

                    mAlertHumidityHigherValue = humidityValue;
                    mHumidityHigherEditText.setText(String.valueOf(mAlertHumidityHigherValue));

                    if(mAlertHumidityHigherValue > mAlertHumidityLowerValue) {
                        mIsHumidityReverse = true;
                        mHumidityBar.setRangeBarReversed(true);
                        mHumidityBar.moveLeftThumbToXPos(humidityToBarIndex(mAlertHumidityLowerValue));
                        mHumidityBar.moveRightThumbToXPos(humidityToBarIndex(mAlertHumidityHigherValue));
                    }
                    else if(mAlertHumidityHigherValue < mAlertHumidityLowerValue) {
                        mIsHumidityReverse = false;
                        mHumidityBar.setRangeBarReversed(false);
                        mHumidityBar.moveLeftThumbToXPos(humidityToBarIndex(mAlertHumidityHigherValue));
                        mHumidityBar.moveRightThumbToXPos(humidityToBarIndex(mAlertHumidityLowerValue));
                    }
                    mHumidityBar.switchThumb();
                }
            }
        });
    }

    private void initialIlluminationBar(View view) {
        mIlluminationBar = (RangeBar)view.findViewById(R.id.illumination_rangebar);
        // These lookups use the same ids as in initialWidget and assign the same fields again.
        mIlluminationReverseButton = (Button)view.findViewById(R.id.btn_reverse_illumination);
        mIlluminationLowerEditText = (EditText)view.findViewById(R.id.illumination_lower);
        mIlluminationHigherEditText = (EditText)view.findViewById(R.id.illumination_higher);

        // attributes
        mIlluminationBar.setConnectingLineColor(Color.rgb(79, 199, 221));
        mIlluminationBar.setSelectorColor(Color.rgb(79, 199, 221));
        mIlluminationBar.setDrawTicks(false);
        mIlluminationBar.setTickInterval(1);
        mIlluminationBar.setTemporaryPins(false);
        mIlluminationBar.setTickStart(ILLUMINATION_BAR_START);
        mIlluminationBar.setTickEnd(ILLUMINATION_BAR_END);
        // A −10000 in either argument gives the pair 100 and 5000 lux, which sit at indices 99 and
        // 4999.
        if(mAlertIlluminationLowerValue == -10000 || mAlertIlluminationHigherValue == -10000) {
            mAlertIlluminationLowerValue = (int)ILLUMINATION_MIN_DEFAULT;
            mAlertIlluminationHigherValue = (int)ILLUMINATION_MAX_DEFAULT;
        }

        // Same orientation rule as the other bars, driven by mIsIlluminationReverse.
        if(mAlertIlluminationHigherValue > mAlertIlluminationLowerValue) {
            mIlluminationBar.setRangePinsByIndices(illuminationToBarIndex(mAlertIlluminationLowerValue), illuminationToBarIndex(mAlertIlluminationHigherValue));
            mIsIlluminationReverse = true;
            mIlluminationBar.setRangeBarReversed(true);
        } else {
            mIlluminationBar.setRangePinsByIndices(illuminationToBarIndex(mAlertIlluminationHigherValue), illuminationToBarIndex(mAlertIlluminationLowerValue));
            mIsIlluminationReverse = false;
            mIlluminationBar.setRangeBarReversed(false);
        }

        // formatter
        mIlluminationRangeBarFormatter = new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // A lux suffix is always appended.
                return value + "lux";
            }
        };

        mIlluminationRangeBarTextListener = new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int rangeIndex) {
                String result = "";
                int illuminationValue = barIndexToIllumination(rangeIndex);
                result = String.valueOf(illuminationValue);

                return result;
            }
        };

        // Same thumb-to-value mapping as temperature and humidity.
        mIlluminationRangeBarChangeListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                if(mIsIlluminationReverse) {
                    if(Integer.valueOf(leftThumbValue) != mAlertIlluminationLowerValue) {
                        mAlertIlluminationLowerValue = Integer.valueOf(leftThumbValue);
                        mIlluminationLowerEditText.setText(String.valueOf(mAlertIlluminationLowerValue));
                    }
                    if(Integer.valueOf(rightThumbValue) != mAlertIlluminationHigherValue) {
                        mAlertIlluminationHigherValue = Integer.valueOf(rightThumbValue);
                        mIlluminationHigherEditText.setText(String.valueOf(mAlertIlluminationHigherValue));
                    }
                } else {
                    if(Integer.valueOf(rightThumbValue) != mAlertIlluminationLowerValue) {
                        mAlertIlluminationLowerValue = Integer.valueOf(rightThumbValue);
                        mIlluminationLowerEditText.setText(String.valueOf(mAlertIlluminationLowerValue));
                    }
                    if(Integer.valueOf(leftThumbValue) != mAlertIlluminationHigherValue) {
                        mAlertIlluminationHigherValue = Integer.valueOf(leftThumbValue);
                        mIlluminationHigherEditText.setText(String.valueOf(mAlertIlluminationHigherValue));
                    }
                }
            }
        };

        mIlluminationBar.setFormatter(mIlluminationRangeBarFormatter);
        mIlluminationBar.setPinTextListener(mIlluminationRangeBarTextListener);
        mIlluminationBar.setOnRangeBarChangeListener(mIlluminationRangeBarChangeListener);

        mIlluminationLowerEditText.setText(String.valueOf(mAlertIlluminationLowerValue));
        mIlluminationHigherEditText.setText(String.valueOf(mAlertIlluminationHigherValue));

        // button action
        mIlluminationReverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the pair when needed, like the other reverse buttons.
                if(mIsIlluminationReverse) {
                    mIsIlluminationReverse = false;
                    mIlluminationBar.setRangeBarReversed(false);
                    if(mAlertIlluminationHigherValue > mAlertIlluminationLowerValue) {
                        int illuminationValue = mAlertIlluminationHigherValue;
                        mAlertIlluminationHigherValue = mAlertIlluminationLowerValue;
                        mAlertIlluminationLowerValue = illuminationValue;
                    }
                } else {
                    mIsIlluminationReverse = true;
                    mIlluminationBar.setRangeBarReversed(true);
                    if(mAlertIlluminationHigherValue < mAlertIlluminationLowerValue) {
                        int illuminationValue = mAlertIlluminationHigherValue;
                        mAlertIlluminationHigherValue = mAlertIlluminationLowerValue;
                        mAlertIlluminationLowerValue = illuminationValue;
                    }
                }
                mIlluminationLowerEditText.setText(String.valueOf(mAlertIlluminationLowerValue));
                mIlluminationHigherEditText.setText(String.valueOf(mAlertIlluminationHigherValue));
            }
        });

        // EditText
        mIlluminationLowerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    DBLog.d(TAG, "[onFocusChange] mIlluminationLowerEditText hasFocus = " + hasFocus);
                else {
                    DBLog.d(TAG, "[onFocusChange] mIlluminationLowerEditText hasFocus = " + hasFocus);

                    String inputString = mIlluminationLowerEditText.getText().toString();
                    DBLog.d(TAG, "[onFocusChange] mIlluminationLowerEditText text = " + inputString);

                    if(inputString.isEmpty())
                    {
                        mIlluminationLowerEditText.setText(String.valueOf(mAlertIlluminationLowerValue));
                        return;
                    }

                    // Typed values are clamped to 1..99999, so 0 becomes 1 and 150000 becomes
                    // 99999.
                    int illuminationValue = Integer.valueOf(inputString);
                    if(illuminationValue > (int)ILLUMINATION_MAX)
                        illuminationValue = (int)ILLUMINATION_MAX;
                    if(illuminationValue < (int)ILLUMINATION_MIN)
                        illuminationValue = (int)ILLUMINATION_MIN;
                    if(illuminationValue == mAlertIlluminationLowerValue)
                        return;

                    mAlertIlluminationLowerValue = illuminationValue;
                    mIlluminationLowerEditText.setText(String.valueOf(mAlertIlluminationLowerValue));

                    if(mAlertIlluminationLowerValue > mAlertIlluminationHigherValue) {
                        mIsIlluminationReverse = false;
                        mIlluminationBar.setRangeBarReversed(false);
                        mIlluminationBar.moveLeftThumbToXPos(illuminationToBarIndex(mAlertIlluminationHigherValue));
                        mIlluminationBar.moveRightThumbToXPos(illuminationToBarIndex(mAlertIlluminationLowerValue));
                    }
                    else if(mAlertIlluminationHigherValue > mAlertIlluminationLowerValue) {
                        mIsIlluminationReverse = true;
                        mIlluminationBar.setRangeBarReversed(true);
                        mIlluminationBar.moveLeftThumbToXPos(illuminationToBarIndex(mAlertIlluminationLowerValue));
                        mIlluminationBar.moveRightThumbToXPos(illuminationToBarIndex(mAlertIlluminationHigherValue));
                    }
                    mIlluminationBar.switchThumb();
                }
            }
        });

        // The higher illumination field repeats the lower field's steps from the higher value's
        // side.
        mIlluminationHigherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    DBLog.d(TAG, "[onFocusChange] mIlluminationHigherEditText hasFocus = " + hasFocus);
                else {
                    DBLog.d(TAG, "[onFocusChange] mIlluminationHigherEditText hasFocus = " + hasFocus);

                    String inputString = mIlluminationHigherEditText.getText().toString();
                    DBLog.d(TAG, "[onFocusChange] mIlluminationHigherEditText text = " + inputString);

                    if(inputString.isEmpty())
                    {
                        mIlluminationHigherEditText.setText(String.valueOf(mAlertIlluminationHigherValue));
                        return;
                    }

                    int illuminationValue = Integer.valueOf(inputString);
                    if(illuminationValue > (int)ILLUMINATION_MAX)
                        illuminationValue = (int)ILLUMINATION_MAX;
                    if(illuminationValue < (int)ILLUMINATION_MIN)
                        illuminationValue = (int)ILLUMINATION_MIN;
                    if(illuminationValue == mAlertIlluminationHigherValue)
                        return;

                    mAlertIlluminationHigherValue = illuminationValue;
                    mIlluminationHigherEditText.setText(String.valueOf(mAlertIlluminationHigherValue));

                    if(mAlertIlluminationHigherValue > mAlertIlluminationLowerValue) {
                        mIsIlluminationReverse = true;
                        mIlluminationBar.setRangeBarReversed(true);
                        mIlluminationBar.moveLeftThumbToXPos(illuminationToBarIndex(mAlertIlluminationLowerValue));
                        mIlluminationBar.moveRightThumbToXPos(illuminationToBarIndex(mAlertIlluminationHigherValue));
                    }
                    else if(mAlertIlluminationHigherValue < mAlertIlluminationLowerValue) {
                        mIsIlluminationReverse = false;
                        mIlluminationBar.setRangeBarReversed(false);
                        mIlluminationBar.moveLeftThumbToXPos(illuminationToBarIndex(mAlertIlluminationHigherValue));
                        mIlluminationBar.moveRightThumbToXPos(illuminationToBarIndex(mAlertIlluminationLowerValue));
                    }
                    mIlluminationBar.switchThumb();
                }
            }
        });
    }

    private void startCheckWebAPIStatusTimer() {

        // Any leftover task and timer are cancelled first, so two polls never run together.
        if (mCheckWebAPIStatusTask != null) {
            mCheckWebAPIStatusTask.cancel();
            mCheckWebAPIStatusTask = null;
        }

        if (mCheckWebAPIStatusTimer != null) {
            mCheckWebAPIStatusTimer.cancel();
            mCheckWebAPIStatusTimer.purge();
            mCheckWebAPIStatusTimer = null;
        }

        // The waiting count is reset before the new task can add to it.
        mCheckTime = 0;
        mCheckWebAPIStatusTimer = new Timer();
        mCheckWebAPIStatusTask = new TimerTask() {

            public void run() {

                // Runs on the Timer's own thread, so it only reads the status under mLock and
                // posts results to mHandler.
                switch (checkConnectionStatus()) {
                    case CONNECTION_WAITING:
                        // Each waiting tick adds 500 ms. The total passes 6000 on the 13th waiting
                        // tick, about 6.5 s after the poll starts, and that tick posts
                        // ACTION_TIMEOUT.
                        mCheckTime += CHECK_WEB_API_TIME_INTERVAL;

                        if (mCheckTime > CHECK_WEB_API_TIME_MAX) {
                            sendMessage(ACTION_TIMEOUT);
                            // Cancelling stops this task from running again before the handler
                            // tears down the timer, so each poll posts one result.
                            cancel();
                        }
                        break;

                    case CONNECTION_SUCCEED:
                        sendMessage(ACTION_SUCCEED);
                        cancel();
                        break;

                    case CONNECTION_FAILED:
                        sendMessage(ACTION_FAILED);
                        cancel();
                        break;

                    default:
                        break;
                }
            }
        };

        // The first run comes after 500 ms and the task then repeats every 500 ms.
        if (mCheckWebAPIStatusTimer != null && mCheckWebAPIStatusTask != null)
            mCheckWebAPIStatusTimer.schedule(mCheckWebAPIStatusTask, 500, CHECK_WEB_API_TIME_INTERVAL);
    }

    private void updateWebSetting() {
        // mIsProcessing stays true until mHandler handles a result, so presses during a request do
        // nothing.
        if(!mIsProcessing) {
            mIsProcessing = true;

            if(mProgressDialog != null && !mProgressDialog.isShowing())
                mProgressDialog.show();

            // Copies the control state into the shared data object. Motion, audio and offline are
            // written for every type, the sensor fields only for Sense types, and the doorbell,
            // battery, cover and card fields only for Ring types.
            updateWebMotionSetting();
            updateWebAudioSetting();
            updateWebOfflineSetting();
            if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                updateWebTemperatureSetting();
                updateWebHumiditySetting();
                updateWebIlluminationSetting();
            }
            // The Ring branch reads mLowBatteryLevelBar, which initialLowBatteryLevelBar creates
            // only for Ring types.
            if (mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING || mSpotCamType == SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                updateWebDoorBellSetting();
                updateWebLowBatterySetting();
                updateWebCoverRemoveSetting();
                updateWebMicrosdFailureSetting();
            }

            // The status is set before the request and the timer start, so the first poll sees
            // waiting rather than the initial null, which checkConnectionStatus would report as
            // success.
            mAllStatus = SETTING_STATUS.STATUS_WAIT_RESULT;
            mTestAPI.setCameraAlertSetting(mUid, mCid, mCameraAlertSettingData, new TestAPI.TestAPICallback<JSONObject>() {
                @Override
                public void onComplete(JSONObject response) {
                    try {
                        // A "res" of 1 means success. Any other value, or a missing field, goes
                        // through onFail to the failed status.
                        if (response.getInt("res") == 1) {
                            synchronized (mLock) {
                                mAllStatus = SETTING_STATUS.STATUS_SUCCEED;
                            }
                        } else {
                            onFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail();
                    }
                }

                @Override
                public void onFail() {
                    synchronized (mLock) {
                        mAllStatus = SETTING_STATUS.STATUS_FAILED;
                    }
                }
            });

            // The poll starts after the request is handed to TestAPI; the callback and the timer
            // share only mAllStatus.
            startCheckWebAPIStatusTimer();
        }
    }

    /**
     * Sensitivity 0 to 3 maps to the four levels; any other value leaves the level from the
     * previous send in the data object. Threshold and delay are written for every sensitivity
     * level.
     */
    private void updateWebMotionSetting() {
        mCameraAlertSettingData.setMotionEnable(mMotionBox.isChecked());
        switch (mAlertEventMotion_Sensitivity) {
            case 0:
                mCameraAlertSettingData.setMotionSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_LOW);
                break;
            case 1:
                mCameraAlertSettingData.setMotionSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_NORMAL);
                break;
            case 2:
                mCameraAlertSettingData.setMotionSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_HIGH);
                break;
            case 3:
                mCameraAlertSettingData.setMotionSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_CUSTOM);
                break;
            default:
                break;
        }
        mCameraAlertSettingData.setMotionThresValue(mVmdThres);
        mCameraAlertSettingData.setMotionDelayValue(mVmdDelay);
    }

    /**
     * Audio has three levels. Any other value, including 3, leaves the previous level in the data
     * object.
     */
    private void updateWebAudioSetting() {
        mCameraAlertSettingData.setAudioEnable(mAudioBox.isChecked());
        switch(mAlertEventAudio_Sensitivity) {
            case 0:
                mCameraAlertSettingData.setAudioSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_LOW);
                break;
            case 1:
                mCameraAlertSettingData.setAudioSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_NORMAL);
                break;
            case 2:
                mCameraAlertSettingData.setAudioSensitivity(CameraAlertSettingData.SENSITIVITY_LEVEL.SENSITIVITY_HIGH);
                break;
            default:
                break;
        }
    }

    private void updateWebOfflineSetting() {
        mCameraAlertSettingData.setOfflineEnable(mOfflineBox.isChecked());
    }

    private void updateWebLowBatterySetting() {
        mCameraAlertSettingData.setLowBatteryEnable(mLowBatteryBox.isChecked());
        // Adds back the 25 removed in onCreate, so progress 0, 25 or 50 is sent as 25, 50 or 75.
        mCameraAlertSettingData.setLowBatteryLevelValue(mLowBatteryLevelBar.getProgress()+25);
    }

    private void updateWebCoverRemoveSetting(){
        mCameraAlertSettingData.setCoverRemovedEnable(mCoverRemovedBox.isChecked());
    }

    private void updateWebMicrosdFailureSetting(){
        mCameraAlertSettingData.setMicrosdFailureEnable(mMicrosdFailureBox.isChecked());
    }

    private void updateWebDoorBellSetting(){
        mCameraAlertSettingData.setDoorBellEnable(mDoorBellBox.isChecked());
    }

    private void updateWebTemperatureSetting() {
        mCameraAlertSettingData.setTemperatureEnable(mTemperatureBox.isChecked());
        // The unit flag and the numbers are sent as shown; the numbers are in the chosen unit with
        // no conversion.
        mCameraAlertSettingData.setIsCelsius(mIsCelsius);
        mCameraAlertSettingData.setTemperatureLowerValue(mAlertTemperatureLowerValue);
        mCameraAlertSettingData.setTemperatureHigherValue(mAlertTemperatureHigherValue);
    }

    private void updateWebHumiditySetting() {
        mCameraAlertSettingData.setHumidityEnable(mHumidityBox.isChecked());
        mCameraAlertSettingData.setHumidityLowerValue(mAlertHumidityLowerValue);
        mCameraAlertSettingData.setHumidityHigherValue(mAlertHumidityHigherValue);
    }

    private void updateWebIlluminationSetting() {
        mCameraAlertSettingData.setIlluminationEnable(mIlluminationBox.isChecked());
        mCameraAlertSettingData.setIlluminationLowerValue(mAlertIlluminationLowerValue);
        mCameraAlertSettingData.setIlluminationHigherValue(mAlertIlluminationHigherValue);
    }

    private CONNECTION_STATUS checkConnectionStatus() {

        synchronized (mLock) {

            // Waiting maps to waiting and failed maps to failed. Every other status maps to
            // succeeded: STATUS_SUCCEED, STATUS_NONE and null.
            if (mAllStatus == SETTING_STATUS.STATUS_WAIT_RESULT)
                return CONNECTION_STATUS.CONNECTION_WAITING;

            if (mAllStatus == SETTING_STATUS.STATUS_FAILED)
                return CONNECTION_STATUS.CONNECTION_FAILED;

            return CONNECTION_STATUS.CONNECTION_SUCCEED;
        }
    }

    private void sendMessage(int resultCode) {

        Handler handler = mHandler;

        if (handler != null) {
            // Message.obtain sets mHandler as the message target. Posting queues the message to
            // the handler's thread, where handleMessage runs.
            Message msg = Message.obtain(handler, resultCode);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // reply from the motion mask activity

        DBLog.d(TAG, "onActivityResult: requestCode" + requestCode);

        // Any non-null result data replaces the config, whatever the request or result code; null
        // data leaves it unchanged.
        if(data != null) {
            // The new config is used by later setMotionMask calls from the checkbox and passed to
            // the next mask-screen launch; Done does not send it.
            mAlertVmdMaskConfig = data.getExtras().getString("vmd_mask_config");
            DBLog.d(TAG, "onActivityResult: mAlertVmdMaskConfig" + mAlertVmdMaskConfig);

            // This switch only logs; the config has already been taken above.
            switch (requestCode) {

                case EDIT_MOTION_MASK_ACTIVITY:
                    DBLog.d(TAG, "EDIT_MOTION_MASK_ACTIVITY" + data.getExtras().getString("vmd_mask_config"));
                    break;

                default:
                    break;
            }
        }
    }
}
