/*
 * Holds the picker's text colors, fill colors and two circular background drawables, with no
 * setters. DayScrollPicker builds it once from XML attributes and passes it through the adapter to
 * every view holder. The drawables already carry the base and selected fill colors, and holders
 * copy them rather than using these instances directly.
 */
package com.zendelix.shared.widget.dayscrollpicker;

import android.graphics.drawable.Drawable;

public class DayScrollPickerStyle {

    /**
     * These fill colors are already applied to the drawables and are kept here for holders to
     * read.
     */
    private int mSelectedColor;
    private int mBaseColor;
    private int mSelectedTextColor;
    private int mBaseTextColor;
    private int mDisabledTextColor;
    private Drawable mBackground;
    private Drawable mSelectedBackground;

    public DayScrollPickerStyle(int mSelectedColor, int mBaseColor, int mSelectedTextColor, int mBaseTextColor, int mDisabledTextColor, Drawable mBackground, Drawable mSelectedBackground) {
        this.mSelectedColor = mSelectedColor;
        this.mBaseColor = mBaseColor;
        this.mSelectedTextColor = mSelectedTextColor;
        this.mBaseTextColor = mBaseTextColor;
        this.mBackground = mBackground;
        this.mSelectedBackground = mSelectedBackground;
        this.mDisabledTextColor = mDisabledTextColor;
    }

    public int getDisabledTextColor() {
        return mDisabledTextColor;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public int getBaseColor() {
        return mBaseColor;
    }

    public int getSelectedTextColor() {
        return mSelectedTextColor;
    }

    public int getBaseTextColor() {
        return mBaseTextColor;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public Drawable getSelectedBackground() {
        return mSelectedBackground;
    }
}
