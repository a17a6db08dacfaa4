package com.zendelix.shared.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import androidx.core.view.VelocityTrackerCompat;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineView extends SurfaceView implements SurfaceHolder.Callback {

  private static final String TAG = "TimelineView";
  public static final boolean DEBUG_MODE = false;

  public static final int MODE_MOVE = 1;
  public static final int MODE_EDIT = 2;

  /**
   * Result codes passed as the first argument of onTimelineMoveEvent by the snap task. BETWEEN:
   * the current time lies inside a record. START: it jumped forward to a later record's start.
   * END: it jumped back to the last record's end. NO_RECORD: there are no records and it jumped to
   * now. NEED_UPDATE: the time is before mLoadRecordStartTime. onTouchEvent sends code 0 with flag
   * true instead.
   */
  public final static int EVENT_RECORD_BETWEEN = 1;
  public final static int EVENT_RECORD_START = 2;
  public final static int EVENT_RECORD_END = 3;
  public final static int EVENT_NO_RECORD = 4;
  public final static int EVENT_NEED_UPDATE = 5;

  /**
   * Keys that choose which list addEvent stores an item in and how DrawItem.draw paints it.
   * addEvent has no branch for ITEM_CURRENT_TIME, so such items are dropped. DrawItem.draw has no
   * branch for 3, 4 or 5, so items stored under them are never painted.
   */
  public final static int ITEM_MOTION = 1;
  public final static int ITEM_AUDIO = 2;
  public final static int ITEM_TEMPERATURE = 3;
  public final static int ITEM_HUMIDITY = 4;
  public final static int ITEM_ILLUMINATION = 5;
  public final static int ITEM_CURRENT_TIME = 6;
  public final static int ITEM_RECORD = 7;
  public final static int ITEM_DOORBELL = 8;
  public final static int ITEM_COVERREMOVE = 9;
  public final static int ITEM_ONDEMAND = 10;

  /**
   * Added to settingHeight to give the bar area's bottom edge. Hour labels are drawn below that
   * edge, from 20 to 40 px lower depending on density. Both orientations use the same value, so
   * only the surface format differs between them.
   */
  private final static int LANDSCAPE_HEIGHT_OFFSET = -60;
  private final static int PORTRAIT_HEIGHT_OFFSET = -60;

  /**
   * A drag of dx screen pixels becomes dx / mDPIFactor * 4 position units. For example, 30 px at
   * 480 dpi (factor 3) gives 40 units.
   */
  private final static float MOVE_SPEED_FACTOR = 4.0f;
  /**
   * The tracker's pixels-per-second velocity is divided by this and by mDPIFactor to give the
   * per-frame fling step. For example, 2000 px/s at factor 2 gives a step of 100.
   */
  private final static float VELOCITY_FACTOR = 10.0f;
  /**
   * On lift the fling step is clamped to plus or minus this value.
   */
  private final static float VELOCITY_MAX = 500.0f;
  /**
   * Each idle DrawThread pass multiplies the fling step by this. Starting from the 500 cap, the
   * step falls below 1 after about 59 decays.
   */
  private final static float ACCELERATION_RATIO = 0.9f;
  /**
   * ACTION_UP resets the counter to 0, and the fling runs only while the counter is below this
   * value. That caps a fling at 60 frames even if the velocity is still at least 1.
   */
  private final static float ACCELERATION_STEP = 60.0f;
  /**
   * Milliseconds the snap task waits after mTouchUpTime. DrawThread refreshes mTouchUpTime on
   * every fling frame, so the wait counts from the end of the fling.
   */
  private final static int TOUCH_UP_WAIT_TIME = 500;

  private Context mContext;
  private TimeZone mTimeZone = null;
  private SurfaceHolder mHolder;
  private DrawThread mDrawThread;
  private int mViewWidth, mViewHeight;
  private int settingWidth, settingHeight;
  private int mHeightOffset;
  private int mTotalWidth;
  private int mStartPosX, mStartPosY;
  private int mGapWidth;
  /**
   * Epoch seconds at the view's center. getCurrentTime recomputes it from mPosition, and
   * setCurrentTime drives mPosition from it.
   */
  private long mTimelineCurrentTime;
  /**
   * Start and end of the scrollable window in epoch seconds. Position 0 is mTimelineStartTime, and
   * mTotalWidth covers the whole days between the two.
   */
  private long mTimelineStartTime;
  private long mTimelineEndTime;
  /**
   * Earliest time for which records are loaded. A snap that lands before it reports
   * EVENT_NEED_UPDATE instead of jumping to a record.
   */
  private long mLoadRecordStartTime;
  private int mCloudPlanDays;
  private int mTimeoffset;
  /**
   * Length of the cloud plan in seconds. Drags and flings cannot move the center earlier than now
   * minus this value.
   */
  private long mCloudPlanTimeOffset;
  /**
   * Left edge of the view in timeline pixels. move keeps it between 0 and mTotalWidth -
   * settingWidth.
   */
  private float mPosition;
  private float mPrevX, mPrevY;

  /**
   * Set on lift or by runTouchTimerTask. Cleared on down, on move, and after a snap. The timer
   * task does nothing while it is false.
   */
  private boolean mHasBeenTouchUp = false;
  private long mTouchUpTime;
  private VelocityTracker mVelocityTracker = null;
  private float mVelocityX;
  /**
   * Starts at the limit so no fling runs until the first lift.
   */
  private float mAccelerationCounter = ACCELERATION_STEP;
  private Timer mTouchTimer;
  private TimerTask mTouchTimerTask;

  /**
   * Only used to format times for the debug log, in the device's default zone.
   */
  private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
      Locale.getDefault());

  private Canvas canvas = null;
  private ArrayList<DrawItem> mDrawMotionList, mDrawAudioList, mDrawTemperatureList,
                              mDrawHumidityList, mDrawIlluminationList, mDrawRecordList,
                              mDrawDoorBellList, mDrawCoverList, mDrawOnDemandList;

  /**
   * Guards the handoff of mDeltaX, mDeltaY and trigger between updateUI callers and DrawThread.
   * Other fields shared with the timer and draw threads are not taken under it.
   */
  private Object mLock = new Object();
  /**
   * The bitmaps are static, so they are decoded once per process and shared by every instance. The
   * static nested DrawItem draws them directly.
   */
  private static Bitmap mBitmapTimeOrange;
  private static Bitmap mBitmapTimeBlue;
  private static Bitmap mBitmapTimeBlueBar;
  private static Bitmap mBitmapTimeRed;
  private static Bitmap mBitmapTimeGreen;
  private static Bitmap mBitmapTimeT;
  private static Bitmap mBitmapTimeBT;
  private static Bitmap mBitmapTimeBA;
  /**
   * Static so that the static addEventListByStartAndEnd can reach it. Each new instance's init
   * clears it, and setGetTimeCallback replaces it for every instance.
   */
  private static Callback mCallback;
  /**
   * Equals dpi / 160 and stays 0 until setDpi. onTouchEvent divides by it, so setDpi must come
   * before any touch.
   */
  private float mDPIFactor;
  private int mDPI;
  private int mEventInit = 0;
  private int mRecordInit = 0;
  private int mMode = MODE_MOVE;
  private int mCenterX, mCenterY;
  private int mRectHeight = 200;
  private int mRectWidth = 40;
  private int mRectLocX;
  private int mRectLocY;
  /* move event */
  private int move_lock = 0;
  /**
   * Volatile because DrawThread reads it outside mLock on every loop pass.
   */
  private volatile boolean trigger = false;
  private float mDeltaX, mDeltaY;
  private int mGolive;
  /**
   * Static, so the orientation set on one instance applies to all of them. When true, each frame
   * is cleared to transparent and the ruler is painted translucent.
   */
  private static boolean mIsPhoneLandscape;
  /**
   * Hours shown across the view width. mGapWidth is settingWidth / hoursInPage, and half a page
   * separates the left edge from the center time.
   */
  private int hoursInPage = 2;
  /**
   * When true, the last record in the list is drawn with cm = 1, which lets a record that ended
   * under 300 s ago stretch to the center.
   */
  private boolean mIsNeedCompensateRecord;

  /**
   * Both constructors share init, so the set-up is the same whether or not a style is given.
   */
  public TimelineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public TimelineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * In the layout editor it returns before touching resources or the holder, so the lists stay
   * null there. Otherwise it decodes any missing shared bitmap, registers for surface events, and
   * creates the empty lists that addEvent fills.
   */
  private void init(Context context) {
    if (isInEditMode()) {
      return;
    }

    // Drops the listener of any earlier instance, because the field is static. A caller must call
    // setGetTimeCallback again after creating a view.
    mCallback = null;
    mContext = context.getApplicationContext();
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Each bitmap is decoded as mutable with the same options object.
    opts.inMutable = true;

    if (mBitmapTimeOrange == null) {
      DBLog.d(TAG, "mBitmapTimeOrange = null");
      mBitmapTimeOrange = BitmapFactory
          .decodeResource(mContext.getResources(), R.drawable.time_orange, opts);
    }

    if (mBitmapTimeBlue == null) {
      DBLog.d(TAG, "mBitmapTimeBlue = null");
      mBitmapTimeBlue = BitmapFactory
          .decodeResource(mContext.getResources(), R.drawable.time_b, opts);
    }

    if (mBitmapTimeBlueBar == null) {
      DBLog.d(TAG, "mBitmapTimeBlueBar = null");
      mBitmapTimeBlueBar = BitmapFactory
          .decodeResource(mContext.getResources(), R.drawable.time_blue, opts);
    }

    if (mBitmapTimeRed == null) {
      DBLog.d(TAG, "mBitmapTimeRed = null");
      mBitmapTimeRed = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_t,
          opts);
    }

    if (mBitmapTimeGreen == null) {
      DBLog.d(TAG, "mBitmapTimeGreen = null");
      mBitmapTimeGreen = BitmapFactory
          .decodeResource(mContext.getResources(), R.drawable.time_green, opts);
    }

    if (mBitmapTimeT == null) {
      DBLog.d(TAG, "mBitmapTimeT = null");
      mBitmapTimeT = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_t, opts);
    }

    if (mBitmapTimeBT == null) {
      DBLog.d(TAG, "mBitmapTimeBT = null");
      mBitmapTimeBT = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_bt,
          opts);
    }

    if (mBitmapTimeBA == null) {
      DBLog.d(TAG, "mBitmapTimeBA = null");
      mBitmapTimeBA = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_ba,
          opts);
    }
    
    mHolder = getHolder();
    // Registering here makes surfaceCreated, surfaceChanged and surfaceDestroyed start and stop
    // the draw thread and the timer.
    mHolder.addCallback(this);
    // A value of -1 means there is no previous touch point yet; ACTION_DOWN sets real values
    // before the first move uses them.
    mPrevX = mPrevY = -1;

    // set rectangle start point
    mRectLocX = 0;
    mRectLocY = 0;

    mDrawMotionList = new ArrayList<>();
    mDrawAudioList = new ArrayList<>();
    mDrawTemperatureList = new ArrayList<>();
    mDrawHumidityList = new ArrayList<>();
    mDrawIlluminationList = new ArrayList<>();
    mDrawRecordList = new ArrayList<>();
    mDrawDoorBellList = new ArrayList<>();
    mDrawCoverList = new ArrayList<>();
    mDrawOnDemandList = new ArrayList<>();
  }

  public void removeCallback(){
    if (mCallback != null) {
      mCallback = null;
    }
  }

  /**
   * Requests one full repaint with no scroll. It does not recompute settingWidth, mGapWidth or
   * mTotalWidth, which keep the values from surfaceCreated.
   */
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    DBLog.d(TAG, "[surfaceChanged]");
    updateUI(0, 0);
  }

  /**
   * Starts the snap timer, takes the view size, derives pixels per hour and total width from the
   * time window, then starts DrawThread and notifies the callback. If
   * setCloudPlanDaysAndTimeOffset has not run, the window is 0 seconds long and mTotalWidth comes
   * out 0.
   */
  public void surfaceCreated(SurfaceHolder holder) {
    DBLog.d(TAG, "[surfaceCreated] getWidth() = " + getWidth());
    DBLog.d(TAG, "[surfaceCreated] getHeight() = " + getHeight());

    mHasBeenTouchUp = false;
    // A new Timer is created on every surface creation because surfaceDestroyed cancels the old
    // one, and a cancelled java.util.Timer cannot be scheduled again.
    mTouchTimer = new Timer();
    // Runs on the Timer thread. Once a lift is pending and old enough, it settles the center time
    // on a record and reports which case applied.
    mTouchTimerTask = new TimerTask() {
      @Override
      public void run() {
        if (mHasBeenTouchUp) {
          long now = Calendar.getInstance().getTimeInMillis();

          // The wait is measured from mTouchUpTime, which flings keep pushing forward, so the snap
          // happens about 500 ms after motion stops.
          if ((now - mTouchUpTime) > TOUCH_UP_WAIT_TIME) {
            if (mCallback != null) {
              // Reads the center time from mPosition as it stands after the drag or fling.
              mTimelineCurrentTime = getCurrentTime();
              DBLog.d(TAG, "[mTouchTimerTask] mTimelineCurrentTime = " + mTimelineCurrentTime);
              DBLog.d(TAG, "[mTouchTimerTask]  mPosition = " + mPosition);

              // With no records there is nothing to snap to, so it jumps to the present moment.
              // Calendar.getInstance(zone) still returns epoch milliseconds, whatever the zone.
              if ( mDrawRecordList.isEmpty() ) {
                mTimelineCurrentTime = Calendar.getInstance(mTimeZone, Locale.getDefault()).getTimeInMillis() / 1000;
                setCurrentTime(mTimelineCurrentTime);                
                mCallback.onTimelineMoveEvent(EVENT_NO_RECORD, mTimelineCurrentTime, false);
                DBLog.d(TAG, "[mTouchTimerTask] EVENT_NO_RECORD ");
                DBLog.d(TAG, "[mTouchTimerTask] EVENT_NO_RECORD mTimelineCurrentTime = "+mTimelineCurrentTime);
                mHasBeenTouchUp = false;
                return;
              }

              {
                // Scans records in start order. It stops at the first record that contains the
                // time (BETWEEN) or the first that starts after it (kept as previousItem).
                // nextItem ends as the last record that ended at or before the time. Example: with
                // [100,200) and [300,400), time 250 sets nextItem to the first record, then stops
                // with previousItem as the second. Time 450 leaves previousItem null and nextItem
                // as [300,400).
                boolean found = false;
                DrawItem previousItem = null, nextItem = null;

                for (DrawItem item : mDrawRecordList) {
                  DBLog.d(TAG, "[mTouchTimerTask] item = (" + item.getPstart() + ","
                      + item.getPend() + ")");

                  if (mTimelineCurrentTime >= item.getPstart()
                      && mTimelineCurrentTime < item.getPend()) {
                    found = true;
                    setCurrentTime(mTimelineCurrentTime);
                    mCallback.onTimelineMoveEvent(EVENT_RECORD_BETWEEN, mTimelineCurrentTime, false);
                    updateUI(0, 0);
                    DBLog.d(TAG, "[mTouchTimerTask] EVENT_RECORD_BETWEEN ");
                    DBLog.d(TAG, "[mTouchTimerTask] EVENT_RECORD_BETWEEN mTimelineCurrentTime = "+mTimelineCurrentTime);
                    break;
                  } else if (mTimelineCurrentTime < item.getPstart()) {
                    previousItem = item;
                    break;
                  } else {
                    if (mTimelineCurrentTime >= item.getPend()) {
                      nextItem = item;
                    }
                  }
                }

                if (!found) {
                  if (previousItem != null) {
                    // The target record lies ahead, but the center is earlier than the loaded
                    // range. The time is kept and NEED_UPDATE asks the caller to load older data.
                    if (mTimelineCurrentTime < mLoadRecordStartTime) {
                      setCurrentTime(mTimelineCurrentTime);
                      mCallback.onTimelineMoveEvent(EVENT_NEED_UPDATE, mTimelineCurrentTime, false);
                      updateUI(0, 0);
                      DBLog.d(TAG, "[mTouchTimerTask] EVENT_NEED_UPDATE ");
                      DBLog.d(TAG, "[mTouchTimerTask] EVENT_NEED_UPDATE mTimelineCurrentTime = "+mTimelineCurrentTime);
                      DBLog.d(TAG, "[mTouchTimerTask] EVENT_NEED_UPDATE mLoadRecordStartTime = "+mLoadRecordStartTime);
                    } else {
                      // setCurrentTime stores the record's start in mTimelineCurrentTime, so the
                      // event reports the snapped time. With the example above, 250 becomes 300.
                      setCurrentTime(previousItem.getPstart());
                      mCallback.onTimelineMoveEvent(EVENT_RECORD_START, mTimelineCurrentTime, false);
                      updateUI(0, 0);
                      DBLog.d(TAG, "[mTouchTimerTask] EVENT_RECORD_START ");
                      DBLog.d(TAG, "[mTouchTimerTask] EVENT_RECORD_START mTimelineCurrentTime = "+mTimelineCurrentTime);
                    }
                  } else {
                    // This is reached only when the list is not empty, no record contains the time
                    // and none starts after it. Every record then ended at or before the time, so
                    // nextItem is set; 450 becomes 400.
                    setCurrentTime(nextItem.getPend());
                    mCallback.onTimelineMoveEvent(EVENT_RECORD_END, mTimelineCurrentTime, false);
                    updateUI(0, 0);
                    DBLog.d(TAG, "[mTouchTimerTask] EVENT_RECORD_END ");
                    DBLog.d(TAG, "[mTouchTimerTask] EVENT_RECORD_END mTimelineCurrentTime = "+mTimelineCurrentTime);
                  }
                }
              }
            }

            // Cleared whether or not a callback exists, so each lift triggers at most one snap.
            mHasBeenTouchUp = false;

          }
        }
      }
    };
    // First run after 100 ms, then every 100 ms until surfaceDestroyed cancels it.
    mTouchTimer.schedule(mTouchTimerTask, 100, 100);

    mViewWidth = getWidth();
    mViewHeight = getHeight();
    // The view size at creation becomes the fixed layout size for all later drawing and for new
    // DrawItems.
    settingWidth = mViewWidth;
    settingHeight = mViewHeight;

    DBLog.d(TAG, "[surfaceCreated] settingWidth = " + settingWidth);
    DBLog.d(TAG, "[surfaceCreated] settingHeight = " + settingHeight);
    DBLog.d(TAG, "[surfaceCreated] mTimelineCurrentTime = " + simpleDateFormat.format(new Date(mTimelineCurrentTime * 1000)));
    

    setCurrentTime(mTimelineCurrentTime);    

    mStartPosX = 0;
    mStartPosY = 0;

    // calculate each time gap values
    mGapWidth = settingWidth / hoursInPage;

    // calculate timeline rect position and size
    mCenterX = mStartPosX + settingWidth / 2;

    // A one-day value that is replaced below by the width for the whole window.
    mTotalWidth = (24 / hoursInPage) * settingWidth;

    long between = (mTimelineEndTime - mTimelineStartTime);
    // The long division truncates to whole days before the float conversion. The default window of
    // 31 days back plus 24 hours ahead gives 32, so 12 pages a day × 1080 × 32 = 414,720 px.
    float fdays = between / (24 * 60 * 60);
    
    mTotalWidth = (int) (((24 / hoursInPage)) * settingWidth * fdays);
    DBLog.d(TAG, "[surfaceCreated] fdays = " + fdays);
    DBLog.d(TAG, "[surfaceCreated] between = " + between);
    DBLog.d(TAG, "[surfaceCreated] mTotalWidth = " + mTotalWidth);
    DBLog.d(TAG, "[surfaceCreated] settingWidth = " + settingWidth);
    DBLog.d(TAG, "[surfaceCreated] settingHeight = " + settingHeight);
    DBLog.d(TAG, "[surfaceCreated] startPosX = " + mStartPosX);
    DBLog.d(TAG, "[surfaceCreated] startPosY = " + mStartPosY);

    DBLog.d(TAG, "[surfaceCreated] settingWidth = " + settingWidth);
    DBLog.d(TAG, "[surfaceCreated] settingHeight = " + settingHeight);
    DBLog.d(TAG, "[surfaceCreated] mTimelineCurrentTime = "+simpleDateFormat.format(new Date(mTimelineCurrentTime*1000)));
    DBLog.d(TAG, "[surfaceCreated] mTimelineStartTime = "+simpleDateFormat.format(new Date(mTimelineStartTime*1000)));
    DBLog.d(TAG, "[surfaceCreated] mTimelineEndTime = "+simpleDateFormat.format(new Date(mTimelineEndTime*1000)));

    // A new thread per surface, because surfaceDestroyed interrupts the previous one and it ends
    // its loop.
    mDrawThread = new DrawThread();
    mDrawThread.start();

    if (mCallback != null) {
      mCallback.onTimelineViewCreated();
    }
  }

  /**
   * Interrupting ends DrawThread at its next isInterrupted check. Cancelling and purging stops the
   * snap polling, and the fields are nulled so surfaceCreated builds fresh ones.
   */
  public void surfaceDestroyed(SurfaceHolder holder) {
    mDrawThread.interrupt();
    mTouchTimerTask.cancel();
    mTouchTimer.cancel();
    mTouchTimer.purge();
    mTouchTimerTask = null;
    mTouchTimer = null;
  }

  /**
   * Host hooks. onTimelineViewCreated fires at the end of surfaceCreated, setWorkingFlag(true) and
   * onTimelineMoveEvent(0, 0, true) fire on every touch event, and the snap task reports EVENT_*
   * codes with the snapped time.
   */
  public interface Callback {
    void onTimelineViewCreated();
    void onTimelineMoveEvent(int event, long eventTime, boolean flag);
    void needUpdateRecordAndEvent(long mTimelineStartTime, long mTimelineEndTime);
    void addEventListByStartAndEnd(long start, long end, float posStart, float posEnd);
    void setWorkingFlag(boolean flag);
  }

  /**
   * Also resets hoursInPage to 2. mGapWidth is only derived in surfaceCreated, so a change here
   * affects the layout only after the surface is next created.
   */
  public void setGetTimeCallback(final Callback callback) {
    mCallback = callback;
    hoursInPage = 2;
  }

  /**
   * Builds a fixed-offset zone from timeOffset seconds, sets the center to now, and sets the
   * window from 31 days before the current hour to 24 hours after it. For example, days 7 gives a
   * plan limit of 604,800 s. The window length does not depend on days.
   */
  public void setCloudPlanDaysAndTimeOffset(final int days, final int timeOffset) {
    DBLog.d(TAG, "[setCloudPlanDaysAndTimeOffset] days = " + days);
    DBLog.d(TAG, "[setCloudPlanDaysAndTimeOffset] timeOffset = " + timeOffset);

    mCloudPlanDays = days;
    mTimeoffset = timeOffset;

    mTimeZone = TimeZone.getTimeZone("UTC");
    // setRawOffset takes milliseconds, so an offset of 19,800 s gives UTC+5:30.
    mTimeZone.setRawOffset(timeOffset * 1000);

    // calculate time plan offset value
    mCloudPlanTimeOffset = mCloudPlanDays * 24 * 60 * 60;
    DBLog.d(TAG, "[setCloudPlanDaysAndTimeOffset] mCloudPlanTimeOffset = " + mCloudPlanTimeOffset);

    Calendar calendar = Calendar.getInstance(mTimeZone, Locale.getDefault());
    mTimelineCurrentTime = calendar.getTimeInMillis() / 1000;
    // Truncates to the top of the current hour in the fixed-offset zone, so window edges fall on
    // local hour boundaries.
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    
    // Both edges are whole hours, so the ruler's hour ticks line up with local hours.
    mTimelineEndTime = (calendar.getTimeInMillis() / 1000) + (24 * 60 * 60);
    mTimelineStartTime = (calendar.getTimeInMillis() / 1000) - ((31) * 24 * 60 * 60);
  }

  public void setIsNeedCompensateRecord(boolean isNeed) {
    mIsNeedCompensateRecord = isNeed;
  }

  /**
   * The factor is density relative to the 160 dpi baseline; 480 gives 3.0. mDPI also picks text
   * size and label offsets in drawRuler.
   */
  public void setDpi(int dpi) {
    mDPI = dpi;
    mDPIFactor = (float) dpi / 160.0f;
    DBLog.d(TAG, "[setDpi] mDPI = " + mDPI);
    DBLog.d(TAG, "[setDpi] mDPIFactor = " + mDPIFactor);
  }

  /**
   * The snap task compares the center time with this value before jumping forward to a record.
   */
  public void setLoadRecordStartTime(long time) {
    mLoadRecordStartTime = time;
  }

  /**
   * Uses mHolder, so it must follow a normal construction; in the layout editor init leaves the
   * holder unset. Landscape switches the surface to a transparent format that updateUIProcess
   * clears every frame.
   */
  public void setPhoneLandscape(boolean isLandscape) {
    mIsPhoneLandscape = isLandscape;
    if (mIsPhoneLandscape) {
      mHolder.setFormat(PixelFormat.TRANSPARENT);
      mHeightOffset = LANDSCAPE_HEIGHT_OFFSET;
    } else {
      mHeightOffset = PORTRAIT_HEIGHT_OFFSET;
    }
  }

  /**
   * Arms a snap as if the finger had just lifted, so the timer settles the time about 500 ms
   * later.
   */
  public void runTouchTimerTask() {
    DBLog.d(TAG, "[runTouchTimerTask]");
    mHasBeenTouchUp = true;
    mTouchUpTime = Calendar.getInstance().getTimeInMillis();
  }

  /**
   * Converts start and start + duration to timeline pixels with the current mGapWidth and window,
   * and stores the item with the view size taken now. It must therefore follow surfaceCreated.
   * Example with 540 px per hour: start = window start + 2 h and duration 600 s gives positions
   * 1080 and 1170.
   */
  public void addEvent(long start, long duration, int key) {
    long end = start + duration;

    float startPos, endPos;

    startPos = convertTimeToPosition(start);
    endPos = convertTimeToPosition(end);

    DrawItem item = new DrawItem(mStartPosX, mStartPosY, settingWidth, settingHeight
        + mHeightOffset, (int) startPos, (int) endPos, key, start, end);

    // A key without a branch here is dropped silently.
    switch (key) {
    case ITEM_MOTION:
      mDrawMotionList.add(item);
      break;
    case ITEM_AUDIO:
      mDrawAudioList.add(item);
      break;
    case ITEM_TEMPERATURE:
      mDrawTemperatureList.add(item);
      break;
    case ITEM_HUMIDITY:
      mDrawHumidityList.add(item);
      break;
    case ITEM_ILLUMINATION:
      mDrawIlluminationList.add(item);
      break;
    case ITEM_RECORD:
      mDrawRecordList.add(item);
      break;
    case ITEM_DOORBELL:
      mDrawDoorBellList.add(item);
      break;
    case ITEM_COVERREMOVE:
      mDrawCoverList.add(item);
      break;
    case ITEM_ONDEMAND:
      mDrawOnDemandList.add(item);
      break;
    }
  }

  /**
   * Sorts records by start and drops each record whose start equals the one kept just before it,
   * keeping the first. For example, starts 10, 10, 20 become 10, 20. The snap task and
   * searchEventListIndex both rely on this order.
   */
  public void sortRecord() {
    // sort mDdrawRecordlist and delete repeat data
    if (mDrawRecordList != null) {
      // The comparator orders by pstart ascending, which makes equal starts adjacent so the
      // iterator pass can remove them.
      Collections.sort(mDrawRecordList, DrawItem.EventStart);
      Iterator<DrawItem> itr4Record = mDrawRecordList.iterator();
      DrawItem item_lestest = null;

      while (itr4Record.hasNext()) {
        if (item_lestest == null) {
          item_lestest = itr4Record.next();
          continue;
        } else {
          DrawItem item_new = itr4Record.next();
          if (item_lestest.getPstart() == item_new.getPstart()) {
            itr4Record.remove();
          } else {
            item_lestest = item_new;
            continue;
          }
        }
      }
    }
  }

  /**
   * Applies the same sort and duplicate removal to the motion, audio, doorbell, cover and
   * on-demand lists. The temperature, humidity and illumination lists are left as added.
   */
  public void sortEvent() {
    // sort mDrawMotionList and delete repeat data
    if (mDrawMotionList != null) {
      DrawItem item_lestest;
      Collections.sort(mDrawMotionList, DrawItem.EventStart);
      Iterator<DrawItem> itr4Motion = mDrawMotionList.iterator();
      item_lestest = null;
      while (itr4Motion.hasNext()) {
        if (item_lestest == null) {
          item_lestest = itr4Motion.next();
          continue;
        } else {
          DrawItem item_new = itr4Motion.next();
          if (item_lestest.getPstart() == item_new.getPstart()) {
            itr4Motion.remove();
          } else {
            item_lestest = item_new;
            continue;
          }
        }
      }
    }
    // sort mDrawAudioList and delete repeat data
    if (mDrawAudioList != null) {
      DrawItem item_lestest;
      Collections.sort(mDrawAudioList, DrawItem.EventStart);
      Iterator<DrawItem> itr4Audio = mDrawAudioList.iterator();
      item_lestest = null;
      while (itr4Audio.hasNext()) {
        if (item_lestest == null) {
          item_lestest = itr4Audio.next();
          continue;
        } else {
          DrawItem item_new = itr4Audio.next();
          if (item_lestest.getPstart() == item_new.getPstart()) {
            itr4Audio.remove();
          } else {
            item_lestest = item_new;
            continue;
          }
        }
      }
    }

    // sort mDrawDoorBellList and delete repeat data
    if (mDrawDoorBellList != null) {
      DrawItem item_lestest;
      Collections.sort(mDrawDoorBellList, DrawItem.EventStart);
      Iterator<DrawItem> itr4Door = mDrawDoorBellList.iterator();
      item_lestest = null;
      while (itr4Door.hasNext()) {
        if (item_lestest == null) {
          item_lestest = itr4Door.next();
          continue;
        } else {
          DrawItem item_new = itr4Door.next();
          if (item_lestest.getPstart() == item_new.getPstart()) {
            itr4Door.remove();
          } else {
            item_lestest = item_new;
            continue;
          }
        }
      }
    }

    // sort mDrawCoverList and delete repeat data
    if (mDrawCoverList != null) {
      DrawItem item_lestest;
      Collections.sort(mDrawCoverList, DrawItem.EventStart);
      Iterator<DrawItem> itr4Cover = mDrawCoverList.iterator();
      item_lestest = null;
      while (itr4Cover.hasNext()) {
        if (item_lestest == null) {
          item_lestest = itr4Cover.next();
          continue;
        } else {
          DrawItem item_new = itr4Cover.next();
          if (item_lestest.getPstart() == item_new.getPstart()) {
            itr4Cover.remove();
          } else {
            item_lestest = item_new;
            continue;
          }
        }
      }
    }

    // sort mDrawOnDemangList and delete repeat data
    if (mDrawOnDemandList != null) {
      DrawItem item_lestest;
      Collections.sort(mDrawOnDemandList, DrawItem.EventStart);
      Iterator<DrawItem> itr4OnDemand = mDrawOnDemandList.iterator();
      item_lestest = null;
      while (itr4OnDemand.hasNext()) {
        if (item_lestest == null) {
          item_lestest = itr4OnDemand.next();
          continue;
        } else {
          DrawItem item_new = itr4OnDemand.next();
          if (item_lestest.getPstart() == item_new.getPstart()) {
            itr4OnDemand.remove();
          } else {
            item_lestest = item_new;
            continue;
          }
        }
      }
    }
    
  }

  /**
   * Returns the later of the plan floor (now minus the plan length) and the last start in each of
   * the five sorted event lists. Records are not included. Example: now 1,000,000 with a 604,800 s
   * plan gives 395,200, and a motion item starting at 900,000 raises it to 900,000.
   */
  public long getLatestEventTime() {
    long ret;

    long start = Calendar.getInstance().getTimeInMillis() / 1000;
    ret = start - mCloudPlanTimeOffset;

    // After sortEvent the last element has the latest start, so one read per list is enough.
    if (mDrawMotionList != null && !mDrawMotionList.isEmpty()) {
      DrawItem item = mDrawMotionList.get(mDrawMotionList.size() - 1);
      if (item.getPstart() > ret) {
        ret = item.getPstart();
      }
    }

    if (mDrawAudioList != null && !mDrawAudioList.isEmpty()) {
      DrawItem item = mDrawAudioList.get(mDrawAudioList.size() - 1);
      if (item.getPstart() > ret) {
        ret = item.getPstart();
      }
    }

    if (mDrawDoorBellList != null && !mDrawDoorBellList.isEmpty()) {
      DrawItem item = mDrawDoorBellList.get(mDrawDoorBellList.size() - 1);
      if (item.getPstart() > ret) {
        ret = item.getPstart();
      }
    }

    if (mDrawCoverList != null && !mDrawCoverList.isEmpty()) {
      DrawItem item = mDrawCoverList.get(mDrawCoverList.size() - 1);
      if (item.getPstart() > ret) {
        ret = item.getPstart();
      }
    }

    if (mDrawOnDemandList != null && !mDrawOnDemandList.isEmpty()) {
      DrawItem item = mDrawOnDemandList.get(mDrawOnDemandList.size() - 1);
      if (item.getPstart() > ret) {
        ret = item.getPstart();
      }
    }

    return (ret);
  }

  /**
   * Like getLatestEventTime, but it uses the end of the last record rather than a start.
   */
  public long getLatestRecordTime() {
    long ret;

    long start = Calendar.getInstance().getTimeInMillis() / 1000;
    ret = start - mCloudPlanTimeOffset;
    DBLog.d(TAG, "[getLatestRecordTime] time start = " + ret);

    if (mDrawRecordList != null && !mDrawRecordList.isEmpty()) {
      DrawItem item = mDrawRecordList.get(mDrawRecordList.size() - 1);
      DBLog.d(TAG, "[getLatestRecordTime] time item.end = " + item.getPend());

      // The last record after sortRecord has the latest start; its end is used as the newest
      // recorded moment.
      if (item.getPend() > ret) {
        ret = item.getPend();
      }
    }

    DBLog.d(TAG, "[getLatestRecordTime] time = " + ret);

    return (ret);
  }

  /**
   * A null check guards against use in the layout editor, where init leaves the lists null.
   */
  public boolean isHasRecord() {
    if (mDrawRecordList == null) {
      return false;
    }
    return !mDrawRecordList.isEmpty();
  }

  /**
   * Puts now at the center by placing the left edge half a page earlier, 3600 s with two hours per
   * page. It does not repaint; a later updateUI shows it.
   */
  public void setToCurrentTime() {
    mTimelineCurrentTime = Calendar.getInstance().getTimeInMillis() / 1000;
    mPosition = convertTimeToPosition(mTimelineCurrentTime - (hoursInPage * 60 * 60) / 2);
    DBLog.d(TAG, "[setToCurrentTime] mTimelineCurrentTime = " + mTimelineCurrentTime);
    DBLog.d(TAG, "[setToCurrentTime] mPosition = " + mPosition);
  }

  /**
   * Overwrites rather than adds to a pending delta. If two calls arrive before DrawThread takes
   * them, only the last delta is applied; for example, 10 then 5 moves by 5.
   */
  public void updateUI(float px, float py) {
    synchronized (mLock) {
      mDeltaX = px;
      mDeltaY = py;
      trigger = true;
    }
  }

  /**
   * Loops until interrupted. A pending updateUI request is drawn first; otherwise, while a fling
   * is active, it advances the fling one frame. ACTION_DOWN zeroes mVelocityX, so the next idle
   * pass ends a running fling.
   */
  class DrawThread extends Thread {
    @Override
    public void run() {
      while (!isInterrupted()) {
        if (trigger == true) {
          // Deltas are used once: they are taken and cleared together with trigger before the
          // frame.
          float dx, dy;
          synchronized (mLock) {
            dx = mDeltaX;
            dy = mDeltaY;
            trigger = false;
            mDeltaX = 0.0f;
            mDeltaY = 0.0f;
          }
          {
            // Frame time is measured only for the debug log.
            long timestart = System.nanoTime();
            updateUIProcess(dx, dy);
            long now = System.nanoTime();
            double delta;
            try {
              delta = (double) (now - timestart) / (double) 1000000;
            } catch (Throwable e) {
              throw new IllegalMonitorStateException();
            }
            DBLog.d(TAG, "[DrawThread] spend time " + delta + "mSec");
          }
        } else {
          // keep scrolling with a decaying velocity after the finger is lifted
          if (mAccelerationCounter < ACCELERATION_STEP) {
            // Each idle pass shrinks the step by 10 %.
            mVelocityX = mVelocityX * ACCELERATION_RATIO;
            DBLog.d(TAG, "[DrawThread] mVelocityX = " + mVelocityX);

            // Once the step is under 1 px the fling is marked finished, and further passes skip
            // this block until the next lift.
            if (Math.abs(mVelocityX) < 1) {
              mAccelerationCounter = ACCELERATION_STEP;
              continue;
            }

            long tempCurrentTime = getCurrentTime();

            long now = Calendar.getInstance().getTimeInMillis() / 1000;
            // Predicts the center time after this step. Pixels per hour is settingWidth /
            // hoursInPage, so 540 px per hour gives about 6.67 s per pixel. A step of 30 moves 200
            // s earlier, because move subtracts a positive step from mPosition.
            tempCurrentTime -= (long) (mVelocityX * (3600d / (settingWidth / hoursInPage)));

            long planStartTime = now - mCloudPlanTimeOffset;

            // Keeps the center between the plan floor and now; a step that would pass either end
            // pins it there instead.
            if (tempCurrentTime >= now) {
              DBLog.d(TAG, "[DrawThread] Higher than limitation");
              setCurrentTime(now);
              updateUIProcess(0, 0);
            } else if (tempCurrentTime < planStartTime) {
              DBLog.d(TAG, "[DrawThread] Lower than planStartTime");
              setCurrentTime(planStartTime);
              updateUIProcess(0, 0);
            } else {
              DBLog.d(TAG, "[DrawThread] mVelocityX = " + mVelocityX);
              updateUIProcess(mVelocityX, 0);
            }

            // Counts the frame and pushes mTouchUpTime forward, so the snap task waits until the
            // fling is over.
            mAccelerationCounter = mAccelerationCounter + 1;
            mTouchUpTime = Calendar.getInstance().getTimeInMillis();
            DBLog.d(TAG, "[DrawThread] mTouchUpTime = " + mTouchUpTime + "mSec");
          }
        }
      }
    }
  }

  /**
   * Applies the horizontal delta through move, then paints the layers in order: ruler and
   * background, event bars, record bars, and the center marker on top. move must run first because
   * every layer reads the updated mPosition. If the surface cannot be locked, it returns without
   * drawing, and the finally block skips the unlock.
   */
  private void updateUIProcess(float px, float py) {
    mRectLocX = (int) (mRectLocX + px);
    mRectWidth = (int) (mRectWidth + px);

    DBLog.d(TAG, "[updateUIProcess]");
    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
    Paint localPaint = new Paint(1);
    Canvas canvas = null;

    try {
      canvas = mHolder.lockCanvas();
      DBLog.d(TAG, "[updateUIProcess] Lock canvas");

      if (canvas == null) {
        DBLog.e(TAG, "[updateUIProcess] canvas is null.");
        return;
      }

      // With a transparent surface format, the old frame must be cleared, or translucent layers
      // would build up.
      if (mIsPhoneLandscape) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      }

      DBLog.d(TAG, "[updateUIProcess][move]");
      // Draws nothing; it only moves and clamps mPosition before the layers read it.
      move(canvas, localPaint, px);
      DBLog.d(TAG, "[updateUIProcess][drawRuler]");
      drawRuler(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawEventMotion]");
      drawEventMotion(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawEventAudio]");
      drawEventAudio(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawEventDoor]");
      drawEventDoor(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawEventCover]");
      drawEventCover(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawEventOnDemand]");
      drawEventOnDemand(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawRecord]");
      drawRecord(canvas, localPaint, px, py);
      DBLog.d(TAG, "[updateUIProcess][drawCurrentEvent]");
      drawCurrentEvent(canvas, localPaint, px, py);
    } finally {
      if (canvas != null) {
        mHolder.unlockCanvasAndPost(canvas);
        DBLog.d(TAG, "[updateUIProcess] Unlock canvas");
      } else {
        DBLog.e(TAG, "[updateUIProcess] Canvas is null");
      }
    }
  }

  /**
   * Forwards to the shared static callback and requires one to be set.
   */
  protected static void addEventListByStartAndEnd(long start, long end, float posStart, float posEnd) {
    mCallback.addEventListByStartAndEnd(start, end, posStart, posEnd);
  }

  /**
   * Every event first tells the host a gesture is under way. A drag updates the view only while
   * the predicted center stays between the plan floor and now; a lift arms the snap and starts the
   * fling. It always returns true so the view keeps receiving the rest of the gesture.
   */
  public boolean onTouchEvent(MotionEvent event) {
    int pid;
    // The pointer at the action index, used to read that pointer's velocity.
    pid = event.getPointerId((event.getActionIndex()));
    
    if (mCallback != null) {
      mCallback.setWorkingFlag(true);
    }

    if (mCallback != null) {
      mCallback.onTimelineMoveEvent(0, 0, true);
    }

    switch (event.getAction()) {
    case MotionEvent.ACTION_POINTER_DOWN:
      break;

    case MotionEvent.ACTION_POINTER_UP:
      break;

    // Stores the touch point for the first move, resets the tracker and zeroes the fling step,
    // which also stops a fling still running.
    case MotionEvent.ACTION_DOWN: {
      mHasBeenTouchUp = false;
      mPrevX = event.getX();
      mPrevY = event.getY();

      if (mVelocityTracker == null) {
        mVelocityTracker = VelocityTracker.obtain();
      } else {
        mVelocityTracker.clear();
      }

      mVelocityTracker.addMovement(event);

      mVelocityX = 0;
      break;
    }

    case MotionEvent.ACTION_MOVE: {
      mVelocityTracker.addMovement(event);
      // Units of 1000 give pixels per second.
      mVelocityTracker.computeCurrentVelocity(1000);
      mVelocityX = VelocityTrackerCompat.getXVelocity(mVelocityTracker, pid) / VELOCITY_FACTOR
          / mDPIFactor;
      DBLog.d(TAG, "[onTouchEvent] X Velocity: " + mVelocityX);

      mHasBeenTouchUp = false;
      long tempCurrentTime = getCurrentTime();
      // Movement since the last accepted point, turned into position units; 30 px at factor 3
      // gives 40.
      float deltaX = (event.getX() - mPrevX) / mDPIFactor * MOVE_SPEED_FACTOR;
      float deltaY = (event.getY() - mPrevY) / mDPIFactor * MOVE_SPEED_FACTOR;           

      DBLog.d(TAG,"[onTouchEvent] MotionEvent.ACTION_MOVE offsetX " + (event.getX() - mPrevX));
      DBLog.d(TAG,"[onTouchEvent] MotionEvent.ACTION_MOVE offsetY " + (event.getY() - mPrevY));
      DBLog.d(TAG,"[onTouchEvent] MotionEvent.ACTION_MOVE deltaX " + deltaX);
      DBLog.d(TAG,"[onTouchEvent] MotionEvent.ACTION_MOVE deltaY " + deltaY);

      // Predicts the center time after the drag. With 540 px per hour, a deltaX of 40 moves about
      // 266 s earlier.
      tempCurrentTime -= (long) (deltaX * (3600d / (settingWidth / hoursInPage)));
      long now = Calendar.getInstance().getTimeInMillis() / 1000;
      long planStartTime = now - mCloudPlanTimeOffset;

      // Only an accepted step moves the reference point, so a rejected step is measured again from
      // the last accepted point on the next move.
      if (tempCurrentTime < now && tempCurrentTime >= planStartTime) {
        DBLog.d(TAG, "[onTouchEvent][ACTION_MOVE] During valid time");
        DBLog.d(TAG, "[onTouchEvent][ACTION_MOVE] deltaX = " + deltaX);
        DBLog.d(TAG, "[onTouchEvent][ACTION_MOVE] deltaY = " + deltaY);
        mGolive = 0;
        updateUI(deltaX, deltaY);
        mPrevX = event.getX();
        mPrevY = event.getY();        
      } else if (tempCurrentTime >= now - (hoursInPage * 60 * 60) / 2) {
        DBLog.d(TAG, "[onTouchEvent][ACTION_MOVE] Higher than limitation");
        setCurrentTime(now);
        updateUI(0, 0);
      } else if (tempCurrentTime < planStartTime) {
        DBLog.d(TAG, "[onTouchEvent][ACTION_MOVE] Lower than planStartTime");
        setCurrentTime(planStartTime);
        updateUI(0, 0);
      }

      break;
    }

    // Releases the tracker; the next ACTION_DOWN obtains a new one.
    case MotionEvent.ACTION_CANCEL:
      mVelocityTracker.recycle();
      mVelocityTracker = null;
      break;

    case MotionEvent.ACTION_UP: {
      DBLog.d(TAG, "[onTouchEvent][ACTION_UP]");

      // One more repaint with no delta, so the frame shows the final position before the snap.
      updateUI(0, 0);

      DBLog.d(TAG, "[onTouchEvent][ACTION_UP] mTimelineCurrentTime = " + mTimelineCurrentTime);

      mHasBeenTouchUp = true;
      mTouchUpTime = Calendar.getInstance().getTimeInMillis();
      DBLog.d(TAG, "[onTouchEvent][ACTION_UP] X Velocity: " + mVelocityX);

      // Caps the fling at plus or minus 500; 800 becomes 500.
      if (mVelocityX > VELOCITY_MAX) {
        mVelocityX = VELOCITY_MAX;
      }
      if (mVelocityX < -VELOCITY_MAX) {
        mVelocityX = -VELOCITY_MAX;
      }

      // Starts the fling that DrawThread runs while this counter is below 60.
      mAccelerationCounter = 0;
      break;
    }
    }

    return true;
  }

  /**
   * The time at mPosition plus half a page gives the center time, which is also stored. Example:
   * mPosition 1080 at 540 px per hour gives window start + 7200 + 3600.
   */
  public long getCurrentTime() {
    mTimelineCurrentTime = convertPositionToTimeLong(mPosition) + (hoursInPage * 60 * 60) / 2;
    return mTimelineCurrentTime;
  }

  /**
   * Inverse of getCurrentTime: it places the left edge half a page before tm. It neither clamps
   * nor repaints; move clamps on the next frame.
   */
  public void setCurrentTime(long tm) {
    mTimelineCurrentTime = tm;
    mPosition = convertTimeToPosition(mTimelineCurrentTime - (hoursInPage * 60 * 60) / 2);
    DBLog.d(TAG, "[setCurrentTime] currentTime = " + mTimelineCurrentTime);
    DBLog.d(TAG, "[setCurrentTime] mPosition = " + mPosition);
  }

  /**
   * Pixels = seconds × mGapWidth / 3600, so 3600 s at 540 px per hour gives 540. Every time maps
   * to 0 while mGapWidth is still 0.
   */
  private float convertTimeToPosition(long time) {
    // tm/3600 = hours
    return ((time - mTimelineStartTime) * ((float) mGapWidth / 3600));
  }

  /**
   * Turns a ruler x in timeline space back into a time and formats it as an AM/PM hour label in
   * the plan's zone.
   */
  public String convertPositionToTime(float position) {
    // tm/3600 = hours
    float pos_offset = position - mStartPosX;

    // The pattern writes minutes as the literal 00, so every label shows a whole hour.
    SimpleDateFormat sdf = new SimpleDateFormat("a hh:00");
    sdf.setTimeZone(mTimeZone);    
    Date d = new Date((mTimelineStartTime + (long) (pos_offset * (3600d / mGapWidth))) * 1000);

    return sdf.format(d);   
  }

  /**
   * Inverse of convertTimeToPosition, truncated to whole seconds.
   */
  public long convertPositionToTimeLong(float position) {
    // tm/3600 = hours
    return (mTimelineStartTime + (long) ((position) * ((float) 3600 / mGapWidth)));
  }

  /**
   * Paints the background and bar area, one gray hour tick with a time label at each hour
   * boundary, eleven minor ticks between hours, and top and bottom border lines.
   */
  public void drawRuler(Canvas pCanvas, Paint pPaint, float px, float py) {
    float pos_offset;
    int right = mStartPosX + settingWidth;
    int bottom = mStartPosY + settingHeight + mHeightOffset;
    // Finds the x of the first hour boundary at or right of the left edge. With mPosition 1300 and
    // 540 px per hour, (2 + 1) × 540 − 1300 = 320. When mPosition is exactly 1080 the first
    // formula gives 540, and the modulo brings it back to 0 at the left edge.
    pos_offset = ((int) mPosition / mGapWidth + 1) * mGapWidth - mPosition;
    pos_offset = (pos_offset % mGapWidth) + mStartPosX;

    if (mIsPhoneLandscape) {
      // Fills the whole surface gray; in landscape at half alpha.
      pCanvas.drawARGB(0x80, 236, 239, 236);
    } else {
      pCanvas.drawARGB(0xff, 236, 239, 236);
    }

    pPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    // draw background area
    if (mIsPhoneLandscape) {
      pPaint.setARGB(0x80, 0xff, 0xff, 0xff);
    } else {
      pPaint.setColor(Color.WHITE);
    }

    // The bar area runs from the top down to settingHeight + mHeightOffset; the labels sit below
    // it.
    pCanvas.drawRect(new Rect(mStartPosX, mStartPosY, right, bottom), pPaint);

    // draw scale line
    pPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    pPaint.setColor(Color.WHITE);

    // Text size by density bucket; unlisted densities use the largest size.
    switch (mDPI) {
    case 160:
      pPaint.setTextSize(20);
      break;
    case 240:
      pPaint.setTextSize(20);
      break;
    case 320:
      pPaint.setTextSize(30);
      break;
    case 480:
      pPaint.setTextSize(40);
      break;
    case 640:
      pPaint.setTextSize(40);
      break;
    default:
      pPaint.setTextSize(40);
      break;
    }

    for (; pos_offset <= right; pos_offset += mGapWidth) {
      // draw short scale line with text
      pPaint.setColor(Color.GRAY);
      // Hour ticks run from 5/8 of the bar height to its bottom.
      pCanvas.drawLine(pos_offset, (bottom * 5) / 8, pos_offset, bottom, pPaint);

      // Minor ticks go left from each hour tick at mGapWidth / 12 spacing (5 minutes; 45 px at 540
      // px per hour) and stop at the left edge.
      float p = pos_offset - mGapWidth / 12;

      for (int i = 1; i < 12; i++) {
        if (p <= 0) {
          break;
        }
        pCanvas.drawLine(p, (bottom * 3) / 4, p, bottom, pPaint);
        p = p - (mGapWidth / 12);
      }

      pPaint.setColor(Color.BLACK);

      // The label's time is the tick x plus mPosition. Each density shifts the text left and drops
      // it below the bar by its own amount.
      switch (mDPI) {
      case 160:
        pCanvas.drawText(convertPositionToTime(pos_offset + mPosition), pos_offset - 35, bottom
            + 20, pPaint);
        break;
      case 240:
        pCanvas.drawText(convertPositionToTime(pos_offset + mPosition), pos_offset - 35, bottom
            + 20, pPaint);
        break;
      case 320:
        pCanvas.drawText(convertPositionToTime(pos_offset + mPosition), pos_offset - 70, bottom
            + 30, pPaint);
        break;
      case 480:
        pCanvas.drawText(convertPositionToTime(pos_offset + mPosition), pos_offset - 105, bottom
            + 40, pPaint);
        break;
      case 640:
        pCanvas.drawText(convertPositionToTime(pos_offset + mPosition), pos_offset - 105, bottom
            + 40, pPaint);
        break;
      default:
        pCanvas.drawText(convertPositionToTime(pos_offset + mPosition), pos_offset - 105, bottom
            + 40, pPaint);
        break;
      }
    }

    pPaint.setColor(Color.GRAY);
    // After the loop, pos_offset is the first hour boundary past the right edge. Ticks left of it
    // that fall inside the view fill in the last partial hour.
    float p = pos_offset - mGapWidth / 12;

    for (int i = 1; i < 12; i++) {
      if (p < right) {
        pCanvas.drawLine(p, (bottom * 3) / 4, p, bottom, pPaint);
      }
      p = p - (mGapWidth / 12);
    }

    // The top border is drawn at y + 1 so it falls inside the surface.
    pCanvas.drawLine(mStartPosX, mStartPosY + 1, right, mStartPosY + 1, pPaint);
    pCanvas.drawLine(mStartPosX, bottom, right, bottom, pPaint);
  }

  /**
   * Subtracts the delta, so a positive step from a rightward drag shows earlier times. The result
   * is clamped to [0, mTotalWidth − settingWidth]; with 414,720 and 1080 the largest left edge is
   * 413,640.
   */
  public void move(Canvas canvas, Paint localPaint, float px) {
    if (mPosition - px > mTotalWidth - settingWidth) {
      DBLog.d(TAG, "[mTouchTimerTask] Move Overflow");
      mPosition = mTotalWidth - settingWidth;
    } else if (mPosition - px < 0.0) {
      DBLog.d(TAG, "[mTouchTimerTask] Move Underflow");
      mPosition = 0;
    } else {
      mPosition = mPosition - px;
    }
    DBLog.d(TAG, "[move] mTotalWidth = " + mTotalWidth);
    DBLog.d(TAG, "[move] Move deltaX = " + px);
    DBLog.d(TAG, "[move] Move mPosition = " + mPosition);
  }

  /**
   * Draws the motion bars whose index range searchEventListIndex finds for one page either side of
   * the center time. Bars that run off the view are clipped by DrawItem.draw.
   */
  public void drawEventMotion(Canvas pCanvas, Paint pPaint, float px, float py) {
    EventIndex indexItem;

    if (mDrawMotionList == null) {
      DBLog.e(TAG, "[drawEventMotion] mDrawMotionList is null");
      return;
    }

    if (mDrawMotionList.isEmpty()) {
      DBLog.e(TAG, "[drawEventMotion] mDrawMotionList is empty");
      return;
    }

    // Center ± one full page, wider than the half page visible on each side, so bars that start
    // off-screen but reach into view are included.
    long start = mTimelineCurrentTime - (hoursInPage * 60 * 60);
    long end = mTimelineCurrentTime + (hoursInPage * 60 * 60);

    indexItem = searchEventListIndex(ITEM_MOTION, start, end);

    if (indexItem == null) {
      DBLog.e(TAG, "[drawEventMotion] indexItem = null");
      return;
    }

    // A negative index means the search found no range, and nothing is drawn.
    if (indexItem.mStartIndex >= 0 && indexItem.mEndIndex >= 0) {
      for (int i = indexItem.mStartIndex; i <= indexItem.mEndIndex; i++) {
        DrawItem item = mDrawMotionList.get(i);
        item.draw(pCanvas, pPaint, mPosition, 0, mTimelineCurrentTime);
      }
    } else {
      DBLog.e(TAG, "[drawEventMotion] indexItem don't have valid value");
    }
  }

  /**
   * Same as drawEventMotion for the audio list.
   */
  public void drawEventAudio(Canvas pCanvas, Paint pPaint, float px, float py) {
    EventIndex indexItem;

    if (mDrawAudioList == null) {
      DBLog.e(TAG, "[drawEventAudio] mDrawAudioList is null");
      return;
    }

    if (mDrawAudioList.isEmpty()) {
      DBLog.e(TAG, "[drawEventAudio] mDrawAudioList is empty");
      return;
    }

    long start = mTimelineCurrentTime - (hoursInPage * 60 * 60);
    long end = mTimelineCurrentTime + (hoursInPage * 60 * 60);

    indexItem = searchEventListIndex(ITEM_AUDIO, start, end);

    if (indexItem == null) {
      DBLog.e(TAG, "[drawEventAudio] indexItem = null");
      return;
    }

    if (indexItem.mStartIndex >= 0 && indexItem.mEndIndex >= 0) {
      for (int i = indexItem.mStartIndex; i <= indexItem.mEndIndex; i++) {
        DrawItem item = mDrawAudioList.get(i);
        item.draw(pCanvas, pPaint, mPosition, 0, mTimelineCurrentTime);
      }
    } else {
      DBLog.e(TAG, "[drawEventAudio] indexItem don't have valid value");
    }
  }

  /**
   * Same as drawEventMotion for the doorbell list.
   */
  public void drawEventDoor(Canvas pCanvas, Paint pPaint, float px, float py) {
    EventIndex indexItem;

    if (mDrawDoorBellList == null) {
      DBLog.e(TAG, "[mDrawDoorBellList] mDrawDoorBellList is null");
      return;
    }

    if (mDrawDoorBellList.isEmpty()) {
      DBLog.e(TAG, "[mDrawDoorBellList] mDrawDoorBellList is empty");
      return;
    }

    long start = mTimelineCurrentTime - (hoursInPage * 60 * 60);
    long end = mTimelineCurrentTime + (hoursInPage * 60 * 60);

    indexItem = searchEventListIndex(ITEM_DOORBELL, start, end);

    if (indexItem == null) {
      DBLog.e(TAG, "[mDrawDoorBellList] indexItem = null");
      return;
    }

    if (indexItem.mStartIndex >= 0 && indexItem.mEndIndex >= 0) {
      for (int i = indexItem.mStartIndex; i <= indexItem.mEndIndex; i++) {
        DrawItem item = mDrawDoorBellList.get(i);
        item.draw(pCanvas, pPaint, mPosition, 0, mTimelineCurrentTime);
      }
    } else {
      DBLog.e(TAG, "[mDrawDoorBellList] indexItem don't have valid value");
    }
  }

  /**
   * Same as drawEventMotion for the cover-removal list.
   */
  public void drawEventCover(Canvas pCanvas, Paint pPaint, float px, float py) {
    EventIndex indexItem;

    if (mDrawCoverList == null) {
      DBLog.e(TAG, "[mDrawCoverList] mDrawDoorBellList is null");
      return;
    }

    if (mDrawCoverList.isEmpty()) {
      DBLog.e(TAG, "[mDrawCoverList] mDrawDoorBellList is empty");
      return;
    }

    long start = mTimelineCurrentTime - (hoursInPage * 60 * 60);
    long end = mTimelineCurrentTime + (hoursInPage * 60 * 60);

    indexItem = searchEventListIndex(ITEM_COVERREMOVE, start, end);

    if (indexItem == null) {
      DBLog.e(TAG, "[mDrawCoverList] indexItem = null");
      return;
    }

    if (indexItem.mStartIndex >= 0 && indexItem.mEndIndex >= 0) {
      for (int i = indexItem.mStartIndex; i <= indexItem.mEndIndex; i++) {
        DrawItem item = mDrawCoverList.get(i);
        item.draw(pCanvas, pPaint, mPosition, 0, mTimelineCurrentTime);
      }
    } else {
      DBLog.e(TAG, "[mDrawCoverList] indexItem don't have valid value");
    }
  }

  /**
   * Same as drawEventMotion for the on-demand list.
   */
  public void drawEventOnDemand(Canvas pCanvas, Paint pPaint, float px, float py) {
    EventIndex indexItem;

    if (mDrawOnDemandList == null) {
      DBLog.e(TAG, "[mDrawOnDemandList] mDrawDoorBellList is null");
      return;
    }

    if (mDrawOnDemandList.isEmpty()) {
      DBLog.e(TAG, "[mDrawOnDemandList] mDrawDoorBellList is empty");
      return;
    }

    long start = mTimelineCurrentTime - (hoursInPage * 60 * 60);
    long end = mTimelineCurrentTime + (hoursInPage * 60 * 60);

    indexItem = searchEventListIndex(ITEM_ONDEMAND, start, end);

    if (indexItem == null) {
      DBLog.e(TAG, "[mDrawOnDemandList] indexItem = null");
      return;
    }

    if (indexItem.mStartIndex >= 0 && indexItem.mEndIndex >= 0) {
      for (int i = indexItem.mStartIndex; i <= indexItem.mEndIndex; i++) {
        DrawItem item = mDrawOnDemandList.get(i);
        item.draw(pCanvas, pPaint, mPosition, 0, mTimelineCurrentTime);
      }
    } else {
      DBLog.e(TAG, "[mDrawOnDemandList] indexItem don't have valid value");
    }
  }

  /**
   * Same window search as the event layers. The final record of the whole list also gets cm = 1
   * when compensation is on, and every record gets the center time from this frame.
   */
  public void drawRecord(Canvas pCanvas, Paint pPaint, float px, float py) {
    EventIndex indexItem;

    if (mDrawRecordList == null) {
      DBLog.e(TAG, "[drawRecord] mDrawRecordList is null");
      return;
    }

    if (mDrawRecordList.isEmpty()) {
      DBLog.e(TAG, "[drawRecord] mDrawRecordList is empty");
      return;
    }

    DBLog.e(TAG, "[drawRecord][searchEventListIndex]");
    long start = mTimelineCurrentTime - (hoursInPage * 60 * 60);
    long end = mTimelineCurrentTime + (hoursInPage * 60 * 60);

    indexItem = searchEventListIndex(ITEM_RECORD, start, end);

    if (indexItem == null) {
      DBLog.e(TAG, "[drawRecord] indexItem = null");
      return;
    }

    if (indexItem.mStartIndex >= 0 && indexItem.mEndIndex >= 0) {
      // Recomputed from mPosition after this frame's move.
      long current_time = getCurrentTime();
      
      DBLog.d(TAG, "[drawRecord] mStartIndex = " + indexItem.mStartIndex);
      DBLog.d(TAG, "[drawRecord] mEndIndex = " + indexItem.mEndIndex);
      for (int i = indexItem.mStartIndex; i <= indexItem.mEndIndex; i++) {
        DrawItem item = mDrawRecordList.get(i);
        // Compares with the list size, not the window, so only the record with the latest start
        // qualifies.
        if (i == (mDrawRecordList.size() - 1)) {
          if (mIsNeedCompensateRecord) {
            item.draw(pCanvas, pPaint, mPosition, 1, current_time);
          } else {
            item.draw(pCanvas, pPaint, mPosition, 0, current_time);
          }
        } else {
          item.draw(pCanvas, pPaint, mPosition, 0, current_time);
        }
      }
    } else {
      DBLog.e(TAG, "[drawRecord] indexItem don't have valid value");
    }
  }

  // current time marker in the center of the timeline
  private void drawCurrentEvent(Canvas pCanvas, Paint pPaint, float px, float py) {
    // The marker spans the full bar height and is centered on mCenterX, with a width proportional
    // to that height. A height of 300 gives 40 px on each side.
    pCanvas.drawBitmap(mBitmapTimeT, null, new Rect(mCenterX - (int) ((settingHeight + mHeightOffset) * 0.2702702702702703 / 2.0), mStartPosY, (mCenterX + (int) ((settingHeight + mHeightOffset) * 0.2702702702702703 / 2.0)), mStartPosY + (settingHeight + mHeightOffset)), pPaint);
  }

  // binary search for the first and last list index to draw between start and end
  private EventIndex searchEventListIndex(int eventKey, long start, long end) {
    // The list must be sorted by start. An unknown key returns null. The first search looks for
    // the item whose span holds start, or the neighbour where the list crosses it; the second
    // looks for the last item starting at or before end. Example with
    // [0,10],[20,30],[40,50],[60,70]: start 25 gives index 1 and end 45 gives index 2.
    ArrayList<DrawItem> drawList;
    boolean foundStartIndex = false;

    EventIndex localItem = new EventIndex();

    switch (eventKey) {
    case ITEM_MOTION:
      drawList = mDrawMotionList;
      break;
    case ITEM_AUDIO:
      drawList = mDrawAudioList;
      break;
    case ITEM_TEMPERATURE:
      drawList = mDrawTemperatureList;
      break;
    case ITEM_HUMIDITY:
      drawList = mDrawHumidityList;
      break;
    case ITEM_ILLUMINATION:
      drawList = mDrawIlluminationList;
      break;
    case ITEM_RECORD:
      drawList = mDrawRecordList;
      break;
    case ITEM_DOORBELL:
      drawList = mDrawDoorBellList;
      break;
    case ITEM_COVERREMOVE:
      drawList = mDrawCoverList;
      break;
    case ITEM_ONDEMAND:
      drawList = mDrawOnDemandList;
      break;
    default:
      DBLog.e(TAG, "[searchEventListIndex] type is illegal");
      return null;
    }

    // An empty list skips both loops and leaves both indexes at -1.
    int n = drawList.size();
    int lo = 0, hi = n - 1, mi = 0;

    // Each pass either matches start exactly, steps toward start, or stops once a neighbour shows
    // that the boundary lies next to mi.
    while (lo <= hi) {
      mi = (lo + hi) / 2;

      if (drawList.get(mi).getPstart() == start) {
        localItem.mStartIndex = mi;
        foundStartIndex = true;
        break;
      } else {
        // start time > search startPstart
        if (drawList.get(mi).getPstart() > start) {
          // The middle item starts after start, so the search moves left. Reaching the head makes
          // index 0 the first item. If the new upper item still ends at or after start, the search
          // continues; otherwise mi is the first item that can reach the window.
          hi = mi - 1;
          if (hi <= 0) {
            // reached the head of drawList
            localItem.mStartIndex = 0;
            foundStartIndex = true;
            break;
          } else if (drawList.get(hi).getPend() >= start) {
            continue;
          } else {
            localItem.mStartIndex = mi;
            foundStartIndex = true;
            break;
          }
        } else if (drawList.get(mi).getPend() < start) {
          // The middle item ended before start, so the search moves right. It continues while the
          // next item starts at or before start, and otherwise stops at mi. Past the tail, the
          // last item is used.
          lo = mi + 1;
          if (lo <= drawList.size() - 1) {
            if (drawList.get(lo).getPstart() <= start) {
              continue;
            } else {
              localItem.mStartIndex = mi;
              foundStartIndex = true;
              break;
            }
          } else {
            localItem.mStartIndex = drawList.size() - 1;
            foundStartIndex = true;
            break;
          }
        } else if (drawList.get(mi).getPstart() < start && drawList.get(mi).getPend() >= start) {
          // search pstart is between item start and end
          localItem.mStartIndex = mi;
          foundStartIndex = true;
          break;
        }
      }
    }

    // Only a search that runs out without stopping leaves this at -1, which makes the draw methods
    // skip the list.
    if (foundStartIndex != true) {
      localItem.mStartIndex = -1;
      DBLog.e(TAG, "[searchEventListIndex] mStartIndex = -1");
    }

    // Searches for the last item whose start is at or before end. Items are ordered by start, so
    // only starts are compared here.
    boolean foundEndIndex = false;
    n = drawList.size();

    int loEnd, medEnd, hiEnd;
    loEnd = 0;
    hiEnd = n - 1;
    while (loEnd <= hiEnd) {
      medEnd = (hiEnd + loEnd) / 2;
      if (drawList.get(medEnd).getPstart() == end) { // equal
        localItem.mEndIndex = medEnd ;
        foundEndIndex = true;
        break;
      } else if (drawList.get(medEnd).getPstart() > end) { // larger
        hiEnd = medEnd - 1 ;
        if (hiEnd < 0) {
          localItem.mEndIndex = 0;
          foundEndIndex = true;
          break;
        } else if (drawList.get(hiEnd).getPstart() >= end) {
          /*donothing*/
        } else {
          localItem.mEndIndex = hiEnd;
          foundEndIndex = true;
          break;
        }
      } else if (drawList.get(medEnd).getPstart() < end)  {  // smaller
        // The middle item starts before end. It is the answer when the next item starts after end,
        // and the tail is used when no items remain beyond it.
        loEnd = medEnd + 1;
        if (loEnd > (drawList.size()-1)) {
          localItem.mEndIndex = drawList.size()-1;
          foundEndIndex = true;
          break;
        } else if(drawList.get(loEnd).getPstart() > end) {
          localItem.mEndIndex = medEnd ;
          foundEndIndex = true;
          break;
        } else {
          if (loEnd == drawList.size()-1) {
            localItem.mEndIndex = loEnd;
            foundEndIndex = true;
            break;
          } else {
            continue;/*donothing*/
          }
        }
      }
    }

    if (!foundEndIndex && loEnd == hiEnd) {
      if ( drawList.get(loEnd).getPstart() < end) {
        if (drawList.get(loEnd).getPstart() < start) {
          localItem.mEndIndex = -2;
        } else {
          if (localItem.mEndIndex != hiEnd) {
            localItem.mEndIndex  = hiEnd ;
          } else {
            localItem.mEndIndex = -1;
          }
        }
      } else if ( drawList.get(loEnd).getPstart() == end) {
        localItem.mEndIndex = hiEnd;
      } else {
        localItem.mEndIndex = -1;
      }
    }

    // Callers draw indexes from mStartIndex to mEndIndex inclusive, only when both are at least 0.
    return localItem;
  }

  /**
   * Both indexes stay at -1 unless a search sets them.
   */
  private static class EventIndex {
    public int mStartIndex = -1;
    public int mEndIndex = -1;
  }

  /**
   * One timeline segment (event or record) and how it is drawn.
   */
  public static class DrawItem {
    /**
     * One Rect per item, reused by every draw call, so drawing allocates nothing per frame.
     */
    protected Rect mEventRect = new Rect();
    /**
     * posX and posY are the view origin, width is the view width used for clipping, and height is
     * the bar height.
     */
    protected int posX; // first coordinate
    protected int posY; // second coordinate
    protected int width; // third coordinate
    protected int height; // four coordinate
    /**
     * start and end are timeline pixels counted from the window start, fixed when the item was
     * added.
     */
    protected int start; // left coordinate
    protected int end; // right coordinate
    protected int type; // signal type
    /**
     * pstart and pend are epoch seconds; the sort, search and snap logic all use these.
     */
    protected long pstart; // start time of each no real time data
    protected long pend; // end time of each no real time data
    int mCenX, mCenY;

    public DrawItem(int x, int y, int width, int height, int startPos, int endPos, int getKey,
        long inPstart, long inPend) {
      this.posX = x;
      this.posY = y;
      this.width = width;
      this.height = height;
      this.start = startPos;
      this.end = endPos;
      this.type = getKey;
      this.pstart = inPstart;
      this.pend = inPend;
    }

    /**
     * Changes the time and pixel end together so the two stay consistent.
     */
    public void setEventEnd(long inPend, int inEnd) {
      this.pend = inPend;
      this.end = inEnd;
    }

    /**
     * Subtracts the view's left edge (mPosition) to get view x, then clamps the left side to 0 and
     * the right side to the view width. Example: pixels 1100 to 1200 at mPosition 1080 give 20 to
     * 120; a start of 1000 gives −80, which becomes 0.
     */
    public void draw(Canvas pCanvas, Paint pPaint, float rightPos, int cm, long current_time) {
      int offset = (int) rightPos;
      int shift_start = this.start - offset;
      int shift_end = this.end - offset;

      if (shift_start < 0) {
        shift_start = 0;
      }

      if (shift_end > this.width) {
        shift_end = this.width;
      }

      // Motion and doorbell bars use the green bitmap, audio and cover-removal use orange, and
      // on-demand uses blue, all at full bar height.
      switch (this.type) {
      case ITEM_MOTION:
        this.mEventRect.set(this.posX + shift_start, this.posY, this.posX + shift_end, this.posY
            + this.height);
        pCanvas.drawBitmap(mBitmapTimeGreen, null, this.mEventRect, pPaint);
        break;
      case ITEM_AUDIO:
        this.mEventRect.set(this.posX + shift_start, this.posY, this.posX + shift_end, this.posY
            + this.height);
        pCanvas.drawBitmap(mBitmapTimeOrange, null, this.mEventRect, pPaint);
        break;
      // A 4 px wide tick in the lower two fifths of the bar.
      case ITEM_CURRENT_TIME:
        this.mEventRect.set(this.posX + shift_start, (this.height * 3 / 5) + this.posY,
            this.posX + shift_start + 4, this.posY + this.height);
        pCanvas.drawBitmap(mBitmapTimeRed, null, this.mEventRect, pPaint);
        break;
      case ITEM_RECORD:
        // Record bars fill the band from 13/15 of the height to one pixel above the bottom; a
        // height of 300 gives y 260 to 299.
        if (cm == 1) {// last record, may need compensation
          DBLog.d(TAG, "[draw] pend = " + this.pend);
          DBLog.d(TAG, "[draw] current_time = " + current_time);
          DBLog.d(TAG, "[draw] diff = " + (current_time - this.pend));

          // If the record ended between 1 and 299 s before the center time, its right edge is
          // stretched to half the width, where the center marker sits while posX is 0. Example:
          // pend 1000 and center 1120 give a difference of 120, so the bar reaches the marker.
          if (((current_time - this.pend) < 300) && ((current_time - this.pend) > 0)) {
            DBLog.d(TAG, "[draw] compensate data");
            this.mEventRect.set(this.posX + shift_start,
                (this.height * 13 / 15) + this.posY,
                this.width / 2, this.posY + this.height - 1);

          } else {
            this.mEventRect.set(this.posX + shift_start,
                (this.height * 13 / 15) + this.posY,
                this.posX + shift_end, this.posY + this.height - 1);
          }
        } else {
          // Every other record is drawn over its clamped pixel span.
          this.mEventRect.set(this.posX + shift_start,
              (this.height * 13 / 15) + this.posY,
              this.posX + shift_end, this.posY + this.height - 1);
        }

        pCanvas.drawBitmap(mBitmapTimeBlueBar, null, this.mEventRect, pPaint);
        break;
      case ITEM_DOORBELL:
        this.mEventRect.set(this.posX + shift_start, this.posY, this.posX + shift_end, this.posY
            + this.height);
        pCanvas.drawBitmap(mBitmapTimeGreen, null, this.mEventRect, pPaint);
        break;
      case ITEM_COVERREMOVE:
        this.mEventRect.set(this.posX + shift_start, this.posY, this.posX + shift_end, this.posY
            + this.height);
        pCanvas.drawBitmap(mBitmapTimeOrange, null, this.mEventRect, pPaint);
        break;
      case ITEM_ONDEMAND:
        this.mEventRect.set(this.posX + shift_start, this.posY, this.posX + shift_end, this.posY
            + this.height);
        pCanvas.drawBitmap(mBitmapTimeBlue, null, this.mEventRect, pPaint);
        break;
      default:
        break;
      }
    }

    public void setStartPos(int startPos) {
      this.start = startPos;
    }

    public void setEndPos(int endPos) {
      this.end = endPos;
    }

    /**
     * Shifts the pixel start by the truncated offset and leaves pstart unchanged.
     */
    public void moveStartPos(float offsetX) {
      this.start = this.start + (int) offsetX;
    }

    public void moveEndPos(float offsetX) {
      this.end = this.end + (int) offsetX;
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
     * Orders items by start time, ascending.
     */
    public static Comparator<DrawItem> EventStart = new Comparator<DrawItem>() {
      public int compare(DrawItem itmA, DrawItem itmB) {
        long pstartA = itmA.getPstart();
        long pstartB = itmB.getPstart();
        // The difference is in seconds and cast to int, which keeps the correct sign while starts
        // are within about 68 years of each other.
        return (int) (pstartA - pstartB);
      }
    };
  }
}
