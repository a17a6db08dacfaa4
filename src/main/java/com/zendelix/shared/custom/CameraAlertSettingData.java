/*
 * Mutable holder of camera alert settings: an on/off flag for each alert kind, a temperature-unit
 * flag, motion and audio sensitivity levels, and lower and upper limits for temperature, humidity,
 * illumination, battery level and motion. Each setter stores its argument exactly as given, with
 * no range check and no check that a lower limit stays below its upper limit. Fields keep the
 * defaults shown until they are set, and all alert flags start disabled. Nothing here converts or
 * validates values; callers decide what the numbers mean.
 */
package com.zendelix.shared.custom;

public class CameraAlertSettingData {

    /**
     * Three fixed levels plus SENSITIVITY_CUSTOM; motion and audio each default to
     * SENSITIVITY_NORMAL.
     */
    public enum SENSITIVITY_LEVEL {
        SENSITIVITY_LOW, SENSITIVITY_NORMAL, SENSITIVITY_HIGH, SENSITIVITY_CUSTOM
    }

    private boolean mMotionEnable = false;
    private boolean mAudioEnable = false;
    private boolean mOfflineEnable = false;
    private boolean mTemperatureEnable = false;
    private boolean mHumidityEnable = false;
    private boolean mIlluminationEnable = false;
    private boolean mDoorBellEnable = false;
    private boolean mLowBatteryEnable = false;
    private boolean mCoverRemovedEnable = false;
    private boolean mMicrosdFailureEnable = false;
    /**
     * Defaults to Celsius. Toggling it leaves the stored temperature limits unconverted.
     */
    private boolean mIsCelsius = true;
    private SENSITIVITY_LEVEL mMotionSensitivity = SENSITIVITY_LEVEL.SENSITIVITY_NORMAL;
    private SENSITIVITY_LEVEL mAudioSensitivity = SENSITIVITY_LEVEL.SENSITIVITY_NORMAL;
    /**
     * The default temperature window is 0 to 50.
     */
    private int mTemperatureLowerValue = 0;
    private int mTemperatureHigherValue = 50;
    /**
     * The default humidity window is 10 to 90.
     */
    private int mHumidityLowerValue = 10;
    private int mHumidityHigherValue = 90;
    /**
     * The default illumination window is 100 to 5000.
     */
    private int mIlluminationLowerValue = 100;
    private int mIlluminationHigherValue = 5000;
    /**
     * The default low-battery level is 25.
     */
    private int mLowBatteryLevelValue = 25;
    /**
     * The motion threshold defaults to 0 and the motion delay to 1.
     */
    private int mMotionThres = 0;
    private int mMotionDelay = 1;

    public void setMotionEnable(boolean enable) {
        mMotionEnable = enable;
    }

    public boolean getMotionEnable() {
        return mMotionEnable;
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
    }

    public boolean getAudioEnable() {
        return mAudioEnable;
    }

    public void setOfflineEnable(boolean enable) {
        mOfflineEnable = enable;
    }

    public boolean getOfflineEnable() {
        return mOfflineEnable;
    }

    public void setTemperatureEnable(boolean enable) {
        mTemperatureEnable = enable;
    }

    public boolean getTemperatureEnable() {
        return mTemperatureEnable;
    }

    public void setHumidityEnable(boolean enable) {
        mHumidityEnable = enable;
    }

    public boolean getHumidityEnable() {
        return mHumidityEnable;
    }

    public void setIlluminationEnable(boolean enable) {
        mIlluminationEnable = enable;
    }

    public boolean getIlluminationEnable() {
        return mIlluminationEnable;
    }

    public void setDoorBellEnable(boolean enable) {
        mDoorBellEnable = enable;
    }

    public boolean getDoorBellEnable() {
        return mDoorBellEnable;
    }

    public void setLowBatteryEnable(boolean enable) {
        mLowBatteryEnable = enable;
    }

    public boolean getLowBatteryEnable() {
        return mLowBatteryEnable;
    }

    public void setCoverRemovedEnable(boolean enable) {
        mCoverRemovedEnable = enable;
    }

    public boolean getCoverRemovedEnable() {
        return mCoverRemovedEnable;
    }

    public void setMicrosdFailureEnable(boolean enable) {
        mMicrosdFailureEnable = enable;
    }

    public boolean getMicrosdFailureEnable() {
        return mMicrosdFailureEnable;
    }

    /**
     * Only flips the unit flag; a caller switching units must rewrite the temperature limits
     * itself.
     */
    public void setIsCelsius(boolean enable) {
        mIsCelsius = enable;
    }

    public boolean getIsCelsius() {
        return mIsCelsius;
    }

    public void setMotionSensitivity(SENSITIVITY_LEVEL level) {
        mMotionSensitivity = level;
    }

    public SENSITIVITY_LEVEL getMotionSensitivity() {
        return mMotionSensitivity;
    }

    public void setAudioSensitivity(SENSITIVITY_LEVEL level) {
        mAudioSensitivity = level;
    }

    public SENSITIVITY_LEVEL getAudioSensitivity() {
        return mAudioSensitivity;
    }

    /**
     * Stored as given, so a lower limit above the higher one is accepted as is; the same holds for
     * the other limit setters.
     */
    public void setTemperatureLowerValue(int value) {
        mTemperatureLowerValue = value;
    }

    public int getTemperatureLowerValue() {
        return mTemperatureLowerValue;
    }

    public void setTemperatureHigherValue(int value) {
        mTemperatureHigherValue = value;
    }

    public int getTemperatureHigherValue() {
        return mTemperatureHigherValue;
    }

    public void setHumidityLowerValue(int value) {
        mHumidityLowerValue = value;
    }

    public int getHumidityLowerValue() {
        return mHumidityLowerValue;
    }

    public void setHumidityHigherValue(int value) {
        mHumidityHigherValue = value;
    }

    public int getHumidityHigherValue() {
        return mHumidityHigherValue;
    }

    public void setIlluminationLowerValue(int value) {
        mIlluminationLowerValue = value;
    }

    public int getIlluminationLowerValue() {
        return mIlluminationLowerValue;
    }

    public void setIlluminationHigherValue(int value) {
        mIlluminationHigherValue = value;
    }

    public int getIlluminationHigherValue() {
        return mIlluminationHigherValue;
    }

    public void setLowBatteryLevelValue(int value) {
        mLowBatteryLevelValue = value;
    }

    public int getLowBatteryLevelValue() {
        return mLowBatteryLevelValue;
    }

    /**
     * Accessors for mMotionThres use a Value suffix that the field itself lacks.
     */
    public void setMotionThresValue(int value) {
        mMotionThres = value;
    }

    public int getMotionThresValue() {
        return mMotionThres;
    }

    public void setMotionDelayValue(int value) {
        mMotionDelay = value;
    }

    public int getMotionDelayValue() {
        return mMotionDelay;
    }
}
