/*
 * Holds one camera's identity, status and settings as plain fields that Android can pass between
 * components as a Parcelable and that callers can copy with clone. The no-argument constructor
 * sets every int field to COMMON_UNINITIALIZE (-100) and every string to null. Most setters check
 * their argument against the class's own constants or ranges, store it only when valid, and return
 * RETURN_SUCCEED or RETURN_ILLEGAL_PARAMETER instead of throwing. Most getters re-check the stored
 * value and report COMMON_UNINITIALIZE when it falls outside the allowed set, so an unset value
 * and an out-of-range one read back alike. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order.
 */
package com.zendelix.shared.custom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Implementing Cloneable is what lets clone call Object.clone; without it super.clone would throw
 * CloneNotSupportedException.
 */
@SuppressWarnings("unused")
public class SpotCamData implements Parcelable, Cloneable {

	/*
		Error Code
	*/
	 /* return success */
    public final static int RETURN_SUCCEED = 0;
	/* uninitialized addition status */
	public final static int COMMON_UNINITIALIZE = -100;
	/**
	 * Same value as COMMON_UNINITIALIZE (-100). The getters here return COMMON_UNINITIALIZE, so a
	 * caller comparing against either constant gets the same result.
	 */
	public final static int RETURN_UNINITIALIZE = -100;
	/*
		Illegal parameter
	*/
	public final static int RETURN_ILLEGAL_PARAMETER = -200;
	
	/**
	 * isCameraOwner returns these two. Their values 1 and 2 equal COMMON_ENABLE and COMMON_DISABLE
	 * and cannot collide with the negative codes -100 and -200.
	 */
	public final static int RETURN_TRUE = 1;
	public final static int RETURN_FALSE = 2;
	
	/* 
		Camera type
	*/
	public final static int CAMERA_TYPE_HD = 0;
	/**
	 * setCameraType accepts exactly the five values 0 to 4 defined in this group; any other number
	 * is rejected.
	 */
	public final static int CAMERA_TYPE_HD_PRO = 1;
	public final static int CAMERA_TYPE_HD_EVA = 2;
	public final static int CAMERA_TYPE_SENSE = 3;
	public final static int CAMERA_TYPE_SENSE_PRO = 4;
	

	/*
		Camera status
	*/
	
	public final static int CAMERA_STATUS_ONLINE = 1;
	/**
	 * Together with CAMERA_STATUS_TURN_OFF (0), these give setCameraStatus its four accepted
	 * values 0 to 3, all distinct from the -100 marker.
	 */
	public final static int CAMERA_STATUS_OFFLINE = 2;
	public final static int CAMERA_STATUS_SLEEP = 3;
	public final static int CAMERA_STATUS_TURN_OFF = 0;
	/*
		Common
	*/
	
	public final static int COMMON_ENABLE = 1;
	/**
	 * Two-state flags throughout the class use 1 for on and 2 for off, so 0 and -100 both fall
	 * outside the accepted set of a flag setter.
	 */
	public final static int COMMON_DISABLE = 2;

	
	/**
	 * setAlertSendingTemperature stores one of these, and the value selects which range the
	 * temperature getters check the bounds against.
	 */
	public final static int TEMPERATURE_UNIT_C = 1;
	public final static int TEMPERATURE_UNIT_F = 2;
	/*
		Cloud plan
	*/
	
	public final static int CLOUD_PLAN_LIVE = 0;
	/**
	 * setCloudPlan accepts exactly 0, 1, 3, 7 and 30. A value between them, such as 2 or 14, is
	 * rejected.
	 */
	public final static int CLOUD_PLAN_1 = 1;
	public final static int CLOUD_PLAN_3 = 3;
	public final static int CLOUD_PLAN_7 = 7;
	public final static int CLOUD_PLAN_30 = 30;
	
	/*
		Night vision
	*/
	
	public final static int NIGHT_VISION_DISABLE = 0;
	/**
	 * Night vision has its own 0-based encoding, unlike the 1/2 flags. A flag setter would reject
	 * NIGHT_VISION_DISABLE (0), and COMMON_DISABLE (2) means NIGHT_VISION_AUTO here.
	 */
	public final static int NIGHT_VISION_ENABLE = 1;
	public final static int NIGHT_VISION_AUTO = 2;
	
	/**
	 * setFlickerReductionMode accepts only these two values, 0 and 1, and its getter maps any
	 * other stored value to COMMON_UNINITIALIZE.
	 */
	public final static int FLICKER_REDUCTION_50_HZ = 0;
	public final static int FLICKER_REDUCTION_60_HZ = 1;
	
	/*
		Sensitivity
	*/
	
	public final static int SENSITIVITY_LOW = 0;
	/**
	 * The audio and motion sensitivity setters share these three values and accept only 0, 1 and
	 * 2.
	 */
	public final static int SENSITIVITY_MIDIUM = 1;
	public final static int SENSITIVITY_HIGH = 2;
		
	/**
	 * setCameraMicrophoneLevel tests only that the value lies between LEVEL_1 and LEVEL_5
	 * inclusive, so these five constants are exactly the integers it accepts.
	 */
	public final static int CAMERA_MICROPHONE_LEVEL_1 = 1;
	public final static int CAMERA_MICROPHONE_LEVEL_2 = 2;
	public final static int CAMERA_MICROPHONE_LEVEL_3 = 3;
	public final static int CAMERA_MICROPHONE_LEVEL_4 = 4;
	public final static int CAMERA_MICROPHONE_LEVEL_5 = 5;

	
	/**
	 * The day constants also serve as indexes into the two seven-element schedule arrays. The day
	 * setters and getters reject anything outside DAY_SUNDAY..DAY_SATURDAY before indexing.
	 */
	public final static int DAY_SUNDAY = 0;
	public final static int DAY_MONDAY = 1;
	public final static int DAY_TUESDAY = 2;
	public final static int DAY_WEDNESDAY = 3;
	public final static int DAY_THURSDAY = 4;
	public final static int DAY_FRIDAY = 5;
	public final static int DAY_SATURDAY = 6;

	/*
		Temperature
	*/
	
	public final static int SENSE_TEMPERATURE_C_MIN = -30;
	public final static int SENSE_TEMPERATURE_C_MAX = 60;
	/**
	 * The Fahrenheit limits are the Celsius ones converted: -30 * 9/5 + 32 = -22 and 60 * 9/5 + 32
	 * = 140, so both ranges cover the same span of temperature.
	 */
	public final static int SENSE_TEMPERATURE_F_MIN = -22;
	public final static int SENSE_TEMPERATURE_F_MAX = 140;

	/*
		Humidity
	*/
	
	public final static int SENSE_HUMIDITY_MIN = 6;
	/**
	 * setAlertSendingHumidity accepts humidity bounds from 6 to 94 inclusive, and its getters
	 * re-check them against the same limits.
	 */
	public final static int SENSE_HUMIDITY_MAX = 94;

	/*
		Illumination
	*/
	
	public final static int SENSE_ILLUMINATION_MIN = 1;
	/**
	 * Illumination bounds run from 1 to 99999, and both endpoints pass the inclusive check.
	 */
	public final static int SENSE_ILLUMINATION_MAX = 99999;

	/*
		Siren
	*/

	public final static int SENSE_SIREN_DURATION_MIN = 3;
	/**
	 * Limits for setSirenSoundingDuration and its getter. For example, 3 and 30 are accepted while
	 * 2 and 31 are not.
	 */
	public final static int SENSE_SIREN_DURATION_MAX = 30;
	
	
	/**
	 * Android rebuilds instances through this static CREATOR field. createFromParcel hands the
	 * parcel to the protected constructor, which reads fields back in the order writeToParcel
	 * wrote them.
	 */
	public static final Creator<SpotCamData> CREATOR = new Creator<SpotCamData>() {

        @Override
        public SpotCamData createFromParcel(Parcel source) {
            return new SpotCamData(source);
        }

        @Override
        public SpotCamData[] newArray(int size) {
            // Returns an array of nulls sized for the platform to fill when it unparcels arrays of
            // this type.
            return new SpotCamData[size];
        }
    };
    
    
    private final Object mLock = new Object();
    
    /**
     * The string fields stay null until set. Their setters reject null but accept empty strings,
     * and their getters return the field unchanged, so callers must handle null.
     */
    private String mSerialNumber;
    private String mUserID;
    private String mCameraID;
    private String mCameraName;
    private String mCameraDescription;
    private String mImageURL;
    private String mRtmpLiveURL;
    /**
     * Holds a CAMERA_STATUS_* value once set. getCameraStatus does not re-check it, so -100 comes
     * back until setCameraStatus succeeds or a parcel supplies a value.
     */
    private int mCameraStatus;
	
	private int mCameraType;
    private int mCloudPlan;
    /**
     * Sent through the parcel as an int: 1 for true and 0 for false.
     */
    private boolean mIsFirmwareReminder;
    /**
     * The firmware versions are kept as floats with no validation. Both start at 0.
     */
    private float mFirmwareVersionNow;
    private float mFirmwareVersionLatest;
    private int mAuthorityPlayBack;
    private int mAuthorityTwoWayAudio;
    private int mPublishedEnabled;
    /**
     * Both lists start empty rather than null, so clone and the list getters, which call
     * ArrayList.clone, also work on a freshly built instance.
     */
    private ArrayList<String> mShareEmailList = new ArrayList<>();
    private ArrayList<String> mBlockEmailList = new ArrayList<>();
    private int mLEDEnabled;
    private int mCameraTurnOffMode;
    private int mHDEnabled;

    private int mNightVisionMode;

    private int mFlickerReductionMode;

    private int mRotationMode;

