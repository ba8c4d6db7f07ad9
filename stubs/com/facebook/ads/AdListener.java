// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Callbacks of a native or banner ad. */
public interface AdListener {
    /** The ad failed to load. */
    void onError(Ad ad, AdError adError);

    /** The ad loaded (never called here). */
    void onAdLoaded(Ad ad);

    /** The ad was clicked (never called here). */
    void onAdClicked(Ad ad);

    /** The ad logged an impression (never called here). */
    void onLoggingImpression(Ad ad);
}
