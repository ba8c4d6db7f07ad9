// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. The stand-ins call only {@link #onAdFailedToLoad(int)}; no other callback is
 * ever called here.
 */
public abstract class AdListener {
    public AdListener() {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad was opened. */
    public void onAdOpened() {
    }

    /** The ad left the application. */
    public void onAdLeftApplication() {
    }
}
