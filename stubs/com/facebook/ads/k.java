// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/**
 * {@link InterstitialAdListener} under the second name that the splash screen uses with {@link i}.
 * Its callbacks take the second names {@link a_2} (Ad) and {@link c} (AdError), so it cannot be a
 * subtype of {@link InterstitialAdListener}; the members match one for one.
 */
public interface k {
    /** The interstitial was displayed (never called here). */
    void a(a_2 ad);

    /** The interstitial failed to load. */
    void a(a_2 ad, c adError);

    /** The interstitial was dismissed (never called here). */
    void b(a_2 ad);

    /** The interstitial loaded (never called here). */
    void c(a_2 ad);

    /** The interstitial was clicked (never called here). */
    void d(a_2 ad);

    /** The interstitial logged an impression (never called here). */
    void e(a_2 ad);
}
