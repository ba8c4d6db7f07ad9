// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/** A native app-install ad; none is ever loaded here. */
public abstract class NativeAppInstallAd extends NativeAd {
    /** The headline. */
    public abstract CharSequence b();

    /** The images. */
    public abstract List<NativeAd.Image> c();

    /** The body. */
    public abstract CharSequence d();

    /** The icon. */
    public abstract NativeAd.Image e();

    /** The call to action. */
    public abstract CharSequence f();

    /** The star rating, or null. */
    public abstract Double g();

    /** The store, or null. */
    public abstract CharSequence h();

    /** The price, or null. */
    public abstract CharSequence i();

    /** getVideoController(). */
    public abstract VideoController j();

    /** Receives a loaded app-install ad (never called here). */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }
}
