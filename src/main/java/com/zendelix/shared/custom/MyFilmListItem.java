/*
 * Holds one entry of a film list as a mutable Serializable bean: three identifier strings, a name,
 * an image string, an mp4 string, a camera name, four long time values and two int fields, each
 * with a plain getter and setter. Values come in through the eight-argument constructor, or one by
 * one after the no-argument constructor. No method checks, converts or derives a value, so units
 * and ranges are whatever the caller supplies.
 */
package com.zendelix.shared.custom;

import java.io.Serializable;

//所有影片列表資訊
public class MyFilmListItem implements Serializable {
    private String mUid;
    private String mCid;
    private String mVid;
    private String mName;
    private String mImgUrl;
    private String mMp4;
    private String mCamName;
    private long mStartTime;
    private long mEndTime;
    /**
     * Set by the constructor's duringTime argument and by setDuringTime; nothing here keeps it
     * equal to mEndTime minus mStartTime.
     */
    private long mduringTime;
    private long mMaxTime;
    private int mExtType;
    private int mExt;

    /**
     * Fills only eight fields: mImgUrl, mMp4 and mCamName stay null, and mExtType and mExt stay 0,
     * until their setters run.
     */
    public MyFilmListItem(String uid, String cid, String vid, String name, long startTime, long endTime, long duringTime, long max_time) {
        mUid = uid;
        mCid = cid;
        mVid = vid;
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
        mduringTime = duringTime;
        mMaxTime = max_time;
    }

    /**
     * All String fields start as null and all numbers as 0, so callers must set whatever they
     * later read.
     */
    public MyFilmListItem() {

    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public String getCid() {
        return mCid;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public String getVid() {
        return mVid;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setCamName(String name) {
        mCamName = name;
    }

    public String getCamName() {
        return mCamName;
    }

    public void setImageUrl(String url) {
        mImgUrl = url;
    }

    public String getImageUrl() {
        return mImgUrl;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setDuringTime(long time) {
        mduringTime = time;
    }

    public long getDuringTime() {
        return mduringTime;
    }

    public void setExtType(int type) {
        mExtType = type;
    }

    public int getExtType() {
        return mExtType;
    }

    /**
     * The parameter is named type, but this writes mExt, not mExtType.
     */
    public void setExt(int type) {
        mExt = type;
    }

    public int getExt() {
        return mExt;
    }

    public void setMp4(String mp4) {
        mMp4 = mp4;
    }

    public String getMp4() {
        return mMp4;
    }

    /**
     * Stored as given, with no check against the start, end or during times.
     */
    public void setMaxTime(long time) {
        mMaxTime = time;
    }

    public long getMaxTime() {
        return mMaxTime;
    }
}
