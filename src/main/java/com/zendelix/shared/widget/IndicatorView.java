/*
 * Draws a row of mTotal circles of radius mRadius, mSpacing apart, and sizes itself to fit them
 * plus padding. onMeasure and onDraw both use rowWidth, so the measured size and the drawn row
 * always agree. updateTotal changes that width, so it asks for a new layout as well as a redraw.
 * setIndex only recolours a dot, so a redraw is enough.
 */
package com.zendelix.shared.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A page indicator: one dot per page in a centred row, the dot of the current page highlighted.
 */
public class IndicatorView extends View {

    private static final int SELECTED_COLOR = 0xFF0CB2D3;
    private static final int NORMAL_COLOR = 0xFFCCCCCC;

    private int mTotal = 0;
    private int mIndex = 0;
    private float mRadius;
    private float mSpacing;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 4 dp and gap 8 dp, scaled by the screen density; at density 2 they become 8 px
        // and 16 px.
        mRadius = 4 * density;
        mSpacing = 8 * density;
    }

    /** The current page, 0-based. An index outside the pages highlights no dot. */
    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    /** The number of pages; the current page is kept. */
    public void updateTotal(int total) {
        mTotal = total;
        requestLayout();
        invalidate();
    }

    private float rowWidth() {
        // Each dot is 2r wide, and gaps fall only between neighbours: 3 dots at r = 8 and spacing
        // 16 give 48 + 32 = 80 px. A total of zero or less gives 0, so the view takes only its
        // padding.
        return mTotal <= 0 ? 0 : mTotal * 2 * mRadius + (mTotal - 1) * mSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTotal <= 0) {
            return;
        }
        // Centre of the first dot is half the leftover width plus one radius: a 200 px view with
        // an 80 px row starts at 60 + 8 = 68. Each later dot moves right by one diameter and one
        // gap.
        float x = (getWidth() - rowWidth()) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mTotal; i++) {
            mPaint.setColor(i == mIndex ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
