// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.highlight;

/** A highlighted value. The app only clears highlights (highlightValues(null)), so this holds nothing. */
public class Highlight {
}