    private int mCameraAlertEnabled;
    private int mMobileAlertEnabled;
    private int mCameraScheduleEnabled;
    /**
     * The schedule hours and minutes are stored apart. A setter replaces each one only with a
     * value in 0..23 for hours or 0..59 for minutes.
     */
    private int mCameraScheduleFromHours;
    private int mCameraScheduleFromMinutes;
    private int mCameraScheduleToHours;
    private int mCameraScheduleToMinutes;
    private int mCameraScheduleDaysEnabled[] = new int[7];  /* Index: 0 -> Sunday... */
    private int mAlertScheduleEnabled;
    private int mAlertScheduleFromHours;
    private int mAlertScheduleFromMinutes;
    private int mAlertScheduleToHours;
    private int mAlertScheduleToMinutes;
    private int mAlertScheduleDaysEnabled[] = new int[7];	/* Index: 0 -> Sunday... */
	/**
	 * The alert-sending switches use the 1/2 flag encoding; each getter reports anything else as
	 * COMMON_UNINITIALIZE.
	 */
	private int mAlertSendingWhenOfflineEnabled;
	private int mAlertSendingWhenAudioEnabled;
	private int mAlertSendingWhenMotionEnabled;
    private int mAlertSendingWhenTemperatureEnabled;
    private int mAlertSendingWhenHumidityEnabled;
    private int mAlertSendingWhenIlluminationEnabled;
	private int mAlertSendingAudioSensitivity;
	private int mAlertSendingMotionSensitivity;
    /**
     * The unit decides how the two temperature bounds are judged: against -30..60 when it is
     * TEMPERATURE_UNIT_C and against -22..140 when it is TEMPERATURE_UNIT_F.
     */
    private int mAlertSendingTemperatureUnit;
	private int mAlertSendingTemperatureLower;
	private int mAlertSendingTemperatureHigher;
    private int mAlertSendingHumidityLower;
    private int mAlertSendingHumidityHigher;            
    private int mAlertSendingIlluminationLower;
    private int mAlertSendingIlluminationHigher;
    private int mSirenSoundingWhenAudioEnabled;
    private int mSirenSoundingWhenMotionEnabled;
    private int mSirenSoundingTemperatureEnabled;
    private int mSirenSoundingHumidityEnabled;
    private int mSirenSoundingIlluminationEnabled;
	private int mSirenSoundingDuration;
	private int mCameraSleepEnabled;
	private int mCameraSleepWakeUpByMotionEnabled;
	private int mCameraSleepWakeUpByAudioEnabled;
	private int mCameraMicrophoneEnabled;
	private int mCameraMicrophoneLevel;
	/**
	 * A non-negative id. The setter refuses negative values, and the getter reports any negative
	 * stored value as COMMON_UNINITIALIZE.
	 */
	private int mTimeZoneID;
	private String mTimeZoneDisplayName;
	private int mTimeZoneUTCOffset;
	
	/**
	 * Puts every int setting at COMMON_UNINITIALIZE so the validating getters report it as unset.
	 * The firmware versions start at 0 and the reminder at false, and their getters return these
	 * unchanged.
	 */
	public SpotCamData() {
        mSerialNumber = null;
        mUserID = null;
        mCameraID = null;
        mCameraName = null;
        mCameraDescription = null;
        mImageURL = null;
        mRtmpLiveURL = null;
		mCameraStatus = COMMON_UNINITIALIZE;
        
        mCameraType = COMMON_UNINITIALIZE;
        mCloudPlan = COMMON_UNINITIALIZE;
        mIsFirmwareReminder = false;
        mFirmwareVersionNow = 0;
        mFirmwareVersionLatest = 0;
		mAuthorityPlayBack = COMMON_UNINITIALIZE;
		mAuthorityTwoWayAudio = COMMON_UNINITIALIZE;
		mPublishedEnabled = COMMON_UNINITIALIZE;
        
        mLEDEnabled = COMMON_UNINITIALIZE;
        mCameraTurnOffMode = COMMON_UNINITIALIZE;
        mHDEnabled = COMMON_UNINITIALIZE;
        mNightVisionMode=COMMON_UNINITIALIZE;
        mFlickerReductionMode=COMMON_UNINITIALIZE;
        mRotationMode = COMMON_UNINITIALIZE;
        
        mCameraAlertEnabled = COMMON_UNINITIALIZE;
        mMobileAlertEnabled = COMMON_UNINITIALIZE;

        mCameraScheduleEnabled = COMMON_UNINITIALIZE;
        mCameraScheduleFromHours = COMMON_UNINITIALIZE;
        mCameraScheduleFromMinutes = COMMON_UNINITIALIZE;
        mCameraScheduleToHours = COMMON_UNINITIALIZE;
        mCameraScheduleToMinutes = COMMON_UNINITIALIZE;
        
        // The arrays are allocated at their declarations, so only the seven slots of each need
        // their initial marker here.
        for ( int i = 0; i < 7; ++i )
            mCameraScheduleDaysEnabled[i] = COMMON_UNINITIALIZE;
        
        mAlertScheduleEnabled = COMMON_UNINITIALIZE;
        mAlertScheduleFromHours = COMMON_UNINITIALIZE;
        mAlertScheduleFromMinutes = COMMON_UNINITIALIZE;
        mAlertScheduleToHours = COMMON_UNINITIALIZE;
        mAlertScheduleToMinutes = COMMON_UNINITIALIZE;
        
		for ( int i = 0; i < 7; ++i )
			mAlertScheduleDaysEnabled[i] = COMMON_UNINITIALIZE;
        
		mAlertSendingWhenOfflineEnabled = COMMON_UNINITIALIZE;
		mAlertSendingWhenAudioEnabled = COMMON_UNINITIALIZE;
		mAlertSendingWhenMotionEnabled = COMMON_UNINITIALIZE;
        mAlertSendingWhenTemperatureEnabled = COMMON_UNINITIALIZE;
        mAlertSendingWhenHumidityEnabled = COMMON_UNINITIALIZE;
        mAlertSendingWhenIlluminationEnabled=COMMON_UNINITIALIZE;
		mAlertSendingAudioSensitivity = COMMON_UNINITIALIZE;
		mAlertSendingMotionSensitivity = COMMON_UNINITIALIZE;
        
        mAlertSendingTemperatureUnit = COMMON_UNINITIALIZE;
        mAlertSendingTemperatureLower = COMMON_UNINITIALIZE;
        mAlertSendingTemperatureHigher = COMMON_UNINITIALIZE;
        mAlertSendingHumidityLower = COMMON_UNINITIALIZE;
        mAlertSendingHumidityHigher = COMMON_UNINITIALIZE;
        mAlertSendingIlluminationLower=COMMON_UNINITIALIZE;
        mAlertSendingIlluminationHigher=COMMON_UNINITIALIZE;
        
        mSirenSoundingWhenAudioEnabled = COMMON_UNINITIALIZE;
        mSirenSoundingWhenMotionEnabled = COMMON_UNINITIALIZE;
        mSirenSoundingTemperatureEnabled = COMMON_UNINITIALIZE;
        mSirenSoundingHumidityEnabled = COMMON_UNINITIALIZE;
        mSirenSoundingIlluminationEnabled=COMMON_UNINITIALIZE;
        mSirenSoundingDuration = COMMON_UNINITIALIZE;
        
        mCameraSleepEnabled = COMMON_UNINITIALIZE;
        mCameraSleepWakeUpByMotionEnabled = COMMON_UNINITIALIZE;
        mCameraSleepWakeUpByAudioEnabled = COMMON_UNINITIALIZE;
        
        mCameraMicrophoneEnabled = COMMON_UNINITIALIZE;
        mCameraMicrophoneLevel = COMMON_UNINITIALIZE;
        
        mTimeZoneID = COMMON_UNINITIALIZE;
        mTimeZoneDisplayName = null;
        mTimeZoneUTCOffset = COMMON_UNINITIALIZE;
    }
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Inserting, removing or
	 * reordering a field on only one side shifts every later read onto the wrong value. Nothing is
	 * validated here, so out-of-range ints pass straight into the fields and appear as
	 * COMMON_UNINITIALIZE through the checking getters.
	 */
	protected SpotCamData(Parcel src) {
        this.mSerialNumber = src.readString();
        this.mUserID = src.readString();
        this.mCameraID = src.readString();
        this.mCameraName = src.readString();
        this.mCameraDescription = src.readString();
        this.mImageURL = src.readString();
        this.mRtmpLiveURL = src.readString();
        this.mCameraStatus = src.readInt();
        
        this.mCameraType = src.readInt();
        this.mCloudPlan = src.readInt();
        // Decodes the boolean written as 1 or 0; any value other than 1 reads as false.
        this.mIsFirmwareReminder = (src.readInt() == 1) ? true : false;
        this.mFirmwareVersionNow = src.readFloat();
        this.mFirmwareVersionLatest = src.readFloat();
        this.mAuthorityPlayBack = src.readInt();
        this.mAuthorityTwoWayAudio = src.readInt();
        this.mPublishedEnabled = src.readInt();
        // readArrayList builds a new list from the entries that writeList stored. String's class
        // loader is enough because the entries are strings.
        this.mShareEmailList = src.readArrayList(String.class.getClassLoader());
        this.mBlockEmailList = src.readArrayList(String.class.getClassLoader());
        
        this.mLEDEnabled = src.readInt();
        this.mCameraTurnOffMode = src.readInt();
        this.mHDEnabled = src.readInt();

         this.mNightVisionMode = src.readInt();

         this.mFlickerReductionMode = src.readInt();

        this.mRotationMode = src.readInt();
        
        this.mCameraAlertEnabled = src.readInt();
        this.mMobileAlertEnabled = src.readInt();
        this.mCameraScheduleEnabled = src.readInt();
        this.mCameraScheduleFromHours = src.readInt();
        this.mCameraScheduleFromMinutes = src.readInt();
        this.mCameraScheduleToHours = src.readInt();
        this.mCameraScheduleToMinutes = src.readInt();
        // readIntArray fills the existing seven-slot array in place rather than replacing it, so
        // the written array must have the same length as this one.
        src.readIntArray(this.mCameraScheduleDaysEnabled);
        
        this.mAlertScheduleEnabled = src.readInt();
        this.mAlertScheduleFromHours = src.readInt();
        this.mAlertScheduleFromMinutes = src.readInt();
        this.mAlertScheduleToHours = src.readInt();
        this.mAlertScheduleToMinutes = src.readInt();
		src.readIntArray(this.mAlertScheduleDaysEnabled);

        this.mAlertSendingWhenOfflineEnabled = src.readInt();
		this.mAlertSendingWhenAudioEnabled = src.readInt();
		this.mAlertSendingWhenMotionEnabled = src.readInt();
        this.mAlertSendingWhenTemperatureEnabled = src.readInt();
        this.mAlertSendingWhenHumidityEnabled = src.readInt();
        this.mAlertSendingWhenIlluminationEnabled=src.readInt();
		this.mAlertSendingAudioSensitivity = src.readInt();
		this.mAlertSendingMotionSensitivity = src.readInt();
        this.mAlertSendingTemperatureUnit = src.readInt();
		this.mAlertSendingTemperatureLower = src.readInt();
		this.mAlertSendingTemperatureHigher = src.readInt();
        this.mAlertSendingHumidityLower = src.readInt();
        this.mAlertSendingHumidityHigher = src.readInt();
        this.mAlertSendingIlluminationLower=src.readInt();
        this.mAlertSendingIlluminationHigher=src.readInt();
        this.mSirenSoundingWhenAudioEnabled = src.readInt();
        this.mSirenSoundingWhenMotionEnabled = src.readInt();
        this.mSirenSoundingTemperatureEnabled = src.readInt();
        this.mSirenSoundingHumidityEnabled = src.readInt();
        this.mSirenSoundingIlluminationEnabled=src.readInt();
		this.mSirenSoundingDuration = src.readInt();
		
		this.mCameraSleepEnabled = src.readInt();
		this.mCameraSleepWakeUpByMotionEnabled = src.readInt();
		this.mCameraSleepWakeUpByAudioEnabled = src.readInt();
		
		this.mCameraMicrophoneEnabled = src.readInt();
		this.mCameraMicrophoneLevel = src.readInt();
		
		this.mTimeZoneID = src.readInt();
		// The only string read after the lists, sitting between two ints; it must keep this
		// position on both sides.
		this.mTimeZoneDisplayName = src.readString();
		this.mTimeZoneUTCOffset = src.readInt();
    }

