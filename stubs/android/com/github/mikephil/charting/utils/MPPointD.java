// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: a plain
// replacement of the members this app calls, written from its callers.
package com.github.mikephil.charting.utils;

/** A double point. Instances are not pooled: getInstance makes a new one and recycleInstance does nothing. */
public class MPPointD {

    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointD getInstance(double x, double y) {
        return new MPPointD(x, y);
    }

    public static void recycleInstance(MPPointD instance) {
    }
}
