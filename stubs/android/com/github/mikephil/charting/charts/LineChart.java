// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A line chart view. It keeps the data it is given, maps values to pixels through the view port
 * (content rect = view size minus offsets, x range from the data or the x axis, y range per axis)
 * and draws the grid, axis lines, each data set as a polyline in its colour, limit lines and
 * labels. All data sets use the left axis. One-finger drags move the content and are reported to
 * the gesture listener; there is no pinch zoom, fling or highlight drawing.
 */
public class LineChart extends View {

    private LineData mData;
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis;
    private final YAxis mAxisLeft;
    private final YAxis mAxisRight;
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer;
    private final YAxisRenderer mAxisRendererLeft;
    private final YAxisRenderer mAxisRendererRight;
    private final Description mDescription;
    private final Legend mLegend;
    private OnChartGestureListener mGestureListener;
    private Highlight[] mIndicesToHighlight;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    // Kept only: this stand-in has no pinch zoom and no fling.
    private boolean mScaleEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private boolean mDrawGridBackground;
    private float mExtraTopOffset;
    private float mExtraBottomOffset;
    private final float mMinOffset;
    /** The x value moveViewToX last put at the content's left edge; NaN after a drag or zoom. */
    private float mViewLeftX = Float.NaN;

    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mMeasurePaint = new Paint();

    private final int mTouchSlop;
    private ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;
    private float mTouchStartX, mTouchStartY, mTouchStartTransX, mTouchStartTransY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mDescription = new Description();
        mLegend = new Legend();
        // Five dp here, while the library's chart defaults to a minimum offset of 15 dp, so the
        // content sits closer to the view's edges than it would there.
        mMinOffset = Utils.convertDpToPixel(5f);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeJoin(Paint.Join.ROUND);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(LineData data) {
        mData = data;
        prepare();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        // Only stored: a released drag never coasts on here, while in the library this flag makes
        // the content keep moving and slow down after the finger lifts.
        mDragDecelerationEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** In dp. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = Utils.convertDpToPixel(offset);
        prepare();
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
        prepare();
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /** Multiplies the zoom by scaleX and scaleY, keeping the content under pixel (x, y) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewLeftX = Float.NaN;
        mViewPortHandler.zoom(scaleX, scaleY, x, y);
        invalidate();
    }

    /** Scrolls so that x value xValue is at the content's left edge (applied once there is data). */
    public void moveViewToX(float xValue) {
        // The value is kept, and every prepare(), which each onDraw runs, sets it at the left edge
        // again until a drag or zoom clears it; the library moves the view once and does not
        // reapply it.
        mViewLeftX = xValue;
        prepare();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        prepare();
    }

    /** Recomputes the axis ranges, the y labels, the offsets and the scroll position. */
    private void prepare() {
        if (mData != null) {
            mXAxis.calculate(mData.getXMin(), mData.getXMax());
            mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
            mAxisRight.calculate(mData.getYMin(), mData.getYMax());
            mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, false);
            mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, false);
            mLeftAxisTransformer.setValueRange(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                    mAxisLeft.mAxisMinimum, mAxisLeft.mAxisRange);
            mRightAxisTransformer.setValueRange(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                    mAxisRight.mAxisMinimum, mAxisRight.mAxisRange);
        }
        calculateOffsets();
        if (mData != null && !Float.isNaN(mViewLeftX)) {
            float transX = -(mViewLeftX - mXAxis.mAxisMinimum) / mXAxis.mAxisRange
                    * mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
            mViewPortHandler.translate(transX, mViewPortHandler.getTransY());
        }
    }

    private void calculateOffsets() {
        float left = mMinOffset + mAxisRendererLeft.getRequiredWidth();
        float right = mMinOffset + mAxisRendererRight.getRequiredWidth();
        float top = mMinOffset + mExtraTopOffset;
        float bottom = mMinOffset + mExtraBottomOffset;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mMeasurePaint.setTypeface(mXAxis.getTypeface());
            mMeasurePaint.setTextSize(mXAxis.getTextSize());
            Paint.FontMetrics fm = mMeasurePaint.getFontMetrics();
            float labelHeight = fm.descent - fm.ascent + mXAxis.getYOffset();
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED)
                bottom += labelHeight;
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED)
                top += labelHeight;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null)
            return;
        prepare();
        if (mDrawGridBackground)
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);

        // Grid lines come before labels: the x renderer may place label decorations on them.
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        // Only lines and circles are drawn: no value text is drawn beside the points, while the
        // library draws value labels for data sets, which have them on by default.
        drawData(canvas);
        mXAxisRenderer.renderLimitLines(canvas);
        mAxisRendererLeft.renderLimitLines(canvas);
        mAxisRendererRight.renderLimitLines(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
    }

    private void drawData(Canvas c) {
        int restoreCount = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            float[] pts = new float[entries.size() * 2];
            for (int i = 0; i < entries.size(); i++) {
                pts[i * 2] = entries.get(i).getX();
                pts[i * 2 + 1] = entries.get(i).getY();
            }
            mLeftAxisTransformer.pointValuesToPixel(pts);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            Path path = new Path();
            for (int i = 0; i < pts.length; i += 2) {
                if (i == 0)
                    path.moveTo(pts[i], pts[i + 1]);
                else
                    path.lineTo(pts[i], pts[i + 1]);
            }
            c.drawPath(path, mRenderPaint);
            if (set.isDrawCirclesEnabled()) {
                for (int i = 0; i < pts.length; i += 2) {
                    // The radius is twice the line's stroke width and the colour is the line's,
                    // unlike the library, where a set has its own circle radius and circle
                    // colours.
                    c.drawCircle(pts[i], pts[i + 1], mRenderPaint.getStrokeWidth() * 2f, mRenderPaint);
                }
            }
        }
        c.restoreToCount(restoreCount);
    }

    /**
     * A press starts a gesture; moving past the touch slop (with drag enabled) makes it a drag
     * that shifts the content and reports the distance from the press; a release without a drag
     * is a single tap. Touch works whether or not the view is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return false;
        OnChartGestureListener l = mGestureListener;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mTouchStartTransX = mViewPortHandler.getTransX();
                mTouchStartTransY = mViewPortHandler.getTransY();
                mLastGesture = ChartTouchListener.ChartGesture.NONE;
                if (l != null)
                    l.onChartGestureStart(event, mLastGesture);
                break;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - mTouchStartX;
                float dY = event.getY() - mTouchStartY;
                if (mLastGesture == ChartTouchListener.ChartGesture.NONE && mDragEnabled
                        && Math.hypot(dX, dY) > mTouchSlop) {
                    mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mLastGesture == ChartTouchListener.ChartGesture.DRAG) {
                    mViewLeftX = Float.NaN;
                    mViewPortHandler.translate(mTouchStartTransX + dX, mTouchStartTransY + dY);
                    invalidate();
                    if (l != null)
                        l.onChartTranslate(event, dX, dY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mLastGesture == ChartTouchListener.ChartGesture.NONE) {
                    mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                    if (l != null)
                        l.onChartSingleTapped(event);
                }
                if (l != null)
                    l.onChartGestureEnd(event, mLastGesture);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (l != null)
                    l.onChartGestureEnd(event, mLastGesture);
                break;
        }
        return true;
    }
}
