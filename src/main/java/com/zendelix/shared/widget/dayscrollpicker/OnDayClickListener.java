package com.zendelix.shared.widget.dayscrollpicker;

/**
 * Interface definition for a callback to be invoked when the day is clicked
 */
public interface OnDayClickListener {
    /**
     * False when a day is bound, true when it is tapped.
     */
    void onDayClick(boolean isSelection);
}
