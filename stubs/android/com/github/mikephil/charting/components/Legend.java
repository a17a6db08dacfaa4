// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The chart's legend; this stand-in does not draw it. */
public class Legend extends ComponentBase {
}
