/*
 * Loads one camera's configuration and time-zone list on every start and shows them as setting
 * rows, hiding or greying rows by camera model (derived from the serial number) and by firmware
 * version. A row click either flips a box and sends one key, opens a choice dialog that sends the
 * picked value, or starts another screen with config values as extras. All row state changes go
 * through changeSettingStatus, keyed by the SET_TYPE and SET_STATUS codes. A firmware upgrade is
 * polled every 15 seconds by update_progress, which stores each step in the application's
 * per-camera progress array so a later start can resume it.
 */
package com.zendelix.shared;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.pad.PadSetAlertActivity;
import com.zendelix.pad.SetAlertEmailActivity;
import com.zendelix.pad.SetScheduleActivity;
import com.zendelix.pad.SetSirenActivity;
import com.zendelix.pad.SetWakeupActivity;
import com.zendelix.phone.NVRPlanActivity;
import com.zendelix.phone.SetAlertActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.CameraConfigData;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.TestAPI;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its camera from the fragment arguments cid, sn, plandays, sdcard and imageurl. It assumes
 * the application context is MySpotCamGlobalVariable, because onCreate casts it and takes the user
 * id from it. Most fields are views looked up once in initialWidget. The rest cache the last
 * server values, so dialogs can preselect them and intents can pass them on.
 */
public class SettingFragment extends Fragment {

    private String TAG = "SettingFragment";
    /**
     * Stays -1 until getCameraSetting looks the cid up. From then on it indexes the application's
     * progress array, both when a start resumes an upgrade and when update_progress stores each
     * polled step.
     */
    private int mCameraIndex = -1;
    private MySpotCamGlobalVariable mGlobalApplication;
    /**
     * Every server call in this fragment goes through this single instance, and each result
     * arrives through a TestAPICallback's onComplete or onFail.
     */
    private TestAPI mTestAPI = new TestAPI();

    /**
     * mUid comes from the application, while cid, sn and imageurl come from the arguments. sn also
     * decides mSpotCamType, and these ids are forwarded as extras to the screens this fragment
     * starts.
     */
    private String mUid, mCid, mSN, mImgUrl;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    /**
     * Null until the first configuration load completes. The firmware row waits for it, and the
     * alert, siren and sleep rows read their extras from it. The sleep row also writes vmd and ad
     * back into it after a successful sleep request.
     */
    private CameraConfigData mCameraSettingResult = null;
    /**
     * Counts finished requests out of the two that getCameraSetting sends. Success and failure
     * both add one, so the wait dialog closes when the second arrives, e.g. time zones failing
     * first (1) and then the config completing (2).
     */
    private int mRetrieveCount;
    /**
     * Day count passed in by the host. The config completion maps 0, 180 and 366 (Ring models) or
     * 0, 1, 3, 7 and 30 (other models) to plan texts; any other value leaves the row text from the
     * layout.
     */
    private int mPlanDays;
    /**
     * Starts as the argument value and is replaced by the config's sdcard info. A positive value
     * is a size. 0, -1, -2 and -3 select the New, Fail, NoSdcard and Formatting strings, and only
     * 0 and -1 let sdcardFormatAlert open its dialog.
     */
    private int mSdcardInfo;
    /**
     * Both schedule lists come from the config and are handed to the schedule screen as the "map"
     * parcelable list: mAlertData by the alert schedule row and mScheduleData by the camera
     * schedule row.
     */
    private ArrayList<CameraConfigData.SimpleTimeData> mScheduleData;
    private ArrayList<CameraConfigData.SimpleTimeData> mAlertData;

    /**
     * Last known selections for the three dialog rows, set from the config and updated when the
     * user confirms a dialog, so each dialog opens with the current value preselected.
     * mImageQuality is also the number sent as img_quality.
     */
    private int mImageQuality, mNightVisionState, mFlickerReductionState;
    /**
     * 1, 2 or 3, matching the doorbell, dog barking and baby crying strings. Any other value
     * leaves both the summary and the dialog selection unset.
     */
    private int mRingSound;

    /**
     * Wait dialog shown while the two initial requests run. initialWidget creates it, so it exists
     * by the time onStart calls getCameraSetting.
     */
    private ProgressDialog mProgressDialog;

    private TextView mSummaryCameraSN, mSummaryCameraFW, mSummaryCameraName, mSummaryCamera;
    private LinearLayout mLayoutCameraFW, mLayoutCameraName, mLayoutCamera;
    private ImageView mImageCameraFW;
    private CheckBox mCheckBoxCamera;
    private LinearLayout mLayoutStatusLight, mLayoutHD;
    private CheckBox mCheckBoxStatusLight, mCheckBoxHD;
    private LinearLayout mLayoutImageQuality;
    private TextView mTitleImageQuality, mSummaryImageQuality;
    private ImageView mImageImageQuality;
    private ImageView mImageNightVision;
    private LinearLayout mLayoutNightVision;
    private TextView mSummaryNightVision;
    private ImageView mImageFlickerReduction;
    private LinearLayout mLayoutFlickerReduction;
    private TextView mSummaryFlickerReduction;
    private LinearLayout mLayoutVideoRotation;
    private CheckBox mCheckBoxVideoRotation;
    private LinearLayout mLayoutAlerts;
    private CheckBox mCheckBoxAlerts;
    private LinearLayout mLayoutAlertsNotification;
    private TextView mTitleAlertsNotification, mSummaryAlertsNotification;
    private CheckBox mCheckBoxAlertsNotification;
    private ImageView mImageAlertSending;
    private LinearLayout mLayoutAlertSending;
    private TextView mTitleAlertSending;
    private ImageView mImageAlertEmail;
    private LinearLayout mLayoutAlertEmail;
    private TextView mTitleAlertEmail;
    private ImageView mImageSirenSounding;
    private LinearLayout mLayoutSirenSounding;
    private TextView mTitleSirenSounding;
    private LinearLayout mLayoutAlertsSchedule;
    private TextView mTitleAlertsSchedule;
    private CheckBox mCheckBoxAlertsSchedule;
    private ImageView mImageSetAlertsSchedule;
    private LinearLayout mLayoutSetAlertsSchedule;
    private TextView mTitleSetAlertsSchedule;
    private LinearLayout mLayoutCameraSleep;
    private TextView mTitleCameraSleep;
    private CheckBox mCheckBoxCameraSleep;
    private ImageView mImageSetCameraSleep;
    private LinearLayout mLayoutSetCameraSleep;
    private TextView mTitleSetCameraSleep;
    private LinearLayout mLayoutCameraSchedule;
    private CheckBox mCheckBoxCameraSchedule;
    private ImageView mImageSetCameraSchedule;
    private LinearLayout mLayoutSetCameraSchedule;
    private TextView mTitleSetCameraSchedule;
    private LinearLayout mLayoutCameraMicrophone;
    private CheckBox mCheckBoxCameraMicrophone;
    private SeekBar mSeekBarCameraMicrophone;
    private LinearLayout mLayoutCameraSpeaker;
    private TextView mTitleSetCameraSpeaker;
    private SeekBar mSeekBarCameraSpeaker;
    private LinearLayout mLayoutSetRingSound;
    private TextView mTitleSetRingSound;
    private TextView mSummarySetRingSound;
    private ImageView mImageSetRingSound;
    private ImageView mImageTimeZone;
    private LinearLayout mLayoutTimeZone;
    private TextView mSummaryTimeZone;
    private ImageView mImageCloudRecordingPlan;
    private TextView mTitleCloudRecordingPlanTxt;
    private LinearLayout mLayoutCloudRecordingPlan;
    private TextView mTitleCloudRecordingPlan;
    private TextView mSummaryCloudRecordingPlan;
    private TextView mTitleSdcardTxt;
    private LinearLayout mSdcardLayout;
    private TextView mTitleSdcardInfo;
    private ImageView mImageCameraName;

    /**
     * Built when the user picks the latest firmware, or on resume if it is still null. It is not
     * shown when created; the polling failure path sets a timeout or failure message on it and
     * then shows it.
     */
    private AlertDialog mFirmwareUpgradeDialog;
    private ProgressDialog mUProgressDialog;
    /**
     * Rebuilt on every sdcardFormatAlert call; the request callbacks dismiss whichever instance is
     * current.
     */
    private AlertDialog mSdcardFormatDialog;

    /**
     * Values that return_step reports under "progress": the step starts 0, 33, 66 and 99, then 100
     * for done, and -1 and -2 for failures. UPDATE_STEP_NOTHING is a local marker meaning no step
     * has been seen yet.
     */
    private static final int UPDATE_FAILED = -2;
    private static final int UPDATE_REQUEST_FAILED = -1;
    private static final int UPDATE_STEP_00_TO_33 =  0;
    private static final int UPDATE_STEP_33_TO_66 =  33;
    private static final int UPDATE_STEP_66_TO_99 =  66;
    private static final int UPDATE_STEP_99_TO_100 =  99;
    private static final int UPDATE_STEP_COMPLETE = 100;
    private static final int UPDATE_STEP_NOTHING = -100;

    /**
     * Longest time, in milliseconds, a step may stay unchanged before polling reports a timeout.
     * 60 * 3 * 1000 = 180000 ms (three minutes) applies to the first and third steps, and 300000
     * ms (five minutes) to the second and last.
     */
    private static final int UPDATE_TIME_00_TO_33   = (60 * 3 * 1000);
    private static final int UPDATE_TIME_33_TO_66   = (60 * 5 * 1000);
    private static final int UPDATE_TIME_66_TO_99   = (60 * 3 * 1000);
    private static final int UPDATE_TIME_99_TO_100   = (60 * 5 * 1000);

    /**
     * mUpdateStepNow is the step seen on the previous poll, and mUpdateTimer is the milliseconds
     * spent in it. Each poll of the same step adds 15000, one poll interval, and a new step resets
     * the count to 0.
     */
    private int  mUpdateStepNow;
    private int  mUpdateTimer;

    /**
     * The current poll timer and its task. update_progress replaces both on each call, and onStop
     * as well as the poll's completion or failure cancel the timer.
     */
    private Timer    mUpdateFirmwareTimer;
    private TimerTask   mUpdateFirmwareTimerTask;

    /**
     * Requested states for changeSettingStatus. Each row type handles only some of them; a pair it
     * does not handle, such as ENABLE for the camera row, does nothing.
     */
    private final int SET_STATUS_ENABLE = 1;
    private final int SET_STATUS_DISABLE = 2;
    private final int SET_STATUS_CHECKED = 3;
    private final int SET_STATUS_UNCHECKED = 4;
    private final int SET_STATUS_INVISIABLE = 5;

    /**
     * Sent as the img_quality value (IMAGE_QUALITY_HIGH goes out as "2") and mapped back to the
     * Low, Normal and High sensitivity strings.
     */
    private final int IMAGE_QUALITY_LOW = 0;
    private final int IMAGE_QUALITY_NORMAL = 1;
    private final int IMAGE_QUALITY_HIGH = 2;

    /**
     * Local codes only; the server sees the auto_night_vision and night_vision flags instead,
     * which the night vision dialog builds.
     */
    private final int NIGHT_VISION_STATUS_AUTO = 1;
    private final int NIGHT_VISION_STATUS_ON = 2;
    private final int NIGHT_VISION_STATUS_OFF = 3;

    /**
     * Local codes only; the server key img_pwrfreq holds "1" for 60 and "0" for 50.
     */
    private final int FLICKER_REDUCTION_STATUS_50 = 1;
    private final int FLICKER_REDUCTION_STATUS_60 = 2;

