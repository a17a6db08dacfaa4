/*
 * Holds a name and a stream URL for one playback entry, plus an optional long time, an int flag
 * and a start time. Each constructor fills name and URL and at most one of the others, leaving the
 * rest at 0. Unlike the list items, it is not Serializable.
 */
package com.zendelix.shared.custom;

//回播影片實體建置
public class PlaybackItem {
    private String mName;
    private String mStreamUrl;
    private int mIsInDevice;
    private long mTime;
    private long mStartTime;

    public PlaybackItem(String name, String url) {
        mName = name;
        mStreamUrl = url;
    }

    /**
     * This time is the value that getDuringTime returns.
     */
    public PlaybackItem(String name, String url, long time) {
        mName = name;
        mStreamUrl = url;
        mTime = time;
    }

    public PlaybackItem(String name, String url, int isInDevice) {
        mName = name;
        mStreamUrl = url;
        mIsInDevice = isInDevice;
    }

    public String getName() {
        return mName;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public long getDuringTime(){
        return mTime;
    }

    /**
     * No constructor sets mStartTime, so getStartTime returns 0 until this is called.
     */
    public void setStartTime(long startTime){

        mStartTime = startTime;
    }

    public  long getStartTime(){

        return mStartTime;
    }

    public int getIsInDevice() {
        return mIsInDevice;
    }
}
