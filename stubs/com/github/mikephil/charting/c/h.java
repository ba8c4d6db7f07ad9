// Stand-in for MPAndroidChart's XAxis (obfuscated name).
package com.github.mikephil.charting.c;

public class h extends com.github.mikephil.charting.c.a {

    /** XAxisPosition. */
    public enum a {
        TOP, BOTTOM
    }

    private a position = a.TOP;

    /** setPosition. */
    public void a(a position) {
        this.position = position;
    }

    public a getPosition() {
        return position;
    }
}
