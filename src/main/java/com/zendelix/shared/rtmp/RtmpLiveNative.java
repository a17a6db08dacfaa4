/*
 * Exposes the camera streaming functions of the native library spotcam_jni as static Java methods.
 * These cover opening and starting an RTMP stream, attaching a render surface, recording,
 * snapshots, stream queries and two-way audio. Each public method forwards its arguments to one
 * native function and returns that function's result unchanged. Two static flags wrap the calls in
 * logging: DEBUG_FLOW logs entry and exit, and DEBUG_MODE logs argument and result values. The
 * library loads in the static initializer, so no native method can be reached before it is loaded.
 */
package com.zendelix.shared.rtmp;

import android.util.Log;
import android.view.Surface;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class RtmpLiveNative {
    private static final String TAG = "RtmpLiveNative";

    /**
     * Both flags are false, so every logging branch in this class is skipped unless they are
     * changed.
     */
    private static boolean DEBUG_MODE = false;
    private static boolean DEBUG_FLOW = false;

    private native static int nativeSpotcamRtmpOpen(final String path, int spotType);
    private native static void nativeSpotcamRtmpStart();
    private native static void nativeSpotcamAttachSurface(Surface surface);
    private native static void nativeSpotcamDisattachSurface(Surface surface);
    private native static void nativeSpotcamRecStart(final String path);
    private native static void nativeSpotcamRecStop();
    private native static void nativeSpotcamRtmpStop();
    private native static int nativeSpotcamRtmpIsStoping();
    private native static void nativeSpotcamSnapshot(final String path);
    private native static String nativeSpotcamGetTime();
    private native static String nativeSpotcamGetFilmPicecs();
    private native static String nativeSpotcamGetLastEvent();
    private native static boolean nativeSpotcamIsConnected();
    private native static boolean nativeSpotcamIsGotPicture();
    private native static int nativeSpotCamGetWidth();
    private native static int nativeSpotCamGetHeight();

    static{
        // Runs on the first use of the class. If the library is missing, this throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("spotcam_jni");
        Log.i(TAG, "Init JNI");
    }

    /*for two way audio*/
    private native static byte[] nativeSpotcamWriteAudio(byte[] audio);
    private native static void nativeSpotcamInitTwowayAudio(String serverIP, String serverPort, String uid, String cid);
    private native static void nativeSpotcamStartTwowayAudio(String serverIP, String serverPort, String uid, String cid);
    private native static void nativeSpotcamStopTwowayAudio();
    private native static void nativeSpotcamForceStopTwowayAudio();
    private native static void nativeSpotcamKeepAliveTwowayAudio();
    private native static void nativeSpotcamUpstreamGetExtraData(String extradata);

    /**
     * Passes the enum's integer value instead of the enum itself, so the native side only sees
     * numbers. The native return code comes back unchanged.
     */
    public static int rtmpLiveNativeOpen(String path, MySpotCamGlobalVariable.SPOTCAM_TYPE type) {
        int ret = 0;
        if(DEBUG_FLOW)DBLog.d(TAG, " [rtmpLiveNativeOpen(path)] - Start");
        ret = nativeSpotcamRtmpOpen(path, type.getValue());
        if(DEBUG_FLOW)DBLog.d(TAG, " [rtmpLiveNativeOpen(path)] - Return");
        return ret;
    }

    public static void rtmpLiveNativeStart() {
        if(DEBUG_FLOW)DBLog.d(TAG, " [rtmpLiveNativeStart] - Start");
        nativeSpotcamRtmpStart();
        if(DEBUG_FLOW)DBLog.d(TAG, " [rtmpLiveNativeStart] - Return");
    }

    private static boolean mIsStoping = false;
    /**
     * Returns at once when the native side already reports a stop in progress, so no second stop
     * thread is started; that early return also skips the exit log.
     */
    public static void rtmpLiveNativeClose() {
        if(DEBUG_FLOW)DBLog.d(TAG, " [rtmpLiveNativeClose] - Start");

        if (nativeSpotcamRtmpIsStoping() == 1) {
            return;
        }
        // The native stop runs on its own thread named "Stop RTMP", so the caller returns without
        // waiting for it to finish.
        new Thread(new Runnable() {
            @Override public void run() {
                nativeSpotcamRtmpStop();
            }
        }, "Stop RTMP").start();

        if(DEBUG_FLOW)DBLog.d(TAG, " [rtmpLiveNativeClose] - Return");
    }

    public static void attachNativeSurface(Surface surface){
        if(DEBUG_FLOW)DBLog.d(TAG, " [attachNativeSurface] - Start");
        nativeSpotcamAttachSurface(surface);
        if(DEBUG_FLOW)DBLog.d(TAG, " [attachNativeSurface] - Return");
    }

    public static void disattachNativeSurface(Surface surface){
        if(DEBUG_FLOW)DBLog.d(TAG, " [disattachNativeSurface] - Start");
        nativeSpotcamDisattachSurface(surface);
        if(DEBUG_FLOW)DBLog.d(TAG, " [disattachNativeSurface] - Return");
    }

    /**
     * The initial "0" is always replaced by the native result, which is returned as is.
     */
    public static String getTime() {
        String timesec = "0";
        if(DEBUG_FLOW)DBLog.d(TAG, "[getTime] - Start");

        timesec = nativeSpotcamGetTime();

        if(DEBUG_FLOW)DBLog.d(TAG, "[getTime] - Return");

        return timesec;
    }

    /**
     * As with getTime, the returned string comes only from the native call, and DEBUG_MODE
     * additionally logs its value.
     */
    public static String getFilmPicecs() {
        String filmpicecs = "0";
        if(DEBUG_FLOW)DBLog.d(TAG, "[getFilmPicecs] - Start");

        filmpicecs = nativeSpotcamGetFilmPicecs();

        if(DEBUG_MODE) DBLog.d(TAG, "[getFilmPicecs] - filmpicecs = " + filmpicecs);
        if(DEBUG_FLOW)DBLog.d(TAG, "[getFilmPicecs] - Return");

        return filmpicecs;
    }

    /**
     * The entry log here depends on DEBUG_MODE rather than DEBUG_FLOW, so it appears only when
     * values are being logged.
     */
    public static String getLastEvent() {
        String lastEvent = "0";
        if(DEBUG_MODE)DBLog.d(TAG, "[getLastEvent] - Start");

        lastEvent = nativeSpotcamGetLastEvent();
        if(DEBUG_MODE) DBLog.d(TAG, "[getLastEvent] - lastevent = " + lastEvent);

        if(DEBUG_FLOW)DBLog.d(TAG, "[getLastEvent] - Return");
        return lastEvent;
    }

    /**
     * Returns the native connection flag directly, with no caching on the Java side.
     */
    public static boolean isConnected() {
        if(DEBUG_FLOW)DBLog.d(TAG, "[isConnected] - Start");
        boolean isConnected = nativeSpotcamIsConnected();
        if(DEBUG_FLOW)DBLog.d(TAG, "[getLastEvent] - Return");
        return isConnected;
    }

    public static boolean isGotPicture() {
        if(DEBUG_FLOW)DBLog.d(TAG, "[isGotPicture] - Start");
        boolean isGotPicture = nativeSpotcamIsGotPicture();
        if(DEBUG_FLOW)DBLog.d(TAG, "[isGotPicture] - Return");
        return isGotPicture;
    }

    /**
     * The path is passed to native code unchanged, and DEBUG_MODE logs it before the call.
     */
    public static void rtmpRecordStart(String path) {
        if (DEBUG_FLOW) DBLog.d(TAG, "[rtmpRecordStart] - Start");
        if (DEBUG_MODE) DBLog.d(TAG, "[rtmpRecordStart] - path = " + path);

        nativeSpotcamRecStart(path);

        if (DEBUG_FLOW) DBLog.d(TAG, "[rtmpRecordStart] - Return");
    }

    public static void rtmpRecordStop() {
        if (DEBUG_FLOW) DBLog.d(TAG, "[rtmpRecordStop] - Start");

        nativeSpotcamRecStop();

        if (DEBUG_FLOW) DBLog.d(TAG, "[rtmpRecordStop] - Return");

    }

    /**
     * Hands the audio buffer to the native writer and returns whatever byte array the native side
     * gives back.
     */
    public static byte[] audioWriter(byte[] btye) {
        return nativeSpotcamWriteAudio(btye);
    }

    /**
     * Forwards the server address, port, uid and cid as strings to the native init call, and
     * DEBUG_MODE logs each of them first.
     */
    public static void twowayAudioInit(String serverIP, String serverPort, String uid, String cid) {
        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStart] - Start");

        if(DEBUG_MODE) {
            DBLog.d(TAG, "[twowayAudioStart] - ip = " + serverIP);
            DBLog.d(TAG, "[twowayAudioStart] - port = " + serverPort);
            DBLog.d(TAG, "[twowayAudioStart] - uid = " + uid);
            DBLog.d(TAG, "[twowayAudioStart] - cid = " + cid);
        }

        nativeSpotcamInitTwowayAudio(serverIP, serverPort, uid, cid);

        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStart] - Return");

    }

    /**
     * Takes the same four values as twowayAudioInit but forwards them to the native start
     * function.
     */
    public static void twowayAudioStart(String serverIP, String serverPort, String uid, String cid) {
        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStart] - Start");

        if(DEBUG_MODE) {
            DBLog.d(TAG, "[twowayAudioStart] - ip = " + serverIP);
            DBLog.d(TAG, "[twowayAudioStart] - port = " + serverPort);
            DBLog.d(TAG, "[twowayAudioStart] - uid = " + uid);
            DBLog.d(TAG, "[twowayAudioStart] - cid = " + cid);
        }

        nativeSpotcamStartTwowayAudio(serverIP, serverPort, uid, cid);

        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStart] - Return");

    }

    public static void twowayAudioStop() {
        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStop] - Start");

        nativeSpotcamStopTwowayAudio();

        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStop] - Return");
    }

    /**
     * Calls a separate native function from twowayAudioStop, although both log the same labels.
     */
    public static void twowayAudioForceStop() {
        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStop] - Start");

        nativeSpotcamForceStopTwowayAudio();

        if(DEBUG_FLOW) DBLog.d(TAG, "[twowayAudioStop] - Return");
    }

    public static void twowayAudioKeepAlive() {

        nativeSpotcamKeepAliveTwowayAudio();
    }

    /**
     * The argument is passed to the native side as its extra data parameter.
     */
    public static void upStreamGetExtraData(String url) {
        nativeSpotcamUpstreamGetExtraData(url);
    }

    public static void rtmpSnapshot(String path) {
        if (DEBUG_FLOW) DBLog.d(TAG, "[rtmpSnapshot] - Start");
        if (DEBUG_MODE) DBLog.d(TAG, "[rtmpSnapshot] - path = " + path);

        nativeSpotcamSnapshot(path);

        if(DEBUG_FLOW) DBLog.d(TAG, "[rtmpSnapshot] - Return");
    }

    /**
     * The width comes straight from native code, with no check on its value.
     */
    public static int getWidth() {
        if(DEBUG_FLOW) DBLog.d(TAG, "[getWidth] - Start");

        int width = nativeSpotCamGetWidth();
        if(DEBUG_MODE) DBLog.d(TAG, "[getWidth] - width = " + width);

        if(DEBUG_FLOW) DBLog.d(TAG, "[getWidth] - Return");
        return width;
    }

    public static int getHeight() {
        if(DEBUG_FLOW) DBLog.d(TAG, "[getHeight] - Start");

        int height = nativeSpotCamGetHeight();
        if(DEBUG_MODE) DBLog.d(TAG, "[getHeight] - height = " + height);

        if(DEBUG_FLOW) DBLog.d(TAG, "[getHeight] - Return");
        return height;
    }

    /**
     * True only when the native function returns exactly 1, the same test rtmpLiveNativeClose uses
     * to skip a repeated stop.
     */
    public static boolean isRtmpStoping() {
        return (nativeSpotcamRtmpIsStoping() == 1);
    }
}
