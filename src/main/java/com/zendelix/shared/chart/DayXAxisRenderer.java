/*
 * Renders an MPAndroidChart x-axis with text labels, an axis line along both the top and bottom
 * content edges, grid lines, limit lines, and a sun or moon bitmap above each axis entry.
 * renderAxisLabels draws the labels for the axis position, then converts entry values to pixels
 * through the transformer and picks one icon per entry. Entries that are multiples of 24 get one
 * icon and all others get the other; setIsFirstMoon swaps which is which. setIcon must be called
 * before labels render, because the sun bitmap's size is read unconditionally. computeAxis narrows
 * the value range to the visible part when zoomed, then computes entries and label size.
 */
package com.zendelix.shared.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class DayXAxisRenderer extends XAxisRenderer {

    /**
     * Static, so one metrics buffer is shared by every instance of this renderer; getFontMetrics
     * fills it during label rendering.
     */
    private static Paint.FontMetrics mFontMetricsBuffer = new Paint.FontMetrics();
    /**
     * Holds the same XAxis passed to super, typed as XAxis so its position, entries and rotated
     * label height can be read without casts.
     */
    protected XAxis mXAxis;
    /**
     * False by default: entries divisible by 24 get the sun and the rest get the moon. True swaps
     * the two icons.
     */
    private boolean mIsFirstMoon = false;

    /**
     * Both bitmaps must be non-null before renderAxisLabels runs, which reads mIconSun's width and
     * height with no null check.
     */
    private Bitmap mIconSun;
    private Bitmap mIconMoon;

    public DayXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);

        mXAxis = xAxis;
    }

    public void setIsFirstMoon(boolean firstMoon) {
        mIsFirstMoon = firstMoon;
    }

    /**
     * Both icons are placed using the sun bitmap's width and height, so a moon bitmap of a
     * different size is still offset by the sun's dimensions.
     */
    public void setIcon(Bitmap iconSun, Bitmap iconMoon) {
        mIconSun = iconSun;
        mIconMoon = iconMoon;
    }

    /**
     * draws the x-labels and the sun / moon icon above each grid line
     *
     * @param c
     */
    @Override
    public void renderAxisLabels(Canvas c) {
        // Returning here skips the icons as well as the text, so disabling labels also hides the
        // sun and moon bitmaps.
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled())
            return;

        float yoffset = mXAxis.getYOffset();

        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());

        // Pooled anchor point, recycled at the end. x 0.5 centres each label on its entry; y 1.0
        // puts the text bottom at the given y (labels above), and y 0.0 puts the text top there
        // (labels below).
        MPPointF pointF = MPPointF.getInstance(0f, 0f);
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            pointF.x = 0.5f;
            pointF.y = 1.0f;
            drawLabels(c, mViewPortHandler.contentTop() - yoffset, pointF);

        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE) {
            pointF.x = 0.5f;
            pointF.y = 1.0f;
            // Inside the content area the baseline is pushed down by the rotated label height so
            // the text does not overlap the top edge.
            drawLabels(c, mViewPortHandler.contentTop() + yoffset + mXAxis.mLabelRotatedHeight, pointF);

        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            pointF.x = 0.5f;
            pointF.y = 0.0f;
            drawLabels(c, mViewPortHandler.contentBottom() + yoffset, pointF);

        } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE) {
            pointF.x = 0.5f;
            pointF.y = 0.0f;
            drawLabels(c, mViewPortHandler.contentBottom() - yoffset - mXAxis.mLabelRotatedHeight, pointF);

        } else { // BOTH SIDED
            pointF.x = 0.5f;
            pointF.y = 1.0f;
            // BOTH_SIDED draws the labels twice: first above the content top, then, with the
            // anchor flipped, below the content bottom.
            drawLabels(c, mViewPortHandler.contentTop() - yoffset, pointF);
            pointF.x = 0.5f;
            pointF.y = 0.0f;
            drawLabels(c, mViewPortHandler.contentBottom() + yoffset, pointF);
        }

        // Pixel positions of the current entries, computed here so the icons line up with the
        // grid line positions whether or not grid lines are drawn.
        if (mRenderGridLinesBuffer.length != mXAxis.mEntryCount * 2) {
            // This buffer is shared with renderGridLines; it is reallocated only when the entry
            // count changes.
            mRenderGridLinesBuffer = new float[mXAxis.mEntryCount * 2];
        }
        float[] lines = mRenderGridLinesBuffer;
        // Each entry fills an (x, y) pair with its value in both slots, and only the x slot is
        // used after transformation. For example, entries {0, 12, 24} become [0, 0, 12, 12, 24,
        // 24].
        for (int i = 0; i < lines.length; i += 2) {
            lines[i] = mXAxis.mEntries[i / 2];
            lines[i + 1] = mXAxis.mEntries[i / 2];
        }
        // Converts the pairs in place from chart values to pixel coordinates.
        mTrans.pointValuesToPixel(lines);
        float space;

        mAxisLabelPaint.getFontMetrics(mFontMetricsBuffer);
        space = mFontMetricsBuffer.ascent;

        Paint.Align align = mAxisLabelPaint.getTextAlign();
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);

        // Each icon is centred on its entry's pixel x and sits with its bottom edge yoffset above
        // the content top. For example, a 20×20 sun, an entry at x=100, contentTop 50 and yoffset
        // 5 give a draw origin of (90, 25).
        float Offset_w = mIconSun.getWidth();
        float Offset_h = mIconSun.getHeight();

        for (int i = 0; i < lines.length; i += 2) {
            if (mIsFirstMoon) {
                // The remainder test runs on the float entry value, so 0, 24 and 48 match, while
                // 12 or 24.5 do not.
                if (mXAxis.mEntries[i / 2] % 24 == 0) {
                    c.drawBitmap(mIconMoon, lines[i] - Offset_w / 2, mViewPortHandler.contentTop() - yoffset - Offset_h, mAxisLabelPaint);
                } else {
                    c.drawBitmap(mIconSun, lines[i] - Offset_w / 2, mViewPortHandler.contentTop() - yoffset - Offset_h, mAxisLabelPaint);
                }
            } else {
                if (mXAxis.mEntries[i / 2] % 24 == 0) {
                    c.drawBitmap(mIconSun, lines[i] - Offset_w / 2, mViewPortHandler.contentTop() - yoffset - Offset_h, mAxisLabelPaint);
                } else {
                    c.drawBitmap(mIconMoon, lines[i] - Offset_w / 2, mViewPortHandler.contentTop() - yoffset - Offset_h, mAxisLabelPaint);
                }
            }
        }
        MPPointF.recycleInstance(pointF);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        // Draws both the top and bottom content edges, whatever axis position is set.
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled())
            return;

        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());

        c.drawLine(mViewPortHandler.contentLeft(),
                mViewPortHandler.contentTop(), mViewPortHandler.contentRight(),
                mViewPortHandler.contentTop(), mAxisLinePaint);
        c.drawLine(mViewPortHandler.contentLeft(),
                mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(),
                mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /**
     * Draws the grid lines belonging to the axis.
     */
    @Override
    public void renderGridLines(Canvas c) {

        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled())
            return;

        // Saving first lets restoreToCount at the end undo the clip, so lines beyond the grid
        // clipping rect are cut off without affecting later drawing.
        int clipRestoreCount = c.save();
        c.clipRect(getGridClippingRect());

        // Resizes the buffer that renderAxisLabels also uses, and only when the entry count
        // differs.
        if (mRenderGridLinesBuffer.length != mAxis.mEntryCount * 2) {
            mRenderGridLinesBuffer = new float[mXAxis.mEntryCount * 2];
        }
        float[] positions = mRenderGridLinesBuffer;

        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = mXAxis.mEntries[i / 2];
            positions[i + 1] = mXAxis.mEntries[i / 2];
        }

        mTrans.pointValuesToPixel(positions);

        setupGridPaint();

        Path gridLinePath = mRenderGridLinesPath;
        // The path object is reused across frames, so it is cleared before any lines are added.
        gridLinePath.reset();

        for (int i = 0; i < positions.length; i += 2) {

            // Only the pixel x of each pair locates the vertical line; the y slot is passed along
            // as well.
            drawGridLine(c, positions[i], positions[i + 1], gridLinePath);
        }

        c.restoreToCount(clipRestoreCount);
    }

    /**
     * Draws the LimitLines associated with this axis to the screen.
     */
    @Override
    public void renderLimitLines(Canvas c) {

        List<LimitLine> limitLines = mXAxis.getLimitLines();

        // A null or empty list draws nothing.
        if (limitLines == null || limitLines.size() <= 0)
            return;

        float[] position = mRenderLimitLinesBuffer;
        position[0] = 0;
        position[1] = 0;


        for (int i = 0; i < limitLines.size(); i++) {

            LimitLine l = limitLines.get(i);

            if (!l.isEnabled())
                continue;

            // Each enabled limit line gets its own save, clip and restore, so one line's clip
            // never carries over to the next.
            int clipRestoreCount = c.save();
            mLimitLineClippingRect.set(mViewPortHandler.getContentRect());
            // A negative inset widens the clip by the line width on both sides, so a line sitting
            // exactly on the content edge is not cut in half.
            mLimitLineClippingRect.inset(-l.getLineWidth(), 0.f);
            c.clipRect(mLimitLineClippingRect);

            // Only the limit's x value matters; y is zeroed before being transformed to pixels.
            position[0] = l.getLimit();
            position[1] = 0.f;

            mTrans.pointValuesToPixel(position);

            renderLimitLineLine(c, l, position);
            // The label is offset 2 pixels plus the limit line's own y offset.
            renderLimitLineLabel(c, l, position, 2.f + l.getYOffset());

            c.restoreToCount(clipRestoreCount);
        }
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);

        // Recomputing the size after the entries are rebuilt keeps label width and height in step
        // with the new labels.
        computeSize();
    }

    @Override
    public void computeAxis(float xValMin, float xValMax, boolean inverted) {
        // calculate the starting and entry point of the x-labels (depending on
        // zoom / contentrect bounds)
        if (mViewPortHandler.contentWidth() > 10 && !mViewPortHandler.isFullyZoomedOutX()) {

            // When the content is wider than 10 pixels and zoomed in, the visible x range is read
            // back from the left and right content edges.
            MPPointD p1 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD p2 = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentTop());

            // With an inverted axis the right edge maps to the smaller value, so the two ends
            // swap.
            if (inverted) {

                xValMin = (float) p2.x;
                xValMax = (float) p1.x;
            } else {

                xValMin = (float) p1.x;
                xValMax = (float) p2.x;
            }

            // The points come from a pool and are returned once their x values have been copied.
            MPPointD.recycleInstance(p1);
            MPPointD.recycleInstance(p2);
        }

        // When the chart is not zoomed or the content is too narrow, the caller's range is used
        // unchanged.
        computeAxisValues(xValMin, xValMax);
    }
}
