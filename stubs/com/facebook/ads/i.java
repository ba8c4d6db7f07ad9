// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/**
 * {@link InterstitialAd} under the second name that the splash screen uses. It also takes the
 * listener under its second name, {@link k}, and fails to load exactly like {@link InterstitialAd}.
 */
public class i extends InterstitialAd implements a_2 {
    private k listener;

    public i(Context context, String placementId) {
        super(context, placementId);
    }

    /** setAdListener for a {@link k}. */
    public void a(k listener) {
        this.listener = listener;
    }

    @Override
    void notifyLoadFailed() {
        super.notifyLoadFailed();
        if (listener != null) {
            listener.a(this, new c("No fill"));
        }
    }
}
