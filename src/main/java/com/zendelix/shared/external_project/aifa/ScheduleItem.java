/*
 * Data holder for one device schedule entry, filled by ScheduleFragment from the server reply. The
 * hour and minute setters clamp their input, while both constructors store values as given.
 */
package com.zendelix.shared.external_project.aifa;

public class ScheduleItem {

    /**
     * Day constants run from Monday 1 to Sunday 7.
     */
    public static final int REPEAT_MON = 1;
    public static final int REPEAT_TUE = 2;
    public static final int REPEAT_WED = 3;
    public static final int REPEAT_THU = 4;
    public static final int REPEAT_FRI = 5;
    public static final int REPEAT_SAT = 6;
    public static final int REPEAT_SUN = 7;

    private int mDSID;

    private int mButtonType;

    private int mTriggerHour;
    private int mTriggerMin;

    private boolean mIsEnabled;

    private int[] mRepeatDayArray;

    private String mDeviceMac;

    /**
     * Unset numeric fields use -1 as a marker, repeat days are null and the MAC is empty;
     * mIsEnabled keeps its default of false.
     */
    public ScheduleItem(){
        mDSID = -1;

        mButtonType = -1;

        mTriggerHour = -1;
        mTriggerMin = -1;

        mRepeatDayArray = null;

        mDeviceMac = "";
    }

    /**
     * Values are stored without the clamping the setters apply, and mDeviceMac stays null until
     * setDeviceMac is called.
     */
    public ScheduleItem(int pDSID, int pButtonType, int pTriggerHour, int pTriggerMin, int[] pRepeatDayArray, boolean pIsEnabled){
        mDSID = pDSID;

        mButtonType = pButtonType;

        mTriggerHour = pTriggerHour;
        mTriggerMin = pTriggerMin;

        mRepeatDayArray = pRepeatDayArray;

        mIsEnabled = pIsEnabled;
    }

    public void setDeviceMac(String pMac){
        mDeviceMac = pMac;
    }

    public String getDeviceMac(){
        return mDeviceMac;
    }

    public void setButtonType(int pInt){
        mButtonType = pInt;
    }

    public int getButtonType(){
        return mButtonType;
    }

    public void setTriggerHour(int pInt){
        // Clamps to 0..23: 25 becomes 23 and -2 becomes 0.
        if(pInt>23) pInt = 23;
        if(pInt<0) pInt = 0;

        mTriggerHour = pInt;
    }

    public int getTriggerHour(){
        return mTriggerHour;
    }

    public void setTriggerMinute(int pInt){
        // Clamps to 0..59, so 75 becomes 59 and -1 becomes 0.
        if(pInt>59) pInt = 59;
        if(pInt<0) pInt = 0;

        mTriggerMin = pInt;
    }

    public int getTriggerMinute(){
        return mTriggerMin;
    }

    public void setRepeatDayArray(int[] pArray){
        // The array reference itself is stored, so later changes by the caller show through
        // getRepeatDayArray.
        mRepeatDayArray = pArray;
    }

    public int[] getRepeatDayArray(){
        return mRepeatDayArray;
    }

    public void setDSID(int pInt){
        mDSID = pInt;
    }

    public int getDSID(){
        return mDSID;
    }

    public void setIsEnabled(boolean pBoolean){
        mIsEnabled = pBoolean;
    }

    public boolean getIsEnabled(){
        return mIsEnabled;
    }
}
