/*
 * Holds one visual-search image as a Parcelable value: its URL, start time in milliseconds,
 * time-zone offset in seconds, hour-or-minute type, and whether its image has loaded. The
 * no-argument constructor marks offset, time and type as unset with -1, and the adapter checks for
 * this before formatting a date. The Parcel constructor and writeToParcel read and write the same
 * five fields in the same order.
 */
package com.zendelix.phone.visual_search;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraImageData implements Parcelable {

    public static final int TYPE_HOUR_LIST = 1;
    public static final int TYPE_MINUTE_LIST = 2;

    /**
     * Set to true by the adapter once a bitmap arrives. It travels through a Parcel as an int, 1
     * or 0.
     */
    private boolean mIsAvailable = false;
    private int mTimeOffset;
    private long mStartTime;
    private int mType;
    private String mImageURL;



    // ------------------------------------------------------------
    // Constructors & Parcelable related constructors

    /**
     * Constructor.
     */
    public CameraImageData() {
        mTimeOffset = -1;
        mStartTime = -1;
        mType = -1;
        mImageURL = null;
    }

    // Parcelable related.
    protected CameraImageData(Parcel in) {
        // The reads must follow writeToParcel's order exactly: int, long, int, String, int. Any
        // mismatch would shift every value read after it.
        mTimeOffset = in.readInt();
        mStartTime = in.readLong();
        mType = in.readInt();
        mImageURL = in.readString();
        mIsAvailable = (in.readInt() == 1);
    }

    // Parcelable related.
    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable related.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTimeOffset);
        dest.writeLong(mStartTime);
        dest.writeInt(mType);
        dest.writeString(mImageURL);
        // Written as 1 for true and 0 for false. The reader treats only 1 as true.
        dest.writeInt((mIsAvailable) ? 1 : 0);
    }

    // Parcelable related.
    public static final Creator<CameraImageData> CREATOR = new Creator<CameraImageData>() {
        @Override
        public CameraImageData createFromParcel(Parcel in) {
            return new CameraImageData(in);
        }

        @Override
        public CameraImageData[] newArray(int size) {
            return new CameraImageData[size];
        }
    };



    // ---------------------------
    // Public Method

    public void setTimeOffset(int timeOffset) {
        mTimeOffset = timeOffset;
    }

    public int getTimeOffset() {
        return mTimeOffset;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * Return start time in Msec.
     *
     * @return start time in Msec.
     */
    public long getStartTimeForMsec() {
        return mStartTime;
    }

    /**
     * Return start time in Sec.
     *
     * @return start time in Sec.
     */
    public long getStartTimeForSec() {
        // Integer division truncates: 1999 ms gives 1 s, and the unset value -1 gives 0.
        return mStartTime / 1000;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setType(int type) {
        // Any other value, such as 0 or 3, is stored as -1. The adapter's type switch then leaves
        // the row with its "none" icon.
        if (type == TYPE_HOUR_LIST || type == TYPE_MINUTE_LIST) {
            mType = type;
        } else {
            mType = -1;
        }
    }

    public int getType() {
        return mType;
    }

    public void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public boolean getIsAvailable() {
        return mIsAvailable;
    }

}
