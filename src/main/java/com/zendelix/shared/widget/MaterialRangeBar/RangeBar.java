/*
 * Keeps the two thumbs as tick indices and turns them into pixels only when drawing or
 * hit-testing, with indexToX and xToIndex as the two directions of that mapping. A touch picks the
 * nearer thumb. dragTo then clamps the finger's x between the bar's end and the other thumb and
 * stores that pixel in mPressedX, so the thumb follows the finger. It also snaps the index to the
 * nearest tick. onDraw reads the same state through thumbX, so a released thumb lands on its tick.
 * Pin text comes from the text listener or the tick value, then passes through the formatter.
 */
package com.zendelix.shared.widget.MaterialRangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar of ticks from tickStart to tickEnd, one every tickInterval, with two thumbs that sit on
 * ticks. The left thumb is at or before the right one. Each thumb carries a pin that shows its
 * value, through the text listener and the formatter. Normally the part between the thumbs is
 * the selected range; in reversed mode the two outer parts are.
 *
 * Dragging a thumb reports the change to the OnRangeBarChangeListener; the set/move methods do
 * not.
 */
public class RangeBar extends View {

    private static final int BAR_COLOR = Color.rgb(204, 204, 204);
    private static final int TICK_COLOR = Color.rgb(153, 153, 153);
    private static final int DEFAULT_COLOR = Color.rgb(79, 199, 221);

    /**
     * The defaults give ticks 0 to 5 at step 1, six in all. mTickCount must match the three tick
     * fields, and updateTickCount restores that after every setter.
     */
    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mTickCount = 6;

    /**
     * Indices into the ticks, from 0 to mTickCount - 1; the defaults put the thumbs at both ends.
     */
    private int mLeftIndex = 0;
    private int mRightIndex = 5;

    private boolean mDrawTicks = true;
    private boolean mTemporaryPins = true;
    private boolean mIsReversed = false;

    private int mConnectingLineColor = DEFAULT_COLOR;
    private int mSelectorColor = DEFAULT_COLOR;

    private IRangeBarFormatter mFormatter;
    private OnRangeBarTextListener mPinTextListener;
    private OnRangeBarChangeListener mListener;

    /** The thumb being dragged: 0 none, 1 left, 2 right, and where it is now. */
    private int mPressedThumb = 0;
    /**
     * Pixel x of the dragged thumb, already clamped by dragTo; thumbX reads it only for the thumb
     * named in mPressedThumb.
     */
    private float mPressedX;

    /**
     * Sizes in pixels, fixed once in the constructor from dp values, so they do not follow later
     * density changes.
     */
    private final float mBarWeight;
    private final float mConnectingLineWeight;
    private final float mThumbRadius;
    private final float mPinHeight;
    private final float mPinPadding;
    private final float mDefaultHeight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public interface OnRangeBarTextListener {
        String getPinValue(RangeBar rangeBar, int tickIndex);
    }

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarWeight = dp(2);
        mConnectingLineWeight = dp(4);
        mThumbRadius = dp(8);
        mPinHeight = dp(24);
        mPinPadding = dp(6);
        mDefaultHeight = dp(72);
        // Pin text is centred on the x passed to drawText and sized in sp, so it follows the
        // user's font-size setting.
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public void setConnectingLineColor(int color) {
        mConnectingLineColor = color;
        invalidate();
    }

    public void setSelectorColor(int color) {
        mSelectorColor = color;
        invalidate();
    }

    public void setDrawTicks(boolean drawTicks) {
        mDrawTicks = drawTicks;
        invalidate();
    }

    /** With temporary pins a pin shows only while its thumb is dragged; otherwise always. */
    public void setTemporaryPins(boolean temporaryPins) {
        mTemporaryPins = temporaryPins;
        invalidate();
    }

    public void setTickStart(float tickStart) {
        mTickStart = tickStart;
        updateTickCount();
    }

    public void setTickEnd(float tickEnd) {
        mTickEnd = tickEnd;
        updateTickCount();
    }

    public void setTickInterval(float tickInterval) {
        mTickInterval = tickInterval;
        updateTickCount();
    }