	/**
	 * Object.clone copies every field by reference. The two lists and the two day arrays are then
	 * copied, so edits to the clone's schedules or email lists do not reach the original. The list
	 * elements are Strings, which cannot change, so a one-level copy of each list is enough.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
        SpotCamData clonedObject = (SpotCamData) super.clone();
        
        // ArrayList.clone returns Object, hence the unchecked cast back to ArrayList<String>.
        clonedObject.mShareEmailList = (ArrayList<String>) this.mShareEmailList.clone();
        clonedObject.mBlockEmailList = (ArrayList<String>) this.mBlockEmailList.clone();
        clonedObject.mCameraScheduleDaysEnabled = this.mCameraScheduleDaysEnabled.clone();
        clonedObject.mAlertScheduleDaysEnabled = this.mAlertScheduleDaysEnabled.clone();
        
        return clonedObject;
    }

	@Override
	public int describeContents() {
		// Zero tells the platform that the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Writes each field in the order the Parcel constructor reads them, so a field added to the
	 * class needs a matching write here and a read there at the same position. The flags argument
	 * is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mSerialNumber);
        dest.writeString(this.mUserID);
        dest.writeString(this.mCameraID);
        dest.writeString(this.mCameraName);
        dest.writeString(this.mCameraDescription);
        dest.writeString(this.mImageURL);
        dest.writeString(this.mRtmpLiveURL);
        dest.writeInt(this.mCameraStatus);
        
        dest.writeInt(this.mCameraType);
        dest.writeInt(this.mCloudPlan);
        // The boolean goes out as 1 or 0 to match the int read in the constructor.
        dest.writeInt(this.mIsFirmwareReminder ? 1 : 0);
        dest.writeFloat(this.mFirmwareVersionNow);
        dest.writeFloat(this.mFirmwareVersionLatest);
        dest.writeInt(this.mAuthorityPlayBack);
        dest.writeInt(this.mAuthorityTwoWayAudio);
        dest.writeInt(this.mPublishedEnabled);
        // writeList records each list's size and its strings. The list setters reject null, so
        // these fields keep the non-null lists they start with.
        dest.writeList(this.mShareEmailList);
        dest.writeList(this.mBlockEmailList);
        
        dest.writeInt(this.mLEDEnabled);
        dest.writeInt(this.mCameraTurnOffMode);
        dest.writeInt(this.mHDEnabled);
        dest.writeInt(this.mNightVisionMode);
        dest.writeInt(this.mFlickerReductionMode);
        dest.writeInt(this.mRotationMode);
        
        dest.writeInt(this.mCameraAlertEnabled);
        dest.writeInt(this.mMobileAlertEnabled);
        dest.writeInt(this.mCameraScheduleEnabled);
        dest.writeInt(this.mCameraScheduleFromHours);
        dest.writeInt(this.mCameraScheduleFromMinutes);
        dest.writeInt(this.mCameraScheduleToHours);
        dest.writeInt(this.mCameraScheduleToMinutes);
        // writeIntArray stores the length followed by all seven day values.
        dest.writeIntArray(this.mCameraScheduleDaysEnabled);
        
        dest.writeInt(this.mAlertScheduleEnabled);
        dest.writeInt(this.mAlertScheduleFromHours);
        dest.writeInt(this.mAlertScheduleFromMinutes);
        dest.writeInt(this.mAlertScheduleToHours);
        dest.writeInt(this.mAlertScheduleToMinutes);
        dest.writeIntArray(this.mAlertScheduleDaysEnabled);
		
        dest.writeInt(this.mAlertSendingWhenOfflineEnabled);
		dest.writeInt(this.mAlertSendingWhenAudioEnabled);
		dest.writeInt(this.mAlertSendingWhenMotionEnabled);
        dest.writeInt(this.mAlertSendingWhenTemperatureEnabled);
        dest.writeInt(this.mAlertSendingWhenHumidityEnabled);
        dest.writeInt(this.mAlertSendingWhenIlluminationEnabled);
		dest.writeInt(this.mAlertSendingAudioSensitivity);
		dest.writeInt(this.mAlertSendingMotionSensitivity);
        dest.writeInt(this.mAlertSendingTemperatureUnit);
		dest.writeInt(this.mAlertSendingTemperatureLower);
		dest.writeInt(this.mAlertSendingTemperatureHigher);
        dest.writeInt(this.mAlertSendingHumidityLower);
        dest.writeInt(this.mAlertSendingHumidityHigher);
        dest.writeInt(this.mAlertSendingIlluminationLower);
        dest.writeInt(this.mAlertSendingIlluminationHigher);
        dest.writeInt(this.mSirenSoundingWhenAudioEnabled);
        dest.writeInt(this.mSirenSoundingWhenMotionEnabled);
        dest.writeInt(this.mSirenSoundingTemperatureEnabled);
        dest.writeInt(this.mSirenSoundingHumidityEnabled);
        dest.writeInt(this.mSirenSoundingIlluminationEnabled);
		dest.writeInt(this.mSirenSoundingDuration);
		
		dest.writeInt(this.mCameraSleepEnabled);
		dest.writeInt(this.mCameraSleepWakeUpByMotionEnabled);
		dest.writeInt(this.mCameraSleepWakeUpByAudioEnabled);
		
		dest.writeInt(this.mCameraMicrophoneEnabled);
		dest.writeInt(this.mCameraMicrophoneLevel);
		
		dest.writeInt(this.mTimeZoneID);
		dest.writeString(this.mTimeZoneDisplayName);
		dest.writeInt(this.mTimeZoneUTCOffset);
		
	}
	
	/**
	 * The same pattern runs through each string setter. status starts as success, a null argument
	 * turns it into RETURN_ILLEGAL_PARAMETER, and the field is replaced only if status is still
	 * success, so a rejected call keeps the old value. An empty string is accepted.
	 */
	public int setSerialNumber(String serialNumber) {
		int status = RETURN_SUCCEED;
		
		if ( serialNumber == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mSerialNumber = serialNumber;
		
		return status;
	}
	
	public String getSerialNumber() {
		return mSerialNumber;
	}
	
	/**
	 * Stores the owner id that isCameraOwner compares against. Null is refused, but an empty
	 * string is stored and later makes isCameraOwner report COMMON_UNINITIALIZE.
	 */
	public int setUserID(String userID) {
		int status = RETURN_SUCCEED;
		
		if ( userID == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mUserID = userID;
		
		return status;
	}
	
	public String getUserID() {
		return mUserID;
	}
	
	/**
	 * Rejects only null; any non-null id, including an empty one, replaces the previous value.
	 */
	public int setCameraID(String cameraID) {
		int status = RETURN_SUCCEED;
		
		if ( cameraID == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraID = cameraID;
		
		return status;
	}

	public String getCameraID() {
		return mCameraID;
	}
	
	/**
	 * The name follows the same rule as the other strings: null returns RETURN_ILLEGAL_PARAMETER
	 * and leaves the field alone.
	 */
	public int setCameraName(String cameraName) {
		int status = RETURN_SUCCEED;
		
		if ( cameraName == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraName = cameraName;
		
		return status;
	}
	
	public String getCameraName() {
		return mCameraName;
	}
	
	/**
	 * A null description is refused and the old one kept; an empty string clears the visible text
	 * while still counting as success.
	 */
	public int setCameraDescription(String description) {
		int status = RETURN_SUCCEED;
		
		if ( description == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraDescription = description;
		
		return status;
	}
	
	public String getCameraDescription() {
		return mCameraDescription;
	}
	
	
	/**
	 * The URL is stored as given, with no format check beyond refusing null.
	 */
	public int setImageURL(String imageURL) {
		int status = RETURN_SUCCEED;
		
		if ( imageURL == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mImageURL = imageURL;
		
		return status;
	}
	
	public String getImageURL() {
		return mImageURL;
	}
		
	/**
	 * Like the image URL, any non-null text is accepted, with no parsing of the address.
	 */
	public int setRtmpLiveURL(String rtmpLiveURL) {
		int status = RETURN_SUCCEED;
		
		if ( rtmpLiveURL == null )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mRtmpLiveURL = rtmpLiveURL;
		
		return status;
	}
	
	public String getRtmpLiveURL() {
		return mRtmpLiveURL;
	}
	
	/**
	 * Accepts only the four CAMERA_STATUS_* values 0 to 3. For example, 5 or -100 returns
	 * RETURN_ILLEGAL_PARAMETER and the status keeps its prior value.
	 */
	public int setCameraStatus(int cameraStatus) {
		int status = RETURN_SUCCEED;
		
		if ( (cameraStatus != CAMERA_STATUS_TURN_OFF) &&
           (cameraStatus != CAMERA_STATUS_ONLINE) &&
           (cameraStatus != CAMERA_STATUS_OFFLINE) &&
		   (cameraStatus != CAMERA_STATUS_SLEEP))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraStatus = cameraStatus;
		
		return status;
	}
	
	/**
	 * Returns the field without checking, so a fresh object yields COMMON_UNINITIALIZE (-100) and
	 * a parcel can deliver any int.
	 */
	public int getCameraStatus() {
		return mCameraStatus;
	}
	
	/**
	 * The chained inequalities pass only when cameraType matches one of the five type constants;
	 * for example, 5 fails all five tests and is rejected.
	 */
	public int setCameraType(int cameraType) {
		int status = RETURN_SUCCEED;
		
		if ( (cameraType != CAMERA_TYPE_HD) &&
			 (cameraType != CAMERA_TYPE_HD_PRO) &&
			 (cameraType != CAMERA_TYPE_HD_EVA) &&
			 (cameraType != CAMERA_TYPE_SENSE) &&
			 (cameraType != CAMERA_TYPE_SENSE_PRO) )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraType = cameraType;
		
		return status;
	}
	
	/**
	 * Like the status getter, this returns the raw field, so callers see -100 before a successful
	 * setCameraType.
	 */
	public int getCameraType() {
		return mCameraType;
	}

	/**
	 * Each inequality must hold for rejection, so only an exact match with one of the five plan
	 * constants stores the value.
	 */
	public int setCloudPlan(int cloudPlan) {
		int status = RETURN_SUCCEED;
		
		if ( (cloudPlan != CLOUD_PLAN_LIVE) &&
			 (cloudPlan != CLOUD_PLAN_1) &&
			 (cloudPlan != CLOUD_PLAN_3) &&
			 (cloudPlan != CLOUD_PLAN_7) &&
			 (cloudPlan != CLOUD_PLAN_30) )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCloudPlan = cloudPlan;
		
		return status;
	}
	
	/**
	 * Unchecked read; a never-set plan comes back as -100 rather than being mapped by a range
	 * test.
	 */
	public int getCloudPlan() {
		return mCloudPlan;
	}
	
	/**
	 * No validation: either boolean is stored.
	 */
	public void setIsFirmwareReminder(boolean isFirmwareReminder) {
		mIsFirmwareReminder = isFirmwareReminder;
	}
	
	public boolean getIsFirmwareReminder() {
		return mIsFirmwareReminder;
	}
	
	/**
	 * Any float, including a negative one or NaN, is stored as given.
	 */
	public void setFirmwareVersionNow(float firmwareVersionNow) {
    	mFirmwareVersionNow = firmwareVersionNow;
    }
    
    public float getFirmwareVersionNow() {
    	return mFirmwareVersionNow;
    }
    
	/**
	 * Like the current version, the latest version is stored without any range or ordering check
	 * against it.
	 */
	public void setFirmwareVersionLatest(float firmwareVersionLatest) {
    	mFirmwareVersionLatest = firmwareVersionLatest;
    }
    
    public float getFirmwareVersionLatest() {
    	return mFirmwareVersionLatest;
    }
	
	/*
		mAuthorityPlayBack
	*/
	
	public int setAuthorityPlayBack(int authorityPlayBack){ 
		// Accepts only COMMON_ENABLE or COMMON_DISABLE. Unlike most flag getters,
		// getAuthorityPlayBack returns the raw field without re-checking it.
		int status = RETURN_SUCCEED;
        
        if ((authorityPlayBack != COMMON_DISABLE) &&
        		(authorityPlayBack != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mAuthorityPlayBack = authorityPlayBack;
        
		return status;
	}
	
	/**
	 * Returns the stored int directly, so -100 or a parcelled out-of-range value comes back
	 * unchanged.
	 */
	public int getAuthorityPlayBack() {
		return mAuthorityPlayBack;
	}
	
	
	/*
		mAuthorityTwoWayAudio
	*/
	
	public int setAuthorityTwoWayAudio(int authorityTwoWayAudio){ 
		// Uses the same 1/2 flag check as playback authority. Its getter likewise returns the
		// field unchecked.
		int status = RETURN_SUCCEED;
        
        if ((authorityTwoWayAudio != COMMON_DISABLE) &&
        		(authorityTwoWayAudio != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
        	mAuthorityTwoWayAudio = authorityTwoWayAudio;
        
		return status;
	}
	
	public int getAuthorityTwoWayAudio() {
		return mAuthorityTwoWayAudio;
	}
	
	/**
	 * The flag setter check applies here too, but getPublishedEnabled, like the authority getters,
	 * returns the raw field.
	 */
	public int setPublishedEnabled(int publishedEnabled){
        int status = RETURN_SUCCEED;
        
        if ((publishedEnabled != COMMON_DISABLE) &&
        		(publishedEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
        	mPublishedEnabled = publishedEnabled;
        
		return status;
	}
	
	public int getPublishedEnabled() {
		return mPublishedEnabled;
	}
	
	/**
	 * Stores the caller's list object itself, not a copy, so changes the caller later makes to it
	 * show up here. Null is rejected, which keeps the field non-null.
	 */
	public int setShareEmailList(ArrayList<String> shareEmailList){
	    int status = RETURN_SUCCEED;
	    
	    if ( shareEmailList == null )
            status = RETURN_ILLEGAL_PARAMETER;
	    
	    if ( status == RETURN_SUCCEED )
	        mShareEmailList = shareEmailList;
	    
	    return status;
	}
	
	/**
	 * Returns a one-level copy, so callers can add to or remove from the result without touching
	 * this object's list.
	 */
	public ArrayList<String> getShareEmailList() {
		return (ArrayList<String>) mShareEmailList.clone();
	}
	
	/**
	 * As with the share list, the reference is kept as passed in, and a null argument leaves the
	 * current list in place.
	 */
	public int setBlockEmailList(ArrayList<String> blockEmailList){
        int status = RETURN_SUCCEED;
        
        if ( blockEmailList == null )
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mBlockEmailList = blockEmailList;
        
        return status;
    }

    /**
     * Copying on every call means each caller gets a separate list; repeated calls allocate a new
     * ArrayList each time.
     */
    public ArrayList<String> getBlockEmailList() {
        return (ArrayList<String>) mBlockEmailList.clone();
    }
	
	/**
	 * The first of the two-state flags whose getter re-checks the value. Only 1 or 2 is stored;
	 * anything else is refused and the field is left as it was.
	 */
	public int setLEDEnabled(int ledEnabled){
		int status = RETURN_SUCCEED;
		
		if ( (ledEnabled != COMMON_DISABLE) &&
			 (ledEnabled != COMMON_ENABLE) )
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mLEDEnabled = ledEnabled;
		
		return status;
	}
	
	/**
	 * Re-checks the stored value, so the constructor's -100 and any stray int from a parcel both
	 * come back as COMMON_UNINITIALIZE. For example, a parcelled 0 reads as -100.
	 */
	public int getLEDEnabled() {
        if ((mLEDEnabled != COMMON_DISABLE) &&
            (mLEDEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mLEDEnabled;
	}
	
	/*
		mCameraTurnOffMode
	*/
	
	public int setCameraTurnOffMode(int cameraTurnOffMode){
		// Although called a mode, this field takes the two-state flag values 1 and 2 like the
		// other switches.
		int status = RETURN_SUCCEED;
		
		if ((cameraTurnOffMode != COMMON_DISABLE) &&
            (cameraTurnOffMode != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraTurnOffMode = cameraTurnOffMode;
		
		return status;
	}
	
	/**
	 * Any value other than 1 or 2 reads as COMMON_UNINITIALIZE, which hides a bad parcel value
	 * behind the same marker as an unset one.
	 */
	public int getCameraTurnOffMode() {
        if ((mCameraTurnOffMode != COMMON_DISABLE)&&
            (mCameraTurnOffMode != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mCameraTurnOffMode;
	}
	
	/*
		mHDEnabled
	*/
	
	public int setHDEnabled(int HDEnabled){
		// Accepts COMMON_ENABLE or COMMON_DISABLE only; 0 is refused.
		int status = RETURN_SUCCEED;
		
		if ((HDEnabled != COMMON_DISABLE) &&
            (HDEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mHDEnabled = HDEnabled;
		
		return status;
	}
	
	/**
	 * The validity test mirrors the setter's, so a value that got in without passing through the
	 * setter still cannot leak out.
	 */
	public int getHDEnabled() {
        if ((mHDEnabled != COMMON_DISABLE) &&
            (mHDEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;

		return mHDEnabled;
	}

    /**
     * Accepts 0, 1 or 2 from the NIGHT_VISION_* constants. COMMON_ENABLE equals
     * NIGHT_VISION_ENABLE (1), but COMMON_DISABLE (2) would be taken as AUTO.
     */
    public int setNightVisionMode(int nightVisionMode){
        int status = RETURN_SUCCEED;

        if ((nightVisionMode != NIGHT_VISION_DISABLE)&&
              (nightVisionMode != NIGHT_VISION_ENABLE)&&
                (nightVisionMode != NIGHT_VISION_AUTO))

            status = RETURN_ILLEGAL_PARAMETER;

        if ( status == RETURN_SUCCEED )
            mNightVisionMode = nightVisionMode;

        return status;
    }

    /**
     * Maps anything outside 0..2 to COMMON_UNINITIALIZE; the initial -100 therefore passes through
     * as itself.
     */
    public int getNightVisionMode() {

        if ((mNightVisionMode != NIGHT_VISION_DISABLE)&&
            (mNightVisionMode != NIGHT_VISION_ENABLE)&&
            (mNightVisionMode != NIGHT_VISION_AUTO))
            return COMMON_UNINITIALIZE;

        return mNightVisionMode;
    }

    /*
      mFlickerReductionMode
 */

    public int setFlickerReductionMode(int flickerReductionMode){
        // Only 0 (50 Hz) and 1 (60 Hz) pass. A frequency written as 50 or 60 is rejected, because
        // the setter expects the constants, not hertz.
        int status = RETURN_SUCCEED;

        if ((flickerReductionMode != FLICKER_REDUCTION_50_HZ) &&
                (flickerReductionMode != FLICKER_REDUCTION_60_HZ))
            status = RETURN_ILLEGAL_PARAMETER;

        if ( status == RETURN_SUCCEED )
            mFlickerReductionMode = flickerReductionMode;

        return status;
    }

    /**
     * The 50 Hz constant is 0, so a stored 0 is a real setting here, not an unset marker.
     */
    public int getFlickerReductionMode() {
        if ((mFlickerReductionMode != FLICKER_REDUCTION_50_HZ) &&
                (mFlickerReductionMode != FLICKER_REDUCTION_60_HZ))
            return COMMON_UNINITIALIZE;

        return mFlickerReductionMode;
    }

    /**
     * The mobile and camera alert switches share the 1/2 flag check and the same rejection
     * behaviour.
     */
    public int setMobileAlertEnabled(int mobileAlertEnabled){
        int status = RETURN_SUCCEED;
        
        if ((mobileAlertEnabled != COMMON_DISABLE) &&
            (mobileAlertEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mMobileAlertEnabled = mobileAlertEnabled;
        
        return status;
    }
    
    /**
     * The getter applies the same 1/2 test as the setter before returning the value.
     */
    public int getMobileAlertEnabled() {
    	if ((mMobileAlertEnabled != COMMON_DISABLE) &&
            (mMobileAlertEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mMobileAlertEnabled;
    }

    /**
     * The camera alert switch: 1 turns it on, 2 turns it off, and any other value is refused with
     * the field unchanged.
     */
    public int setCameraAlertEnabled(int cameraAlertEnabled){
        int status = RETURN_SUCCEED;
        
        if ((cameraAlertEnabled != COMMON_DISABLE) &&
            (cameraAlertEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mCameraAlertEnabled = cameraAlertEnabled;
        
        return status;
    }
    
    /**
     * Returns COMMON_UNINITIALIZE until a valid flag has been stored.
     */
    public int getCameraAlertEnabled() {
    	if ((mCameraAlertEnabled != COMMON_DISABLE) &&
            (mCameraAlertEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mCameraAlertEnabled;
    }
    
	/**
	 * Rotation also uses the two-state flag values. The parameter name is used as written.
	 */
	public int setRotationMode(int roatationMode){
		int status = RETURN_SUCCEED;
		
		if ((roatationMode != COMMON_ENABLE) &&
            (roatationMode != COMMON_DISABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mRotationMode = roatationMode;
		
		return status;
	}
	
	/**
	 * Any stored value other than 1 or 2 comes back as COMMON_UNINITIALIZE.
	 */
	public int getRotationMode() {
        if ((mRotationMode != COMMON_ENABLE) &&
            (mRotationMode  != COMMON_DISABLE))
            return COMMON_UNINITIALIZE;
        
		return mRotationMode;
	}
	
	/**
	 * Turns the camera schedule on or off. The hours, minutes and days are kept separately and are
	 * not touched by this flag.
	 */
	public int setCameraScheduleEnabled(int cameraScheduleEnabled){
	    int status = RETURN_SUCCEED;
        
        if ((cameraScheduleEnabled != COMMON_DISABLE) &&
            (cameraScheduleEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
        	mCameraScheduleEnabled = cameraScheduleEnabled;
        
        return status;
	}
	
	/**
	 * Reports COMMON_UNINITIALIZE when no valid flag has been set, independent of whether the
	 * times and days are set.
	 */
	public int getCameraScheduleEnabled() {
	    if ((mCameraScheduleEnabled != COMMON_DISABLE) &&
            (mCameraScheduleEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mCameraScheduleEnabled;
	}
	
	/**
	 * Returns nothing and checks each part on its own. setCameraScheduleFromTime(25, 30) stores 30
	 * minutes and leaves the hour as it was, with no signal to the caller.
	 */
	public void setCameraScheduleFromTime(int hours, int minutes){
	    if((hours >= 0) && (hours <= 23)) {
	        mCameraScheduleFromHours = hours;
	    }
	    
	    if((minutes >= 0) && (minutes <= 59)) {
	        mCameraScheduleFromMinutes = minutes;
	    }
	}
	
	/**
	 * Returns the hour only when it is within 0..23. The constructor's -100 falls outside that
	 * range and comes back as COMMON_UNINITIALIZE.
	 */
	public int getCameraScheduleFromHours() {
	    if((mCameraScheduleFromHours >= 0) && (mCameraScheduleFromHours <= 23)) {
	        return mCameraScheduleFromHours;
	    }
	    
	    return COMMON_UNINITIALIZE;
	}
	
	/**
	 * The minute is returned only within 0..59; a never-set minute reads as -100.
	 */
	public int getCameraScheduleFromMinutes() {
	    if((mCameraScheduleFromMinutes >= 0) && (mCameraScheduleFromMinutes <= 59)) {
	        return mCameraScheduleFromMinutes;
	    }
	    
	    return COMMON_UNINITIALIZE;
	}
	
	/**
	 * Same per-part rule as the start time. Nothing compares the end with the start, so an end
	 * earlier than the start is stored as given.
	 */
	public void setCameraScheduleToTime(int hours, int minutes){
	    if((hours >= 0) && (hours <= 23)) {
	        mCameraScheduleToHours = hours;
	    }
	    
	    if((minutes >= 0) && (minutes <= 59)) {
	        mCameraScheduleToMinutes = minutes;
	    }
	}
	
	/**
	 * The end hour gets the same 0..23 range check as the start hour.
	 */
	public int getCameraScheduleToHours() {
	    if((mCameraScheduleToHours >= 0) && (mCameraScheduleToHours <= 23)) {
	        return mCameraScheduleToHours;
	    }
	    
	    return COMMON_UNINITIALIZE;
	}
	
	/**
	 * The end minute is returned only when it lies in 0..59.
	 */
	public int getCameraScheduleToMinutes() {
	    if((mCameraScheduleToMinutes >= 0) && (mCameraScheduleToMinutes <= 59)) {
	        return mCameraScheduleToMinutes;
	    }
	    
	    return COMMON_UNINITIALIZE;
	}

    /**
     * Both checks run before the write. The day check keeps an index outside 0..6 from reaching
     * the array; for example, day 7 returns RETURN_ILLEGAL_PARAMETER instead of throwing
     * ArrayIndexOutOfBoundsException.
     */
    public int setCameraScheduleDaysEnabled(int day, int daysEnabled){
        int status = RETURN_SUCCEED;
        
        if ((daysEnabled != COMMON_DISABLE) &&
            (daysEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if (( day < DAY_SUNDAY ) || (day > DAY_SATURDAY ))
            status = RETURN_ILLEGAL_PARAMETER;
            
        if ( status == RETURN_SUCCEED )
            mCameraScheduleDaysEnabled[day] = daysEnabled;
        
        return status;
    }
    
    /**
     * Two failure codes are kept apart. A bad day index gives RETURN_ILLEGAL_PARAMETER (-200),
     * while a valid day whose slot is not 1 or 2 gives COMMON_UNINITIALIZE (-100).
     */
    public int getCameraScheduleDaysEnabled(int day) {
        if ((day >= DAY_SUNDAY) && (day <= DAY_SATURDAY)) {
            if ((mCameraScheduleDaysEnabled[day] != COMMON_DISABLE) &&
                (mCameraScheduleDaysEnabled[day] != COMMON_ENABLE))
                return COMMON_UNINITIALIZE;
            else
                return mCameraScheduleDaysEnabled[day];
        }
        else
            return RETURN_ILLEGAL_PARAMETER;
    }
    
    /**
     * The alert schedule mirrors the camera schedule with its own flag, times and day array, so
     * changing one never affects the other.
     */
    public int setAlertScheduleEnabled(int alertScheduleEnabled){
		int status = RETURN_SUCCEED;
		
		if ((alertScheduleEnabled != COMMON_DISABLE) &&
            (alertScheduleEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mAlertScheduleEnabled = alertScheduleEnabled;
		
		return status;
	}
	
	/**
	 * Returns COMMON_UNINITIALIZE unless the stored flag is 1 or 2.
	 */
	public int getAlertScheduleEnabled() {
		if ((mAlertScheduleEnabled != COMMON_DISABLE) &&
		    (mAlertScheduleEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertScheduleEnabled;
	}
	
	/**
	 * Hours and minutes are checked separately, with no return value. For example, (12, 75) stores
	 * 12 as the hour and keeps the previous minute.
	 */
	public void setAlertScheduleFromTime(int hours, int minutes){

	    if((hours >= 0) && (hours <= 23)) {
	        mAlertScheduleFromHours = hours;
	    }
	    
	    if((minutes >= 0) && (minutes <= 59)) {
	        mAlertScheduleFromMinutes = minutes;
	    }
	}
	
	/**
	 * Any hour outside 0..23, including the initial -100, reads as COMMON_UNINITIALIZE.
	 */
	public int getAlertScheduleFromHours() {
		if((mAlertScheduleFromHours >= 0) && (mAlertScheduleFromHours <= 23)) {
	        return mAlertScheduleFromHours;
	    }
        
        return COMMON_UNINITIALIZE;
	}
	
	/**
	 * Returns the start minute only when it lies in 0..59.
	 */
	public int getAlertScheduleFromMinutes() {
		if((mAlertScheduleFromMinutes >= 0) && (mAlertScheduleFromMinutes <= 59)) {
	        return mAlertScheduleFromMinutes;
	    }
        
        return COMMON_UNINITIALIZE;
	}
	
	/**
	 * The end time is stored part by part without reference to the start time.
	 */
	public void setAlertScheduleToTime(int hours, int minutes){
	    if((hours >= 0) && (hours <= 23)) {
	        mAlertScheduleToHours = hours;
	    }
	    
	    if((minutes >= 0) && (minutes <= 59)) {
	        mAlertScheduleToMinutes = minutes;
	    }
	}
	
	/**
	 * The end hour is range-checked the same way as the start hour.
	 */
	public int getAlertScheduleToHours() {
		if((mAlertScheduleToHours >= 0) && (mAlertScheduleToHours <= 23)) {
	        return mAlertScheduleToHours;
	    }
        
        return COMMON_UNINITIALIZE;
	}
	
	/**
	 * A minute outside 0..59 reads as COMMON_UNINITIALIZE.
	 */
	public int getAlertScheduleToMinutes() {
		if((mAlertScheduleToMinutes >= 0) && (mAlertScheduleToMinutes <= 59)) {
	        return mAlertScheduleToMinutes;
	    }
        
        return COMMON_UNINITIALIZE;
	}

    /**
     * As with the camera days, a bad day is caught before indexing, and a bad flag with a good day
     * is still refused.
     */
    public int setAlertScheduleDaysEnabled(int day, int daysEnabled){
        int status = RETURN_SUCCEED;
        
        if ((daysEnabled != COMMON_DISABLE) &&
            (daysEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if (( day < DAY_SUNDAY ) || (day > DAY_SATURDAY ))
            status = RETURN_ILLEGAL_PARAMETER;
            
        if ( status == RETURN_SUCCEED )
            mAlertScheduleDaysEnabled[day] = daysEnabled;
        
        return status;
    }
    
    /**
     * Returns -200 for a day outside 0..6 and -100 for an in-range day that has not been given 1
     * or 2.
     */
    public int getAlertScheduleDaysEnabled(int day) {
        if ((day >= DAY_SUNDAY) && (day <= DAY_SATURDAY)) {
            if ((mAlertScheduleDaysEnabled[day] != COMMON_DISABLE) &&
                (mAlertScheduleDaysEnabled[day] != COMMON_ENABLE))
                return COMMON_UNINITIALIZE;
            else
                return mAlertScheduleDaysEnabled[day];
        }
        else
            return RETURN_ILLEGAL_PARAMETER;
    }
    
    /**
     * The first of six alert-trigger switches, all checked against 1/2. A rejected call leaves the
     * previous switch state.
     */
    public int setAlertSendingWhenOfflineEnabled(int alertSendingWhenOfflineEnabled){
		int status = RETURN_SUCCEED;
		
		if ((alertSendingWhenOfflineEnabled != COMMON_DISABLE) &&
			(alertSendingWhenOfflineEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mAlertSendingWhenOfflineEnabled = alertSendingWhenOfflineEnabled;
		
		return status;
	}
	
	/**
	 * Returns the switch only when it holds 1 or 2.
	 */
	public int getAlertSendingWhenOfflineEnabled() {
		if ((mAlertSendingWhenOfflineEnabled != COMMON_DISABLE) &&
			(mAlertSendingWhenOfflineEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingWhenOfflineEnabled;
	}
	
	/**
	 * The audio-trigger switch accepts only the two flag values.
	 */
	public int setAlertSendingWhenAudioEnabled(int alertSendingWhenAudioEnabled){
		int status = RETURN_SUCCEED;
		
		if ((alertSendingWhenAudioEnabled != COMMON_DISABLE) &&
		    (alertSendingWhenAudioEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mAlertSendingWhenAudioEnabled = alertSendingWhenAudioEnabled;
		
		return status;
	}
	
	public int getAlertSendingWhenAudioEnabled() {
		if ((mAlertSendingWhenAudioEnabled != COMMON_DISABLE) &&
		    (mAlertSendingWhenAudioEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingWhenAudioEnabled;
	}
	
	/**
	 * The motion-trigger switch follows the same accept-or-keep rule.
	 */
	public int setAlertSendingWhenMotionEnabled(int alertSendingWhenMotionEnabled){
		int status = RETURN_SUCCEED;
		
		if ((alertSendingWhenMotionEnabled != COMMON_DISABLE) &&
		    (alertSendingWhenMotionEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mAlertSendingWhenMotionEnabled = alertSendingWhenMotionEnabled;
		
		return status;
	}
	
	public int getAlertSendingWhenMotionEnabled() {
		if ((mAlertSendingWhenMotionEnabled != COMMON_DISABLE) &&
		    (mAlertSendingWhenMotionEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingWhenMotionEnabled;
	}
	
	/**
	 * This switch is independent of the temperature bounds: it can be enabled while
	 * getAlertSendingTemperatureLower still reports COMMON_UNINITIALIZE.
	 */
	public int setAlertSendingWhenTemperatureEnabled(int alertSendingWhenTemperatureEnabled){
        int status = RETURN_SUCCEED;
        
        if ((alertSendingWhenTemperatureEnabled != COMMON_DISABLE) &&
            (alertSendingWhenTemperatureEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mAlertSendingWhenTemperatureEnabled = alertSendingWhenTemperatureEnabled;
        
        return status;
    }
    
    public int getAlertSendingWhenTemperatureEnabled() {
        if ((mAlertSendingWhenTemperatureEnabled != COMMON_DISABLE) &&
            (mAlertSendingWhenTemperatureEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingWhenTemperatureEnabled;
    }
	
    /**
     * The humidity switch is separate from the humidity bounds, which have their own setter.
     */
    public int setAlertSendingWhenHumidityEnabled(int alertSendingWhenHumidityEnabled){
        int status = RETURN_SUCCEED;
        
        if ((alertSendingWhenHumidityEnabled != COMMON_DISABLE) &&
            (alertSendingWhenHumidityEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mAlertSendingWhenHumidityEnabled = alertSendingWhenHumidityEnabled;
        
        return status;
    }
    
    public int getAlertSendingWhenHumidityEnabled() {
        if ((mAlertSendingWhenHumidityEnabled != COMMON_DISABLE) &&
            (mAlertSendingWhenHumidityEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingWhenHumidityEnabled;
    }
    
    /**
     * The illumination switch is stored apart from setAlertSendingIllumination's bounds.
     */
    public int setAlertSendingWhenIlluminationEnabled(int alertSendingWhenIlluminationEnabled){
        int status = RETURN_SUCCEED;
        
        if ((alertSendingWhenIlluminationEnabled != COMMON_DISABLE) &&
                (alertSendingWhenIlluminationEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mAlertSendingWhenIlluminationEnabled = alertSendingWhenIlluminationEnabled;
        
        return status;
    }
    
    /**
     * Returns COMMON_UNINITIALIZE for anything but 1 or 2.
     */
    public int getAlertSendingWhenIlluminationEnabled() {
        if ((mAlertSendingWhenIlluminationEnabled != COMMON_DISABLE) &&
                (mAlertSendingWhenIlluminationEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingWhenIlluminationEnabled;
    }
	
	/**
	 * Accepts SENSITIVITY_LOW, SENSITIVITY_MIDIUM or SENSITIVITY_HIGH (0, 1, 2). The getter maps
	 * anything else, including the initial -100, to COMMON_UNINITIALIZE.
	 */
	public int setAlertSendingAudioSensitivity(int alertSendingAudioSensitivity){
		int status = RETURN_SUCCEED;
		
		if ((alertSendingAudioSensitivity != SENSITIVITY_LOW) &&
			(alertSendingAudioSensitivity != SENSITIVITY_MIDIUM) &&
			(alertSendingAudioSensitivity != SENSITIVITY_HIGH))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mAlertSendingAudioSensitivity = alertSendingAudioSensitivity;
		
		return status;
	}
	
	public int getAlertSendingAudioSensitivity() {
		if ((mAlertSendingAudioSensitivity != SENSITIVITY_LOW) &&
			(mAlertSendingAudioSensitivity != SENSITIVITY_MIDIUM) &&
			(mAlertSendingAudioSensitivity != SENSITIVITY_HIGH))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingAudioSensitivity;
	}
	
	/**
	 * Motion sensitivity uses the same three-level set as audio sensitivity but is stored in its
	 * own field.
	 */
	public int setAlertSendingMotionSensitivity(int alertSendingMotionSensitivity){
		int status = RETURN_SUCCEED;
		
		if ((alertSendingMotionSensitivity != SENSITIVITY_LOW) &&
			(alertSendingMotionSensitivity != SENSITIVITY_MIDIUM) &&
			(alertSendingMotionSensitivity != SENSITIVITY_HIGH))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mAlertSendingMotionSensitivity = alertSendingMotionSensitivity;
		
		return status;
	}
	
	public int getAlertSendingMotionSensitivity() {
		if ((mAlertSendingMotionSensitivity != SENSITIVITY_LOW) &&
			(mAlertSendingMotionSensitivity != SENSITIVITY_MIDIUM) &&
			(mAlertSendingMotionSensitivity != SENSITIVITY_HIGH))
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingMotionSensitivity;
	}
	
    /**
     * Sets the unit and both bounds together: isC picks the range, -30..60 for Celsius or -22..140
     * for Fahrenheit. For example, (20, 70, true) fails because 70 > 60 and changes nothing, while
     * (20, 70, false) succeeds and records TEMPERATURE_UNIT_F. Each bound is tested against the
     * range on its own; the two are not compared with each other.
     */
    public int setAlertSendingTemperature(int lower, int higher, boolean isC){
        int status = RETURN_SUCCEED;
        
        if ( isC ){
            if( (lower < SENSE_TEMPERATURE_C_MIN) || (lower > SENSE_TEMPERATURE_C_MAX) ||
                (higher < SENSE_TEMPERATURE_C_MIN) || (higher > SENSE_TEMPERATURE_C_MAX) )
                status = RETURN_ILLEGAL_PARAMETER;
        }
        else{
            if( (lower < SENSE_TEMPERATURE_F_MIN) || (lower > SENSE_TEMPERATURE_F_MAX) ||
                (higher < SENSE_TEMPERATURE_F_MIN) || (higher > SENSE_TEMPERATURE_F_MAX) )
                status = RETURN_ILLEGAL_PARAMETER;

        }
        
        if ( status == RETURN_SUCCEED ) {
            // The unit is written only after both bounds pass, so this setter never leaves a bound
            // paired with a unit it was not checked against.
            mAlertSendingTemperatureUnit = isC ? TEMPERATURE_UNIT_C : TEMPERATURE_UNIT_F;
            mAlertSendingTemperatureLower  = lower;
            mAlertSendingTemperatureHigher = higher;
        }
        
        return status;
    }

    /**
     * Validity depends on the stored unit. A lower bound of 100 is returned under
     * TEMPERATURE_UNIT_F but becomes COMMON_UNINITIALIZE under TEMPERATURE_UNIT_C, and with no
     * unit set (-100) the default branch reports COMMON_UNINITIALIZE.
     */
    public int getAlertSendingTemperatureLower() {

        switch (mAlertSendingTemperatureUnit) {

            case TEMPERATURE_UNIT_C:
                if ((mAlertSendingTemperatureLower < SENSE_TEMPERATURE_C_MIN) || (mAlertSendingTemperatureLower > SENSE_TEMPERATURE_C_MAX))
                    return COMMON_UNINITIALIZE;
                // Leaving the switch here means the bound passed its range test, and the method
                // goes on to return the stored value.
                break;

            case TEMPERATURE_UNIT_F:
                if ((mAlertSendingTemperatureLower < SENSE_TEMPERATURE_F_MIN) || (mAlertSendingTemperatureLower > SENSE_TEMPERATURE_F_MAX))
                    return COMMON_UNINITIALIZE;
                break;

            default:
                return COMMON_UNINITIALIZE;
        }

        return mAlertSendingTemperatureLower;

    }

    /**
     * Uses the same unit-dependent check as the lower bound. For example, -25 passes under
     * Fahrenheit but fails under Celsius.
     */
    public int getAlertSendingTemperatureHigher() {

        switch (mAlertSendingTemperatureUnit) {

            case TEMPERATURE_UNIT_C:
                if ((mAlertSendingTemperatureHigher < SENSE_TEMPERATURE_C_MIN) || (mAlertSendingTemperatureHigher > SENSE_TEMPERATURE_C_MAX))
                    return COMMON_UNINITIALIZE;
                break;

            case TEMPERATURE_UNIT_F:
                if ((mAlertSendingTemperatureHigher < SENSE_TEMPERATURE_F_MIN) || (mAlertSendingTemperatureHigher > SENSE_TEMPERATURE_F_MAX))
                    return COMMON_UNINITIALIZE;
                break;

            default:
                return COMMON_UNINITIALIZE;
        }

        return mAlertSendingTemperatureHigher;

    }

    /**
     * Only 1 or 2 is reported; anything else, including the initial -100, reads as
     * COMMON_UNINITIALIZE.
     */
    public int getAlertSendingTemperatureUnit() {

        if ((mAlertSendingTemperatureUnit != TEMPERATURE_UNIT_C) && (mAlertSendingTemperatureUnit != TEMPERATURE_UNIT_F))
            return COMMON_UNINITIALIZE;

        return mAlertSendingTemperatureUnit;

    }

    /**
     * Both bounds must lie in 6..94 or neither is stored. For example, (5, 80) is rejected as a
     * whole and the previous pair remains.
     */
    public int setAlertSendingHumidity(int lower, int higher){

        int status = RETURN_SUCCEED;

        if( (lower < SENSE_HUMIDITY_MIN)  || (lower > SENSE_HUMIDITY_MAX) ||
            (higher < SENSE_HUMIDITY_MIN) || (higher > SENSE_HUMIDITY_MAX) )
            status = RETURN_ILLEGAL_PARAMETER;

        if ( status == RETURN_SUCCEED ){
            mAlertSendingHumidityLower = lower;
            mAlertSendingHumidityHigher = higher;
        }

        return status;
    }

    /**
     * The lower humidity bound is returned only when it lies within 6..94.
     */
    public int getAlertSendingHumidityLower() {

        if ((mAlertSendingHumidityLower < SENSE_HUMIDITY_MIN) || (mAlertSendingHumidityLower > SENSE_HUMIDITY_MAX) )
            return COMMON_UNINITIALIZE;


        return mAlertSendingHumidityLower;
    }

    /**
     * The higher bound gets the same range test as the lower one, independent of it.
     */
    public int getAlertSendingHumidityHigher() {
        if ((mAlertSendingHumidityHigher < SENSE_HUMIDITY_MIN) || (mAlertSendingHumidityHigher > SENSE_HUMIDITY_MAX) )
            return COMMON_UNINITIALIZE;

        return mAlertSendingHumidityHigher;

    }
    
    /**
     * All-or-nothing like humidity. For example, (0, 500) is rejected because 0 is below
     * SENSE_ILLUMINATION_MIN, and neither bound changes.
     */
    public int setAlertSendingIllumination(int lower, int higher){
        
        int status = RETURN_SUCCEED;
        
        if( (lower < SENSE_ILLUMINATION_MIN)  || (lower > SENSE_ILLUMINATION_MAX) ||
                (higher < SENSE_ILLUMINATION_MIN) || (higher > SENSE_ILLUMINATION_MAX) )
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED ){
            mAlertSendingIlluminationLower = lower;
            mAlertSendingIlluminationHigher = higher;
        }
        
        return status;
    }
    
    /**
     * Any stored value outside 1..99999 reads as COMMON_UNINITIALIZE.
     */
    public int getAlertSendingIlluminationLower() {
        
        if ((mAlertSendingIlluminationLower < SENSE_ILLUMINATION_MIN) || (mAlertSendingIlluminationLower > SENSE_ILLUMINATION_MAX) )
            return COMMON_UNINITIALIZE;
        
        
        return mAlertSendingIlluminationLower;
    }
    
    /**
     * The higher illumination bound is checked against the same limits and returned on its own.
     */
    public int getAlertSendingIlluminationHigher() {
        if ((mAlertSendingIlluminationHigher < SENSE_ILLUMINATION_MIN) || (mAlertSendingIlluminationHigher > SENSE_ILLUMINATION_MAX) )
            return COMMON_UNINITIALIZE;
        
        return mAlertSendingIlluminationHigher;
        
    }
    
    /**
     * The five siren switches each accept only the 1/2 flag values and keep their previous state
     * when refused.
     */
    public int setSirenSoundingWhenAudioEnabled(int sirenSoundingWhenAudioEnabled){
		int status = RETURN_SUCCEED;
		
		if ((sirenSoundingWhenAudioEnabled != COMMON_DISABLE) &&
            (sirenSoundingWhenAudioEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mSirenSoundingWhenAudioEnabled = sirenSoundingWhenAudioEnabled;
		
		return status;
	}
	
	/**
	 * Returns COMMON_UNINITIALIZE unless the stored value is a valid flag.
	 */
	public int getSirenSoundingWhenAudioEnabled() {
        if ((mSirenSoundingWhenAudioEnabled != COMMON_DISABLE) &&
            (mSirenSoundingWhenAudioEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mSirenSoundingWhenAudioEnabled;
	}
	
	/**
	 * The siren-on-motion switch is independent of the alert-on-motion switch above.
	 */
	public int setSirenSoundingWhenMotionEnabled(int sirenSoundingWhenMotionEnabled){
		int status = RETURN_SUCCEED;
		
		if ((sirenSoundingWhenMotionEnabled != COMMON_DISABLE) &&
            (sirenSoundingWhenMotionEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mSirenSoundingWhenMotionEnabled = sirenSoundingWhenMotionEnabled;
		
		return status;
	}
	
	public int getSirenSoundingWhenMotionEnabled() {
        if ((mSirenSoundingWhenMotionEnabled != COMMON_DISABLE) &&
            (mSirenSoundingWhenMotionEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mSirenSoundingWhenMotionEnabled;
	}
	
    /**
     * The temperature siren switch is stored apart from the temperature alert switch and bounds.
     */
    public int setSirenSoundingTemperatureEnabled(int sirenSoundingTemperatureEnabled){
        int status = RETURN_SUCCEED;
        
        if ((sirenSoundingTemperatureEnabled != COMMON_DISABLE) &&
            (sirenSoundingTemperatureEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mSirenSoundingTemperatureEnabled = sirenSoundingTemperatureEnabled;
        
        return status;
    }
    
    public int getSirenSoundingTemperatureEnabled() {
        if ((mSirenSoundingTemperatureEnabled != COMMON_DISABLE) &&
            (mSirenSoundingTemperatureEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mSirenSoundingTemperatureEnabled;
    }
	
    /**
     * The humidity siren switch uses the same flag check as the other siren switches.
     */
    public int setSirenSoundingHumidityEnabled(int sirenSoundingHumidityEnabled){
        int status = RETURN_SUCCEED;
        
        if ((sirenSoundingHumidityEnabled != COMMON_DISABLE) &&
            (sirenSoundingHumidityEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mSirenSoundingHumidityEnabled = sirenSoundingHumidityEnabled;
        
        return status;
    }
    
    public int getSirenSoundingHumidityEnabled() {
        if ((mSirenSoundingHumidityEnabled != COMMON_DISABLE) &&
            (mSirenSoundingHumidityEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mSirenSoundingHumidityEnabled;
    }
    
    /**
     * Accepts 1 or 2; the capitalised parameter name is used as written.
     */
    public int setSirenSoundingIlluminationEnabled(int SirenSoundingIlluminationEnabled){
        int status = RETURN_SUCCEED;
        
        if ((SirenSoundingIlluminationEnabled != COMMON_DISABLE) &&
                (SirenSoundingIlluminationEnabled != COMMON_ENABLE))
            status = RETURN_ILLEGAL_PARAMETER;
        
        if ( status == RETURN_SUCCEED )
            mSirenSoundingIlluminationEnabled = SirenSoundingIlluminationEnabled;
        
        return status;
    }
    
    public int getSirenSoundingIlluminationEnabled() {
        if ((mSirenSoundingIlluminationEnabled != COMMON_DISABLE) &&
                (mSirenSoundingIlluminationEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
        return mSirenSoundingIlluminationEnabled;
    }
	
	/**
	 * A range check rather than a list, so any whole number from 3 to 30 is accepted, for example
	 * 15, while 0 and 31 are rejected.
	 */
	public int setSirenSoundingDuration(int sirenSoundingDuration){
		int status = RETURN_SUCCEED;
		
		if ((sirenSoundingDuration < SENSE_SIREN_DURATION_MIN) ||
            (sirenSoundingDuration > SENSE_SIREN_DURATION_MAX))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mSirenSoundingDuration = sirenSoundingDuration;
		
		return status;
	}
	
	/**
	 * Maps values outside 3..30, including the initial -100, to COMMON_UNINITIALIZE.
	 */
	public int getSirenSoundingDuration() {
        if ((mSirenSoundingDuration < SENSE_SIREN_DURATION_MIN) ||
            (mSirenSoundingDuration > SENSE_SIREN_DURATION_MAX))
			return COMMON_UNINITIALIZE;
	
		return mSirenSoundingDuration;
	}
	
	
	/**
	 * The sleep switch and its two wake-up switches are stored separately; enabling sleep does not
	 * set either wake-up flag.
	 */
	public int setCameraSleepEnabled(int cameraSleepEnabled){
		int status = RETURN_SUCCEED;
		
		if ((cameraSleepEnabled != COMMON_DISABLE) &&
            (cameraSleepEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraSleepEnabled = cameraSleepEnabled;
		
		return status;
	}
   
	/**
	 * Returns the sleep switch only when it holds 1 or 2.
	 */
	public int getCameraSleepEnabled() {
        if ((mCameraSleepEnabled != COMMON_DISABLE) &&
            (mCameraSleepEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mCameraSleepEnabled;
	}
	
	/**
	 * Wake-up by motion accepts the flag values regardless of whether sleep is enabled.
	 */
	public int setCameraSleepWakeUpByMotionEnabled(int cameraSleepWakeUpByMotionEnabled){
		int status = RETURN_SUCCEED;
		
		if ((cameraSleepWakeUpByMotionEnabled != COMMON_DISABLE) &&
            (cameraSleepWakeUpByMotionEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraSleepWakeUpByMotionEnabled = cameraSleepWakeUpByMotionEnabled;
		
		return status;
	}
	
	public int getCameraSleepWakeUpByMotionEnabled() {
        if ((mCameraSleepWakeUpByMotionEnabled != COMMON_DISABLE) &&
            (mCameraSleepWakeUpByMotionEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mCameraSleepWakeUpByMotionEnabled;
	}
	
	/**
	 * Wake-up by audio uses the same flag check and the same keep-on-reject rule.
	 */
	public int setCameraSleepWakeUpByAudioEnabled(int cameraSleepWakeUpByAudioEnabled){
		int status = RETURN_SUCCEED;
		
		if ((cameraSleepWakeUpByAudioEnabled != COMMON_DISABLE) &&
            (cameraSleepWakeUpByAudioEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraSleepWakeUpByAudioEnabled = cameraSleepWakeUpByAudioEnabled;
		
		return status;
	}
	
	public int getCameraSleepWakeUpByAudioEnabled() {
        if ((mCameraSleepWakeUpByAudioEnabled != COMMON_DISABLE) &&
            (mCameraSleepWakeUpByAudioEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mCameraSleepWakeUpByAudioEnabled;
	}
	
	/**
	 * The microphone switch is independent of the microphone level below.
	 */
	public int setCameraMicrophoneEnabled(int cameraMicrophoneEnabled){
		int status = RETURN_SUCCEED;
		
		if ((cameraMicrophoneEnabled != COMMON_DISABLE) &&
            (cameraMicrophoneEnabled != COMMON_ENABLE))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraMicrophoneEnabled = cameraMicrophoneEnabled;
		
		return status;
	}
	
	public int getCameraMicrophoneEnabled() {
        if ((mCameraMicrophoneEnabled != COMMON_DISABLE) &&
            (mCameraMicrophoneEnabled != COMMON_ENABLE))
            return COMMON_UNINITIALIZE;
        
		return mCameraMicrophoneEnabled;
	}
	
	/**
	 * Any level from 1 to 5 passes. For example, 0 and 6 return RETURN_ILLEGAL_PARAMETER and leave
	 * the previous level.
	 */
	public int setCameraMicrophoneLevel(int cameraMicrophoneLevel){
		int status = RETURN_SUCCEED;
		
		if ((cameraMicrophoneLevel < CAMERA_MICROPHONE_LEVEL_1) ||
            (cameraMicrophoneLevel > CAMERA_MICROPHONE_LEVEL_5))
			status = RETURN_ILLEGAL_PARAMETER;
		
		if ( status == RETURN_SUCCEED )
			mCameraMicrophoneLevel = cameraMicrophoneLevel;
		
		return status;
	}
	
	/**
	 * A stored level outside 1..5, such as the initial -100, comes back as COMMON_UNINITIALIZE.
	 */
	public int getCameraMicrophoneLevel() {
        if ((mCameraMicrophoneLevel < CAMERA_MICROPHONE_LEVEL_1) ||
            (mCameraMicrophoneLevel > CAMERA_MICROPHONE_LEVEL_5))
			return COMMON_UNINITIALIZE;
        
		return mCameraMicrophoneLevel;
	}
	
	/**
	 * Zero is accepted; only negative ids are refused.
	 */
	public int setTimeZoneID(int timeZoneID) {
		int status = RETURN_SUCCEED;
		
		if ( timeZoneID < 0 )
			status = RETURN_ILLEGAL_PARAMETER;
        
		if ( status == RETURN_SUCCEED )
			mTimeZoneID = timeZoneID;
		
		return status;
	}
	
	/**
	 * Any negative stored value, such as one read from a parcel, is reported as
	 * COMMON_UNINITIALIZE; the initial -100 already equals it.
	 */
	public int getTimeZoneID() {
		return ( mTimeZoneID < 0 ) ? COMMON_UNINITIALIZE : mTimeZoneID;
	}
	
	/**
	 * Null is refused while an empty name is stored; the getter returns null until a successful
	 * call.
	 */
	public int setTimeZoneDisplayName(String timeZoneDisplayName) {
		int status = RETURN_SUCCEED;
		
		if ( timeZoneDisplayName == null )
			status = RETURN_ILLEGAL_PARAMETER;
        
		if ( status == RETURN_SUCCEED )
			mTimeZoneDisplayName = timeZoneDisplayName;
		
		return status;
	}
	
	public String getTimeZoneDisplayName() {
		return mTimeZoneDisplayName;
	}
	
	/**
	 * Zones west of UTC have negative offsets. Only COMMON_UNINITIALIZE is rejected, with
	 * RETURN_ILLEGAL_PARAMETER, and the field is then left unchanged.
	 */
	public int setTimeZoneUTCOffset(int timeZoneUTCOffset) {
        int status = RETURN_SUCCEED;
		
		// Accepting -100 here would make a real offset indistinguishable from an unset one, since
		// -100 is also the constructor's marker.
		if ( timeZoneUTCOffset == COMMON_UNINITIALIZE )
			status = RETURN_ILLEGAL_PARAMETER;
        
		if ( status == RETURN_SUCCEED )
			mTimeZoneUTCOffset = timeZoneUTCOffset;
		
		return status;
	}
	
	public int getTimeZoneUTCOffset() {
		// The -100 default is COMMON_UNINITIALIZE itself.
		return mTimeZoneUTCOffset;
	}
	
	/**
	 * Checks the argument before the stored owner, so a null or empty userID gives
	 * RETURN_ILLEGAL_PARAMETER even when no owner is recorded. With a valid argument, a null or
	 * empty mUserID gives COMMON_UNINITIALIZE. Otherwise the case-sensitive equals chooses
	 * RETURN_TRUE or RETURN_FALSE; for example, a stored "abc" against "ABC" gives RETURN_FALSE.
	 */
	public int isCameraOwner(String userID){
        if (userID == null)
            return RETURN_ILLEGAL_PARAMETER;
        
        if (userID.isEmpty())
            return RETURN_ILLEGAL_PARAMETER;
        
        // mUserID can be null here even though setUserID rejects null, because the constructor
        // starts it at null and a parcel can carry null.
        if (mUserID == null)
            return COMMON_UNINITIALIZE;
        
        // An empty owner id also counts as unknown, because setUserID accepts empty strings.
        if (mUserID.isEmpty())
            return COMMON_UNINITIALIZE;
        
        if (mUserID.equals(userID))
            return RETURN_TRUE;
        else
            return RETURN_FALSE;
    }
}
