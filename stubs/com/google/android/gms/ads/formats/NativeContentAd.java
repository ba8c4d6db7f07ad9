// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native content ad; none is ever loaded here. */
public abstract class NativeContentAd extends NativeAd {
    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The images. */
    public abstract List<NativeAd.Image> getImages();

    /** The body. */
    public abstract CharSequence getBody();

    /** The logo, or null. */
    public abstract NativeAd.Image getLogo();

    /** The call to action. */
    public abstract CharSequence getCallToAction();

    /** The advertiser. */
    public abstract CharSequence getAdvertiser();

    /** Receives a loaded content ad (never called here). */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }
}
