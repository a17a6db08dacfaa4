/*
 * Holds one day cell and switches its text color and background between the selected, enabled and
 * disabled looks. onBind sets the day-of-month text and makes the cell clickable only when it is
 * given a click listener. A click styles the cell as selected, reports to the adapter's listener
 * and then passes the day's date to the static OnDaySelectedListener. Colors and copies of the
 * drawables come from the shared DayScrollPickerStyle when the holder is created.
 */
package com.zendelix.shared.widget.dayscrollpicker;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.R;

import org.joda.time.LocalDate;

public class DayScrollPickerViewHolder extends RecyclerView.ViewHolder {

    public TextView mDayValueTextView;
    private OnDayClickListener mOnDayClickListener;
    /**
     * Static, so one listener serves every holder of every picker; it is set through
     * DayScrollPicker.setOnDaySelectedListener.
     */
    private static OnDaySelectedListener mOnDaySelectedListener;

    private int mSelectedColor;
    private int mBaseTextColor;
    private int mSelectedTextColor;
    private Drawable mSelectedBackground;
    private Drawable mBackground;
    private int mDisabledTextColor;

    public DayScrollPickerViewHolder(DayScrollPickerStyle mDayScrollPickerStyle, View itemView) {
        super(itemView);
        mDayValueTextView = itemView.findViewById(R.id.day_value);
        init(mDayScrollPickerStyle);

        // Each new holder reports a null day to the listener, so a listener can receive null.
        if (mOnDaySelectedListener != null) {
            mOnDaySelectedListener.onDaySelectedChild(null);
        }
    }

    private void init(DayScrollPickerStyle mDayScrollPickerStyle) {
        mSelectedTextColor = mDayScrollPickerStyle.getSelectedTextColor();
        mBaseTextColor = mDayScrollPickerStyle.getBaseTextColor();
        mSelectedBackground = copyOf(mDayScrollPickerStyle.getSelectedBackground());
        mBackground = copyOf(mDayScrollPickerStyle.getBackground());
        mSelectedColor = mDayScrollPickerStyle.getSelectedColor();
        mDisabledTextColor = mDayScrollPickerStyle.getDisabledTextColor();
    }

    /**
     * A new drawable from the constant state, mutated, gives each holder its own instance instead
     * of one drawable shared by many views; without a constant state the original is returned.
     */
    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }

    public void styleViewSection(boolean isSelected, boolean isEnable) {
        if (isEnable) {
            mDayValueTextView.setTextColor(isSelected ? mSelectedTextColor : mBaseTextColor);
            mDayValueTextView.setBackground(isSelected ? mSelectedBackground : mBackground);
        } else {
            mDayValueTextView.setTextColor(mDisabledTextColor);
            mDayValueTextView.setBackground(mBackground);
        }
    }

    public static void setOnDaySelectedListener(OnDaySelectedListener onDaySelectedListener) {
        mOnDaySelectedListener = onDaySelectedListener;
    }

    public void onBind(LocalDate localDate, OnDayClickListener onDayClickListener) {

        mDayValueTextView.setText(localDate.toString("dd"));

        mOnDayClickListener = onDayClickListener;

        if (onDayClickListener != null) {
            // Reports a non-selecting bind; the adapter's listener acts only on true.
            mOnDayClickListener.onDayClick(false);
            styleViewSection(false, true);

            // The listener captures localDate, so it reports the date of this bind until the next
            // bind replaces it.
            mDayValueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    styleViewSection(true, true);
                    if (mOnDayClickListener != null) {
                        mOnDayClickListener.onDayClick(true);
                    }
                    if (mOnDaySelectedListener != null) {
                        mOnDaySelectedListener.onDaySelectedChild(localDate);
                    }
                }
            });
        } else {
            styleViewSection(false, false);
            // Clears the click listener so a recycled cell that was enabled does not stay
            // clickable.
            mDayValueTextView.setOnClickListener(null);
        }
    }
}
