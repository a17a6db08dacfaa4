package com.zendelix.shared.widget.dayscrollpicker;

import org.joda.time.LocalDate;

/**
 * Interface definition for a callback to be invoked when the date is changed
 */
public interface OnDateChangedListener {

    /**
     * Called on every bind and start-date change with the day in question.
     */
    void onDateChanged(LocalDate localDate);
}
