// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad. Loading always fails: the listener's failure callback is posted. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Posts the failure callback, so a listener set after this call still hears it. */
    public void loadAd(AdRequest adRequest) {
        // The SDK throws here if no ad unit id was set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** There is nothing to show. */
    public void show() {
    }
}
