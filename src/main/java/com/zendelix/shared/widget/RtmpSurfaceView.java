/*
 * Shows a live RTMP stream by handing this view's Surface to a native player, and turns touches
 * into pinch zoom, panning of the enlarged view, or pan/tilt commands. The holder callbacks attach
 * the Surface to the native side when it is created, and close the stream and detach it when it is
 * destroyed. HandlerCreate must run before setUrlPath, which queues the stream open on a
 * background looper thread; stop bumps a generation counter so that an open still waiting there is
 * skipped. Once the surface exists, measuring sizes the view by the zoom factor and derives the
 * drag bounds that both onLayout and onScroll clamp to.
 */
package com.zendelix.shared.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.rtmp.RtmpLiveNative;

import java.util.Calendar;

public class RtmpSurfaceView extends SurfaceView  {

	/**
	 * Used as the fallback size when the parent sets no limit, and as the starting stream size
	 * returned by getPixelWidth and getPixelHeight.
	 */
	private static final int DEFAULT_PIXEL_WIDTH = 720;
	private static final int DEFAULT_PIXEL_HEIGHT = 405;


	/**
	 * onTouchEvent fires for every touch, even when gestures are disabled; onPTZEvent gets a
	 * direction word and a whole-degree angle as text.
	 */
	public interface RtmpSurfaceViewCallback {
		void onTouchEvent();
		void onPTZEvent(String command, String angle);
	}

	// SpotCam Type
	private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType = MySpotCamGlobalVariable.SPOTCAM_TYPE.NONE;
	
	/**
	 * Time in milliseconds after a pinch ends during which double taps and scrolls are ignored, so
	 * fingers lifting from a pinch do not pan or reset the zoom.
	 */
	private static final int SCALE_STOP_TIME = 500;
	private static final float SPEED_RATIO = 1.5f;
	/**
	 * Zoom factor, kept within SCALE_RATIO_MIN..SCALE_RATIO_MAX by onScale and reset to the
	 * minimum by a double tap.
	 */
	private float mScaleFactor = 1.f;

	private float mLastTouchX;
	private float mLastTouchY;

	/**
	 * Offset of the current drag from its first touch, used on ACTION_UP to build a pan/tilt
	 * command and then reset to zero.
	 */
	private float mEvaOffsetX;
	private float mEvaOffsetY;

	/**
	 * Most negative X and Y the enlarged view may take, equal to original minus scaled size, so
	 * both are 0 at zoom 1.
	 */
	private float mDragPosXMin;
	private float mDragPosYMin;
	/**
	 * View position when the current pan began; onScroll adds the total drag offset to it, since
	 * its first event is the gesture's down event.
	 */
	private float mDragTempPosX;
	private float mDragTempPosY;

	private int mScaleWidth;
	private int mScaleHeight;
	private int mOriginalWidth;
	private int mOriginalHeight;

	private MySpotCamGlobalVariable gData;
	private RtmpSurfaceViewCallback mRtmpCallback;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;

	private int mActivePointerId = -1;

	private long mScaleEndTime;

	// Flags
	private boolean mIsSurfacedCreated = false;
	/**
	 * Set true by the constructors outside edit mode; enableRtmpSurfaceViewScaleGesture can only
	 * clear it.
	 */
	private boolean mIsGestureEnable;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG_IMAGE = 1;
	private static final int MODE_SCALE = 2;
	private static final int MODE_DRAG_EVA = 3;
	/**
	 * Set by the scale listener and onScroll, cleared by onScaleEnd and on ACTION_UP after an
	 * image drag; it decides whether onLayout records the position as the next pan start.
	 */
	private int mMode;

	private SurfaceHolder mholder;	
	/**
	 * A drag across the full view width maps to 90 degrees, and one across the full height maps to
	 * 22.5 degrees, before the +1 added on ACTION_UP.
	 */
	private static final float EVA_ANGLE_HORIZONTAL_STEP = 90.0f;
	private static final float EVA_ANGLE_VERTICAL_STEP = 22.5f;

