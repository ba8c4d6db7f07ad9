// Stand-in for MPAndroidChart's Entry (obfuscated name): one point of a data set.
package com.github.mikephil.charting.d;

public class i {

    private final float x;
    private final float y;

    public i(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
