package com.zendelix.stubs.rtmp;

import android.util.Log;
import android.view.Surface;

import com.zendelix.shared.rtmp.RtmpLiveNative;
import com.zendelix.stubs.cloud.Png;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native spotcam_jni player (a renderer: not rebuilt), a plain Robolectric shadow
 * of RtmpLiveNative's native methods. open gives at once a connected 1280x720 stream with a
 * picture; start, attach and detach are accepted. getTime is the stream's clock in epoch ms, or ""
 * while no stream is open: a stream starts at the second its server was last asked for through
 * seek (command_sending/playback/{name}/{second}, name = the URL's last segment), else at now
 * (live), and runs on with wall time alone, as on a device (the app reads it from its own threads).
 * snapshot writes a solid-colour image, record start/stop a placeholder file. Two-way audio only
 * keeps its state.
 */
@Implements(RtmpLiveNative.class)
public class ShadowRtmpLiveNative {
    private static final String TAG = "ShadowRtmpLiveNative";

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    public static final int TWOWAY_NONE = 0;
    public static final int TWOWAY_INITIALISED = 1;
    public static final int TWOWAY_STARTED = 2;
    public static final int TWOWAY_STOPPED = 3;

    private static final Object LOCK = new Object();

    /** Stream name -> the second its server was last asked to play from. */
    private static final Map<String, Long> sSeekSeconds = new HashMap<>();

    private static String sPath;
    private static String sName;
    private static long sBaseMs;
    private static long sBaseWall;
    private static String sRecordPath;
    private static int sTwowayState = TWOWAY_NONE;
    private static String sTwowayServer;

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            sSeekSeconds.clear();
            sPath = null;
            sName = null;
            sRecordPath = null;
            sTwowayState = TWOWAY_NONE;
            sTwowayServer = null;
        }
    }

    /**
     * The stream's server was asked to play stream name from second (the cloud stand-in calls this
     * for command_sending/playback/{name}/{second}). An open stream of that name jumps there.
     */
    public static void seek(String name, long second) {
        synchronized (LOCK) {
            sSeekSeconds.put(name, second);
            if (name.equals(sName)) {
                setBase(second * 1000);
            }
        }
    }

    /** The URL of the open stream, or null. */
    public static String getOpenPath() {
        synchronized (LOCK) {
            return sPath;
        }
    }

    public static int getTwowayState() {
        synchronized (LOCK) {
            return sTwowayState;
        }
    }

    /** "ip:port" of the last two-way audio init or start. */
    public static String getTwowayServer() {
        synchronized (LOCK) {
            return sTwowayServer;
        }
    }

    private static void setBase(long ms) {
        sBaseMs = ms;
        sBaseWall = System.currentTimeMillis();
    }

    private static long streamTime() {
        return sBaseMs + (System.currentTimeMillis() - sBaseWall);
    }

    @Implementation
    protected static int nativeSpotcamRtmpOpen(String path, int spotType) {
        synchronized (LOCK) {
            if (path == null || path.isEmpty()) {
                return -1;
            }
            sPath = path;
            sName = path.substring(path.lastIndexOf('/') + 1);
            Long second = sSeekSeconds.get(sName);
            setBase(second != null ? second * 1000 : System.currentTimeMillis());
            return 0;
        }
    }

    /** open already plays: RtmpView never calls start, and the pad calls it before its queued open. */
    @Implementation
    protected static void nativeSpotcamRtmpStart() {
    }

    @Implementation
    protected static void nativeSpotcamAttachSurface(Surface surface) {
    }

    @Implementation
    protected static void nativeSpotcamDisattachSurface(Surface surface) {
    }

    @Implementation
    protected static void nativeSpotcamRecStart(String path) {
        synchronized (LOCK) {
            if (write(path, "stand-in recording of " + sPath + "\nstart " + (sPath != null ? streamTime() : 0) + "\n", false)) {
                sRecordPath = path;
            }
        }
    }

    @Implementation
    protected static void nativeSpotcamRecStop() {
        synchronized (LOCK) {
            if (sRecordPath != null) {
                write(sRecordPath, "stop " + (sPath != null ? streamTime() : 0) + "\n", true);
                sRecordPath = null;
            }
        }
    }

    @Implementation
    protected static void nativeSpotcamRtmpStop() {
        synchronized (LOCK) {
            sPath = null;
            sName = null;
        }
    }

    @Implementation
    protected static int nativeSpotcamRtmpIsStoping() {
        return 0;
    }

    @Implementation
    protected static void nativeSpotcamSnapshot(String path) {
        synchronized (LOCK) {
            if (sPath == null) {
                return;
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Png.rows(WIDTH, HEIGHT, y -> new int[]{0x44, 0x44, 0x44}));
        } catch (IOException e) {
            Log.w(TAG, "snapshot " + path, e);
        }
    }

    @Implementation
    protected static String nativeSpotcamGetTime() {
        synchronized (LOCK) {
            return sPath != null ? String.valueOf(streamTime()) : "";
        }
    }

    @Implementation
    protected static String nativeSpotcamGetFilmPicecs() {
        return "0";
    }

    @Implementation
    protected static String nativeSpotcamGetLastEvent() {
        return "0";
    }

    @Implementation
    protected static boolean nativeSpotcamIsConnected() {
        synchronized (LOCK) {
            return sPath != null;
        }
    }

    @Implementation
    protected static boolean nativeSpotcamIsGotPicture() {
        synchronized (LOCK) {
            return sPath != null;
        }
    }

    @Implementation
    protected static int nativeSpotCamGetWidth() {
        synchronized (LOCK) {
            return sPath != null ? WIDTH : 0;
        }
    }

    @Implementation
    protected static int nativeSpotCamGetHeight() {
        synchronized (LOCK) {
            return sPath != null ? HEIGHT : 0;
        }
    }

    @Implementation
    protected static byte[] nativeSpotcamWriteAudio(byte[] audio) {
        return audio;
    }

    @Implementation
    protected static void nativeSpotcamInitTwowayAudio(String serverIP, String serverPort, String uid, String cid) {
        synchronized (LOCK) {
            sTwowayServer = serverIP + ":" + serverPort;
            sTwowayState = TWOWAY_INITIALISED;
        }
    }

    @Implementation
    protected static void nativeSpotcamStartTwowayAudio(String serverIP, String serverPort, String uid, String cid) {
        synchronized (LOCK) {
            sTwowayServer = serverIP + ":" + serverPort;
            sTwowayState = TWOWAY_STARTED;
        }
    }

    @Implementation
    protected static void nativeSpotcamStopTwowayAudio() {
        synchronized (LOCK) {
            sTwowayState = TWOWAY_STOPPED;
        }
    }

    @Implementation
    protected static void nativeSpotcamForceStopTwowayAudio() {
        synchronized (LOCK) {
            sTwowayState = TWOWAY_STOPPED;
        }
    }

    @Implementation
    protected static void nativeSpotcamKeepAliveTwowayAudio() {
    }

    @Implementation
    protected static void nativeSpotcamUpstreamGetExtraData(String extradata) {
    }

    private static boolean write(String path, String text, boolean append) {
        try (FileWriter out = new FileWriter(path, append)) {
            out.write(text);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "record " + path, e);
            return false;
        }
    }
}