	private static final float SCALE_RATIO_MIN = 1.0f;
	private static final float SCALE_RATIO_MAX = 2.0f;

	private float mPreDx = 0;
	private float mPreDy = 0;
	private float mNowDx = 0;
	private float mNowDy = 0;

	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	private static final int MSG_SET_URL_PATH = 1;
	private static final int MSG_RTMP_RECORD = 3;
	/**
	 * Volatile because stop() increments it on the caller's thread while the handler thread
	 * compares it.
	 */
	private volatile int mOpenGeneration = 0;
		
	private int initialisation = 0;

	/**
	 * Last non-zero stream size read from the native side.
	 */
	private int mWidth = DEFAULT_PIXEL_WIDTH;
	private int mHeight = DEFAULT_PIXEL_HEIGHT;

	/**
	 * Read on the handler thread when the open runs, so the latest setUrlPath value wins.
	 */
	String mRtmpUrlPath;

	/**
	 * Outside edit mode the application context must be a MySpotCamGlobalVariable or the cast
	 * throws; its shared scaler is reset to the minimum.
	 */
	public RtmpSurfaceView(Context context) {
		super(context);
		if (!this.isInEditMode()) {
			gData = (MySpotCamGlobalVariable) context.getApplicationContext();
			gData.setScaler(SCALE_RATIO_MIN);
			mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
			mGestureDetector = new GestureDetector(context, new MyOnGestureListener());
			mIsGestureEnable = true;
		}
		init();
	}

