/*
 * Parcelable record for a film entry or film group: ids, names, image URL, ext type and value, an
 * mp4 string, start, end and duration times, a clip count and a list type. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order with the same types, because a
 * Parcel is read back by position, not by name. CREATOR is how the platform rebuilds instances
 * from a Parcel. setType limits the type to TYPE_GROUP_LIST, TYPE_FILM_LIST or 0.
 */
package com.zendelix.shared.custom;

import android.os.Parcel;
import android.os.Parcelable;

public class MyFilmListData implements Parcelable {
    /**
     * Instance field that is never written to the parcel, so it always keeps its initial value
     * after unparceling.
     */
    private String TAG = "MyFilmListData";

    public static final int TYPE_GROUP_LIST = 1;
    public static final int TYPE_FILM_LIST = 2;

    private String mUid;
    private String mCid;
    private String mVid;
    private String mName;
    private String mCamName;
    private String mImgUrl;
    private int    mExtType;
    private int    mExt;
    private String mMp4;
    private long   mStartTime;
    private long   mEndTime;
    /**
     * The duration is stored on its own and is never derived from the start and end times.
     */
    private long   mduringTime;

    private int mClipsNum = 0;
    private int mType = 0;

    /**
     * Strings start null, and numbers and type start at 0.
     */
    public MyFilmListData(){
        mUid = null;
        mCid = null;
        mVid = null;
        mName = null;
        mCamName = null;
        mImgUrl = null;
        mExtType = 0;
        mExt = 0;
        mMp4 = null;
        mStartTime = 0;
        mEndTime = 0;
        mduringTime = 0;
        mClipsNum = 0;
        mType = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * it at the same position in both methods.
     */
    protected MyFilmListData(Parcel input) {
        mUid = input.readString();
        mCid = input.readString();
        mVid = input.readString();
        mName = input.readString();
        mCamName = input.readString();
        mImgUrl = input.readString();
        mExtType = input.readInt();
        mExt = input.readInt();
        mMp4 = input.readString();
        mStartTime = input.readLong();
        mEndTime = input.readLong();
        mduringTime = input.readLong();
        mClipsNum = input.readInt();
        mType = input.readInt();
    }

    /**
     * Required static field that the platform uses to recreate objects and arrays from a Parcel.
     */
    public static final Creator<MyFilmListData> CREATOR = new Creator<MyFilmListData>() {
        @Override
        public MyFilmListData createFromParcel(Parcel in) {
            return new MyFilmListData(in);
        }

        @Override
        public MyFilmListData[] newArray(int size) {
            return new MyFilmListData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no special contents, such as file descriptors, are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that the Parcel constructor reads back.
        dest.writeString(mUid);
        dest.writeString(mCid);
        dest.writeString(mVid);
        dest.writeString(mName);
        dest.writeString(mCamName);
        dest.writeString(mImgUrl);
        dest.writeInt(mExtType);
        dest.writeInt(mExt);
        dest.writeString(mMp4);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeLong(mduringTime);
        dest.writeInt(mClipsNum);
        dest.writeInt(mType);
    }

    public void setUid(String uid){
        mUid = uid;
    }

    public String getUid(){
        return mUid;
    }

    public void setCid(String cid){
        mCid = cid;
    }

    public String getCid(){
        return mCid;
    }

    public void setVid(String vid){
        mVid = vid;
    }

    public String getVid(){
        return mVid;
    }

    public void setName(String name){
        mName = name;
    }

    public String getName(){
        return mName;
    }

    public void setCamName(String name){
        mCamName = name;
    }

    public String getCamName(){
        return mCamName;
    }

    public void setImageUrl(String url){
        mImgUrl = url;
    }

    public String getImageUrl(){
        return mImgUrl;
    }

    public void setStartTime(long startTime) {mStartTime = startTime;}

    public long getStartTime() {return mStartTime; }

    public void setEndTime(long endTime) {mEndTime = endTime;}

    public long getEndTime() {return mEndTime;}

    public void setDuringTime(long duringTime) {mduringTime = duringTime;}

    public long getDuringTime() {return mduringTime;}

    /**
     * Any value other than 1 or 2 is stored as 0; for example, setType(3) leaves mType at 0.
     */
    public void setType(int type){
        if(type == TYPE_GROUP_LIST || type == TYPE_FILM_LIST){
            mType = type;
        } else {
            mType = 0;
        }
    }

    public int getType(){
        return mType;
    }

    public int getClipsNum(){
        return mClipsNum;
    }

    /**
     * There is no setter for the count, so it starts at 0 or the parceled value and only rises by
     * one per call.
     */
    public void addClips(){
        mClipsNum = mClipsNum + 1;
    }

    public void setExtType(int type){
        mExtType = type;
    }

    public int getExtType() {return mExtType;}

    public void setExt(int ext){
        mExt = ext;
    }

    public int getExt() {return mExt;}

    public void setMp4(String mp4){
        mMp4 = mp4;
    }

    public String getMp4() {return mMp4;}
}