    /** A new number of ticks puts the thumbs back at the two ends. */
    private void updateTickCount() {
        // The count is truncated, so an end off the interval is dropped: start 0, end 10 and
        // interval 3 give 3 + 1 = 4 ticks, at 0, 3, 6 and 9. An end below the start gives at least
        // one tick.
        int count = (int) ((mTickEnd - mTickStart) / mTickInterval) + 1;
        if (count < 1) {
            count = 1;
        }
        // When the count stays the same, the thumbs keep their indices, so changing only the start
        // shifts their values but not their positions.
        if (count != mTickCount) {
            mTickCount = count;
            mLeftIndex = 0;
            mRightIndex = count - 1;
        }
        invalidate();
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        mFormatter = formatter;
        invalidate();
    }

    public void setPinTextListener(OnRangeBarTextListener listener) {
        mPinTextListener = listener;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /** Reversed: the selected range is from the start to the left thumb and from the right thumb to the end. */
    public void setRangeBarReversed(boolean reversed) {
        mIsReversed = reversed;
        invalidate();
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        // Each index is clamped into the ticks, but the two are not reordered here; switchThumb
        // does that.
        mLeftIndex = clampIndex(leftPinIndex);
        mRightIndex = clampIndex(rightPinIndex);
        invalidate();
    }

    /** Puts the left thumb on tick index; the thumbs may cross until switchThumb. */
    public void moveLeftThumbToXPos(int index) {
        mLeftIndex = clampIndex(index);
        invalidate();
    }

    /** Puts the right thumb on tick index; the thumbs may cross until switchThumb. */
    public void moveRightThumbToXPos(int index) {
        mRightIndex = clampIndex(index);
        invalidate();
    }

    /** Swaps the thumbs when the left one has been moved past the right one. */
    public void switchThumb() {
        if (mLeftIndex > mRightIndex) {
            int index = mLeftIndex;
            mLeftIndex = mRightIndex;
            mRightIndex = index;
        }
        invalidate();
    }

    public String getLeftPinValue() {
        return getPinValue(mLeftIndex);
    }

    public String getRightPinValue() {
        return getPinValue(mRightIndex);
    }

    private int clampIndex(int index) {
        // With 6 ticks, -2 becomes 0 and 9 becomes 5.
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    private String getPinValue(int index) {
        if (mPinTextListener != null) {
            // A text listener replaces the computed value entirely; getPinText still runs the
            // formatter on whatever it returns.
            return mPinTextListener.getPinValue(this, index);
        }
        // Whole values print without a decimal: start 0 and interval 0.5 give "2" at index 4 and
        // "1.5" at index 3.
        float value = mTickStart + index * mTickInterval;
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private String getPinText(int index) {
        String value = getPinValue(index);
        return mFormatter != null ? mFormatter.format(value) : value;
    }

    private float barLeft() {
        // The bar is inset by a thumb radius plus 16 dp on each side, so a thumb at either end is
        // drawn whole.
        return getPaddingLeft() + mThumbRadius + dp(16);
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mThumbRadius - dp(16);
    }

    private float barY() {
        // The bar sits near the bottom, which leaves the space above it for the pins.
        return getHeight() - getPaddingBottom() - mThumbRadius - dp(8);
    }

    private float indexToX(int index) {
        if (mTickCount <= 1) {
            return barLeft();
        }
        // Ticks are spread evenly over the bar: with 6 ticks on a bar from 40 to 240 px, index 2
        // lies at 40 + 200 * 2 / 5 = 120.
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    private int xToIndex(float x) {
        // A single tick or a bar with no width maps every x to index 0, which also avoids dividing
        // by zero.
        if (mTickCount <= 1 || barRight() <= barLeft()) {
            return 0;
        }
        // The inverse of indexToX, rounded to the nearest tick: on that bar, x = 135 gives 95 /
        // 200 * 5 = 2.375, which is tick 2.
        return clampIndex(Math.round((x - barLeft()) / (barRight() - barLeft()) * (mTickCount - 1)));
    }

    private float thumbX(int thumb) {
        // The dragged thumb follows the finger; the other one sits on its tick.
        if (mPressedThumb == thumb) {
            return mPressedX;
        }
        return indexToX(thumb == 1 ? mLeftIndex : mRightIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width takes whatever the parent offers; the height is the fixed default plus
        // padding, unless the height spec overrides it.
        int height = (int) mDefaultHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = barY();
        float left = barLeft();
        float right = barRight();
        float leftX = thumbX(1);
        float rightX = thumbX(2);

        // One Paint draws the bar, ticks, line and thumbs, so each step sets its own colour and
        // width before it draws.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(BAR_COLOR);
        mPaint.setStrokeWidth(mBarWeight);
        canvas.drawLine(left, y, right, y, mPaint);

        if (mDrawTicks && mTickCount > 1) {
            mPaint.setColor(TICK_COLOR);
            for (int i = 0; i < mTickCount; i++) {
                canvas.drawCircle(indexToX(i), y, mBarWeight, mPaint);
            }
        }

        mPaint.setColor(mConnectingLineColor);
        mPaint.setStrokeWidth(mConnectingLineWeight);
        // min and max keep the outer segments correct even when the move methods have left the
        // thumbs crossed.
        if (mIsReversed) {
            canvas.drawLine(left, y, Math.min(leftX, rightX), y, mPaint);
            canvas.drawLine(Math.max(leftX, rightX), y, right, y, mPaint);
        } else {
            canvas.drawLine(leftX, y, rightX, y, mPaint);
        }

        // The thumbs are drawn after the line so they cover its ends. The right thumb goes last
        // and lies on top when the two meet.
        drawThumb(canvas, 1, leftX, y);
        drawThumb(canvas, 2, rightX, y);
    }

    private void drawThumb(Canvas canvas, int thumb, float x, float y) {
        mPaint.setColor(mSelectorColor);
        // The pressed thumb is drawn a quarter larger.
        canvas.drawCircle(x, y, mPressedThumb == thumb ? mThumbRadius * 1.25f : mThumbRadius, mPaint);

        if (mTemporaryPins && mPressedThumb != thumb) {
            return;
        }
        // While a thumb is dragged, its pin shows the tick nearest the finger, which is the same
        // index dragTo stored.
        int index = mPressedThumb == thumb ? xToIndex(x) : (thumb == 1 ? mLeftIndex : mRightIndex);
        String text = getPinText(index);
        float textWidth = mTextPaint.measureText(text);
        // The pin's bottom sits 4 dp above the thumb. The pin is a pill as wide as the text plus
        // padding on each side, in the thumb's colour.
        float bottom = y - mThumbRadius - dp(4);
        mRect.set(x - textWidth / 2 - mPinPadding, bottom - mPinHeight, x + textWidth / 2 + mPinPadding, bottom);
        canvas.drawRoundRect(mRect, mPinHeight / 2, mPinHeight / 2, mPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline is shifted by half of ascent plus descent, which centres the text
        // vertically in the pin.
        canvas.drawText(text, x, mRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touches pass on to views behind it.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumbs' tick positions, not mPressedX, decide which thumb a new touch takes,
                // wherever on the bar it lands.
                float leftDistance = Math.abs(x - indexToX(mLeftIndex));
                float rightDistance = Math.abs(x - indexToX(mRightIndex));
                // On equal thumbs the one on the side of the touch is taken.
                if (leftDistance < rightDistance || (leftDistance == rightDistance && x < indexToX(mLeftIndex))) {
                    mPressedThumb = 1;
                } else {
                    mPressedThumb = 2;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture while a thumb is
                    // dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // The thumb jumps to the touch at once, so a tap alone moves it.
                dragTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != 0) {
                    dragTo(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != 0) {
                    dragTo(x);
                    // Clearing the pressed thumb makes thumbX fall back to the tick, so the thumb
                    // snaps onto it on release.
                    mPressedThumb = 0;
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the pressed thumb to x, not past the other thumb, and reports a new tick. */
    private void dragTo(float x) {
        // A left thumb may move from the bar's start to the right thumb's tick, and a right thumb
        // from the left thumb's tick to the bar's end, so dragging never crosses them.
        float min = mPressedThumb == 1 ? barLeft() : indexToX(mLeftIndex);
        float max = mPressedThumb == 1 ? indexToX(mRightIndex) : barRight();
        mPressedX = Math.max(min, Math.min(max, x));

        int index = xToIndex(mPressedX);
        int oldLeft = mLeftIndex;
        int oldRight = mRightIndex;
        if (mPressedThumb == 1) {
            // min and max keep the left index at or below the right, whatever tick xToIndex
            // returns.
            mLeftIndex = Math.min(index, mRightIndex);
        } else {
            mRightIndex = Math.max(index, mLeftIndex);
        }
        // The listener hears only about tick changes, not every pixel: a drag that stays within
        // one tick reports nothing. The values it gets are unformatted.
        if ((oldLeft != mLeftIndex || oldRight != mRightIndex) && mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, getLeftPinValue(), getRightPinValue());
        }
        invalidate();
    }
}