	public RtmpSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			gData = (MySpotCamGlobalVariable) context.getApplicationContext();
			gData.setScaler(SCALE_RATIO_MIN);
			mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
			mGestureDetector = new GestureDetector(context, new MyOnGestureListener());
			mIsGestureEnable = true;
		}
		init();
	}

	public RtmpSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode()) {
			gData = (MySpotCamGlobalVariable) context.getApplicationContext();
			gData.setScaler(SCALE_RATIO_MIN);
			mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
			mGestureDetector = new GestureDetector(context, new MyOnGestureListener());
			mIsGestureEnable = true;
		}
		init();
	}
	
	public void setRtmpSurfaceViewCallback(RtmpSurfaceViewCallback rtmpCallback) {
		mRtmpCallback = rtmpCallback;
	}

	public void removeRtmpSurfaceViewCallback() {
		mRtmpCallback = null;
	}

	public void enableRtmpSurfaceViewScaleGesture(boolean enable) {
		if (enable == false) {
			mIsGestureEnable = false;
		}
	}

	/**
	 * Needs layout params already assigned to the view. While the surface does not exist, the next
	 * onMeasure overwrites these sizes again.
	 */
	public void setOriginalSize(int width, int height) {
		DBLog.d("RtmpSurfaceView", "[setOriginalSize]");
		mOriginalWidth = width;
		mOriginalHeight = height;
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.width = mOriginalWidth;
		layoutParams.height = mOriginalHeight;
		this.setLayoutParams(layoutParams);

	}

	/**
	 * Once surfaceCreated sets mIsSurfacedCreated, onMeasure switches from the 16:9 fit to the
	 * scaled size.
	 */
	public void init() {
		if (!this.isInEditMode()) {
			DBLog.d("RtmpLiveSurfaceview", "[init] Start");
			mholder = getHolder();
			mholder.addCallback(new SurfaceHolder.Callback() {
				// do some update when changed
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					DBLog.d("RtmpSurfaceView", "[surfaceChanged]");
					DBLog.d("RtmpSurfaceView", "[surfaceChanged] format = " + format);
					DBLog.d("RtmpSurfaceView", "[surfaceChanged] width = " + width);
					DBLog.d("RtmpSurfaceView", "[surfaceChanged] height = " + height);
				}

				// do some init when created
				public void surfaceCreated(SurfaceHolder holder) {
					DBLog.d("RtmpSurfaceView", "[surfaceCreated]");
					DBLog.d("RtmpSurfaceView", "[surfaceChanged] getWidth = " + getWidth());
					DBLog.d("RtmpSurfaceView", "[surfaceChanged] getHeight = " + getHeight());
					mIsSurfacedCreated = true;
					RtmpLiveNative.attachNativeSurface(mholder.getSurface());
				}

				// do something when destroyed
				public void surfaceDestroyed(SurfaceHolder holder) {
					DBLog.d("RtmpSurfaceView", "[surfaceDestroyed]");
					// The stream is closed before the surface is detached, so the player stops
					// before it loses its target.
					RtmpLiveNative.rtmpLiveNativeClose();
					RtmpLiveNative.disattachNativeSurface(mholder.getSurface());
					mIsSurfacedCreated = false;
				}
			});
		}
	}

	/**
	 * Any earlier thread is quit, and its pending messages are dropped, before a fresh
	 * "RTMPThread" looper is started.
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
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SET_URL_PATH:
					DBLog.d("RtmpLiveSurfaceview", "[handleMessage] MSG_SET_URL_PATH");
					// Snapshot taken before the waits; if stop() runs meanwhile, the counter
					// differs and this open is skipped.
					int generation = mOpenGeneration;
					// wait until the previous stream has stopped
					while (RtmpLiveNative.isRtmpStoping()) { }
					try {
						// An interrupt during this pause, as HandlerDestroy sends, abandons the
						// open.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					if (generation != mOpenGeneration) {
						break;
					}
					RtmpLiveNative.rtmpLiveNativeOpen(mRtmpUrlPath, mSpotCamType);
					break;
				}
			}
		};
	}

	/**
	 * Must follow HandlerCreate, as both fields are used without a null check; it ends with
	 * closing the native stream.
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
		if (!this.isInEditMode()) {
			DBLog.d("RtmpSurfaceView", "[onSizeChanged]");
			DBLog.d("RtmpSurfaceView", "[onSizeChanged] w = " + w + " h = " + h);
			DBLog.d("RtmpSurfaceView", "[onSizeChanged] oldw = " + oldw + " oldh = " + oldh);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!this.isInEditMode()) {
			DBLog.d("RtmpSurfaceView", "[onLayout]");
			DBLog.d("RtmpSurfaceView", "[onLayout] getX = " + getX() + " getY = " + getY());
			DBLog.d("RtmpSurfaceView", "[onLayout] getWidth = " + getWidth() + " getHeight = " + getHeight());
			DBLog.d("RtmpSurfaceView", "[onLayout] changed = " + changed);
			DBLog.d("RtmpSurfaceView", "[onLayout] (L,T,R,B) = (" + l + "," + t + "," + r + "," + b + ")");
		}

		float x = getX();
		float y = getY();
		boolean doLayout = false;

		if (!this.isInEditMode()) {
			DBLog.d("RtmpSurfaceView", "[onLayout] mNowDx = " + mNowDx + " mNowDy = " + mNowDy);
			DBLog.d("RtmpSurfaceView", "[onLayout] mPreDx = " + mPreDx + " mPreDy = " + mPreDy);
		}

		// keep the scaled view inside the drag bounds
		if (x > 0) {
			x = 0;
			doLayout = true;
		}
		if (y > 0) {
			y = 0;
			doLayout = true;
		}
		if (x < mDragPosXMin) {
			x = mDragPosXMin;
			doLayout = true;
		}

		if (y < mDragPosYMin) {
			y = mDragPosYMin;
			doLayout = true;
		}

		switch (mMode) {
		case MODE_NONE:
			mDragTempPosX = x;
			mDragTempPosY = y;
			break;
		case MODE_DRAG_IMAGE:
			break;
		case MODE_SCALE:
			mDragTempPosX = x;
			mDragTempPosY = y;
			break;
		default:
			break;
		}

		if (doLayout) {
			setX(x);
			setY(y);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (!mIsSurfacedCreated) {
			int width = measureDimension(DEFAULT_PIXEL_WIDTH, widthMeasureSpec);
			int height = measureDimension(DEFAULT_PIXEL_HEIGHT, heightMeasureSpec);
			if (!this.isInEditMode()) {
				DBLog.d("RtmpSurfaceView", "[onMeasure] SpecWidth = " + MeasureSpec.getSize(widthMeasureSpec)
						+ " SpecHeight = " + MeasureSpec.getSize(heightMeasureSpec));
				DBLog.d("RtmpSurfaceView", "[onMeasure] width = " + width + " height = " + height);
			}
				
			// 16:9, limited by the available height
			mOriginalWidth = width;
			// For example, a width of 1080 gives 1080*9/16 = 607 after integer division.
			mOriginalHeight = mOriginalWidth * 9 / 16;
			if (mOriginalHeight > height) {
				mOriginalHeight = height;
			}

			setMeasuredDimension(mOriginalWidth, mOriginalHeight);
		} else {
			mScaleWidth = (int) (mOriginalWidth * mScaleFactor);
			mScaleHeight = (int) (mOriginalHeight * mScaleFactor);

			// Zero or negative; at zoom 1 both are 0, so onLayout pins the view to the origin.
			mDragPosXMin = mOriginalWidth - mScaleWidth;
			mDragPosYMin = mOriginalHeight - mScaleHeight;

			if (!this.isInEditMode()) {
				DBLog.d("RtmpSurfaceView", "[onMeasure] mScaleWidth = " + mScaleWidth + " mScaleHeight = " + mScaleHeight);
				DBLog.d("RtmpSurfaceView", "[onMeasure] mDragPosXMin = " + mDragPosXMin + " mDragPosYMin = " + mDragPosYMin);
				DBLog.d("RtmpSurfaceView", "[onMeasure] getX = " + getX() + " getY = " + getY());
			}

			setMeasuredDimension(mScaleWidth, mScaleHeight);
		}

	}

	/**
	 * Returns the spec size for EXACTLY and AT_MOST, otherwise the default size.
	 */
	protected int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// The child can be as large as it wants up to the specified size.
			result = specSize;
		} else {
			// The parent has not imposed any constraint on the child.
			result = defaultSize;
		}

		return result;
	}

	/**
	 * A pinch enters MODE_SCALE, each step multiplies and clamps the factor, and requestLayout
	 * reruns onMeasure with the new size.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mMode = MODE_SCALE;
			DBLog.d("RtmpSurfaceView", "[ScaleListener][onScaleBegin]");
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			DBLog.d("RtmpSurfaceView", "[ScaleListener][onScale]");
			// For example, 1.8 * 1.3 = 2.34 is clamped to 2.0.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(SCALE_RATIO_MIN, Math.min(mScaleFactor, SCALE_RATIO_MAX));
			DBLog.d("RtmpSurfaceView", "[ScaleListener][onScale] mScaleFactor = " + mScaleFactor);
			requestLayout();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			DBLog.d("RtmpSurfaceView", "[ScaleListener][onScaleEnd]");
			// End time read by onDoubleTap and onScroll to enforce SCALE_STOP_TIME.
			mScaleEndTime = Calendar.getInstance().getTimeInMillis();
			DBLog.d("RtmpSurfaceView", "[ScaleListener][onScaleEnd] mScaleEndTime = " + mScaleEndTime);
			mMode = MODE_NONE;
		}
	}

	private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!mIsGestureEnable) {
				return false;
			}
			if (mScaleGestureDetector.isInProgress()) {
				DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onDoubleTap] Scaling...");
				return false;
			} else {
				if ((Calendar.getInstance().getTimeInMillis() - mScaleEndTime) < SCALE_STOP_TIME) {
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onDoubleTap] After Scaling...");
					return false;
				} else {
					if (mMode != MODE_DRAG_IMAGE) 
					{
						// After the reset, onMeasure sets the drag minimums to 0, so the next
						// onLayout moves the view back to 0,0.
						if (mScaleFactor != SCALE_RATIO_MIN) 
						{
							mScaleFactor = SCALE_RATIO_MIN;
							requestLayout();
						}
					}
				}
			}
			DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onDoubleTap]");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mIsGestureEnable) {
				return false;
			}

			if (mScaleGestureDetector.isInProgress()) {
				DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] Scaling...");
				return false;
			} 
			else 
			{
				if ((Calendar.getInstance().getTimeInMillis() - mScaleEndTime) < SCALE_STOP_TIME) 
				{
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] After Scaling...");
					return false;
				}
				if (mScaleFactor != SCALE_RATIO_MIN) 
				{
					mMode = MODE_DRAG_IMAGE;

					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] Drag Image");
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] e1 X = " + e1.getX() + " Y = " + e1.getY());
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] e2 X = " + e2.getX() + " Y = " + e2.getY());
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] mDragTempPosX = " + mDragTempPosX + " mDragTempPosY = " + mDragTempPosY);

					// Dividing by the factor and then multiplying by SPEED_RATIO means a 100 px
					// finger move at zoom 2 moves the view 75 px.
					mNowDx = (e2.getX() - e1.getX()) / mScaleFactor;
					mNowDy = (e2.getY() - e1.getY()) / mScaleFactor;
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] mNowDx = " + mNowDx + " mNowDy = " + mNowDy);

					float x = mDragTempPosX + mNowDx * SPEED_RATIO;
					float y = mDragTempPosY + mNowDy * SPEED_RATIO;

					if (x > 0) {
						x = 0;
					}
					if (y > 0) {
						y = 0;
					}
					if (x < mDragPosXMin) {
						x = mDragPosXMin;
					}
					if (y < mDragPosYMin) {
						y = mDragPosYMin;
					}
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] x = " + x + " y = " + y);

					// mDragTempPos is left unchanged, so each scroll event recomputes from where
					// the drag began.
					setX(x);
					setY(y);
					requestLayout();
				} else {

					mMode = MODE_DRAG_EVA;

					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] Drag Eva");
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] e1 X = " + e1.getX() + " Y = " + e1.getY());
					DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] e2 X = " + e2.getX() + " Y = " + e2.getY());

					// Overwritten on each scroll event, so it holds the total offset since the
					// gesture began.
					mEvaOffsetX = e2.getX() - e1.getX();
					mEvaOffsetY = e2.getY() - e1.getY();
				}
			}
			DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] Finish");
			return false;
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if (mRtmpCallback != null) {
			mRtmpCallback.onTouchEvent();
		}

		if (!mIsGestureEnable) {
			return true;
		}

		// The scale detector is fed first, so isInProgress is current when the gesture listener
		// checks it.
		mScaleGestureDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP: {
			DBLog.d("RtmpSurfaceView", "[onTouchEvent][ACTION_UP]");
			// Stores the final position as the start of the next pan.
			if (mMode == MODE_DRAG_IMAGE) {
				mMode = MODE_NONE;
				mDragTempPosX = getX();
				mDragTempPosY = getY();
				DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] Moving Done");
			}

			if (mMode != MODE_DRAG_EVA) {
				break;
			}

			// turn the drag distance into a PTZ command and angle
			if (mEvaOffsetX != 0 || mEvaOffsetY != 0) {
				String strCommand = "";
				String strAngle = "0";
				float angle = 1;

				if (Math.abs(mEvaOffsetX) > Math.abs(mEvaOffsetY)) {
					if (mEvaOffsetX > 0) {
						angle = Math.abs(mEvaOffsetX) / mOriginalWidth * EVA_ANGLE_HORIZONTAL_STEP + 1;
						strAngle = Integer.toString((int) Math.abs(angle));
						strCommand = "left";
					} else {
						angle = Math.abs(mEvaOffsetX) / mOriginalWidth * EVA_ANGLE_HORIZONTAL_STEP + 1;
						strAngle = Integer.toString((int) Math.abs(angle));
						strCommand = "right";
					}
				} else {
					if (mEvaOffsetY > 0) {
						angle = Math.abs(mEvaOffsetY) / mOriginalHeight * EVA_ANGLE_VERTICAL_STEP + 1;
						strAngle = Integer.toString((int) Math.abs(angle));
						strCommand = "up";
					} else {
						angle = Math.abs(mEvaOffsetY) / mOriginalHeight * EVA_ANGLE_VERTICAL_STEP + 1;
						strAngle = Integer.toString((int) Math.abs(angle));
						strCommand = "down";
					}
				}
				// Cleared so that a later up event with no scroll sends nothing.
				mEvaOffsetX = 0;
				mEvaOffsetY = 0;

				DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] strCommand = " + strCommand);
				DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] strAngle = " + strAngle);
				DBLog.d("RtmpSurfaceView", "[MyOnGestureListener][onScroll] angle = " + angle);

				if (mRtmpCallback != null) {
					mRtmpCallback.onPTZEvent(strCommand, strAngle);
				}

			}
			break;
		}
		}
		return true;
	}
	
	/**
	 * Passed to the native open when the queued message runs.
	 */
	public void setSpotCamType(MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType) {
		this.mSpotCamType = mSpotCamType;
	}

	/**
	 * Replaces any queued open with a new one; without a handler, it only stores the path.
	 */
	public void setUrlPath(String path) {
		mRtmpUrlPath = path;

		if (mHandler != null) {
			mHandler.removeMessages(MSG_SET_URL_PATH);
			mHandler.sendEmptyMessage(MSG_SET_URL_PATH);
		}
	}

	public boolean isStoping() {
		return RtmpLiveNative.isRtmpStoping();
	}

	public void resetInitXY() {
		initialisation = 1;
	}
	
	public void play() {
		RtmpLiveNative.rtmpLiveNativeStart();
	}

	/**
	 * Drops a queued open and bumps the generation, so an open already waiting on the handler
	 * thread is skipped, then closes the stream.
	 */
	public void stop() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SET_URL_PATH);
		}
		mOpenGeneration++;
		RtmpLiveNative.rtmpLiveNativeClose();
	}

	public void doRecording(String path) {

	}

	public void doSnapShot(String path) {

	}

	/**
	 * Keeps the last non-zero native width, starting at DEFAULT_PIXEL_WIDTH.
	 */
	public int getPixelWidth() {
		int width = RtmpLiveNative.getWidth();
		if (width != 0) {
			mWidth = width;
		}
		return mWidth;
	}

	public int getPixelHeight() {
		// The stream's height, as getPixelWidth reads its width. A height of 0 keeps the last value,
		// which starts at DEFAULT_PIXEL_HEIGHT.
		int height = RtmpLiveNative.getHeight();
		if (height != 0) {
			mHeight = height;
		}

		return mHeight;
	}

	/**
	 * The height is never 0 here, since only non-zero values replace the default; with the
	 * defaults, the ratio is 720/405, about 1.78.
	 */
	public float getPixelRatio() {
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
		final String recordPath = path;
		// The path is taken when this is called, and each call starts another thread.
		new Thread() {
			public void run() {
				DBLog.d("RtmpLiveSurfaceview", "recordStart run");
				RtmpLiveNative.rtmpRecordStart(recordPath);
			}
		}.start();

	}

	public void recordStop() {
		RtmpLiveNative.rtmpRecordStop();
	}
	
	/**
	 * lockCanvas returns null when there is no surface; the method then returns, and the finally
	 * block skips the unlock.
	 */
	public void clear() {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		try {
			DBLog.d("RtmpLiveSurfaceview", "clear" + canvas);

			if (canvas == null)
				return;

			synchronized (holder) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
		} finally {
			if (canvas != null) {
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * Releases the holder's current Surface object.
	 */
	public void release() {
		Surface surface = getHolder().getSurface();
		surface.release();
	}
}
