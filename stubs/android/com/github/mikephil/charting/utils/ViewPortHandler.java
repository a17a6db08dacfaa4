// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The chart's size, its content rect (the size minus the offsets) and the current zoom and drag:
 * the content is drawn scaleX times wider than the rect and shifted by transX pixels (0 or less).
 * The y direction works the same way, with transY 0 or more (0 shows the lowest values).
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX;
    private float mTransY;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
        limitTranslation();
    }

    /**
     * Multiplies the scale (never below 1) and keeps the content under pixel (x, y) where it was,
     * as far as the limits allow.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float newScaleX = Math.max(1f, mScaleX * scaleX);
        float newScaleY = Math.max(1f, mScaleY * scaleY);
        mTransX = x - mContentRect.left - (x - mContentRect.left - mTransX) * (newScaleX / mScaleX);
        mTransY = y - mContentRect.bottom + (mContentRect.bottom + mTransY - y) * (newScaleY / mScaleY);
        mScaleX = newScaleX;
        mScaleY = newScaleY;
        limitTranslation();
    }

    public void translate(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        limitTranslation();
    }

    private void limitTranslation() {
        float maxX = mContentRect.width() * (mScaleX - 1f);
        float maxY = mContentRect.height() * (mScaleY - 1f);
        mTransX = Math.min(0f, Math.max(-maxX, mTransX));
        mTransY = Math.max(0f, Math.min(maxY, mTransY));
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public boolean isFullyZoomedOutX() {
        return mScaleX <= 1f;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }
}
