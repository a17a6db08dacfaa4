package com.zendelix.shared.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Labels the vitals chart's x axis with times. One x unit is one hour, and sample 0 (taken at the
 * rounded start hour set by setTime) is plotted at x = offset, so x maps to
 * time + (x - offset) hours.
 */
public class DayAxisValueFormatter extends ValueFormatter {

    private static final long HOUR_MS = 3600000L;

    private final LineChart mChart;
    private long mTime;
    private int mOffset;

    public DayAxisValueFormatter(LineChart chart) {
        mChart = chart;
    }

    /** The start time rounded down to the hour, in epoch milliseconds. */
    public void setTime(long time) {
        mTime = time;
    }

    /** The x value of sample 0. */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        long time = mTime + Math.round(value - mOffset) * HOUR_MS;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }
}
