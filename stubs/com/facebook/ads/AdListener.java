// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/**
 * Callbacks of a native or banner ad. The error callback exists under two names: the stand-ins
 * call {@link #a(Ad, AdError)}, which by default forwards to {@link #onError(Ad, AdError)}, so an
 * override of either is reached.
 */
public interface AdListener {
    /** onError under its obfuscated name; forwards to {@link #onError(Ad, AdError)}. */
    default void a(Ad ad, AdError adError) {
        onError(ad, adError);
    }

    /** The ad failed to load. */
    default void onError(Ad ad, AdError adError) {
    }

    /** The ad loaded (never called here). */
    void c(Ad ad);

    /** The ad was clicked (never called here). */
    void d(Ad ad);

    /** The ad logged an impression (never called here). */
    void e(Ad ad);
}
