// Stand-in for MPAndroidChart's ComponentBase: what the legend and the axes share.
package com.github.mikephil.charting.c;

public abstract class ComponentBase {

    private boolean enabled = true;

    /** setEnabled. */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
