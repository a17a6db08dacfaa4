// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps values to pixels for one y axis: x from [xMin, xMin + xRange] and y from
 * [yMin, yMin + yRange] onto the content rect, widened by the zoom and shifted by the drag.
 */
public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void setValueRange(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange;
        mYMin = yMin;
        mYRange = yRange;
    }

    /** Converts (x, y) value pairs to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        float w = r.width() * mViewPortHandler.getScaleX();
        float h = r.height() * mViewPortHandler.getScaleY();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + mViewPortHandler.getTransX() + (pts[i] - mXMin) / mXRange * w;
            pts[i + 1] = r.bottom + mViewPortHandler.getTransY() - (pts[i + 1] - mYMin) / mYRange * h;
        }
    }

    /** The values shown at pixel (x, y). */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        RectF r = mViewPortHandler.getContentRect();
        float w = r.width() * mViewPortHandler.getScaleX();
        float h = r.height() * mViewPortHandler.getScaleY();
        double xVal = mXMin + (x - r.left - mViewPortHandler.getTransX()) / w * mXRange;
        double yVal = mYMin + (r.bottom + mViewPortHandler.getTransY() - y) / h * mYRange;
        return MPPointD.getInstance(xVal, yVal);
    }
}
