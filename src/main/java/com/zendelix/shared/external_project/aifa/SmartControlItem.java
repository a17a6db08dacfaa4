/*
 * Holds one smart-control rule as built from a server entry: its ids, control type, app button
 * type, camera serial, enabled flag, and a temperature or humidity threshold range. The two range
 * setters clamp each bound into fixed limits before storing it, so values stored through them lie
 * inside those limits. All other fields are stored and returned unchanged.
 */
package com.zendelix.shared.external_project.aifa;

public class SmartControlItem
{
    private int mDCID;
    private int mControlType;
    private int mButtonType;
    private int mTemperatureLower, mTemperatureHigher;
    private int mHumidityLower, mHumidityHigher;
    private String mCameraSN;
    private boolean mIsEnabled;

    /**
     * The Celsius limits bound setTemperature; -30 to 60 °C converts to -22 to 140 °F through F =
     * C*9/5+32, which matches the Fahrenheit constants.
     */
    private final int TEMPERATURE_C_MIN = -30;
    private final int TEMPERATURE_C_MAX = 60;
    private final int TEMPERATURE_C_MIN_DEFAULT = 0;
    private final int TEMPERATURE_C_MAX_DEFAULT = 50;
    private final int TEMPERATURE_F_MIN = -22;
    private final int TEMPERATURE_F_MAX = 140;
    private final int TEMPERATURE_BAR_START = 0;
    private final int TEMPERATURE_BAR_END = 200;
    /**
     * The humidity limits bound setHumidity; the bar span of 0 to 88 equals HUMIDITY_MAX minus
     * HUMIDITY_MIN (94 - 6).
     */
    private final int HUMIDITY_MIN = 6;
    private final int HUMIDITY_MAX = 94;
    private final int HUMIDITY_MIN_DEFAULT = 10;
    private final int HUMIDITY_MAX_DEFAULT = 90;
    private final int HUMIDITY_BAR_START = 0;
    private final int HUMIDITY_BAR_END = 88;

    public SmartControlItem()
    {
    }

    public void setButtonType(int buttonType)
    {
        mButtonType = buttonType;
    }

    public int getButtonType()
    {
        return mButtonType;
    }

    public void setControlType(int type)
    {
        mControlType = type;
    }

    public int getControlType()
    {
        return mControlType;
    }

    /**
     * Each bound is clamped on its own, and their order is not checked. For example,
     * setTemperature(-40, 75) stores -30 and 60, while setTemperature(20, 10) stores both values
     * as given.
     */
    public void setTemperature(int lower, int higher)
    {
        if (lower > TEMPERATURE_C_MAX)
        {
            lower = TEMPERATURE_C_MAX;
        }
        if (lower < TEMPERATURE_C_MIN)
        {
            lower = TEMPERATURE_C_MIN;
        }
        if (higher > TEMPERATURE_C_MAX)
        {
            higher = TEMPERATURE_C_MAX;
        }
        if (higher < TEMPERATURE_C_MIN)
        {
            higher = TEMPERATURE_C_MIN;
        }
        mTemperatureLower = lower;
        mTemperatureHigher = higher;
    }

    public int getTemperatureLower()
    {
        return mTemperatureLower;
    }

    public int getTemperatureHigher()
    {
        return mTemperatureHigher;
    }

    /**
     * Clamps each bound into 6..94 in the same way, e.g. setHumidity(3, 99) stores 6 and 94, and
     * setHumidity(50, 40) keeps the order as given.
     */
    public void setHumidity(int lower, int higher)
    {
        if (lower > HUMIDITY_MAX)
        {
            lower = HUMIDITY_MAX;
        }
        if (lower < HUMIDITY_MIN)
        {
            lower = HUMIDITY_MIN;
        }
        if (higher > HUMIDITY_MAX)
        {
            higher = HUMIDITY_MAX;
        }
        if (higher < HUMIDITY_MIN)
        {
            higher = HUMIDITY_MIN;
        }
        mHumidityLower = lower;
        mHumidityHigher = higher;
    }

    public int getHumidityLower()
    {
        return mHumidityLower;
    }

    public int getHumidityHigher()
    {
        return mHumidityHigher;
    }

    public void setIsEnabled(boolean isEnabled)
    {
        mIsEnabled = isEnabled;
    }

    public boolean getIsEnabled()
    {
        return mIsEnabled;
    }

    public void setDCID(int DCID)
    {
        mDCID = DCID;
    }

    public int getDCID()
    {
        return mDCID;
    }

    public void setCameraSN(String SN)
    {
        mCameraSN = SN;
    }

    public String getCameraSN()
    {
        return mCameraSN;
    }

}
