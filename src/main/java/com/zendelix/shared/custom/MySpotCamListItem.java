/*
 * Holds one camera entry of a list as a mutable Serializable bean: string identity and text
 * fields, int counters, boolean flags and two float firmware version numbers, each with its own
 * setter and getter. String fields start as "" rather than null, so their getters return text
 * unless a caller passes null through a setter or the four-argument constructor. No method checks
 * or derives a value; for example the firmware reminder flag is kept as given and is never
 * computed from the two version fields.
 */
package com.zendelix.shared.custom;

import java.io.Serializable;

//我的CAM列表資訊
public class MySpotCamListItem implements Serializable {
    /**
     * Field initializers run before any constructor body, so the four-argument constructor
     * overwrites mUid, mCid, mCname and mImageUrl while mSN and mCdescription stay "".
     */
    private String mUid = "";
    private String mCid = "";
    private String mSN = "";
    private String mCname = "";
    private String mCdescription = "";
    /**
     * No initializer, so it starts at 0 in both constructors.
     */
    private int mPlanDays;
    /**
     * Starts at 1 rather than 0, so an item built without setAlive returns 1 from getAlive.
     */
    private int mAlive = 1;
    private int mBatteryLevel = 0;
    private int mSdcardInfo = 0;
    /**
     * A boolean kept apart from the int mSdcardInfo; setting one never changes the other.
     */
    private boolean mSdcardInform = false;
    private boolean mPublished = false;
    private boolean mSubcribed = false;
    private boolean mShowPicture = false;
    private boolean mShowGrowthHack = false;
    private boolean mShowGrowthRingHack = false;
    private boolean mIsGrowthHack = false;
    private boolean mPlayBackAuthority = false;
    private boolean mTwoWayAudioAuthority = false;
    /**
     * The reminder flag and the two version numbers are independent: with both versions at 0 the
     * flag can still be true, and nothing here compares Now with Latest.
     */
    private boolean pFirmwareReminder = false;
    private float pFirmwareVersionNow = 0;
    private float pFirmwareVersionLatest = 0;


    /**
     * Declared after the other fields but still set to "" before any constructor body runs.
     */
    private String mImageUrl = "";

    /**
     * Passing null for any argument replaces that field's "" default with null.
     */
    public MySpotCamListItem(String uid, String cid, String name, String imgUrl) {
        mUid = uid;
        mCid = cid;
        mCname = name;
        mImageUrl = imgUrl;
    }

    /**
     * Keeps every initializer value: strings "", mAlive 1, the other numbers 0 and all flags
     * false.
     */
    public MySpotCamListItem() {

    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setSN(String SN) {
        mSN = SN;
    }

    public void setName(String name) {
        mCname = name;
    }

    public void setDesc(String desc) {
        mCdescription = desc;
    }

    /**
     * Any int is accepted, including 0 or negative values.
     */
    public void setPlanDays(int days) {
        mPlanDays = days;
    }

    public void setAlive(int alive) {
        mAlive = alive;
    }

    public void setPublished(boolean published) {
        mPublished = published;
    }

    public void setSubcribed(boolean subcribed) {
        mSubcribed = subcribed;
    }

    public void setShowGrowthHack(boolean showGrowthHack) {
        mShowGrowthHack = showGrowthHack;
    }


    public void setIsGrowthHack(boolean IsGrowthHack) {
        mIsGrowthHack = IsGrowthHack;
    }

    public void setShowGrowthRingHack(boolean show_growth_ring_hack) {
        mShowGrowthRingHack = show_growth_ring_hack;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    public void setShowPicture(boolean isShow) {
        mShowPicture = isShow;
    }

    public void setPlayBackAuthority(boolean playBackAuthority){
        mPlayBackAuthority = playBackAuthority;
    }

    public void setTwoWayAudioAuthority(boolean twoWayAudioAuthority){
        mTwoWayAudioAuthority = twoWayAudioAuthority;
    }

    public void setFirmwareReminder(boolean reminder){

        pFirmwareReminder = reminder;
    }

    public void setFirmwareVersionNow(float firmwareVersionNow){

        pFirmwareVersionNow = firmwareVersionNow;
    }

    public void setFirmwareVersionLatest(float firmwareVersionLatest){

        pFirmwareVersionLatest = firmwareVersionLatest;
    }

    public void setBatteryLevel(int level){

        mBatteryLevel = level;
    }

    /**
     * The parameter is named level; it is stored in mSdcardInfo with no range check.
     */
    public void setSdcardInfo(int level){

        mSdcardInfo = level;
    }

    public void setSdcardInform(boolean inform){

        mSdcardInform = inform;
    }

    public String getUid() {
        return mUid;
    }

    public String getCid() {
        return mCid;
    }

    public String getSN() {
        return mSN;
    }

    public String getName() {
        return mCname;
    }

    public String getDesc() {
        return mCdescription;
    }

    public int getPlanDays() {
        return mPlanDays;
    }

    public int getAlive() {
        return mAlive;
    }

    public boolean getPublished() {
        return mPublished;
    }

    public boolean getSubcribed() {
        return mSubcribed;
    }

    public boolean getShowGrowthHack() {
        return mShowGrowthHack;
    }

    public boolean getIsGrowthHack() {
        return mIsGrowthHack;
    }

    public boolean getShowGrowthRingHack() {
        return mShowGrowthRingHack;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean getShowPicture() {
        return mShowPicture;
    }

    public boolean getPlayBackAuthority() {
        return mPlayBackAuthority;
    }

    public boolean getTwoWayAudioAuthority(){
        return mTwoWayAudioAuthority;
    }

    public boolean getFirmwareReminder() {

        return pFirmwareReminder;
    }

    public float getFirmwareVersionNow() {

        return pFirmwareVersionNow;
    }

    public float getFirmwareVersionLatest() {

        return pFirmwareVersionLatest;
    }

    public int getBatteryLevel() {

        return mBatteryLevel;
    }

    public int getSdcardInfo() {

        return mSdcardInfo;
    }

    public boolean getSdcardInform() {

        return mSdcardInform;
    }
}
