/*
 * Turns a start date and an end date into one list item per day, both ends included, and binds
 * each item to its date. Each bind also reports the date to the OnDateChangedListener and looks
 * the day up in the enabled-day map by its midnight-UTC epoch second. Enabled days get a click
 * listener that records mSelectedPosition, and all other days are drawn disabled.
 * mSelectedPosition is read during binding to restyle the selected item, and changes to it notify
 * both the old and the new position so that both rebind.
 */
package com.zendelix.shared.widget.dayscrollpicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DayScrollPickerAdapter extends RecyclerView.Adapter<DayScrollPickerViewHolder> {

    private DayScrollPickerStyle mDayScrollPickerStyle;

    private LocalDate mStartDate;
    private LocalDate mEndDate;
    private OnDateChangedListener mOnDateChangedListener;
    private Integer mSelectedPosition = null;
    private ConcurrentHashMap<Long, Boolean> mEnabledDayList;

    /**
     * A UTC calendar reused across binds; only its date and time-of-day fields are set, so its
     * millisecond field keeps the value it had at creation.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public DayScrollPickerAdapter(DayScrollPickerStyle mDayScrollPickerStyle, OnDateChangedListener mOnDateChangedListener) {
        this.mOnDateChangedListener = mOnDateChangedListener;
        // Defaults to today, so the month label shows the current month until setStartDate runs.
        this.mStartDate = new LocalDate();
        this.mDayScrollPickerStyle = mDayScrollPickerStyle;
        this.mOnDateChangedListener.onDateChanged(this.mStartDate);
    }

    public void setStartDate(int day, int month, int year) {
        // Year is set before month and month before day; Joda clamps the day when the month
        // changes, and a day beyond the final month's length throws.
        mStartDate = mStartDate.withYear(year).withMonthOfYear(month).withDayOfMonth(day);
        mOnDateChangedListener.onDateChanged(mStartDate);
    }

    public void setEndDate(int day, int month, int year) {
        // Every field is replaced, so the result does not depend on the current start date's
        // value.
        mEndDate = mStartDate.withYear(year).withMonthOfYear(month).withDayOfMonth(day);
    }

    public Integer getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(Integer selectedPosition) {
        // A null, an index at or past the count, or a missing end date (count -1) leaves the
        // selection unchanged.
        boolean isValid = selectedPosition != null && getItemCount() != -1 && selectedPosition < getItemCount();

        if (isValid) {
            if (this.mSelectedPosition != null) {
                // Rebinding the old position lets it fall back to the unselected style.
                notifyItemChanged(this.mSelectedPosition);
            }

            this.mSelectedPosition = selectedPosition;
            notifyItemChanged(selectedPosition);
        }

    }

    public void setEnabledDayList(ConcurrentHashMap<Long, Boolean> enabledDayList) {
        this.mEnabledDayList = enabledDayList;
    }

    @Override
    public DayScrollPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_day_scroll_picker_item, parent, false);
        return new DayScrollPickerViewHolder(mDayScrollPickerStyle, itemView);
    }

    @Override
    public void onBindViewHolder(DayScrollPickerViewHolder holder, int position) {

        // Position 0 is the start date; starting on the 30th of a 31-day month, position 3 is the
        // 2nd of the next month.
        LocalDate iteratorDate = mStartDate.plusDays(position);
        mOnDateChangedListener.onDateChanged(iteratorDate);

        // Midnight UTC of the bound day, in seconds, is the key into the enabled-day map
        mCalendar.set(iteratorDate.getYear(), iteratorDate.getMonthOfYear() - 1, iteratorDate.getDayOfMonth(), 0, 0, 0);
        // Dividing by 1000 drops the leftover milliseconds, so each key is a whole second and
        // consecutive days differ by 86400.
        Long time = mCalendar.getTimeInMillis() / 1000L;

        DBLog.d("DayScrollPickerAdapter", "[onBindViewHolder] holder.getAdapterPosition() = " + holder.getAdapterPosition());
        DBLog.d("DayScrollPickerAdapter", "[onBindViewHolder] position = " + position);

        DBLog.d("DayScrollPickerAdapter", "[onBindViewHolder] time = " + time);

        if (mEnabledDayList != null && mEnabledDayList.containsKey(time)) {

            DBLog.d("DayScrollPickerAdapter", "[onBindViewHolder] mEnabledDayList.get(time) = " + mEnabledDayList.get(time));

            if (mEnabledDayList.get(time)) {
                holder.onBind(iteratorDate, new OnDayClickListener() {
                    @Override
                    public void onDayClick(boolean isSelection) {
                        if (isSelection) {
                            if (mSelectedPosition != null) {
                                notifyItemChanged(mSelectedPosition);
                            }

                            // The clicked holder has already styled itself as selected, so only
                            // the previous item needs rebinding.
                            mSelectedPosition = holder.getAdapterPosition();

                            DBLog.d("DayScrollPickerAdapter", "[onBindViewHolder - onDayClick] holder.getAdapterPosition() = " + holder.getAdapterPosition());
                        }
                    }
                });

                // Restores the selected look when the selected day is bound again, since onBind
                // first resets it to the enabled style.
                if (mSelectedPosition != null && mSelectedPosition == holder.getAdapterPosition()) {
                    holder.styleViewSection(true, true);
                }

                return;
            }
        }

        // Reached for days missing from the map, days mapped to false, and every day while no map
        // is set.
        holder.onBind(iteratorDate, null);
        holder.styleViewSection(false, false);
    }

    @Override
    public int getItemCount() {

        if (mEndDate != null) {
            // The count includes both ends: the same start and end day gives 1, and a nine-day gap
            // gives 10.
            return Days.daysBetween(mStartDate, mEndDate).getDays() + 1;
        }

        return -1;
    }

}
