// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a y axis: labels beside the content, horizontal grid and limit lines, and the axis line. */
public class YAxisRenderer extends AxisRenderer {

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
    }

    private boolean isLeft() {
        return ((YAxis) mAxis).getAxisDependency() == YAxis.AxisDependency.LEFT;
    }

    /** The pixel y of each value in mEntries. */
    private float[] entryPixelsY() {
        float[] positions = new float[mAxis.mEntryCount * 2];
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            positions[i * 2 + 1] = mAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);
        float[] ys = new float[mAxis.mEntryCount];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = positions[i * 2 + 1];
        }
        return ys;
    }

    /** The width the labels need beside the content, 0 when they are not drawn. */
    public float getRequiredWidth() {
        if (!mAxis.isEnabled() || !mAxis.isDrawLabelsEnabled())
            return 0f;
        setupLabelPaint();
        float width = 0f;
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            String label = mAxis.getValueFormatter().getAxisLabel(mAxis.mEntries[i], mAxis);
            width = Math.max(width, mAxisLabelPaint.measureText(label));
        }
        return width + mAxis.getYOffset();
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mAxis.isEnabled() || !mAxis.isDrawLabelsEnabled())
            return;
        setupLabelPaint();
        float[] ys = entryPixelsY();
        // Labels always go outside the content here; MPAndroidChart's inside-chart label position
        // is not handled.
        MPPointF anchor = MPPointF.getInstance(isLeft() ? 1f : 0f, 0.5f);
        float x = isLeft() ? mViewPortHandler.contentLeft() - mAxis.getYOffset()
                : mViewPortHandler.contentRight() + mAxis.getYOffset();
        for (int i = 0; i < ys.length; i++) {
            if (ys[i] < mViewPortHandler.contentTop() - 1f || ys[i] > mViewPortHandler.contentBottom() + 1f)
                continue;
            drawLabel(c, mAxis.getValueFormatter().getAxisLabel(mAxis.mEntries[i], mAxis), x, ys[i], anchor);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mAxis.isDrawGridLinesEnabled() || !mAxis.isEnabled())
            return;
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(mAxis.getGridLineWidth());
        int restoreCount = c.save();
        // The clip here is the bare content rect, so lines on its top or bottom edge are cut in
        // half; MPAndroidChart widens it by the grid line width and can also draw a zero line.
        c.clipRect(mViewPortHandler.getContentRect());
        for (float y : entryPixelsY()) {
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
        }
        c.restoreToCount(restoreCount);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mAxis.isDrawAxisLineEnabled() || !mAxis.isEnabled())
            return;
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mAxis.getAxisLineDashPathEffect());
        float x = isLeft() ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    @Override
    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mAxis.getLimitLines()) {
            if (!l.isEnabled())
                continue;
            float[] position = {0f, l.getLimit()};
            mTrans.pointValuesToPixel(position);
            int restoreCount = c.save();
            c.clipRect(mViewPortHandler.getContentRect());
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            c.drawLine(mViewPortHandler.contentLeft(), position[1], mViewPortHandler.contentRight(), position[1], mLimitLinePaint);
            String label = l.getLabel();
            if (label != null && !label.isEmpty()) {
                mAxisLabelPaint.setTypeface(l.getTypeface());
                mAxisLabelPaint.setTextSize(l.getTextSize());
                // Limit line labels take the line color here, where MPAndroidChart uses the limit
                // line's text color.
                mAxisLabelPaint.setColor(l.getLineColor());
                drawLabel(c, label, mViewPortHandler.contentRight() - l.getYOffset(), position[1] - l.getYOffset(),
                        MPPointF.getInstance(1f, 1f));
            }
            c.restoreToCount(restoreCount);
        }
    }
}
