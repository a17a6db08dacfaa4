/*
 * Draws a horizontally scrolling time ruler on a SurfaceView, with recording bars, coloured event
 * marks, a fixed centre marker and, in edit mode, a draggable selection, and turns finger drags
 * into time changes reported through a Callback. Touch input and other callers only queue pixel
 * deltas with updateUI. A DrawThread started in surfaceCreated picks them up, builds the TimeChart
 * on first use through setChartSize, and draws it through DrawObjectGroup into DayRulerDrawler,
 * which maps between milliseconds and pixels counted from its start time. The callback, layout
 * flags, dpi and bitmaps are static and so shared by every instance. setGetTimeCallback must run
 * before the first draw, because building the chart reads the width from the callback and uses the
 * page length that call sets.
 */
package com.zendelix.pad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements SurfaceHolder.Callback for itself: init registers the view on its own holder, so
 * surface creation starts the draw thread and surface destruction interrupts it.
 */
public class TimelineView extends SurfaceView implements SurfaceHolder.Callback {
    private static float mEventLineWidth;
    private static int mDpi;

    private long mCurrentTime;
    private long mStartTime;
    private long mEndTime;
    /**
     * Earliest time in ms a drag may land on: the current time minus the plan days, truncated to
     * whole seconds. It is set by setHeadandPbdays and is 0 until then.
     */
    private long mPlanStartTime;
    /**
     * Local hour count of the first planned hour; subtracting it from a local hour count gives the
     * index that hasRecordInHour expects.
     */
    private long mPlanStartHoursOfYear;
    private long mValidVideoTimeStart;
    private int mValidPlanDays;
    private TimeChart mChart;

    private static boolean mIsPhoneLandscape;
    private int mGoLiveFragmentPixelWidth;

    private float mPrevX, mPrevY;
    private int mRectLocX, mRectLocY;
    private static Callback mCallback;

    private static final boolean mIsShowFuncFlow = false;
    /**
     * Upper bound in ms for a drag when mAlive is not 1; setHeadandPbdays receives it in seconds.
     */
    private long mLimitation = 0L;

    private Context mContext;

    /**
     * Decoded once per process into static fields and shared by every instance and by the nested
     * drawing classes.
     */
    private static Bitmap mBitmapTimeOrange, mBitmapTimeBlue, mBitmapTimeBlueBar, mBitmapTimeRed, mBitmapTimeGreen;
    private static Bitmap mBitmapTimeT, mBitmapTimeBT, mBitmapTimeBA;
    private DrawThread mThread;
    private SurfaceHolder mHolder;
    private Canvas canvas = null;
    private static int initTimeline = 0;
    private static final Object mCanvasLock = new Object();
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    /**
     * Guards deltaX, deltaY and trigger between updateUI callers and the draw thread.
     */
    private Object lock = new Object();
    /**
     * mAlive 1 lets a drag past the limit switch to live; any other value clamps the stored time
     * to mLimitation and chooses playback live instead.
     */
    private int mRectHeight = 200, mRectWidth = 40, mAlive = 1;
    /**
     * Set to 1 by the delayed window request; while it is set, ACTION_MOVE ignores the finger.
     * ACTION_UP and backtoUpdate clear it.
     */
    private int move_lock = 0;
    static boolean misPad;
    private float deltaX, deltaY;
    private boolean mCreated = false;
    private float deltaX_s = 0;
    private int[] hourRecorder;
    private int settingWidth, settingHeight;
    /**
     * Volatile because the draw thread reads it outside the lock in its polling loop; the deltas
     * themselves are only read under the lock.
     */
    private volatile boolean trigger = false;
    private int timediff;
    private TimeZone mTimeZone = null;
    /**
     * Hours visible across the chart width: 4, or 2 once setGetTimeCallback sees a single-pane
     * layout. The value is copied into the chart when the chart is built.
     */
    private int hoursInPage = 4;
    /**
     * Outcome of the last ACTION_MOVE that passed the checks, acted on at ACTION_UP: 0 reports the
     * time, 1 calls setLive, 2 calls setPlaybackLive. It keeps its value until another move
     * changes it.
     */
    private int mGolive;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Runs from both constructors. Clearing the static callback detaches whichever callback an
     * earlier instance had set. Any bitmap not yet loaded is decoded as mutable, and the view
     * registers for its own surface events. The chart stays null until the first draw.
     */
    private void init(Context context) {
        mCallback = null;
        // The application context is kept; setChartSize later casts it to the application object
        // to read the time offset.
        mContext = context.getApplicationContext();
        BitmapFactory.Options mPreCreatedBmpOpt = new BitmapFactory.Options();
        mPreCreatedBmpOpt.inMutable = true;

        if (mBitmapTimeOrange == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeOrange = null");

            mBitmapTimeOrange = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_orange, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeBlue == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeBlue = null");

            mBitmapTimeBlue = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_b, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeBlueBar == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeBlueBar = null");

            mBitmapTimeBlueBar= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.time_blue, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeRed == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeRed = null");

            // Red and T decode the same drawable into two separate bitmaps: the red one is used
            // for current-time events, the T one for the centre marker.
            mBitmapTimeRed = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_t, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeGreen == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeGreen = null");

            mBitmapTimeGreen = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_green, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeT == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeT = null");

            mBitmapTimeT = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_t, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeBT == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeBT = null");

            mBitmapTimeBT = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.time_bt, mPreCreatedBmpOpt);
        }

