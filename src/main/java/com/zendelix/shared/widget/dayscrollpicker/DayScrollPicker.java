/*
 * Horizontal day picker widget: it inflates a layout holding a month label and a RecyclerView,
 * reads colors and a month-visibility flag from XML attributes into a DayScrollPickerStyle, and
 * hands that style to a DayScrollPickerAdapter that shows one item per day. The widget is also the
 * adapter's OnDateChangedListener, so the label text follows the dates the adapter reports. The
 * list has no items until both a start date and an end date are set, since the adapter reports -1
 * items while there is no end date. The date, selection and enabled-day methods forward to the
 * adapter, and the scroll helpers read its item count.
 */
package com.zendelix.shared.widget.dayscrollpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.LocalDate;

public class DayScrollPicker extends LinearLayout implements OnDateChangedListener {

    private TextView mMonthTextView;
    private RecyclerView mDayRecyclerView;
    private DayScrollPickerAdapter mDayScrollPickerAdapter;
    private DayScrollPickerStyle mDayScrollPickerStyle;

    public DayScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout (third argument true) makes the inflated children descendants
        // of this view, so findViewById in getViewElements can reach them.
        LayoutInflater.from(context).inflate(R.layout.widget_day_scroll_picker, this, true);

        // Must run before initView: the adapter constructor immediately calls onDateChanged, which
        // writes to mMonthTextView.
        getViewElements();

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DayScrollPicker, 0, 0);
        setAttributeValues(context, typedArray);

        // Needs mDayScrollPickerStyle, which exists only after setAttributeValues has run.
        initView();
    }

    private void getViewElements() {
        mMonthTextView = (TextView) findViewById(R.id.text_month);
        mDayRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_picker);
    }

    private void setAttributeValues(Context context, TypedArray typedArray) {

        int baseTextColor;
        int baseColor;
        int selectedTextColor;
        int selectedColor;
        int disabledTextColor;
        Drawable background;
        Drawable selectedBackground;
        final boolean showMonth;

        // Indices into the R.styleable.DayScrollPicker attribute array
        try {
            baseTextColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.default_base_text));
            baseColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.default_base));
            selectedTextColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.default_selected_text));
            selectedColor = typedArray.getColor(3, ContextCompat.getColor(context, R.color.default_selected));
            disabledTextColor = ContextCompat.getColor(context, R.color.default_disable_text);
            showMonth = typedArray.getBoolean(2, true);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws; it must not be read after this point.
            typedArray.recycle();
        }

        background = ContextCompat.getDrawable(context, R.drawable.bg_circle_drawable);
        // Both drawables load the same resource, and setDrawableBackgroundColor mutates each one,
        // so the base fill and the selected fill stay separate.
        background = setDrawableBackgroundColor(background, baseColor);

        selectedBackground = ContextCompat.getDrawable(context, R.drawable.bg_circle_drawable);
        selectedBackground = setDrawableBackgroundColor(selectedBackground, selectedColor);

        mDayScrollPickerStyle = new DayScrollPickerStyle(selectedColor, baseColor, selectedTextColor, baseTextColor, disabledTextColor, background, selectedBackground);

        // In the layout editor the style is still built, but the month label setup below is
        // skipped.
        if (isInEditMode()) {
            return;
        }
        mMonthTextView.setTextColor(ContextCompat.getColor(context, R.color.defaultBlue));

        // Attribute index 2 defaults to true, so the label shows unless the XML turns it off.
        if (showMonth) {
            mMonthTextView.setVisibility(VISIBLE);
        } else {
            mMonthTextView.setVisibility(GONE);
        }
    }

    private void initView() {

        mDayScrollPickerAdapter = new DayScrollPickerAdapter(mDayScrollPickerStyle, this);
        mDayRecyclerView.setAdapter(mDayScrollPickerAdapter);


        // Horizontal and not reversed, so position 0, the start date, comes first in the scroll
        // order.
        LinearLayoutManager sLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mDayRecyclerView.setLayoutManager(sLayoutManager);
    }

    /**
     * The passed drawable must be a GradientDrawable or the cast throws a ClassCastException;
     * mutate() gives it its own state so the color change does not reach other drawables loaded
     * from the same resource.
     */
    public Drawable setDrawableBackgroundColor(Drawable background, int color) {
        GradientDrawable draw = (GradientDrawable) background.mutate();
        draw.setColor(color);
        return draw;
    }

    /**
     * Replacing the start date shifts every item's date and resets the month label;
     * notifyDataSetChanged rebinds all visible days.
     */
    public void setStartDate(int day, int month, int year) {
        mDayScrollPickerAdapter.setStartDate(day, month, year);
        mDayScrollPickerAdapter.notifyDataSetChanged();
    }

    public void setEndDate(int day, int month, int year) {
        mDayScrollPickerAdapter.setEndDate(day, month, year);
        mDayScrollPickerAdapter.notifyDataSetChanged();
    }

    /**
     * Null until a day is selected by a click or through setSelectedPosition.
     */
    public Integer getSelectedPosition() {
        if (mDayScrollPickerAdapter != null) {
            return mDayScrollPickerAdapter.getSelectedPosition();
        }
        return null;
    }

    public void setSelectedPosition(Integer position) {
        mDayScrollPickerAdapter.setSelectedPosition(position);
    }

    /**
     * Keys are seconds since the epoch at midnight UTC of each day; a day with no key or a false
     * value is drawn disabled and cannot be clicked.
     */
    public void setEnableDayList(ConcurrentHashMap<Long, Boolean> mEnabledDayList) {
        if (mDayScrollPickerAdapter != null) {
            mDayScrollPickerAdapter.setEnabledDayList(mEnabledDayList);
            mDayScrollPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With 10 days the list jumps to position 9; nothing happens while no end date is set and the
     * count is -1.
     */
    public void scrollToEnd() {
        if (mDayRecyclerView != null && mDayScrollPickerAdapter != null) {
            int totalPosition = mDayScrollPickerAdapter.getItemCount();
            if (totalPosition != -1) {
                mDayRecyclerView.scrollToPosition(totalPosition - 1);
            }
        }
    }

    public void scrollToMiddle() {

        if (mDayRecyclerView != null && mDayScrollPickerAdapter != null) {
            int totalPosition = mDayScrollPickerAdapter.getItemCount();
            if (totalPosition != -1) {

                // With 31 days pos is 15; with 30 days it is also 15, the later of the two middle
                // items, because of integer division.
                int pos = totalPosition / 2;

                mDayRecyclerView.scrollToPosition(pos);

                LinearLayoutManager layoutManager = (LinearLayoutManager) mDayRecyclerView.getLayoutManager();

                // After the jump, a smooth scroll by half the screen width with 35 dp converted to
                // pixels shifts the view: on a 1080-pixel screen at density 3 that is -540 + 105 =
                // -435 pixels in the default branch and 540 + 105 = 645 in the Hebrew branch.
                int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                // Right-to-left (Hebrew) layouts scroll in the opposite direction
                if (Locale.getDefault().getLanguage().contains("iw")) {
                    mDayRecyclerView.smoothScrollBy(screenWidth/2 + (int) (35 * metrics.density), 0);
                } else {
                    mDayRecyclerView.smoothScrollBy(-screenWidth/2 + (int) (35 * metrics.density), 0);
                }


                DBLog.d("DayScrollPicker", "[scrollToMiddle] pos = " + pos);
                DBLog.d("DayScrollPicker", "[scrollToMiddle] screenWidth = " + screenWidth);
                DBLog.d("DayScrollPicker", "[scrollToMiddle] metrics.density = " + metrics.density);
            }
        }

    }

    /**
     * Returns 0 before the first layout pass; -1 only when the RecyclerView was not found.
     */
    public int getRecyclerViewWidth() {
        if (mDayRecyclerView != null) {
            return mDayRecyclerView.getWidth();
        }
        return -1;
    }

    public int getRecyclerViewHeight() {
        if (mDayRecyclerView != null) {
            return mDayRecyclerView.getHeight();
        }
        return -1;
    }

    /**
     * Stored in a static field of DayScrollPickerViewHolder, so the listener is shared by every
     * picker in the process and replaces any set earlier.
     */
    public void setOnDaySelectedListener(OnDaySelectedListener mOnDaySelectedListener) {
        DayScrollPickerViewHolder.setOnDaySelectedListener(mOnDaySelectedListener);
    }

    @Override
    public void onDateChanged(LocalDate localDate) {
        // Called by the adapter for the start date and again for each bound day, so the label
        // shows the full month name of whichever day was bound last, not necessarily the one in
        // view.
        mMonthTextView.setText(localDate.toString("MMMM"));
    }
}
