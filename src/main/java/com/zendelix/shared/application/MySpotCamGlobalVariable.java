/*
 * Keeps process-wide state as the app's Application object: the signed-in account, language, view
 * and surface geometry, a wake lock and per-camera data. Per-camera values live in parallel arrays
 * that initProgress allocates together, and a single index, such as one found by searchIndexByCID,
 * addresses the same camera in every array. initProgress must therefore run before any indexed
 * setter. Camera data objects are also kept in a concurrent map keyed by camera ID: addSpotCamData
 * stores them, while findSpotCamData and getSpotCamDataList2 return clones. showSelectCameraDialog
 * combines the arrays, the account UID and getLanguageWeb to open a firmware upgrade web page.
 */
package com.zendelix.shared.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.zendelix.R;
import com.zendelix.pad.WebViewActivity;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.Property;
import com.zendelix.shared.custom.SpotCamData;
import com.zendelix.shared.external_project.aifa.AifaIctrlDeviceItem;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class MySpotCamGlobalVariable extends MultiDexApplication {
    private String TAG = MySpotCamGlobalVariable.class.getSimpleName();

    /**
     * Dialog position the user has checked in showSelectCameraDialog; it is read when OK is
     * pressed.
     */
    private int mSelectNum;
    /**
     * Camera names shown in the selection dialog, one per camera owned by the signed-in UID.
     */
    private String[] mNames;
    /**
     * Maps each dialog position to the camera's index in the parallel arrays. For example,
     * mIndexes = [0, 2] means the second row is camera 2.
     */
    private int[] mIndexes;

    private String mCurrentCID;

    private float surfaceX;
    private float surfaceY;
    private float initialSurfaceX;
    private float initialSurfaceY;
    /**
     * Only setCameraActivated changes this, and only to 1; nothing here sets it back to 0.
     */
    private int cameraActivated = 0;
    private int initwidth = 0;
    private int initheight = 0;

    private int mViewidth = 0;
    private int mViewheight = 0;

    private int mAddRetry = 0;

    private float scaler = 1.0f;

    /**
     * Per-camera upgrade progress. This field and the p*, firmware and authority arrays below are
     * parallel, so index i is the same camera in each. initProgress allocates them all with one
     * length.
     */
    private int[] mProgress = null;
    private String[] pUid = null;
    private String[] pCid = null;
    private String[] pCName = null;
    private String[] pSN = null;
    private boolean[] pFirmwareReminder = null;
    private float[] pFirmwareVersionNow = null;
    private float[] pFirmwareVersionLatest = null;
    private boolean[] mPlayBackAuthority = null;
    private boolean[] mTwoWayAudioAuthority = null;
    /**
     * The getter returns this map itself, so callers read and write it directly. Keys are whatever
     * strings those callers use.
     */
    private Map<String, Boolean> mMapIsTemperatureUnitCelsius = new HashMap<>();

    private String mLanguage = null;
    private String mMyUid = null;
    private String mMyEmail = null;
    private String mMyRegId = null;
    private String mMyUsrName = null;
    private String mMyPassword = null;
    private String mMyAtok = null;
    private String mSn = null;
    private int mMyLoginType = 0;
    private PowerManager.WakeLock wakeLock;

    private int mTimeOffset = 0;
    private int mDPI;

    private ArrayList<AifaIctrlDeviceItem> mAifaICtrlDeviceList;

    /**
     * Camera data keyed by getCameraID(). It is separate from mSpotCamDataList, which is only set
     * and returned as given.
     */
    private ConcurrentHashMap<String, SpotCamData> mSpotCamDataMap = new ConcurrentHashMap<>();
    private ArrayList<SpotCamData> mSpotCamDataList = null;

    private Property mProperty;
    private RefWatcher mRefWatcher;

    /**
     * Camera model, each with a fixed int code from getValue(). NONE (0) stands for an
     * unrecognised UID.
     */
    public static enum SPOTCAM_TYPE {
        NONE(0),
        SPOTCAM_HD(1),
        SPOTCAM_HD_PRO(2),
        SPOTCAM_EVA(3),
        SPOTCAM_SENSE(4),
        SPOTCAM_SENSE_PRO(5),
        SPOTCAM_RING(6),
        SPOTCAM_RING_PRO(7),
        SPOTCAM_SOLO(8);

        private int value;
        SPOTCAM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before anything else runs, so failures after this point are
        // reported.
        Fabric.with(this, new Crashlytics());

        DBLog.d(TAG, "MySpotCamGlobalVariable onCreate");
    }

    public RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    public void setRefWatcher(RefWatcher refWatcher) {
        mRefWatcher = refWatcher;
    }




    /**
     * Picks the model by substring, and the first match in this order wins. For example,
     * "xxSWC002yy" gives SPOTCAM_RING, and both SWC001 and SWC003 give SPOTCAM_RING_PRO. A UID
     * with none of these codes gives NONE. uid must not be null, because contains is called on it
     * directly.
     */
    public static MySpotCamGlobalVariable.SPOTCAM_TYPE checkSpotCamType(String uid){

        if(uid.contains("SWA000")){
            return SPOTCAM_TYPE.SPOTCAM_HD;

        }else if(uid.contains("SWA002")){
            return SPOTCAM_TYPE.SPOTCAM_HD_PRO;

        }else if(uid.contains("SWA010")){
            return SPOTCAM_TYPE.SPOTCAM_EVA;

        }else if(uid.contains("NSB000")){
            return SPOTCAM_TYPE.SPOTCAM_SENSE;

        }else if(uid.contains("SWB002")){
            return SPOTCAM_TYPE.SPOTCAM_SENSE_PRO;

        }else if(uid.contains("SWC001")){
            return SPOTCAM_TYPE.SPOTCAM_RING_PRO;

        }else if(uid.contains("SWC002")){
            return SPOTCAM_TYPE.SPOTCAM_RING;

        }else if(uid.contains("SWC003")){
            return SPOTCAM_TYPE.SPOTCAM_RING_PRO;

        }else if(uid.contains("SWE002")){
            return SPOTCAM_TYPE.SPOTCAM_SOLO;

        }else{
            return SPOTCAM_TYPE.NONE;
        }
    }




    public boolean[] getPlayBackAuthority() {
        return mPlayBackAuthority;
    }


    public boolean[] getTwoWayAudioAuthority() {
        return mTwoWayAudioAuthority;
    }

    public Map<String, Boolean> getMapIsTemperatureUnitCelsius(){
        return mMapIsTemperatureUnitCelsius;
    }


    public void setAddRetry(int retry){
        mAddRetry=retry;
    }

    public int getAddRetry()
    {
        return mAddRetry;
    }

    public void setViewHeight(int height){
        mViewheight=height;
    }

    public int getViewHeight()
    {
        return mViewheight;
    }

    public void setViewWidth(int width){
        mViewidth=width;
    }

    public int getViewWidth()
    {
        return mViewidth;
    }

    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////Firmware Reminder - Growth Hack///////////////////////////////////
    public void setpFirmwareReminder(boolean pFirmwareReminder, int i) {
        // Writes straight into the array. initProgress must have allocated it first, and i must be
        // less than its length.
        this.pFirmwareReminder[i] = pFirmwareReminder;
    }

    public boolean[] getpFirmwareReminder() {
        return pFirmwareReminder;
    }

    public boolean getpFirmwareReminder(int i) {
        // Before initProgress the arrays are null, so the indexed getters fall back to defaults
        // instead of failing: false here, 0 for firmware versions, null for strings and 100 for
        // progress.
        if (pFirmwareReminder != null) {
            return pFirmwareReminder[i];
        } else {
            return false;
        }
    }

    public void setpFirmwareVersionNow(float pFirmwareVersionNow, int i) {
        this.pFirmwareVersionNow[i] = pFirmwareVersionNow;
    }

    public float[] getpFirmwareVersionNow() {
        return pFirmwareVersionNow;
    }

    public float getpFirmwareVersionNow(int i) {
        if (pFirmwareVersionNow != null) {
            return pFirmwareVersionNow[i];
        } else {
            return 0;
        }
    }

    public void setpFirmwareVersionLatest(float pFirmwareVersionLatest, int i) {
        this.pFirmwareVersionLatest[i] = pFirmwareVersionLatest;
    }

    public float[] getpFirmwareVersionLatest() {
        return pFirmwareVersionLatest;
    }

    public float getpFirmwareVersionLatest(int i) {
        if (pFirmwareVersionLatest != null) {
            return pFirmwareVersionLatest[i];
        } else {
            return 0;
        }
    }

    public void setpUid(String pUid, int i) {
        this.pUid[i] = pUid;
    }

    public String[] getpUid() {
        return pUid;
    }

    public void setpCid(String pCid, int i) {
        this.pCid[i] = pCid;
    }

    public String[] getpCid() {
        return pCid;
    }

    public String getpCid(int i) {
        if (pCid != null) {
            return pCid[i];
        } else {
            return null;
        }
    }

    public void setpCName(String pName, int i) {
        this.pCName[i] = pName;
    }

    public String[] getpCName() {
        return pCName;
    }

    public String getpCName(int i) {
        if (pCName != null) {
            return pCName[i];
        } else {
            return null;
        }
    }

    public void setpSN(String sN, int i) {
        this.pSN[i] = sN;
    }

    public String[] getpSN() {
        return pSN;
    }

    public String getpSN(int i) {
        if (pSN != null) {
            return pSN[i];
        } else {
            return null;
        }
    }

    // Opens the upgrade page of the user's own camera; asks which one when there are several
    public int showSelectCameraDialog(final Context context) {

        // Returns -1 without showing anything if the camera arrays or the account UID are not set
        // yet.
        if (pUid == null || pCid == null || pCName == null || mMyUid == null)
            return -1;

        int count = 0;
        String cid = "";
        // Counts the cameras whose owner UID equals the signed-in UID. cid keeps the last match,
        // which is the only one when count is 1.
        for (int i = 0; i < pUid.length; i++) {
            if (mMyUid.equals(pUid[i])) {
                count++;
                cid = pCid[i];
            }
        }

        if (count == 0) {
            return -1;
        }

        // With several owned cameras, the user chooses one. For example, pUid = [A, B, A] with
        // mMyUid = A gives count 2, mNames = [pCName[0], pCName[2]] and mIndexes = [0, 2].
        if (count > 1) {
            mNames = new String[count];
            mIndexes = new int[count];
            for (int index = 0, j = 0; index < pUid.length; index++) {
                if (mMyUid.equals(pUid[index])) {
                    mNames[j] = pCName[index];
                    mIndexes[j] = index;
                    j++;
                }
            }

            // the dialog starts with the first camera checked
            mSelectNum = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.GrowthHack_Upgrade_SelectCamera));
            // Initial checked item 0 matches mSelectNum = 0, so pressing OK without touching the
            // list picks the first camera.
            builder.setSingleChoiceItems(mNames, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSelectNum = which;
                }
            });

            builder.setPositiveButton(context.getString(R.string.GrowthHack_Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    DBLog.d(TAG, "mSelectNum = " + mSelectNum);
                    // Maps the dialog choice back to the array index. Choosing row 1 in the
                    // example above opens pCid[2].
                    if (mSelectNum >= 0) {
                        // Display upgrade page of the selected camera
                        DBLog.d(TAG, "Turn to upgrade webpage");
                        Intent intent2Web = null;
                        // The has_two_panes resource picks the layout. Two-pane devices use the
                        // pad WebViewActivity with the /upgrade/single/ path, and other devices
                        // use the phone activity with /upgrade/mobile_upgrade_index/.
                        if (MySpotCamGlobalVariable.this.getResources().getBoolean(R.bool.has_two_panes)) {
                            intent2Web = new Intent(context, WebViewActivity.class);
                            intent2Web.putExtra("url", MySpotCamGlobalVariable.this.getString(R.string.host_server_ip) + "/upgrade/single/" + mMyUid + "/" + pCid[mIndexes[mSelectNum]] + "?lang=" + MySpotCamGlobalVariable.this.getLanguageWeb());
                        } else {
                            intent2Web = new Intent(context, com.zendelix.phone.WebViewActivity.class);
                            intent2Web.putExtra("url", MySpotCamGlobalVariable.this.getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/" + mMyUid + "/" + pCid[mIndexes[mSelectNum]] + "?lang=" + MySpotCamGlobalVariable.this.getLanguageWeb());
                        }
                        context.startActivity(intent2Web);
                    }
                }
            });
            // The dialog is non-blocking, so this method returns 0 before the user chooses. The
            // web page opens later, from the OK handler.
            builder.show();
        } else {
            // Turn to webpage
            Intent intent2Web = null;
            // Exactly one owned camera: its upgrade page opens at once, with the same pad/phone
            // choice as in the dialog branch.
            if (MySpotCamGlobalVariable.this.getResources().getBoolean(R.bool.has_two_panes)) {
                intent2Web = new Intent(context, WebViewActivity.class);
                intent2Web.putExtra("url", MySpotCamGlobalVariable.this.getString(R.string.host_server_ip) + "/upgrade/single/" + mMyUid + "/" + cid + "?lang=" + MySpotCamGlobalVariable.this.getLanguageWeb());
            } else {
                intent2Web = new Intent(context, com.zendelix.phone.WebViewActivity.class);
                intent2Web.putExtra("url", MySpotCamGlobalVariable.this.getString(R.string.host_server_ip) + "/upgrade/mobile_upgrade_index/" + mMyUid + "/" + cid + "?lang=" + MySpotCamGlobalVariable.this.getLanguageWeb());
            }
            context.startActivity(intent2Web);
        }
        // 0 means a page was opened or a dialog was shown, and -1 means neither.
        return 0;
    }


    /**
     * Allocates every parallel per-camera array at length len, which drops all values held before.
     * A len of 0 returns early and keeps the previous arrays and contents.
     */
    public void initProgress(int len) {
        if (len == 0 )
            return;

        DBLog.d(TAG, "initProgress len " + len + " mProgress " + mProgress );

        mProgress = null;
        pUid = null;
        pCid = null;
        pCName=null;
        mPlayBackAuthority = null;
        mTwoWayAudioAuthority = null;

        mProgress = new int[len];
        pUid = new String[len];
        pCid = new String[len];
        pCName = new String[len];
        pSN = new String[len];
        mPlayBackAuthority = new boolean[len];
        mTwoWayAudioAuthority = new boolean[len];
        pFirmwareReminder = new boolean[len];
        pFirmwareVersionNow = new float[len];
        pFirmwareVersionLatest = new float[len];

        //--- every spot cam default upgrade progress is 100%
        for (int i = 0; i < len; i++) {
            mProgress[i] = 100;
        }
    }

    /**
     * Linear search that returns the first index whose CID equals ucid. It returns -1 when nothing
     * matches or the arrays are not allocated. ucid is dereferenced, so it must be non-null once
     * any entry exists.
     */
    public int searchIndexByCID(String ucid) {
        if (pCid != null) {
            for (int i = 0; i < pCid.length; ++i) {
                if (ucid.equals(pCid[i]))
                    return i;
            }
        }
        return -1;
    }

    public void setPlayBackAuthority(boolean bAuthority, int i) {
        // Like the other indexed setters, this needs initProgress to have run with a length
        // greater than i.
        mPlayBackAuthority[i] = bAuthority;
    }

    public void setTwoWayAudioAuthority(boolean bAuthority, int i) {
        mTwoWayAudioAuthority[i] = bAuthority;
    }

    public void setProgress(int progress, int i) {
        mProgress[i] = progress;
    }

    public int getProgress(int i) {
        if (mProgress != null) {
            return mProgress[i];
        } else {
            return 100;
        }
    }

    public int[] getProgress() {
        return mProgress;
    }

    public void setSn(String sn) {
        mSn = sn;
    }

    public String getSn() {
        return mSn;
    }

    /**
     * The float field is widened to double on return, and setSurfaceX takes a float.
     */
    public double getSurfaceX(){
        return surfaceX;
    }

    public void setSurfaceX(float x){
        surfaceX=x;
    }

    public double getSurfaceY(){
        return surfaceY;
    }

    public void setSurfaceY(float y){
        surfaceY=y;
    }


    public void setInitialSurfaceY(float y){
        initialSurfaceY=y;
    }

    public float getInitialSurfaceX()
    {
        return initialSurfaceX;
    }

    public void setInitialSurfaceX(float x){
        initialSurfaceX=x;
    }

    public float getInitialSurfaceY(){
        return initialSurfaceY;
    }

    public int getSurfaceinitwidth(){
        return initwidth;
    }

    public void setSurfaceinitwidth(int width)
    {
        initwidth=width;
    }

    public int getSurfaceinitheight(){
        return initheight;
    }

    public void setSurfaceinitheight(int height)
    {
        initheight=height;
    }

    public float getScaler(){
        return scaler;
    }

    public void setScaler(float fscale)
    {
        scaler=fscale;
    }


    public void setCameraActivated()
    {
        cameraActivated = 1;
    }

    public int getCameraActivated()
    {
        return cameraActivated;
    }

    public void setTimeOffset(int offset){
        mTimeOffset=offset;
    }

    public int getTimeOffset(){
        return mTimeOffset;
    }

    public void setMyUid(String uid){
        mMyUid=uid;
    }

    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public String getLanguageWeb()
    {
        // A null language gives null, and callers concatenate that result into a URL query.
        if (mLanguage == null)
        {
            return null;
        }
        // Substring tests run in order, and the first hit decides. "en_US" gives "en" and "zh_TW"
        // gives "tc". "es_res" is tested before "es", so it gives "es-eu" rather than "es-sa".
        // Some site codes differ from the language code, for example ko gives kr, ja gives jp and
        // sv gives se.
        if (mLanguage.toLowerCase().contains("en"))
        {
            return "en";
        }
        if (mLanguage.toLowerCase().contains("zh"))
        {
            return "tc";
        }
        if (mLanguage.toLowerCase().contains("es_res"))
        {
            return "es-eu";
        }
        if (mLanguage.toLowerCase().contains("es"))
        {
            return "es-sa";
        }
        if (mLanguage.toLowerCase().contains("ru"))
        {
            return "ru";
        }
        if (mLanguage.toLowerCase().contains("pt"))
        {
            return "pt";
        }
        if (mLanguage.toLowerCase().contains("tr"))
        {
            return "tr";
        }
        if (mLanguage.toLowerCase().contains("ko"))
        {
            return "kr";
        }
        if (mLanguage.toLowerCase().contains("ja"))
        {
            return "jp";
        }
        if (mLanguage.toLowerCase().contains("fr"))
        {
            return "fr";
        }
        if (mLanguage.toLowerCase().contains("de"))
        {
            return "de";
        }
        if (mLanguage.toLowerCase().contains("sv"))
        {
            return "se";
        }
        if (mLanguage.toLowerCase().contains("sr"))
        {
            return "rs";
        }
        if (mLanguage.toLowerCase().contains("da"))
        {
            return "dk";
        }
        if (mLanguage.toLowerCase().contains("nl"))
        {
            return "nl";
        }
        if (mLanguage.toLowerCase().contains("fi"))
        {
            return "fi";
        }
        if (mLanguage.toLowerCase().contains("cs"))
        {
            return "cz";
        }
        if (mLanguage.toLowerCase().contains("it"))
        {
            return "it";
        }
        if (mLanguage.toLowerCase().contains("iw")) // Hebrew
        {
            return "il";
        }

        // Any non-null language that matches none of the tests falls back to English.
        return "en"; // return "en" as default
    }

    public boolean isLanguageRTL()
    {
        DBLog.d(TAG, "[isLanguageRTL] mLanguage = " + mLanguage);
        // Right-to-left when the language contains "iw" or "ar". mLanguage must have been set,
        // because toLowerCase is called on it.
        if (mLanguage.toLowerCase().contains("iw"))
        {
            return true;
        }
        if (mLanguage.toLowerCase().contains("ar"))
        {
            return true;
        }

        return false;
    }

    public String getMyUid(){
        return mMyUid;
    }

    public void setMyEmail(String email){
        mMyEmail=email;
    }

    public String getMyEmail(){
        return mMyEmail;
    }

    public void setMyRegId(String regId){
        mMyRegId=regId;
    }

    public String getMyRegId(){
        return mMyRegId;
    }

    public void setMyUserName(String name){
        mMyUsrName=name;
    }

    public String getMyUserName(){
        return mMyUsrName;
    }

    public void setMyPassword(String password){
        mMyPassword=password;
    }

    public String getMyPassword(){
        return mMyPassword;
    }

    public void setMyAtok(String atok){
        mMyAtok=atok;
    }

    public String getMyAtok(){
        return mMyAtok;
    }

    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. That case and a
        // network that exists but is not connected both give false.
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if(activeInfo != null && activeInfo.isConnected())
            return true;
        else
            return false;
    }

    public void acquireWakeLock(Context context) {
        // Releases any lock held before, so repeated calls keep at most one lock held by this
        // object.
        if (wakeLock != null) wakeLock.release();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock turns the screen on when acquired, keeps it fully on, and lets it stay on
        // briefly after release. It is held until releaseWakeLock or the next acquireWakeLock.
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE
                        , "WakeLock");
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        if (wakeLock != null) wakeLock.release();
        // Clearing the field lets the null checks here and in acquireWakeLock skip any further
        // release.
        wakeLock = null;
    }

    public void setDPI(int dpi) {
        // Negative densities are logged and stored as 0, so getDPI never returns a negative value.
        if (dpi < 0) {
            Log.e(TAG, "[" + getClass().getSimpleName() + "-setDPI] : dpi < 0");
            mDPI = 0;
        } else
            mDPI = dpi;

        Log.i(TAG, "Density DPI = " + mDPI);
    }

    public int getDPI() {
        return mDPI;
    }

    public void setAifaICtrlDeviceList(ArrayList<AifaIctrlDeviceItem> list) {
        mAifaICtrlDeviceList = list;
    }

    public ArrayList<AifaIctrlDeviceItem> getAifaICtrlDeviceList() {
        return mAifaICtrlDeviceList;
    }

    public AifaIctrlDeviceItem getAifaICtrlDeviceFromList(int idx) {
        if (mAifaICtrlDeviceList == null) return null;
        // Returns null for a missing list or an index at or past its end rather than throwing.
        if (idx >= mAifaICtrlDeviceList.size()) return null;
        return mAifaICtrlDeviceList.get(idx);
    }

    public void setSpotCamDataList(ArrayList<SpotCamData> dataList) {
        mSpotCamDataList = dataList;
    }

    public ArrayList<SpotCamData> getSpotCamDataList() {
        return mSpotCamDataList;
    }

    public boolean addSpotCamData(SpotCamData data) {
        // The map is recreated if null before use, and findSpotCamData and getSpotCamDataList2 do
        // the same, so all three can rely on it being present.
        if (mSpotCamDataMap == null) {
            mSpotCamDataMap = new ConcurrentHashMap<>();
        }

        // Null data or a null camera ID is rejected with false, because the ID is the map key.
        if (data == null) {
            return false;
        }

        if (data.getCameraID() == null) {
            return false;
        }

        // put replaces any existing entry, so the latest data for a camera ID wins and duplicates
        // never pile up.
        if (mSpotCamDataMap.containsKey(data.getCameraID())) {
            mSpotCamDataMap.put(data.getCameraID(), data);
        } else {
            mSpotCamDataMap.put(data.getCameraID(), data);
        }

        return true;
    }

    public SpotCamData findSpotCamData(String UCID) {
        if (mSpotCamDataMap == null) {
            mSpotCamDataMap = new ConcurrentHashMap<>();
        }

        // Null and empty IDs both give null without a lookup.
        if (UCID == null) {
            return null;
        } else if (UCID.isEmpty()) {
            return null;
        }

        if (mSpotCamDataMap.containsKey(UCID)) {
            try {
                // Returns the result of clone() on the stored entry, not the map's own reference.
                // A clone failure is logged and reported as null, the same as not found.
                return (SpotCamData) mSpotCamDataMap.get(UCID).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    public ArrayList<SpotCamData> getSpotCamDataList2() {
        if (mSpotCamDataMap == null) {
            mSpotCamDataMap = new ConcurrentHashMap<>();
        }

        ArrayList<SpotCamData> dataArrayList = new ArrayList<>();

        // Builds a new list from the map's current keys in the map's iteration order, not the
        // order they were added. Each element is a clone.
        for (String key : mSpotCamDataMap.keySet()) {
            try {
                dataArrayList.add((SpotCamData) mSpotCamDataMap.get(key).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // One failed clone discards the whole result, so callers get either every entry or
                // an empty list.
                dataArrayList.clear();
                return dataArrayList;
            }
        }

        return dataArrayList;
    }
}