        if (mBitmapTimeBA == null) {
            DBLog.d("BrandonDebug", "mBitmapTimeBA = null");

            mBitmapTimeBA= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.time_ba, mPreCreatedBmpOpt);
        }

        mHolder = getHolder();
        mHolder.addCallback(this);
        mPrevX = -1;
        mPrevY = -1;
        mRectLocX = 0;
        mRectLocY = 0;

        mChart = null;
    }


    /**
     * The three callback fields are static and shared by every instance, so this detaches the
     * callback of any other timeline as well.
     */
    public void removeCallback() {
        if (mCallback != null) {
            mCallback = null;
        }
        if (TimeChart.mCallback != null) {
            TimeChart.mCallback = null;
        }
        if (DayRulerDrawler.mCallback != null) {
            DayRulerDrawler.mCallback = null;
        }
    }

    /**
     * The callback must be a Fragment attached to an activity, because its resources decide
     * between the pad and phone layouts. Phones get 2 hours per page. hoursInPage is never set
     * back to 4, and it only affects a chart built after this call.
     */
    public void setGetTimeCallback(Callback aCallback, int alive) {
        mAlive = alive;
        mCallback = aCallback;
        misPad = ((Fragment) aCallback).getActivity().getApplicationContext().getResources().getBoolean(R.bool.has_two_panes);
        if (!misPad) {
            hoursInPage = 2;
        }
    }

    /**
     * Sets the playable range: headEdge is stored, limitation is converted from seconds to ms, and
     * the plan start is the current time minus times_pbdays days. The plan start and day count
     * then go to the chart, whose ruler rebuilds its hourly flags. Any exception, including one
     * raised while the chart does not yet exist, is printed and swallowed, and the fields assigned
     * before it keep their new values.
     */
    public void setHeadandPbdays(long headEdge, long endEdge, int times_pbdays, long limitation) {
        try {
            mValidVideoTimeStart = headEdge;
            mValidPlanDays = times_pbdays;
            mLimitation = limitation * 1000;
            // Dividing by 1000 before multiplying back drops the milliseconds. Example: 3 days
            // with a clock at 1,000,000,123 ms give (1,000,000 - 259,200) * 1000 = 740,800,000.
            mPlanStartTime = (Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis() / 1000 - (long) (mValidPlanDays * 86400)) * 1000;
            Calendar ptime = Calendar.getInstance(mTimeZone, Locale.getDefault());
            DBLog.d("TimelineView", "Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis() "
                    + Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis()
                    + " (long)(mValidPlanDays * 86400000) "
                    + (long) (mValidPlanDays * 86400000) + " mPlanStartTime " + mPlanStartTime);
            ptime.setTimeInMillis(mPlanStartTime);
            mPlanStartHoursOfYear = ptime.get(Calendar.DAY_OF_YEAR) * 24 + ptime.get(Calendar.HOUR_OF_DAY);
            ptime = Calendar.getInstance(mTimeZone, Locale.getDefault());
            ptime.setTimeInMillis(mCurrentTime);
            // This replaces the value from the previous step: the plan start hour is counted back
            // from mCurrentTime, not from the plan start time, in local hours counted continuously
            // across years. Example: 3 plan days give the hour of mCurrentTime minus 72.
            mPlanStartHoursOfYear = (long) localHourCount(ptime) - (long) (mValidPlanDays * 24);
            mChart.setHeadandPbdays(mPlanStartTime, mValidPlanDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts whole local hours since the epoch by adding the zone and daylight offsets to the UTC
     * ms. Example: epoch time 0 in a +8 hour zone without daylight saving gives 28,800,000 /
     * 3,600,000 = 8. The view and the ruler both key their hour flags on this count, so both must
     * use the same zone.
     */
    private static int localHourCount(Calendar c) {
        return (int) ((c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 3600000L);
    }

    public void make_the_day_record_left() {
        mChart.make_the_day_record_left();
    }

    public void setheLatestPiecetime(long latestPieceEnd) {
        mChart.setheLatestPiecetime(latestPieceEnd);
    }

    /**
     * -1 means no chart exists yet; otherwise it returns the counter the ruler stores through
     * setRecordInit.
     */
    public int getRecordInit() {
        if (mChart != null) {
            return mChart.getRecordInit();
        } else {
            return -1;
        }
    }

    public int getEventInit() {
        if (mChart != null){
            return mChart.getEventInit();
        } else {
            return -1;
        }
    }

    public void setRecordInit(int newRecordInit) {
        mChart.setRecordInit(newRecordInit);
    }

    public void setEventInit(int newEventInit) {
        mChart.setEventInit(newEventInit);
    }

    /**
     * Builds the TimeChart from the device layout and the current time. The canvas is locked only
     * to read its width for horizontal centring, and it is released in finally after the chart is
     * built. updateUIProcess calls this on the draw thread while mChart is null, after reading
     * mGoLiveFragmentPixelWidth from the callback.
     */
    private void setChartSize() {
        try {
            canvas = mHolder.lockCanvas();
            synchronized (mHolder) {
                settingHeight = 210;
                settingWidth = 500;

                // Centres the chart: startPosX is half the spare canvas width, and it is negative
                // when the chart is wider than the canvas. It is computed again once settingWidth
                // is final.
                int startPosX = (canvas.getWidth()-settingWidth)/2;
                int startPosY = 0;

                // Pads scale a 1000 x 160 layout from a 1280 x 650 screen, so a 1920 x 1080 screen
                // gives 1500 x 265; dpi 1 or more uses a fixed 2000 x 240.
                if (misPad) {
                    startPosY = 20;
                    settingWidth = (1000*mScreenWidth)/1280;
                    settingHeight = (160*mScreenHeight)/650;
                    if (mDpi >= 1) {
                        settingWidth = 2000;
                        settingHeight = 240;
                    }
                } else {
                    // Phones use the width reported by the callback. Landscape height is 80 px per
                    // dpi step; portrait keeps a 210:480 or 165:480 height-to-width ratio, so 1080
                    // px wide at dpi 1 gives 371.
                    if (mIsPhoneLandscape) {
                        settingWidth = mGoLiveFragmentPixelWidth;
                        settingHeight = (mDpi+1)*80;
                    } else {
                        if (mDpi == 0) {
                            settingWidth = mGoLiveFragmentPixelWidth;
                            settingHeight = (settingWidth* 210)/480;
                        } else {
                            settingWidth = mGoLiveFragmentPixelWidth;
                            settingHeight = (settingWidth* 165)/480;
                        }
                    }
                }

                if (mTimeZone == null) {
                    // Read once per instance; the zone built from it is reused by the chart and by
                    // every later calendar in this view.
                    timediff = ((MySpotCamGlobalVariable) mContext.getApplicationContext()).getTimeOffset();
                    // timediff is in seconds. A zone built from UTC has no daylight rules, so its
                    // raw offset is the whole offset given by the global variable, all year.
                    mTimeZone = TimeZone.getTimeZone("UTC");
                    mTimeZone.setRawOffset(timediff * 1000);
                }

                Calendar calendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
                // mCurrentTime starts at now, and setCurrentTime below centres the new chart on
                // it.
                mCurrentTime = calendar.getTimeInMillis();
                // HOUR_OF_DAY 24 rolls over to midnight at the start of the next day under the
                // default lenient calendar, so mEndTime is that midnight plus 2 hours.
                calendar.set(Calendar.HOUR_OF_DAY, 24);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);


                mEndTime = calendar.getTimeInMillis() + 3600000*2;
                // Going back 31 days from that next day and taking 00:00 plus 1 hour gives
                // mStartTime. With a fixed-offset zone the range is 31 days and 1 hour, which
                // rangeBetweenInDays truncates to 31 days of scroll width.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 31);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mStartTime = calendar.getTimeInMillis() + 3600000;
                startPosX = (canvas.getWidth()-settingWidth)/2;
                // The chart and its ruler keep the size, range, page length, zone and callback
                // given here; later changes to hoursInPage or mTimeZone do not reach them.
                mChart = new TimeChart(startPosX, startPosY, settingWidth, settingHeight,
                        mStartTime, mEndTime, hoursInPage, mTimeZone, mCallback);
                // This must follow the assignment of mChart, because setCurrentTime does nothing
                // while the chart is null.
                setCurrentTime(mCurrentTime);
                measure(0, 0);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "startPosX = " + startPosX);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "startPosY = " + startPosY);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "settingWidth = " + settingWidth);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "settingHeight = " + settingHeight);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "mStartTime = " + mStartTime);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "mEndTime = " + mEndTime);
                DBLog.d("BrandonDebug","[" + this.getClass().getSimpleName() + "] - setChartSize : " + "mGoLiveFragmentPixelWidth = " + mGoLiveFragmentPixelWidth);
            }
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void startoDrawEvent(float X, float Y) {
        mChart.startoDrawEvent(X, Y);
    }

    public long getStartime() {
        return mStartTime;
    }
    public void unluckCanvas() {
        if (mHolder != null && canvas != null) {
            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * start and duration are in ms, and the ruler stores the span from start to start + duration.
     * Events are appended unsorted, so sortRecord or sortEvent must run after a batch of adds,
     * because drawing binary-searches both lists. Each add also queues a redraw.
     */
    public void addEvent(long start, long duration, EventType type) {
        if (mChart != null) {
            mChart.addEvent(start, duration, type);
            updateUI(0,0);
        }

    }

    public void sortRecord() {
        if (mChart != null) {
            mChart.sortRecord();
        }
    }

    public void sortEvent() {
        if (mChart != null) {
            mChart.sortEvent();
        }
    }

    public void setMoveMode() {
        mChart.setMoveMode();
        updateUI(0,0);
    }

    public void setEditMode() {
        mChart.setEditMode();
        updateUI(0,0);
    }

    /**
     * The edited range is reported only when a callback is set. The view always returns to move
     * mode afterwards, which queues a redraw.
     */
    public void saveEdit(boolean enableEdit) {
        if (mCallback != null) {
            mChart.saveEdit(enableEdit, mCallback);
        }
        setMoveMode();
    }

    /**
     * One static Handler shared by every instance, bound to the looper of the thread that
     * initialises the class; the delayed window requests are posted to it.
     */
    static final Handler timelinehandler = new Handler();

    /**
     * Polls trigger in a tight loop until interrupted. Deltas that arrive between frames are
     * summed and drawn together.
     */
    class DrawThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                if (trigger) {
                    DBLog.d("move", "trigger deltaX " + deltaX);
                    float moveX, moveY;
                    // Taking and zeroing the deltas under the lock means a delta added while a
                    // frame is drawn goes into the next frame and is not lost.
                    synchronized (lock) {
                        moveX = deltaX;
                        moveY = deltaY;
                        trigger = false;
                        deltaX = 0;
                        deltaY = 0;
                    }
                    updateUIProcess(moveX, moveY);
                }
            }
        }
    }


    /**
     * Only queues the change: deltas are summed under the lock and drawn later by the draw thread,
     * so nothing is drawn before the surface is created. Example: calls with 30 and then 12 before
     * the thread wakes give one frame scrolled by 42.
     */
    public void updateUI(float moveX, float moveY) {
        synchronized (lock) {
            deltaX += moveX;
            deltaY += moveY;
            trigger = true;
        }
    }
    /**
     * Runs on the draw thread, and the rectangle fields are only logged. On the first call a
     * non-null callback is needed for the phone width, and the chart is built. Every call then
     * locks the surface and draws one frame scrolled by deltaX; deltaY is not passed to the chart.
     */
    public void updateUIProcess(float deltaX, float deltaY) {
        mRectLocX += deltaX;
        mRectWidth += deltaX;
        DBLog.d("FuncMsg", "[" + this.getClass().getSimpleName() + "] - updateUIProcess : " + "deltaX = " + deltaX);
        DBLog.d("FuncMsg", "[" + this.getClass().getSimpleName() + "] - updateUIProcess : " + "deltaY = " + deltaY);
        DBLog.d("FuncMsg", "[" + this.getClass().getSimpleName() + "] - updateUIProcess : " + "mRectLocX = " + mRectLocX);
        DBLog.d("FuncMsg", "[" + this.getClass().getSimpleName() + "] - updateUIProcess : " + "mRectWidth = " + mRectWidth);

        if (mChart == null) {
            mGoLiveFragmentPixelWidth = mCallback.getWidthofmView();
            setChartSize();
        }
        mChart.draw(mHolder, deltaX);
    }

    /**
     * Returns the ruler's flag for the hour index: 1 with a record, 0 without, and -1 outside the
     * list.
     */
    public int hasRecordInHour(int hourIndex) { //checking the available of day record
        return mChart.hasRecordInHour(hourIndex);
    }

    /**
     * Static, so it applies to every instance; the drawing code treats 0, 1 and any larger value
     * as three size steps.
     */
    public void setDpi(int dpi) {
        mDpi = dpi;
        mEventLineWidth = (mDpi * 2) + 1;
    }
    public void setSreenWidthandHeight(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * A transparent surface lets content behind the view show through. In this mode
     * DrawObjectGroup clears each frame and drawRuler uses half-alpha colours. The format is not
     * reset when switching back.
     */
    public void setPhoneLandscape(boolean isLandscape) {
        mIsPhoneLandscape = isLandscape;

        if (mIsPhoneLandscape) {
            mHolder.setFormat(PixelFormat.TRANSPARENT);
        }
    }

    /**
     * This and the static forwarders below call the shared callback only when one is set, so
     * events raised after removeCallback are dropped.
     */
    protected static void sendCurrentTimeEvent(long position) {
        if (mCallback != null) {
            DBLog.d("move", "mCallback.onGetCurrentTimeEvent(currentTime) " + position);
            mCallback.onGetCurrentTimeEvent(position);
        }
    }

    protected static void cancelNewEvent() {
        if (mCallback != null) {
            DBLog.d("move", "mCallback.cancelNewEvent() ");
            mCallback.cancelNewEvent();
        }
    }

    protected static void setLive() {
        if (mCallback != null) {
            mCallback.setLive();
        }
    }

    protected static void setPlaybackLive() {
        if (mCallback != null) {
            mCallback.setPlaybackLive();
        }
    }

    protected static void addEventListByStartAndEnd(long start, long end, float startX, float startY) {
        if (mCallback != null) {
            mCallback.addEventListByStartAndEnd(start, end, startX, startY);
        }
    }

    /**
     * Returns true for every event, so the view receives the whole gesture. Down records the
     * finger and lets the ruler pick an edit handle. Move turns the drag into a time shift and
     * then scrolls, asks for more event data, or marks a jump to live. Up ends the gesture and
     * acts on mGolive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            if (mCallback != null) {
                mCallback.setWorkingFlag(true);
            }
            mPrevX = event.getX();
            mPrevY = event.getY();

            // Needs the chart, which exists only after the draw thread has handled its first
            // redraw.
            mChart.onDownEvent(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mCallback != null) {
                mCallback.setWorkingFlag(true);
            }

            // While move_lock is 1, the finger is ignored until ACTION_UP or backtoUpdate.
            if (move_lock != 1) {
                // Deltas are measured from the last accepted finger position and tripled, so the
                // ruler scrolls three times as far as the finger moves.
                float deltaX = (event.getX() - mPrevX);
                float deltaY = (event.getY() - mPrevY);

                deltaX *= 3;
                deltaY *= 3;

                // The time is read back from the ruler on every move, so the check below starts
                // from the centre that is currently drawn.
                mCurrentTime = mChart.getCurrentTime();
                // Pixels become ms through the hour width. Example: settingWidth 2000 with 4 hours
                // per page gives 500 px per hour and 7200 ms per px, so a 10 px drag, 30 after
                // tripling, moves 216,000 ms. A positive deltaX, a drag to the right, goes back in
                // time.
                long moveTimeOffset = (long) (deltaX * (3600000.0 / (settingWidth / hoursInPage)));
                Calendar calendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
                // The upper bound is the current time while mAlive is 1, and mLimitation
                // otherwise.
                long limitation = calendar.getTimeInMillis();

                if (mAlive != 1) {
                    limitation = mLimitation;
                }

                //check if drop into recording area
                calendar.setTimeInMillis(mCurrentTime - moveTimeOffset);
                // Local hour of the time the drag would land on.
                int hourCount = localHourCount(calendar);
                // flags of hours without record: 1 = previous, 2 = current, 4 = next
                int sum = 0;

                // Hour indices are local hour counts minus mPlanStartHoursOfYear. hasRecordInHour
                // returns -1 outside the list, and only an exact 0 sets a flag, so hours outside
                // the plan count as having records.
                for (int bias = -1; bias < 2; bias++) {
                    if (hasRecordInHour((int) (hourCount + bias - mPlanStartHoursOfYear)) == 0) {
                        if (bias == -1) {
                            sum = sum + 1;
                        } else if (bias == 0) {
                            sum = sum + 2;
                        } else {
                            sum = sum + 4;
                        }
                    }
                }

                DBLog.d("TimelineView", "[onTouchEvent] sum = " + sum);
                // halfHour holds half a page in ms: 7,200,000 for 4 hours per page.
                long halfHour = ((hoursInPage * 3600000) / 2);

                // dayLocated moves the landing time half a page further in the drag direction and
                // is used only by the past-limit test below. Example with a 4-hour page: a left
                // drag landing at T gives T + 2 h, so the test passes once T reaches the limit. A
                // right drag gives T - 2 h, which passes only when T is a full page past the
                // limit.
                long dayLocated;
                if (deltaX > 0) {
                    dayLocated = mCurrentTime - halfHour - moveTimeOffset;
                } else {
                    dayLocated = mCurrentTime + halfHour - moveTimeOffset;
                }
                DBLog.d("TimelineView", "[onTouchEvent] mCurrentTime " + mCurrentTime + " limitation " + limitation + " mPlanStartTime " + mPlanStartTime+ "moveTimeOffset " + moveTimeOffset);
                // In edit mode the ruler does not scroll. The delta moves the selection instead,
                // and it is accepted only while both ends stay inside the visible width measured
                // from the ruler's position. A rejected move keeps mPrevX, so the next delta also
                // includes the rejected distance.
                if (mChart.editModeFlag() == 1) {
                    DBLog.d("TimelineView", "[onTouchEvent] mChart.getStartPos() " + mChart.getStartPos() + " mChart.getEndPos() " + mChart.getEndPos() + " mChart.getPositionPos() " + mChart.getPositionPos());
                    if (((mChart.getEndPos() + deltaX) - mChart.getPositionPos()) < settingWidth && ((mChart.getStartPos() + deltaX) - mChart.getPositionPos()) > 0) {
                        updateUI(deltaX, deltaY);
                        mPrevX = event.getX();
                        mPrevY = event.getY();
                    }
                } else if (((mCurrentTime - moveTimeOffset) < limitation) && ((mCurrentTime - moveTimeOffset) >= mPlanStartTime)) {
                    mGolive = 0;
                    int finalSum = sum;
                    long finalMoveTimeOffset = moveTimeOffset;
                    float finalDeltaX = deltaX;
                    float finalDeltaY = deltaY;
                    // A sum of 0 means none of the three hours is flagged empty: they either have
                    // records or lie outside the plan. No data is requested then, and in move mode
                    // any pending new event is cancelled. A delayed request already pending is not
                    // removed in this branch.
                    if (sum == 0) {
                        // In move mode, cancel the new event
                        if (mChart.getCurrentMode() == DayRulerDrawler.ControlMode.MOVE_MODE) {
                            DBLog.d("TimelineView", "[onTouchEvent] cancelNewEvent() ");
                            cancelNewEvent();
                        }
                    } else {
                        // Removing every pending message of the shared handler first means that,
                        // of several qualifying moves within one second, only the last one sends a
                        // request.
                        timelinehandler.removeCallbacksAndMessages(null);
                        timelinehandler.postDelayed(new Runnable() {
                            public void run() {
                                // When a window is requested, locks out further moves until the
                                // finger lifts or backtoUpdate runs. mCurrentTime is read when
                                // this runs, a second after the move, not the value it held at
                                // the move.
                                if (finalSum != 5) {
                                    move_lock = 1;
                                }
                                // Windows span 6 hours in epoch seconds around H, mCurrentTime
                                // rounded down to a whole epoch hour. Sum 1 asks for [H-6h, H], 2
                                // for [H-3h, H+3h], 3 for [H-5h, H+1h], 4 for [H+1h, H+7h] and 6
                                // for [H-1h, H+5h]. Example: mCurrentTime 8,700,000 ms gives H =
                                // 7200 s, so sum 1 sends -14,400 to 7200.
                                if (finalSum == 1) {
                                    long end = (mCurrentTime - (mCurrentTime % 3600000)) / 1000;
                                    long start = end - (3600 * 6);

                                    DBLog.d("TimelineView", "[onTouchEvent] MotionEvent.ACTION_MOVE endd - 3600 * 6 " + start + " endd " + end + " mCurrentTime " + mCurrentTime + " moveTimeOffset " + finalMoveTimeOffset);
                                    addEventListByStartAndEnd(start, end, finalDeltaX, finalDeltaY);
                                } else if (finalSum == 2) {
                                    long end = (mCurrentTime - (mCurrentTime % 3600000)) / 1000 + 3600 * 3;
                                    long start = end - (3600 * 6);

                                    DBLog.d("TimelineView", "[onTouchEvent] MotionEvent.ACTION_MOVE endd - 3600 * 6 " + start + " endd " + end + " mCurrentTime " + mCurrentTime + " moveTimeOffset " + finalMoveTimeOffset);

                                    // Only this case passes zero coordinates instead of the drag
                                    // deltas.
                                    addEventListByStartAndEnd(start, end, 0, 0);
                                } else if (finalSum == 3) {
                                    long end = (mCurrentTime - (mCurrentTime % 3600000)) / 1000 + 3600 * 1;
                                    long start = end - (3600 * 6);
                                    DBLog.d("TimelineView", "[onTouchEvent] MotionEvent.ACTION_MOVE endd - 3600 * 6 " + start + " endd " + end + " mCurrentTime " + mCurrentTime + " moveTimeOffset " + finalMoveTimeOffset);
                                    addEventListByStartAndEnd(start, end, finalDeltaX, finalDeltaY);
                                } else if (finalSum == 4) {
                                    long start = (mCurrentTime - (mCurrentTime % 3600000)) / 1000 + (3600 * 1);
                                    long end = start + (3600 * 6);
                                    DBLog.d("TimelineView", "[onTouchEvent] MotionEvent.ACTION_MOVE endd " + start + " endd + 3600 * 6 " + end + " mCurrentTime " + mCurrentTime + " moveTimeOffset " + finalMoveTimeOffset);

                                    addEventListByStartAndEnd(start, end, finalDeltaX, finalDeltaY);
                                } else if (finalSum == 6) {
                                    long start = (mCurrentTime - (mCurrentTime % 3600000)) / 1000 - (3600 * 1);
                                    long end = start + (3600 * 6);
                                    DBLog.d("TimelineView", "[onTouchEvent] MotionEvent.ACTION_MOVE endd " + start + " endd + 3600 * 6 " + end + " mCurrentTime " + mCurrentTime + " moveTimeOffset " + finalMoveTimeOffset);

                                    addEventListByStartAndEnd(start, end, finalDeltaX, finalDeltaY);
                                } else if (finalSum == 7) {
                                    // All three hours are empty: the same centred window as flag
                                    // 2. Only sums 1, 2, 3, 4, 6 and 7 request a window and set
                                    // move_lock.
                                    long end = (mCurrentTime - (mCurrentTime % 3600000)) / 1000 + 3600 * 3;
                                    long start = end - (3600 * 6);
                                    DBLog.d("TimelineView", "[onTouchEvent] MotionEvent.ACTION_MOVE endd - 3600 * 6 " + start + " endd " + end + " mCurrentTime " + mCurrentTime + " moveTimeOffset " + finalMoveTimeOffset);
                                    addEventListByStartAndEnd(start, end, finalDeltaX, finalDeltaY);
                                }
                            }
                        }, 1000);
                    }
                    // The scroll is queued whether or not a request was posted, and the accepted
                    // finger position becomes the new reference.
                    updateUI(deltaX, deltaY);
                    mPrevX = event.getX();
                    mPrevY = event.getY();

                }
                else if (dayLocated >= limitation + (hoursInPage * 3600000 / 2)) {

                    DBLog.d("TimelineView", "[onTouchEvent] outside mGolive " + mGolive);
                    if (mAlive == 1) {
                        mGolive = 1;
                    } else {
                        mGolive = 2;
                        mCurrentTime = mLimitation;
                        updateUI(0, 0);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (mCallback != null) {
                mCallback.setWorkingFlag(false);
            }

            DBLog.d("TimelineView", "ACTION_UP mGolive " + mGolive);
            // The move lock always ends when the finger lifts.
            move_lock = 0;

            // Only after a normal move is the centre time read back and, in move mode, reported.
            // onUpEvent also ends any edit-handle selection.
            if (mGolive == 0) {
                mChart.onUpEvent();
                mCurrentTime = mChart.getCurrentTime();
                DBLog.d("TimelineView", "MotionEvent.ACTION_UP " + mCurrentTime);

                if (mChart.getCurrentMode() == DayRulerDrawler.ControlMode.MOVE_MODE) {
                    sendCurrentTimeEvent(mCurrentTime);
                }
                deltaX_s = 0;
            } else if (mGolive == 1) {
                setLive();
            }else if (mGolive == 2){
                setPlaybackLive();
            }

            DBLog.d("TimelineView", "JACK 111 end");
        }
        return true;
    }

    /**
     * Releases the move lock and ends the gesture like ACTION_UP with mGolive 0, reporting the
     * centre time in move mode. The redraw is only queued, so the time is read from the ruler
     * before that frame is drawn.
     */
    public void backtoUpdate(float mRateofRealCharWidth, float mRateofRealCharWidth_realtime) {
        move_lock = 0;
        updateUI(0, 0);
        mChart.onUpEvent();
        mCurrentTime = mChart.getCurrentTime();
        if (mChart.getCurrentMode() == DayRulerDrawler.ControlMode.MOVE_MODE) {
            sendCurrentTimeEvent(mCurrentTime);
        }
    }

    /**
     * Implemented by the hosting Fragment, which setGetTimeCallback casts it to.
     * onGetCurrentTimeEvent and onSaveEdit get ms, while addEventListByStartAndEnd gets epoch
     * seconds. getWidthofmView supplies the chart width in px for phones, and startTimelineUpdater
     * is called after each pass of drawEvents.
     */
    public interface Callback {
        public void onGetCurrentTimeEvent(long position);
        public void onSaveEdit(long start, long end);
        public void setWorkingFlag(boolean iswaiting);
        public void setLive();
        public void setPlaybackLive();
        public void startTimelineUpdater();
        public void addEventListByStartAndEnd(long start, long end, float startX, float startY);
        public void cancelNewEvent();
        public int getWidthofmView();
    }

    /**
     * Each surface change queues a redraw; the draw thread builds the chart on the first redraw it
     * handles.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateUI(0, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // A new draw thread is started for each created surface; surfaceDestroyed interrupts it
        // but does not join it.
        mThread = new DrawThread();
        mThread.start();

        mCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        mThread.interrupt();

        mCreated = false;
    }

    /**
     * Returns the ruler's own list, not a copy, or null before the chart exists.
     */
    public ArrayList<DayRulerDrawler.Event> getRecordEventList() {
        if (mChart != null) {
            return mChart.ruler.getRecordEventList();
        }
        return null;
    }

    /**
     * The view's last stored time, set at chart creation, on each move while the finger is not
     * locked, at ACTION_UP and in backtoUpdate.
     */
    public long getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Centres the ruler on the given time without updating mCurrentTime or queuing a redraw; it
     * has no effect before the chart exists.
     */
    public void setCurrentTime(long currentTime) {
        if (mChart != null) {
            mChart.setCurrentTime(currentTime);
        }
    }

    /**
     * Only RECORD goes to the record list, and only ORANGE, GREEN and BLUE go to the event list.
     * CURRENT is drawn by Event.draw as a thin bar, and RECORD_EDIT marks the edit selection.
     */
    public enum EventType {
        EVENT_CURRENT,
        EVENT_ORANGE,
        EVENT_GREEN,
        EVENT_BLUE,
        EVENT_RECORD,
        EVENT_RECORD_EDIT
    }

    /**
     * Holds one DayRulerDrawler inside a DrawObjectGroup and forwards most calls to it. The ruler
     * gets the chart's full width but 100 px less height, leaving the space below it for the hour
     * labels.
     */
    static class TimeChart {
        private TimeZone mTTimeZone;
        private DrawObjectGroup mGroup;
        private DayRulerDrawler ruler;
        private int posX;
        private int posY;
        private int width;
        private int height;
        private int hoursInPage;
        /**
         * Static, so building a chart replaces the callback that every chart sees.
         */
        private static Callback mCallback;
        private long mTValidVideoTimeStart = 0;
        private int mTValidPlanDays = 0;

        public TimeChart(int aPosX, int aPosY, int aWidth, int aHeight,
                         long startTime, long endTime, int hoursInPage, TimeZone lTimeZone, Callback lcallback) {
            mTTimeZone = lTimeZone;
            setPosX(aPosX);
            setPosY(aPosY);
            setHeight(aHeight);
            setWidth(aWidth);
            mCallback = lcallback;
            mGroup = new DrawObjectGroup();
            this.hoursInPage = hoursInPage;

            ruler = new DayRulerDrawler(aPosX, aPosY, aWidth, aHeight-100, this.hoursInPage, mTTimeZone, mCallback);
            ruler.setTimeRange(startTime, endTime);
            mGroup.addObject(ruler);
        }

        public void setheLatestPiecetime(long latestPieceEnd) {
            ruler.setheLatestPiecetime(latestPieceEnd);
        }

        public int hasRecordInHour(int hourIndex) {
            return ruler.hasRecordInHour(hourIndex);
        }

        public void startoDrawEvent(float deltaX, float deltaY) {
            ruler.startoDrawEvent(deltaX, deltaY);
        }

        public int getRecordInit() {
            return ruler.getRecordInit();
        }

        public int getEventInit() {
            return ruler.getEventInit();
        }

        public void setRecordInit(int newRecordInit) {
            ruler.setRecordInit(newRecordInit);
        }

        public void setEventInit(int newEventInit) {
            ruler.setEventInit(newEventInit);
        }

        public float getPositionPos() {
            return ruler.getPositionPos();
        }

        /**
         * Returns 1 in edit mode and 0 otherwise; onTouchEvent uses it to choose between moving
         * the selection and scrolling.
         */
        public int editModeFlag() {
            if (ruler.mMode == DayRulerDrawler.ControlMode.EDIT_MODE) {
                return 1;
            } else {
                return 0;
            }
        }

        public int getStartPos() {
            return ruler.getStartPos();
        }

        public int getEndPos() {
            return ruler.getEndPos();
        }

        /**
         * Keeps its own copy of the range and passes it on, and the ruler rebuilds its hour flags
         * there.
         */
        public void setHeadandPbdays(long headEdge, int times_pbdays) {
            mTValidVideoTimeStart = headEdge;
            mTValidPlanDays = times_pbdays;
            ruler.setHeadandPbdays(headEdge, times_pbdays);
        }

        public void make_the_day_record_left() {
            ruler.make_the_day_record_left();
        }

        public void saveEdit(boolean enableEdit, Callback callback) {
            ruler.saveEdit(enableEdit, callback);
        }

        public void setTimeRange(long startTime, long endTime) {
            ruler.setTimeRange(startTime, endTime);
        }

        public void addEvent(long start, long duration, EventType type) {
            if(ruler != null) {
                ruler.addEvent(start, start + duration, type);
            }
        }

        public void sortRecord() {
            if (ruler != null) {
                ruler.sortRecord();
            }
        }

        public void sortEvent() {
            if (ruler != null) {
                ruler.sortEvent();
            }
        }

        /**
         * Passes no paint, so the group creates a new anti-aliased Paint for every frame.
         */
        public void draw(SurfaceHolder holder, float moveX) {
            mGroup.draw(holder, null, moveX, 0);
        }

        public void onDownEvent(float X, float Y) {
            ruler.onDownEvent(X, Y);
        }

        public void onUpEvent() {
            ruler.onUpEvent();
        }

        public void setEditMode() {
            ruler.setControlMode(DayRulerDrawler.ControlMode.EDIT_MODE);
        }

        public void setMoveMode() {
            ruler.setControlMode(DayRulerDrawler.ControlMode.MOVE_MODE);
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getPosY() {
            return posY;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }

        public int getPosX() {
            return posX;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public long getCurrentTime() {
            return ruler.getCurrentTime();
        }

        public void setCurrentTime(long currentTime) {
            ruler.setCurrentTime(currentTime);
        }

        public DayRulerDrawler.ControlMode getCurrentMode() {
            return ruler.getControlMode();
        }

        private void fakeEventsAdd() {
        }

    }

    /**
     * Contract for items drawn by DrawObjectGroup: drawImpl receives the locked canvas and the
     * frame's deltas, and the touch methods receive down and up events.
     */
    abstract static class DrawObject {
        public abstract void drawImpl(Canvas canvas, Paint paint, float deltaX, float deltaY);
        public abstract void onDownEvent(float X, float Y);
        public abstract void onUpEvent();
    }

    static class DrawObjectGroup {
        private ArrayList<DrawObject> mList;

        public DrawObjectGroup() {
            mList = new ArrayList<DrawObject>();
        }

        public void addObject(DrawObject object) {
            mList.add(object);
        }

        /**
         * Locks the surface, draws each object in insertion order and posts the frame in finally.
         * A null canvas, as when no surface is available, skips the frame; finally still runs but
         * has nothing to post. Drawing holds the holder's monitor, the same one setChartSize
         * takes.
         */
        public void draw(SurfaceHolder holder, Paint paint, float deltaX, float moveY) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                DBLog.d("TimelineView", "[DrawObjectGroup - draw] Lock canvas");
                if (canvas == null) {
                    DBLog.e("TimelineView", "[DrawObjectGroup - draw] canvas is null.");
                    return;
                }


                // The ruler's background is only half opaque in landscape, so each frame is first
                // cleared to full transparency.
                if (mIsPhoneLandscape) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                synchronized (holder) {
                    for (DrawObject object : mList) {
                        object.drawImpl(canvas, paint, deltaX, moveY);
                    }
                }
            } finally {
                DBLog.d("TimelineView", "[DrawObjectGroup - draw] finally");
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                    DBLog.d("TimelineView", "[DrawObjectGroup - draw] Unlock canvas");
                } else {
                    DBLog.e("TimelineView", "[DrawObjectGroup - draw] Canvas is null");
                }
            }
        }
    }

    /**
     * Maps time to pixels along a strip that starts at mStartTime, with gapWidth px per hour.
     * position is the left-edge offset, and the visible part runs from position to position +
     * width. It also keeps one flag per plan hour for onTouchEvent, and it draws the ruler,
     * events, records and centre marker into the canvas passed to drawImpl.
     */
    public static class DayRulerDrawler extends DrawObject {
        private ControlMode mMode;
        private float mSelectedBoundaryStart;
        private float mSelectedBoundaryEnd;

        private int width;
        private int posX;
        private int posY;
        private int height;
        /**
         * Pixel offset of the visible left edge from mStartTime. move keeps it within [0,
         * totalWidth - width]; setCurrentTime does not clamp it.
         */
        private float position;
        private float gapWidth;
        /**
         * Scrollable width in px: width times pages per day times whole days in the range.
         */
        private int totalWidth;
        private boolean mIsTimeSet;
        private static Callback mCallback;
        private Paint mPaint;
        /**
         * Canvas and paint of the frame being drawn, stored by drawImpl for the draw helpers.
         */
        private Canvas mCanvas;
        private ArrayList<Event> mEventList;
        private ArrayList<Event> mRecordEventList;
        /**
         * Index ranges of events and records to draw, set by searchEvent and searchRecord, where a
         * negative value means none. While a list is empty its indices keep older values, but
         * drawEvents then skips that list.
         */
        private int startEventIdx;
        private int endEventIdx;
        private int startRecordIdx;
        private int endRecordIdx;
        private EditEvent mEditEvent;
        /**
         * 0 for none, 1 for the head handle, 2 for the tail handle; chosen at touch down in edit
         * mode and reset at touch up.
         */
        private int headTailSelected;
        private int centerX;
        private long currentTime;
        private int hoursInPage;
        private long mStartTime;
        private long mEndTime;
        private TimeZone mDTimeZone;
        /**
         * One flag per plan hour counted from mDPlanStartHoursOfYear: 1 with a record, 0 without.
         */
        private ArrayList <Integer> mDHoursRocordList = new ArrayList<Integer>();
        private long mDPlanStartTime;
        private int mDPlanStartHoursOfYear;
        private long mDValidVideoTimeStart = 0;
        private int mDValidPlanDays = 0;
        private int eventInit = 0;
        private int recordInit = 0;
        private int targetday = 0;
        private static final int HOUR_FORMAT = 24;

        /**
         * gapWidth uses integer division, so a width of 2000 over 4 hours gives 500 px per hour.
         * centerX is the middle of the chart in view pixels, where the current-time marker is
         * drawn. totalWidth starts as one day and is replaced by setTimeRange.
         */
        public DayRulerDrawler(int aPosX, int aPosY, int aWidth, int aHeight, int hoursInPage, TimeZone lTimeZone, Callback lcallback) {
            this.hoursInPage = hoursInPage;
            mDTimeZone = lTimeZone;
            setPosX(aPosX);
            setPosY(aPosY);
            setWidth(aWidth);
            setHeight(aHeight);
            centerX = aWidth / 2 + aPosX;
            mMode = ControlMode.MOVE_MODE;
            headTailSelected = 0;
            gapWidth = aWidth / this.hoursInPage;
            position = 0;
            targetday = 0;
            totalWidth = aWidth * (HOUR_FORMAT / this.hoursInPage);
            mEventList = new ArrayList<Event>();
            mRecordEventList = new ArrayList<Event>();
            mEditEvent = null;
            mCallback = lcallback;
            mIsTimeSet = false;
        }

        public float getPositionPos() {
            return position;
        }

        /**
         * Extends the last record in list order, which is the latest one once the list is sorted,
         * to the given end in ms and in pixels; nothing happens when there are no records.
         */
        public void setheLatestPiecetime(long latestPieceEnd) {
            float tt = timeToPosition(latestPieceEnd);

            if (mRecordEventList.size() != 0) {
                mRecordEventList.get(mRecordEventList.size() - 1).setEventEnd(latestPieceEnd, (int) tt);
            }
        }

        public int getRecordInit() {
            return recordInit;
        }

        public int getEventInit() {
            return eventInit;
        }

        public void setRecordInit(int newRecordInit) {
            recordInit = newRecordInit;
        }

        public void setEventInit(int newEventInit) {
            eventInit = newEventInit;
        }

        /**
         * Fills the list with days * 24 + 1 zeros whenever its size differs from days * 24.
         * Because a fill leaves that one extra entry, a later call with the same day count still
         * finds a different size and fills again.
         */
        private void initdaysRecord() {
            if (mDHoursRocordList.size() != (mDValidPlanDays * 24)) {
                mDHoursRocordList.clear();
                for (int i = 0; i <= (mDValidPlanDays * 24); i++)
                    mDHoursRocordList.add(0);
            }
        }

        /**
         * Marks the trailing run of empty hours as having records and stops at the last hour
         * already marked. Example: [0, 1, 0, 0] becomes [0, 1, 1, 1]; an all-zero list becomes all
         * ones, and an empty list is left as it is.
         */
        private void make_the_day_record_left() {

            int tstart = mDHoursRocordList.size() - 1;
            while (tstart >= 0) {
                if (mDHoursRocordList.get(tstart) == 0)  {
                    mDHoursRocordList.set(tstart,  1);
                } else {
                    break;
                }
                tstart--;
            }

        }

        /**
         * Recomputes the plan start in the same way as TimelineView.setHeadandPbdays and then
         * resizes the hour flags. With a nonzero day count, initdaysRecord refills the list here,
         * so flags set by earlier addEvent calls are cleared; events have to be added after this
         * call for their hours to stay marked.
         */
        public void setHeadandPbdays(long headEdge, int times_pbdays) {
            mDValidVideoTimeStart = headEdge;
            mDValidPlanDays = times_pbdays;
            mDPlanStartTime = (Calendar.getInstance(mDTimeZone, Locale.getDefault()).getTimeInMillis() / 1000 - (long) (mDValidPlanDays * 86400)) * 1000;
            Calendar ptime = Calendar.getInstance(mDTimeZone, Locale.getDefault());
            DBLog.d("TimelineView", "Calendar.getInstance(mDTimeZone, Locale.getDefault()).getTimeInMillis() "
                    + Calendar.getInstance(mDTimeZone, Locale.getDefault()).getTimeInMillis()
                    + " (long)(mDValidPlanDays * 86400000) "
                    + (long) (mDValidPlanDays * 86400000) + " mDPlanStartTime " + mDPlanStartTime);
            ptime.setTimeInMillis(mDPlanStartTime);
            mDPlanStartHoursOfYear = ptime.get(Calendar.DAY_OF_YEAR) * 24 + ptime.get(Calendar.HOUR_OF_DAY);

            ptime = Calendar.getInstance(mDTimeZone, Locale.getDefault());
            ptime.setTimeInMillis(currentTime);
            // The same hour rule as TimelineView.setHeadandPbdays, here counted from this
            // ruler's currentTime. The value computed in the previous step is replaced.
            mDPlanStartHoursOfYear = localHourCount(ptime) - (mDValidPlanDays * 24);
            initdaysRecord();
        }

        public void saveEdit(boolean enableEdit, Callback callback) {
            // The log string evaluates positionToTimeLong four times before the callback, and
            // currentTime is restored afterwards. When enableEdit is set, currentTime then holds
            // the time of mEditEvent.end. Edit positions are pixels from mStartTime, so no posX is
            // subtracted.
            long savedTime = currentTime;
            DBLog.d("saveEdit", "DayRulerDrawler saveEdit mEditEvent.start " + mEditEvent.start + " positionToTimeLong(mEditEvent.start) "
                    + positionToTimeLong(mEditEvent.start) + " mEditEvent.end " + mEditEvent.end + " positionToTimeLong(mEditEvent.end) "
                    + positionToTimeLong(mEditEvent.end) + " this.positionToTime(100) " + positionToTimeLong((float) (100))
                    + " +this.positionToTime(0) " + positionToTimeLong((float) (0)));
            currentTime = savedTime;
            if (enableEdit) callback.onSaveEdit(positionToTimeLong(mEditEvent.start), positionToTimeLong(mEditEvent.end));
        }

        /**
         * Puts the given time at the centre of the page by starting the view half a page earlier.
         * Example: 4 hours per page at 500 px per hour places the left edge 1000 px before the
         * time's pixel.
         */
        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
            position = timeToPosition(currentTime - (hoursInPage*3600000/2));
        }

        /**
         * Sets the strip's origin and its scroll width. Example: width 2000, 4 hours per page and
         * 31 days give 2000 * 6 * 31 = 372,000 px.
         */
        public void setTimeRange(long start, long end) {

            mStartTime = start;
            mEndTime = end;
            totalWidth = (int) (width * (HOUR_FORMAT / hoursInPage) * rangeBetweenInDays(start, end));
            mIsTimeSet = true;
        }

        /**
         * Long division drops partial days before the float is returned, so 31 days and 1 hour
         * count as 31.
         */
        private float rangeBetweenInDays(long timeStart, long timeEnd) {
            return (timeEnd - timeStart) / 86400000L;
        }

        private int hasRecordInHour ( int hourIndex) {//checking the available of day record
            DBLog.d("move","hourIndex " + hourIndex + " mDPlanStartTime " + mDPlanStartTime  + " mDPlanStartHoursOfYear " + mDPlanStartHoursOfYear + " mDHoursRocordList.size() " + mDHoursRocordList.size());
            if ((hourIndex >= 0) && (hourIndex < mDHoursRocordList.size())) {
                DBLog.d("move","mDHoursRocordList.get(hourIndex) " + String.valueOf(mDHoursRocordList.get(hourIndex)));
                return mDHoursRocordList.get(hourIndex);
            } else
                return -1;
        }

        /**
         * Marks hour flags, then stores the event with its pixel span. Flags run from one hour
         * before the start hour up to, but not including, the hour that holds timeEnd minus one
         * second. Example: with plan start hour P, an event from P+10:15 to P+11:30 sets indices 9
         * and 10. Flags are set for every type, before the type picks a list.
         */
        private void addEvent(long timeStart, long timeEnd, EventType type) {

            Calendar hourCalendar = Calendar.getInstance(mDTimeZone, Locale.getDefault());
            hourCalendar.setTimeInMillis(timeStart);
            int startHourIndex = localHourCount(hourCalendar);
            hourCalendar.setTimeInMillis(timeEnd - 1000);
            int endHourIndex = localHourCount(hourCalendar);
            int calibration = 1;
            startHourIndex = startHourIndex - mDPlanStartHoursOfYear - calibration;
            endHourIndex = endHourIndex - mDPlanStartHoursOfYear;
            // When the end index equals the list size, one flag is appended, so the list can grow
            // by one entry past the plan.
            if (mDHoursRocordList.size() == endHourIndex)
                mDHoursRocordList.add(1);
            while (startHourIndex < endHourIndex) {
                if ((startHourIndex >= 0) && (mDHoursRocordList.size() > 0) && (startHourIndex < mDHoursRocordList.size()))
                    mDHoursRocordList.set(startHourIndex, 1);
                startHourIndex++;
            }

            float startPos = timeToPosition(timeStart);
            float endPos = timeToPosition(timeEnd);
            Event event = new Event(posX, posY, width, height, (int) startPos, (int) endPos, type, timeStart, timeEnd);
            // CURRENT and RECORD_EDIT events are kept in neither list.
            if (type == EventType.EVENT_RECORD && mRecordEventList != null) {
                mRecordEventList.add(event);
            } else if (type == EventType.EVENT_ORANGE || type == EventType.EVENT_GREEN || type == EventType.EVENT_BLUE
                    && mEventList != null) {
                mEventList.add(event);
            }

        }

        /**
         * Sorts by start time in ms. searchRecord binary-searches the list, so this has to run
         * after adding records.
         */
        private void sortRecord() {
            if (mRecordEventList != null) {
                Collections.sort(mRecordEventList, Event.EventStart);
            }
        }

        private void sortEvent() {
            if (mEventList != null) {
                Collections.sort(mEventList, Event.EventStart);
            }
        }

        /**
         * Rounds up, so x = 750 at 500 px per hour gives 2, and x = 500 gives 1.
         */
        public int getHourIndex(float x) {
            return (int) Math.ceil(x / gapWidth);
        }

        /**
         * A positive delta, a drag to the right, moves the view back in time. Example: position
         * 1000 and delta 300 give 700, while delta 1200 would go below 0 and clamps to 0.
         */
        public void move(float delta) {
            if (position - delta > totalWidth - width) {
                position = totalWidth - width;

            } else if (position - delta < 0) {
                position = 0;

            } else {
                position -= delta;
            }
        }

        public ArrayList<Event> getRecordEventList() {
            return mRecordEventList;
        }

        /**
         * Returns the time at the centre of the page. positionToTimeLong also stores its result in
         * currentTime, so after this call currentTime holds the left-edge time, half a page before
         * the returned value, and later drawing and saves use that.
         */
        public long getCurrentTime() {
            return positionToTimeLong(position) + (hoursInPage*3600000/2);
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public ControlMode getControlMode() {
            return mMode;
        }

        /**
         * Only the change from move to edit builds a new selection; leaving edit mode keeps
         * mEditEvent.
         */
        public void setControlMode(ControlMode mode) {
            if (mMode == ControlMode.MOVE_MODE && mode == ControlMode.EDIT_MODE) {
                mSelectedBoundaryStart = 0;
                mSelectedBoundaryEnd = 0;
                createEditEvent();
            }

            mMode = mode;

        }

        /**
         * Picks the visible record with the earliest start and places a selection of 31.5 px at
         * its start, or at the left edge if the record starts earlier. The selection is cut at the
         * page's right edge and at the record's end. Example: position 1000, width 2000 and a
         * record from 1500 to 1520 give 1500 to 1520, with pixels truncated to int. With no
         * visible record, mEditEvent is null and edit drawing and handle picking are skipped.
         */
        private void createEditEvent() {
            Event firstEvent = findFirstRecordEvent();
            if (firstEvent == null) {
                mEditEvent = null;
                return;
            }
            float start = firstEvent.getStartPos() < position ? position : firstEvent.getStartPos();
            float end;
            if (start + 31.5F > position + width) {
                end = position + width;
            } else {
                end = start + 31.5F;
            }

            end = end > firstEvent.getEndPos() ? firstEvent.getEndPos() : end;
            mSelectedBoundaryStart = position;
            mSelectedBoundaryEnd = position + width;
            mEditEvent = new EditEvent(posX, posY, width, height, (int) start, (int) end);
        }

        /**
         * Move mode scrolls first and then draws. Edit mode never scrolls; drawEditEvent shifts
         * the selection by moveX instead. In both modes the centre marker is drawn last, on top.
         */
        @Override
        public void drawImpl(Canvas canvas, Paint paint, float deltaX, float deltaY) {
            mCanvas = canvas;
            mPaint = paint;
            if (mMode == ControlMode.MOVE_MODE) {
                moveMode(deltaX, deltaY);
            } else if (mMode == ControlMode.EDIT_MODE) {
                editMode(deltaX, deltaY);
            }
        }

        /**
         * The head test runs first, so a touch inside both hit zones picks the head.
         */
        @Override
        public void onDownEvent(float X, float Y) {
            if (mMode == ControlMode.EDIT_MODE) {
                if (mEditEvent == null) {
                    return;
                }
                if (mEditEvent.isHeadRange(position, X, Y)) {
                    headTailSelected = 1;
                } else if (mEditEvent.isTailRange(position, X, Y)) {
                    headTailSelected = 2;
                } else {
                    headTailSelected = 0;
                }
            }
        }

        @Override
        public void onUpEvent() {
            headTailSelected = 0;
        }


        public void moveMode(float moveX, float deltaY) {
            move(moveX);
            drawRuler(moveX, deltaY);
            drawEvents(moveX, deltaY);
            drawCurrentEvent(moveX, deltaY);
        }

        private void editMode(float moveX, float deltaY) {
            drawRuler(moveX, deltaY);
            drawEvents(moveX, deltaY);
            drawEditEvent(moveX, deltaY);
            drawCurrentEvent(moveX, deltaY);
        }

        public int getStartPos() {
            return mEditEvent != null ? mEditEvent.getStartPos() : 0;
        }

        public int getEndPos() {
            return mEditEvent != null ? mEditEvent.getEndPos() : 0;
        }

        /**
         * Draws events, the selection in edit mode and the marker using mCanvas and mPaint from
         * the most recent drawImpl; it neither locks the surface nor draws the ruler.
         */
        public void startoDrawEvent(float deltaX, float deltaY) {
            DBLog.d("BrandonDebug", "[startoDrawEvent] mMode = " + mMode);
            DBLog.d("BrandonDebug", "[startoDrawEvent] deltaX = " + deltaX);
            DBLog.d("BrandonDebug", "[startoDrawEvent] deltaY = " + deltaY);

            if (mMode == ControlMode.MOVE_MODE) {

                DBLog.d("BrandonDebug", "[startoDrawEvent] drawEvents");
                drawEvents(deltaX, deltaY);

                DBLog.d("BrandonDebug", "[startoDrawEvent] drawCurrentEvent");

                drawCurrentEvent(deltaX, deltaY);

            } else if (mMode == ControlMode.EDIT_MODE){

                drawEvents(deltaX, deltaY);
                drawEditEvent(deltaX, deltaY);
                drawCurrentEvent(deltaX, deltaY);

            }

        }


        /**
         * The marker is centred on centerX over the full ruler height, and its width is a fixed
         * fraction of that height. Example: height 140 gives 18 px on either side, 36 px in all.
         */
        private void drawCurrentEvent(float moveX, float deltaY) {

            mCanvas.drawBitmap(mBitmapTimeT, null, new Rect(centerX - (int) (height * 0.2702702702702703 / 2), posY,
                    centerX + (int) (height * 0.2702702702702703 / 2), posY + height), mPaint);


        }

        /**
         * Shifts both ends by moveX truncated to whole pixels, so 2.7 moves 2. The bounds check
         * happened in onTouchEvent before the delta was queued.
         */
        private void drawEditEvent(float moveX, float deltaY) {
            if (mEditEvent == null) {
                return;
            }
            DBLog.d("drawEditEvent","headTailSelected " + headTailSelected +  " deltaX " + moveX
                    + " this.mSelectedBoundaryEnd "
                    + mSelectedBoundaryEnd + " (deltaX + mEditEvent.getEndPos()) "
                    + (moveX + mEditEvent.getEndPos())
                    + " this.mSelectedBoundaryStart "
                    + mSelectedBoundaryStart + " deltaX + mEditEvent.getStartPos() "
                    + (moveX + mEditEvent.getStartPos()));

            mEditEvent.moveStartPos(moveX);
            mEditEvent.moveEndPos(moveX);

            mEditEvent.draw(mCanvas, mPaint, position);


        }

        /**
         * Searches for items within hoursInPage hours on either side of currentTime, which is 8
         * hours around it for a 4-hour page, and draws the indices found. The last record in the
         * list gets the latest-piece flag. Both modes draw the same way, and the callback's
         * startTimelineUpdater runs at the end of every pass.
         */
        public void drawEvents(float moveX, float moveY) {
            DBLog.d("BrandonDebug", "[drawEvents] mRecordEventList.size() = " + mRecordEventList.size());

            if (mRecordEventList.size() != 0) {

                DBLog.d("BrandonDebug", "[drawEvents] searchRecord");
                searchRecord(currentTime - (hoursInPage*3600*1000), currentTime + (hoursInPage*3600*1000));
            }

            DBLog.d("BrandonDebug", "[drawEvents] mEventList.size() = " + mEventList.size());

            if (mEventList.size() != 0) {
                DBLog.d("BrandonDebug", "[drawEvents] searchEvent");

                searchEvent(currentTime - (hoursInPage*3600*1000), currentTime + (hoursInPage*3600*1000));
            }

            DBLog.d("TimelineView", "[drawEvents] startEventIdx = " + startEventIdx);
            DBLog.d("TimelineView", "[drawEvents] endEventIdx = " + endEventIdx);
            DBLog.d("TimelineView", "[drawEvents] mCanvas.getWidth() = " + mCanvas.getWidth());
            DBLog.d("TimelineView", "[drawEvents] mCanvas.getHeight() = " + mCanvas.getHeight());
            DBLog.d("TimelineView", "[drawEvents] mMode = " + mMode);
            DBLog.d("TimelineView", "[drawEvents] posX = " + posX);
            DBLog.d("TimelineView", "[drawEvents] posY = " + posY);


            if (mMode == ControlMode.MOVE_MODE) {

                if (startEventIdx >= 0 && endEventIdx >= 0 && mEventList.size() != 0) {
                    for (int i = startEventIdx; i <= endEventIdx; i++) {
                        mEventList.get(i).draw(mCanvas, mPaint, position, 0, currentTime);

                    }

                }

                if (startRecordIdx >= 0 && endRecordIdx >= 0 && mRecordEventList.size() != 0) {

                    for (int i = startRecordIdx; i <= endRecordIdx; i++) {
                        Event tempEventpt = mRecordEventList.get(i);
                        if (i == (mRecordEventList.size() - 1)) {
                            tempEventpt.draw(mCanvas, mPaint, position, 1, currentTime);
                        } else {
                            tempEventpt.draw(mCanvas, mPaint, position, 0, currentTime);
                        }
                    }
                }
            }

            if (mMode == ControlMode.EDIT_MODE) {

                if (startEventIdx >= 0 && endEventIdx >= 0 && mEventList.size() != 0) {
                    for (int i = startEventIdx; i <= endEventIdx; i++) {
                        mEventList.get(i).draw(mCanvas, mPaint, position, 0, currentTime);

                    }

                }

                if (startRecordIdx >= 0 && endRecordIdx >= 0 && mRecordEventList.size() != 0) {

                    for (int i = startRecordIdx; i <= endRecordIdx; i++) {
                        Event tempEventpt = mRecordEventList.get(i);
                        if (i == (mRecordEventList.size() - 1)) {
                            tempEventpt.draw(mCanvas, mPaint, position, 1, currentTime);
                        } else {
                            tempEventpt.draw(mCanvas, mPaint, position, 0, currentTime);
                        }
                    }
                }
            }

            mCallback.startTimelineUpdater();
        }

        /**
         * Binary-searches the sorted records twice. neiborS is a record containing start, or the
         * first record after a gap around start. neiborE is a record containing end, or the last
         * record before a gap around end. Example: records spanning hours 1-2, 3-4 and 6-7 with
         * the range 2.5 to 6.5 give indices 1 and 2.
         */
        public void searchRecord(long start, long end) {

            int neiborE = -1;
            int neiborS = -1;
            int size = mRecordEventList.size();
            int l = 0;
            int r = size - 1;
            int mid = -1;
            int fixS = 0, fixE = 0;
            boolean catchall = false;

            while (l <= r) {

                mid = (l + r) / 2;

                if ((mRecordEventList.get(mid).getPstart() <= start && mRecordEventList.get(mid).getPend() >= start)) {

                    catchall = true;

                    neiborS = mid;

                    break;
                } else { // not catch
                    if (mRecordEventList.get(mid).getPend() <= start) {

                        if (mRecordEventList.get(mid).getPend() >= start)
                            continue;
                        if (mid < mRecordEventList.size() - 1) {
                            if (mRecordEventList.get(mid + 1).getPstart() > start) {
                                neiborS = mid + 1;
                                catchall = true;
                                break;
                            }
                        }

                        l = mid + 1;

                        if (l > mRecordEventList.size() - 1)
                            break;
                    } else if (mRecordEventList.get(mid).getPstart() > start) { // mPstart greater than start , so need to find small one

                        if (mid > 0 && mRecordEventList.get(mid - 1).getPend() < start) {
                            neiborS = mid;
                            catchall = true;
                            break;
                        }

                        r = mid - 1;

                        if (r < 0)
                            break;
                    }
                }

            }
            // -1 marks no match, for instance when every record ends before start or the first
            // record starts after it.
            if (catchall != true) {
                neiborS = -1;
            }

            size = mRecordEventList.size();
            l = 0;
            r = size - 1;
            mid = -1;
            catchall = false;
            while (l <= r) {

                mid = (l + r) / 2;

                if ((mRecordEventList.get(mid).getPstart() <= end && mRecordEventList.get(mid).getPend() >= end)) {

                    catchall = true;

                    neiborE = mid;

                    break;
                } else { // not catch
                    if (mRecordEventList.get(mid).getPstart() > end) {

                        if (mid > 0) {
                            if (mRecordEventList.get(mid - 1).getPend() < end) {
                                neiborE = mid - 1;
                                catchall = true;

                                break;
                            }
                        }
                        r = mid - 1;

                        if (r < 0) {
                            break;
                        }
                    } else if (mRecordEventList.get(mid).getPstart() < end) { // mPstart less than end , so need to find bigger one


                        if (mid < mRecordEventList.size() - 1) {
                            if (mRecordEventList.get(mid + 1).getPstart() > end) {

                                neiborE = mid;

                                catchall = true;
                                break;
                            }
                        }
                        l = mid + 1;

                        if (l > mRecordEventList.size() - 1)
                            break;
                    }

                }

            }

            if (catchall != true) {
                neiborE = -1;
            }

            // When only one side matched, the range is opened to the last or the first record.
            // When neither matched and all records lie inside the range, all of them are drawn.
            // Otherwise both found indices are used, and they are both -1 when every record ends
            // before start.
            if ((neiborS != -1) && (neiborE == -1)) {
                fixS = neiborS;
                fixE = mRecordEventList.size() - 1;
            } else if ((neiborS == -1) && (neiborE != -1)) {
                // starts from the first record
                fixE = neiborE;
            } else if ((neiborS == -1) && (neiborE == -1)
                    && (mRecordEventList.get(0).getPstart() > start) && (mRecordEventList.get(mRecordEventList.size() - 1).getPend() < end)) {
                // all records lie inside the range
                fixE = mRecordEventList.size() - 1;
            } else {
                fixS = neiborS;
                fixE = neiborE;
            }

            startRecordIdx = fixS;
            endRecordIdx = fixE;

        }

        /**
         * Binary-searches the sorted events by start time only, finding fixS on the start side and
         * neiborE on the end side. Example: starts of 10, 20, 30 and 40 with the range 15 to 35
         * give indices 1 and 2.
         */
        public void searchEvent(long start, long end) {

            int size = mEventList.size(); // number of events
            int l = 0;
            int r = size - 1;
            int mid = -1;
            int fixS = -1, fixE = -1, neiborE = -1;
            boolean catchall = false;

            while (l <= r) {

                mid = (l + r) / 2;

                if (mEventList.get(mid).getPstart() == start) {

                    catchall = true;

                    fixS = mid;

                    break;
                } else { // not catch
                    if (mEventList.get(mid).getPstart() <= start) {

                        if (mEventList.get(mid).getPstart() >= start)
                            continue;

                        l = mid + 1;

                        if (l > mEventList.size() - 1) {
                            fixS = mEventList.size() - 1;
                        } else if (mEventList.get(l).getPstart() <= start) {
                            continue;
                        } else {
                            fixS = l;
                        }
                        catchall = true;
                        break;

                    } else { // mPstart greater than start , so need to find small one

                        r = mid - 1;

                        if (r < 0) {
                            fixS = 0;
                        } else if (mEventList.get(r).getPstart() >= start) {
                            if (r != 0)
                                continue;
                            fixS = r;
                        } else {
                            fixS = mid;
                        }
                        catchall = true;
                        break;
                    }
                }

            }

            if (catchall != true) {
                fixS = -1;
            }

            size = mEventList.size();
            l = 0;
            r = size - 1;
            mid = -1;
            catchall = false;
            while (l <= r) {

                mid = (l + r) / 2;

                if (mEventList.get(mid).getPstart() == end) {

                    catchall = true;

                    neiborE = mid;

                    break;
                } else { // not catch
                    if (mEventList.get(mid).getPstart() <= end) {

                        if (mEventList.get(mid).getPstart() >= end)
                            continue;

                        l = mid + 1;

                        if (l > mEventList.size() - 1) {
                            neiborE = mEventList.size() - 1;
                        } else if (mEventList.get(l).getPstart() <= end) {
                            if (l != mEventList.size() - 1)
                                continue;
                            neiborE = l;
                        } else {
                            neiborE = mid;
                        }
                        catchall = true;
                        break;

                    } else { // mPstart greater than end , so need to find small one

                        r = mid - 1;

                        if (r < 0) {
                            neiborE = 0;
                        } else if (mEventList.get(r).getPstart() >= end) {
                            continue;
                        } else {
                            neiborE = r;
                        }
                        catchall = true;
                        break;
                    }
                }

            }

            // When the end search finds nothing, neiborE falls back to 0. If the search also ended
            // with r equal to l, the event at that index is compared directly, and -2 marks an
            // event lying before the range.
            if (catchall != true) {
                neiborE = 0;
            }

            if (catchall != true && r == l) {
                if ((mEventList.get(r).getPstart() < end) && (mEventList.get(l).getPstart() < start)) {

                    fixE = -2;
                } else if (mEventList.get(r).getPstart() < end) {

                    if (fixS != r) {
                        fixE = r;
                    }
                } else if (mEventList.get(r).getPstart() == end) {
                    fixE = r;
                }
            } else {
                fixE = neiborE;
            }

            startEventIdx = fixS;
            endEventIdx = fixE;
        }

        /**
         * Paints the whole canvas background and the chart box. For each hour line in view it
         * draws a major tick, 11 minor ticks at twelfths of an hour to its left, and the hour
         * label. After the loop it fills the last partial hour before the right edge with minor
         * ticks. Tick heights are fractions of ry, the chart's bottom in view pixels, not of its
         * height.
         */
        public void drawRuler(float deltaX, float deltaY) {
            int rx = posX + width;
            int ry = posY + height;
            float stepX = gapWidth;
            // x of the first hour line at or to the right of the left edge. Example: position 1200
            // at 500 px per hour gives (2 + 1) * 500 - 1200 = 300, so posX + 300; position 1000
            // gives 500 % 500 = 0, so the line sits at posX.
            float startX = (((int) position / (int) gapWidth + 1) * gapWidth - position) % gapWidth + posX;

            if (misPad) {
                mCanvas.drawColor(Color.WHITE);
            } else {
                if (mIsPhoneLandscape) {
                    mCanvas.drawARGB(128, 236, 239, 236);
                } else {
                    mCanvas.drawARGB(255, 236, 239, 236);
                }
            }

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (misPad) {
                    mPaint.setColor(Color.BLACK);
            } else {
                if (mIsPhoneLandscape) {
                    mPaint.setARGB(128, 255, 255, 255);
                } else {
                    mPaint.setColor(Color.WHITE);
                }
            }

            mCanvas.drawRect(new Rect(posX, posY, rx, ry), mPaint);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(Color.WHITE);
            if (mDpi == 0) {
                // Integer division happens first, so a 1920 px screen gives 30.
                float tb= (mScreenWidth*20)/1280;
                mPaint.setTextSize(tb);
            } else if (mDpi == 1) {
                mPaint.setTextSize(30);
            } else {
                mPaint.setTextSize(40);
            }

            while (startX <= rx) {
                if (misPad) {
                    mPaint.setColor(Color.WHITE);
                } else {
                    mPaint.setColor(Color.GRAY);
                }
                mCanvas.drawLine(startX, ry * 5 / 8, startX, ry, mPaint);

                // minor ticks between the hour marks
                float qq = startX - (gapWidth / 12);

                int t = 1;

                while (t < 12) {
                    if (!(qq <= 0)) {
                        mCanvas.drawLine(qq, ry * 3 / 4, qq, ry, mPaint);
                    }

                    qq = qq - (gapWidth / 12);
                    t++;
                }

                mPaint.setColor(Color.BLACK);
                if (mIsTimeSet) {
                    if (mDpi == 0) {
                        // positionToTime subtracts posX, so position + startX becomes the line's
                        // pixel on the strip. The label is shifted left and below the chart by
                        // amounts that grow with dpi.
                        mCanvas.drawText(positionToTime(position + startX), startX - 35, ry + 20, mPaint);
                    } else if (mDpi == 1) {
                        mCanvas.drawText(positionToTime(position + startX), startX - 70, ry + 30, mPaint);
                    } else {
                        mCanvas.drawText(positionToTime(position + startX), startX - 105, ry + 40, mPaint);
                    }
                }
                startX += stepX;

            }

            if (misPad) {
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setColor(Color.GRAY);
            }
            float t = startX - (gapWidth / 12);

            int w = 1;

            while (w < 12) {
                if (t < rx) {
                    mCanvas.drawLine(t, ry * 3 / 4, t, ry, mPaint);
                }
                t = t - (gapWidth / 12);
                w++;
            }
            mCanvas.drawLine(posX, posY+1, rx, posY+1, mPaint);
            mCanvas.drawLine(posX, posY + height , rx , posY + height , mPaint);
        }

        /**
         * Example: 500 px per hour and a time 90 minutes after mStartTime give 750. Times before
         * mStartTime give negative pixels.
         */
        private float timeToPosition(long time) {
            return (float) ((time - mStartTime) * ((double) gapWidth / 3600000.0));
        }



        /**
         * Converts a view x back to a time and formats it with the pattern "a hh:00": the AM/PM
         * marker, the 12-hour hour and a fixed :00, in the ruler's zone and the default locale.
         */
        public String positionToTime(float x) {
            float r = x - posX;
            long lTime = mStartTime + (long) (r * (3600000.0 / gapWidth));

            Calendar current = Calendar.getInstance(mDTimeZone, Locale.getDefault());
            current.setTimeInMillis(lTime);
            Date date = current.getTime();

            SimpleDateFormat formatTime = new SimpleDateFormat("a hh:00");
            formatTime.setTimeZone(mDTimeZone);
            String timeResult = formatTime.format(date);
            return timeResult;
        }

        /**
         * Unlike positionToTime, x is taken as a strip pixel with no posX removed, and the result
         * is also written to currentTime. Example: x 750 at 500 px per hour gives mStartTime +
         * 5,400,000.
         */
        public long positionToTimeLong(float x) {
            float r = x;

            currentTime= mStartTime +(long)(r * (3600000.0/gapWidth));

            return currentTime;


        }

        /**
         * Skips records lying wholly outside [position, position + width] and keeps the one with
         * the smallest start; on equal starts the earlier one in the list stays. Returns null when
         * no record is visible.
         */
        private Event findFirstRecordEvent() {
            Event result = null;
            for (Event recordEvent : mRecordEventList) {
                if (recordEvent.getEndPos() < position || recordEvent.getStartPos() > position + width) {
                    continue;
                }
                if (result != null && result.getStartPos() <= recordEvent.getStartPos()) {
                    continue;
                }

                result = recordEvent;
            }

            return result;
        }

        public int getPosX() {
            return posX;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public int getPosY() {
            return posY;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }


        /**
         * start and end are pixels on the strip, and pstart and pend are times in ms. posX, posY,
         * width and height describe the chart box the event is clipped to.
         */
        public static class Event {
            int mCenX, mCenY;

            protected Rect mEventRect;
            protected EventType type;
            protected long pstart;
            protected long pend;
            protected int posX;
            protected int posY;
            protected int start;
            protected int end;
            protected int width;
            protected int height;

            public Event(int posX, int posY, int width, int height, int start, int end, EventType type, long pstart, long pend) {
                mEventRect = new Rect();
                this.posX = posX;
                this.posY = posY;
                this.width = width;
                this.height = height;
                this.start = start;
                this.end = end;
                this.type = type;
                this.pstart = pstart;
                this.pend = pend;
            }

            public void setEventEnd(long latestPieceEnd, int tt) {
                pend = latestPieceEnd;
                end = tt;
            }

            /**
             * Converts to view-relative pixels by subtracting position, skips spans lying wholly
             * left of 0 or right of width, clips the rest and stretches the type's bitmap over the
             * box. Records fill the bottom 2/15 of the height; CURRENT is a 4 px bar in the lower
             * 2/5.
             */
            public void draw(Canvas canvas, Paint paint, float position, int latestpiece, long timeforprediction) {
                int startPos = start - (int) position;
                int endPos = end - (int) position;
                if (startPos < 0 && endPos < 0) {
                    return;
                }
                if (startPos > width && endPos > width) {
                    return;
                }
                if (startPos < 0) {
                    startPos = 0;
                }
                if (endPos > width) {
                    endPos = width;
                }
                if (type == EventType.EVENT_GREEN) {
                    mEventRect.set(posX + startPos, posY,
                            posX + endPos, posY + height);
                    canvas.drawBitmap(mBitmapTimeGreen, null, mEventRect,
                            paint);
                } else if (type == EventType.EVENT_ORANGE) {
                    mEventRect.set(posX + startPos, posY,
                            posX + endPos, posY + height);
                    canvas.drawBitmap(mBitmapTimeOrange, null, mEventRect,
                            paint);
                } else if (type == EventType.EVENT_BLUE) {
                    mEventRect.set(posX + startPos, posY,
                            posX + endPos, posY + height);
                    canvas.drawBitmap(mBitmapTimeBlue, null, mEventRect,
                            paint);
                } else if (type == EventType.EVENT_CURRENT) {
                    mEventRect.set(posX + startPos, posY+(height*3/5),
                            posX + startPos + 4, posY + height);
                    canvas.drawBitmap(mBitmapTimeRed, null, mEventRect,
                            paint);
                } else if (type == EventType.EVENT_RECORD) {
                    // For the last record, when it ends less than 5 minutes (300,000 ms) before
                    // the given time, the bar reaches posX + width / 2, the centre marker's x,
                    // instead of its own end. Example: a pend 2 minutes earlier gives a bar up to
                    // the centre.
                    if ((latestpiece == 1) && (((timeforprediction - pend) < 300000) && ((timeforprediction - pend) > 0))) {

                        mEventRect.set(posX + startPos, posY+(height*13/15),
                                posX + width/2, (posY + height-1));

                    } else {
                        mEventRect.set(posX + startPos, posY+(height*13/15),
                                posX + endPos, (posY + height-1));
                    }

                    canvas.drawBitmap(mBitmapTimeBlue, null, mEventRect, paint);
                }
            }

            public void setStartPos(int start) {
                this.start = start;
            }

            public void setEndPos(int end) {
                this.end = end;
            }

            public void moveStartPos(float deltaX) {
                DBLog.d("mover", "Event " + "this.start" + this.start + " deltaX " + deltaX + " (int) deltaX " + (int) deltaX);
                this.start += (int) deltaX;
                DBLog.d("mover", "Event " + "this.start" + this.start);
            }

            public void moveEndPos(float deltaX) {
                DBLog.d("mover", "Event " + "this.end" + this.end + " deltaX " + deltaX + " (int) deltaX " + (int) deltaX);
                this.end += (int) deltaX;
                DBLog.d("mover", "Event " + "this.end" + this.end);
            }

            public int getStartPos() {
                return start;
            }

            public int getEndPos() {
                return end;
            }

            public long getPstart() {
                return pstart;
            }
            public long getPend() {
                return pend;
            }

            /**
             * Orders by start time; Long.compare avoids the overflow that subtracting two ms
             * values could cause.
             */
            public static Comparator<Event> EventStart = new Comparator<Event>() {
                public int compare(Event evt1, Event evt2) {
                    return Long.compare(evt1.getPstart(), evt2.getPstart());
                }
            };
        }

        /**
         * The edit selection. Its times are 0, because saveEdit converts its pixels into times.
         */
        public static class EditEvent extends Event {
            public EditEvent(int posX, int posY, int width, int height, int start, int end) {
                super(posX, posY, width, height, start, end, EventType.EVENT_RECORD_EDIT, 0, 0);
            }

            /**
             * Draws without clipping: a filled bar between 3/5 and 4/5 of the height, and a 10 px
             * handle bitmap at each end, placed relative to position. The paint keeps this colour
             * for later draws in the same frame.
             */
            public void draw(Canvas canvas, Paint paint, float position) {
                int startPos = start - (int) position;
                int endPos = end - (int) position;

                paint.setARGB(255, 255, 216, 1);
                canvas.drawRect(new Rect(posX + startPos, posY + height * 3 / 5, posX + endPos, posY + height * 4 / 5), paint);

                canvas.drawBitmap(mBitmapTimeBT, null, new Rect(posX + startPos - 8, posY + height * 3 / 5 - 10, posX + startPos + 2, posY + height * 6 / 5 - 10), paint);
                canvas.drawBitmap(mBitmapTimeBA, null, new Rect(posX + endPos - 2, posY + height * 3 / 5 - 10, posX + endPos + 8, posY + height * 6 / 5 - 10), paint);
            }

            /**
             * The hit zone runs from 80 px left to 10 px right of the start in view pixels, over
             * the chart's height.
             */
            public boolean isHeadRange(float position, float X, float Y) {
                int startPos = start - (int) position;
                if (X < posX + startPos - 80) {
                    return false;
                } else if (X > posX + startPos + 10) {
                    return false;
                } else if (Y < posY) {
                    return false;
                } else if (Y > posY + height) {
                    return false;
                }
                return true;
            }

            /**
             * The hit zone runs from 10 px left to 80 px right of the end, the mirror of the head
             * zone.
             */
            public boolean isTailRange(float position, float X, float Y) {
                int endPos = end - (int) position;
                if (X < posX + endPos - 10) {
                    return false;
                } else if (X > posX + endPos + 80) {
                    return false;
                } else if (Y < posY) {
                    return false;
                } else if (Y > posY + height) {
                    return false;
                }
                return true;
            }
        }

        /**
         * MOVE_MODE scrolls the strip; EDIT_MODE keeps it still and moves the selection.
         */
        public enum ControlMode {
            MOVE_MODE,
            EDIT_MODE
        }
    }
}
