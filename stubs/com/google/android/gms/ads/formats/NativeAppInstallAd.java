// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/** A native app-install ad; none is ever loaded here. */
public abstract class NativeAppInstallAd extends NativeAd {
    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The images. */
    public abstract List<NativeAd.Image> getImages();

    /** The body. */
    public abstract CharSequence getBody();

    /** The icon. */
    public abstract NativeAd.Image getIcon();

    /** The call to action. */
    public abstract CharSequence getCallToAction();

    /** The star rating, or null. */
    public abstract Double getStarRating();

    /** The store, or null. */
    public abstract CharSequence getStore();

    /** The price, or null. */
    public abstract CharSequence getPrice();

    /** The video controller. */
    public abstract VideoController getVideoController();

    /** Receives a loaded app-install ad (never called here). */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }
}