    /**
     * Row identifiers for changeSettingStatus. CAMERA_SN, NIGHT_VISION, FLICKER_REDUCTION,
     * TIME_ZONE and CLOUD_RECORDING have empty cases there, so changing their status has no
     * effect.
     */
    private final int SET_TYPE_CAMERA_SN = 1;
    private final int SET_TYPE_CAMERA_FW = 2;
    private final int SET_TYPE_CAMERA = 3;
    private final int SET_TYPE_STATUS_LIGHT = 4;
    private final int SET_TYPE_HD = 5;
    private final int SET_TYPE_IMAGE_QUALITY = 6;
    private final int SET_TYPE_NIGHT_VISION = 7;
    private final int SET_TYPE_FLICKER_REDUCTION = 8;
    private final int SET_TYPE_VIDEO_ROTATION = 9;
    private final int SET_TYPE_ALERTS = 10;
    private final int SET_TYPE_ALERTS_NOTIFICATION = 11;
    private final int SET_TYPE_ALERT_SENDING = 12;
    private final int SET_TYPE_ALERT_EMAIL = 13;
    private final int SET_TYPE_SIREN_SOUNDING = 14;
    private final int SET_TYPE_ALERTS_SCHEDULE = 15;
    private final int SET_TYPE_SET_ALERTS_SCHEDULE = 16;
    private final int SET_TYPE_CAMERA_SLEEP = 17;
    private final int SET_TYPE_SET_CAMERA_SLEEP = 18;
    private final int SET_TYPE_CAMERA_SCHEDULE = 19;
    private final int SET_TYPE_SET_CAMERA_SCHEDULE = 20;
    private final int SET_TYPE_CAMERA_MICROPHONE = 21;
    private final int SET_TYPE_CAMERA_MICROPHONE_SEEKBAR = 22;
    private final int SET_TYPE_CAMERA_SPEAKER_SEEKBAR = 23;
    private final int SET_TYPE_CAMERA_RING_SOUND = 24;
    private final int SET_TYPE_TIME_ZONE = 25;
    private final int SET_TYPE_CLOUD_RECORDING = 26;

    /**
     * Parallel arrays filled from the time-zone list: a display name and its tid as a string sit
     * at the same index, so the dialog's chosen position selects the value to send.
     */
    private String[] mTimeZoneEntries;
    private String[] mTimeZoneValues;

    /**
     * Text colors. Enabled titles use black and enabled summaries this dark grey; disabled rows
     * use the light grey for both.
     */
    private int mColorSummaryEnabled = Color.rgb(75, 75, 75);
    private int mColorDisable = Color.rgb(192, 192, 192);

    /**
     * True on layouts whose has_two_panes resource is true. It picks the pad or the phone version
     * of each settings activity the rows start.
     */
    private boolean mIsPad = false;

    /**
     * Reads the arguments before any view exists. The fields set here are used by initialWidget,
     * for example mSpotCamType to retitle the speaker row and to hide the cloud plan rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the application object is a
        // MySpotCamGlobalVariable.
        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        Bundle args = getArguments();
        // Without arguments, every id, the plan days and the SD card value keep their defaults:
        // null strings and 0.
        if (args != null) {
            // The user id comes from the application, not from the arguments.
            mUid = mGlobalApplication.getMyUid();
            mCid = args.getString("cid");
            mSN = args.getString("sn");
            mPlanDays = args.getInt("plandays");
            mSdcardInfo = args.getInt("sdcard");
            mImgUrl = args.getString("imageurl");
            DBLog.d(TAG, "mImgUrl:" + mImgUrl);
        }
        // Model type derived from the serial number; most row decisions in this class branch on
        // it.
        mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);

        // Resource value chosen by the device configuration, so the same fragment code serves both
        // layouts.
        mIsPad = getResources().getBoolean(R.bool.has_two_panes);
    }

    /**
     * Inflates the settings layout, binds every row through initialWidget, and mirrors the arrow
     * images for right-to-left languages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must run before the RTL block, which uses image fields that initialWidget assigns.
        initialWidget(v);

        DBLog.d("SettingFragment", "[isLanguageRTL] mGlobalApplication.isLanguageRTL() = " + mGlobalApplication.isLanguageRTL());
        // Turning each arrow image by 180 degrees makes it point the other way in a right-to-left
        // layout.
        if (mGlobalApplication.isLanguageRTL()) {
            mImageCameraFW.setRotation(180);
            mImageNightVision.setRotation(180);
            mImageFlickerReduction.setRotation(180);
            mImageAlertSending.setRotation(180);
            mImageSirenSounding.setRotation(180);
            mImageSetAlertsSchedule.setRotation(180);
            mImageSetCameraSleep.setRotation(180);
            mImageSetCameraSchedule.setRotation(180);
            mImageTimeZone.setRotation(180);
            mImageCloudRecordingPlan.setRotation(180);
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs on every start, not only the first. Coming back from the alert, schedule, wakeup or
     * siren screen therefore reloads the whole configuration and redraws the rows.
     */
    @Override
    public void onStart() {
        super.onStart();
        getCameraSetting();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling ends with the screen; getCameraSetting resumes it on the next start.
        if (mUpdateFirmwareTimer != null) {
            mUpdateFirmwareTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Starts both loads, then separately restores the firmware progress dialog if the application
     * recorded an unfinished upgrade for this camera. The two requests' callbacks fill the rows
     * later, in whatever order they complete.
     */
    private void getCameraSetting() {
        // Reset here so that the two callbacks of this load, not those of an earlier one, decide
        // when the wait dialog closes.
        mRetrieveCount = 0;
        // Avoids showing a dialog that is already visible, for instance when onStart runs while
        // the previous load's dialog is still up.
        if (mProgressDialog != null && mProgressDialog.isShowing() == false)
            mProgressDialog.show();

        // Looked up on every load. The progress array below is indexed with this value, so the
        // application must know the cid.
        mCameraIndex = mGlobalApplication.searchIndexByCID(mCid);

        // The null second argument is passed as is. The result carries the full list and the
        // current zone's position in it.
        mTestAPI.listTimeZone(mCid, null, new TestAPI.TestAPICallback<TimeZoneData>() {
            @Override
            public void onComplete(TimeZoneData result) {
                DBLog.d(TAG, "onComplete");

                // Arrays sized to the list, so each index i holds a name and its tid; a list of 0
                // items gives empty arrays.
                mTimeZoneEntries = new String[result.getTimeZoneList().size()];
                mTimeZoneValues = new String[result.getTimeZoneList().size()];
                int i = 0;
                for (TimeZoneData.TimeZoneItem item : result.getTimeZoneList()) {
                    mTimeZoneEntries[i] = item.getDisplayName();
                    // The tid is stored as text because setCameraConfig sends string values, e.g.
                    // a tid of 8 becomes "8".
                    mTimeZoneValues[i] = Integer.toString(item.getTid());
                    i++;
                }

                // The current time zone is used as a position in the list, not as a tid: a value
                // of 3 shows the fourth display name.
                mSummaryTimeZone.setText(mTimeZoneEntries[result.getCurrentTimeZone()]);

                // Counts this request as finished; whichever of the two callbacks comes second
                // closes the wait dialog.
                mRetrieveCount++;
                if (mRetrieveCount == 2)
                    mProgressDialog.dismiss();

            }
            @Override
            public void onFail() {
                DBLog.d("listTimeZone", "onFail");

                // A failed time-zone load still counts, so the wait dialog does not stay open; the
                // time zone row then keeps whatever text it had.
                mRetrieveCount++;

                if (mRetrieveCount == 2)
                    mProgressDialog.dismiss();
            }
        });


        // Fills every row from one configuration object. The order of the changeSettingStatus
        // calls matters, because later calls for the same row override earlier ones.
        mTestAPI.getCameraConfig(mCid, new TestAPI.TestAPICallback<CameraConfigData>() {
            @Override
            public void onComplete(CameraConfigData result) {
                DBLog.d(TAG, "onComplete");

                // Kept for the click handlers that read or update config values after this load.
                mCameraSettingResult = result;

                mSummaryCameraSN.setText(result.getSn());
                mSummaryCameraFW.setText(getString(R.string.Firmware_Current_Version) + " " + result.getVersion());
                // The firmware row is clickable, and its arrow visible, only when the config says
                // an upgrade is available.
                if (result.isUpgrade_firmware())
                    changeSettingStatus(SET_TYPE_CAMERA_FW, SET_STATUS_ENABLE);
                else
                    changeSettingStatus(SET_TYPE_CAMERA_FW, SET_STATUS_DISABLE);
                mSummaryCameraName.setText(result.getName());
                if (result.isCamera())
                    changeSettingStatus(SET_TYPE_CAMERA, SET_STATUS_CHECKED);
                else
                    changeSettingStatus(SET_TYPE_CAMERA, SET_STATUS_UNCHECKED);
                if (result.isLed())
                    changeSettingStatus(SET_TYPE_STATUS_LIGHT, SET_STATUS_CHECKED);
                else
                    changeSettingStatus(SET_TYPE_STATUS_LIGHT, SET_STATUS_UNCHECKED);
                if (result.isHd())
                    changeSettingStatus(SET_TYPE_HD, SET_STATUS_CHECKED);
                else
                    changeSettingStatus(SET_TYPE_HD, SET_STATUS_UNCHECKED);

                // Sense models show image quality only from firmware 2.0066 on. Ring models always
                // show it, and all other models hide the row.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                    // The version string must parse as a decimal number. For example, "2.007"
                    // gives 2.007, which is at least 2.0066, so the row stays; "2.0065" hides it.
                    if (Float.parseFloat(result.getVersion()) >= 2.0066f) {
                        mImageQuality = result.getImgQuality();
                        // Values outside 0 to 2 leave the summary as the layout set it, while
                        // mImageQuality keeps the raw value.
                        switch (mImageQuality) {
                            case IMAGE_QUALITY_LOW:
                                mSummaryImageQuality.setText(getString(R.string.Sensitivity_Low));
                                break;
                            case IMAGE_QUALITY_NORMAL:
                                mSummaryImageQuality.setText(getString(R.string.Sensitivity_Normal));
                                break;
                            case IMAGE_QUALITY_HIGH:
                                mSummaryImageQuality.setText(getString(R.string.Sensitivity_High));
                                break;
                        }
                    } else {
                        // GONE removes the row from the layout, and nothing in this class makes it
                        // visible again for the life of this view.
                        changeSettingStatus(SET_TYPE_IMAGE_QUALITY, SET_STATUS_INVISIABLE);
                    }
                } else if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                    mImageQuality = result.getImgQuality();
                    switch (mImageQuality) {
                        case IMAGE_QUALITY_LOW:
                            mSummaryImageQuality.setText(getString(R.string.Sensitivity_Low));
                            break;
                        case IMAGE_QUALITY_NORMAL:
                            mSummaryImageQuality.setText(getString(R.string.Sensitivity_Normal));
                            break;
                        case IMAGE_QUALITY_HIGH:
                            mSummaryImageQuality.setText(getString(R.string.Sensitivity_High));
                            break;
                    }
                } else {
                    changeSettingStatus(SET_TYPE_IMAGE_QUALITY, SET_STATUS_INVISIABLE);
                }

                // Auto takes precedence over the plain night vision flag. With auto on,
                // night_vision is not consulted; otherwise it chooses between On and Off.
                if (result.isAuto_night_vision()) {
                    mNightVisionState = NIGHT_VISION_STATUS_AUTO;
                    mSummaryNightVision.setText(getString(R.string.Settings_Auto));
                } else {
                    if (result.isNight_vision()) {
                        mNightVisionState = NIGHT_VISION_STATUS_ON;
                        mSummaryNightVision.setText(getString(R.string.Settings_On));
                    } else {
                        mNightVisionState = NIGHT_VISION_STATUS_OFF;
                        mSummaryNightVision.setText(getString(R.string.Settings_Off));
                    }
                }
                // img_pwrfreq true means 60 and false means 50, the same mapping the flicker
                // dialog uses when it sends the value.
                if (result.isImg_pwrfreq()) {
                    mFlickerReductionState = FLICKER_REDUCTION_STATUS_60;
                    mSummaryFlickerReduction.setText(getString(R.string.Settings_FlickerReduction_60));
                } else {
                    mFlickerReductionState = FLICKER_REDUCTION_STATUS_50;
                    mSummaryFlickerReduction.setText(getString(R.string.Settings_FlickerReduction_50));
                }
                // Video rotation only checks or clears its box; the row itself is never disabled.
                if (result.getImgRotate())
                    changeSettingStatus(SET_TYPE_VIDEO_ROTATION, SET_STATUS_CHECKED);
                else
                    changeSettingStatus(SET_TYPE_VIDEO_ROTATION, SET_STATUS_UNCHECKED);

                // Alerts master switch: when on, every alert-related row is enabled, otherwise
                // disabled. The checks below then narrow this, e.g. an alert schedule that is off
                // disables its set row again.
                if (result.isAlert_on()) {
                    changeSettingStatus(SET_TYPE_ALERTS, SET_STATUS_CHECKED);
                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_ALERT_SENDING, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_ALERT_EMAIL, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_ENABLE);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_ENABLE);
                } else {
                    changeSettingStatus(SET_TYPE_ALERTS, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_ALERT_SENDING, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_ALERT_EMAIL, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_DISABLE);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_DISABLE);
                }

                // Ring models drop both sleep rows. The later sleep checks still run, but they
                // only change hidden views.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)
                    changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_INVISIABLE);

