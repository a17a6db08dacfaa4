// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the x axis: labels under/over the content, vertical grid lines, the axis line and vertical
 * limit lines. renderGridLines leaves the grid lines' pixel positions in mRenderGridLinesBuffer.
 */
public class XAxisRenderer extends AxisRenderer {

    protected float[] mRenderGridLinesBuffer = new float[0];
    protected Path mRenderGridLinesPath = new Path();
    protected float[] mRenderLimitLinesBuffer = new float[2];
    protected RectF mLimitLineClippingRect = new RectF();
    protected RectF mGridClippingRect = new RectF();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
    }

    /** Labels are computed for the x values visible between the content edges. */
    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        // Unlike MPAndroidChart, which reads the visible x range from the content edges only when
        // the content is wider than 10 px and the chart is zoomed in on x, this stub does so
        // whenever the content has any width, zoomed out or not.
        if (mViewPortHandler.contentWidth() > 0f) {
            MPPointD left = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD right = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentTop());
            min = (float) (inverted ? right.x : left.x);
            max = (float) (inverted ? left.x : right.x);
        }
        computeAxisValues(min, max);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    /** Measures the label height into mLabelRotatedHeight. */
    protected void computeSize() {
        // Only mLabelRotatedHeight is set here, from the font's height alone; MPAndroidChart also
        // measures the longest label's width and height and applies the label rotation angle.
        setupLabelPaint();
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        ((XAxis) mAxis).mLabelRotatedHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        XAxis xAxis = (XAxis) mAxis;
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled())
            return;
        setupLabelPaint();
        float yOffset = xAxis.getYOffset();
        XAxis.XAxisPosition position = xAxis.getPosition();
        MPPointF anchor = MPPointF.getInstance(0.5f, 0f);
        if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
            anchor.y = 1f;
            drawLabels(c, mViewPortHandler.contentTop() - yOffset, anchor);
        }
        if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
            anchor.y = 0f;
            drawLabels(c, mViewPortHandler.contentBottom() + yOffset, anchor);
        }
        if (position == XAxis.XAxisPosition.TOP_INSIDE) {
            anchor.y = 0f;
            drawLabels(c, mViewPortHandler.contentTop() + yOffset, anchor);
        }
        if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
            anchor.y = 1f;
            drawLabels(c, mViewPortHandler.contentBottom() - yOffset, anchor);
        }
    }

    /** Draws the label of each value in mEntries that lies within the content width, at height pos. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] positions = new float[mAxis.mEntryCount * 2];
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            positions[i * 2] = mAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float x = positions[i * 2];
            if (x < mViewPortHandler.contentLeft() - 1f || x > mViewPortHandler.contentRight() + 1f)
                continue;
            drawLabel(c, mAxis.getValueFormatter().getAxisLabel(mAxis.mEntries[i], mAxis), x, pos, anchor);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mAxis.isDrawGridLinesEnabled() || !mAxis.isEnabled())
            return;
        int restoreCount = c.save();
        c.clipRect(getGridClippingRect());
        if (mRenderGridLinesBuffer.length != mAxis.mEntryCount * 2) {
            mRenderGridLinesBuffer = new float[mAxis.mEntryCount * 2];
        }
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            mRenderGridLinesBuffer[i * 2] = mAxis.mEntries[i];
            mRenderGridLinesBuffer[i * 2 + 1] = mAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(mRenderGridLinesBuffer);
        setupGridPaint();
        for (int i = 0; i < mRenderGridLinesBuffer.length; i += 2) {
            drawGridLine(c, mRenderGridLinesBuffer[i], mRenderGridLinesBuffer[i + 1], mRenderGridLinesPath);
        }
        c.restoreToCount(restoreCount);
    }

    /** The content rect, widened by the grid line width so lines on the edges are drawn whole. */
    public RectF getGridClippingRect() {
        mGridClippingRect.set(mViewPortHandler.getContentRect());
        mGridClippingRect.inset(-mAxis.getGridLineWidth(), 0f);
        return mGridClippingRect;
    }

    protected void setupGridPaint() {
        // Unlike MPAndroidChart's setupGridPaint, this stub does not apply the grid dash path
        // effect.
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(mAxis.getGridLineWidth());
    }

    /** Draws a vertical grid line at pixel x over the content height. */
    protected void drawGridLine(Canvas c, float x, float y, Path gridLinePath) {
        gridLinePath.moveTo(x, mViewPortHandler.contentBottom());
        gridLinePath.lineTo(x, mViewPortHandler.contentTop());
        c.drawPath(gridLinePath, mGridPaint);
        gridLinePath.reset();
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mAxis.isDrawAxisLineEnabled() || !mAxis.isEnabled())
            return;
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mAxis.getAxisLineDashPathEffect());
        XAxis.XAxisPosition position = ((XAxis) mAxis).getPosition();
        if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE
                || position == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTTOM_INSIDE
                || position == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    @Override
    public void renderLimitLines(Canvas c) {
        List<LimitLine> limitLines = mAxis.getLimitLines();
        for (LimitLine l : limitLines) {
            if (!l.isEnabled())
                continue;
            int restoreCount = c.save();
            mLimitLineClippingRect.set(mViewPortHandler.getContentRect());
            mLimitLineClippingRect.inset(-l.getLineWidth(), 0f);
            c.clipRect(mLimitLineClippingRect);
            mRenderLimitLinesBuffer[0] = l.getLimit();
            mRenderLimitLinesBuffer[1] = 0f;
            mTrans.pointValuesToPixel(mRenderLimitLinesBuffer);
            renderLimitLineLine(c, l, mRenderLimitLinesBuffer);
            // MPAndroidChart passes 2 plus the limit line's y offset here; this stub passes the y
            // offset alone.
            renderLimitLineLabel(c, l, mRenderLimitLinesBuffer, l.getYOffset());
            c.restoreToCount(restoreCount);
        }
    }

    /** Draws a vertical line at pixel position[0] over the content height. */
    protected void renderLimitLineLine(Canvas c, LimitLine limitLine, float[] position) {
        mLimitLinePaint.setColor(limitLine.getLineColor());
        mLimitLinePaint.setStrokeWidth(limitLine.getLineWidth());
        c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
    }

    /** Draws the label right of the line, yOffset below the content top. */
    protected void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {
        String label = limitLine.getLabel();
        if (label == null || label.isEmpty())
            return;
        mAxisLabelPaint.setTypeface(limitLine.getTypeface());
        mAxisLabelPaint.setTextSize(limitLine.getTextSize());
        // Here the label takes the line color and always sits right of the line near the top;
        // MPAndroidChart uses the limit line's text color, text style, label position and x
        // offset.
        mAxisLabelPaint.setColor(limitLine.getLineColor());
        MPPointF anchor = MPPointF.getInstance(0f, 0f);
        drawLabel(c, label, position[0] + limitLine.getLineWidth() + yOffset, mViewPortHandler.contentTop() + yOffset, anchor);
    }
}
