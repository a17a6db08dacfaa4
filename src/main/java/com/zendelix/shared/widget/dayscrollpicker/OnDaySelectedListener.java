package com.zendelix.shared.widget.dayscrollpicker;

import org.joda.time.LocalDate;

/**
 * Interface definition for a callback to be invoked when the day is selected
 */
public interface OnDaySelectedListener {

    /**
     * Null when a view holder is created, otherwise the tapped day.
     */
    void onDaySelectedChild(LocalDate day);
}
