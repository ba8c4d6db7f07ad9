// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Loads native ads. Loading always fails: the {@link AdListener}'s failure callback is posted and
 * the per-format listeners are never called.
 */
public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** loadAd under its obfuscated name. */
    public void a(AdRequest adRequest) {
        loadAd(adRequest);
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener) {
            return this;
        }

        /** forAppInstallAd under its obfuscated name. */
        public Builder a(NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener) {
            return forAppInstallAd(onAppInstallAdLoadedListener);
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener onContentAdLoadedListener) {
            return this;
        }

        /** forContentAd under its obfuscated name. */
        public Builder a(NativeContentAd.OnContentAdLoadedListener onContentAdLoadedListener) {
            return forContentAd(onContentAdLoadedListener);
        }

        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            return this;
        }

        /** withNativeAdOptions under its obfuscated name. */
        public Builder a(NativeAdOptions nativeAdOptions) {
            return withNativeAdOptions(nativeAdOptions);
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** withAdListener under its obfuscated name. */
        public Builder a(AdListener listener) {
            return withAdListener(listener);
        }

        /** build(). */
        public AdLoader a() {
            return new AdLoader(listener);
        }
    }
}
