/*
 * Shows a live RTMP stream that native code (RtmpLiveNative) decodes and draws into this view's
 * Surface, which is handed to native code when the surface is created and taken back when it is
 * destroyed. Stream opens run on a private HandlerThread: HandlerCreate must come before
 * setUrlPath, or the path is only stored and nothing opens. stop() raises a generation counter so
 * that an open still waiting on that thread is dropped. Measuring fits the view to 16:9 and
 * multiplies it by a scaler kept in the application object. The application object also stores the
 * view's first position, and later size and layout passes restore that position.
 */
package com.zendelix.shared.rtmp;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class RtmpLiveSurfaceview extends SurfaceView {
    private static final int MSG_SET_URL_PATH = 1;

    private static final int DEFAULT_PIXEL_WIDTH = 1280;
    private static final int DEFAULT_PIXEL_HEIGHT = 720;
    SurfaceHolder mholder;
    String mRtmpUrlPath;

    MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType = MySpotCamGlobalVariable.SPOTCAM_TYPE.NONE;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * Written by stop() on the caller's thread and read on RTMPThread, hence volatile; an open
     * compares the value it read before waiting with the current one.
     */
    private volatile int mOpenGeneration = 0;

    /**
     * Stays 0 until the view first has a non-zero size; then the position is saved once and later
     * passes restore it, and resetInitXY skips the save.
     */
    private int initialisation = 0;
    /**
     * The last non-zero frame size reported by native code, 1280x720 until a frame size is known.
     */
    private int mWidth = DEFAULT_PIXEL_WIDTH;
    private int mHeight = DEFAULT_PIXEL_HEIGHT;
    private MySpotCamGlobalVariable gData;

    public RtmpLiveSurfaceview(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            // The application context must be MySpotCamGlobalVariable or this cast throws; in edit
            // mode gData stays null. The scaler is reset to 1.0 so the next measure stores the
            // unscaled size.
            gData = (MySpotCamGlobalVariable) context.getApplicationContext();
            gData.setScaler(1.0f);
        }
        init();
    }

    public RtmpLiveSurfaceview(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            gData = (MySpotCamGlobalVariable) context.getApplicationContext();
            gData.setScaler(1.0f);
        }
        init();
    }

    public RtmpLiveSurfaceview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode()) {
            gData = (MySpotCamGlobalVariable) context.getApplicationContext();
            gData.setScaler(1.0f);
        }
        init();
    }

    /**
     * Quits any earlier thread and drops its queued messages first, so calling this twice leaves
     * one live thread.
     */
    public void HandlerCreate() {
        if (mHandler != null && mHandlerThread != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
            mHandlerThread.interrupt();
            mHandlerThread = null;
            mHandler = null;
        }

        mHandlerThread = new HandlerThread("RTMPThread");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SET_URL_PATH:
                        DBLog.d("RtmpLiveSurfaceview", "[handleMessage] MSG_SET_URL_PATH");
                        // Read before the waits so that a stop() during them can be detected
                        // afterwards.
                        int generation = mOpenGeneration;
                        // wait until the previous stream has finished stopping
                        while (RtmpLiveNative.isRtmpStoping()) {
                        }
                        try {
                            // After native stopping ends, waits another 500 ms before opening.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Keeps the interrupt flag and gives up the open; HandlerDestroy
                            // interrupts this thread, so a destroy during the sleep ends here.
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // stop() ran during the wait and raised the counter, so this open is
                        // dropped.
                        if (generation != mOpenGeneration) {
                            break;
                        }

                        // Reads the path field now, so the most recent setUrlPath value is opened.
                        RtmpLiveNative.rtmpLiveNativeOpen(mRtmpUrlPath, mSpotCamType);

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Needs an earlier HandlerCreate, because both fields are used without null checks.
     */
    public void HandlerDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        mHandlerThread.interrupt();
        mHandlerThread = null;
        mHandler = null;

        RtmpLiveNative.rtmpLiveNativeClose();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // In edit mode gData is null, and the NullPointerException is caught here; the log line is
        // written only outside edit mode.
        if (initialisation == 0) {
            if ((getWidth() != 0) && (getHeight() != 0)) {
                initialisation = 1;
                try {
                    gData.setSurfaceX(getX());
                    gData.setSurfaceY(getY());
                } catch (Exception e) {
                    if (!this.isInEditMode()) {
                        DBLog.d("RtmpLiveSurfaceview", "DEBUG MESSAGE POINTER3-4 x ");
                    }
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Puts the view back at the saved position, so a resize does not move it.
                setX((float) gData.getSurfaceX());
                setY((float) gData.getSurfaceY());
            } catch (Exception e) {
                if (!this.isInEditMode()) {
                    DBLog.d("RtmpLiveSurfaceview", "DEBUG MESSAGE POINTER3-5 x ");
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Same save-once-then-restore logic as onSizeChanged, repeated on every layout pass.
        if (initialisation == 0) {
            if ((getWidth() != 0) && (getHeight() != 0)) {
                initialisation = 1;
                try {
                    gData.setSurfaceX(getX());
                    gData.setSurfaceY(getY());
                } catch (Exception e) {
                    if (!this.isInEditMode()) {
                        DBLog.d("RtmpLiveSurfaceview", "DEBUG MESSAGE POINTER3-4 x ");
                    }
                    e.printStackTrace();
                }
            }
        } else {
            try {
                setX((float) gData.getSurfaceX());
                setY((float) gData.getSurfaceY());
            } catch (Exception e) {
                if (!this.isInEditMode()) {
                    DBLog.d("RtmpLiveSurfaceview", "DEBUG MESSAGE POINTER3-6 x ");
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY, and the 1280 or 720 default
        // when the spec is UNSPECIFIED.
        int measuredwidth = getDefaultSize(DEFAULT_PIXEL_WIDTH, widthMeasureSpec);
        int measuredhight = getDefaultSize(DEFAULT_PIXEL_HEIGHT, heightMeasureSpec);

        // fit the view to the default 1280x720 aspect ratio
        int widthByHeight = measuredhight * DEFAULT_PIXEL_WIDTH;
        int heightByWidth = measuredwidth * DEFAULT_PIXEL_HEIGHT;

        // Cross-multiplying compares aspect ratios without division. For 1000x1000, widthByHeight
        // 1,280,000 > heightByWidth 720,000, so height becomes 720000/1280 = 562, giving 1000x562.
        if (widthByHeight > heightByWidth) {
            measuredhight = heightByWidth / DEFAULT_PIXEL_WIDTH;
        } else if (widthByHeight < heightByWidth) {
            measuredwidth = widthByHeight / DEFAULT_PIXEL_HEIGHT;
        }

        if (!this.isInEditMode()) {
            // Stores the initial size only while unscaled, so gData keeps the size before any
            // scaling.
            if (gData.getScaler() == 1.0f) {
                gData.setSurfaceinitwidth(measuredwidth);
                gData.setSurfaceinitheight(measuredhight);
            }
            double scaler = gData.getScaler();
            // Truncating cast: a scaler of 1.5 turns 1000x562 into 1500x843.
            measuredwidth = (int) (scaler * measuredwidth);
            measuredhight = (int) (scaler * measuredhight);

            // Unlike the size and layout callbacks, this also stores the initial position and is
            // not wrapped in a try block; gData is non-null here because edit mode is excluded.
            if (initialisation == 0) {
                if ((getWidth() != 0) && (getHeight() != 0)) {
                    initialisation = 1;
                    gData.setSurfaceX(getX());
                    gData.setSurfaceY(getY());
                    gData.setInitialSurfaceX(getX());
                    gData.setInitialSurfaceY(getY());
                }
            }
        }
        setMeasuredDimension(measuredwidth, measuredhight);
    }

    public void setSpotCamType(MySpotCamGlobalVariable.SPOTCAM_TYPE type) {
        mSpotCamType = type;
    }

    public void init() {

        if (!this.isInEditMode()) {
            DBLog.d("RtmpLiveSurfaceview", "[init] Start");
        }
        this.mholder = getHolder();
        // The native renderer draws only while it holds this Surface, from surfaceCreated until
        // surfaceDestroyed.
        this.mholder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                if (!RtmpLiveSurfaceview.this.isInEditMode()) {
                    DBLog.d("RtmpLiveSurfaceview", "[init] surfaceCreated");
                }
                RtmpLiveNative.attachNativeSurface(mholder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                if (!RtmpLiveSurfaceview.this.isInEditMode()) {
                    DBLog.d("RtmpLiveSurfaceview", "[init] surfaceDestroyed");
                }
                RtmpLiveNative.disattachNativeSurface(mholder.getSurface());
            }
        });
    }

    public void setUrlPath(String path) {
        this.mRtmpUrlPath = path;
        if (mHandler != null) {
            // Removing before sending keeps at most one open queued, and that queued open reads
            // the latest path.
            mHandler.removeMessages(MSG_SET_URL_PATH);
            mHandler.sendEmptyMessage(MSG_SET_URL_PATH);
        }
    }

    public boolean isStoping() {
        return RtmpLiveNative.isRtmpStoping();
    }

    public void resetInitXY() {
        this.initialisation = 1;
    }

    public void play() {
        RtmpLiveNative.rtmpLiveNativeStart();
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SET_URL_PATH);
        }
        // Raised even when nothing is queued, so an open already inside handleMessage sees the
        // change after its wait.
        mOpenGeneration++;

        RtmpLiveNative.rtmpLiveNativeClose();
    }

    public int getPixelWidth() {
        // A 0 from native code means no size yet, and the cached value is returned instead.
        int w = RtmpLiveNative.getWidth();
        if (w != 0) {
            mWidth = w;
        }
        return mWidth;
    }

    public int getPixelHeight() {
        int h = RtmpLiveNative.getHeight();
        if (h != 0) {
            mHeight = h;
        }
        return mHeight;
    }

    public float getPixelRatio() {
        // Before any frame this is 1280/720 ≈ 1.78.
        return (float) getPixelWidth() / (float) getPixelHeight();
    }

    public String getTime() {
        return RtmpLiveNative.getTime();
    }

    public String getFilmPicecs() {
        return RtmpLiveNative.getFilmPicecs();
    }

    public String getLastEvent() {
        return RtmpLiveNative.getLastEvent();
    }

    public boolean isConnected() {
        return RtmpLiveNative.isConnected();
    }

    public boolean isGotPicture() {
        return RtmpLiveNative.isGotPicture();
    }

    public void recordStart(String path) {
        // The recording path is kept apart from the stream URL used by setUrlPath.
        final String recordPath = path;
        // Each call starts a new thread, so the native record start does not block the caller.
        Thread thread = new Thread() {
            public void run() {
                DBLog.d("RtmpLiveSurfaceview", "recordStart run");
                RtmpLiveNative.rtmpRecordStart(recordPath);
            }
        };
        thread.start();
    }

    public void recordStop() {
        RtmpLiveNative.rtmpRecordStop();
    }

    public void clear() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        try {
            DBLog.d("RtmpLiveSurfaceview", "clear" + canvas);
            // lockCanvas gives null when the surface cannot be locked; then nothing is drawn and
            // there is nothing to unlock.
            if (canvas == null) {
                return;

            }
            synchronized (holder) {
                canvas.drawARGB(0, 0, 0, 0);
            }
        } finally {
            // Posts the locked canvas even if drawing throws, so the surface is not left locked.
            if (canvas != null)
                getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void doRecording(String EventID) {
    }

    public void doSnapShot(String EventID) {
    }

    public void release() {
        // Releases the holder's current Surface object.
        getHolder().getSurface().release();
    }
}
