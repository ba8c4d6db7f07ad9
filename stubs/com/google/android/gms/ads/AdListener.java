// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. The failure callback exists under two names: the stand-ins call
 * {@link #a(int)}, which by default forwards to {@link #onAdFailedToLoad(int)}, so an override of
 * either is reached. No other callback is ever called here.
 */
public abstract class AdListener {
    public AdListener() {
    }

    /** The ad loaded (onAdLoaded). */
    public void a() {
    }

    /** onAdFailedToLoad under its obfuscated name; forwards to {@link #onAdFailedToLoad(int)}. */
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed (onAdClosed). */
    public void b() {
    }

    /** The ad was opened, or it left the application. */
    public void c() {
    }

    /** The other of opened and left-application. */
    public void d() {
    }
}
