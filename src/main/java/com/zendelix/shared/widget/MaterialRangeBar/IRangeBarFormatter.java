package com.zendelix.shared.widget.MaterialRangeBar;

/**
 * Turns a pin's value into the text its pin shows, e.g. "25" into "25℃".
 */
public interface IRangeBarFormatter {
    String format(String value);
}
