/*
 * Wraps the widget_rtmp_integrated layout and forwards calls to its RtmpSurfaceView and
 * RtmpStatusTextView. Stream control and state queries go to the surface view; status text and its
 * touch callback go to the status view. onMeasure fixes a 16:9 box within the offered space and
 * passes it down as EXACTLY, so both children measure against the same size. initial forwards to
 * HandlerCreate. release drops both callbacks before HandlerDestroy.
 */
package com.zendelix.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class RtmpView extends RelativeLayout {
    private static final int DEFAULT_PIXEL_WIDTH = 720;
    private static final int DEFAULT_PIXEL_HEIGHT = 405;

    private static String TAG = "RtmpView";

    private SurfaceHolder mRtmpHolder;
    private RtmpSurfaceView mRtmpSurfaceView;
    private RtmpStatusTextView mRtmpStatusTextView;

    private int mOriginalWidth;
    private int mOriginalHeight;
    /**
     * While false, each onMeasure recomputes the box. When true, the last computed mOriginalWidth
     * and mOriginalHeight are reused unchanged.
     */
    private boolean mIsSurfacedCreated = false;

    public RtmpView(Context context) {
        super(context);
        init();
    }

    public RtmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RtmpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflation runs before the edit-mode check so the preview shows the layout. The casts and
        // lookups are skipped there, and the fields stay null.
        inflate(getContext(), R.layout.widget_rtmp_integrated, this);
        if(isInEditMode()) return;

        mRtmpSurfaceView = (RtmpSurfaceView) findViewById(R.id.surfaceview_rtmp);
        mRtmpStatusTextView = (RtmpStatusTextView) findViewById(R.id.view_status);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (!mIsSurfacedCreated) {
            int width = measureDimension(DEFAULT_PIXEL_WIDTH, widthMeasureSpec);
            int height = measureDimension(DEFAULT_PIXEL_HEIGHT, heightMeasureSpec);

            if(!isInEditMode()) {
                DBLog.d(TAG, "[onMeasure] SpecWidth = " + MeasureSpec.getSize(widthMeasureSpec) + " SpecHeight = " + MeasureSpec.getSize(heightMeasureSpec));
                DBLog.d(TAG, "[onMeasure] width = " + width + " height = " + height);
            }
            mOriginalWidth = width;
            // Same 16:9 rule as the status view: a width of 720 gives 405, clipped to the measured
            // height when that is smaller.
            mOriginalHeight = (int) (((double) mOriginalWidth / 16) * 9);

            if (mOriginalHeight > height) {
                mOriginalHeight = height;
            }
        }

        if(!isInEditMode()) DBLog.d(TAG, "[onMeasure] mOriginalWidth = " + mOriginalWidth + " mOriginalHeight = " + mOriginalHeight);

        // Forcing EXACTLY specs makes the RelativeLayout lay out its children in the computed box
        // rather than the parent's original specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mOriginalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mOriginalHeight, MeasureSpec.EXACTLY));
    }

    protected int measureDimension(int defaultSize, int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST takes the full offered size as well; only UNSPECIFIED uses the 720x405 defaults.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            //We were told how big to be
            result = specSize;
        } else {
            result = defaultSize;
        }

        return result;
    }

    public void initial() {
        mRtmpSurfaceView.HandlerCreate();
    }

    public void release() {
        // Both callbacks are removed before the handler is destroyed, so neither child calls back
        // into the listeners during teardown.
        mRtmpSurfaceView.removeRtmpSurfaceViewCallback();
        mRtmpStatusTextView.removeRtmpStatusTextCallback();
        mRtmpSurfaceView.HandlerDestroy();
    }

    public void setRtmpSurfaceViewCallback(RtmpSurfaceView.RtmpSurfaceViewCallback rtmpSurfaceViewCallback) {
        mRtmpSurfaceView.setRtmpSurfaceViewCallback(rtmpSurfaceViewCallback);
    }

    public void setRtmpStatusTextViewCallback(RtmpStatusTextView.RtmpStatusTextCallback statusTextCallback) {
        mRtmpStatusTextView.setRtmpStatusTextCallback(statusTextCallback);
    }

    public void setSpotCamType(MySpotCamGlobalVariable.SPOTCAM_TYPE spotCamType) {
        mRtmpSurfaceView.setSpotCamType(spotCamType);
    }

    public void setStatus(int flag) {
        mRtmpStatusTextView.setStatus(flag);
    }

    public void enableRtmpSurfaceViewScaleGesture(boolean b) {
        mRtmpSurfaceView.enableRtmpSurfaceViewScaleGesture(b);
    }

    public String getRtmpTime() {
        return mRtmpSurfaceView.getTime();
    }

    public boolean getRtmpIsConnected() {
        return mRtmpSurfaceView.isConnected();
    }

    public boolean getRtmpIsGotPicture() {
        return mRtmpSurfaceView.isGotPicture();
    }

    public boolean getIsRtmpStopping() {
        return mRtmpSurfaceView.isStoping();
    }

    public void startRtmp(String urlPath) {
        // Only the URL is handed over through setUrlPath; this class does nothing else to start
        // the stream.
        mRtmpSurfaceView.setUrlPath(urlPath);
    }

    public void stopRtmp() {
        mRtmpSurfaceView.stop();
    }
}
