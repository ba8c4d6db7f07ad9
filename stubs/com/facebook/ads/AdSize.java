// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/** A banner size. */
public class AdSize {
    /** The 50 dp high banner. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
