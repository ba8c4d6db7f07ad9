// Stand-in for MPAndroidChart's IAxisValueFormatter (obfuscated name): turns an axis value into
// its label.
package com.github.mikephil.charting.e;

public interface d {

    /** getFormattedValue. */
    String a(float value, com.github.mikephil.charting.c.a axis);
}