                // Sets both the box and the On or Off summary text.
                if (result.isMobileAlert_on())
                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_CHECKED);
                else
                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_UNCHECKED);
                // Only Sense models keep the siren row; it was enabled or disabled above and is
                // now hidden for every other model.
                if (mSpotCamType != MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE &&
                        mSpotCamType != MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                    changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_INVISIABLE);
                }
                // With alerts off, the set-schedule row stays disabled even when the schedule box
                // is checked, because the enable here also requires alert_on.
                if (result.isAlert_schedule()) {
                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_CHECKED);
                    if (result.isAlert_on())
                        changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_ENABLE);
                } else {
                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                }
                // The sleep box is checked when either ad or vmd is 2. Its detail row is enabled
                // only when both the box and alerts are on; with alerts off the box still shows
                // its state, but the detail row is disabled.
                if (result.isAlert_on()) {
                    if (result.getAd() == 2 || result.getVmd() == 2) {
                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_CHECKED);
                        changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_ENABLE);
                    } else {
                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_UNCHECKED);
                        changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_DISABLE);
                    }
                } else {
                    if (result.getAd() == 2 || result.getVmd() == 2) {
                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_CHECKED);
                    } else {
                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_UNCHECKED);
                    }
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_DISABLE);
                }

                // Camera schedule does not depend on alerts; its set row follows the schedule flag
                // alone.
                if (result.isSchedule_on()) {
                    changeSettingStatus(SET_TYPE_CAMERA_SCHEDULE, SET_STATUS_CHECKED);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SCHEDULE, SET_STATUS_ENABLE);
                } else {
                    changeSettingStatus(SET_TYPE_CAMERA_SCHEDULE, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SCHEDULE, SET_STATUS_DISABLE);
                }

                // A microphone at level 0 counts as off even if audio_mic is true, and its seek
                // bar is disabled.
                if (result.isAudio_mic() && result.getAudio_mic_vl() != 0) {
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE, SET_STATUS_CHECKED);
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE_SEEKBAR, SET_STATUS_ENABLE);
                } else {
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE_SEEKBAR, SET_STATUS_DISABLE);
                }
                // The seek bar takes the raw level even when the box is off, so a level of 0 shows
                // the bar at its start.
                mSeekBarCameraMicrophone.setProgress(result.getAudio_mic_vl());

                // The speaker seek bar needs firmware 2.0066 or later on Sense and Ring models and
                // is hidden on every other model. The version is parsed as for image quality
                // above.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                    mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                    if (Float.parseFloat(result.getVersion()) >= 2.0066f)
                        changeSettingStatus(SET_TYPE_CAMERA_SPEAKER_SEEKBAR, SET_STATUS_ENABLE);
                    else
                        changeSettingStatus(SET_TYPE_CAMERA_SPEAKER_SEEKBAR, SET_STATUS_INVISIABLE);
                } else {
                    changeSettingStatus(SET_TYPE_CAMERA_SPEAKER_SEEKBAR, SET_STATUS_INVISIABLE);
                }

                // Ring models use the bar for chime volume and show the ring sound row. Other
                // models use it for speaker volume and hide the ring sound row.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                    mSeekBarCameraSpeaker.setProgress(result.getAudio_chime_vl());
                    mRingSound = result.getAudio_ring();
                    switch (mRingSound) {
                        case 1:
                            mSummarySetRingSound.setText(getString(R.string.Setting_DoorBell_Sound));
                            break;
                        case 2:
                            mSummarySetRingSound.setText(getString(R.string.Setting_DogBarking_Sound));
                            break;
                        case 3:
                            mSummarySetRingSound.setText(getString(R.string.Setting_BabyCrying_Sound));
                            break;
                    }
                } else {
                    mSeekBarCameraSpeaker.setProgress(result.getAudio_spk_vl());
                    changeSettingStatus(SET_TYPE_CAMERA_RING_SOUND, SET_STATUS_INVISIABLE);
                }

                // Kept for the two schedule rows, which pass these lists to the schedule screen.
                mScheduleData = result.getScheduleAll();
                mAlertData = result.getAlertScheduleAll();

                // Counted before the plan and SD card rows are filled. The wait dialog only closes
                // at the end of this method, so those rows are set first.
                mRetrieveCount++;
                // The plan day count decides which plan texts show, with separate tables for Ring
                // models and for the rest.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                    switch (mPlanDays) {
                        case 0:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Basic_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Basic_Text));
                            break;
                        case 180:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plus_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plus_Text));
                            break;
                        case 366:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Premium_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Premium_Text));
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (mPlanDays) {
                        case 0:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_PlanLive_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_PlanLive_Text));
                            break;
                        case 1:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan1_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan1_Text));
                            break;
                        case 3:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan3_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan3_Text));
                            break;
                        case 7:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan7_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan7_Text));
                            break;
                        case 30:
                            mTitleCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan30_Title));
                            mSummaryCloudRecordingPlan.setText(getString(R.string.Settings_CloudRecording_Plan30_Text));
                            break;
                        default:
                            break;
                    }
                }

                // The config value replaces the argument value, and sdcardFormatAlert reads this
                // field.
                mSdcardInfo = result.getSdcardInfo();
                if(mSdcardInfo > 0){
                    // Integer division, e.g. 31900 / 1024 = 31; the string resource formats this
                    // number.
                    int size = mSdcardInfo / 1024;
                    String msg =  String.format(getResources().getString(R.string.Settings_Sdcard_size), size);

                    mTitleSdcardInfo.setText(msg);

                }else{
                    // Only a new or failed card offers the format dialog
                    boolean bShowClick = false;

                    // -2 and -3 only set text. Any other negative value leaves the row text
                    // unchanged and adds no click handler.
                    if(mSdcardInfo == 0){
                        mTitleSdcardInfo.setText( getString(R.string.Settings_Sdcard_New) );
                        bShowClick = true;
                    }else if(mSdcardInfo == -1){
                        mTitleSdcardInfo.setText( getString(R.string.Settings_Sdcard_Fail) );
                        bShowClick = true;
                    }else if(mSdcardInfo == -2){
                        mTitleSdcardInfo.setText( getString(R.string.Settings_Sdcard_NoSdcard) );
                    }else if(mSdcardInfo == -3){
                        mTitleSdcardInfo.setText( getString(R.string.Settings_Sdcard_Formatting) );
                    }

                    // The listener is set once and stays even if a later load reports a card size.
                    // sdcardFormatAlert rechecks mSdcardInfo, so such a click does nothing.
                    if(bShowClick){
                        mTitleSdcardInfo.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                sdcardFormatAlert();
                            }
                        });
                    }
                }

                // The second finished request closes the wait dialog; if this completion is first,
                // the time-zone callback will close it.
                if (mRetrieveCount == 2)
                    mProgressDialog.dismiss();
            }

            // A failed config load leaves every row as the layout or the previous load set it, and
            // mCameraSettingResult unchanged.
            @Override
            public void onFail() {
                mRetrieveCount++;
                if (mRetrieveCount == 2)
                    mProgressDialog.dismiss();
            }
        });

        // Resumes an upgrade recorded by update_progress. The array keeps each camera's last
        // polled step, so leaving and reopening the screen shows the dialog again.
        int[] progress = mGlobalApplication.getProgress();
        // At 99, the dialog shows the leave message and can be dismissed by touching outside it;
        // no polling is restarted for this step.
        if (progress[mCameraIndex] == UPDATE_STEP_99_TO_100) {
            mUProgressDialog.setMessage(getString(R.string.Firmware_Touch_To_Leave));
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(true);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[mCameraIndex]);

            DBLog.d(TAG, "[upgradeFirmwareAlert] progress[index] " + progress[mCameraIndex]);
        } else if (progress[mCameraIndex] != UPDATE_STEP_COMPLETE) {
            mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
            mUProgressDialog.setIndeterminate(false);
            mUProgressDialog.setCanceledOnTouchOutside(false);
            mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUProgressDialog.setMax(100);
            mUProgressDialog.show();
            mUProgressDialog.setProgress(progress[mCameraIndex]);

            DBLog.d(TAG, "progress[br] " + progress[mCameraIndex]);

            // The polling failure path shows this dialog, so it must exist before polling resumes.
            // On resume it only has a title; the message is set at failure time.
            if (mFirmwareUpgradeDialog == null) {
                mFirmwareUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                mFirmwareUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
            }
            update_progress(progress[mCameraIndex]);
        }
    }

    /**
     * Binds every row view and installs its click handler. The handlers read fields that the loads
     * fill later, so most rows act on whatever the last config set.
     */
    void initialWidget(View v) {
        // Created here rather than in getCameraSetting, so every load reuses the same dialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        // The firmware upgrade's progress dialog: the upgrade request, its retry and the resume path in
        // getCameraSetting all show this instance.
        mUProgressDialog = new ProgressDialog(getActivity());

        mSummaryCameraSN = (TextView) v.findViewById(R.id.summary_camera_sn);
        mLayoutCameraFW = (LinearLayout) v.findViewById(R.id.layout_camera_fw);
        mSummaryCameraFW = (TextView) v.findViewById(R.id.summary_camera_fw);
        mImageCameraFW = (ImageView) v.findViewById(R.id.image_camera_fw);
        // Clickable from the start; the config load then enables or disables the row depending on
        // whether an upgrade is available.
        mLayoutCameraFW.setClickable(true);
        mLayoutCameraFW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the first config has arrived, because the dialog needs
                // both version strings.
                if (mCameraSettingResult == null)
                    return;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.Settings_CameraFW);
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(dialogBuilder.getContext());
                View dialogView = layoutInflaterAndroid.inflate(R.layout.select_firmware_version_dialog, null);
                dialogBuilder.setView(dialogView);
                RadioButton currentVer = (RadioButton) dialogView.findViewById(R.id.firmware_selection_current);
                RadioButton latestVer = (RadioButton) dialogView.findViewById(R.id.firmware_selection_latest);
                // Current and latest versions come from the config. Choosing the current one just
                // closes the dialog.
                currentVer.setText(getString(R.string.Firmware_Upgrade_Later_Version) + " " + mCameraSettingResult.getVersion());
                latestVer.setText(getString(R.string.Firmware_Upgrade_New_Version) + " " + mCameraSettingResult.getLatestVersion());
                dialogBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the latest-version choice does anything.
                        if (latestVer.isChecked()) {
                            // A new dialog each time, replacing any previous one. It holds the
                            // Upgrade Now and Remind Me Later buttons and is the dialog the
                            // polling failure path later shows with its message.
                            mFirmwareUpgradeDialog = new AlertDialog.Builder(getActivity()).create();
                            mFirmwareUpgradeDialog.setTitle(getString(R.string.Firmware_Update));
                            mFirmwareUpgradeDialog.setCanceledOnTouchOutside(false);
                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Message_Update_Available));
                            mFirmwareUpgradeDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Common_Upgrade_Now),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Upgrade Now sends the request again. A true answer
                                            // starts the progress dialog at 0 and begins polling;
                                            // false goes down the same path as a failed request.
                                            mTestAPI.sendUpgradeFWRequest(mUid, mCid, new TestAPI.TestAPICallback<Boolean>() {
                                                @Override
                                                public void onComplete(Boolean result) {
                                                    if (result.booleanValue()) {
                                                        if (mFirmwareUpgradeDialog.isShowing()) {
                                                            mFirmwareUpgradeDialog.dismiss();
                                                        }
                                                        mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
                                                        mUProgressDialog.setIndeterminate(false);
                                                        mUProgressDialog.setCanceledOnTouchOutside(false);
                                                        mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                        mUProgressDialog.setProgress(0);
                                                        mUProgressDialog.setMax(100);
                                                        mUProgressDialog.show();

                                                        // Starts polling from the first step, which also
                                                        // stores 0 in the progress array for this camera.
                                                        update_progress(0);
                                                    }else{
                                                        onFail();
                                                    }
                                                }
                                                @Override
                                                public void onFail() {
                                                    // Closes the upgrade dialog if it is up and tells
                                                    // the user the request failed; no polling starts.
                                                    if (mFirmwareUpgradeDialog.isShowing()) {
                                                        mFirmwareUpgradeDialog.dismiss();
                                                    }
                                                    Toast.makeText(getActivity(), getString(R.string.Firmware_Update_Request_Failed), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                            mFirmwareUpgradeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Common_Remind_Me_Later),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mFirmwareUpgradeDialog.dismiss();
                                        }
                                    });

                            // The request is sent right after the dialog is built, without showing
                            // it. Any completion shows the progress dialog at 0 and starts
                            // polling.
                            mTestAPI.sendUpgradeFWRequest(mUid, mCid, new TestAPI.TestAPICallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    mUProgressDialog.setMessage(getString(R.string.Firmware_Upgrading));
                                    mUProgressDialog.setIndeterminate(false);
                                    mUProgressDialog.setCanceledOnTouchOutside(false);
                                    mUProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    mUProgressDialog.setProgress(0);
                                    mUProgressDialog.setMax(100);
                                    mUProgressDialog.show();

                                    update_progress(0);
                                }

                                @Override
                                public void onFail() {
                                    // The built dialog has not been shown on this path, so the
                                    // check only dismisses it if it happens to be up.
                                    if (mFirmwareUpgradeDialog.isShowing()) {
                                        mFirmwareUpgradeDialog.dismiss();
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.Firmware_Update_Request_Failed), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Closes the version choice dialog once the choice is handled.
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });
        mLayoutCameraName = (LinearLayout) v.findViewById(R.id.layout_camera_name);
        mSummaryCameraName = (TextView) v.findViewById(R.id.summary_camera_name);
        mLayoutCameraName.setClickable(true);
        // Opens the rename dialog, prefilled with the current name.
        mLayoutCameraName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });
        mLayoutCamera = (LinearLayout) v.findViewById(R.id.layout_camera);
        mSummaryCamera = (TextView) v.findViewById(R.id.summary_camera);
        mCheckBoxCamera = (CheckBox) v.findViewById(R.id.checkbox_camera);
        mLayoutCamera.setClickable(true);
        // Pattern for the toggle rows: the row, not the check box, takes the click, flips the box
        // through changeSettingStatus, and then sends the new box state as "1" or "0". The
        // callbacks are empty, so the box keeps its new state whatever the server answers.
        mLayoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxCamera.isChecked())
                    changeSettingStatus(SET_TYPE_CAMERA, SET_STATUS_UNCHECKED);
                else
                    changeSettingStatus(SET_TYPE_CAMERA, SET_STATUS_CHECKED);
                mTestAPI.setCameraConfig(mCid, "camera", mCheckBoxCamera.isChecked() ? "1" : "0",
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        // The box itself ignores taps, so every change goes through the row handler above and is
        // sent to the server.
        mCheckBoxCamera.setClickable(false);
        mLayoutStatusLight = (LinearLayout) v.findViewById(R.id.layout_status_light);
        mCheckBoxStatusLight = (CheckBox) v.findViewById(R.id.checkbox_status_light);
        mLayoutStatusLight.setClickable(true);
        mLayoutStatusLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxStatusLight.isChecked())
                    changeSettingStatus(SET_TYPE_STATUS_LIGHT, SET_STATUS_UNCHECKED);
                else
                    changeSettingStatus(SET_TYPE_STATUS_LIGHT, SET_STATUS_CHECKED);
                mTestAPI.setCameraConfig(mCid, "led", mCheckBoxStatusLight.isChecked() ? "1" : "0",
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mCheckBoxStatusLight.setClickable(false);
        mLayoutHD = (LinearLayout) v.findViewById(R.id.layout_HD);
        mCheckBoxHD = (CheckBox) v.findViewById(R.id.checkbox_HD);
        mLayoutHD.setClickable(true);
        mLayoutHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxHD.isChecked())
                    changeSettingStatus(SET_TYPE_HD, SET_STATUS_UNCHECKED);
                else
                    changeSettingStatus(SET_TYPE_HD, SET_STATUS_CHECKED);

                // HD is sent with setCameraConfigJSON and the hd key, whereas the camera and led
                // rows use setCameraConfig.
                mTestAPI.setCameraConfigJSON(mCid, "hd", mCheckBoxHD.isChecked() ? "1" : "0" ,
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mCheckBoxHD.setClickable(false);
        mLayoutImageQuality = (LinearLayout) v.findViewById(R.id.layout_image_quality);
        mTitleImageQuality = (TextView) v.findViewById(R.id.title_image_quality);
        mImageImageQuality = (ImageView) v.findViewById(R.id.image_image_quality);
        mSummaryImageQuality = (TextView) v.findViewById(R.id.summary_image_quality);
        mLayoutImageQuality.setClickable(true);
        // Opens a three-choice dialog preselected from mImageQuality. OK stores the choice and
        // sends it as img_quality.
        mLayoutImageQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.Setting_ImageQuality);
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(dialogBuilder.getContext());
                View dialogView = layoutInflaterAndroid.inflate(R.layout.select_image_quality_dialog, null);
                dialogBuilder.setView(dialogView);
                RadioButton low = (RadioButton) dialogView.findViewById(R.id.imgquality_selection_low);
                RadioButton normal = (RadioButton) dialogView.findViewById(R.id.imgquality_selection_normal);
                RadioButton high = (RadioButton) dialogView.findViewById(R.id.imgquality_selection_high);
                // A value outside 0 to 2 leaves all three buttons unchecked.
                switch (mImageQuality) {
                    case IMAGE_QUALITY_LOW:
                        low.setChecked(true);
                        break;
                    case IMAGE_QUALITY_NORMAL:
                        normal.setChecked(true);
                        break;
                    case IMAGE_QUALITY_HIGH:
                        high.setChecked(true);
                        break;
                }
                dialogBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // If no button is checked, mImageQuality and the summary keep their values
                        // and the old number is sent again.
                        if (low.isChecked()) {
                            mSummaryImageQuality.setText(getString(R.string.Sensitivity_Low));
                            mImageQuality = IMAGE_QUALITY_LOW;
                        } else if (normal.isChecked()) {
                            mSummaryImageQuality.setText(getString(R.string.Sensitivity_Normal));
                            mImageQuality = IMAGE_QUALITY_NORMAL;
                        } else if (high.isChecked()) {
                            mSummaryImageQuality.setText(getString(R.string.Sensitivity_High));
                            mImageQuality = IMAGE_QUALITY_HIGH;
                        }
                        mTestAPI.setCameraConfig(mCid, "img_quality", Integer.toString(mImageQuality),
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                    }
                                    @Override
                                    public void onFail() {
                                    }
                                });
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });

        mImageNightVision = (ImageView) v.findViewById(R.id.image_night_vision);
        mLayoutNightVision = (LinearLayout) v.findViewById(R.id.layout_night_vision);
        mSummaryNightVision = (TextView) v.findViewById(R.id.summary_night_vision);
        mLayoutNightVision.setClickable(true);
        // Night vision dialog: the three choices map to two server flags, auto_night_vision and,
        // for On and Off only, night_vision.
        mLayoutNightVision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.Settings_NightVision);
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(dialogBuilder.getContext());
                View dialogView = layoutInflaterAndroid.inflate(R.layout.select_night_vision_dialog, null);
                dialogBuilder.setView(dialogView);
                RadioButton auto = (RadioButton) dialogView.findViewById(R.id.nightvision_selection_auto);
                RadioButton on = (RadioButton) dialogView.findViewById(R.id.nightvision_selection_on);
                RadioButton off = (RadioButton) dialogView.findViewById(R.id.nightvision_selection_off);
                switch (mNightVisionState) {
                    case NIGHT_VISION_STATUS_AUTO:
                        auto.setChecked(true);
                        break;
                    case NIGHT_VISION_STATUS_ON:
                        on.setChecked(true);
                        break;
                    case NIGHT_VISION_STATUS_OFF:
                        off.setChecked(true);
                        break;
                }
                dialogBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trace: Auto sends only auto_night_vision 1. On sends auto_night_vision 0
                        // and then night_vision 1. Off sends auto_night_vision 0 and then
                        // night_vision 0.
                        String night_vision = "0";
                        String night_mode = null;
                        if (auto.isChecked()) {
                            mSummaryNightVision.setText(getString(R.string.Settings_Auto));
                            mNightVisionState = NIGHT_VISION_STATUS_AUTO;
                            night_vision = "1";
                        } else if (on.isChecked()) {
                            mSummaryNightVision.setText(getString(R.string.Settings_On));
                            mNightVisionState = NIGHT_VISION_STATUS_ON;
                            night_mode = "1";
                        } else if (off.isChecked()) {
                            mSummaryNightVision.setText(getString(R.string.Settings_Off));
                            mNightVisionState = NIGHT_VISION_STATUS_OFF;
                            night_mode = "0";
                        } else {
                            // With no button checked, auto is sent as 1 while the summary and
                            // mNightVisionState stay as they were.
                            night_vision = "1";
                        }
                        mTestAPI.setCameraConfig(mCid, "auto_night_vision", night_vision,
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                    }
                                    @Override
                                    public void onFail() {
                                    }
                                });
                        // night_mode stays null for Auto, so the night_vision key is sent only for
                        // On or Off.
                        if (night_mode != null) {
                            mTestAPI.setCameraConfig(mCid, "night_vision", night_mode,
                                    new TestAPI.TestAPICallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean result) {
                                        }
                                        @Override
                                        public void onFail() {
                                        }
                                    });
                        }
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });
        mImageFlickerReduction = (ImageView) v.findViewById(R.id.image_flicker_reduction);
        mLayoutFlickerReduction = (LinearLayout) v.findViewById(R.id.layout_flicker_reduction);
        mSummaryFlickerReduction = (TextView) v.findViewById(R.id.summary_flicker_reduction);
        mLayoutFlickerReduction.setClickable(true);
        // Flicker dialog with two choices, preselected from mFlickerReductionState.
        mLayoutFlickerReduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.Settings_FlickerReduction);
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(dialogBuilder.getContext());
                View dialogView = layoutInflaterAndroid.inflate(R.layout.select_flicker_reduction_dialog, null);
                dialogBuilder.setView(dialogView);
                RadioButton flicker50 = (RadioButton) dialogView.findViewById(R.id.flickerreduction_selection_50);
                RadioButton flicker60 = (RadioButton) dialogView.findViewById(R.id.flickerreduction_selection_60);
                switch (mFlickerReductionState) {
                    case FLICKER_REDUCTION_STATUS_50:
                        flicker50.setChecked(true);
                        break;
                    case FLICKER_REDUCTION_STATUS_60:
                        flicker60.setChecked(true);
                        break;
                }
                dialogBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Starts at "1" (60), so only choosing 50 changes it to "0". With neither
                        // button checked, "1" is sent and the state is unchanged.
                        String f = "1";
                        if (flicker50.isChecked()) {
                            mSummaryFlickerReduction.setText(getString(R.string.Settings_FlickerReduction_50));
                            mFlickerReductionState = FLICKER_REDUCTION_STATUS_50;
                            f = "0";
                        } else if (flicker60.isChecked()) {
                            mSummaryFlickerReduction.setText(getString(R.string.Settings_FlickerReduction_60));
                            mFlickerReductionState = FLICKER_REDUCTION_STATUS_60;
                        }
                        mTestAPI.setCameraConfigJSON(mCid, "img_pwrfreq", f,
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                    }
                                    @Override
                                    public void onFail() {
                                    }
                                });
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });
        mLayoutVideoRotation = (LinearLayout) v.findViewById(R.id.layout_video_rotation);
        mCheckBoxVideoRotation = (CheckBox) v.findViewById(R.id.checkbox_video_rotation);
        mLayoutVideoRotation.setClickable(true);
        mLayoutVideoRotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxVideoRotation.isChecked())
                    changeSettingStatus(SET_TYPE_VIDEO_ROTATION, SET_STATUS_UNCHECKED);
                else
                    changeSettingStatus(SET_TYPE_VIDEO_ROTATION, SET_STATUS_CHECKED);
                mTestAPI.setCameraConfig(mCid, "img_rotate", mCheckBoxVideoRotation.isChecked() ? "1" : "0" ,
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mCheckBoxVideoRotation.setClickable(false);
        mLayoutAlerts = (LinearLayout) v.findViewById(R.id.layout_alerts);
        mCheckBoxAlerts = (CheckBox) v.findViewById(R.id.checkbox_alerts);
        mLayoutAlerts.setClickable(true);
        // Master alert switch: the box flips at once, but the dependent rows change only when the
        // server completes the request.
        mLayoutAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxAlerts.isChecked())
                    changeSettingStatus(SET_TYPE_ALERTS, SET_STATUS_UNCHECKED);
                else
                    changeSettingStatus(SET_TYPE_ALERTS, SET_STATUS_CHECKED);

                mTestAPI.setCameraConfigJSON(mCid, "camera_alert_on", mCheckBoxAlerts.isChecked() ? "1" : "0",
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                // On completion, the dependent rows are redrawn from the box
                                // state, the camera model, and the cached config's ad and vmd.
                                if (mCheckBoxAlerts.isChecked()) {
                                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_ENABLE);
                                    changeSettingStatus(SET_TYPE_ALERT_SENDING, SET_STATUS_ENABLE);
                                    changeSettingStatus(SET_TYPE_ALERT_EMAIL, SET_STATUS_ENABLE);
                                    if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                                            mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO)
                                        changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_ENABLE);
                                    else
                                        changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_INVISIABLE);
                                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_ENABLE);
                                    // The set-schedule row follows the schedule box, as in the
                                    // config load.
                                    if (mCheckBoxAlertsSchedule.isChecked())
                                        changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_ENABLE);
                                    else
                                        changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                                    // Enables the sleep box, then checks it from the cached
                                    // config: ad or vmd equal to 2 checks the box and enables its
                                    // detail row.
                                    changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_ENABLE);
                                    if (mCameraSettingResult.getAd() == 2 || mCameraSettingResult.getVmd() == 2) {
                                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_CHECKED);
                                        changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_ENABLE);
                                    } else {
                                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_UNCHECKED);
                                        changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_DISABLE);
                                    }
                                } else {
                                    // Turning alerts off disables every dependent row. The Sense
                                    // siren row is disabled, and other models keep theirs hidden.
                                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_DISABLE);
                                    changeSettingStatus(SET_TYPE_ALERT_SENDING, SET_STATUS_DISABLE);
                                    changeSettingStatus(SET_TYPE_ALERT_EMAIL, SET_STATUS_DISABLE);
                                    if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                                            mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO)
                                        changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_DISABLE);
                                    else
                                        changeSettingStatus(SET_TYPE_SIREN_SOUNDING, SET_STATUS_INVISIABLE);
                                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                                    changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                                    // Ring models keep the sleep row hidden; other models disable
                                    // it.
                                    if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                                            mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO)
                                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_INVISIABLE);
                                    else
                                        changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_DISABLE);
                                    changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_DISABLE);
                                }
                            }

                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mCheckBoxAlerts.setClickable(false);
        mLayoutAlertsNotification = (LinearLayout) v.findViewById(R.id.layout_alert_notification);
        mTitleAlertsNotification = (TextView) v.findViewById(R.id.title_alert_notification);
        mSummaryAlertsNotification = (TextView) v.findViewById(R.id.summary_alert_notification);
        mCheckBoxAlertsNotification = (CheckBox) v.findViewById(R.id.checkbox_alert_notification);
        mLayoutAlertsNotification.setClickable(true);
        mLayoutAlertsNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notification row: the box and summary text change together, then alert_on is
                // sent. The master switch uses a different key, camera_alert_on.
                if (mCheckBoxAlertsNotification.isChecked()) {
                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_UNCHECKED);
                    mSummaryAlertsNotification.setText(R.string.Settings_AlertsNotificationOff);
                } else {
                    changeSettingStatus(SET_TYPE_ALERTS_NOTIFICATION, SET_STATUS_CHECKED);
                    mSummaryAlertsNotification.setText(R.string.Settings_AlertsNotificationOn);
                }
                mTestAPI.setCameraConfig(mCid, "alert_on", mCheckBoxAlertsNotification.isChecked() ? "1" : "0",
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mCheckBoxAlertsNotification.setClickable(false);
        mImageAlertSending = (ImageView) v.findViewById(R.id.image_alert_sending);
        mLayoutAlertSending = (LinearLayout) v.findViewById(R.id.layout_alert_sending);
        mTitleAlertSending = (TextView) v.findViewById(R.id.title_alert_sending);
        mLayoutAlertSending.setClickable(true);
        mLayoutAlertSending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pad or phone alert screen, chosen by mIsPad.
                Intent intent = new Intent(getActivity(), mIsPad ? PadSetAlertActivity.class : SetAlertActivity.class);
                // All these values come from the last loaded config, so the alert screen opens
                // with the server's current settings.
                intent.putExtra("vmd_email", mCameraSettingResult.isVmd_email());
                intent.putExtra("ad_email", mCameraSettingResult.isAd_email());
                intent.putExtra("offline", mCameraSettingResult.isOffline());
                intent.putExtra("vmd_sen", mCameraSettingResult.isVmd_sen());
                intent.putExtra("ad_sen", mCameraSettingResult.isAd_sen());
                intent.putExtra("power_email", mCameraSettingResult.isAlertEventLowBattery());
                intent.putExtra("cover_email", mCameraSettingResult.isAlertEventCoverRemoved());
                intent.putExtra("sdcard_email", mCameraSettingResult.isAlertEventSdcardFailure());
                intent.putExtra("knock_email", mCameraSettingResult.isAlertEventDoorBell());
                intent.putExtra("range", mCameraSettingResult.getAlertLowBatteryAlertValue());
                intent.putExtra("vmd_mask", mCameraSettingResult.getVmdMask());
                intent.putExtra("vmd_mask_config", mCameraSettingResult.getVmdMaskConfig());
                intent.putExtra("cid", mCid);
                intent.putExtra("uid", mUid);
                intent.putExtra("sn", mSN);
                intent.putExtra("imageurl", mImgUrl);
                intent.putExtra("version", mCameraSettingResult.getVersion());
                // The threshold, delay and sensor alert extras are added only for Sense models.
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                    intent.putExtra("vmd_thres", mCameraSettingResult.getVmdThres());
                    intent.putExtra("vmd_delay", mCameraSettingResult.getVmdDelay());
                    intent.putExtra("temperature_event", mCameraSettingResult.isAlertEventTemperature());
                    intent.putExtra("humidity_event", mCameraSettingResult.isAlertEventHumidity());
                    intent.putExtra("illumination_event", mCameraSettingResult.isAlertEventIllumination());
                    intent.putExtra("temperature_unit", mCameraSettingResult.isAlertTemperatureUnitCelsius());
                    intent.putExtra("temperature_lower", mCameraSettingResult.getAlertTemperatureLowerValue());
                    intent.putExtra("temperature_higher", mCameraSettingResult.getAlertTemperatureHigherValue());
                    intent.putExtra("humidity_lower", mCameraSettingResult.getAlertHumidityLowerValue());
                    intent.putExtra("humidity_higher", mCameraSettingResult.getAlertHumidityHigherValue());
                    intent.putExtra("illumination_lower", mCameraSettingResult.getAlertIlluminationLowerValue());
                    intent.putExtra("illumination_higher", mCameraSettingResult.getAlertIlluminationHigherValue());
                }
                startActivity(intent);
            }
        });
        mImageAlertEmail = (ImageView) v.findViewById(R.id.image_alert_email);
        mLayoutAlertEmail = (LinearLayout) v.findViewById(R.id.layout_alert_email);
        mTitleAlertEmail = (TextView) v.findViewById(R.id.title_alert_email);
        mLayoutAlertEmail.setClickable(true);
        mLayoutAlertEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email screen receives only cid, uid and sn.
                Intent intent = new Intent(getActivity(), mIsPad ? SetAlertEmailActivity.class : com.zendelix.phone.SetAlertEmailActivity.class);
                intent.putExtra("cid", mCid);
                intent.putExtra("uid", mUid);
                intent.putExtra("sn", mSN);
                startActivity(intent);
            }
        });
        mImageSirenSounding = (ImageView) v.findViewById(R.id.image_siren_sounding);
        mLayoutSirenSounding = (LinearLayout) v.findViewById(R.id.layout_siren_sounding);
        mTitleSirenSounding = (TextView) v.findViewById(R.id.title_siren_sounding);
        mLayoutSirenSounding.setClickable(true);
        mLayoutSirenSounding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The siren screen gets the siren event flags, sustain time, volume and firmware
                // version from the loaded config.
                Intent intent = new Intent(getActivity(), mIsPad ? SetSirenActivity.class : com.zendelix.phone.SetSirenActivity.class);
                intent.putExtra("cid", mCid);
                intent.putExtra("uid", mUid);
                intent.putExtra("sn", mSN);
                intent.putExtra("motion_event", mCameraSettingResult.isSirenEventMotion());
                intent.putExtra("audio_event", mCameraSettingResult.isSirenEventAudio());
                intent.putExtra("temperature_event", mCameraSettingResult.isSirenEventTemperature());
                intent.putExtra("humidity_event", mCameraSettingResult.isSirenEventHumidity());
                intent.putExtra("illumination_event", mCameraSettingResult.isSirenEventIllumination());
                intent.putExtra("sustain_time", mCameraSettingResult.getSustainTime());
                intent.putExtra("volume", mCameraSettingResult.getSirenVolume());
                intent.putExtra("version", mCameraSettingResult.getVersion());
                startActivity(intent);
            }
        });
        mLayoutAlertsSchedule = (LinearLayout) v.findViewById(R.id.layout_alerts_schedule);
        mTitleAlertsSchedule = (TextView) v.findViewById(R.id.title_alerts_schedule);
        mCheckBoxAlertsSchedule = (CheckBox) v.findViewById(R.id.checkbox_alerts_schedule);
        mLayoutAlertsSchedule.setClickable(true);
        mLayoutAlertsSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alert schedule toggle: the set-schedule row follows the box, then alert_schedule
                // is sent with the new state.
                if (mCheckBoxAlertsSchedule.isChecked()) {
                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_DISABLE);
                } else {
                    changeSettingStatus(SET_TYPE_ALERTS_SCHEDULE, SET_STATUS_CHECKED);
                    changeSettingStatus(SET_TYPE_SET_ALERTS_SCHEDULE, SET_STATUS_ENABLE);
                }
                mTestAPI.setCameraConfig(mCid, "alert_schedule", mCheckBoxAlertsSchedule.isChecked() ? "1" : "0",
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }

                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mCheckBoxAlertsSchedule.setClickable(false);
        mImageSetAlertsSchedule = (ImageView) v.findViewById(R.id.image_set_alert_schedule);
        mLayoutSetAlertsSchedule = (LinearLayout) v.findViewById(R.id.layout_set_alert_schedule);
        mTitleSetAlertsSchedule = (TextView) v.findViewById(R.id.title_set_alert_schedule);
        mLayoutSetAlertsSchedule.setClickable(true);
        mLayoutSetAlertsSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), mIsPad ? SetScheduleActivity.class : com.zendelix.phone.SetScheduleActivity.class);
                // alerts set to true tells the schedule screen it is editing the alert schedule;
                // the camera schedule row sends false with the other list.
                intent.putExtra("alerts", true);
                intent.putParcelableArrayListExtra("map", mAlertData);
                intent.putExtra("schedule_on", mCheckBoxAlertsSchedule.isChecked());
                intent.putExtra("cid", mCid);
                startActivity(intent);
            }
        });
        mLayoutCameraSleep = (LinearLayout) v.findViewById(R.id.layout_camera_sleep);
        mTitleCameraSleep = (TextView) v.findViewById(R.id.title_camera_sleep);
        mCheckBoxCameraSleep = (CheckBox) v.findViewById(R.id.checkbox_camera_sleep);
        mLayoutCameraSleep.setClickable(true);
        // Sleep row: unchecking sends sleep 1 and stays on this screen, while checking opens the
        // wakeup screen with the current vmd and ad.
        mLayoutCameraSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxCameraSleep.isChecked()) {
                    changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_DISABLE);
                    mTestAPI.setCameraConfigJSON(mCid, "sleep", "1",
                            new TestAPI.TestAPICallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    // On true, the cached vmd and ad become 1, so neither equals
                                    // 2, and a later redraw from this object shows the box
                                    // unchecked. False is handled like a failure, which does
                                    // nothing.
                                    if (result) {
                                        mCameraSettingResult.setVmd(1);
                                        mCameraSettingResult.setAd(1);
                                    } else {
                                        onFail();
                                    }
                                }

                                @Override
                                public void onFail() {
                                }
                            });
                } else {
                    // Checking only changes the boxes locally. The wakeup screen started below
                    // receives the current values, and the next start reloads the config.
                    changeSettingStatus(SET_TYPE_CAMERA_SLEEP, SET_STATUS_CHECKED);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SLEEP, SET_STATUS_ENABLE);

                    Intent intent = new Intent(getActivity(), mIsPad ? SetWakeupActivity.class : com.zendelix.phone.SetWakeupActivity.class);
                    intent.putExtra("vmd", mCameraSettingResult.getVmd());
                    intent.putExtra("ad", mCameraSettingResult.getAd());
                    intent.putExtra("cid", mCid);
                    intent.putExtra("uid", mUid);

                    DBLog.d(TAG, "mResult.getVmd() " + mCameraSettingResult.getVmd() + " mResult.getAd() " + mCameraSettingResult.getAd() + " mCid " + mCid + " mUid " + mUid);
                    startActivity(intent);
                }
            }
        });
        mCheckBoxCameraSleep.setClickable(false);
        mImageSetCameraSleep = (ImageView) v.findViewById(R.id.image_set_camera_sleep);
        mLayoutSetCameraSleep = (LinearLayout) v.findViewById(R.id.layout_set_camera_sleep);
        mTitleSetCameraSleep = (TextView) v.findViewById(R.id.title_set_camera_sleep);
        mLayoutSetCameraSleep.setClickable(true);
        mLayoutSetCameraSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same intent as checking the sleep box, here for editing the wake-up settings.
                Intent intent = new Intent(getActivity(), mIsPad ? SetWakeupActivity.class : com.zendelix.phone.SetWakeupActivity.class);
                intent.putExtra("vmd", mCameraSettingResult.getVmd());
                intent.putExtra("ad", mCameraSettingResult.getAd());
                intent.putExtra("cid", mCid);
                intent.putExtra("uid", mUid);

                DBLog.d(TAG, "mResult.getVmd() " + mCameraSettingResult.getVmd() + " mResult.getAd() " + mCameraSettingResult.getAd() + " mCid " + mCid + " mUid " + mUid);
                startActivity(intent);
            }
        });
        mLayoutCameraSchedule = (LinearLayout) v.findViewById(R.id.layout_camera_schedule);
        mCheckBoxCameraSchedule = (CheckBox) v.findViewById(R.id.checkbox_camera_schedule);
        mLayoutCameraSchedule.setClickable(true);
        mLayoutCameraSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera schedule toggle: the set row follows the box, then schedule_on is sent.
                if (mCheckBoxCameraSchedule.isChecked()) {
                    changeSettingStatus(SET_TYPE_CAMERA_SCHEDULE, SET_STATUS_UNCHECKED);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SCHEDULE, SET_STATUS_DISABLE);
                } else {
                    changeSettingStatus(SET_TYPE_CAMERA_SCHEDULE, SET_STATUS_CHECKED);
                    changeSettingStatus(SET_TYPE_SET_CAMERA_SCHEDULE, SET_STATUS_ENABLE);
                }
                mTestAPI.setCameraConfig(mCid, "schedule_on", mCheckBoxCameraSchedule.isChecked() ? "1" : "0",
                        new TestAPI.TestAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                    }
                    @Override
                    public void onFail() {
                    }
                });
            }
        });
        mCheckBoxCameraSchedule.setClickable(false);
        mImageSetCameraSchedule = (ImageView) v.findViewById(R.id.image_set_camera_schedule);
        mLayoutSetCameraSchedule = (LinearLayout) v.findViewById(R.id.layout_set_camera_schedule);
        mTitleSetCameraSchedule = (TextView) v.findViewById(R.id.title_set_camera_schedule);
        mLayoutSetCameraSchedule.setClickable(true);
        mLayoutSetCameraSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), mIsPad ? SetScheduleActivity.class : com.zendelix.phone.SetScheduleActivity.class);
                // false marks this as the camera schedule, paired with mScheduleData.
                intent.putExtra("alerts", false);
                intent.putParcelableArrayListExtra("map", mScheduleData);
                intent.putExtra("schedule_on", mCheckBoxCameraSchedule.isChecked());
                intent.putExtra("cid", mCid);
                startActivity(intent);
            }
        });
        mLayoutCameraMicrophone = (LinearLayout) v.findViewById(R.id.layout_camera_microphone);
        mCheckBoxCameraMicrophone = (CheckBox) v.findViewById(R.id.checkbox_camera_microphone);
        mLayoutCameraMicrophone.setClickable(true);
        mLayoutCameraMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Microphone toggle: off sets the bar to 0 and sends level 0, on sets it to 3 and
                // sends 3. Level 0 is also what the config load reads as off.
                if (mCheckBoxCameraMicrophone.isChecked()) {
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE, SET_STATUS_UNCHECKED);
                    mSeekBarCameraMicrophone.setProgress(0);
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE_SEEKBAR, SET_STATUS_DISABLE);
                    mTestAPI.setCameraConfigJSON(mCid, "audio_mic_vl", "0",
                            new TestAPI.TestAPICallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                }
                                @Override
                                public void onFail() {
                                }
                            });
                } else {
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE, SET_STATUS_CHECKED);
                    mSeekBarCameraMicrophone.setProgress(3);
                    changeSettingStatus(SET_TYPE_CAMERA_MICROPHONE_SEEKBAR, SET_STATUS_ENABLE);
                    mTestAPI.setCameraConfigJSON(mCid, "audio_mic_vl", "3",
                            new TestAPI.TestAPICallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                }
                                @Override
                                public void onFail() {
                                }
                            });
                }
            }
        });
        mCheckBoxCameraMicrophone.setClickable(false);
        // Looked up after the microphone row's handler is set. The handler only uses it when
        // clicked, and by then this line has run.
        mSeekBarCameraMicrophone = (SeekBar) v.findViewById(R.id.seekbar_microphone);
        // Levels 0 to 5; the bar's value is sent as is.
        mSeekBarCameraMicrophone.setMax(5);
        mSeekBarCameraMicrophone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sends the level once, when the finger lifts, not on every change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTestAPI.setCameraConfig(mCid, "audio_mic_vl", Integer.toString(seekBar.getProgress()),
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mLayoutCameraSpeaker = (LinearLayout) v.findViewById(R.id.layout_camera_speaker);
        mTitleSetCameraSpeaker = (TextView) v.findViewById(R.id.title_camera_speaker);
        // Ring models label this bar as chime, and the key sent below follows the same model
        // check.
        if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
            mTitleSetCameraSpeaker.setText(R.string.Settings_CameraChime);
        }
        mSeekBarCameraSpeaker = (SeekBar) v.findViewById(R.id.seekbar_speaker);
        // Levels 0 to 5, as for the microphone.
        mSeekBarCameraSpeaker.setMax(5);
        mSeekBarCameraSpeaker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, a Ring Pro at 4 sends chime_vl "4", while other models send
                // audio_spk_vl.
                String key;
                if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING ||
                        mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_RING_PRO) {
                    key = "chime_vl";
                } else {
                    key = "audio_spk_vl";
                }
                mTestAPI.setCameraConfig(mCid, key, Integer.toString(seekBar.getProgress()),
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                            @Override
                            public void onFail() {
                            }
                        });
            }
        });
        mLayoutSetRingSound = (LinearLayout) v.findViewById(R.id.layout_ring_sound);
        mTitleSetRingSound = (TextView) v.findViewById(R.id.title_ring_sound);
        mSummarySetRingSound = (TextView) v.findViewById(R.id.summary_ring_sound);
        mImageSetRingSound = (ImageView) v.findViewById(R.id.image_ring_sound);
        mLayoutSetRingSound.setClickable(true);
        // Ring sound dialog, preselected from mRingSound; values outside 1 to 3 preselect nothing.
        mLayoutSetRingSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.Setting_Title_Ring);
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(dialogBuilder.getContext());
                View dialogView = layoutInflaterAndroid.inflate(R.layout.select_ring_sound_dialog, null);
                dialogBuilder.setView(dialogView);
                RadioButton doorbell = (RadioButton) dialogView.findViewById(R.id.ringsound_selection_1);
                RadioButton dogbarking = (RadioButton) dialogView.findViewById(R.id.ringsound_selection_2);
                RadioButton babycrying = (RadioButton) dialogView.findViewById(R.id.ringsound_selection_3);
                switch (mRingSound) {
                    case 1:
                        doorbell.setChecked(true);
                        break;
                    case 2:
                        dogbarking.setChecked(true);
                        break;
                    case 3:
                        babycrying.setChecked(true);
                        break;
                }
                dialogBuilder.setPositiveButton(getString(R.string.Dialog_Btn_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no button checked, the old mRingSound is sent again.
                        if (doorbell.isChecked()) {
                            mSummarySetRingSound.setText(getString(R.string.Setting_DoorBell_Sound));
                            mRingSound = 1;
                        } else if (dogbarking.isChecked()) {
                            mSummarySetRingSound.setText(getString(R.string.Setting_DogBarking_Sound));
                            mRingSound = 2;
                        } else if (babycrying.isChecked()) {
                            mSummarySetRingSound.setText(getString(R.string.Setting_BabyCrying_Sound));
                            mRingSound = 3;
                        }
                        mTestAPI.setCameraConfig(mCid, "ring", Integer.toString(mRingSound),
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                    }
                                    @Override
                                    public void onFail() {
                                    }
                                });
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        });
        mImageTimeZone = (ImageView) v.findViewById(R.id.image_time_zone);
        mLayoutTimeZone = (LinearLayout) v.findViewById(R.id.layout_time_zone);
        mSummaryTimeZone = (TextView) v.findViewById(R.id.summary_time_zone);
        mLayoutTimeZone.setClickable(true);
        mLayoutTimeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(getString(R.string.Settings_TimeZone));
                // Uses the arrays from the latest time-zone load; position id picks both the name
                // shown and the tid sent. For example, choosing the fourth row shows
                // mTimeZoneEntries[3] and sends mTimeZoneValues[3].
                dialogBuilder.setItems(mTimeZoneEntries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The summary updates right away; the request callbacks are empty.
                        mSummaryTimeZone.setText(mTimeZoneEntries[id]);
                        mTestAPI.setCameraConfig(mCid, "timezone", mTimeZoneValues[id],
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                    }
                                    @Override
                                    public void onFail() {
                                    }
                                });
                    }
                });
                dialogBuilder.show();
            }
        });
        mImageCloudRecordingPlan = (ImageView) v.findViewById(R.id.image_cloud_recording);
        mTitleCloudRecordingPlanTxt = (TextView) v.findViewById(R.id.title_cloud_recording_text);
        mLayoutCloudRecordingPlan = (LinearLayout) v.findViewById(R.id.layout_cloud_recording);
        mTitleCloudRecordingPlan = (TextView) v.findViewById(R.id.title_cloud_recording);
        mSummaryCloudRecordingPlan = (TextView) v.findViewById(R.id.summary_cloud_recording);
        mLayoutCloudRecordingPlan.setClickable(true);
        mLayoutCloudRecordingPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan screen gets only the cid.
                Intent intent = new Intent(getActivity(), NVRPlanActivity.class);
                intent.putExtra("cid", mCid);
                startActivity(intent);
            }
        });
        // Sense models have no cloud plan row and no heading for it.
        if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
            mLayoutCloudRecordingPlan.setVisibility(View.GONE);
            mTitleCloudRecordingPlanTxt.setVisibility(View.GONE);
        }

        // The config load sets this row's text and click handler.
        mTitleSdcardTxt = (TextView) v.findViewById(R.id.title_sdcard_text);
        mSdcardLayout = (LinearLayout) v.findViewById(R.id.layout_sdcard_info);
        mTitleSdcardInfo = (TextView) v.findViewById(R.id.title_sdcard_info);
    }

    /**
     * Opens the format dialog only for a new (0) or failed (-1) card. Each of its three buttons
     * sends one request and closes the dialog when that request answers, whether it succeeds or
     * fails.
     */
    public void sdcardFormatAlert(){
        // Returns for a size, -2 or -3, because the listener added for 0 or -1 stays on the row
        // after later loads.
        if(mSdcardInfo > 0 ||  mSdcardInfo == -2 || mSdcardInfo == -3){
            return;
        }
        // 0 and -1 pick the message; any other value that was not returned above leaves it null.
        String dialog_title = null;
        if(mSdcardInfo == 0){
            dialog_title = getString(R.string.Sdcard_format_dialog_title);
        }else if(mSdcardInfo == -1){
            dialog_title = getString(R.string.Sdcard_Fail_dialog_title);
        }

        mSdcardFormatDialog = new AlertDialog.Builder(getActivity()).create();
        mSdcardFormatDialog.setMessage(dialog_title);
        mSdcardFormatDialog.setCanceledOnTouchOutside(false);

        // OK sends format_sd 1. On success a plain notice about formatting follows; on failure the
        // dialog just closes.
        mSdcardFormatDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Btn_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mTestAPI.setCameraConfigJSON(mCid, "format_sd", "1",
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                        if (mSdcardFormatDialog.isShowing()) {
                                            mSdcardFormatDialog.dismiss();
                                        }
                                        // A separate notice with only an OK button; it is not
                                        // stored in a field.
                                        AlertDialog d = new AlertDialog.Builder(getActivity()).create();
                                        d.setMessage(getString(R.string.Sdcard_Formatting_dialog_title));
                                        d.setCanceledOnTouchOutside(false);
                                        d.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Btn_Ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        d.show();
                                    }

                                    @Override
                                    public void onFail() {
                                        if (mSdcardFormatDialog.isShowing()) {
                                            mSdcardFormatDialog.dismiss();
                                        }
                                    }
                                });
                    }
                });

        // Cancel sends setSdcardRemindOff with "0" and the neutral button sends "1"; both close
        // the dialog whatever the answer.
        mSdcardFormatDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.add_cam26_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mTestAPI.setSdcardRemindOff(mUid, mCid, "0",
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                        if (mSdcardFormatDialog.isShowing()) {
                                            mSdcardFormatDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        if (mSdcardFormatDialog.isShowing()) {
                                            mSdcardFormatDialog.dismiss();
                                        }
                                    }
                                });
                    }
                });

        mSdcardFormatDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.Common_Remind_Me_Later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mTestAPI.setSdcardRemindOff(mUid, mCid, "1",
                                new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean result) {
                                        if (mSdcardFormatDialog.isShowing()) {
                                            mSdcardFormatDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        if (mSdcardFormatDialog.isShowing()) {
                                            mSdcardFormatDialog.dismiss();
                                        }
                                    }
                                });

                    }
                });

        mSdcardFormatDialog.show();

    }

    /**
     * Maps a row and a requested state to view changes. Enable and disable change clickability and
     * colors, plus the check box's enabled flag where the row has one. Check and uncheck set the
     * box, and invisible hides the row with GONE.
     */
    void changeSettingStatus(int type, int status) {
        switch (type) {
            case SET_TYPE_CAMERA_SN:
                break;
            case SET_TYPE_CAMERA_FW:
                // Only the arrow image and clickability change; the version text stays.
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutCameraFW.setClickable(true);
                        mImageCameraFW.setVisibility(View.VISIBLE);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutCameraFW.setClickable(false);
                        mImageCameraFW.setVisibility(View.INVISIBLE);
                        break;
                }
                break;
            case SET_TYPE_CAMERA:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxCamera.setChecked(true);
                        mSummaryCamera.setText(getString(R.string.Settings_On));
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxCamera.setChecked(false);
                        mSummaryCamera.setText(getString(R.string.Settings_Off));
                        break;
                }
                break;
            case SET_TYPE_STATUS_LIGHT:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxStatusLight.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxStatusLight.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_HD:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxHD.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxHD.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_IMAGE_QUALITY:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutImageQuality.setClickable(true);
                        mTitleImageQuality.setTextColor(Color.BLACK);
                        mSummaryImageQuality.setTextColor(mColorSummaryEnabled);
                        mImageImageQuality.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutImageQuality.setClickable(false);
                        mTitleImageQuality.setTextColor(mColorDisable);
                        mSummaryImageQuality.setTextColor(mColorDisable);
                        mImageImageQuality.setEnabled(false);
                        break;
                    // Hides only the row layout; the views inside it keep their state.
                    case SET_STATUS_INVISIABLE:
                        mLayoutImageQuality.setVisibility(View.GONE);
                        break;
                }
                break;
            // The night vision and flicker rows are always clickable; the config load and the
            // dialogs set their text directly.
            case SET_TYPE_NIGHT_VISION:
                break;
            case SET_TYPE_FLICKER_REDUCTION:
                break;
            case SET_TYPE_VIDEO_ROTATION:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxVideoRotation.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxVideoRotation.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_ALERTS:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxAlerts.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxAlerts.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_ALERTS_NOTIFICATION:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutAlertsNotification.setClickable(true);
                        mTitleAlertsNotification.setTextColor(Color.BLACK);
                        mSummaryAlertsNotification.setTextColor(mColorSummaryEnabled);
                        mCheckBoxAlertsNotification.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutAlertsNotification.setClickable(false);
                        mTitleAlertsNotification.setTextColor(mColorDisable);
                        mSummaryAlertsNotification.setTextColor(mColorDisable);
                        mCheckBoxAlertsNotification.setEnabled(false);
                        break;
                    // For this row, check and uncheck also set the On or Off summary text.
                    case SET_STATUS_CHECKED:
                        mCheckBoxAlertsNotification.setChecked(true);
                        mSummaryAlertsNotification.setText(getString(R.string.Settings_AlertsNotificationOn));
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxAlertsNotification.setChecked(false);
                        mSummaryAlertsNotification.setText(getString(R.string.Settings_AlertsNotificationOff));
                        break;
                }
                break;
            case SET_TYPE_ALERT_SENDING:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutAlertSending.setClickable(true);
                        mTitleAlertSending.setTextColor(Color.BLACK);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutAlertSending.setClickable(false);
                        mTitleAlertSending.setTextColor(mColorDisable);
                        break;
                }
                break;
            case SET_TYPE_ALERT_EMAIL:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutAlertEmail.setClickable(true);
                        mTitleAlertEmail.setTextColor(Color.BLACK);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutAlertEmail.setClickable(false);
                        mTitleAlertEmail.setTextColor(mColorDisable);
                        break;
                }
                break;
            case SET_TYPE_SIREN_SOUNDING:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutSirenSounding.setClickable(true);
                        mTitleSirenSounding.setTextColor(Color.BLACK);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutSirenSounding.setClickable(false);
                        mTitleSirenSounding.setTextColor(mColorDisable);
                        break;
                    case SET_STATUS_INVISIABLE:
                        mLayoutSirenSounding.setVisibility(View.GONE);
                        break;
                }
                break;
            case SET_TYPE_ALERTS_SCHEDULE:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutAlertsSchedule.setClickable(true);
                        mTitleAlertsSchedule.setTextColor(Color.BLACK);
                        mCheckBoxAlertsSchedule.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutAlertsSchedule.setClickable(false);
                        mTitleAlertsSchedule.setTextColor(mColorDisable);
                        mCheckBoxAlertsSchedule.setEnabled(false);
                        break;
                    case SET_STATUS_CHECKED:
                        mCheckBoxAlertsSchedule.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxAlertsSchedule.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_SET_ALERTS_SCHEDULE:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutSetAlertsSchedule.setClickable(true);
                        mTitleSetAlertsSchedule.setTextColor(Color.BLACK);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutSetAlertsSchedule.setClickable(false);
                        mTitleSetAlertsSchedule.setTextColor(mColorDisable);
                        break;
                }
                break;
            case SET_TYPE_CAMERA_SLEEP:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutCameraSleep.setClickable(true);
                        mTitleCameraSleep.setTextColor(Color.BLACK);
                        mCheckBoxCameraSleep.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutCameraSleep.setClickable(false);
                        mTitleCameraSleep.setTextColor(mColorDisable);
                        mCheckBoxCameraSleep.setEnabled(false);
                        break;
                    case SET_STATUS_CHECKED:
                        mCheckBoxCameraSleep.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxCameraSleep.setChecked(false);
                        break;
                    // Hides the sleep row and its detail row together; used for Ring models.
                    case SET_STATUS_INVISIABLE:
                        mLayoutCameraSleep.setVisibility(View.GONE);
                        mLayoutSetCameraSleep.setVisibility(View.GONE);
                        break;
                }
                break;
            case SET_TYPE_SET_CAMERA_SLEEP:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutSetCameraSleep.setClickable(true);
                        mTitleSetCameraSleep.setTextColor(Color.BLACK);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutSetCameraSleep.setClickable(false);
                        mTitleSetCameraSleep.setTextColor(mColorDisable);
                        break;
                }
                break;
            case SET_TYPE_CAMERA_SCHEDULE:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxCameraSchedule.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxCameraSchedule.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_SET_CAMERA_SCHEDULE:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutSetCameraSchedule.setClickable(true);
                        mTitleSetCameraSchedule.setTextColor(Color.BLACK);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutSetCameraSchedule.setClickable(false);
                        mTitleSetCameraSchedule.setTextColor(mColorDisable);
                        break;
                }
                break;
            case SET_TYPE_CAMERA_MICROPHONE:
                switch (status) {
                    case SET_STATUS_CHECKED:
                        mCheckBoxCameraMicrophone.setChecked(true);
                        break;
                    case SET_STATUS_UNCHECKED:
                        mCheckBoxCameraMicrophone.setChecked(false);
                        break;
                }
                break;
            case SET_TYPE_CAMERA_MICROPHONE_SEEKBAR:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mSeekBarCameraMicrophone.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mSeekBarCameraMicrophone.setEnabled(false);
                        break;
                }
                break;
            case SET_TYPE_CAMERA_SPEAKER_SEEKBAR:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mTitleSetCameraSpeaker.setTextColor(Color.BLACK);
                        mSeekBarCameraSpeaker.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mTitleSetCameraSpeaker.setTextColor(mColorDisable);
                        mSeekBarCameraSpeaker.setEnabled(false);
                        break;
                    // Hides both the row and the bar, which are separate views.
                    case SET_STATUS_INVISIABLE:
                        mLayoutCameraSpeaker.setVisibility(View.GONE);
                        mSeekBarCameraSpeaker.setVisibility(View.GONE);
                        break;
                }
                break;
            case SET_TYPE_CAMERA_RING_SOUND:
                switch (status) {
                    case SET_STATUS_ENABLE:
                        mLayoutSetRingSound.setClickable(true);
                        mTitleSetRingSound.setTextColor(Color.BLACK);
                        mSummarySetRingSound.setTextColor(mColorSummaryEnabled);
                        mImageSetRingSound.setEnabled(true);
                        break;
                    case SET_STATUS_DISABLE:
                        mLayoutSetRingSound.setClickable(false);
                        mTitleSetRingSound.setTextColor(mColorDisable);
                        mSummarySetRingSound.setTextColor(mColorDisable);
                        mImageSetRingSound.setEnabled(false);
                        break;
                    case SET_STATUS_INVISIABLE:
                        mLayoutSetRingSound.setVisibility(View.GONE);
                        break;
                }
                break;
            // Time zone and cloud plan rows are never changed here.
            case SET_TYPE_TIME_ZONE:
                break;
            case SET_TYPE_CLOUD_RECORDING:
                break;
        }
    }

    // Polls the upgrade step every 15 s and fails when a step stays too long
    public void update_progress(int index) {
        // 30 * 500 = 15000 ms, one poll interval, counted as already spent in the starting step.
        // For example, starting at 0 and polling 0 again gives 30000, then 45000 and so on,
        // reaching 180000 after 11 polls.
        mUpdateTimer = 30 * 500;
        mUpdateStepNow = UPDATE_STEP_NOTHING;
        // Only the step starts 0, 33, 66 and 99 begin polling. For 100, the failure codes or any
        // other value, the method returns before touching the timer or the progress array.
        switch (index) {
            case UPDATE_STEP_99_TO_100:
                mUpdateStepNow = UPDATE_STEP_99_TO_100;
                break;
            case UPDATE_STEP_66_TO_99:
                mUpdateStepNow = UPDATE_STEP_66_TO_99;
                break;
            case UPDATE_STEP_33_TO_66:
                mUpdateStepNow = UPDATE_STEP_33_TO_66;
                break;
            case UPDATE_STEP_00_TO_33:
                mUpdateStepNow = UPDATE_STEP_00_TO_33;
                break;
            default:
                return;
        }
        // Stores the step for this camera so that a later getCameraSetting can resume the dialog.
        mGlobalApplication.setProgress(index, mCameraIndex);
        // Keeps the screen on while polling; every end of polling, success or failure, clears the
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A new Timer on each call. Its task runs on the Timer's own background thread, and the
        // first run comes 15 s after scheduling.
        mUpdateFirmwareTimer = new Timer();
        mUpdateFirmwareTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    DBLog.d("GoLiveFragment", "[update_progress] return_step" );
                    // Asks the server for the upgrade's current step; the JSON answer carries it
                    // as an integer under "progress".
                    mTestAPI.return_step(mUid, mCid, new TestAPI.TestAPICallback<JSONObject>() {
                        @Override
                        public void onComplete(JSONObject result) {
                            try {
                                DBLog.d("GoLiveFragment", "[update_progress] progress " + result.getInt("progress"));
                                switch (result.getInt("progress")) {
                                    // Done: stores 100, fills the bar, shows the leave message,
                                    // lets an outside touch close the dialog, clears
                                    // keep-screen-on and stops polling.
                                    case UPDATE_STEP_COMPLETE:
                                        mUpdateStepNow = UPDATE_STEP_COMPLETE;
                                        mGlobalApplication.setProgress(result.getInt("progress"), mCameraIndex);
                                        mUProgressDialog.setProgress(result.getInt("progress"));
                                        mUProgressDialog.setMessage(getString(R.string.Firmware_Touch_To_Leave));
                                        mUProgressDialog.setCanceledOnTouchOutside(true);
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        cancel();
                                        mUpdateFirmwareTimer.cancel();
                                        mUpdateFirmwareTimer.purge();
                                        break;
                                    case UPDATE_STEP_99_TO_100:
                                        // The same step as the last poll adds 15000 ms, while a
                                        // new step starts its count at 0. For example, moving from
                                        // 66 to 99 sets 0, and 20 more polls at 99 then reach
                                        // 300000 and time out.
                                        if (mUpdateStepNow == UPDATE_STEP_99_TO_100) {
                                            mUpdateTimer += 30 * 500;
                                        } else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_99_TO_100;
                                        }
                                        // Timeout: the upgrade dialog gets the timeout message and
                                        // onFail ends polling; the step is still stored and drawn
                                        // below.
                                        if (mUpdateTimer >= UPDATE_TIME_99_TO_100) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }
                                        mGlobalApplication.setProgress(result.getInt("progress"), mCameraIndex);
                                        mUProgressDialog.setProgress(result.getInt("progress"));
                                        break;
                                    case UPDATE_STEP_66_TO_99:
                                        // Same counting for the third step, with a 180000 ms
                                        // limit: 12 further polls at 66 after entering it.
                                        if (mUpdateStepNow == UPDATE_STEP_66_TO_99) {
                                            mUpdateTimer += 30 * 500;
                                        } else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_66_TO_99;
                                        }
                                        if (mUpdateTimer >= UPDATE_TIME_66_TO_99) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }
                                        mGlobalApplication.setProgress(result.getInt("progress"), mCameraIndex);
                                        mUProgressDialog.setProgress(result.getInt("progress"));
                                        break;
                                    case UPDATE_STEP_33_TO_66:
                                        // Second step, with a 300000 ms limit, i.e. 20 polls at 33
                                        // after entering it.
                                        if (mUpdateStepNow == UPDATE_STEP_33_TO_66) {
                                            mUpdateTimer += 30 * 500;
                                        } else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_33_TO_66;
                                        }
                                        if (mUpdateTimer >= UPDATE_TIME_33_TO_66) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }
                                        mGlobalApplication.setProgress(result.getInt("progress"), mCameraIndex);
                                        mUProgressDialog.setProgress(result.getInt("progress"));
                                        break;
                                    case UPDATE_STEP_00_TO_33:
                                        // First step, with a 180000 ms limit. Polling starts with
                                        // 15000 already counted, so 11 further polls at 0 reach
                                        // it.
                                        if (mUpdateStepNow == UPDATE_STEP_00_TO_33) {
                                            mUpdateTimer += 30 * 500;
                                        } else {
                                            mUpdateTimer = 0;
                                            mUpdateStepNow = UPDATE_STEP_00_TO_33;
                                        }
                                        if (mUpdateTimer >= UPDATE_TIME_00_TO_33) {
                                            mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Timeout));
                                            onFail();
                                        }
                                        mGlobalApplication.setProgress(result.getInt("progress"), mCameraIndex);
                                        mUProgressDialog.setProgress(result.getInt("progress"));
                                        break;
                                    // Server-reported failures skip the step count and go straight
                                    // to onFail with a matching message.
                                    case UPDATE_REQUEST_FAILED:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Update_Request_Failed));
                                        onFail();
                                        break;
                                    case UPDATE_FAILED:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Upgrade_Failed));
                                        onFail();
                                        break;
                                    // Any other value, e.g. -100, is treated as an upgrade
                                    // failure.
                                    default:
                                        mFirmwareUpgradeDialog.setMessage(getString(R.string.Firmware_Upgrade_Failed));
                                        onFail();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Common end for failures: closes the progress dialog, clears
                        // keep-screen-on, shows the upgrade dialog with whatever message was set,
                        // and stops the timer. When the firmware row built that dialog, its
                        // Upgrade Now button can start a new attempt.
                        @Override
                        public void onFail() {
                            DBLog.d("GoLiveFragment", "[update_progress] onfail " );
                            if(mUProgressDialog.isShowing()){
                                mUProgressDialog.dismiss();
                            }
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            mFirmwareUpgradeDialog.show();
                            cancel();
                            mUpdateFirmwareTimer.cancel();
                            mUpdateFirmwareTimer.purge();
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        // First poll after 15 s and then every 15 s, matching the 15000 ms added per poll.
        mUpdateFirmwareTimer.schedule(mUpdateFirmwareTimerTask, 15000L, 15000L);
    }

    /**
     * Prefills the current name, sends the edited text on OK, and updates the summary only when
     * the request completes; Cancel sends nothing.
     */
    private void showEditNameDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle( getString(R.string.Settings_EditCameraName));
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(dialogBuilder.getContext());
        View dialogView = layoutInflaterAndroid.inflate(R.layout.edit_name_dialog, null);
        dialogBuilder.setView(dialogView);
        final EditText emailText = (EditText) dialogView.findViewById(R.id.edittext);
        emailText.setText(mSummaryCameraName.getText().toString());

        dialogBuilder.setPositiveButton(getString(R.string.Make_Film_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is read when OK is tapped and again on completion; the dialog closes
                // right after sending.
                mTestAPI.editCameraName(mUid, mCid, emailText.getText().toString(),
                        new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                DBLog.d(TAG, "[editCameraName] - onComplete");
                                // The displayed name changes only on completion; on failure it
                                // keeps the old name.
                                mSummaryCameraName.setText(emailText.getText().toString());
                            }

                            @Override
                            public void onFail() {
                                DBLog.d(TAG, "[editCameraName] - OnFail");
                            }
                        });

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.Make_Film_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }
}
