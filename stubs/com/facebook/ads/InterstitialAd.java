// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad. Loading always fails: the listener's error callback is posted. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** setAdListener under its obfuscated name. */
    public void a(InterstitialAdListener listener) {
        setAdListener(listener);
    }

    /** loadAd(): posts the error callback, so a listener set after this call still hears it. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed();
            }
        });
    }

    /** Tells the listeners that nothing loaded. */
    void notifyLoadFailed() {
        if (listener != null) {
            listener.a(this, new AdError("No fill"));
        }
    }

    /** isAdLoaded(): never. */
    public boolean c() {
        return false;
    }

    /** show(): there is nothing to show. */
    public void d() {
    }

    /** destroy(). */
    public void b() {
    }
}
