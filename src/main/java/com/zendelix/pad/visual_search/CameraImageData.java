/*
 * Holds one camera snapshot entry: its image URL, start time in milliseconds, time zone offset,
 * list type and whether its image has loaded. It uses -1 for unset number fields. It implements
 * Parcelable, so entries can be passed between Android components, writing and reading the five
 * fields in the same fixed order.
 */
package com.zendelix.pad.visual_search;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraImageData implements Parcelable
{
    /**
     * Only these two type values are kept; setType stores -1 for any other.
     */
    public static final int TYPE_HOUR_LIST = 1;
    public static final int TYPE_MINUTE_LIST = 2;

    private boolean mIsAvailable = false;
    /**
     * Offset in seconds; CameraImageAdapter multiplies it by 1000 to set the time zone's raw
     * offset.
     */
    private int mTimeOffset;
    private long mStartTime;
    private int mType;
    private String mImageURL;

    /**
     * -1 marks time offset, start time and type as unset, and the URL starts null.
     */
    public CameraImageData ()
    {
        this.mTimeOffset = -1;
        this.mStartTime = -1;
        this.mType = -1;
        this.mImageURL = null;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or each value lands in
     * the wrong field.
     */
    protected CameraImageData(Parcel in) {
        this.mTimeOffset = in.readInt();
        this.mStartTime = in.readLong();
        this.mType = in.readInt();
        this.mImageURL = in.readString();
        // The boolean travels as an int, where 1 means true and any other value means false.
        this.mIsAvailable = (in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTimeOffset);
        dest.writeLong(mStartTime);
        dest.writeInt(mType);
        dest.writeString(mImageURL);
        dest.writeInt((mIsAvailable) ? (1) : (0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTimeOffset (int timeOffset)
    {
        this.mTimeOffset = timeOffset;
    }

    public int getTimeOffset ()
    {
        return mTimeOffset;
    }

    public void setStartTime (long starTime)
    {
        this.mStartTime = starTime;
    }

    public long getStartTimeForMsec ()
    {
        return mStartTime;
    }

    /**
     * Integer division drops the remainder, so 90500 ms gives 90 s.
     */
    public long getStartTimeForSec ()
    {
        return mStartTime/1000;
    }

    public void setImageURL (String imageURL)
    {
        this.mImageURL = imageURL;
    }

    public String getImageURL ()
    {
        return mImageURL;
    }

    /**
     * Types other than TYPE_HOUR_LIST and TYPE_MINUTE_LIST are stored as -1, so CameraImageAdapter
     * shows no zoom or play marker for them.
     */
    public void setType (int type)
    {
        switch (type)
        {
            case TYPE_HOUR_LIST:
            case TYPE_MINUTE_LIST:
                this.mType = type;
                break;
            default:
                this.mType = -1;
                break;
        }
    }

    public int getType ()
    {
        return mType;
    }

    public void setIsAvailable (boolean isAvailable)
    {
        mIsAvailable = isAvailable;
    }

    public boolean getIsAvailable()
    {
        return mIsAvailable;
    }
    /**
     * Android uses this creator to rebuild entries and arrays of entries from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<CameraImageData> CREATOR = new Parcelable.Creator<CameraImageData>() {
        @Override
        public CameraImageData createFromParcel(Parcel in) {
            return new CameraImageData(in);
        }

        @Override
        public CameraImageData[] newArray(int size) {
            return new CameraImageData[size];
        }
    };
}
