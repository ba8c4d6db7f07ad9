// Stand-in for the Google Mobile Ads SDK (ads are not rebuilt): no ad ever loads.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Settings of a native ad request. */
public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
