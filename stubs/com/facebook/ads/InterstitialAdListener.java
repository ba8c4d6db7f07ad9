// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Callbacks of an {@link InterstitialAd}: those of {@link AdListener} plus display and dismissal. */
public interface InterstitialAdListener extends AdListener {
    /** The interstitial was displayed (never called here). */
    void onInterstitialDisplayed(Ad ad);

    /** The interstitial was dismissed (never called here). */
    void onInterstitialDismissed(Ad ad);
}
